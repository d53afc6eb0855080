/*
 * Checks the stow validator beans from the portal context: which rules and time frame each one
 * carries, what they refuse, and how the batch validator tracks occupancy. Each lookup of a
 * validator bean gives a new instance. Requests are added to a validator and then run; a run uses
 * up the pending requests. A successful request can be put into the occupancy model once, and
 * later requests on the same validator then see that slot as taken without any write to the yard.
 */
package com.talbero.yard.business.stow2.validator;

import com.talbero.argo.business.atoms.SectionLengthsAllowedEnum;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.server.YardPlatform;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.layout.ICoordinate;
import com.talbero.yard.business.stow2.YardStowAssertions;
import com.talbero.yard.business.stow2.hazmat.YardHazmatRule;
import com.talbero.yard.business.stow2.rules.AutomatedYardCraneDispatchRule;
import com.talbero.yard.business.stow2.rules.ReeferInNonReeferSlotRule;
import com.talbero.yard.testharness.YardFixture;
import com.talbero.yard.testharness.YardModel;
import com.talbero.yard.testharness.YardModelFactory;
import com.talbero.yard.testharness.inventory.InventoryFixture;
import com.talbero.yard.testharness.inventory.InventoryModel;
import com.talbero.yard.testharness.inventory.UfvBuilder;

import java.util.Arrays;
import java.util.Collection;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The validators the beans give check units against slots with the factory's rule batch.
 */
public class YardStowValidatorBeansTest extends BaseN4Test {

    @BeforeClass
    public static void startPlatform() {
        YardPlatform.start();
    }

    @Override
    protected Collection<TestFixture> getFixtures() {
        return Arrays.asList(YardFixture.INSTANCE, InventoryFixture.INSTANCE);
    }

    /** A 40' unit on a block that takes 20s only breaks the length rule; a 20' unit fits there. */
    @Test
    public void testDispatchValidatorRejects40OnA20Slot() {
        // The block takes only 20-foot sections, so a 40 breaks the length rule wherever it goes.
        YardModel yard = YardModelFactory.smallTranstainerBlock().useUniqueBinCodeForThisTest()
                .withSectionLengthsAllowed(SectionLengthsAllowedEnum.ONLY_20);
        InventoryModel inv = new InventoryModel(yard);
        UfvBuilder forty = inv.createContainer().withLength40();
        UfvBuilder twenty = inv.createContainer().withLength20();
        harness().writeModels(inv);
        // The coordinate at A row 2, column 1, tier 1 supplies the bin gkey used as the target of
        // both requests.
        ICoordinate slot = yard.coordinate("A", 2, 1, 1);
        session().openAndRun(() -> {
            IDispatchYardStowValidator validator = (IDispatchYardStowValidator) getPortalBean(IDispatchYardStowValidator.BEAN_ID);
            // addRequestForUfv returns the validator, so the request and the run chain together;
            // exactly one violation shows that the length rule is the only refusal.
            new YardStowAssertions(validator.addRequestForUfv(forty.getUfvGkey(), slot.getBinGkey(), 1).runValidations())
                    .assertOneViolation(YardPropertyKeys.YARD_STOW_CTR_LENGTH_NOT_ALLOWED);
            IDispatchYardStowValidator other = (IDispatchYardStowValidator) getPortalBean(IDispatchYardStowValidator.BEAN_ID);
            // Two lookups must give distinct validators, so state from one never reaches the
            // other.
            Assert.assertNotSame(validator, other);
            // runValidation returns the single request, whose isSuccess answers for the 20.
            Assert.assertTrue(other.addRequestForUfv(twenty.getUfvGkey(), slot.getBinGkey(), 1).runValidation().isSuccess());
        });
    }

    /** The scheduler validator refuses a tier above the stack's tier limit (checked before the floating rule). */
    @Test
    public void testSchedulerValidatorEnforcesTierLimit() {
        YardModel yard = YardModelFactory.smallTranstainerBlock().useUniqueBinCodeForThisTest();
        // Only stack A row 1 gets the tier limit; row 2 keeps its default.
        yard.withTierLimit(yard.stack("A", 1, 1), '1');
        InventoryModel inv = new InventoryModel(yard);
        UfvBuilder unit = inv.createContainer().withLength20();
        harness().writeModels(inv);
        session().openAndRun(() -> {
            ISchedulerYardStowValidator validator = (ISchedulerYardStowValidator) getPortalBean(ISchedulerYardStowValidator.BEAN_ID);
            // Tier 2 on an empty stack is also floating, yet only the tier limit violation may
            // appear.
            new YardStowAssertions(validator.addRequestForUfv(unit.getUfvGkey(), yard.getStackGkey("A", 1, 1), 2).runValidations())
                    .assertOneViolation(YardPropertyKeys.YARD_STOW_EXCEEDS_TIER_LIMIT);
            // The same validator checks a new request on row 2, tier 1, which has no limit and
            // sits on the ground.
            Assert.assertTrue(validator.addRequestForUfv(unit.getUfvGkey(), yard.getStackGkey("A", 2, 1), 1).runValidation().isSuccess());
        });
    }

    /** Each bean gets its own time frame and rule set from the factory. */
    @Test
    public void testValidatorBeansCarryTheirRules() {
        session().openAndRun(() -> {
            // The casts reach the batch class, whose _rules field is read directly from this
            // package.
            BatchRequestYardStowValidator dispatch = (BatchRequestYardStowValidator) getPortalBean(IDispatchYardStowValidator.BEAN_ID);
            BatchRequestYardStowValidator scheduler = (BatchRequestYardStowValidator) getPortalBean(ISchedulerYardStowValidator.BEAN_ID);
            BatchRequestYardStowValidator railTz = (BatchRequestYardStowValidator) getPortalBean(IRailTzYardStowValidator.BEAN_ID);
            // Dispatch works on the current time frame, the scheduler on the imminent one and the
            // rail TZ on the composite one.
            Assert.assertEquals(TimeFrame.CURRENT, dispatch.getTimeFrame());
            Assert.assertEquals(TimeFrame.IMMINENT, scheduler.getTimeFrame());
            Assert.assertEquals(TimeFrame.COMPOSITE, railTz.getTimeFrame());
            // The automated yard crane dispatch rule is in the dispatch batch only, the hazmat
            // rule is in the scheduler's, and the rail TZ batch has neither hazmat nor reefer slot
            // rules.
            Assert.assertTrue(dispatch._rules.stream().anyMatch(AutomatedYardCraneDispatchRule.class::isInstance));
            Assert.assertFalse(scheduler._rules.stream().anyMatch(AutomatedYardCraneDispatchRule.class::isInstance));
            Assert.assertTrue(scheduler._rules.stream().anyMatch(YardHazmatRule.class::isInstance));
            Assert.assertFalse(railTz._rules.stream().anyMatch(r -> r instanceof YardHazmatRule || r instanceof ReeferInNonReeferSlotRule));
            // The decking batch is pinned at exactly 20 rules, so adding or removing a rule there
            // breaks this assertion.
            Assert.assertEquals(20, ((DeckingYardStowValidator) getPortalBean(IDeckingYardStowValidator.BEAN_ID))._rules.size());
        });
    }

    /** A unit put in the occupancy model takes its slot; the next unit is refused there and probed one tier up. */
    @Test
    public void testBatchValidatorKeepsOccupancy() {
        YardModel yard = YardModelFactory.smallTranstainerBlock().useUniqueBinCodeForThisTest();
        InventoryModel inv = new InventoryModel(yard);
        UfvBuilder first = inv.createContainer().withLength20();
        UfvBuilder second = inv.createContainer().withLength20();
        harness().writeModels(inv);
        // Both units aim at stack A row 3, which starts empty.
        Long stack = yard.getStackGkey("A", 3, 1);
        session().openAndRun(() -> {
            IRailTzYardStowValidator validator = (IRailTzYardStowValidator) getPortalBean(IRailTzYardStowValidator.BEAN_ID);
            // The validator picks the tier itself; on the empty stack the first unit is placed
            // successfully.
            IYardStowRequest placed = validator.findPositionForUfvInStack(first.getUfvGkey(), stack);
            Assert.assertTrue(placed.isSuccess());
            // The first unit's slot is now taken in the validator's model, not in the database.
            validator.updateOccupancyModel(placed);
            try {
                validator.updateOccupancyModel(placed);
                Assert.fail("a checked request goes into the model once");
            } catch (IllegalStateException expected) {
                // the first update used up the successful results
            }
            // The second unit at tier 1 is refused as occupied, which proves the model update is
            // seen by later runs on this validator.
            new YardStowAssertions(validator.addRequestForUfv(second.getUfvGkey(), stack, 1).runValidations())
                    .assertOneViolation(YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED);
            // The search now lands on tier 2, directly on top of the first unit.
            IYardStowRequest above = validator.findPositionForUfvInStack(second.getUfvGkey(), stack);
            Assert.assertTrue(above.isSuccess());
            Assert.assertEquals(2, above.getTier());
            try {
                // The request added above was used up by its own run, and the search leaves
                // nothing pending, so this run has no requests.
                validator.runValidations();
                Assert.fail("no pending request");
            } catch (IllegalStateException expected) {
                // each run uses up the requests added before it
            }
        });
    }
}
