/*
 * Drives the che position update processor, looked up by bean name, against a yard model loaded
 * from test data. It checks what the processor publishes to a local Bento test server and what it
 * leaves in the che location store. Before each test, setUp starts the server on port 8888 and
 * then, in one persistence callback, creates five ches with different kinds and job step states.
 * The same callback saves a map reference point that ties map coordinates 403, 1833 to the
 * geographic centre used for every random position. Each test maps one che short name to a random
 * GeoPoint near that centre and passes the map to updateCheLivePosition. It then waits briefly for
 * a chePositionUpdate message and inspects its attributes, expects no message, or reads the
 * location store.
 */
package com.talbero.yard.business;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CheJobStepStateEnum;
import com.talbero.argo.business.atoms.CheKindEnum;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.bento.TestBentoServer;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.portal.CheLastLocation;
import com.talbero.argo.portal.context.ArgoUserContextProvider;
import com.talbero.argo.portal.store.ICheLocationStore;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.community.bento.BentoAttribute;
import com.talbero.community.bento.BentoNode;
import com.talbero.community.message.Message;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.test.TestUtils;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.CarinaUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.spatial.util.GeoPoint;
import com.talbero.yard.YardField;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardMapReferencePoint;
import com.talbero.yard.business.model.YardTestScope;
import com.vividsolutions.jts.geom.Point;

import java.io.DataInput;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import junit.framework.TestCase;

import org.apache.log4j.Logger;

@SuppressWarnings("JavaDoc")
public class ChePositionUpdateProcessorSaTestSuiteSlow extends BaseArgoTestCase {

  public ChePositionUpdateProcessorSaTestSuiteSlow(String inS){
    super(inS);
  }

  /**
   * Short names of the ches created in prepareTestData, in creation order: index 0 is the ITV from
   * key 11L, 1 the idle TT from 22L, 2 the QC from 33L, 3 the TT from 44L in LADENTOROW, and 4 the
   * obsolete TT from 55L. Tests choose their che by index, so reordering the creation blocks
   * changes which che each test exercises.
   */
  private final List<String> _cheList = new ArrayList<String>();
  /**
   * Receives whatever the processor publishes during a test; it is created in setUp and set back
   * to null in tearDown.
   */
  private TestBentoServer _testBentoServer;
  /**
   * System user context for the test yard scope, built in prepareTestData and handed to every
   * PersistenceTemplate in the tests.
   */
  private UserContext _userContext;

  @Override
  protected void setUp() throws Exception {
    super.setUp();
    // Order matters: the base setup runs first, then the server is started, then the yard data is
    // prepared, so both are in place before any test body runs.
    startTestBentoServer();
    prepareTestData();
  }

  @Override
  protected void tearDown() throws Exception {
    // The server is stopped before the base teardown runs; stopTestBentoServer tolerates a null
    // field, for example when setUp failed before the server was created.
    stopTestBentoServer();
    super.tearDown();
  }

  private void startTestBentoServer() {
    // Start the Bento server.
    _testBentoServer = new TestBentoServer(8888);
    _testBentoServer.start();
  }

  private void stopTestBentoServer() {
      // Stop the Bento server.
      if (_testBentoServer == null) {
          // Null if the server was never started or was already stopped, which makes repeated
          // calls harmless.
          return;
      }
      _testBentoServer.shutdown();
      // Cleared so that a second call returns early instead of shutting the same server down
      // twice.
      _testBentoServer = null;
  }

  private void prepareTestData() throws BizViolation {
    // Creates the test yard scope from the yard model file under testdata; its yard gkey scopes
    // the system user context below.
    YardTestScope yts =  YardTestUtils.initYardTestScopeWithYardModel("MAHER", "testdata/mah_yard.nyd");

    ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
    _userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());
    PersistenceTemplate pt = new PersistenceTemplate(_userContext);
    // All five ches and the reference point are created inside this single callback.
    pt.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        Che che = Che.findOrCreateChe(11L, ContextHelper.getThreadYard());
        // Each short name is the che id as a string, and the tests compare against these strings,
        // such as "11" for this ITV and "22" for the next TT.
        che.setCheShortName(String.valueOf(che.getCheId()));
        che.setCheKindEnum(CheKindEnum.ITV);
        che.setCheJobStepStateEnum(CheJobStepStateEnum.IDLE);
        _cheList.add(che.getCheShortName());

        che = Che.findOrCreateChe(22L, ContextHelper.getThreadYard());
        che.setCheShortName(String.valueOf(che.getCheId()));
        che.setCheKindEnum(CheKindEnum.TT);
        che.setCheJobStepStateEnum(CheJobStepStateEnum.IDLE);
        _cheList.add(che.getCheShortName());

        che = Che.findOrCreateChe(33L, ContextHelper.getThreadYard());
        che.setCheShortName(String.valueOf(che.getCheId()));
        che.setCheKindEnum(CheKindEnum.QC);
        che.setCheJobStepStateEnum(CheJobStepStateEnum.IDLE);
        _cheList.add(che.getCheShortName());

        che = Che.findOrCreateChe(44L, ContextHelper.getThreadYard());
        che.setCheShortName(String.valueOf(che.getCheId()));
        che.setCheKindEnum(CheKindEnum.TT);
        che.setCheJobStepStateEnum(CheJobStepStateEnum.LADENTOROW);
        _cheList.add(che.getCheShortName());

        che = Che.findOrCreateChe(55L, ContextHelper.getThreadYard());
        che.setCheShortName(String.valueOf(che.getCheId()));
        che.setCheKindEnum(CheKindEnum.TT);
        che.setCheJobStepStateEnum(CheJobStepStateEnum.IDLE);
        // Marked OBSOLETE so that donottestSendNoUpdateForObsoleteChe can check that this che
        // produces no message.
        che.setLifeCycleState(LifeCycleStateEnum.OBSOLETE);
        _cheList.add(che.getCheShortName());

        YardBinModel yardBinModel = YardTestUtils.getYardBinModel();
        // The reference point below is attached to this bin model through its gkey, so the model
        // must exist.
        assertNotNull(yardBinModel);
        YardMapReferencePoint referencePoint = new YardMapReferencePoint();
        FieldChanges fieldChanges = new FieldChanges();
        // Anchors map point (403, 1833) to spatial X 1.356478 and Y 103.550567. These are the
        // latitude and longitude every test uses as the centre for random positions, so generated
        // points land within a few kilometres of this reference.
        fieldChanges.setFieldChange(YardField.YMRP_MAP_X_COORD, 403d);
        fieldChanges.setFieldChange(YardField.YMRP_MAP_Y_COORD, 1833d);
        fieldChanges.setFieldChange(YardField.YMRP_SPATIAL_X_COORD, 1.356478d);
        fieldChanges.setFieldChange(YardField.YMRP_SPATIAL_Y_COORD, 103.550567d);
        fieldChanges.setFieldChange(YardField.YMRP_BIN_MODEL, yardBinModel.getAbnGkey());
        referencePoint.applyFieldChanges(fieldChanges);
        _hibernateApi.save(referencePoint);
      }
    });
  }

  public void donottestReInitiBinPolygon(){

    // A one-element array lets the first anonymous callback store the point and the second one
    // read it, because locals captured by anonymous classes must be final.
    final GeoPoint randomPoint[] = new GeoPoint[1];

    //in cache
    PersistenceTemplate pt = new PersistenceTemplate(_userContext);
    MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        YardBinModel yardBinModel = YardTestUtils.getYardBinModel();
        assertNotNull(yardBinModel);

        randomPoint[0] = getRandomLocation(new GeoPoint(1.356478, 103.550567, 0d), 5000);
        // Converts the random geographic point to yard map XY through the bin model.
        Point point = yardBinModel.getXYPointFromGeoPoint(randomPoint[0]);

        // Adds a sixth che, a QC at ATPLATFORM anchored at the converted point, and appends its
        // name as index 5.
        Che che = Che.findOrCreateChe(66L, ContextHelper.getThreadYard());
        che.setCheShortName(String.valueOf(che.getCheId()));
        che.setCheKindEnum(CheKindEnum.QC);
        LocPosition position = LocPosition.getUnknownPosition();
        position.setPosAnchor(point);
        che.setCheLastKnownLocPos(position);
        che.setCheJobStepStateEnum(CheJobStepStateEnum.ATPLATFORM);

        _cheList.add(che.getCheShortName());

        //in db
        HibernateApi.getInstance().flush();
      }
    });
    TestUtils.assertTrueResponseSuccess(msg);

    //lookup
    new PersistenceTemplate(_userContext);
    msg = pt.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        Map<String, GeoPoint> locMap = new HashMap<String, GeoPoint>();
        // The update reports the stored random point for index 0, the ITV "11", not for the new
        // QC.
        locMap.put(_cheList.get(0), randomPoint[0]);
        try {
          // The polygon tree must rebuild without an exception before the position update is
          // tried.
          getChePositionUpdateProcessor().reInitializeBinPolygonTree();
        }
        catch (Exception inE) {
          fail("Error reinitializing bin polygon tree" + inE);
        }

        try {

          getChePositionUpdateProcessor().updateCheLivePosition(locMap);

          // Waits up to 100 ms for one message.
          List<Message> messages = _testBentoServer.awaitMessages(1, 100, TimeUnit.MILLISECONDS);
          // fail and the assert methods throw AssertionFailedError, which is an Error rather than
          // an Exception, so assertion failures inside this try pass through the catch below.
          assertFalse(messages.isEmpty());
          BentoNode bentoWrapper = new BentoNode((DataInput) messages.get(0));
          BentoNode bentoNode = bentoWrapper.findNode("chePositionUpdate");
          assertNotNull(bentoNode);
          BentoAttribute cheNaturalKey = bentoNode.findAttribute("cheNaturalKey");
          assertNotNull(cheNaturalKey);
          // The natural key must be "11", the ITV at index 0 of _cheList.
          assertEquals(cheNaturalKey.getValueAsObject(), "11");

          assertNotNull(bentoNode.findAttribute("latitude"));
          assertNotNull(bentoNode.findAttribute("longitude"));
          assertNotNull(bentoNode.findAttribute("PPOS"));
          assertNotNull(bentoNode.findAttribute("cheGkey"));

        } catch (Exception inE) {
          fail("Error sending che live position bento update" + inE);
        }
      }
    });
    TestUtils.assertTrueResponseSuccess(msg);
  }

  public void donottestSendLastPositionForITV() {
    PersistenceTemplate pt = new PersistenceTemplate(_userContext);
    MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {

        Map<String, GeoPoint> locMap = new HashMap<String, GeoPoint>();
        GeoPoint randomPoint = getRandomLocation(new GeoPoint(1.356478, 103.550567, 0d), 5000);
        // Index 0 is the ITV "11".
        locMap.put(_cheList.get(0), randomPoint);

        try {

          getChePositionUpdateProcessor().updateCheLivePosition(locMap);

          List<Message> messages = _testBentoServer.awaitMessages(1, 100, TimeUnit.MILLISECONDS);
          assertFalse(messages.isEmpty());
          BentoNode bentoWrapper = new BentoNode((DataInput) messages.get(0));
          BentoNode bentoNode = bentoWrapper.findNode("chePositionUpdate");
          assertNotNull(bentoNode);
          BentoAttribute cheNaturalKey = bentoNode.findAttribute("cheNaturalKey");
          assertNotNull(cheNaturalKey);
          assertEquals(cheNaturalKey.getValueAsObject(), "11");

          assertNotNull(bentoNode.findAttribute("latitude"));
          assertNotNull(bentoNode.findAttribute("longitude"));
          // Besides the key, the message must carry latitude, longitude, PPOS and cheGkey
          // attributes.
          assertNotNull(bentoNode.findAttribute("PPOS"));
          assertNotNull(bentoNode.findAttribute("cheGkey"));

        } catch (Exception inE) {
          fail("Error updating che live position" + inE);
        }
      }
    });
    TestUtils.assertTrueResponseSuccess(msg);
  }

  public void donottestSendLastPositionForTT() {
    PersistenceTemplate pt = new PersistenceTemplate(_userContext);
    MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {

        Map<String, GeoPoint> locMap = new HashMap<String, GeoPoint>();
        GeoPoint randomPoint = getRandomLocation(new GeoPoint(1.356478, 103.550567, 0d), 5000);
        // Index 1 is the idle TT "22".
        locMap.put(_cheList.get(1), randomPoint);

        try {

          getChePositionUpdateProcessor().updateCheLivePosition(locMap);

          // This test waits up to 1250 ms, against 100 ms in the ITV test.
          List<Message> messages = _testBentoServer.awaitMessages(1, 1250, TimeUnit.MILLISECONDS);
          assertFalse(messages.isEmpty());
          BentoNode bentoWrapper = new BentoNode((DataInput) messages.get(0));
          BentoNode bentoNode = bentoWrapper.findNode("chePositionUpdate");
          assertNotNull(bentoNode);
          BentoAttribute cheNaturalKey = bentoNode.findAttribute("cheNaturalKey");
          assertNotNull(cheNaturalKey);
          assertEquals(cheNaturalKey.getValueAsObject(), "22");
        } catch (Exception inE) {
          fail("Error updating che live position" + inE);
        }
      }
    });
    TestUtils.assertTrueResponseSuccess(msg);
  }

  public void donottestSendNoUpdateForQC() {
    PersistenceTemplate pt = new PersistenceTemplate(_userContext);
    MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {

        Map<String, GeoPoint> locMap = new HashMap<String, GeoPoint>();
        GeoPoint randomPoint = getRandomLocation(new GeoPoint(1.356478, 103.550567, 0d), 5000);
        // Index 2 is the QC "33", for which no message may arrive.
        locMap.put(_cheList.get(2), randomPoint);

        try {

          getChePositionUpdateProcessor().updateCheLivePosition(locMap);

          List<Message> messages = _testBentoServer.awaitMessages(1, 100, TimeUnit.MILLISECONDS);
          assertTrue(messages.isEmpty());

        } catch (Exception inE) {
          // An exception whose root cause, as returned by CarinaUtils.unwrap, is a
          // TimeoutException counts as the expected absence of a message; any other exception
          // fails the test.
          Throwable rootCause = CarinaUtils.unwrap(inE);
          if (!(rootCause instanceof TimeoutException)) {
            fail("Error updating che live position" + inE);
          }
        }
      }
    });
    TestUtils.assertTrueResponseSuccess(msg);
  }

  public void testFindCheLastPositionFromCache() {
    PersistenceTemplate pt = new PersistenceTemplate(_userContext);
    MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {

        try {

          Map<String, GeoPoint> locMap = new HashMap<String, GeoPoint>();
          GeoPoint randomPoint = getRandomLocation(new GeoPoint(1.356478, 103.550567, 0d), 5000);
          // Index 1 is the TT "22", whose last location the store must then hold.
          locMap.put(_cheList.get(1), randomPoint);

          IChePositionUpdateProcessor chePositionUpdateProcessor = getChePositionUpdateProcessor();
          chePositionUpdateProcessor.updateCheLivePosition(locMap);

          ICheLocationStore cheLocatioStore = getCheLocatioStore();
          // Reads every last location for the test yard; the yard key taken from the user context
          // is cast to Long.
          Collection<CheLastLocation> cheBinPosition = cheLocatioStore.getCheLastLocations((Long) ContextHelper.getYardKey(_userContext));
          assertFalse(cheBinPosition.isEmpty());

          // Only the first entry is checked: it must be che "22" and must have a nearest bin.
          CheLastLocation cheLastLocation = cheBinPosition.iterator().next();
          assertEquals(cheLastLocation.getCheName(), "22");
          assertNotNull(cheLastLocation.getNearestBin());
        } catch (Exception inE) {
          fail("Error updating che live position" + inE);
        }
      }
    });
    TestUtils.assertTrueResponseSuccess(msg);
  }

  public void donottestSendNoUpdateForObsoleteChe() {
    PersistenceTemplate pt = new PersistenceTemplate(_userContext);
    MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {

        Map<String, GeoPoint> locMap = new HashMap<String, GeoPoint>();
        GeoPoint randomPoint = getRandomLocation(new GeoPoint(1.356478, 103.550567, 0d), 5000);
        // Index 4 is the TT marked OBSOLETE in setUp.
        locMap.put(_cheList.get(4), randomPoint);

        try {

          getChePositionUpdateProcessor().updateCheLivePosition(locMap);

          List<Message> messages = _testBentoServer.awaitMessages(1, 100, TimeUnit.MILLISECONDS);
          assertTrue(messages.isEmpty());

        } catch (Exception inE) {
          Throwable rootCause = CarinaUtils.unwrap(inE);
          if (!(rootCause instanceof TimeoutException)) {
            fail("Error updating che live position" + inE);
          }
        }
      }
    });
    TestUtils.assertTrueResponseSuccess(msg);
  }


    /**
     * Picks a point spread uniformly over a disc of inRadiusInMeter around inGeoPoint, taking one
     * degree as 111,000 m. The square root of rand1 sets the distance so points spread evenly over
     * the disc's area instead of crowding the centre. For example, radius 5000 gives about 0.045
     * degrees; with rand1 = 0.25 and rand2 = 0.25, w is about 0.0225 and theta is π/2. Then dx is
     * about 0 and dy about 0.0225, moving latitude 1.356478 to about 1.379.
     */
    private GeoPoint getRandomLocation(GeoPoint inGeoPoint, int inRadiusInMeter)
    {
        // Unseeded, so each run draws different points and a failure tied to one position may not
        // repeat.
        Random random = new Random();

        // Convert radius from meters to degrees
        double x0 = inGeoPoint.getLongitude();
        double y0 = inGeoPoint.getLatitude();

        // The float literal widens to exactly 111000.0.
        double metersInDeg = 111000f;
        double radiusInDegrees = inRadiusInMeter / metersInDeg;

        // Get a random distance and a random angle
        double rand1 = random.nextDouble();
        double rand2 = random.nextDouble();

        double w = radiusInDegrees * Math.sqrt(rand1);
        double theta = 2 * Math.PI * rand2;

        // Calculate the x offset
        double dx = w * Math.cos(theta);

        // Calculate the y offset
        double dy = w * Math.sin(theta);

        // Adjust the x-coordinate for the shrinking of the east-west distance at latitude y0
        double newX = dx / Math.cos(Math.toRadians(y0));

        // newX is dx divided by cos(latitude), about 0.9997 at latitude 1.356478, so this close to
        // the equator the longitude offset barely differs from dx.
        double foundLongitude = newX + x0;
        double foundLatitude = dy + y0;

        LOGGER.info("Random Geo Points : Lat :" + foundLatitude + ", Long:" + foundLongitude);
        // GeoPoint takes latitude, then longitude, then altitude; the altitude is copied unchanged
        // from the centre.
        return new GeoPoint(foundLatitude, foundLongitude, inGeoPoint.getAltitudeMeters());
    }

    private GeoPoint getRandomPointFromYardModel(){
        return getRandomLocation(new GeoPoint(1.356478, 103.550567, 0d), 1000);
    }

    private static IChePositionUpdateProcessor getChePositionUpdateProcessor(){
    // Looked up by bean name on every call, so each test gets whatever instance the Roastery bean
    // factory currently holds.
    IChePositionUpdateProcessor chePositionUpdateProcessor = (IChePositionUpdateProcessor) Roastery.getBean(
            "chePositionUpdateProcessor");
    return chePositionUpdateProcessor;
  }

  private static ICheLocationStore getCheLocatioStore(){
    // Taken from the portal application context rather than from Roastery.
    ICheLocationStore cheLocationstore = (ICheLocationStore) PortalApplicationContext.getBean("cheLocationStore");
    return cheLocationstore;
  }

  protected static final Logger LOGGER = Logger.getLogger(ChePositionUpdateProcessorSaTestSuiteSlow.class);
}
