/*
 * Tests the overhang out-of-bounds rule in two ways. Mock-based tests call validate directly with
 * EasyMock in record, replay, call, verify order. End-to-end tests validate a 40 placed where it
 * is expected to run off the edge of a transtainer or straddle block. The direct calls work
 * because the test is in the same package as the protected validate method.
 */
package com.talbero.yard.business.stow2.rules;

import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.layout.ICoordinate;
import com.talbero.yard.business.layout.IOverhangData;
import com.talbero.yard.business.stow2.YardStowValidatorMixin;
import com.talbero.yard.business.stow2.model.IStowUnit;
import com.talbero.yard.business.stow2.model.IYardStowModel;
import com.talbero.yard.business.stow2.validator.IYardStowRequest;
import com.talbero.yard.testharness.YardModel;
import com.talbero.yard.testharness.YardModelFactory;
import com.talbero.yard.testharness.inventory.InventoryModel;
import com.talbero.yard.testharness.inventory.UfvBuilder;

import java.util.Optional;

import org.easymock.Capture;
import org.junit.Assert;
import org.junit.Test;

import static org.easymock.EasyMock.capture;
import static org.easymock.EasyMock.createMock;
import static org.easymock.EasyMock.createNiceMock;
import static org.easymock.EasyMock.expect;
import static org.easymock.EasyMock.expectLastCall;
import static org.easymock.EasyMock.replay;
import static org.easymock.EasyMock.verify;

public class OverhangsOutOfBoundsRuleSaTestSuite extends BaseN4Test implements YardStowValidatorMixin {

  @Override
  public Optional<IYardStowRule> useSingleRule() {
    // Gives the validator mixin the overhang out-of-bounds rule as the single rule these tests
    // exercise.
    return Optional.of(new OverhangsOutOfBoundsRule());
  }


  @Test
  public void testSuccessCase() {
    // These are strict mocks, so any unrecorded call, including addViolation, fails the test.
    // Passing therefore shows that no violation is raised when the overhang stays inside the
    // block.
    IYardStowRequest request = createMock(IYardStowRequest.class);
    IOverhangData overhangData = createMock(IOverhangData.class);
    IYardStowModel model = createMock(IYardStowModel.class);

    expect(request.getOverhangData()).andReturn(overhangData);
    expect(overhangData.isOverhangOutsideBlock()).andReturn(false);

    replay(request, overhangData, model);
    OverhangsOutOfBoundsRule rule = new OverhangsOutOfBoundsRule();
    rule.validate(request, model);
    // Verify also confirms that both recorded calls actually happened.
    verify(request, overhangData, model);
  }

  @Test
  public void testFailureCase() {
    Capture<UserMessage> userMessage = new Capture<>();

    // Nice mocks let the message arguments, the slot description and the nominal length, return
    // defaults without being recorded.
    IYardStowRequest request = createNiceMock(IYardStowRequest.class);
    IOverhangData overhangData = createMock(IOverhangData.class);
    IStowUnit stowUnit = createNiceMock(IStowUnit.class);
    IYardStowModel model = createMock(IYardStowModel.class);

    expect(request.getOverhangData()).andReturn(overhangData);
    // Recorded with anyTimes because the rule calls getStowUnit twice while building one message.
    expect(request.getStowUnit()).andReturn(stowUnit).anyTimes();
    expect(overhangData.isOverhangOutsideBlock()).andReturn(true);
    // Captures the message passed to addViolation so its key can be checked after the call.
    request.addViolation(capture(userMessage));
    expectLastCall();

    replay(request, overhangData, model, stowUnit);
    OverhangsOutOfBoundsRule rule = new OverhangsOutOfBoundsRule();
    rule.validate(request, model);
    // Only the message key is asserted; the default argument values are not checked.
    Assert.assertEquals(YardPropertyKeys.YARD_STOW_CTR_LENGTH_NOT_ALLOWED_NO_OVERHANGEE, userMessage.getValue().getMessageKey());
    verify(request, overhangData, model, stowUnit);
  }


  @Test
  public void test40OutOfBoundsInTranstainerAscending() {
    YardModel yardModel = YardModelFactory.smallTranstainerBlockAscending();
    InventoryModel invModel = new InventoryModel(yardModel);
    UfvBuilder stowUnit = invModel.createContainer().withLength40();
    harness().writeModels(invModel);

    session().openAndRun(() -> {
      // In the ascending transtainer block, a 40 aimed at A-5 is expected to overhang past the
      // block end.
      ICoordinate target = yardModel.coordinate("A",5, 1, 1);
      validateUfv(stowUnit.getUfvGkey(), target).assertOneViolation(YardPropertyKeys.YARD_STOW_CTR_LENGTH_NOT_ALLOWED_NO_OVERHANGEE);
    });
  }

  @Test
  public void test40OutOfBoundsInStraddleBlock() {
    YardModel yardModel = YardModelFactory.smallStraddleBlock();
    InventoryModel invModel = new InventoryModel(yardModel);
    UfvBuilder stowUnit = invModel.createContainer().withLength40();
    harness().writeModels(invModel);

    session().openAndRun(() -> {
      // In the straddle block, a 40 at A-1 is expected to be out of bounds.
      ICoordinate target = yardModel.coordinate("A",1, 1, 1);
      validateUfv(stowUnit.getUfvGkey(), target).assertOneViolation(YardPropertyKeys.YARD_STOW_CTR_LENGTH_NOT_ALLOWED_NO_OVERHANGEE);
    });
  }
}
