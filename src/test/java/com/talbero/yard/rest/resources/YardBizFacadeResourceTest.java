/*
 * Starts the yard platform and an embedded Jetty server once for the class, then GETs
 * `yard/bizFacade` endpoints and checks the XML or text they answer. `writeYard` builds a small
 * block yard with one container and two map reference points. It sets the model's geodetic anchor
 * at latitude 50, longitude 10, and records the scope ids as a query string in `_ids`. The tests
 * look up names and bins by key, find units and bins by latitude and longitude, assign CHE ranges,
 * and check that asking for geodetic info leaves the stored outlines unchanged.
 */
package com.talbero.yard.rest.resources;

import com.talbero.framework.portal.FieldChanges;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.yard.YardField;
import com.talbero.yard.business.model.StackBlock;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.talbero.yard.business.model.YardBinTestUtils;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.business.atoms.CheKindEnum;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.server.YardPlatform;
import com.talbero.framework.server.YardServer;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.yard.business.model.AbstractYardBlock;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardMapReferencePoint;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.testharness.YardFixture;
import com.talbero.yard.testharness.YardModel;
import com.talbero.yard.testharness.YardModelFactory;
import com.talbero.yard.testharness.inventory.InventoryFixture;
import com.talbero.yard.testharness.inventory.InventoryModel;
import com.talbero.yard.testharness.inventory.UfvBuilder;
import com.talbero.spatial.util.GeoPoint;
import com.vividsolutions.jts.geom.Point;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/** The yard/bizFacade REST resource, through HTTP on the started server. */
public class YardBizFacadeResourceTest extends BaseN4Test {

    private static Server _server;
    /**
     * `_yard`, `_unit` and `_ids` are set by `writeYard` at the start of each test that uses them.
     */
    private YardModel _yard;
    private UfvBuilder _unit;
    private String _ids;

    @BeforeClass
    public static void startServer() throws Exception {
        YardPlatform.start();
        _server = YardServer.createServer(0);
        _server.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        _server.stop();
    }

    @Override
    protected Collection<TestFixture> getFixtures() {
        return Arrays.asList(YardFixture.INSTANCE, InventoryFixture.INSTANCE);
    }

    /** The status and body of a GET of the resource's path. */
    static String get(String inPath) throws Exception {
        int port = ((ServerConnector) _server.getConnectors()[0]).getLocalPort();
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/apex/rest/" + inPath).openConnection();
        // Built on the same port lookup and stream choice as the cache actions test: the result is
        // `status body`, with an empty body if the error stream is null.
        int status = connection.getResponseCode();
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return status + " " + (in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The test yard with a unit in block A and two map reference points; _ids names it. */
    private void writeYard() {
        _yard = YardModelFactory.smallTranstainerBlock().useUniqueBinCodeForThisTest();
        InventoryModel inv = new InventoryModel(_yard);
        _unit = inv.createContainer().withLength20().withCurrentPosition(_yard.coordinate("A", 2, 1, 1));
        harness().writeModels(inv);
        _ids = session().openAndGet(() -> {
            Yard yard = ContextHelper.getThreadYard();
            // Pairs cartesian (0, 0) with longitude 10.0, latitude 50.0, and (100000, 100000) with
            // 10.014, 50.009. The anchor below uses the first point with orientation 0.
            refPoint(yard, 0, 0, 10.0, 50.0);
            refPoint(yard, 100000, 100000, 10.014, 50.009);
            YardBinModel model = YardBinModel.downcast(yard.getYrdBinModel());
            model.updateGeodeticAnchorLatitude(50.0);
            model.updateGeodeticAnchorLongitude(10.0);
            model.updateGeodeticAnchorOrientation(0.0);
            Facility fcy = yard.getYrdFacility();
            // Yields `operatorId=…&complexId=…&facilityId=…&yardId=…`, with `yardId` last.
            return "operatorId=" + fcy.getFcyComplex().getCpxOperator().getOprId() + "&complexId=" + fcy.getFcyComplex().getCpxId()
                    + "&facilityId=" + fcy.getFcyId() + "&yardId=" + yard.getYrdId();
        });
    }

    private static void refPoint(Yard inYard, double inX, double inY, double inLon, double inLat) {
        YardMapReferencePoint p = new YardMapReferencePoint();
        // Arguments go in the order x, y, longitude, latitude; the point is saved within the
        // caller's open session.
        YardBinTestUtils.setRefPointFields(p, inYard.getYrdBinModel().getAbnGkey(), inX, inY, inLon, inLat);
        HibernateApi.getInstance().save(p);
    }

    /** The model name by scope ids (an unknown yard answers an error status), the blocks of yard 1 (the start's), blocks, sections, stacks and ancestors by key. */
    @Test
    public void modelNameAndBinsByKey() throws Exception {
        harness().setFacility("FCY");
        harness().setYard("YRD");
        writeYard();
        String facade = "yard/bizFacade/";
        Assert.assertTrue(get(facade + "getYardModelName?" + _ids).startsWith("200 <?xml"));
        // Appending `X` lands on the last parameter, `yardId`, which then names no yard, and the
        // answer is status 500.
        Assert.assertTrue(get(facade + "getYardModelName?" + _ids + "X").startsWith("500 "));
        Long block = _yard.getBlockGkey("A");
        Long section = _yard.getSectionGkey("A", 2);
        Long stack = _yard.getStackGkey("A", 2, 1);
        Assert.assertTrue(get(facade + "getYardBlocksForYard").contains("<primaryValue>" + block + "</primaryValue>"));
        Assert.assertTrue(get(facade + "getStackBlockByName?blockName=A").contains("<value>" + block + "</value>"));
        Assert.assertTrue(get(facade + "getStackBlockByKey?blockKey=" + block).contains("<key>abnName</key><value>A</value>"));
        // The test block's maximum tier is 5.
        Assert.assertTrue(get(facade + "getMaxTierForStackBlock?blockKey=" + block).contains("<value>5</value>"));
        Assert.assertTrue(get(facade + "getYardSectionsForYardBlock?blockKey=" + block).contains("<primaryValue>" + section + "</primaryValue>"));
        Assert.assertTrue(get(facade + "getYardStacksForYardSection?sectionKey=" + section).contains("<primaryValue>" + stack + "</primaryValue>"));
        Assert.assertTrue(get(facade + "getYardStackByKey?stackKey=" + stack).contains("<key>astColIndex</key><value>1</value>"));
        // For a stack, ancestor level 2 answers the block and level 3 the section.
        Assert.assertTrue(get(facade + "getAncestorBin?binKey=" + stack + "&ancestorLevel=2").contains("<value>" + block + "</value>"));
        Assert.assertTrue(get(facade + "getAncestorBin?binKey=" + stack + "&ancestorLevel=3").contains("<value>" + section + "</value>"));
    }

    /** Unit visits and bins by lat/long, and the bins' geodetic info. */
    @Test
    public void unitsAndBinsByLatLong() throws Exception {
        writeYard();
        String at = session().openAndGet(() -> {
            IYardBizFacade facade = (IYardBizFacade) Roastery.getBean("yardBizFacade");
            // The block's centroid in model coordinates, converted by the facade to latitude and
            // longitude. A radius of 5000 cm, that is 50 m, around it reaches the container stored
            // in block `A`.
            Point centre = HibernateApi.getInstance().load(AbstractYardBlock.class, _yard.getBlockGkey("A")).getAbnPolygon().getCentroid();
            GeoPoint geo = facade.getGeoPointFromXYPoint(ContextHelper.getThreadUserContext(), MessageCollectorFactory.createMessageCollector(),
                    ContextHelper.getThreadYard().getYrdBinModel().getAbnGkey(), centre);
            return "&circleCenterLat=" + geo.getLatitude() + "&circleCenterLong=" + geo.getLongitude() + "&circleRadiusCm=5000";
        });
        Assert.assertTrue(get("yard/bizFacade/getYardUfvsWithinLatLongCircle?" + _ids + at).contains("equipmentId=\"" + _unit.getUnitId() + "\""));
        // The geodetic info reports the anchor set in `writeYard`, latitude 50.0 and longitude
        // 10.0.
        Assert.assertTrue(get("yard/bizFacade/getYardBinsGeodeticInfo?" + _ids).contains("latDeg=\"50.0\" longDeg=\"10.0\""));
        // The singular call answers a stack at that point; the plural one also lists block `A`.
        Assert.assertTrue(get("yard/bizFacade/getIntersectingYardBinLatLong?" + _ids + at).contains("binType=\"Stack\""));
        Assert.assertTrue(get("yard/bizFacade/getIntersectingYardBinsLatLong?" + _ids + at).contains("name=\"A\" binType=\"Block\""));
    }

    /** A CHE range assigned to a block, or to the lane of the block, through HTTP; an unknown CHE answers the message. */
    @Test
    public void cheRangeAssignment() throws Exception {
        writeYard();
        session().openAndRun(() -> Che.findOrCreateChe("RTG1", ContextHelper.getThreadYard(), false).setCheKindEnum(CheKindEnum.RTG));
        Assert.assertEquals("200 SUCCESS", get("yard/bizFacade/assignCheRange?" + _ids + "&blockName=A&cheShortName=RTG1"));
        // An unknown CHE still answers 200, with the message as the body.
        Assert.assertEquals("200 CHE NOPE not found", get("yard/bizFacade/assignCheRange?" + _ids + "&blockName=A&cheShortName=NOPE"));
        Assert.assertEquals("200 SUCCESS", get("yard/bizFacade/assignCheRangeToLane?" + _ids + "&blockName=A&cheShortName=RTG1"));
    }

    /** Asking the bins' geodetic info (through an origin turned 90 degrees) moves the model's outline once and leaves the stored model's and block's outlines as they were. */
    @Test
    public void geodeticInfoLeavesStoredOutlines() throws Exception {
        writeYard();
        Object[] stored = session().openAndGet(() -> {
            Yard y = ContextHelper.getThreadYard();
            // The model's outline spans x 1000 to 201000 and y 1000 to 101000; block `A`'s spans x
            // 1000 to 5000 and y 1000 to 3000.
            y.getYrdBinModel().updateBinPolygon(new GeometryFactory().toGeometry(new Envelope(1000, 201000, 1000, 101000)));
            StackBlock.findStackBlock("A").updateBinPolygon(new GeometryFactory().toGeometry(new Envelope(1000, 5000, 1000, 3000)));
            FieldChanges origin = new FieldChanges();
            origin.setFieldChange(YardField.XYSHIFT_ID, "O1");
            origin.setFieldChange(YardField.XYSHIFT_SPATIAL_X_COORD, 10.014);
            origin.setFieldChange(YardField.XYSHIFT_SPATIAL_Y_COORD, 50.009);
            // Origin `O1` sits at the second reference point's longitude and latitude, turned 90
            // degrees; the request below names it through `yardOriginID`.
            origin.setFieldChange(YardField.XYSHIFT_ROTATION_ANGLE_DEG, 90.0);
            ((IYardBizFacade) Roastery.getBean("yardBizFacade")).createOrUpdateOriginTransform(ContextHelper.getThreadUserContext(),
                    MessageCollectorFactory.createMessageCollector(), null, y.getYrdBinModel().getAbnGkey(), origin);
            return new Object[]{"&positionRefID=Y-" + y.getYrdId() + "-A21.1&yardOriginID=O1", y.getYrdBinModel(), StackBlock.findStackBlock("A")};
        });
        // Copies taken before any request, to compare with the entities' outlines afterwards.
        Geometry model = (Geometry) ((AbstractBin) stored[1]).getAbnPolygon().clone();
        Geometry block = (Geometry) ((AbstractBin) stored[2]).getAbnPolygon().clone();
        // Asked twice, so an outline moved in the stored model would show as a second move in the
        // second answer.
        for (int i = 0; i < 2; i++) {
            String body = get("yard/bizFacade/getYardBinsGeodeticInfo?" + _ids + stored[0]);
            Assert.assertTrue(body.startsWith("200"));
            // the model's outline is moved once: its centre is the anchor point's
            String centre = body.replaceAll("(?s).*<model [^>]*?(cartesianX=\"[^\"]*\" cartesianY=\"[^\"]*\").*", "$1");
            Assert.assertTrue(body, body.contains("<anchorPoint " + centre));
        }
        // `equalsExact` needs every coordinate unchanged, so any move of the stored outlines fails
        // here.
        Assert.assertTrue(model.equalsExact(((AbstractBin) stored[1]).getAbnPolygon()));
        Assert.assertTrue(block.equalsExact(((AbstractBin) stored[2]).getAbnPolygon()));
    }
}
