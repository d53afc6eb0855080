/*
 * Tests the Block Impact Minimizer's service events, the EC alarms they carry, and its swap
 * history, on top of the base harness with the yard fixture. Each service-event test writes its
 * own two-block model with a unique bin code. It then drives BlockImpactMinimizerServiceUtils with
 * an impacted list and a considered list of block gkeys, which opens or acknowledges one event per
 * block. The swap-history test stores a details map keyed by the BimSwapHistoryDataParser
 * constants and splits the synthesized text into sections separated by blank lines.
 */
package com.talbero.yard.business.adjustment;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.server.YardPlatform;
import com.talbero.framework.util.ValueObject;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.event.EventEcAlarm;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.YardField;
import com.talbero.yard.business.YardSynthesizer;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.SwapHistory;
import com.talbero.yard.testharness.YardFixture;
import com.talbero.yard.testharness.YardModelFactory;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.talbero.yard.business.adjustment.BimSwapHistoryDataParser.*;

/**
 * The Block Impact Minimizer's service events and swap history.
 */
public class BlockImpactMinimizerServicesTest extends BaseN4Test {

    @BeforeClass
    public static void startPlatform() {
        // Started once for the class, before any test and its harness run.
        YardPlatform.start();
    }

    @Override
    protected Collection<TestFixture> getFixtures() {
        // The one fixture the base harness loads for these tests.
        return Collections.singletonList(YardFixture.INSTANCE);
    }

    /** An impacted block gets one open service event; once no longer impacted, the event is acknowledged. */
    @Test
    public void testServiceEventsForImpactedBlocks() {
        harness().writeModel(YardModelFactory.twoTranstainerBlocks().useUniqueBinCodeForThisTest());
        session().openAndRun(() -> {
            Serializable a1 = StackBlock.findStackBlock("A1").getAbnGkey();
            Serializable a2 = StackBlock.findStackBlock("A2").getAbnGkey();
            List<Serializable> both = Arrays.asList(a1, a2);
            // The first list holds the impacted block gkeys and the second the blocks considered,
            // with a 30-minute span. Here only a1 is impacted, so one open event relates to a1 and
            // its note names A1.
            List<Event> events = BlockImpactMinimizerServiceUtils.handleServiceEventCreationAndAckFor(Collections.singletonList(a1),
                    both, TimeUnit.MINUTES, 30);
            Assert.assertEquals(1, events.size());
            Event event = events.get(0);
            Assert.assertEquals(a1, event.getEvntRelatedEntityGkey());
            Assert.assertTrue(event.getEvntNote().contains("A1"));
            // A repeat call with the same impacted block returns the same events, so a1 does not
            // get a second event.
            Assert.assertEquals(events, BlockImpactMinimizerServiceUtils.handleServiceEventCreationAndAckFor(Collections.singletonList(a1),
                    both, TimeUnit.MINUTES, 30));
            // a2 is impacted but the considered list holds only a1; this call returns nothing and
            // leaves a1's event untouched.
            Assert.assertTrue("not a subset: nothing done", BlockImpactMinimizerServiceUtils.handleServiceEventCreationAndAckFor(
                    Collections.singletonList(a2), Collections.singletonList(a1), TimeUnit.MINUTES, 30).isEmpty());
            // The event stays unacknowledged through all three calls above.
            Assert.assertNull(event.getEvntAcknowledged());
            // With no impacted block, a1's open event is acknowledged; the returned list of open
            // events is then empty.
            Assert.assertTrue(BlockImpactMinimizerServiceUtils.handleServiceEventCreationAndAckFor(Collections.emptyList(), both,
                    TimeUnit.MINUTES, 30).isEmpty());
            Assert.assertNotNull(event.getEvntAcknowledged());
        });
    }

    /** Once the Block Impact Minimizer acknowledges its service event, the event bus has the event's EC alarm resolved. */
    @Test
    public void testAcknowledgedServiceEventResolvesItsEcAlarm() {
        harness().writeModel(YardModelFactory.twoTranstainerBlocks().useUniqueBinCodeForThisTest());
        session().openAndRun(() -> {
            List<Serializable> a1 = Collections.singletonList(StackBlock.findStackBlock("A1").getAbnGkey());
            // get(0) relies on the single event for a1, as shown in the previous test.
            Event event = BlockImpactMinimizerServiceUtils.handleServiceEventCreationAndAckFor(a1, a1, TimeUnit.MINUTES, 30).get(0);
            EventEcAlarm alarm = new EventEcAlarm(event);
            // The alarm is saved against the event before the acknowledging call, so it exists
            // when that call resolves it.
            HibernateApi.getInstance().save(alarm);
            // An empty impacted list acknowledges a1's event, and with it the alarm's resolved
            // field is set.
            BlockImpactMinimizerServiceUtils.handleServiceEventCreationAndAckFor(Collections.emptyList(), a1, TimeUnit.MINUTES, 30);
            Assert.assertNotNull(alarm.getEeaResolved());
        });
    }

    /** A BIM swap is recorded with its details and shown, section by section, through the synthesized field. */
    @Test
    public void testSwapHistoryRecordedAndFormatted() {
        session().openAndRun(() -> {
            Map<String, Object> details = new HashMap<>();
            details.put(SOLUTION_START_TIME, 1700000000000L);
            details.put(IMPACT_WINDOW_SIZE_SEC, 900);
            details.put(TARGET_BLOCK_TIME_PERIOD, 1);
            details.put(IMPACTED_BLOCK_NAME, "A1");
            // SOURCE_PREFIX and TARGET_PREFIX share the UNIT_ID key, so source and target values
            // sit side by side in one flat map.
            details.put(SOURCE_PREFIX + UNIT_ID, "SRC1");
            details.put(TARGET_PREFIX + UNIT_ID, "TGT1");
            details.put(TARGET_PREFIX + WI_EMT, "n/a");
            // Arguments: the BIM type, the thread's yard, source unit SRC1 and target unit TGT1.
            // The middle arguments are empty or null and the details map comes last.
            SwapHistory history = SwapHistory.create(SwapHistory.SwapType.BIM, ContextHelper.getThreadYard(), "SRC1", "", "TGT1", "",
                    null, null, null, null, null, null, details);
            // The BIM type is stored as its display string "BIM Swapping".
            Assert.assertEquals("BIM Swapping", history.getShSwapType());
            // The record is found by its target unit id TGT1.
            Assert.assertEquals(Collections.singletonList(history), SwapHistory.findSwapHistoryForUnit("TGT1"));
            ValueObject source = new ValueObject("SwapHistory");
            // Only SH_DETAILS is copied into the value object, so the formatted field is built
            // from the details alone.
            source.setFieldValue(YardField.SH_DETAILS, history.getShDetails());
            String text = (String) new YardSynthesizer().synthesizeFieldValue(YardBizMetafield.SH_FORMATTED_SWAP_DETAILS,
                    new MetafieldIdList(), source);
            // Sections are split on blank lines and five are expected. Each value line is a tab,
            // the label padded with spaces, two tabs, then the value. Section 1 holds the window
            // size 900, section 2 the source unit and impacted block, and section 3 the target
            // unit and its EMT.
            String[] sections = text.split("\n\n");
            Assert.assertEquals(5, sections.length);
            Assert.assertTrue(sections[1].contains("ImpactWindowSizeSec") && sections[1].contains("\t\t900\n"));
            Assert.assertTrue(sections[2].matches("(?s).*\tContainer Id +\t\tSRC1\n.*High Impact Block +\t\tA1\n.*"));
            Assert.assertTrue(sections[3].matches("(?s).*\tSwapped with +\t\tTGT1\n.*\tEMT +\t\tn/a\n.*"));
            source.setFieldValue(YardField.SH_DETAILS, "{not json");
            // Details that cannot be parsed make getFormattedSwapDetails return null rather than
            // throw.
            Assert.assertNull(SwapHistory.getFormattedSwapDetails(source));
        });
    }
}
