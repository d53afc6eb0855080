/*
 * Checks that the chePositionUpdateProcessor bean maps GPS points to yard bins and records a CHE's
 * last location. Each test builds a yard model, ties it to the thread's yard and stores two
 * reference points that relate model coordinates to longitude and latitude. It then rebuilds the
 * processor's polygon tree before querying it, because lookups only see bins that exist when the
 * tree is built. Live updates are read back from the cheLocationStore cache, keyed by yard gkey
 * and then CHE id.
 */
package com.talbero.yard.business;

import com.talbero.yard.business.model.YardBinTestUtils;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CheKindEnum;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.portal.CheLastLocation;
import com.talbero.argo.portal.store.CheLocationStore;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.server.YardPlatform;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.spatial.business.model.BinPolygon;
import com.talbero.spatial.util.GeoPoint;
import com.talbero.yard.business.api.IYardManager;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardMapReferencePoint;
import com.talbero.yard.portal.IYardBizFacade;
import org.junit.Assert;
import org.junit.Test;

import java.util.Collections;

/**
 * A CHE's GPS position resolved to the nearest yard bin through the chePositionUpdateProcessor bean.
 */
public class ChePositionUpdateProcessorTest {

    /**
     * Stores a reference point that pairs model coordinates (inX, inY) with a longitude and
     * latitude on the model inModel; two of these anchor the model on the map.
     */
    private static void refPoint(YardBinModel inModel, double inX, double inY, double inLon, double inLat) {
        YardMapReferencePoint p = new YardMapReferencePoint();
        YardBinTestUtils.setRefPointFields(p, inModel.getAbnGkey(), inX, inY, inLon, inLat);
        HibernateApi.getInstance().save(p);
    }

    @Test
    public void testNearestBinOfLivePosition() throws Exception {
        YardPlatform.start();
        Yard yard = ContextHelper.getThreadYard();
        YardBinModel model = YardBinModel.findOrCreateYardBinModel("CP" + System.nanoTime(), yard);
        yard.setYrdBinModel(model);
        // (0,0) is lon 10.0, lat 50.0 and (100000,100000) is lon 10.014, lat 50.009, so 0.014
        // degrees of longitude and 0.009 of latitude span 100000 model units.
        refPoint(model, 0, 0, 10.0, 50.0);
        refPoint(model, 100000, 100000, 10.014, 50.009);
        IYardManager manager = (IYardManager) Roastery.getBean("yardManager");
        // The two doubles put block A near the origin and B at 80000,80000 in the same units the
        // reference points use.
        StackBlock a = manager.createStackBlock(model, YardBizFacadeTest.blockChanges("A"), 1000.0, 1000.0);
        StackBlock b = manager.createStackBlock(model, YardBizFacadeTest.blockChanges("B"), 80000.0, 80000.0);
        // One section with one stack under B, so the nearest bin there is the stack, not the block
        // itself.
        YardBizFacadeTest.addSections((IYardBizFacade) Roastery.getBean("yardBizFacade"), ContextHelper.getThreadUserContext(),
                MessageCollectorFactory.createMessageCollector(), b.getAbnGkey(), 1, 1);

        IChePositionUpdateProcessor processor = (IChePositionUpdateProcessor) Roastery.getBean("chePositionUpdateProcessor");
        // Rebuilt after the bins exist so the lookups below can find them.
        processor.reInitializeBinPolygonTree();
        // a point near block A (no sections: the block itself), and one near B (its stack)
        BinPolygon nearA = processor.resolveNearestBin(new GeoPoint(50.0001, 10.0002, 0));
        Assert.assertEquals(a.getAbnGkey(), nearA.getAbnGkey());
        // lon 10.0112 is 0.0112/0.014 × 100000 = 80000 and lat 50.0072 is 0.0072/0.009 × 100000 =
        // 80000, which is B's position exactly.
        BinPolygon nearB = processor.resolveNearestBin(new GeoPoint(50.0072, 10.0112, 0));
        Assert.assertNotEquals(b.getAbnGkey(), nearB.getAbnGkey());
        Assert.assertTrue(nearB.getAbnName(), nearB.getAbnName().startsWith("B"));
        // A null point resolves to no bin rather than throwing.
        Assert.assertNull(processor.resolveNearestBin(null));

        // The CHE must exist and be an RTG before its live position is sent.
        Che rtg = Che.findOrCreateChe("RTG7", yard, false);
        rtg.setCheKindEnum(CheKindEnum.RTG);
        // The map is CHE id to position, the same point that resolved to block A above.
        processor.updateCheLivePosition(Collections.singletonMap("RTG7", new GeoPoint(50.0001, 10.0002, 0)));
        // The last-location cache is per yard, then per CHE id.
        CheLastLocation last = ((CheLocationStore) Roastery.getBean("cheLocationStore")).getCheLastLocationCache(yard.getYrdGkey()).getIfPresent("RTG7");
        // The stored nearest bin carries the bin's name and its gkey.
        Assert.assertEquals("A", last.getNearestBin());
        Assert.assertEquals(a.getAbnGkey(), last.getBinGkey());
    }

    @Test
    public void testLivePositionWithNoBinNearby() throws Exception {
        YardPlatform.start();
        Yard yard = ContextHelper.getThreadYard();
        // A model with reference points but no bins at all.
        YardBinModel model = YardBinModel.findOrCreateYardBinModel("CE" + System.nanoTime(), yard);
        yard.setYrdBinModel(model);
        refPoint(model, 0, 0, 10.0, 50.0);
        refPoint(model, 100000, 100000, 10.014, 50.009);
        IChePositionUpdateProcessor processor = (IChePositionUpdateProcessor) Roastery.getBean("chePositionUpdateProcessor");
        processor.reInitializeBinPolygonTree();

        // the model has no bins, so no nearest bin is found, and the update goes on without one
        Che rtg = Che.findOrCreateChe("RTG9", yard, false);
        rtg.setCheKindEnum(CheKindEnum.RTG);
        processor.updateCheLivePosition(Collections.singletonMap("RTG9", new GeoPoint(50.0001, 10.0002, 0)));
        // With no nearest bin, no last location is cached for the CHE.
        Assert.assertNull(((CheLocationStore) Roastery.getBean("cheLocationStore")).getCheLastLocationCache(yard.getYrdGkey()).getIfPresent("RTG9"));
    }
}
