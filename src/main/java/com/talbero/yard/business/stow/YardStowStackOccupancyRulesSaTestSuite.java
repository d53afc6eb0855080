package com.talbero.yard.business.stow;

import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.external.yard.EYardRulesValidator;
import com.talbero.external.yard.IYardValidationRule;
import com.talbero.framework.util.BizViolation;

import groovy.lang.GroovyObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Optional;

import junit.framework.Assert;

import org.jetbrains.annotations.NotNull;
import org.junit.Test;

public class YardStowStackOccupancyRulesSaTestSuite {

    public static final String GROOVY_PATH = "extension/system/validations/YardStowStackOccupancyValidator.groovy";

    /**
     * This could be any of the rules which should be evaluated for the YardStowStackOccupancyValidator implementation
     * but for the purpose of this example, the YARD_STOW_CONTAINER_FLOATING_NONE_BELOW will be tested.
     *
     * To test other rules, change the `ruleToTestName` string below in the test to one of the rules
     * registered in the `YardStowStackOccupancyValidator` groovy class.
     *
     * @throws IOException - error thrown by failure of the method to find or load the GROOVY_PATH file.
     * @throws BizViolation - biz violation thrown by the rule implementation.
     */
    @Test
    public void testYardStowContainerFloatingNoneBelow() throws IOException, BizViolation {
        String ruleToTestName = "YARD_STOW_CONTAINER_FLOATING_NONE_BELOW";

        //these rules do not act on stow position lists, but it is included here for completeness in testing the interface.
        Collection<StowPosition> stowPositions = new ArrayList<>();
        // The script is loaded from GROOVY_PATH at test time, so IOException surfaces if that file
        // cannot be found.
        EYardRulesValidator ruleValidator = ((EYardRulesValidator) ArgoTestUtil.createGroovyClassInstance(GROOVY_PATH));
        StowValidationRequest request = getTestValidationRequest();

        IYardValidationRule ruleToTest = getRuleToTest(ruleValidator, ruleToTestName);
        // The stow position collection is always empty here. A null result means the rule found no
        // violation for this request.
        BizViolation bizViolation = ruleToTest.execute(request, stowPositions);

        Assert.assertNull(bizViolation);
    }

    /**
     * Given a yard rules validator, this method gets a particular rule validation based on its name.
     *
     * @param inRuleValidator - the yard rules validator presumably extracted from the defined groovy class path.
     * @param inRuleUnderTest - the name of the rule which should be explicitly tested.
     * @return the rule impl found within the yard rules validator which is being tested by the method.
     */
    private IYardValidationRule getRuleToTest(EYardRulesValidator inRuleValidator, @NotNull String inRuleUnderTest) {
        GroovyObject groovyDataProvider = (GroovyObject) inRuleValidator;
        //rules are saved in an internal registered rule list
        ArrayList<IYardValidationRule> rules = (ArrayList<IYardValidationRule>) groovyDataProvider.getProperty("_registeredRules");
        // This second read discards its result and has no effect on the lookup.
        groovyDataProvider.getProperty("_registeredRules");
        //finding the rule to test based on the in-parameter rule name
        Optional<IYardValidationRule> ruleToTest = rules.stream().filter(
                rule -> inRuleUnderTest.equals(((GroovyObject) rule).getProperty("name"))
        ).findFirst();
        //no rule with the specified name
        Assert.assertTrue(ruleToTest.isPresent());
        //return the found rule.
        return ruleToTest.get();
    }

    /**
     * Returns a test validation request.
     *
     * @return a test validation request; parametrized as needed to test different validation rules.
     */
    private StowValidationRequest getTestValidationRequest() {
        //validation request data setup
        StowValidationRequest validationRequest = new StowValidationRequest("919.9");
        //container should be a floating container
        validationRequest.setSvrLong0Tier1Below("1");
        //with a container tied to the request
        StowUnit svrUnit = new StowUnit("TEST100", new EquipType());
        validationRequest.setSvrUnit(svrUnit);
        return validationRequest;
    }
}
