/*
 * Exercises FloatingContainerRule through the YardStowValidatorMixin helpers, checking when a
 * container placed in a stack passes, gets a float-with-nothing-below violation, or gets a
 * float-in-hanger-stack violation. Each test builds a small transtainer block and an inventory,
 * writes them with harness().writeModels, and then validates inside session().openAndRun. Lengths
 * 20, 40 and 45 are compared because the expected hanger-stack violation count grows with length:
 * zero, one and two in the failing cases. Several tests put the validated unit itself, or a
 * duplicate, in the slot beneath the target to check how self-support is treated.
 */
package com.talbero.yard.business.stow2.rules;

import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.argo.testharness.config.ConfigModel;
import com.talbero.yard.YardConfig;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.stow2.YardStowValidatorMixin;
import com.talbero.yard.testharness.YardModelFactory;
import com.talbero.yard.testharness.inventory.InventoryModel;

import java.util.Optional;

import org.junit.Assert;
import org.junit.Test;

public class FloatingContainerRuleSaTestSuite extends BaseN4Test implements YardStowValidatorMixin {

	/**
	 * Gives the mixin a FloatingContainerRule as its single rule, the same rule
	 * testUnrealisticTierValues installs by hand with validator.useSingleRule.
	 */
	@Override
	public Optional<IYardStowRule> useSingleRule() {
		return Optional.of(new FloatingContainerRule());
	}

	@Test
	public void testGroundTierSuccess() {
		// Partial overhang for 45s is turned on, and all three lengths must then pass at the same
		// coordinate.
		var config = new ConfigModel().withConfig(YardConfig.ALLOW_PARTIAL_OVERHANG_45, true);

		var yard = YardModelFactory.smallTranstainerBlock();
		var inv = new InventoryModel(yard);
		inv.createContainer().withLength20();
		inv.createContainer().withLength40();
		inv.createContainer().withLength45();

		harness().writeModels(config, inv);

		session().openAndRun(() -> {
			// The last coordinate argument is 1 here and 2 in the upper-tier tests, which is the
			// only change between them; every unit is checked against this one target.
			var target = yard.coordinate("A", 2, 1, 1);

			for (var u : inv.getUnits()) {
				validateUfv(u.getUfvGkey(), target).assertSuccess();
			}
		});
	}

	@Test
	public void testUpperTierFail20() {
		var yard = YardModelFactory.smallTranstainerBlock();
		var inv = new InventoryModel(yard);
		var stowUnit = inv.createContainer().withLength20();

		harness().writeModels(inv);

		session().openAndRun(() -> {
			var target = yard.coordinate("A", 2, 1, 2);
			// Nothing is placed in the yard, so a 20 one level up has no support and yields
			// exactly one none-below violation.
			validateUfv(stowUnit.getUfvGkey(), target).assertOneViolation(YardPropertyKeys.YARD_STOW_CONTAINER_FLOATS_NONE_BELOW);
		});
	}


	@Test
	public void testUpperTierFail40() {
		var yard = YardModelFactory.smallTranstainerBlock();
		var inv = new InventoryModel(yard);
		var stowUnit = inv.createContainer().withLength40();

		harness().writeModels(inv);

		session().openAndRun(() -> {
			var target = yard.coordinate("A", 2, 1, 2);
			// A 40 at this spot fails on both counts: one none-below for its own stack and one
			// hanger-stack float, two in total.
			var stowResults = validateUfv(stowUnit.getUfvGkey(), target);
			stowResults.assertNumOfViolationType(1, YardPropertyKeys.YARD_STOW_CONTAINER_FLOATS_NONE_BELOW);
			stowResults.assertNumOfViolationType(1, YardPropertyKeys.YARD_STOW_CTR_FLOATS_IN_HANGER_STACK);
			stowResults.assertTotalNumberOfViolations(2);

		});
	}

	@Test
	public void testUpperTierFail45() {
		var config = new ConfigModel().withConfig(YardConfig.ALLOW_PARTIAL_OVERHANG_45, true);

		var yard = YardModelFactory.smallTranstainerBlock();
		var inv = new InventoryModel(yard);
		var stowUnit = inv.createContainer().withLength45();

		harness().writeModels(config, inv);

		session().openAndRun(() -> {
			// The target's second number is 3 here rather than 2; the 45 reports one none-below
			// plus two hanger-stack floats, one more hanger float than the 40 case.
			var target = yard.coordinate("A", 3, 1, 2);
			var stowResults = validateUfv(stowUnit.getUfvGkey(), target);
			stowResults.assertNumOfViolationType(1, YardPropertyKeys.YARD_STOW_CONTAINER_FLOATS_NONE_BELOW);
			stowResults.assertNumOfViolationType(2, YardPropertyKeys.YARD_STOW_CTR_FLOATS_IN_HANGER_STACK);
			stowResults.assertTotalNumberOfViolations(3);
		});
	}

	@Test
	public void testUpperTierSuccess20() {
		var yard = YardModelFactory.smallTranstainerBlock();
		var inv = new InventoryModel(yard);
		var stowUnit = inv.createContainer().withLength20();
		// A second 20 already in the first level of the target stack supports the stowed unit, so
		// no violation is expected.
		inv.createContainer().withLength20().withCurrentPosition(yard.coordinate("A", 1, 1, 1));

		harness().writeModels(inv);

		session().openAndRun(() -> {
			var target = yard.coordinate("A", 1, 1, 2);
			validateUfv(stowUnit.getUfvGkey(), target).assertSuccess();
		});
	}

	@Test
	public void testUpperTierSuccess40() {
		var yard = YardModelFactory.smallTranstainerBlock();
		var inv = new InventoryModel(yard);
		var stowUnit = inv.createContainer().withLength40();
		// A matching 40 below sits at the same position as the target, so neither the primary
		// stack nor the hanger stack floats.
		inv.createContainer().withLength40().withCurrentPosition(yard.coordinate("A", 2, 1, 1));

		harness().writeModels(inv);

		session().openAndRun(() -> {
			var target = yard.coordinate("A", 2, 1, 2);
			validateUfv(stowUnit.getUfvGkey(), target).assertSuccess();
		});
	}

	@Test
	public void testUpperTierSuccess45() {
		// Unlike the fixed true setting in other tests, the flag is set through withRandom, and
		// success is asserted whatever value that yields.
		var config = new ConfigModel().withRandom(YardConfig.ALLOW_PARTIAL_OVERHANG_45);

		var yard = YardModelFactory.smallTranstainerBlock();
		var inv = new InventoryModel(yard);
		var stowUnit = inv.createContainer().withLength45();
		inv.createContainer().withLength45().withCurrentPosition(yard.coordinate("A", 3, 1, 1));

		harness().writeModels(config, inv);

		session().openAndRun(() -> {
			var target = yard.coordinate("A", 3, 1, 2);
			validateUfv(stowUnit.getUfvGkey(), target).assertSuccess();
		});
	}

	@Test
	public void testOnlyOverhangFloat() {
		var yard = YardModelFactory.smallTranstainerBlock();
		var inv = new InventoryModel(yard);
		var stowUnit = inv.createContainer().withLength40();
		// The supporting 40 sits at position 3 while the target is at 2, so the target's own stack
		// has something below and only the hanger-stack float is reported, exactly once.
		inv.createContainer().withLength40().withCurrentPosition(yard.coordinate("A", 3, 1, 1));

		harness().writeModels(inv);

		session().openAndRun(() -> {
			var target = yard.coordinate("A", 2, 1, 2);
			validateUfv(stowUnit.getUfvGkey(), target).assertOneViolation(YardPropertyKeys.YARD_STOW_CTR_FLOATS_IN_HANGER_STACK);
		});
	}

	// N4 searches for containers that are already above an overhang.  So if the UFV for which we are validating is
	// already thought to be in that spot, it should ignore itself.  For a 20 directly above 20, this mistake won't have
	// any negative affects.  This says you are above yourself, and whether that is true or false depends on if
	// something gets stacked above you in the future.
	//
	// For a 40, however, if you ignore yourself, your double start from the overhang could ignore the starting location
	// and stow as is valid when it actually should be an overhand float.
	@Test
	public void testSelfStack20() {
		var yard = YardModelFactory.smallTranstainerBlock();
		var inv = new InventoryModel(yard);
		var stowUnit = inv.createContainer().withLength20().withCurrentPosition(yard.coordinate("A", 1, 1, 1));

		harness().writeModels(inv);

		session().openAndRun(() -> {
			var target = yard.coordinate("A", 1, 1, 2);
			// Exactly one none-below violation is expected even though the unit's own current slot
			// lies directly under the target.
			validateUfv(stowUnit.getUfvGkey(), target).assertOneViolation(YardPropertyKeys.YARD_STOW_CONTAINER_FLOATS_NONE_BELOW);
		});
	}

	@Test
	public void testSelfStack20WithInconsistentInventory() {
		var yard = YardModelFactory.smallTranstainerBlock();
		var inv = new InventoryModel(yard);
		// Both default-length containers claim the same first-level slot; validating unit 0 one
		// level up still succeeds because unit 1 remains below it.
		inv.createContainer().withCurrentPosition(yard.coordinate("A", 1, 1, 1));
		inv.createContainer().withCurrentPosition(yard.coordinate("A", 1, 1, 1));

		harness().writeModels(inv);

		session().openAndRun(() -> {
			var target = yard.coordinate("A", 1, 1, 2);
			validateUfv(inv.unit(0).getUfvGkey(), target).assertSuccess();
		});
	}

	@Test
	public void testSelfStack40() {
		var yard = YardModelFactory.smallTranstainerBlock();
		var inv = new InventoryModel(yard);
		var stowUnit = inv.createContainer().withLength40().withCurrentPosition(yard.coordinate("A", 2, 1, 1));

		harness().writeModels(inv);

		session().openAndRun(() -> {
			var target = yard.coordinate("A", 2, 1, 2);
			// The expectations are the same as in testUpperTierFail40, so the 40's own current
			// slot gives no support to either stack.
			var stowResults = validateUfv(stowUnit.getUfvGkey(), target);
			stowResults.assertNumOfViolationType(1, YardPropertyKeys.YARD_STOW_CONTAINER_FLOATS_NONE_BELOW);
			stowResults.assertNumOfViolationType(1, YardPropertyKeys.YARD_STOW_CTR_FLOATS_IN_HANGER_STACK);
			stowResults.assertTotalNumberOfViolations(2);
		});
	}

	@Test
	public void testSelfStack40WithInconsistentInventory() {
		var yard = YardModelFactory.smallTranstainerBlock();
		var inv = new InventoryModel(yard);
		// Two 40s are recorded in one slot; with unit 0 being validated, unit 1 still supports the
		// target, so no violation is reported.
		inv.createContainer().withLength40().withCurrentPosition(yard.coordinate("A", 3, 1, 1));
		inv.createContainer().withLength40().withCurrentPosition(yard.coordinate("A", 3, 1, 1));

		harness().writeModels(inv);

		session().openAndRun(() -> {
			var target = yard.coordinate("A", 3, 1, 2);
			validateUfv(inv.unit(0).getUfvGkey(), target).assertSuccess();
		});
	}

	@Test
	public void testSelfStack45() {
		var config = new ConfigModel().withConfig(YardConfig.ALLOW_PARTIAL_OVERHANG_45, true);

		var yard = YardModelFactory.smallTranstainerBlock();
		var inv = new InventoryModel(yard);
		var stowUnit = inv.createContainer().withLength45().withCurrentPosition(yard.coordinate("A", 3, 1, 1));

		harness().writeModels(config, inv);

		session().openAndRun(() -> {
			var target = yard.coordinate("A", 3, 1, 2);
			// These are the same three violations as in testUpperTierFail45, showing the 45's own
			// current slot counts for nothing.
			var stowResults = validateUfv(stowUnit.getUfvGkey(), target);
			stowResults.assertNumOfViolationType(1, YardPropertyKeys.YARD_STOW_CONTAINER_FLOATS_NONE_BELOW);
			stowResults.assertNumOfViolationType(2, YardPropertyKeys.YARD_STOW_CTR_FLOATS_IN_HANGER_STACK);
			stowResults.assertTotalNumberOfViolations(3);
		});
	}

	@Test
	public void testFloatingAboveOtherContainers() {
		var yard = YardModelFactory.smallTranstainerBlock();
		var inv = new InventoryModel(yard);
		// Only the first level of this stack is filled, and the target below is the fourth level,
		// leaving a gap beneath it.
		inv.createContainer().withLength20().withCurrentPosition(yard.coordinate("A", 3, 1, 1));
		inv.createContainer().withLength20();
		inv.createContainer().withLength40();
		inv.createContainer().withLength45();

		harness().writeModels(inv);

		session().openAndRun(() -> {
			var stowTarget = yard.coordinate("A", 3, 1, 4);
			// subList(1, 3) takes units 1 and 2, the 20 and the 40, so the 45 created above is
			// never validated; assertViolation requires the none-below key to be present, not an
			// exact count.
			for (var u : inv.getUnits().subList(1, 3)) {
				var stowResult = validateUfv(u.getUfvGkey(), stowTarget);
				stowResult.assertViolation(YardPropertyKeys.YARD_STOW_CONTAINER_FLOATS_NONE_BELOW);
			}
		});
	}

	@Test
	public void testFloatingAboveOtherContainersInHangerStack() {
		var yard = YardModelFactory.smallTranstainerBlock();
		var inv = new InventoryModel(yard);
		inv.createContainer().withLength20().withCurrentPosition(yard.coordinate("A", 3, 1, 1));
		inv.createContainer().withLength40();
		inv.createContainer().withLength45();

		harness().writeModels(inv);

		session().openAndRun(() -> {
			// The target moves to position 4 at the fourth level, beside the stack occupied at
			// position 3; units 1 and 2 here are the 40 and the 45, and each must report a
			// hanger-stack float.
			var stowTarget = yard.coordinate("A", 4, 1, 4);
			for (var u : inv.getUnits().subList(1, 3)) {
				var stowResult = validateUfv(u.getUfvGkey(), stowTarget);
				stowResult.assertViolation(YardPropertyKeys.YARD_STOW_CTR_FLOATS_IN_HANGER_STACK);
			}
		});
	}

	@Test
	public void testUnrealisticTierValues() {
		var yard = YardModelFactory.smallTranstainerBlock();
		var inv = new InventoryModel(yard);
		inv.createContainer();

		harness().writeModels(inv);

		session().openAndRun(() -> {
			var ufv = inv.unit(0).getUfvGkey();
			// The stack is addressed without a level so each request below can supply its own raw
			// tier value.
			var stack = yard.getStackGkey("A", 1,  1);

			// The validator is built by hand rather than through validateUfv so that zero,
			// negative and both long-extreme tiers reach the rule; every returned request must
			// carry the none-below error.
			var validator = getValidatorFactory().createForScheduler();
			validator.useSingleRule(new FloatingContainerRule());
			validator.addRequestForUfv(ufv, stack, 0L);
			validator.addRequestForUfv(ufv, stack, -1L);
			validator.addRequestForUfv(ufv, stack, Long.MIN_VALUE);
			validator.addRequestForUfv(ufv, stack, Long.MAX_VALUE);

			var results = validator.runValidations();
			for (var r : results.getYardStowRequests()) {
				Assert.assertTrue(r.hasError(YardPropertyKeys.YARD_STOW_CONTAINER_FLOATS_NONE_BELOW));
			}
		});
	}
}
