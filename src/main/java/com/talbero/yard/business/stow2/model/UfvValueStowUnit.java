/*
 * Implements IStowUnit over a ValueSource keyed by unit metafield ids. Each property is a field
 * lookup made when its getter is called, and no entity is navigated. The UFV gkey is passed in
 * separately and stored in the base class, and the value source must not be null.
 */
package com.talbero.yard.business.stow2.model;

import com.google.common.base.Preconditions;
import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.EquipRfrTypeEnum;
import com.talbero.argo.business.atoms.TankRailTypeEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.ValueSource;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import org.jetbrains.annotations.Nullable;

/**
 * UfvValueStowUnit is Immutable interface wrapper for {@link ValueSource} to decorate the {@link IStowUnit} interface.
 */
public class UfvValueStowUnit extends AbstractStowUnit {
    final ValueSource _valueSource;

    public UfvValueStowUnit(Long inUfvGkey, ValueSource inValues) {
        setUfvGkey(inUfvGkey);
        _valueSource = Preconditions.checkNotNull(inValues);
    }

    <T> T getField(MetafieldId inMetafieldId) {
        // The unchecked cast lets each getter choose its own return type. Because of erasure, a
        // value of the wrong type only surfaces as ClassCastException where the caller uses the
        // result.
        return (T) _valueSource.getFieldValue(inMetafieldId);
    }

    @Override
    public DoorDirectionEnum getDoorDirection() {
        return getField(UnitField.UFV_DOOR_DIRECTION);
    }

    @Override
    public boolean isRequirePower() {
        // Here T is inferred as Object, so no cast happens, and null, FALSE or any non-Boolean
        // value all give false. isUnitOOG and isUnitOpen work the same way.
        return Boolean.TRUE.equals(getField(UnitField.UFV_REQUIRES_POWER));
    }

    @Override
    @Nullable
    public TankRailTypeEnum getTankRailType() {
        return getField(UnitField.UFV_PRIMARY_EQ_TANK_RAILS);
    }

    @Override
    @Nullable
    public EquipIsoGroupEnum getEquipIsoGroup() {
        return getField(UnitField.UFV_UNIT_EQ_ISO_GROUP);
    }

    @Override
    public boolean isUnitOOG() {
        return Boolean.TRUE.equals(getField(UnitField.UFV_IS_OOG));
    }

    @Override
    public boolean isUnitOpen() {
        return Boolean.TRUE.equals(getField(UnitField.UFV_PRIMARY_EQ_IS_OPEN));
    }

    @Override
    public EquipBasicLengthEnum getBasicLength() {
        // Basic length is read from the primary equipment's field, whereas the entity-backed
        // wrapper asks the visit itself for it.
        return getField(UnitField.UFV_PRIMARY_EQ_BASIC_LENGTH);
    }

    @Override
    public EquipNominalLengthEnum getNominalLength() {
        return getField(UnitField.UFV_PRIMARY_EQ_NOMINAL_LENGTH);
    }

    @Override
    public EquipNominalHeightEnum getNominalHeight() {
        return getField(UnitField.UFV_PRIMARY_EQ_NOMINAL_HEIGHT);
    }

    @Override
    public EquipRfrTypeEnum getReeferType() {
        return getField(UnitField.UFV_PRIMARY_EQ_RFR_TYPE);
    }

    @Override
    @Nullable
    public String getUfvStackingFactor() {
        return getField(UnitField.UFV_STACKING_FACTOR);
    }
}
