/*
 * Checks that stow validations run in parallel threads give the same results as expected when run
 * alone. Each test builds a yard and its containers, writes them through the harness, then submits
 * one task per target position to a fixed thread pool. Each task builds its own validator inside
 * its own session through basicValidate. The futures come back in the order the tasks were added,
 * so each result is checked by its index against the violations expected for that target.
 */
package com.talbero.yard.business.stow2;

import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.argo.testharness.config.ConfigModel;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.yard.YardConfig;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.layout.ICoordinate;
import com.talbero.yard.business.stow2.rules.ReeferInNonReeferSlotRule;
import com.talbero.yard.business.stow2.validator.DefaultYardStowValidatorFactory;
import com.talbero.yard.business.stow2.validator.IDispatchYardStowValidator;
import com.talbero.yard.testharness.YardModel;
import com.talbero.yard.testharness.YardModelFactory;
import com.talbero.yard.testharness.inventory.InventoryModel;
import com.talbero.yard.testharness.inventory.UfvBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.IntStream;

import org.junit.Test;

public class YardStowValidatorConcurrencySaTestSuite extends BaseN4Test implements YardStowValidatorMixin {

	@Test
	public void testConcurentValidatorsAcrossOneBlock() throws Exception {
		// Allows partial overhang for 45 ft units; this config is written together with the
		// inventory below.
		ConfigModel configModel = new ConfigModel()
				.withConfig(YardConfig.ALLOW_PARTIAL_OVERHANG_45, Boolean.TRUE);

		YardModel yardModel = YardModelFactory.oneTranstainerBlock();
		InventoryModel invModel = new InventoryModel(yardModel);

		// range(1, 5) yields 1 to 4, so each of second values 7, 5 and 3 gets a 40, 20 or 45 ft
		// container at third values 1 to 4, last value 1.
		IntStream.range(1, 5).forEach(inCell -> {
			invModel.createContainer().withLength40().withCurrentPosition(yardModel.coordinate("BB", 7, inCell, 1));
			invModel.createContainer().withLength20().withCurrentPosition(yardModel.coordinate("BB", 5, inCell, 1));
			invModel.createContainer().withLength45().withCurrentPosition(yardModel.coordinate("BB", 3, inCell, 1));
		});

		// These units get no position; they are only the units being stowed. The same builders are
		// reused by several tasks at once.
		UfvBuilder simpleStowUnit = invModel.createContainer().withLength20();
		UfvBuilder reeferStowUnit = invModel.createContainer().withLength20().withReefer();
		UfvBuilder stowUnit40ft = invModel.createContainer().withLength40();

		// Written before any task runs, so every validation reads the same stored layout and
		// config.
		harness().writeModels(configModel, invModel);

		// Same position as the 20 ft container placed at cell 1 by the loop, so the first task
		// expects a slot occupied violation.
		ICoordinate targetA = yardModel.coordinate("BB", 5, 1, 1);
		ICoordinate targetB = yardModel.coordinate("BB", 5, 2, 3);
		ICoordinate targetC = yardModel.coordinate("BB", 5, 3, 2);
		ICoordinate targetD = yardModel.coordinate("BB", 1, 4, 2);
		ICoordinate targetE = yardModel.coordinate("BB", 5, 4, 2);
		ICoordinate targetF = yardModel.coordinate("BB", 7, 4, 2);
		ICoordinate targetG = yardModel.coordinate("BB", 6, 4, 2);

		// Order matters: futures.get(i) below checks the task added i-th here.
		List<Callable<IYardStowAssertions>> runList = new ArrayList<>();
		runList.add(() -> basicValidate(simpleStowUnit, targetA));
		runList.add(() -> basicValidate(simpleStowUnit, targetB));
		runList.add(() -> basicValidate(simpleStowUnit, targetC));
		runList.add(() -> basicValidate(simpleStowUnit, targetD));
		runList.add(() -> basicValidate(reeferStowUnit, targetE));
		runList.add(() -> basicValidate(stowUnit40ft, targetF));
		runList.add(() -> basicValidate(stowUnit40ft, targetG));

		// One thread per task, so all seven validations can run at the same time.
		ExecutorService executor = Executors.newFixedThreadPool(runList.size());
		try {
			// invokeAll blocks until all tasks finish and keeps task order; get() rethrows any
			// task failure wrapped in ExecutionException.
			List<Future<IYardStowAssertions>> futures = executor.invokeAll(runList);

			// validate stow results
			futures.get(0).get().assertOneViolation(YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED);
			// Nothing is placed at (BB, 5, 2) with last value 2, so a unit at last value 3 has no
			// support.
			futures.get(1).get().assertOneViolation(YardPropertyKeys.YARD_STOW_CONTAINER_FLOATS_NONE_BELOW);
			// Sits directly on the 20 ft container at (BB, 5, 3, 1).
			futures.get(2).get().assertSuccess();
			futures.get(3).get().assertOneViolation(YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH);
			futures.get(4).get().assertOneViolation(YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT);
			// A 40 ft unit on the 40 ft container at (BB, 7, 4, 1).
			futures.get(5).get().assertSuccess();
			futures.get(6).get().assertNumOfViolationType(1, YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH)
								.assertNumOfViolationType(1, YardPropertyKeys.YARD_STOW_CTR_OFFSET_EACH_OTHER)
								.assertTotalNumberOfViolations(2);

		} finally {
			// In finally so the pool's threads are released even when an assertion above fails.
			executor.shutdown();
		}
	}

	@Test
	public void testConcurentValidatorsAcrossTwoBlocks() throws Exception {
		YardModel yardModel = YardModelFactory.twoTranstainerBlocks();
		InventoryModel invModel = new InventoryModel(yardModel);

		// A1 gets 20 ft and A2 gets 40 ft containers at second value 5, third values 1 to 4, last
		// value 1.
		IntStream.range(1, 5).forEach(inCell -> {
			invModel.createContainer().withLength20().withCurrentPosition(yardModel.coordinate("A1", 5, inCell, 1));
			invModel.createContainer().withLength40().withCurrentPosition(yardModel.coordinate("A2", 5, inCell, 1));
		});

		UfvBuilder simpleStowUnit = invModel.createContainer().withLength20();
		UfvBuilder stowUnit40ft = invModel.createContainer().withLength40();

		harness().writeModels(invModel);

		ICoordinate targetA = yardModel.coordinate("A1", 4, 1, 1);
		ICoordinate targetB = yardModel.coordinate("A1", 5, 2, 2);
		ICoordinate targetC = yardModel.coordinate("A1", 5, 3, 1);
		ICoordinate targetD = yardModel.coordinate("A2", 5, 4, 2);
		ICoordinate targetE = yardModel.coordinate("A2", 4, 4, 2);
		ICoordinate targetF = yardModel.coordinate("A2", 5, 4, 3);

		List<Callable<IYardStowAssertions>> runList = new ArrayList<>();
		runList.add(() -> basicValidate(simpleStowUnit, targetA));
		runList.add(() -> basicValidate(simpleStowUnit, targetB));
		runList.add(() -> basicValidate(simpleStowUnit, targetC));
		runList.add(() -> basicValidate(stowUnit40ft, targetD));
		runList.add(() -> basicValidate(stowUnit40ft, targetE));
		runList.add(() -> basicValidate(stowUnit40ft, targetF));

		ExecutorService executor = Executors.newFixedThreadPool(runList.size());

		try {
			List<Future<IYardStowAssertions>> futures = executor.invokeAll(runList);
			
			// validate stow results
			futures.get(0).get().assertSuccess();
			futures.get(1).get().assertSuccess();
			// (A1, 5, 3, 1) already holds a 20 ft container from the loop.
			futures.get(2).get().assertOneViolation(YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED);
			futures.get(3).get().assertSuccess();
			futures.get(4).get().assertNumOfViolationType(1, YardPropertyKeys.YARD_STOW_CTR_FLOATS_IN_HANGER_STACK)
								.assertNumOfViolationType(1, YardPropertyKeys.YARD_STOW_CTR_OFFSET_EACH_OTHER)
								.assertTotalNumberOfViolations(2);
			// Last value 3 over (A2, 5, 4, 1) leaves last value 2 empty, hence the none-below
			// violation.
			futures.get(5).get().assertNumOfViolationType(1, YardPropertyKeys.YARD_STOW_CONTAINER_FLOATS_NONE_BELOW)
								.assertNumOfViolationType(1, YardPropertyKeys.YARD_STOW_CTR_FLOATS_IN_HANGER_STACK)
								.assertTotalNumberOfViolations(2);

		} finally {
			executor.shutdown();
		}
	}

	/**
	 * A new validator is built in each call, each inside the session opened by openAndGet, so no
	 * validator state is shared between threads. The reefer rule is added on top of the factory's
	 * rules, and failOnFirstError is false so all violations are gathered; the tests that expect a
	 * total of 2 depend on this.
	 */
	protected IYardStowAssertions basicValidate(UfvBuilder inUnit, ICoordinate inTarget) {
		return session().openAndGet(() -> {
			IDispatchYardStowValidator validator = new DefaultYardStowValidatorFactory().createForDispatcher();
			validator.addRule(new ReeferInNonReeferSlotRule());
			// The request uses the unit's gkey and the target's bin gkey and first tier index.
			validator.addRequestForUfv(inUnit.getUfvGkey(), inTarget.getBinGkey(), inTarget.getFirstTierIndex());
			validator.setTimeFrame(TimeFrame.CURRENT);
			validator.setFailOnFirstError(false);
			return new YardStowAssertions(validator.runValidations());
		});
	}
}
