package com.talbero.yard.business.adjustment;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.xps.model.CheZone;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.xpscache.util.XpsPkeyGenerator;
import com.talbero.yard.business.YardTestUtils;
import com.talbero.yard.business.model.StackBlock;

import groovy.lang.GroovyObject;

import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Class to test CHE zone coverage. Throws CHE zones at various spots in the block to which the candidates would
 * (or would not) be planned.
 */
public class BlockImpactMinimizerZoneCoverageSaTestSuite extends BlockImpactMinimizerBaseTest {

  /**
   * The path is resolved from the module root; the blocks 01M and 03M used below come from this
   * spreadsheet.
   */
  public BlockImpactMinimizerZoneCoverageSaTestSuite(String inS) {
    // File path is from the module root directory
    super(inS, "testdata/excel/BlockImpactCheRange.xlsm");
  }

  /**
   * Test CHE zone coverage.
   * @throws BizViolation
   */
  public void testCandidateZoneCoverage() throws BizViolation {
    try {
      startHibernateAtYard1111();
      // Initialize data provider (loading the model data first)
      _dataProvider = getBlockImpactAnalyzerDataProvider();
      _dataProvider.initialize();
      ((GroovyObject) _dataProvider).invokeMethod("refreshActiveCheZones", null);
      // Setup constants and test data
      final String worstBlock = "01M";
      final String candidateBlock = "03M";
      // Each cell is the starting row and column of a zone two rows by two columns wide on the
      // candidate block. A 1 means that zone alone must yield swap candidates for the worst block;
      // a 0 means it must yield none.
      final Integer[][] testValues = new Integer[][]{ //{X|0|0|X}, {0|1|1|0}, {0|1|1|0}, {X|0|0|X}
                                                  { 0, 0, 0, 0},
                                                  { 0, 1, 1, 0},
                                                  { 0, 1, 1, 0},
                                                  { 0, 0, 0, 0}
      };
      // First, clear out Chezones on our candidate block
      StackBlock block = YardTestUtils.findStackBlock(candidateBlock);
      YardTestUtils.purgeCheZonesForBlock(block);
      PersistenceTemplate pt1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
      MessageCollector msg = pt1.invoke(new CarinaPersistenceCallback() {
        @Override
        protected void doInTransaction() {
          // The yard key is captured once, so every cache rebuild below targets the same yard.
          _yardKey = (Long) ContextHelper.getYardKey(ContextHelper.getThreadUserContext());
        }
      });
      // The cache is rebuilt after the purge so it no longer holds the removed zones.
      YardTestUtils.rebuildLivePositionableCacheForYard(_yardKey);

      // Loop through the test data and create zones per values in test data
      for (int i = 0; i < testValues.length; i++) {
        Integer[] rowSet = testValues[i];
        LOGGER.debug("Rowset = " + Arrays.toString(rowSet));
        for (int j = 0; j < rowSet.length; j++) {
          // The block is looked up afresh on every pass. The final copy lets the anonymous
          // callbacks capture it.
          block = YardTestUtils.findStackBlock(candidateBlock);
          final StackBlock stackBlock = block;
          // purge any existing zones
          msg = pt1.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
              YardTestUtils.purgeCheZonesForBlock(stackBlock);
            }
          });
          // Each cell must start with no zone on the candidate block, or the previous cell's zone
          // would decide this result.
          assertTrue("Chezone not found", YardTestUtils.getCheZonesForBlock(stackBlock).isEmpty());
          boolean shouldBeCovered = rowSet[j] == 1;
          LOGGER.debug("shouldBeCovered = " + shouldBeCovered);
          // Worked example: cell [0][0] gives a zone over rows 1-2 and columns 1-2; cell [3][3]
          // gives one over rows 4-5 and columns 4-5.
          final int row = i + 1; // plus 1 to offset the all-zero border on top and bottom
          final int col = j + 1; // plus 1 to offset the all-zero border on left and right
          msg = pt1.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
              // Create the Zone
              createCheZone(candidateBlock, row, col);
            }
          });
          // The cache and the data provider are rebuilt after the zone is committed, so the
          // candidate lookup sees the new zone.
          YardTestUtils.rebuildLivePositionableCacheForYard(_yardKey);
          // Initialize data provider (loading the model data first)
          _dataProvider.initialize();
          // Get the swap candidate for the worst offender block
          List<WiSwapCandidates> candidates = _dataProvider.getCandidateSwapWisFor("01M");
          // Covered zones must yield candidates and uncovered zones none. If 'isEmpty' and 'shouldBeCovered'
          // do not align, this is an error
          boolean conditionMet = shouldBeCovered ^ candidates.isEmpty();
          // On failure, the message gives the zone extent and any candidates found, so the failing
          // cell can be found.
          assertTrue(buildAssertMsg(row, col, shouldBeCovered, candidateBlock, candidates), conditionMet);
        }
        // After each row set loop, purge all Chezones for active block
        final StackBlock sblock1 = YardTestUtils.findStackBlock(worstBlock);
        // After each row, the worst block's zones are replaced by one fixed zone over rows 3-4 and
        // columns 3-4. That zone stays in place while the next row is tested.
        msg = pt1.invoke(new CarinaPersistenceCallback() {
          @Override
          protected void doInTransaction() {
            YardTestUtils.purgeCheZonesForBlock(sblock1);
          }
        });
        assertTrue("Chezone not found", YardTestUtils.getCheZonesForBlock(sblock1).isEmpty());
        // and replace with a zone at 3,3 (i.e. 3rd row, 3rd col.)
        createCheZone(worstBlock, 3, 3);
        YardTestUtils.rebuildLivePositionableCacheForYard(_yardKey);
      }
    } finally {
      // This runs in finally, so a failed assertion still ends the session before the next test.
      endHibernate();
    }
  }

  /**
   * The reported extent (row,col) to (row+1,col+1) matches the zone createCheZone builds.
   */
  private String buildAssertMsg(int inRow, int inCol, boolean inShouldBeCovered, @NotNull String inCandidateBlock,
      @NotNull List<WiSwapCandidates> inCandidates) {
    StringBuilder swapCandidatesAvail = new StringBuilder("swap inCandidates avail based on the CHE zone coverage : ");
    if (inCandidates.isEmpty()) {
      swapCandidatesAvail.append("none");
    } else {
      for (WiSwapCandidates candidate : inCandidates) {
        swapCandidatesAvail.append(candidate + ",");
      }
    }
    int extendsRow = inRow + 1;
    int extendsCol = inCol + 1;
    String cheZoneDetails = "CheZone created for "+ inCandidateBlock + " at row & col starting at ("
        + inRow + "," + inCol + ") & extending to (" + extendsRow + "," + extendsCol + ")";
    String swapCandidatesAvailMsg = swapCandidatesAvail.toString();
    StringBuilder msg = new StringBuilder(cheZoneDetails);
    msg.append(" : Expected CHE zone coverage for swap candidate : ");
    if (inShouldBeCovered) {
      msg.append("coverage");
    } else {
      msg.append("no coverage");
    }
    msg.append(" : ").append(swapCandidatesAvailMsg);
    return msg.toString();
  }

  /**
   * The last row and column are one past the first, so (2,3) covers rows 2-3 and columns 3-4. The
   * zone is saved and flushed before the provider refreshes its active zones, so the refresh can
   * read it.
   */
  private void createCheZone(String inCandidateBlock, int inRow, int inColumn) {
    CheZone zone = new CheZone();
    zone.setChezoneCheId(Long.valueOf(3));
    zone.setChezoneSelBlock(inCandidateBlock);
    zone.setChezoneOrdFirstRow(Long.valueOf(inRow));
    zone.setChezoneOrdLastRow(Long.valueOf(inRow + 1));
    zone.setChezoneOrdFirstColumn(Long.valueOf(inColumn));
    zone.setChezoneOrdLastColumn(Long.valueOf(inColumn + 1));
    Yard yard = ContextHelper.getThreadYard();
    zone.setChezoneYard(yard);
    assert yard != null;
    zone.setChezonePkey(XpsPkeyGenerator.generate(39, "CheZone", ArgoField.CHEZONE_PKEY,
        ArgoField.CHEZONE_YARD, yard.getYrdGkey()));
    HibernateApi.getInstance().save(zone);
    HibernateApi.getInstance().flush();
    ((GroovyObject) _dataProvider).invokeMethod("refreshActiveCheZones", null);
  }

  /**
   * This is assigned in the test and used by createCheZone to refresh its active zones.
   */
  private IBlockImpactMinimizerDataProvider _dataProvider;
  private Long _yardKey;
  private static final Logger LOGGER = Logger.getLogger(BlockImpactMinimizerZoneCoverageSaTestSuite.class);
}
