/*
 * Tests the occupied-slot stow rule on a small transtainer block. Each test builds the yard and
 * inventory models, places some containers, writes the models through the harness, and then
 * validates one container against a target coordinate inside a session. The models must be written
 * before openAndRun, because the validation inside the lambda uses the gkeys of the written units.
 * Success cases stow 20, 40 and 45 units into empty slots or into their own current slot. Failure
 * cases count slot-occupied and hanger-stack-occupied violations.
 */
package com.talbero.yard.business.stow2.rules;

import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.argo.testharness.config.ConfigModel;
import com.talbero.yard.YardConfig;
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

public class OccupiedSlotRuleSaTestSuite extends BaseN4Test implements YardStowValidatorMixin {


  /**
   * Gives the validator mixin the one rule these tests exercise, so validateUfv checks the stow
   * against OccupiedSlotRule.
   */
  @Override
  public Optional<IYardStowRule> useSingleRule() {
    return Optional.of(new OccupiedSlotRule());
  }


  @Test
  public void testSimpleSuccess20() {
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    InventoryModel invModel = new InventoryModel(yardModel);
    invModel.createContainer().withLength20();
    // Persists the inventory before the session opens, so the validation below runs against the
    // written units.
    harness().writeModels(invModel);

    session().openAndRun(() -> {
      ICoordinate target = yardModel.coordinate("A",1, 1, 1);
      // Index 0 is the only unit created, and it has no current position, so the target slot is
      // empty and no violation is expected.
      validateUfv(invModel.getUnits().get(0).getUfvGkey(), target).assertSuccess();
    });
  }

  @Test
  public void testSimpleSuccess40() {
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    InventoryModel invModel = new InventoryModel(yardModel);
    invModel.createContainer().withLength40();
    harness().writeModels(invModel);

    session().openAndRun(() -> {
      // A 40 aimed at A-2 on an empty block is expected to pass with no occupancy violation.
      ICoordinate target = yardModel.coordinate("A",2, 1, 1);
      validateUfv(invModel.getUnits().get(0).getUfvGkey(), target).assertSuccess();
    });
  }


  @Test
  public void testSimpleSuccess45() {
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    InventoryModel invModel = new InventoryModel(yardModel);
    invModel.createContainer().withLength45();
    harness().writeModels(invModel);

    session().openAndRun(() -> {
      // This runs with default config, unlike the 45 failure case below, and an empty A-3 is still
      // expected to accept the 45.
      ICoordinate target = yardModel.coordinate("A",3, 1, 1);
      validateUfv(invModel.getUnits().get(0).getUfvGkey(), target).assertSuccess();
    });
  }


  @Test
  public void testSimpleFail20() {
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    InventoryModel invModel = new InventoryModel(yardModel);
    // The unit to be stowed is created first and left unpositioned; the second unit is the one
    // that occupies the slot.
    UfvBuilder stowUnit = invModel.createContainer().withLength20();
    // The blocker sits at exactly the target coordinate.
    invModel.createContainer().withLength20().withCurrentPosition(yardModel.coordinate("A", 1,  1, 1));
    harness().writeModels(invModel);

    session().openAndRun(() -> {
      ICoordinate target = yardModel.coordinate("A",1, 1, 1);
      // The main slot is taken and a 20 reaches into no other stack, so exactly one slot-occupied
      // violation is expected.
      validateUfv(stowUnit.getUfvGkey(), target).assertOneViolation(YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED);
    });
  }



  @Test
  public void testSimpleFail40() {
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    InventoryModel invModel = new InventoryModel(yardModel);
    UfvBuilder stowUnit = invModel.createContainer().withLength40();
    // An identical 40 already holds A-2, the same coordinate the new 40 is aimed at.
    invModel.createContainer().withLength40().withCurrentPosition(yardModel.coordinate("A", 2,  1, 1));
    harness().writeModels(invModel);

    session().openAndRun(() -> {
      ICoordinate target = yardModel.coordinate("A",2, 1, 1);
      IYardStowAssertions results = validateUfv(stowUnit.getUfvGkey(), target);
      // Both the main slot and the hanger stack are taken, so the test expects one violation of
      // each kind and exactly two in total.
      results.assertNumOfViolationType(1, YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED);
      results.assertNumOfViolationType(1, YardPropertyKeys.YARD_STOW_HANGER_STACK_OCCUPIED);
      results.assertTotalNumberOfViolations(2);
    });
  }


  @Test
  public void testSimpleFail45() {
    // Partial 45 overhang is enabled, and this config is written together with the inventory so
    // the rule sees it during the session.
    ConfigModel configModel = new ConfigModel().withConfig(YardConfig.ALLOW_PARTIAL_OVERHANG_45, Boolean.TRUE);
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    InventoryModel invModel = new InventoryModel(yardModel);
    UfvBuilder stowUnit = invModel.createContainer().withLength45();
    invModel.createContainer().withLength45().withCurrentPosition(yardModel.coordinate("A", 3, 1, 1));
    harness().writeModels(configModel, invModel);

    session().openAndRun(() -> {
      ICoordinate target = yardModel.coordinate("A",3, 1, 1);
      IYardStowAssertions results = validateUfv(stowUnit.getUfvGkey(), target);
      results.assertNumOfViolationType(1, YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED);
      // With an identical 45 already in place, the expected counts are one slot-occupied violation
      // and two hanger-stack-occupied violations, three in all.
      results.assertNumOfViolationType(2, YardPropertyKeys.YARD_STOW_HANGER_STACK_OCCUPIED);
      results.assertTotalNumberOfViolations(3);
    });
  }


  @Test
  public void testMainSlotOnlyFail40() {
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    InventoryModel invModel = new InventoryModel(yardModel);
    UfvBuilder stowUnit = invModel.createContainer().withLength40();
    // Only the target stack A-3 holds a unit, a 20, so the 40's hanger side is free.
    invModel.createContainer().withLength20().withCurrentPosition(yardModel.coordinate("A", 3,  1, 1));
    harness().writeModels(invModel);

    session().openAndRun(() -> {
      ICoordinate target = yardModel.coordinate("A",3, 1, 1);
      IYardStowAssertions results = validateUfv(stowUnit.getUfvGkey(), target);
      // The sole expected violation is slot-occupied; the hanger check must not also fire.
      results.assertOneViolation(YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED);
    });
  }

  @Test
  public void testHangerSlotOnlyFail40() {
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    InventoryModel invModel = new InventoryModel(yardModel);
    UfvBuilder stowUnit = invModel.createContainer().withLength40();
    // The 20 sits in A-2 while the 40 is aimed at A-3, so only the stack the 40 hangs into is
    // occupied.
    invModel.createContainer().withLength20().withCurrentPosition(yardModel.coordinate("A", 2,  1, 1));
    harness().writeModels(invModel);

    session().openAndRun(() -> {
      ICoordinate target = yardModel.coordinate("A",3, 1, 1);
      IYardStowAssertions results = validateUfv(stowUnit.getUfvGkey(), target);
      // Exactly one violation is expected, and it is hanger-stack-occupied, not slot-occupied.
      results.assertOneViolation(YardPropertyKeys.YARD_STOW_HANGER_STACK_OCCUPIED);
    });
  }


  @Test
  public void testIntruderOverlapFail40() {
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    InventoryModel invModel = new InventoryModel(yardModel);
    UfvBuilder stowUnit = invModel.createContainer().withLength40();
    // The existing 40 at A-3 overlaps a new 40 aimed at A-2.
    invModel.createContainer().withLength40().withCurrentPosition(yardModel.coordinate("A", 3,  1, 1));
    harness().writeModels(invModel);

    session().openAndRun(() -> {
      ICoordinate target = yardModel.coordinate("A",2, 1, 1);
      IYardStowAssertions results = validateUfv(stowUnit.getUfvGkey(), target);
      // The expected result is a single slot-occupied violation, with no separate hanger violation
      // for the overlap.
      results.assertOneViolation(YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED);
    });
  }


  @Test
  public void testSelfStow20() {
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    InventoryModel invModel = new InventoryModel(yardModel);
    // The stow unit already occupies the very slot it is validated against.
    UfvBuilder stowUnit = invModel.createContainer().withLength20().withCurrentPosition(yardModel.coordinate("A", 3,  1, 1));
    harness().writeModels(invModel);

    session().openAndRun(() -> {
      ICoordinate target = yardModel.coordinate("A",3, 1, 1);
      // This must pass, so a unit's own occupancy of its target may not count as a conflict.
      validateUfv(stowUnit.getUfvGkey(), target).assertSuccess();
    });
  }

  @Test
  public void testSelfStow40() {
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    InventoryModel invModel = new InventoryModel(yardModel);
    // This is the 40-foot form of the self-stow case: the unit already holds A-3 and is validated
    // against A-3.
    UfvBuilder stowUnit = invModel.createContainer().withLength40().withCurrentPosition(yardModel.coordinate("A", 3,  1, 1));
    harness().writeModels(invModel);

    session().openAndRun(() -> {
      ICoordinate target = yardModel.coordinate("A",3, 1, 1);
      validateUfv(stowUnit.getUfvGkey(), target).assertSuccess();
    });
  }


  @Test
  public void testSelfStow40Offset() {
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    InventoryModel invModel = new InventoryModel(yardModel);
    // The 40 sits at A-3 but is retargeted to A-2, a placement that overlaps its own current
    // position.
    UfvBuilder stowUnit = invModel.createContainer().withLength40().withCurrentPosition(yardModel.coordinate("A", 3,  1, 1));
    harness().writeModels(invModel);

    session().openAndRun(() -> {
      ICoordinate target = yardModel.coordinate("A",2, 1, 1);
      // This is expected to pass, because the only occupant in the way is the unit being moved.
      validateUfv(stowUnit.getUfvGkey(), target).assertSuccess();
    });
  }

}
