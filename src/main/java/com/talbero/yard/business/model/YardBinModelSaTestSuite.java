/*
 * Integration tests that build, query, export, import, copy and delete yard bin models: the tree
 * of model, blocks, sections and stacks, plus graphs, track plans, berths, markers and prestage
 * data, all read and written through the persistence API. Most tests open several short sessions
 * in a row and pass entity keys from one to the next through instance fields or one-element
 * arrays, because each session or callback reloads its entities by key. Steps that must succeed
 * run through the session helpers with throwIfError. Steps that are expected to break a business
 * rule run through a PersistenceTemplate, so the returned MessageCollector can be checked for one
 * property key. setUp makes sure the shared fixture yard has stack polygons, and tests that change
 * shared data restore it in finally blocks or delete what they created; private helpers at the end
 * compare stack length flags with a section's lengths-allowed setting and count active adjacent
 * block locations.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.OverridesField;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.atoms.SectionDoorDirectionEnum;
import com.talbero.argo.business.atoms.SectionLengthsAllowedEnum;
import com.talbero.argo.business.atoms.XpsImportStateEnum;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.portal.context.ArgoUserContextProvider;
import com.talbero.framework.AllOtherFrameworkPropertyKeys;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.business.atoms.ServerModeEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.entity.EntityId;
import com.talbero.framework.metafields.entity.EntityIdFactory;
import com.talbero.framework.persistence.DatabaseHelper;
import com.talbero.framework.persistence.DatabaseType;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.context.server.DefaultServerConfig;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.JoinType;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.test.TestUtils;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.security.license.LicensingTestUtils;
import com.talbero.spatial.BinField;
import com.talbero.spatial.GraphField;
import com.talbero.spatial.SpatialPropertyKeys;
import com.talbero.spatial.business.GraphVertexIdProcessor;
import com.talbero.spatial.business.api.BinCompoundField;
import com.talbero.spatial.business.api.IBinClassesMetaData;
import com.talbero.spatial.business.api.IGraphPathMatrix;
import com.talbero.spatial.business.api.IGraphPathMatrixManager;
import com.talbero.spatial.business.atoms.BinNameTypeEnum;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinAncestor;
import com.talbero.spatial.business.model.BinContext;
import com.talbero.spatial.business.model.BinCoordinateDetail;
import com.talbero.spatial.business.model.BinCopier;
import com.talbero.spatial.business.model.BinName;
import com.talbero.spatial.business.model.BinNameTable;
import com.talbero.spatial.business.model.BinType;
import com.talbero.spatial.business.model.HibernatingObjRef;
import com.talbero.spatial.business.model.block.AbstractBlock;
import com.talbero.spatial.business.model.block.AbstractSection;
import com.talbero.spatial.business.model.block.AbstractStack;
import com.talbero.spatial.business.model.block.BinModelHelper;
import com.talbero.spatial.business.model.graph.Graph;
import com.talbero.spatial.business.model.graph.GraphPath;
import com.talbero.spatial.business.model.graph.GraphVertex;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.YardField;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.YardManagerPea;
import com.talbero.yard.business.YardTestUtils;
import com.talbero.yard.business.api.IYardManager;
import com.talbero.yard.business.api.YardBinOwnedEntitiesFilterFactory;
import com.talbero.yard.business.atoms.BerthMarkerTypeEnum;
import com.talbero.yard.business.atoms.TZBlockAssociationEnum;
import com.talbero.yard.business.atoms.YardBlockPurposeEnum;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.business.stow2.hazmat.YardInventorySpatialUtils;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.portal.service.GraphPathMatrixLifecycleService;
import com.talbero.yard.upgrade.YardUpgradeUtils;
import com.talbero.yard.web.YardGuiMetafield;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.util.GeometricShapeFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Test suite for spatial-aware features of the yard bin model.
 *
 * Each test runs its persistence work inside a session for the yard fixture and calls
 * throwIfError, so a failure inside the lambda fails the test instead of being lost in the session
 * runner.
 *
 * Special test plan for YardBinModel.
 *
 * Test cases for YardBinModel (including StackBlock and Facility)
 *
 * Integration tests for the yard bin model. Gkeys and bytes are kept in fields because each step
 * runs in its own session lambda, and later sessions reload entities by key rather than reuse
 * objects from an earlier session.
 *
 * Each test stores entity keys in these fields inside one session and reloads them by key in a
 * later session, because entities from a finished session are not reused across sessions.
 *
 * Each test builds its own yard model, stores keys in these fields between separate transactions,
 * and deletes what it needs to. The fields carry gkeys across PersistenceTemplate and session
 * calls, because lambdas and anonymous callbacks cannot reassign locals.
 *
 * Tests that build yards, blocks, sections and stacks, then check how invalid and duplicate
 * stack names and alternate names are reported.
 *
 * To group the tests together to run in one place. Add test cases here.
 */
public class YardBinModelSaTestSuite extends BaseYardTestCase {

  // reused entities' GKEYs
  private Serializable _binToDeleteGkey;
  /**
   * JUnit 3 builds a new instance of this class for every test method, so these fields carry
   * values only between the steps of one test and never between tests. The track plan key is set
   * inside one session and read by a later session or by a facade delete call that runs outside
   * any session, which a local variable captured by a lambda could not support because lambdas
   * cannot assign to locals.
   */
  private Serializable _trackPlanGkey;
  /**
   * Key of the yard bin model the current test works on. It is assigned inside a transaction and
   * then used by reader, writer, facade and delete calls made after that transaction has ended, or
   * to reload the model in the next one.
   */
  private Serializable _ybmGkey;
  /**
   * Key of the yard created by the test, kept so a later transaction can load the Yard again and
   * look up its bin model by yard code and owner.
   */
  private Serializable _yrdGkey;
  /**
   * Key of the model whose entities are written out as bytes, used by the writer tests and as the
   * model key handed to the facade that generates a compiled yard file.
   */
  private Serializable _sourceModelGkey;
  /**
   * Key of the second model that receives entities read back from the written bytes; it is deleted
   * together with the source model at the end of that test.
   */
  private Serializable _targetModelGkey;

  /**
   * Key of the stack block created in the current test, reused by each later session to load that
   * block again with load or hydrate.
   */
  private Serializable _blockGkey;
  private Serializable _sectionGkey;
  private Serializable _stackGkey;
  /**
   * Key of the graph vertex for the uniqueness test; it is first set to any leftover vertex with
   * the same id so that vertex can be deleted, then overwritten with the key of the new vertex.
   */
  private Serializable _vertexGkey;
  /**
   * Key of the berth marker being tested; it stays null when no marker with that name and type
   * exists yet, and then the deletion of a leftover is skipped.
   */
  private Serializable _markerGkey;
  private Serializable _berthGkey;
  private Serializable _psgGkey;
  private Serializable _pslGkey;
  /**
   * Keys of the bin name tables built for row, column, tier and a second column conversion; they
   * are written as field values of blocks and passed as FieldChanges entries when sections are
   * generated.
   */
  private Serializable _rowTableGkey;
  private Serializable _colTableGkey;
  private Serializable _tierTableGkey;
  private Serializable _colTable2Gkey;
  /**
   * Key of the non-stack block in the uniqueness test, used later to load it and delete it so the
   * block becomes OBSOLETE.
   */
  private Serializable _nsbGkey; // reused non-stack block
  /**
   * Keys of every block in a model, collected in one transaction and passed to
   * findAdjacentBlockLocation in later ones to count active adjacent block locations.
   */
  private List<Serializable> _blockGkeys;
  /**
   * Set when the fixture model already owns a graph named PRIMARY; when it is false,
   * testYPMCaching first builds the model from the compiled yard bytes.
   */
  private boolean _graphFound;
  /**
   * Compiled yard bytes, either read from the Yard entity inside a transaction or produced by the
   * writer; the reader then consumes them outside that transaction.
   */
  private byte[] _compiledYard;
  /**
   * Bytes produced by YardModelWriter in one session and stored into the yard's compiled yard
   * field in the next, then compared with a reference file on MySQL.
   */
  private byte[] _writtenBytes;
  /**
   * Number of prestage groups in the fixture model before the delete-dependency test adds one. It
   * is reset to -1 first, so if the first session fails before measuring, the later size
   * comparison cannot pass by chance.
   */
  private int _prestageGroupCount;

  // GeodeticOrientation test parameters
  private Double _existingYGO;           // Y-geodetic-orientation of current yard in test environment
  private Double _expectedYGO;           // expected value of YGO
  private double _yardGeodeticOrientation;  // Y-geodetic-orientation
  /**
   * Reference points the fixture model had before the orientation test added its own; the last
   * session of that test recreates them in its finally block.
   */
  private List<YardMapReferencePoint> _existingYardMapReferencePoints;

  /**
   * Evaluated when the instance is constructed, before setUp runs; setUp uses this admin context
   * to open its transaction against the fixture yard.
   */
  private UserContext _userContext = getAdminUserContextAtYrd1111();

  protected static final Logger LOGGER = Logger.getLogger(YardBinModelSaTestSuite.class);

  /**
   * Stack used by the neighbour tests: E03B must be among the stacks overhanging it, E05B among
   * the stacks it overhangs, and E04A and E04C among its adjacent stacks.
   * testComputeInternalBinName also expects the name computed for this stack to equal this same
   * string.
   */
  private static final String SAMPLE_STACK_NAME = "E04B";

  /**
   * Id and key of the fixture yard, captured in setUp. _yardId picks the test polygon in
   * testFindBinsIntersectedByPolygon, and _yardGkey is the yard loaded by testYPMCaching; the two
   * lengths-allowed tests overwrite _yardGkey with their own yard.
   */
  private String _yardId;
  private long _yardGkey;

  /**
   * Expected order of the classes in the copy-order map of the fixture model, 19 classes in all.
   * Arrays.equals compares position by position, so a class that appears at a different position
   * fails the check just as an absent or extra class does.
   */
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
  /**
   * Together with the minimum above, the accepted range runs from 2 × 1024 = 2,048 bytes to 64 ×
   * 1024 = 65,536 bytes.
   */
  private static final int MAX_IMAGE_SIZE = 64 * 1024;

  /**
   * The name is handed to the base class; in JUnit 3 the name of a test case selects which test
   * method that instance runs.
   */
  public YardBinModelSaTestSuite(String inS) {
    super(inS);
  }

  /**
   * TestSuite built from a class collects every public void method with no arguments whose name
   * starts with test and creates one instance per method. Methods named doNotTest... are therefore
   * not run unless they are called directly.
   */
  public static Test suite() {

    return (new TestSuite(YardBinModelSaTestSuite.class));
  }


  /**
   * Runs before each test. After the base setup it opens a transaction as the admin context,
   * records the fixture yard's id and key, and makes sure the fixture stacks have polygons. The
   * overhang, adjacency, polygon and point searches below depend on those polygons.
   */
  protected void setUp() throws Exception {

    super.setUp();

    PersistenceTemplate pt = new PersistenceTemplate(_userContext);

    // The anonymous callback writes to instance fields rather than locals, so _yardId and
    // _yardGkey stay available to the test method after the transaction has closed.
    pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction()
      {
        Yard yard = getYrd1111();
        _yardId = yard.getYrdId();
        _yardGkey = yard.getYrdGkey();

        AbstractBin yardModel = yard.getYrdBinModel();
        boolean stackPolygonFound = false;

        String sampleStackName = "E01B"; // sample stack used to determine if bin polygons are set up
        // A null result means the fixture has no stack with this name, which leaves
        // stackPolygonFound false and also leads to the regeneration step below.
        AbstractBin testStackAbn = yardModel.findDescendantBinFromInternalSlotString(sampleStackName, null);
        if (testStackAbn != null) {
          // Test the stack's polygon is not null.  If it is null, regenerate the fake bin polygons
          YardStack testStack = (YardStack)HibernateApi.getInstance().downcast(testStackAbn, YardStack.class);
          // A downcast that yields null counts the same as a stack without a polygon.
          stackPolygonFound = testStack != null && testStack.getAbnPolygon() != null;
        }
        // When the sample stack already has a polygon the generation step is skipped, so the fake
        // polygons are generated only while they are absent and later tests do not pay for it
        // again.
        if (!stackPolygonFound) {
          YardBinTestUtils.setupFakeBinPolygons(
              getTestUserContextAtFcy111(),
              null,
              _yardId);
        }
      }
    });
  }

  /**
   * Only hands over to the base class; each test deletes or restores what it changed on its own.
   */
  protected void tearDown() throws Exception {
    super.tearDown();
  }

  public void testGetYardStackKeysInLogicalArea() {
    // Tier is Y min:7 Y max:15, row is X min:4 X max:8
    // "E" is the block name

    String referenceYardCode = "skllpc";
    String yardFileName      = "testdata/lpc_yard.nyd";
    // Builds a separate test scope from the reference code, the compiled LPC yard file and a berth
    // data file, so this test does not depend on the fixture yard. The two boolean flags are
    // passed as false and true.
    YardTestScope yts = initYardWithBinModel(
            referenceYardCode,
            yardFileName,
            false, true,
            "testdata/lpc_berths.txt"
    );

    ArgoUserContextProvider contextProvider =
            (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
    // A system context scoped to the new yard, so the transaction below runs with that yard as its
    // scope rather than the fixture yard.
    UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(),
            Roastery.getBeanFactory());

    PersistenceTemplate pt = new PersistenceTemplate(userContext);
    MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction()
      {
        Yard yard = (Yard)_hibernateApi.load(Yard.class, yts.getYrdGkey());
        AbstractBin model = yard.getYrdBinModel();
        model.getAbnGkey();
        YardBinModel binModel = (YardBinModel) HibernateApi.getInstance().downcast(model, YardBinModel.class);
        String sampleBlockName = "E";
        // The cast assumes block E of this model is a stack block; if the code resolved to a
        // non-stack block, the cast would throw ClassCastException before the null check is
        // reached.
        StackBlock stackBlock = (StackBlock) binModel.findYardBlockFromCode(sampleBlockName);
        assertNotNull(stackBlock);
        // The bounds are passed in the order noted above, tier 7 to 15 and then row 4 to 8. The
        // expected count of 45 equals the product of the nine values 7 through 15 and the five
        // values 4 through 8.
        List<AbstractStack> stacks = stackBlock.findStacksInLogicalArea(7l, 15l, 4l, 8l);
        assertNotNull(stacks);
        int stackCount = stacks.size();
        assertEquals(45, stackCount);
        LOGGER.info("testGetYardStackKeysInLogicalArea: " + stackCount);
      }
    });
    // Any message gathered during the transaction fails the test here, including an error raised
    // inside the callback.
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
      // Both block getters must agree with what BinModelHelper computes for the same block, so the
      // stored tier bounds and the computed ones cannot drift apart.
      assertTrue(minTier.equals(BinModelHelper.getMinTier(stackBlock)));
      assertTrue(maxTier.equals(BinModelHelper.getMaxTier(stackBlock)));
    }).throwIfError();
  }

  public void testIsApronBlock() throws Exception {
    // One-element array because the lambdas below cannot assign to a local; the finally block
    // needs the previous model's key to put the yard back even when a step in between fails.
    final Long[] prevYbmGkey = new Long[1];
    final String apronBlockName = "APRNBK";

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
        // findLogicalBlocksWithPurpose may return null or an empty list, and both cases skip the
        // delete loop.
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

        // A second findOrCreate with the same name and purpose; the block it returns is the one
        // that is then moved under the previous model.
        AbstractBin aprnDiffYbmBlock = YardTestUtils.findOrCreateLogicalBlock(apronBlockName, YardBlockPurposeEnum.APRN);

        // Attach block to a different YBM - should return false
        AbstractBin prevYbm = YardBinModel.hydrate(prevYbmGkey[0]); // get previous ybm

        // Set previous ybm as the parent to the apron block
        aprnDiffYbmBlock.setParentBin(prevYbm);

        // Block with a different purpose - should return false
        YardTestUtils.findOrCreateLogicalBlock(apronBlockName, YardBlockPurposeEnum.BLCK);

      }).throwIfError();

      // Runs in its own session, after the session that set up the three blocks has finished, so
      // the lookup sees what that session stored.
      sessionForYard1111().invokeRunnable(() -> {
        AbstractBin ybm = ContextHelper.getThreadYard().getYrdBinModel();
        assertNotNull("The yard bin model is null", ybm);

        // Looks up an apron block by the current model's key and the block name; false is expected
        // at this point.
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

        // The same lookup as before must now return true.
        boolean aprnBlockExists = YardBinModel.isApronBlock(ybm.getAbnGkey(), apronBlockName);
        assertTrue("An apron block should exist in the current yard bin model", aprnBlockExists);

      }).throwIfError();

    } finally {
      // Skipped when the first session failed before it recorded the previous key; otherwise the
      // saved key is handed to restoreYardBinModel so later tests get the fixture's model back.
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
        // The bin found for E04B must be a stack and not a section, so the name computed below is
        // a stack-level name.
        assertTrue(AbstractBin.isBinInstanceOf(yardStackAbn, AbstractStack.class));
        assertFalse(AbstractBin.isBinInstanceOf(yardStackAbn, YardSection.class));
        AbstractBin parentBin = yardStackAbn.getAbnParentBin();
        // The instance check is made both through the binClassesMetaData bean and through the
        // static helper on AbstractBin; for the stack's parent the two must agree.
        IBinClassesMetaData md = (IBinClassesMetaData) Roastery.getBean("binClassesMetaData");
        assertTrue(md.isBinAnInstanceOf(parentBin, AbstractSection.class));
        assertTrue(AbstractBin.isBinInstanceOf(parentBin, AbstractSection.class));
        AbstractSection section = (AbstractSection) HibernateApi.getInstance().downcast(parentBin, AbstractSection.class);
        assertNotNull(section);
        // Walks stack, then section, then block to reach the block's standard row name table.
        AbstractBlock block = (AbstractBlock) HibernateApi.getInstance().downcast(section.getAbnParentBin(), AbstractBlock.class);
        assertNotNull(block);
        BinNameTable bnt  = block.getAblConvIdRowStd();
        assertNotNull(bnt);
        // The fixture block is expected to use the table named N2 for its standard row names.
        assertEquals("N2", bnt.getBntTableName());
        // The bin name cache is cleared before the lookup, so the name below is read from the
        // table as stored rather than from an entry cached by an earlier lookup.
        BinNameTable.clearBinNameCache();

        // Logical row position 4 maps to user name 04 in table N2, and the section reports the
        // same row name; the computed stack name E04B then contains that 04 after the block letter
        // E.
        BinName bn = bnt.findBinNameFromLogicalPosition(4L);
        assertNotNull(bn);
        String bnExpectedRowEntry = bn.getBnmUserName();
        assertEquals("04", bnExpectedRowEntry);
        String rowName = section.getRowName(BinNameTypeEnum.STANDARD);
        assertEquals("04", rowName);

        String userName = yardStackAbn.computeInternalBinName(BinNameTypeEnum.STANDARD);
        assertNotNull(userName);
        assertEquals(SAMPLE_STACK_NAME, userName);

      LOGGER.info("testComputeInternalBinName: " + userName);
    }).throwIfError();
  }

  public void testYardSectionComputeInternalBinName() {
    final String yardId = "HNC3";
    final String yardFile = "testdata/yard_host_name_c3.nyd";
    final String sampleSectionName = "400";
    final String sampleBlockName = "WEST";
    // Collector handed to the reader below; its contents are not checked in this test.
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
        // Finds or creates a model whose id equals the yard id; its key is kept so the reader can
        // fill it after this transaction has ended.
        YardBinModel yardModel = YardBinModel.findOrCreateYardBinModel(yardId, yard);
        _ybmGkey = yardModel.getPrimaryKey();
      }
    });
    assertFalse("Failure in transaction", msg.containsMessage());
    YardModelReader yardModelReader = new YardModelReader();
    byte[] compiledYardFile = ArgoUtils.loadBinaryFileFromDisk(yardFile);
    // The reader runs outside any PersistenceTemplate with the yard-scoped context and creates or
    // updates the entities of the model identified by _ybmGkey from the compiled file bytes.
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
        // Section 400 must be found by slot string, be a YardSection, and have the block WEST as
        // its parent.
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
      // When the downcast yields null the list stays null, and the assertNotNull on it below fails
      // the test.
      if (yardStack != null) {
        stacks = yardStack.findStacksOverhangingThisStack();
      }
      YardStack overhangingStack1 = (YardStack)HibernateApi.getInstance().downcast(
          model.findDescendantBinFromInternalSlotString("E03B", null),
          YardStack.class);

      assertNotNull(stacks);
      assertNotNull(overhangingStack1);
      // The overhanging list must contain E03B; contains compares with equals against the stack
      // loaded in this same session.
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
      // The overhung list must contain E05B, the stack on the other side of E04B from E03B.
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
      // E04A and E04C differ from the sample stack only in the last letter, and both must appear
      // in its adjacency list.
      assertTrue(stacks.contains(adjacentStack1));
      assertTrue(stacks.contains(adjacentStack2));
      LOGGER.info("testFindAdjacentStacks: adjacent stacks found");

    }).throwIfError();
  }

  public void testFindBinsIntersectedByPolygon() {
    sessionForYard1111().invokeRunnable(() -> {

      // Obtain a test polygon with coordinates that intersect some of the bins
      AbstractBin model = getYrd1111().getYrdBinModel();
      // Only bins in the STOWAGE_CONTAINERS context take part in the spatial search.
      BinContext binContext = BinContext.findBinContext("STOWAGE_CONTAINERS");
      // The test polygon comes from YardBinTestUtils for the yard id captured in setUp, and at
      // least one bin of the model must intersect it.
      List<AbstractBin> bins = model.findDescendantsIntersectingPolygon(YardBinTestUtils.getTestYardPolygon(_yardId), binContext);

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
        // The model is loaded as AbstractBin by the key saved in the previous transaction, since
        // entities from that transaction are not reused.
        AbstractBin model = (AbstractBin) _hibernateApi.load(AbstractBin.class, _ybmGkey);
        BinContext binContext = BinContext.findBinContext("STOWAGE_CONTAINERS");
        // A point in the yard's map coordinates; the test only needs at least one stowage bin of
        // the model to contain it.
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
    // Builds a model from the compiled LPC file under reference code @pc, deletes the bin named X,
    // and then deletes the model.
    doCreateDeleteModelTest(referenceYardCode, yardFileName, "X");
  }

  public void testApmtBinaryFileDelete(){
    final String referenceYardCode = "@pmtva";
    final String yardFileName = "testdata/apmtva_yard.nyd";
    // Same sequence for a second compiled file, deleting the bin named 09.
    doCreateDeleteModelTest(referenceYardCode, yardFileName, "09");
  }


    public void testYPMCaching() {
        sessionForYard1111().invokeRunnable(() -> {
            AbstractBin model = getYrd1111().getYrdBinModel();

            // The graph check and the compiled bytes are written to fields, so the code after the
            // session can decide whether to build the model.
            _graphFound = Graph.findGraphFromOwningBinAndName(model, "PRIMARY") != null;

            Yard yard = (Yard) _hibernateApi.load(Yard.class, _yardGkey);
            _compiledYard = yard.getYrdCompiledYard();
        }).throwIfError();

        // Build the yard model from the compiled yard when no primary graph exists yet
        if (!_graphFound) {
            YardModelReader ymr = new YardModelReader();
            try {
                // The reader needs a system context scoped to the fixture yard; a BizViolation
                // fails the test.
                UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.YARD, _yardGkey);
                ymr.updateOrCreateYardModelFromBinaryFile(userContext, _compiledYard, Long.valueOf(_yardGkey));
            } catch (BizViolation inBizViolation) {
                fail();
            }
        }

        // The standard check measures a known distance and drops the cached matrix; the large
        // check then adds 1000 vertices and times a rebuild of the matrix.
        doStdYPMCachingTest();
        doLargeYPMCachingTest();
        assertTrue(true);
    }

    public void testYardBlockNameLengths() {
        sessionForYard1111().invokeRunnable(() -> {
            // The test expects the six-character name to be accepted and the seven-character name
            // to be rejected when the session flushes.
            final String validName = "012345";
            final String invalidName = "0123456";

            AbstractBlock block = null;

            AbstractBin model = getYrd1111().getYrdBinModel();
            // Takes the first descendant of bin type ABM_BLOCK that downcasts to AbstractBlock.
            List<AbstractBin> bins = model.findDescendantsOfBinType(BinType.findBinType("ABM_BLOCK"));
            if (bins != null) {
                for (AbstractBin bin : bins) {
                    if (bin != null) {
                        block = (AbstractBlock) HibernateApi.getInstance().downcast(bin, AbstractBlock.class);
                        if (block != null) break;
                    }
                }
            }

            assertNotNull(block);

            final String originalName = block.getAbnName();

            // Writing back the unchanged name and flushing must succeed; any exception here fails
            // the test.
            try {
                block.setFieldValue(BinField.ABN_NAME, originalName);
                HibernateApi.getInstance().flush();

                String currentName = block.getAbnName();
                assertEquals(originalName, currentName);
            } catch (Exception ex) {
                assertTrue(false);
            }

            try {
                // A six-character name must flush and read back unchanged; on an exception the
                // saved name is written back before the test is failed.
                block.setFieldValue(BinField.ABN_NAME, validName);
                HibernateApi.getInstance().flush();

                String currentname = block.getAbnName();
                assertEquals(validName, currentname);
            } catch (Exception ex) {
                block.setFieldValue(BinField.ABN_NAME, originalName);
                assertTrue(false);
            }

            // The flush is expected to throw for the seven-character name. If it does not,
            // assertTrue(false) throws AssertionFailedError, which is an Error and not an
            // Exception, so catch (Exception) does not swallow it and the test fails.
            try {
                block.setFieldValue(BinField.ABN_NAME, invalidName);
                HibernateApi.getInstance().flush();

                block.setFieldValue(BinField.ABN_NAME, originalName);
                assertTrue(false);
            } catch (Exception ex) {

            } finally {
                // The finally block writes the saved name back whether or not the flush threw, so
                // the block holds its starting name when the session ends.
                block.setFieldValue(BinField.ABN_NAME, originalName);
            }

            {
                // Confirms that the starting name is in place after the three attempts.
                String currentName = block.getAbnName();
                assertEquals(originalName, currentName);
            }

        }).throwIfError();
    }

    public void testYardBinModelNameLengths() {
        // The model name limit under test sits between ten characters, which must be accepted, and
        // eleven, which must be rejected.
        final String validName = "0123456789";
        final String invalidName = "0123456789a";

        sessionForYard1111().invokeRunnable(() -> {
            AbstractBin model = getYrd1111().getYrdBinModel();

            final String originalName = model.getAbnName();

            try {
                model.setFieldValue(BinField.ABN_NAME, originalName);
                HibernateApi.getInstance().flush();

                String currentName = model.getAbnName();
                assertEquals(originalName, currentName);
            } catch (Exception ex) {
                assertTrue(false);
            }

            try {
                model.setFieldValue(BinField.ABN_NAME, validName);
                HibernateApi.getInstance().flush();

                String currentname = model.getAbnName();
                assertEquals(validName, currentname);
            } catch (Exception ex) {
                model.setFieldValue(BinField.ABN_NAME, originalName);
                assertTrue(false);
            }

            try {
                // Same expected-failure pattern as the block test: only an exception from the
                // flush lets the test continue.
                model.setFieldValue(BinField.ABN_NAME, invalidName);
                HibernateApi.getInstance().flush();

                model.setFieldValue(BinField.ABN_NAME, originalName);
                assertTrue(false);
            } catch (Exception ex) {

            } finally {
                model.setFieldValue(BinField.ABN_NAME, originalName);
            }

            {
                String currentName = model.getAbnName();
                assertEquals(originalName, currentName);
            }

        }).throwIfError();
    }

    public void testSanityLabelPatterns() {
        sessionForYard1111().invokeRunnable(() -> {
            // Uses the first straddle block of the fixture model, or the last block examined when
            // none is a straddle block.
            AbstractYardBlock block = doFindFirstBlock();
            assertNotNull(block);

            // All five label fields must be set and non-empty on that block before the round trip
            // below.
            String originalAyblkLabelSchemeHost = block.getAyblkLabelSchemeHost();
            assertNotNull(originalAyblkLabelSchemeHost);
            assertFalse(originalAyblkLabelSchemeHost.isEmpty());
            String originalAyblkLabelUIFullPosition = block.getAyblkLabelUIFullPosition();
            assertNotNull(originalAyblkLabelUIFullPosition);
            assertFalse(originalAyblkLabelUIFullPosition.isEmpty());
            String originalAyblkLabelUIColOnly = block.getAyblkLabelUIColOnly();
            assertNotNull(originalAyblkLabelUIColOnly);
            assertFalse(originalAyblkLabelUIColOnly.isEmpty());
            String originalAyblkLabelUIRowOnly = block.getAyblkLabelUIRowOnly();
            assertNotNull(originalAyblkLabelUIRowOnly);
            assertFalse(originalAyblkLabelUIRowOnly.isEmpty());
            String originalAyblkLabelUITierOnly = block.getAyblkLabelUITierOnly();
            assertNotNull(originalAyblkLabelUITierOnly);
            assertFalse(originalAyblkLabelUITierOnly.isEmpty());


            // Each stored value is written back and flushed in turn, so pattern validation runs on
            // data already in the database; an exception here would mean the stored label fails
            // its own check.
            try {
                block.setAyblkLabelSchemeHost(originalAyblkLabelSchemeHost);
                HibernateApi.getInstance().flush();

                assertEquals("Host name mismatch", originalAyblkLabelSchemeHost, block.getAyblkLabelSchemeHost());

                block.setAyblkLabelUIFullPosition(originalAyblkLabelUIFullPosition);
                HibernateApi.getInstance().flush();

                assertEquals("Full UI name mismatch", originalAyblkLabelUIFullPosition, block.getAyblkLabelUIFullPosition());

                block.setAyblkLabelUIColOnly(originalAyblkLabelUIColOnly);
                HibernateApi.getInstance().flush();

                assertEquals("Column name mismatch", originalAyblkLabelUIColOnly, block.getAyblkLabelUIColOnly());

                block.setAyblkLabelUIRowOnly(originalAyblkLabelUIRowOnly);
                HibernateApi.getInstance().flush();

                assertEquals("Row name mismatch", originalAyblkLabelUIRowOnly, block.getAyblkLabelUIRowOnly());

                block.setAyblkLabelUITierOnly(originalAyblkLabelUITierOnly);
                HibernateApi.getInstance().flush();

                assertEquals("Tier name mismatch", originalAyblkLabelUITierOnly, block.getAyblkLabelUITierOnly());
            } catch (Exception ex) {
                assertTrue(ex.getMessage(), false);
            }

        }).throwIfError();
    }

    public void testValidLabelSchemeHostPattern() {
        sessionForYard1111().invokeRunnable(() -> {
            AbstractYardBlock block = doFindFirstBlock();
            assertNotNull(block);

            final String validPattern1 = "B5C1-R1"; // Single digit coordinates for blocks, columns, and rows
            final String originalAyblkLabelSchemeHost = block.getAyblkLabelSchemeHost();

            // A valid pattern must flush and read back unchanged; the finally block writes the
            // saved pattern back whether or not that happened.
            try {
                block.setAyblkLabelSchemeHost(validPattern1);
                HibernateApi.getInstance().flush();
                String currentPattern = block.getAyblkLabelSchemeHost();
                assertEquals(validPattern1, currentPattern);
            } catch (Exception ex) {
                assertTrue(false);
            } finally {
                block.setAyblkLabelSchemeHost(originalAyblkLabelSchemeHost);
            }
        }).throwIfError();
    }

    public void testInvalidLabelSchemeHostPattern() {
        sessionForYard1111().invokeRunnable(() -> {
            AbstractYardBlock block = doFindFirstBlock();
            assertNotNull(block);

            final String invalidPattern1 = "X1Y2Z3"; // Incorrect letters for blocks, columns, and rows
            final String invalidPattern2 = "B5-C1-R2"; // Hyphens between block, column, and row
            final String invalidPattern3 = "B3C2T1"; // Inclusion of tiers, only blocks, columns, and rows are allowed
            final String invalidPattern4 = "B6#C1"; // Special character inserted
            final String invalidPattern5 = "B1/C5/R1"; // Incorrect separators (using '/' instead of hyphens)
            final String invalidPattern6 = "B1*C1*R5"; // Incorrect separators (using '*')
            final String invalidPattern7 = "B1-R1-T5"; // Inclusion of tiers, only blocks, columns, and rows are allowed (+ hyphens)

            final String originalAyblkLabelSchemeHost = block.getAyblkLabelSchemeHost();

            // Every invalid pattern goes through the same shape: set it, flush, and expect the
            // flush to throw. The saved value is restored in finally before the next pattern, so
            // each pattern is validated on its own and not on top of a value that was just
            // rejected.
            try {
                block.setAyblkLabelSchemeHost(invalidPattern1);
                HibernateApi.getInstance().flush();

                block.setAyblkLabelSchemeHost(originalAyblkLabelSchemeHost);
                assertTrue(false);
            } catch (Exception ex) {

            } finally {
                block.setAyblkLabelSchemeHost(originalAyblkLabelSchemeHost);
            }

            try {
                block.setAyblkLabelSchemeHost(invalidPattern2);
                HibernateApi.getInstance().flush();

                block.setAyblkLabelSchemeHost(originalAyblkLabelSchemeHost);
                assertTrue(false);
            } catch (Exception ex) {

            } finally {
                block.setAyblkLabelSchemeHost(originalAyblkLabelSchemeHost);
            }

            try {
                block.setAyblkLabelSchemeHost(invalidPattern3);
                HibernateApi.getInstance().flush();

                block.setAyblkLabelSchemeHost(originalAyblkLabelSchemeHost);
                assertTrue(false);
            } catch (Exception ex) {

            } finally {
                block.setAyblkLabelSchemeHost(originalAyblkLabelSchemeHost);
            }

            try {
                block.setAyblkLabelSchemeHost(invalidPattern4);
                HibernateApi.getInstance().flush();

                block.setAyblkLabelSchemeHost(originalAyblkLabelSchemeHost);
                assertTrue(false);
            } catch (Exception ex) {

            } finally {
                block.setAyblkLabelSchemeHost(originalAyblkLabelSchemeHost);
            }

            try {
                block.setAyblkLabelSchemeHost(invalidPattern5);
                HibernateApi.getInstance().flush();

                block.setAyblkLabelSchemeHost(originalAyblkLabelSchemeHost);
                assertTrue(false);
            } catch (Exception ex) {

            } finally {
                block.setAyblkLabelSchemeHost(originalAyblkLabelSchemeHost);
            }

            try {
                block.setAyblkLabelSchemeHost(invalidPattern6);
                HibernateApi.getInstance().flush();

                block.setAyblkLabelSchemeHost(originalAyblkLabelSchemeHost);
                assertTrue(false);
            } catch (Exception ex) {

            } finally {
                block.setAyblkLabelSchemeHost(originalAyblkLabelSchemeHost);
            }

            try {
                block.setAyblkLabelSchemeHost(invalidPattern7);
                HibernateApi.getInstance().flush();

                block.setAyblkLabelSchemeHost(originalAyblkLabelSchemeHost);
                assertTrue(false);
            } catch (Exception ex) {

            } finally {
                block.setAyblkLabelSchemeHost(originalAyblkLabelSchemeHost);
            }

        }).throwIfError();
    }

    public void testValidLabelUIFullPositionPattern() {
        sessionForYard1111().invokeRunnable(() -> {
            AbstractYardBlock block = doFindFirstBlock();
            assertNotNull(block);

            final String validPattern1 = "B4C1R1T1"; // Single digit coordinates for blocks, columns, rows, and tiers
            final String originalAyblkLabelUIFullPosition = block.getAyblkLabelUIFullPosition();

            // The full-position valid case B4C1R1T1 must flush and read back unchanged.
            try {
                block.setAyblkLabelUIFullPosition(validPattern1);
                HibernateApi.getInstance().flush();
                String currentPattern = block.getAyblkLabelUIFullPosition();
                assertEquals(validPattern1, currentPattern);
            } catch (Exception ex) {
                assertTrue(false);
            } finally {
                block.setAyblkLabelUIFullPosition(originalAyblkLabelUIFullPosition);
            }
        }).throwIfError();
    }

    public void testInvalidLabelUIFullPositionPattern() {
        sessionForYard1111().invokeRunnable(() -> {
            AbstractYardBlock block = doFindFirstBlock();
            assertNotNull(block);

            final String invalidPattern1 = "X1Y2Z3"; // Incorrect letters for blocks, columns, and rows plus tiers
            final String invalidPattern2 = "B6-C4-R4-T4"; // Invalid blocks upper bound is 5
            final String invalidPattern3 = "B5-C5-R4-T4"; // Invalid columns upper bound is 4
            final String invalidPattern4 = "B5-C4-R5-T4"; // Invalid rows upper bound is 4
            final String invalidPattern5 = "B5-C4-R4-T5"; // Invalid tiers upper bound is 4

            final String originalAyblkLabelUIFullPosition = block.getAyblkLabelUIFullPosition();

            // The first invalid case catches the exception and goes straight on; the cases after
            // it also restore the saved value in a finally block.
            try {
                block.setAyblkLabelUIFullPosition(invalidPattern1);
                HibernateApi.getInstance().flush();

                block.setAyblkLabelUIFullPosition(originalAyblkLabelUIFullPosition);
                assertTrue(false);
            } catch (Exception ex) {
                assertTrue(true);
            }

            try {
                // Each remaining pattern pushes exactly one coordinate one past its bound, so each
                // bound is tested on its own.
                block.setAyblkLabelUIFullPosition(invalidPattern2);
                HibernateApi.getInstance().flush();

                block.setAyblkLabelUIFullPosition(originalAyblkLabelUIFullPosition);
                assertTrue(false);
            } catch (Exception ex) {

            } finally {
                block.setAyblkLabelUIFullPosition(originalAyblkLabelUIFullPosition);
            }

            try {
                block.setAyblkLabelUIFullPosition(invalidPattern3);
                HibernateApi.getInstance().flush();

                block.setAyblkLabelUIFullPosition(originalAyblkLabelUIFullPosition);
                assertTrue(false);
            } catch (Exception ex) {

            } finally {
                block.setAyblkLabelUIFullPosition(originalAyblkLabelUIFullPosition);
            }

            try {
                block.setAyblkLabelUIFullPosition(invalidPattern4);
                HibernateApi.getInstance().flush();

                block.setAyblkLabelUIFullPosition(originalAyblkLabelUIFullPosition);
                assertTrue(false);
            }  catch (Exception ex) {

            } finally {
                block.setAyblkLabelUIFullPosition(originalAyblkLabelUIFullPosition);
            }

            try {
                block.setAyblkLabelUIFullPosition(invalidPattern5);
                HibernateApi.getInstance().flush();

                block.setAyblkLabelUIFullPosition(originalAyblkLabelUIFullPosition);
                assertTrue(false);
            } catch (Exception ex) {

            } finally {
                block.setAyblkLabelUIFullPosition(originalAyblkLabelUIFullPosition);
            }

        }).throwIfError();
    }

    public void testValidLabelUIColOnlyPattern() {
        sessionForYard1111().invokeRunnable(() -> {
            AbstractYardBlock block = doFindFirstBlock();
            assertNotNull(block);

            final String validPattern1 = "C4"; // Single digit coordinates for column and single-letter code
            final String originalAyblkLabelUIColOnly = block.getAyblkLabelUIColOnly();

            try {
                block.setAyblkLabelUIColOnly(validPattern1);
                HibernateApi.getInstance().flush();
                String currentPattern = block.getAyblkLabelUIColOnly();
                assertEquals(validPattern1, currentPattern);
            } catch (Exception ex) {
                assertTrue(false);
            } finally {
                block.setAyblkLabelUIColOnly(originalAyblkLabelUIColOnly);
            }
        }).throwIfError();
    }

    public void testInvalidLabelUIColOnlyPattern() {
        sessionForYard1111().invokeRunnable(() -> {
            AbstractYardBlock block = doFindFirstBlock();
            assertNotNull(block);

            final String invalidPattern = "C5"; // Column coordinate exceeds the upper limit of 4

            final String originalAyblkLabelUIColOnly = block.getAyblkLabelUIColOnly();

            // C4 passes in the valid column test and C5 must fail here, so the column bound is
            // checked on both sides of 4.
            try {
                block.setAyblkLabelUIColOnly(invalidPattern);
                HibernateApi.getInstance().flush();

                block.setAyblkLabelUIColOnly(originalAyblkLabelUIColOnly);
                assertTrue(false);
            } catch (Exception ex) {

            } finally {
                block.setAyblkLabelUIColOnly(originalAyblkLabelUIColOnly);
            }

        }).throwIfError();
    }

    public void testValidLabelUIRowOnlyPattern() {
        sessionForYard1111().invokeRunnable(() -> {
            AbstractYardBlock block = doFindFirstBlock();
            assertNotNull(block);

            final String validPattern = "R4"; // Single digit coordinate for row and single-letter code
            final String originalAyblkLabelUIRowOnly = block.getAyblkLabelUIRowOnly();

            try {
                block.setAyblkLabelUIRowOnly(validPattern);
                HibernateApi.getInstance().flush();
                String currentPattern = block.getAyblkLabelUIRowOnly();
                assertEquals(validPattern, currentPattern);
            } catch (Exception ex) {
                assertTrue(false);
            } finally {
                block.setAyblkLabelUIRowOnly(originalAyblkLabelUIRowOnly);
            }
        }).throwIfError();
    }

    public void testInvalidLabelUIRowOnlyPattern() {
        sessionForYard1111().invokeRunnable(() -> {
            AbstractYardBlock block = doFindFirstBlock();
            assertNotNull(block);

            final String invalidPattern = "R5"; // Row coordinate exceeds the upper limit of 4
            final String originalAyblkLabelUIRowOnly = block.getAyblkLabelUIRowOnly();

            try {
                // R4 passes in the valid row test and R5 must fail here.
                block.setAyblkLabelUIRowOnly(invalidPattern);
                HibernateApi.getInstance().flush();

                block.setAyblkLabelUIRowOnly(originalAyblkLabelUIRowOnly);
                assertTrue(false);
            } catch (Exception ex) {

            } finally {
                block.setAyblkLabelUIRowOnly(originalAyblkLabelUIRowOnly);
            }

        }).throwIfError();
    }

    public void testValidLabelUITierOnlyPattern() {
        sessionForYard1111().invokeRunnable(() -> {

            AbstractYardBlock block = doFindFirstBlock();
            assertNotNull(block);

            final String validPattern = "T4"; // Single digit coordinate for tier and single-letter code
            final String originalAyblkLabelUITierOnly = block.getAyblkLabelUITierOnly();

            try {
                block.setAyblkLabelUITierOnly(validPattern);
                HibernateApi.getInstance().flush();
                String currentPattern = block.getAyblkLabelUITierOnly();
                assertEquals(validPattern, currentPattern);
            } catch (Exception ex) {
                assertTrue(false);
            } finally {
                block.setAyblkLabelUITierOnly(originalAyblkLabelUITierOnly);
            }

        }).throwIfError();
    }

    public void testInvalidLabelUITierOnlyPattern() {
        sessionForYard1111().invokeRunnable(() -> {
            final String invalidPattern = "T5"; // Tier coordinate exceeds the upper limit of 4
            AbstractYardBlock block = doFindFirstBlock();
            assertNotNull(block);
            final String originalAyblkLabelUITierOnly = block.getAyblkLabelUITierOnly();

            try {
                // T4 passes in the valid tier test and T5 must fail here; the flush must throw
                // before assertTrue(false) is reached.
                block.setAyblkLabelUITierOnly(invalidPattern);
                HibernateApi.getInstance().flush();
                block.setAyblkLabelUITierOnly(originalAyblkLabelUITierOnly);
                assertTrue(false);
            } catch (Exception ex) {

            } finally {
                block.setAyblkLabelUITierOnly(originalAyblkLabelUITierOnly);
            }

        }).throwIfError();
    }

	/**
	 * Test lookup times for different ways of working with slot strings.
	 *
	 */
	public void testDifferentSlotStrLookups() {

		// Names are built as A16 + i + 0 + j. With i = 28, 30, 32, 34 and j = 1 to 6 each phase
		// looks up 24 names, from A162801 to A163406.
		final String binNameRoot = "A16";

		// First run through for looking for a bin where it contextually matches.

		sessionForYard1121().invokeRunnable(() -> {
			BinContext binContext = BinContext.findBinContext("STOWAGE_CONTAINERS");
			AbstractBin abm = getYrd1121().getYrdBinModel();

			// The timer starts at construction, so its total covers all 24 lookups of this phase.
			CodeTimer ct = new CodeTimer(LOGGER, Level.WARN);

			for (int i = 28; i <= 34; i += 2) {
				for (int j = 1; j <= 6; j++) {
					String binName = binNameRoot + i;
					binName += "0" + j;
					if (binName == null || binName.isEmpty()) {
						continue;
					}

					String abnBinAncestorSetAlias = "abnBinAncestorSetAlias";

					// The entity id pairs BinAncestor with the join alias, so the ancestor-bin
					// predicate applies to the joined ancestor rows; requiring the model's key as
					// ancestor limits matches to bins inside this model.
					EntityId banEntityId = EntityIdFactory.valueOf("BinAncestor", abnBinAncestorSetAlias);
					MetafieldId entityAwareBanAncestorBin = MetafieldIdFactory.getEntityAwareMetafieldId(banEntityId, BinField.BAN_ANCESTOR_BIN);


					DomainQuery dq = QueryUtils.createDomainQuery("AbstractBin")
							.addDqJoin(PredicateFactory.createJoin(JoinType.INNER_JOIN, BinField.ABN_BIN_ANCESTOR_SET, abnBinAncestorSetAlias))
							.addDqPredicate(PredicateFactory.eq(entityAwareBanAncestorBin, abm.getAbnGkey()))
							.addDqPredicate(PredicateFactory.eq(BinField.ABN_NAME, binName))
							.addDqOrdering(Ordering.desc(BinField.ABN_BIN_LEVEL))
							.addDqOrdering(Ordering.asc(BinField.ABN_NAME));

					if (binContext != null) {
						// Restricts matches to the STOWAGE_CONTAINERS context when that context
						// exists; without it the query runs without a context filter.
						dq.addDqPredicate(PredicateFactory.eq(BinCompoundField.ABN_CONTEXT, binContext.getBcxGkey()));
					}

					dq.setFullLeftOuterJoin(true);
					// The active filter leaves obsolete bins out of the results.
					dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

					Serializable[] results = Roastery.getHibernateApi().findPrimaryKeysByDomainQuery(dq);
					if (results.length > 0) {
						// Mimic foundBin.downcast()
						AbstractBin bin = (AbstractBin) HibernateApi.getInstance().load(AbstractBin.class, results[0]);
						assertNotNull(bin);

					}

					// Only names with no standard-name match fall back to the alternate name, and
					// that fallback must then match at least one bin.
					if (results.length == 0) {
						// Repeat test with the alternate slot string.
						String abnBinAncestorSetAlias1 = "abnBinAncestorSetAlias";

						EntityId banEntityId1 = EntityIdFactory.valueOf("BinAncestor", abnBinAncestorSetAlias1);
						MetafieldId entityAwareBanAncestorBin1 = MetafieldIdFactory.getEntityAwareMetafieldId(banEntityId1, BinField.BAN_ANCESTOR_BIN);

						dq = QueryUtils.createDomainQuery("AbstractBin")
								.addDqJoin(PredicateFactory.createJoin(JoinType.INNER_JOIN, BinField.ABN_BIN_ANCESTOR_SET, abnBinAncestorSetAlias1))
								.addDqPredicate(PredicateFactory.eq(entityAwareBanAncestorBin1, abm.getAbnGkey()))
								.addDqPredicate(PredicateFactory.eq(BinField.ABN_NAME_ALT, binName))
								.addDqOrdering(Ordering.desc(BinField.ABN_BIN_LEVEL))
								.addDqOrdering(Ordering.asc(BinField.ABN_NAME_ALT));

						if (binContext != null) {
							dq.addDqPredicate(PredicateFactory.eq(BinCompoundField.ABN_CONTEXT, binContext.getBcxGkey()));
						}

						dq.setFullLeftOuterJoin(true);
						dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

						results = Roastery.getHibernateApi().findPrimaryKeysByDomainQuery(dq);
						assertTrue(results.length > 0);
						// Mimic foundBin.downcast()
						AbstractBin bin = (AbstractBin) HibernateApi.getInstance().load(AbstractBin.class, results[0]);
						assertNotNull(bin);
					}
				}
			}
			long ctMs = ct.getTotalMillis();
			// Logs seconds by dividing milliseconds by 1000 as a float, so 2500 ms is logged as
			// 2.5.
			LOGGER.warn("testDifferentSlotStrLookups: four-phase query executed in " + ctMs / 1000.0F + " seconds.");
			ct.report("testDifferentSlotStrLookups: four-phase query executed in " + ctMs + " seconds.");
		}).throwIfError();

		// Run a simplified version of actual production lookup.

		sessionForYard1121().invokeRunnable(() -> {
			BinContext binContext = BinContext.findBinContext("STOWAGE_CONTAINERS");
			AbstractBin abm = getYrd1121().getYrdBinModel();

			CodeTimer ct = new CodeTimer(LOGGER, Level.WARN);

			for (int i = 28; i <= 34; i += 2) {
				for (int j = 1; j <= 6; j++) {
					String binName = binNameRoot + i;
					binName += "0" + j;

					AbstractBin bin = abm.findDescendantBinFromInternalSlotString(binName, binContext);
					assertNotNull(bin);
				}
			}
			long ctMs = ct.getTotalMillis();
			LOGGER.warn("testDifferentSlotStrLookups: production query executed in " + ctMs / 1000.0F + " seconds.");
		}).throwIfError();

        // Phase three: the same pair of queries as phase one, but loading whole entities instead
        // of primary keys.
        sessionForYard1121().invokeRunnable(() -> {
	        BinContext binContext = BinContext.findBinContext("STOWAGE_CONTAINERS");
	        AbstractBin abm = getYrd1121().getYrdBinModel();

	        CodeTimer ct = new CodeTimer(LOGGER, Level.WARN);

	        for (int i = 28; i <= 34; i += 2) {
		        for (int j = 1; j <= 6; j++) {
			        String binName = binNameRoot + i;
			        binName += "0" + j;
			        if (binName == null || binName.isEmpty()) {
				        continue;
			        }

			        String abnBinAncestorSetAlias = "abnBinAncestorSetAlias";

			        EntityId banEntityId = EntityIdFactory.valueOf("BinAncestor", abnBinAncestorSetAlias);
			        MetafieldId entityAwareBanAncestorBin = MetafieldIdFactory.getEntityAwareMetafieldId(banEntityId, BinField.BAN_ANCESTOR_BIN);


			        DomainQuery dq = QueryUtils.createDomainQuery("AbstractBin")
					        .addDqJoin(PredicateFactory.createJoin(JoinType.INNER_JOIN, BinField.ABN_BIN_ANCESTOR_SET, abnBinAncestorSetAlias))
					        .addDqPredicate(PredicateFactory.eq(entityAwareBanAncestorBin, abm.getAbnGkey()))
					        .addDqPredicate(PredicateFactory.eq(BinField.ABN_NAME, binName))
					        .addDqOrdering(Ordering.desc(BinField.ABN_BIN_LEVEL))
					        .addDqOrdering(Ordering.asc(BinField.ABN_NAME));

					if (binContext != null) {
						dq.addDqPredicate(PredicateFactory.eq(BinCompoundField.ABN_CONTEXT, binContext.getBcxGkey()));
					}

					dq.setFullLeftOuterJoin(true);
					dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

					List resultObjs = Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);

					// The alternate-name query runs only when the standard-name query returned no
					// entity.
					if (resultObjs.isEmpty()) {
				        // Repeat test with the alternate slot string.
				        String abnBinAncestorSetAlias1 = "abnBinAncestorSetAlias";

				        EntityId banEntityId1 = EntityIdFactory.valueOf("BinAncestor", abnBinAncestorSetAlias1);
				        MetafieldId entityAwareBanAncestorBin1 = MetafieldIdFactory.getEntityAwareMetafieldId(banEntityId1, BinField.BAN_ANCESTOR_BIN);

				        dq = QueryUtils.createDomainQuery("AbstractBin")
						        .addDqJoin(PredicateFactory.createJoin(JoinType.INNER_JOIN, BinField.ABN_BIN_ANCESTOR_SET, abnBinAncestorSetAlias1))
						        .addDqPredicate(PredicateFactory.eq(entityAwareBanAncestorBin1, abm.getAbnGkey()))
						        .addDqPredicate(PredicateFactory.eq(BinField.ABN_NAME_ALT, binName))
						        .addDqOrdering(Ordering.desc(BinField.ABN_BIN_LEVEL))
						        .addDqOrdering(Ordering.asc(BinField.ABN_NAME_ALT));

				        if (binContext != null) {
					        dq.addDqPredicate(PredicateFactory.eq(BinCompoundField.ABN_CONTEXT, binContext.getBcxGkey()));
				        }

				        dq.setFullLeftOuterJoin(true);
				        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

				        resultObjs = Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
				        assertTrue(!resultObjs.isEmpty());

			        }
		        }
			}
	        long ctMs = ct.getTotalMillis();
	        LOGGER.warn("testDifferentSlotStrLookups: two-phase query executed in " + ctMs / 1000.0F + " seconds.");
        }).throwIfError();

		// Run a simple domain query.
		sessionForYard1121().invokeRunnable(() -> {
			BinContext binContext = BinContext.findBinContext("STOWAGE_CONTAINERS");
			AbstractBin abm = getYrd1121().getYrdBinModel();

			CodeTimer ct = new CodeTimer(LOGGER, Level.WARN);

			for (int i = 28; i <= 34; i += 2) {
				for (int j = 1; j <= 6; j++) {
					String binName = binNameRoot + i;
					binName += "0" + j;
					List resultObjs = new ArrayList();
					if (binName == null || binName.isEmpty()) {
						continue;
					}
					String abnBinAncestorSetAlias = "abnBinAncestorSetAlias";
					EntityId banEntityId = EntityIdFactory.valueOf("BinAncestor", abnBinAncestorSetAlias);
					MetafieldId entityAwareBanAncestorBin = MetafieldIdFactory.getEntityAwareMetafieldId(banEntityId, BinField.BAN_ANCESTOR_BIN);

					PredicateIntf twentiesPredicate = PredicateFactory.eq(BinField.ABN_NAME, binName);
					PredicateIntf fortiesPredicate = PredicateFactory.eq(BinField.ABN_NAME_ALT, binName);

					DomainQuery dq = QueryUtils.createDomainQuery("AbstractBin")
							.addDqJoin(PredicateFactory.createJoin(JoinType.INNER_JOIN, BinField.ABN_BIN_ANCESTOR_SET, abnBinAncestorSetAlias))
							.addDqPredicate(PredicateFactory.eq(entityAwareBanAncestorBin, abm.getAbnGkey()))
							.addDqPredicate(PredicateFactory.disjunction().add(twentiesPredicate).add(fortiesPredicate))
							.addDqOrdering(Ordering.desc(BinField.ABN_BIN_LEVEL))
							.addDqOrdering(Ordering.asc(BinField.ABN_NAME));

					if (binContext != null) {
						dq.addDqPredicate(PredicateFactory.eq(BinCompoundField.ABN_CONTEXT, binContext.getBcxGkey()));
					}

					dq.setFullLeftOuterJoin(true);
					dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

					resultObjs = Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
					assertTrue(!resultObjs.isEmpty());

				}
			}
			long ctMs = ct.getTotalMillis();
			LOGGER.warn("testDifferentSlotStrLookups: original query executed in " + ctMs / 1000.0F + " seconds.");
		}).throwIfError();

	}

	/**
	 * Return the first straddle block among the model's blocks, or else the last block examined.
	 *
	 * @return first straddle block found, otherwise the last block examined (may be null)
	 */

	@Nullable
	public AbstractYardBlock doFindFirstBlock() {

		// block is overwritten for every bin examined, so when no straddle block exists the result
		// is whatever the last bin downcast to, and that may be null.
		AbstractYardBlock block = null;
		AbstractBin model = getYrd1111().getYrdBinModel();

		List<AbstractBin> bins = model.findDescendantsOfBinType(BinType.findBinType("ABM_BLOCK"));

		if (bins != null) {
			for (AbstractBin bin : bins) {
				if (bin != null) {
					block = (AbstractYardBlock) HibernateApi.getInstance().downcast(bin, AbstractYardBlock.class);
					if (block != null) {
						YardBlockTypeEnum blockType = block.getAyblkBlockType();
						if (blockType.equals(YardBlockTypeEnum.STRADDLE)) {
							return block;
						}
					}
				}
			}
			// Reached when the list had no straddle block.
			return block;
		}
		return block;
	}

	private void doStdYPMCachingTest() {

		sessionForYard1111().invokeRunnable(() -> {
			AbstractBin model = getYrd1111().getYrdBinModel();

			IGraphPathMatrixManager graphPathMatrixManager = (IGraphPathMatrixManager) Roastery.getBean("graphPathMatrixManager");
			// Asks the manager for the path matrix of the PRIMARY graph, which the manager keeps
			// in its cache.
			IGraphPathMatrix gpm = graphPathMatrixManager.getGraphPathMatrix(model, "PRIMARY");
			Graph graph = Graph.findGraphFromOwningBinAndName(model, "PRIMARY");
			// Vertices 23 and T5 must exist in the fixture graph.
			GraphVertex fromVertex = GraphVertex.findGraphVertexFromGraphAndId(graph, "23");
			GraphVertex toVertex = GraphVertex.findGraphVertexFromGraphAndId(graph, "T5");

			double dist = gpm.getNetDistanceM(fromVertex, toVertex);
			// The net distance must lie strictly between 99.0 and 101.0.
			assertTrue(dist >  99.0 && dist < 101.0);

			// Dropping the graph must remove it from the manager's cache, which graphInCache
			// confirms.
			graphPathMatrixManager.dropGraph(model, "PRIMARY");

			assertTrue(!graphPathMatrixManager.graphInCache(model, "PRIMARY"));

		}).throwIfError();

	}



	private void doLargeYPMCachingTest() {

		// Creates a disconnected set of 1000 vertices and executes getNetDistance() against
		// two vertices in that set.  Steps:
		// * Save off all of the stored vertices so cleanup can be done at the end.
		// * Create 1000 vertices.
		// * Recreate the cache.  Execution time should be < 60 secs.
		// * Execute getNetDistance() against two of the new vertices.
		// * Cleanup, removing the added paths and vertices.

		final List<Long> verticesToKeep = new ArrayList<>();

		sessionForYard1111().invokeRunnable(() -> {

			AbstractBin model = getYrd1111().getYrdBinModel();
			Graph graph = Graph.findGraphFromOwningBinAndName(model, "PRIMARY");
			assertNotNull(graph);
			// Save off all vertices.
			DomainQuery dq = QueryUtils.createDomainQuery("GraphVertex")
					.addDqPredicate(PredicateFactory.eq(GraphField.GRV_OWNING_GRAPH, graph.getGrgGkey()))
					.addDqField(GraphField.GRV_GKEY);
			// Collects every vertex key already in the graph, reading rows from first to last
			// result, so the deletion step can tell the added vertices from the ones that were
			// there.
			QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
			for (int row = qr.getFirstResult(); row <= qr.getLastResult(); row++) {
				Long gkey = (Long) qr.getValue(row, GraphField.GRV_GKEY);
				if (gkey != null) {
					verticesToKeep.add(gkey);
				}
			}

			IGraphPathMatrixManager graphPathMatrixManager = (IGraphPathMatrixManager) Roastery.getBean("graphPathMatrixManager");
			// Names run from 1000 to 1999; the vertices are created without any paths.
			for (int i = 0; i < 1000; i++) {
				String vertexName = Integer.toString(i + 1000);
				GraphVertex.updateOrCreateGraphVertex(graph, vertexName, null);
			}

			// Make sure changes are seen by getGraphPathMatrix.
			HibernateApi.getInstance().flush();


			// Times the matrix rebuild that now includes the 1000 new vertices; it must finish in
			// under 60 × 1000 = 60,000 ms.
			CodeTimer ct = new CodeTimer(LOGGER, Level.WARN);
			graphPathMatrixManager.getGraphPathMatrix(model, "PRIMARY");
			long ctMs = ct.getTotalMillis();
			ct.report("doLargeYPMCachingTest: getGraphPathMatrix executed");

			long sixtySecsInMs = 60 * 1000;
			assertTrue("doLargeYPMCachingTest: execution time > 60 secs - " + ctMs, ctMs < sixtySecsInMs);


			// Both 1256 and 1356 are among the added vertices and no path connects them; the test
			// expects a distance of 100 × 1,000,000 = 100,000,000 for this pair.
			GraphVertex fromVertex = GraphVertex.findGraphVertexFromGraphAndId(graph, "1256");
			GraphVertex toVertex = GraphVertex.findGraphVertexFromGraphAndId(graph, "1356");
			CodeTimer ct2 = new CodeTimer(LOGGER, Level.WARN);
			// The second matrix request and the distance lookup are timed together and must stay
			// under 1000 ms.
			IGraphPathMatrix gpm = graphPathMatrixManager.getGraphPathMatrix(model, "PRIMARY");
			double dist = gpm.getNetDistanceM(fromVertex, toVertex);

			long ct2Ms = ct2.getTotalMillis();
			ct2.report("doLargeYPMCachingTest: getNetDistance executed");

			long oneSecInMs = 1000;
			assertTrue(dist == (100 * 1000000));
			assertTrue(ct2Ms < oneSecInMs);

			// The graph is dropped from the cache so a later caller does not get a matrix that
			// still holds the vertices deleted below.
			graphPathMatrixManager.dropGraph(model, "PRIMARY");

		}).throwIfError();

		// Cleanup.  Leave graph as they came.
		sessionForYard1111().invokeRunnable(() -> {

			AbstractBin model = getYrd1111().getYrdBinModel();
			Graph graph = Graph.findGraphFromOwningBinAndName(model, "PRIMARY");
			assertNotNull(graph);

			// Delete the added paths first, then the added vertices.
			DomainQuery deletePathDq = QueryUtils.createDomainQuery("GraphPath")
					.addDqPredicate(PredicateFactory.eq(GraphField.GRE_OWNING_GRAPH, graph.getGrgGkey()))
					.addDqPredicate(PredicateFactory.not(PredicateFactory.in(GraphField.GRE_FROM_VERTEX, verticesToKeep)));

			// Paths go first because they point at vertices through GRE_FROM_VERTEX; only paths
			// whose from-vertex is not among the kept vertices are removed.
			Roastery.getHibernateApi().deleteByDomainQuery(deletePathDq);

			DomainQuery deleteVertexDq = QueryUtils.createDomainQuery("GraphVertex")
					.addDqPredicate(PredicateFactory.eq(GraphField.GRV_OWNING_GRAPH, graph.getGrgGkey()))
					.addDqPredicate(PredicateFactory.not(PredicateFactory.in(GraphField.GRV_GKEY, verticesToKeep)));

			// Then every vertex of the graph whose key is not among the kept keys is removed.
			Roastery.getHibernateApi().deleteByDomainQuery(deleteVertexDq);
		}).throwIfError();

	}

    private void doCreateDeleteModelTest(String inReferenceYardCode, String inYardFileName,
                                         String inNameOfBinToDelete) {

        YardTestScope yts = initializeYardTestScope(inReferenceYardCode, inYardFileName, null);
        final ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
        // This helper uses a context scoped to the facility rather than to the yard.
        final UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.FACILITY, yts.getFcyGkey(), Roastery.getBeanFactory());
        //Get the compiled YRD data of the yard.
        PersistenceTemplate pt = new PersistenceTemplate(userContext);
        
        MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {

            protected void doInTransaction() {
                Yard yard = (Yard) _hibernateApi.load(Yard.class, yts.getYrdGkey());
                // Reads the compiled bytes stored on the yard so the reader can rebuild the model
                // from them outside the transaction.
                _compiledYard = yard.getYrdCompiledYard();
            }
        });

        assertFalse("Failure in transaction", msg.containsMessage());
        //Create a model from YRD data.
        CodeTimer ct = new CodeTimer(LOGGER, Level.WARN);
        YardModelReader ymr = new YardModelReader();
        
        try {
            // The reader returns the key of the model it created or updated; a BizViolation fails
            // the test.
            _ybmGkey = ymr.updateOrCreateYardModelFromBinaryFile(userContext, _compiledYard, yts.getYrdGkey());
        } catch (BizViolation inBizViolation) {
            fail();
        }

        long ctMs = ct.getTotalMillis();
        ct.report("doCreateDeleteModelTest: updateOrCreateYardModelFromBinaryFileOld executed in " + ctMs + " seconds.");

        // With a null bin name the partial delete is skipped and only the model delete runs.
        if (inNameOfBinToDelete != null) {

            //At this point, we have a Yard Model for this YRD. Go ahead and
            //delete a bin chosen by the caller. Start by looking it up.
            pt = new PersistenceTemplate(userContext);
            msg = pt.invoke(new CarinaPersistenceCallback() {

                protected void doInTransaction() {
                    BinContext binContext = BinContext.findBinContext("STOWAGE_CONTAINERS");
                    YardBinModel binModel = (YardBinModel) HibernateApi.getInstance().get(YardBinModel.class, _ybmGkey);
                    // The bin to delete is found by slot string in the stowage context and must
                    // exist.
                    AbstractBin binToDelete = binModel.findDescendantBinFromInternalSlotString(inNameOfBinToDelete, binContext);
                    assertNotNull(binToDelete);
                    _binToDeleteGkey = binToDelete.getAbnGkey();
                }
            });

            assertFalse("Failure in transaction", msg.containsMessage());
            // Runs outside any transaction with false as the last argument; the following check
            // accepts either a bin that is no longer found or one left OBSOLETE.
            AbstractBin.deleteBinAndOwnedObjects(_binToDeleteGkey, false);

            pt = new PersistenceTemplate(userContext);
            msg = pt.invoke(new CarinaPersistenceCallback() {

                protected void doInTransaction() {
                    BinContext binContext = BinContext.findBinContext("STOWAGE_CONTAINERS");
                    YardBinModel binModel = (YardBinModel) HibernateApi.getInstance().get(YardBinModel.class, _ybmGkey);
                    AbstractBin deletedBin = binModel.findDescendantBinFromInternalSlotString(inNameOfBinToDelete, binContext);
                    assertTrue(deletedBin == null || LifeCycleStateEnum.OBSOLETE.equals(deletedBin.getLifeCycleState()));
                }
            });

            assertFalse("Failure in transaction", msg.containsMessage());
        }//Finally, delete the model

        // The model is deleted the same way, and the check afterwards again accepts either no row
        // or an OBSOLETE one.
        AbstractBin.deleteBinAndOwnedObjects(_ybmGkey, false);

        pt = new PersistenceTemplate(userContext);
        msg = pt.invoke(new CarinaPersistenceCallback() {

            protected void doInTransaction() {
                YardBinModel binModel = (YardBinModel) HibernateApi.getInstance().get(YardBinModel.class, _ybmGkey);
                assertTrue(binModel == null || LifeCycleStateEnum.OBSOLETE.equals(binModel.getAbnLifeCycleState()));
            }
        });

        assertFalse("Failure in transaction", msg.containsMessage());
    }

    public void doNotTestLpcSortedMap() {
        sessionForYard1111().invokeRunnable(() -> {
            Yard yard = getYrd1111();
            AbstractBin aBin = yard.getYrdBinModel();
            assertNotNull(aBin);
            final YardBinModel yardModel = (YardBinModel) HibernateApi.getInstance().downcast(aBin, YardBinModel.class);
            assertNotNull(yardModel);
            // The map groups owned keys by class in copy order; its key order is compared with
            // LPC_BIN_CLASSES.
            final SortedMap<Class<?>, List<Serializable>> sortedGkeyMap = yardModel.getOwnedObjectKeysInCopyOrder();
            assertNotNull(sortedGkeyMap);
            assertFalse(sortedGkeyMap.isEmpty());
            final Set<Class<?>> keySet = sortedGkeyMap.keySet();
            assertNotNull(keySet);
            final Class<?>[] resultArray = new Class[keySet.size()];
            keySet.toArray(resultArray);
            // On a mismatch both class lists are printed one per line, expected first, so the two
            // orders can be compared by eye.
            if (!Arrays.equals(LPC_BIN_CLASSES, resultArray)) {
                final String refArrayDesc = describeObjectArray(LPC_BIN_CLASSES);
                final String resultArrayDesc = describeObjectArray(resultArray);
                String message = "Expected to find : ";
                message += refArrayDesc;
                message += " but got ";
                message += resultArrayDesc;
                fail(message);
            }
        }).throwIfError();
    }

    public void testTrackLevels() {

        sessionForYard1111().invokeRunnable(() -> {
            Yard yard = getYrd1111();
            AbstractBin aBin = yard.getYrdBinModel();
            assertNotNull(aBin);
            final YardBinModel yardModel = (YardBinModel) HibernateApi.getInstance().downcast(aBin, YardBinModel.class);

            // Track plan YBM1 directly under the fixture model.
            TrackPlan trackPlan = TrackPlan.findOrCreateTrackPlan(yardModel, "YBM1");
            _trackPlanGkey = trackPlan.getAbnGkey();

            Object binLevel = trackPlan.getFieldValue(BinField.ABN_BIN_LEVEL);
            // Levels rise by one per step down the hierarchy: track plan 2, rail track 3, track
            // spot 4.
            assertEquals(new Long(2), binLevel);

            RailTrack railTrack = null;
            try {
                // A BizViolation from creating the rail track fails the test with its message.
                railTrack = RailTrack.findOrCreateRailTrack(trackPlan, "A");
            } catch (BizViolation inBizViolation) {
                fail(inBizViolation.getMessage());
            }

            binLevel = railTrack.getFieldValue(BinField.ABN_BIN_LEVEL);
            assertEquals(new Long(3), binLevel);

            TrackSpot trackSpot = TrackSpot.findOrCreateTrackSpot(railTrack, "2");

            binLevel = trackSpot.getFieldValue(BinField.ABN_BIN_LEVEL);
            assertEquals(new Long(4), binLevel);

        }).throwIfError();

        //Delete the track plan created by this test
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.
                getBean("yardBizFacade");
        // Deletion runs outside any session: the facade lists the track plan and what it owns in
        // delete order, then deletes them in that order with false as the last argument. The
        // collector is not checked.
        List<HibernatingObjRef> binModelObjRefsForDelete = yardBizFacade.getBinObjRefsInDeleteOrder(
                getTestUserContext(), mc, _trackPlanGkey);
        yardBizFacade.deleteBinModelObjsInOrder(getTestUserContext(), mc,
                binModelObjRefsForDelete, false);

    }

    public void testTzaInCopyMap() {
        final String yardId = "TST101";
        final String yardName = "TST101";
        final String yardModelId = "MDL101";
        final String sblCode = "M16";
        final String tzCode = "L16";
        final String tzGrpName = "GRP101";

        // Expected copy order for a model holding two stack blocks and one transfer zone
        // association: model first, then blocks, then the association.
        final Class<?>[] claz = {YardBinModel.class, StackBlock.class, TransferZoneAssociation.class};


        sessionForFacility111().invokeRunnable(() -> {
            Facility fcy = getFcy111();
            Yard yrd = Yard.findOrCreateYard(yardId, yardName, fcy);
            YardBinModel yrdModel = YardBinModel.findOrCreateYardBinModel(yardModelId, yrd);
            assertNotNull(yrdModel);

            StackBlock sb = StackBlock.findOrCreateStackBlock(yrdModel, sblCode);
            assertNotNull(sb);

            StackBlock tz = StackBlock.findOrCreateStackBlock(yrdModel, tzCode);
            assertNotNull(tz);

            // Links block M16 with block L16 in group GRP101, with ROWHIGH and the two 1L values
            // passed as given.
            TransferZoneAssociation tza =
                    TransferZoneAssociation.findOrCreateTransferZoneAssociation(
                            yrdModel, sb, tz, tzGrpName, TZBlockAssociationEnum.ROWHIGH, 1L, 1L);
            assertNotNull(tza);
        }).throwIfError();


        // A second session finds the same yard and model by id, so the copy order is computed from
        // what the first session stored.
        sessionForFacility111().invokeRunnable(() -> {
            Facility fcy = getFcy111();
            Yard yrd = Yard.findOrCreateYard(yardId, yardName, fcy);
            YardBinModel yrdModel2 = YardBinModel.findOrCreateYardBinModel(yardModelId, yrd);
            final SortedMap<Class<?>, List<Serializable>> copyKeys = yrdModel2.getOwnedObjectKeysInCopyOrder();
            assertNotNull(copyKeys);
            final Set<Class<?>> keySet = copyKeys.keySet();
            assertNotNull(keySet);
            final Class<?>[] resultArray = new Class[keySet.size()];
            keySet.toArray(resultArray);
            if (!Arrays.equals(claz, resultArray)) {
                final String refArrayDesc = describeObjectArray(claz);
                final String resultArrayDesc = describeObjectArray(resultArray);
                String message = "Expected to find : ";
                message += refArrayDesc;
                message += " but got ";
                message += resultArrayDesc;
                fail(message);
            }
        }).throwIfError();

    }

    public void testRailTrackAndCraneTrackCopyMap() {
        final String yardId = "TST102";
        final String yardName = "TST102";
        final String yardModelId = "MDL102";
        final String tpName = "TP2";
        final String rtName = "RT2";
        final String ctName = "CT2";

        // The tracks and their coordinate details must follow the track plan in exactly this
        // order.
        final Class<?>[] claz = {YardBinModel.class, TrackPlan.class, RailTrack.class, CraneTrack.class, BinCoordinateDetail.class};

        // The template runs as the test user context, and assertTrueResponseSuccess checks the
        // collector it returns.
        PersistenceTemplate persistenceTemplate = new PersistenceTemplate(getTestUserContext());

        MessageCollector messageCollector = persistenceTemplate.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                Facility fcy = getFcy111();
                Yard yrd = Yard.findOrCreateYard(yardId, yardName, fcy);

                YardBinModel yrdModel = YardBinModel.findOrCreateYardBinModel(yardModelId, yrd);
                assertNotNull(yrdModel);

                TrackPlan trackPlan = TrackPlan.findOrCreateTrackPlan(yrdModel, tpName);
                _trackPlanGkey = trackPlan.getAbnGkey();

                Object binLevel = trackPlan.getFieldValue(BinField.ABN_BIN_LEVEL);
                assertEquals(new Long(2), binLevel);

                //Railtrack

                Envelope envelope = new Envelope(0, 20, 0, 20);
                // The shape factory draws the arc inside the 20 × 20 envelope from (0, 0) to (20,
                // 20); the arc becomes the rail track's centerline.
                GeometricShapeFactory gsf = new GeometricShapeFactory();
                gsf.setEnvelope(envelope);
                LineString arc = gsf.createArc(0.0, (double) 45);

                RailTrack railTrack = null;
                try {
                    railTrack = RailTrack.findOrCreateRailTrack(trackPlan, rtName);
                    FieldChanges trackChanges = new FieldChanges();
                    // The centerline is applied through FieldChanges, and coordinate details are
                    // then built from the centerline now stored on the track.
                    trackChanges.setFieldChange(BinField.ABN_CENTERLINE, arc);
                    railTrack.applyFieldChanges(trackChanges);
                    BinCoordinateDetail.findOrCreateCoordinateDetails(railTrack.getAbnCenterline(), railTrack);
                } catch (BizViolation inBizViolation) {
                    fail(inBizViolation.getMessage());
                }

                //Cranetrack

                Envelope envelope2 = new Envelope(0, 20, 0, 20);
                GeometricShapeFactory gsf2 = new GeometricShapeFactory();
                gsf2.setEnvelope(envelope2);
                LineString arc2 = gsf2.createArc(0.0, (double) 45);

                CraneTrack craneTrack = null;
                try {
                    // The crane track is created under the same track plan with null as the third
                    // argument and gets an arc of the same shape.
                    craneTrack = CraneTrack.findOrCreateCraneTrack(trackPlan, ctName, null);
                    FieldChanges trackChanges2 = new FieldChanges();
                    trackChanges2.setFieldChange(BinField.ABN_CENTERLINE, arc2);
                    craneTrack.applyFieldChanges(trackChanges2);
                    BinCoordinateDetail.findOrCreateCoordinateDetails(craneTrack.getAbnCenterline(), craneTrack);
                    
                } catch (BizViolation inBizViolation) {
                    fail(inBizViolation.getMessage());
                }

            }
        });

        TestUtils.assertTrueResponseSuccess(messageCollector);

        PersistenceTemplate persistenceTemplate2 = new PersistenceTemplate(getTestUserContext());

        MessageCollector messageCollector2 = persistenceTemplate2.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                Facility fcy2 = getFcy111();
                Yard yrd2 = Yard.findOrCreateYard(yardId, yardName, fcy2);
                YardBinModel yrdModel2 = YardBinModel.findOrCreateYardBinModel(yardModelId, yrd2);
                // The copy-order map is read in a new transaction, after the tracks and details
                // were stored.
                final SortedMap<Class<?>, List<Serializable>> copyKeys = yrdModel2.getOwnedObjectKeysInCopyOrder();
                assertNotNull(copyKeys);
                final Set<Class<?>> keySet = copyKeys.keySet();
                assertNotNull(keySet);
                final Class<?>[] resultArray = new Class[keySet.size()];
                keySet.toArray(resultArray);
                if (!Arrays.equals(claz, resultArray)) {
                    final String refArrayDesc = describeObjectArray(claz);
                    final String resultArrayDesc = describeObjectArray(resultArray);
                    String message = "Expected to find : ";
                    message += refArrayDesc;
                    message += " but got ";
                    message += resultArrayDesc;
                    fail(message);
                }
            }
        });
        TestUtils.assertTrueResponseSuccess(messageCollector2);

    }

    public void testYardBinModelDeleteWithRailTrackAndCraneTrack() {
        // Uses the same yard, model and track ids as the copy-map test, so the find-or-create
        // calls may return entities that test left behind.
        final String yardId = "TST102";
        final String yardName = "TST102";
        final String yardModelId = "MDL102";
        final String tpName = "TP2";
        final String rtName = "RT2";
        final String ctName = "CT2";

        PersistenceTemplate persistenceTemplate = new PersistenceTemplate(getTestUserContext());

        MessageCollector messageCollector = persistenceTemplate.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                Facility fcy = getFcy111();
                Yard yrd = Yard.findOrCreateYard(yardId, yardName, fcy);
                // The yard and model keys are saved so the delete and the final lookup can run
                // after this transaction.
                _yrdGkey = yrd.getYrdGkey();

                YardBinModel yrdModel = YardBinModel.findOrCreateYardBinModel(yardModelId, yrd);
                assertNotNull(yrdModel);
                _ybmGkey = yrdModel.getPrimaryKey();

                TrackPlan trackPlan = TrackPlan.findOrCreateTrackPlan(yrdModel, tpName);
                _trackPlanGkey = trackPlan.getAbnGkey();

                Object binLevel = trackPlan.getFieldValue(BinField.ABN_BIN_LEVEL);
                assertEquals(new Long(2), binLevel);

                //Railtrack
                Envelope envelope = new Envelope(0, 20, 0, 20);
                GeometricShapeFactory gsf = new GeometricShapeFactory();
                gsf.setEnvelope(envelope);
                LineString arc = gsf.createArc(0.0, (double) 45);

                RailTrack railTrack = null;
                try {
                    railTrack = RailTrack.findOrCreateRailTrack(trackPlan, rtName);
                    FieldChanges trackChanges = new FieldChanges();
                    trackChanges.setFieldChange(BinField.ABN_CENTERLINE, arc);
                    railTrack.applyFieldChanges(trackChanges);
                    BinCoordinateDetail.findOrCreateCoordinateDetails(railTrack.getAbnCenterline(), railTrack);
                } catch (BizViolation inBizViolation) {
                    fail(inBizViolation.getMessage());
                }

                //Cranetrack
                Envelope envelope2 = new Envelope(0, 20, 0, 20);
                GeometricShapeFactory gsf2 = new GeometricShapeFactory();
                gsf2.setEnvelope(envelope2);
                LineString arc2 = gsf2.createArc(0.0, (double) 45);

                CraneTrack craneTrack = null;
                try {
                    craneTrack = CraneTrack.findOrCreateCraneTrack(trackPlan, ctName, null);
                    FieldChanges trackChanges2 = new FieldChanges();
                    trackChanges2.setFieldChange(BinField.ABN_CENTERLINE, arc2);
                    craneTrack.applyFieldChanges(trackChanges2);
                    BinCoordinateDetail.findOrCreateCoordinateDetails(craneTrack.getAbnCenterline(), craneTrack);
                } catch (BizViolation inBizViolation) {
                    fail(inBizViolation.getMessage());
                }
            }
        });

        TestUtils.assertTrueResponseSuccess(messageCollector);

        //Delete this YardModel testing with this method itself
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.
                getBean("yardBizFacade");
        // Lists every object of the model in delete order and deletes them with true as the last
        // argument; afterwards the model must not be found at all.
        List<HibernatingObjRef> binModelObjRefsForDelete = yardBizFacade.getBinObjRefsInDeleteOrder(
                getTestUserContext(), mc, _ybmGkey);
        yardBizFacade.deleteBinModelObjsInOrder(getTestUserContext(), mc,
                binModelObjRefsForDelete, true);
        // A severe error in the collector fails the test with the given text.
        failOnSevereError(mc, "Yard Model is NOT completely deleted, error while deleting Yard Bin Model");

        // Load the yard model again which should be null if it is really deleted
        PersistenceTemplate pt = new PersistenceTemplate(getTestUserContext());
        MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {

            protected void doInTransaction() {
                Yard yard = (Yard) _hibernateApi.load(Yard.class, _yrdGkey);
                // The lookup by yard code and owning yard must return null.
                YardBinModel ybm = YardBinModel.findYardBinModelFromYardCodeAndOwner(yardId, yard);
                assertNull("Yard Model is NOT completely deleted", ybm);
            }
        });

        assertFalse("Failure in transaction", msg.containsMessage());
    }


	public void doNotTestTrackPlanYardBinPathWriting() {
		final String fcyId = "TPYBPW";
		final String yardId = "TPYBPW";
		final String yardName = "TPYBPW";
		final String yardModelId = "TPYBPW";
		final String tppCode = "YBP";
		final String ingressName = "IVX";
		final String egressName = "EVX";
		final String refFileName = "tpybpw_yard.nyd"; // File with the YBP content; if the code changes have an effect on the builders the binary file has to be re-generated

		// Data setup
		sessionForCpx11().invokeRunnable(() -> {
			// Facility & Yard
			Facility fcy = Facility.findOrCreateFacility(fcyId, fcyId, getCpx11(), getRoutingPoint1());
			Yard yrd = Yard.findOrCreateYard(yardId, yardName, fcy);
			_yrdGkey = yrd.getYrdGkey();
			// Yard bin model creation
			YardBinModel yrdModel = YardBinModel.findOrCreateYardBinModel(yardModelId, yrd);
			assertNotNull(yrdModel);
			_ybmGkey = yrdModel.getAbnGkey();
			// The model is attached to the yard and its ancestors generated before any children
			// are added under it.
			yrd.setFieldValue(ArgoField.YRD_BIN_MODEL, yrdModel);
			yrdModel.generateBinAncestors();
			// Track planning point
			TrackPlan trackPlan = TrackPlan.findOrCreateTrackPlan(yrdModel, tppCode);
			assertNotNull(trackPlan);
			// Ancestors of the track plan are generated as soon as it exists.
			trackPlan.generateBinAncestors();
			// Ingress & egress vertices
			Graph graph = Graph.findOrCreateGraph(yrdModel, "PRIMARY");
			GraphVertex ingressVertex = GraphVertex.updateOrCreateGraphVertex(graph, ingressName, null);
			GraphVertex egressVertex = GraphVertex.updateOrCreateGraphVertex(graph, egressName, null);
			// Creating & associating YBP with the TPP
			YardBinPath yardBinPath = YardBinPath.findOrCreateYardBinPath(trackPlan, 0);
			yardBinPath.setBphIngressVertex(ingressVertex);
			yardBinPath.setBphEgressVertex(egressVertex);
		}).throwIfError();
		// Create the binary and get it
		sessionForCpx11().invokeRunnable(() -> {
			Facility fcy = Facility.findFacility(fcyId);
			Yard yrd = Yard.findYard(yardId, fcy);
			assertNotNull(yrd);
			YardModelWriter writer = new YardModelWriter();
			// The writer produces blob bytes from the model key captured in the first session.
			_writtenBytes = writer.getYardModelBlobBytes(_ybmGkey);
			assertNotNull(_writtenBytes);
		}).throwIfError();
		// Persist binary into BLOB field for crosschecking with the reference file
		sessionForCpx11().invokeRunnable(() -> {
			Facility fcy = Facility.findFacility(fcyId);
			Yard yrd = Yard.findYard(yardId, fcy);
			// Stores the written bytes in the yard's compiled yard field.
			yrd.setFieldValue(ArgoField.YRD_COMPILED_YARD, _writtenBytes);
			HibernateApi.getInstance().flush();
		}).throwIfError();

		// Cross check with reference only for MySQL database
		DatabaseHelper dbHelper = (DatabaseHelper) Roastery.getBean("dbHelper");
		// The bytes are compared with the reference file only on MySQL; on other databases they
		// are not checked against it.
		if (dbHelper.databaseType() == DatabaseType.MYSQL) {
			byte[] refBinaryFile = loadBinaryFileFromClasspath(refFileName);
			assertTrue(Arrays.equals(_writtenBytes, refBinaryFile));
		}
	}

	/**
	 * Creating the YRD -> LOCATION -> BLOCK -> LANE and
	 * obsoleting LANE and querying for available LANEs
	 */
	public void testModelBinQueriesReObsoleteBans() {
		final String fcyId = "TBQROB";
		final String yardId = "TBQROB";
		final String yardName = "TBQROB";
		final String yardModelId = "TBQROB";
		final String stkBlkCode = "BL1";

		// Required for test data set up
		sessionForCpx11().invokeRunnable(() -> {
			// Facility, yard, model & block
			Facility fcy = Facility.findOrCreateFacility(fcyId, fcyId, getCpx11(), getRoutingPoint1());
			Yard yrd = Yard.findOrCreateYard(yardId, yardName, fcy);
			YardBinModel yrdModel = YardBinModel.findOrCreateYardBinModel(yardModelId, yrd);
			assertNotNull(yrdModel);
			yrd.setFieldValue(ArgoField.YRD_BIN_MODEL, yrdModel);
			yrdModel.generateBinAncestors();
			StackBlock stackBlock = StackBlock.findOrCreateStackBlock(yrdModel, stkBlkCode);
			assertNotNull(stackBlock);
			stackBlock.generateBinAncestors();
			_blockGkey = stackBlock.getAbnGkey();
			// Section with index 2 under the block, then a stack with index 3 under the section.
			YardSection yardSection = YardSection.findOrCreateYardSection(stackBlock, 2L, false);
			yardSection.generateBinAncestors();
			YardStack yardStack = YardStack.updateOrCreateYardStack(yardSection, 3L);
			// Ancestor rows the stack already has are deleted first, so generateBinAncestors
			// starts from an empty set for that stack.
			DomainQuery dq = QueryUtils.createDomainQuery("BinAncestor").addDqPredicate(PredicateFactory.eq(BinField.BAN_BIN, yardStack.getAbnGkey()));
			List<BinAncestor> bans = Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
			for (BinAncestor ban : bans) {
				HibernateApi.getInstance().delete(ban, true);
			}
			yardStack.generateBinAncestors();
			_stackGkey = yardStack.getAbnGkey();
			HibernateApi.getInstance().flush();

			// Stack from yard block
			BinType binType = BinType.findBinType("ABM_STACK");
			List<AbstractBin> stackAbns = stackBlock.findDescendantsOfBinType(binType);
			// Exactly one stack descends from the block after the first setup.
			assertTrue(stackAbns.size() == 1);
		}).throwIfError();

		// Remove yard stack's ancestors
		sessionForCpx11().invokeRunnable(() -> {
			YardStack yardStack = (YardStack) HibernateApi.getInstance().load(YardStack.class, _stackGkey);
			List<BinAncestor> bans = BinAncestor.findBinAncestorsForBin(yardStack);
			for (BinAncestor ban : bans) {
				// In a separate session the stack's ancestor rows are deleted again, this time
				// passing false rather than true as the second argument.
				HibernateApi.getInstance().delete(ban, false);
			}
		}).throwIfError();

		// Regenerate the stack's ancestors and query for the stack from the yard block again
		sessionForCpx11().invokeRunnable(() -> {
			YardStack yardStack = (YardStack) HibernateApi.getInstance().load(YardStack.class, _stackGkey);
			yardStack.generateBinAncestors();
			BinType binType = BinType.findBinType("ABM_STACK");
			StackBlock stackBlock = (StackBlock) HibernateApi.getInstance().load(StackBlock.class, _blockGkey);
			List<AbstractBin> stackAbns = stackBlock.findDescendantsOfBinType(binType);
			// After regenerating, the block must again have exactly one stack descendant, neither
			// none nor a duplicate.
			assertTrue(stackAbns.size() == 1);
		}).throwIfError();
	}

	/**
	 * Detaches the yard bin model, runs the bin model upgrade and
	 * checks the properties assigned to the resulting blocks and sections.
	 */
	public void testLogicalBlockUpgrade() {

		final String yardFileName = "testdata/zee_yard.nyd";
		final String yardCode = "YBMponx";
		
		final YardTestScope yardTestScope = initializeYardTestScope(yardCode, yardFileName, null);

		ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
		UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.FACILITY, yardTestScope.getFcyGkey(), Roastery.getBeanFactory());
		
		PersistenceTemplate pt = new PersistenceTemplate(userContext);
		MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Set the yard settings and detach the yard bin model to simulate a yard before the upgrade
				Yard yard = (Yard) HibernateApi.getInstance().load(Yard.class, yardTestScope.getYrdGkey());

				// Set the SPARCS settings on the yard.
				final String testLpcUpgradeSettingsPath = "testdata/upgrade_sparcs_settings.txt";
				String sparcsSettingsFile = ArgoUtils.loadFileAsString(testLpcUpgradeSettingsPath);
				// Upgrade settings text from a test file is stored in the yard's settings field
				// before the upgrade runs.
				yard.setFieldValue(ArgoField.YRD_SPARCS_SETTINGS, sparcsSettingsFile);

				// Detach the yard bin model from the yard.
				AbstractBin yardBinModelAbn = yard.getYrdBinModel();
				if (yardBinModelAbn != null){
					// Both ends of the link are cleared, the yard's model and the model's owning
					// yard, so the yard has no model when the upgrade runs.
					yard.setBinModel(null);
					YardBinModel yardBinModel = (YardBinModel) HibernateApi.getInstance().downcast(yardBinModelAbn, YardBinModel.class);
					yardBinModel.setYrdmdlOwningYard(null);
				}
			}
		});

		assertFalse("Failure in transaction", msg.containsMessage());

		// Run the upgrade
		YardUpgradeUtils.createBinModelsForAllYardsAndAssignPosBins();

		// Check upgrade applied properly

		pt = new PersistenceTemplate(userContext);
		msg = pt.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				Yard yard = (Yard) HibernateApi.getInstance().load(Yard.class, yardTestScope.getYrdGkey());

				// After the upgrade the yard has a bin model again; it is downcast and its blocks
				// are checked.
				YardBinModel binModel = (YardBinModel) HibernateApi.getInstance().downcast(yard.getYrdBinModel(), YardBinModel.class);

				// EXPECTED:
				// Block BR with purpose APRN
				// Block LN2 with scheme B1C2, bntTblIndex 32, column spacing 730cm
				AbstractYardBlock apronBlock = NonStackBlock.findNonStackBlockFromModelAndCode(binModel, "BR");
				// BR must exist as a non-stack block with purpose APRN.
				assertNotNull(apronBlock);
				assertTrue(YardBlockPurposeEnum.APRN.equals(apronBlock.getAyblkBlockPurpose()));

				StackBlock laneBlock = StackBlock.findStackBlock(binModel, "LN2");
				assertNotNull(laneBlock);
				assertTrue("B1C2".equals(laneBlock.getAyblkLabelSchemeHost()));
				assertTrue(new Double(730.0).equals(laneBlock.getStkblkDefaultColSpacingCm()));
				assertTrue(new Integer(32).equals(laneBlock.getAyblkIconId()));
				// The code chars are three spaces followed by G.
				assertTrue("   G".equals(laneBlock.getAyblkCodeChars()));
				// The z index minimum and maximum are both 1.
				assertTrue(new Long(1l).equals(laneBlock.getAbnZIndexMin()));
				assertTrue(new Long(1l).equals(laneBlock.getAbnZIndexMax()));
				assertTrue(YardBlockPurposeEnum.BLCK.equals(laneBlock.getAyblkBlockPurpose()));

				// The standard row table of the block has table index 32, the same value as the
				// icon id checked above.
				assertTrue(laneBlock.getAblConvIdRowStd().getBntTableIndex().equals(Long.valueOf(32)));

				// Check that a yard bin path was created.
				YardBinPath yardBinPath = YardBinPath.findYardBinPath(laneBlock, 0);
				assertNotNull(yardBinPath);

				// Check the section of stack L04
				AbstractBin yardStackAbn = binModel.findDescendantBinFromInternalSlotString("L04", null);
				assertNotNull(yardStackAbn);
				YardSection yardSection = (YardSection) HibernateApi.getInstance().downcast(yardStackAbn.getAbnParentBin(), YardSection.class);
				assertNotNull(yardSection);
				// The section owning stack L04 uses a column table with index 30.
				assertTrue(yardSection.getAsnConvIdCol().getBntTableIndex().equals(Long.valueOf(30)));
			}
		});
		assertFalse("Failure in transaction", msg.containsMessage());
	}

	/**
	 * Checks that an active vertex id is unique within a yard model and
	 * can be reused once the existing vertex is obsolete.
	 */
	public void testGraphVertexUniqueness() {
		final String vertexId = "V_32381";

		// Delete the vertex left over from an earlier run, if any
		sessionForYard1111().invokeRunnable(() -> {
			AbstractBin model = getYrd1111().getYrdBinModel();
			GraphVertex vertex = GraphVertex.findVertexByIdAndOwningBin(vertexId, model.getAbnGkey());
			// The key is kept in a field so the facade delete outside the session can use it.
			if (vertex != null) _vertexGkey = vertex.getPrimaryKey();
		}).throwIfError();
		if (_vertexGkey != null) {
			final IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean(
					"yardBizFacade");
			// A vertex left by an earlier run is deleted through the facade with true as the last
			// argument before the test creates it again.
			yardBizFacade.deleteYardVertex(getTestUserContextAtYrd1111(),
					MessageCollectorFactory.createMessageCollector(), _vertexGkey, true);
		}

		sessionForYard1111().invokeRunnable(() -> {
			AbstractBin model = getYrd1111().getYrdBinModel();
			Graph graph = Graph.findOrCreateGraph(model, "PRIMARY");
			GraphVertex vertex = GraphVertex.updateOrCreateGraphVertex(graph, vertexId, null);
			_vertexGkey = vertex.getPrimaryKey();
			// Checks the vertex only after its key was read, so a null vertex fails on
			// getPrimaryKey before this assertion is reached.
			assertNotNull("Test data setup - vertex is not created", vertex);
		}).throwIfError();

		PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		// The duplicate attempt runs through PersistenceTemplate rather than a session with
		// throwIfError, because the error is expected and has to be read from the returned
		// collector.
		MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// trying to create a duplicate vertex record for the same id in the same yard model
				AbstractBin model = getYrd1111().getYrdBinModel();
				Graph graph = Graph.findOrCreateGraph(model, "PRIMARY");
				// createGraphVertex rather than updateOrCreate, so a second vertex with the same
				// id in the same model is attempted.
				GraphVertex.createGraphVertex(graph, vertexId, null);
			}
		});
		assertTrue("No error reported for the duplicate vertex of Id & yard model",
				msg.containsMessage(SpatialPropertyKeys.DUPLICATE_VERTEX_FOR_YARD_MODEL));

		sessionForYard1111().invokeRunnable(() -> {
			GraphVertex vertex = (GraphVertex) _hibernateApi.load(GraphVertex.class, _vertexGkey);
			_hibernateApi.delete(vertex); // Existing vertex life cycle state is updated to OBSOLETE
			assertTrue("Test data set up - vertex life cycle is not changed to OBSOLETE",
					LifeCycleStateEnum.OBSOLETE.equals(vertex.getLifeCycleState()));
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			AbstractBin model = getYrd1111().getYrdBinModel();
			Graph graph = Graph.findOrCreateGraph(model, "PRIMARY");
			// With the first vertex now OBSOLETE, creating one with the same id must succeed and
			// the new vertex must be ACTIVE.
			GraphVertex vertex = GraphVertex.createGraphVertex(graph, vertexId, null);
			assertNotNull("Vertex is not created with the same id as the exiting one after its OBSOLETE", vertex);
			assertTrue("Vertex is not created with the same id as the exiting one after its OBSOLETE",
					vertex != null && LifeCycleStateEnum.ACTIVE.equals(vertex.getLifeCycleState()));
		}).throwIfError();
	}

	public void testBerthMarkerUniqueness() {
		final String markerName = "MKRKRK";
		final String berthName = "BERKRK";

		sessionForYard1111().invokeRunnable(() -> {
			AbstractBin model = getYrd1111().getYrdBinModel();
			BerthMarker marker = BerthMarker.findMarkerByIdTypeOwningModel(markerName, BerthMarkerTypeEnum.BOLLARD, model.getAbnGkey());
			_markerGkey = marker != null ? marker.getBhmGkey() : null;     // marker not yet existing, then marker is not deleted
		}).throwIfError();
		if (_markerGkey != null) {
			final IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
			// A leftover marker with this name and type is deleted through the facade first.
			yardBizFacade.deleteBerthMarker(getTestUserContextAtYrd1111(), MessageCollectorFactory.createMessageCollector(), _markerGkey, true);
		}

		sessionForYard1111().invokeRunnable(() -> {
			AbstractBin model = getYrd1111().getYrdBinModel();
			YardBinModel yardModel = (YardBinModel) _hibernateApi.downcast(model, YardBinModel.class);
			// Berth BERKRK under the fixture model, then a BOLLARD marker on that berth.
			Berth berth = Berth.findOrCreateBerth(yardModel, berthName);
			_berthGkey = berth.getAbnGkey();
			BerthMarker marker = BerthMarker.findOrCreateBerthMarker(berth, markerName, BerthMarkerTypeEnum.BOLLARD);
			assertNotNull("Test data setup - Berth marker is not created", marker);
			_markerGkey = marker.getBhmGkey();
		}).throwIfError();
		// Copied into a final local so the anonymous callback and the later lambdas use the key as
		// it is now.
		final Serializable finalBerthGkey = _berthGkey;
		PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				//trying to create duplicate marker record for same name, type & model
				Berth berth = (Berth) _hibernateApi.load(Berth.class, finalBerthGkey);
				// Same name, type and berth as the existing marker; the save must report
				// DUPLICATE_BERTH_MARKER_NAME_TYPE.
				BerthMarker.createBerthMarker(berth, markerName, BerthMarkerTypeEnum.BOLLARD);
			}
		});
		assertTrue("No error reported for the duplicate Berth marker of Id, Type & Yard model", msg.containsMessage(YardPropertyKeys.DUPLICATE_BERTH_MARKER_NAME_TYPE));

		sessionForYard1111().invokeRunnable(() -> {
			BerthMarker marker = (BerthMarker) _hibernateApi.load(BerthMarker.class, _markerGkey);
			// Deleting the marker marks it OBSOLETE, as the assertion checks.
			_hibernateApi.delete(marker);
			assertTrue("Existing Berth marker is not updated to OBSOLETE", LifeCycleStateEnum.OBSOLETE.equals(marker.getLifeCycleState()));

		}).throwIfError();
		//After obsoleting the exiting record, trying to create marker for same name/type/model
		sessionForYard1111().invokeRunnable(() -> {
			Berth berth = (Berth) _hibernateApi.load(Berth.class, finalBerthGkey);
			// A new marker with the same name and type must be created ACTIVE once the old one is
			// OBSOLETE.
			BerthMarker marker = BerthMarker.createBerthMarker(berth, markerName, BerthMarkerTypeEnum.BOLLARD);
			assertTrue("No ACTIVE Berth marker created after deleting an existing one with same Name & Type",
					marker != null && LifeCycleStateEnum.ACTIVE.equals(marker.getLifeCycleState()));

		}).throwIfError();
	}

    
    /**
     * Verify the uniqueness of PrestageGroup/PrestageLocation with respect to 
     * the compound id and re-creation of same one which is in Obsolete state.
     */
    public void testPrestageGroupAndLocationUniqueness() {
        final String psgName = "KRK";
        final String stackBlockCode = "S32381";
        final String trackPlanCode = "TP3231";
        sessionForYard1111().invokeRunnable(() -> {
            AbstractBin model = getYrd1111().getYrdBinModel();
            YardBinModel yardModel = (YardBinModel)_hibernateApi.downcast(model, YardBinModel.class);
            StackBlock sBlock = StackBlock.findOrCreateStackBlock(yardModel, stackBlockCode);
            _blockGkey = sBlock.getAbnGkey();
            TrackPlan tPlan = TrackPlan.findOrCreateTrackPlan(model, trackPlanCode);
            _trackPlanGkey = tPlan.getAbnGkey();
            PrestageGroup psg = PrestageGroup.findOrCreatePrestageGroup(tPlan, psgName);
            _psgGkey = psg.getPsgGkey();
            // The location links the group with the stack block, with null passed as the third
            // argument.
            PrestageLocation psl = PrestageLocation.updateOrCreatePrestageLocation(psg, sBlock, null);
            _pslGkey = psl.getPslGkey();
        }).throwIfError();

        /* Reuse the same compound id values for a second Prestage Location... */
        // Keep the Group and Stack Block keys for reloading...
        final Serializable finalStkBlockGkey = _blockGkey;
        final Serializable finalPsgGkey = _psgGkey;

        // Create new session and verify the error reported when create new Location with same Stack Block...
        PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
        MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                PrestageGroup psg = (PrestageGroup) _hibernateApi.load(PrestageGroup.class, finalPsgGkey);
                StackBlock    sBlock = (StackBlock) _hibernateApi.load(StackBlock.class, finalStkBlockGkey);
                // createPrestageLocation rather than updateOrCreate, so a second location for the
                // same group and block is attempted; the collector must report
                // DUPLICATE_PRESTAGE_LOCATION.
                PrestageLocation.createPrestageLocation(psg, sBlock);
            }
        });

        assertTrue("No error reported while creating second a Prestage location with same Stack block for the same Track plan",
                msg.containsMessage(YardPropertyKeys.DUPLICATE_PRESTAGE_LOCATION));       
        sessionForYard1111().invokeRunnable(() -> {
            // Load the existing Prestage location and mark it as obsolete.
            PrestageLocation psl = (PrestageLocation) _hibernateApi.load(PrestageLocation.class, _pslGkey);
            // Deleting the location marks it OBSOLETE instead of removing the row.
            _hibernateApi.delete(psl);
            assertTrue("Existing Prestage locaiton is not set to OBSOLETE.", LifeCycleStateEnum.OBSOLETE.equals(
                    psl.getLifeCycleState()));
        }).throwIfError();
        sessionForYard1111().invokeRunnable(() -> {
            // Try creating a Prestage location with same Stack block.
            PrestageGroup psg = (PrestageGroup) _hibernateApi.load(PrestageGroup.class, finalPsgGkey);
            StackBlock    sBlock = (StackBlock) _hibernateApi.load(StackBlock.class, finalStkBlockGkey);
            // With the first location OBSOLETE, a location for the same group and block must be
            // created ACTIVE.
            PrestageLocation psl = PrestageLocation.createPrestageLocation(psg, sBlock);
            assertTrue("No ACTIVE Prestage location is created after deleting the exiting one with same Stack block & Track plan",
                    psl != null && LifeCycleStateEnum.ACTIVE.equals(psl.getLifeCycleState()));
        }).throwIfError();

        
        /* Reuse the same compound id values for a second Prestage Group... */
        // Create a Group with the same name in a new session and verify the error...
        final Serializable finalTrackPlanGkey = _trackPlanGkey;
        pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
        msg = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                TrackPlan tPlan = (TrackPlan) _hibernateApi.load(TrackPlan.class, finalTrackPlanGkey);
                // Second group with the same name under the same track plan; the collector must
                // report DUPLICATE_PRESTAGE_GROUP.
                PrestageGroup.createPrestageGroup(tPlan, psgName);
            }
        });

        assertTrue("No error reported while creating a Prestage group with same as existing active one",
                msg.containsMessage(YardPropertyKeys.DUPLICATE_PRESTAGE_GROUP));        
        sessionForYard1111().invokeRunnable(() -> {
            // Load the existing Prestage group and mark it as obsolete.
            PrestageGroup psg = (PrestageGroup) _hibernateApi.load(PrestageGroup.class, _psgGkey);
            // The group is deleted in its own session and becomes OBSOLETE.
            _hibernateApi.delete(psg);
            assertTrue("Unable to set existing Prestage group as Obsolete.", LifeCycleStateEnum.OBSOLETE.equals(
                    psg.getLifeCycleState()));
        }).throwIfError();
        sessionForYard1111().invokeRunnable(() -> {
            // Create new Prestage group with same name as obsolete exisiting one.
            TrackPlan tPlan = (TrackPlan) _hibernateApi.load(TrackPlan.class, finalTrackPlanGkey);
            // A group with the same name must be created ACTIVE once the first group is OBSOLETE.
            PrestageGroup psg = PrestageGroup.createPrestageGroup(tPlan, psgName);
            assertTrue("Unable to create an Active Prestage group entity with same name as existing Obsolete one",
                    psg != null && LifeCycleStateEnum.ACTIVE.equals(psg.getLifeCycleState()));
        }).throwIfError();        
    }
        
    /**
     * Verify the uniqueness of Berth entity with respect to 
     * the compound id and re-creation of same one which is in Obsolete state.
     */
    public void testBerthUniqueness(){
        /*
         * Construct a new Berth, delete it and create a new Berth with the same
         * name. Verify that the new Berth is allowed.
         */
        final String   berthName = "BR31944";
        sessionForYard1111().invokeRunnable(() -> {
            // create a Berth ....
            Yard yard = (Yard) _hibernateApi.load(Yard.class, ContextHelper.getYardKey(getTestUserContextAtYrd1111()));
            AbstractBin model = yard.getYrdBinModel();
            YardBinModel ydm = (YardBinModel) _hibernateApi.downcast(model, YardBinModel.class);
            _ybmGkey = ydm.getAbnGkey();
            Berth berth = Berth.findOrCreateBerth(ydm,
                    berthName);
            _berthGkey = berth.getPrimaryKey();
        }).throwIfError();

        /* Reuse the same name for a second Berth... */
        // Create a Berth with the same name in a new session and verify the error...
        PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
        MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // The Berth is constructed with new and saved directly, not through
                // findOrCreateBerth, so the save itself meets the existing active name.
                Berth berth = new com.talbero.yard.business.model.Berth();
                berth.setFieldValue(BinField.ABN_NAME, berthName);
                berth.setFieldValue(BinField.ABN_PARENT_BIN, getYrd1111().getYrdBinModel());
                _hibernateApi.save(berth);
            }
        });

        assertTrue("No error reported while creating second a Berth with same name as the existing one",
                msg.containsMessage(YardPropertyKeys.DUPLICATE_BERTH_WITH_NAME));       
        sessionForYard1111().invokeRunnable(() -> {
            // Load the existing Berth and mark it as obsolete.
            Berth berth = (Berth) _hibernateApi.load(Berth.class, _berthGkey);
            _hibernateApi.delete(berth);
            assertTrue("Unable to set existing Berth as Obsolete.", LifeCycleStateEnum.OBSOLETE.equals(
                    berth.getLifeCycleState()));
        }).throwIfError();
        pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
        msg = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Create new Berth with same name as obsolete exisiting one.
                Berth berth = new com.talbero.yard.business.model.Berth();
                berth.setFieldValue(BinField.ABN_NAME, berthName);
                berth.setFieldValue(BinField.ABN_PARENT_BIN, getYrd1111().getYrdBinModel());
                _hibernateApi.save(berth);
                // A berth with the same name must be saved ACTIVE once the first one is OBSOLETE.
                assertTrue("Unable to create an Active Berth entity with same name as existing Obsolete one",
                        berth != null && LifeCycleStateEnum.ACTIVE.equals(berth.getLifeCycleState()));
            }
        });
        // delete the Berth.
        sessionForYard1111().invokeRunnable(() -> {
            YardBinModel ydm = (YardBinModel) _hibernateApi.load(YardBinModel.class, _ybmGkey);
            // The berth found by name is deleted with its owned objects, passing true.
            Berth berth = Berth.findBerthFromModelAndCode(ydm, berthName);
            AbstractBin.deleteBinAndOwnedObjects(berth.getPrimaryKey(), true);
        }).throwIfError();
    }

    /**
     * Verify the uniqueness of NonStackBlock entity with respect to 
     * the compound id and re-creation of same one which is in Obsolete state.
     */
    public void testNonStackBlockUniqueness(){
        
        final String   nsbName = "NSB944";
        sessionForYard1111().invokeRunnable(() -> {
            // create a NonStackBlock ....
            Yard yard = (Yard) _hibernateApi.load(Yard.class, ContextHelper.getYardKey(getTestUserContextAtYrd1111()));
            AbstractBin model = yard.getYrdBinModel();
            YardBinModel ydm = (YardBinModel) _hibernateApi.downcast(model, YardBinModel.class);
            _ybmGkey = ydm.getAbnGkey();
            NonStackBlock nsb = NonStackBlock.findOrCreateNonStackBlock(ydm, nsbName);
            _nsbGkey = nsb.getPrimaryKey();
        }).throwIfError();

        /* Reuse the same name for a second NonStackBlock... */
        // Create a NonStackBlock with the same name in a new session and verify the error...
        PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
        MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Constructed and saved directly so the save meets the existing name; the
                // collector must report DUPLICATE_ABSTRACT_YARD_BLOCK_WITH_NAME.
                NonStackBlock nsb = new com.talbero.yard.business.model.NonStackBlock();
                nsb.setFieldValue(BinField.ABN_NAME,  nsbName);
                nsb.setFieldValue(BinField.ABN_PARENT_BIN, getYrd1111().getYrdBinModel());
                _hibernateApi.save(nsb);
            }
        });

        assertTrue("No error reported while creating second a NonStackBlock with same name as the existing one",
                msg.containsMessage(YardPropertyKeys.DUPLICATE_ABSTRACT_YARD_BLOCK_WITH_NAME));        
        sessionForYard1111().invokeRunnable(() -> {
            // Load the existing NonStackBlock and mark it as obsolete.
            NonStackBlock nsb = (NonStackBlock) _hibernateApi.load(NonStackBlock.class, _nsbGkey);
            // Deleting the block marks it OBSOLETE.
            _hibernateApi.delete(nsb);
            assertTrue("Unable to set existing NonStackBlock as Obsolete.", LifeCycleStateEnum.OBSOLETE.equals(
                    nsb.getLifeCycleState()));
        }).throwIfError();
        pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
        msg = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Create new NonStackBlock with same name as obsolete exisiting one.
                NonStackBlock nsb = new com.talbero.yard.business.model.NonStackBlock();
                nsb.setFieldValue(BinField.ABN_NAME, nsbName);
                nsb.setFieldValue(BinField.ABN_PARENT_BIN, getYrd1111().getYrdBinModel());
                _hibernateApi.save(nsb);
                assertTrue("Unable to create an Active NonStackBlock entity with same name as existing Obsolete one",
                        nsb != null && LifeCycleStateEnum.ACTIVE.equals(nsb.getLifeCycleState()));
            }
        });
        // delete the NonStackBlock..
        sessionForYard1111().invokeRunnable(() -> {
            YardBinModel ydm = (YardBinModel) _hibernateApi.load(YardBinModel.class, _ybmGkey);
            NonStackBlock nsb = com.talbero.yard.business.model.NonStackBlock.findNonStackBlockFromModelAndCode(ydm, nsbName);
            // The block found by name is deleted with its owned objects, passing true.
            AbstractBin.deleteBinAndOwnedObjects(nsb.getPrimaryKey(), true);
        }).throwIfError();
    }

    /**
     * Verify the uniqueness of TrackPlan entity with respect to 
     * the compound id and re-creation of same one which is in Obsolete state.
     */
    public void testTrackPlanUniqueness(){
        
        final String   tPlanName = "TPP944";
        //  Delete any existing Track Plan so that this test can be run multiple times.
        sessionForYard1111().invokeRunnable(() -> {
            Yard yard = (Yard) _hibernateApi.load(Yard.class, ContextHelper.getYardKey(getTestUserContextAtYrd1111()));
            AbstractBin model = yard.getYrdBinModel();
            YardBinModel ydm = (YardBinModel) _hibernateApi.downcast(model, YardBinModel.class);
            _ybmGkey = ydm.getAbnGkey();
            // A track plan with this name left by an earlier run is deleted first, passing true,
            // so the test can run more than once.
            TrackPlan tPlan = TrackPlan.findTrackPlanFromParentBinAndName(ydm, tPlanName);
                if (tPlan != null) {
                    AbstractBin.deleteBinAndOwnedObjects(tPlan.getPrimaryKey(), true);
                }
        }).throwIfError();
        
        sessionForYard1111().invokeRunnable(() -> {
            // create a TrackPlan.
            YardBinModel ydm = (YardBinModel) _hibernateApi.load(YardBinModel.class, _ybmGkey);
            // create a Track Plan object ....
            TrackPlan tPlan = TrackPlan.findOrCreateTrackPlan(ydm, tPlanName);
            _trackPlanGkey = tPlan.getPrimaryKey();
        }).throwIfError();

        /* Reuse the same name for a second Track Plan... */
        // Create a Track Plan with the same name in a new session and verify the error...
        PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
        MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Constructed and saved directly so the save meets the existing name; the
                // collector must report DUPLICATE_TRACK_PLAN_WITH_NAME.
                TrackPlan tPlan = new com.talbero.yard.business.model.TrackPlan();
                tPlan.setFieldValue(BinField.ABN_NAME, tPlanName);
                tPlan.setFieldValue(BinField.ABN_PARENT_BIN, getYrd1111().getYrdBinModel());
                _hibernateApi.save(tPlan);
            }
        });

        assertTrue("No error reported while creating second a Track Plan with same name as the existing one",
                msg.containsMessage(YardPropertyKeys.DUPLICATE_TRACK_PLAN_WITH_NAME));
        sessionForYard1111().invokeRunnable(() -> {
            // Load the existing Track Plan and mark it as obsolete.
            TrackPlan tPlan = (TrackPlan) _hibernateApi.load(TrackPlan.class, _trackPlanGkey);
            // The first track plan is deleted and becomes OBSOLETE.
            _hibernateApi.delete(tPlan);
            assertTrue("Unable to set existing Track Plan as Obsolete.", LifeCycleStateEnum.OBSOLETE.equals(
                    tPlan.getLifeCycleState()));
        }).throwIfError();
        pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
        msg = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Create new Track Plan with same name as obsolete exisiting one.
                TrackPlan tPlan = new TrackPlan();
                tPlan.setFieldValue(BinField.ABN_NAME, tPlanName);
                tPlan.setFieldValue(BinField.ABN_PARENT_BIN, getYrd1111().getYrdBinModel());
                // A track plan with the same name must be saved ACTIVE once the first one is
                // OBSOLETE.
                _hibernateApi.save(tPlan);
                assertTrue("Unable to create an Active Track Plan entity with same name as existing Obsolete one",
                        tPlan != null && LifeCycleStateEnum.ACTIVE.equals(tPlan.getLifeCycleState()));
            }
        });
    }
    
    /**
     * Verifies the Track Plan delete's dependencies (DB level delete) 
     * and the repercussions on affected entities.
     * 
     * Progression of tests is:
     *  1. Create a Track Plan.
     *  2. Create a Prestage Group for the Track Plan.
     *  3. Create a Prestage Location for Group and block E.
     *  4. Delete the Track Plan.
     *  5. New Prestage Group SHOULD be removed from DB.
     *  6. New Prestage Location SHOULD be set to OBSOLETE.
     * 
     */

    public void testTrackPlanDeleteDependencies() {
        // -1 cannot equal a list size, so if the first session fails before measuring, the
        // equality check in the second session cannot pass.
        _prestageGroupCount = -1;
        sessionForYard1111().invokeRunnable(() -> {
            AbstractBin yardBinModelAbn = getYrd1111().getYrdBinModel();
            YardBinModel yardBinModel = (YardBinModel)HibernateApi.getInstance().downcast(yardBinModelAbn, YardBinModel.class);
            _prestageGroupCount = PrestageGroup.findPrestageGroupsInYardModel(yardBinModel).size();

            String tempTrackPlanName = "PGQ";
            TrackPlan tempTrackPlan = TrackPlan.findOrCreateTrackPlan(yardBinModelAbn, tempTrackPlanName);
            String tempGroupName = "PGQ";
            PrestageGroup tempGroup =  PrestageGroup.createPrestageGroup(tempTrackPlan,tempGroupName);
            // Block E of the fixture model becomes the prestage location.
            AbstractBin stackBlockAbn = StackBlock.findStackBlock(yardBinModel, "E");
            StackBlock stackBlock = (StackBlock)HibernateApi.getInstance().downcast(stackBlockAbn, StackBlock.class);
            PrestageLocation tempLoc = PrestageLocation.createPrestageLocation(tempGroup, stackBlock);
            assertTrue(LifeCycleStateEnum.ACTIVE.equals(tempLoc.getPslLifeCycleState()));
            _pslGkey = tempLoc.getPslGkey();

            // The model must now hold strictly more prestage groups than the baseline.
            assertTrue(PrestageGroup.findPrestageGroupsInYardModel(yardBinModel).size() > _prestageGroupCount);
            // Delete Track Plan
            // ===========================================================================================
            AbstractBin.deleteBinAndOwnedObjects(tempTrackPlan.getAbnGkey(), false);
        }).throwIfError();

        // The temporary prestage group should be gone and its prestage location obsolete
        sessionForYard1111().invokeRunnable(() -> {
            AbstractBin yardBinModelAbn = getYrd1111().getYrdBinModel();
            YardBinModel yardBinModel = (YardBinModel)HibernateApi.getInstance().downcast(yardBinModelAbn, YardBinModel.class);
            // Back to the baseline count after the delete, while the location loaded by key is
            // OBSOLETE.
            assertTrue(PrestageGroup.findPrestageGroupsInYardModel(yardBinModel).size() == _prestageGroupCount);
            PrestageLocation tempLoc = (PrestageLocation) HibernateApi.getInstance().load(PrestageLocation.class, _pslGkey);
            assertTrue(LifeCycleStateEnum.OBSOLETE.equals(tempLoc.getPslLifeCycleState()));
        }).throwIfError();
    }

    /**
     * Joins the elements' toString values with a comma and the platform line separator; for
     * example [A, B] gives "A," followed by the separator and "B", and an empty array gives an
     * empty string.
     */
    private static String describeObjectArray(Object[] inArray) {
        String eol = System.getProperty("line.separator");
        StringBuilder s = new StringBuilder();
        for (Object o : inArray) {
            // The separator is added before every element except the first, so the result has no
            // trailing comma.
            if (s.length() > 0) {
                s.append(",");
                s.append(eol);
            }
            s.append(o);
        }
        return s.toString();
    }

     /**
     * Tests that a yard model whose name differs from its yard id is reported as not ready for XPS.
     */
    public void testModelNameMatchesYardCode()
    {
        String yardId = "TST301";
        final String yardName = "TST301";
        final String yardModelId = "MDL301";

        GeometryFactory geoFactory = new GeometryFactory();
        // A 100 × 100 square as the model polygon; the ring repeats its first point because JTS
        // requires a linear ring to be closed.
        Coordinate[] coordinates = {
            new Coordinate(0, 0), new Coordinate(0, 100),
            new Coordinate(100, 100), new Coordinate(100, 0),
            new Coordinate(0, 0)
        };

        LinearRing linearRing = geoFactory.createLinearRing(coordinates);
        Polygon polygon = geoFactory.createPolygon(linearRing, null);

        sessionForFacility111().invokeRunnable(() -> {
            Facility fcy = getFcy111();

            Yard yrd = Yard.findOrCreateYard(yardId, yardName, fcy);
            // Create a simple yard model for this yard
            YardBinModel yrdModel = YardBinModel.findOrCreateYardBinModel(yardModelId, yrd);
            assertNotNull(yrdModel);
            _ybmGkey = yrdModel.getAbnGkey();
            yrdModel.setFieldValue(BinField.ABN_POLYGON, polygon);
        }).throwIfError();

        IYardBizFacade bizFacade = (IYardBizFacade)PortalApplicationContext.getBean("yardBizFacade");
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        // The readiness check runs outside any session through the facade. It must return false
        // and report YARD__YBM_NAME_YRD_ID_MISMATCH, since the model id is MDL301 while the yard
        // id is TST301.
        boolean result = bizFacade.yardBinModelIsReadyForXps(
            getTestUserContextAtYrd1111(), mc, _ybmGkey);
        assertFalse("Expected yard model to be not ready for use by XPS", result);
        assertTrue(mc.containsMessage(YardPropertyKeys.YARD__YBM_NAME_YRD_ID_MISMATCH));
    }

    /**
     * Tests that a graph vertex with the name assigned by the auto-naming
     * algorithm can be successfully exported by the YardModelWriter
     * and then successfully imported by the YardModelReader.
     */
    public void testVertexAutoNameIO()
    {
        String yardId = "TSTVNIO";
        String yardName = "TSTVNIO";
        final String yardModelId = "VNIO";
        final String sblCode = "VNIO";

        // Create a simple yard and attach it to this test fixture
        sessionForFacility111().invokeRunnable(() -> {
            Facility fcy = getFcy111();
            Yard yrd = Yard.findOrCreateYard(yardId, yardName, fcy);
            YardBinModel yrdModel = YardBinModel.findOrCreateYardBinModel(yardModelId, yrd);
            assertNotNull(yrdModel);
            StackBlock sb = StackBlock.findOrCreateStackBlock(yrdModel, sblCode);
            assertNotNull(sb);
            Graph graph = Graph.findOrCreateGraph(yrdModel, "PRIMARY");
            // create a vertex with an auto-generated name
            String vertexName = GraphVertexIdProcessor.generateUniqueVertexId(
            yrdModel.getAbnGkey(), GraphVertexIdProcessor.AUTO_GEN_VERTEX_ID_PREFIX);
            // The generated id is converted to the form stored in the database, and that converted
            // name is used both to create the vertex and to look it up after the import.
            vertexName = GraphVertexIdProcessor.formatAutoGenIdForDb(vertexName);
            GraphVertex.updateOrCreateGraphVertex(graph, vertexName, null);

            // Now write this new model out as blob bytes
            YardModelWriter writer = new YardModelWriter();
            // The writer works from the model key, so the bytes hold the new block, graph and
            // vertex.
            byte[] writtenBytes = writer.getYardModelBlobBytes(yrdModel.getAbnGkey());

            // Find or create a second yard to import the written model into
            Yard yrdNew = Yard.findOrCreateYard("@" + yardId, "@" + yardName, fcy);

            Serializable yardModelNewGkey = null;
            try
            {
                // The import runs with a system context scoped to the second yard. A BizViolation
                // is only logged, and the null key then fails the assertion below.
                UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.YARD, yrdNew.getYrdGkey());
                YardModelReader reader = new YardModelReader();
                yardModelNewGkey = reader.updateOrCreateYardModelFromBinaryFile(
                    userContext, writtenBytes, yrdNew.getYrdGkey());
            } catch (BizViolation inBizViolation) {
                LOGGER.error(inBizViolation.getMessage());
            }

            assertNotNull(yardModelNewGkey);
            YardBinModel yardModelNew = (YardBinModel) HibernateApi.getInstance().load(YardBinModel.class, yardModelNewGkey);
            Graph newGraph = Graph.findOrCreateGraph(yardModelNew, "PRIMARY");
            // The vertex must exist in the imported model under the same name.
            GraphVertex newVertex = GraphVertex.findGraphVertexFromGraphAndId(newGraph, vertexName);
            assertNotNull(newVertex);
        }).throwIfError();

    }

    public void testWriteYardFileWithUndefinedCodeChars() {
        String yardId = "Y32874";
        String targetYardId = "328742";
        final String stackBlockCode = "KRKSB";
        final String nonStackBlockCode = "KRKNSB";

        final YardTestScope testScope = initializeYardTestScope(yardId, null, null);
        ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.
                getBean("userContextProvider");
        UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, testScope.getYrdGkey(),
                Roastery.getBeanFactory());
        PersistenceTemplate pt = new PersistenceTemplate(userContext);
        MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Yard yard = (Yard) _hibernateApi.load(Yard.class, testScope.getYrdGkey());
                YardBinModel sourceYardModel = YardBinModel.findOrCreateYardBinModel(yardId, yard);
                /*Set default values for block - for setting the undefined char value*/
                _sourceModelGkey = sourceYardModel.getAbnGkey();

                //Stack Block
                StackBlock sb = StackBlock.findOrCreateStackBlock(sourceYardModel, stackBlockCode);
                // Block type and purpose are set on both blocks, but their code chars are not.
                sb.setAyblkBlockType(YardBlockTypeEnum.TRANSTAINER);
                sb.setAyblkBlockPurpose(YardBlockPurposeEnum.BLCK);

                //Non Stack Block
                NonStackBlock nsb = NonStackBlock.findOrCreateNonStackBlock(sourceYardModel, nonStackBlockCode);
                nsb.setAyblkBlockType(YardBlockTypeEnum.HEAP);
                nsb.setAyblkBlockPurpose(YardBlockPurposeEnum.BLCK);
            }
        });
        assertFalse("Failure in transaction", msg.containsMessage());

        pt = new PersistenceTemplate(userContext);
        msg = pt.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                /**
                * Create a compiled yard from the bin model
                */

                _compiledYard = new YardModelWriter().getYardModelBlobBytes(_sourceModelGkey);

                // create a target yard
                Yard yard = (Yard) _hibernateApi.load(Yard.class, testScope.getYrdGkey());
                // A second model in the same yard, with id 328742, receives the imported entities.
                YardBinModel targetYardModel = YardBinModel.findOrCreateYardBinModel(targetYardId, yard);
                _targetModelGkey = targetYardModel.getAbnGkey();
            }
        });
        assertFalse("Failure in transaction", msg.containsMessage());
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        // Entities are read from the written bytes into the target model outside any transaction;
        // severe errors fail the test.
        new YardModelReader().updateOrCreateYardEntitiesFromBinaryFile(userContext, mc, _compiledYard, _targetModelGkey);
        failOnSevereError(mc, "Create or Update yard model entities from binary file failed");

        pt = new PersistenceTemplate(userContext);
        msg = pt.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                YardBinModel targetYardModel = (YardBinModel) _hibernateApi.load(YardBinModel.class, _targetModelGkey);

                StackBlock sb = StackBlock.findStackBlock(targetYardModel, stackBlockCode);
                assertNotNull("No Stack Block found with block code " + stackBlockCode, sb);
                // Four spaces are expected where code chars were never set on the source block.
                assertEquals("Undefined Code Chars of a Stack Block is NOT set to default value", "    ", sb.getAyblkCodeChars());

                NonStackBlock nsb = NonStackBlock.findNonStackBlockFromModelAndCode(targetYardModel, nonStackBlockCode);
                assertNotNull("No Non-Stack Block found with block code " + nonStackBlockCode, nsb);
                assertEquals("Undefined Code Chars of a Non-Stack Block is NOT set to default value", "    ", nsb.getAyblkCodeChars());
            }
        });
        assertFalse("Failure in transaction", msg.containsMessage());

        pt = new PersistenceTemplate(userContext);
        msg = pt.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Delete the Yard Model
                AbstractBin.deleteBinAndOwnedObjects(_targetModelGkey, true);
                // Both models are deleted with true, the target first and then the source.
                AbstractBin.deleteBinAndOwnedObjects(_sourceModelGkey, true);
            }
        });
        assertFalse("Failure in transaction", msg.containsMessage());
    }

    public void testDeleteMmrYardModel() {
        String yardId = "Y33107";
        String yardFile = "testdata/mmr_yard.nyd";
        YardTestScope testScope = initializeYardTestScope(yardId, yardFile, null);
        // Imports the compiled MMR file into a new model, deletes it through the facade, and
        // checks that nothing remains.
        doTestDeleteYardModel(yardId, yardFile, testScope);
    }

    public void testDeleteApmtvaYardModel() {
        String yardId = "V33107";
        String yardFile = "testdata/apmtva_yard.nyd";
        YardTestScope testScope = initializeYardTestScope(yardId, yardFile, null);
        doTestDeleteYardModel(yardId, yardFile, testScope);
    }

    private void doTestDeleteYardModel(final String inYardId, final String inYardFile, final YardTestScope inTestScope) {

        ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.
                getBean("userContextProvider");
        UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, inTestScope.getYrdGkey(),
                Roastery.getBeanFactory());

        MessageCollector mc = MessageCollectorFactory.createMessageCollector();

        PersistenceTemplate pt = new PersistenceTemplate(userContext);
        MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Yard yard = (Yard) _hibernateApi.load(Yard.class, inTestScope.getYrdGkey());
                YardBinModel yardModel = YardBinModel.findOrCreateYardBinModel(inYardId, yard);
                _ybmGkey = yardModel.getPrimaryKey();
            }
        });
        assertFalse("Failure in transaction", msg.containsMessage());

        YardModelReader yardModelReader = new YardModelReader();
        byte[] compiledYardFile = ArgoUtils.loadBinaryFileFromDisk(inYardFile);
        // Fills the model from the file bytes, then lists and deletes all of its objects through
        // the facade.
        yardModelReader.updateOrCreateYardEntitiesFromBinaryFile(userContext, mc, compiledYardFile, _ybmGkey);

        IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");

        // The delete calls use getTestUserContext, not the yard-scoped context the reader used.
        List<HibernatingObjRef> binModelObjRefsForDelete = yardBizFacade.getBinObjRefsInDeleteOrder(getTestUserContext(), mc, _ybmGkey);

        yardBizFacade.deleteBinModelObjsInOrder(getTestUserContext(), mc, binModelObjRefsForDelete, true);
        failOnSevereError(mc, "Yard Model is NOT completely deleted, error while deleting Yard Bin Model");

        pt = new PersistenceTemplate(userContext);
        msg = pt.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Check/assert Bin model in DB is gone
                Yard yard = (Yard) _hibernateApi.load(Yard.class, inTestScope.getYrdGkey());
                YardBinModel ybm = YardBinModel.findYardBinModelFromYardCodeAndOwner(inYardId, yard);
                // The model must not be found by yard code and owner after the delete.
                assertNull("Yard Model is NOT completely deleted", ybm);
            }
        });
        assertFalse("Failure in transaction", msg.containsMessage());
    }

    public void testExportedCompiledYardFilePortCode() {
        final String fcyId = "NYDPCT";
        final String yardId = "NYDPCT";
        final String yardName = "NYDPCT";
        final String yardModelId = "NYDPCT";
        String refFileName = "yard_port_code_tst.nyd";

        sessionForCpx11().invokeRunnable(()-> {
            // Creates the routing point, facility, yard and model; the assertion message below
            // ties the file bytes to the routing point id length used by the writer.
            RoutingPoint routingPoint = RoutingPoint.findOrCreateRoutingPoint("NYDTST", "NYDTS");
            Facility fcy = Facility.findOrCreateFacility("NYDPCT", "NYDPCT", getCpx11(), routingPoint);
            Yard yrd = Yard.findOrCreateYard("NYDPCT", "NYDPCT", fcy);
            YardBinModel yrdModel = YardBinModel.findOrCreateYardBinModel("NYDPCT", yrd);
            assertNotNull("Yard Model used in the testExportedCompiledYardFilePortCode is Null", yrdModel);
            _ybmGkey = yrdModel.getAbnGkey();
        }).throwIfError();

        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
        // Generates the compiled file outside any session through the facade, using the context
        // for the fixture yard.
        byte[] bytesToWrite = yardBizFacade.generateCompiledYardFileForYardModel(getTestUserContextAtYrd1111(), mc, _ybmGkey);

        assertNotNull(bytesToWrite);

        DatabaseHelper dbHelper = (DatabaseHelper) Roastery.getBean("dbHelper");
        if (dbHelper.databaseType() == DatabaseType.MYSQL) {
            byte[] refBinaryFile = loadBinaryFileFromClasspath(refFileName);
            boolean isBytesSame = Arrays.equals(bytesToWrite, refBinaryFile);
            // On a mismatch the actual bytes are written under the reference file name before the
            // assertion fails, so the new output can be compared with the reference.
            if (!isBytesSame) {
                YardBinTestUtils.writeFile(bytesToWrite, refFileName);
            }
            assertTrue("Exported Yard File bytes don't match with the ref " + refFileName + " file. Verify that the argoRef.hbm.xml RoutingPoint pointId length matches with the one used in YardModelWriter", isBytesSame);
        }
    }

    public void testYardFacadeBinObjRefsInDeleteOrderIncludesTopBin() {

        sessionForYard1111().invokeRunnable(()-> {
            Yard yard = getYrd1111();
            _ybmGkey = yard.getYrdBinModel().getAbnGkey();
            assertNotNull("Yard Model Bin GKey used in the testYardFacadeBinObjRefsInDeleteOrderIncludesTopBin is Null", _ybmGkey);
        }).throwIfError();

        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
        List<HibernatingObjRef> binModelObjRefsForDelete = yardBizFacade.getBinObjRefsInDeleteOrder(getTestUserContext(), mc, _ybmGkey);
        assertNotNull("yardBizFacade.getBinObjRefsInDeleteOrder returned Null", binModelObjRefsForDelete);

        int size = binModelObjRefsForDelete.size();
        // An empty list skips the check; otherwise the last reference must be the model itself, so
        // the top bin is deleted after everything it owns.
        if (size > 0) {
            assertTrue("testYardFacadeBinObjRefsInDeleteOrderIncludesTopBin yardBizFacade.getBinObjRefsInDeleteOrder " +
                    " did not include topBin at the end of the returned list", _ybmGkey.equals(binModelObjRefsForDelete.get(size - 1).getObjGkey()));
        }
    }

    public void testCreateAndDeleteYardBinModelMah() {
        String yardFileName = "testdata/mah_yard.nyd";
        byte[] compiledYardFile = ArgoUtils.loadBinaryFileFromDisk(yardFileName);
        UserContext userContext = getTestUserContextAtYrd1112();

        PersistenceTemplate pt = new PersistenceTemplate(userContext);
        MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Reads the thread's yard key under the context for yard 1112.
                _yrdGkey = ContextHelper.getThreadYardKey();
            }
        });
        assertFalse("Failure in transaction", msg.containsMessage());

        YardModelReader yardModelReader = new YardModelReader();
        // Overload that takes a collector; it returns the key of the model it built, which is then
        // deleted.
        _ybmGkey = yardModelReader.updateOrCreateYardModelFromBinaryFile(userContext, compiledYardFile, _yrdGkey, MessageCollectorFactory.createMessageCollector());

        assertNotNull("testCreateAndDeleteYardBinModelMah() - yrdMdlGkey null", _ybmGkey);


        // Delete the Yard Model
        boolean wantDbDelete = true;
        // Deletes with wantDbDelete set to true, so afterwards get must return null rather than an
        // OBSOLETE row.
        AbstractBin.deleteBinAndOwnedObjects(_ybmGkey, MessageCollectorFactory.createMessageCollector(), wantDbDelete);

        sessionForYard1111().invokeRunnable(() -> {
            // Check/assert Bin model in DB is gone
            AbstractBin ybmBin = (AbstractBin) HibernateApi.getInstance().get(AbstractBin.class, _ybmGkey);
            assertNull("testCreateAndDeleteYardBinModelMah() - ybmBin not null", ybmBin);
        }).throwIfError();
    }

    public void testColumnTableOffset() {
        String fcyId = "FCY37030";
        String yardId = "YRD37030";
        final String yardModelId = "MD37030";
        String blkCode = "S37030";

        String rowTableNm = "ROW";
        String colTableNm = "COL";
        String tierTableNm = "TIER";

        sessionForCpx11().invokeRunnable(() -> {
            Facility fcy = Facility.findOrCreateFacility(fcyId, fcyId, getCpx11(), getRoutingPoint1());
            Yard yrd = Yard.findOrCreateYard(yardId, yardId, fcy);
            // createYardBinModel rather than findOrCreate, so a new model is made for this yard.
            YardBinModel yrdModel = YardBinModel.createYardBinModel(yardModelId, yrd);
            assertNotNull(yrdModel);
            yrdModel.generateBinAncestors();
            _ybmGkey = yrdModel.getAbnGkey();
            yrd.setFieldValue(ArgoField.YRD_BIN_MODEL, yrdModel);
            // Row Table
            BinNameTable rowTable = BinNameTable.findOrCreateBinNameTable(1L, rowTableNm, yrdModel);
            _rowTableGkey = rowTable.getPrimaryKey();
            BinName.findOrCreateBinName(rowTable, 1l, "01");
            // Column Table
            BinNameTable colTable = BinNameTable.findOrCreateBinNameTable(2L, colTableNm, yrdModel);
            _colTableGkey = colTable.getPrimaryKey();
            BinName.findOrCreateBinName(colTable, 1l, "A");
            BinName.findOrCreateBinName(colTable, 2l, "B");
            BinName.findOrCreateBinName(colTable, 3l, "C");
            BinName.findOrCreateBinName(colTable, 4l, "D");
            // Tier Table
            BinNameTable tierTable = BinNameTable.findOrCreateBinNameTable(3L, tierTableNm, yrdModel);
            _tierTableGkey = tierTable.getPrimaryKey();
            BinName.findOrCreateBinName(tierTable, 1l, "1");
        }).throwIfError();

        //Define stack block
        sessionForCpx11().invokeRunnable(() -> {
            YardBinModel yardBinModel = (YardBinModel) HibernateApi.getInstance().load(YardBinModel.class, _ybmGkey);
            StackBlock activeStkBlk = StackBlock.findOrCreateStackBlock(yardBinModel, blkCode);
            _blockGkey = activeStkBlk.getPrimaryKey();

            activeStkBlk.setAyblkBlockType(YardBlockTypeEnum.TRANSTAINER);
            // Under label scheme B2R2C1 the expected names split into S3 from the block code
            // S37030, the row name 01, and one column letter.
            activeStkBlk.setAyblkLabelSchemeHost("B2R2C1");
            activeStkBlk.setFieldValue(YardGuiMetafield.ABL_CONV_ID_TIER, _tierTableGkey);
            activeStkBlk.setFieldValue(YardGuiMetafield.ABL_CONV_ID_ROW_STD, _rowTableGkey);
            activeStkBlk.setFieldValue(YardGuiMetafield.ABL_CONV_ID_ROW_ALT, _rowTableGkey);
            activeStkBlk.setFieldValue(BinField.ABN_POLYGON, getDefaultPolygon());
        }).throwIfError();

        //Generate the sections & columns for block
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();

        IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");

        FieldChanges fieldChanges = new FieldChanges();

        // One row and columns 1 to 3, using the column table with an offset of 1.
        fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_FIRST_ROW, 1);
        fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_LAST_ROW, 1);
        fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_FIRST_COLUMN, 1);
        fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_LAST_COLUMN, 3);
        fieldChanges.setFieldChange(YardGuiMetafield.ASN_CONV_ID_COL, _colTableGkey);
        fieldChanges.setFieldChange(YardGuiMetafield.ASN_COL_TABLE_OFFSET, 1);

        // Generates the sections and stacks of the block through the facade with the test user.
        yardBizFacade.createOrUpdateYardSectionsForStackBlock(getTestUser(), mc, _blockGkey, fieldChanges);
        failOnSevereError(mc, "Create bulk sections failed");

        sessionForCpx11().invokeRunnable(() -> {
            //Section is created correctly
            StackBlock block = (StackBlock) _hibernateApi.load(StackBlock.class, _blockGkey);
            YardSection section = YardSection.findYardSectionFromBlockAndRowIndex(block, 1L);
            assertNotNull("Section does not exist", section);

            //Column is generated correctly
            YardStack firstColumn = YardStack.findYardStackFromSectionAndColumnIndex(section, 1L);
            assertNotNull("No column exist with index 1", firstColumn);
            // With offset 1, column index 1 takes the second table entry B and index 3 takes D,
            // giving S301B and S301D.
            assertEquals("Column name is not generated correctly", "S301B", firstColumn.getAbnName());

            YardStack lastColumn = YardStack.findYardStackFromSectionAndColumnIndex(section, 3L);
            assertNotNull("No column exist with index 3", lastColumn);
            assertEquals("Column name is not generated correctly", "S301D", lastColumn.getAbnName());
        }).throwIfError();

        //Generate the sections & columns for block
        mc = MessageCollectorFactory.createMessageCollector();

        // Clearing the offset and running the same generation again names the stacks from the
        // first entry, A for index 1 and C for index 3.
        fieldChanges.setFieldChange(YardGuiMetafield.ASN_COL_TABLE_OFFSET, null);
        yardBizFacade.createOrUpdateYardSectionsForStackBlock(getTestUser(), mc, _blockGkey, fieldChanges);
        failOnSevereError(mc, "Overwrite bulk sections failed");

        sessionForCpx11().invokeRunnable(() -> {
            //column offset is not used, hence the column names are not shifted
            StackBlock block = (StackBlock) _hibernateApi.load(StackBlock.class, _blockGkey);
            YardSection section = YardSection.findYardSectionFromBlockAndRowIndex(block, 1L);
            assertNotNull("Section does not exist", section);

            YardStack firstColumn = YardStack.findYardStackFromSectionAndColumnIndex(section, 1L);
            assertNotNull("No column exist with index 1", firstColumn);
            assertEquals("Column name is generated correctly", "S301A", firstColumn.getAbnName());

            YardStack lastColumn = YardStack.findYardStackFromSectionAndColumnIndex(section, 3L);
            assertNotNull("No column exist with index 3", lastColumn);
            assertEquals("Column name is generated correctly", "S301C", lastColumn.getAbnName());

        }).throwIfError();
    }

	/**
	 * Creates a stack block with 1 row, 6 columns and 1 tier whose column name table has no names defined.
	 * The generated stacks get names and alternate names containing "?", and reviewDuplicateBins
	 * reports an invalid name and an invalid alternate name for every column.
	 */
	public void testColumnNameTableWithNoUserNameDefined() {
		final String fcyId = "FC353691";
		final String yardId = "YD353691";
		final String yardModelId =  "M353691";
		final String blkCode = "353691";
		final String rowTableNm = "ROW";
		final String colTableNm = "COL";
		final String tierTableNm = "TIER";

		sessionForCpx11().invokeRunnable(() -> {

			final Facility fcy = Facility.findOrCreateFacility(fcyId, fcyId, getCpx11(), getRoutingPoint1());
			final Yard yrd = Yard.findOrCreateYard(yardId, yardId, fcy);

			final YardBinModel yrdModel = YardBinModel.createYardBinModel(yardModelId, yrd);
			assertNotNull(yrdModel);

			yrdModel.generateBinAncestors();

			_ybmGkey = yrdModel.getAbnGkey();
			yrd.setFieldValue(ArgoField.YRD_BIN_MODEL, yrdModel);

			final BinNameTable rowTable = BinNameTable.findOrCreateBinNameTable(1L, rowTableNm, yrdModel);
			_rowTableGkey = rowTable.getPrimaryKey();
			BinName.findOrCreateBinName(rowTable, 1L, "01");

			//Set-up column table defined yet no user name columns defined
			final BinNameTable colTable = BinNameTable.findOrCreateBinNameTable(2L, colTableNm, yrdModel);
			_colTableGkey = colTable.getPrimaryKey();

			final BinNameTable tierTable = BinNameTable.findOrCreateBinNameTable(3L, tierTableNm, yrdModel);
			_tierTableGkey = tierTable.getPrimaryKey();
			BinName.findOrCreateBinName(tierTable, 1L, "1");
		}).throwIfError();

		sessionForCpx11().invokeRunnable(() -> {

			final YardBinModel yardBinModel = (YardBinModel) HibernateApi.getInstance().load(YardBinModel.class, _ybmGkey);

			final StackBlock stackBlock = StackBlock.findOrCreateStackBlock(yardBinModel, blkCode);
			_blockGkey = stackBlock.getPrimaryKey();

			stackBlock.setAyblkBlockType(YardBlockTypeEnum.TRANSTAINER);
			stackBlock.setAyblkLabelSchemeHost("B2R2C1");
			stackBlock.setFieldValue(YardGuiMetafield.ABL_CONV_ID_TIER, _tierTableGkey);
			stackBlock.setFieldValue(YardGuiMetafield.ABL_CONV_ID_ROW_STD, _rowTableGkey);
			stackBlock.setFieldValue(YardGuiMetafield.ABL_CONV_ID_ROW_ALT, _rowTableGkey);
			stackBlock.setFieldValue(BinField.ABN_POLYGON, getDefaultPolygon());
		}).throwIfError();

		MessageCollector mc= MessageCollectorFactory.createMessageCollector();
		IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
		FieldChanges fieldChanges = new FieldChanges();
		fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_FIRST_ROW, 1);
		fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_LAST_ROW, 1);
		fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_FIRST_COLUMN, 1);
		fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_LAST_COLUMN, 6);

		fieldChanges.setFieldChange(YardGuiMetafield.ASN_CONV_ID_COL, _colTableGkey);
		// The same empty table is set for both column conversions, so neither the name nor the
		// alternate name finds a column entry.
		fieldChanges.setFieldChange(YardGuiMetafield.YRDSCTN_CONV_ID_COL40, _colTableGkey);
		yardBizFacade.createOrUpdateYardSectionsForStackBlock(getTestUser(), mc, _blockGkey, fieldChanges);

		sessionForCpx11().invokeRunnable(() -> {
			final StackBlock block = (StackBlock) _hibernateApi.load(StackBlock.class, _blockGkey);
			final YardSection section = YardSection.findYardSectionFromBlockAndRowIndex(block, 1L);
			assertNotNull("Section does not exist", section);

			final YardStack firstColumn = YardStack.findYardStackFromSectionAndColumnIndex(section, 1L);
			assertNotNull("No column exist with index 1", firstColumn);
			// indexOf greater than 0 requires a question mark somewhere after the first character
			// of the name.
			assertTrue("Yard stack has proper name though bin Name table is NOT setup right" , firstColumn.getAbnName().indexOf("?") > 0);
			assertTrue("Yard stack has proper Alternate Name though bin name table is NOT setup right" , firstColumn.getAbnNameAlt().indexOf("?") > 0);

			final YardStack lastColumn = YardStack.findYardStackFromSectionAndColumnIndex(section, 6L);
			assertNotNull("No column exist with index 6", lastColumn);
			assertTrue("Yard stack has proper name though bin Name table is NOT setup right" , lastColumn.getAbnName().indexOf("?") > 0);
			assertTrue("Yard stack has proper Alternate Name though bin name table is NOT setup right" , lastColumn.getAbnNameAlt().indexOf("?") > 0);
		}).throwIfError();

		mc= MessageCollectorFactory.createMessageCollector();
		// The facade's duplicate-bin check runs over the whole model with the test user.
		yardBizFacade.reviewDuplicateBins(getTestUser(), mc, _ybmGkey);

		assertTrue("No error reported about yard stacks having invalid names or alternate names", mc.hasError());
		assertTrue("No error reported about invalid alternate names", mc.containsMessage(YardPropertyKeys.YARD_STACK_HAS_INVALID_ALTERNATE_NAME));
		assertTrue("No error reported about invalid names", mc.containsMessage(YardPropertyKeys.YARD_STACK_HAS_INVALID_NAME));
		//It should report 6 errors (6 columns with invalid names) + 6 errors (6 columns with invalid alt name)
		assertEquals("System does not report all occurrences of invalid yard stack names" , 12, mc.getMessageCount());
	}

	/**
	 * Creates a stack block with 1 row, 4 columns and 1 tier where one column name table maps every column to the
	 * same name. reviewDuplicateBins reports duplicate stack names while that table is the standard column conversion,
	 * and duplicate alternate names once the two column conversions are swapped.
	 */
	public void testYardModelWithDuplicateStackNames() {
		final String fcyId = "F353692";
		final String yardId = "Y353692";
		final String yardModelId =  "M353692";
		final String blkCode = "353692";
		final String rowTableNm = "ROW";
		final String colTableNm = "COL";
		final String colTable2Nm = "COL40";
		final String tierTableNm = "TIER";

		sessionForCpx11().invokeRunnable(() -> {
			final Facility fcy = Facility.findOrCreateFacility(fcyId, fcyId, getCpx11(), getRoutingPoint1());
			final Yard yrd = Yard.findOrCreateYard(yardId, yardId, fcy);

			final YardBinModel yrdModel = YardBinModel.createYardBinModel(yardModelId, yrd);
			assertNotNull(yrdModel);

			yrdModel.generateBinAncestors();

			_ybmGkey = yrdModel.getAbnGkey();
			yrd.setFieldValue(ArgoField.YRD_BIN_MODEL, yrdModel);

			final BinNameTable rowTable = BinNameTable.findOrCreateBinNameTable(1L, rowTableNm, yrdModel);
			_rowTableGkey = rowTable.getPrimaryKey();
			BinName.findOrCreateBinName(rowTable, 1L, "01");

			final BinNameTable colTable = BinNameTable.findOrCreateBinNameTable(2L, colTableNm, yrdModel);
			_colTableGkey = colTable.getPrimaryKey();

			// Every position of COL maps to A, so all four stacks get the same standard name.
			BinName.findOrCreateBinName(colTable, 1L, "A");
			BinName.findOrCreateBinName(colTable, 2L, "A");
			BinName.findOrCreateBinName(colTable, 3L, "A");
			BinName.findOrCreateBinName(colTable, 4L, "A");

			final BinNameTable colTable2 = BinNameTable.findOrCreateBinNameTable(3L, colTable2Nm, yrdModel);
			_colTable2Gkey = colTable2.getPrimaryKey();

			// COL40 gives the four stacks distinct alternate names, J to M.
			BinName.findOrCreateBinName(colTable2, 1L, "J");
			BinName.findOrCreateBinName(colTable2, 2L, "K");
			BinName.findOrCreateBinName(colTable2, 3L, "L");
			BinName.findOrCreateBinName(colTable2, 4L, "M");

			final BinNameTable tierTable = BinNameTable.findOrCreateBinNameTable(4L, tierTableNm, yrdModel);
			_tierTableGkey = tierTable.getPrimaryKey();
			BinName.findOrCreateBinName(tierTable, 1L, "1");
		}).throwIfError();

		sessionForCpx11().invokeRunnable(() -> {
			final YardBinModel yardBinModel = (YardBinModel) HibernateApi.getInstance().load(YardBinModel.class, _ybmGkey);

			final StackBlock stackBlock = StackBlock.findOrCreateStackBlock(yardBinModel, blkCode);
			_blockGkey = stackBlock.getPrimaryKey();

			stackBlock.setAyblkBlockType(YardBlockTypeEnum.TRANSTAINER);
			stackBlock.setAyblkLabelSchemeHost("B2R2C1");
			stackBlock.setFieldValue(YardGuiMetafield.ABL_CONV_ID_TIER, _tierTableGkey);
			stackBlock.setFieldValue(YardGuiMetafield.ABL_CONV_ID_ROW_STD, _rowTableGkey);
			stackBlock.setFieldValue(YardGuiMetafield.ABL_CONV_ID_ROW_ALT, _rowTableGkey);
			stackBlock.setFieldValue(BinField.ABN_POLYGON, getDefaultPolygon());
		}).throwIfError();
		MessageCollector mc= MessageCollectorFactory.createMessageCollector();
		IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
		FieldChanges fieldChanges = new FieldChanges();
		fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_FIRST_ROW, 1);
		fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_LAST_ROW, 1);
		fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_FIRST_COLUMN, 1);
		fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_LAST_COLUMN, 4);

		fieldChanges.setFieldChange(YardGuiMetafield.ASN_CONV_ID_COL, _colTableGkey);
		fieldChanges.setFieldChange(YardGuiMetafield.YRDSCTN_CONV_ID_COL40, _colTable2Gkey);

		yardBizFacade.createOrUpdateYardSectionsForStackBlock(getTestUser(), mc, _blockGkey, fieldChanges);

		sessionForCpx11().invokeRunnable(() -> {
			final StackBlock block = (StackBlock) _hibernateApi.load(StackBlock.class, _blockGkey);
			final YardSection section = YardSection.findYardSectionFromBlockAndRowIndex(block, 1L);
			assertNotNull("Section does not exist", section);

			final YardStack firstColumn = YardStack.findYardStackFromSectionAndColumnIndex(section, 1L);
			assertNotNull("No column exist with index 1", firstColumn);

			final YardStack lastColumn = YardStack.findYardStackFromSectionAndColumnIndex(section, 4L);
			assertNotNull("No column exist with index 4", lastColumn);
		}).throwIfError();

		mc= MessageCollectorFactory.createMessageCollector();
		yardBizFacade.reviewDuplicateBins(getTestUser(), mc, _ybmGkey);

		// Four stacks share one name, and the test expects three DUPLICATE_YARD_STACK_WITH_NAME
		// messages, one fewer than the number of stacks.
		assertEquals("System does not report all occurrences of duplicate yard stack names" , 3, getMessageCount(mc, YardPropertyKeys.DUPLICATE_YARD_STACK_WITH_NAME));

		// Swap the column conversions so the duplicated names move to the alternate names
		fieldChanges.setFieldChange(YardGuiMetafield.ASN_CONV_ID_COL, _colTable2Gkey);
		fieldChanges.setFieldChange(YardGuiMetafield.YRDSCTN_CONV_ID_COL40,_colTableGkey);

		mc= MessageCollectorFactory.createMessageCollector();
		// Generates the same row and columns again with the swapped tables, so the repeated letter
		// now lands in the alternate names.
		yardBizFacade.createOrUpdateYardSectionsForStackBlock(getTestUser(), mc, _blockGkey, fieldChanges);
		sessionForCpx11().invokeRunnable(() -> {
			final StackBlock block = (StackBlock) _hibernateApi.load(StackBlock.class, _blockGkey);
			final YardSection section = YardSection.findYardSectionFromBlockAndRowIndex(block, 1L);
			assertNotNull("Section does not exist", section);

			final YardStack firstColumn = YardStack.findYardStackFromSectionAndColumnIndex(section, 1L);
			assertNotNull("No column exist with index 1", firstColumn);

			final YardStack lastColumn = YardStack.findYardStackFromSectionAndColumnIndex(section, 4L);
			assertNotNull("No column exist with index 4", lastColumn);
		}).throwIfError();

		mc= MessageCollectorFactory.createMessageCollector();
		yardBizFacade.reviewDuplicateBins(getTestUser(), mc, _ybmGkey);

		// Again three messages for four equal names, now under
		// DUPLICATE_YARD_STACK_WITH_ALTERNATE_NAME.
		assertEquals("System does not report all occurrences of duplicate yard stack alternate names",
				3, getMessageCount(mc, YardPropertyKeys.DUPLICATE_YARD_STACK_WITH_ALTERNATE_NAME));


	}

	/**
	 * Creates a stack block whose standard and alternate column name tables use the same names in a different order,
	 * and checks that reviewDuplicateBins reports the stacks whose alternate name conflicts with another stack's name.
	 */
	public void testDuplicateStackNameVsAlternateName() {
		final String fcyId = "F353693";
		final String yardId = "Y353693";
		final String yardModelId =  "M353693";
		final String blkCode = "353693";
		final String rowTableNm = "ROW";
		final String colTableNm = "COL";
		final String colTable2Nm = "COL40";
		final String tierTableNm = "TIER";
		final int numOfDuplicateStacks = 2;

		sessionForCpx11().invokeRunnable(() -> {
			final Facility fcy = Facility.findOrCreateFacility(fcyId, fcyId, getCpx11(), getRoutingPoint1());
			final Yard yrd = Yard.findOrCreateYard(yardId, yardId, fcy);

			final YardBinModel yrdModel = YardBinModel.createYardBinModel(yardModelId, yrd);
			assertNotNull(yrdModel);

			yrdModel.generateBinAncestors();

			_ybmGkey = yrdModel.getAbnGkey();
			yrd.setFieldValue(ArgoField.YRD_BIN_MODEL, yrdModel);

			final BinNameTable rowTable = BinNameTable.findOrCreateBinNameTable(1L, rowTableNm, yrdModel);
			_rowTableGkey = rowTable.getPrimaryKey();
			BinName.findOrCreateBinName(rowTable, 1L, "01");

			final BinNameTable colTable = BinNameTable.findOrCreateBinNameTable(2L, colTableNm, yrdModel);
			_colTableGkey = colTable.getPrimaryKey();

			// COL maps positions 1 to 4 to A, D, C and B, while COL40 maps them to A, B, C and D.
			BinName.findOrCreateBinName(colTable, 1L, "A");
			BinName.findOrCreateBinName(colTable, 2L, "D");
			BinName.findOrCreateBinName(colTable, 3L, "C");
			BinName.findOrCreateBinName(colTable, 4L, "B");

			final BinNameTable colTable2 = BinNameTable.findOrCreateBinNameTable(3L, colTable2Nm, yrdModel);
			_colTable2Gkey = colTable2.getPrimaryKey();

			BinName.findOrCreateBinName(colTable2, 1L, "A");
			BinName.findOrCreateBinName(colTable2, 2L, "B");
			BinName.findOrCreateBinName(colTable2, 3L, "C");
			BinName.findOrCreateBinName(colTable2, 4L, "D");

			final BinNameTable tierTable = BinNameTable.findOrCreateBinNameTable(4L, tierTableNm, yrdModel);
			_tierTableGkey = tierTable.getPrimaryKey();
			BinName.findOrCreateBinName(tierTable, 1L, "1");
		}).throwIfError();

		sessionForCpx11().invokeRunnable(() -> {
			final YardBinModel yardBinModel = (YardBinModel) HibernateApi.getInstance().load(YardBinModel.class, _ybmGkey);

			final StackBlock stackBlock = StackBlock.findOrCreateStackBlock(yardBinModel, blkCode);
			_blockGkey = stackBlock.getPrimaryKey();

			stackBlock.setAyblkBlockType(YardBlockTypeEnum.TRANSTAINER);
			stackBlock.setAyblkLabelSchemeHost("B2R2C1");
			stackBlock.setFieldValue(YardGuiMetafield.ABL_CONV_ID_TIER, _tierTableGkey);
			stackBlock.setFieldValue(YardGuiMetafield.ABL_CONV_ID_ROW_STD, _rowTableGkey);
			stackBlock.setFieldValue(YardGuiMetafield.ABL_CONV_ID_ROW_ALT, _rowTableGkey);
			stackBlock.setFieldValue(BinField.ABN_POLYGON, getDefaultPolygon());
		}).throwIfError();
		MessageCollector mc= MessageCollectorFactory.createMessageCollector();
		IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
		FieldChanges fieldChanges = new FieldChanges();
		fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_FIRST_ROW, 1);
		fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_LAST_ROW, 1);
		fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_FIRST_COLUMN, 1);
		fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_LAST_COLUMN, 4);

		fieldChanges.setFieldChange(YardGuiMetafield.ASN_CONV_ID_COL, _colTableGkey);
		fieldChanges.setFieldChange(YardGuiMetafield.YRDSCTN_CONV_ID_COL40, _colTable2Gkey);

		yardBizFacade.createOrUpdateYardSectionsForStackBlock(getTestUser(), mc, _blockGkey, fieldChanges);

		sessionForCpx11().invokeRunnable(() -> {
			final StackBlock block = (StackBlock) _hibernateApi.load(StackBlock.class, _blockGkey);
			final YardSection section = YardSection.findYardSectionFromBlockAndRowIndex(block, 1L);
			assertNotNull("Section does not exist", section);

			final YardStack firstColumn = YardStack.findYardStackFromSectionAndColumnIndex(section, 1L);
			assertNotNull("No column exist with index 1", firstColumn);

			final YardStack lastColumn = YardStack.findYardStackFromSectionAndColumnIndex(section, 4L);
			assertNotNull("No column exist with index 4", lastColumn);
		}).throwIfError();

		mc= MessageCollectorFactory.createMessageCollector();
		yardBizFacade.reviewDuplicateBins(getTestUser(), mc, _ybmGkey);

		// Column 2 is named D with alternate B, and column 4 is named B with alternate D, so each
		// one's alternate equals the other's name. Columns 1 and 3 use the same letter for both
		// names of one stack. That gives the two conflicts counted in numOfDuplicateStacks.
		assertEquals("System does not report about duplicate stacks" , numOfDuplicateStacks, getMessageCount(mc, YardPropertyKeys.YARD_STACK_ALTERNATE_NAME_CONFLICTS_NAME));

	}

    // --------------------------------------------------------------------------
    /**
     * Checks the lengths allowed setting of the sections of a non-straddle block
     * as it is created and updated.
     */
    public void testLengthsAllowedForNonStraddleBlock() {

        final String fcyId = "F375531";
        final String yardId = "Y375531";
        final String yardModelId = "M375531";
        final String blkCode = "375531";
        final String binNameTableNm = "DUMMY";
        sessionForCpx11().invokeRunnable(() -> {
            Facility fcy = Facility.findOrCreateFacility(fcyId, fcyId, getCpx11(), getRoutingPoint1());
            Yard yrd = Yard.findOrCreateYard(yardId, yardId, fcy);
            _yardGkey = yrd.getYrdGkey();
            YardBinModel yrdModel = YardBinModel.createYardBinModel(yardModelId, yrd);
            assertNotNull(yrdModel);
            yrdModel.generateBinAncestors();
            _ybmGkey = yrdModel.getAbnGkey();
            yrd.setFieldValue(ArgoField.YRD_BIN_MODEL, yrdModel);
            // A single table named DUMMY serves as tier, row and both column conversions in this
            // test.
            BinNameTable rowTable = BinNameTable.findOrCreateBinNameTable((long)1, binNameTableNm, yrdModel);
            _rowTableGkey = rowTable.getPrimaryKey();
        }).throwIfError();

        ArgoUserContextProvider contextProvider = ((ArgoUserContextProvider)(PortalApplicationContext.getBean("userContextProvider")));
        // System context scoped to the new yard for the transactions below.
        UserContext userAtYardScope = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, _yardGkey, Roastery.getBeanFactory());
        PersistenceTemplate pt = new PersistenceTemplate(userAtYardScope);
        MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                YardBinModel yardBinModel = (YardBinModel) HibernateApi.getInstance().load(YardBinModel.class, _ybmGkey);
                StackBlock stackBlock = StackBlock.findOrCreateStackBlock(yardBinModel, blkCode);
                _blockGkey = stackBlock.getPrimaryKey();
                //Set the block type and bin level field
                stackBlock.setAyblkBlockType(YardBlockTypeEnum.TRANSTAINER);
                stackBlock.setAyblkLabelSchemeHost("B2R2C1");
                //Set the binNameTables
                stackBlock.setFieldValue(YardGuiMetafield.ABL_CONV_ID_TIER, _rowTableGkey);
                stackBlock.setFieldValue(YardGuiMetafield.ABL_CONV_ID_ROW_STD, _rowTableGkey);
                stackBlock.setFieldValue(YardGuiMetafield.ABL_CONV_ID_ROW_ALT, _rowTableGkey);
                //Set the block polygon
                stackBlock.setFieldValue(BinField.ABN_POLYGON, getDefaultPolygon());
            }
        });
        assertFalse("Failure in transaction", msg.containsMessage());
        //go create some sections
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        IYardBizFacade yardBizFacade = (IYardBizFacade)PortalApplicationContext.getBean("yardBizFacade");
        FieldChanges fieldChanges  = new FieldChanges();
        fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_FIRST_ROW, 1);
        fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_LAST_ROW, 1);
        fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_FIRST_COLUMN, 1);
        fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_LAST_COLUMN, 4);
        // The sections are created with lengths allowed ALL.
        fieldChanges.setFieldChange(OverridesField.ACNSN_LENGTHS_ALLOWED, SectionLengthsAllowedEnum.ALL);
        fieldChanges.setFieldChange(YardGuiMetafield.ASN_CONV_ID_COL, _rowTableGkey);
        fieldChanges.setFieldChange(YardGuiMetafield.YRDSCTN_CONV_ID_COL40, _rowTableGkey);
        yardBizFacade.createOrUpdateYardSectionsForStackBlock(getTestUser(), mc, _blockGkey, fieldChanges);
        // Now get the created yard sections and check their flags
        pt = new PersistenceTemplate(userAtYardScope);
        msg = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                StackBlock block = (StackBlock)_hibernateApi.load(StackBlock.class, _blockGkey);
                YardSection section = YardSection.findYardSectionFromBlockAndRowIndex(block, (long)1);
                assertNotNull("Yard section is NULL", section);
                assertEquals("Section lengths allowed is NOT set as expected",
                             SectionLengthsAllowedEnum.ALL, section.getAcnsnLengthsAllowed());
                // false because the block is a transtainer block, so in the EVEN and ODD cases the
                // parity comes from the section's row index.
                assertStackLengthFlags(section, false);
                // Update the section to allow only 20 feet
                section.updateLengthsAllowed(SectionLengthsAllowedEnum.ONLY_20);
            }
        });
        assertFalse("Failure in transaction", msg.containsMessage());
        // Now get the updated yard sections and check their flags
        pt = new PersistenceTemplate(userAtYardScope);
        msg = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                StackBlock block = (StackBlock)_hibernateApi.load(StackBlock.class, _blockGkey);
                YardSection section = YardSection.findYardSectionFromBlockAndRowIndex(block, (long)1);
                assertNotNull("Yard section is NULL", section);
                assertEquals("Section lengths allowed is NOT set as expected",
                             SectionLengthsAllowedEnum.ONLY_20, section.getAcnsnLengthsAllowed());
                assertStackLengthFlags(section, false);
            }
        });
        assertFalse("Failure in transaction", msg.containsMessage());
        // Now update the sections with a new lengthsAllowed setting
        fieldChanges.setFieldChange(OverridesField.ACNSN_LENGTHS_ALLOWED, SectionLengthsAllowedEnum.ONLY_40_45);
        // Running the bulk generation again with ONLY_40_45 updates the existing row 1 section and
        // its stacks.
        yardBizFacade.createOrUpdateYardSectionsForStackBlock(getTestUser(), mc, _blockGkey, fieldChanges);
        // Now get the updated yard sections and check their flags
        pt = new PersistenceTemplate(userAtYardScope);
        msg = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                StackBlock block = (StackBlock)_hibernateApi.load(StackBlock.class, _blockGkey);
                YardSection section = YardSection.findYardSectionFromBlockAndRowIndex(block, (long)1);
                assertNotNull("Yard section is NULL", section);
                assertEquals("Section lengths allowed is NOT set as expected",
                             SectionLengthsAllowedEnum.ONLY_40_45, section.getAcnsnLengthsAllowed());
                assertStackLengthFlags(section, false);
            }
        });
        assertFalse("Failure in transaction", msg.containsMessage());
        // Now update the sections with a new row range and lengthsAllowed setting
        fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_FIRST_ROW, 1);
        // Rows 1 to 3 now: row 1 already exists, rows 2 and 3 are added, and all three must carry
        // EVEN.
        fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_LAST_ROW, 3);
        fieldChanges.setFieldChange(OverridesField.ACNSN_LENGTHS_ALLOWED, SectionLengthsAllowedEnum.EVEN);
        yardBizFacade.createOrUpdateYardSectionsForStackBlock(getTestUser(), mc, _blockGkey, fieldChanges);
        // Now get the updated yard sections and check their flags
        pt = new PersistenceTemplate(userAtYardScope);
        msg = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                StackBlock block = (StackBlock)_hibernateApi.load(StackBlock.class, _blockGkey);
                YardSection section = YardSection.findYardSectionFromBlockAndRowIndex(block, (long)1);
                assertNotNull("Yard section is NULL", section);
                assertEquals("Section lengths allowed is NOT set as expected",
                             SectionLengthsAllowedEnum.EVEN, section.getAcnsnLengthsAllowed());
                // With EVEN on a transtainer block, rows 1 and 3 are odd, so every one of their
                // stacks must allow only the 20 to 35 foot lengths, while every stack of row 2
                // must allow all lengths.
                assertStackLengthFlags(section, false);
                section = YardSection.findYardSectionFromBlockAndRowIndex(block, (long)2);
                assertNotNull("Yard section is NULL", section);
                assertEquals("Section lengths allowed is NOT set as expected",
                             SectionLengthsAllowedEnum.EVEN, section.getAcnsnLengthsAllowed());
                assertStackLengthFlags(section, false);
                section = YardSection.findYardSectionFromBlockAndRowIndex(block, (long)3);
                assertNotNull("Yard section is NULL", section);
                assertEquals("Section lengths allowed is NOT set as expected",
                             SectionLengthsAllowedEnum.EVEN, section.getAcnsnLengthsAllowed());
                assertStackLengthFlags(section, false);
            }
        });
        assertFalse("Failure in transaction", msg.containsMessage());
        // Now update the sections with a new lengthsAllowed setting
        fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_FIRST_ROW, 1);
        fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_LAST_ROW, 3);
        fieldChanges.setFieldChange(OverridesField.ACNSN_LENGTHS_ALLOWED, SectionLengthsAllowedEnum.ODD);
        yardBizFacade.createOrUpdateYardSectionsForStackBlock(getTestUser(), mc, _blockGkey, fieldChanges);
        // Now get the updated yard sections and check their flags
        pt = new PersistenceTemplate(userAtYardScope);
        msg = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                StackBlock block = (StackBlock)_hibernateApi.load(StackBlock.class, _blockGkey);
                YardSection section = YardSection.findYardSectionFromBlockAndRowIndex(block, (long)1);
                assertNotNull("Yard section is NULL", section);
                assertEquals("Section lengths allowed is NOT set as expected",
                             SectionLengthsAllowedEnum.ODD, section.getAcnsnLengthsAllowed());
                // With ODD the result flips: every stack of rows 1 and 3 must allow all lengths,
                // and every stack of row 2 only the 20 to 35 foot lengths.
                assertStackLengthFlags(section, false);
                section = YardSection.findYardSectionFromBlockAndRowIndex(block, (long)2);
                assertNotNull("Yard section is NULL", section);
                assertEquals("Section lengths allowed is NOT set as expected",
                             SectionLengthsAllowedEnum.ODD, section.getAcnsnLengthsAllowed());
                assertStackLengthFlags(section, false);
                section = YardSection.findYardSectionFromBlockAndRowIndex(block, (long)3);
                assertNotNull("Yard section is NULL", section);
                assertEquals("Section lengths allowed is NOT set as expected",
                             SectionLengthsAllowedEnum.ODD, section.getAcnsnLengthsAllowed());
                assertStackLengthFlags(section, false);
            }
        });
        assertFalse("Failure in transaction", msg.containsMessage());
    }

	public void testLengthsAllowedForStraddleBlock()
	{
		String fcyId = "F375532";
		String yardId = "Y375532";
		String yardModelId = "M375532";
		String blkCode = "375532";
		String binNameTableNm = "DUMMY";

		sessionForCpx11().invokeRunnable(() ->
		{
			Facility fcy = Facility.findOrCreateFacility(fcyId, fcyId, getCpx11(), getRoutingPoint1());
			Yard yrd = Yard.findOrCreateYard(yardId, yardId, fcy);
			_yardGkey = yrd.getYrdGkey();
			YardBinModel yrdModel = YardBinModel.createYardBinModel(yardModelId, yrd);
			assertNotNull(yrdModel);
			yrdModel.generateBinAncestors();
			_ybmGkey = yrdModel.getAbnGkey();
			yrd.setFieldValue(ArgoField.YRD_BIN_MODEL, yrdModel);
			BinNameTable rowTable = BinNameTable.findOrCreateBinNameTable(1L, binNameTableNm, yrdModel);
			_rowTableGkey = rowTable.getPrimaryKey();
		}).throwIfError();

		ArgoUserContextProvider contextProvider = (ArgoUserContextProvider)PortalApplicationContext.getBean("userContextProvider");
		UserContext userAtYardScope = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, _yardGkey, Roastery.getBeanFactory());
		PersistenceTemplate pt = new PersistenceTemplate(userAtYardScope);
		MessageCollector msg = pt.invoke(new CarinaPersistenceCallback()
		{
			protected void doInTransaction()
			{
				YardBinModel yardBinModel = (YardBinModel)HibernateApi.getInstance().load(YardBinModel.class, _ybmGkey);
				StackBlock stackBlock = StackBlock.findOrCreateStackBlock(yardBinModel, blkCode);
				_blockGkey = stackBlock.getPrimaryKey();
				// A straddle block, so assertStackLengthFlags below gets true and the EVEN or ODD
				// parity comes from each stack's column index.
				stackBlock.setAyblkBlockType(YardBlockTypeEnum.STRADDLE);
				stackBlock.setAyblkLabelSchemeHost("B2R2C1");
				stackBlock.setFieldValue(YardGuiMetafield.ABL_CONV_ID_TIER, _rowTableGkey);
				stackBlock.setFieldValue(YardGuiMetafield.ABL_CONV_ID_ROW_STD, _rowTableGkey);
				stackBlock.setFieldValue(YardGuiMetafield.ABL_CONV_ID_ROW_ALT, _rowTableGkey);
				stackBlock.setFieldValue(BinField.ABN_POLYGON, getDefaultPolygon());
			}
		});
		assertFalse("Failure in transaction", msg.containsMessage());

		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		IYardBizFacade yardBizFacade = (IYardBizFacade)PortalApplicationContext.getBean("yardBizFacade");
		FieldChanges fieldChanges = new FieldChanges();
		fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_FIRST_ROW, 1);
		fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_LAST_ROW, 1);
		fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_FIRST_COLUMN, 1);
		fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_LAST_COLUMN, 4);
		fieldChanges.setFieldChange(OverridesField.ACNSN_LENGTHS_ALLOWED, SectionLengthsAllowedEnum.ALL);
		fieldChanges.setFieldChange(YardGuiMetafield.ASN_CONV_ID_COL, _rowTableGkey);
		fieldChanges.setFieldChange(YardGuiMetafield.YRDSCTN_CONV_ID_COL40, _rowTableGkey);
		yardBizFacade.createOrUpdateYardSectionsForStackBlock(getTestUser(), mc, _blockGkey, fieldChanges);

		pt = new PersistenceTemplate(userAtYardScope);
		msg = pt.invoke(new CarinaPersistenceCallback()
		{
			protected void doInTransaction()
			{
				StackBlock block = (StackBlock)_hibernateApi.load(StackBlock.class, _blockGkey);
				YardSection section = YardSection.findYardSectionFromBlockAndRowIndex(block, 1L);
				assertNotNull("Yard section is NULL", section);
				_sectionGkey = section.getPrimaryKey();
				assertEquals("Section lengths allowed is NOT set as expected",
						SectionLengthsAllowedEnum.ALL, section.getAcnsnLengthsAllowed());
				// With ALL every stack of the section must allow all eight lengths, the same as
				// for a transtainer block.
				assertStackLengthFlags(section, true);

				section.updateLengthsAllowed(SectionLengthsAllowedEnum.ONLY_20);
			}
		});
		assertFalse("Failure in transaction", msg.containsMessage());

		pt = new PersistenceTemplate(userAtYardScope);
		msg = pt.invoke(new CarinaPersistenceCallback()
		{
			protected void doInTransaction()
			{
				StackBlock block = (StackBlock)_hibernateApi.load(StackBlock.class, _blockGkey);
				YardSection section = YardSection.findYardSectionFromBlockAndRowIndex(block, 1L);
				assertNotNull("Yard section is NULL", section);
				assertEquals("Section lengths allowed is NOT set as expected",
						SectionLengthsAllowedEnum.ONLY_20, section.getAcnsnLengthsAllowed());
				assertStackLengthFlags(section, true);
			}
		});
		assertFalse("Failure in transaction", msg.containsMessage());

		fieldChanges.setFieldChange(OverridesField.ACNSN_LENGTHS_ALLOWED, SectionLengthsAllowedEnum.ONLY_40_45);
		yardBizFacade.createOrUpdateYardSectionsForStackBlock(getTestUser(), mc, _blockGkey, fieldChanges);

		pt = new PersistenceTemplate(userAtYardScope);
		msg = pt.invoke(new CarinaPersistenceCallback()
		{
			protected void doInTransaction()
			{
				StackBlock block = (StackBlock)_hibernateApi.load(StackBlock.class, _blockGkey);
				YardSection section = YardSection.findYardSectionFromBlockAndRowIndex(block, 1L);
				assertNotNull("Yard section is NULL", section);
				assertEquals("Section lengths allowed is NOT set as expected",
						SectionLengthsAllowedEnum.ONLY_40_45, section.getAcnsnLengthsAllowed());
				assertStackLengthFlags(section, true);
			}
		});
		assertFalse("Failure in transaction", msg.containsMessage());

		fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_FIRST_ROW, 1);
		fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_LAST_ROW, 3);
		fieldChanges.setFieldChange(OverridesField.ACNSN_LENGTHS_ALLOWED, SectionLengthsAllowedEnum.EVEN);
		yardBizFacade.createOrUpdateYardSectionsForStackBlock(getTestUser(), mc, _blockGkey, fieldChanges);

		pt = new PersistenceTemplate(userAtYardScope);
		msg = pt.invoke(new CarinaPersistenceCallback()
		{
			protected void doInTransaction()
			{
				StackBlock block = (StackBlock)_hibernateApi.load(StackBlock.class, _blockGkey);

				/*
				 * Rows 1 to 3 should all carry EVEN, and the stack flags are checked as for a straddle block.
				 */
				YardSection section = YardSection.findYardSectionFromBlockAndRowIndex(block, 1L);
				assertNotNull("Yard section is NULL", section);
				assertEquals("Section lengths allowed is NOT set as expected",
						SectionLengthsAllowedEnum.EVEN, section.getAcnsnLengthsAllowed());
				// With EVEN on a straddle block, columns 2 and 4 must allow all lengths and
				// columns 1 and 3 only the 20 to 35 foot ones, in every row.
				assertStackLengthFlags(section, true);

				section = YardSection.findYardSectionFromBlockAndRowIndex(block, 2L);
				assertNotNull("Yard section is NULL", section);
				assertEquals("Section lengths allowed is NOT set as expected",
						SectionLengthsAllowedEnum.EVEN, section.getAcnsnLengthsAllowed());
				assertStackLengthFlags(section, true);

				section = YardSection.findYardSectionFromBlockAndRowIndex(block, 3L);
				assertNotNull("Yard section is NULL", section);
				assertEquals("Section lengths allowed is NOT set as expected",
						SectionLengthsAllowedEnum.EVEN, section.getAcnsnLengthsAllowed());
				assertStackLengthFlags(section, true);
			}
		});
		assertFalse("Failure in transaction", msg.containsMessage());

		fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_FIRST_ROW, 1);
		fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_LAST_ROW, 3);
		fieldChanges.setFieldChange(OverridesField.ACNSN_LENGTHS_ALLOWED, SectionLengthsAllowedEnum.ODD);
		yardBizFacade.createOrUpdateYardSectionsForStackBlock(getTestUser(), mc, _blockGkey, fieldChanges);

		pt = new PersistenceTemplate(userAtYardScope);
		msg = pt.invoke(new CarinaPersistenceCallback()
		{
			protected void doInTransaction()
			{
				StackBlock block = (StackBlock)_hibernateApi.load(StackBlock.class, _blockGkey);

				/*
				 * Rows 1 to 3 should all carry ODD, and the stack flags are checked as for a straddle block.
				 */
				YardSection section = YardSection.findYardSectionFromBlockAndRowIndex(block, 1L);
				assertNotNull("Yard section is NULL", section);
				assertEquals("Section lengths allowed is NOT set as expected",
						SectionLengthsAllowedEnum.ODD, section.getAcnsnLengthsAllowed());
				// With ODD the columns swap roles: columns 1 and 3 must allow all lengths, columns
				// 2 and 4 only the 20 to 35 foot ones.
				assertStackLengthFlags(section, true);

				section = YardSection.findYardSectionFromBlockAndRowIndex(block, 2L);
				assertNotNull("Yard section is NULL", section);
				assertEquals("Section lengths allowed is NOT set as expected",
						SectionLengthsAllowedEnum.ODD, section.getAcnsnLengthsAllowed());
				assertStackLengthFlags(section, true);

				section = YardSection.findYardSectionFromBlockAndRowIndex(block, 3L);
				assertNotNull("Yard section is NULL", section);
				assertEquals("Section lengths allowed is NOT set as expected",
						SectionLengthsAllowedEnum.ODD, section.getAcnsnLengthsAllowed());
				assertStackLengthFlags(section, true);
			}
		});
		assertFalse("Failure in transaction", msg.containsMessage());
	}

	public void testExportedCompiledYardFileElevatedInfo()
	{
		String fcyId = "NYDELE";
		String yardId = "NYDELE";
		String yardName = "NYDELE";
		String yardModelId = "NYDELE";
		String refFileName = "ref_elevated_stack_yard.nyd";

		sessionForCpx11().invokeRunnable(() -> {
			RoutingPoint routingPoint = RoutingPoint.findOrCreateRoutingPoint("NYDTST", "NYDTS");
			Facility fcy = Facility.findOrCreateFacility("NYDELE", "NYDELE", getCpx11(), routingPoint);
			Yard yrd = Yard.findOrCreateYard("NYDELE", "NYDELE", fcy);
			_yrdGkey = yrd.getYrdGkey();
		}).throwIfError();

		ArgoUserContextProvider contextProvider = (ArgoUserContextProvider)PortalApplicationContext.getBean("userContextProvider");
		UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, _yrdGkey, Roastery.getBeanFactory());
		PersistenceTemplate pt = new PersistenceTemplate(userContext);

		MessageCollector msg = pt.invoke(new CarinaPersistenceCallback()
		{
			protected void doInTransaction()
			{
				// Under the yard-scoped context the thread yard is the new yard; the model is
				// attached to it and flushed.
				YardBinModel yrdModel = YardBinModel.findOrCreateYardBinModel(yardModelId, ContextHelper.getThreadYard());
				assertNotNull("Yard Model used in" +
								" the testExportedCompiledYardFilePortCode is Null",
						yrdModel);
				ContextHelper.getThreadYard().setBinModel(yrdModel);
				_hibernateApi.flush();
			}
		});
		assertFalse("Failure in transaction", msg.containsMessage());
		// Create the stack block M17 in the yard's bin model
		msg = pt.invoke(new CarinaPersistenceCallback()
		{
			protected void doInTransaction()
			{
				String sblCode = "M17";
				YardBinModel yrdModel = YardBinModel.findOrCreateYardBinModel(yardModelId, ContextHelper.getThreadYard());
				// Block M17 in that model; its key is kept for the following transactions.
				StackBlock sb = StackBlock.findOrCreateStackBlock(yrdModel, "M17");
				_blockGkey = sb.getAbnGkey();

				assertNotNull(sb);

				_hibernateApi.save(sb);
			}
		});
		assertFalse("Failure in transaction", msg.containsMessage());

		msg = pt.invoke(new CarinaPersistenceCallback()
		{
			protected void doInTransaction()
			{
				//Bin Model part of Yard
				AbstractBin binModelBin = ContextHelper.getThreadYard().getYrdBinModel();
				assertNotNull(binModelBin);
				FieldChanges fc = YardTestUtils.getDefaultAscSectionFieldChanges();
				// The sections get OPPOSITE default door directions on top of the default section
				// settings.
				fc.setFieldChange(OverridesField.ACNSN_DEFAULT_DOOR_DIRECTIONS, SectionDoorDirectionEnum.OPPOSITE);
				StackBlock sb = StackBlock.hydrate(_blockGkey);
				YardTestUtils.createOrUpdateSectionsAndStacks(sb, 1, 30, 1, 8, fc, true);
				HibernateApi.getInstance().flush();
			}
		});

		// Number of rows rebuilt below, one section per row.
		int inNumRows = 20;
		int inNumColumns = 1;
		msg = pt.invoke(new CarinaPersistenceCallback()
		{
			protected void doInTransaction()
			{
				StackBlock sb = StackBlock.hydrate(_blockGkey);
				Long minZindex = sb.getAbnZIndexMin();
				Long maxZindex = sb.getAbnZIndexMax();

				sb.getStkblk40sExtendAscending();

				boolean beforeFirstRowSectionExist = YardSection.findYardSectionFromBlockGkeyAndRowIndex(sb.getAbnGkey(),0L) != null;
				boolean afterLastRowSectionExist = YardSection.findYardSectionFromBlockGkeyAndRowIndex(sb.getAbnGkey(),inNumRows + 1L) != null;
				int rowIndexLowerBound = beforeFirstRowSectionExist ? 1 : 1;
				int rowIndexUpperBound = afterLastRowSectionExist ? (inNumRows + 1) : inNumRows;
				// One slot per row, filled with the section key in row order.
				Serializable[] sectionGkeys = new Serializable[inNumRows];

				List<Serializable> existingStackGkeys = new ArrayList<Serializable>();
				for (int i = 0; i < inNumRows; i++)
				{
					int rowIndex = 1 + i;
					// Rows 1 to 20 are found or created and given the block's z index range.
					YardSection section = YardSection.findOrCreateYardSection(sb, rowIndex, true);
					section.updateZIndexMin(minZindex);
					section.updateZIndexMax(maxZindex);
					_hibernateApi.saveOrUpdate(section);
					// Stacks already under these sections are collected so they can be deleted
					// before the new stacks are made.
					Serializable stackGkeys[] = YardStack.findAllYardStacksOwnedBySection(section.getPrimaryKey());
					if (stackGkeys != null && stackGkeys.length > 0)
					{
						existingStackGkeys.addAll(Arrays.asList(stackGkeys));
					}
					sectionGkeys[i] = section.getPrimaryKey();
				}
				if (!existingStackGkeys.isEmpty())
				{
					// Ancestor rows, which point at bins through BAN_BIN, are batch-deleted first,
					// then the stacks themselves.
					BinAncestor.batchDeleteAncestorsForBins(existingStackGkeys);
					Roastery.getHibernateApi().batchDelete("YardStack", existingStackGkeys.toArray(new Serializable[0]));
				}


				//create eight stacks in each section
				BinType yardStackType = YardStack.findOrCreateYardStackBinType();
				for (Serializable sectionGkey : sectionGkeys)
				{
					YardSection section = (YardSection)_hibernateApi.load(YardSection.class, sectionGkey);
					for (int j = 0; j < 8; j++)
					{
						// Stack at column 1 + j, created with the yard stack bin type.
						YardStack stack = YardStack.createYardStack(section, 1 + j, yardStackType, true);
						// Every stack disallows 45s; the stack at column 2 (j == 1) also disallows
						// 20s.
						stack.setFieldValue(OverridesField.ACNSK_ALLOWS45S, false);
						if (j == 1)
						{
							stack.setFieldValue(OverridesField.ACNSK_ALLOWS20S, false);
							//even rows allow no 40s here
							if (section.getAsnRowIndex() % 2 == 0)
							{
								stack.setFieldValue(OverridesField.ACNSK_ALLOWS40S, false);
							}
							//the second stack starts at z index 2
							stack.setFieldValue(BinField.ABN_VERTICAL_MIN, 0.0D);
							stack.updateZIndexMin(2L);
						}
						else
						{
							stack.setFieldValue(BinField.ABN_VERTICAL_MIN, 0.0D);
							stack.updateZIndexMin(minZindex);
						}
						stack.updateZIndexMax(maxZindex);
						_hibernateApi.saveOrUpdate(stack);
					}
				}
				// Flushes all sections and stacks before the model key is read for the export.
				_hibernateApi.flush();
				YardBinModel yrdModel = YardBinModel.findOrCreateYardBinModel(yardModelId, ContextHelper.getThreadYard());
				_ybmGkey = yrdModel.getAbnGkey();

			}
		});
		assertFalse("Failure in transaction", msg.containsMessage());



		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		IYardBizFacade yardBizFacade = (IYardBizFacade)PortalApplicationContext.getBean("yardBizFacade");
		assertNotNull(_ybmGkey);
		// The facade generates the compiled file from the model key outside any transaction.
		byte[] bytesToWrite = yardBizFacade.generateCompiledYardFileForYardModel(getTestUserContextAtYrd1111(), mc, _ybmGkey);
		assertNotNull(bytesToWrite);
		DatabaseHelper dbHelper = (DatabaseHelper) Roastery.getBean("dbHelper");
		if (dbHelper.databaseType() == DatabaseType.MYSQL) {
			byte[] refBinaryFile = YardBinModelSaTestSuite.this.loadBinaryFileFromClasspath(refFileName);
			assertNotNull(refBinaryFile);
			boolean isBytesSame = Arrays.equals(bytesToWrite, refBinaryFile);
			// On a mismatch the actual bytes are written under the reference name before the
			// assertion fails.
			if (!isBytesSame) {
				YardBinTestUtils.writeFile(bytesToWrite, refFileName);
			}
			assertTrue("Exported Yard File bytes don't match with the ref " + refFileName + " file.", isBytesSame);
		}
	}

  public void testCloneYardStackWithSpecificLengthsAllowed() {
    final String sourceBlockCode = "SOURCE";
    final String destBlockCode = "DEST";

    sessionForYard1111().invokeRunnable(
        () -> {
          // A DEST block left by an earlier run is deleted with true, the flag named wantDbDelete
          // elsewhere in this class.
          StackBlock temp = StackBlock.findStackBlock(destBlockCode);

          if (temp != null) {
            AbstractBin.deleteBinAndOwnedObjects(temp.getAbnGkey(),MessageCollectorFactory.createMessageCollector(),true);
          }
        }
    ).throwIfError();

    sessionForYard1111().invokeRunnable(
        () -> {
          StackBlock sourceBlock = YardTestUtils.findOrCreateStackBlock(sourceBlockCode, YardTestUtils.getDefaultAscBlockFieldChanges());
          YardTestUtils.createOrUpdateSectionsAndStacks(sourceBlock, 1, 1, 1, 2, YardTestUtils.getDefaultAscSectionFieldChanges(), true);
          // The source block's key is kept so later sessions can hydrate it.
          _blockGkey = sourceBlock.getPrimaryKey();
        }
    ).throwIfError();

    sessionForYard1111().invokeRunnable(
        () -> {
          StackBlock sourceBlock = StackBlock.hydrate(_blockGkey);

          YardSection section = YardSection.findYardSectionFromBlockAndRowIndex(sourceBlock, 1L);
          assertNotNull(section);
          // The section is set to ALL while the first stack turns off 40s and 45s, so that stack's
          // flags differ from what its section would give it.
          section.setFieldValue(OverridesField.ACNSN_LENGTHS_ALLOWED, SectionLengthsAllowedEnum.ALL);
          _hibernateApi.update(section);

          YardStack firstStack = YardStack.findYardStackFromSectionAndColumnIndex(section, 1L);
          assertNotNull(firstStack);
          firstStack.setFieldValue(OverridesField.ACNSK_ALLOWS40S, Boolean.FALSE);
          firstStack.setFieldValue(OverridesField.ACNSK_ALLOWS45S, Boolean.FALSE);
          _hibernateApi.update(firstStack);
        }
    ).throwIfError();

    sessionForYard1111().invokeRunnable(
        () -> {
          // Confirms the source stack kept its changed flags before the copy is made.
          StackBlock block = StackBlock.hydrate(_blockGkey);

          YardSection section = YardSection.findYardSectionFromBlockAndRowIndex(block, 1L);
          YardStack stack = YardStack.findYardStackFromSectionAndColumnIndex(section, 1L);
          assertFalse("Cloned yard stack has wrong lengths allowed settings", stack.getAcnskAllows40s());
          assertFalse("Cloned yard stack has wrong lengths allowed settings", stack.getAcnskAllows45s());
        }
    ).throwIfError();

    sessionForYard1111().invokeRunnable(
        () -> {
          MessageCollector mc = MessageCollectorFactory.createMessageCollector();

          FieldChanges fieldChanges = new FieldChanges();
          fieldChanges.setFieldChange(BinField.ABN_NAME, destBlockCode);
          // Deep copy of the source block under the name DEST with the default owned-entity
          // filter; the collector must hold no error.
          new BinCopier().createDeepBinCopy(getTestUserContextAtYrd1111(), _blockGkey, fieldChanges, YardBinOwnedEntitiesFilterFactory.createDefaultFilter(), mc);
          assertTrue(!mc.hasError());
        }).throwIfError();

    sessionForYard1111().invokeRunnable(
        () -> {
          StackBlock destBlock = StackBlock.findStackBlock(destBlockCode);
          assertNotNull(destBlock);
          YardSection destSection = YardSection.findYardSectionFromBlockAndRowIndex(destBlock, 1L);
          assertNotNull(destSection);
          assertTrue(SectionLengthsAllowedEnum.ALL.equals(destSection.getFieldValue(OverridesField.ACNSN_LENGTHS_ALLOWED)));
          YardStack destStack = YardStack.findYardStackFromSectionAndColumnIndex(destSection, 1L);
          assertNotNull(destStack);
          // The copy of stack 1 keeps 40s and 45s off.
          assertFalse("Cloned yard stack has wrong lengths allowed settings", destStack.getAcnskAllows40s());
          assertFalse("Cloned yard stack has wrong lengths allowed settings", destStack.getAcnskAllows45s());

          YardStack anotherDestStack = YardStack.findYardStackFromSectionAndColumnIndex(destSection, 2L);
          assertNotNull(anotherDestStack);
          // Stack 2 was not changed, so every one of its length flags must be true; a null flag
          // fails the check.
          for (final MetafieldId lengthField : YardStack.ALL_LENGTH_FIELDS) {
            Boolean lengthAllowed = (Boolean) anotherDestStack.getFieldValue(lengthField);
            assertTrue(lengthAllowed != null && lengthAllowed);
          }
        }
    ).throwIfError();
  }

  public void testGetYardGeodeticOrientation() {
    Point refPoint1XY = new GeometryFactory().createPoint(new Coordinate(1050, 1414));
    Point refPoint2XY = new GeometryFactory().createPoint(new Coordinate(3003, 2230));
    Point refPoint1LongLat = new GeometryFactory().createPoint(new Coordinate(-118.2085024, 33.75198251));
    Point refPoint2LongLat = new GeometryFactory().createPoint(new Coordinate(-118.2138996, 33.7628013));

    sessionForYard1111().invokeRunnable(
        () -> {
          AbstractBin model = getYrd1111().getYrdBinModel();
          YardBinModel yardBinModel = (YardBinModel) HibernateApi.getInstance().downcast(model, YardBinModel.class);

          // The existing reference points and orientation are saved so the last session can put
          // them back.
          _existingYardMapReferencePoints = YardMapReferencePoint.findYardMapReferencePointsForYardModel(yardBinModel);
          _existingYGO = yardBinModel.getAbnGeodeticAnchorOrientation();

          // Adds two reference points, each pairing a map X/Y point with a longitude/latitude
          // point.
          addRefPoints(yardBinModel,refPoint1XY,refPoint1LongLat,refPoint2XY,refPoint2LongLat);
          _expectedYGO = 270.1507524954626;
          // Stores the expected orientation directly on the model.
          yardBinModel.updateGeodeticAnchorOrientation(_expectedYGO);
        }
    ).throwIfError();

    sessionForYard1111().invokeRunnable(
        () -> {
          AbstractBin model = getYrd1111().getYrdBinModel();
          YardBinModel yardBinModel = (YardBinModel) HibernateApi.getInstance().downcast(model, YardBinModel.class);

            // Read back in a later session, the orientation must be within 0.001 of the stored
            // value.
            _yardGeodeticOrientation = yardBinModel.getYardGeodeticOrientation();

           assertTrue("yardGeodeticOrientation = " + _yardGeodeticOrientation + " is not in the expected range |"
                + _yardGeodeticOrientation + " - 270.15| < 0.001",
            Math.abs(_yardGeodeticOrientation - _expectedYGO) < 0.001);
            // The reference points present at this point are purged before the third read.
            YardTestUtils.purgeYardMapReferencePoints(yardBinModel);
        }
    ).throwIfError();

    sessionForYard1111().invokeRunnable(
        () -> {
          AbstractBin model = getYrd1111().getYrdBinModel();
          YardBinModel yardBinModel = (YardBinModel) HibernateApi.getInstance().downcast(model, YardBinModel.class);

          try {
            // The third read runs after the purge and still expects the same value within 0.001.
            _yardGeodeticOrientation = yardBinModel.getYardGeodeticOrientation();

            assertTrue("yardGeodeticOrientation = " + _yardGeodeticOrientation + " is not in the expected range |"
                + _yardGeodeticOrientation + " - 270.15| < 0.001",
                Math.abs(_yardGeodeticOrientation - _expectedYGO) < 0.001);
          } finally {
            // The saved reference points and orientation are put back even if the assertion fails.
            YardTestUtils.createYardMapReferencePoints(_existingYardMapReferencePoints);
            yardBinModel.updateGeodeticAnchorOrientation(_existingYGO);
          }
        }
    ).throwIfError();
  }


  public void testGetAdjacentBlockLocationForAscBlocks() {
    // Raises YardModelWriter logging to INFO for this test.
    Logger.getLogger(YardModelWriter.class.getName()).setLevel(Level.INFO);

    //Prepare the YRD
    String referenceYardCode = "adjBlk";
    String yardFileName = "testdata/apmtmvii_yard.nyd";
    // Builds a yard from the compiled file without a berth file.
    final YardTestScope yts = initYardWithBinModel(referenceYardCode, yardFileName, false, true, null);

    //Update Yard & Blocks
    ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
    UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());
    PersistenceTemplate pt = new PersistenceTemplate(userContext);
    MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        Yard yard = (Yard) _hibernateApi.load(Yard.class, yts.getYrdGkey());
        YardBinModel binModel = (YardBinModel) HibernateApi.getInstance().downcast(yard.getYrdBinModel(), YardBinModel.class);
        List<AbstractBin> yrdBlocks = binModel.findDescendantsOfBinType(BinType.findBinType("ABM_BLOCK"));
        //Set each stack's polygon to its block's polygon
        for (AbstractBin blockBin : yrdBlocks) {
          List<AbstractBin> stacks = blockBin.findDescendantsOfBinType(BinType.findBinType("ABM_STACK"));
          // Every stack of a block gets the block's whole polygon.
          stacks.forEach(s -> s.updateBinPolygon(blockBin.getAbnPolygon()));
        }
      }
    });
    assertFalse("Failure in transaction", msg.containsMessage());

    //Verify adjacent block location list is populated
    pt = new PersistenceTemplate(userContext);
    msg = pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        Map<AbstractBin, List<AdjacentBlockLocation>> adjacentBlockListMap = new HashMap<>();
        Yard yard = (Yard) _hibernateApi.load(Yard.class, yts.getYrdGkey());
        YardBinModel binModel = (YardBinModel) HibernateApi.getInstance().downcast(yard.getYrdBinModel(), YardBinModel.class);
        List<AbstractBin> yrdBlocks = binModel.findDescendantsOfBinType(BinType.findBinType("ABM_BLOCK"));
        IYardManager yardManager = (IYardManager) Roastery.getBean("yardManager");
        _blockGkeys = new ArrayList<>();
        for (AbstractBin blockBin : yrdBlocks) {
          _blockGkeys.add(blockBin.getAbnGkey());
        }
        for (AbstractBin blockBin : yrdBlocks) {
          AbstractYardBlock block = (AbstractYardBlock) HibernateApi.getInstance().downcast(blockBin, AbstractYardBlock.class);
          // Only blocks with a non-empty list go into the map, so containsKey below also means the
          // block has at least one neighbour.
          List<AdjacentBlockLocation> adjBlockList = yardManager.getAdjacentBlockLocations(binModel, block);
          if (adjBlockList != null && !adjBlockList.isEmpty()) {
            adjacentBlockListMap.put(block, adjBlockList);
          }
        }
        StackBlock sb11 = YardTestUtils.findStackBlock("11");
        StackBlock sb12 = YardTestUtils.findStackBlock("12");
        StackBlock sb13 = YardTestUtils.findStackBlock("13");
        StackBlock sb14 = YardTestUtils.findStackBlock("14");
        List<AdjacentBlockLocation> adjacentBlockLocationList = null;

        // Test for Block-11
        TestCase.assertTrue("Block11 is not found in the AdjacentBlockLocation list", adjacentBlockListMap.containsKey(sb11));
        // Block 11 has exactly one location, which names 11 as its own block and 12 as the
        // adjacent one.
        TestCase.assertEquals("Block11 has more/less than 1 adjacent blocks", adjacentBlockListMap.get(sb11).size(), 1);
        adjacentBlockLocationList = adjacentBlockListMap.get(sb11);
        AdjacentBlockLocation adjBlkLocForBlk11 = adjacentBlockLocationList.get(0);
        TestCase.assertEquals("AdjacentBlockLocation's Adjacent block is not Block11 ", adjBlkLocForBlk11.getAjlBlock(), sb11);
        TestCase.assertEquals("Block11 is not adjacent to Block12", adjBlkLocForBlk11.getAjlAdjacentBlock(), sb12);

        // Test for Block-12
        TestCase.assertTrue("Block12 is not found in the AdjacentBlockLocation list", adjacentBlockListMap.containsKey(sb12));
        // Block 12 has two locations, one naming 11 and one naming 13 as the adjacent block; their
        // order in the list is not assumed.
        TestCase.assertEquals("Block12 has more/less than 2 adjacent blocks", adjacentBlockListMap.get(sb12).size(), 2);
        adjacentBlockLocationList = adjacentBlockListMap.get(sb12);
        AdjacentBlockLocation adjBlkLoc1 = adjacentBlockLocationList.get(0);
        AdjacentBlockLocation adjBlkLoc2 = adjacentBlockLocationList.get(1);
        TestCase.assertEquals("AdjacentBlockLocation's Adjacent block 1 is not Block12", adjBlkLoc1.getAjlBlock(), sb12);
        TestCase.assertEquals("AdjacentBlockLocation's Adjacent block 2 is not Block12", adjBlkLoc2.getAjlBlock(), sb12);
        boolean isAdjBlock11 = false;
        boolean isAdjBlock13 = false;
        for (AdjacentBlockLocation adjBlkLoc : adjacentBlockLocationList) {
          if (sb11.equals(adjBlkLoc.getAjlAdjacentBlock())) {
            isAdjBlock11 = true;
          }
          if (sb13.equals(adjBlkLoc.getAjlAdjacentBlock())) {
            isAdjBlock13 = true;
          }
        }
        TestCase.assertTrue("Block12 is not adjacent to Block11", isAdjBlock11);
        TestCase.assertTrue("Block12 is not adjacent to Block13", isAdjBlock13);
      }
    });
    assertFalse("Failure in transaction", msg.containsMessage());
    
    //The adjacent blocks should be removed
    pt = new PersistenceTemplate(userContext);
    msg = pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        // The assertion expects no active AdjacentBlockLocation rows for these blocks, so
        // computing the locations above did not leave active records.
        TestCase.assertEquals("AdjacentBlockLocation is not empty",
                              0, findAdjacentBlockLocation(_blockGkeys));
      }

    });
    assertFalse("Failure in transaction", msg.containsMessage());
  }

  public void testYardModelWriterCreatesAdjacentBlockLocation() {
    Logger.getLogger(YardModelWriter.class.getName()).setLevel(Level.INFO);
    Logger.getLogger(YardManagerPea.class.getName()).setLevel(Level.INFO);
    //Prepare the YRD
    String referenceYardCode = "adjWrite";
    String yardFileName = "testdata/apmtmvii_yard.nyd";
    final YardTestScope yts = initYardWithBinModel(referenceYardCode, yardFileName, false, true, null);

    //Collect the yard model and block keys
    ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
    UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());
    PersistenceTemplate pt = new PersistenceTemplate(userContext);
    MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        Map<AbstractBin, List<AdjacentBlockLocation>> adjacentBlockListMap = new HashMap<>();
        Yard yard = (Yard) _hibernateApi.load(Yard.class, yts.getYrdGkey());
        YardBinModel binModel = (YardBinModel) HibernateApi.getInstance().downcast(yard.getYrdBinModel(), YardBinModel.class);
        // The model key is kept for the facade call made outside the transaction.
        _sourceModelGkey = binModel.getAbnGkey();
        List<AbstractBin> yrdBlocks = binModel.findDescendantsOfBinType(BinType.findBinType("ABM_BLOCK"));
        IYardManager yardManager = (IYardManager) Roastery.getBean("yardManager");
        _blockGkeys = new ArrayList<>();
        for (AbstractBin blockBin : yrdBlocks) {
          _blockGkeys.add(blockBin.getAbnGkey());
        }
      }
    });
    assertFalse("Failure in transaction", msg.containsMessage());

    //The adjacent blocks should be removed
    pt = new PersistenceTemplate(userContext);
    msg = pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        // Before the compiled file is generated, no active adjacent block location exists for
        // these blocks.
        TestCase.assertEquals("AdjacentBlockLocation is not empty",
            0, findAdjacentBlockLocation(_blockGkeys));
      }
    });
    assertFalse("Failure in transaction", msg.containsMessage());

    //Invoke YardBizFacade method to generate the compiled XPS yard file.
    MessageCollector mc = MessageCollectorFactory.createMessageCollector();
    IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
    // The compiled file is generated with the context for the fixture yard while the model belongs
    // to the new yard.
    byte[] bytesToWrite = yardBizFacade.generateCompiledYardFileForYardModel(getTestUserContextAtYrd1111(), mc, _sourceModelGkey);
    assertNotNull(bytesToWrite);

    //Flush to database
    pt = new PersistenceTemplate(userContext);
    msg = pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        // An empty transaction whose flush runs before the count is read again.
        _hibernateApi.flush();
      }
    });
    assertFalse("Failure in transaction", msg.containsMessage());

    //The adjacent blocks should still be absent after generating the yard file
    pt = new PersistenceTemplate(userContext);
    msg = pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        // After the file is generated the count of active locations must still be 0.
        TestCase.assertEquals("AdjacentBlockLocation is not empty",
            0, findAdjacentBlockLocation(_blockGkeys));
      }

    });
    assertFalse("Failure in transaction", msg.containsMessage());

    //Write the compiled yard file
    YardBinTestUtils.writeFile(bytesToWrite, "apmtmvii_yard.nyd");
  }

  public void testReGenarateGeometriesAndValidateYardmodelForNoYardStacksInYard() {
    // TRACE logging for YardManagerPea during this test.
    LogUtils.setLogLevel(YardManagerPea.class, Level.TRACE);
    // One-element arrays carry keys out of the lambdas.
    final Serializable[] yrdMdlGkey = new Serializable[1];
    final Serializable[] stackBlockGkey = new Serializable[1];
    final String stackBlockName = "TSTBLK";
    sessionForYard1141().invokeRunnable(
        () -> {
          AbstractBin model = getYrd1141().getYrdBinModel();
          YardBinModel yardModel = (YardBinModel) _hibernateApi.downcast(model, YardBinModel.class);
          yrdMdlGkey[0] = yardModel.getAbnGkey();
          FieldChanges fieldChanges = new FieldChanges();
          StackBlock ascBlock = YardTestUtils.findOrCreateStackBlock(stackBlockName, YardTestUtils.getDefaultAscBlockFieldChanges());
          assertNotNull("TSTBLK block not found", ascBlock);
          stackBlockGkey[0] = ascBlock.getPrimaryKey();
        }
    ).throwIfError();
    sessionForYard1141().invokeRunnable(
        () -> {
          StackBlock ascBlock = (StackBlock) _hibernateApi.load(StackBlock.class, stackBlockGkey[0]);
          assertNotNull(ascBlock);
          // Default geometries are set while the block has no sections yet.
          getYardManager().setDefaultGeometriesForStackBlock(ascBlock);
        }
    ).throwIfError();
    final MessageCollector messageCollector = sessionForYard1141().invokeRunnable(
        () -> {
          StackBlock ascBlock = (StackBlock) _hibernateApi.load(StackBlock.class, stackBlockGkey[0]);
          assertNotNull(ascBlock);
          // Creates a section at row 1 and no stack under it.
          YardSection section = YardSection.findOrCreateYardSection(ascBlock, 1L, true);

        }
    ).throwIfError().getMessageCollector();
    // Creating the section must not produce an unchecked-exception validation message.
    assertFalse(messageCollector.containsMessage(AllOtherFrameworkPropertyKeys.VALIDATION__INTERCEPTION__UNCHECKED_EXCEPTION));
   
    MessageCollector messageCollectorDirectSetDefaultGeom = sessionForYard1141().invokeRunnable(
        () -> {
          StackBlock ascBlock = (StackBlock) _hibernateApi.load(StackBlock.class, stackBlockGkey[0]);
          assertNotNull(ascBlock);
          // Default geometries are set a second time, now with a section that has no stack.
          getYardManager().setDefaultGeometriesForStackBlock(ascBlock);
        }
    ).throwIfError().getMessageCollector();
    assertFalse(messageCollectorDirectSetDefaultGeom.containsMessage(AllOtherFrameworkPropertyKeys.VALIDATION__INTERCEPTION__UNCHECKED_EXCEPTION));
   
    sessionForYard1141().invokeRunnable(
        () -> {
          StackBlock ascBlock = (StackBlock) _hibernateApi.load(StackBlock.class, stackBlockGkey[0]);
          assertNotNull("StackBlock is null", ascBlock);
          assertNotNull("StackBlock polygon is null", ascBlock.getAbnPolygon());
          // The block polygon must exist and hold at least one point.
          assertFalse("StackBlock polygon has empty point", ascBlock.getAbnPolygon().isEmpty());
        }
    ).throwIfError();
    MessageCollector validateYardMsg = MessageCollectorFactory.createMessageCollector();
    // Only the collector matters here: the readiness check must report SECTION_HAS_NO_STACK for
    // the section created without stacks.
    getYardBizFacade().yardBinModelIsReadyForXps(getTestUserContextAtYrd1141(), validateYardMsg,
                                                                                  yrdMdlGkey[0]).booleanValue();
    assertTrue(validateYardMsg.containsMessage(YardPropertyKeys.SECTION_HAS_NO_STACK));
  }

    public void testStackPolygonForStackWithSectionPhysicalLength40() {
        LogUtils.setLogLevel(YardManagerPea.class, Level.TRACE);

        final Serializable[] yrdMdlGkey = new Serializable[1];
        final Serializable[] stackBlockGkey = new Serializable[1];
        final Serializable[] stackGkey = new Serializable[1];

        final String stackBlockName = "NIKI";

        sessionForYard1141().invokeRunnable(() -> {

            AbstractBin model = getYrd1141().getYrdBinModel();
            YardBinModel yardModel = (YardBinModel) _hibernateApi.downcast(model, YardBinModel.class);
            yrdMdlGkey[0] = yardModel.getAbnGkey();

            FieldChanges fieldChanges = new FieldChanges();

            StackBlock ascBlock =
                    YardTestUtils.findOrCreateStackBlock(stackBlockName, YardTestUtils.getDefaultAscBlockFieldChanges());
            assertNotNull("NIKI block not found", ascBlock);
            stackBlockGkey[0] = ascBlock.getPrimaryKey();

            YardSection yardSection = YardSection.findOrCreateYardSection(ascBlock, 1L, true);
            // The section length is set to the 40-foot length in centimetres defined on
            // YardBinModel.
            yardSection.setYrdsctnSectionLengthCm(YardBinModel.SECTION_LENGTH_40_FEET_IN_CM);

            // One stack at column 1 in that section.
            YardStack yardStack = YardStack.createYardStack(yardSection, 1L);
            assertNotNull("YardStack not found", yardStack);
            stackGkey[0] = yardStack.getPrimaryKey();
        }).throwIfError();

        sessionForYard1141().invokeRunnable(() -> {
            StackBlock ascBlock = (StackBlock) _hibernateApi.load(StackBlock.class, stackBlockGkey[0]);
            assertNotNull(ascBlock);
            // Default geometries are generated for the block and its section and stack.
            getYardManager().setDefaultGeometriesForStackBlock(ascBlock);

        }).throwIfError();

        sessionForYard1141().invokeRunnable(() -> {
            StackBlock ascBlock = (StackBlock) _hibernateApi.load(StackBlock.class, stackBlockGkey[0]);
            assertNotNull("StackBlock is null", ascBlock);
            assertNotNull("StackBlock polygon is null", ascBlock.getAbnPolygon());
            YardStack yardStack = (YardStack) _hibernateApi.load(YardStack.class, stackGkey[0]);

            assertNotNull("YardStack is null", yardStack);
            // A polygon must be computable for a 40-foot container in the stack.
            Polygon polygonStack = YardInventorySpatialUtils
                    .calculatePolygonCmForYardStackAndCntrLength(yardStack, EquipNominalLengthEnum.NOM40);
            assertNotNull("Polygon is null", polygonStack);
        }).throwIfError();
    }

    /*
    With a transtainer block and a transfer zone block as prestage locations of one prestage group,
    only the transfer zone block gets a transfer zone association with the track plan.
     */
    public void testCreateTrackPlanTzAsscForRemainingPreStageLocs() {
        final String psgName = "KRK";
        final String stackBlockCode = "S32381";
        final String tzBlockCode = "T32381";
        final String trackPlanCode = "TP3231";
        try {
            sessionForYard1111().invokeRunnable(() -> {
                AbstractBin model = getYrd1111().getYrdBinModel();
                YardBinModel yardModel = (YardBinModel) _hibernateApi.downcast(model, YardBinModel.class);
                _ybmGkey = (Serializable) yardModel.getPrimaryKey();
                //create Stack Block
                StackBlock sBlock = StackBlock.findOrCreateStackBlock(yardModel, stackBlockCode);
                sBlock.setAyblkBlockType(YardBlockTypeEnum.TRANSTAINER);
                // The transtainer block's key is kept; the transfer zone block is only referenced
                // in this session.
                _blockGkey = sBlock.getAbnGkey();
                //create Transfer Zone Block
                StackBlock tzBlock = StackBlock.findOrCreateStackBlock(yardModel, tzBlockCode);
                tzBlock.setAyblkBlockType(YardBlockTypeEnum.TRANSFER_ZONE_TRANSTAINER);
                tzBlock.getAbnGkey();
                // Create a Track Plan, generate Bin Ancestors should contains a Bin Pair with Bin Level of 2
                TrackPlan tPlan = TrackPlan.findOrCreateTrackPlan(yardModel, trackPlanCode);
                _trackPlanGkey = tPlan.getAbnGkey();
                tPlan.generateBinAncestors();
                Object binLevel = tPlan.getFieldValue(BinField.ABN_BIN_LEVEL);
                assertEquals(Long.valueOf(2), binLevel);
                //create 1 PrestageGroup
                PrestageGroup psg = PrestageGroup.findOrCreatePrestageGroup(tPlan, psgName);
                _psgGkey = (Serializable) psg.getPsgGkey();
                PrestageLocation.updateOrCreatePrestageLocation(psg, sBlock, null);//Transtainer block P stage
                PrestageLocation.updateOrCreatePrestageLocation(psg, tzBlock, null);//Transfer Zone block P stage
                // Creates the missing transfer zone associations for the model's track plans and
                // prestage locations; only the transfer zone block gets one, so the returned set
                // must hold one entry.
                Set<String> createdMissingTrackPlanTzAssc = YardBinModel.createTrackPlanTzAsscForRemainingPreStageLocs(_ybmGkey);

                assertTrue(TransferZoneAssociation.existsTransferZoneAssociation(tPlan, tzBlock));
                assertFalse(TransferZoneAssociation.existsTransferZoneAssociation(tPlan, sBlock));
                assertEquals(1, createdMissingTrackPlanTzAssc.size());
            }).throwIfError();
        } finally { // delete misc created entities in test.
            MessageCollector mc = MessageCollectorFactory.createMessageCollector();
            // The finally block deletes the track plan and what it owns through the facade with
            // false as the last argument, even when the session failed.
            List<HibernatingObjRef> binModelObjRefsForDelete = getYardBizFacade().getBinObjRefsInDeleteOrder(getTestUserContext(), mc, _trackPlanGkey);
            getYardBizFacade().deleteBinModelObjsInOrder(getTestUserContext(), mc, binModelObjRefsForDelete, false);
            failOnSevereError(mc, "Yard Model is NOT completely deleted, error while deleting Yard Bin Model");
        }
    }

    public void testGraphPathMatrixLifecycleService() {
        try {
            // A test license is installed before the run and the development license is restored
            // in finally.
            LicensingTestUtils.forceUpdateLicense(UserContextUtils.getSystemUserContext(),
                    "<?xml version=\"1.0\" encoding=\"UTF-8\"?><license>  <licensee>UnitTesters, Inc.</licensee>  <email>info@licensee.example</email>  <phone>555-0100</phone>  <product>N4 Marine</product>  <feature name=\"AUTOMATION\" expires=\"NEVER\" />  <feature name=\"WORKFLOW\" expires=\"NEVER\" />  <scopeName1>OPR1</scopeName1>  <scopeName2>CPX11</scopeName2>  <scopeName3>FCY111</scopeName3>  <buildNumber>1.8.1</buildNumber></license>");
            // Array holding a list so lambdas can hand the model from one session to the next.
            final java.util.ArrayList<YardBinModel>[] yardTest = new java.util.ArrayList[]{new java.util.ArrayList<>()};

            LogUtils.setLogLevel("com.talbero.yard.portal.service", Level.INFO);

            sessionForYard1111().invokeRunnable(() -> {
                YardBinModel yardModel = (YardBinModel) HibernateApi.getInstance().downcast(ContextHelper.getThreadYard().getYrdBinModel(), YardBinModel.class);
                Graph.findOrCreateGraph(yardModel, "PRIMARY");
                // The owning yard is marked READY for XPS import.
                yardModel.getYrdmdlOwningYard().setYrdXpsImportState(XpsImportStateEnum.READY);
                yardTest[0].add(yardModel);
            }).throwIfError();

            sessionForYard1111().invokeRunnable(() -> {
                assertEquals("List size is - " + yardTest[0].size(), 1, yardTest[0].size());
                // The PRIMARY graph is dropped from the cache in its own session.
                getIGraphPathMatrixManager().dropGraph(yardTest[0].get(0), "PRIMARY");
            }).throwIfError();

            sessionForYard1111().invokeRunnable(() -> {
                assertEquals("List size is - " + yardTest[0].size(), 1, yardTest[0].size());
                boolean isGraphPathCachedForCurrentYard = getIGraphPathMatrixManager().graphInCache(yardTest[0].get(0), "PRIMARY");
                // The graph must no longer be in the cache after the drop.
                assertFalse("Graph Path is Cached for the yard - ", isGraphPathCachedForCurrentYard);
            }).throwIfError();

            sessionForYard1111().invokeRunnable(() -> {
                DefaultServerConfig config = new DefaultServerConfig(ServerModeEnum.STANDALONE_FACELESS);
                GraphPathMatrixLifecycleService graphPathMatrixLifecycleService = (GraphPathMatrixLifecycleService) PortalApplicationContext.getBean("graphPathMatrixLifecycleService");
                // Initializing the lifecycle service in STANDALONE_FACELESS mode must put the
                // graph back in the cache, as the next session checks.
                graphPathMatrixLifecycleService.initialize(config);
            }).throwIfError();

            sessionForYard1111().invokeRunnable(() -> {
                boolean isGraphPathCachedForCurrentYard = getIGraphPathMatrixManager().graphInCache(yardTest[0].get(0), "PRIMARY");
                assertTrue("Graph Path is not Cached for the yard - ", isGraphPathCachedForCurrentYard);
            }).throwIfError();

        } finally {
            LicensingTestUtils.revertSystemToDevLicense();
        }
    }

    private IGraphPathMatrixManager getIGraphPathMatrixManager() {
        // Looks up the bean on every call; nothing is cached here.
        return (IGraphPathMatrixManager) Roastery.getBean("graphPathMatrixManager");
    }

    /**
     * Counts active AdjacentBlockLocation rows whose block key is in the given list; returns 0
     * when none match.
     */
    private int findAdjacentBlockLocation(List<Serializable> inBlockKeyList) {
        //Setup domain query to find AdjacentBlockLocations that match these AdjTSOBlocks
        DomainQuery dq = QueryUtils.createDomainQuery("AdjacentBlockLocation").addDqPredicate(PredicateFactory
                .in(YardField.AJL_BLOCK, inBlockKeyList));

        //We only care about active AdjacentBlockLocations
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

        return Roastery.getHibernateApi().findPrimaryKeysByDomainQuery(dq).length;
    }

    /** Creates two map reference points for the given yard bin model. */
    private void addRefPoints(YardBinModel inYbm, Point inXY1, Point inLongLat1, Point inXY2, Point inLongLat2) {
        // Builds two reference points, each pairing map X/Y from one point with spatial X/Y from
        // another, both owned by the given model, and stores them in one call.
        List<YardMapReferencePoint> yardMapReferencePoints = new ArrayList<YardMapReferencePoint>();

        YardMapReferencePoint refPoint1 = new YardMapReferencePoint();
        refPoint1.setYmrpBinModel(inYbm);
        refPoint1.setYmrpMapXCoord(inXY1.getX());
        refPoint1.setYmrpMapYCoord(inXY1.getY());
        refPoint1.setYmrpSpatialXCoord(inLongLat1.getX());
        refPoint1.setYmrpSpatialYCoord(inLongLat1.getY());

        yardMapReferencePoints.add(refPoint1);

        YardMapReferencePoint refPoint2 = new YardMapReferencePoint();
        refPoint2.setYmrpBinModel(inYbm);
        refPoint2.setYmrpMapXCoord(inXY2.getX());
        refPoint2.setYmrpMapYCoord(inXY2.getY());
        refPoint2.setYmrpSpatialXCoord(inLongLat2.getX());
        refPoint2.setYmrpSpatialYCoord(inLongLat2.getY());

        yardMapReferencePoints.add(refPoint2);

        YardTestUtils.createYardMapReferencePoints(yardMapReferencePoints);

    }

    private void assertStackLengthFlags(YardSection inSection, boolean inIsStraddleBlock) {
        // The section's setting decides which flag pattern every stack of that section must show.
        SectionLengthsAllowedEnum sectionLengthsAllowedEnum = (SectionLengthsAllowedEnum) inSection.getAcnsnLengthsAllowed();
        Long rowIndex = inSection.getAsnRowIndex();
        Serializable[] stacks = YardStack.findAllYardStacksOwnedBySection((Serializable) inSection.getAbnGkey());
        // null, ALL and ANY all require every length to be allowed on every stack.
        if ((sectionLengthsAllowedEnum == null) || (SectionLengthsAllowedEnum.ALL.equals(sectionLengthsAllowedEnum))
                || (SectionLengthsAllowedEnum.ANY.equals(sectionLengthsAllowedEnum))) {
            for (Serializable stackGkey : stacks) {
                final YardStack stack = (YardStack) _hibernateApi.load(YardStack.class, stackGkey);
                assertTrue("Lengths allowed is set to " + sectionLengthsAllowedEnum
                        + " for a section with row index " + rowIndex + "; but stack with column index "
                        + stack.getAstColIndex() + " does not have length flags set properly", allowsAllLengths(stack));
            }
        } else if (SectionLengthsAllowedEnum.ONLY_20.equals(sectionLengthsAllowedEnum)) {
            for (Serializable stackGkey : stacks) {
                final YardStack stack = (YardStack) _hibernateApi.load(YardStack.class, stackGkey);
                assertTrue("Lengths allowed is set to " + sectionLengthsAllowedEnum
                        + " for a section with row index " + rowIndex + "; but stack with column index "
                        + stack.getAstColIndex() + " does not have length flags set properly", allows20s(stack));
                assertTrue("Lengths allowed is set to " + sectionLengthsAllowedEnum
                        + " for a section with row index " + rowIndex + "; but stack with column index "
                        + stack.getAstColIndex() + " does not have length flags set properly", no40sAllowed(stack));
            }
        } else if (SectionLengthsAllowedEnum.ONLY_40_45.equals(sectionLengthsAllowedEnum)) {
            for (Serializable stackGkey : stacks) {
                final YardStack stack = (YardStack) _hibernateApi.load(YardStack.class, stackGkey);
                assertTrue("Lengths allowed is set to " + sectionLengthsAllowedEnum
                        + " for a section with row index " + rowIndex + "; but stack with column index "
                        + stack.getAstColIndex() + " does not have length flags set properly", allows40s(stack));
                assertTrue("Lengths allowed is set to " + sectionLengthsAllowedEnum
                        + " for a section with row index " + rowIndex + "; but stack with column index "
                        + stack.getAstColIndex() + " does not have length flags set properly", no20sAllowed(stack));
            }
        } else if (SectionLengthsAllowedEnum.EVEN.equals(sectionLengthsAllowedEnum)) {
            // Parity starts from the section's row index and, for a straddle block, is replaced
            // per stack by column parity. For example, row 3 of a transtainer block is odd, so
            // every stack there must allow only the 20 to 35 foot lengths.
            boolean isLogicalPosEven = rowIndex % 2 == 0;
            for (Serializable stackGkey : stacks) {
                final YardStack stack = (YardStack) _hibernateApi.load(YardStack.class, stackGkey);

                // For a straddle block, column 4 counts as even and must allow all lengths, while
                // column 3 must allow only the shorter ones.
                isLogicalPosEven = inIsStraddleBlock ? stack.getAstColIndex() % 2 == 0 : isLogicalPosEven;
                if (isLogicalPosEven) {
                    //Even stacks have ALL container lengths allowed
                    assertTrue("Lengths allowed is set to " + sectionLengthsAllowedEnum
                            + " for a section with row index " + rowIndex + "; but stack with column index "
                            + stack.getAstColIndex() + " does not have length flags set properly", allowsAllLengths(stack));
                } else {
                    //Other stacks allow only the 20 to 35 foot lengths
                    assertTrue("Lengths allowed is set to " + sectionLengthsAllowedEnum
                            + " for a section with row index " + rowIndex + "; but stack with column index "
                            + stack.getAstColIndex() + " does not have length flags set properly", allows20s(stack));
                    assertTrue("Lengths allowed is set to " + sectionLengthsAllowedEnum
                            + " for a section with row index " + rowIndex + "; but stack with column index "
                            + stack.getAstColIndex() + " does not have length flags set properly", no40sAllowed(stack));
                }
            }
        } else if (SectionLengthsAllowedEnum.ODD.equals(sectionLengthsAllowedEnum)) {
            // Mirror of the EVEN case: an odd row, or an odd column on a straddle block, must
            // allow all lengths.
            boolean isLogicalPosOdd = rowIndex % 2 != 0;
            for (Serializable stackGkey : stacks) {
                final YardStack stack = (YardStack) _hibernateApi.load(YardStack.class, stackGkey);

                isLogicalPosOdd = inIsStraddleBlock ? stack.getAstColIndex() % 2 != 0 : isLogicalPosOdd;
                if (isLogicalPosOdd) {
                    //Odd stacks have ALL container lengths allowed
                    assertTrue("Lengths allowed is set to " + sectionLengthsAllowedEnum
                            + " for a section with row index " + rowIndex + "; but stack with column index "
                            + stack.getAstColIndex() + " does not have length flags set properly", allowsAllLengths(stack));
                } else {
                    //Other stacks allow only the 20 to 35 foot lengths
                    assertTrue("Lengths allowed is set to " + sectionLengthsAllowedEnum
                            + " for a section with row index " + rowIndex + "; but stack with column index "
                            + stack.getAstColIndex() + " does not have length flags set properly", allows20s(stack));
                    assertTrue("Lengths allowed is set to " + sectionLengthsAllowedEnum
                            + " for a section with row index " + rowIndex + "; but stack with column index "
                            + stack.getAstColIndex() + " does not have length flags set properly", no40sAllowed(stack));
                }
            }
        }
    }

    /**
     * All eight flags, from 20 to 53 feet, must be true; a null flag counts as false.
     */
    private boolean allowsAllLengths(YardStack inYardStack) {
        return booleanTrue(inYardStack.getAcnskAllows20s())
                && booleanTrue(inYardStack.getAcnskAllows24s())
                && booleanTrue(inYardStack.getAcnskAllows30s())
                && booleanTrue(inYardStack.getAcnskAllows35s())
                && booleanTrue(inYardStack.getAcnskAllows40s())
                && booleanTrue(inYardStack.getAcnskAllows45s())
                && booleanTrue(inYardStack.getAcnskAllows48s())
                && booleanTrue(inYardStack.getAcnskAllows53s());
    }

    /**
     * The four short lengths, 20, 24, 30 and 35, must all be true.
     */
    private boolean allows20s(YardStack inYardStack) {
        return booleanTrue(inYardStack.getAcnskAllows20s())
                && booleanTrue(inYardStack.getAcnskAllows24s())
                && booleanTrue(inYardStack.getAcnskAllows30s())
                && booleanTrue(inYardStack.getAcnskAllows35s());
    }

    /**
     * True only when none of the four short flags is true; a null flag counts as not allowed.
     */
    private boolean no20sAllowed(YardStack inYardStack) {
        return !booleanTrue(inYardStack.getAcnskAllows20s())
                && !booleanTrue(inYardStack.getAcnskAllows24s())
                && !booleanTrue(inYardStack.getAcnskAllows30s())
                && !booleanTrue(inYardStack.getAcnskAllows35s());
    }

    /**
     * The four long lengths, 40, 45, 48 and 53, must all be true.
     */
    private boolean allows40s(YardStack inYardStack) {
        return booleanTrue(inYardStack.getAcnskAllows40s())
                && booleanTrue(inYardStack.getAcnskAllows45s())
                && booleanTrue(inYardStack.getAcnskAllows48s())
                && booleanTrue(inYardStack.getAcnskAllows53s());
    }

    /**
     * True only when none of the four long flags is true; a null flag counts as not allowed.
     */
    private boolean no40sAllowed(YardStack inYardStack) {
        return !booleanTrue(inYardStack.getAcnskAllows40s())
                && !booleanTrue(inYardStack.getAcnskAllows45s())
                && !booleanTrue(inYardStack.getAcnskAllows48s())
                && !booleanTrue(inYardStack.getAcnskAllows53s());
    }

    /** This is a null tolerant version of booleanValue() */
    private boolean booleanTrue(Boolean inValue) {
        return inValue != null && inValue.booleanValue();
    }

    /**
     * Delete the non-stack blocks with the given block code under the given parent bin.
     */
    protected void deleteNonStackBlocks(@NotNull String inBlockName, @NotNull Long inAbnGkey) {
        // Deletes by query, matching both the parent bin key and the block code, without loading
        // the entities first.
        DomainQuery dq = QueryUtils.createDomainQuery("NonStackBlock")
                .addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, inAbnGkey))
                .addDqPredicate(PredicateFactory.eq(AbstractBlock.getBlockCodeMetaFieldId(), inBlockName));

        HibernateApi.getInstance().deleteByDomainQuery(dq);
    }

    private Geometry getDefaultPolygon() {
        GeometryFactory gf = new GeometryFactory();
        // A 10 × 10 square from (10, 10) to (20, 20); the first point is repeated to close the
        // ring, as JTS requires.
        Geometry polygon = gf.createPolygon(
                gf.createLinearRing(new Coordinate[]{
                        new Coordinate(10, 10),
                        new Coordinate(10, 20),
                        new Coordinate(20, 20),
                        new Coordinate(20, 10),
                        new Coordinate(10, 10)}),
                null
        );
        return polygon;
    }

    private static IYardManager getYardManager() {
        // Looks up the bean on every call.
        return (IYardManager) Roastery.getBean("yardManager");
    }

    private static IYardBizFacade getYardBizFacade() {
        // Looks up the facade bean on every call.
        return (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
    }
}
