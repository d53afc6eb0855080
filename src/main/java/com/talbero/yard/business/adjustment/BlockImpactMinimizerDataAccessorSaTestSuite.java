/*
 * Checks that the database-backed and the cache-backed block impact minimizer data accessors give
 * the same answers for one yard fixture imported from a spreadsheet. The answers cover WI
 * rehandles and tiers, active CHE zones, WIs planned from and to a block, unit stack info, stack
 * status strings, block transfer-zone location and men-working checks. Several tests chain
 * PersistenceTemplate transactions: one to find or create data and record keys in the instance
 * fields, one to query a new BlockImpactMinimizerDbDataAccessor, a rebuild of the yard's live
 * positionable cache, then one to query the accessor handed out by the
 * blockImpactMinimizerDataAccessorProvider bean. Every invoke returns a MessageCollector that must
 * hold no messages. Private helpers look up test units, create working CHEs and points of work,
 * choose the move-time source, set pushrate offsets and log WI move times.
 */
package com.talbero.yard.business.adjustment;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CheKindEnum;
import com.talbero.argo.business.atoms.CheStatusEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.business.xps.model.ChePool;
import com.talbero.argo.business.xps.model.CheZone;
import com.talbero.argo.business.xps.model.PointOfWork;
import com.talbero.argo.business.xps.model.StackStatus;
import com.talbero.framework.FrameworkConfig;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.esb.eventbus.EventBusTestUtils;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.FrameworkTestUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.MovesCompoundField;
import com.talbero.inventory.business.api.SearchResults;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.moves.MoveTimeTestUtils;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.movetime.IWiMoveTimeProvider;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.xpscache.util.XpsPkeyGenerator;
import com.talbero.yard.business.IBlockImpactMinimizerDataAccessorProvider;
import com.talbero.yard.business.YardTestUtils;
import com.talbero.yard.business.decking.StackInfo;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.YardSection;
import com.talbero.yard.business.model.YardStack;
import com.talbero.yard.data.DeckingBlockTzLocation;
import com.talbero.yard.data.access.AbstractYardCacheDataAccessor;
import com.talbero.yard.data.access.BlockImpactMinimizerCacheDataAccessor;
import com.talbero.yard.data.access.BlockImpactMinimizerDbDataAccessor;
import com.talbero.yard.data.access.IBlockImpactMinimizerDataAccessor;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * getTestUserContextAtYrd1111 and _hibernateApi come from the inherited test base; every
 * transaction in this suite runs under that user context.
 */
public class BlockImpactMinimizerDataAccessorSaTestSuite extends BlockImpactMinimizerBaseTest {

  /**
   * Keys and values written inside one transaction callback and read in a later callback or
   * outside any transaction. The anonymous callbacks cannot assign the test method's local
   * variables, so these live here and are overwritten by each test that needs them.
   */
  private long _stackKey;
  private Long _yardKey;
  private long _ufv2Key;
  private long _wi1Key;
  private long _wi2Key;
  private long _cheId;
  private long _cheZoneFirstRow;
  private long _cheZoneLastRow;
  private long _cheZoneFirstColumn;
  private long _cheZoneLastColumn;
  private long _cheZoneCheId;
  /**
   * Zone values read back from the persisted CheZone in testCheZoneCache after findOrCreateCheZone
   * has stored them.
   */
  private String _cheZoneBlockName;
  /**
   * Unit ids of containers in the imported spreadsheet; getTestUfv must resolve each one to
   * exactly one unit facility visit.
   */
  private static final String CONTAINER_1_EQID = "TEST0000001";
  private static final String CONTAINER_2_EQID = "TEST0000002";
  private static final String CONTAINER_8_EQID = "TEST0000008";
  private static final String CONTAINER_12_EQID = "TEST0000012";
  /**
   * Names of the three stack blocks read from the fixture; testIsLowRowAtWs expects a different
   * transfer-zone layout for each of them.
   */
  private static final String BLOCK_NAME1 = "01M";
  private static final String BLOCK_NAME2 = "02M";
  private static final String BLOCK_NAME3 = "03M";
  /**
   * Written to a stack's StackStatus and expected back unchanged, spaces included, from both the
   * database and the cache accessor.
   */
  private static final String STACK_STATUS_MEN_WORKING_CHARS = "   M      ";

  public BlockImpactMinimizerDataAccessorSaTestSuite(String inS) {
    /*
    the ufvs used in all the tests, and the blocks, bays, tiers etc. they need, come from the input spreadsheet.
     */
    super(inS, "testdata/excel/BlockImpactDataAccessor.xlsm");
  }

  @Override
  public void setUp() throws Exception {
    // Base setup runs first, then EMT is forced as the move-time source before each test, so a
    // pushrate setting made by the pushrate variant does not carry over into the next test.
    super.setUp();
    setUseOfPushRateTime(getTestUserContextAtYrd1111(), false);
    // DEBUG level lets the per-WI move-time lines logged by assertWiValueHolderList be written.
    LOGGER.setLevel(Level.DEBUG);
  }

  // ----------------------------------------------------
  // here is the start of the tests (test methods)
  /*
   * test get map of WI to rehandles and tier
   */
  public void testMapOfWiToRehandlesAndTier() {
    // Expected values come from the spreadsheet fixture: WI1 is the next WI of TEST0000002 and WI2
    // that of TEST0000008.
    int tierWi1 = 2;
    int tierWi2 = 3;
    int rehandlesWi1 = 3;
    int rehandlesWi2 = 1;
    // first get the yard key
    PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
    // The yard key is kept in a field because the cache rebuild further down runs outside any
    // transaction.
    MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {

        _yardKey = (Long) ContextHelper.getYardKey(ContextHelper.getThreadUserContext());
      }
    });
    assertFalse("MapOfWiToRehandlesAndTier(): _yardKey", msg.containsMessage());
    // get our WIs for rehandles data
    msg = pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        YardTestUtils.findStackBlock(BLOCK_NAME1);
        UnitFacilityVisit ufv1 = getTestUfv(CONTAINER_2_EQID);
        assertNotNull(ufv1);
        // The next work instruction of each unit supplies the WI key used in both queries below.
        WorkInstruction wi1 = ufv1.getNextWorkInstruction();
        assertNotNull(wi1);
        _wi1Key = (Long) wi1.getPrimaryKey();
        //
        UnitFacilityVisit ufv2 = getTestUfv(CONTAINER_8_EQID);
        assertNotNull(ufv2);
        WorkInstruction wi2 = ufv2.getNextWorkInstruction();
        assertNotNull(wi2);
        _wi2Key = (Long) wi2.getPrimaryKey();
      }
    });
    assertFalse("MapOfWiToRehandlesAndTier(): 2", msg.containsMessage());

    // Testing DB access now:
    msg = pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {

        // Get Map of WI to rehandles
        BlockImpactMinimizerDbDataAccessor dataAccessor = new BlockImpactMinimizerDbDataAccessor();
        Set<Serializable> wiKeySet = new HashSet<Serializable>();

        wiKeySet.add(_wi1Key);
        wiKeySet.add(_wi2Key);
        // Each value array holds the rehandle count at index 0 and the tier at index 1, as the
        // assertions read them; for WI1 that is {3, 2}, for WI2 {1, 3}.
        Map<Serializable, Integer[]> mapOfWiToRehandlesAndTier = dataAccessor.getMapOfWiToRehandlesAndTier(wiKeySet, IPositionable.PositionType.WORK_INSTRUCTION);
        assertNotNull(mapOfWiToRehandlesAndTier);
        Integer[] tierDataWi1 = mapOfWiToRehandlesAndTier.get(_wi1Key);
        assertNotNull(tierDataWi1);
        assertEquals(rehandlesWi1, tierDataWi1[0].intValue());
        assertEquals(tierWi1, tierDataWi1[1].intValue());
        Integer[] tierDataWi2 = mapOfWiToRehandlesAndTier.get(_wi2Key);
        assertNotNull(tierDataWi2);
        assertEquals(rehandlesWi2, tierDataWi2[0].intValue());
        assertEquals(tierWi2, tierDataWi2[1].intValue());
      }
    });
    assertFalse("MapOfWiToRehandlesAndTier(): 3", msg.containsMessage());

    // following are for accessing Cache table:
    FrameworkTestUtils.updateGlobalConfigSetting(FrameworkConfig.ENABLE_LIVE_DATA_CACHING, false);
    EventBusTestUtils.setEventDistribution(false);
    // Rebuild runs after the earlier transactions have committed, so the cache is filled from the
    // same fixture rows the database query read.
    YardTestUtils.rebuildLivePositionableCacheForYard(_yardKey);

    // now we have data for a WI pointed to that block, let's check to see using the cache
    msg = pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {

        // Get Map of WI to rehandles
        IBlockImpactMinimizerDataAccessorProvider dataAccessorProvider = (IBlockImpactMinimizerDataAccessorProvider) PortalApplicationContext
            .getBean("blockImpactMinimizerDataAccessorProvider");
        IBlockImpactMinimizerDataAccessor dataAccessor = dataAccessorProvider.getBlockImpactMinimizerDataAccessor();
        // Guards that the provider hands out the cache implementation, so the same key set and the
        // same expected arrays below exercise the cache path rather than the database path again.
        assertTrue(dataAccessor instanceof BlockImpactMinimizerCacheDataAccessor);

        Set<Serializable> wiKeySet = new HashSet<Serializable>();
        wiKeySet.add(_wi1Key);
        wiKeySet.add(_wi2Key);
        Map<Serializable, Integer[]> mapOfWiToRehandlesAndTier = dataAccessor.getMapOfWiToRehandlesAndTier(wiKeySet, IPositionable.PositionType.WORK_INSTRUCTION);
        assertNotNull(mapOfWiToRehandlesAndTier);
        Integer[] tierDataWi1 = mapOfWiToRehandlesAndTier.get(_wi1Key);
        assertNotNull(tierDataWi1);
        assertEquals(rehandlesWi1, tierDataWi1[0].intValue());
        assertEquals(tierWi1, tierDataWi1[1].intValue());
        Integer[] tierDataWi2 = mapOfWiToRehandlesAndTier.get(_wi2Key);
        assertNotNull(tierDataWi2);
        assertEquals(rehandlesWi2, tierDataWi2[0].intValue());
        assertEquals(tierWi2, tierDataWi2[1].intValue());
      }
    });
    assertFalse("testGetActiveCheZones: 4", msg.containsMessage());

  }

  /*
   * test get active CheZones for a list of blocks from the cache
   *
   * We're reading what we write here, so test all fields!
   */
  public void testCheZoneCache() {
    // Block and CHE names are found or created; the zone bounds written here must come back from
    // the cache with exactly these values.
    String blockName = "Block001";
    String cheName = "Che001";
    int firstRow = 4;
    int lastRow = 20;
    int firstColumn = 1;
    int lastColumn = 5;

    FrameworkTestUtils.updateGlobalConfigSetting(FrameworkConfig.ENABLE_LIVE_DATA_CACHING, false);
    EventBusTestUtils.setEventDistribution(false);
    PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
    // first setup Che and clear the block's CheZones
    MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        // find block - right after importing the xls
        StackBlock stackBlock = YardTestUtils.findStackBlock(blockName);
        // Clearing the block's zones first leaves the zone created below as the one read by
        // get(0); when the block does not exist nothing is purged.
        if (stackBlock != null) {
          YardTestUtils.purgeCheZonesForBlock(stackBlock);
        }
        // The zone refers to a CHE id, so a working ASC CHE is found or created first and its id
        // kept for the next transaction.
        Che che = findOrCreateWorkingChe(cheName, CheKindEnum.ASC);
        _cheId = che.getCheId();

      }
    });
    assertFalse("testCheZoneCache(): 1", msg.containsMessage());
    // put data in backend
    msg = pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        _yardKey = (Long) ContextHelper.getThreadYardKey();
        // findOrCreateCheZone takes the yard key, CHE id, block name and row and column bounds;
        // the stored values are copied into the fields.
        CheZone zone = YardTestUtils.findOrCreateCheZone(_yardKey, _cheId, blockName, firstRow, lastRow, firstColumn, lastColumn);
        _cheZoneBlockName = zone.getChezoneSelBlock();
        _cheZoneCheId = zone.getChezoneCheId();
        _cheZoneFirstRow = zone.getChezoneOrdFirstRow();
        _cheZoneLastRow = zone.getChezoneOrdLastRow();
        _cheZoneFirstColumn = zone.getChezoneOrdFirstColumn();
        _cheZoneLastColumn = zone.getChezoneOrdLastColumn();
      }
    });
    assertFalse("testCheZoneCache: 3", msg.containsMessage());
    // The cache is rebuilt only after the zone has been committed, so the cache accessor can
    // return it.
    YardTestUtils.rebuildLivePositionableCacheForYard(_yardKey);

    msg = pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        IBlockImpactMinimizerDataAccessorProvider dataAccessorProvider = (IBlockImpactMinimizerDataAccessorProvider) PortalApplicationContext
            .getBean("blockImpactMinimizerDataAccessorProvider");
        IBlockImpactMinimizerDataAccessor dataAccessor = dataAccessorProvider.getBlockImpactMinimizerDataAccessor();
        assertTrue(dataAccessor instanceof BlockImpactMinimizerCacheDataAccessor);
        // Zones are requested for a single block name.
        List<ValueHolder> cheZoneVhList = dataAccessor.getActiveCheZones(Collections.singletonList(blockName));
        assertFalse(cheZoneVhList.isEmpty());
        ValueHolder vhCheZone = cheZoneVhList.get(0);
        assertEquals(blockName, vhCheZone.getFieldValue(ArgoField.CHEZONE_SEL_BLOCK));
        // Casting to Object selects assertEquals(Object, Object) and boxes _cheId to Long, so the
        // cached field value must be a Long with the same value.
        assertEquals(_cheId, (Object) vhCheZone.getFieldValue(ArgoField.CHEZONE_CHE_ID));
        Object vhFirstRow = vhCheZone.getFieldValue(ArgoField.CHEZONE_ORD_FIRST_ROW);
        // Long.equals is false for an Integer or any other Number type, so the cache must return
        // each bound as a Long, for example Long 4 for firstRow and Long 20 for lastRow.
        assertTrue(Long.valueOf(firstRow).equals(vhFirstRow));
        Object vhLastRow = vhCheZone.getFieldValue(ArgoField.CHEZONE_ORD_LAST_ROW);
        assertTrue(Long.valueOf(lastRow).equals(vhLastRow));
        Object vhFirstColumn = vhCheZone.getFieldValue(ArgoField.CHEZONE_ORD_FIRST_COLUMN);
        assertTrue(Long.valueOf(firstColumn).equals(vhFirstColumn));
        Object vhLastColumn = vhCheZone.getFieldValue(ArgoField.CHEZONE_ORD_LAST_COLUMN);
        assertTrue(Long.valueOf(lastColumn).equals(vhLastColumn));
      }
    });
    assertFalse("testCheZoneCache: 4", msg.containsMessage());
  }

  /*
   * Test finding all WIs planned from (load) and to (discharge) a yard block, via DB and via cache.
   * Also tests a tandem pair of load WIs.
   * Runs with either EMT or pushrate time as the WI move time source.
   */

  public void testFindWiValuesPlannedFromAndToYardBlockUsingWiEmt() {
    // EMT variant: setUp has already made EMT the move-time source, so passing false leaves it in
    // place for the shared body.
    findWiValuesPlannedFromAndToYardBlockUsingWiMoveTime(false);
  }

  public void testFindWiValuesPlannedFromAndToYardBlockUsingWiPushrateTime() {
    // Pushrate variant: the shared body switches the source to pushrate time and gives each WI its
    // own pushrate offset before querying.
    findWiValuesPlannedFromAndToYardBlockUsingWiMoveTime(true);
  }


  /**
   * Marks WI1 and WI2 as a tandem pair, then expects the five load WIs planned from block 01M and
   * the two discharge WIs planned to it, in the listed order, from the database accessor and then
   * from the cache accessor, with the offset window 0 to 600 in both cases.
   */
  public void findWiValuesPlannedFromAndToYardBlockUsingWiMoveTime(boolean inUsePushrateTime) {
    // Only the pushrate variant changes the source; otherwise the EMT source from setUp stays in
    // force.
    if (inUsePushrateTime) {
      setUseOfPushRateTime(getTestUserContextAtYrd1111(), true);
    }

    long startOffset = 0L;
    // 10 * 60 = 600; startOffset and endOffset are passed unchanged to both the from and the to
    // queries.
    long endOffset = 10 * 60;
    // first get the yard key
    PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
    MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {

        _yardKey = (Long) ContextHelper.getYardKey(ContextHelper.getThreadUserContext());
      }
    });
    assertFalse("testFindWiValuesPlannedFromYardBlocks(): _yardKey", msg.containsMessage());
    // expected unit ids of the load and the discharge WIs
    final String[] loadIDs = {"TEST0000001", "TEST0000002", "TEST0000003", "TEST0000004", "TEST0000005"};
    final String[] dischIDs = {"TEST0000012", "TEST0000014"};

    msg = pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        UnitFacilityVisit ufv1 = getTestUfv(CONTAINER_1_EQID);
        assertNotNull(ufv1);
        WorkInstruction wi1 = ufv1.getNextWorkInstruction();
        assertNotNull(wi1);
        _wi1Key = (Long) wi1.getPrimaryKey();
        // The two flags form the tandem pair checked below: WI1 tandem with next, WI2 tandem with
        // previous.
        wi1.updateWiIsTandemWithNext(true);
        //
        UnitFacilityVisit ufv2 = getTestUfv(CONTAINER_2_EQID);
        assertNotNull(ufv2);
        WorkInstruction wi2 = ufv2.getNextWorkInstruction();
        assertNotNull(wi2);
        wi2.updateWiIsTandemWithPrevious(true);
        _wi2Key = (Long) wi2.getPrimaryKey();
        // With pushrate time, every load and discharge WI has its EMT cleared and gets its own
        // pushrate offset, and the points of work reached from TEST0000001 and TEST0000012 get a
        // base offset of 0.
        if (inUsePushrateTime) {
          setWiPushrateOffsetAndClearEmt(loadIDs);
          setWiPushrateOffsetAndClearEmt(dischIDs);
          setPowBasePushrateOffset(CONTAINER_1_EQID);
          setPowBasePushrateOffset(CONTAINER_12_EQID);
        }
      }
    });
    assertFalse("testFindWiValuesPlannedFromYardBlocks(): 0", msg.containsMessage());

    // Testing DB access now:
    msg = pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        StackBlock block = YardTestUtils.findStackBlock(BLOCK_NAME1);
        //
        BlockImpactMinimizerDbDataAccessor dataAccessor = new BlockImpactMinimizerDbDataAccessor();
        // Load WIs are requested for block 01M as a single-element list.
        List<ValueHolder> vhList = dataAccessor.getWiValuesPlannedFromYardBlocks(Collections.singletonList(block), startOffset, endOffset);
        assertNotNull(vhList);
        assertEquals(loadIDs.length, vhList.size());
        assertWiValueHolderList(vhList, loadIDs);
        // Optional.get throws NoSuchElementException if the unit is missing from the result, and
        // the boolean cast throws NullPointerException if the flag is null, so either case fails
        // the test.
        Optional<ValueHolder> wivh1opt = vhList.stream().filter(v -> CONTAINER_1_EQID.equals(v.getFieldValue(MovesCompoundField.WI_UYV_UFV_UNIT_ID))).findFirst();
        ValueHolder wivh1 = wivh1opt.get();
        assertTrue((boolean) wivh1.getFieldValue(MovesField.WI_IS_TANDEM_WITH_NEXT));
        //
        Optional<ValueHolder> wivh2opt = vhList.stream().filter(v -> CONTAINER_2_EQID.equals(v.getFieldValue(MovesCompoundField.WI_UYV_UFV_UNIT_ID))).findFirst();
        ValueHolder wivh2 = wivh2opt.get();
        assertTrue((boolean) wivh2.getFieldValue(MovesField.WI_IS_TANDEM_WITH_PREVIOUS));
        // now get WIs for discharge
        vhList = dataAccessor.getWiValuesPlannedToYardBlocks(Collections.singletonList(block), startOffset, endOffset);
        assertNotNull(vhList);
        assertEquals(dischIDs.length, vhList.size());
        assertWiValueHolderList(vhList, dischIDs);

      }
    });
    // this second round for cache
    assertFalse("testFindWiValuesPlannedFromYardBlocks(): 1", msg.containsMessage());
    //
    YardTestUtils.rebuildLivePositionableCacheForYard(_yardKey);

    // now check the same load and discharge WIs using the cache
    msg = pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {

        StackBlock block = YardTestUtils.findStackBlock(BLOCK_NAME1);
        IBlockImpactMinimizerDataAccessorProvider dataAccessorProvider = (IBlockImpactMinimizerDataAccessorProvider) PortalApplicationContext
            .getBean("blockImpactMinimizerDataAccessorProvider");
        IBlockImpactMinimizerDataAccessor dataAccessor = dataAccessorProvider.getBlockImpactMinimizerDataAccessor();
        // Ensures the second round really reads from the cache accessor and not from the database
        // accessor again.
        assertTrue(dataAccessor instanceof BlockImpactMinimizerCacheDataAccessor);
        List<ValueHolder> vhList = dataAccessor.getWiValuesPlannedFromYardBlocks(Collections.singletonList(block), startOffset, endOffset);
        assertNotNull(vhList);
        assertEquals(loadIDs.length, vhList.size());
        assertWiValueHolderList(vhList, loadIDs);
        Optional<ValueHolder> wivh1opt = vhList.stream().filter(v -> CONTAINER_1_EQID.equals(v.getFieldValue(MovesCompoundField.WI_UYV_UFV_UNIT_ID))).findFirst();
        ValueHolder wivh1 = wivh1opt.get();
        assertTrue((boolean) wivh1.getFieldValue(MovesField.WI_IS_TANDEM_WITH_NEXT));
        //
        Optional<ValueHolder> wivh2opt = vhList.stream().filter(v -> CONTAINER_2_EQID.equals(v.getFieldValue(MovesCompoundField.WI_UYV_UFV_UNIT_ID))).findFirst();
        ValueHolder wivh2 = wivh2opt.get();
        assertTrue((boolean) wivh2.getFieldValue(MovesField.WI_IS_TANDEM_WITH_PREVIOUS));
        // now for discharge
        vhList = dataAccessor.getWiValuesPlannedToYardBlocks(Collections.singletonList(block), startOffset, endOffset);
        assertNotNull(vhList);
        assertEquals(dischIDs.length, vhList.size());
        assertWiValueHolderList(vhList, dischIDs);
      }
    });
    // this second round for cache
    assertFalse("testFindWiValuesPlannedFromYardBlocks: 2", msg.containsMessage());
  }

  /**
   * Clears any EMT and sets pushrate offset (i + 1) * 60 per WI: 60, 120, 180, 240 and 300 for the
   * five load ids, 60 and 120 for the two discharge ids; the largest stays below the caller's
   * endOffset of 600. A missing unit or next WI fails through assertNotNull.
   */
  private void setWiPushrateOffsetAndClearEmt(String[] inUnitId) {
    for (int i = 0; i < inUnitId.length; i++) {
      UnitFacilityVisit ufv = getTestUfv(inUnitId[i]);
      assertNotNull(ufv);
      WorkInstruction wi = ufv.getNextWorkInstruction();
      assertNotNull(wi);
      if (wi.getWiEstimatedMoveTime() != null) {
        wi.setEstimatedMoveTime(null);
      }
      // diff values for each wi:
      wi.updateWiPushrateTimeOffset(((long) (i + 1) * 60));
    }
  }

  /**
   * Reaches the point of work through the unit's next WI, its work queue and that queue's work
   * shift, sets its base pushrate offset to 0, and checks the stored value is non-null.
   */
  private void setPowBasePushrateOffset(String inUnitId) {
    UnitFacilityVisit ufv = getTestUfv(inUnitId);
    assertNotNull(ufv);
    WorkInstruction wi = ufv.getNextWorkInstruction();
    assertNotNull(wi);
    PointOfWork pow = wi.getWiWorkQueue().getWqPowViaWorkShift();
    assertNotNull(pow);
    pow.setPointofworkBasePushrateOffset(0L);
    assertNotNull(pow.getPointofworkBasePushrateOffset());
  }

  /**
   * Switches the move-time source for the given user context: true selects pushrate time, false
   * selects EMT.
   */
  private static void setUseOfPushRateTime(@NotNull UserContext inUserContext, boolean inEnable) {
    if (inEnable) {
      MoveTimeTestUtils.setMoveTimeSourceToPushrateTime(inUserContext);
    } else {
      MoveTimeTestUtils.setMoveTimeSourceToEmt(inUserContext);
    }
  }

  /** Test that the stack info of a ufv and of its WI, via DB and via cache,
   * match the expected block, row, column and stack.
   */
  public void testGetUnitStackInfo() {
    // Expected row and column of the stack holding TEST0000002 in block 01M, taken from the
    // fixture.
    long ufvRow = 3;
    long ufvCol = 1;

    // first get the yard key
    PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
    MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {

        _yardKey = (Long) ContextHelper.getYardKey(ContextHelper.getThreadUserContext());
      }
    });
    assertFalse("testGetUnitStackInfo(): _yardKey", msg.containsMessage());
    msg = pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        UnitFacilityVisit ufv2 = getTestUfv(CONTAINER_2_EQID);
        assertNotNull(ufv2);
        _ufv2Key = (Long) ufv2.getPrimaryKey();
        WorkInstruction wi2 = ufv2.getNextWorkInstruction();
        assertNotNull(wi2);
        _wi2Key = (Long) wi2.getPrimaryKey();
        // check where the unit is stacked
        LocPosition pos = ufv2.getUfvLastKnownPosition();
        AbstractBin bin = pos.getPosBin();
        YardStack stack = YardStack.downcast(bin);
        YardSection section = stack.getYardSection();
        assertTrue(ufvRow == section.getAsnRowIndex());
        assertTrue(ufvCol == stack.getAstColIndex());
        // Stack primary key kept for comparison with the gkey each accessor returns.
        _stackKey = (Long) stack.getPrimaryKey();
      }
    });
    assertFalse("testGetUnitStackInfo(): 1", msg.containsMessage());

    // Testing DB access now:
    msg = pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        BlockImpactMinimizerDbDataAccessor dataAccessor = new BlockImpactMinimizerDbDataAccessor();

        // stack info for the ufv
        StackInfo stackInfo = dataAccessor.getUnitStackInfo(_ufv2Key, IPositionable.PositionType.UNIT_FACILITY_VISIT);
        assertNotNull(stackInfo);
        assertEquals(BLOCK_NAME1, stackInfo.getBlockName());
        assertTrue(ufvRow == stackInfo.getRowIndex());
        assertTrue(ufvCol == stackInfo.getColumnIndex());
        // Unboxing the returned Long gkey makes == compare values; a null gkey would throw
        // NullPointerException instead of failing the assert.
        assertTrue(_stackKey == (Long) stackInfo.getGKey());

        // stack info for the WI
        stackInfo = dataAccessor.getUnitStackInfo(_wi2Key, IPositionable.PositionType.WORK_INSTRUCTION);
        assertNotNull(stackInfo);
        assertEquals(BLOCK_NAME1, stackInfo.getBlockName());
        assertTrue(ufvRow == stackInfo.getRowIndex());
        assertTrue(ufvCol == stackInfo.getColumnIndex());
        assertTrue(_stackKey == (Long) stackInfo.getGKey());

      }
    });
    assertFalse("testGetUnitStackInfo(): 2", msg.containsMessage());
    // this second round using cache
    YardTestUtils.rebuildLivePositionableCacheForYard(_yardKey);
    msg = pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {

        // Using cache now
        IBlockImpactMinimizerDataAccessorProvider dataAccessorProvider = (IBlockImpactMinimizerDataAccessorProvider) PortalApplicationContext
            .getBean("blockImpactMinimizerDataAccessorProvider");
        // No instanceof check in this round, so the assertions run on whichever accessor the
        // provider returns.
        IBlockImpactMinimizerDataAccessor dataAccessor = dataAccessorProvider.getBlockImpactMinimizerDataAccessor();

        // stack info for the ufv
        StackInfo stackInfo = dataAccessor.getUnitStackInfo(_ufv2Key, IPositionable.PositionType.UNIT_FACILITY_VISIT);
        assertNotNull(stackInfo);
        assertEquals(BLOCK_NAME1, stackInfo.getBlockName());
        assertTrue(ufvRow == stackInfo.getRowIndex());
        assertTrue(ufvCol == stackInfo.getColumnIndex());
        assertTrue(_stackKey == (Long) stackInfo.getGKey());
        // stack info for the WI
        stackInfo = dataAccessor.getUnitStackInfo(_wi2Key, IPositionable.PositionType.WORK_INSTRUCTION);
        assertNotNull(stackInfo);
        assertEquals(BLOCK_NAME1, stackInfo.getBlockName());
        assertTrue(ufvRow == stackInfo.getRowIndex());
        assertTrue(ufvCol == stackInfo.getColumnIndex());
        assertTrue(_stackKey == (Long) stackInfo.getGKey());

      }
    });
    assertFalse("testGetUnitStackInfo: 3", msg.containsMessage());

  }

  /* set a men working stack status on one stack
   * and read it back via DB and via cache
   */
  public void testFindStackStatus() {
    // Row 3, column 2 of block 01M receives the men-working status.
    long menWorkingRow = 3;
    long menWorkingCol = 2;
    FrameworkTestUtils.updateGlobalConfigSetting(FrameworkConfig.ENABLE_LIVE_DATA_CACHING, false);
    EventBusTestUtils.setEventDistribution(false);

    // create a stack status for one stack of block 01M
    PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
    MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        StackBlock block = YardTestUtils.findStackBlock(BLOCK_NAME1);
        // Removes the block's CHE zones when the block exists; the stack status itself is found or
        // created, so a rerun updates any status left in place.
        if (block != null) {
          // just cleaning to start
          YardTestUtils.purgeCheZonesForBlock(block);
        }
        //menWork Block01 R3 C2
        YardSection section = YardSection.findYardSectionFromBlockAndRowIndex(block, menWorkingRow);
        YardStack stack = YardStack.findYardStackFromSectionAndColumnIndex(section, menWorkingCol);
        _stackKey = stack.getAbnGkey();
        StackStatus stackStatus = YardTestUtils.findOrCreateStackStatus(stack);
        stackStatus.setStackstatusStatusChars(STACK_STATUS_MEN_WORKING_CHARS);
        // Yard key kept for the cache rebuild outside the transaction.
        _yardKey = (Long) ContextHelper.getThreadYardKey();
      }
    });
    assertFalse("testFindStackStatus(): 1", msg.containsMessage());

    // Testing DB access now:
    msg = pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        BlockImpactMinimizerDbDataAccessor dataAccessor = new BlockImpactMinimizerDbDataAccessor();
        // Reads the status string for the stack gkey straight from the database.
        String stackStatusString = dataAccessor.findStackStatusString(_stackKey);
        assertEquals(STACK_STATUS_MEN_WORKING_CHARS, stackStatusString);
      }
    });
    assertFalse("testGetUnitStackInfo(): 2", msg.containsMessage());
    // this second round using cache
    YardTestUtils.rebuildLivePositionableCacheForYard(_yardKey);
    msg = pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {

        // Using cache now
        IBlockImpactMinimizerDataAccessorProvider dataAccessorProvider = (IBlockImpactMinimizerDataAccessorProvider) PortalApplicationContext
            .getBean("blockImpactMinimizerDataAccessorProvider");
        IBlockImpactMinimizerDataAccessor dataAccessor = dataAccessorProvider.getBlockImpactMinimizerDataAccessor();
        assertTrue(dataAccessor instanceof BlockImpactMinimizerCacheDataAccessor);
        String stackStatusString = dataAccessor.findStackStatusString(_stackKey);
        assertEquals(STACK_STATUS_MEN_WORKING_CHARS, stackStatusString);

      }
    });
    assertFalse("testFindStackStatus: 3", msg.containsMessage());
  }

  /*
   * Test the transfer zone location of 3 blocks, via DB and via cache
   */
  public void testIsLowRowAtWs() {
    // Database and cache checks share one transaction and no cache rebuild is done in this test,
    // so the cache accessor answers from whatever transfer-zone data it already holds.
    PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
    MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        StackBlock block1 = YardTestUtils.findStackBlock(BLOCK_NAME1);
        StackBlock block2 = YardTestUtils.findStackBlock(BLOCK_NAME2);
        StackBlock block3 = YardTestUtils.findStackBlock(BLOCK_NAME3);

        // Testing DB access now:
        BlockImpactMinimizerDbDataAccessor dbDataAccessor = new BlockImpactMinimizerDbDataAccessor();
        // Expected layout from the fixture: 01M has no side transfer zone and its low row is not
        // at the waterside; 02M has no side zone and its low row is at the waterside; 03M has a
        // side zone and its low-row flag is not checked.
        DeckingBlockTzLocation blockTzLocation = dbDataAccessor.getBlockTzLocation(block1);
        assertFalse(blockTzLocation.doesHaveSideTz());
        assertFalse(blockTzLocation.isLowRowAtWs());
        blockTzLocation = dbDataAccessor.getBlockTzLocation(block2);
        assertFalse(blockTzLocation.doesHaveSideTz());
        assertTrue(blockTzLocation.isLowRowAtWs());
        blockTzLocation = dbDataAccessor.getBlockTzLocation(block3);
        assertTrue(blockTzLocation.doesHaveSideTz());

        // test blockTzLocation cache
        IBlockImpactMinimizerDataAccessorProvider dataAccessorProvider = (IBlockImpactMinimizerDataAccessorProvider) PortalApplicationContext
            .getBean("blockImpactMinimizerDataAccessorProvider");
        IBlockImpactMinimizerDataAccessor cacheDataAccessor = dataAccessorProvider.getBlockImpactMinimizerDataAccessor();
        // Checked against AbstractYardCacheDataAccessor because getBlockTzLocation by block gkey
        // is called through that type, hence the casts below.
        assertTrue(cacheDataAccessor instanceof AbstractYardCacheDataAccessor);
        blockTzLocation = ((AbstractYardCacheDataAccessor) cacheDataAccessor).getBlockTzLocation(block1.getAbnGkey());
        assertFalse(blockTzLocation.doesHaveSideTz());
        assertFalse(blockTzLocation.isLowRowAtWs());
        blockTzLocation = ((AbstractYardCacheDataAccessor) cacheDataAccessor).getBlockTzLocation(block2.getAbnGkey());
        assertFalse(blockTzLocation.doesHaveSideTz());
        assertTrue(blockTzLocation.isLowRowAtWs());
        blockTzLocation = ((AbstractYardCacheDataAccessor) cacheDataAccessor).getBlockTzLocation(block3.getAbnGkey());
        assertTrue(blockTzLocation.doesHaveSideTz());
      }
    });
    assertFalse("testIsLowRowAtWs", msg.containsMessage());
  }


  /*
  Test whether men working is between stack and waterside, via DB and via cache.

  Men working is set at R3C2 in blocks 1, 2 and 3.
  The tested stacks are at R6C2 in blocks 1, 2 and 3.

  Only the stack info of block 2 is expected to have men working between stack and waterside.
   */
  public void testMenWorkingBetweenStackAndWaterside() {

    // Men working is set at row 3, column 2 of each block, and the tested stacks sit at row 6,
    // column 2.
    long menWorkingRow = 3;
    long menWorkingCol = 2;
    long testRow = 6;
    long testCol = 2;

    try {
      PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
      MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
        protected void doInTransaction() {
          // create stack statuses for one stack on each of 3 blocks
          StackBlock block1 = YardTestUtils.findStackBlock(BLOCK_NAME1);
          StackBlock block2 = YardTestUtils.findStackBlock(BLOCK_NAME2);
          StackBlock block3 = YardTestUtils.findStackBlock(BLOCK_NAME3);

          //menWork Block01 R3 C2
          YardSection section = YardSection.findYardSectionFromBlockAndRowIndex(block1, menWorkingRow);
          YardStack stack = YardStack.findYardStackFromSectionAndColumnIndex(section, menWorkingCol);
          StackStatus stackStatus = YardTestUtils.findOrCreateStackStatus(stack);
          stackStatus.setStackstatusStatusChars(STACK_STATUS_MEN_WORKING_CHARS);
          // flush writes each new or changed StackStatus to the database inside the transaction
          // before the next block is handled.
          HibernateApi.getInstance().flush();
          //menWork Block02 R3 C2
          section = YardSection.findYardSectionFromBlockAndRowIndex(block2, menWorkingRow);
          stack = YardStack.findYardStackFromSectionAndColumnIndex(section, menWorkingCol);
          stackStatus = YardTestUtils.findOrCreateStackStatus(stack);
          stackStatus.setStackstatusStatusChars(STACK_STATUS_MEN_WORKING_CHARS);
          HibernateApi.getInstance().flush();
          //menWork Block03 R3 C2
          section = YardSection.findYardSectionFromBlockAndRowIndex(block3, menWorkingRow);
          stack = YardStack.findYardStackFromSectionAndColumnIndex(section, menWorkingCol);
          stackStatus = YardTestUtils.findOrCreateStackStatus(stack);
          stackStatus.setStackstatusStatusChars(STACK_STATUS_MEN_WORKING_CHARS);
          HibernateApi.getInstance().flush();

          _yardKey = (Long) ContextHelper.getThreadYardKey();
        }
      });
      assertFalse("testMenWorkingBetweenStackAndWaterside blocks and stack statuses", msg.containsMessage());

      // Rebuilt after the three stack statuses are committed, so the cache accessor below sees
      // them.
      YardTestUtils.rebuildLivePositionableCacheForYard(_yardKey);
      msg = pt.invoke(new CarinaPersistenceCallback() {
        protected void doInTransaction() {

          // stack infos for the tested stack on each of the 3 blocks
          StackBlock block1 = YardTestUtils.findStackBlock(BLOCK_NAME1);
          StackBlock block2 = YardTestUtils.findStackBlock(BLOCK_NAME2);
          StackBlock block3 = YardTestUtils.findStackBlock(BLOCK_NAME3);

          YardSection section1 = YardSection.findYardSectionFromBlockAndRowIndex(block1, testRow);
          YardStack stack1 = YardStack.findYardStackFromSectionAndColumnIndex(section1, testCol);
          // StackInfo is filled by hand rather than returned by an accessor, so only the gkey,
          // block name, row and column set here are present.
          StackInfo stackInfo1 = new StackInfo();
          stackInfo1.setGKey(stack1.getAbnGkey());
          stackInfo1.setBlockName(BLOCK_NAME1);
          stackInfo1.setRowIndex(testRow);
          stackInfo1.setColumnIndex(testCol);
          //test stack Block02 R6 C2
          YardSection section2 = YardSection.findYardSectionFromBlockAndRowIndex(block2, testRow);
          YardStack stack2 = YardStack.findYardStackFromSectionAndColumnIndex(section2, testCol);
          StackInfo stackInfo2 = new StackInfo();
          stackInfo2.setGKey(stack2.getAbnGkey());
          stackInfo2.setBlockName(BLOCK_NAME2);
          stackInfo2.setRowIndex(testRow);
          stackInfo2.setColumnIndex(testCol);
          //test stack Block03 R6 C2
          YardSection section3 = YardSection.findYardSectionFromBlockAndRowIndex(block3, testRow);
          YardStack stack3 = YardStack.findYardStackFromSectionAndColumnIndex(section3, testCol);
          StackInfo stackInfo3 = new StackInfo();
          stackInfo3.setGKey(stack3.getAbnGkey());
          stackInfo3.setBlockName(BLOCK_NAME2);
          stackInfo3.setRowIndex(testRow);
          stackInfo3.setColumnIndex(testCol);

          // Testing DB access now:
          BlockImpactMinimizerDbDataAccessor dbDataAccessor = new BlockImpactMinimizerDbDataAccessor();
          // Only stackInfo2 is expected true; 02M is the block whose isLowRowAtWs is asserted true
          // in testIsLowRowAtWs, and its men-working row 3 is lower than the tested row 6.
          boolean crossingMenWorkingArea = dbDataAccessor.areMenWorkingBetweenStackAndWaterside(stackInfo1);
          assertFalse(crossingMenWorkingArea);
          crossingMenWorkingArea = dbDataAccessor.areMenWorkingBetweenStackAndWaterside(stackInfo2);
          assertTrue(crossingMenWorkingArea);
          crossingMenWorkingArea = dbDataAccessor.areMenWorkingBetweenStackAndWaterside(stackInfo3);
          assertFalse(crossingMenWorkingArea);

          IBlockImpactMinimizerDataAccessorProvider dataAccessorProvider = (IBlockImpactMinimizerDataAccessorProvider) PortalApplicationContext
              .getBean("blockImpactMinimizerDataAccessorProvider");
          IBlockImpactMinimizerDataAccessor cacheDataAccessor = dataAccessorProvider.getBlockImpactMinimizerDataAccessor();
          // Ensures the second set of checks runs through the cache accessor.
          assertTrue(cacheDataAccessor instanceof BlockImpactMinimizerCacheDataAccessor);
          crossingMenWorkingArea = cacheDataAccessor.areMenWorkingBetweenStackAndWaterside(stackInfo1);
          assertFalse(crossingMenWorkingArea);
          crossingMenWorkingArea = cacheDataAccessor.areMenWorkingBetweenStackAndWaterside(stackInfo2);
          assertTrue(crossingMenWorkingArea);
          crossingMenWorkingArea = cacheDataAccessor.areMenWorkingBetweenStackAndWaterside(stackInfo3);
          assertFalse(crossingMenWorkingArea);
        }
      });
      assertFalse("testMenWorkingBetweenStackAndWaterside(): 1", msg.containsMessage());
    } finally {
      // cleanup
      PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
      MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
        protected void doInTransaction() {
          StackBlock block = StackBlock.findStackBlock(YardTestUtils.getYardBinModel(), BLOCK_NAME1);
          YardTestUtils.purgeStackStatusForBlock(block);
          block = StackBlock.findStackBlock(YardTestUtils.getYardBinModel(), BLOCK_NAME2);
          YardTestUtils.purgeStackStatusForBlock(block);
          block = StackBlock.findStackBlock(YardTestUtils.getYardBinModel(), BLOCK_NAME3);
          YardTestUtils.purgeStackStatusForBlock(block);
        }
      });
      assertFalse("testMenWorkingBetweenStackAndWaterside() purging", msg.containsMessage());
    }
  }


  // ----------------------------------------------------
  // private utility methods:

  /*
   * find the single ufv for the given unit id
   */
  private static UnitFacilityVisit getTestUfv(@NotNull String inUnitId) {
    // Looks the unit up by its id digits; any exception from the lookup is turned into an
    // IllegalStateException.
    UnitFinder finder = (UnitFinder) Roastery.getBean("unitFinder");
    SearchResults searchResult;
    try {
      searchResult = finder.findUfvByDigits(inUnitId, false, false);
    } catch (Exception ex) {
      throw new IllegalStateException("Can't find unit [" + inUnitId + "] in backend.");
    }
    // Any count other than exactly one throws, so a search that finds nothing also fails here.
    if (searchResult.getFoundCount() != 1) {
      throw new IllegalStateException("More than one unit found for unitId [" + inUnitId + "].");
    }
    // Loads the UFV by the single found primary key; a null result throws.
    UnitFacilityVisit ufv = (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, searchResult.getFoundPrimaryKey());
    if (ufv == null) {
      throw new IllegalStateException("Can't find unit facility visit for unit [" + inUnitId + "] in backend.");
    }
    return ufv;
  }

  // --------------------------------------------------------------
  // Che Zone utility methods:
  /**
   * Find or create a CHE with its POW in the UNASSIGNED che pool, and put it in working.
   *
   * @param inCheName  che name
   * @param inCheKind  che kind
   * @return the che
   */
  private static Che findOrCreateWorkingChe(@NotNull String inCheName, @NotNull CheKindEnum inCheKind) {
    // Pool, point of work and CHE are each found or created, so reruns reuse them; the CHE is then
    // set to WORKING, saved and flushed before being returned.
    ChePool chePool = YardTestUtils.findOrCreateChePool("UNASSIGNED");
    assertNotNull(chePool);
    PointOfWork pow = findOrCreatePow(inCheName, chePool);
    assertNotNull(pow);
    Che che = YardTestUtils.findOrCreateChe(inCheName, inCheKind, chePool, pow);
    assertNotNull(che);
    che.setCheStatusEnum(CheStatusEnum.WORKING);
    HibernateApi.getInstance().saveOrUpdate(che);
    HibernateApi.getInstance().flush();
    return che;
  }

  /**
   * Create or Update a POW and assign it to the given chePool.
   *
   * @param inPowName the pow name
   * @param inChePool the che pool
   * @return the point of work
   */
  private static PointOfWork findOrCreatePow(@NotNull String inPowName, @NotNull ChePool inChePool) {
    // The yard comes from the thread context; without one a BizFailure is thrown.
    Yard yard = ContextHelper.getThreadDefaultYard();
    if (yard == null) {
      throw BizFailure.create("Unable to determine the yard for current context");
    }

    // The point of work is looked up by name within that yard; only when none is found is a new
    // one built with a generated pkey and saved.
    PointOfWork pointOfWork = PointOfWork.findPointOfWorkByName(inPowName, yard.getPrimaryKey());
    if (pointOfWork == null) {
      pointOfWork = new PointOfWork();
      pointOfWork.setPointofworkYard(yard);
      long powPkey = XpsPkeyGenerator.generate(10, "PointOfWork", ArgoField.POINTOFWORK_PKEY, ArgoField.POINTOFWORK_YARD, yard.getPrimaryKey());
      pointOfWork.setPointofworkPkey(powPkey);
      pointOfWork.setPointofworkName(inChePool.getPoolName());
      HibernateApi.getInstance().save(pointOfWork);
    }
    // Runs for both found and newly created points of work, so an existing one is moved to the
    // given pool and its push rate is reset to 36.
    pointOfWork.updatePointofworkOwnerPool(inChePool);
    pointOfWork.setPointofworkPushRate(36L);
    HibernateApi.getInstance().saveOrUpdate(pointOfWork);
    HibernateApi.getInstance().flush();
    return pointOfWork;
  }

  /**
   * Walks the list alongside inCntrIds, requiring the unit id at list position i to equal the
   * array entry i; callers assert that the two have equal length before calling.
   */
  private void assertWiValueHolderList(List<ValueHolder> inVhList, String[] inCntrIds) {
    IWiMoveTimeProvider wiMoveTimeProvider = (IWiMoveTimeProvider) Roastery.getBean("wiMoveTimeProvider");
    int i = 0;
    for (ValueHolder vh : inVhList) {
      // results are expected in the order of the given ids
      assertEquals(inCntrIds[i], vh.getFieldValue(MovesCompoundField.WI_UYV_UFV_UNIT_ID));
      // Each WI is reloaded by its gkey so the wiMoveTimeProvider bean can be asked for its move
      // time.
      WorkInstruction wi = (WorkInstruction) _hibernateApi.get(WorkInstruction.class, (Long) vh.getFieldValue(MovesCompoundField.WI_GKEY));
      Date moveTime = wiMoveTimeProvider.getWiMoveTime(wi);
      if (moveTime != null) {
        // Seconds from now to the move time: a move time 120000 ms after the current time gives
        // 120, and a past move time gives a negative number; the value is only logged, never
        // asserted.
        long timeWI = (moveTime.getTime() - TimeUtils.getCurrentTime().getTime()) / 1000;
        String cntrId = (String) vh.getFieldValue(MovesCompoundField.WI_UYV_UFV_UNIT_ID);
        LOGGER.debug(cntrId + "   " + timeWI);
      }
      i++;
    }
  }

  /**
   * Logger whose level setUp raises to DEBUG before each test.
   */
  private static final Logger LOGGER = Logger.getLogger(BlockImpactMinimizerDataAccessorSaTestSuite.class);
}
