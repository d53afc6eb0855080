package com.talbero.yard.business.stow2.rules;

import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.layout.ICoordinate;
import com.talbero.yard.business.model.YardStack;
import com.talbero.yard.business.stow2.IYardStowAssertions;
import com.talbero.yard.business.stow2.YardStowValidatorMixin;
import com.talbero.yard.testharness.YardModel;
import com.talbero.yard.testharness.YardModelFactory;
import com.talbero.yard.testharness.inventory.InventoryModel;
import com.talbero.yard.testharness.inventory.UfvBuilder;

import java.util.Optional;

import org.junit.Test;

/**
 * On each stack there's a defined minimum tier index.  It's in the YardBlock 3D model (the minimum value).
 *
 * Stow Rule for Below Min Tier, with a min tier of 2 on stack A2:
 * Fail:  User tries to stow a 20 feet container below the min tier of that stack.
 * Fail:  User tries to stow a 40 feet container that hangs over a stack below its min tier
 * Pass:  User stows a 20 feet container in the neighbor stack, which has no such min tier
 */
public class BelowMinTierRuleSaTestSuite extends BaseN4Test implements YardStowValidatorMixin {

  @Override
  public Optional<IYardStowRule> useSingleRule() {
    return Optional.of(new BelowMinTierRule());
  }

  protected YardModel createYardModelForMinTierTest() {
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    yardModel.useUniqueBinCodeForThisTestSuite();
    return yardModel;
  }

  /**
   * Sets stack A2's minimum tier to 2, so tier 1 there is below the limit.
   */
  protected void updateMinTier(YardModel inYardModel) {
    session().openAndRun(() -> {
      Long stackGkey = inYardModel.getStackGkey("A", 2, 1);
      YardStack yardStack = (YardStack) getEntity(YardStack.class, stackGkey);
      yardStack.updateZIndexMin(2L);
    });
  }

  /**
   * Stowing a 20 feet unit in the stack next to the one with the min tier is ok
   */
  @Test
  public void testNextToMinTierPass() {
    YardModel yardModel = createYardModelForMinTierTest();

    InventoryModel invModel = new InventoryModel(yardModel);
    UfvBuilder myUnit = invModel.createContainer().withLength20();
    harness().writeModels(invModel);

    updateMinTier(yardModel);

    session().openAndRun(() -> {
      // Stack A3 keeps the default min tier, so tier 1 is allowed for a 20-foot unit.
      ICoordinate target = yardModel.coordinate("A", 3, 1, 1);

      validateUfv(myUnit.getUfvGkey(), target)
        .assertSuccess();
    });
  }

  /**
   * Stowing in the stack with the min tier, below its min tier value, fails
   */
  @Test
  public void testMinTierMainOverlapFail() {
    YardModel yardModel = createYardModelForMinTierTest();

    InventoryModel invModel = new InventoryModel(yardModel);
    UfvBuilder myUnit = invModel.createContainer().withLength20();
    harness().writeModels(invModel);

    updateMinTier(yardModel);

    session().openAndRun(() -> {
      // Tier 1 is below A2's min tier of 2, and A2 is the stow stack itself.
      ICoordinate target = yardModel.coordinate("A", 2, 1, 1);

      IYardStowAssertions results = validateUfv(myUnit.getUfvGkey(), target);
      results.assertOneViolation(YardPropertyKeys.YARD_STOW_NOT_AT_MIN_TIER);
    });
  }

  /**
   * A 40 feet unit hanging over the stack with the min tier, below its min tier value, fails
   */
  @Test
  public void testMinTierHangerOverlapFail() {
    YardModel yardModel = createYardModelForMinTierTest();

    InventoryModel invModel = new InventoryModel(yardModel);
    UfvBuilder myUnit = invModel.createContainer().withLength40();
    harness().writeModels(invModel);

    updateMinTier(yardModel);

    session().openAndRun(() -> {
      // A 40-foot unit at A3 also covers A2, so tier 1 trips the adjacent-stack message instead.
      ICoordinate target = yardModel.coordinate("A", 3, 1, 1);

      IYardStowAssertions results = validateUfv(myUnit.getUfvGkey(), target);
      results.assertOneViolation(YardPropertyKeys.YARD_STOW_TIER_NOT_VALID_AT_ADJACENT_STACK);
    });
  }

}
