/*
 * Tests the yard bizFacade REST endpoints over HTTP against a server on localhost, using a helper
 * inventory test case for database setup. setUp opens Hibernate sessions at yard 1111, reads the
 * operator, complex, facility and yard ids into fields, and builds the yard's bin model and stack
 * polygons if they are missing. Each test puts those four ids into query parameters and sends a
 * GET with an XML Accept header and an "x-user-id" of "admin". It then unmarshals the reply with
 * JAXB from the REST bean package and checks it. Every startHibernate call is paired with an
 * endHibernate call before any other work or HTTP request.
 */
package com.talbero.yard.rest.resources;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.test.BaseWebTestCase;
import com.talbero.framework.util.rest.RESTUtils;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.yard.YardField;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardBinTestUtils;
import com.talbero.yard.business.model.YardModelReader;
import com.talbero.yard.business.model.YardStack;
import com.talbero.yard.rest.beans.Bins;
import com.talbero.yard.rest.beans.BlockType;
import com.talbero.yard.rest.beans.ModelType;
import com.talbero.yard.rest.beans.NodeFieldOnly;
import com.talbero.yard.rest.beans.SectionType;
import com.talbero.yard.rest.beans.StackType;
import com.talbero.yard.rest.beans.Units;
import com.sun.jersey.api.client.WebResource;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;

import java.io.Serializable;
import java.io.StringReader;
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

import net.sourceforge.jwebunit.WebTester;

import org.apache.log4j.Logger;

public class YardBizFacadeResourceWebTestSuite extends BaseWebTestCase {

  public YardBizFacadeResourceWebTestSuite(String inS) {
    super(inS);
  }


  //------------------------------------------------------------------

  @Override
  public void setUp() throws Exception {
    // The helper needs its scopes and admin role before any session is opened, so these three
    // calls come first.
    _argoTestCase = new BaseInventoryTestCase("YardBizFacadeResourceWebTestSuite");
    _argoTestCase.initializeTestScopes();
    _argoTestCase.createAndAssignAdminRole();

    // These flags are filled inside the first session and decide which repair steps run after it
    // closes.
    boolean binModelExists = false;
    boolean stackPolygonFound = false;

    _argoTestCase.startHibernateAtYard1111();
    Yard yard = _argoTestCase.getYrd1111();
    Facility fcy = yard.getYrdFacility();
    Complex cpx = fcy.getFcyComplex();
    // The compiled yard bytes are read while the session is open; they are needed later only if
    // the yard has no bin model.
    byte[] compiledYard = yard.getYrdCompiledYard();

    // The ids are copied into fields so the tests can build query parameters without opening a
    // session of their own.
    _yardId = yard.getYrdId();
    _facilityId = fcy.getFcyId();
    _complexId = cpx.getCpxId();
    _operatorId = cpx.getCpxOperator().getOprId();
    _yardKey = yard.getYrdGkey();
    final AbstractBin yardModel = yard.getYrdBinModel();
    binModelExists = (yardModel != null);
    // Probes stack "E01B" by its internal slot string. The check counts as found only when the
    // stack exists and already has a polygon.
    if (binModelExists) {
      final String sampleStackName = "E01B";
      YardStack testStack = (YardStack) HibernateApi.getInstance().downcast(
          (AbstractBin) yardModel.findDescendantBinFromInternalSlotString(
                "E01B", null), YardStack.class);
      stackPolygonFound = (testStack != null && testStack.getAbnPolygon() != null);
    }
    // The session is closed before the model reader runs, because the reader works under its own
    // system user context for the yard.
    _argoTestCase.endHibernate();
    // Builds a bin model from the compiled binary and gets back its key. It then loads that model
    // by key in a new session and attaches it to the yard.
    if (!binModelExists) {
      YardModelReader ymr = new YardModelReader();
      UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.YARD, _yardKey);
      Serializable binModelGkey = ymr.updateOrCreateYardModelFromBinaryFile(userContext, compiledYard, _yardKey);
      _argoTestCase.startHibernateAtFcy111();
      Yard yard1 = _argoTestCase.getYrd1111();
      YardBinModel ybm = (YardBinModel)HibernateApi.getInstance().load(YardBinModel.class, binModelGkey);
      yard1.setBinModel(ybm);
      _argoTestCase.endHibernate();
    }
    // When the bin model was just created, stackPolygonFound is still false, so this block also
    // runs. It sets a geodetic anchor and orientation on the model, then writes fake bin polygons
    // for the yard.
    if (! stackPolygonFound) {
      _argoTestCase.startHibernateAtYard1111();
      Yard yard1 = _argoTestCase.getYrd1111();
      final AbstractBin yardModel1 = yard1.getYrdBinModel();
      yardModel1.updateGeodeticAnchorLatitude(37.80199);
      yardModel1.updateGeodeticAnchorLongitude(-122.272160);
      yardModel1.updateGeodeticAnchorOrientation(0.0d);
      YardBinTestUtils.setupFakeBinPolygons(_argoTestCase.getTestUserContextAtFcy111(), null, _yardId ); 
      _argoTestCase.endHibernate();  
    }    
    
    // The tester is created and given the base URL only after all database setup has finished.
    tester = new WebTester();

    getTestContext().setBaseUrl(_baseUrl);
  }
 
 
 //-------------------------------------------------------------------

  public void testGetYardModelName() {
    final String theMethodPath = "yard/bizFacade/getYardModelName";
    Map<String, String> queryParams = new HashMap<String, String>();
    // The operator, complex, facility and yard ids together pick the scope the endpoint resolves
    // the yard in.
    queryParams.put("operatorId", _operatorId);
    queryParams.put("complexId", _complexId);
    queryParams.put("facilityId", _facilityId);
    queryParams.put("yardId", _yardId);
    WebResource webr = RESTUtils.prepareWebResource(_baseUrl, theMethodPath);
    webr = RESTUtils.prepareGetData(webr, queryParams);
    assertNotNull(webr);
    try {
      // The reply is read as a raw string so it can be unmarshalled with the JAXB context below
      // and logged as-is.
      final String xmlResponse =
        ((WebResource.Builder) webr.accept(MediaType.APPLICATION_XML_TYPE)
              .header("x-user-id", "admin")).get(String.class);
      // The context is built from the bean package, so the reply's root element unmarshals
      // straight to NodeFieldOnly.
      JAXBContext jaxbContext = JAXBContext.newInstance(REST_BEAN_PACKAGE);
      Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();

      NodeFieldOnly nf = (NodeFieldOnly) unmarshaller.unmarshal(
        new StringReader(xmlResponse)
      );
      assertNotNull(nf);
      // The key must be the model-name field id and the value the yard model's name, "Lyttelton".
      assertEquals(YardField.YRDMDL_MODEL_NAME.getFieldId(), nf.getKey());
      assertEquals("Lyttelton", nf.getValue());
    } catch (Exception e) {
      // Any exception, including an unmarshalling error or a failed cast, is logged with its stack
      // trace and turned into a test failure.
      LOGGER.error("WebResource=" + webr + " ##Exception " + Arrays.toString(e.getStackTrace()));
      fail(e.getMessage());
    }
  }



  /**
   * Calls the bizFacade method to get the Yard Bins that intersect the passed circle.
   */
  public void testGetYardModelBinsIntersectingLatLongCircle() {
    final String theMethodPath = "yard/bizFacade/getIntersectingYardBinsLatLong";
    Map<String, String> queryParams = new HashMap<String, String>();
    queryParams.put("operatorId", _operatorId);
    queryParams.put("complexId", _complexId);
    queryParams.put("facilityId", _facilityId);
    queryParams.put("yardId", _yardId);

    // The circle center lies inside the yard whose fake polygons setUp anchored at latitude
    // 37.80199, longitude -122.272160.
    queryParams.put("circleCenterLat", "37.834423");
    queryParams.put("circleCenterLong", "-122.27215");
    queryParams.put("circleRadiusCm", "1000");
    // radius = 10 meter

    WebResource webr = RESTUtils.prepareWebResource(_baseUrl, theMethodPath);
    webr = RESTUtils.prepareGetData(webr, queryParams);
    assertNotNull(webr);
    try {
      final String xmlResponse =
        ((WebResource.Builder) webr.accept(MediaType.APPLICATION_XML_TYPE)
              .header("x-user-id", "admin")).get(String.class);
      JAXBContext jaxbContext = JAXBContext.newInstance(REST_BEAN_PACKAGE);
      Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
      Bins bins = (Bins) unmarshaller.unmarshal(
        new StringReader(xmlResponse));
      // These stay null until a matching bin is found at each level, and the asserts below check
      // them.
      BlockType intersectingBlock = null;
      SectionType intersectingSection = null;
      StackType intersectingStack = null;

      List<SectionType> sectionTypeList = null;
      List<StackType> stackTypeList = null;
      List<ModelType> modelTypeList = bins.getModel();
      // The break leaves only the inner loop. If more than one model has an intersecting block,
      // the one from the last such model is kept.
      for (ModelType modelType : modelTypeList) {
        List<BlockType> blockTypeList = modelType.getBlock();
        for (BlockType blockType : blockTypeList) {
          if (blockType.getPointIntersects()) {
            intersectingBlock = blockType;
            sectionTypeList = blockType.getSection();
            break;
          }
        }
      }
      // If no block intersects, sectionTypeList is still null. This loop then throws a
      // NullPointerException, which the catch below reports as a failure.
      for (SectionType sectionType: sectionTypeList) {
        if (sectionType.getPointIntersects()) {
          intersectingSection = sectionType;
          stackTypeList = sectionType.getStack();
          break;
        }
      }
      for (StackType stackType : stackTypeList) {
        if (stackType.getPointIntersects()) {
          intersectingStack = stackType;
          break;
        }
      }
      assertNotNull(
        "testGetYardModelBinsIntersectingLatLongCircle failed - No intersecting block found",
        intersectingBlock);
      assertNotNull(
        "testGetYardModelBinsIntersectingLatLongCircle failed - No intersecting section found",
        intersectingSection);
      // The first intersecting section must hold exactly 5 stacks, whether or not those stacks
      // intersect.
      assertTrue(
        "testGetYardModelBinsIntersectingLatLongCircle failed -intersecting section should have 5 stacks but found "
           + intersectingSection.getStack().size() + " stacks",
           intersectingSection.getStack().size() == 5
       );
       assertNotNull(
           "testGetYardModelBinsIntersectingLatLongCircle failed - No intersecting stack found",
           intersectingStack);
    } catch (Exception e) {
      LOGGER.error("WebResource=" + webr + " ##Exception " + Arrays.toString(e.getStackTrace()));
      fail(e.getMessage());
    }
  }

  /**
   * Calls the bizFacade method to get the Yard Ufvs that intersect the passed circle.
   */
  public void testGetYardUfvsIntersectingLatLongCircle() {
    // Units are created in one session opened here, and the session is closed before the REST
    // call.
    _argoTestCase.startHibernateAtYard1111();
    Long yardGkey = null;
    _argoTestCase.getTestUserContextAtYrd1111();
    // Loads the yard by the key taken from the test user context at yard 1111, then walks up to
    // its facility and complex.
    Yard aYard = (Yard)HibernateApi.getInstance().load(Yard.class, ContextHelper.getYardKey(_argoTestCase.getTestUserContextAtYrd1111()));
    yardGkey = aYard.getYrdGkey();
    Facility aFacility = aYard.getYrdFacility();
    Complex aComplex = aFacility.getFcyComplex();
    final String eqType20 = "2200";
    final String eqType40 = "4400";
    final String yardCntr1Id = "PJIU000001";
    final String yardCntr2Id = "PJIU000002";
    final String yardCntr5Id = "PJIU000005";
    final String yardCntr6Id = "PJIU000006";
    final String yardCntr7Id = "PJIU000007";
    final String yardCntr8Id = "PJIU000008";
    final String yardCntr9Id = "PJIU000009";
    
    final String sameStackName = "F01B";
    final String pairedStackName = "F01A";
    final String otherStackName = "E01B";
    
    // Only the two units placed at "F.1" are given explicit point coordinates from this factory.
    // The others get a null point and are placed by stack and tier slot strings.
    GeometryFactory geomFactory = new GeometryFactory();
    
    // The two "F.1" units have the same x and y values 480610.0 and 481000.0, which differ by
    // 390.0.
    YardBinTestUtils.setUpOneUfv(_argoTestCase, aYard, aComplex, eqType40,
      yardCntr7Id, "F.1", geomFactory.createPoint(
        new Coordinate(450.0, 480610.0)));
    
    YardBinTestUtils.setUpOneUfv(_argoTestCase, aYard, aComplex, eqType20,
      yardCntr8Id, "F.1", geomFactory.createPoint(
        new Coordinate(450.0, 481000.0)));
    
    // Units are placed in stacks F01B, F01A and E01B, with F01B and E01B each holding tiers 1 and
    // 2.
    YardBinTestUtils.setUpOneUfv(_argoTestCase, aYard, aComplex, eqType20,
      yardCntr1Id, "F01B.2", null);

    YardBinTestUtils.setUpOneUfv(_argoTestCase, aYard, aComplex, eqType20,
      yardCntr2Id, "F01B.1", null);

    YardBinTestUtils.setUpOneUfv(_argoTestCase, aYard, aComplex, eqType40,
      yardCntr9Id, "F01A.1", null);

    YardBinTestUtils.setUpOneUfv(_argoTestCase, aYard, aComplex, eqType20,
      yardCntr5Id, "E01B.2", null);

    YardBinTestUtils.setUpOneUfv(_argoTestCase, aYard, aComplex, eqType20,
      yardCntr6Id, "E01B.1", null);
    
    _argoTestCase.endHibernate();

    final String theMethodPath = "yard/bizFacade/getYardUfvsWithinLatLongCircle";
    Map<String, String> queryParams = new HashMap<String, String>();
    queryParams.put("operatorId", _operatorId);
    queryParams.put("complexId", _complexId);
    queryParams.put("facilityId", _facilityId);
    queryParams.put("yardId", _yardId);


    // This center differs from the bins test's center, so the 10 meter circle covers a different
    // part of the yard.
    queryParams.put("circleCenterLat", "37.84531");
    queryParams.put("circleCenterLong", "-122.272147");

    queryParams.put("circleRadiusCm", "1000.0");
    // radius = 10 meter

    WebResource webr = RESTUtils.prepareWebResource(_baseUrl, theMethodPath);
    webr = RESTUtils.prepareGetData(webr, queryParams);
    assertNotNull(webr);
    try {
      final String xmlResponse =
        ((WebResource.Builder) webr.accept(MediaType.APPLICATION_XML_TYPE)
              .header("x-user-id", "admin")).get(String.class);
      JAXBContext jaxbContext = JAXBContext.newInstance(REST_BEAN_PACKAGE);
      Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
      Units units = (Units) unmarshaller.unmarshal(
        new StringReader(xmlResponse));
      // Only checks that more than one unit comes back, not which units or how many.
      assertTrue(units.getUnit().size() > 1);
          
    } catch (Exception e) {
      LOGGER.error("WebResource=" + webr + " ##Exception " + Arrays.toString(e.getStackTrace()));
      fail(e.getMessage());
    }
  }

  //-------------------------------------------------------------------
  public static Test suite() {
    // Builds the suite from the test methods this class declares, each run with its own setUp.
    return new TestSuite(YardBizFacadeResourceWebTestSuite.class);
  }

  //-------------------------------------------------------------------
  public static void main(String[] inArgs) {
    // Lets the suite run from the command line with the JUnit text runner.
    TestRunner.run(suite());
  }

  //-------------------------------------------------------------------

  /**
   * An private inner class for using the <code>AbstractInventoryTestCase</code> features of
   * the Navis framework.
   *
   */
  private static class BaseInventoryTestCase extends AbstractInventoryTestCase {
    /**
     * Passes the test name to AbstractInventoryTestCase. This nested subclass makes that abstract
     * base usable for setUp's database work.
     */
    public BaseInventoryTestCase(String inS) {
      super(inS);
    }
  }

  //-------------------------------------------------------------------


  protected final String _baseUrl = "http://localhost:" + BC.getPort() + "/apex/rest/";
 
 
  // Our own project's beans package. One of the tricky parts is we have a package for the
  // business beans and one for the REST beans. To get the rest beans to stringify and
  // unmarshalled as xml, you have to tell the JAXB system to look in the requested beans'
  // package.
  private static final String REST_BEAN_PACKAGE = "com.talbero.yard.rest.beans";
  /**
   * Set in setUp from the yard's gkey and used to get the system user context for building the bin
   * model.
   */
  private Long _yardKey;
  /**
   * These four ids are filled in setUp and sent as query parameters by every test.
   */
  private String _operatorId;
  private String _complexId;
  private String _facilityId;
  private String _yardId;
  /**
   * Holds the helper test case. setUp and the UFV test use it to open and close sessions and to
   * reach yard 1111.
   */
  protected BaseInventoryTestCase _argoTestCase;
  public static final Logger LOGGER = Logger.getLogger(YardBizFacadeResourceWebTestSuite.class);

}
