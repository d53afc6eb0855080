/*
 * Tests the single stow rule AutomatedYardCraneDispatchRule against units whose work instructions
 * are dispatched to an automated stacking crane. Each test writes config, yard, CHE and inventory
 * models, stores two unit builders and one CHE builder in the fields, then runs rows of TestCase.
 * Each row gives the other unit a fetch-underway work instruction at one coordinate, dispatches it
 * to the CHE, validates the original unit at a second coordinate, asserts the outcome and deletes
 * the instruction. The rows vary unit lengths (20, 40, 45), the ALLOW_PARTIAL_OVERHANG_45 flag,
 * descending versus ascending blocks and straddle blocks. A separate test moves one instruction
 * through work-assignment statuses and checks which count as active.
 */
package com.talbero.yard.business.stow2.rules;

import com.talbero.argo.business.atoms.WaStatusEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.business.xps.model.WorkAssignment;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.argo.testharness.config.ConfigModel;
import com.talbero.framework.util.LogUtils;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.yard.YardConfig;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.layout.ICoordinate;
import com.talbero.yard.business.stow2.YardStowValidatorMixin;
import com.talbero.yard.business.stow2.validator.IDispatchYardStowValidator;
import com.talbero.yard.business.stow2.validator.IYardStowRequest;
import com.talbero.yard.testharness.YardModel;
import com.talbero.yard.testharness.YardModelFactory;
import com.talbero.yard.testharness.che.CheBuilder;
import com.talbero.yard.testharness.che.CheFixture;
import com.talbero.yard.testharness.che.CheModel;
import com.talbero.yard.testharness.inventory.InventoryModel;
import com.talbero.yard.testharness.inventory.UfvBuilder;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Level;
import org.jetbrains.annotations.NotNull;
import org.junit.Assert;
import org.junit.Test;

/**
 * Validates one rule in isolation through a dispatcher validator. Expected failures are recognised
 * only by the YARD_STOW_ASC_DISPATCHED_TO_MOVE_IN_THIS_OR_OVERHANGING_STACK error key. Test
 * methods share the three mutable fields below. TestCase reads them only when it runs, so every
 * test must assign all three before it runs its rows.
 */
public class AutomatedYardCraneDispatchRuleSaTestSuite extends BaseN4Test implements YardStowValidatorMixin {

	/**
	 * Unit being validated. Each test sets it before running its rows, and TestCase.run passes it
	 * through to the validation request.
	 */
	private UfvBuilder _originalUfv;
	/**
	 * Unit that receives the dispatched work instruction in each row. Most tests give it no
	 * current position; only the two positionable-oriented tests place it in the yard.
	 */
	private UfvBuilder _otherUfv;
	/**
	 * CHE that every row's work assignment is created for. Built with coveringEveryBlock so any
	 * coordinate used in the rows is within its reach.
	 */
	private CheBuilder _cheBuilder;

	/**
	 * Named values for the third TestCase argument, so each row's expected outcome reads as a word
	 * instead of a bare boolean.
	 */
	private static final boolean EXPECT_SUCCESS = true;
	private static final boolean EXPECT_FAIL = false;


	/**
	 * The CHE fixture is the only fixture this suite hands to the harness; the tests still build
	 * their own CheModel and ASC on top of it.
	 */
	@Override
	protected Collection<TestFixture> getFixtures() {
		return Collections.singletonList(CheFixture.INSTANCE);
	}

	/**
	 * Both units are length 20 and the overhang flag is true. This is the baseline table. A
	 * dispatch at (2,2,1) blocks validation only at the identical coordinate, or when just the
	 * third index changes to (2,2,2). Changing the first or second index by one, to (1,2,1),
	 * (3,2,1), (2,1,1) or (2,3,1), passes.
	 */
	@Test
	public void testRuleWithTranstainerDescendingBlockForUnits20x20AllowPartialOverhang45True() {
		// The flag is written as a config model together with the yard. The False-flag tests below
		// rerun single rows that fail here, to show that the flag changes the outcome.
		ConfigModel configModel = new ConfigModel().withConfig(YardConfig.ALLOW_PARTIAL_OVERHANG_45, true);
		// A descending transtainer block. Its name string "BB" is reused in every coordinate call
		// of this test.
		YardModel yardModel = YardModelFactory.oneTranstainerBlock();

		// Inventory and CHE models are both built over the same yard model, so the coordinates,
		// units and crane all refer to one layout.
		InventoryModel invModel = new InventoryModel(yardModel);
		CheModel cheModel = new CheModel(yardModel);

		// The original unit gets a current position here. Each row still validates it at the row's
		// own second coordinate, not at this one.
		ICoordinate originalUnitCoordinate = yardModel.coordinate("BB", 3, 1, 1);
		_originalUfv = invModel.createContainer().withLength20().withCurrentPosition(originalUnitCoordinate);
		// The other unit has no current position. Its location for the rule comes only from each
		// row's work instruction coordinate.
		_otherUfv = invModel.createContainer().withLength20();

		_cheBuilder = cheModel.createAsc().coveringEveryBlock();

		// The models must be persisted before any row runs. Rows look up the units by gkey and the
		// CHE by getCheGkey, and they create work instructions against those entities.
		harness().writeModels(configModel, yardModel, cheModel, invModel);

		// Each row is (coordinate the other unit is dispatched to, coordinate the original unit is
		// validated at, expected outcome). The first row differs from the dispatch in two indexes
		// at once and serves as the clear-success control. The second row reuses the dispatch
		// coordinate and serves as the guaranteed-failure control.
		TestCase[] testCases = new TestCase[] {
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 5, 3, 1),  EXPECT_SUCCESS),
					new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 2, 2, 1),  EXPECT_FAIL),
					new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 2, 2, 2),  EXPECT_FAIL),
					new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 1, 2, 1),  EXPECT_SUCCESS),
					new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 3, 2, 1),  EXPECT_SUCCESS),
					new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 2, 1, 1),  EXPECT_SUCCESS),
					new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 2, 3, 1),  EXPECT_SUCCESS)
		};

		// Rows run strictly in array order. Each row deletes its own work instruction in a finally
		// block, so a later row never sees an earlier row's dispatch.
		Arrays.stream(testCases).forEach(TestCase::run);
	}

	/**
	 * Original is 20, other is 40. Compared with 20x20, validating at (1,2,1) against a dispatch
	 * at (2,2,1) now fails, while (3,2,1) still passes. The longer dispatched unit affects only
	 * one side along the first index.
	 */
	@Test
	public void testRuleWithTranstainerDescendingBlockForUnits20x40AllowPartialOverhang45True() {
		ConfigModel configModel = new ConfigModel().withConfig(YardConfig.ALLOW_PARTIAL_OVERHANG_45, true);
		YardModel yardModel = YardModelFactory.oneTranstainerBlock();

		InventoryModel invModel = new InventoryModel(yardModel);
		CheModel cheModel = new CheModel(yardModel);

		ICoordinate originalUnitCoordinate = yardModel.coordinate("BB", 3, 1, 1);
		_originalUfv = invModel.createContainer().withLength20().withCurrentPosition(originalUnitCoordinate);
		_otherUfv = invModel.createContainer().withLength40();

		_cheBuilder = cheModel.createAsc().coveringEveryBlock();

		harness().writeModels(configModel, yardModel, cheModel, invModel);

		// The fifth row reverses direction: dispatch at (4,2,1), validate at (2,2,1). It passes,
		// consistent with the longer dispatched unit reaching only toward lower first-index
		// values.
		TestCase[] testCases = new TestCase[] {
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 5, 3, 1),  EXPECT_SUCCESS),
					new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 2, 2, 1),  EXPECT_FAIL),
					new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 2, 2, 2),  EXPECT_FAIL),
					new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 1, 2, 1),  EXPECT_FAIL),
					new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 4, 2, 1), yardModel.coordinate("BB", 2, 2, 1),  EXPECT_SUCCESS),
					new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 3, 2, 1),  EXPECT_SUCCESS),
					new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 2, 1, 1),  EXPECT_SUCCESS),
					new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 2, 3, 1),  EXPECT_SUCCESS)
		};

		Arrays.stream(testCases).forEach(TestCase::run);
	}

	/**
	 * Original is 20, other is 45. A 45 dispatched at (4,2,1) now blocks validation at (2,2,1),
	 * two steps away, but not at (1,2,1). That pair is the row the False-flag variant later flips
	 * to success.
	 */
	@Test
	public void testRuleWithTranstainerDescendingBlockForUnits20x45AllowPartialOverhang45True() {
		ConfigModel configModel = new ConfigModel().withConfig(YardConfig.ALLOW_PARTIAL_OVERHANG_45, true);
		YardModel yardModel = YardModelFactory.oneTranstainerBlock();

		InventoryModel invModel = new InventoryModel(yardModel);
		CheModel cheModel = new CheModel(yardModel);

		ICoordinate originalUnitCoordinate = yardModel.coordinate("BB", 3, 1, 1);

		_originalUfv = invModel.createContainer().withLength20().withCurrentPosition(originalUnitCoordinate);
		_otherUfv = invModel.createContainer().withLength45();

		_cheBuilder = cheModel.createAsc().coveringEveryBlock();

		harness().writeModels(configModel, yardModel, cheModel, invModel);

		TestCase[] testCases = new TestCase[] {
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 5, 3, 1),  EXPECT_SUCCESS),
					new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 2, 2, 1),  EXPECT_FAIL),
					new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 2, 2, 2),  EXPECT_FAIL),
					new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 1, 2, 1),  EXPECT_FAIL),
					new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 4, 2, 1), yardModel.coordinate("BB", 2, 2, 1),  EXPECT_FAIL),
					new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 4, 2, 1), yardModel.coordinate("BB", 1, 2, 1),  EXPECT_SUCCESS),
					new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 3, 2, 1),  EXPECT_SUCCESS),
					new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 2, 1, 1),  EXPECT_SUCCESS),
					new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 2, 3, 1),  EXPECT_SUCCESS)
		};

		Arrays.stream(testCases).forEach(TestCase::run);
	}

	/**
	 * Original is 40, other is 20; this table mirrors 20x40. Validating at (1,2,1) against (2,2,1)
	 * passes again, while (3,2,1) now fails, because the longer unit is now the one being
	 * validated.
	 */
	@Test
	public void testRuleWithTranstainerDescendingBlockForUnits40x20AllowPartialOverhang45True() {
		ConfigModel configModel = new ConfigModel().withConfig(YardConfig.ALLOW_PARTIAL_OVERHANG_45, true);
		YardModel yardModel = YardModelFactory.oneTranstainerBlock();

		InventoryModel invModel = new InventoryModel(yardModel);
		CheModel cheModel = new CheModel(yardModel);

		ICoordinate originalUnitCoordinate = yardModel.coordinate("BB", 3, 1, 1);
		_originalUfv = invModel.createContainer().withLength40().withCurrentPosition(originalUnitCoordinate);
		_otherUfv = invModel.createContainer().withLength20();

		_cheBuilder = cheModel.createAsc().coveringEveryBlock();

		harness().writeModels(configModel, yardModel, cheModel, invModel);

		TestCase[] testCases = new TestCase[] {
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 5, 3, 1),  EXPECT_SUCCESS),
					new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 2, 2, 1),  EXPECT_FAIL),
					new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 2, 2, 2),  EXPECT_FAIL),
					new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 1, 2, 1),  EXPECT_SUCCESS),
					new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 4, 2, 1), yardModel.coordinate("BB", 2, 2, 1),  EXPECT_SUCCESS),
					new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 3, 2, 1),  EXPECT_FAIL),
					new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 2, 1, 1),  EXPECT_SUCCESS),
					new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 2, 3, 1),  EXPECT_SUCCESS)
		};

		Arrays.stream(testCases).forEach(TestCase::run);
	}

	/**
	 * Both units are 40. The table combines the two one-sided failures from 20x40 and 40x20:
	 * validation at both (1,2,1) and (3,2,1) fails against a dispatch at (2,2,1), while (4,2,1)
	 * against (2,2,1) still passes.
	 */
	@Test
	public void testRuleWithTranstainerDescendingBlockForUnits40x40AllowPartialOverhang45True() {
		ConfigModel configModel = new ConfigModel().withConfig(YardConfig.ALLOW_PARTIAL_OVERHANG_45, true);
		YardModel yardModel = YardModelFactory.oneTranstainerBlock();

		InventoryModel invModel = new InventoryModel(yardModel);
		CheModel cheModel = new CheModel(yardModel);

		ICoordinate originalUnitCoordinate = yardModel.coordinate("BB", 3, 1, 1);
		_originalUfv = invModel.createContainer().withLength40().withCurrentPosition(originalUnitCoordinate);
		_otherUfv = invModel.createContainer().withLength40();

		_cheBuilder = cheModel.createAsc().coveringEveryBlock();

		harness().writeModels(configModel, yardModel, cheModel, invModel);

		TestCase[] testCases = new TestCase[] {
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 5, 3, 1),  EXPECT_SUCCESS),
					new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 2, 2, 1),  EXPECT_FAIL),
					new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 2, 2, 2),  EXPECT_FAIL),
					new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 1, 2, 1),  EXPECT_FAIL),
					new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 4, 2, 1), yardModel.coordinate("BB", 2, 2, 1),  EXPECT_SUCCESS),
					new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 3, 2, 1),  EXPECT_FAIL),
					new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 2, 1, 1),  EXPECT_SUCCESS),
					new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 2, 3, 1),  EXPECT_SUCCESS)
		};

		Arrays.stream(testCases).forEach(TestCase::run);
	}

	/**
	 * Original is 40, other is 45. Compared with 40x40, dispatch (4,2,1) with validation (2,2,1)
	 * now fails, yet moving the dispatch to (2,1,1) passes. Going the other way, dispatch (2,2,1)
	 * with validation (4,2,1) passes.
	 */
	@Test
	public void testRuleWithTranstainerDescendingBlockForUnits40x45AllowPartialOverhang45True() {
		ConfigModel configModel = new ConfigModel().withConfig(YardConfig.ALLOW_PARTIAL_OVERHANG_45, true);
		YardModel yardModel = YardModelFactory.oneTranstainerBlock();

		InventoryModel invModel = new InventoryModel(yardModel);
		CheModel cheModel = new CheModel(yardModel);

		ICoordinate originalUnitCoordinate = yardModel.coordinate("BB", 3, 1, 1);
		_originalUfv = invModel.createContainer().withLength40().withCurrentPosition(originalUnitCoordinate);
		_otherUfv = invModel.createContainer().withLength45();

		_cheBuilder = cheModel.createAsc().coveringEveryBlock();

		harness().writeModels(configModel, yardModel, cheModel, invModel);

		TestCase[] testCases = new TestCase[] {
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 5, 3, 1),  EXPECT_SUCCESS),
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 2, 2, 1),  EXPECT_FAIL),
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 2, 2, 2),  EXPECT_FAIL),
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 1, 2, 1),  EXPECT_FAIL),
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 4, 2, 1), yardModel.coordinate("BB", 2, 2, 1),  EXPECT_FAIL),
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 4, 2, 1), yardModel.coordinate("BB", 2, 1, 1),  EXPECT_SUCCESS),
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 3, 2, 1),  EXPECT_FAIL),
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 4, 2, 1),  EXPECT_SUCCESS),
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 2, 1, 1),  EXPECT_SUCCESS),
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 2, 3, 1),  EXPECT_SUCCESS)
		};

		Arrays.stream(testCases).forEach(TestCase::run);
	}

	/**
	 * Original is 45, other is 20. Validation fails at both (3,2,1) and (4,2,1) against a dispatch
	 * at (2,2,1) and first passes at (5,2,1). The (4,2,1) row is the one the False-flag variant
	 * expects to pass.
	 */
	@Test
	public void testRuleWithTranstainerDescendingBlockForUnits45x20AllowPartialOverhang45True() {
		ConfigModel configModel = new ConfigModel().withConfig(YardConfig.ALLOW_PARTIAL_OVERHANG_45, true);
		YardModel yardModel = YardModelFactory.oneTranstainerBlock();

		InventoryModel invModel = new InventoryModel(yardModel);
		CheModel cheModel = new CheModel(yardModel);

		ICoordinate originalUnitCoordinate = yardModel.coordinate("BB", 3, 1, 1);
		_originalUfv = invModel.createContainer().withLength45().withCurrentPosition(originalUnitCoordinate);
		_otherUfv = invModel.createContainer().withLength20();

		_cheBuilder = cheModel.createAsc().coveringEveryBlock();

		harness().writeModels(configModel, yardModel, cheModel, invModel);

		TestCase[] testCases = new TestCase[] {
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 5, 3, 1),  EXPECT_SUCCESS),
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 2, 2, 1),  EXPECT_FAIL),
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 2, 2, 2),  EXPECT_FAIL),
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 1, 2, 1),  EXPECT_SUCCESS),
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 4, 2, 1), yardModel.coordinate("BB", 2, 2, 1),  EXPECT_SUCCESS),
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 3, 2, 1),  EXPECT_FAIL),
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 4, 2, 1),  EXPECT_FAIL),
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 5, 2, 1),  EXPECT_SUCCESS),
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 2, 1, 1),  EXPECT_SUCCESS),
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 2, 3, 1),  EXPECT_SUCCESS)
		};

		Arrays.stream(testCases).forEach(TestCase::run);
	}

	/**
	 * Original is 45, other is 40. Same shape as 45x20 on the higher side, but validation at
	 * (1,2,1) now fails as well, as in the other tables where the dispatched unit is 40 or longer.
	 */
	@Test
	public void testRuleWithTranstainerDescendingBlockForUnits45x40AllowPartialOverhang45True() {
		ConfigModel configModel = new ConfigModel().withConfig(YardConfig.ALLOW_PARTIAL_OVERHANG_45, true);
		YardModel yardModel = YardModelFactory.oneTranstainerBlock();

		InventoryModel invModel = new InventoryModel(yardModel);
		CheModel cheModel = new CheModel(yardModel);

		ICoordinate originalUnitCoordinate = yardModel.coordinate("BB", 3, 1, 1);
		_originalUfv = invModel.createContainer().withLength45().withCurrentPosition(originalUnitCoordinate);
		_otherUfv = invModel.createContainer().withLength40();

		_cheBuilder = cheModel.createAsc().coveringEveryBlock();

		harness().writeModels(configModel, yardModel, cheModel, invModel);

		TestCase[] testCases = new TestCase[] {
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 5, 3, 1),  EXPECT_SUCCESS),
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 2, 2, 1),  EXPECT_FAIL),
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 2, 2, 2),  EXPECT_FAIL),
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 1, 2, 1),  EXPECT_FAIL),
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 4, 2, 1), yardModel.coordinate("BB", 2, 2, 1),  EXPECT_SUCCESS),
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 3, 2, 1),  EXPECT_FAIL),
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 4, 2, 1),  EXPECT_FAIL),
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 5, 2, 1),  EXPECT_SUCCESS),
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 2, 1, 1),  EXPECT_SUCCESS),
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 2, 3, 1),  EXPECT_SUCCESS)
		};

		Arrays.stream(testCases).forEach(TestCase::run);
	}

	/**
	 * Both units are 45, the widest case. With dispatch (2,2,1), validation fails from (1,2,1)
	 * through (4,2,1) and first passes at (5,2,1). Dispatch (4,2,1) blocks validation at (2,2,1)
	 * but not at (1,2,1).
	 */
	@Test
	public void testRuleWithTranstainerDescendingBlockForUnits45x45AllowPartialOverhang45True() {
		ConfigModel configModel = new ConfigModel().withConfig(YardConfig.ALLOW_PARTIAL_OVERHANG_45, true);
		YardModel yardModel = YardModelFactory.oneTranstainerBlock();

		InventoryModel invModel = new InventoryModel(yardModel);
		CheModel cheModel = new CheModel(yardModel);

		ICoordinate originalUnitCoordinate = yardModel.coordinate("BB", 3, 1, 1);
		_originalUfv = invModel.createContainer().withLength45().withCurrentPosition(originalUnitCoordinate);
		_otherUfv = invModel.createContainer().withLength45();

		_cheBuilder = cheModel.createAsc().coveringEveryBlock();

		harness().writeModels(configModel, yardModel, cheModel, invModel);

		TestCase[] testCases = new TestCase[] {
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 5, 3, 1),  EXPECT_SUCCESS),
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 2, 2, 1),  EXPECT_FAIL),
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 2, 2, 2),  EXPECT_FAIL),
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 1, 2, 1),  EXPECT_FAIL),
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 4, 2, 1), yardModel.coordinate("BB", 2, 2, 1),  EXPECT_FAIL),
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 4, 2, 1), yardModel.coordinate("BB", 1, 2, 1),  EXPECT_SUCCESS),
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 3, 2, 1),  EXPECT_FAIL),
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 4, 2, 1),  EXPECT_FAIL),
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 5, 2, 1),  EXPECT_SUCCESS),
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 2, 1, 1),  EXPECT_SUCCESS),
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 2, 3, 1),  EXPECT_SUCCESS)
		};

		Arrays.stream(testCases).forEach(TestCase::run);
	}

	/**
	 * With the flag false, this test reruns only the 20x45 pair that fails in the True table:
	 * dispatch at (4,2,1), validate at (2,2,1). Here it must pass.
	 */
	@Test
	public void testRuleWithTranstainerDescendingBlockForUnits20x45AllowPartialOverhang45False() {
		ConfigModel configModel = new ConfigModel().withConfig(YardConfig.ALLOW_PARTIAL_OVERHANG_45, false);
		YardModel yardModel = YardModelFactory.oneTranstainerBlock();

		InventoryModel invModel = new InventoryModel(yardModel);
		CheModel cheModel = new CheModel(yardModel);

		ICoordinate originalUnitCoordinate = yardModel.coordinate("BB", 3, 1, 1);
		_originalUfv = invModel.createContainer().withLength20().withCurrentPosition(originalUnitCoordinate);
		_otherUfv = invModel.createContainer().withLength45();

		_cheBuilder = cheModel.createAsc().coveringEveryBlock();

		harness().writeModels(configModel, yardModel, cheModel, invModel);

		// Exactly one row, chosen as the True-flag failure, so the test isolates the effect of the
		// overhang flag.
		TestCase[] testCases = new TestCase[] {
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 4, 2, 1), yardModel.coordinate("BB", 2, 2, 1),  EXPECT_SUCCESS)
		};

		Arrays.stream(testCases).forEach(TestCase::run);
	}

	/**
	 * Same single-row check for 40x45: dispatch (4,2,1) with validation (2,2,1) fails with the
	 * flag true and must pass with it false.
	 */
	@Test
	public void testRuleWithTranstainerDescendingBlockForUnits40x45AllowPartialOverhang45False() {
		ConfigModel configModel = new ConfigModel().withConfig(YardConfig.ALLOW_PARTIAL_OVERHANG_45, false);
		YardModel yardModel = YardModelFactory.oneTranstainerBlock();

		InventoryModel invModel = new InventoryModel(yardModel);
		CheModel cheModel = new CheModel(yardModel);

		ICoordinate originalUnitCoordinate = yardModel.coordinate("BB", 3, 1, 1);
		_originalUfv = invModel.createContainer().withLength40().withCurrentPosition(originalUnitCoordinate);
		_otherUfv = invModel.createContainer().withLength45();

		_cheBuilder = cheModel.createAsc().coveringEveryBlock();

		harness().writeModels(configModel, yardModel, cheModel, invModel);

		TestCase[] testCases = new TestCase[] {
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 4, 2, 1), yardModel.coordinate("BB", 2, 2, 1),  EXPECT_SUCCESS)
		};

		Arrays.stream(testCases).forEach(TestCase::run);
	}

	/**
	 * For 45x20 the flipped row goes in the other direction: dispatch at (2,2,1), validate at
	 * (4,2,1). It fails in the True table and must pass here.
	 */
	@Test
	public void testRuleWithTranstainerDescendingBlockForUnits45x20AllowPartialOverhang45False() {
		ConfigModel configModel = new ConfigModel().withConfig(YardConfig.ALLOW_PARTIAL_OVERHANG_45, false);
		YardModel yardModel = YardModelFactory.oneTranstainerBlock();

		InventoryModel invModel = new InventoryModel(yardModel);
		CheModel cheModel = new CheModel(yardModel);

		ICoordinate originalUnitCoordinate = yardModel.coordinate("BB", 3, 1, 1);
		_originalUfv = invModel.createContainer().withLength45().withCurrentPosition(originalUnitCoordinate);
		_otherUfv = invModel.createContainer().withLength20();

		_cheBuilder = cheModel.createAsc().coveringEveryBlock();

		harness().writeModels(configModel, yardModel, cheModel, invModel);

		TestCase[] testCases = new TestCase[] {
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 4, 2, 1),  EXPECT_SUCCESS)
		};

		Arrays.stream(testCases).forEach(TestCase::run);
	}

	/**
	 * The 45x40 counterpart of the previous test. It uses the same (2,2,1) to (4,2,1) pair, which
	 * fails with the flag true.
	 */
	@Test
	public void testRuleWithTranstainerDescendingBlockForUnits45x40AllowPartialOverhang45False() {
		ConfigModel configModel = new ConfigModel().withConfig(YardConfig.ALLOW_PARTIAL_OVERHANG_45, false);
		YardModel yardModel = YardModelFactory.oneTranstainerBlock();

		InventoryModel invModel = new InventoryModel(yardModel);
		CheModel cheModel = new CheModel(yardModel);

		ICoordinate originalUnitCoordinate = yardModel.coordinate("BB", 3, 1, 1);
		_originalUfv = invModel.createContainer().withLength45().withCurrentPosition(originalUnitCoordinate);
		_otherUfv = invModel.createContainer().withLength40();

		_cheBuilder = cheModel.createAsc().coveringEveryBlock();

		harness().writeModels(configModel, yardModel, cheModel, invModel);

		TestCase[] testCases = new TestCase[] {
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 4, 2, 1),  EXPECT_SUCCESS)
		};

		Arrays.stream(testCases).forEach(TestCase::run);
	}

	/**
	 * For 45x45 the flipped row is dispatch (4,2,1) with validation (2,2,1), which fails in the
	 * True table. The other 45x45 True failures are not rechecked with the flag false.
	 */
	@Test
	public void testRuleWithTranstainerDescendingBlockForUnits45x45AllowPartialOverhang45False() {
		ConfigModel configModel = new ConfigModel().withConfig(YardConfig.ALLOW_PARTIAL_OVERHANG_45, false);
		YardModel yardModel = YardModelFactory.oneTranstainerBlock();

		InventoryModel invModel = new InventoryModel(yardModel);
		CheModel cheModel = new CheModel(yardModel);

		ICoordinate originalUnitCoordinate = yardModel.coordinate("BB", 3, 1, 1);
		_originalUfv = invModel.createContainer().withLength45().withCurrentPosition(originalUnitCoordinate);
		_otherUfv = invModel.createContainer().withLength45();

		_cheBuilder = cheModel.createAsc().coveringEveryBlock();

		harness().writeModels(configModel, yardModel, cheModel, invModel);

		TestCase[] testCases = new TestCase[] {
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("BB", 4, 2, 1), yardModel.coordinate("BB", 2, 2, 1),  EXPECT_SUCCESS)
		};

		Arrays.stream(testCases).forEach(TestCase::run);
	}

	/**
	 * The same 40x45 setup on an ascending block, named "AB". Against the descending table the
	 * direction flips: dispatch (4,2,1) with validation (2,2,1) now passes, and dispatch (2,2,1)
	 * with validation (4,2,1) now fails.
	 */
	@Test
	public void testRuleWithTranstainerAscendingBlockForUnits40x45AllowPartialOverhang45True() {
		ConfigModel configModel = new ConfigModel().withConfig(YardConfig.ALLOW_PARTIAL_OVERHANG_45, true);
		YardModel yardModel = YardModelFactory.oneTranstainerBlockAscending();

		InventoryModel invModel = new InventoryModel(yardModel);
		CheModel cheModel = new CheModel(yardModel);

		ICoordinate originalUnitCoordinate = yardModel.coordinate("AB", 3, 1, 1);
		_originalUfv = invModel.createContainer().withLength40().withCurrentPosition(originalUnitCoordinate);
		_otherUfv = invModel.createContainer().withLength45();

		_cheBuilder = cheModel.createAsc().coveringEveryBlock();

		harness().writeModels(configModel, yardModel, cheModel, invModel);

		// The last row, dispatch (2,2,1) with validation (4,2,1), is the ascending-block
		// counterpart of the descending rows that the flag affects; the False variant below
		// expects it to pass.
		TestCase[] testCases = new TestCase[] {
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("AB", 2, 2, 1), yardModel.coordinate("AB", 5, 3, 1),  EXPECT_SUCCESS),
					new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("AB", 2, 2, 1), yardModel.coordinate("AB", 2, 2, 1),  EXPECT_FAIL),
					new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("AB", 2, 2, 1), yardModel.coordinate("AB", 2, 2, 2),  EXPECT_FAIL),
					new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("AB", 2, 2, 1), yardModel.coordinate("AB", 1, 2, 1),  EXPECT_FAIL),
					new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("AB", 4, 2, 1), yardModel.coordinate("AB", 2, 2, 1),  EXPECT_SUCCESS),
					new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("AB", 4, 2, 1), yardModel.coordinate("AB", 2, 1, 1),  EXPECT_SUCCESS),
					new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("AB", 2, 2, 1), yardModel.coordinate("AB", 3, 2, 1),  EXPECT_FAIL),
					new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("AB", 2, 2, 1), yardModel.coordinate("AB", 2, 1, 1),  EXPECT_SUCCESS),
					new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("AB", 2, 2, 1), yardModel.coordinate("AB", 2, 3, 1),  EXPECT_SUCCESS),
					new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("AB", 2, 2, 1), yardModel.coordinate("AB", 4, 2, 1),  EXPECT_FAIL)
		};

		Arrays.stream(testCases).forEach(TestCase::run);
	}

	/**
	 * Identical to the previous test except for the flag. Every row matches the True table except
	 * the last, so that row carries the whole flag effect on the ascending block.
	 */
	@Test
	public void testRuleWithTranstainerAscendingBlockForUnits40x45AllowPartialOverhang45False() {
		ConfigModel configModel = new ConfigModel().withConfig(YardConfig.ALLOW_PARTIAL_OVERHANG_45, false);
		YardModel yardModel = YardModelFactory.oneTranstainerBlockAscending();

		InventoryModel invModel = new InventoryModel(yardModel);
		CheModel cheModel = new CheModel(yardModel);

		ICoordinate originalUnitCoordinate = yardModel.coordinate("AB", 3, 1, 1);
		_originalUfv = invModel.createContainer().withLength40().withCurrentPosition(originalUnitCoordinate);
		_otherUfv = invModel.createContainer().withLength45();

		_cheBuilder = cheModel.createAsc().coveringEveryBlock();

		harness().writeModels(configModel, yardModel, cheModel, invModel);

		// The last row now expects success. All other rows, including the (1,2,1) and (3,2,1)
		// failures, are unchanged by the flag.
		TestCase[] testCases = new TestCase[] {
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("AB", 2, 2, 1), yardModel.coordinate("AB", 5, 3, 1),  EXPECT_SUCCESS),
					new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("AB", 2, 2, 1), yardModel.coordinate("AB", 2, 2, 1),  EXPECT_FAIL),
					new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("AB", 2, 2, 1), yardModel.coordinate("AB", 2, 2, 2),  EXPECT_FAIL),
					new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("AB", 2, 2, 1), yardModel.coordinate("AB", 1, 2, 1),  EXPECT_FAIL),
					new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("AB", 4, 2, 1), yardModel.coordinate("AB", 2, 2, 1),  EXPECT_SUCCESS),
					new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("AB", 4, 2, 1), yardModel.coordinate("AB", 2, 1, 1),  EXPECT_SUCCESS),
					new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("AB", 2, 2, 1), yardModel.coordinate("AB", 3, 2, 1),  EXPECT_FAIL),
					new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("AB", 2, 2, 1), yardModel.coordinate("AB", 2, 1, 1),  EXPECT_SUCCESS),
					new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("AB", 2, 2, 1), yardModel.coordinate("AB", 2, 3, 1),  EXPECT_SUCCESS),
					new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("AB", 2, 2, 1), yardModel.coordinate("AB", 4, 2, 1),  EXPECT_SUCCESS)
		};

		Arrays.stream(testCases).forEach(TestCase::run);
	}

	/**
	 * A straddle block with two 45 units. withRandom chooses the overhang flag, but every
	 * expectation is fixed, so each row must hold for whichever value is picked.
	 */
	@Test
	public void testRuleWithStraddleDescendingBlockForUnits45x45AllowPartialOverhang45Random() {
		// The random flag value is written with the other models, like a fixed value would be.
		ConfigModel configModel = new ConfigModel().withRandom(YardConfig.ALLOW_PARTIAL_OVERHANG_45);
		YardModel yardModel = YardModelFactory.smallStraddleBlock();

		InventoryModel invModel = new InventoryModel(yardModel);
		CheModel cheModel = new CheModel(yardModel);

		ICoordinate originalUnitCoordinate = yardModel.coordinate("A", 3, 1, 1);
		_originalUfv = invModel.createContainer().withLength45().withCurrentPosition(originalUnitCoordinate);
		_otherUfv = invModel.createContainer().withLength45();

		_cheBuilder = cheModel.createAsc().coveringEveryBlock();

		harness().writeModels(configModel, yardModel, cheModel, invModel);

		// On this block the second index carries the effect. Dispatch (2,2,1) blocks validation at
		// (2,3,1) but not at (2,4,1). Validation at (1,2,1) and (3,2,1) passes, so the first index
		// changes nothing here. Dispatch (1,3,1) blocks validation at (1,2,1).
		TestCase[] testCases = new TestCase[] {
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("A", 2, 2, 1), yardModel.coordinate("A", 4, 3, 1),  EXPECT_SUCCESS),
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("A", 2, 2, 1), yardModel.coordinate("A", 2, 2, 1),  EXPECT_FAIL),
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("A", 2, 2, 1), yardModel.coordinate("A", 2, 2, 2),  EXPECT_FAIL),
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("A", 1, 3, 1), yardModel.coordinate("A", 1, 2, 1),  EXPECT_FAIL),
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("A", 2, 4, 1), yardModel.coordinate("A", 2, 2, 1),  EXPECT_SUCCESS),
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("A", 2, 2, 1), yardModel.coordinate("A", 2, 3, 1),  EXPECT_FAIL),
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("A", 2, 2, 1), yardModel.coordinate("A", 2, 4, 1),  EXPECT_SUCCESS),
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("A", 2, 2, 1), yardModel.coordinate("A", 1, 2, 1),  EXPECT_SUCCESS),
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("A", 2, 2, 1), yardModel.coordinate("A", 3, 2, 1),  EXPECT_SUCCESS)
		};

		Arrays.stream(testCases).forEach(TestCase::run);
	}

	/**
	 * The ascending straddle variant uses exactly the same rows and expectations as the descending
	 * one, so block direction does not change these outcomes.
	 */
	@Test
	public void testRuleWithStraddleAscendingBlockForUnits45x45AllowPartialOverhang45Random() {
		ConfigModel configModel = new ConfigModel().withRandom(YardConfig.ALLOW_PARTIAL_OVERHANG_45);
		YardModel yardModel = YardModelFactory.smallStraddleBlockAscending();

		InventoryModel invModel = new InventoryModel(yardModel);
		CheModel cheModel = new CheModel(yardModel);

		ICoordinate originalUnitCoordinate = yardModel.coordinate("A", 3, 1, 1);
		_originalUfv = invModel.createContainer().withLength45().withCurrentPosition(originalUnitCoordinate);
		_otherUfv = invModel.createContainer().withLength45();

		_cheBuilder = cheModel.createAsc().coveringEveryBlock();

		harness().writeModels(configModel, yardModel, cheModel, invModel);

		TestCase[] testCases = new TestCase[] {
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("A", 2, 2, 1), yardModel.coordinate("A", 4, 3, 1),  EXPECT_SUCCESS),
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("A", 2, 2, 1), yardModel.coordinate("A", 2, 2, 1),  EXPECT_FAIL),
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("A", 2, 2, 1), yardModel.coordinate("A", 2, 2, 2),  EXPECT_FAIL),
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("A", 1, 3, 1), yardModel.coordinate("A", 1, 2, 1),  EXPECT_FAIL),
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("A", 2, 4, 1), yardModel.coordinate("A", 2, 2, 1),  EXPECT_SUCCESS),
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("A", 2, 2, 1), yardModel.coordinate("A", 2, 3, 1),  EXPECT_FAIL),
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("A", 2, 2, 1), yardModel.coordinate("A", 2, 4, 1),  EXPECT_SUCCESS),
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("A", 2, 2, 1), yardModel.coordinate("A", 1, 2, 1),  EXPECT_SUCCESS),
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("A", 2, 2, 1), yardModel.coordinate("A", 3, 2, 1),  EXPECT_SUCCESS)
		};

		Arrays.stream(testCases).forEach(TestCase::run);
	}

	/**
	 * Straddle block, original 40 and other 45, with the flag again random. Every row dispatches
	 * to (1,3,1) and varies only the validation's second index.
	 */
	@Test
	public void testRuleWithStraddleDescendingBlockForUnits40x45AllowPartialOverhang45Random() {
		ConfigModel configModel = new ConfigModel().withRandom(YardConfig.ALLOW_PARTIAL_OVERHANG_45);
		YardModel yardModel = YardModelFactory.smallStraddleBlock();

		InventoryModel invModel = new InventoryModel(yardModel);
		CheModel cheModel = new CheModel(yardModel);

		// The original's current position uses a different second index than the straddle 45x45
		// tests. The rows still validate at their own coordinates.
		ICoordinate originalUnitCoordinate = yardModel.coordinate("A", 3, 3, 1);
		_originalUfv = invModel.createContainer().withLength40().withCurrentPosition(originalUnitCoordinate);
		_otherUfv = invModel.createContainer().withLength45();

		_cheBuilder = cheModel.createAsc().coveringEveryBlock();

		harness().writeModels(configModel, yardModel, cheModel, invModel);

		// Against a dispatch at (1,3,1), validation fails at the neighbouring second-index values
		// 2 and 4 and passes at 1 and 5. The blocked range is symmetric, one step on each side.
		TestCase[] testCases = new TestCase[] {
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("A", 1, 3, 1), yardModel.coordinate("A", 1, 2, 1),  EXPECT_FAIL),
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("A", 1, 3, 1), yardModel.coordinate("A", 1, 1, 1),  EXPECT_SUCCESS),
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("A", 1, 3, 1), yardModel.coordinate("A", 1, 4, 1),  EXPECT_FAIL),
				new AutomatedYardCraneDispatchRuleSaTestSuite.TestCase(yardModel.coordinate("A", 1, 3, 1), yardModel.coordinate("A", 1, 5, 1),  EXPECT_SUCCESS)
		};

		Arrays.stream(testCases).forEach(TestCase::run);
	}

	/**
	 * Both units start at yard positions, with the other unit at a third index of 2. The row then
	 * dispatches the other unit to (2,2,1) and validates the original at (3,1,1), expecting
	 * failure, although those coordinates differ in two indexes.
	 */
	@Test
	public void testRuleWithTranstainerDescendingBlockForUnits20x45AllowPartialOverhang45TrueWithUfvPositionable() {
		ConfigModel configModel = new ConfigModel().withConfig(YardConfig.ALLOW_PARTIAL_OVERHANG_45, true);
		YardModel yardModel = YardModelFactory.oneTranstainerBlock();

		InventoryModel invModel = new InventoryModel(yardModel);
		CheModel cheModel = new CheModel(yardModel);

		ICoordinate originalUnitCoordinate = yardModel.coordinate("BB", 1, 4, 1);
		// Unlike the other tests, the other unit gets a current position. Its positionable record
		// therefore exists in the yard independently of the dispatched instruction.
		ICoordinate otherUnitCoordinate = yardModel.coordinate("BB", 4, 1, 2);

		_originalUfv = invModel.createContainer().withLength20().withCurrentPosition(originalUnitCoordinate);
		_otherUfv = invModel.createContainer().withLength45().withCurrentPosition(otherUnitCoordinate);

		_cheBuilder = cheModel.createAsc().coveringEveryBlock();

		harness().writeModels(configModel, yardModel, cheModel, invModel);

		// Built with the short TestCase form; the qualified form in the other tests resolves to
		// the same inner class.
		TestCase[] testCases = new TestCase[] {
				new TestCase(yardModel.coordinate("BB", 2, 2, 1), yardModel.coordinate("BB", 3, 1, 1),   EXPECT_FAIL)
		};

		Arrays.stream(testCases).forEach(TestCase::run);
	}
	
	/**
	 * Checks which work-assignment statuses the rule treats as an active dispatch, reusing one
	 * work instruction for the whole test. Each update builds on the previous one, so the steps
	 * must stay in this order.
	 */
	@Test
	public void testPositionablesWithInactiveWa() {
		// Turns on debug logging for the rule so its decisions show in the test log. Nothing in
		// the test resets it afterwards.
		LogUtils.setLogLevel(AutomatedYardCraneDispatchRule.class, Level.DEBUG);
		YardModel yardModel = YardModelFactory.oneTranstainerBlock();

		InventoryModel inventoryModel = new InventoryModel(yardModel);
		CheModel cheModel = new CheModel(yardModel);

		ICoordinate originalUnitFromCoordinate = yardModel.coordinate("BB", 1, 1, 1);
		ICoordinate otherUnitFromCoordinate = yardModel.coordinate("BB", 4, 1, 1);

		_originalUfv = inventoryModel.createContainer().withLength40().withCurrentPosition(originalUnitFromCoordinate);
		_otherUfv = inventoryModel.createContainer().withLength40().withCurrentPosition(otherUnitFromCoordinate);

		_cheBuilder = cheModel.createAsc().coveringEveryBlock();

		// No ConfigModel is written here, so this test does not set the overhang flag itself.
		harness().writeModels(yardModel, inventoryModel, cheModel);

		ICoordinate originalUnitToCoordinate = yardModel.coordinate("BB", 3, 1, 1);
		ICoordinate otherUnitToCoordinate = yardModel.coordinate("BB", 2, 1, 1);
		// The work instruction starts as PLANNED and has no work assignment. createWiForUfv
		// returns its gkey, which the later steps use to find both the instruction and its
		// positionable.
		Long wiGkey = createWiForUfv(_otherUfv, otherUnitToCoordinate, WiMoveStageEnum.PLANNED);
		// First check: with nothing dispatched the validation passes. The instruction's key must
		// still appear among the positionables of the intruder stacks, and it must not count as an
		// active dispatch.
		session().openAndRun(() -> {
			IYardStowRequest results = performAutomatedYardCraneDispatchValidation(_originalUfv, originalUnitFromCoordinate);
			Assert.assertTrue(results.isSuccess());
			List<IPositionable> positionables = getPositionables(results);
			isYardCraneDispatchedWithActiveWa(wiGkey, positionables, false);
		});
		// Must run before any status update. updateWiWaMoveStatus asserts that the instruction
		// already has a work assignment, and only this call creates one.
		dispatchWiToChe(wiGkey, _cheBuilder);
		// ABORTED with CARRY_UNDERWAY: the validation still passes and the assignment does not
		// count as active.
		updateWiWaMoveStatus(wiGkey, WaStatusEnum.ABORTED, WiMoveStageEnum.CARRY_UNDERWAY);
		session().openAndRun(() -> {
			IYardStowRequest results = performAutomatedYardCraneDispatchValidation(_originalUfv, originalUnitFromCoordinate);
			Assert.assertTrue(results.isSuccess());
			List<IPositionable> positionables = getPositionables(results);
			isYardCraneDispatchedWithActiveWa(wiGkey, positionables, false);
		});
		// UNKNOWN with the same move stage: of the three statuses tried, this is the only one the
		// test expects to block validation and to report as active.
		updateWiWaMoveStatus(wiGkey, WaStatusEnum.UNKNOWN, WiMoveStageEnum.CARRY_UNDERWAY);
		session().openAndRun(() -> {
			IYardStowRequest results = performAutomatedYardCraneDispatchValidation(_originalUfv, originalUnitFromCoordinate);
			Assert.assertTrue(results.isFailure());
			// Beyond isFailure, the failure must carry this specific error key, so a failure
			// raised for another reason does not satisfy the test.
			Assert.assertTrue(results.hasError(YardPropertyKeys.YARD_STOW_ASC_DISPATCHED_TO_MOVE_IN_THIS_OR_OVERHANGING_STACK));
			List<IPositionable> positionables = getPositionables(results);
			isYardCraneDispatchedWithActiveWa(wiGkey, positionables, true);
		});
		// REJECTED: the validation passes again, showing that an instruction already counted as
		// active can stop blocking once its status changes.
		updateWiWaMoveStatus(wiGkey, WaStatusEnum.REJECTED, WiMoveStageEnum.CARRY_UNDERWAY);
		session().openAndRun(() -> {
			IYardStowRequest results = performAutomatedYardCraneDispatchValidation(_originalUfv, originalUnitFromCoordinate);
			Assert.assertTrue(results.isSuccess());
			List<IPositionable> positionables = getPositionables(results);
			isYardCraneDispatchedWithActiveWa(wiGkey, positionables, false);
		});		
	}

	/**
	 * Derives the positionables the rule would examine from a finished validation result. Must be
	 * called inside an open session, as each call site does.
	 */
	@NotNull
	private List<IPositionable> getPositionables(@NotNull final IYardStowRequest inResults) {
		AutomatedYardCraneDispatchRule dispatchRule = new AutomatedYardCraneDispatchRule();
		// A fresh rule instance is enough here, since the stack gkeys come entirely from the
		// validation result passed in.
		List<Long> stackGkeys = dispatchRule.getOverhangAndIntruderStackGkeys(inResults);
		// An empty stack list would make the later key lookup meaningless, so the helper fails
		// early instead of returning an empty list.
		Assert.assertFalse(stackGkeys.isEmpty());
		return dispatchRule.getPositionablesForYardStacks(stackGkeys);
	}

	/**
	 * Changes the instruction's move stage and then its work assignment's status inside its own
	 * session. Callers run it between validation sessions, so each validation sees the updated
	 * values.
	 */
	private void updateWiWaMoveStatus(@NotNull final Long inWiGkey, @NotNull final WaStatusEnum inWaStatusEnum, @NotNull final WiMoveStageEnum inWiMoveStageEnum) {
		session().openAndRun(() -> {
			WorkInstruction wi = WorkInstruction.hydrate(inWiGkey);
			Assert.assertNotNull(wi);
			// The move stage is updated first, on the instruction itself. The status is then set
			// on the assignment reached through the instruction, which must already exist.
			wi.updateWiMoveStage(inWiMoveStageEnum);
			WorkAssignment wa = wi.getWiCheWorkAssignment();
			Assert.assertNotNull(wa);
			wa.setWorkassignmentStatusEnum(inWaStatusEnum);
		});
	}
	
	/**
	 * Despite its name it returns nothing. It asserts the rule's active-dispatch answer for the
	 * record whose key equals inGkey, and it fails if no such record is present.
	 */
	private void isYardCraneDispatchedWithActiveWa(@NotNull final Long inGkey, @NotNull final List<IPositionable> inPositionables, @NotNull final Boolean inExpectSuccess) {
		AutomatedYardCraneDispatchRule dispatchRule = new AutomatedYardCraneDispatchRule();
		boolean recordPresent = false;
		for (IPositionable positionable : inPositionables) {
			// Matches the positionable key against the work instruction gkey. If several records
			// share that key, each one is asserted, not only the first.
			if (inGkey.equals(positionable.getKey())) {
				recordPresent = true;
				if (inExpectSuccess) {
					Assert.assertTrue(dispatchRule.isYardCraneDispatchedWithActiveWa(positionable));
				} else {
					Assert.assertFalse(dispatchRule.isYardCraneDispatchedWithActiveWa(positionable));
				}
			}
		}
		// This guard makes a missing record fail the test. Without it, a list lacking the key
		// would pass silently, because no assertion inside the loop would run.
		Assert.assertTrue("Expecting the key to be present in the list", recordPresent);
	}
	
	/**
	 * Performs one table row. It creates and dispatches a FETCH_UNDERWAY instruction for the other
	 * unit at inDispatchOtherToCoordinate, validates the original unit at
	 * inRunValidationForCoordinate in a new session, asserts the expected outcome, and always
	 * deletes the instruction.
	 */
	private void dispatchOtherThenRunRuleAndAssert(final UfvBuilder inOriginalUfv, final ICoordinate inRunValidationForCoordinate,
												   final UfvBuilder inOtherUfv, final ICoordinate inDispatchOtherToCoordinate,
												   final CheBuilder inCheBuilder, final boolean inExpectRuleSuccess) {
		// FETCH_UNDERWAY differs from the PLANNED stage used in the status test, and it is what
		// every table row is checked against.
		Long wiGkey = createWiForUfv(inOtherUfv, inDispatchOtherToCoordinate, WiMoveStageEnum.FETCH_UNDERWAY);
		// Dispatch happens in its own session before validation, so the validation session sees
		// the instruction already linked to a work assignment.
		dispatchWiToChe(wiGkey, inCheBuilder);

		// The finally block removes the instruction even when the assertion fails. Otherwise it
		// would remain dispatched and could make later rows in the same test fail.
		try {
			session().openAndRun(() -> {

				IYardStowRequest results = performAutomatedYardCraneDispatchValidation(inOriginalUfv, inRunValidationForCoordinate);

				// A success expectation checks isSuccess. A failure expectation checks only for
				// the specific error key, so a failure with any other key would not satisfy it.
				if (inExpectRuleSuccess) {
					Assert.assertTrue("Expected validation success, however validation failed! " +
									"Dispatch To From Coordinate: " + inDispatchOtherToCoordinate +
									", Validation Coordinate: " + inRunValidationForCoordinate,
							results.isSuccess());
				} else {
					// Both messages include the two coordinates, so a failing row in a long table
					// can be identified from the assertion text alone.
					Assert.assertTrue("Expected validation failure, however validation succeeded! " +
									"Dispatch To From Coordinate: " + inDispatchOtherToCoordinate +
									", Validation Coordinate: " + inRunValidationForCoordinate,
							results.hasError(YardPropertyKeys.YARD_STOW_ASC_DISPATCHED_TO_MOVE_IN_THIS_OR_OVERHANGING_STACK));
				}
			});
		} finally {
			// Deletes by gkey in a separate session after validation.
			deleteWorkInstruction(wiGkey);
		}
	}

	/**
	 * Builds a dispatcher-mode validator, limits it to this one rule, and requests validation of
	 * the unit at the coordinate's bin. Because only one rule runs, errors from other stow rules
	 * cannot change the result.
	 */
	@NotNull
	private IYardStowRequest performAutomatedYardCraneDispatchValidation(final @NotNull UfvBuilder inOriginalUfv,
																		 final @NotNull  ICoordinate inRunValidationForCoordinate) {
		// The validator factory is asked for the dispatcher variant. Each call builds a new
		// validator, so no request or rule carries over between validations.
		IDispatchYardStowValidator validator = getValidatorFactory().createForDispatcher();
		// useSingleRule restricts the run to a new AutomatedYardCraneDispatchRule, so the outcome
		// reflects only that rule.
		validator.useSingleRule(new AutomatedYardCraneDispatchRule());
		// The request takes the unit's gkey and the bin gkey of the coordinate. The original
		// unit's current position is not used for this request.
		validator.addRequestForUfv(inOriginalUfv.getUfvGkey(), inRunValidationForCoordinate.getBinGkey(), 1L);

		IYardStowRequest results = validator.runValidation();
		return results;
	}

	/**
	 * Creates a work assignment for the CHE and marks the instruction as dispatched, inside one
	 * session. This is the step that turns a planned instruction into one the rule can treat as a
	 * crane dispatch.
	 */
	private void dispatchWiToChe(Long inWiGkey, CheBuilder inCheBuilder) {
		session().openAndRun(() -> {
			// Both entities are loaded by gkey, so the instruction and the CHE must already be
			// persisted when this runs.
			WorkInstruction wi = (WorkInstruction) getEntity(WorkInstruction.class, inWiGkey);
			Che che = (Che) getEntity(Che.class, inCheBuilder.getCheGkey());
			//Create the WA
			WorkAssignment wa = WorkAssignment.create(che);
			// Now associate the WI in WA and dispatch it.
			wi.updateWiEcStateDispatch(true);
			wi.updateWiCheWorkAssignment(wa);
		});
	}

	/**
	 * Removes the work instruction through the Hibernate API in its own session. Each table row
	 * calls it from its finally block.
	 */
	protected void deleteWorkInstruction(@NotNull Long inWiGkey) {
		session().openAndRun(() -> {
			WorkInstruction wi = (WorkInstruction) getEntity(WorkInstruction.class, inWiGkey);
			getHibernateApi().delete(wi);
		});
	}

	/**
	 * Dispatches the other unit to the WI coordinate, then validates the original unit at the validation coordinate.
	 */
	private class TestCase {

		/**
		 * Coordinate the other unit's work instruction is dispatched to. It is the first
		 * constructor argument in every table row.
		 */
		private ICoordinate _wiCoordinate;
		/**
		 * Coordinate at which the original unit is validated. It is the second constructor
		 * argument in every table row.
		 */
		private ICoordinate _validationCoordinate;
		/**
		 * True means the row expects isSuccess; false means it expects the dispatched-to-move
		 * error key.
		 */
		private boolean _expectSuccess;

		/**
		 * Stores only the coordinates and the expectation. The units and CHE are read from the
		 * outer fields when run() executes, not when the row is built.
		 */
		TestCase(ICoordinate inWiCoordinate, ICoordinate inValidationCoordinate, boolean inExpectSuccess) {
			_wiCoordinate = inWiCoordinate;
			_validationCoordinate = inValidationCoordinate;
			_expectSuccess = inExpectSuccess;
		}

		/**
		 * Passes the outer test's current builders to the shared row routine. Rows must therefore
		 * run after the test has assigned its fields, as every test does.
		 */
		public void run() {
			dispatchOtherThenRunRuleAndAssert(_originalUfv,
					_validationCoordinate,
					_otherUfv,
					_wiCoordinate,
					_cheBuilder,
					_expectSuccess);
		}
	}
}
