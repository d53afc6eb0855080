package com.talbero.yard.rest.resources;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.yard.YardField;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.framework.server.YardPlatform;
import com.talbero.framework.server.YardServer;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.YardBinTestUtils;
import com.talbero.yard.business.model.YardMapReferencePoint;
import com.talbero.yard.testharness.YardFixture;
import com.talbero.yard.testharness.YardModel;
import com.talbero.yard.testharness.YardModelFactory;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;

/** R9: asking the bins' geodetic info leaves the stored model's and bins' outlines as they were. */
public class YardBinGeodeticInfoTest extends BaseN4Test {

    private static Server _server;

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
        return Arrays.asList(YardFixture.INSTANCE);
    }

    @Test
    public void testGeodeticInfoLeavesStoredOutlines() throws Exception {
        YardModel yard = YardModelFactory.smallTranstainerBlock().useUniqueBinCodeForThisTest();
        harness().writeModel(yard);
        Object[] stored = session().openAndGet(() -> {
            Yard y = ContextHelper.getThreadYard();
            for (double[] p : new double[][]{{0, 0, 10.0, 50.0}, {100000, 100000, 10.014, 50.009}}) {
                YardMapReferencePoint point = new YardMapReferencePoint();
                YardBinTestUtils.setRefPointFields(point, y.getYrdBinModel().getAbnGkey(), p[0], p[1], p[2], p[3]);
                HibernateApi.getInstance().save(point);
            }
            y.getYrdBinModel().updateBinPolygon(new GeometryFactory().toGeometry(new Envelope(1000, 201000, 1000, 101000)));
            StackBlock.findStackBlock("A").updateBinPolygon(new GeometryFactory().toGeometry(new Envelope(1000, 5000, 1000, 3000)));
            FieldChanges origin = new FieldChanges();
            origin.setFieldChange(YardField.XYSHIFT_ID, "O1");
            origin.setFieldChange(YardField.XYSHIFT_SPATIAL_X_COORD, 10.014);
            origin.setFieldChange(YardField.XYSHIFT_SPATIAL_Y_COORD, 50.009);
            origin.setFieldChange(YardField.XYSHIFT_ROTATION_ANGLE_DEG, 90.0);
            ((IYardBizFacade) Roastery.getBean("yardBizFacade")).createOrUpdateOriginTransform(ContextHelper.getThreadUserContext(),
                    MessageCollectorFactory.createMessageCollector(), null, y.getYrdBinModel().getAbnGkey(), origin);
            Facility fcy = y.getYrdFacility();
            String ids = "operatorId=" + fcy.getFcyComplex().getCpxOperator().getOprId() + "&complexId=" + fcy.getFcyComplex().getCpxId()
                    + "&facilityId=" + fcy.getFcyId() + "&yardId=" + y.getYrdId() + "&positionRefID=Y-" + y.getYrdId() + "-A21.1&yardOriginID=O1";
            return new Object[]{ids, (AbstractBin) y.getYrdBinModel(), StackBlock.findStackBlock("A")};
        });
        Geometry model = (Geometry) ((AbstractBin) stored[1]).getAbnPolygon().clone();
        Geometry block = (Geometry) ((AbstractBin) stored[2]).getAbnPolygon().clone();
        int port = ((ServerConnector) _server.getConnectors()[0]).getLocalPort();
        for (int i = 0; i < 2; i++) {
            HttpURLConnection get = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/apex/rest/yard/bizFacade/getYardBinsGeodeticInfo?" + stored[0]).openConnection();
            Assert.assertEquals(200, get.getResponseCode());
        }
        Assert.assertTrue(model.equalsExact(((AbstractBin) stored[1]).getAbnPolygon()));
        Assert.assertTrue(block.equalsExact(((AbstractBin) stored[2]).getAbnPolygon()));
    }
}
