/*
 * JUnit suite for the mixed-length rule, run against a small transtainer block. Each test builds
 * an inventory with one unplaced container and some placed occupants, then writes the models
 * through the harness. It then opens a session and validates moving the unplaced container to a
 * target coordinate. Same-length stacking must pass. Any length mismatch must produce a set count
 * of mixed-length violations, and for mixed stacks that count must also be the total.
 */
package com.talbero.yard.business.stow2.rules;

import com.talbero.argo.models.N4SetupModel;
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

public class MixedLengthRuleSaTestSuite
		extends BaseN4Test
		implements YardStowValidatorMixin
{
	/**
	 * Hands the mixin this one rule, so the violations and totals asserted below come from the
	 * mixed-length check alone.
	 */
	@Override
	public Optional<IYardStowRule> useSingleRule()
	{
		return Optional.of( new MixedLengthRule() );
	}

	/**
	 * A 20 placed on a 20 in the same stack shares its length, so no violation is expected.
	 */
	@Test
	public void test20StackSuccess()
	{
		YardModel yardModel = YardModelFactory.smallTranstainerBlock();
		InventoryModel invModel = new InventoryModel( yardModel );
		UfvBuilder myUnit = invModel.createContainer().withLength20();
		// Only the occupant gets a current position; myUnit stays unplaced and is the unit whose
		// move is validated.
		invModel.createContainer().withLength20().withCurrentPosition( yardModel.coordinate( "A", 1, 1, 1 ) );

		// Models must be written before the session opens, or validation would find no occupant in
		// the stack.
		harness().writeModels( invModel );

		session().openAndRun( () -> {

			ICoordinate target = yardModel.coordinate( "A", 1, 1, 2 );

			// Tier 2 sits directly above the occupant at tier 1; equal lengths give the rule
			// nothing to flag.
			validateUfv( myUnit.getUfvGkey(), target )
					.assertSuccess();
		} );
	}

	@Test
	public void test40StackSuccess()
	{
		YardModel yardModel = YardModelFactory.smallTranstainerBlock();
		InventoryModel invModel = new InventoryModel( yardModel );
		UfvBuilder myUnit = invModel.createContainer().withLength40();
		invModel.createContainer().withLength40().withCurrentPosition( yardModel.coordinate( "A", 2, 1, 1 ) );

		harness().writeModels( invModel );

		session().openAndRun( () -> {

			ICoordinate target = yardModel.coordinate( "A", 2, 1, 2 );

			validateUfv( myUnit.getUfvGkey(), target )
					.assertSuccess();
		} );
	}

	@Test
	public void test45StackSuccess()
	{
		// Every test that creates a 45-foot container writes this setting with the inventory;
		// tests without 45s leave it unset.
		ConfigModel configModel = new ConfigModel()
				.withConfig( YardConfig.ALLOW_PARTIAL_OVERHANG_45, Boolean.TRUE );
		YardModel yardModel = YardModelFactory.smallTranstainerBlock();
		InventoryModel invModel = new InventoryModel( yardModel );
		UfvBuilder myUnit = invModel.createContainer().withLength45();
		invModel.createContainer().withLength45().withCurrentPosition( yardModel.coordinate( "A", 3, 1, 1 ) );

		harness().writeModels( configModel, invModel );

		session().openAndRun( () -> {

			ICoordinate target = yardModel.coordinate( "A", 3, 1, 2 );

			validateUfv( myUnit.getUfvGkey(), target )
					.assertSuccess();
		} );
	}

	@Test
	public void test20On40()
	{
		YardModel yardModel = YardModelFactory.smallTranstainerBlock();
		InventoryModel invModel = new InventoryModel( yardModel );
		UfvBuilder myUnit = invModel.createContainer().withLength20();
		invModel.createContainer().withLength40().withCurrentPosition( yardModel.coordinate( "A", 3, 1, 1 ) );

		harness().writeModels( invModel );

		session().openAndRun( () -> {

			// The target is tier 4, not the tier next to the occupant at tier 1; the rule ignores
			// tiers, so the 40 below still counts as a mismatch.
			ICoordinate target = yardModel.coordinate( "A", 3, 1, 4 );
			IYardStowAssertions results = validateUfv( myUnit.getUfvGkey(), target );

			// A single 20-foot unit over a single 40-foot occupant gives exactly one mixed-length
			// violation.
			results.assertOneViolation( YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH );
		} );
	}

	@Test
	public void test20On45()
	{
		ConfigModel configModel = new ConfigModel()
				.withConfig( YardConfig.ALLOW_PARTIAL_OVERHANG_45, Boolean.TRUE );
		YardModel yardModel = YardModelFactory.smallTranstainerBlock();
		InventoryModel invModel = new InventoryModel( yardModel );
		UfvBuilder myUnit = invModel.createContainer().withLength20();
		invModel.createContainer().withLength45().withCurrentPosition( yardModel.coordinate( "A", 3, 1, 1 ) );

		harness().writeModels( configModel, invModel );

		session().openAndRun( () -> {

			// As with the 40 below, the gap between tier 1 and tier 4 does not matter; the one 45
			// gives one violation.
			ICoordinate target = yardModel.coordinate( "A", 3, 1, 4 );
			IYardStowAssertions results = validateUfv( myUnit.getUfvGkey(), target );

			results.assertOneViolation( YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH );
		} );

	}

	@Test
	public void test40On20s()
	{
		YardModel yardModel = YardModelFactory.smallTranstainerBlock();
		InventoryModel invModel = new InventoryModel( yardModel );
		UfvBuilder myUnit = invModel.createContainer().withLength40();
		invModel.createContainer().withLength20().withCurrentPosition( yardModel.coordinate( "A", 3, 1, 1 ) );
		// Two 20s placed in rows 2 and 3; the 40 target at row 3 must cover both stacks for both
		// to be checked.
		invModel.createContainer().withLength20().withCurrentPosition( yardModel.coordinate( "A", 2, 1, 1 ) );

		harness().writeModels( invModel );

		session().openAndRun( () -> {

			ICoordinate target = yardModel.coordinate( "A", 3, 1, 2 );
			IYardStowAssertions results = validateUfv( myUnit.getUfvGkey(), target );

			// One violation per mismatching 20 in the covered stacks: two occupants, two
			// violations, and nothing from any other source.
			results.assertNumOfViolationType( 2, YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH );
			results.assertTotalNumberOfViolations( 2 );
		} );
	}

	@Test
	public void test40On45s()
	{
		ConfigModel configModel = new ConfigModel()
				.withConfig( YardConfig.ALLOW_PARTIAL_OVERHANG_45, Boolean.TRUE );
		YardModel yardModel = YardModelFactory.smallTranstainerBlock();
		InventoryModel invModel = new InventoryModel( yardModel );
		UfvBuilder myUnit = invModel.createContainer().withLength40();
		// Only one 45 occupant, yet two violations are expected: the rule adds one per covered
		// stack whose occupants include it.
		invModel.createContainer().withLength45().withCurrentPosition( yardModel.coordinate( "A", 3, 1, 1 ) );

		harness().writeModels( configModel, invModel );

		session().openAndRun( () -> {

			ICoordinate target = yardModel.coordinate( "A", 3, 1, 2 );
			IYardStowAssertions results = validateUfv( myUnit.getUfvGkey(), target );

			// Two expected from a single occupant, which follows from the per-stack, per-occupant
			// counting in the rule.
			results.assertNumOfViolationType( 2, YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH );
			results.assertTotalNumberOfViolations( 2 );
		} );
	}

	@Test
	public void test45On20s()
	{
		ConfigModel configModel = new ConfigModel()
				.withConfig( YardConfig.ALLOW_PARTIAL_OVERHANG_45, Boolean.TRUE );
		YardModel yardModel = YardModelFactory.smallTranstainerBlock();
		InventoryModel invModel = new InventoryModel( yardModel );
		UfvBuilder myUnit = invModel.createContainer().withLength45();
		invModel.createContainer().withLength20().withCurrentPosition( yardModel.coordinate( "A", 3, 1, 1 ) );
		invModel.createContainer().withLength20().withCurrentPosition( yardModel.coordinate( "A", 2, 1, 1 ) );
		// Three 20s in rows 1, 2 and 3; the 45 targeted at row 3 must reach all three stacks for
		// the count below to hold.
		invModel.createContainer().withLength20().withCurrentPosition( yardModel.coordinate( "A", 1, 1, 1 ) );

		harness().writeModels( configModel, invModel );

		session().openAndRun( () -> {

			ICoordinate target = yardModel.coordinate( "A", 3, 1, 2 );
			IYardStowAssertions results = validateUfv( myUnit.getUfvGkey(), target );

			// One violation per 20 found across the covered stacks, three in all.
			results.assertNumOfViolationType( 3, YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH );
			results.assertTotalNumberOfViolations( 3 );
		} );
	}

	@Test
	public void test45On40s()
	{
		ConfigModel configModel = new ConfigModel()
				.withConfig( YardConfig.ALLOW_PARTIAL_OVERHANG_45, Boolean.TRUE );
		YardModel yardModel = YardModelFactory.smallTranstainerBlock();
		InventoryModel invModel = new InventoryModel( yardModel );
		UfvBuilder myUnit = invModel.createContainer().withLength45();
		// The 40s sit in rows 2 and 4, on either side of the target row 3, so the 45 meets them
		// only through neighbouring covered stacks.
		invModel.createContainer().withLength40().withCurrentPosition( yardModel.coordinate( "A", 4, 1, 1 ) );
		invModel.createContainer().withLength40().withCurrentPosition( yardModel.coordinate( "A", 2, 1, 1 ) );

		harness().writeModels( configModel, invModel );

		session().openAndRun( () -> {

			ICoordinate target = yardModel.coordinate( "A", 3, 1, 2 );
			IYardStowAssertions results = validateUfv( myUnit.getUfvGkey(), target );

			// Three violations from two 40s: at least one of them is listed in more than one
			// covered stack.
			results.assertNumOfViolationType( 3, YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH );
			results.assertTotalNumberOfViolations( 3 );
		} );
	}

	@Test
	public void test20OnMixedStack()
	{
		ConfigModel configModel = new ConfigModel()
				.withConfig( YardConfig.ALLOW_PARTIAL_OVERHANG_45, Boolean.TRUE );
		YardModel yardModel = YardModelFactory.smallTranstainerBlock();
		InventoryModel invModel = new InventoryModel( yardModel );
		UfvBuilder myUnit = invModel.createContainer().withLength20();

		// The stack holds 45, 40 and 20 in tiers 1 to 3, and the new unit goes to tier 4 on top.
		invModel.createContainer().withLength45().withCurrentPosition( yardModel.coordinate( "A", 3, 1, 1 ) );
		invModel.createContainer().withLength40().withCurrentPosition( yardModel.coordinate( "A", 3, 1, 2 ) );
		invModel.createContainer().withLength20().withCurrentPosition( yardModel.coordinate( "A", 3, 1, 3 ) );

		harness().writeModels( configModel, invModel );

		session().openAndRun( () -> {

			ICoordinate target = yardModel.coordinate( "A", 3, 1, 4 );
			IYardStowAssertions results = validateUfv( myUnit.getUfvGkey(), target );

			// The 20 on top matches, so only the 45 and the 40 below it are counted: two
			// violations.
			results.assertNumOfViolationType( 2, YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH );
			results.assertTotalNumberOfViolations( 2 );
		} );
	}

	@Test
	public void test40OnMixedStack()
	{
		ConfigModel configModel = new ConfigModel()
				.withConfig( YardConfig.ALLOW_PARTIAL_OVERHANG_45, Boolean.TRUE );
		YardModel yardModel = YardModelFactory.smallTranstainerBlock();
		InventoryModel invModel = new InventoryModel( yardModel );
		UfvBuilder myUnit = invModel.createContainer().withLength40();

		invModel.createContainer().withLength45().withCurrentPosition( yardModel.coordinate( "A", 3, 1, 1 ) );
		invModel.createContainer().withLength40().withCurrentPosition( yardModel.coordinate( "A", 3, 1, 2 ) );
		invModel.createContainer().withLength20().withCurrentPosition( yardModel.coordinate( "A", 3, 1, 3 ) );

		harness().writeModels( configModel, invModel );

		session().openAndRun( () -> {

			ICoordinate target = yardModel.coordinate( "A", 3, 1, 4 );
			IYardStowAssertions results = validateUfv( myUnit.getUfvGkey(), target );

			// The 40 occupant matches; the 45 and the 20 account for the three violations, one of
			// them counted twice through a second covered stack.
			results.assertNumOfViolationType( 3, YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH );
			results.assertTotalNumberOfViolations( 3 );
		} );
	}

	@Test
	public void test45OnMixedStack()
	{
		ConfigModel configModel = new ConfigModel()
				.withConfig( YardConfig.ALLOW_PARTIAL_OVERHANG_45, Boolean.TRUE );
		YardModel yardModel = YardModelFactory.smallTranstainerBlock();
		InventoryModel invModel = new InventoryModel( yardModel );
		UfvBuilder myUnit = invModel.createContainer().withLength45();

		invModel.createContainer().withLength45().withCurrentPosition( yardModel.coordinate( "A", 3, 1, 1 ) );
		invModel.createContainer().withLength40().withCurrentPosition( yardModel.coordinate( "A", 3, 1, 2 ) );
		invModel.createContainer().withLength20().withCurrentPosition( yardModel.coordinate( "A", 3, 1, 3 ) );

		harness().writeModels( configModel, invModel );

		session().openAndRun( () -> {

			ICoordinate target = yardModel.coordinate( "A", 3, 1, 4 );
			IYardStowAssertions results = validateUfv( myUnit.getUfvGkey(), target );

			// The 45 occupant matches; the 40 and the 20 account for the three violations, with
			// one occupant counted in two covered stacks.
			results.assertNumOfViolationType( 3, YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH );
			results.assertTotalNumberOfViolations( 3 );
		} );
	}
}
