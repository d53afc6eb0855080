/*
 * Pins the stack categories that StackCategoryResultBuilder returns, by feeding it EasyMock mocks
 * of the slot, its StackInfo, the container being decked, the containers already in the stack, and
 * DeckingProblemData. Most tests record sequences of return values with times(n) followed by
 * anyTimes or a final bound, so repeated calls to one builder method walk through distinct cases
 * in the order the assertions check them. Several tests use createMockBuilder partial mocks that
 * replace one or two builder methods, so a higher-level method runs for real while its delegates
 * return scripted results. Because bounded sequences are consumed call by call and verify requires
 * them to be used up, the number and order of getter reads the builder makes per call are part of
 * what these tests fix.
 */
package com.talbero.yard.deckingengine.solution;

import static org.easymock.EasyMock.anyObject;
import static org.easymock.EasyMock.anyString;
import static org.easymock.EasyMock.createMock;
import static org.easymock.EasyMock.createMockBuilder;
import static org.easymock.EasyMock.eq;
import static org.easymock.EasyMock.expect;
import static org.easymock.EasyMock.replay;
import static org.easymock.EasyMock.verify;

import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.xps.model.SharedParameters;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.yard.business.decking.DeckingParameterSetType;
import com.talbero.yard.business.decking.StackInfo;
import com.talbero.yard.business.decking.StackInfo.StackCategoryType;
import com.talbero.yard.deckingengine.model.DeckingContainer;
import com.talbero.yard.deckingengine.model.DeckingProblemData;
import com.talbero.yard.deckingengine.model.DeckingSlot;
import com.talbero.yard.deckingengine.model.IDeckingContainer;
import com.talbero.yard.deckingengine.solution.StackCategoryResultBuilder.ContainerAndStackTimeCompare;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Assert;
import org.junit.Test;

/**
 * Each test creates its own mocks and builder, so no state carries from one test to another and
 * they can run in any order.
 */
public class StackCategoryResultBuilderSaTestSuite {

	/**
	 * Checks that a stack whose StackInfo lists no positionables comes out as EMPTY_STACK from the
	 * real determineStackCategory. The container and problem-data mocks are given no behavior and
	 * are never replayed.
	 */
	@Test
	public void testConfirmEmptyStack() {
		StackInfo stackInfo = createMock(StackInfo.class);
		expect(stackInfo.getPositionables()).andReturn(Collections.<IPositionable> emptyList());
		// An expect with no count means exactly once, so verify(stackInfo) fails unless the
		// positionables and the gkey are each read one time during the single call.
		expect(stackInfo.getGKey()).andReturn(1L);
		replay(stackInfo);
		
		DeckingSlot deckingSlot = createMock(DeckingSlot.class);
		// andStubReturn permits any number of getStackInfo calls, and verify does not count them.
		expect(deckingSlot.getStackInfo()).andStubReturn(stackInfo);
		replay(deckingSlot);
		
		DeckingContainer deckingContainer = createMock(DeckingContainer.class);

		DeckingProblemData dpd = createMock(DeckingProblemData.class);
		StackCategoryResultBuilder stackCategoryResultBuilder = new StackCategoryResultBuilder(dpd);
		
		StackCategoryType category = stackCategoryResultBuilder.determineStackCategory(deckingSlot, deckingContainer);
		Assert.assertTrue("Stack Category should be EMPTY_STACK", category == StackCategoryType.EMPTY_STACK);
		verify(stackInfo);
	}
	
	/**
	 * Checks normal flow for when the deckingContainer is planned to the deckingSlot in question.
	 */
	@Test
	public void testStackCategoryForContainerPlannedToSameSlot() {
		StackInfo stackInfo = createMock(StackInfo.class);
		// Gkey 1 equals the planned stack key recorded on the container below, which is the
		// planned-to-this-slot condition this test exercises.
		expect(stackInfo.getGKey()).andStubReturn(1L);
		replay(stackInfo);

		DeckingSlot deckingSlot = createMock(DeckingSlot.class);
		expect(deckingSlot.getStackInfo()).andStubReturn(stackInfo);
		expect(deckingSlot.getTier()).andStubReturn(1L);
		replay(deckingSlot);

		DeckingContainer deckingContainer = createMock(DeckingContainer.class);
		expect(deckingContainer.getPlannedStackKey()).andReturn(1L).anyTimes();
		replay(deckingContainer);

		DeckingProblemData deckingProblemData = createMock(DeckingProblemData.class);

		// Only determineUnplannedStackCategory is replaced, so the real determineStackCategory
		// runs and receives scripted results from it. The mocked method is named by string, so it
		// has to match the builder's method name exactly.
		StackCategoryResultBuilder stackCategoryResultBuilder = createMockBuilder(StackCategoryResultBuilder.class)
				.withConstructor(DeckingProblemData.class).withArgs(deckingProblemData)
				.addMockedMethod("determineUnplannedStackCategory").createMock();

		// Expectations with identical arguments are consumed in recording order: the first call
		// returns EMPTY_STACK, the second PERFECT_MATCH_HEAVY, the third PERFECT_MATCH_LIGHT, and
		// every later call PROBABLE_REHANDLE.
		expect(stackCategoryResultBuilder.determineUnplannedStackCategory(deckingSlot, deckingContainer)).andReturn(StackCategoryType.EMPTY_STACK).times(1);
		expect(stackCategoryResultBuilder.determineUnplannedStackCategory(deckingSlot, deckingContainer)).andReturn(StackCategoryType.PERFECT_MATCH_HEAVY).times(1);
		expect(stackCategoryResultBuilder.determineUnplannedStackCategory(deckingSlot, deckingContainer)).andReturn(StackCategoryType.PERFECT_MATCH_LIGHT).times(1);
		expect(stackCategoryResultBuilder.determineUnplannedStackCategory(deckingSlot, deckingContainer)).andReturn(StackCategoryType.PROBABLE_REHANDLE).anyTimes();

		replay(stackCategoryResultBuilder);
		
		// Execution
		StackCategoryType category = stackCategoryResultBuilder.determineStackCategory(deckingSlot, deckingContainer);
		// The first three calls expect PERFECT_MATCH whatever the unplanned result was (empty,
		// heavy or light), because the container is planned to this very stack.
		Assert.assertTrue("Stack Category should be PERFECT_MATCH", category == StackCategoryType.PERFECT_MATCH);
		
		category = stackCategoryResultBuilder.determineStackCategory(deckingSlot, deckingContainer);
		Assert.assertTrue("Stack Category should be PERFECT_MATCH", category == StackCategoryType.PERFECT_MATCH);
		
		category = stackCategoryResultBuilder.determineStackCategory(deckingSlot, deckingContainer);
		Assert.assertTrue("Stack Category should be PERFECT_MATCH", category == StackCategoryType.PERFECT_MATCH);
		
		category = stackCategoryResultBuilder.determineStackCategory(deckingSlot, deckingContainer);
		// A PROBABLE_REHANDLE from the unplanned path is expected to come through unchanged
		// instead of being raised to PERFECT_MATCH.
		Assert.assertTrue("Stack Category should be PROBABLE_REHANDLE", category == StackCategoryType.PROBABLE_REHANDLE);
		
		verify(stackInfo);
	}

	
	/**
	 * Checks how determineReHandleCategory chooses between an imminent-fetch result and its two
	 * mode-specific delegates. The delegates are replaced, so only the choice itself is under
	 * test.
	 */
	@Test
	public void testDetermineReHandleCategory(){
		StackInfo stackInfo = createMock(StackInfo.class);
		// One imminent fetch move on the first read and zero on later reads. The first call should
		// return BURIED_IMMINENT_FETCH, and the other two should go on to the outbound-mode check.
		expect(stackInfo.getMovesImminentFetch()).andReturn(1L).times(1).andReturn(0L).anyTimes();
		replay(stackInfo);

		DeckingSlot deckingSlot = createMock(DeckingSlot.class);
		expect(deckingSlot.getStackInfo()).andStubReturn(stackInfo);
		replay(deckingSlot);

		DeckingContainer deckingContainer = createMock(DeckingContainer.class);
		// Only two outbound-mode reads are allowed, VESSEL then TRUCK. The first call therefore
		// must not read the mode once it has found the imminent fetch, and a third read would fail
		// as an unexpected call.
		expect(deckingContainer.getOutboundMode()).andReturn(LocTypeEnum.VESSEL).times(1).andReturn(LocTypeEnum.TRUCK).times(1);
		replay(deckingContainer);

		DeckingProblemData deckingProblemData = createMock(DeckingProblemData.class);

		StackCategoryResultBuilder stackCategoryResultBuilder = createMockBuilder(StackCategoryResultBuilder.class)
				.withConstructor(DeckingProblemData.class)
				.withArgs(deckingProblemData)
				.addMockedMethod("determineVesselRailCategory")
				.addMockedMethod("determineNonVesselRailCategory")
				.createMock();
		// Each delegate may be called once. The VESSEL call should go to
		// determineVesselRailCategory and return its MIXED_STACK, and the TRUCK call should go to
		// determineNonVesselRailCategory and return its PERFECT_MATCH_HEAVY.
		expect(stackCategoryResultBuilder.determineVesselRailCategory(deckingSlot, deckingContainer)).andReturn(StackCategoryType.MIXED_STACK).times(1);
		expect(stackCategoryResultBuilder.determineNonVesselRailCategory(deckingSlot, deckingContainer)).andReturn(StackCategoryType.PERFECT_MATCH_HEAVY).times(1);

		replay(stackCategoryResultBuilder);
		
		StackCategoryType category = stackCategoryResultBuilder.determineReHandleCategory(deckingSlot, deckingContainer);
		Assert.assertTrue("Stack Category should be BURIED_IMMINENT_FETCH", category == StackCategoryType.BURIED_IMMINENT_FETCH);
		
		category = stackCategoryResultBuilder.determineReHandleCategory(deckingSlot, deckingContainer);
		Assert.assertTrue("Stack Category should be BURIED_IMMINENT_FETCH", category == StackCategoryType.MIXED_STACK);
		
		category = stackCategoryResultBuilder.determineReHandleCategory(deckingSlot, deckingContainer);
		Assert.assertTrue("Stack Category should be BURIED_IMMINENT_FETCH", category == StackCategoryType.PERFECT_MATCH_HEAVY);
		
		verify(stackInfo);
	}
	
	/**
	 * Runs determineVesselRailCategory nine times while the bounded sequences below change its
	 * inputs call by call. The verify calls at the end require every bounded sequence to be
	 * consumed exactly, so the builder's read pattern across these nine calls is fixed here.
	 */
	@Test
	public void testDetermineVesselRailCategory() {
		StackInfo stackInfo = createMock(StackInfo.class);
		// Zero fetch moves for the first four reads, then one for every later read.
		expect(stackInfo.getMovesFetch()).andReturn(0L).times(4).andReturn(1L).anyTimes();
		replay(stackInfo);

		DeckingSlot deckingSlot = createMock(DeckingSlot.class);
		expect(deckingSlot.getStackInfo()).andStubReturn(stackInfo);
		replay(deckingSlot);

		DeckingContainer deckingContainer = createMock(DeckingContainer.class);
		// 22 reads return the matching factor and the last two return null. Because this mock is
		// verified, the nine calls together must read the decked container's stacking factor
		// exactly 24 times.
		expect(deckingContainer.getStackingFactor()).andReturn("inContainer").times(22).andReturn(null).times(2);
		expect(deckingContainer.getOutboundMode()).andReturn(LocTypeEnum.VESSEL).anyTimes();
		// The decked container's carrier visit key is a constant 1, while stack container 1
		// answers 2 and then 1 for its two allowed reads.
		expect(deckingContainer.getObCarrierVisitKey()).andReturn(1l).anyTimes();
		replay(deckingContainer);
		
		//Stack Containers
		DeckingContainer stackContainer1 = createMock(DeckingContainer.class);
		DeckingContainer stackContainer2 = createMock(DeckingContainer.class);
		// getContainersInStack returns this list for the slot, so these two mocks stand for the
		// containers already in the stack. The second is added before its behavior is recorded,
		// which works because the list only holds the reference.
		List<IDeckingContainer> stackContents = new ArrayList<IDeckingContainer>();
		stackContents.add(stackContainer1);
		
		// Six reads in all, consumed across calls in the order written: match, mismatch, mismatch,
		// match, match, mismatch. A seventh read fails as an unexpected call, and verify fails if
		// fewer than six happen.
		expect(stackContainer1.getStackingFactor()).andReturn("inContainer").times(1)
												   .andReturn("mismatch").times(2)
												   .andReturn("inContainer").times(2)
												   .andReturn("mismatch").times(1);
		
		// Vessel three times, then train
		expect(stackContainer1.getOutboundMode()).andReturn(LocTypeEnum.VESSEL).times(3).andReturn(LocTypeEnum.TRAIN).times(1);

		
		// A carrier gkey of 2, then 1
		expect(stackContainer1.getObCarrierVisitKey()).andReturn(2L).times(1).andReturn(1L).times(1);
		// Unit ids are stubbed, so reading them does not affect the counts that are verified.
		expect(stackContainer1.getUnitId()).andStubReturn("Stack Container 1");
		replay(stackContainer1);
		
		// Add the second container
		stackContents.add(stackContainer2);
		

		// Stack container 2 matches without limit on factor and mode, so changes in the result
		// come only from stack container 1, the decked container, the problem data and the
		// scripted time comparison.
		expect(stackContainer2.getStackingFactor()).andReturn("inContainer").anyTimes();
		expect(stackContainer2.getOutboundMode()).andReturn(LocTypeEnum.VESSEL).anyTimes();
		expect(stackContainer2.getUnitId()).andStubReturn("Stack Container 2");
		replay(stackContainer2);

		DeckingProblemData deckingProblemData = createMock(DeckingProblemData.class);
		expect(deckingProblemData.getContainersInStack(deckingSlot)).andStubReturn(stackContents);
		// Five reads in total: true three times, false once, then true again.
		// verify(deckingProblemData) requires all five.
		expect(deckingProblemData.isDeckingInAscBlock()).andReturn(true).times(3).andReturn(false).times(1).andReturn(true).times(1);
		
		replay(deckingProblemData);
		
		
		// Only compareContainerAndStackMoveTimes is replaced. The vessel/rail logic runs for real,
		// and the comparison returns STACK_EARLIER on its first call and STACK_LATER on every
		// later one.
		StackCategoryResultBuilder stackCategoryResultBuilder = createMockBuilder(StackCategoryResultBuilder.class).withConstructor(DeckingProblemData.class).withArgs(deckingProblemData).addMockedMethod("compareContainerAndStackMoveTimes").createMock();
		expect(stackCategoryResultBuilder.compareContainerAndStackMoveTimes(deckingSlot, deckingContainer)).andReturn(ContainerAndStackTimeCompare.STACK_EARLIER).times(1).andReturn(ContainerAndStackTimeCompare.STACK_LATER).anyTimes();

		replay(stackCategoryResultBuilder);
		
		// Execution
		StackCategoryType category = stackCategoryResultBuilder.determineVesselRailCategory(deckingSlot, deckingContainer);
		Assert.assertTrue("Expected PERFECT_MATCH, found " + category, category == StackCategoryType.PERFECT_MATCH);
		
		category = stackCategoryResultBuilder.determineVesselRailCategory(deckingSlot, deckingContainer);
		Assert.assertTrue("Expected PROBABLE_REHANDLE found " + category, category == StackCategoryType.PROBABLE_REHANDLE);
		
		category = stackCategoryResultBuilder.determineVesselRailCategory(deckingSlot, deckingContainer);
		Assert.assertTrue("Expected MIXED_STACK found " + category, category == StackCategoryType.MIXED_STACK);
		
		category = stackCategoryResultBuilder.determineVesselRailCategory(deckingSlot, deckingContainer);
		Assert.assertTrue("Expected PROBABLE_REHANDLE found " + category, category == StackCategoryType.PROBABLE_REHANDLE);
		
		category = stackCategoryResultBuilder.determineVesselRailCategory(deckingSlot, deckingContainer);
		Assert.assertTrue("Expected BURIED_PLANNED_FETCH found " + category, category == StackCategoryType.BURIED_PLANNED_FETCH);
		
		// Order matters here, expecting times change meaning engine is calling methods in a different order.
		category = stackCategoryResultBuilder.determineVesselRailCategory(deckingSlot, deckingContainer);
		Assert.assertTrue("Expected PERFECT_MATCH found " + category, category == StackCategoryType.PERFECT_MATCH);
		
		category = stackCategoryResultBuilder.determineVesselRailCategory(deckingSlot, deckingContainer);
		Assert.assertTrue("Expected BURIED_PLANNED_FETCH found " + category, category == StackCategoryType.BURIED_PLANNED_FETCH);
		
		category = stackCategoryResultBuilder.determineVesselRailCategory(deckingSlot, deckingContainer);
		Assert.assertTrue("Expected BURIED_PLANNED_FETCH found " + category, category == StackCategoryType.BURIED_PLANNED_FETCH);
		
		category = stackCategoryResultBuilder.determineVesselRailCategory(deckingSlot, deckingContainer);
		Assert.assertTrue("Expected BURIED_PLANNED_FETCH found " + category, category == StackCategoryType.BURIED_PLANNED_FETCH);

		// These verify calls fail if any bounded sequence was left partly unused, so the nine
		// assertions passing is not enough on its own.
		verify(stackInfo);
		verify(deckingContainer);
		verify(stackContainer1);
		verify(stackContainer2);
		verify(deckingProblemData);
		
		verify(stackCategoryResultBuilder);
	}
	
	/**
	 * Drives determineUnplannedStackCategory with a stack whose two containers share the decked
	 * container's factor, parameter set and carrier. Every input is a constant stub except the
	 * STKPFH and STKFCH penalties, so those two sequences are the only things that change between
	 * the three calls.
	 */
	@Test
	public void testDetermineReHandleOrWeightCategory(){
		IPositionable positionable = createMock(IPositionable.class);
		expect(positionable.getKey()).andReturn("psbl").anyTimes();
		expect(positionable.getUfvGkey()).andReturn(100l).anyTimes();
		expect(positionable.getPosBinName()).andReturn("binName").anyTimes();
		expect(positionable.getValueObject()).andReturn(null).anyTimes();
		replay(positionable);

		StackInfo stackInfo = createMock(StackInfo.class);
		expect(stackInfo.getMovesFetch()).andStubReturn(1L);
		// The stack reports a single positionable, so its positionable list is not empty even
		// though the container list below has two entries.
		expect(stackInfo.getPositionables()).andStubReturn(Collections.singletonList(positionable));
		expect(stackInfo.getMovesImminentFetch()).andStubReturn(1L);
		expect(stackInfo.getEdStrategy()).andStubReturn(SharedParameters.getDefaultStrategyName());
		expect(stackInfo.getName()).andStubReturn("STINFO");
		replay(stackInfo);
		
		// Trimming yields three equal strings that are separate String objects, because trim
		// returns a new string whenever it removes whitespace. Comparing stacking factors by
		// reference instead of equals would see them as different.
		String sameStackingFactor1 = "inContainer ";
		String sameStackingFactor2 = "inContainer  ";
		String sameStackingFactor3 = "inContainer   ";
		
		sameStackingFactor1 = sameStackingFactor1.trim();
		sameStackingFactor2 = sameStackingFactor2.trim();
		sameStackingFactor3 = sameStackingFactor3.trim();
		
		DeckingSlot deckingSlot = createMock(DeckingSlot.class);
		expect(deckingSlot.getStackInfo()).andStubReturn(stackInfo);
		replay(deckingSlot);

		DeckingContainer deckingContainer = createMock(DeckingContainer.class);
		expect(deckingContainer.getStackingFactor()).andStubReturn(sameStackingFactor1);
		expect(deckingContainer.getDeckingParameterSetType()).andStubReturn(DeckingParameterSetType.DEPART_VESSEL);
		expect(deckingContainer.getObCarrierVisitKey()).andStubReturn(1l);
		// A decked weight of 10 over stack weights of 5 and 5 is the heavy-over-light case
		// asserted on the first call.
		expect(deckingContainer.getWeight()).andStubReturn(10D);
		replay(deckingContainer);
		
		//Stack Containers
		DeckingContainer stackContainer1 = createMock(DeckingContainer.class);
		DeckingContainer stackContainer2 = createMock(DeckingContainer.class);
		List<IDeckingContainer> stackContents = new ArrayList<IDeckingContainer>();
		stackContents.add(stackContainer1);
		expect(stackContainer1.getStackingFactor()).andStubReturn(sameStackingFactor2);
		expect(stackContainer1.getDeckingParameterSetType()).andStubReturn(DeckingParameterSetType.DEPART_VESSEL);
		expect(stackContainer1.getObCarrierVisitKey()).andStubReturn(1l);
		expect(stackContainer1.getWeight()).andStubReturn(5D);
		replay(stackContainer1);
		
		// Add the second container
		stackContents.add(stackContainer2);
		expect(stackContainer2.getStackingFactor()).andStubReturn(sameStackingFactor3);
		expect(stackContainer2.getDeckingParameterSetType()).andStubReturn(DeckingParameterSetType.DEPART_VESSEL);
		expect(stackContainer2.getObCarrierVisitKey()).andStubReturn(1l);
		expect(stackContainer2.getWeight()).andStubReturn(5D);
		replay(stackContainer2);

		DeckingProblemData deckingProblemData = createMock(DeckingProblemData.class);
		expect(deckingProblemData.getContainersInStack(deckingSlot)).andStubReturn(stackContents);
		expect(deckingProblemData.isDeckingInAscBlock()).andStubReturn(true);
		// The casts select the getDeckingPenalty overload. Once one argument is a matcher EasyMock
		// requires all of them to be, so the penalty code is wrapped in eq; it is the only
		// argument that tells these expectations apart.
		expect(deckingProblemData.getDeckingPenalty((Consumer) anyObject(), anyString(), (DeckingParameterSetType) anyObject(), eq("WGTHVY"))).andStubReturn(20.0D);
		expect(deckingProblemData.getDeckingPenalty((Consumer) anyObject(), anyString(), (DeckingParameterSetType) anyObject(), eq("WGTLGT"))).andStubReturn(15.0D);
		// 1000 for the first three reads, then 10. The first call expects PERFECT_MATCH_HEAVY, and
		// the later calls expect BURIED_IMMINENT_FETCH after the scripted penalties have moved on.
		expect(deckingProblemData.getDeckingPenalty((Consumer) anyObject(), anyString(), (DeckingParameterSetType) anyObject(), eq("STKPFH"))).andReturn(1000.0D).times(3).andReturn(10.0D).anyTimes();
		expect(deckingProblemData.getDeckingPenalty((Consumer) anyObject(), anyString(), (DeckingParameterSetType) anyObject(), eq("STKPFL"))).andStubReturn(80.0D);
		// Two reads return 900 and every later read returns NaN. Both expectations use the same
		// matchers, so they are consumed in recording order.
		expect(deckingProblemData.getDeckingPenalty((Consumer) anyObject(), anyString(), (DeckingParameterSetType) anyObject(), eq("STKFCH"))).andReturn(900.0D).times(2);
		expect(deckingProblemData.getDeckingPenalty((Consumer) anyObject(), anyString(), (DeckingParameterSetType) anyObject(), eq("STKFCH"))).andReturn(Double.NaN).anyTimes();
		expect(deckingProblemData.getDeckingPenalty((Consumer) anyObject(), anyString(), (DeckingParameterSetType) anyObject(), eq("STKFET"))).andStubReturn(600.0D);

		replay(deckingProblemData);
		
		
		StackCategoryResultBuilder stackCategoryResultBuilder = createMockBuilder(StackCategoryResultBuilder.class).withConstructor(DeckingProblemData.class).withArgs(deckingProblemData).addMockedMethod("compareContainerAndStackMoveTimes").createMock();
		// Stubbed to SAME, so the move-time comparison gives the same answer on every call.
		expect(stackCategoryResultBuilder.compareContainerAndStackMoveTimes(deckingSlot, deckingContainer)).andStubReturn(ContainerAndStackTimeCompare.SAME);

		replay(stackCategoryResultBuilder);
		
		// Execution
		StackCategoryType category = stackCategoryResultBuilder.determineUnplannedStackCategory(deckingSlot, deckingContainer);
		// Heavy over light case
		Assert.assertTrue("Stack Category should be PERFECT_MATCH_HEAVY", category == StackCategoryType.PERFECT_MATCH_HEAVY);
		category = stackCategoryResultBuilder.determineUnplannedStackCategory(deckingSlot, deckingContainer);
		Assert.assertTrue("Stack Category should be BURIED_IMMINENT_FETCH", category == StackCategoryType.BURIED_IMMINENT_FETCH);
		category = stackCategoryResultBuilder.determineUnplannedStackCategory(deckingSlot, deckingContainer);
		Assert.assertTrue("Stack Category should be BURIED_IMMINENT_FETCH", category == StackCategoryType.BURIED_IMMINENT_FETCH);


		verify(stackInfo);
		verify(deckingContainer);
		verify(stackContainer1);
		verify(stackContainer2);		
		verify(stackCategoryResultBuilder);
	}

	/**
	 * Runs determineNonVesselRailCategory nine times, with each bounded sequence sized to the
	 * reads those nine calls make. Verification at the end requires every one of them to be
	 * consumed exactly.
	 */
	@Test
	public void testDetermineNonVesselRailCategory() {
		StackInfo stackInfo = createMock(StackInfo.class);
		// Exactly nine reads: zero fetch moves eight times, then one. The last of the nine
		// assertions expects BURIED_PLANNED_FETCH.
		expect(stackInfo.getMovesFetch()).andReturn(0L).times(8).andReturn(1L).times(1);
		replay(stackInfo);

		DeckingSlot deckingSlot = createMock(DeckingSlot.class);
		expect(deckingSlot.getStackInfo()).andStubReturn(stackInfo);
		replay(deckingSlot);

		DeckingContainer deckingContainer = createMock(DeckingContainer.class);
		expect(deckingContainer.getOutboundMode()).andReturn(LocTypeEnum.VESSEL).anyTimes();
		expect(deckingContainer.getStackingFactor()).andReturn("inContainer").anyTimes();
		// Ten reads over the nine calls, false nine times and true once, and the verify below
		// requires all ten.
		expect(deckingContainer.isEmpty()).andReturn(false).times(9).andReturn(true).times(1);
		replay(deckingContainer);
		
		//Stack Containers
		DeckingContainer stackContainer1 = createMock(DeckingContainer.class);
		DeckingContainer stackContainer2 = createMock(DeckingContainer.class);
		List<IDeckingContainer> stackContents = new ArrayList<IDeckingContainer>();
		stackContents.add(stackContainer1);
		
		
		expect(stackContainer1.getOutboundMode()).andReturn(LocTypeEnum.VESSEL).anyTimes();
		
		// Matching stacking factor six times, then a mismatch twice
		expect(stackContainer1.getStackingFactor()).andReturn("inContainer").times(6)
												   .andReturn("mismatch").times(2);
		
		replay(stackContainer1);
		
		// Add the second container
		stackContents.add(stackContainer2);
		

		// Vessel seven times, then train
		expect(stackContainer2.getOutboundMode()).andReturn(LocTypeEnum.VESSEL).times(7).andReturn(LocTypeEnum.TRAIN).times(1);
		expect(stackContainer2.getStackingFactor()).andReturn("inContainer").anyTimes();
		replay(stackContainer2);

		DeckingProblemData deckingProblemData = createMock(DeckingProblemData.class);
		expect(deckingProblemData.getContainersInStack(deckingSlot)).andStubReturn(stackContents);
		// DEKMIX reads return Y, Y and N, then Y for any later read. The first three values must
		// be consumed for verify to pass.
		expect(deckingProblemData.getEcParmDEKMIX()).andReturn("Y").times(2);
		expect(deckingProblemData.getEcParmDEKMIX()).andReturn("N").times(1);
		expect(deckingProblemData.getEcParmDEKMIX()).andReturn("Y").anyTimes();
		// Exactly nine reads: false eight times, then true once.
		expect(deckingProblemData.getDeckingIsRehandle()).andReturn(false).times(8).andReturn(true).times(1);
		
		replay(deckingProblemData);
		
		
		StackCategoryResultBuilder stackCategoryResultBuilder = createMockBuilder(StackCategoryResultBuilder.class).withConstructor(DeckingProblemData.class).withArgs(deckingProblemData).addMockedMethod("compareContainerAndStackMoveTimes").createMock();
		// Only four comparisons are allowed across the nine calls: STACK_EARLIER, STACK_LATER,
		// then SAME twice. verify on the builder requires all four.
		expect(stackCategoryResultBuilder.compareContainerAndStackMoveTimes(deckingSlot, deckingContainer)).andReturn(ContainerAndStackTimeCompare.STACK_EARLIER).times(1)
				.andReturn(ContainerAndStackTimeCompare.STACK_LATER).times(1).andReturn(ContainerAndStackTimeCompare.SAME).times(2);

		replay(stackCategoryResultBuilder);
		
		// Execution
		StackCategoryType category = stackCategoryResultBuilder.determineNonVesselRailCategory(deckingSlot, deckingContainer);
		Assert.assertEquals("Expected PROBABLE_REHANDLE, found " + category.toString(), StackCategoryType.PROBABLE_REHANDLE, category);
		category = stackCategoryResultBuilder.determineNonVesselRailCategory(deckingSlot, deckingContainer);
		Assert.assertEquals("Expected PERFECT_MATCH, found " + category.toString(), StackCategoryType.PERFECT_MATCH, category);
		category = stackCategoryResultBuilder.determineNonVesselRailCategory(deckingSlot, deckingContainer);
		Assert.assertEquals("Expected PERFECT_MATCH, found " + category.toString(), StackCategoryType.PERFECT_MATCH, category);
		category = stackCategoryResultBuilder.determineNonVesselRailCategory(deckingSlot, deckingContainer);
		Assert.assertEquals("Expected MIXED_STACK, found " + category.toString(), StackCategoryType.MIXED_STACK, category);
		category = stackCategoryResultBuilder.determineNonVesselRailCategory(deckingSlot, deckingContainer);
		Assert.assertEquals("Expected PERFECT_MATCH, found " + category.toString(), StackCategoryType.PERFECT_MATCH, category);
		category = stackCategoryResultBuilder.determineNonVesselRailCategory(deckingSlot, deckingContainer);
		Assert.assertEquals("Expected PERFECT_MATCH, found " + category.toString(), StackCategoryType.PERFECT_MATCH, category);
		category = stackCategoryResultBuilder.determineNonVesselRailCategory(deckingSlot, deckingContainer);
		Assert.assertEquals("Expected MIXED_STACK, found " + category.toString(), StackCategoryType.MIXED_STACK, category);
		category = stackCategoryResultBuilder.determineNonVesselRailCategory(deckingSlot, deckingContainer);
		Assert.assertEquals("Expected PROBABLE_REHANDLE, found " + category.toString(), StackCategoryType.PROBABLE_REHANDLE, category);
		category = stackCategoryResultBuilder.determineNonVesselRailCategory(deckingSlot, deckingContainer);
		Assert.assertEquals("Expected BURIED_PLANNED_FETCH, found " + category.toString(), StackCategoryType.BURIED_PLANNED_FETCH, category);

		verify(stackInfo);
		verify(deckingContainer);
		verify(stackContainer1);
		verify(stackContainer2);
		verify(deckingProblemData);
		
		verify(stackCategoryResultBuilder);
	}

	/**
	 * Checks compareContainerAndStackMoveTimes against a two-positionable stack whose
	 * per-positionable move times are scripted. The Date values are milliseconds and the messages
	 * give them in minutes: 3,600,000 is 60, 4,200,000 is 70, 4,800,000 is 80, 6,000,000 is 100,
	 * 11,400,000 is 190, 12,000,000 is 200 and 18,000,000 is 300.
	 */
	@Test
	public void testMoveTimeComparison() {
		
		StackInfo stackInfo = createMock(StackInfo.class);
		
		IPositionable stackPositionable1 = createMock(IPositionable.class);
		IPositionable stackPositionable2 = createMock(IPositionable.class);
		List<IPositionable> stackContents = new ArrayList<IPositionable>();
		stackContents.add(stackPositionable1);
		stackContents.add(stackPositionable2);
		
		expect(stackInfo.getEdStrategy()).andReturn("Default").anyTimes();
		// The eighth read of the stack's positionables returns an empty list, which lines up with
		// the eighth assertion, labelled the empty-stack case and expecting SAME. Every other read
		// returns both positionables.
		expect(stackInfo.getPositionables()).andReturn(stackContents).times(7).andReturn(Collections.<IPositionable> emptyList()).times(1).andReturn(stackContents).anyTimes();
		replay(stackInfo);
		
		IPositionable deckingPositionable = createMock(IPositionable.class);
		
		DeckingContainer deckingContainer = createMock(DeckingContainer.class);
		expect(deckingContainer.getDeckingParameterSetType()).andStubReturn(DeckingParameterSetType.DEPART_VESSEL);
		// The decked move times are consumed in order as 60, 70, 80, 80 and 190 minutes, then null
		// for three reads, then 190 for any later read.
		expect(deckingContainer.getMoveTime()).andReturn(new Date(3600000L)).times(1);
		expect(deckingContainer.getMoveTime()).andReturn(new Date(4200000L)).times(1);
		expect(deckingContainer.getMoveTime()).andReturn(new Date(4800000L)).times(2);
		expect(deckingContainer.getMoveTime()).andReturn(new Date(11400000L)).times(1);
		expect(deckingContainer.getMoveTime()).andReturn(null).times(3);
		expect(deckingContainer.getMoveTime()).andReturn(new Date(11400000L)).anyTimes();
		// Not based on vessel time for the first three reads, based on vessel time for every read
		// after that.
		expect(deckingContainer.isMoveTimeBasedOnVesselTime()).andReturn(false).times(3).andReturn(true).anyTimes();
		replay(deckingContainer);
		
		DeckingProblemData deckingProblemData = createMock(DeckingProblemData.class);
		// The PMMTTH penalty returns 30 for four reads, NaN on the fifth, then 30 again.
		expect(deckingProblemData.getDeckingPenalty((Consumer) anyObject(), anyString(), (DeckingParameterSetType) anyObject(), eq("PMMTTH"))).andReturn(30.0).times(4).andReturn(Double.NaN).times(1).andReturn(30.0).anyTimes();
		replay(deckingProblemData);
		
		DeckingSlot deckingSlot = createMock(DeckingSlot.class);
		expect(deckingSlot.getStackInfo()).andReturn(stackInfo).anyTimes();
		replay(deckingSlot);

		// Only getMoveTimeForPositionable is replaced, so stack move times come from the scripts
		// below and not from the positionable mocks, which have no recorded behavior.
		StackCategoryResultBuilder stackCategoryResultBuilder = createMockBuilder(StackCategoryResultBuilder.class).withConstructor(DeckingProblemData.class).withArgs(deckingProblemData).addMockedMethod("getMoveTimeForPositionable").createMock();
		// Positionable 1 gives 100 minutes for three reads, null for four, then 300. Positionable
		// 2 gives 200 minutes for six reads, null for one, then 300.
		expect(stackCategoryResultBuilder.getMoveTimeForPositionable(stackPositionable1)).andReturn(new Date(6000000L)).times(3).andReturn(null).times(4).andReturn(new Date(18000000L)).anyTimes();
		expect(stackCategoryResultBuilder.getMoveTimeForPositionable(stackPositionable2)).andReturn(new Date(12000000L)).times(6).andReturn(null).times(1).andReturn(new Date(18000000L)).anyTimes();
		replay(stackCategoryResultBuilder);
		
		ContainerAndStackTimeCompare compareResult;

		compareResult = stackCategoryResultBuilder.compareContainerAndStackMoveTimes(deckingSlot, deckingContainer);
		Assert.assertEquals("Decking MT = 60, PMMTTH = 30, Stack = 100", ContainerAndStackTimeCompare.STACK_LATER, compareResult);
		
		compareResult = stackCategoryResultBuilder.compareContainerAndStackMoveTimes(deckingSlot, deckingContainer);
		Assert.assertEquals("Decking MT = 70, PMMTTH = 30, Stack = 100", ContainerAndStackTimeCompare.SAME, compareResult);

		compareResult = stackCategoryResultBuilder.compareContainerAndStackMoveTimes(deckingSlot, deckingContainer);
		Assert.assertEquals("Decking MT = 80, PMMTTH = 30, Stack = 100",
					ContainerAndStackTimeCompare.STACK_EARLIER, compareResult);

		compareResult = stackCategoryResultBuilder.compareContainerAndStackMoveTimes(deckingSlot, deckingContainer);
		Assert.assertEquals("Decking MT = 80, PMMTTH = 30, Stack = 200",ContainerAndStackTimeCompare.STACK_LATER, compareResult);

		compareResult = stackCategoryResultBuilder.compareContainerAndStackMoveTimes(deckingSlot, deckingContainer);
		Assert.assertEquals("Decking MT = 190, PMMTTH = NaN (0), Stack = 200",ContainerAndStackTimeCompare.STACK_LATER, compareResult);

		compareResult = stackCategoryResultBuilder.compareContainerAndStackMoveTimes(deckingSlot, deckingContainer);
		Assert.assertEquals("Decking MT = null, Stack = 200",ContainerAndStackTimeCompare.STACK_EARLIER, compareResult);

		compareResult = stackCategoryResultBuilder.compareContainerAndStackMoveTimes(deckingSlot, deckingContainer);
		Assert.assertEquals("Decking MT = null, Stack = null",ContainerAndStackTimeCompare.SAME, compareResult);

		compareResult = stackCategoryResultBuilder.compareContainerAndStackMoveTimes(deckingSlot, deckingContainer);
		Assert.assertEquals("Empty stack error case.",ContainerAndStackTimeCompare.SAME, compareResult);


		compareResult = stackCategoryResultBuilder.compareContainerAndStackMoveTimes(deckingSlot, deckingContainer);
		Assert.assertEquals("Decking MT = 190, PMMTTH = NaN (0), Stack = 300",ContainerAndStackTimeCompare.STACK_EARLIER, compareResult);

		// Every mock in this test is verified, including the slot, so any bounded sequence left
		// unconsumed fails the test here.
		verify(stackInfo);
		verify(deckingContainer);
		verify(deckingProblemData);
		verify(deckingSlot);

		verify(stackCategoryResultBuilder);
	}
	
	/**
	 * Runs the real determineWeightCategory five times with scripted weights and the WGTHVY,
	 * WGTLGT, STKPFH and STKPFL penalties. No builder method is mocked here.
	 */
	@Test
	public void testDetermineWeightCategory() {
		StackInfo stackInfo = createMock(StackInfo.class);
		expect(stackInfo.getEdStrategy()).andStubReturn("Default");
		replay(stackInfo);

		DeckingSlot deckingSlot = createMock(DeckingSlot.class);
		expect(deckingSlot.getStackInfo()).andStubReturn(stackInfo);
		replay(deckingSlot);

		DeckingContainer deckingContainer = createMock(DeckingContainer.class);
		expect(deckingContainer.getDeckingParameterSetType()).andStubReturn(DeckingParameterSetType.DEPART_VESSEL);
		// Decked weights in order are 25, 40, 34 and 50, then 30 for every later read.
		expect(deckingContainer.getWeight()).andReturn(25D).times(1).andReturn(40D).times(1).andReturn(34D).times(1).andReturn(50D).times(1).andReturn(30D).anyTimes();
		replay(deckingContainer);
		
		DeckingContainer stackContainer1 = createMock(DeckingContainer.class);
		DeckingContainer stackContainer2 = createMock(DeckingContainer.class);
		List<IDeckingContainer> stackContents = new ArrayList<IDeckingContainer>();
		stackContents.add(stackContainer1);
		// Each stack container allows exactly five reads: 30 and 32 for the first four, then 20
		// and 40 for the last. On the fifth call the stack is therefore both lighter and heavier
		// than the decked 30.
		expect(stackContainer1.getWeight()).andReturn(30D).times(4).andReturn(20D).times(1);
		replay(stackContainer1);
		
		// Add the second container
		stackContents.add(stackContainer2);
		expect(stackContainer2.getWeight()).andReturn(32D).times(4).andReturn(40D).times(1);
		replay(stackContainer2);

		DeckingProblemData deckingProblemData = createMock(DeckingProblemData.class);
		expect(deckingProblemData.getContainersInStack(deckingSlot)).andReturn(stackContents).anyTimes();
		// 20 for three reads, NaN on the fourth, then 20 again. The fourth assertion, with a
		// decked weight of 50, expects PERFECT_MATCH and not PERFECT_MATCH_HEAVY.
		expect(deckingProblemData.getDeckingPenalty((Consumer) anyObject(), anyString(), (DeckingParameterSetType) anyObject(), eq("WGTHVY"))).andReturn(20.0).times(3).andReturn(Double.NaN).times(1).andReturn(20.0).anyTimes();
		expect(deckingProblemData.getDeckingPenalty((Consumer) anyObject(), anyString(), (DeckingParameterSetType) anyObject(), eq("WGTLGT"))).andReturn(15.0).anyTimes();
		expect(deckingProblemData.getDeckingPenalty((Consumer) anyObject(), anyString(), (DeckingParameterSetType) anyObject(), eq("STKPFH"))).andReturn(10.0).anyTimes();
		expect(deckingProblemData.getDeckingPenalty((Consumer) anyObject(), anyString(), (DeckingParameterSetType) anyObject(), eq("STKPFL"))).andReturn(80.0).anyTimes();

		replay(deckingProblemData);
		
		
		// Built directly rather than as a partial mock, so every builder method the weight logic
		// calls runs against the mocks above.
		StackCategoryResultBuilder stackCategoryResultBuilder = new StackCategoryResultBuilder(deckingProblemData);
		
		// Execution
		StackCategoryType category = stackCategoryResultBuilder.determineWeightCategory(deckingSlot, deckingContainer);
		Assert.assertTrue("Decking weight 25, stack 30 and 32 - light", category == StackCategoryType.PERFECT_MATCH_LIGHT);
		
		category = stackCategoryResultBuilder.determineWeightCategory(deckingSlot, deckingContainer);
		Assert.assertTrue("Decking weight 45, stack 30 and 32 - heavy", category == StackCategoryType.PERFECT_MATCH_HEAVY);
		
		category = stackCategoryResultBuilder.determineWeightCategory(deckingSlot, deckingContainer);
		Assert.assertTrue("Decking weight 23, stack 30 and 32 - perfect", category == StackCategoryType.PERFECT_MATCH);
		
		category = stackCategoryResultBuilder.determineWeightCategory(deckingSlot, deckingContainer);
		Assert.assertTrue("Decking weight 50, stack 30 and 32, NaN returned for heavy penalty - perfect", category == StackCategoryType.PERFECT_MATCH);
		
		category = stackCategoryResultBuilder.determineWeightCategory(deckingSlot, deckingContainer);
		Assert.assertTrue("Decking weight 30, stack 20 and 40 - both light and heavy, but light penalty greater", category == StackCategoryType.PERFECT_MATCH_LIGHT);
		
		
		// stackInfo and deckingSlot carry only stubs, which verify does not count, so they are
		// left out here.
		verify(deckingContainer);
		verify(stackContainer1);
		verify(stackContainer2);
		verify(deckingProblemData);
	}
	
}
