/*
 * Unit tests for BlockRangeRule built on EasyMock. Each test has the stow request return overhang
 * data whose range is a single coordinate from a small transtainer block model, runs validate, and
 * then verifies the mocks. The success case builds the rule from the whole block and expects no
 * violation. The failure case builds it from rows 1 to 3 and expects one violation with the
 * outside-range message key.
 */
package com.talbero.yard.business.stow2.rules;

import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.layout.IOverhangData;
import com.talbero.yard.business.stow2.YardStowValidatorMixin;
import com.talbero.yard.business.stow2.model.IYardStowModel;
import com.talbero.yard.business.stow2.validator.IYardStowRequest;
import com.talbero.yard.testharness.YardModel;
import com.talbero.yard.testharness.YardModelFactory;

import org.easymock.Capture;
import org.easymock.EasyMock;
import org.junit.Assert;
import org.junit.Test;

public class BlockRangeRuleSaTestSuite extends BaseN4Test implements YardStowValidatorMixin {

  @Test
  public void testValidationSuccess() {
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    // A strict mock, so any unexpected addViolation call fails the test; passing therefore means
    // no violation was added.
    IYardStowRequest yardStowRequest = EasyMock.createMock(IYardStowRequest.class);
    IOverhangData overhangData = EasyMock.createMock(IOverhangData.class);
    IYardStowModel model = EasyMock.createMock(IYardStowModel.class);

    EasyMock.expect(yardStowRequest.getOverhangData()).andReturn(overhangData);
    EasyMock.expect(overhangData.getOverhangRange())
        .andReturn(yardModel.coordinate("A", 1, 1, 1));

    EasyMock.replay(yardStowRequest, overhangData, model);
    BlockRangeRule rule = new BlockRangeRule(yardModel.block("A"));
    rule.validate(yardStowRequest, model);
    // Verify also fails unless the rule read the overhang data and its range exactly once each.
    EasyMock.verify(yardStowRequest, overhangData, model);
  }

  @Test
  public void testValidationFailure() {
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    Capture<UserMessage> userMessage = new Capture<>();
    // A nice mock accepts the other calls the rule may make while building its message and answers
    // them with defaults such as null.
    IYardStowRequest yardStowRequest = EasyMock.createNiceMock(IYardStowRequest.class);
    IOverhangData overhangData = EasyMock.createMock(IOverhangData.class);
    IYardStowModel model = EasyMock.createMock(IYardStowModel.class);

    EasyMock.expect(yardStowRequest.getOverhangData()).andReturn(overhangData);
    EasyMock.expect(overhangData.getOverhangRange())
        .andReturn(yardModel.coordinate("A", 4, 1, 1));
    yardStowRequest.addViolation(EasyMock.capture(userMessage));
    EasyMock.expectLastCall().once();

    EasyMock.replay(yardStowRequest, overhangData, model);
    BlockRangeRule rule = new BlockRangeRule(yardModel.rows("A", 1, 3));
    rule.validate(yardStowRequest, model);
    Assert.assertEquals(YardPropertyKeys.YARD_STOW_EXTENDS_OUTSIDE_RANGE,
                 userMessage.getValue().getMessageKey());
    EasyMock.verify(yardStowRequest, overhangData, model);
  }
}
