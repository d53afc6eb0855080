package com.talbero.yard.testharness;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.eventbus.Subscribe;
import com.talbero.argo.testharness.BaseTestFixture;
import com.talbero.argo.testharness.PurgeGroup;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.framework.util.resolver.N4Resolver;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import org.apache.log4j.Logger;

/**
 * <p>
 * Test fixture that takes a {@link TrackPlanModel} and creates the appropriate
 * Bin Model entries. Depends on YardFixture.
 * </p>
 *
 * @see YardFixture
 */
public class TrackPlanFixture extends BaseTestFixture implements N4Resolver{

	/**
	 * Single shared instance; the private constructor keeps other code from creating a second
	 * fixture.
	 */
	public static final TrackPlanFixture INSTANCE = new TrackPlanFixture();

	private static final Logger LOGGER = Logger.getLogger(TrackPlanFixture.class);

	private TrackPlanFixture(){}

	@Override
	public List<TestFixture> getDependencies() {
		// The yard must exist first, because the writer reads the thread yard's bin model.
		return ImmutableList.of(YardFixture.INSTANCE);
	}

	/**
	 * Runs whenever a TrackPlanModel is posted; a second post of the same model throws from
	 * setWritten.
	 */
	@Subscribe
	public void writeWiModel(TrackPlanModel inModel) throws InterruptedException, TimeoutException, ExecutionException {
		//This will go through the TrackPlanModel and setup all the TrackPlan entities.
		new TrackPlanModelWriter(inModel, harness().getUserForYard()).writeModelToDatabase();
	}

	@Override
	public Set<PurgeGroup> getPurgeGroups(){
		// Track plan entities are purged together with the yard data.
		return ImmutableSet.of(PurgeGroup.YARD);
	}

}
