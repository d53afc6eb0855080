/*
 * Checks the rules behind the facade's create and update calls, both what they refuse and what
 * they keep. Each test gets a freshly named bin model set on the thread yard, and the facade,
 * context and collector are stored in fields. The first test walks one model through refused and
 * accepted calls: an origin transform, rail tracks under a track plan, and repeated updates of the
 * geodetic anchor. The second builds three blocks and checks which of them may serve as stowage
 * for a transfer zone. Refusals take two forms: a thrown BizFailure, checked with assertRefused,
 * or a null returned key.
 */
package com.talbero.yard.business;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.server.YardPlatform;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.spatial.BinField;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.YardField;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.api.IYardManager;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.TransferZoneAssociation;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.portal.IYardBizFacade;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.GeometryFactory;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import java.io.Serializable;

/**
 * Rules the facade's create/update jobs rest on: what they refuse, and what they keep.
 */
public class YardFacadeRulesTest {

    /**
     * Set anew in setUp before each test, so state from one test never reaches the next.
     */
    private IYardBizFacade _facade;
    private UserContext _uc;
    private MessageCollector _mc;
    private YardBinModel _model;

    @Before
    public void setUp() {
        YardPlatform.start();
        _uc = ContextHelper.getThreadUserContext();
        _mc = MessageCollectorFactory.createMessageCollector();
        _facade = (IYardBizFacade) Roastery.getBean("yardBizFacade");
        Yard yard = ContextHelper.getThreadYard();
        // The nanosecond suffix gives each test its own model name, so tracks, blocks and anchors
        // never clash with an earlier run.
        _model = YardBinModel.findOrCreateYardBinModel("YR" + System.nanoTime(), yard);
        yard.setYrdBinModel(_model);
    }

    /**
     * Only a BizFailure counts as a refusal. Any other exception propagates and fails the test
     * with its own trace.
     */
    private static void assertRefused(String inWhat, Runnable inJob) {
        try {
            inJob.run();
            // Reached only when the job returns normally, meaning the call was wrongly accepted.
            Assert.fail(inWhat + " was accepted");
        } catch (BizFailure expected) {
            // refused as the code says
        }
    }

    @Test
    public void testCreateAndUpdateRefusals() {
        Serializable gkey = _model.getAbnGkey();
        // an origin placed by lat/long needs two reference points to get its x/y
        FieldChanges origin = new FieldChanges();
        origin.setFieldChange(YardField.XYSHIFT_ID, "O1");
        origin.setFieldChange(YardField.XYSHIFT_SPATIAL_X_COORD, 10.0);
        origin.setFieldChange(YardField.XYSHIFT_SPATIAL_Y_COORD, 50.0);
        // The origin carries x and y but no reference points, so the facade has nothing to derive
        // its position from and refuses it.
        assertRefused("origin without reference points", () -> _facade.createOrUpdateOriginTransform(_uc, _mc, null, gkey, origin));

        FieldChanges tp = new FieldChanges();
        tp.setFieldChange(BinField.ABN_NAME, "TP1");
        // The track plan outline is a 20000 by 2000 rectangle, which holds the R2 centerline at y
        // 100 from x 100 to 5000.
        tp.setFieldChange(BinField.ABN_POLYGON, new GeometryFactory().toGeometry(new Envelope(0, 20000, 0, 2000)));
        Serializable tpGkey = _facade.createOrUpdateTrackPlan(_uc, _mc, gkey, null, tp);
        FieldChanges track = new FieldChanges();
        track.setFieldChange(BinField.ABN_NAME, "R1");
        // A rail track needs a centerline. Without one it is refused even though its name is free.
        assertRefused("rail track without centerline", () -> _facade.createOrUpdateRailTrack(_uc, _mc, tpGkey, track));
        track.setFieldChange(BinField.ABN_NAME, "R2");
        track.setFieldChange(BinField.ABN_CENTERLINE, new GeometryFactory().createLineString(new Coordinate[]{new Coordinate(100, 100), new Coordinate(5000, 100)}));
        track.setFieldChange(YardBizMetafield.TPS_SPOT_LENGTH, 20.0);
        _facade.createOrUpdateRailTrack(_uc, _mc, tpGkey, track);
        track.setFieldChange(BinField.ABN_NAME, "R2");
        // The same FieldChanges, still carrying the R2 name and centerline, is sent again. The
        // refusal therefore comes from the duplicate name under this track plan.
        assertRefused("second rail track R2", () -> _facade.createOrUpdateRailTrack(_uc, _mc, tpGkey, track));

        // the geodetic anchor is set once, later changes of it are dropped; an unknown model is refused
        FieldChanges anchor = new FieldChanges();
        anchor.setFieldChange(BinField.ABN_GEODETIC_ANCHOR_LATITUDE, 50.0);
        _facade.updateYardBinModel(_uc, _mc, gkey, anchor);
        anchor.setFieldChange(BinField.ABN_GEODETIC_ANCHOR_LATITUDE, 51.0);
        _facade.updateYardBinModel(_uc, _mc, gkey, anchor);
        // The second update asks for 51.0, but the latitude stays 50.0. Once the anchor is set,
        // later values for it are dropped instead of being rejected.
        Assert.assertEquals(50.0, _model.getAbnGeodeticAnchorLatitude(), 0);
        // No model has key -42, so even an empty change set is refused.
        assertRefused("update of an unknown model", () -> _facade.updateYardBinModel(_uc, _mc, -42L, new FieldChanges()));
    }

    @Test
    public void testTranstainerTransferZoneOnlyForTranstainerAscOrTrack() {
        IYardManager manager = (IYardManager) Roastery.getBean("yardManager");
        FieldChanges fc = YardBizFacadeTest.blockChanges("TZ1");
        fc.setFieldChange(YardField.AYBLK_BLOCK_TYPE, YardBlockTypeEnum.TRANSFER_ZONE_TRANSTAINER);
        // The blocks sit at x 0, 5000 and 9000. G1 keeps the type from blockChanges, while T1 is a
        // transtainer and so is allowed as stowage.
        StackBlock tz = manager.createStackBlock(_model, fc, 0.0, 0.0);
        StackBlock grid = manager.createStackBlock(_model, YardBizFacadeTest.blockChanges("G1"), 5000.0, 0.0);
        fc = YardBizFacadeTest.blockChanges("T1");
        fc.setFieldChange(YardField.AYBLK_BLOCK_TYPE, YardBlockTypeEnum.TRANSTAINER);
        StackBlock rtg = manager.createStackBlock(_model, fc, 9000.0, 0.0);

        FieldChanges tza = new FieldChanges();
        tza.setFieldChange(YardBizMetafield.TZA_STOWAGE_BIN, grid.getAbnGkey());
        tza.setFieldChange(YardBizMetafield.TZA_TRANSFER_ZONE_BIN, tz.getAbnGkey());
        // With G1 as stowage bin, the call returns null rather than throwing, so the refusal shows
        // only as a missing key.
        Assert.assertNull(_facade.createTransferZoneAssociation(_uc, _mc, _model.getAbnGkey(), tza));
        tza.setFieldChange(YardBizMetafield.TZA_STOWAGE_BIN, rtg.getAbnGkey());
        // Only the stowage bin has changed since the refused call. The same transfer zone is now
        // accepted with T1.
        Serializable created = _facade.createTransferZoneAssociation(_uc, _mc, _model.getAbnGkey(), tza);
        Assert.assertEquals(rtg.getAbnGkey(), TransferZoneAssociation.hydrate(created).getTzaStowageBin().getAbnGkey());
        // the same association asked for again is the one already there
        Assert.assertEquals(created, _facade.createTransferZoneAssociation(_uc, _mc, _model.getAbnGkey(), tza));
    }
}
