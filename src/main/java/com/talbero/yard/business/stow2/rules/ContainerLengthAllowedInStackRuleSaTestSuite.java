/*
 * Tests ContainerLengthAllowedInStackRule in two ways. The mock tests script the unit's nominal
 * length and the stack's answer to isLengthAllowedForStack, call validate directly, and check that
 * a violation is added only when the stack refuses the length. The database tests write a real
 * container into a small transtainer block and restrict chosen stacks to a single allowed length,
 * each in its own session. They then validate the stored unit against each position in a further
 * session through the mixin helpers.
 */
package com.talbero.yard.business.stow2.rules;

import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.layout.ICoordinate;
import com.talbero.yard.business.model.YardStack;
import com.talbero.yard.business.stow2.YardStowValidatorMixin;
import com.talbero.yard.business.stow2.model.IStowStack;
import com.talbero.yard.business.stow2.model.IStowUnit;
import com.talbero.yard.business.stow2.model.IYardStowModel;
import com.talbero.yard.business.stow2.validator.IYardStowRequest;
import com.talbero.yard.testharness.YardModel;
import com.talbero.yard.testharness.YardModelFactory;
import com.talbero.yard.testharness.inventory.InventoryModel;
import com.talbero.yard.testharness.inventory.UfvBuilder;

import java.util.Collections;
import java.util.Optional;

import org.easymock.Capture;
import org.easymock.EasyMock;
import org.junit.Assert;
import org.junit.Test;

public class ContainerLengthAllowedInStackRuleSaTestSuite extends BaseN4Test implements YardStowValidatorMixin {

  /**
   * Overrides the mixin's single-rule hook to supply this rule.
   */
  @Override
  public Optional<IYardStowRule> useSingleRule() {
    return Optional.of(new ContainerLengthAllowedInStackRule());
  }

  /**
   * Each database test builds its own model through this method.
   */
  protected YardModel createYardModel() {
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    yardModel.useUniqueBinCodeForThisTestSuite();
    return yardModel;
  }

  @Test
  public void testSingleCoveredStackPasses() {
    IStowUnit stowUnit = EasyMock.createMock(IStowUnit.class);
    IStowStack stack = EasyMock.createMock(IStowStack.class);
    IYardStowRequest request = EasyMock.createMock(IYardStowRequest.class);
    IYardStowModel model = EasyMock.createMock(IYardStowModel.class);

    // Allowed any number of times because validate reads the unit once for its length and again
    // when it builds a violation, so the count depends on the outcome.
    EasyMock.expect(request.getStowUnit()).andReturn(stowUnit).anyTimes();
    EasyMock.expect(stowUnit.getNominalLength()).andReturn(EquipNominalLengthEnum.NOM20).anyTimes();
    // Stubbed once without anyTimes, so verify fails unless the rule asks the stack about NOM20
    // exactly one time.
    EasyMock.expect(stack.isLengthAllowedForStack(EquipNominalLengthEnum.NOM20)).andReturn(true);
    EasyMock.expect(request.getStowStack()).andReturn(stack);

    // Replay switches the mocks from recording to checking, so the calls that follow are matched
    // against the expectations above.
    EasyMock.replay(stowUnit, stack, request, model);
    ContainerLengthAllowedInStackRule rule = new ContainerLengthAllowedInStackRule();
    rule.validate(request, model);
    EasyMock.verify(stowUnit, stack, request, model);
  }


  /**
   * Unit test that nothing is returned if 40 equipment moves to 40 allowed
   */
  @Test
  public void test40ContainerPasses() {
    IStowUnit stowUnit = EasyMock.createMock(IStowUnit.class);
    IStowStack stowStack = EasyMock.createMock(IStowStack.class);
    IYardStowRequest request = EasyMock.createMock(IYardStowRequest.class);
    IYardStowModel model = EasyMock.createMock(IYardStowModel.class);

    EasyMock.expect(request.getStowUnit()).andReturn(stowUnit).anyTimes();
    EasyMock.expect(stowUnit.getNominalLength()).andReturn(EquipNominalLengthEnum.NOM40).anyTimes();
    EasyMock.expect(stowStack.isLengthAllowedForStack(EquipNominalLengthEnum.NOM40)).andReturn(true);
    EasyMock.expect(request.getStowStack()).andReturn(stowStack);

    EasyMock.replay(stowUnit, stowStack, request, model);
    ContainerLengthAllowedInStackRule rule = new ContainerLengthAllowedInStackRule();
    rule.validate(request, model);
    EasyMock.verify(stowUnit, stowStack, request, model);
  }

  @Test
  public void testSingleCoveredStackFails() {
    IStowUnit stowUnit = EasyMock.createMock(IStowUnit.class);
    IStowStack stack = EasyMock.createMock(IStowStack.class);
    // A nice mock, because on failure the rule also calls getSlotDescription, which is not
    // scripted and returns null here.
    IYardStowRequest request = EasyMock.createNiceMock(IYardStowRequest.class);
    IYardStowModel model = EasyMock.createMock(IYardStowModel.class);

    // Holds the message passed to addViolation so its key can be checked after validate returns.
    Capture<UserMessage> userMessage = new Capture();

    EasyMock.expect(request.getStowUnit()).andReturn(stowUnit).anyTimes();
    EasyMock.expect(stowUnit.getNominalLength()).andReturn(EquipNominalLengthEnum.NOM20).anyTimes();
    EasyMock.expect(stack.isLengthAllowedForStack(EquipNominalLengthEnum.NOM20)).andReturn(false);
    EasyMock.expect(request.getStowStack()).andReturn(stack);
    request.addViolation(EasyMock.capture(userMessage));
    EasyMock.expectLastCall();

    EasyMock.replay(stowUnit, stack, request, model);
    ContainerLengthAllowedInStackRule rule = new ContainerLengthAllowedInStackRule();
    rule.validate(request, model);
    Assert.assertEquals(YardPropertyKeys.YARD_STOW_CTR_LENGTH_NOT_ALLOWED,
                 userMessage.getValue().getMessageKey());
    EasyMock.verify(stowUnit, stack, request, model);
  }

  @Test
  public void testWithDatabase20() {
    YardModel yardModel = createYardModel();
    InventoryModel invModel = new InventoryModel(yardModel);
    UfvBuilder stowUnit = invModel.createContainer().withLength20();
    // The container is written before any stack is changed, and its gkey is used to look it up
    // when validating.
    harness().writeModels(invModel);

    ICoordinate passPosition = yardModel.coordinate("A", 2, 1, 1);
    ICoordinate failPosition = yardModel.coordinate("A", 3, 1, 1);

    // The stack at (A, 2, 1, 1) then allows only NOM20 and the one at (A, 3, 1, 1) only NOM40, so
    // the NOM20 container passes at the first and is refused at the second.
    updateAllowedLengthForStack(passPosition, EquipNominalLengthEnum.NOM20);
    updateAllowedLengthForStack(failPosition, EquipNominalLengthEnum.NOM40);

    // Both validations share one session, opened after the updates above have run in their own
    // sessions.
    session().openAndRun(() -> {
      validateUfv(stowUnit.getUfvGkey(), passPosition).assertSuccess();

      validateUfv(stowUnit.getUfvGkey(), failPosition)
          .assertOneViolation(YardPropertyKeys.YARD_STOW_CTR_LENGTH_NOT_ALLOWED);
    });
  }

  @Test
  public void testWithDatabase40() {
    YardModel yardModel = createYardModel();
    InventoryModel invModel = new InventoryModel(yardModel);
    UfvBuilder stowUnit = invModel.createContainer().withLength40();
    harness().writeModels(invModel);

    ICoordinate bay2Only20sPosition = yardModel.coordinate("A", 2, 1, 1);
    ICoordinate bay3Only40sPosition = yardModel.coordinate("A", 3, 1, 1);
    ICoordinate bay4Only40sPosition = yardModel.coordinate("A", 4, 1, 1);

    // The NOM40 container should be refused only at the stack limited to NOM20 and accepted at
    // both stacks limited to NOM40.
    updateAllowedLengthForStack(bay2Only20sPosition, EquipNominalLengthEnum.NOM20);
    updateAllowedLengthForStack(bay3Only40sPosition, EquipNominalLengthEnum.NOM40);
    updateAllowedLengthForStack(bay4Only40sPosition, EquipNominalLengthEnum.NOM40);

    session().openAndRun(() -> {
      validateUfv(stowUnit.getUfvGkey(), bay2Only20sPosition)
          .assertViolation(YardPropertyKeys.YARD_STOW_CTR_LENGTH_NOT_ALLOWED);

      validateUfv(stowUnit.getUfvGkey(), bay3Only40sPosition).assertSuccess();
      validateUfv(stowUnit.getUfvGkey(), bay4Only40sPosition).assertSuccess();

    });
  }

  /**
   * Limits the stack at the coordinate, found by its bin gkey, to a set holding just the given
   * length, inside its own session.
   */
  protected void updateAllowedLengthForStack(ICoordinate inCoordinate,
                                             EquipNominalLengthEnum inLengthAllowed) {
    session().openAndRun(() -> {
      YardStack stack = getEntity(YardStack.class, inCoordinate.getBinGkey());
      stack.updateLengthAllowedForStack(Collections.singleton(inLengthAllowed));
    });
  }
}
