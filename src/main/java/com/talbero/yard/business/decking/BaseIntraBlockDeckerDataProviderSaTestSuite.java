package com.talbero.yard.business.decking;

import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.SectionDoorDirectionEnum;
import com.talbero.argo.business.atoms.SectionLengthsAllowedEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.optimization.portal.solver.IProblemSolver;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.block.AbstractBlock;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.yard.business.YardUtils;
import com.talbero.yard.business.atoms.TZBlockAssociationEnum;
import com.talbero.yard.cache.LivePositionable;
import com.talbero.yard.data.DeckingBlockTzLocation;
import com.talbero.yard.data.access.IYardDeckingDataAccessor;
import com.talbero.yard.data.access.YardCacheDeckingDataAccessor;
import com.talbero.yard.deckingengine.model.DeckingContainer;
import com.talbero.yard.deckingengine.model.IDeckingContainer;
import com.talbero.yard.portal.ILivePositionableCache;
import com.talbero.yard.portal.yardbinstore.response.IYardStore;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreStack;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreTzAssociation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import junit.framework.TestCase;

import org.easymock.EasyMock;
import org.junit.Test;
import org.powermock.core.classloader.annotations.PrepareForTest;

@PrepareForTest({ConcreteBaseIntraBlockDeckerDataProvider.class, YardUtils.class})
public class BaseIntraBlockDeckerDataProviderSaTestSuite extends TestCase {

	@Test
	/* Tests getExcludedStacks() which returns a List<Serializable> containing long Bin GKeys that have been excluded by the user.
	   The method should grab them from both the solve context's getExcludedStacks() and
	   the custom avoided stacks provider's getCustomAvoidedStackNames(). The test makes sure every stack that resolves to a bin appears in the returned List.
	 */
	public void testGetExcludedStacks() throws Exception {
		// Set up the excluded stacks.
		long stackKey1 = 1;
		List<Serializable> excludedStacks = new ArrayList<Serializable>();
		excludedStacks.add(stackKey1);
		IIntraBlockDeckerSolveContext mockContext =  EasyMock.createMock(IIntraBlockDeckerSolveContext.class);
		EasyMock.expect(mockContext.getExcludedStacks()).andStubReturn(excludedStacks);
		EasyMock.replay(mockContext);


		// Set up the custom avoided stacks.
		List<String> stackNames = new ArrayList<String>();
		stackNames.add("Stack2");
		stackNames.add("Stack3");
		stackNames.add("Stack4");
		IIntraBlockDeckerCustomAvoidedStacksProvider mockProvider = EasyMock.createMock(IIntraBlockDeckerCustomAvoidedStacksProvider.class);
		EasyMock.expect(mockProvider.getCustomAvoidedStackNames()).andStubReturn(stackNames);
		EasyMock.replay(mockProvider);


		// Set up the Bins that will returned from the BinModel in getExcludedStacks().
		long stackKey2 = 2;
		long stackKey3 = 3;
		AbstractBin mockStack2 = EasyMock.createMock(AbstractBin.class);
		EasyMock.expect(mockStack2.getAbnGkey()).andStubReturn(stackKey2);
		EasyMock.replay(mockStack2);
		AbstractBin mockStack3 = EasyMock.createMock(AbstractBin.class);
		EasyMock.expect(mockStack3.getAbnGkey()).andStubReturn(stackKey3);
		EasyMock.replay(mockStack3);

		// Set up the mock bin model.
		AbstractBin mockBinModel = EasyMock.createMock(AbstractBin.class);
		EasyMock.expect(mockBinModel.findDescendantBinFromInternalSlotString( "Stack2", null)).andStubReturn(mockStack2);
		EasyMock.expect(mockBinModel.findDescendantBinFromInternalSlotString( "Stack3", null)).andStubReturn(mockStack3);
		// Stack4 resolves to no bin. It must be dropped rather than added as null, which is why
		// three keys are expected: one from the context and two resolved names.
		EasyMock.expect(mockBinModel.findDescendantBinFromInternalSlotString( "Stack4", null)).andStubReturn(null); // 'Stack4' will return null.
		EasyMock.replay(mockBinModel);

		// Create the BaseIntraBlockDeckerDataProvider.
		ConcreteBaseIntraBlockDeckerDataProvider fakeDataProvider = new ConcreteBaseIntraBlockDeckerDataProvider(mockContext, mockProvider, mockBinModel);

		// Get the stacks.
		List<Serializable> result = fakeDataProvider.getExcludedStacks();

		// All of the resolved stacks should be part of the result. 'Stack4' has no bin, so it is left out.
		assertTrue(result.size() == 3);
		assertTrue(result.contains(1L));
		assertTrue(result.contains(2L));
		assertTrue(result.contains(3L));
	}

	// Tests BaseIntraBlockDeckerDataProvider's buildAlternateDescAscSections().
	//  The test will test a preferred stack in the middle of the block, one at the beginning and another at the end of the block.
	@Test
	public void testBuildAlternateDescAscSections()
	{
		ConcreteBaseIntraBlockDeckerDataProvider deckerDataProvider = new ConcreteBaseIntraBlockDeckerDataProvider();
		deckerDataProvider._sectionInfos = new HashMap<>();


		// Build the section info map.
		for (long i = 1; i <= 6; i++)
		{
			SectionInfo sectionInfo = new SectionInfo();
			sectionInfo.setRow(i);
			deckerDataProvider._sectionInfos.put(i, sectionInfo);
		}

		// Set up the DeckingContainer.
		// The DeckingContainer will expect the following preferred rows, in the following order and get called six times with each value.
		//  3, 1, and finally 6.
		DeckingContainer deckingContainer = EasyMock.createMock(DeckingContainer.class);
		// The stubs are consumed in call order: six answers of 3, then six of 1, then six of 6.
		// Each block of six must line up with one buildAlternateDescAscSections call below.
		EasyMock.expect(deckingContainer.getPreferredRowIndex()).andReturn(3L).times(6).
				andReturn(1L).times(6).
				andReturn(6L).times(6);
		// The decking range of rows 2 to 5 clips the six sections, so each result holds four rows.
		// Preferred row 3 gives 3,4,2,5. Preferred row 1 sits below the range and gives 2,3,4,5.
		// Preferred row 6 sits above it and gives 5,4,3,2.
		EasyMock.expect(deckingContainer.getDeckingRangeRowMin()).andStubReturn(2L);
		EasyMock.expect(deckingContainer.getDeckingRangeRowMax()).andStubReturn(5L);
		EasyMock.replay(deckingContainer);
		long ufvKey = 1;
		deckerDataProvider._deckingContainerProperties.put(ufvKey, deckingContainer);

		// Set the preferred row index to 3 in the middle of the block.
		List<SectionInfo> result = deckerDataProvider.buildAlternateDescAscSections(1L);

		// With preference 3 inside the range, rows alternate outward: 3, then up to 4, down to 2,
		// up to 5.
		assertTrue("Expected row 3, found: " +result.get(0).getRow(), result.get(0).getRow() == 3);
		assertTrue("Expected row 4, found: " +result.get(1).getRow(), result.get(1).getRow() == 4);
		assertTrue("Expected row 2, found: "+result.get(2).getRow(), result.get(2).getRow() == 2);
		assertTrue("Expected row 5, found: "+result.get(3).getRow(), result.get(3).getRow() == 5);

		result.clear();

		// Set the preferred row index to 1 at the beginning of the block.
		result = deckerDataProvider.buildAlternateDescAscSections(1L);
		// Row 1 is outside the range, so the list starts at the nearest allowed row and only
		// ascends.
		assertTrue("Expected row 2, found: "+result.get(0).getRow(), result.get(0).getRow() == 2);
		assertTrue("Expected row 3, found: "+result.get(1).getRow(), result.get(1).getRow() == 3);
		assertTrue("Expected row 4, found: "+result.get(2).getRow(), result.get(2).getRow() == 4);
		assertTrue("Expected row 5, found: "+result.get(3).getRow(), result.get(3).getRow() == 5);

		result.clear();

		// Set the preferred row index to 6 at the end of the block.
		result = deckerDataProvider.buildAlternateDescAscSections(1L);
		// Row 6 is outside the range at the top, so the list starts at 5 and only descends.
		assertTrue("Expected row 5, found: "+result.get(0).getRow(), result.get(0).getRow() == 5);
		assertTrue("Expected row 4, found: "+result.get(1).getRow(), result.get(1).getRow() == 4);
		assertTrue("Expected row 3, found: "+result.get(2).getRow(), result.get(2).getRow() == 3);
		assertTrue("Expected row 2, found: "+result.get(3).getRow(), result.get(3).getRow() == 2);

		// Verify requires exactly eighteen getPreferredRowIndex calls, six per
		// buildAlternateDescAscSections call. If the method changes how often it reads the
		// preferred row, the 3/1/6 sequence shifts and this check fails.
		EasyMock.verify(deckingContainer);
	}

	@Test
	public void testBuildStackAndSectionData() throws Exception
	{
		long ufvKey = 1;

		// Set up the Decking Block.
		Long blockGkey = 2L;
		BaseIntraBlockDeckerDataProvider.DeckingBlock mockDeckingBlock = EasyMock.createMock(BaseIntraBlockDeckerDataProvider.DeckingBlock.class);
		EasyMock.expect(mockDeckingBlock.getBlockKey()).andStubReturn(blockGkey);
		EasyMock.expect(mockDeckingBlock.getMaxTier()).andStubReturn(5L);
		EasyMock.replay(mockDeckingBlock);

		// Set up fake data for the TZ Associations for the block.
		long tzBlockGkey = 4;
		IYardStoreTzAssociation tzAssociationMock = EasyMock.createMock(IYardStoreTzAssociation.class);
		EasyMock.expect(tzAssociationMock.getTzLocation()).andStubReturn(TZBlockAssociationEnum.ROWLOW); // Make the TZ along the bottom of the block.
		EasyMock.expect(tzAssociationMock.getTzBlockGKey()).andStubReturn(tzBlockGkey);
		EasyMock.replay(tzAssociationMock);
		List<IYardStoreTzAssociation> tzAssociationList = Collections.singletonList(tzAssociationMock);

		// Set up fake data for the TP stacks for the block.
		long tpGkey = 5;
		IYardStoreStack tpMock = EasyMock.createMock(IYardStoreStack.class);
		EasyMock.expect(tpMock.getBinGKey()).andStubReturn(tpGkey);
		EasyMock.replay(tpMock);
		List<IYardStoreStack> tpList = Collections.singletonList(tpMock);

		// Set up the Yard Store.
		IYardStore yardStoreMock = EasyMock.createMock(IYardStore.class);
		EasyMock.expect(yardStoreMock.findAllStacksForBlock(tzBlockGkey)).andStubReturn(tpList);
		EasyMock.expect(yardStoreMock.findTzAssociationsForStowBlock(blockGkey)).andStubReturn(tzAssociationList);
		EasyMock.expect(yardStoreMock.findMoveKindAllowed(tpGkey)).andStubReturn("FFFFFTFFF");
		EasyMock.replay(yardStoreMock);

		// Set up the Decking Container.
		DeckingContainer deckingContainer = EasyMock.createMock(DeckingContainer.class);
		EasyMock.expect(deckingContainer.getNomLength()).andStubReturn(EquipNominalLengthEnum.NOM20);
		EasyMock.expect(deckingContainer.getBasicLen()).andStubReturn(EquipBasicLengthEnum.BASIC20);
		EasyMock.expect(deckingContainer.getDeckingRangeRowMin()).andStubReturn(1L);
		EasyMock.expect(deckingContainer.getDeckingRangeRowMax()).andStubReturn(100L);
		EasyMock.replay(deckingContainer);

		int numRows = 8;

		// Set up the block.
		AbstractBlock mockBlock = EasyMock.createMock(AbstractBlock.class);
		EasyMock.expect(mockBlock.getMinRow()).andStubReturn(1L);
		EasyMock.expect(mockBlock.getMaxRow()).andStubReturn(8L);
		EasyMock.replay(mockBlock);

		// Set up fake data for the positionables for the block.
		List<IPositionable> testPosList = createTestPositionables();

		// Set up the mock live positionable cache for YardDeckingDataAccessor used in the test case.
		ILivePositionableCache livePositionableCacheMock = EasyMock.createMock(ILivePositionableCache.class);
		// Any LivePositionable argument gets null. The accessor must tolerate a missing next work
		// instruction while stacks are built.
		EasyMock.expect(livePositionableCacheMock.getNextWiPositionable((LivePositionable) EasyMock.anyObject())).andStubReturn(null); // Just have getNextWiPositionable() return null.
		EasyMock.replay(livePositionableCacheMock);

		// Create the test YardDeckingDataAccessor.
		IYardDeckingDataAccessor fakeYardDataAccessor = new YardCacheDeckingDataAccessor(livePositionableCacheMock, null, null, null, null, yardStoreMock, null, null);

		// Create the test various maps used in Decking.
		ConcreteBaseIntraBlockDeckerDataProvider fakeDataProvider = new ConcreteBaseIntraBlockDeckerDataProvider(false, true, false, mockDeckingBlock, fakeYardDataAccessor);
		Map<Long, DeckingContainer> deckingContProperties = new HashMap<Long, DeckingContainer>();
		fakeDataProvider._deckingContainerProperties.put(1L, deckingContainer);
		fakeDataProvider.setDeckingRange(2, 3, 1, 1);
		// Create the test UFV keys.
		fakeDataProvider._deckingUfvKeys = Arrays.asList(1L);

		// Create dummy section data map.
		fakeDataProvider._sectionInfos = new HashMap<Long, SectionInfo>();
		IIntraBlockDeckerSolveContext mockContext = EasyMock.createMock(IIntraBlockDeckerSolveContext.class);
		EasyMock.expect(mockContext.getIsTwinDecking()).andReturn(false).anyTimes();
		EasyMock.replay(mockContext);
		fakeDataProvider.setSolveContext(mockContext);
		// Create dummy stacks and sections used in Decker.
		populateTestStackInfos(fakeDataProvider, numRows, testPosList);

		// Finally, build the data.
		fakeDataProvider.buildStackAndSectionData();

		// Check the results.

		// Check that row index 1 is the empty stack.
		assertTrue(StackInfo.StackCategoryType.EMPTY_STACK.equals(fakeDataProvider._stackInfos[0].getCategory()));

		IPositionable mockPos1 = testPosList.get(0);
		IPositionable mockPos2 = testPosList.get(1);
		IPositionable mockPos3 = testPosList.get(2);

		// Check stack 2 data of containers.
		assertTrue(fakeDataProvider._stackInfos[1].getMovesFetch() == 1);
		assertTrue(fakeDataProvider._stackInfos[1].getMovesImminentFetch() == 1);

		assertTrue(fakeDataProvider._stackInfos[1].getStkHCsCount() == 1);
		assertTrue(fakeDataProvider._stackInfos[1].getStkNonHCsCount() == 1);
		// compareTo makes mockPos1 sort before mockPos2, so the unit on tier 1 is the top tier
		// position and the work instruction on tier 2 is the lowest put.
		assertTrue(mockPos1.equals(fakeDataProvider._stackInfos[1].getTopTierPos())); // The top of stack pos is mockPos1.
		assertTrue(mockPos2.equals(fakeDataProvider._stackInfos[1].getLowestPutWI()));
		assertTrue(fakeDataProvider._stackInfos[1].getTopTier() == 1L); // The top tier.
		assertTrue(fakeDataProvider._stackInfos[1].getHeight() == 533);
		assertTrue(EquipNominalLengthEnum.NOM20.equals(fakeDataProvider._stackInfos[1].getTopTierCntrNominalLength())); // The top tier container's length.

		// Check that stack 3 has the overhangee stacks.
		assertTrue(fakeDataProvider._stackInfos[3].equals(fakeDataProvider._stackInfos[2].getOverhangeeStacks()[0]));
		assertTrue(fakeDataProvider._stackInfos[4].equals(fakeDataProvider._stackInfos[2].getOverhangeeStacks()[1]));

		// Check the stacks hung into by the container in stack 3.
		assertTrue(mockPos3.equals(fakeDataProvider._stackInfos[3].getTopTierPos()));
		assertTrue(fakeDataProvider._stackInfos[3].isHungInto());
		assertTrue(fakeDataProvider._stackInfos[4].isHungInto());

		// Testing stack blocking factors.
		assertTrue(fakeDataProvider._stackInfos[0].getBlockingFactor(1L) == 0);
		assertTrue(fakeDataProvider._stackInfos[1].getBlockingFactor(1L) == 1);
		assertTrue(fakeDataProvider._stackInfos[2].getBlockingFactor(1L) == 0);
		assertTrue(fakeDataProvider._stackInfos[3].getBlockingFactor(1L) == 0);
		assertTrue(fakeDataProvider._stackInfos[4].getBlockingFactor(1L) == 1);
		assertTrue(fakeDataProvider._stackInfos[5].getBlockingFactor(1L) == 1);
		assertTrue(fakeDataProvider._stackInfos[6].getBlockingFactor(1L) == 2);
		assertTrue(fakeDataProvider._stackInfos[7].getBlockingFactor(1L) == 1);

		// Sections are keyed by one-based row, so section 3 is the stack at index 2. Sections 4
		// and 5 are those it hangs into, and section 5 is only partly covered.
		assertTrue(fakeDataProvider._sectionInfos.get(3L).getHasOccupant());
		assertTrue(fakeDataProvider._sectionInfos.get(4L).getIsHungInto());
		assertTrue(fakeDataProvider._sectionInfos.get(5L).getIsHungInto());
		assertTrue(fakeDataProvider._sectionInfos.get(5L).getIsPartialHungInto());
	}

	/* Tests the populateStacksPositionables() method which populates all positionables on a given stack.
	 */
	@Test
	public void testPopulateStacksPositionables()
	{
		String stackName1 = "Stack1";
		String stackName2 = "Stack2";

		// Set up the stacks.
		StackInfo stackInfo1 = new StackInfo();
		stackInfo1.setName("Stack1");
		StackInfo stackInfo2 = new StackInfo();
		stackInfo2.setName("Stack2");
		Map<String, StackInfo> stacksMap = new HashMap<>();
		stacksMap.put("Stack1", stackInfo1);
		stacksMap.put("Stack2", stackInfo2);

		// An empty stack set.
		List<Serializable> stackKeys = Collections.emptyList();

		// Set up the mock positionables.
		IPositionable posMock1 = EasyMock.createMock(IPositionable.class);
		EasyMock.expect(posMock1.getPosBinName()).andStubReturn("Stack1");
		EasyMock.replay(posMock1);

		IPositionable posMock2 = EasyMock.createMock(IPositionable.class);
		EasyMock.expect(posMock2.getPosBinName()).andStubReturn("Stack2");
		EasyMock.replay(posMock2);

		Set<IPositionable> allPos = new HashSet<IPositionable>();
		allPos.add(posMock1);
		allPos.add(posMock2);

		// Set up the mock data provider.
		IYardDeckingDataAccessor mockYardDataAccessor = EasyMock.createMock(IYardDeckingDataAccessor.class);
		EasyMock.expect(mockYardDataAccessor.getPositionables((List) EasyMock.anyObject(), (TimeFrame) EasyMock.anyObject())).andStubReturn(allPos);
		EasyMock.replay(mockYardDataAccessor);

		// Create the test data provider.
		ConcreteBaseIntraBlockDeckerDataProvider deckerDataProvider = new ConcreteBaseIntraBlockDeckerDataProvider(true, false, false, null, mockYardDataAccessor);

		// Call populateStacksPositionables(). stackInfos will now have been updated with their positionables.
		deckerDataProvider.populateStacksPositionables(stacksMap, stackKeys);

		// Confirm that each stack was populated with the proper positionables.
		assertTrue("Stack 1 not found", stackInfo1.getPositionables().contains(posMock1));
		assertTrue("Stack 2 not found", stackInfo2.getPositionables().contains(posMock2));
		assertTrue("stack map contains two positionables", stacksMap.size() == 2);
	}

	/* Tests the determineSideTZAndWatersideDirection() method which determines if the block has a side TZ and if the waterside is along the rows' low or high points.
	 * The test runs the method through a series of TZ/moveKind permutations.
	 */
	@Test
	public void testDetermineSideTZAndWatersideDirection()
	{
		// Set up fake data for the TZ Associations for the block.
		long stowBlockGKey = 1;
		long tzBlockGKey = 2;
		long binGKey = 3;
		IYardStoreTzAssociation tzAssociationMock = EasyMock.createMock(IYardStoreTzAssociation.class);
		// getTzLocation answers in sequence: one COLHIGH, one COLLOW, six ROWHIGH, six ROWLOW,
		// fourteen calls in all. verify(tzAssociationMock) at the end needs every answer consumed,
		// so the number of determineSideTZAndWatersideDirection calls and how often each reads the
		// location are fixed by these counts.
		EasyMock.expect(tzAssociationMock.getTzLocation()).andReturn(TZBlockAssociationEnum.COLHIGH).times(1). // Side TZ.
				andReturn(TZBlockAssociationEnum.COLLOW).times(1).
				andReturn(TZBlockAssociationEnum.ROWHIGH).times(6). // Make the TZ along the top of the block.
				andReturn(TZBlockAssociationEnum.ROWLOW).times(6); // Make the TZ along the bottom of the block.
		EasyMock.expect(tzAssociationMock.getTzBlockGKey()).andStubReturn(tzBlockGKey);
		EasyMock.replay(tzAssociationMock);
		List<IYardStoreTzAssociation> tzAssociationList = Collections.singletonList(tzAssociationMock);

		// Set up fake data for the TP stacks for the block.
		IYardStoreStack tpMock = EasyMock.createMock(IYardStoreStack.class);
		EasyMock.expect(tpMock.getBinGKey()).andStubReturn(binGKey);
		EasyMock.replay(tpMock);
		List<IYardStoreStack> tpList = Collections.singletonList(tpMock);

		// Set up the Yard Store.
		IYardStore yardStoreMock = EasyMock.createMock(IYardStore.class);
		EasyMock.expect(yardStoreMock.findTzAssociationsForStowBlock(stowBlockGKey)).andStubReturn(tzAssociationList);
		EasyMock.expect(yardStoreMock.findAllStacksForBlock(tzBlockGKey)).andStubReturn(tpList);
		// Each move-kind string is returned once, in this order, twelve in total. The pairing with
		// the location sequence above decides every assertion below, so reordering either list
		// changes the expected results.
		EasyMock.expect(yardStoreMock.findMoveKindAllowed(binGKey)).andReturn("FFFFFTFFF").times(1). // The order of these should match the order the TZ Associations method calls were added in tzAssociationMock.
				andReturn("FFFFTFFFF").times(1).
				andReturn("FFFFFFFFT").times(1).
				andReturn("FFFFFFFTF").times(1).
				andReturn("TFFFFFFFF").times(1).
				andReturn("FTFFFFFFF").times(1).
				andReturn("FFFFFTFFF").times(1).
				andReturn("FFFFTFFFF").times(1).
				andReturn("FFFFFFFFT").times(1).
				andReturn("FFFFFFFTF").times(1).
				andReturn("TFFFFFFFF").times(1).
				andReturn("FTFFFFFFF").times(1);
		EasyMock.replay(yardStoreMock);

		// Set up the Decking Block.
		BaseIntraBlockDeckerDataProvider.DeckingBlock deckingBlockMock = EasyMock.createMock(BaseIntraBlockDeckerDataProvider.DeckingBlock.class);
		EasyMock.expect(deckingBlockMock.getBlockKey()).andStubReturn(stowBlockGKey);
		EasyMock.replay(deckingBlockMock);

		DeckingBlockTzLocation deckingBlockTzLocation = EasyMock.createMock(DeckingBlockTzLocation.class);

		IYardDeckingDataAccessor fakeYardDataAccessor = new YardCacheDeckingDataAccessor(null, null, null, null, null, yardStoreMock, null, null);

		// Create the test various maps used in Decking.
		ConcreteBaseIntraBlockDeckerDataProvider deckerDataProvider = new ConcreteBaseIntraBlockDeckerDataProvider(false, true, false, deckingBlockMock, fakeYardDataAccessor);

		//
		// Test that various sets of TZ association/movekind(s) result in the proper set/unset of _hasSideTZ and _lowRowsAtWS.

		// Set and unset a Side TZ.
		deckerDataProvider._hasSideTZ = null;
		// The field is reset to null before each call so each assertion reflects only that call's
		// result. The first two calls see the column-side locations, and the third sees a row
		// location, giving false.
		deckerDataProvider.determineSideTZAndWatersideDirection();
		assertTrue(deckerDataProvider._hasSideTZ.booleanValue());
		deckerDataProvider._hasSideTZ = null;
		deckerDataProvider.determineSideTZAndWatersideDirection();
		assertTrue(deckerDataProvider._hasSideTZ.booleanValue());
		deckerDataProvider._hasSideTZ = null;
		deckerDataProvider.determineSideTZAndWatersideDirection();
		assertFalse(deckerDataProvider._hasSideTZ.booleanValue());

		// Set and unset the waterside along the low side.
		deckerDataProvider._lowRowsAtWS = null;
		deckerDataProvider.determineSideTZAndWatersideDirection();
		assertFalse(deckerDataProvider._lowRowsAtWS.booleanValue());
		deckerDataProvider._lowRowsAtWS = null;
		deckerDataProvider.determineSideTZAndWatersideDirection();
		assertTrue(deckerDataProvider._lowRowsAtWS.booleanValue());
		deckerDataProvider._lowRowsAtWS = null;
		deckerDataProvider.determineSideTZAndWatersideDirection();
		assertTrue(deckerDataProvider._lowRowsAtWS.booleanValue());
		deckerDataProvider._lowRowsAtWS = null;
		deckerDataProvider.determineSideTZAndWatersideDirection();
		assertTrue(deckerDataProvider._lowRowsAtWS.booleanValue());
		deckerDataProvider._lowRowsAtWS = null;
		deckerDataProvider.determineSideTZAndWatersideDirection();
		assertTrue(deckerDataProvider._lowRowsAtWS.booleanValue());
		deckerDataProvider._lowRowsAtWS = null;
		deckerDataProvider.determineSideTZAndWatersideDirection();
		assertTrue(deckerDataProvider._lowRowsAtWS.booleanValue());
		deckerDataProvider._lowRowsAtWS = null;
		deckerDataProvider.determineSideTZAndWatersideDirection();
		assertTrue(deckerDataProvider._lowRowsAtWS.booleanValue());

		deckerDataProvider._lowRowsAtWS = null;
		deckerDataProvider.determineSideTZAndWatersideDirection();
		assertFalse(deckerDataProvider._lowRowsAtWS.booleanValue());
		deckerDataProvider._lowRowsAtWS = null;
		deckerDataProvider.determineSideTZAndWatersideDirection();
		assertFalse(deckerDataProvider._lowRowsAtWS.booleanValue());
		deckerDataProvider._lowRowsAtWS = null;
		deckerDataProvider.determineSideTZAndWatersideDirection();
		assertFalse(deckerDataProvider._lowRowsAtWS.booleanValue());
		deckerDataProvider._lowRowsAtWS = null;
		deckerDataProvider.determineSideTZAndWatersideDirection();
		assertFalse(deckerDataProvider._lowRowsAtWS.booleanValue());

		// Both verifies fail if any queued answer is left unused, which ties the test to the exact
		// call count above.
		EasyMock.verify(tzAssociationMock);
		EasyMock.verify(yardStoreMock);
	}

	// Tests BaseIntraBlockDeckerDataProvider's populatePositionableFetchWIsData() method
	@Test
	public void testGetPositionableFetchWIsData() {

		long yardKey = 1;
		Date moveTime = new Date(1);

		// Set up the mock yard store for YardDeckingDataAccessor used in the test case.
		IYardStore yardStoreMock = EasyMock.createMock(IYardStore.class);

		IYardStoreStack yssMock1 = EasyMock.createMock(IYardStoreStack.class);
		EasyMock.expect(yardStoreMock.findStackFromStore(1L)).andStubReturn(yssMock1);

		IYardStoreStack yssMock2 = EasyMock.createMock(IYardStoreStack.class);
		EasyMock.expect(yardStoreMock.findStackFromStore(2L)).andStubReturn(yssMock2);

		EasyMock.replay(yardStoreMock);

		// The live cache maps each positionable to its next work instruction. The data provider
		// reaches it through the accessor built on the next line.
		TestLivaPositionableData posData = createTestPositionablesFetchWiData();

		// Create the test YardDeckingDataAccessor.
		IYardDeckingDataAccessor fakeYardDataAccessor = new YardCacheDeckingDataAccessor(posData.getLivePosCache(), null, null, null, null, yardStoreMock, null, null);

		ConcreteBaseIntraBlockDeckerDataProvider fakeDataProvider = new ConcreteBaseIntraBlockDeckerDataProvider(false, true, true, null, fakeYardDataAccessor);

		int numRows = 8;
		// Create dummy sections.
		fakeDataProvider._sectionInfos = new HashMap<Long, SectionInfo>();
		// Set the extend data up front for the test sections.
		SectionInfo.ExtendData testExtendData = new SectionInfo.ExtendData(false,
				false, false, false, false, false, false, false,
				true); //_extendsAscending = true;
		createTestStackInfos(fakeDataProvider, numRows, testExtendData);

		// Add the positionables to the stacks to test the loops that iterate through stack positionables are correct.
		int stackInfoIndex = 0;
		for (LivePositionable pos : posData.getLivePosList())
		{
			// Each of the six positionables goes into its own stack, indexes 0 to 5. The list must
			// not exceed numRows (8), or the index runs past the array.
			fakeDataProvider._stackInfos[stackInfoIndex++].addPositionable(pos);
		}

		fakeDataProvider.populatePositionableFetchWIsData();

		Set<IPositionable> forFetch = fakeDataProvider._positionablesForFetchWIs;
		Map<Tuple, Date> moveTimes = fakeDataProvider._positionablesFetchWiMoveTimes;
		Set<IPositionable> yardTraffic = fakeDataProvider._positionablesForFetchYardTrafficWIs;

		// All six positionables have a next work instruction, so all six are expected in the fetch
		// set. One move time and four yard-traffic entries are expected across the delivery,
		// vessel-load, dispatched, imminent, almost-imminent and executable cases built in
		// createTestPositionablesFetchWiData.
		assertTrue("Size of _positionablesForFetchWIs should be 6, found: " + forFetch.size(), forFetch.size() == 6);
		assertTrue("Size of _positionablesFetchWiMoveTimes should be 1, found: " + moveTimes.size(), moveTimes.size() == 1);
		assertTrue("Size of _positionablesForFetchYardTrafficWIs should be 4, found: " + yardTraffic.size(), yardTraffic.size() == 4);
	}

	// Tests BaseIntraBlockDeckerDataProvider's getCntrMoveTimeData method
	@Test
	public void testGetCntrMoveTimeData() {

		// Set up fake data for the Decking Block.
		Long blockGkey = 2L;
		BaseIntraBlockDeckerDataProvider.DeckingBlock mockDeckingBlock = EasyMock.createMock(BaseIntraBlockDeckerDataProvider.DeckingBlock.class);
		EasyMock.expect(mockDeckingBlock.getBlockKey()).andStubReturn(blockGkey);
		EasyMock.expect(mockDeckingBlock.getMaxTier()).andStubReturn(5L);
		EasyMock.replay(mockDeckingBlock);

		// Set up the mock yard store used in the test case.
		IYardStore yardStoreMock = EasyMock.createMock(IYardStore.class);

		IYardStoreStack yssMock1 = EasyMock.createMock(IYardStoreStack.class);
		EasyMock.expect(yardStoreMock.findStackFromStore(1L)).andStubReturn(yssMock1);

		IYardStoreStack yssMock2 = EasyMock.createMock(IYardStoreStack.class);
		EasyMock.expect(yardStoreMock.findStackFromStore(2L)).andStubReturn(yssMock2);

		EasyMock.replay(yardStoreMock);

		Date curTime = new Date();
		// Tomorrow is one day later in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
		Date tomorrowTime = new Date(curTime.getTime() + 24 * 60 * 60 * 1000);

		// Set up the mock yard data accessor used in the test case.
		IYardDeckingDataAccessor mockYardDataAccessor = EasyMock.createMock(IYardDeckingDataAccessor.class);
		// Any three longs return the same vessel data, so the VESSEL case does not depend on which
		// keys getCntrMoveTimeData passes.
		EasyMock.expect(
				mockYardDataAccessor.getCntrVesselMoveTimeData(
						EasyMock.anyLong(), EasyMock.anyLong(), EasyMock.anyLong())).andStubReturn(
				new ContainerMoveTimeData(curTime, tomorrowTime, Boolean.TRUE));
		EasyMock.replay(mockYardDataAccessor);

		// Create the test data provider.
		ConcreteBaseIntraBlockDeckerDataProvider fakeDataProvider = new ConcreteBaseIntraBlockDeckerDataProvider(false, true, true, null, mockYardDataAccessor);

		// Create the fake positionable and the associated mock VO.
		Long fakeCvGkey = 100L;
		ValueObject mockVO = EasyMock.createMock(ValueObject.class);
		EasyMock.expect(mockVO.getFieldValue(UnitField.UFV_DLV_TIME_APPNTMNT)).andStubReturn(tomorrowTime);
		EasyMock.expect(mockVO.getFieldValue(UnitField.UFV_INTENDED_OB_CVD)).andStubReturn(fakeCvGkey);
		EasyMock.replay(mockVO);

		IPositionable positionable = EasyMock.createMock(IPositionable.class);
		EasyMock.expect(positionable.getUfvGkey()).andStubReturn(1L);
		EasyMock.expect(positionable.getValueObject()).andStubReturn(mockVO);

		EasyMock.replay(positionable);

		// Get the container move times based on vessel ETAs.
		ContainerMoveTimeData moveTimeData = fakeDataProvider.getCntrMoveTimeData(positionable, LocTypeEnum.VESSEL);
		assertEquals(curTime, moveTimeData.getMoveTime());
		assertEquals(tomorrowTime, moveTimeData.getObCvETD());
		assertTrue(moveTimeData.isMoveTimeBasedOnVesselTime());

		// Get the container move times time using the data in the VO.
		moveTimeData = fakeDataProvider.getCntrMoveTimeData(positionable, LocTypeEnum.TRUCK);
		assertEquals(tomorrowTime, moveTimeData.getMoveTime());
		assertNull(moveTimeData.getObCvETD());
		assertFalse(moveTimeData.isMoveTimeBasedOnVesselTime());

		// The train location type yields no move time data at all.
		moveTimeData = fakeDataProvider.getCntrMoveTimeData(positionable, LocTypeEnum.TRAIN);
		assertNull(moveTimeData);
	}

	/* Tests _rowExtendsAscending data.
	 */
	@Test
	public void testGetRowExtendAscending()
	{
		ConcreteBaseIntraBlockDeckerDataProvider deckerDataProvider = new ConcreteBaseIntraBlockDeckerDataProvider();
		deckerDataProvider._sectionInfos = new HashMap<>();

		// Normal and arbitrary
		boolean blockExtendsAscending1 = true;
		boolean blockExtendsAscending2 = false;

		// Case 1, all extend flags are off.
		SectionInfo.ExtendData extendData1 = new SectionInfo.ExtendData(
				false, false, false, false, false, false, false, false, blockExtendsAscending1);

		// Case 2, all extend flags are off.
		SectionInfo.ExtendData extendData2 = new SectionInfo.ExtendData(
				false, false, false, false, false, false, false, false, blockExtendsAscending2);

		// Case 3, all extend flags are on.
		SectionInfo.ExtendData extendData3 = new SectionInfo.ExtendData(
				true, true, true, true, true, true, true, true, blockExtendsAscending1);

		// Case 4, all extend flags are on.
		SectionInfo.ExtendData extendData4 = new SectionInfo.ExtendData(
				true, true, true, true, true, true, true, true, blockExtendsAscending2);

		// Initialize the section info for tests.
		SectionInfo sectionInfo1 = new SectionInfo();
		sectionInfo1.setExtendData(extendData1);
		sectionInfo1.setRow(1L);

		SectionInfo sectionInfo2 = new SectionInfo();
		sectionInfo2.setExtendData(extendData2);
		sectionInfo2.setRow(2L);

		SectionInfo sectionInfo3 = new SectionInfo();
		sectionInfo3.setExtendData(extendData3);
		sectionInfo3.setRow(3L);

		SectionInfo sectionInfo4 = new SectionInfo();
		sectionInfo4.setExtendData(extendData4);
		sectionInfo4.setRow(4L);

		deckerDataProvider._sectionInfos.put(1L, sectionInfo1);
		deckerDataProvider._sectionInfos.put(2L, sectionInfo2);
		deckerDataProvider._sectionInfos.put(3L, sectionInfo3);
		deckerDataProvider._sectionInfos.put(4L, sectionInfo4);

		// Case 1.
		assertEquals(blockExtendsAscending1, deckerDataProvider.getRowExtendAscending(1L, EquipNominalLengthEnum.NOM40));
		assertEquals(blockExtendsAscending1, deckerDataProvider.getRowExtendAscending(1L, EquipNominalLengthEnum.NOM45));
		assertEquals(blockExtendsAscending1, deckerDataProvider.getRowExtendAscending(1L, EquipNominalLengthEnum.NOM10)); // Short.

		// Case 2.
		assertEquals(blockExtendsAscending2, deckerDataProvider.getRowExtendAscending(2L, EquipNominalLengthEnum.NOM40));
		assertEquals(blockExtendsAscending2, deckerDataProvider.getRowExtendAscending(2L, EquipNominalLengthEnum.NOM45));
		assertEquals(blockExtendsAscending2, deckerDataProvider.getRowExtendAscending(2L, EquipNominalLengthEnum.NOM10));

		// Case 3.
		assertEquals(!blockExtendsAscending1, deckerDataProvider.getRowExtendAscending(3L, EquipNominalLengthEnum.NOM40));
		assertEquals(!blockExtendsAscending1, deckerDataProvider.getRowExtendAscending(3L, EquipNominalLengthEnum.NOM45));
		assertEquals(blockExtendsAscending1, deckerDataProvider.getRowExtendAscending(3L, EquipNominalLengthEnum.NOM10));

		// Case 4.
		assertEquals(!blockExtendsAscending2, deckerDataProvider.getRowExtendAscending(4L, EquipNominalLengthEnum.NOM40));
		assertEquals(!blockExtendsAscending2, deckerDataProvider.getRowExtendAscending(4L, EquipNominalLengthEnum.NOM45));
		assertEquals(blockExtendsAscending2, deckerDataProvider.getRowExtendAscending(4L, EquipNominalLengthEnum.NOM10));
	}

	// Tests BaseIntraBlockDeckerDataProvider's isConsideringAllocations method.
	public void testIsConsideringAllocations()
	{
		// Set up the mock context, mock avoided bins provider, mock IBinModel, mock solver and mock Decking Container.
		IIntraBlockDeckerSolveContext mockContext = EasyMock.createMock(IIntraBlockDeckerSolveContext.class);
		// Rehandle is false on the first call and true afterwards.
		EasyMock.expect(mockContext.getIsRehandle()).andReturn(false).times(1).
				andReturn(true).anyTimes();

		EasyMock.expect(mockContext.getConsiderAllocations()).andStubReturn(false);
		EasyMock.replay(mockContext);

		IIntraBlockDeckerCustomAvoidedStacksProvider mockAvoidedProvider = EasyMock.createMock(IIntraBlockDeckerCustomAvoidedStacksProvider.class);
		EasyMock.expect(mockAvoidedProvider.getCustomAvoidedStackNames()).andStubReturn(Collections.emptyList());
		EasyMock.replay(mockAvoidedProvider);

		AbstractBin mockBinModel = EasyMock.createMock(AbstractBin.class);

		// The instance of BaseIntraBlockDeckerDataProvider is created rather than mocked.
		ConcreteBaseIntraBlockDeckerDataProvider deckerDataProvider = new ConcreteBaseIntraBlockDeckerDataProvider(mockContext, mockAvoidedProvider, mockBinModel);
		IDeckingContainer mockDCntr = EasyMock.createMock(IDeckingContainer.class);

		// The container is not hazardous on the first call and hazardous afterwards.
		EasyMock.expect(mockDCntr.isHazard()).andReturn(false).times(1).
				andReturn(true).anyTimes();
		EasyMock.replay(mockDCntr);

		BaseDeckingConfigurationProvider mockConfigProvider = EasyMock.createMock(BaseDeckingConfigurationProvider.class);
		// Rehandling hazards out of allocation is allowed on the first call and not allowed afterwards.
		EasyMock.expect(mockConfigProvider.isRehandleHazardsOutOfAllocationAllowed()).andReturn(true).times(1).
				andReturn(false).anyTimes();

		EasyMock.replay(mockConfigProvider);
		IProblemSolver mockProblemSolver = EasyMock.createMock(IProblemSolver.class);
		EasyMock.expect(mockProblemSolver.getConfigurationProvider()).andStubReturn(mockConfigProvider);
		EasyMock.replay(mockProblemSolver);
		deckerDataProvider.setProblemSolver(mockProblemSolver);

		// First call: not a rehandle, so allocations are not considered.
		boolean considerAllocations = deckerDataProvider.isConsideringAllocations(mockDCntr);
		assertFalse(considerAllocations);

		// Second and third calls: rehandle with a hazardous container, while the once-only config
		// answer changes from allowed to not allowed between them. Both still give false.
		considerAllocations = deckerDataProvider.isConsideringAllocations(mockDCntr);
		assertFalse(considerAllocations);

		considerAllocations = deckerDataProvider.isConsideringAllocations(mockDCntr);
		assertFalse(considerAllocations);

		// By the fourth call every once-only answer is used up, and only the anyTimes values
		// remain. This combination is the one that turns allocation consideration on.
		considerAllocations = deckerDataProvider.isConsideringAllocations(mockDCntr);
		assertTrue(considerAllocations);
	}

	// Tests BaseIntraBlockDeckerDataProvider's populateStacksOutgoingWis method
	public void testPopulateStacksOutgoingWis() {

		String stackName1 = "Stack1";
		String stackName2 = "Stack2";
		// Set up the stacks.
		StackInfo stackInfo1 = new StackInfo();
		stackInfo1.setName("Stack1");
		StackInfo stackInfo2 = new StackInfo();
		stackInfo2.setName("Stack2");
		Map<String, StackInfo> stacksMap = new HashMap<>();
		stacksMap.put("Stack1", stackInfo1);
		stacksMap.put("Stack2", stackInfo2);
		// An empty stack set.
		List<Serializable> stackKeys = Collections.emptyList();

		// Set up the mock positionables.
		//UFV_POSITIONABLE
		IPositionable ufvPositionable1 = EasyMock.createMock(IPositionable.class);
		EasyMock.expect(ufvPositionable1.getPosBinName()).andStubReturn("Stack1");
		EasyMock.expect(ufvPositionable1.isWorkInstruction()).andStubReturn(false);
		EasyMock.expect(ufvPositionable1.isUfv()).andStubReturn(true);
		EasyMock.expect(ufvPositionable1.isTbdUnit()).andStubReturn(false);
		EasyMock.expect(ufvPositionable1.getUfvGkey()).andStubReturn(1L);
		EasyMock.replay(ufvPositionable1);
		//UFV_POSITIONABLE
		IPositionable ufvPositionable2 = EasyMock.createMock(IPositionable.class);
		EasyMock.expect(ufvPositionable2.getPosBinName()).andStubReturn("Stack2");
		EasyMock.expect(ufvPositionable2.isWorkInstruction()).andStubReturn(false);
		EasyMock.expect(ufvPositionable2.isUfv()).andStubReturn(true);
		EasyMock.expect(ufvPositionable2.isTbdUnit()).andStubReturn(false);
		EasyMock.expect(ufvPositionable2.getUfvGkey()).andStubReturn(2L);
		EasyMock.replay(ufvPositionable2);

		Set<IPositionable> allUfvPositionables = new HashSet<IPositionable>();
		allUfvPositionables.add(ufvPositionable1);
		allUfvPositionables.add(ufvPositionable2);

		//  WI_POSITIONABLE
		IPositionable wiPositionable1 = EasyMock.createMock(IPositionable.class);
		EasyMock.expect(wiPositionable1.getPosBinName()).andStubReturn("Stack1");
		EasyMock.expect(wiPositionable1.isWorkInstruction()).andStubReturn(true);
		EasyMock.expect(wiPositionable1.isUfv()).andStubReturn(false);
		EasyMock.expect(wiPositionable1.isTbdUnit()).andStubReturn(false);
		EasyMock.expect(wiPositionable1.getUfvGkey()).andStubReturn(1L);
		EasyMock.replay(wiPositionable1);
		//  WI_POSITIONABLE
		IPositionable wiPositionable2 = EasyMock.createMock(IPositionable.class);
		EasyMock.expect(wiPositionable2.getPosBinName()).andStubReturn("Stack2");
		EasyMock.expect(wiPositionable2.isWorkInstruction()).andStubReturn(true);
		EasyMock.expect(wiPositionable2.isUfv()).andStubReturn(false);
		EasyMock.expect(wiPositionable2.isTbdUnit()).andStubReturn(false);
		EasyMock.expect(wiPositionable2.getUfvGkey()).andStubReturn(2L);
		EasyMock.replay(wiPositionable2);
		//  WI_POSITIONABLE
		IPositionable wiPositionable3 = EasyMock.createMock(IPositionable.class);
		EasyMock.expect(wiPositionable3.getPosBinName()).andStubReturn("Stack2");
		EasyMock.expect(wiPositionable3.isWorkInstruction()).andStubReturn(true);
		EasyMock.expect(wiPositionable3.isUfv()).andStubReturn(false);
		EasyMock.expect(wiPositionable3.isTbdUnit()).andStubReturn(false);
		EasyMock.expect(wiPositionable3.getUfvGkey()).andStubReturn(3L);
		EasyMock.replay(wiPositionable3);

		Set<IPositionable> allWiPositionables = new HashSet<IPositionable>();
		allWiPositionables.add(wiPositionable1);
		allWiPositionables.add(wiPositionable2);
		allWiPositionables.add(wiPositionable3);

		// Set up the mock data provider.
		IYardDeckingDataAccessor mockYardDataAccessor = EasyMock.createMock(IYardDeckingDataAccessor.class);
		EasyMock.expect(mockYardDataAccessor.getPositionables((List) EasyMock.anyObject(), (TimeFrame) EasyMock.anyObject())).andStubReturn(allUfvPositionables);
		EasyMock.replay(mockYardDataAccessor);

		BaseArgoTestCase baseArgoTestCase = new BaseArgoTestCase("testPopulateStacksOutgoingWis");
		// The provider is built and run inside a yard session. throwIfError rethrows any failure
		// from the runnable so the test does not pass silently.
		baseArgoTestCase.sessionForYard1111().invokeRunnable(() -> {
			// Create the test data provider.
			ConcreteBaseIntraBlockDeckerDataProvider deckerDataProvider = new ConcreteBaseIntraBlockDeckerDataProvider(true, false, true, null, mockYardDataAccessor);
			//populate table data with WI positionables for unit and TBDs
			deckerDataProvider._positionablesForFetchWIs.addAll(allWiPositionables);
			// Call populateStacksOutgoingWis(). stackInfos will now have outgoing WI's from '_positionablesForFetchWIs'.
			deckerDataProvider.populateStacksOutgoingWis(stacksMap, stackKeys);
		}).throwIfError();

		// Confirm that each stack was populated with the proper positionables.
		assertTrue("No work instruction found in Stack 1", stackInfo1.getOutgoingWIs().contains(wiPositionable1));
		assertTrue("No work instruction found in Stack 2", stackInfo2.getOutgoingWIs().contains(wiPositionable2));
		//'wiPositionable3' has no matching unit positionable, so it should not be found in Stack 2.
		assertFalse("Should not found work instruction 'wiPositionable3' in Stack 2", stackInfo2.getOutgoingWIs().contains(wiPositionable3));
		// This checks that the map still holds two stacks and that no entry was added for an
		// unmatched name.
		assertEquals("There should be only 2 positionables in the stack", stacksMap.size(), 2);
	}

	/* Populates the fake ConcreteBaseIntraBlockDeckerDataProvider with the indicated number of rows.
	 * Each row gets a StackInfo object and a populated SectionInfo.
	 * Some stacks get positionables and the fetch WI sets are populated.
	 */
	private void populateTestStackInfos(ConcreteBaseIntraBlockDeckerDataProvider inDataProvider, int inNumRows, List<IPositionable> inPosList) {
		// Create dummy sections.
		// Set the extend data up front for the test sections.
		SectionInfo.ExtendData testExtendData = new SectionInfo.ExtendData(false,
				false, false, false, false, false, false, false,
				true); //_extendsAscending = true;

		createTestStackInfos(inDataProvider, inNumRows, testExtendData);

		// Add positionable(s) to stacks for the following:
		// Row 1 is the empty stack at the beginning of the block and is left empty.
		// Row 2's stack has two positionables, a unit on the top tier and a WI.
		// The top tier positionable is added to the fetch WI sets.
		inDataProvider._stackInfos[1].addPositionable(inPosList.get(0));
		inDataProvider._stackInfos[1].addPositionable(inPosList.get(1));

		inDataProvider._positionablesForFetchWIs.add(inPosList.get(0)); // Add the top tier positionable to _positionablesForFetchWIs.
		inDataProvider._positionablesForFetchYardTrafficWIs.add(inPosList.get(0)); // Add the top tier positionable to _positionablesForFetchYardTrafficWIs.

		// Row 3's stack has one longer container that hangs into the next stacks.
		inDataProvider._stackInfos[2].addPositionable(inPosList.get(2));

		// Extend data on the hanging stack decides which neighbours the 45 container hangs into.
		inDataProvider._stackInfos[2].setExtendData(testExtendData);
	}

	private void createTestStackInfos(ConcreteBaseIntraBlockDeckerDataProvider inDataProvider, int inNumRows, SectionInfo.ExtendData inExtendData) {
		// Stacks are stored zero-based while rows and section keys are one-based. Index i-1 holds
		// row i, and section key i holds that same stack.
		inDataProvider._stackInfos = new StackInfo[inNumRows];

		Map<String, SectionInfo> testMap = new HashMap<>();

		for (int i = 1; i <= inNumRows; i++)
		{
			inDataProvider._stackInfos[i-1] = new StackInfo();
			inDataProvider._stackInfos[i-1].setRowIndex(i);
			inDataProvider._stackInfos[i-1].setColumnIndex(1L);
			// Each section is created with key i, column 1 and length 610.0, and every length is
			// allowed, so container length never rejects a section in these tests.
			YardUtils.createAndPopulateSectionInfo(inDataProvider._sectionInfos, Integer.toString(i), i, 1L, 610.0, SectionLengthsAllowedEnum.ALL,  SectionDoorDirectionEnum.UNKNOWN, inExtendData,
					testMap);
			// Add the stack to the section.
			inDataProvider._sectionInfos.get((long)i).addStack(inDataProvider._stackInfos[i-1]);
		}
	}

	private List<IPositionable> createTestPositionables() {
		IPositionable mockPos1 = EasyMock.createMock(IPositionable.class);
		IPositionable mockPos2 = EasyMock.createMock(IPositionable.class);

		// Set up the VO for the first mock positionable.
		ValueObject mockValueObject1 = EasyMock.createMock(ValueObject.class);

		EasyMock.expect(mockValueObject1.getFieldValue(UnitField.UFV_POS_TIER)).andStubReturn(1L);
		EasyMock.expect(mockValueObject1.getFieldValue(UnitField.EQ_EQTYPE_HEIGHT)).andStubReturn(EquipNominalHeightEnum.NOM86);
		EasyMock.expect(mockValueObject1.getFieldValue(UnitField.EQ_NOMINAL_LENGTH)).andStubReturn(EquipNominalLengthEnum.NOM20);
		EasyMock.expect(mockValueObject1.getFieldValue(UnitField.UFV_PRIMARY_EQ_BASIC_LENGTH)).andStubReturn(EquipBasicLengthEnum.BASIC20);
		EasyMock.expect(mockValueObject1.getFieldString(InventoryField.UFV_SECTION_FACTOR)).andStubReturn("");
		EasyMock.expect(mockValueObject1.getFieldValue(UnitField.UNIT_IS_OOG)).andStubReturn(false);
		EasyMock.replay(mockValueObject1);

		EasyMock.expect(mockPos1.isUfv()).andStubReturn(true);
		EasyMock.expect(mockPos1.isWorkInstruction()).andStubReturn(false);
		// The two comparisons are set so mockPos1 always sorts before mockPos2, matching its lower
		// tier.
		EasyMock.expect(mockPos1.compareTo(mockPos2)).andStubReturn(-1); // Make mockPos2 come after.
		EasyMock.expect(mockPos1.getValueObject()).andStubReturn(mockValueObject1);
		EasyMock.expect(mockPos1.getUfvGkey()).andStubReturn(1L);
		EasyMock.replay(mockPos1);

		// Set up the VO for the second mock positionable.
		ValueObject mockValueObject2 = EasyMock.createMock(ValueObject.class);

		EasyMock.expect(mockValueObject2.getFieldValue(UnitField.WI_POS_TIER)).andStubReturn(2L);
		EasyMock.expect(mockValueObject2.getFieldValue(UnitField.EQ_EQTYPE_HEIGHT)).andStubReturn(EquipNominalHeightEnum.NOM90);
		EasyMock.expect(mockValueObject2.getFieldValue(UnitField.EQ_NOMINAL_LENGTH)).andStubReturn(EquipNominalLengthEnum.NOM20);
		EasyMock.expect(mockValueObject2.getFieldValue(UnitField.UFV_PRIMARY_EQ_BASIC_LENGTH)).andStubReturn(EquipBasicLengthEnum.BASIC20);
		EasyMock.expect(mockValueObject2.getFieldString(InventoryField.UFV_SECTION_FACTOR)).andStubReturn("");
		EasyMock.expect(mockValueObject2.getFieldValue(MovesField.WI_IS_IMMINENT_MOVE)).andStubReturn(false);
		EasyMock.expect(mockValueObject2.getFieldValue(MovesField.WI_IS_ALMOST_IMMINENT)).andStubReturn(false);
		EasyMock.expect(mockValueObject2.getFieldValue(MovesField.WI_IS_EXECUTABLE)).andStubReturn(false);
		EasyMock.expect(mockValueObject2.getFieldValue(MovesField.WI_EC_STATE_DISPATCH)).andStubReturn(false);
		EasyMock.expect(mockValueObject2.getFieldValue(UnitField.UNIT_IS_OOG)).andStubReturn(false);
		EasyMock.replay(mockValueObject2);

		EasyMock.expect(mockPos2.isUfv()).andStubReturn(false);
		EasyMock.expect(mockPos2.isWorkInstruction()).andStubReturn(true);
		EasyMock.expect(mockPos2.compareTo(mockPos1)).andStubReturn(1); // Make this one come after mockPos1.
		EasyMock.expect(mockPos2.getValueObject()).andStubReturn(mockValueObject2);
		EasyMock.expect(mockPos2.getUfvGkey()).andStubReturn(2L);

		EasyMock.replay(mockPos2);

		// Set up the VO for the third mock positionable (this will be the hanger). Make the nominal length 45.
		ValueObject mockValueObject3 = EasyMock.createMock(ValueObject.class);

		EasyMock.expect(mockValueObject3.getFieldValue(UnitField.UFV_POS_TIER)).andStubReturn(1L);
		EasyMock.expect(mockValueObject3.getFieldValue(UnitField.EQ_EQTYPE_HEIGHT)).andStubReturn(EquipNominalHeightEnum.NOM86);
		EasyMock.expect(mockValueObject3.getFieldValue(UnitField.EQ_NOMINAL_LENGTH)).andStubReturn(EquipNominalLengthEnum.NOM45);
		EasyMock.expect(mockValueObject3.getFieldValue(UnitField.UFV_PRIMARY_EQ_BASIC_LENGTH)).andStubReturn(EquipBasicLengthEnum.BASIC40);
		EasyMock.expect(mockValueObject3.getFieldString(InventoryField.UFV_SECTION_FACTOR)).andStubReturn("");
		EasyMock.expect(mockValueObject3.getFieldValue(UnitField.UNIT_IS_OOG)).andStubReturn(false);
		EasyMock.replay(mockValueObject3);

		IPositionable mockPos3 = EasyMock.createMock(IPositionable.class);

		EasyMock.expect(mockPos3.isUfv()).andStubReturn(true);
		EasyMock.expect(mockPos3.isWorkInstruction()).andStubReturn(false);
		EasyMock.expect(mockPos3.getValueObject()).andStubReturn(mockValueObject3);

		EasyMock.replay(mockPos3);

		return Arrays.asList(mockPos1, mockPos2, mockPos3);
	}

	// This holds the live positionable cache together with the positionables it was stubbed for,
	// so both stay paired when handed to the test.
	private class TestLivaPositionableData {
		final ILivePositionableCache _livePosCache;
		final List<LivePositionable> _livePosList;

		TestLivaPositionableData(ILivePositionableCache inLivePosCache, List<LivePositionable> inLivePosList) {
			this._livePosCache = inLivePosCache;
			this._livePosList = inLivePosList;
		}

		ILivePositionableCache getLivePosCache() {
			return _livePosCache;
		}

		List<LivePositionable> getLivePosList() {
			return _livePosList;
		}
	}

	private TestLivaPositionableData createTestPositionablesFetchWiData() {

		long yardKey = 1;
		Date moveTime = new Date(1);

		// Set up the mock ValueObject for the next WI of each positionable.
		// Delivery WI.
		ValueObject valueObject1 = EasyMock.createMock(ValueObject.class);

		EasyMock.expect(valueObject1.getFieldValue(MovesField.WI_ESTIMATED_MOVE_TIME)).andStubReturn(moveTime);
		EasyMock.expect(valueObject1.getFieldValue(MovesField.WI_MOVE_KIND)).andStubReturn(WiMoveKindEnum.Delivery);

		EasyMock.expect(valueObject1.getFieldValue(MovesField.WI_EC_STATE_DISPATCH)).andStubReturn(false);
		EasyMock.expect(valueObject1.getFieldValue(MovesField.WI_IS_IMMINENT_MOVE)).andStubReturn(false);
		EasyMock.expect(valueObject1.getFieldValue(MovesField.WI_IS_ALMOST_IMMINENT)).andStubReturn(false);
		EasyMock.expect(valueObject1.getFieldValue(MovesField.WI_IS_EXECUTABLE)).andStubReturn(false);

		EasyMock.replay(valueObject1);

		LivePositionable wiMock1 = EasyMock.createMock(LivePositionable.class);
		EasyMock.expect(wiMock1.getValueObject()).andStubReturn(valueObject1);

		EasyMock.replay(wiMock1);

		Optional<LivePositionable> wiMockOpt1 = Optional.of(wiMock1);

		// Vessel load WI.
		ValueObject valueObject2 = EasyMock.createMock(ValueObject.class);

		EasyMock.expect(valueObject2.getFieldValue(MovesField.WI_ESTIMATED_MOVE_TIME)).andStubReturn(moveTime);
		EasyMock.expect(valueObject2.getFieldValue(MovesField.WI_MOVE_KIND)).andStubReturn(WiMoveKindEnum.VeslLoad);

		EasyMock.expect(valueObject2.getFieldValue(MovesField.WI_EC_STATE_DISPATCH)).andStubReturn(false);
		EasyMock.expect(valueObject2.getFieldValue(MovesField.WI_IS_IMMINENT_MOVE)).andStubReturn(false);
		EasyMock.expect(valueObject2.getFieldValue(MovesField.WI_IS_ALMOST_IMMINENT)).andStubReturn(false);
		EasyMock.expect(valueObject2.getFieldValue(MovesField.WI_IS_EXECUTABLE)).andStubReturn(false);

		EasyMock.replay(valueObject2);


		LivePositionable wiMock2 = EasyMock.createMock(LivePositionable.class);
		EasyMock.expect(wiMock2.getValueObject()).andStubReturn(valueObject2);

		EasyMock.replay(wiMock2);

		Optional<LivePositionable> wiMockOpt2 = Optional.of(wiMock2);

		// Delivery WI for an EC dispatched move.
		ValueObject valueObject3 = EasyMock.createMock(ValueObject.class);

		EasyMock.expect(valueObject3.getFieldValue(MovesField.WI_ESTIMATED_MOVE_TIME)).andStubReturn(moveTime);
		EasyMock.expect(valueObject3.getFieldValue(MovesField.WI_MOVE_KIND)).andStubReturn(WiMoveKindEnum.Delivery);

		EasyMock.expect(valueObject3.getFieldValue(MovesField.WI_EC_STATE_DISPATCH)).andStubReturn(true);
		EasyMock.expect(valueObject3.getFieldValue(MovesField.WI_IS_IMMINENT_MOVE)).andStubReturn(false);
		EasyMock.expect(valueObject3.getFieldValue(MovesField.WI_IS_ALMOST_IMMINENT)).andStubReturn(false);
		EasyMock.expect(valueObject3.getFieldValue(MovesField.WI_IS_EXECUTABLE)).andStubReturn(false);

		EasyMock.replay(valueObject3);


		LivePositionable wiMock3 = EasyMock.createMock(LivePositionable.class);
		EasyMock.expect(wiMock3.getValueObject()).andStubReturn(valueObject3);
		EasyMock.replay(wiMock3);

		Optional<LivePositionable> wiMockOpt3 = Optional.of(wiMock3);

		// Imminent delivery WI.
		ValueObject valueObject4 = EasyMock.createMock(ValueObject.class);

		EasyMock.expect(valueObject4.getFieldValue(MovesField.WI_ESTIMATED_MOVE_TIME)).andStubReturn(moveTime);
		EasyMock.expect(valueObject4.getFieldValue(MovesField.WI_MOVE_KIND)).andStubReturn(WiMoveKindEnum.Delivery);

		EasyMock.expect(valueObject4.getFieldValue(MovesField.WI_EC_STATE_DISPATCH)).andStubReturn(false);
		EasyMock.expect(valueObject4.getFieldValue(MovesField.WI_IS_IMMINENT_MOVE)).andStubReturn(true);
		EasyMock.expect(valueObject4.getFieldValue(MovesField.WI_IS_ALMOST_IMMINENT)).andStubReturn(false);
		EasyMock.expect(valueObject4.getFieldValue(MovesField.WI_IS_EXECUTABLE)).andStubReturn(false);

		EasyMock.replay(valueObject4);


		LivePositionable wiMock4 = EasyMock.createMock(LivePositionable.class);
		EasyMock.expect(wiMock4.getValueObject()).andStubReturn(valueObject4);
		EasyMock.replay(wiMock4);

		Optional<LivePositionable> wiMockOpt4 = Optional.of(wiMock4);

		// Almost imminent delivery WI.
		ValueObject valueObject5 = EasyMock.createMock(ValueObject.class);

		EasyMock.expect(valueObject5.getFieldValue(MovesField.WI_ESTIMATED_MOVE_TIME)).andStubReturn(moveTime);
		EasyMock.expect(valueObject5.getFieldValue(MovesField.WI_MOVE_KIND)).andStubReturn(WiMoveKindEnum.Delivery);

		EasyMock.expect(valueObject5.getFieldValue(MovesField.WI_EC_STATE_DISPATCH)).andStubReturn(false);
		EasyMock.expect(valueObject5.getFieldValue(MovesField.WI_IS_IMMINENT_MOVE)).andStubReturn(false);
		EasyMock.expect(valueObject5.getFieldValue(MovesField.WI_IS_ALMOST_IMMINENT)).andStubReturn(true);
		EasyMock.expect(valueObject5.getFieldValue(MovesField.WI_IS_EXECUTABLE)).andStubReturn(false);

		EasyMock.replay(valueObject5);


		LivePositionable wiMock5 = EasyMock.createMock(LivePositionable.class);
		EasyMock.expect(wiMock5.getValueObject()).andStubReturn(valueObject5);
		EasyMock.replay(wiMock5);

		Optional<LivePositionable> wiMockOpt5 = Optional.of(wiMock5);

		// Executable delivery WI.
		ValueObject valueObject6 = EasyMock.createMock(ValueObject.class);

		EasyMock.expect(valueObject6.getFieldValue(MovesField.WI_ESTIMATED_MOVE_TIME)).andStubReturn(moveTime);
		EasyMock.expect(valueObject6.getFieldValue(MovesField.WI_MOVE_KIND)).andStubReturn(WiMoveKindEnum.Delivery);

		EasyMock.expect(valueObject6.getFieldValue(MovesField.WI_EC_STATE_DISPATCH)).andStubReturn(false);
		EasyMock.expect(valueObject6.getFieldValue(MovesField.WI_IS_IMMINENT_MOVE)).andStubReturn(false);
		EasyMock.expect(valueObject6.getFieldValue(MovesField.WI_IS_ALMOST_IMMINENT)).andStubReturn(false);
		EasyMock.expect(valueObject6.getFieldValue(MovesField.WI_IS_EXECUTABLE)).andStubReturn(true);

		EasyMock.replay(valueObject6);


		LivePositionable wiMock6 = EasyMock.createMock(LivePositionable.class);
		EasyMock.expect(wiMock6.getValueObject()).andStubReturn(valueObject6);
		EasyMock.replay(wiMock6);

		Optional<LivePositionable> wiMockOpt6 = Optional.of(wiMock6);

		// Set up the mock positionables.
		LivePositionable posMock1 = EasyMock.createMock(LivePositionable.class);

		ValueObject vo = new ValueObject("posFake2");

		vo.setFieldValue(MovesField.WI_IS_DEFINITE_MOVE, true);
		vo.setFieldValue(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.PLANNED);

		vo.setFieldValue(MovesField.WI_IS_ALMOST_CURRENT, true);
		vo.setFieldValue(MovesField.WI_IS_ALMOST_IMMINENT, true);
		vo.setFieldValue(MovesField.WI_IS_IMMINENT_MOVE, true);

		// A real LivePositionable is used here instead of a mock. Its own value object marks it as
		// a definite, planned, imminent work instruction.
		LivePositionable posFake2 = new LivePositionable(IPositionable.PositionType.WORK_INSTRUCTION, 1L, "", vo, Collections.singletonList(vo));

		LivePositionable posMock3 = EasyMock.createMock(LivePositionable.class);
		LivePositionable posMock4 = EasyMock.createMock(LivePositionable.class);
		LivePositionable posMock5 = EasyMock.createMock(LivePositionable.class);
		LivePositionable posMock6 = EasyMock.createMock(LivePositionable.class);

		// Set up the live positionable cache mock data provider.
		ILivePositionableCache livePositionableCacheMock = EasyMock.createMock(ILivePositionableCache.class);
		// Each stack positionable is matched to its next work instruction by the argument passed
		// in. Only these six positionables have an answer.
		EasyMock.expect(livePositionableCacheMock.getNextWiPositionable(posMock1)).andStubReturn(wiMockOpt1);
		EasyMock.expect(livePositionableCacheMock.getNextWiPositionable(posFake2)).andStubReturn(wiMockOpt2);
		EasyMock.expect(livePositionableCacheMock.getNextWiPositionable(posMock3)).andStubReturn(wiMockOpt3);
		EasyMock.expect(livePositionableCacheMock.getNextWiPositionable(posMock4)).andStubReturn(wiMockOpt4);
		EasyMock.expect(livePositionableCacheMock.getNextWiPositionable(posMock5)).andStubReturn(wiMockOpt5);
		EasyMock.expect(livePositionableCacheMock.getNextWiPositionable(posMock6)).andStubReturn(wiMockOpt6);
		EasyMock.replay(livePositionableCacheMock);

		List<LivePositionable> allPos = new ArrayList<LivePositionable>();

		allPos.add(posMock1);
		allPos.add(posFake2);
		allPos.add(posMock3);
		allPos.add(posMock4);
		allPos.add(posMock5);
		allPos.add(posMock6);

		return new TestLivaPositionableData(livePositionableCacheMock, allPos);
	}
}
