package com.talbero.yard.testharness.inventory;

import com.google.common.base.Preconditions;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.EquipRfrTypeEnum;
import com.talbero.argo.models.N4SetupModel;
import com.talbero.argo.testharness.equip.EquipTypeFixture;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.yard.business.layout.HasBlocks;
import com.talbero.yard.business.layout.IBlock;
import com.talbero.yard.business.layout.ICoordinate;
import com.talbero.yard.testharness.YardModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Model for the test harness, encapsulates inventory-related data and operations.
 */
public class InventoryModel implements N4SetupModel, HasBlocks {

    /**
     * Null when built with the no-argument constructor; every yard-dependent method goes through
     * yard(), so models without a yard fail there with a clear message instead of a
     * NullPointerException.
     */
    private final YardModel _yardModel;
    /**
     * Creation order is kept, so unit(i) and lastUnit() index units in the order the create
     * methods were called; the initial capacity of 4 is only a sizing hint.
     */
    private final List<UfvBuilder> _units = new ArrayList<>(4);
    private final List<TbduBuilder> _tbdus = new ArrayList<>(2);

    /**
     * Inventory-only model: yard(), block lookups, coordinates and UfvBuilder.withCurrentPosition
     * will throw IllegalStateException, and getSubModels returns an empty collection.
     */
    public InventoryModel() {
        _yardModel = null;
    }

    public InventoryModel(YardModel inYardModel) {
        _yardModel = inYardModel;
    }

    /**   Gets the YardModel or throws an exception if no such model has been configured
     */
    public YardModel yard() {
        // Fails fast with IllegalStateException rather than returning null, so a missing yard
        // shows up at the call that needed it.
        Preconditions.checkState(_yardModel != null, "no yard is available on this model");
        return _yardModel;
    }

    /**  Convenience method, delegates to the YardModel
     */
    @Override
    public Collection<IBlock> getAllBlocks() {
        return yard().getAllBlocks();
    }

    /**  Convenience method, delegates to the YardModel
     */
    @Override
    public IBlock findBlockByName(String inName) {
        return yard().findBlockByName(inName);
    }

    /**  Gets coordinate by block name and bay/cell/tier, see YardModel
     */
    @Override
    @NotNull
    public ICoordinate coordinate(String inBlockName, int inBay, int inCell, int inTier) {
        return yard().coordinate(inBlockName, inBay, inCell, inTier);
    }

    /**  Creates a 20GP UnitFacilityVisit
     */
    public UfvBuilder createContainer() {
        UfvBuilder unit = new UfvBuilder(this);
        // The class is set unmodifiable while the dimensions below use putValue, so later builder
        // calls can override length, height, reefer type and ISO group but not the equipment
        // class.
        unit.withPropertyUnmodifiable(EquipTypeBuilder.EQUIP_CLASS, EquipClassEnum.CONTAINER);
        unit.putValue(EquipTypeBuilder.NOMINAL_LENGTH, EquipNominalLengthEnum.NOM20);
        unit.putValue(EquipTypeBuilder.NOMINAL_HEIGHT, EquipNominalHeightEnum.NOM86);
        unit.putValue(EquipTypeBuilder.REEFER_TYPE, EquipRfrTypeEnum.NON_RFR);
        unit.putValue(EquipTypeBuilder.ISO_GROUP, EquipIsoGroupEnum.GP);
        // Only units get a default door direction; createTbdu sets the same defaults except this
        // one.
        unit.putValue(UfvBuilder.DOOR_DIRECTION, DoorDirectionEnum.UNKNOWN);
        _units.add(unit);
        return unit;
    }

    /**   Creates a UnitFacilityVisit of the equipment type with the given ISO code
     */
    public UfvBuilder createUnitWithIsoCode(String inEquipCode) {
        // Codes are checked against EquipTypeFixture.EQUIP_CODES up front so an unknown code fails
        // here, listing the valid codes, rather than later when the model is written.
        if (!EquipTypeFixture.EQUIP_CODES.contains(inEquipCode)) {
            throw new IllegalArgumentException("unrecognized equip type: " + inEquipCode + ", try one of these " + EquipTypeFixture.EQUIP_CODES);
        }
        UfvBuilder unit = new UfvBuilder(this);
        // Only the type id is set, with none of the dimension defaults of createContainer;
        // attributes added later that contradict this type can make writing the model fail, as
        // testEquipTypesInconsistent expects.
        unit.withPropertyUnmodifiable(EquipTypeBuilder.EQUIP_TYPE_ID, inEquipCode);
        _units.add(unit);
        return unit;
    }

    /**   Returns the last-created unit in this builder
     */
    public UfvBuilder lastUnit() {
        // Throws IllegalStateException on an empty list instead of the IndexOutOfBoundsException
        // that get(-1) would raise.
        Preconditions.checkState(!_units.isEmpty(), "no units have been created");
        return _units.get(_units.size() - 1);
    }

    /**  Gets a unit by its creation index (specific to this builder)
     */
    public UfvBuilder unit(int inIndex) {
        // Index is zero-based in creation order; an out-of-range index throws
        // IndexOutOfBoundsException.
        return _units.get(inIndex);
    }

    public List<UfvBuilder> getUnits() {
        // Read-only view: callers see units created later but cannot add or remove any, so units
        // only enter through the create methods.
        return Collections.unmodifiableList(_units);
    }

    /**  Creates a 20GP TBD unit
     */
    public TbduBuilder createTbdu() {
        TbduBuilder unit = new TbduBuilder(this);
        unit.withPropertyUnmodifiable(EquipTypeBuilder.EQUIP_CLASS, EquipClassEnum.CONTAINER);
        unit.putValue(EquipTypeBuilder.NOMINAL_LENGTH, EquipNominalLengthEnum.NOM20);
        unit.putValue(EquipTypeBuilder.NOMINAL_HEIGHT, EquipNominalHeightEnum.NOM86);
        unit.putValue(EquipTypeBuilder.REEFER_TYPE, EquipRfrTypeEnum.NON_RFR);
        unit.putValue(EquipTypeBuilder.ISO_GROUP, EquipIsoGroupEnum.GP);
        _tbdus.add(unit);
        return unit;
    }

    /**   Creates a TBD unit of the equipment type with the given ISO code
     */
    public TbduBuilder createTbduWithIsoCode(String inEquipCode) {
        if (!EquipTypeFixture.EQUIP_CODES.contains(inEquipCode)) {
            throw new IllegalArgumentException("unrecognized equip type: " + inEquipCode + ", try one of these " + EquipTypeFixture.EQUIP_CODES);
        }
        TbduBuilder unit = new TbduBuilder(this);
        unit.withPropertyUnmodifiable(EquipTypeBuilder.EQUIP_TYPE_ID, inEquipCode);
        _tbdus.add(unit);
        return unit;
    }

    public List<TbduBuilder> getTbdus() {
        return Collections.unmodifiableList(_tbdus);
    }

    /**  Gets a TBD unit by its creation index (specific to this builder)
     */
    public TbduBuilder tbdu(int inIndex) {
        return _tbdus.get(inIndex);
    }

    /**  {@inheritDoc}
     */
    @Override
    public Collection<N4SetupModel> getSubModels() {
        // Exposes the yard as a sub-model only when one was given, so setup of this model also
        // covers its yard.
        return _yardModel != null ? Collections.singleton(_yardModel) : Collections.<N4SetupModel>emptyList();
    }
}
