/*
 * Tests the open out-of-gauge rule by placing one container in stack A-2 and validating a stow at
 * the next value of the last coordinate, the tier the rule reads as one above. A violation is
 * expected only when the lower unit is both open-top and out-of-gauge. Length variants show that
 * the violation count follows how many covered stacks contain that unit.
 */
package com.talbero.yard.business.stow2.rules;

import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.layout.ICoordinate;
import com.talbero.yard.business.stow2.IYardStowAssertions;
import com.talbero.yard.business.stow2.YardStowValidatorMixin;
import com.talbero.yard.testharness.YardModel;
import com.talbero.yard.testharness.YardModelFactory;
import com.talbero.yard.testharness.inventory.InventoryModel;
import com.talbero.yard.testharness.inventory.UfvBuilder;

import java.util.Optional;

import org.junit.Test;

public class OpenOutOfGaugeRuleSaTestSuite extends BaseN4Test implements YardStowValidatorMixin {

  @Override
  public Optional<IYardStowRule> useSingleRule() {
    // Gives the validator mixin the open out-of-gauge rule as the single rule these tests
    // exercise.
    return Optional.of(new OpenOutOfGaugeRule());
  }


  @Test
  public void testSimpleFail() {
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    InventoryModel invModel = new InventoryModel(yardModel);
    UfvBuilder myUnit = invModel.createContainer().withLength20();
    // The lower unit carries both flags, which is the only combination the rule reports.
    invModel.createContainer().withLength20().withOpenTop().withOutOfGauge().withCurrentPosition(yardModel.coordinate("A", 2,  1, 1));
    harness().writeModels(invModel);

    session().openAndRun(() -> {
      // Only the last coordinate differs from the lower unit's position, so the rule's
      // tier-minus-one lookup finds that unit.
      ICoordinate target = yardModel.coordinate("A",2, 1, 2);
      validateUfv(myUnit.getUfvGkey(), target).assertOneViolation(YardPropertyKeys.YARD_STOW_ON_OPEN_TOP_CTR);
    });

  }


  @Test
  public void testPartialOverhangFail() {
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    InventoryModel invModel = new InventoryModel(yardModel);
    UfvBuilder myUnit = invModel.createContainer().withLength40();
    // A 40 stowed over a single open OOG 20 finds that 20 in just one of its covered stacks, so
    // one violation is expected.
    invModel.createContainer().withLength20().withOpenTop().withOutOfGauge().withCurrentPosition(yardModel.coordinate("A", 2,  1, 1));
    harness().writeModels(invModel);

    session().openAndRun(() -> {
      ICoordinate target = yardModel.coordinate("A",2, 1, 2);
      validateUfv(myUnit.getUfvGkey(), target).assertOneViolation(YardPropertyKeys.YARD_STOW_ON_OPEN_TOP_CTR);
    });

  }


  @Test
  public void testDoubleOverhangFail() {
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    InventoryModel invModel = new InventoryModel(yardModel);
    UfvBuilder myUnit = invModel.createContainer().withLength40();
    // The lower 40 occupies both stacks the 40 stow covers.
    invModel.createContainer().withLength40().withOpenTop().withOutOfGauge().withCurrentPosition(yardModel.coordinate("A", 2,  1, 1));
    harness().writeModels(invModel);

    session().openAndRun(() -> {
      ICoordinate target = yardModel.coordinate("A",2, 1, 2);
      IYardStowAssertions stowResults = validateUfv(myUnit.getUfvGkey(), target);
      // The rule reports the lower unit once per covered stack, giving two violations of the same
      // key and nothing else.
      stowResults.assertNumOfViolationType(2, YardPropertyKeys.YARD_STOW_ON_OPEN_TOP_CTR);
      stowResults.assertTotalNumberOfViolations(2);
    });

  }



  @Test
  public void testOpenTopSuccess() {
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    InventoryModel invModel = new InventoryModel(yardModel);
    UfvBuilder myUnit = invModel.createContainer().withLength20();
    // An open top without out-of-gauge does not trigger the rule, so the stow passes.
    invModel.createContainer().withLength20().withOpenTop().withCurrentPosition(yardModel.coordinate("A", 2,  1, 1));
    harness().writeModels(invModel);

    session().openAndRun(() -> {
      ICoordinate target = yardModel.coordinate("A",2, 1, 2);
      validateUfv(myUnit.getUfvGkey(), target).assertSuccess();
    });
  }


  @Test
  public void testOutOfGaugeSuccess() {
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    InventoryModel invModel = new InventoryModel(yardModel);
    UfvBuilder myUnit = invModel.createContainer().withLength20();
    // Out-of-gauge without an open top does not trigger the rule either, so the stow passes.
    invModel.createContainer().withLength20().withOutOfGauge().withCurrentPosition(yardModel.coordinate("A", 2,  1, 1));
    harness().writeModels(invModel);

    session().openAndRun(() -> {
      ICoordinate target = yardModel.coordinate("A",2, 1, 2);
      validateUfv(myUnit.getUfvGkey(), target).assertSuccess();
    });
  }
}
