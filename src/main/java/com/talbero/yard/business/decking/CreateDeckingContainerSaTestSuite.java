/*
 * Checks how BaseIntraBlockDeckerDataProvider builds a DeckingContainer from a positioned unit
 * visit, once with every variable field null and once with those fields filled. Each test records
 * EasyMock stubs and switches them to replay. It then wires a ValueObject mock into an
 * IPositionable, builds a ConcreteBaseIntraBlockDeckerDataProvider around a stubbed
 * IYardDeckingDataAccessor, and calls populateBlockRange and then createDeckingContainerForUfv.
 * createMockVO supplies the value object: its seven arguments vary per test and its other fields
 * are fixed. The fake LocPosition, CarrierVisit and Date fields belong to the test instance, and
 * populateFakeObjects names the positions at the start of each test.
 */
package com.talbero.yard.business.decking;

import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.EquipRfrTypeEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.TankRailTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.yard.data.access.IYardDeckingDataAccessor;
import com.talbero.yard.deckingengine.model.DeckingContainer;

import java.util.Date;

import junit.framework.TestCase;

import org.easymock.EasyMock;
import org.junit.Test;
import org.powermock.api.easymock.PowerMock;

/**
 * Extends JUnit 3's TestCase, so the runner makes a new instance for each public test* method, and
 * the final fake fields start fresh every time.
 */
public class CreateDeckingContainerSaTestSuite extends TestCase {

    /**
     * Weight, category, gkey and equipment type are all null here, yet the test expects a weight
     * of 0.0 and the IMPORT category, so null inputs have to resolve to those values rather than
     * throw.
     */
    @Test
    public void testPopulateDeckingUfvWithNullValues() {
        populateFakeObjects();

        // Every mock is made with createMock, so a call with no recorded expectation throws, while
        // andStubReturn answers any number of calls.
        UnitYardVisit mockUyv = EasyMock.createMock(UnitYardVisit.class);
        EasyMock.expect(mockUyv.getNextWiPosition()).andStubReturn(null);
        // replay moves the mock from recording to answering; before it, calls would record
        // expectations instead of returning the stubbed values.
        PowerMock.replay(mockUyv);

        EquipType mockEquipType = EasyMock.createMock(EquipType.class);
        EasyMock.expect(mockEquipType.getEqtypNominalLength()).andStubReturn(null);
        EasyMock.expect(mockEquipType.getEqtypNominalHeight()).andStubReturn(null);
        PowerMock.replay(mockEquipType);


        Equipment mockEquipment = EasyMock.createMock(Equipment.class);
        EasyMock.expect(mockEquipment.getEqEquipType()).andStubReturn(null);
        EasyMock.expect(mockEquipment.getEqIsoGroup()).andStubReturn(null);
        EasyMock.expect(mockEquipment.getEqIsOpen()).andStubReturn(false);
        EasyMock.expect(mockEquipment.getEqClass()).andStubReturn(EquipClassEnum.CHASSIS);
        PowerMock.replay(mockEquipment);

        Unit mockUnit = EasyMock.createMock(Unit.class);
        EasyMock.expect(mockUnit.getUnitEquipment()).andStubReturn(mockEquipment);
        EasyMock.expect(mockUnit.getUnitFreightKind()).andStubReturn(null);
        EasyMock.expect(mockUnit.getUnitId()).andStubReturn(null);
        EasyMock.expect(mockUnit.isReefer()).andStubReturn(false);
        EasyMock.expect(mockUnit.getUnitGoodsAndCtrWtKg()).andStubReturn(null);
        EasyMock.expect(mockUnit.isOutOfGuage()).andStubReturn(false);
        PowerMock.replay(mockUnit);

        // All seven variable inputs are null: no appointment time, basic length, stacking or
        // section factor, door direction, category or weight.
        ValueObject vao = createMockVO(null, null, null, null, null, null, null);

        IPositionable positionable = EasyMock.createMock(IPositionable.class);
        EasyMock.expect(positionable.getValueObject()).andStubReturn(vao);
        EasyMock.expect(positionable.getUfvGkey()).andStubReturn(null);
        PowerMock.replay(positionable);

        IYardDeckingDataAccessor dataAccessor = EasyMock.createMock(IYardDeckingDataAccessor.class);
        // anyObject lets the stub answer whatever key the provider passes, always with the same
        // stack name.
        EasyMock.expect(dataAccessor.getStackName(EasyMock.anyObject())).andStubReturn("stack_name");
        PowerMock.replay(dataAccessor);

        // The three false flags and the null are passed as they are; only the data accessor is a
        // mock.
        BaseIntraBlockDeckerDataProvider dataProvider =
                new ConcreteBaseIntraBlockDeckerDataProvider(false, false, false, null, dataAccessor);
        // Both tests call populateBlockRange before any container is created.
        dataProvider.populateBlockRange();
        DeckingContainer deckingContainer = dataProvider.createDeckingContainerForUfv(positionable);
        // The value object's weight is null, yet 0.0 is expected; 0.0001 is the tolerance for
        // comparing doubles.
        assertEquals(0.0, deckingContainer.getWeight(), 0.0001);
        // The value object's category is null too, so IMPORT is the category the assertion
        // requires for that case.
        assertTrue(deckingContainer.getCategory().equals(UnitCategoryEnum.IMPORT));
    }

    /**
     * Same wiring as the null test but with values filled in, so the container should carry the
     * value object's weight of 10.0 and its TRANSSHIP category.
     */
    @Test
    public void testPopulateDeckingUfvWithNonNullValues() {
        populateFakeObjects();

        UnitYardVisit mockUyv = EasyMock.createMock(UnitYardVisit.class);
        // Returns _fakeWiPosition, which populateFakeObjects named WI_POSITION.
        EasyMock.expect(mockUyv.getNextWiPosition()).andStubReturn(_fakeWiPosition);
        PowerMock.replay(mockUyv);

        EquipType mockEquipType = EasyMock.createMock(EquipType.class);
        EasyMock.expect(mockEquipType.getEqtypNominalLength()).andStubReturn(EquipNominalLengthEnum.NOM20);
        EasyMock.expect(mockEquipType.getEqtypNominalHeight()).andStubReturn(EquipNominalHeightEnum.NOM80);
        PowerMock.replay(mockEquipType);

        // An enum mock with no recorded expectations: any method call on it would throw, so it can
        // only be passed along.
        EquipIsoGroupEnum mockEquipIsoGroupEnum = EasyMock.createMock(EquipIsoGroupEnum.class);
        PowerMock.replay(mockEquipIsoGroupEnum);

        Equipment mockEquipment = EasyMock.createMock(Equipment.class);
        EasyMock.expect(mockEquipment.getEqEquipType()).andStubReturn(mockEquipType);
        EasyMock.expect(mockEquipment.getEqIsoGroup()).andStubReturn(mockEquipIsoGroupEnum);
        EasyMock.expect(mockEquipment.getEqIsOpen()).andStubReturn(false);
        EasyMock.expect(mockEquipment.getEqClass()).andStubReturn(EquipClassEnum.CHASSIS);
        PowerMock.replay(mockEquipment);

        Unit mockUnit = EasyMock.createMock(Unit.class);
        EasyMock.expect(mockUnit.getUnitEquipment()).andStubReturn(mockEquipment);
        EasyMock.expect(mockUnit.getUnitFreightKind()).andStubReturn(FreightKindEnum.FCL);
        EasyMock.expect(mockUnit.getUnitId()).andStubReturn("UNIT_ID");
        EasyMock.expect(mockUnit.isReefer()).andStubReturn(false);
        EasyMock.expect(mockUnit.getUnitGoodsAndCtrWtKg()).andStubReturn(10.0);
        // Unlike the stubs, andReturn answers getPrimaryEq once; a second call would throw.
        EasyMock.expect(mockUnit.getPrimaryEq()).andReturn(mockEquipment);
        EasyMock.expect(mockUnit.isOutOfGuage()).andStubReturn(false);
        PowerMock.replay(mockUnit);

        DoorDirectionEnum mockDoorDirectionEnum = EasyMock.createMock(DoorDirectionEnum.class);
        PowerMock.replay(mockDoorDirectionEnum);

        // Weight 10.0 matches the 10.0 the unit mock reports, and the TRANSSHIP category is what
        // the assertions below check.
        ValueObject vao = createMockVO(
                _timeAppntmnt, EquipBasicLengthEnum.BASIC20, "UFV_ST_FACTOR", "UFV_SC_FACTOR",
                mockDoorDirectionEnum, UnitCategoryEnum.TRANSSHIP, 10.0
        );

        IPositionable positionable = EasyMock.createMock(IPositionable.class);
        EasyMock.expect(positionable.getValueObject()).andStubReturn(vao);
        EasyMock.expect(positionable.getUfvGkey()).andStubReturn(1L);
        PowerMock.replay(positionable);

        IYardDeckingDataAccessor dataAccessor = EasyMock.createMock(IYardDeckingDataAccessor.class);
        EasyMock.expect(dataAccessor.getStackName(EasyMock.anyObject())).andStubReturn("stack_name");
        PowerMock.replay(dataAccessor);

        BaseIntraBlockDeckerDataProvider dataProvider =
                new ConcreteBaseIntraBlockDeckerDataProvider(false, false, false, null, dataAccessor);
        dataProvider.populateBlockRange();
        DeckingContainer deckingContainer = dataProvider.createDeckingContainerForUfv(positionable);
        // The expected 10.0 is the inWeight passed to createMockVO above.
        assertEquals(10.0, deckingContainer.getWeight(), 0.0001);
        assertTrue(deckingContainer.getCategory().equals(UnitCategoryEnum.TRANSSHIP));
    }

    /**
     * Builds a ValueObject mock keyed by field. The seven arguments become the stubs that differ
     * between tests, every other field is fixed, and the mock is already in replay, so callers can
     * hand it straight to an IPositionable.
     */
    private ValueObject createMockVO(Date inAppntmntTime,
                                     EquipBasicLengthEnum inEquipBasicLength,
                                     String inStackingFactor,
                                     String inSectionFactor,
                                     DoorDirectionEnum inDoorDirection,
                                     UnitCategoryEnum inUnitCategory,
                                     Double inWeight) {

        // Each key is stubbed through exactly one accessor (getFieldValue, getFieldLong,
        // getFieldDouble or getFieldString); reading it through another accessor, or reading an
        // unstubbed key, is an unrecorded call and throws.
        ValueObject vao = EasyMock.createMock(ValueObject.class);
        EasyMock.expect(vao.getFieldValue(UnitField.UFV_PRIMARY_EQ_NOMINAL_HEIGHT)).andStubReturn(EquipNominalHeightEnum.NOM80);
        // The outbound visit key and the tier are read from the fake fields when this method runs,
        // so they return whatever a new CarrierVisit and LocPosition hold.
        EasyMock.expect(vao.getFieldValue(UnitField.UFV_INTENDED_OB_CV)).andStubReturn(_fakeObVisit.getPrimaryKey());
        EasyMock.expect(vao.getFieldValue(UnitField.UFV_INTENDED_OB_CARRIER_MODE)).andStubReturn(LocTypeEnum.SEA);
        EasyMock.expect(vao.getFieldValue(UnitField.UFV_FREIGHT_KIND)).andStubReturn(FreightKindEnum.FCL);
        EasyMock.expect(vao.getFieldLong(UnitField.UFV_POS_BIN)).andStubReturn(10L);
        EasyMock.expect(vao.getFieldValue(UnitField.UFV_POS_TIER)).andStubReturn(_fakeUfvPosition.getPosTier());
        EasyMock.expect(vao.getFieldDouble(UnitField.UFV_GOODS_AND_CTR_WT_KG)).andStubReturn(inWeight);
        EasyMock.expect(vao.getFieldString(UnitField.UFV_UNIT_ID)).andStubReturn("UNIT_ID");
        EasyMock.expect(vao.getFieldValue(UnitField.UFV_PRIMARY_EQ_NOMINAL_LENGTH)).andStubReturn(EquipNominalLengthEnum.NOM20);
        EasyMock.expect(vao.getFieldValue(UnitField.UFV_REQUIRES_POWER)).andStubReturn(Boolean.FALSE);
        EasyMock.expect(vao.getFieldValue(UnitField.UFV_UNIT_EQ_RFR_TYPE)).andStubReturn(EquipRfrTypeEnum.NON_RFR);
        EasyMock.expect(vao.getFieldValue(UnitField.UNIT_EQ_ISO_GROUP)).andStubReturn(EquipIsoGroupEnum.CH);
        EasyMock.expect(vao.getFieldValue(UnitField.UFV_IS_OOG)).andStubReturn(Boolean.FALSE);
        EasyMock.expect(vao.getFieldValue(UnitField.UNIT_PRIMARY_EQ_TANK_RAILS)).andStubReturn(TankRailTypeEnum.NONE);
        EasyMock.expect(vao.getFieldValue(UnitField.UFV_PRIMARY_EQ_IS_OPEN)).andStubReturn(Boolean.FALSE);
        EasyMock.expect(vao.getFieldString(InventoryField.UFV_STACKING_FACTOR)).andStubReturn(inStackingFactor);
        EasyMock.expect(vao.getFieldString(InventoryField.UFV_SECTION_FACTOR)).andStubReturn(inSectionFactor);
        EasyMock.expect(vao.getFieldValue(UnitField.UFV_DOOR_DIRECTION)).andStubReturn(inDoorDirection);
        EasyMock.expect(vao.getFieldValue(UnitField.UFV_DLV_TIME_APPNTMNT)).andStubReturn(inAppntmntTime);
        EasyMock.expect(vao.getFieldValue(UnitField.UFV_PRIMARY_EQ_BASIC_LENGTH)).andStubReturn(EquipBasicLengthEnum.BASIC20);
        EasyMock.expect(vao.getFieldValue(UnitField.UFV_CATEGORY)).andStubReturn(inUnitCategory);
        EasyMock.expect(vao.getFieldValue(UnitField.UFV_IS_HAZARDS)).andStubReturn(false);
        PowerMock.replay(vao);
        return vao;
    }

    /**
     * Gives the two fake positions distinct names; each test calls this first.
     */
    private void populateFakeObjects() {
        _fakeWiPosition.setPosName("WI_POSITION");
        _fakeUfvPosition.setPosName("UFV_POSITION");
    }

    /**
     * Instance fields, built again with each test instance; the shown code sets only their names.
     */
    final LocPosition _fakeWiPosition = new LocPosition();
    final LocPosition _fakeUfvPosition = new LocPosition();
    final CarrierVisit _fakeObVisit = new CarrierVisit();
    /**
     * Taken once when the instance is built and passed only by the filled-in test.
     */
    final Date _timeAppntmnt = new Date();
}
