/*
 * Exercises two legacy yard stow validators against the factory's small block, with units written
 * through the inventory model. The bean validator returns a violation for a slot name that does
 * not resolve. It throws a failure naming yardCacheProvider when the live data cache is not
 * enabled. Once the cache is enabled and rebuilt, it runs the occupancy rules registered by class
 * name, here SlotFreeRule. A block whose 40s-extend-ascending field is cleared must still accept a
 * reefer. YardHazMatValidator is called directly: it refuses a class 3 unit next to a class 7 unit
 * but accepts it farther away.
 */
package com.talbero.yard.business.stow;

import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.server.YardPlatform;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.workflow.business.api.Resources;
import com.talbero.yard.YardField;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.model.YardStack;
import com.talbero.yard.testharness.LiveDataCacheMixin;
import com.talbero.yard.testharness.YardFixture;
import com.talbero.yard.testharness.YardModel;
import com.talbero.yard.testharness.YardModelFactory;
import com.talbero.yard.testharness.inventory.InventoryFixture;
import com.talbero.yard.testharness.inventory.InventoryModel;
import com.talbero.yard.testharness.inventory.UfvBuilder;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The legacy validator (bean yardStowValidator) resolves the slot and reads the stacks around it from the live
 * data cache before it runs its rule sets (whose groovy rules are not in the tree); without that cache it refuses.
 */
public class YardStowValidatorImplTest extends BaseN4Test implements LiveDataCacheMixin {

    @BeforeClass
    public static void startPlatform() {
        // Started once for the class, ahead of every test.
        YardPlatform.start();
    }

    @Override
    protected Collection<TestFixture> getFixtures() {
        // The yard fixture supplies the block model and the inventory fixture supplies the
        // containers; the tests need both.
        return Arrays.asList(YardFixture.INSTANCE, InventoryFixture.INSTANCE);
    }

    @Test
    public void testValidateYardStowWithoutRuleScripts() {
        YardModel yard = YardModelFactory.smallTranstainerBlock().useUniqueBinCodeForThisTest();
        InventoryModel inv = new InventoryModel(yard);
        // This unit has no position; it is only the candidate being stowed.
        UfvBuilder unit = inv.createContainer().withLength20();
        harness().writeModels(inv);
        session().openAndRun(() -> {
            IYardStowValidator validator = (IYardStowValidator) Roastery.getBean("yardStowValidator");
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(unit.getUfvGkey());
            // A slot name that matches no stack yields a returned violation, not an exception, and
            // this works even without the live cache.
            BizViolation bv = validator.validateYardStow(ufv, "ZZ99.1", TimeFrame.CURRENT);
            Assert.assertEquals(YardPropertyKeys.YARD_STOW_INVALID_POSITION_IN_YARD, bv.getMessageKey());
            // A slot is named as the stack name, a dot and the tier; here that is tier 1 of row 2,
            // column 1.
            String slot = YardStack.hydrate(yard.getStackGkey("A", 2, 1)).getAbnName() + ".1";
            try {
                // This slot resolves, so the validator goes on to read the occupants and fails for
                // want of the live cache, which this test never enables.
                validator.validateYardStow(ufv, slot, TimeFrame.CURRENT);
                Assert.fail("the slot's occupants come from the live cache");
            } catch (BizFailure expected) {
                Assert.assertTrue(expected.getMessage().contains("yardCacheProvider"));
            }
        });
    }

    /** A site's occupancy rule (the groovy rule sets are not in the tree): the request's own slot must be empty. */
    public static class SlotFreeRule implements Consumer<List<Object>> {
        /**
         * Pairs every fact with every other fact in the list. A StowValidationRequest gets a
         * slot-occupied violation appended when an occupied StowPosition has an id equal to the
         * request's getSvrLong0Tier0. Facts of other types never match. A request matching several
         * occupied positions gets one message per match.
         */
        public void accept(List<Object> inFacts) {
            for (Object r : inFacts) {
                for (Object p : inFacts) {
                    if (r instanceof StowValidationRequest && p instanceof StowPosition && ((StowPosition) p).isOccupied()
                            && ((StowPosition) p).getSpId().equals(((StowValidationRequest) r).getSvrLong0Tier0())) {
                        ((StowValidationRequest) r).appendMessage(BizViolation.create(YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED, null));
                    }
                }
            }
        }
    }

    @Test
    public void testValidateYardStowWithLiveCache() {
        YardModel yard = YardModelFactory.smallTranstainerBlock().useUniqueBinCodeForThisTest();
        InventoryModel inv = new InventoryModel(yard);
        UfvBuilder unit = inv.createContainer().withLength20();
        // A second container occupies tier 1 of row 2, column 1, the slot tested below.
        inv.createContainer().withLength20().withCurrentPosition(yard.coordinate("A", 2, 1, 1));
        harness().writeModels(inv);
        setLiveDataCacheEnabled(true);
        // The cache is rebuilt after the models are written, so it holds the occupant placed
        // above.
        rebuildLiveDataCache();
        session().openAndRun(() -> {
            ((Resources) Roastery.getBean("yardStowOccupancyRulesResources")).setResources(Collections.singletonList(SlotFreeRule.class.getName()));
            IYardStowValidator validator = (IYardStowValidator) Roastery.getBean("yardStowValidator");
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(unit.getUfvGkey());
            String stack = YardStack.hydrate(yard.getStackGkey("A", 2, 1)).getAbnName();
            // Tier 2, above the occupant, is free, so the rule appends nothing and the validator
            // returns null.
            Assert.assertNull(validator.validateYardStow(ufv, stack + ".2", TimeFrame.CURRENT));
            BizViolation bv = validator.validateYardStow(ufv, stack + ".1", TimeFrame.CURRENT);
            // Tier 1 holds the other container, so SlotFreeRule's violation is the one returned.
            Assert.assertEquals(YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED, bv.getMessageKey());
        });
    }

    /** A reefer for a block whose 40s-extend-ascending setting is unset is validated as for one whose 40s extend descending. */
    @Test
    public void testValidateYardStowWithUnset40sExtendAscending() {
        YardModel yard = YardModelFactory.smallTranstainerBlock().useUniqueBinCodeForThisTest();
        InventoryModel inv = new InventoryModel(yard);
        UfvBuilder unit = inv.createContainer().withLength20().withReefer();
        harness().writeModels(inv);
        setLiveDataCacheEnabled(true);
        rebuildLiveDataCache();
        session().openAndRun(() -> {
            YardStack stack = YardStack.hydrate(yard.getStackGkey("A", 2, 1));
            // Clears the owning block's setting to null inside the session, before the validator
            // reads the block.
            stack.getOwningBlock().setFieldValue(YardField.STKBLK40S_EXTEND_ASCENDING, null);
            IYardStowValidator validator = (IYardStowValidator) Roastery.getBean("yardStowValidator");
            // A null result means the reefer at tier 1 draws no violation, as it would in a block
            // whose 40s extend descending.
            Assert.assertNull(validator.validateYardStow(UnitFacilityVisit.hydrate(unit.getUfvGkey()), stack.getAbnName() + ".1", TimeFrame.CURRENT));
        });
    }

    /** The legacy hazmat validator keeps class 3 from class 7: refused next to it, accepted three rows away. */
    @Test
    public void testLegacyHazMatValidatorSeparatesIncompatibleUnits() {
        YardModel yard = YardModelFactory.smallTranstainerBlock().useUniqueBinCodeForThisTest();
        InventoryModel inv = new InventoryModel(yard);
        // The class 7 unit stands at row 1; the class 3 unit is left unplaced and is only
        // validated.
        inv.createContainer().withLength20().withHazards(ImdgClass.IMDG_7).withCurrentPosition(yard.coordinate("A", 1, 1, 1));
        UfvBuilder flammable = inv.createContainer().withLength20().withHazards(ImdgClass.IMDG_3);
        harness().writeModels(inv);
        session().openAndRun(() -> {
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(flammable.getUfvGkey());
            // Row 2 is next to the class 7 unit at row 1, so separation fails.
            BizViolation bv = new YardHazMatValidator().validateYardStow(ufv,
                    YardStack.hydrate(yard.getStackGkey("A", 2, 1)).getAbnName() + ".1", TimeFrame.CURRENT);
            Assert.assertEquals(YardPropertyKeys.YARD_STOW_HAZMAT_SEPARATED_FROM, bv.getMessageKey());
            // Row 4 is three rows from the class 7 unit, far enough for this validator to accept
            // it.
            Assert.assertNull(new YardHazMatValidator().validateYardStow(ufv,
                    YardStack.hydrate(yard.getStackGkey("A", 4, 1)).getAbnName() + ".1", TimeFrame.CURRENT));
        });
    }
}
