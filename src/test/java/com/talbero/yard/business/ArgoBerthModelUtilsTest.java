/*
 * Loads a quay description with two berths and two bollards into a new yard bin model through the
 * yard facade. It then checks that the berth-model utilities convert in both directions between
 * bollard names, one-dimensional quay offsets in centimetres and yard x/y points. The model is
 * attached to the thread's yard before the upload. Later lookups take the model, the yard's
 * facility complex or the yard itself.
 */
package com.talbero.yard.business;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.IArgoBerthModelUtils;
import com.talbero.argo.business.model.BollardLocation;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.server.YardPlatform;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.yard.business.atoms.BerthMarkerTypeEnum;
import com.talbero.yard.business.model.Berth;
import com.talbero.yard.business.model.BerthMarker;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.portal.IYardBizFacade;
import com.vividsolutions.jts.geom.Point;
import org.junit.Assert;
import org.junit.Test;

import java.nio.charset.StandardCharsets;

/**
 * Berth-model geometry of a quay read from a berths text file: bollard, 1D quay offset and yard x/y mapped into each other.
 */
public class ArgoBerthModelUtilsTest {

    @Test
    public void testBollardOffsetAndXyMapping() throws Exception {
        // Started before every ContextHelper and Roastery lookup that follows.
        YardPlatform.start();
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        Yard yard = ContextHelper.getThreadYard();
        // The nanosecond suffix changes on each call, so find-or-create is unlikely to return a
        // model left by an earlier run.
        YardBinModel model = YardBinModel.findOrCreateYardBinModel("BM" + System.nanoTime(), yard);
        yard.setYrdBinModel(model);
        // Tab-separated records describe a 600 m quay named QUAY1. Berth B1 runs from 0 to 250 and
        // B2 from 250 to 600, with bollards BL1 at 100 and BL2 at 300.
        String text = "#NAME\tQUAY1\n#LENGTH\t600\n#BERTH\t0\t250\tB1\n#BERTH\t250\t600\tB2\n#BOLLARD\t100\tBL1\n#BOLLARD\t300\tBL2\n";
        ((IYardBizFacade) Roastery.getBean("yardBizFacade")).updateOrCreateBerthModelForOneYardBinModel(ContextHelper.getThreadUserContext(), mc,
                model.getAbnGkey(), text.getBytes(StandardCharsets.UTF_8));
        // The collector's text is the failure message, so a rejected upload shows its reasons.
        Assert.assertFalse(mc.toString(), mc.hasError());
        Complex complex = yard.getYrdFacility().getFcyComplex();
        IArgoBerthModelUtils utils = (IArgoBerthModelUtils) Roastery.getBean("argoBerthModelUtils");

        // BL1 at 100 m along the quay is 10000 cm, allowed to be off by up to 1 cm.
        Assert.assertEquals(10000.0, utils.calculateBollardTo1dOffsetCm(model, "BL1"), 1.0);
        // Going out to x/y at 420 m and back must land on the same offset within 1 cm.
        Point xy = utils.map1dOffsetToYardXy(complex, 42000.0);
        Assert.assertEquals(42000.0, utils.mapYardXyTo1dOffsetCm(model, xy), 1.0);
        // the nearest bollard to 310 m is BL2, 10 m past it
        BollardLocation loc = utils.map1dOffsetToBollardLocation(complex, 31000.0);
        Assert.assertEquals("BL2", loc.getName());
        Assert.assertEquals(1000.0, loc.getOffsetCm(), 1.0);
        // Converting the bollard location back gives BL2's 30000 cm plus the 1000 cm past it,
        // which is 31000.
        Assert.assertEquals(31000.0, utils.mapBollardLocationTo1dOffsetCm(complex, loc), 1.0);
        // a slip lying at 310 m is no bollard: the closest bollard is still BL2
        BerthMarker slip = BerthMarker.findOrCreateBerthMarker(Berth.findBerthsInYardModelOrderBySequence(model).get(1), "S1", BerthMarkerTypeEnum.SLIP);
        slip.updateLocation(utils.map1dOffsetToYardXy(complex, 31000.0));
        // The search takes the offset as a long in centimetres. The slip placed exactly there is
        // passed over.
        Assert.assertEquals("BL2", BerthMarker.findClosestBollard(31000L, yard).getBhmName());
    }
}
