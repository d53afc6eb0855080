package com.talbero.yard.business.stow2.rules;

import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.layout.ICoordinate;
import com.talbero.yard.business.stow2.YardStowValidatorMixin;
import com.talbero.yard.business.stow2.model.IStowUnit;
import com.talbero.yard.business.stow2.model.IYardStowModel;
import com.talbero.yard.business.stow2.validator.IYardStowRequest;
import com.talbero.yard.testharness.YardModel;
import com.talbero.yard.testharness.YardModelFactory;
import com.talbero.yard.testharness.inventory.InventoryModel;
import com.talbero.yard.testharness.inventory.UfvBuilder;

import java.util.Optional;

import org.apache.log4j.Logger;
import org.easymock.EasyMock;
import org.junit.Assert;
import org.junit.Test;

/**
 * Exercises ReeferInNonReeferSlotRule on its own against the small transtainer block, where only
 * stacks given a status here count as reefer stacks.
 */
public class ReeferInNonReeferSlotRuleSaTestSuite extends BaseN4Test implements YardStowValidatorMixin {
  @Override
  public Optional<IYardStowRule> useSingleRule() {
    return Optional.of(new ReeferInNonReeferSlotRule());
  }

  @Test
  public void testSimple20Success() {
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    // Stack A,1,1 gets status '5' on tier 2, making it the reefer stack; the neighbouring stack
    // A,1,2 keeps the default status and serves as the non-reefer stack.
    yardModel.withStackStatus(yardModel.stack("A", 1, 1), 2, '5');

    InventoryModel invModel = new InventoryModel(yardModel);
    UfvBuilder nonReefer = invModel.createContainer();
    UfvBuilder reefer = invModel.createContainer().withReefer(true, true).withDoorDirection(DoorDirectionEnum.NORTH);
    harness().writeModels(invModel);

    session().openAndRun(() -> {
      ICoordinate reeferStack = yardModel.coordinate("A", 1, 1, 1);
      ICoordinate nonReeferStack = yardModel.coordinate("A", 1, 2, 1);

      // Reefer units are allowed into reefer stacks
      validateUfv(reefer.getUfvGkey(), reeferStack).assertSuccess();

      // Reefer units are not allowed into non-reefer stacks.
      validateUfv(reefer.getUfvGkey(), nonReeferStack)
          .assertViolation(YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT);

      // Non-reefer units are allowed into reefer stacks
      validateUfv(nonReefer.getUfvGkey(), reeferStack).assertSuccess();

      // Non-refer units are allowed into non-reefer stacks
      validateUfv(nonReefer.getUfvGkey(), nonReeferStack).assertSuccess();
    });
  }

  @Test
  public void test20WithTierViolation() {
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    // With status '2' on tier 2, tiers 1 and 2 accept the reefer and tier 3 is expected to be
    // treated as a non-reefer slot.
    yardModel.withStackStatus(yardModel.stack("A", 1, 1), 2, '2');

    InventoryModel invModel = new InventoryModel(yardModel);

    // Unit to move
    UfvBuilder testUnit =
        invModel.createContainer()
            .withLength20()
            .withReefer(true, true) // add plugs
            .withDoorDirection(DoorDirectionEnum.NORTH);

    harness().writeModels(invModel);

    session().openAndRun(() -> {
      ICoordinate tier1Target = yardModel.coordinate("A", 1, 1, 1);
      validateUfv(testUnit.getUfvGkey(), tier1Target).assertSuccess();

      ICoordinate tier2Target = yardModel.coordinate("A", 1, 1, 2);
      validateUfv(testUnit.getUfvGkey(), tier2Target).assertSuccess();

      ICoordinate tier3Target = yardModel.coordinate("A", 1, 1, 3);
      // Only tier 3 fails, and it raises exactly one violation, so tier 2 is the highest powered
      // tier in this setup.
      validateUfv(testUnit.getUfvGkey(), tier3Target)
          .assertOneViolation(YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT);
    });
  }

  @Test
  public void testSimple40Success() {
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    // A 40' unit over row 3 also covers row 4, and the door direction decides which end has to sit
    // on the reefer stack.
    yardModel.withStackStatus(yardModel.stack("A", 3, 1), 2, '5');

    InventoryModel invModel = new InventoryModel(yardModel);
    UfvBuilder reeferNorth = invModel.createContainer().withReefer(true, true).withLength40().withDoorDirection(DoorDirectionEnum.NORTH);
    UfvBuilder reeferSouth = invModel.createContainer().withReefer(true, true).withLength40().withDoorDirection(DoorDirectionEnum.SOUTH);

    harness().writeModels(invModel);

    session().openAndRun(() -> {
      ICoordinate reeferStack = yardModel.coordinate("A", 3, 1, 1);
      ICoordinate aheadStack = yardModel.coordinate("A", 4, 1, 1);

      // Reefer units with south door direction are allowed into the reefer stack
      validateUfv(reeferSouth.getUfvGkey(), reeferStack).assertSuccess();

      // Reefer units with south door direction are not allowed into the stack ahead
      validateUfv(reeferSouth.getUfvGkey(), aheadStack)
          .assertViolation(YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT);

      // Reefer units with north door direction are not allowed into the reefer stack
      validateUfv(reeferNorth.getUfvGkey(), reeferStack)
          .assertViolation(YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT);

      // Reefer units with north door direction are allowed into the stack ahead
      validateUfv(reeferNorth.getUfvGkey(), aheadStack).assertSuccess();
    });
  }

  @Test
  public void testNonReeferCase() {
    // Uses mocks with no yard or session, so the rule can be checked in isolation from the model.
    IYardStowRequest request = EasyMock.createMock(IYardStowRequest.class);
    IYardStowModel model = EasyMock.createMock(IYardStowModel.class);
    IStowUnit unit = EasyMock.createMock(IStowUnit.class);

    EasyMock.expect(request.getStowUnit()).andReturn(unit)
            .anyTimes();
    // once() together with verify() fails the test if the rule reads isRequirePower more or less
    // than once, or calls any unexpected method on the request, model or unit after seeing false.
    EasyMock.expect(unit.isRequirePower()).andReturn(false)
            .once();
    EasyMock.replay(request, model, unit);

    ReeferInNonReeferSlotRule rule = new ReeferInNonReeferSlotRule();
    rule.validate(request, model);

    // Passing verify proves the rule stopped right after the power check, without touching the
    // model or the slot.
    EasyMock.verify(request, model, unit);
  }

  @Test
  public void testAnyDoorDirection40() {
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    // Same layout as the 40' success test: only stack A,3,1 carries the reefer status.
    yardModel.withStackStatus(yardModel.stack("A", 3, 1), 2, '5');

    InventoryModel invModel = new InventoryModel(yardModel);
    UfvBuilder ufv = invModel.createContainer()
                             .withReefer(true, true)
                             .withLength40()
                             .withDoorDirection(DoorDirectionEnum.ANY);

    harness().writeModel(invModel);

    session().openAndRun(() -> {
      // Non-reefer stack
      ICoordinate stack2 = yardModel.coordinate("A", 2, 1, 1);

      // Reefer stack
      ICoordinate stack3 = yardModel.coordinate("A", 3, 1, 1);

      // Reefer stack
      ICoordinate stack4 = yardModel.coordinate("A", 4, 1, 1);

      // A 40' reefer can only be placed into 40' reefer slots / ITech stacks.  Putting it into a non-reefer stack should cause violation.
      validateUfv(ufv.getUfvGkey(), stack2)
          .assertViolation(YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT);

      // With ANY door direction, either end of the 40' unit may rest on the reefer stack, so both
      // row 3 and row 4 pass.
      validateUfv(ufv.getUfvGkey(), stack3).assertSuccess();

      validateUfv(ufv.getUfvGkey(), stack4).assertSuccess();
    });
  }

  @Test
  public void testAnyDoorDirection20() {
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    // Only stack A,3,1 is a reefer stack, so row 4 counts as non-reefer for a 20' unit.
    yardModel.withStackStatus(yardModel.stack("A", 3, 1), 2, '5');

    InventoryModel invModel = new InventoryModel(yardModel);
    UfvBuilder ufv = invModel.createContainer()
                             .withReefer(true, true)
                             .withLength20()
                             .withDoorDirection(DoorDirectionEnum.ANY);
    harness().writeModel(invModel);

    session().openAndRun(() -> {
      // Non-reefer stack
      ICoordinate stack2 = yardModel.coordinate("A", 2, 1, 1);

      // Reefer stack
      ICoordinate stack3 = yardModel.coordinate("A", 3, 1, 1);

      // Reefer stack
      ICoordinate stack4 = yardModel.coordinate("A", 4, 1, 1);

      // 20' units with any door direction, should always fail if they are placed into 40' reefer stacks/ITech stacks and succeed in 20' reefer stacks and non-reefer stacks
      validateUfv(ufv.getUfvGkey(), stack2)
          .assertViolation(YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT);
      // A 20' unit covers a single row, so it only passes where that row itself is a reefer stack.
      validateUfv(ufv.getUfvGkey(), stack3).assertSuccess();
      validateUfv(ufv.getUfvGkey(), stack4)
          .assertViolation(YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT);
    });
  }

  @Test
  public void testUnknownDoorDirection20() {
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    yardModel.withStackStatus(yardModel.stack("A", 3, 1), 2, '5');

    InventoryModel invModel = new InventoryModel(yardModel);
    UfvBuilder ufv = invModel.createContainer()
                             .withReefer(true, true)
                             .withLength20()
                             .withDoorDirection(DoorDirectionEnum.UNKNOWN);
    harness().writeModel(invModel);

    session().openAndRun(() -> {
      // Non-reefer stack
      ICoordinate stack2 = yardModel.coordinate("A", 2, 1, 1);

      // Reefer stack
      ICoordinate stack3 = yardModel.coordinate("A", 3, 1, 1);

      // Cannot put UNKNOWN door direction into non reefer stacks
      validateUfv(ufv.getUfvGkey(), stack2)
          .assertViolation(YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT);

      // Command carrier come get this UNKNOWN reefer unit, UNKNOWN reefer can only be put in 20’ reefer stacks
      validateUfv(ufv.getUfvGkey(), stack3).assertSuccess();
    });
  }

  @Test
  public void testUnknownDoorDirection40() {
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    // Both rows 3 and 4 are given reefer status here, unlike the UNKNOWN 20' test.
    yardModel.withStackStatus(yardModel.rows("A", 3, 4), 2, '5');

    InventoryModel invModel = new InventoryModel(yardModel);
    UfvBuilder ufv = invModel.createContainer()
                             .withReefer(true, true)
                             .withLength40()
                             .withDoorDirection(DoorDirectionEnum.UNKNOWN);
    harness().writeModel(invModel);

    session().openAndRun(() -> {
      // Non-reefer stack
      ICoordinate stack2 = yardModel.coordinate("A", 2, 1, 1);

      // Reefer stack
      ICoordinate stack3 = yardModel.coordinate("A", 3, 1, 1);

      // Stack with overhang
      ICoordinate stack4 = yardModel.coordinate("A", 4, 1, 1);

      // Cannot put UNKNOWN door direction into non reefer stacks
      validateUfv(ufv.getUfvGkey(), stack2)
          .assertViolation(YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT);

      // Command carrier come get this UNKNOWN reefer unit
      validateUfv(ufv.getUfvGkey(), stack3).assertViolation(YardPropertyKeys.YARD_STOW_REEFER_CTR_ORIENTATION_UNKNOWN);

      // Row 4 passes even though a 40' unit on row 3 with the same UNKNOWN direction fails with an
      // orientation violation.
      validateUfv(ufv.getUfvGkey(), stack4).assertSuccess();
    });
  }

  @Test
  public void testNullDoorDirection() {
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    yardModel.withStackStatus(yardModel.stack("A", 3, 1), 2, '5');

    InventoryModel invModel = new InventoryModel(yardModel);
    // A null door direction is expected to behave like UNKNOWN: 20' units pass on the reefer
    // stack, while 40' units get the orientation violation.
    UfvBuilder ufv20 = invModel.createContainer().withReefer(true, true).withLength20().withDoorDirection(null);
    UfvBuilder ufv40 = invModel.createContainer().withReefer(true, true).withLength40().withDoorDirection(null);
    harness().writeModel(invModel);

    session().openAndRun(() -> {
      // Non-reefer stack
      ICoordinate stack2 = yardModel.coordinate("A", 2, 1, 1);

      // Reefer stack
      ICoordinate stack3 = yardModel.coordinate("A", 3, 1, 1);

      // Stack with overhang
      ICoordinate stack4 = yardModel.coordinate("A", 4, 1, 1);

      // Cannot put units without door direction into non reefer stacks
      validateUfv(ufv20.getUfvGkey(), stack2)
          .assertViolation(YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT);
      // A null direction does not bypass the non-reefer check; both lengths are still rejected on
      // row 2.
      validateUfv(ufv40.getUfvGkey(), stack2)
          .assertViolation(YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT);

      // 20 foot container is ok in reefer stack
      validateUfv(ufv20.getUfvGkey(), stack3).assertSuccess();

      // 40 foot container is not ok
      validateUfv(ufv40.getUfvGkey(), stack3).assertViolation(YardPropertyKeys.YARD_STOW_REEFER_CTR_ORIENTATION_UNKNOWN);

      // Cannot put units without door direction with overhang into overhang areas of connection slots
      validateUfv(ufv40.getUfvGkey(), stack4).assertViolation(YardPropertyKeys.YARD_STOW_REEFER_CTR_ORIENTATION_UNKNOWN);
    });
  }
  @Test
  public void testDoorDirectionDisabled() {
    // The mock is replayed with no expectations, so any call made on the request would fail the
    // test.
    IYardStowRequest request = EasyMock.createMock(IYardStowRequest.class);
    EasyMock.replay(request);

    ReeferInNonReeferSlotRule rule = new ReeferInNonReeferSlotRule();
    rule.setDoorDirectionEnabled(false);

    // The field is read directly, which requires this test to sit in the rule's package.
    Assert.assertFalse(rule._doorDirectionEnabled);

    // With the check disabled, doDoorDirectionCheck must return without calling anything on the
    // request; verify confirms this.
    rule.doDoorDirectionCheck(request);

    EasyMock.verify(request);

  }

  private static final Logger LOGGER = Logger.getLogger(ReeferInNonReeferSlotRuleSaTestSuite.class);

}
