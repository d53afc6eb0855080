/*
 * Drives the decking validator by hand with the decker's own view of the yard and checks how it
 * splits candidate slots. The test first builds a StackInfo for each of rows 1 to 5 of block A. It
 * then records one real occupant in row 1's info and describes the unit to place as a
 * DeckingContainer. It gives the validator a coordinate provider and the stack infos, in that
 * order, before it asks for valid slots. Refusals stay readable afterwards through the validator's
 * previous requests.
 */
package com.talbero.yard.business.stow2.validator;

import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.server.YardPlatform;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.inventory.util.position.SavedValuePositionable;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.decking.SectionInfo;
import com.talbero.yard.business.decking.StackInfo;
import com.talbero.yard.business.layout.IBinCoordinateCache;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.YardStack;
import com.talbero.yard.deckingengine.model.DeckingContainer;
import com.talbero.yard.deckingengine.model.DeckingSlot;
import com.talbero.yard.deckingengine.model.IDeckingSlot;
import com.talbero.yard.testharness.YardFixture;
import com.talbero.yard.testharness.YardModel;
import com.talbero.yard.testharness.YardModelFactory;
import com.talbero.yard.testharness.inventory.InventoryFixture;
import com.talbero.yard.testharness.inventory.InventoryModel;
import com.talbero.yard.testharness.inventory.UfvBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The decking validator (bean deckingYardStowValidator, made by the factory's createForDecking) keeps the
 * decker's stacks and their occupants and splits candidate slots into valid and refused ones.
 */
public class DeckingYardStowValidatorTest extends BaseN4Test {

    @BeforeClass
    public static void startPlatform() {
        YardPlatform.start();
    }

    @Override
    protected Collection<TestFixture> getFixtures() {
        return Arrays.asList(YardFixture.INSTANCE, InventoryFixture.INSTANCE);
    }

    @Test
    public void testFindValidSlotsAmongDeckerStacks() {
        // Only the occupant is placed, at A row 1, column 1, tier 1; the unit to place has no
        // position.
        YardModel yard = YardModelFactory.smallTranstainerBlock().useUniqueBinCodeForThisTest();
        InventoryModel inv = new InventoryModel(yard);
        UfvBuilder occupant = inv.createContainer().withLength20().withCurrentPosition(yard.coordinate("A", 1, 1, 1));
        UfvBuilder unit = inv.createContainer().withLength20();
        harness().writeModels(inv);
        session().openAndRun(() -> {
            Map<Serializable, StackInfo> stacks = new HashMap<>();
            // Rows 1 to 5 each get an info with tiers 1 to 5 and an empty SectionInfo, keyed by
            // the stack gkey so the occupied row can be looked up below.
            for (int row = 1; row <= 5; row++) {
                YardStack stack = YardStack.hydrate(yard.getStackGkey("A", row, 1));
                StackInfo info = new StackInfo();
                info.setGKey(stack.getAbnGkey());
                info.setName(stack.getAbnName());
                info.setMinAndMaxTier(1, 5);
                info.setSectionInfo(new SectionInfo());
                stacks.put(stack.getAbnGkey(), info);
            }
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(occupant.getUfvGkey());
            // Only the bin, tier and nominal length are read from the occupant; they form the
            // saved values the positionable carries.
            ValueObject values = ufv.getValueObject(new MetafieldIdList(new MetafieldId[]{UnitField.UFV_POS_BIN, UnitField.UFV_POS_TIER,
                    UnitField.UFV_PRIMARY_EQ_NOMINAL_LENGTH}));
            StackInfo occupied = stacks.get(yard.getStackGkey("A", 1, 1));
            // The occupant is known to the validator only through this stack info, at the slot
            // from its last known position.
            occupied.addPositionable(new SavedValuePositionable(IPositionable.PositionType.UNIT_FACILITY_VISIT, ufv.getPrimaryKey(),
                    ufv.getUfvLastKnownPosition().getPosSlot(), values));
            // A 20-foot unit described for the decker; its gkey and id tie it to the unit written
            // above.
            DeckingContainer container = new DeckingContainer(unit.getUfvGkey(), unit.getUnitId(), EquipBasicLengthEnum.BASIC20,
                    EquipNominalLengthEnum.NOM20, 259, null, false, false, null, null, null, null, null, null, false, 0, false, null, null,
                    null, 1, 5, 1, null);
            IDeckingYardStowValidator validator = (IDeckingYardStowValidator) Roastery.getBean(IDeckingYardStowValidator.BEAN_ID);
            // The coordinates come from the bin coordinate cache for block A, the same block the
            // stack infos describe.
            validator.setCoordinateProvider(((IBinCoordinateCache) Roastery.getBean("binCoordinateCache"))
                    .getCoordinatesForBlock(StackBlock.findStackBlock("A")));
            validator.setStackInfo(new ArrayList<>(stacks.values()));
            // All three candidates lie in the occupied row 1 stack.
            List<IDeckingSlot> slots = Arrays.asList(new DeckingSlot(occupied, 1L), new DeckingSlot(occupied, 2L), new DeckingSlot(occupied, 3L));
            // Only the middle candidate is expected back, so the valid list is a sublist in
            // candidate order.
            Assert.assertEquals(slots.subList(1, 2), validator.findValidSlots(container, slots));
            List<IYardStowRequest> requests = validator.getPreviousRequests();
            // The first recorded request holds a slot-occupied violation, which shows that the
            // occupant put in the stack info is seen.
            Assert.assertEquals(YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED, requests.get(0).getAllViolations().get(0).getMessageKey());
        });
    }
}
