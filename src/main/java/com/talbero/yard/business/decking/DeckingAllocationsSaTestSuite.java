/*
 * Exercises the decking allocation checks against two kinds of input. Three tests deserialize the
 * same XML problem file into DeckingProblemData, pick stacks from it by block name, row and
 * column, and ask the yardAllocationHelper bean whether each stack lies in an allocation,
 * including copies of groups or ranges rebuilt as inactive. Two tests persist a block, a container
 * visit and a one-stack allocation in separate transactions, rebuild the yard cache by hand, then
 * require the provider's accessor, the database accessor and a cache accessor to give the same
 * tier-by-tier answers. One test uses EasyMock mocks to check that block names differing only in
 * trailing spaces still match.
 */
package com.talbero.yard.business.decking;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.community.bento.BentoNode;
import com.talbero.framework.FrameworkConfig;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.esb.eventbus.EventBusTestUtils;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.FrameworkTestUtils;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.AllocationRange;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.spatial.business.api.BlockCompoundField;
import com.talbero.spatial.business.model.block.BlockRange;
import com.talbero.yard.business.IYardDeckingDataAccessorProvider;
import com.talbero.yard.business.YardTestUtils;
import com.talbero.yard.business.YardUtils;
import com.talbero.yard.business.model.BaseYardTestCase;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.YardSection;
import com.talbero.yard.business.model.YardStack;
import com.talbero.yard.cache.IAllocationGroupCache;
import com.talbero.yard.cache.IAllocationRangeCache;
import com.talbero.yard.cache.IUfvAllocationGroupCache;
import com.talbero.yard.data.access.IYardDeckingDataAccessor;
import com.talbero.yard.data.access.YardCacheDeckingDataAccessor;
import com.talbero.yard.data.access.YardDbDeckingDataAccessor;
import com.talbero.yard.data.allocations.YardAllocationHelper;
import com.talbero.yard.deckingengine.model.DeckingAllocationGroup;
import com.talbero.yard.deckingengine.model.DeckingAllocationRange;
import com.talbero.yard.deckingengine.model.DeckingProblemData;
import com.talbero.yard.deckingengine.serialization.DeckingSerializationUtils;
import com.talbero.yard.portal.cache.IYardCacheProvider;
import com.talbero.yard.portal.yardbinstore.response.IYardStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;
import org.easymock.EasyMock;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jetbrains.annotations.NotNull;

/**
 * Test suite for decking allocations.
 *
 */
public class DeckingAllocationsSaTestSuite extends BaseYardTestCase {

        /**
         * JUnit 3 constructor; the name passed in selects which test method this instance runs.
         */
        public DeckingAllocationsSaTestSuite(String inS) {
        	super(inS);
        }
    
        /**
         * Builds the suite by reflection, so every public void method whose name starts with
         * "test" becomes its own test case on its own instance of this class.
         */
        public static Test suite() {
            return (new TestSuite(DeckingAllocationsSaTestSuite.class));
        }
        
        /**
         * Written inside one persistence callback and read in a later one, since an anonymous
         * callback cannot assign to the enclosing method's locals; each test method gets a fresh
         * instance, so no value carries over between tests.
         */
        Long _yardKey;
        /**
         * Key of the block created in the setup transaction, read again later to re-hydrate the
         * block inside the assertion transaction.
         */
        Long _blockKey;
        /**
         * Primary key of the unit facility visit that owns the test allocation; every
         * doesSlotFitAllocations call passes it so only that visit's allocations are checked.
         */
        Long _ufvGkey;
        
        // mimic the block names from DeckingProblemDataAlloc.xml
        static final String BLOCK1_NAME = "01CMP";
        /**
         * The second block name used by the XML tests; each stack is checked against both names,
         * so a stack from one block must never be reported as covered under the other.
         */
        static final String BLOCK4_NAME = "04CMP";
        
        /**
         * Checks coverage for stacks at the same row and column in both blocks, one name at a
         * time; only block 1 rows 2 and 17 and block 4 rows 12 and 27 are expected to be covered.
         */
        public void testContainerFitsAllocation() {
    		// Relative path resolved by ArgoUtils.loadFileAsString; all three XML tests read this
    		// same file, so editing it changes the expectations of each.
    		String pathString = "testdata/" + "DeckingTest" + "/" + ("DeckingProblemDataAlloc.xml");
    		String xmlString = ArgoUtils.loadFileAsString(pathString);
    		SAXBuilder builder = new SAXBuilder();

    		DeckingProblemData problemData = null;
    		try {
    			// Parses the whole file held in memory; a parse failure surfaces as JDOMException
    			// and is handled by the catch below.
    			Document document = builder.build(new java.io.StringReader(xmlString)); 
    			Element root = document.getRootElement();
    			BentoNode pdBento = BentoNode.createFromElement(root);
				// Sets IsTwinDecking to false on the node before deserializing, so the resulting
				// problem data is built with that flag off.
				pdBento.addBoolean("IsTwinDecking", false);
				problemData = DeckingSerializationUtils.deckingProblemDataFromBentoNode(pdBento);
    		} catch (JDOMException | IOException | ClassNotFoundException inE) {
				// fail throws, so the null problemData is never dereferenced when the data cannot
				// be built.
				fail("Cannot build test data:" + inE);
    		}
    		
    		// The allocation groups parsed from the file; the coverage check looks only at this
    		// list and not at anything stored in the database.
    		List<DeckingAllocationGroup> dagList = problemData.getAllocationGroupList();
    		List<StackInfo> stackInfos = problemData.getSlotsForDecking().stream()
    				.map(slot -> slot.getStackInfo())
    				.collect(Collectors.toList());
    		
    		// Block 1, row 2, column 6. Its block name is "01CMP", so the second check below stops
    		// at the name comparison and returns false without calling the helper, while the first
    		// check reaches the helper and is expected to find an allocation.
    		StackInfo stackInfoBlock1Row2Col6 = findStackInfoFromDeckingProblemData(problemData, BLOCK1_NAME, 2, 6);
            assertTrue(isStackInBlockAndCoveredByAr(BLOCK1_NAME, dagList, stackInfoBlock1Row2Col6));
            assertFalse(isStackInBlockAndCoveredByAr(BLOCK4_NAME, dagList, stackInfoBlock1Row2Col6));

            // Same row and column in block 4 is not covered under either name, which shows that
            // coverage depends on the block as well as on the row and column.
            StackInfo stackInfoBlock4Row2Col6 = findStackInfoFromDeckingProblemData(problemData, BLOCK4_NAME, 2, 6);
    		assertFalse(isStackInBlockAndCoveredByAr(BLOCK1_NAME, dagList, stackInfoBlock4Row2Col6));
			assertFalse(isStackInBlockAndCoveredByAr(BLOCK4_NAME, dagList, stackInfoBlock4Row2Col6));

    		StackInfo stackInfoBlock1Row7Col4 = findStackInfoFromDeckingProblemData(problemData, BLOCK1_NAME, 7, 4);
    		assertFalse(isStackInBlockAndCoveredByAr(BLOCK1_NAME, dagList, stackInfoBlock1Row7Col4));
    		assertFalse(isStackInBlockAndCoveredByAr(BLOCK4_NAME, dagList, stackInfoBlock1Row7Col4));

    		StackInfo stackInfoBlock4Row7Col4 = findStackInfoFromDeckingProblemData(problemData, BLOCK4_NAME, 7, 4);
    		assertFalse(isStackInBlockAndCoveredByAr(BLOCK1_NAME, dagList, stackInfoBlock4Row7Col4));
    		assertFalse(isStackInBlockAndCoveredByAr(BLOCK4_NAME, dagList, stackInfoBlock4Row7Col4));

    		StackInfo stackInfoBlock1Row12Col3 = findStackInfoFromDeckingProblemData(problemData, BLOCK1_NAME, 12, 3);
    		assertFalse(isStackInBlockAndCoveredByAr(BLOCK1_NAME, dagList, stackInfoBlock1Row12Col3));
    		assertFalse(isStackInBlockAndCoveredByAr(BLOCK4_NAME, dagList, stackInfoBlock1Row12Col3));
            
    		// Block 4 at row 12, column 3 is expected to be covered only when checked under its
    		// own block name.
    		StackInfo stackInfoBlock4Row12Col3 = findStackInfoFromDeckingProblemData(problemData, BLOCK4_NAME, 12, 3);
    		assertFalse(isStackInBlockAndCoveredByAr(BLOCK1_NAME, dagList, stackInfoBlock4Row12Col3));
    		assertTrue(isStackInBlockAndCoveredByAr(BLOCK4_NAME, dagList, stackInfoBlock4Row12Col3));

            StackInfo stackInfoBlock1Row17Col5 = findStackInfoFromDeckingProblemData(problemData, BLOCK1_NAME, 17, 5);
            assertTrue(isStackInBlockAndCoveredByAr(BLOCK1_NAME, dagList, stackInfoBlock1Row17Col5));
            assertFalse(isStackInBlockAndCoveredByAr(BLOCK4_NAME, dagList, stackInfoBlock1Row17Col5));

            StackInfo stackInfoBlock4Row17Col5 = findStackInfoFromDeckingProblemData(problemData, BLOCK4_NAME, 17, 5);
            assertFalse(isStackInBlockAndCoveredByAr(BLOCK1_NAME, dagList, stackInfoBlock4Row17Col5));
            assertFalse(isStackInBlockAndCoveredByAr(BLOCK4_NAME, dagList, stackInfoBlock4Row17Col5));

            // Rows 7, 22 and 35 are expected to be uncovered in both blocks, in contrast to the
            // covered rows on either side of them.
            StackInfo stackInfoBlock1Row22Col4 = findStackInfoFromDeckingProblemData(problemData, BLOCK1_NAME, 22, 4);
            assertFalse(isStackInBlockAndCoveredByAr(BLOCK1_NAME, dagList, stackInfoBlock1Row22Col4));
            assertFalse(isStackInBlockAndCoveredByAr(BLOCK4_NAME, dagList, stackInfoBlock1Row22Col4));

            StackInfo stackInfoBlock4Row22Col4 = findStackInfoFromDeckingProblemData(problemData, BLOCK4_NAME, 22, 4);
            assertFalse(isStackInBlockAndCoveredByAr(BLOCK1_NAME, dagList, stackInfoBlock4Row22Col4));
            assertFalse(isStackInBlockAndCoveredByAr(BLOCK4_NAME, dagList, stackInfoBlock4Row22Col4));

            StackInfo stackInfoBlock1Row27Col3 = findStackInfoFromDeckingProblemData(problemData, BLOCK1_NAME, 27, 3);
            assertFalse(isStackInBlockAndCoveredByAr(BLOCK1_NAME, dagList, stackInfoBlock1Row27Col3));
            assertFalse(isStackInBlockAndCoveredByAr(BLOCK4_NAME, dagList, stackInfoBlock1Row27Col3));

            StackInfo stackInfoBlock4Row27Col3 = findStackInfoFromDeckingProblemData(problemData, BLOCK4_NAME, 27, 3);
            assertFalse(isStackInBlockAndCoveredByAr(BLOCK1_NAME, dagList, stackInfoBlock4Row27Col3));
            assertTrue(isStackInBlockAndCoveredByAr(BLOCK4_NAME, dagList, stackInfoBlock4Row27Col3));

            StackInfo stackInfoBlock1Row35Col4 = findStackInfoFromDeckingProblemData(problemData, BLOCK1_NAME, 35, 4);
            assertFalse(isStackInBlockAndCoveredByAr(BLOCK1_NAME, dagList, stackInfoBlock1Row35Col4));
            assertFalse(isStackInBlockAndCoveredByAr(BLOCK4_NAME, dagList, stackInfoBlock1Row35Col4));

            StackInfo stackInfoBlock4Row35Col4 = findStackInfoFromDeckingProblemData(problemData, BLOCK4_NAME, 35, 4);
            assertFalse(isStackInBlockAndCoveredByAr(BLOCK1_NAME, dagList, stackInfoBlock4Row35Col4));
            assertFalse(isStackInBlockAndCoveredByAr(BLOCK4_NAME, dagList, stackInfoBlock4Row35Col4));

		}

		/**
		 * Starts from a stack known to be covered, then shows that clearing either the group's
		 * active flag or the active flag of the range that covers it removes the coverage.
		 */
		public void testInactiveAllocations() {
			String pathString = "testdata/" + "DeckingTest" + "/" + ("DeckingProblemDataAlloc.xml");
			String xmlString = ArgoUtils.loadFileAsString(pathString);
			SAXBuilder builder = new SAXBuilder();

			DeckingProblemData problemData = null;
			try {
				Document document = builder.build(new java.io.StringReader(xmlString));
				Element root = document.getRootElement();
				BentoNode pdBento = BentoNode.createFromElement(root);
				pdBento.addBoolean("IsTwinDecking", false);
				problemData = DeckingSerializationUtils.deckingProblemDataFromBentoNode(pdBento);
			} catch (JDOMException | IOException | ClassNotFoundException inE) {
				fail("Cannot build test data:" + inE);
			}

			List<DeckingAllocationGroup> dagList = problemData.getAllocationGroupList();
			List<StackInfo> stackInfos = problemData.getSlotsForDecking().stream()
					.map(slot -> slot.getStackInfo())
					.collect(Collectors.toList());

			StackInfo stackInfoBlock1Row2Col6 = findStackInfoFromDeckingProblemData(problemData, BLOCK1_NAME, 2, 6);
			// Baseline: with the groups exactly as parsed, block 1 row 2 column 6 is covered, so
			// the false results below come only from the changed flags.
			assertTrue(isStackInBlockAndCoveredByAr(BLOCK1_NAME, dagList, stackInfoBlock1Row2Col6));

			// now modify the DAG to make it inactive and test again
			DeckingAllocationGroup dagModified = new DeckingAllocationGroup(
					dagList.get(0).getDagKey(),
					false,
					dagList.get(0).getDarList());
			// Arrays.asList builds a new fixed-size list; the parsed dagList is left unchanged,
			// and the file must supply at least two groups for get(1) to succeed.
			List<DeckingAllocationGroup> dagListModified =
					Arrays.asList(dagModified, dagList.get(1));
			// The group keeps its key and its ranges but has active set to false, and the check
			// must then report the stack as not covered.
			assertFalse(isStackInBlockAndCoveredByAr(BLOCK1_NAME, dagListModified, stackInfoBlock1Row2Col6));

			// now make the DAR inactive
			DeckingAllocationRange arCoversStack = dagList.get(0).getDarList().get(0);
			// Copies every field of the covering range except the active flag, which becomes
			// false, and passes null as the last argument.
			DeckingAllocationRange arInacive = new DeckingAllocationRange(
					arCoversStack.getDarKey(),
					arCoversStack.getDarBlock(), arCoversStack.getDarMinTier(), arCoversStack.getDarTierLimit(),
					arCoversStack.getStackKeys(), false, null);
			// Assumes the first group has at least two ranges and that the covering one is at
			// index 0; the range at index 1 is carried over as it is.
			List<DeckingAllocationRange> darListModified = Arrays.asList(arInacive, dagList.get(0).getDarList().get(1));
			dagModified = new DeckingAllocationGroup(
					dagList.get(0).getDagKey(),
					true,
					darListModified);
			// The group itself is active again, so the false result below comes only from the
			// inactive range.
			dagListModified = Arrays.asList(dagModified, dagList.get(1));
			assertFalse(isStackInBlockAndCoveredByAr(BLOCK1_NAME, dagListModified, stackInfoBlock1Row2Col6));

		}

		/**
		 * Compares the ED strategy on a covered stack with the one on an uncovered stack, both
		 * taken from the parsed problem data.
		 */
		public void testAllocationRangeEdStrategyInStackInfo() {
			String pathString = "testdata/" + "DeckingTest" + "/" + ("DeckingProblemDataAlloc.xml");
			String xmlString = ArgoUtils.loadFileAsString(pathString);
			SAXBuilder builder = new SAXBuilder();

			DeckingProblemData problemData = null;
			try {
				Document document = builder.build(new java.io.StringReader(xmlString));
				Element root = document.getRootElement();
				BentoNode pdBento = BentoNode.createFromElement(root);
				pdBento.addBoolean("IsTwinDecking", false);
				problemData = DeckingSerializationUtils.deckingProblemDataFromBentoNode(pdBento);
			} catch (JDOMException | IOException | ClassNotFoundException inE) {
				fail("Cannot build test data:" + inE);
			}

			List<DeckingAllocationGroup> dagList = problemData.getAllocationGroupList();
			List<StackInfo> stackInfos = problemData.getSlotsForDecking().stream()
					.map(slot -> slot.getStackInfo())
					.collect(Collectors.toList());

			StackInfo stackInfoBlock4Row25Col7 = findStackInfoFromDeckingProblemData(problemData, BLOCK4_NAME, 25, 7);
			StackInfo stackInfoBlock4Row30Col1 = findStackInfoFromDeckingProblemData(problemData, BLOCK4_NAME, 30, 1);
			// Row 25 column 7 is covered and row 30 column 1 is not, and the strategy assertions
			// below depend on that split.
			assertTrue(isStackInBlockAndCoveredByAr(BLOCK4_NAME, dagList, stackInfoBlock4Row25Col7));
			assertFalse(isStackInBlockAndCoveredByAr(BLOCK4_NAME, dagList, stackInfoBlock4Row30Col1));

			// test that the AR strategy (Strategy1) is reflected in the StackInfo,
			// and that the other stack keeps the Default EdStrategy

			DeckingAllocationGroup dagModified = new DeckingAllocationGroup(
					dagList.get(0).getDagKey(),
					true,
					dagList.get(1).getDarList());
			List<DeckingAllocationGroup> dagList1 =
					Arrays.asList(dagModified, dagList.get(1));
			// The second range of the first group, expected to carry "Strategy1" as its ED
			// strategy.
			DeckingAllocationRange arCoversStack = dagList.get(0).getDarList().get(1);

			String edStrategy = "Strategy1";

			assertEquals("Unexpected AR EdStrategy", edStrategy, arCoversStack.getArEdStrategy());
			// The covered stack's StackInfo must report the same strategy as the range, while the
			// uncovered stack reports "Default"; both values come from the deserialized data.
			assertEquals("Unexpected Stack EdStrategy", edStrategy, stackInfoBlock4Row25Col7.getEdStrategy());
			assertEquals("Unexpected Stack EdStrategy", "Default", stackInfoBlock4Row30Col1.getEdStrategy());

		}

		// In order to test caches, we have to test the data directly in the cache accessor
		
		/*
		 * Test whether a stack fits into an allocation for a UFV.
		 */
		public void testStackFitsAllocationForUfv() {
			// The unit's equipment id; it is purged first so that rerunning the test does not fail
			// on an existing container.
			final String cntrId = "TEST0001";
			final String blockPrefix = "01";
			// The allocation covers a single stack, at row 6 and column 4 of block 1.
			final int rowWithAllocation = 6;
			final int colWithAllocation = 4;
	
			// Switches the test yard to the model named by YARD_MODEL_CODE before any block or
			// stack is created.
			changeModelForYard1111(YARD_MODEL_CODE);
	
			// turn off event distribution
			EventBusTestUtils.setEventDistribution(false);
	
			// With event distribution and live data caching both off, nothing refreshes the caches
			// on its own; the yard cache is rebuilt explicitly further down before the cache
			// accessor is queried.
			FrameworkTestUtils.updateGlobalConfigSetting(FrameworkConfig.ENABLE_LIVE_DATA_CACHING, Boolean.FALSE);
	
			// delete container
			PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
			// Each invoke runs its callback in its own transaction and returns a MessageCollector,
			// and the assertion after it requires that collector to hold no messages.
			MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					InventoryTestUtils.purgeUnitsByEqId(cntrId);
				}
			});
			assertFalse("testStackFitsAllocationForUfv(): purge containers", msg.containsMessage());
	
			// first create block, section and stack and a ufv and allocation
			msg = pt.invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					try {
						// Finds or creates block 1 and then its sections and stacks with the
						// bounds 1, 7, 1 and 4, which must include row 6 and columns 3 and 4 that
						// are looked up later.
						StackBlock block = YardTestUtils.findOrCreateStackBlock(BLOCK1_NAME, YardTestUtils.getDefaultAscBlockFieldChanges());
						YardTestUtils.createOrUpdateSectionsAndStacks(block, 1, 7, 1, 4, YardTestUtils.getDefaultAscSectionFieldChanges(), true);
						_blockKey = block.getAbnGkey();

						// Sets the thread's data source to AUTOMATION before the unit visit and
						// its allocation are created in this transaction.
						ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
						CarrierVisit inboundVisit = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
						CarrierVisit outboundVisit = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
						UnitFacilityVisit aUfv = InventoryTestUtils.makeUfv(cntrId, "2200", UfvTransitStateEnum.S40_YARD,
								inboundVisit, outboundVisit, "EQPC");
						_ufvGkey = (Long) aUfv.getPrimaryKey();
						// A range of one row and one column; judging by the assertions below, the
						// last two arguments act as tier bounds, so tiers 3 and 4 fit while 1 and
						// 5 do not.
						BlockRange rangeForAllocation = new BlockRange(block, rowWithAllocation, rowWithAllocation,
								colWithAllocation, colWithAllocation, 2, 4);
						YardTestUtils.createTestAllocationGroupForUfvWithRange(aUfv, rangeForAllocation);
					} catch (BizViolation inBizViolation) {
						LOGGER.error(inBizViolation.getMessage());
					}
				}
			});
	
			assertFalse("testStackFitsAllocationForUfv(): block and ufv creation", msg.containsMessage());
			
			msg = pt.invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					// Reads the yard key in a transaction of its own so that it is available to
					// the cache rebuild, which runs outside any callback.
					_yardKey = (Long) ContextHelper.getYardKey(ContextHelper.getThreadUserContext());
				}
			});
			assertFalse("testStackFitsAllocationForUfv(): caching", msg.containsMessage());

			
			// manually trigger the cache rebuild 
			YardTestUtils.rebuildLivePositionableCacheForYard(_yardKey);
		
			// test the ambox
			msg = pt.invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
		
					// Re-hydrates the block by its key inside the new transaction rather than
					// reusing the entity from the setup transaction.
					StackBlock block = StackBlock.hydrate(_blockKey);
					YardSection section = YardSection.findYardSectionFromBlockAndRowIndex(block, rowWithAllocation);
					// Column 3 lies beside the allocation and column 4 is the allocated stack,
					// which gives one negative stack and one positive stack.
					YardStack stack1 = YardStack.findYardStackFromSectionAndColumnIndex(section, 3);
					YardStack stack2 = YardStack.findYardStackFromSectionAndColumnIndex(section, 4);

					// The accessor the application would use, taken from the
					// yardDeckingDataAccessorProvider bean; which implementation it returns is not
					// fixed here.
					IYardDeckingDataAccessorProvider dataAccessorProvider =
							(IYardDeckingDataAccessorProvider) PortalApplicationContext.getBean("yardDeckingDataAccessorProvider");
					IYardDeckingDataAccessor dataAccessor = dataAccessorProvider.getYardDeckingDataAccessor();

					// test online
					assertFalse(dataAccessor.doesSlotFitAllocations(stack1.getAbnGkey(), 0, _ufvGkey));
					assertFalse(dataAccessor.doesSlotFitAllocations(stack2.getAbnGkey(), 0, _ufvGkey));
					assertTrue(dataAccessor.doesSlotFitAllocations(stack2.getAbnGkey(), 3, _ufvGkey));
					assertTrue(dataAccessor.doesSlotFitAllocations(stack2.getAbnGkey(), 4, _ufvGkey));
					assertFalse(dataAccessor.doesSlotFitAllocations(stack2.getAbnGkey(), 1, _ufvGkey));
					assertFalse(dataAccessor.doesSlotFitAllocations(stack2.getAbnGkey(), 5, _ufvGkey));

					// test the database without any caching
					dataAccessor = new YardDbDeckingDataAccessor();
					assertFalse(dataAccessor.doesSlotFitAllocations(stack1.getAbnGkey(), 0, _ufvGkey));
					assertFalse(dataAccessor.doesSlotFitAllocations(stack2.getAbnGkey(), 0, _ufvGkey));
					assertTrue(dataAccessor.doesSlotFitAllocations(stack2.getAbnGkey(), 3, _ufvGkey));
					assertTrue(dataAccessor.doesSlotFitAllocations(stack2.getAbnGkey(), 4, _ufvGkey));
					assertFalse(dataAccessor.doesSlotFitAllocations(stack2.getAbnGkey(), 1, _ufvGkey));
					assertFalse(dataAccessor.doesSlotFitAllocations(stack2.getAbnGkey(), 5, _ufvGkey));

					// test the cached data accessor. This requires reading directly from the cache, not as 
					// a part of the IYardDeckingDataAccessorProvider
					
					// get an yard IYardCacheProvider, then get caches and instantiate a cache data accessor
					Long yardKey = (Long) ContextHelper.getYardKey(ContextHelper.getThreadUserContext());
					// Every cache is looked up for the same yard key, and all three allocation
					// caches must be present once the rebuild above has run.
					IYardCacheProvider yardCacheProvider = (IYardCacheProvider) PortalApplicationContext.getBean("yardCacheProvider");
					IYardStore yardStore = yardCacheProvider.getYardStore(yardKey);
					Optional<IAllocationRangeCache> allocationRangeCacheOpt =
							yardCacheProvider.getAllocationRangeCache(yardKey, false);
					Optional<IAllocationGroupCache> allocationGroupCacheOpt =
							yardCacheProvider.getAllocationGroupCache(yardKey, false);
					Optional<IUfvAllocationGroupCache> ufvAgCacheOpt =
							yardCacheProvider.getUfvAllocationGroupCache(yardKey, false);
					
					assertTrue(allocationRangeCacheOpt.isPresent());
					assertTrue(allocationGroupCacheOpt.isPresent());
					assertTrue(ufvAgCacheOpt.isPresent());

					// Only the three allocation caches and the yard store are supplied and the
					// remaining arguments are null, so doesSlotFitAllocations on this accessor
					// must not depend on the parts left null.
					dataAccessor = new YardCacheDeckingDataAccessor(null,
							allocationRangeCacheOpt.get(),
							allocationGroupCacheOpt.get(),
							ufvAgCacheOpt.get(),
							null,
							yardStore,
							null,
							null
					);
					assertNotNull("Cannot create cache data accessor", dataAccessor);
					assertFalse(dataAccessor.doesSlotFitAllocations(stack1.getAbnGkey(), 0, _ufvGkey));
					assertFalse(dataAccessor.doesSlotFitAllocations(stack2.getAbnGkey(), 0, _ufvGkey));
					assertTrue(dataAccessor.doesSlotFitAllocations(stack2.getAbnGkey(), 3, _ufvGkey));
					assertTrue(dataAccessor.doesSlotFitAllocations(stack2.getAbnGkey(), 4, _ufvGkey));
					assertFalse(dataAccessor.doesSlotFitAllocations(stack2.getAbnGkey(), 1, _ufvGkey));
					assertFalse(dataAccessor.doesSlotFitAllocations(stack2.getAbnGkey(), 5, _ufvGkey));

				}
		
			});
			// Asserts outside the callback that the transaction itself reported no messages;
			// assertion failures inside the callback are separate from this collector.
			assertFalse("testStackFitsAllocationForUfv(): assertions", msg.containsMessage());
	
		}

		/**
		 * Checks that an allocation range block name with three trailing spaces matches a block
		 * whose name has one trailing space, for the block test, the slot fit test and the
		 * conversion to a decking range.
		 */
		public void testArSelBlockNameTrainingSpaces() {

			String arBlockName = "ARNAME   ";
			String blockName = "ARNAME ";

			// createMock gives a strict-by-default mock that rejects any call not set up here, so
			// the code under test may call only the stubbed getters; andStubReturn lets each of
			// them be called any number of times.
			AllocationRange mockAR = EasyMock.createMock(AllocationRange.class);
			EasyMock.expect(mockAR.getArSelBlock()).andStubReturn(arBlockName);
			EasyMock.expect(mockAR.getArOrdFirstRow()).andStubReturn(1l);
			// The range spans rows 1 to 50, columns 1 to 10 and tiers 1 to 5, so the stack at row
			// 10, column 4 checked at tier 3 lies inside it on every axis.
			EasyMock.expect(mockAR.getArOrdLastRow()).andStubReturn(50l);
			EasyMock.expect(mockAR.getArOrdFirstColumn()).andStubReturn(1l);
			EasyMock.expect(mockAR.getArOrdLastColumn()).andStubReturn(10l);
			EasyMock.expect(mockAR.getArMinTier()).andStubReturn(1l);
			EasyMock.expect(mockAR.getArTierLimit()).andStubReturn(5l);
			EasyMock.expect(mockAR.getArGkey()).andStubReturn(11l);
			EasyMock.expect(mockAR.getArActive()).andStubReturn(true);
			EasyMock.expect(mockAR.getArEDStrategy()).andStubReturn("STRATEGY");

			StackBlock mockBlock = EasyMock.createMock(StackBlock.class);
			EasyMock.expect(mockBlock.getBlockName()).andStubReturn(blockName);
			EasyMock.expect(mockBlock.getAbnName()).andStubReturn(blockName);

			YardStack mockStack = EasyMock.createMock(YardStack.class);
			EasyMock.expect(mockStack.getAstColIndex()).andStubReturn(4l);
			EasyMock.expect(mockStack.getFieldLong(BlockCompoundField.AST_ROW_INDEX)).andStubReturn(10l);
			// The stack reaches its block through its ancestor at level 2, so slotFitsAllocation
			// compares names through this mock block.
			EasyMock.expect(mockStack.findAncestorBinAtLevel(2l)).andStubReturn(mockBlock);

			StackInfo mockStackInfo = EasyMock.createMock(StackInfo.class);
			EasyMock.expect(mockStackInfo.getBlockName()).andStubReturn(blockName);
			EasyMock.expect(mockStackInfo.getGKey()).andStubReturn(345l);
			EasyMock.expect(mockStackInfo.getRowIndex()).andStubReturn(10l);
			EasyMock.expect(mockStackInfo.getColumnIndex()).andStubReturn(4l);

			// Until replay is called the mocks are in record mode and would not return the stubbed
			// values to the code under test.
			EasyMock.replay(mockAR, mockBlock, mockStack, mockStackInfo);

			// the block must match the AR block name despite the differing trailing spaces
			boolean blockHasAllocationRange = YardUtils.blockHasAllocationRange(Collections.singletonList(mockAR), mockBlock);
			assertTrue(blockHasAllocationRange);

			//To verify whether the stack fits
			YardDbDeckingDataAccessor dbDataAccessor = new YardDbDeckingDataAccessor();
			// The database accessor is given the range list directly instead of loading ranges, so
			// no persistence is involved in this check.
			boolean slotFitsAllocation = dbDataAccessor.slotFitsAllocation(mockStack, 3, Collections.singletonList(mockAR));
			assertTrue(slotFitsAllocation);

			DeckingAllocationGroup dag = new DeckingAllocationGroup(1L, true, new ArrayList<>());
			// Converts the mocked range into a decking range using the stack infos; the stored
			// block name must be trimmed, "ARNAME", which equals the trimmed form of both the
			// range name and the block name.
			dag.appendAllocationRanges(Collections.singletonList(mockAR), Collections.singletonList(mockStackInfo));
			for (DeckingAllocationRange dar : dag.getDarList()) {
				assertEquals(blockName.trim(), dar.getDarBlock());
			}

		}


	/**
	 * Repeats the database setup with an allocation created through the flagged overload and
	 * expects no tier of the allocated stack to fit, where tier 3 fits in the active case.
	 */
	public void testStackFitAllocationsForInactiveAr() {
		final String cntrId = "TEST0001";
		final String blockPrefix = "01";
		final int rowWithAllocation = 6;
		final int colWithAllocation = 4;

		changeModelForYard1111(YARD_MODEL_CODE);

		// turn off event distribution
		EventBusTestUtils.setEventDistribution(false);

		// Live caching is off here as well, so the rebuild further down is the only thing that
		// fills the caches read by the cache accessor.
		FrameworkTestUtils.updateGlobalConfigSetting(FrameworkConfig.ENABLE_LIVE_DATA_CACHING, Boolean.FALSE);

		// delete container
		PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() { InventoryTestUtils.purgeUnitsByEqId(cntrId); }
		});
		assertFalse("testStackFitAllocationsForInactiveAr(): purge containers", msg.containsMessage());

		// first create block, section and stack and a ufv and allocation
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					StackBlock block = YardTestUtils.findOrCreateStackBlock(BLOCK1_NAME, YardTestUtils.getDefaultAscBlockFieldChanges());
					YardTestUtils.createOrUpdateSectionsAndStacks(block, 1, 7, 1, 4, YardTestUtils.getDefaultAscSectionFieldChanges(), true);
					_blockKey = block.getAbnGkey();

					ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
					CarrierVisit inboundVisit = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
					CarrierVisit outboundVisit = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
					UnitFacilityVisit aUfv = InventoryTestUtils.makeUfv(cntrId, "2200", UfvTransitStateEnum.S40_YARD,
							inboundVisit, outboundVisit, "EQPC");
					_ufvGkey = (Long) aUfv.getPrimaryKey();
					BlockRange rangeForAllocation = new BlockRange(block, rowWithAllocation, rowWithAllocation,
							colWithAllocation, colWithAllocation, 2, 4);
					// The three extra flags select how the test allocation is created; with them
					// the same one-stack range must stop accepting tier 3.
					YardTestUtils.createTestAllocationGroupForUfvWithRange(aUfv, rangeForAllocation, true, false, true);
				} catch (BizViolation inBizViolation) {
					// Unlike the active test, a BizViolation fails at once, because without the
					// allocation the false results below would prove nothing.
					fail("Cannot create inactive allocation: " + inBizViolation.getMessage());
				}
			}
		});

		assertFalse("testStackFitAllocationsForInactiveAr(): block and ufv creation", msg.containsMessage());

		// manually trigger the cache rebuild
		_yardKey = getYrd1111Gkey();
		YardTestUtils.rebuildLivePositionableCacheForYard(_yardKey);

		// test the ambox
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {

				StackBlock block = StackBlock.hydrate(_blockKey);
				YardSection section = YardSection.findYardSectionFromBlockAndRowIndex(block, rowWithAllocation);
				YardStack stack = YardStack.findYardStackFromSectionAndColumnIndex(section, 4);

				// test the database without any caching
				IYardDeckingDataAccessor dbDataAccessor = new YardDbDeckingDataAccessor();
				// Tier 3 fits in the active setup, so false here shows that the allocation is
				// ignored; tier 5 is false in both setups.
				assertFalse(dbDataAccessor.doesSlotFitAllocations(stack.getAbnGkey(), 3, _ufvGkey));
				assertFalse(dbDataAccessor.doesSlotFitAllocations(stack.getAbnGkey(), 5, _ufvGkey));

				// test the cached data accessor. This requires reading directly from the cache, not as
				// a part of the IYardDeckingDataAccessorProvider

				// get an yard IYardCacheProvider, then get caches and instantiate a cache data accessor
				Long yardKey = (Long) ContextHelper.getYardKey(ContextHelper.getThreadUserContext());
				IYardCacheProvider yardCacheProvider = (IYardCacheProvider) PortalApplicationContext.getBean("yardCacheProvider");
				IYardStore yardStore = yardCacheProvider.getYardStore(yardKey);
				Optional<IAllocationRangeCache> allocationRangeCacheOpt =
						yardCacheProvider.getAllocationRangeCache(yardKey, false);
				Optional<IAllocationGroupCache> allocationGroupCacheOpt =
						yardCacheProvider.getAllocationGroupCache(yardKey, false);
				Optional<IUfvAllocationGroupCache> ufvAgCacheOpt =
						yardCacheProvider.getUfvAllocationGroupCache(yardKey, false);

				assertTrue(allocationRangeCacheOpt.isPresent());
				assertTrue(allocationGroupCacheOpt.isPresent());
				assertTrue(ufvAgCacheOpt.isPresent());

				// Built the same way as in the active test, from the three allocation caches and
				// the yard store, so the database accessor and the cache accessor are held to the
				// same answer.
				IYardDeckingDataAccessor dataAccessor = new YardCacheDeckingDataAccessor(null,
						allocationRangeCacheOpt.get(),
						allocationGroupCacheOpt.get(),
						ufvAgCacheOpt.get(),
						null,
						yardStore,
						null,
						null
				);
				assertNotNull("Cannot create cache data accessor", dataAccessor);
				assertFalse(dataAccessor.doesSlotFitAllocations(stack.getAbnGkey(), 3, _ufvGkey));
				assertFalse(dataAccessor.doesSlotFitAllocations(stack.getAbnGkey(), 5, _ufvGkey));
			}
		});

		assertFalse("testStackFitAllocationsForInactiveAr(): assertions", msg.containsMessage());

	}

	/**
	 * Determine whether the provided stack is in the given block and allocated in
	 * the DAGs. If there is no explicit allocation on that stack, then return false.
	 * 
	 * @param inDeckingBlockName the block for decking
	 * @param inDagList the allocations
	 * @param inStackInfo a stack
	 * @return if the stack is covered by the allocation
	 */
		private static boolean isStackInBlockAndCoveredByAr(String inDeckingBlockName,
			List<DeckingAllocationGroup> inDagList,
			@NotNull StackInfo inStackInfo) {
				// Looks up the allocation helper bean on every call; the false argument and the
				// tier 0 passed to checkSlotInAllocation are the same for every check in this
				// class.
				YardAllocationHelper helper = (YardAllocationHelper) Roastery.getBean("yardAllocationHelper");
				// The name comparison comes first and short-circuits, so a stack from another
				// block returns false without the helper being called; a null StackInfo throws a
				// NullPointerException here.
				return inStackInfo.getBlockName().equals(inDeckingBlockName) &&
						helper.checkSlotInAllocation(inDagList, inStackInfo, 0, false);

	}
			
		private StackInfo findStackInfoFromDeckingProblemData(DeckingProblemData inProblemData,
				@NotNull String inDeckingBlockName,
				long inRow,
				long inColumn) {
			// Rebuilds the list of stack infos from the problem data's decking slots on every
			// lookup.
			List<StackInfo> stackInfos = inProblemData.getSlotsForDecking().stream()
					.map(slot -> slot.getStackInfo())
					.collect(Collectors.toList());
			// Returns the first stack info that matches the block name, row and column, or null
			// when the file holds no such stack; callers pass the result straight to the coverage
			// check, so each requested stack must exist in the data.
			StackInfo stackInfo = stackInfos.stream()
					.filter(si -> inDeckingBlockName.equals(si.getBlockName()))
					.filter(si -> si.getRowIndex() == inRow)
					.filter(si -> si.getColumnIndex() == inColumn)
					.findFirst()
					.orElse(null);
			return stackInfo;
			
		}
			

		/**
		 * Used only to log a BizViolation raised during setup in testStackFitsAllocationForUfv.
		 */
		private static final Logger LOGGER = Logger.getLogger(DeckingAllocationsSaTestSuite.class);
	
		/** Yard model code passed to changeModelForYard1111(..) */
		private static final String YARD_MODEL_CODE = "142554";

}
