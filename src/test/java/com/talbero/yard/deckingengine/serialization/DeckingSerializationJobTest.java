/*
 * Checks that decking problem data survives a BentoNode round trip through
 * DeckingSerializationUtils. The rebuilt data is checked for its container, slots, container flags
 * and the stack positionables. Problems and stacks come from DeckerJobsTest helpers, whose
 * penalties are stored once per class. The serialized-log save returns true only after
 * ADDITIONAL_DECKING_DIAGNOSTICS is persisted, so the first test turns that setting on part way
 * through.
 */
package com.talbero.yard.deckingengine.serialization;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.community.bento.BentoNode;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.inventory.util.position.SavedValuePositionable;
import com.talbero.yard.YardConfig;
import com.talbero.yard.business.decking.SectionInfo;
import com.talbero.yard.business.decking.StackInfo;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.yard.cache.LivePositionable;
import com.talbero.yard.deckingengine.DeckerJobsTest;
import com.talbero.yard.deckingengine.YardDecker;
import com.talbero.yard.deckingengine.model.DeckingContainer;
import com.talbero.yard.deckingengine.model.DeckingProblemData;
import com.talbero.yard.deckingengine.model.IDeckingContainer;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Decking problem data goes to a BentoNode and back (the diagnostics dump is gated by ADDITIONAL_DECKING_DIAGNOSTICS).
 */
public class DeckingSerializationJobTest {

    @BeforeClass
    public static void start() {
        // Runs once before any test, so every problem decked here uses the same stored penalties.
        DeckerJobsTest.storePenalties();
    }

    @Test
    public void testProblemDataRoundTripsThroughBentoNode() throws Exception {
        StackInfo[] stacks = {DeckerJobsTest.stack(1, 2), DeckerJobsTest.stack(2, 0), DeckerJobsTest.stack(3, 0)};
        // Every stack gets the same extend data, and its section gets that same object, so stack
        // and section agree.
        for (StackInfo stack : stacks) {
            // As the data accessors give them: no length extends against the block, which extends ascending.
            stack.setExtendData(new SectionInfo.ExtendData(false, false, false, false, false, false, false, false, true));
            stack.getSectionInfo().setExtendData(stack.getExtendData());
        }
        DeckingProblemData data = DeckerJobsTest.problem(stacks);
        // The diagnostics setting is not yet on, so the save is refused and returns false.
        assertFalse(DeckingSerializedLogger.saveSerializedDeckingProblemData(data));
        // The setting is persisted inside a PersistenceTemplate; throwIfError turns a failed write
        // into a test failure before the save is retried.
        new PersistenceTemplate(ContextHelper.getThreadUserContext()).invokeRunnable(() -> ((ConfigProvider) Roastery.getBean("configProvider"))
                .persistConfigSetting(ContextHelper.getThreadUserContext(), YardConfig.ADDITIONAL_DECKING_DIAGNOSTICS, true, 1, null)).throwIfError();
        assertTrue(DeckingSerializedLogger.saveSerializedDeckingProblemData(data));

        BentoNode node = DeckingSerializationUtils.deckingProblemDataToBentoNode(data);
        // Serializing and then deserializing gives a separate copy, so the checks below test what
        // the node carries, not the original data.
        DeckingProblemData copy = DeckingSerializationUtils.deckingProblemDataFromBentoNode(node);
        assertEquals("TSTU0000001", ((DeckingContainer) copy.getContainerForDecking()).getUnitId());
        // One slot for each of the three stacks given to the problem.
        assertEquals(3, copy.getSlotsForDecking().size());
        // The rebuilt problem is decked as the original: row 1 is two high, row 2 wins.
        assertEquals("A21.1", DeckerJobsTest.best(YardDecker.BEAN_ID, copy).getSlotName());
    }

    @Test
    public void testOogAndOpenTopFlagsRoundTrip() throws Exception {
        StackInfo stack = DeckerJobsTest.stack(1, 0);
        stack.setExtendData(new SectionInfo.ExtendData(false, false, false, false, false, false, false, false, true));
        stack.getSectionInfo().setExtendData(stack.getExtendData());
        DeckingProblemData data = DeckerJobsTest.problem(stack);
        // The container is replaced with one built with the flags the assertions read, so a flag
        // the node drops would show as false on the copy.
        data.setDeckingContainer(new DeckingContainer(5001L, "TSTU0000001", EquipBasicLengthEnum.BASIC40, EquipNominalLengthEnum.NOM40, null,
                259.0, null, false, false, null, LocTypeEnum.VESSEL, null, null, null, null, false, 20000.0, false,
                null, null, null, 1L, 3L, 1L, null, null, null, null, true, null, null, true), null);
        IDeckingContainer copy = DeckingSerializationUtils.deckingProblemDataFromBentoNode(
                DeckingSerializationUtils.deckingProblemDataToBentoNode(data)).getContainerForDecking();
        assertTrue(copy.isOog());
        assertTrue(copy.isOpenTop());
    }

    @Test
    public void testPositionableHoldingAnUnexpectedClassIsRefused() throws Exception {
        // A cached positionable (its values and time frames) comes back whole.
        ValueObject values = new ValueObject("UnitFacilityVisit");
        values.setFieldValue(UnitField.UFV_POS_TIER, 1L);
        StackInfo stack = DeckerJobsTest.stack(1, 1);
        stack.addPositionable(new LivePositionable(IPositionable.PositionType.UNIT_FACILITY_VISIT, 7001L, "A11.1", values, Collections.emptyList()));
        // A LivePositionable with an empty list of time frames, read back from the only slot's
        // stack.
        IPositionable copy = positionablesAfterRoundTrip(stack).get(0);
        assertEquals(7001L, copy.getKey());
        assertEquals(Long.valueOf(1L), copy.getValueObject().getFieldValue(UnitField.UFV_POS_TIER));

        // A positionable carrying a class that no positionable holds (a java.io.File) is not read.
        ValueObject unexpected = new ValueObject("UnitFacilityVisit");
        unexpected.setFieldValue(UnitField.UFV_POS_TIER, new File("A21.1"));
        stack = DeckerJobsTest.stack(2, 1);
        stack.addPositionable(new SavedValuePositionable(IPositionable.PositionType.UNIT_FACILITY_VISIT, 7002L, "A21.1", unexpected));
        // The refusal shows as an empty positionables list on the copy; the round trip throws no
        // exception here.
        assertTrue(positionablesAfterRoundTrip(stack).isEmpty());
    }

    /**
     * Serializes a one-stack problem and returns the positionables of the copy's first slot, so
     * the problem must have at least one slot. It sets the same extend data as the tests above
     * before building the problem.
     */
    private static List<IPositionable> positionablesAfterRoundTrip(StackInfo inStack) throws Exception {
        inStack.setExtendData(new SectionInfo.ExtendData(false, false, false, false, false, false, false, false, true));
        inStack.getSectionInfo().setExtendData(inStack.getExtendData());
        DeckingProblemData copy = DeckingSerializationUtils.deckingProblemDataFromBentoNode(
                DeckingSerializationUtils.deckingProblemDataToBentoNode(DeckerJobsTest.problem(inStack)));
        return copy.getSlotsForDecking().get(0).getStackInfo().getPositionables();
    }
}
