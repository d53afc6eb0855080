/*
 * Integration tests for StackStatusTempBlockedRule against a small transtainer yard model. Each
 * test marks one or more stacks as temporarily blocked. It writes an inventory with one container
 * through the harness, and then, inside an open session, validates stowing that unit at a
 * coordinate. useSingleRule limits validation to this rule. The assertions check which violation
 * keys appear, how many there are, and which blocked stacks the overhang covers.
 */
package com.talbero.yard.business.stow2.rules;

import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.layout.IBlockRange;
import com.talbero.yard.business.layout.ICoordinate;
import com.talbero.yard.business.stow2.IYardStowAssertions;
import com.talbero.yard.business.stow2.YardStowValidatorMixin;
import com.talbero.yard.testharness.YardModel;
import com.talbero.yard.testharness.YardModelFactory;
import com.talbero.yard.testharness.inventory.InventoryModel;
import com.talbero.yard.testharness.inventory.UfvBuilder;

import java.util.Optional;

import org.junit.Test;

public class StackStatusTempBlockedRuleSaTestSuite extends BaseN4Test implements YardStowValidatorMixin {

  @Override
  public Optional<IYardStowRule> useSingleRule() {
    return Optional.of(new StackStatusTempBlockedRule());
  }

  @Test
  public void testNextToTempBlockedPass() {
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    // Only this one stack is blocked; the three targets below are all different stacks.
    yardModel.withTempBlocked(yardModel.stack("A", 3, 1));

    InventoryModel invModel = new InventoryModel(yardModel);
    UfvBuilder myUnit = invModel.createContainer().withLength20();
    // The models are written before the session opens, so validateUfv can see the blocked stack
    // and the unit.
    harness().writeModels(invModel);

    session().openAndRun(()-> {
          // A 20-foot unit at each target next to the blocked stack must yield no violation.
          validateUfv(myUnit.getUfvGkey(), yardModel.coordinate("A", 2, 1, 1)).assertSuccess();
          validateUfv(myUnit.getUfvGkey(), yardModel.coordinate("A", 4, 1, 1)).assertSuccess();
          validateUfv(myUnit.getUfvGkey(), yardModel.coordinate("A", 3, 2, 1)).assertSuccess();
        }
    );
  }

  @Test
  public void testTempBlockedMainFails() {
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    yardModel.withTempBlocked(yardModel.stack("A", 3, 1));

    InventoryModel invModel = new InventoryModel(yardModel);
    // A 40-foot unit stowed directly on the blocked stack yields only the main-stack key. Exactly
    // one violation shows the other stack the unit covers is not blocked.
    UfvBuilder myUnit = invModel.createContainer().withLength40();
    harness().writeModels(invModel);

    session().openAndRun(()-> {
          ICoordinate target = yardModel.coordinate("A", 3, 1, 1);
          IYardStowAssertions results = validateUfv(myUnit.getUfvGkey(), target);
          results.assertOneViolation(YardPropertyKeys.YARD_STOW_STACK_TEMP_BLOCKED);
        }
    );
  }

  @Test
  public void testTempBlockedHangerFails() {
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    // The blocked stack differs from the target stack. A 40 stowed at the target reaches it, which
    // assertOverhangCovers confirms, so the violation uses the extends-to key.
    IBlockRange tempBlockStack = yardModel.stack("A", 2, 1);
    yardModel.withTempBlocked(tempBlockStack);

    InventoryModel invModel = new InventoryModel(yardModel);
    UfvBuilder myUnit = invModel.createContainer().withLength40();
    harness().writeModels(invModel);

    session().openAndRun(()-> {
          ICoordinate target = yardModel.coordinate("A", 3, 1, 1);
          IYardStowAssertions results = validateUfv(myUnit.getUfvGkey(), target);
          results.assertOneViolation(YardPropertyKeys.YARD_STOW_EXTENDS_TO_STACK_TEMP_BLOCKED);
          results.assertOverhangCovers(tempBlockStack);
        }
    );
  }

  @Test
  public void testTempBlockedDoubleFails() {
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    // The blocked range includes both the target stack and the stack the overhang covers. The rule
    // must therefore report one violation of each key, two in total.
    IBlockRange tempBlockStacks = yardModel.range("A", 2, 3, 1, 1);
    yardModel.withTempBlocked(tempBlockStacks);

    InventoryModel invModel = new InventoryModel(yardModel);
    UfvBuilder myUnit = invModel.createContainer().withLength40();
    harness().writeModels(invModel);

    session().openAndRun(()-> {
          ICoordinate target = yardModel.coordinate("A", 3, 1, 1);
          IYardStowAssertions results = validateUfv(myUnit.getUfvGkey(), target);
          results.assertNumOfViolationType(1, YardPropertyKeys.YARD_STOW_STACK_TEMP_BLOCKED);
          results.assertNumOfViolationType(1, YardPropertyKeys.YARD_STOW_EXTENDS_TO_STACK_TEMP_BLOCKED);
          results.assertTotalNumberOfViolations(2);
          results.assertOverhangCovers(tempBlockStacks);
        }
    );
  }
}
