/*
 * Adapts a persistent unit facility visit to IStowUnit by reading each stow property from the
 * visit, its unit or the unit's primary equipment every time a getter is called. Nothing is copied
 * at construction apart from the UFV gkey, which is handed to the base class. The primary
 * equipment can be null; the getters based on equipment then answer null, or false in the case of
 * isUnitOpen.
 */
package com.talbero.yard.business.stow2.model;

import com.google.common.base.Preconditions;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.EquipRfrTypeEnum;
import com.talbero.argo.business.atoms.TankRailTypeEnum;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import org.jetbrains.annotations.Nullable;

/**
 * UfvEntityStowUnit is an implementation of the {@link IStowUnit} interface that can be build from a persistent Ufv,
 * note this doesn't decorate other wrappers.
 */
public class UfvEntityStowUnit extends AbstractStowUnit {
    private final UnitFacilityVisit _ufv;

    public UfvEntityStowUnit(UnitFacilityVisit inUfv) {
        // A null visit fails here with NullPointerException, before its gkey is read.
        _ufv = Preconditions.checkNotNull(inUfv);
        setUfvGkey(_ufv.getUfvGkey());
    }

    /**
     * Package-visible helper that returns the unit's primary equipment, which may be null; every
     * getter based on equipment checks it before using it.
     */
    Equipment getPrimaryEqMaybeNull() {
        return _ufv.getUfvUnit().getPrimaryEq();
    }

    @Override
    public DoorDirectionEnum getDoorDirection() {
        return _ufv.getUfvDoorDirection();
    }

    @Override
    public boolean isRequirePower() {
        // The unit's power flag is a Boolean, so a null flag counts as not requiring power.
        return Boolean.TRUE.equals(_ufv.getUfvUnit().getUnitRequiresPower());
    }

    @Override
    @Nullable
    public TankRailTypeEnum getTankRailType() {
        Equipment eq = getPrimaryEqMaybeNull();
        if (eq == null) {
            return null;
        }
        // The tank rail type is read through the generic field accessor with EQ_TANK_RAILS and
        // cast to the enum.
        return (TankRailTypeEnum) eq.getFieldValue(ArgoRefField.EQ_TANK_RAILS);
    }

    @Override
    @Nullable
    public EquipIsoGroupEnum getEquipIsoGroup() {
        Equipment eq = getPrimaryEqMaybeNull();
        return eq == null ? null : eq.getEqIsoGroup();
    }

    @Override
    public boolean isUnitOOG() {
        return _ufv.getUfvUnit().isOutOfGuage();
    }

    @Override
    public boolean isUnitOpen() {
        Equipment eq = getPrimaryEqMaybeNull();
        if (eq == null) {
            return false;
        }
        // A null open flag counts as closed.
        return Boolean.TRUE.equals(eq.getEqIsOpen());
    }

    @Override
    public EquipBasicLengthEnum getBasicLength() {
        return _ufv.getBasicLength();
    }

    @Override
    @Nullable
    public EquipNominalLengthEnum getNominalLength() {
        Equipment eq = getPrimaryEqMaybeNull();
        // Nominal length, nominal height and reefer type come from the equipment's type, not from
        // the equipment record itself.
        return eq == null ? null : eq.getEqEquipType().getEqtypNominalLength();
    }

    @Override
    @Nullable
    public EquipNominalHeightEnum getNominalHeight() {
        Equipment eq = getPrimaryEqMaybeNull();
        return eq == null ? null : eq.getEqEquipType().getEqtypNominalHeight();
    }

    @Override
    @Nullable
    public EquipRfrTypeEnum getReeferType() {
        Equipment eq = getPrimaryEqMaybeNull();
        return eq == null ? null : eq.getEqEquipType().getEqtypRfrType();
    }

    @Override
    @Nullable
    public String getUfvStackingFactor() {
        return _ufv.getUfvStackingFactor();
    }
}
