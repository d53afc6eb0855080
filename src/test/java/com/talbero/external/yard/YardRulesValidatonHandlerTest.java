/*
 * Exercises YardRulesValidatonHandler end to end. A rule set is registered once as a global code
 * extension under its class name, then looked up by that name from a
 * YardRulesValidationExtensionContext and run on a stow request. run builds that context for each
 * call, and count walks the violation chain in the response. HighTierRules supplies the rules, so
 * the number of violations depends on the request's tier and on whether the request asks to stop
 * at the first error.
 */
package com.talbero.external.yard;

import com.talbero.argo.ContextHelper;
import com.talbero.extension.business.Extension;
import com.talbero.framework.business.atoms.ExtensionLanguageEnum;
import com.talbero.framework.server.YardPlatform;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.stow.StowPosition;
import com.talbero.yard.business.stow.StowValidationRequest;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A yard rule set plugged in as a code extension is found by its name and run on a stow request.
 */
public class YardRulesValidatonHandlerTest {

    /**
     * Runs once for the class, so both tests share the started platform and the one registered
     * extension.
     */
    @BeforeClass
    public static void startPlatform() {
        YardPlatform.start();
        Extension.createOrUpdate(HighTierRules.class.getName(), ExtensionLanguageEnum.GROOVY, "YARD_RULES_VALIDATOR", null,
                ScopeCoordinates.GLOBAL_SCOPE);
    }

    /** Every failing rule adds its violation, unless the request asks to stop at the first one. */
    @Test
    public void testRuleSetRunsItsRules() {
        // As the assertions expect, a request built with 5 as its second argument is over the tier
        // limit of 3, while the one built with 1 further down passes.
        StowValidationRequest request = new StowValidationRequest(1L, 5L);
        YardRulesValidatonExtensionResponse response = run(request, HighTierRules.class.getName());
        Assert.assertTrue(response.isExtensionInvoked());
        Assert.assertTrue(response.hasError());
        // There are two violations because the same rule is registered twice.
        Assert.assertEquals(2, count(response.getViolationChain()));

        StowValidationRequest failFast = new StowValidationRequest(1L, 5L);
        failFast.setSvrFailOnFirstError(true);
        // With fail-first set, the chain ends after the first of the two violations.
        Assert.assertEquals(1, count(run(failFast, HighTierRules.class.getName()).getViolationChain()));

        StowValidationRequest low = new StowValidationRequest(1L, 1L);
        YardRulesValidatonExtensionResponse passed = run(low, HighTierRules.class.getName());
        Assert.assertTrue(passed.isExtensionInvoked());
        Assert.assertFalse(passed.hasError());
    }

    /** A rule-set name no extension has runs nothing and reports no error. */
    @Test
    public void testUnknownRuleSetRunsNothing() {
        YardRulesValidatonExtensionResponse response = run(new StowValidationRequest(1L, 5L), "NoSuchYardRules");
        Assert.assertFalse(response.isExtensionInvoked());
        Assert.assertFalse(response.hasError());
        // Nothing ran, so there is no chain at all, not even an empty one.
        Assert.assertNull(response.getViolationChain());
    }

    /**
     * A fresh handler and context are built for each call, with an empty list of stow positions,
     * which the tier rule never reads.
     */
    private static YardRulesValidatonExtensionResponse run(StowValidationRequest inRequest, String inRuleSet) {
        return new YardRulesValidatonHandler().execute(new YardRulesValidationExtensionContext(ContextHelper.getThreadUserContext(),
                inRequest, Collections.emptyList(), inRuleSet));
    }

    private static int count(BizViolation inChain) {
        int count = 0;
        // Follows getNextViolation until null: a null chain counts 0, and a chain of two linked
        // violations counts 2.
        for (BizViolation bv = inChain; bv != null; bv = bv.getNextViolation()) {
            count++;
        }
        return count;
    }

    /** The rule set the test plugs in: two rules that both refuse tiers above 3. */
    public static class HighTierRules extends AbstractYardRulesValidator {
        public HighTierRules() {
            // Returns a violation carrying the limit 3 and the request's tier when the tier is
            // above 3, and null (no violation) otherwise; for example, tier 5 gives a violation
            // and tier 1 gives null.
            IYardValidationRule tierRule = (inRequest, inPositions) -> inRequest.getSvrTier() > 3
                    ? BizViolation.create(YardPropertyKeys.YARD_STOW_EXCEEDS_TIER_LIMIT, null, inRequest.getSvrBinGkey(), 3, inRequest.getSvrTier())
                    : null;
            // Registers the same rule twice, so one failing request yields two violations unless
            // fail-first is set.
            _registeredRules = Arrays.asList(tierRule, tierRule);
        }

        @Override
        public void executeRules(StowValidationRequest inRequest, Collection<StowPosition> inPositions) {
            // executeRulesInternal takes no arguments, so the request and positions must be stored
            // in the inherited fields before it is called.
            _validationRequest = inRequest;
            _stowPositions = inPositions;
            executeRulesInternal();
        }
    }
}
