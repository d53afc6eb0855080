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

/**
 * Runs SpansMultipleContainersRule by itself, so every violation counted here comes from the
 * offset check.
 */
public class SpansMultipleContainersRuleSaTestSuite extends BaseN4Test implements YardStowValidatorMixin {
  @Override
  public Optional<IYardStowRule> useSingleRule() {
    return Optional.of(new SpansMultipleContainersRule());
  }

  @Test
  public void test40Spans20s() {
    // Given:
    // a 40' teu-stack B and it's neighbor C.
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    InventoryModel invModel = new InventoryModel(yardModel);
    UfvBuilder myUnit = invModel.createContainer().withLength40();

    // And: 20' containers near it
    invModel.createContainer().withLength20().withCurrentPosition(yardModel.coordinate("A", 2, 1, 1));
    // The 20' units at rows 2 and 3 are different units, so the 40' unit on top of them sees two
    // different sets of occupants.
    invModel.createContainer().withLength20().withCurrentPosition(yardModel.coordinate("A", 3, 1, 1));
    harness().writeModels(invModel);

    session().openAndRun(() -> {
      // When: Given a place to put a unit that spans 2 possible groundslots in the yard
      ICoordinate target = yardModel.coordinate("A", 3, 1, 3);

      // then: We expect a violations
      validateUfv(myUnit.getUfvGkey(), target)
          .assertOneViolation(YardPropertyKeys.YARD_STOW_CTR_OFFSET_EACH_OTHER);
    });
  }

  @Test
  public void test45Spans20s() {
    // Given:
    // a 45' groundslot.
    ConfigModel configModel = new ConfigModel().withConfig(YardConfig.ALLOW_PARTIAL_OVERHANG_45, Boolean.TRUE);
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    InventoryModel invModel = new InventoryModel(yardModel);
    UfvBuilder myUnit = invModel.createContainer().withLength45();

    // oh, and also, slot A,1,1, is taken
    invModel.createContainer().withLength20().withCurrentPosition(yardModel.coordinate("A", 1, 1, 1));
    invModel.createContainer().withLength20().withCurrentPosition(yardModel.coordinate("A", 2, 1, 1));
    invModel.createContainer().withLength20().withCurrentPosition(yardModel.coordinate("A", 3, 1, 1));
    harness().writeModels(configModel, invModel);

    session().openAndRun(() -> {
      // When: Given a place to put a unit that spans 2 possible groundslots in the yard
      ICoordinate target = yardModel.coordinate("A", 3, 1, 2);

      // then: We expect a violation for the occupying stacks... and not the empty stack(s).
      IYardStowAssertions results = validateUfv(myUnit.getUfvGkey(), target);
      // Two violations follow from the rule: the first covered stack is compared with each of the
      // others, and two of those comparisons differ.
      results.assertNumOfViolationType(2, YardPropertyKeys.YARD_STOW_CTR_OFFSET_EACH_OTHER);
      results.assertTotalNumberOfViolations(2);
    });
  }

  @Test
  public void test40Spans40s() {
    // Given:
    // a 40' teu-stack B and it's neighbor C.
    ConfigModel configModel = new ConfigModel().withConfig(YardConfig.ALLOW_PARTIAL_OVERHANG_45, Boolean.TRUE);
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    InventoryModel invModel = new InventoryModel(yardModel);
    UfvBuilder myUnit = invModel.createContainer().withLength40();

    // And: 40' containers near it
    invModel.createContainer().withLength40().withCurrentPosition(yardModel.coordinate("A", 2, 1, 1));
    // The 40' units start at rows 2 and 4, so a 40' unit placed at row 3 straddles both of them,
    // like an 80' position.
    invModel.createContainer().withLength40().withCurrentPosition(yardModel.coordinate("A", 4, 1, 1));
    harness().writeModels(configModel, invModel);

    session().openAndRun(() -> {
      // When: Given a place to put a unit that spans 2 possible groundslots in the yard
      ICoordinate target = yardModel.coordinate("A", 3, 1, 2);

      // then: We expect a single violation for a quasi 80' position
      validateUfv(myUnit.getUfvGkey(), target)
          .assertOneViolation(YardPropertyKeys.YARD_STOW_CTR_OFFSET_EACH_OTHER);
    });
  }


  @Test
  public void test45Spans40s() {
    // Given:
    // a 45' teu-stack B and it's neighbor C.
    ConfigModel configModel = new ConfigModel().withConfig(YardConfig.ALLOW_PARTIAL_OVERHANG_45, Boolean.TRUE);
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    InventoryModel invModel = new InventoryModel(yardModel);
    UfvBuilder myUnit = invModel.createContainer().withLength45();

    // And: 40' containers near it
    invModel.createContainer().withLength40().withCurrentPosition(yardModel.coordinate("A", 2, 1, 1));
    invModel.createContainer().withLength40().withCurrentPosition(yardModel.coordinate("A", 4, 1, 1));
    harness().writeModels(configModel, invModel);

    session().openAndRun(() -> {
      // When: Given a place to put a unit that spans 2 possible groundslots in the yard
      ICoordinate target = yardModel.coordinate("A", 3, 1, 2);

      // then: We expect only offset violations
      IYardStowAssertions results = validateUfv(myUnit.getUfvGkey(), target);
      results.assertOnlyOneViolationType(YardPropertyKeys.YARD_STOW_CTR_OFFSET_EACH_OTHER);
    });
  }

  @Test
  public void test40SpansMixed() {
    // Given:
    // a 40' stack
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    InventoryModel invModel = new InventoryModel(yardModel);
    UfvBuilder myUnit = invModel.createContainer().withLength40();

    // And: 20' and 40' containers near it
    invModel.createContainer().withLength20().withCurrentPosition(yardModel.coordinate("A", 2, 1, 1));
    invModel.createContainer().withLength40().withCurrentPosition(yardModel.coordinate("A", 4, 1, 1));
    harness().writeModels(invModel);

    session().openAndRun(() -> {
      // When: Given a place to put a unit that spans 2 possible groundslots in the yard
      ICoordinate target = yardModel.coordinate("A", 3, 1, 2);

      // then: We expect only offset violations
      IYardStowAssertions results = validateUfv(myUnit.getUfvGkey(), target);
      results.assertOnlyOneViolationType(YardPropertyKeys.YARD_STOW_CTR_OFFSET_EACH_OTHER);
    });
  }

  @Test
  public void test45SpansMixed() {
    // Given:
    // a 4 teu-stack third stack in
    ConfigModel configModel = new ConfigModel().withConfig(YardConfig.ALLOW_PARTIAL_OVERHANG_45, Boolean.TRUE);
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    InventoryModel invModel = new InventoryModel(yardModel);
    UfvBuilder myUnit = invModel.createContainer().withLength45();
    // And: 40' and 45' containers near it
    invModel.createContainer().withLength40().withCurrentPosition(yardModel.coordinate("A", 5, 1, 1));
    // The 45' unit below sits at row 3 while the new 45' unit targets row 5, so the units beneath
    // are offset from each other.
    invModel.createContainer().withLength45().withCurrentPosition(yardModel.coordinate("A", 3, 1, 1));
    harness().writeModels(configModel, invModel);

    session().openAndRun(() -> {
      // When: Given a place to put a unit that spans 2 possible groundslots in the yard
      ICoordinate target = yardModel.coordinate("A", 5, 1, 2);

      // then: We expect only offset violations
      IYardStowAssertions results = validateUfv(myUnit.getUfvGkey(), target);
      results.assertOnlyOneViolationType(YardPropertyKeys.YARD_STOW_CTR_OFFSET_EACH_OTHER);
    });
  }

  @Test
  public void testGrounded20() {
    // Given:
    // a 40' teu-stack B and it's neighbor C.
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    InventoryModel invModel = new InventoryModel(yardModel);
    UfvBuilder myUnit = invModel.createContainer().withLength20();
    harness().writeModels(invModel);

    session().openAndRun(() -> {
      // When: Given a place to put a 20'
      ICoordinate target = yardModel.coordinate("A", 3, 1, 1);

      // then: We expect no violations
      validateUfv(myUnit.getUfvGkey(), target).assertSuccess();
    });
  }

  @Test
  public void testStacked40s() {
    // Given:
    // a 40' teu-stack B and it's neighbor C.
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    InventoryModel invModel = new InventoryModel(yardModel);
    UfvBuilder myUnit = invModel.createContainer().withLength20();
    // Both covered stacks hold the same 40' unit, so their occupant sets are equal and no
    // violation is raised.
    invModel.createContainer().withLength40().withCurrentPosition(yardModel.coordinate("A", 3, 1, 1));
    harness().writeModels(invModel);

    session().openAndRun(() -> {
      // When: Given a place to put a unit that spans under the other spreader's 40
      ICoordinate target = yardModel.coordinate("A", 3, 1, 2);

      // then: We expect no violations
      validateUfv(myUnit.getUfvGkey(), target).assertSuccess();
    });
  }

  @Test
  public void test40AgainstSelf() {
    // Given:
    // a 40' teu-stack B
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    InventoryModel invModel = new InventoryModel(yardModel);
    // The unit already sits in the stacks it is moving onto, and it is removed from each set,
    // which leaves the sets equal.
    UfvBuilder myUnit = invModel.createContainer().withLength40().withCurrentPosition(yardModel.coordinate("A", 3, 1, 1));
    harness().writeModels(invModel);

    session().openAndRun(() -> {
      // When: Given a moving to the overhang on the other side
      ICoordinate target = yardModel.coordinate("A", 4, 1, 1);

      // then: We expect no violations
      validateUfv(myUnit.getUfvGkey(), target).assertSuccess();
    });
  }
}
