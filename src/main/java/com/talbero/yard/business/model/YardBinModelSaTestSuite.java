package com.talbero.yard.business.model;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.portal.context.ArgoUserContextProvider;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.spatial.business.api.IBinClassesMetaData;
import com.talbero.spatial.business.atoms.BinNameTypeEnum;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinContext;
import com.talbero.spatial.business.model.BinName;
import com.talbero.spatial.business.model.BinNameTable;
import com.talbero.spatial.business.model.block.AbstractBlock;
import com.talbero.spatial.business.model.block.AbstractSection;
import com.talbero.spatial.business.model.block.AbstractStack;
import com.talbero.spatial.business.model.block.BinModelHelper;
import com.talbero.spatial.business.model.graph.Graph;
import com.talbero.spatial.business.model.graph.GraphPath;
import com.talbero.spatial.business.model.graph.GraphVertex;
import com.talbero.yard.business.YardTestUtils;
import com.talbero.yard.business.atoms.YardBlockPurposeEnum;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

import java.io.Serializable;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;
import org.apache.log4j.Logger;

/**
 * Test suite for spatial-aware features of the yard bin model.
 */
public class YardBinModelSaTestSuite extends BaseYardTestCase {

  // reused entities' GKEYs
  private Serializable _binToDeleteGkey;
  private Serializable _trackPlanGkey;
  private Serializable _ybmGkey;
  private Serializable _yrdGkey;
  private Serializable _sourceModelGkey;
  private Serializable _targetModelGkey;

  private Serializable _blockGkey;
  private Serializable _sectionGkey;
  private Serializable _stackGkey;
  private Serializable _vertexGkey;
  private Serializable _markerGkey;
  private Serializable _berthGkey;
  private Serializable _psgGkey;
  private Serializable _pslGkey;
  private Serializable _rowTableGkey;
  private Serializable _colTableGkey;
  private Serializable _tierTableGkey;
  private Serializable _colTable2Gkey;
  private Serializable _nsbGkey; // reused non-stack block
  private List<Serializable> _blockGkeys;
  private boolean _graphFound;
  private byte[] _compiledYard;
  private byte[] _writtenBytes;
  private int _prestageGroupCount;

  // GeodeticOrientation test parameters
  private Double _existingYGO;           // Y-geodetic-orientation of current yard in test environment
  private Double _expectedYGO;           // expected value of YGO
  private double _yardGeodeticOrientation;  // Y-geodetic-orientation
  private List<YardMapReferencePoint> _existingYardMapReferencePoints;

  /**
   * Created once per test instance, when fields are initialised. setUp therefore runs its
   * transaction under the admin context for this yard.
   */
  private UserContext _userContext = getAdminUserContextAtYrd1111();

  protected static final Logger LOGGER = Logger.getLogger(YardBinModelSaTestSuite.class);

  private static final String SAMPLE_STACK_NAME = "E04B";

  private String _yardId;
  private long _yardGkey;

  private static final Class<?>[] LPC_BIN_CLASSES = {
      YardBinModel.class, Graph.class, GraphVertex.class, GraphPath.class,
      NonStackBlock.class, StackBlock.class,
      YardSection.class, YardStack.class,
      TrackPlan.class, PrestageGroup.class, PrestageLocation.class, RailTrack.class,
      TrackSpot.class, Berth.class, BerthMarker.class,
      BinNameTable.class, BinName.class, YardBinPath.class, ReeferMonitorRange.class
  };

  // constants to use to test image-size is in an acceptable range
  private static final int MIN_IMAGE_SIZE = 2 * 1024;
  private static final int MAX_IMAGE_SIZE = 64 * 1024;

  public YardBinModelSaTestSuite(String inS) {
    super(inS);
  }

  /**
   * Builds the suite by reflection, so every public method whose name starts with "test" runs,
   * each with its own setUp and tearDown.
   */
  public static Test suite() {

    return (new TestSuite(YardBinModelSaTestSuite.class));
  }


  /**
   * Runs before every test. It reads the yard id and gkey from the yard used as fixture and makes
   * sure that yard's bins have polygons. Spatial tests such as the overhang, adjacency and
   * intersection checks need those polygons.
   */
  protected void setUp() throws Exception {

    super.setUp();

    PersistenceTemplate pt = new PersistenceTemplate(_userContext);

    pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction()
      {
        Yard yard = getYrd1111();
        _yardId = yard.getYrdId();
        _yardGkey = yard.getYrdGkey();

        AbstractBin yardModel = yard.getYrdBinModel();
        boolean stackPolygonFound = false;

        String sampleStackName = "E01B"; // sample stack used to determine if bin polygons are set up
        AbstractBin testStackAbn = yardModel.findDescendantBinFromInternalSlotString(sampleStackName, null);
        // Only stack E01B is probed: if it exists and has a polygon, the whole yard is assumed to
        // have bin polygons and regeneration is skipped. If E01B is missing, stackPolygonFound
        // stays false and polygons are always regenerated.
        if (testStackAbn != null) {
          // Test the stack's polygon is not null.  If it is null, regenerate the fake bin polygons
          YardStack testStack = (YardStack)HibernateApi.getInstance().downcast(testStackAbn, YardStack.class);
          // The downcast result is null-checked before reading the polygon, so a bin that is not a
          // YardStack is treated the same as a stack with no polygon.
          stackPolygonFound = testStack != null && testStack.getAbnPolygon() != null;
        }
        if (!stackPolygonFound) {
          YardBinTestUtils.setupFakeBinPolygons(
              getTestUserContextAtFcy111(),
              null,
              _yardId);
        }
      }
    });
  }

  protected void tearDown() throws Exception {
    super.tearDown();
  }

  public void testGetYardStackKeysInLogicalArea() {
    // Tier is Y min:7 Y max:15, row is X min:4 X max:8
    // "E" is the block name

    String referenceYardCode = "skllpc";
    String yardFileName      = "testdata/lpc_yard.nyd";
    YardTestScope yts = initYardWithBinModel(
            referenceYardCode,
            yardFileName,
            false, true,
            "testdata/lpc_berths.txt"
    );

    ArgoUserContextProvider contextProvider =
            (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
    UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(),
            Roastery.getBeanFactory());

    PersistenceTemplate pt = new PersistenceTemplate(userContext);
    MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction()
      {
        Yard yard = (Yard)_hibernateApi.load(Yard.class, yts.getYrdGkey());
        AbstractBin model = yard.getYrdBinModel();
        // The return value is unused; the call only touches the key of the loaded model before the
        // downcast.
        model.getAbnGkey();
        YardBinModel binModel = (YardBinModel) HibernateApi.getInstance().downcast(model, YardBinModel.class);
        String sampleBlockName = "E";
        StackBlock stackBlock = (StackBlock) binModel.findYardBlockFromCode(sampleBlockName);
        assertNotNull(stackBlock);
        // The arguments are the tier range 7 to 15 and the row range 4 to 8 from the comment at
        // the top of this method. The reference yard file is expected to hold 45 stacks of block E
        // in that area, so the count changes if the test data changes.
        List<AbstractStack> stacks = stackBlock.findStacksInLogicalArea(7l, 15l, 4l, 8l);
        assertNotNull(stacks);
        int stackCount = stacks.size();
        assertEquals(45, stackCount);
        LOGGER.info("testGetYardStackKeysInLogicalArea: " + stackCount);
      }
    });
    // A transaction that fails records a message rather than throwing, so the collector must be
    // checked after every invoke.
    assertFalse("Failure in transaction", msg.containsMessage());
  }

  public void testStackBlockMinMaxTierValues() {
    sessionForYard1111().invokeRunnable(() -> {
      YardBinModel binModel = (YardBinModel) HibernateApi.getInstance().downcast(getYrd1111().getYrdBinModel(), YardBinModel.class);
      String sampleBlockName = "E";
      StackBlock stackBlock = (StackBlock) binModel.findYardBlockFromCode(sampleBlockName);
      assertNotNull(stackBlock);
      Long minTier = stackBlock.getMinTier();
      assertNotNull(minTier);
      Long maxTier = stackBlock.getMaxTier();
      assertNotNull(maxTier);
      // The block's own min and max tier must agree with the values computed from its stacks by
      // BinModelHelper.
      assertTrue(minTier.equals(BinModelHelper.getMinTier(stackBlock)));
      assertTrue(maxTier.equals(BinModelHelper.getMaxTier(stackBlock)));
    }).throwIfError();
  }

  public void testIsApronBlock() throws Exception {
    // Single-element arrays let the lambdas, which may only capture effectively final locals, pass
    // the previous model's gkey out to the later sessions and the finally block.
    final Long[] prevYbmGkey = new Long[1];
    final String apronBlockName = "APRNBK";

    // Each stage runs in its own session. This lets the blocks created and changed in one stage be
    // committed before isApronBlock queries for them in the next.
    try {
      // Test: verify that isApronBlock() returns false when the apron block is obsolete,
      // belongs to a different yard bin model, or has a different purpose.
      sessionForYard1111().invokeRunnable(() -> {

        // Remember the current yard bin model
        AbstractBin prevYbm = ContextHelper.getThreadYard().getYrdBinModel();
        assertNotNull("The yard bin model is null", prevYbm);
        prevYbmGkey[0] = prevYbm.getAbnGkey();

        // Get the blank yard bin model
        YardTestUtils.changeModelForYard1111("ISAPRN");

        // get the new YB
        AbstractBin newYbm = ContextHelper.getThreadYard().getYrdBinModel();

        // Delete any old apron blocks of the previous model
        List<AbstractYardBlock> existingApronBlocks = YardBinModel.findLogicalBlocksWithPurpose(prevYbm.getAbnGkey(), YardBlockPurposeEnum.APRN);
        if (existingApronBlocks != null && !existingApronBlocks.isEmpty()) {
          for (AbstractYardBlock block : existingApronBlocks) {
            HibernateApi.getInstance().delete(block);
          }
        }

        // Also delete any existing test data in the new model
        deleteNonStackBlocks(apronBlockName, newYbm.getAbnGkey());

      }).throwIfError();

      sessionForYard1111().invokeRunnable(() -> {
        // now in blank bin model, create an apron block:
        AbstractBin aprnObsBlock = YardTestUtils.findOrCreateLogicalBlock(apronBlockName, YardBlockPurposeEnum.APRN);

        // Make block obsolete - should return false
        aprnObsBlock.setLifeCycleState(LifeCycleStateEnum.OBSOLETE);

        // Called again with the same name after the first block was made obsolete. The expectation
        // is that it produces a second, active block, which is then moved to the previous model.
        AbstractBin aprnDiffYbmBlock = YardTestUtils.findOrCreateLogicalBlock(apronBlockName, YardBlockPurposeEnum.APRN);

        // Attach block to a different YBM - should return false
        AbstractBin prevYbm = YardBinModel.hydrate(prevYbmGkey[0]); // get previous ybm

        // Set previous ybm as the parent to the apron block
        aprnDiffYbmBlock.setParentBin(prevYbm);

        // Block with a different purpose - should return false
        YardTestUtils.findOrCreateLogicalBlock(apronBlockName, YardBlockPurposeEnum.BLCK);

      }).throwIfError();

      sessionForYard1111().invokeRunnable(() -> {
        AbstractBin ybm = ContextHelper.getThreadYard().getYrdBinModel();
        assertNotNull("The yard bin model is null", ybm);

        // All three distractors are committed at this point: one obsolete, one in another model
        // and one with the wrong purpose. None of them may count as an apron block.
        boolean aprnBlockExists = YardBinModel.isApronBlock(ybm.getAbnGkey(), apronBlockName);
        assertFalse("An apron block should not exist in the current yard bin model", aprnBlockExists);

      }).throwIfError();


      // Test: verify that isApronBlock() returns true when an active apron block exists
      sessionForYard1111().invokeRunnable(() -> {

        // now in blank bin model, create an apron block:
        YardTestUtils.findOrCreateLogicalBlock(apronBlockName, YardBlockPurposeEnum.APRN);

      }).throwIfError();

      sessionForYard1111().invokeRunnable(() -> {
        AbstractBin ybm = ContextHelper.getThreadYard().getYrdBinModel();
        assertNotNull("The yard bin model is null", ybm);

        boolean aprnBlockExists = YardBinModel.isApronBlock(ybm.getAbnGkey(), apronBlockName);
        assertTrue("An apron block should exist in the current yard bin model", aprnBlockExists);

      }).throwIfError();

    } finally {
      // The previous model is restored only if it was captured. When the first session fails
      // before recording it, nothing was switched and nothing is restored.
      if (prevYbmGkey[0] != null) {
        // Restore the previous yard bin model
        sessionForYard1111().invokeRunnable(() -> {
          YardTestUtils.restoreYardBinModel(prevYbmGkey[0]);
        }).throwIfError();
      }
    }
  }

  public void testComputeInternalBinName() {
    sessionForYard1111().invokeRunnable(() -> {

        AbstractBin model = getYrd1111().getYrdBinModel();
        AbstractBin yardStackAbn = model.findDescendantBinFromInternalSlotString(SAMPLE_STACK_NAME, null);
        assertNotNull(yardStackAbn);
        assertTrue(AbstractBin.isBinInstanceOf(yardStackAbn, AbstractStack.class));
        assertFalse(AbstractBin.isBinInstanceOf(yardStackAbn, YardSection.class));
        AbstractBin parentBin = yardStackAbn.getAbnParentBin();
        IBinClassesMetaData md = (IBinClassesMetaData) Roastery.getBean("binClassesMetaData");
        assertTrue(md.isBinAnInstanceOf(parentBin, AbstractSection.class));
        assertTrue(AbstractBin.isBinInstanceOf(parentBin, AbstractSection.class));
        AbstractSection section = (AbstractSection) HibernateApi.getInstance().downcast(parentBin, AbstractSection.class);
        assertNotNull(section);
        AbstractBlock block = (AbstractBlock) HibernateApi.getInstance().downcast(section.getAbnParentBin(), AbstractBlock.class);
        assertNotNull(block);
        // The standard row naming table of block E is expected to be N2, and it maps logical row 4
        // to the user name "04".
        BinNameTable bnt  = block.getAblConvIdRowStd();
        assertNotNull(bnt);
        assertEquals("N2", bnt.getBntTableName());
        // Clears cached bin names so that the lookups below read the table as it is stored now.
        BinNameTable.clearBinNameCache();

        BinName bn = bnt.findBinNameFromLogicalPosition(4L);
        assertNotNull(bn);
        String bnExpectedRowEntry = bn.getBnmUserName();
        assertEquals("04", bnExpectedRowEntry);
        String rowName = section.getRowName(BinNameTypeEnum.STANDARD);
        assertEquals("04", rowName);

        String userName = yardStackAbn.computeInternalBinName(BinNameTypeEnum.STANDARD);
        assertNotNull(userName);
        // The stack's internal name is rebuilt from its block, row and column names and must give
        // back the same slot string, E04B, that was used to find it.
        assertEquals(SAMPLE_STACK_NAME, userName);

      LOGGER.info("testComputeInternalBinName: " + userName);
    }).throwIfError();
  }

  public void testYardSectionComputeInternalBinName() {
    final String yardId = "HNC3";
    final String yardFile = "testdata/yard_host_name_c3.nyd";
    final String sampleSectionName = "400";
    final String sampleBlockName = "WEST";
    MessageCollector mc = MessageCollectorFactory.createMessageCollector();
    YardTestScope testScope = initializeYardTestScope(yardId, yardFile, null);
    ArgoUserContextProvider contextProvider =
        (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
    UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, testScope.getYrdGkey(),
        Roastery.getBeanFactory());

    PersistenceTemplate pt = new PersistenceTemplate(userContext);
    MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction()
      {
        Yard yard = (Yard)_hibernateApi.load(Yard.class, testScope.getYrdGkey());
        YardBinModel yardModel = YardBinModel.findOrCreateYardBinModel(yardId, yard);
        // The gkey is kept in a field because the reader below runs outside this transaction and
        // needs the model key.
        _ybmGkey = yardModel.getPrimaryKey();
      }
    });
    assertFalse("Failure in transaction", msg.containsMessage());
    YardModelReader yardModelReader = new YardModelReader();
    byte[] compiledYardFile = ArgoUtils.loadBinaryFileFromDisk(yardFile);
    // Loads the compiled yard file into the model created above. The sections checked next exist
    // only after this import.
    yardModelReader.updateOrCreateYardEntitiesFromBinaryFile(
        userContext,
        mc,
        compiledYardFile,
        _ybmGkey
    );
    pt = new PersistenceTemplate(userContext);
    msg = pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction()
      {
        YardBinModel yardModel = YardBinModel.hydrate(_ybmGkey);
        AbstractBin yardSectionAbn = yardModel.findDescendantBinFromInternalSlotString(sampleSectionName, null);
        assertNotNull(yardSectionAbn);
        assertTrue(AbstractBin.isBinInstanceOf(yardSectionAbn, AbstractSection.class));
        assertTrue(AbstractBin.isBinInstanceOf(yardSectionAbn, YardSection.class));
        AbstractBin parentBin = yardSectionAbn.getAbnParentBin();
        AbstractBlock block = (AbstractBlock) HibernateApi.getInstance().downcast(parentBin, AbstractBlock.class);
        assertEquals(sampleBlockName, block.getBlockName());
      }
    });
    assertFalse("Failure in transaction", msg.containsMessage());
  }

  public void testFindStacksOverhangingStack() {
    sessionForYard1111().invokeRunnable(() -> {

      AbstractBin model = getYrd1111().getYrdBinModel();
      YardStack yardStack = (YardStack)HibernateApi.getInstance().downcast(
          model.findDescendantBinFromInternalSlotString(SAMPLE_STACK_NAME, null),
          YardStack.class);
      List<AbstractStack> stacks = null;
      // If SAMPLE_STACK_NAME is not found, stacks stays null and the assertNotNull below reports
      // the failure instead of throwing a NullPointerException.
      if (yardStack != null) {
        stacks = yardStack.findStacksOverhangingThisStack();
      }
      YardStack overhangingStack1 = (YardStack)HibernateApi.getInstance().downcast(
          model.findDescendantBinFromInternalSlotString("E03B", null),
          YardStack.class);

      assertNotNull(stacks);
      assertNotNull(overhangingStack1);
      // In the test yard, E03B is expected to overhang E04B, the stack one column lower.
      assertTrue(stacks.contains(overhangingStack1));
      LOGGER.info("testFindStacksOverhangingStack: overhanging stack found");

    }).throwIfError();
  }

  public void testFindStacksOverhungByStack() {
    sessionForYard1111().invokeRunnable(() -> {

      AbstractBin model = getYrd1111().getYrdBinModel();
      YardStack yardStack = (YardStack)HibernateApi.getInstance().downcast(
          model.findDescendantBinFromInternalSlotString(SAMPLE_STACK_NAME, null),
          YardStack.class);
      List<AbstractStack> stacks = null;
      if (yardStack != null) {
        stacks = yardStack.findStacksOverhungByThisStack();
      }
      YardStack overhungStack1 = (YardStack)HibernateApi.getInstance().downcast(
          model.findDescendantBinFromInternalSlotString("E05B", null),
          YardStack.class);

      assertNotNull(stacks);
      assertNotNull(overhungStack1);
      // This mirrors the previous test: E04B is expected to overhang E05B.
      assertTrue(stacks.contains(overhungStack1));
      LOGGER.info("testFindStacksOverhungByStack: overhung stack found");

    }).throwIfError();
  }

  public void testFindAdjacentStacks() {
    sessionForYard1111().invokeRunnable(() -> {

      AbstractBin model = getYrd1111().getYrdBinModel();
      YardStack yardStack = (YardStack)HibernateApi.getInstance().downcast(
          model.findDescendantBinFromInternalSlotString(SAMPLE_STACK_NAME, null),
          YardStack.class);
      List<AbstractStack> stacks = null;
      if (yardStack != null) {
        stacks = yardStack.findAdjacentStacks();
      }
      YardStack adjacentStack1 = (YardStack)HibernateApi.getInstance().downcast(
          model.findDescendantBinFromInternalSlotString("E04A", null),
          YardStack.class);
      YardStack adjacentStack2 = (YardStack)HibernateApi.getInstance().downcast(
          model.findDescendantBinFromInternalSlotString("E04C", null),
          YardStack.class);

      assertNotNull(stacks);
      assertNotNull(adjacentStack1);
      assertNotNull(adjacentStack2);
      // The stacks E04A and E04C, in the same column but neighbouring rows, must both be in the
      // adjacency list.
      assertTrue(stacks.contains(adjacentStack1));
      assertTrue(stacks.contains(adjacentStack2));
      LOGGER.info("testFindAdjacentStacks: adjacent stacks found");

    }).throwIfError();
  }

  public void testFindBinsIntersectedByPolygon() {
    sessionForYard1111().invokeRunnable(() -> {

      // Obtain a test polygon with coordinates that intersect some of the bins
      AbstractBin model = getYrd1111().getYrdBinModel();
      BinContext binContext = BinContext.findBinContext("STOWAGE_CONTAINERS");
      List<AbstractBin> bins = model.findDescendantsIntersectingPolygon(YardBinTestUtils.getTestYardPolygon(_yardId), binContext);

      // The size check below repeats this one; any non-empty result passes.
      assertTrue(!bins.isEmpty());
      assertTrue(bins.size() >= 1);
      LOGGER.info("testFindBinsIntersectedByPolygon: intersecting bins found");

    }).throwIfError();
  }

  public void testFindLowestLevelBinContainingPoint() {
    String referenceYardCode = "bcplpc";
    String yardFileName = "testdata/lpc_yard.nyd";
    YardTestScope yts = initYardWithBinModel(
        referenceYardCode,
        yardFileName,
        false, true,
        "testdata/lpc_berths.txt"
    );
    ArgoUserContextProvider contextProvider =
        (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
    UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(),
        Roastery.getBeanFactory());

    PersistenceTemplate pt = new PersistenceTemplate(userContext);
    MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction()
      {
        Yard yard = (Yard)_hibernateApi.load(Yard.class, yts.getYrdGkey());
        AbstractBin model = yard.getYrdBinModel();
        _ybmGkey = model.getAbnGkey();
        // set up polygons for bins
        YardBinTestUtils.setupFakeBinPolygons(userContext, null, referenceYardCode);
      }
    });
    assertFalse("Failure in transaction", msg.containsMessage());

    pt = new PersistenceTemplate(userContext);
    msg = pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction()
      {
        AbstractBin model = (AbstractBin) _hibernateApi.load(AbstractBin.class, _ybmGkey);
        BinContext binContext = BinContext.findBinContext("STOWAGE_CONTAINERS");
        // These are fixed coordinates that are expected to fall inside at least one bin of the
        // generated polygons. If polygon generation changes, this point may stop matching.
        Point point = new GeometryFactory().createPoint(new Coordinate(110.0, 1366715.0));
        List<AbstractBin> bins = model.findDescendantsContainingPoint(point, binContext);

        assertTrue(!bins.isEmpty());
        assertTrue(bins.size() >= 1);
        LOGGER.info("testFindLowestLevelBinContainingPoint: containing bins found");
      }
    });
    assertFalse("Failure in transaction", msg.containsMessage());
  }

  public void testLpcBinaryFileDelete(){
    final String referenceYardCode = "@pc";
    final String yardFileName = "testdata/lpc_yard.nyd";
    // The last argument is passed through to the shared create-and-delete helper. It differs per
    // yard file.
    doCreateDeleteModelTest(referenceYardCode, yardFileName, "X");
  }

  public void testApmtBinaryFileDelete(){
    final String referenceYardCode = "@pmtva";
    final String yardFileName = "testdata/apmtva_yard.nyd";
    doCreateDeleteModelTest(referenceYardCode, yardFileName, "09");
  }

}
