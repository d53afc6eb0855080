/*
 * Integration tests that call the yard business-facade REST resources through an in-process
 * RestTester and check their XML or plain-text replies. setUp makes yard 1111 the facility's one
 * ACTIVE yard, builds its bin model from the compiled yard bytes when it has none, anchors it and
 * adds fake polygons when a probe stack lacks one, and prepares two CHEs in yard 1131. The bin
 * tests build fixtures (a square stack block, a track plan with rail track and located railcar,
 * origin transforms, a crane track), request a bin tree and walk its first block, section and
 * stack. Most helpers open and close their own Hibernate sessions;
 * createSimpleStackBlockAndOwnedBins runs inside the caller's.
 */
package com.talbero.yard.rest.resources;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoRailManager;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.IArgoYardTestUtils;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.CheKindEnum;
import com.talbero.argo.business.atoms.CheOperatingModeEnum;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.business.xps.model.CheZone;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.test.RestTester;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.rest.RESTUtils;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.util.JTSUtils;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.YardField;
import com.talbero.yard.business.YardBizFacade;
import com.talbero.yard.business.YardTestUtils;
import com.talbero.yard.business.model.BaseYardTestCase;
import com.talbero.yard.business.model.CraneTrack;
import com.talbero.yard.business.model.PrestageGroup;
import com.talbero.yard.business.model.PrestageLocation;
import com.talbero.yard.business.model.RailTrack;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.TrackPlan;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardBinTestUtils;
import com.talbero.yard.business.model.YardModelReader;
import com.talbero.yard.business.model.YardOriginTransform;
import com.talbero.yard.business.model.YardStack;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.rest.beans.Bins;
import com.talbero.yard.rest.beans.BlockType;
import com.talbero.yard.rest.beans.ModelType;
import com.talbero.yard.rest.beans.NodeFieldOnly;
import com.talbero.yard.rest.beans.SectionType;
import com.talbero.yard.rest.beans.StackType;
import com.talbero.yard.rest.beans.Units;
import com.sun.jersey.api.client.WebResource;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;

import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MediaType;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class YardBizFacadeResourceSaTestSuite extends BaseYardTestCase {

  /**
   * JAXB context path used to unmarshal every XML reply in this suite; JAXBContext.newInstance
   * resolves it through the ObjectFactory or jaxb.index of that package, so bean classes outside
   * it cannot be read here.
   */
  private static final String REST_BEAN_PACKAGE = "com.talbero.yard.rest.beans";
  /**
   * Passed to the RestTester constructor in setUp as its list of resource packages.
   */
  private static final String YARD_REST_PACKAGE = "com.talbero.yard.rest.resources";

  private RestTester _tester;
  /**
   * Gkey of yard 1111, copied out in setUp so the bin model can be built and attached after the
   * session that read it has closed.
   */
  private Long _yardKey;
  /**
   * Scope ids of yard 1111 read in setUp and sent as operatorId, complexId, facilityId and yardId
   * on the bins and model-name requests; the assignCheRange messages below embed OPR1 and CPX11,
   * so these ids must have those values for testAssignCheRange to pass.
   */
  private String _operatorId;
  private String _complexId;
  private String _facilityId;
  private String _yardId;
  /**
   * Ids from yard 1131, used only by testAssignCheRange; RES_INVALID_YARD_MSG embeds FCY113, which
   * must equal _fcyId113.
   */
  private String _fcyId113;
  private String _yrdId1131;
  private static final String CRANE_TRACK_NAME = "CT5";
  private static final String CRANE_TRACK_ORIGIN_ID = "TCTO";
  private static final String RAIL_CAR_ID = "RC5";
  private static final String RAIL_TRACK_NAME = "RT5";
  private static final String RAIL_PLATFORM_LABEL = "A";
  private static final String TRACK_PLAN_NAME = "TP5";
  /**
   * Contains RAIL_CAR_ID and RAIL_PLATFORM_LABEL as literal text rather than by reference, so
   * renaming either constant needs this string edited as well.
   */
  private static final String RAIL_CAR_REF_ID = "R.YRD1111:RC5.A.1.1";
  /**
   * These evaluate to RC5.A and RC5.A11, the names the geodetic-info reply must carry; the
   * intersecting-bins reply is instead checked against RC5.1 and RC5.1B1 in
   * assertRailPoint1CoordinatesForGetYardModelBinsIntersectingLatLongCircle.
   */
  private static final String RAIL_CAR_PLATFORM_NAME = RAIL_CAR_ID + '.' + RAIL_PLATFORM_LABEL;
  private static final String RAIL_CAR_SLOT_NAME = RAIL_CAR_PLATFORM_NAME + "11";
  /**
   * Names evaluate to SB5, SB51 and SB511; TZ1_REF_ID appends .1.1.1 to the block name, the same
   * pattern the SB6 test builds for its own block.
   */
  private static final String TZ1_BLOCK_NAME = "SB5";
  private static final String TZ1_SECTION_NAME = TZ1_BLOCK_NAME + "1";
  private static final String TZ1_STACK_NAME = TZ1_SECTION_NAME + "1";
  private static final String TZ1_REF_ID = "Y.YRD1111:" + TZ1_BLOCK_NAME + ".1.1.1";
  /**
   * Lower-left corner of the 1000 by 1000 square that createSimpleStackBlockAndOwnedBins gives the
   * TZ1 block, section and stack, so the square spans x 50000 to 51000 and y 30000 to 31000.
   */
  private static final double TZ1_X = 50000.0;
  private static final double TZ1_Y = 30000.0;
  /**
   * Expected block point evaluates to (50304.8, 30121.92); section and stack below both expect the
   * square's centre (50500, 30500) and share one latitude and longitude pair because they carry
   * the same polygon.
   */
  private static final double TZ1_BLOCK_X = TZ1_X + 304.8;
  private static final double TZ1_BLOCK_Y = TZ1_Y + 121.92;
  private static final double TZ1_BLOCK_LATITUDE = 37.80441344368963;
  private static final double TZ1_BLOCK_LONGTITUDE = -122.26685747677851;
  private static final double TZ1_SECTION_X = TZ1_X + 500;
  private static final double TZ1_SECTION_Y = TZ1_Y + 500;
  private static final double TZ1_SECTION_LATITUDE = 37.804446145931315;
  private static final double TZ1_SECTION_LONGTITUDE = -122.26683232892756;
  private static final double TZ1_STACK_X = TZ1_X + 500;
  private static final double TZ1_STACK_Y = TZ1_Y + 500;
  private static final double TZ1_STACK_LATITUDE = 37.804446145931315;
  private static final double TZ1_STACK_LONGTITUDE = -122.26683232892756;
  /**
   * Applied in setUp to the bin model's geodetic anchor, with orientation 0, before the fake
   * polygons are built.
   */
  private static final double YARD_MODEL_LATITUDE = 37.80199;
  private static final double YARD_MODEL_LONGTITUDE = -122.27216;
  /**
   * Rail centerline built in setUpRailForTestingRestAPIsForYardBins runs (60000, 10000) to (30000,
   * 10000) to (10000, 30000): a straight 30000-unit first segment, then a 45-degree diagonal whose
   * x and y change by 20000 each.
   */
  private static final double RAIL_TRACK_START_X = 60000.0;
  private static final double RAIL_TRACK_START_Y = 10000.0;
  /**
   * Crane track runs (60000, 20000) to (40000, 20000) to (20000, 40000), with its own origin
   * transform placed at this start point and rotated by 180.
   */
  private static final double CRANE_TRACK_START_X = 60000.0;
  private static final double CRANE_TRACK_START_Y = 20000.0;
  /**
   * Offsets handed to locateRailcar; the expected points lie 100 units along the centerline per
   * metre. 100 m gives 10000 units, x 60000 - 10000 = 50000, still in the first segment; 350 m
   * gives 35000, which is 5000 past the first segment's 30000 and so lands on the diagonal.
   */
  private static final int RAIL_POINT1_OFFSET_M = 100;
  private static final double RAIL_POINT1_LATITUDE = 37.80261015659925;
  private static final double RAIL_POINT1_LONGTITUDE = -122.26705078309735;
  private static final double RAIL_POINT1_SLOT_LATITUDE = 37.80260825623778;
  private static final double RAIL_POINT1_SLOT_LONGTITUDE = -122.26701614861908;
  private static final double RAIL_POINT1_X = 50000.0;
  private static final double RAIL_POINT1_Y = 10000.0;
  /**
   * First slot sits 305 units from the platform point back toward the track start, so (50305,
   * 10000) for rail point 1.
   */
  private static final double RAIL_POINT1_SLOT_X = RAIL_POINT1_X + 305.0;
  private static final int RAIL_POINT2_OFFSET_M = 350;
  private static final double RAIL_POINT2_LATITUDE = 37.80307398060802;
  private static final double RAIL_POINT2_LONGTITUDE = -122.26969549281547;
  private static final double RAIL_POINT2_SLOT_LATITUDE = 37.80305328878935;
  private static final double RAIL_POINT2_SLOT_LONGTITUDE = -122.26967270343577;

  private static final String RES_SUCCESS_MSG = "SUCCESS";
  private static final String RES_NO_CHE_NAME_MSG = "Required field missing: \"Che Short Name\".";
  private static final String RES_NO_BLOCK_NAME_MSG = "Required field missing: \"Block Name\".";
  private static final String RES_NO_YARD_SCOPES_MSG = "Yard scope is required.";
  /**
   * Replies are compared with assertEquals against the whole plain-text body, so wording, quotes
   * and the trailing full stop must match exactly.
   */
  private static final String RES_INVALID_OPERATOR_MSG = "Invalid operator INVALID_OPR.";
  private static final String RES_INVALID_COMPLEX_MSG = "Invalid complex INVALID_CPX for operator OPR1.";
  private static final String RES_INVALID_FACILITY_MSG = "Invalid facility INVALID_FCY for complex CPX11.";
  private static final String RES_INVALID_YARD_MSG = "Invalid yard INVALID_YARD for facility FCY113.";
  private static final String RES_INVALID_YARD_BLOCK_MSG = "No corresponding yard block with id INVALID_YARD_BLOCK";
  private static final String RES_LOGICAL_BLOCK_NOT_ALLOWED_MSG = "Cannot assign CHE range for the logical block # EC.";
  private static final String RES_ASC_BLOCK_NOT_ALLOWED_MSG = "Cannot assign CHE range for the ASC block # M27.";
  private static final String RES_INVALID_CHE_MSG = "Che not found for short name INVALID_CHE";
  /**
   * Prefix only; testAssignCheRange appends a space, the comma-separated keys of
   * CheZone.ALLOWED_CHE_KINDS_FOR_ASSIGN_CHE_RANGE and a full stop.
   */
  private static final String RES_TRUCK_CHE_KIND_NOT_ALLOWED_MSG = "Cannot assign CHE range for the CHE Kind # Terminal Trailer. Allowed CHE Kinds are";
  /**
   * Short names of the CHEs that setUp finds or creates in yard 1131; TEST_RTG is meant as an RTG
   * in REQUIREHANDLER mode for the success case and TEST_TRUCK as a TT in TRUCK mode for the
   * rejected-kind case.
   */
  private static final String TEST_CHE_RTG = "TEST_RTG";
  private static final String TEST_CHE_TRUCK = "TEST_TRUCK";


  /**
   * JUnit 3 test-method name, handed to BaseYardTestCase.
   */
  public YardBizFacadeResourceSaTestSuite(String inS) {
    super(inS);
  }

  /**
   * Runs before each test in a fixed order: RestTester, test scopes and admin role, yard states,
   * then a read-only session to probe the bin model, then separate sessions that create whatever
   * the probe found missing, and last the yard 1131 CHEs.
   */
  @Override
  public void setUp() throws Exception {
    // The tester must be set up before any test builds a WebResource from _tester.resource().
    _tester = new RestTester(new String[]{YARD_REST_PACKAGE});
    _tester.setUp();

    initializeTestScopes();
    createAndAssignAdminRole();

    // Leaves yard 1111 as the facility's one ACTIVE yard and its siblings OBSOLETE before any yard
    // data is read below.
    ensureOneActiveYard();

    boolean binModelExists = false;
    boolean stackPolygonFound = false;
    // preload data
    startHibernateAtYard1111();
    Yard yard = getYrd1111();
    Facility fcy = yard.getYrdFacility();
    Complex cpx = fcy.getFcyComplex();
    // Compiled yard bytes and the ids are copied out while this session is open because the model
    // build further down runs after endHibernate.
    byte[] compiledYard = yard.getYrdCompiledYard();
    _yardId = yard.getYrdId();
    _facilityId = fcy.getFcyId();
    _complexId = cpx.getCpxId();
    _operatorId = cpx.getCpxOperator().getOprId();
    _yardKey = yard.getYrdGkey();

    // read bin model
    AbstractBin yardModel = yard.getYrdBinModel();
    binModelExists = yardModel != null;
    // Check for stack polygons if the model exists
    if (binModelExists) {
      // E01B is a probe stack: only when it is found and already has a polygon is the fake-polygon
      // setup skipped; a missing stack is treated like a missing polygon.
      String sampleStackName = "E01B";
      YardStack testStack =
          ((YardStack) HibernateApi.getInstance().downcast(yardModel.findDescendantBinFromInternalSlotString(sampleStackName, null),
                                                           YardStack.class));
      stackPolygonFound = testStack != null && testStack.getAbnPolygon() != null;

      YardBinModel yardBinModel = (YardBinModel) HibernateApi.getInstance().downcast(yardModel, YardBinModel.class);
      // Resets the orientation of an existing model to 0, the same value used when the model is
      // anchored for fake polygons below.
      yardModel.updateGeodeticAnchorOrientation(0.0);

    }

    endHibernate();

    // create data if needed
    if (!binModelExists) {
      YardModelReader ymr = new YardModelReader();
      // Builds the model from the compiled yard bytes under a system context scoped to yard 1111;
      // a fresh session then loads the new model by the returned gkey and attaches it to the yard
      // with setBinModel.
      UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.YARD, (Long) _yardKey);
      Serializable binModelGkey = ymr.updateOrCreateYardModelFromBinaryFile(userContext, compiledYard, (Long) _yardKey);
      startHibernateAtFcy111();
      Yard yard1 = getYrd1111();
      YardBinModel ybm = (YardBinModel) HibernateApi.getInstance().load(YardBinModel.class, binModelGkey);
      yard1.setBinModel(ybm);
      endHibernate();
    }

    // Runs when the probe stack was absent or had no polygon, so the geodetic anchor latitude and
    // longitude are set only on a run that also builds the fake polygons.
    if (!stackPolygonFound) {
      startHibernateAtYard1111();
      Yard yard1 = getYrd1111();
      AbstractBin yardModel1 = yard1.getYrdBinModel();
      // Anchor the yard model geodetically before creating the fake polygons
      yardModel1.updateGeodeticAnchorLatitude(YARD_MODEL_LATITUDE);
      yardModel1.updateGeodeticAnchorLongitude(YARD_MODEL_LONGTITUDE);
      yardModel1.updateGeodeticAnchorOrientation(0.0);
      YardBinTestUtils.setupFakeBinPolygons(getTestUserContextAtFcy111(), null, _yardId);

      endHibernate();
    }

    // Yard 1131 ids feed testAssignCheRange; its two CHEs are looked up or created here and given
    // the kind and operating mode the CHE-range cases rely on.
    startHibernateAtYard1131();
    Yard yard1131 = getYrd1131();
    _yrdId1131 = yard1131.getYrdId();
    _fcyId113 = yard1131.getYrdFacility().getFcyId();
    Che rtgChe = Che.findOrCreateChe(TEST_CHE_RTG, yard1131, true);
    if (!CheKindEnum.RTG.equals(rtgChe.getCheKindEnum()) && !CheOperatingModeEnum.REQUIREHANDLER.equals(rtgChe.getCheOperatingModeEnum())) {
      rtgChe.setCheKindEnum(CheKindEnum.RTG);
      rtgChe.setCheOperatingModeEnum(CheOperatingModeEnum.REQUIREHANDLER);
      HibernateApi.getInstance().update(rtgChe);
    }

    Che truckChe = Che.findOrCreateChe(TEST_CHE_TRUCK, yard1131, true);
    if (!CheKindEnum.TT.equals(truckChe.getCheKindEnum()) && !CheOperatingModeEnum.TRUCK.equals(truckChe.getCheOperatingModeEnum())) {
      truckChe.setCheKindEnum(CheKindEnum.TT);
      truckChe.setCheOperatingModeEnum(CheOperatingModeEnum.TRUCK);
      HibernateApi.getInstance().update(truckChe);
    }

    endHibernate();
  }


  /**
   * Base teardown runs before the RestTester is shut down.
   */
  @Override
  public void tearDown() throws Exception {
    super.tearDown();
    _tester.tearDown();
  }

  /**
   * Expects the reply to unmarshal as a NodeFieldOnly whose key is the model-name field id and
   * whose value is Lyttelton, which comes from the yard data already loaded rather than from
   * anything this suite creates.
   */
  public void testGetYardModelName() {
    String theMethodPath = "yard/bizFacade/getYardModelName";
    //Prepare Query Params and URL
    Map<String, String> queryParams = new HashMap<String, String>();
    queryParams.put("operatorId", _operatorId);
    queryParams.put("complexId", _complexId);
    queryParams.put("facilityId", _facilityId);
    queryParams.put("yardId", _yardId);
    WebResource webr = _tester.resource().path(theMethodPath);
    webr = RESTUtils.prepareGetData(webr, queryParams);
    assertNotNull(webr);

    try {
      // Every request in this suite sends the header x-user-id: admin; all except assignCheRange
      // ask for XML.
      String xmlResponse = (String) webr.accept(MediaType.APPLICATION_XML_TYPE).header("x-user-id", "admin").get(String.class);
      JAXBContext jaxbContext = JAXBContext.newInstance(REST_BEAN_PACKAGE);

      Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
      NodeFieldOnly nf = (NodeFieldOnly) unmarshaller.unmarshal(new StringReader(xmlResponse));
      assertNotNull(nf);
      assertEquals(YardField.YRDMDL_MODEL_NAME.getFieldId(), nf.getKey());
      assertEquals("Lyttelton", (String) nf.getValue());
    } catch (Exception e) {
      // An exception is logged with its stack trace and turned into a failure with its message;
      // assertion failures are Errors and pass through this catch unchanged.
      LOGGER.error("WebResource=" + webr + " ##Exception " + Arrays.toString(e.getStackTrace()));
      fail(e.getMessage());
    }
  }

  /**
   * Creates SB5 in its own session, then asks for geodetic info on TZ1_REF_ID with no origin id,
   * so the reply is checked against raw model coordinates: names exactly, x and y within 1,
   * latitude and longitude within 0.00001.
   */
  public void testGetYardBinGeodeticInfoForYard() {
    startHibernateAtYard1111();
    createSimpleStackBlockAndOwnedBins(TZ1_BLOCK_NAME, TZ1_X, TZ1_Y);
    endHibernate();
    WebResource webr = getWebResourceForGetYardBinGeodeticInfoTest(TZ1_REF_ID, null);
    ModelType modelType = getModelTypeFromWebResource(webr);

    BlockType blockType = getBlock(modelType);
    SectionType sectionType = assertBlockAndGetSection(blockType, TZ1_BLOCK_NAME, TZ1_BLOCK_X, TZ1_BLOCK_Y,
                                                       TZ1_BLOCK_LATITUDE, TZ1_BLOCK_LONGTITUDE);

    StackType stackType = assertSectionAndGetStack(sectionType, TZ1_SECTION_NAME, TZ1_SECTION_X, TZ1_SECTION_Y,
                                                   TZ1_SECTION_LATITUDE, TZ1_SECTION_LONGTITUDE);

    assertStack(stackType, TZ1_STACK_NAME, TZ1_STACK_X, TZ1_STACK_Y,
                TZ1_STACK_LATITUDE, TZ1_STACK_LONGTITUDE);
  }

  public void testGetYardBinGeodeticInfoForYardWithYardOriginTransformWithoutCraneTrack() {
    startHibernateAtYard1111();
    createSimpleStackBlockAndOwnedBins(TZ1_BLOCK_NAME, TZ1_X, TZ1_Y);
    endHibernate();

    // Coordinates are expected relative to the origin transform at (60000, 20000)
    final String yardOriginId = "TESTOT";
    // A transform with this id is reused if it already exists, keeping its stored position and
    // angle.
    setUpOriginTransform(yardOriginId, 60000.0, 20000.0, 0.0);
    WebResource webr = getWebResourceForGetYardBinGeodeticInfoTest(TZ1_REF_ID, yardOriginId);
    ModelType modelType = getModelTypeFromWebResource(webr);

    BlockType blockType = getBlock(modelType);
    // With rotation 0 the transform is a pure shift: block (50304.8, 30121.92) is expected at
    // (-9695.2, 10121.92), section and stack (50500, 30500) at (-9500, 10500), while latitude and
    // longitude keep their absolute values.
    SectionType sectionType = assertBlockAndGetSection(blockType, TZ1_BLOCK_NAME, TZ1_BLOCK_X - 60000, TZ1_BLOCK_Y - 20000,
                                                       TZ1_BLOCK_LATITUDE, TZ1_BLOCK_LONGTITUDE);

    StackType stackType = assertSectionAndGetStack(sectionType, TZ1_SECTION_NAME, TZ1_SECTION_X - 60000, TZ1_SECTION_Y - 20000,
                                                   TZ1_SECTION_LATITUDE, TZ1_SECTION_LONGTITUDE);

    assertStack(stackType, TZ1_STACK_NAME, TZ1_STACK_X - 60000, TZ1_STACK_Y - 20000,
                TZ1_STACK_LATITUDE, TZ1_STACK_LONGTITUDE);
  }

  /**
   * setUpRailForTestingRestAPIsForYardBins creates TP5, RT5, railcar RC5 with platform A and its
   * visit, and locateRailcar puts it at 100 m; railcar and platform both report (50000, 10000) and
   * the slot (50305, 10000).
   */
  public void testGetYardBinGeodeticInfoForRail() throws BizViolation {
    setUpRailForTestingRestAPIsForYardBins();

    locateRailcar(RAIL_POINT1_OFFSET_M);

    WebResource webr = getWebResourceForGetYardBinGeodeticInfoTest(RAIL_CAR_REF_ID, null);
    ModelType modelType = getModelTypeFromWebResource(webr);
    BlockType railCarType = getBlock(modelType);
    SectionType railCarPlatformType = assertBlockAndGetSection(railCarType, RAIL_CAR_ID, RAIL_POINT1_X, RAIL_POINT1_Y,
                                                               RAIL_POINT1_LATITUDE, RAIL_POINT1_LONGTITUDE);

    StackType railCarSlotType = assertSectionAndGetStack(railCarPlatformType, RAIL_CAR_PLATFORM_NAME,
                                                         RAIL_POINT1_X, RAIL_POINT1_Y, RAIL_POINT1_LATITUDE, RAIL_POINT1_LONGTITUDE);

    // first slot of the platform
    assertStack(railCarSlotType, RAIL_CAR_SLOT_NAME,
                RAIL_POINT1_SLOT_X, RAIL_POINT1_Y, RAIL_POINT1_SLOT_LATITUDE, RAIL_POINT1_SLOT_LONGTITUDE);

  }

  public void testGetYardBinGeodeticInfoForRailWithYardOriginTransformWithoutCraneTrack() throws BizViolation {
    final String yardOriginId = "TESTOT";
    // Same fixture as the test above with the (60000, 20000) shift applied: railcar and platform
    // expected at (-10000, -10000), slot at (-9695, -10000).
    setUpOriginTransform(yardOriginId, 60000.0, 20000.0, 0.0);
    setUpRailForTestingRestAPIsForYardBins();
    locateRailcar(RAIL_POINT1_OFFSET_M);


    WebResource webr = getWebResourceForGetYardBinGeodeticInfoTest(RAIL_CAR_REF_ID, yardOriginId);
    ModelType modelType = getModelTypeFromWebResource(webr);

    BlockType railCarType = getBlock(modelType);
    SectionType railCarPlatformType = assertBlockAndGetSection(railCarType, RAIL_CAR_ID,
                                                               RAIL_POINT1_X - 60000, RAIL_POINT1_Y - 20000,
                                                               RAIL_POINT1_LATITUDE, RAIL_POINT1_LONGTITUDE);

    StackType railCarSlotType = assertSectionAndGetStack(railCarPlatformType, RAIL_CAR_PLATFORM_NAME,
                                                         RAIL_POINT1_X - 60000, RAIL_POINT1_Y - 20000,
                                                         RAIL_POINT1_LATITUDE, RAIL_POINT1_LONGTITUDE);

    // first slot of the platform
    assertStack(railCarSlotType, RAIL_CAR_SLOT_NAME,
                RAIL_POINT1_SLOT_X - 60000, RAIL_POINT1_Y - 20000,
                RAIL_POINT1_SLOT_LATITUDE, RAIL_POINT1_SLOT_LONGTITUDE);

  }

  public void testGetYardBinGeodeticInfoWithCraneTrackForRailPointIn1stSegment() throws BizViolation {
    setUpRailForTestingRestAPIsForYardBins();
    locateRailcar(RAIL_POINT1_OFFSET_M);
    // Must follow locateRailcar, which purges every crane track; expected values are start minus
    // point, so platform (60000 - 50000, 20000 - 10000) = (10000, 10000) and slot (60000 - 50305,
    // 10000) = (9695, 10000).
    setUpCraneTrackForTestingRestAPIsForYardBins();

    WebResource webr = getWebResourceForGetYardBinGeodeticInfoTest(RAIL_CAR_REF_ID, CRANE_TRACK_ORIGIN_ID);
    ModelType modelType = getModelTypeFromWebResource(webr);

    // the crane track origin transform is rotated by 180 degrees
    BlockType railCarType = getBlock(modelType);
    SectionType railCarPlatformType = assertBlockAndGetSection(railCarType, RAIL_CAR_ID,
                                                               CRANE_TRACK_START_X - RAIL_POINT1_X,
                                                               CRANE_TRACK_START_Y - RAIL_POINT1_Y,
                                                               RAIL_POINT1_LATITUDE, RAIL_POINT1_LONGTITUDE);

    StackType railCarSlotType = assertSectionAndGetStack(railCarPlatformType, RAIL_CAR_PLATFORM_NAME,
                                                         CRANE_TRACK_START_X - RAIL_POINT1_X,
                                                         CRANE_TRACK_START_Y - RAIL_POINT1_Y,
                                                         RAIL_POINT1_LATITUDE, RAIL_POINT1_LONGTITUDE);

    // first slot of the platform
    assertStack(railCarSlotType, RAIL_CAR_SLOT_NAME,
                CRANE_TRACK_START_X - RAIL_POINT1_SLOT_X,
                CRANE_TRACK_START_Y - RAIL_POINT1_Y,
                RAIL_POINT1_SLOT_LATITUDE, RAIL_POINT1_SLOT_LONGTITUDE);


  }

  /**
   * At 350 m the railcar lands on the diagonal second segment. Expected x and y are literals:
   * 50000.0 - 25000.0 = 25000 and 40000.0 - 25857.9 = 14142.1 for railcar and platform, and the
   * slot 305 less in x, 24695, with the same y; latitudes come from the RAIL_POINT2 constants.
   */
  public void testGetYardBinGeodeticInfoWithCraneTrackForRailPointIn2ndSegment() throws BizViolation {
    setUpRailForTestingRestAPIsForYardBins();
    locateRailcar(RAIL_POINT2_OFFSET_M);
    setUpCraneTrackForTestingRestAPIsForYardBins();

    WebResource webr = getWebResourceForGetYardBinGeodeticInfoTest(RAIL_CAR_REF_ID, CRANE_TRACK_ORIGIN_ID);

    ModelType modelType = getModelTypeFromWebResource(webr);

    BlockType railCarType = getBlock(modelType);
    SectionType railCarPlatformType = assertBlockAndGetSection(railCarType, RAIL_CAR_ID,
                                                               50000.0 - 25000.0, 40000.0 - 25857.9,
                                                               RAIL_POINT2_LATITUDE, RAIL_POINT2_LONGTITUDE);

    StackType railCarSlotType = assertSectionAndGetStack(railCarPlatformType, RAIL_CAR_PLATFORM_NAME,
                                                         50000.0 - 25000.0, 40000.0 - 25857.9,
                                                         RAIL_POINT2_LATITUDE, RAIL_POINT2_LONGTITUDE);

    assertStack(railCarSlotType, RAIL_CAR_SLOT_NAME,
                24695.0, 40000.0 - 25857.9, RAIL_POINT2_SLOT_LATITUDE, RAIL_POINT2_SLOT_LONGTITUDE);

  }

  /**
   * SB5 comes from the rail setup and no railcar is located here, so an existing CT5 is reused as
   * found. Start minus point gives block (9695.2, -10121.92) and section and stack (9500, -10500);
   * null latitudes skip the geodetic checks.
   */
  public void testGetYardBinGeodeticInfoWithCraneTrackForTransferPointIn1stSegment() throws BizViolation {
    setUpRailForTestingRestAPIsForYardBins();
    setUpCraneTrackForTestingRestAPIsForYardBins();

    WebResource webr = getWebResourceForGetYardBinGeodeticInfoTest(TZ1_REF_ID, CRANE_TRACK_ORIGIN_ID);
    ModelType modelType = getModelTypeFromWebResource(webr);

    BlockType blockType = getBlock(modelType);
    SectionType sectionType = assertBlockAndGetSection(blockType, TZ1_BLOCK_NAME,
                                                       CRANE_TRACK_START_X - TZ1_BLOCK_X, CRANE_TRACK_START_Y - TZ1_BLOCK_Y,
                                                       null, null);

    StackType stackType = assertSectionAndGetStack(sectionType, TZ1_SECTION_NAME,
                                                   CRANE_TRACK_START_X - TZ1_SECTION_X, CRANE_TRACK_START_Y - TZ1_SECTION_Y,
                                                   null, null);

    assertStack(stackType, TZ1_STACK_NAME, CRANE_TRACK_START_X - TZ1_STACK_X, CRANE_TRACK_START_Y - TZ1_STACK_Y,
                null, null);


  }

  public void testGetYardBinGeodeticInfoWithCraneTrackForTransferPointIn2ndSegment() throws BizViolation {
    setUpRailForTestingRestAPIsForYardBins();
    setUpCraneTrackForTestingRestAPIsForYardBins();
    // SB6 has its lower-left corner at (30000, 40000); the expected crane-frame values are
    // literals, and section and stack share one expected point because they share the block's
    // polygon.
    final String tzBlockName = "SB6";

    startHibernateAtYard1111();
    createSimpleStackBlockAndOwnedBins("SB6", 30000.0, 40000.0);
    endHibernate();
    final String sectionName = tzBlockName + "1";
    final String stackName = sectionName + "1";
    final String refId = "Y.YRD1111:" + tzBlockName + ".1.1.1";

    WebResource webr = getWebResourceForGetYardBinGeodeticInfoTest(refId, CRANE_TRACK_ORIGIN_ID);
    ModelType modelType = getModelTypeFromWebResource(webr);

    BlockType blockType = getBlock(modelType);
    SectionType sectionType = assertBlockAndGetSection(blockType, tzBlockName,
                                                       41083.0, -7372.8,
                                                       null, null);

    StackType stackType = assertSectionAndGetStack(sectionType, sectionName,
                                                   41213.2, -7778.17,
                                                   null, null);

    assertStack(stackType, stackName,
                41213.2, -7778.17,
                null, null);


  }

  public void testGetYardModelBinsIntersectingLatLongCircleForYardUsingLatLong() {
    PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
    pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
    // Block creation runs inside a PersistenceTemplate transaction here instead of start and
    // endHibernate; the collector must hold no messages afterwards.
    MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        createSimpleStackBlockAndOwnedBins(TZ1_BLOCK_NAME, TZ1_X, TZ1_Y);
      }
    }
    );
    assertFalse("No errors expected", msg.containsMessage());

    final String circleRadiusCm = "500";
    final double oneMeterOfLatitude = 9.000009000009e-06;
    final String xCoordinate = null;    // Don't use XY coordinates
    final String yCoordinate = null;    // Don't use XY coordinates
    final String heading = null;    // Don't inspect for orientation
    final String yardOriginId = null;   // Don't use XY coordinates when using Lat/Long

    // Test both Lat/Long APIs
    for (String apiMethod : Arrays.asList("getIntersectingYardBinsLatLong", "getIntersectingYardBinLatLong")) {

      // Use same location as block center
      String requestLatitude = String.valueOf(TZ1_BLOCK_LATITUDE);
      String requestLongtitude = String.valueOf(TZ1_BLOCK_LONGTITUDE);
      WebResource webr = getWebResourceWithAPIForGetYardModelBinsIntersectingLatLongCircle(requestLatitude, requestLongtitude,
                                                                                           xCoordinate, yCoordinate,
                                                                                           heading, yardOriginId, apiMethod,
                                                                                           circleRadiusCm);
      // Only the first stack's name and x, y are compared here; block and section are skipped and
      // no intersects flag or geodetic value is checked.
      assertTZ1CoordinatesForGetYardModelStackIntersectingLatLongCircle(getModelTypeFromWebResource(webr));

      // Move circle center one meter north
      requestLatitude = String.valueOf(37.804422443698634);
      requestLongtitude = String.valueOf(TZ1_BLOCK_LONGTITUDE);

      webr = getWebResourceWithAPIForGetYardModelBinsIntersectingLatLongCircle(requestLatitude, requestLongtitude,
                                                                               xCoordinate, yCoordinate,
                                                                               heading, yardOriginId, apiMethod,
                                                                               circleRadiusCm);
      assertTZ1CoordinatesForGetYardModelStackIntersectingLatLongCircle(getModelTypeFromWebResource(webr));

      // Move circle center fifteen meters north, make sure no bins are returned without an intersection
      requestLatitude = String.valueOf(37.804548443824636);
      requestLongtitude = String.valueOf(TZ1_BLOCK_LONGTITUDE);
      webr = getWebResourceWithAPIForGetYardModelBinsIntersectingLatLongCircle(requestLatitude, requestLongtitude,
                                                                               xCoordinate, yCoordinate,
                                                                               heading, yardOriginId, apiMethod,
                                                                               circleRadiusCm);
      // Flags false, true, false make the helper require an empty model list and a non-null anchor
      // point, and return null.
      assertNull(getModelTypeFromWebResource(webr, false, true, false));

    }
  }

  public void testGetYardModelBinsIntersectingLatLongCircleForYardUsingLatLong_NoBinsReturnXY() {
    PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
    pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
    MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        createSimpleStackBlockAndOwnedBins(TZ1_BLOCK_NAME, TZ1_X, TZ1_Y);
      }
    }
    );
    assertFalse("No errors expected", msg.containsMessage());

    // No bins at this location, but the anchor point and its orientation are still returned
    final double latitude = TZ1_BLOCK_LATITUDE + 5.0e0;
    final double longtitude = TZ1_BLOCK_LONGTITUDE + 5.0e0;
    final String requestLatitude = String.valueOf(latitude);
    final String requestLongtitude = String.valueOf(longtitude);
    final String heading = "30";
    WebResource webr = getWebResourceForGetYardModelBinsIntersectingLatLongCircle(requestLatitude, requestLongtitude, null, null, heading, null);
    assertNull(getModelTypeFromWebResource(webr, false, true, true));

  }

  public void testGetYardModelBinsIntersectingLatLongCircleForYardUsingXY() {
    startHibernateAtYard1111();
    createSimpleStackBlockAndOwnedBins(TZ1_BLOCK_NAME, TZ1_X, TZ1_Y);
    endHibernate();

    // Use same location as block center
    String requestX = String.valueOf(TZ1_BLOCK_X);
    String requestY = String.valueOf(TZ1_BLOCK_Y);
    // XY request at the block's model point with no origin id; the five-argument overload supplies
    // heading 0, the plural endpoint and radius 500.
    WebResource webr = getWebResourceForGetYardModelBinsIntersectingLatLongCircle(null, null, requestX, requestY, null);
    assertTZ1CoordinatesForGetYardModelBinsIntersectingLatLongCircle(getModelTypeFromWebResource(webr));

  }

  public void testGetYardModelBinsIntersectingLatLongCircleForYardWithYardOriginTransformWithoutCraneTrack() {
    startHibernateAtYard1111();
    createSimpleStackBlockAndOwnedBins(TZ1_BLOCK_NAME, TZ1_X, TZ1_Y);
    endHibernate();

    // Request coordinates are relative to the origin transform at (60000, 20000)
    final String yardOriginId = "TESTOT";
    setUpOriginTransform(yardOriginId, 60000.0, 20000.0, 0.0);
    // The request is in transform coordinates, (-9695.2, 10121.92), yet the reply is checked
    // against absolute model values, so this endpoint answers in model coordinates here whatever
    // frame the request used.
    String requestX = String.valueOf(TZ1_BLOCK_X - 60000);
    String requestY = String.valueOf(TZ1_BLOCK_Y - 20000);
    WebResource webr = getWebResourceForGetYardModelBinsIntersectingLatLongCircle(null, null, requestX, requestY, yardOriginId);
    assertTZ1CoordinatesForGetYardModelBinsIntersectingLatLongCircle(getModelTypeFromWebResource(webr));

  }

  public void testGetYardModelBinsIntersectingLatLongCircleForRailUsingLatLong() throws BizViolation {
    setUpRailForTestingRestAPIsForYardBins();

    locateRailcar(RAIL_POINT1_OFFSET_M);

    // Lat/long request at the slot's geodetic point; the reply must hold the railcar tree under
    // the intersecting-bins names RC5.1 and RC5.1B1.
    String requestLatitude = String.valueOf(RAIL_POINT1_SLOT_LATITUDE);
    String requestLongtitude = String.valueOf(RAIL_POINT1_SLOT_LONGTITUDE);

    WebResource webr = getWebResourceForGetYardModelBinsIntersectingLatLongCircle(requestLatitude, requestLongtitude, null, null, null);
    assertRailPoint1CoordinatesForGetYardModelBinsIntersectingLatLongCircle(getModelTypeFromWebResource(webr));
  }

  public void testGetYardModelBinsIntersectingLatLongCircleForRailUsingXY() throws BizViolation {
    setUpRailForTestingRestAPIsForYardBins();

    locateRailcar(RAIL_POINT1_OFFSET_M);

    // XY request at the slot point (50305, 10000) in model coordinates.
    String requestX = String.valueOf(RAIL_POINT1_SLOT_X);
    String requestY = String.valueOf(RAIL_POINT1_Y);

    WebResource webr = getWebResourceForGetYardModelBinsIntersectingLatLongCircle(null, null, requestX, requestY, null);
    assertRailPoint1CoordinatesForGetYardModelBinsIntersectingLatLongCircle(getModelTypeFromWebResource(webr));
  }

  public void testGetYardModelBinsIntersectingLatLongCircleForRailWithYardOriginTransformWithoutCraneTrack() throws BizViolation {
    final String yardOriginId = "TESTOT";
    setUpOriginTransform(yardOriginId, 60000.0, 20000.0, 0.0);
    setUpRailForTestingRestAPIsForYardBins();
    locateRailcar(RAIL_POINT1_OFFSET_M);

    // Slot point in the shifted frame: (50305 - 60000, 10000 - 20000) = (-9695, -10000).
    String requestX = String.valueOf(RAIL_POINT1_SLOT_X - 60000);
    String requestY = String.valueOf(RAIL_POINT1_Y - 20000);
    WebResource webr = getWebResourceForGetYardModelBinsIntersectingLatLongCircle(null, null, requestX, requestY, yardOriginId);
    assertRailPoint1CoordinatesForGetYardModelBinsIntersectingLatLongCircle(getModelTypeFromWebResource(webr));
  }

  public void testGetYardModelBinsIntersectingLatLongCircleWithCraneTrackForRailPointIn1stSegment() throws BizViolation {
    setUpRailForTestingRestAPIsForYardBins();
    locateRailcar(RAIL_POINT1_OFFSET_M);
    setUpCraneTrackForTestingRestAPIsForYardBins();

    // the crane track origin transform is rotated by 180 degrees
    String requestX = String.valueOf(CRANE_TRACK_START_X - RAIL_POINT1_SLOT_X);
    String requestY = String.valueOf(CRANE_TRACK_START_Y - RAIL_POINT1_Y);

    WebResource webr = getWebResourceForGetYardModelBinsIntersectingLatLongCircle(null, null, requestX, requestY, CRANE_TRACK_ORIGIN_ID);
    assertRailPoint1CoordinatesForGetYardModelBinsIntersectingLatLongCircle(getModelTypeFromWebResource(webr));
  }

  public void testGetYardModelBinsIntersectingLatLongCircleWithCraneTrackForRailPointIn2ndSegment() throws BizViolation {
    setUpRailForTestingRestAPIsForYardBins();
    locateRailcar(RAIL_POINT2_OFFSET_M);
    setUpCraneTrackForTestingRestAPIsForYardBins();

    // Request matches, within 1, the slot point the 350 m geodetic test expects in crane
    // coordinates. The reply is absolute: 5000 units along the diagonal from (30000, 10000) gives
    // 30000 - 5000/sqrt 2 and 10000 + 5000/sqrt 2, about (26464.47, 13535.53); the slot lies 305
    // back along the track, 215.66 per axis, at (26680.13, 13319.87).
    String requestX = String.valueOf(24695.0);
    String requestY = String.valueOf(14142.0);

    WebResource webr = getWebResourceForGetYardModelBinsIntersectingLatLongCircle(null, null, requestX, requestY, CRANE_TRACK_ORIGIN_ID);

    BlockType railCarType = getBlock(getModelTypeFromWebResource(webr));
    SectionType railCarPlatformType = assertBlockAndGetSection(railCarType, RAIL_CAR_ID,
                                                               26464.47, 13535.53,
                                                               null, null);

    StackType railCarSlotType = assertSectionAndGetStack(railCarPlatformType, RAIL_CAR_ID + ".1",
                                                         26464.47, 13535.53,
                                                         null, null);

    assertStack(railCarSlotType, RAIL_CAR_ID + ".1B1",
                26680.13, 13319.87,
                null, null);
  }

  public void testGetYardModelBinsIntersectingLatLongCircleWithCraneTrackForTransferPointIn1stSegment() throws BizViolation {
    setUpRailForTestingRestAPIsForYardBins();
    setUpCraneTrackForTestingRestAPIsForYardBins();

    // Block point in crane coordinates: (60000 - 50304.8, 20000 - 30121.92) = (9695.2, -10121.92).
    String requestX = String.valueOf(CRANE_TRACK_START_X - TZ1_BLOCK_X);
    String requestY = String.valueOf(CRANE_TRACK_START_Y - TZ1_BLOCK_Y);

    WebResource webr = getWebResourceForGetYardModelBinsIntersectingLatLongCircle(null, null, requestX, requestY, CRANE_TRACK_ORIGIN_ID);
    assertTZ1CoordinatesForGetYardModelBinsIntersectingLatLongCircle(getModelTypeFromWebResource(webr));
  }

  public void testGetYardModelBinsIntersectingLatLongCircleWithCraneTrackForTransferPointIn2ndSegment() throws BizViolation {
    setUpRailForTestingRestAPIsForYardBins();
    setUpCraneTrackForTestingRestAPIsForYardBins();
    final String tzBlockName = "SB6";

    startHibernateAtYard1111();
    createSimpleStackBlockAndOwnedBins("SB6", 30000.0, 40000.0);
    endHibernate();
    // Request uses the crane-frame block point the SB6 geodetic test expects. The reply is
    // absolute: block at the corner plus the same 304.8 and 121.92 offsets as TZ1, (30304.8,
    // 40121.92), section and stack at the square centre (30500, 40500).
    final String requestX = String.valueOf(41083.0);
    final String requestY = String.valueOf(-7372.8);

    WebResource webr = getWebResourceForGetYardModelBinsIntersectingLatLongCircle(null, null, requestX, requestY, CRANE_TRACK_ORIGIN_ID);

    BlockType blockType = getBlock(getModelTypeFromWebResource(webr));
    SectionType sectionType = assertIntersectingBlockAndGetSection(blockType, tzBlockName,
                                                                   30304.8, 40121.92,
                                                                   null, null);

    StackType stackType = assertIntersectingSectionAndGetStack(sectionType, tzBlockName + '1',
                                                               30500.0, 40500.0,
                                                               null, null);

    assertIntersectingStack(stackType, tzBlockName + '1' + '1',
                            30500.0, 40500.0,
                            null, null);

  }


  /**
   * Places seven containers with YardBinTestUtils.setUpOneUfv: two in F.1 at explicit points, two
   * in F01B, one in F01A and two in E01B; the reply for the fixed circle of radius 1000 must hold
   * more than one unit, with no exact count or ids checked.
   */
  public void testGetYardUfvsIntersectingLatLongCircle() {
    startHibernateAtYard1111();
    Long yardGkey = null;
    UserContext userContext = getTestUserContextAtYrd1111();
    Yard yard = (Yard) HibernateApi.getInstance().load(Yard.class, ContextHelper.getYardKey(getTestUserContextAtYrd1111()));
    yardGkey = yard.getYrdGkey();
    Facility facility = yard.getYrdFacility();
    Complex complex = facility.getFcyComplex();
    String eqType20 = "2200";
    String eqType40 = "4400";
    String yardCntr1Id = "PJIU000001";
    String yardCntr2Id = "PJIU000002";
    String yardCntr5Id = "PJIU000005";
    String yardCntr6Id = "PJIU000006";
    String yardCntr7Id = "PJIU000007";
    String yardCntr8Id = "PJIU000008";
    String yardCntr9Id = "PJIU000009";

    String sameStackName = "F01B";
    String pairedStackName = "F01A";
    String otherStackName = "E01B";

    YardBinTestUtils.setUpOneUfv(this, yard, complex, eqType40, yardCntr7Id, "F.1",
                                 new GeometryFactory().createPoint(new Coordinate(450, 480610)));
    YardBinTestUtils.setUpOneUfv(this, yard, complex, eqType20, yardCntr8Id, "F.1",
                                 new GeometryFactory().createPoint(new Coordinate(450, 481000)));
    YardBinTestUtils.setUpOneUfv(this, yard, complex, eqType20, yardCntr1Id, sameStackName + ".2", null);
    YardBinTestUtils.setUpOneUfv(this, yard, complex, eqType20, yardCntr2Id, sameStackName + ".1", null);

    YardBinTestUtils.setUpOneUfv(this, yard, complex, eqType40, yardCntr9Id, pairedStackName + ".1", null);

    YardBinTestUtils.setUpOneUfv(this, yard, complex, eqType20, yardCntr5Id, otherStackName + ".2", null);
    YardBinTestUtils.setUpOneUfv(this, yard, complex, eqType20, yardCntr6Id, otherStackName + ".1", null);

    endHibernate();

    String theMethodPath = "yard/bizFacade/getYardUfvsWithinLatLongCircle";
    Map<String, String> queryParams = new HashMap<String, String>();
    queryParams.put("operatorId", _operatorId);
    queryParams.put("complexId", _complexId);
    queryParams.put("facilityId", _facilityId);
    queryParams.put("yardId", _yardId);
    queryParams.put("circleCenterLat", "37.84531");
    queryParams.put("circleCenterLong", "-122.272147");
    queryParams.put("circleRadiusCm", "1000.0");
    WebResource webr = _tester.resource().path(theMethodPath);
    webr = RESTUtils.prepareGetData(webr, queryParams);
    assertNotNull(webr);
    try {
      String xmlResponse = (String) webr.accept(MediaType.APPLICATION_XML_TYPE).header("x-user-id", "admin").get(String.class);

      JAXBContext jaxbContext = JAXBContext.newInstance(REST_BEAN_PACKAGE);
      Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
      Units units = (Units) unmarshaller.unmarshal(new StringReader(xmlResponse));
      assertTrue(units.getUnit().size() > 1);

    } catch (Exception e) {
      LOGGER.error("WebResource=" + webr + " ##Exception " + Arrays.toString(e.getStackTrace()));
      fail(e.getMessage());
    }
  }

  /**
   * JUnit 3 suite of every public test method of this class, also used by main to run it from the
   * command line.
   */
  public static Test suite() {
    return new TestSuite(YardBizFacadeResourceSaTestSuite.class);
  }

  public static void main(String[] inArgs) {
    TestRunner.run(suite());
  }

  /**
   * Declared below the tests but, as a static field, initialised when the class loads, before any
   * test or helper logs through it.
   */
  public static final org.apache.log4j.Logger LOGGER = org.apache.log4j.Logger.getLogger(YardBizFacadeResourceSaTestSuite.class);


  /**
   * Builds but does not send the getYardBinsGeodeticInfo GET; yardOriginID is added only when
   * non-null, and the tests pass null to get model coordinates back.
   */
  private WebResource getWebResourceForGetYardBinGeodeticInfoTest(@NotNull final String inRefId,
                                                                  @Nullable final String inYardOriginId) {
    String theMethodPath = "yard/bizFacade/getYardBinsGeodeticInfo";
    //Prepare Query Params and URL
    Map<String, String> queryParams = new HashMap<String, String>();
    queryParams.put("operatorId", _operatorId);
    queryParams.put("complexId", _complexId);
    queryParams.put("facilityId", _facilityId);
    queryParams.put("yardId", _yardId);
    queryParams.put("positionRefID", inRefId);
    if (inYardOriginId != null) {
      queryParams.put("yardOriginID", inYardOriginId);
    }


    WebResource webr = _tester.resource().path(theMethodPath);
    webr = RESTUtils.prepareGetData(webr, queryParams);
    assertNotNull(webr);
    return webr;
  }

  /**
   * Overload chain: this five-argument form adds heading 0, the six-argument form adds the plural
   * getIntersectingYardBinsLatLong endpoint, the seven-argument forms add radius 500, and the
   * eight-argument form builds the query.
   */
  private WebResource getWebResourceForGetYardModelBinsIntersectingLatLongCircle(@Nullable String inLat, @Nullable String inLong,
                                                                                 @Nullable String inX, @Nullable String inY,
                                                                                 @Nullable final String inYardOriginId) {
    return getWebResourceForGetYardModelBinsIntersectingLatLongCircle(inLat, inLong, inX, inY, "0", inYardOriginId);

  }

  private WebResource getWebResourceForGetYardModelBinsIntersectingLatLongCircle(@Nullable String inLat, @Nullable String inLong,
                                                                                 @Nullable String inX, @Nullable String inY,
                                                                                 @Nullable final String inHeading,
                                                                                 @Nullable final String inYardOriginId) {
    return getWebResourceWithAPIForGetYardModelBinsIntersectingLatLongCircle(inLat, inLong, inX, inY,
                                                                             inHeading, inYardOriginId, "getIntersectingYardBinsLatLong");
  }

  /**
   * Same result as the seven-argument WithAPI form under the shorter name, kept for callers that
   * name the endpoint explicitly.
   */
  private WebResource getWebResourceForGetYardModelBinsIntersectingLatLongCircle(@Nullable String inLat, @Nullable String inLong,
                                                                                 @Nullable String inX, @Nullable String inY,
                                                                                 @Nullable final String inHeading,
                                                                                 @Nullable final String inYardOriginId,
                                                                                 @NotNull final String inYardAPI) {
    return getWebResourceWithAPIForGetYardModelBinsIntersectingLatLongCircle(inLat, inLong, inX, inY,
                                                                             inHeading, inYardOriginId, inYardAPI);
  }

  private WebResource getWebResourceWithAPIForGetYardModelBinsIntersectingLatLongCircle(@Nullable String inLat, @Nullable String inLong,
                                                                                        @Nullable String inX, @Nullable String inY,
                                                                                        @Nullable final String inHeading,
                                                                                        @Nullable final String inYardOriginId,
                                                                                        @NotNull final String inApiMethod) {
    return getWebResourceWithAPIForGetYardModelBinsIntersectingLatLongCircle(inLat, inLong, inX, inY,
                                                                             inHeading, inYardOriginId, inApiMethod, "500");
  }

  private WebResource getWebResourceWithAPIForGetYardModelBinsIntersectingLatLongCircle(@Nullable String inLat,
                                                                                        @Nullable String inLong,
                                                                                        @Nullable String inX, @Nullable String inY,
                                                                                        @Nullable final String inHeading,
                                                                                        @Nullable final String inYardOriginId,
                                                                                        @NotNull final String inApiMethod,
                                                                                        @NotNull final String inCircleRadius) {
    // Lat and long are sent as a pair gated on inLat alone, and x and y as a pair gated on inX
    // alone, so inLong and inY are put without their own null check; both pairs may go out
    // together.
    String theMethodPath = "yard/bizFacade/" + inApiMethod;
    //Prepare Query Params and URL
    Map<String, String> queryParams = new HashMap<String, String>();
    queryParams.put("operatorId", _operatorId);
    queryParams.put("complexId", _complexId);
    queryParams.put("facilityId", _facilityId);
    queryParams.put("yardId", _yardId);
    if (inLat != null) {
      queryParams.put("circleCenterLat", inLat);
      queryParams.put("circleCenterLong", inLong);
    }
    if (inHeading != null) {
      queryParams.put("geodeticHeadingDeg", inHeading);
    }
    if (inX != null) {
      queryParams.put("circleCenterXcoord", inX);
      queryParams.put("circleCenterYcoord", inY);
    }
    queryParams.put("circleRadiusCm", inCircleRadius);
    if (inYardOriginId != null) {
      queryParams.put("yardOriginID", inYardOriginId);
    }

    WebResource webr = _tester.resource().path(theMethodPath);
    webr = RESTUtils.prepareGetData(webr, queryParams);
    assertNotNull(webr);
    return webr;
  }

  /**
   * Default reading: a model must be present and the anchor point is not inspected.
   */
  @Nullable
  private static ModelType getModelTypeFromWebResource(WebResource inWebr) {
    return getModelTypeFromWebResource(inWebr, true, false, false);
  }

  /**
   * Reads the bins response; optionally checks the returned model, the anchor point and its orientation.
   */
  @Nullable
  private static ModelType getModelTypeFromWebResource(WebResource inWebr, boolean inBinIntersectionInspected,
                                                       boolean inCheckPointXY, boolean inCheckOrientation) {
    // The GET is issued here and the body unmarshalled as Bins. With inBinIntersectionInspected
    // true the first model is returned, and get(0) on an empty list throws into the catch, which
    // fails with its message; with false the list must be empty and null is returned.
    // inCheckOrientation dereferences the anchor point without its own null check.
    try {
      String xmlResponse = (String) inWebr.accept(MediaType.APPLICATION_XML_TYPE).header("x-user-id", "admin").get(String.class);

      JAXBContext jaxbContext = JAXBContext.newInstance(REST_BEAN_PACKAGE);
      Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
      Bins bins = (Bins) unmarshaller.unmarshal(new StringReader(xmlResponse));
      ModelType modelType = null;
      List<ModelType> modelTypeList = bins.getModel();
      if (inBinIntersectionInspected) {
        modelType = modelTypeList.get(0);
        assertNotNull(modelType);
      } else {
        assertEquals(0, modelTypeList.size());
      }
      if (inCheckPointXY) {
        assertNotNull(bins.getAnchorPoint());
      }
      if (inCheckOrientation) {
        assertNotNull(bins.getAnchorPoint().getOrientationDeg());
      }
      return modelType;
    } catch (Exception e) {
      LOGGER.error("WebResource = " + inWebr + " ##Exception " + Arrays.toString(e.getStackTrace()));
      fail(e.getMessage());
      return null;
    }

  }

  /**
   * Cartesian values use a tolerance of 1 and degrees 0.00001, about 1.1 m of latitude at
   * 9.000009e-06 degrees per metre. A null expected latitude or longitude skips that comparison,
   * so its actual value is never unboxed and may be null then.
   */
  private static void assertNameAndCoordinates(@NotNull final String inExpectedName, @NotNull final String inActualName,
                                               @NotNull final Double inExpectedCartesianX, @NotNull final Double inActualCartesianX,
                                               @NotNull final Double inExpectedCartesianY, @NotNull final Double inActualCartesianY,
                                               @Nullable final Double inExpectedLatitude, @NotNull final Double inActualLatitude,
                                               @Nullable final Double inExpectedLongtitude, @NotNull final Double inActualLongtitude) {
    assertEquals(inExpectedName, inActualName);
    assertEquals(inExpectedCartesianX.doubleValue(), inActualCartesianX.doubleValue(), 1);
    assertEquals(inExpectedCartesianY.doubleValue(), inActualCartesianY.doubleValue(), 1);
    if (inExpectedLatitude != null) {
      assertEquals(inExpectedLatitude.doubleValue(), inActualLatitude.doubleValue(), 0.00001);
    }
    if (inExpectedLongtitude != null) {
      assertEquals(inExpectedLongtitude.doubleValue(), inActualLongtitude.doubleValue(), 0.00001);
    }
  }


  /**
   * Name and x, y only, with the same tolerance of 1.
   */
  private static void assertNameAndCoordinates(@NotNull final String inExpectedName, @NotNull final String inActualName,
                                               @NotNull final Double inExpectedCartesianX, @NotNull final Double inActualCartesianX,
                                               @NotNull final Double inExpectedCartesianY, @NotNull final Double inActualCartesianY) {
    assertEquals(inExpectedName, inActualName);
    assertEquals(inExpectedCartesianX.doubleValue(), inActualCartesianX.doubleValue(), 1);
    assertEquals(inExpectedCartesianY.doubleValue(), inActualCartesianY.doubleValue(), 1);

  }

  /**
   * First block only; an empty block list throws IndexOutOfBoundsException, and later blocks are
   * not looked at.
   */
  @NotNull
  private static BlockType getBlock(@NotNull final ModelType inModelType) {
    return inModelType.getBlock().get(0);
  }

  /**
   * Checks the block, then returns its first section; the assertNotNull calls catch a null list or
   * element, but an empty list throws from get(0).
   */
  @NotNull
  private static SectionType assertBlockAndGetSection(@NotNull final BlockType inBlockType,
                                                      @NotNull final String inExpectedName,
                                                      @NotNull final Double inExpectedCartesianX,
                                                      @NotNull final Double inExpectedCartesianY,
                                                      @Nullable final Double inExpectedLatitude,
                                                      @Nullable final Double inExpectedLongtitude) {
    assertNameAndCoordinates(inExpectedName, inBlockType.getName(), inExpectedCartesianX, inBlockType.getCartesianX(),
                             inExpectedCartesianY, inBlockType.getCartesianY(),
                             inExpectedLatitude, inBlockType.getLatDeg(), inExpectedLongtitude, inBlockType.getLongDeg());

    List<SectionType> sectionTypeList = inBlockType.getSection();
    assertNotNull(sectionTypeList);
    SectionType sectionType = sectionTypeList.get(0);
    assertNotNull(sectionType);
    return sectionType;
  }

  /**
   * Requires the block's isPointIntersects flag before the usual checks; used only on
   * intersecting-bins replies, whose bins carry that flag.
   */
  @NotNull
  private static SectionType assertIntersectingBlockAndGetSection(@NotNull final BlockType inBlockType,
                                                                  @NotNull final String inExpectedName,
                                                                  @NotNull final Double inExpectedCartesianX,
                                                                  @NotNull final Double inExpectedCartesianY,
                                                                  @Nullable final Double inExpectedLatitude,
                                                                  @Nullable final Double inExpectedLongtitude) {
    assertTrue(inBlockType.isPointIntersects());
    return assertBlockAndGetSection(inBlockType, inExpectedName, inExpectedCartesianX, inExpectedCartesianY,
                                    inExpectedLatitude, inExpectedLongtitude);
  }

  /**
   * Same pattern one level down: checks the section, then returns its first stack.
   */
  @NotNull
  private static StackType assertSectionAndGetStack(@NotNull final SectionType inSectionType,
                                                    @NotNull final String inExpectedName,
                                                    @NotNull final Double inExpectedCartesianX,
                                                    @NotNull final Double inExpectedCartesianY,
                                                    @Nullable final Double inExpectedLatitude,
                                                    @Nullable final Double inExpectedLongtitude) {
    assertNameAndCoordinates(inExpectedName, inSectionType.getName(), inExpectedCartesianX, inSectionType.getCartesianX(),
                             inExpectedCartesianY, inSectionType.getCartesianY(),
                             inExpectedLatitude, inSectionType.getLatDeg(), inExpectedLongtitude, inSectionType.getLongDeg());

    List<StackType> stackTypeList = inSectionType.getStack();
    assertNotNull(stackTypeList);
    StackType stackType = stackTypeList.get(0);
    assertNotNull(stackType);
    return stackType;
  }

  @NotNull
  private static StackType assertIntersectingSectionAndGetStack(@NotNull final SectionType inSectionType,
                                                                @NotNull final String inExpectedName,
                                                                @NotNull final Double inExpectedCartesianX,
                                                                @NotNull final Double inExpectedCartesianY,
                                                                @Nullable final Double inExpectedLatitude,
                                                                @Nullable final Double inExpectedLongtitude) {
    assertTrue(inSectionType.isPointIntersects());
    return assertSectionAndGetStack(inSectionType, inExpectedName, inExpectedCartesianX, inExpectedCartesianY,
                                    inExpectedLatitude, inExpectedLongtitude);
  }


  /**
   * Six-argument form compares latitude and longitude when expected values are given; the
   * four-argument form below compares name and x, y only.
   */
  private static void assertStack(@NotNull final StackType inStackType,
                                  @NotNull final String inExpectedName,
                                  @NotNull final Double inExpectedCartesianX,
                                  @NotNull final Double inExpectedCartesianY,
                                  @Nullable final Double inExpectedLatitude,
                                  @Nullable final Double inExpectedLongtitude) {
    assertNameAndCoordinates(inExpectedName, inStackType.getName(), inExpectedCartesianX, inStackType.getCartesianX(),
                             inExpectedCartesianY, inStackType.getCartesianY(),
                             inExpectedLatitude, inStackType.getLatDeg(), inExpectedLongtitude, inStackType.getLongDeg());
  }

  private static void assertStack(@NotNull final StackType inStackType,
                                  @NotNull final String inExpectedName,
                                  @NotNull final Double inExpectedCartesianX,
                                  @NotNull final Double inExpectedCartesianY) {
    assertNameAndCoordinates(inExpectedName, inStackType.getName(), inExpectedCartesianX, inStackType.getCartesianX(),
                             inExpectedCartesianY, inStackType.getCartesianY());
  }

  /**
   * Requires the stack's isPointIntersects flag, then applies the full stack check.
   */
  private static void assertIntersectingStack(@NotNull final StackType inStackType,
                                              @NotNull final String inExpectedName,
                                              @NotNull final Double inExpectedCartesianX,
                                              @NotNull final Double inExpectedCartesianY,
                                              @Nullable final Double inExpectedLatitude,
                                              @Nullable final Double inExpectedLongtitude) {
    assertTrue(inStackType.isPointIntersects());
    assertStack(inStackType, inExpectedName, inExpectedCartesianX, inExpectedCartesianY,
                inExpectedLatitude, inExpectedLongtitude);
  }

  /**
   * Compares only name and x, y with tolerance 1; no intersects flag and no geodetic value is
   * checked.
   */
  private static void assertIntersectingStackWithoutPointIntersects(@NotNull final StackType inStackType,
                                                                    @NotNull final String inExpectedName,
                                                                    @NotNull final Double inExpectedCartesianX,
                                                                    @NotNull final Double inExpectedCartesianY,
                                                                    @Nullable final Double inExpectedLatitude,
                                                                    @Nullable final Double inExpectedLongtitude) {
    assertStack(inStackType, inExpectedName, inExpectedCartesianX, inExpectedCartesianY);
  }

  /**
   * Skips block and section and goes straight to the first stack of the first section, which is
   * what the lat/long test compares.
   */
  private static void assertTZ1CoordinatesForGetYardModelStackIntersectingLatLongCircle(ModelType inModelType) {
    BlockType blockType = getBlock(inModelType);
    List<SectionType> sectionTypeList = blockType.getSection();
    SectionType sectionType = sectionTypeList.get(0);
    List<StackType> stackTypeList = sectionType.getStack();
    StackType stackType = stackTypeList.get(0);
    assertIntersectingStackWithoutPointIntersects(stackType, TZ1_STACK_NAME, TZ1_STACK_X, TZ1_STACK_Y,
                                                  TZ1_STACK_LATITUDE, TZ1_STACK_LONGTITUDE);
  }

  /**
   * Full TZ1 check with the intersects flag at block, section and stack and absolute model
   * coordinates, used for XY requests in all three frames the tests use.
   */
  private static void assertTZ1CoordinatesForGetYardModelBinsIntersectingLatLongCircle(ModelType inModelType) {
    BlockType blockType = getBlock(inModelType);
    SectionType sectionType = assertIntersectingBlockAndGetSection(blockType, TZ1_BLOCK_NAME, TZ1_BLOCK_X, TZ1_BLOCK_Y,
                                                                   TZ1_BLOCK_LATITUDE, TZ1_BLOCK_LONGTITUDE);
    StackType stackType = assertIntersectingSectionAndGetStack(sectionType, TZ1_SECTION_NAME, TZ1_SECTION_X, TZ1_SECTION_Y,
                                                               TZ1_SECTION_LATITUDE, TZ1_SECTION_LONGTITUDE);
    assertIntersectingStack(stackType, TZ1_STACK_NAME, TZ1_STACK_X, TZ1_STACK_Y, TZ1_STACK_LATITUDE, TZ1_STACK_LONGTITUDE);
  }

  /**
   * Rail point 1 tree for intersecting-bins replies, with names RC5.1 and RC5.1B1 in place of
   * RC5.A and RC5.A11; no intersects flag is checked.
   */
  private static void assertRailPoint1CoordinatesForGetYardModelBinsIntersectingLatLongCircle(ModelType inModelType) {
    BlockType railCarType = getBlock(inModelType);
    SectionType railCarPlatformType = assertBlockAndGetSection(railCarType, RAIL_CAR_ID, RAIL_POINT1_X, RAIL_POINT1_Y,
                                                               RAIL_POINT1_LATITUDE, RAIL_POINT1_LONGTITUDE);

    StackType railCarSlotType = assertSectionAndGetStack(railCarPlatformType, RAIL_CAR_ID + ".1",
                                                         RAIL_POINT1_X, RAIL_POINT1_Y,
                                                         RAIL_POINT1_LATITUDE, RAIL_POINT1_LONGTITUDE);

    // first slot of the platform
    assertStack(railCarSlotType, RAIL_CAR_ID + ".1B1",
                RAIL_POINT1_SLOT_X, RAIL_POINT1_Y, RAIL_POINT1_SLOT_LATITUDE, RAIL_POINT1_SLOT_LONGTITUDE);
  }

  // Reuses an existing origin transform with the same id
  @NotNull
  private Serializable setUpOriginTransform(@NotNull String inOriginTransformId, double inOriginTransformX, double inOriginTransformY,
                                            double inRotationAngle) {
    // The first session only reads the bin model gkey, and a second one looks up a transform with
    // this id under that model.
    startHibernateAtYard1111();
    AbstractBin ybmBin = getYrd1111().getYrdBinModel();
    Serializable ybmGkey = ybmBin.getAbnGkey();
    endHibernate();

    startHibernateAtYard1111();
    YardOriginTransform originTransform = YardOriginTransform.findOriginTransformFromParentBinAndId(ybmGkey, inOriginTransformId);
    Serializable originTransformGkey = originTransform == null ? null : originTransform.getPrimaryKey();
    endHibernate();

    // Creation runs only when no transform with this id exists; a reused one keeps its stored
    // position and angle, so a caller passing other values gets the old ones back.
    if (originTransform == null) {
      originTransformGkey = YardTestUtils.createOriginTransform(inOriginTransformId, getTestUserContextAtFcy111(), ybmGkey,
                                                                inOriginTransformX, inOriginTransformY, inRotationAngle);
    }

    return originTransformGkey;
  }

  /**
   * Needs TP5 from setUpRailForTestingRestAPIsForYardBins, asserted non-null, and returns early if
   * CT5 already exists, keeping its transform as well; since locateRailcar purges all crane
   * tracks, tests that locate the railcar call this afterwards.
   */
  private void setUpCraneTrackForTestingRestAPIsForYardBins() {
    startHibernateAtYard1111();
    AbstractBin ybmBin = getYrd1111().getYrdBinModel();
    Serializable ybmGkey = ybmBin.getAbnGkey();
    TrackPlan trackPlan = TrackPlan.findTrackPlanFromParentBinAndName(ybmBin, TRACK_PLAN_NAME);
    assertNotNull(trackPlan);
    CraneTrack craneTrack = CraneTrack.findCraneTrackFromPlanAndName(trackPlan, CRANE_TRACK_NAME);
    endHibernate();
    if (craneTrack != null) {
      return;
    }

    // crane track with its own origin transform, rotated by 180 degrees
    Serializable originTransformGkey = setUpOriginTransform(CRANE_TRACK_ORIGIN_ID, CRANE_TRACK_START_X, CRANE_TRACK_START_Y, 180);
    // A 20000-unit straight from the start, then a diagonal to (20000, 40000), lying inside the
    // TP5 boundary.
    Coordinate[] craneTrackCoordinates = {new Coordinate(CRANE_TRACK_START_X, CRANE_TRACK_START_Y),
                                          new Coordinate(CRANE_TRACK_START_X - 20000, CRANE_TRACK_START_Y),
                                          new Coordinate(CRANE_TRACK_START_X - 40000, CRANE_TRACK_START_Y + 20000)};
    YardTestUtils.createCraneTrack(getTestUserContextAtYrd1111(), CRANE_TRACK_NAME, craneTrackCoordinates, originTransformGkey,
                                   trackPlan.getPrimaryKey());

  }

  private void setUpRailForTestingRestAPIsForYardBins() throws BizViolation {
    startHibernateAtYard1111();
    AbstractBin ybmBin = getYrd1111().getYrdBinModel();
    Serializable ybmGkey = ybmBin.getAbnGkey();
    // TP5 is purged through the argoYardTestUtils bean before the lookups, so the creation branch
    // below handles a plan the purge removed.
    IArgoYardTestUtils yardTestUtils = (IArgoYardTestUtils) Roastery.getBean("argoYardTestUtils");
    yardTestUtils.purgeExistingTrackPlan(ybmBin, TRACK_PLAN_NAME);

    TrackPlan trackPlan = TrackPlan.findTrackPlanFromParentBinAndName(ybmBin, TRACK_PLAN_NAME);
    Serializable trackPlanGkey = trackPlan == null ? null : trackPlan.getAbnGkey();
    RailTrack railTrack = RailTrack.findRailTrack(RAIL_TRACK_NAME, ybmGkey);
    endHibernate();

    Geometry lineString;

    IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");

    // create track plan
    if (trackPlan == null) {
      // Boundary spans x 10000 to 60000 and y 10000 to 50000 and repeats its first point last, as
      // a JTS LinearRing must be closed; the rail and crane centerlines lie inside or on it.
      LinearRing ring = new GeometryFactory().createLinearRing(new Coordinate[]{new Coordinate(10000, 10000),
                                                                                new Coordinate(10000, 50000),
                                                                                new Coordinate(30000, 50000),
                                                                                new Coordinate(60000, 50000),
                                                                                new Coordinate(60000, 10000),
                                                                                new Coordinate(10000, 10000)});
      FieldChanges createTrackPlanFieldChanges = new FieldChanges();
      createTrackPlanFieldChanges.setFieldChange(BinField.ABN_NAME, TRACK_PLAN_NAME);
      createTrackPlanFieldChanges.setFieldChange(BinField.ABN_POLYGON, ring);
      trackPlanGkey = yardBizFacade.createOrUpdateTrackPlan(getTestUserContextAtYrd1111(),
                                                            null,
                                                            ybmGkey,
                                                            null,
                                                            createTrackPlanFieldChanges);
    }

    final Serializable finalTrackPlanGkey = trackPlanGkey;

    // RT5 is created only when missing, with track width and spot length 2.0; otherwise the stored
    // centerline is reused, so edits to these coordinates take effect only once RT5 is gone.
    if (railTrack == null) {
      Coordinate[] railTrackCoordinates = {new Coordinate(RAIL_TRACK_START_X, RAIL_TRACK_START_Y),
                                           new Coordinate(RAIL_TRACK_START_X - 30000, RAIL_TRACK_START_Y),
                                           new Coordinate(RAIL_TRACK_START_X - 50000, RAIL_TRACK_START_Y + 20000)};
      FieldChanges createRailTrackFieldChanges = new FieldChanges();
      createRailTrackFieldChanges.setFieldChange(BinField.ABN_NAME, RAIL_TRACK_NAME);
      lineString = new GeometryFactory().createLineString(railTrackCoordinates);
      createRailTrackFieldChanges.setFieldChange(BinField.ABN_CENTERLINE, lineString);
      createRailTrackFieldChanges.setFieldChange(YardBizMetafield.TPT_TRACK_WIDTH, 2.0d);
      createRailTrackFieldChanges.setFieldChange(YardBizMetafield.TPS_SPOT_LENGTH, 2.0d);
      yardBizFacade.createOrUpdateRailTrack(getTestUserContextAtYrd1111(), null, finalTrackPlanGkey, createRailTrackFieldChanges);
    } else {
      lineString = railTrack.getAbnCenterline();
    }
    assertNotNull(lineString);

    // One session finds or creates SB5, links it as a prestage location in group PG5 of the track
    // plan, then finds or creates train visit TV5 and sets it WORKING.
    startHibernateAtYard1111();
    TrackPlan sameTrackPlan = (TrackPlan) TrackPlan.hydrate(finalTrackPlanGkey);
    StackBlock stackBlock = createSimpleStackBlockAndOwnedBins(TZ1_BLOCK_NAME, TZ1_X, TZ1_Y);

    PrestageGroup prestageGroup = PrestageGroup.findOrCreatePrestageGroup(sameTrackPlan, "PG5");
    PrestageLocation.updateOrCreatePrestageLocation(prestageGroup, stackBlock, null);

    // create railcar visit
    setSetting(ArgoConfig.RC_USE_DEFAULT_RAILCAR_TYPE, true);
    ArgoRailManager railManager = (ArgoRailManager) Roastery.getBean("argoRailManager");
    // The default-railcar-type setting is turned on before railcar type 2ST and the generic
    // railroad are found or created for the railcar below.
    railManager.findOrCreateRailcarTypeAndSetSomeDetails("2ST", 2000d, 2L);
    ScopedBizUnit railroad = railManager.findOrCreateGenericRailroadScopedBizUnit();

    String trainVisitName = "TV5";
    CarrierVisit ibTrainVisit = CarrierVisit.findOrCreateTrainVisit(getFcy111(), trainVisitName);
    ibTrainVisit.setCvVisitPhase(CarrierVisitPhaseEnum.WORKING);
    railManager.createOrUpdateTrainVisitDetails(getFcy111(), null, ibTrainVisit, ArgoUtils.timeNow(), "IN");

    // Earlier RC5 visits are deleted, so the single visit created at the end of this method is the
    // one findRailcarVisitGkey picks up in locateRailcar.
    purgeRailcarVisits(RAIL_CAR_ID);
    HibernateApi.getInstance().flush(); // flush the purge before the railcar is re-created
    railManager.findOrCreateRailCar(null, RAIL_CAR_ID, null, railroad);
    railManager.findOrCreateRailcarPlatformAndAssignToRailcar(RAIL_CAR_ID, 1L, RAIL_PLATFORM_LABEL);
    endHibernate();

    // create the railcar visit in a new hibernate session
    startHibernateAtYard1111();
    railManager.findOrCreateRailcarVisit(trainVisitName, null, RAIL_CAR_ID);
    endHibernate();
  }

  /**
   * findRailcarVisitGkey takes the first key and throws ArrayIndexOutOfBoundsException when no RC5
   * visit exists, so setUpRailForTestingRestAPIsForYardBins must run first; the locate call passes
   * the literal RT5-1, 1 and the offset in metres.
   */
  private void locateRailcar(int inRailPointOffsetM) throws BizViolation {
    // purge crane tracks before we set a new one to avoid duplicate
    startHibernateAtYard1111();
    YardTestUtils.purgeAllCraneTracks();
    endHibernate();

    ArgoRailManager railManager = (ArgoRailManager) Roastery.getBean("argoRailManager");
    startHibernateAtYard1111();
    Serializable railcarVisitGkey = findRailcarVisitGkey(RAIL_CAR_ID);
    assertNotNull(railcarVisitGkey);
    // set up locate by tracks
    railManager.locateByMeterMark(railcarVisitGkey, "RT5-1", 1, inRailPointOffsetM);
    endHibernate();
  }

  /**
   * Runs in the caller's session or transaction. The block is found or created, so repeated calls
   * reuse it; one square polygon is then set on the block and on every owned section and stack, so
   * any point inside the square falls in all three levels.
   */
  private static StackBlock createSimpleStackBlockAndOwnedBins(String inBlockName, double inXCoord, double inYCoord) {
    YardTestUtils.getYardBinModel();
    StackBlock stackBlock = YardTestUtils.findOrCreateStackBlock(inBlockName, YardTestUtils.getDefaultQcTzBlockFieldChanges());

    stackBlock.setBinNameTableRefs(2, 2, 2);

    // block, sections and stacks all share the same square polygon anchored at the given lower left corner
    Coordinate lowerLeftCorner = new Coordinate(inXCoord, inYCoord);
    Geometry polygon = JTSUtils.createRectangle(lowerLeftCorner, 1000, 1000);
    stackBlock.updateBinPolygon(polygon);

    YardTestUtils.createOrUpdateSectionsAndStacks(stackBlock, 1, 1, 1, 1, YardTestUtils.getDefaultWheeledTZSectionFieldChanges(), false);

    List<AbstractBin> blockOwnedBins = stackBlock.findOwnedBins(null);
    assertNotNull(blockOwnedBins);
    for (AbstractBin sectionBin : blockOwnedBins) {
      sectionBin.updateBinPolygon(polygon);
      List<AbstractBin> sectionOwnedBins = sectionBin.findOwnedBins(null);
      for (AbstractBin stackBin : sectionOwnedBins) {
        stackBin.updateBinPolygon(polygon);
      }
    }
    return stackBlock;
  }

  /**
   * Sets this suite's logger and the JTSUtils, YardBizFacade and YardTestUtils loggers to one
   * level.
   */
  private static void setLoggerLevels(Level inLevel) {
    LOGGER.setLevel(inLevel);
    Logger.getLogger(JTSUtils.class.getName()).setLevel(inLevel);
    Logger.getLogger(YardBizFacade.class.getName()).setLevel(inLevel);
    Logger.getLogger(YardTestUtils.class.getName()).setLevel(inLevel);
  }

  /**
   * Each yard of facility 111 is reloaded by primary key before it is changed; yard 1111 is made
   * ACTIVE if it is not, any other non-OBSOLETE yard is logged and made OBSOLETE, so once the
   * states are right later runs write nothing.
   */
  private void ensureOneActiveYard() {
    startHibernateAtFcy111();
    Facility facility = getFcy111();

    // set all other yards as Obsolete
    String yard1111Id = getYrd1111().getYrdId();
    for (Object obj : facility.getFcyYrdSet()) {
      Yard yard =  (Yard) obj;
      yard = (Yard) HibernateApi.getInstance().load(Yard.class, yard.getPrimaryKey());
      if (yard1111Id.equals(yard.getYrdId())) {
        // Keep the only Active yard active
        if (LifeCycleStateEnum.ACTIVE != yard.getLifeCycleState()) {
          yard.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
          HibernateApi.getInstance().update(yard);
        }
      } else if (LifeCycleStateEnum.OBSOLETE != yard.getLifeCycleState()) {
        LOGGER.warn("found active yard " + yard.getYrdId());
        yard.setLifeCycleState(LifeCycleStateEnum.OBSOLETE);
        HibernateApi.getInstance().update(yard);
      }
    }
    endHibernate();
  }

  /**
   * Deletes, through ArgoUtils.carefulDelete, every entity of the named type whose bin name equals
   * inBinName; no match deletes nothing.
   */
  private static void purgeBinEntity(@NotNull String inEntityName, @NotNull String inBinName) {
    DomainQuery dq = QueryUtils.createDomainQuery(inEntityName).
        addDqPredicate(PredicateFactory.eq(BinField.ABN_NAME, inBinName));
    List objects = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    for (Object object : objects) {
      ArgoUtils.carefulDelete(object);
    }
  }

  /**
   * Same deletion pattern keyed on the transform id field instead of the bin name.
   */
  private static void purgeOriginTransform(String inOriginTransformId) {
    DomainQuery dq = QueryUtils.createDomainQuery("YardOriginTransform").
        addDqPredicate(PredicateFactory.eq(YardField.XYSHIFT_ID, inOriginTransformId));
    List objects = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    for (Object object : objects) {
      ArgoUtils.carefulDelete(object);
    }
  }

  /**
   * Deletes all railcar visits whose rcarvId equals the given railcar id.
   */
  private static void purgeRailcarVisits(String inRCarId) {
    DomainQuery dq = QueryUtils.createDomainQuery("RailcarVisit").
        addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("rcarvId"), inRCarId));
    List objects = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    for (Object object : objects) {
      ArgoUtils.carefulDelete(object);
    }
  }

  /**
   * Returns the first primary key found; an empty result throws ArrayIndexOutOfBoundsException
   * rather than returning null.
   */
  private static Serializable findRailcarGkey(String inRcarId) {
    DomainQuery dq = QueryUtils.createDomainQuery("Railcar").
        addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("rcarId"), inRcarId));
    Serializable[] gkeys = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
    return gkeys[0];
  }

  /**
   * Same lookup for railcar visits keyed on rcarvId, with the same exception when none exists.
   */
  private static Serializable findRailcarVisitGkey(String inRcarVisitId) {
    DomainQuery dq = QueryUtils.createDomainQuery("RailcarVisit").
        addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("rcarvId"), inRcarVisitId));
    Serializable[] gkeys = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
    return gkeys[0];
  }

  /**
   * Cases run from missing fields through invalid operator, complex, facility and yard, then
   * disallowed blocks and CHEs, with the RTG assignment to AC expected to succeed last. Empty
   * operator and facility ids yield the yard-scope error rather than a missing-field one.
   */
  public void testAssignCheRange() {
    String theMethodPath = "yard/bizFacade/assignCheRange";

    assertAssignCheRange(_operatorId, _complexId, _fcyId113, _yrdId1131, "AC", "", theMethodPath, RES_NO_CHE_NAME_MSG);
    assertAssignCheRange(_operatorId, _complexId, _fcyId113, _yrdId1131, "", TEST_CHE_RTG, theMethodPath, RES_NO_BLOCK_NAME_MSG);
    assertAssignCheRange("", _complexId, "", _yrdId1131, "AC", TEST_CHE_RTG, theMethodPath, RES_NO_YARD_SCOPES_MSG);
    assertAssignCheRange("INVALID_OPR", _complexId, _fcyId113, _yrdId1131, "AC", TEST_CHE_RTG, theMethodPath, RES_INVALID_OPERATOR_MSG);
    assertAssignCheRange(_operatorId, "INVALID_CPX", _fcyId113, _yrdId1131, "AC", TEST_CHE_RTG, theMethodPath, RES_INVALID_COMPLEX_MSG);
    assertAssignCheRange(_operatorId, _complexId, "INVALID_FCY", _yrdId1131, "AC", TEST_CHE_RTG, theMethodPath, RES_INVALID_FACILITY_MSG);
    assertAssignCheRange(_operatorId, _complexId, _fcyId113, "INVALID_YARD", "AC", TEST_CHE_RTG, theMethodPath, RES_INVALID_YARD_MSG);
    assertAssignCheRange(_operatorId, _complexId, _fcyId113, _yrdId1131, "INVALID_YARD_BLOCK", TEST_CHE_RTG, theMethodPath, RES_INVALID_YARD_BLOCK_MSG);
    assertAssignCheRange(_operatorId, _complexId, _fcyId113, _yrdId1131, "M27", TEST_CHE_RTG, theMethodPath, RES_ASC_BLOCK_NOT_ALLOWED_MSG);
    assertAssignCheRange(_operatorId, _complexId, _fcyId113, _yrdId1131, "EC", TEST_CHE_RTG, theMethodPath, RES_LOGICAL_BLOCK_NOT_ALLOWED_MSG);
    assertAssignCheRange(_operatorId, _complexId, _fcyId113, _yrdId1131, "AC", "INVALID_CHE", theMethodPath, RES_INVALID_CHE_MSG);

    // Builds the expected rejection from CheZone.ALLOWED_CHE_KINDS_FOR_ASSIGN_CHE_RANGE in list
    // order: for keys K1 and K2 the reply must end in "Allowed CHE Kinds are K1, K2." exactly.
    List<String> allowedCheKinds = new ArrayList<>();
    for (CheKindEnum cheKindEnum : CheZone.ALLOWED_CHE_KINDS_FOR_ASSIGN_CHE_RANGE) {
      allowedCheKinds.add(cheKindEnum.getKey());
    }
    assertAssignCheRange(_operatorId, _complexId, _fcyId113, _yrdId1131, "AC", TEST_CHE_TRUCK, theMethodPath, RES_TRUCK_CHE_KIND_NOT_ALLOWED_MSG + ' ' + String.join(", ", allowedCheKinds) + '.');
    assertAssignCheRange(_operatorId, _complexId, _fcyId113, _yrdId1131, "AC", TEST_CHE_RTG, theMethodPath, RES_SUCCESS_MSG);
  }

  /**
   * All six parameters are sent even when empty strings; unlike the XML helper, an exception here
   * fails with its localized message and nothing is logged.
   */
  private void assertAssignCheRange(String inOperatorId, String inComplexId, String inFacilityId, String inYardId, String inBlockName,
                                    String inCheShortName, String inMethodPath, String inResponseMsg) {
    Map<String, String> queryParams = new HashMap<>();
    queryParams.put("operatorId", inOperatorId);
    queryParams.put("complexId", inComplexId);
    queryParams.put("facilityId", inFacilityId);
    queryParams.put("yardId", inYardId);
    queryParams.put("blockName", inBlockName);
    queryParams.put("cheShortName", inCheShortName);

    WebResource webResource = _tester.resource().path(inMethodPath);
    webResource = RESTUtils.prepareGetData(webResource, queryParams);
    assertNotNull(webResource);
    try {
      // Asks for plain text; an assertEquals failure is an Error, so it escapes the catch and
      // reports the expected and actual replies.
      String response = (String) webResource.accept(MediaType.TEXT_PLAIN_TYPE).header("x-user-id", "admin").get(String.class);
      assertEquals(inResponseMsg, response);
    } catch (Exception inEx) {
      fail(inEx.getLocalizedMessage());
    }
  }
}
