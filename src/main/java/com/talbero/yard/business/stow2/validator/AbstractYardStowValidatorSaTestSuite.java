/*
 * Exercises the skeletal validator through an empty anonymous subclass, covering rule-list
 * editing, simple setters and executeRules. The executeRules tests use EasyMock mocks. Recording a
 * call on a rule fixes the exact list contents it must receive. Any call that was not recorded,
 * such as isFailure on a request when fail-fast is off, makes the test fail. Several tests switch
 * fail-fast off explicitly because the constructor turns it on.
 */
package com.talbero.yard.business.stow2.validator;

import com.google.common.collect.Lists;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.yard.business.layout.IBinCoordinateProvider;
import com.talbero.yard.business.stow2.model.IYardStowModel;
import com.talbero.yard.business.stow2.rules.FloatingContainerRule;
import com.talbero.yard.business.stow2.rules.IYardStowRule;
import com.talbero.yard.business.stow2.rules.StackStatusTierLimitRule;

import java.util.Collections;
import java.util.List;

import org.easymock.EasyMock;
import org.junit.Assert;
import org.junit.Test;

public class AbstractYardStowValidatorSaTestSuite extends BaseN4Test {

    /**
     * removeRule matches with Class.isInstance, so removing FloatingContainerRule leaves the
     * StackStatusTierLimitRule instance in place.
     */
    @Test
    public void testAddAndRemoveRule() throws Exception {
        IYardStowRule floatingRule = new FloatingContainerRule();
        IYardStowRule tierRule = new StackStatusTierLimitRule();
        AbstractYardStowValidator validator = createValidator();

        Assert.assertTrue(validator._rules.isEmpty());

        validator.addRule(floatingRule);
        Assert.assertTrue(validator._rules.contains(floatingRule));

        validator.addRule(tierRule);
        Assert.assertTrue(validator._rules.contains(tierRule));

        // Remove FloatingContainerRule: only StackStatusTierLimitRule remains
        validator.removeRule(FloatingContainerRule.class);
        Assert.assertFalse(validator._rules.contains(floatingRule));
        Assert.assertEquals(1, validator._rules.size());
    }

    @Test
    public void testSetCoordinateProvider() throws Exception {
        // The mock records no expectations, so verify proves that setting and reading the provider
        // makes no calls on it.
        IBinCoordinateProvider coordProvider = EasyMock.createMock(IBinCoordinateProvider.class);
        EasyMock.replay(coordProvider);
        AbstractYardStowValidator validator = createValidator();

        validator.setCoordinateProvider(coordProvider);
        // The getter reads back through the stow model, so this also checks that the validator and
        // its model share the same provider instance.
        Assert.assertSame(coordProvider, validator.getCoordinateProvider());
        EasyMock.verify(coordProvider);
    }

    @Test
    public void testSetAllowPartialOverhang45() throws Exception {
        AbstractYardStowValidator validator = createValidator();

        // The constructor never assigns this field, so it starts at the boolean default of false.
        Assert.assertFalse(validator._allowPartialOverhang45);

        validator.setAllowPartialOverhang45(true);
        Assert.assertTrue(validator._allowPartialOverhang45);
    }

    @Test
    public void testSetFailOnFirstError() throws Exception {
        AbstractYardStowValidator validator = createValidator();

        // Fail-fast is on by default, as set in the constructor.
        Assert.assertTrue(validator._failOnFirstError);

        validator.setFailOnFirstError(false);
        Assert.assertFalse(validator._failOnFirstError);
    }

    @Test
    public void testExecuteSingleRule() {
        IYardStowRule rule = EasyMock.createMock(IYardStowRule.class);
        IYardStowRequest request = EasyMock.createMock(IYardStowRequest.class);
        IYardStowModel model = EasyMock.createMock(IYardStowModel.class);

        List<IYardStowRule> rules = Collections.singletonList(rule);
        List<IYardStowRequest> requests = Collections.singletonList(request);

        // executeRules hands the rule an ImmutableList copy; EasyMock compares arguments with
        // equals, and lists with equal contents are equal, so the copy matches this singletonList.
        rule.execute(requests, model);
        EasyMock.expectLastCall();

        EasyMock.replay(rule, request, model);
        AbstractYardStowValidator validator = createValidator();
        // With fail-fast off, executeRules never calls isFailure, which the request mock would
        // reject since no such call is recorded.
        validator.setFailOnFirstError(false);

        IYardStowResults results = validator.executeRules(model, requests, rules);
        Assert.assertEquals(1, results.getYardStowRequests().size());
        Assert.assertTrue(results.getYardStowRequests().contains(request));
        EasyMock.verify(rule, request, model);
    }

    @Test
    public void testExecuteMultipleRules() {
        IYardStowRule rule0 = EasyMock.createMock(IYardStowRule.class);
        IYardStowRule rule1 = EasyMock.createMock(IYardStowRule.class);
        IYardStowRequest request = EasyMock.createMock(IYardStowRequest.class);
        IYardStowModel model = EasyMock.createMock(IYardStowModel.class);

        List<IYardStowRule> rules = Lists.newArrayList(rule0, rule1);
        List<IYardStowRequest> requests = Collections.singletonList(request);

        // Both rules receive the same unfiltered list, in list order.
        rule0.execute(requests, model);
        EasyMock.expectLastCall();

        rule1.execute(requests, model);
        EasyMock.expectLastCall();

        EasyMock.replay(rule0, rule1, request, model);
        AbstractYardStowValidator validator = createValidator();
        validator.setFailOnFirstError(false);

        IYardStowResults results = validator.executeRules(model, requests, rules);
        Assert.assertEquals(1, results.getYardStowRequests().size());
        Assert.assertTrue(results.getYardStowRequests().contains(request));
        EasyMock.verify(rule0, rule1, request, model);
    }

    @Test
    public void testExecuteSingleRequestFailFast() {
        // Set up the request to report a failure
        IYardStowRequest request = EasyMock.createMock(IYardStowRequest.class);
        // After rule0, the fail-fast removeIf calls isFailure once, gets true and empties the
        // working list, so the loop stops.
        EasyMock.expect(request.isFailure()).andReturn(true).once();

        IYardStowRule rule0 = EasyMock.createMock(IYardStowRule.class);
        IYardStowRule rule1 = EasyMock.createMock(IYardStowRule.class);
        IYardStowModel model = EasyMock.createMock(IYardStowModel.class);

        List<IYardStowRule> rules = Lists.newArrayList(rule0, rule1);
        List<IYardStowRequest> requests = Collections.singletonList(request);

        // rule0 executes
        rule0.execute(requests, model);
        EasyMock.expectLastCall();

        // the failed request is removed, so no further rules are evaluated

        EasyMock.replay(rule0, rule1, request, model);
        // rule1 has nothing recorded, so verify confirms it was never called once the working list
        // emptied.
        AbstractYardStowValidator validator = createValidator();
        validator.setFailOnFirstError(true);

        IYardStowResults results = validator.executeRules(model, requests, rules);
        // Results are built from the unfiltered copy, so the failed request is still reported.
        Assert.assertEquals(1, results.getYardStowRequests().size());
        Assert.assertTrue(results.getYardStowRequests().contains(request));
        EasyMock.verify(rule0, rule1, request, model);
    }

    @Test
    public void testExecuteRulesMultipleRequestsFailFast() {
        // Set up request0 to fail all rules
        IYardStowRequest request0 = EasyMock.createMock("request0", IYardStowRequest.class);
        IYardStowRequest request1 = EasyMock.createMock("request1", IYardStowRequest.class);
        // Trace: rule0 gets both requests; removeIf removes request0 (true) and keeps request1
        // (false); rule1 gets only request1; request1 then reports true and the list empties.
        EasyMock.expect(request0.isFailure())
                .andReturn(true).once();

        // After rule0, request0 is a failure, so we'll exclude it from further rule evaluation
        EasyMock.expect(request1.isFailure())
                .andReturn(false)
                .andReturn(true);

        IYardStowRule rule0 = EasyMock.createMock("rule0", IYardStowRule.class);
        IYardStowRule rule1 = EasyMock.createMock("rule1", IYardStowRule.class);
        IYardStowModel model = EasyMock.createMock("model", IYardStowModel.class);

        List<IYardStowRule> rules = Lists.newArrayList(rule0, rule1);
        List<IYardStowRequest> requests = Lists.newArrayList(request0, request1);

        rule0.execute(requests, model);
        EasyMock.expectLastCall();

        // rule1 will execute for request1 (unfiltered), but not for request0 (filtered)
        rule1.execute(Collections.singletonList(request1), model);
        EasyMock.expectLastCall();

        EasyMock.replay(rule0, rule1, request0, request1, model);
        AbstractYardStowValidator validator = createValidator();
        validator.setFailOnFirstError(true);

        IYardStowResults results = validator.executeRules(model, requests, rules);
        // Both requests appear in the results even though each was filtered out, because results
        // use the full request list.
        Assert.assertEquals(2, results.getYardStowRequests().size());
        EasyMock.verify(rule0, rule1, request0, request1, model);
    }

    // pseudo factory method for testability
    AbstractYardStowValidator createValidator() {
        // An empty body compiles, so the class is instantiable here without any overrides.
        return new AbstractYardStowValidator() {
        };
    }

}
