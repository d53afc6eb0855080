package com.talbero.yard.business.model;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.GraphVertexIdProcessor;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.graph.Graph;
import com.talbero.spatial.business.model.graph.GraphVertex;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.portal.IYardBizFacade;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Polygon;

import java.io.Serializable;
import org.apache.log4j.Logger;

/**
 * Each test stores entity keys in these fields inside one session and reloads them by key in a
 * later session, because entities from a finished session are not reused across sessions.
 */
public class YardBinModelSaTestSuite extends BaseYardTestCase {

    private Serializable _trackPlanGkey;
    private Serializable _ybmGkey;
    private Serializable _blockGkey;
    private Serializable _berthGkey;
    private Serializable _psgGkey;
    private Serializable _pslGkey;
    private Serializable _nsbGkey;
    private int          _prestageGroupCount;

    protected static final Logger LOGGER;

    
    /**
     * Verify the uniqueness of PrestageGroup/PrestageLocation with respect to 
     * the compound id and re-creation of same one which is in Obsolete state.
     */
    public void testPrestageGroupAndLocationUniqueness() {
        final String psgName = "KRK";
        final String stackBlockCode = "S32381";
        final String trackPlanCode = "TP3231";
        // Setup runs in its own committed session so the duplicate checks below see the group and
        // location as existing rows and not as uncommitted state.
        sessionForYard1111().invokeRunnable(() -> {
            AbstractBin model = getYrd1111().getYrdBinModel();
            YardBinModel yardModel = (YardBinModel)_hibernateApi.downcast(model, YardBinModel.class);
            StackBlock sBlock = StackBlock.findOrCreateStackBlock(yardModel, stackBlockCode);
            _blockGkey = sBlock.getAbnGkey();
            TrackPlan tPlan = TrackPlan.findOrCreateTrackPlan(model, trackPlanCode);
            _trackPlanGkey = tPlan.getAbnGkey();
            PrestageGroup psg = PrestageGroup.findOrCreatePrestageGroup(tPlan, psgName);
            _psgGkey = psg.getPsgGkey();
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
                // Same group and same stack block as the location created above, so this compound
                // id collides with an ACTIVE row and must be rejected.
                PrestageLocation.createPrestageLocation(psg, sBlock);
            }
        });

        assertTrue("No error reported while creating second a Prestage location with same Stack block for the same Track plan",
                msg.containsMessage(YardPropertyKeys.DUPLICATE_PRESTAGE_LOCATION));       
        sessionForYard1111().invokeRunnable(() -> {
            // Load the existing Prestage location and mark it as obsolete.
            PrestageLocation psl = (PrestageLocation) _hibernateApi.load(PrestageLocation.class, _pslGkey);
            // For these entities delete marks the row OBSOLETE and keeps it, so the same object
            // still reports its life cycle state after the call.
            _hibernateApi.delete(psl);
            assertTrue("Existing Prestage locaiton is not set to OBSOLETE.", LifeCycleStateEnum.OBSOLETE.equals(
                    psl.getLifeCycleState()));
        }).throwIfError();
        sessionForYard1111().invokeRunnable(() -> {
            // Try creating a Prestage location with same Stack block.
            PrestageGroup psg = (PrestageGroup) _hibernateApi.load(PrestageGroup.class, finalPsgGkey);
            StackBlock    sBlock = (StackBlock) _hibernateApi.load(StackBlock.class, finalStkBlockGkey);
            // The compound id now matches only an OBSOLETE row, which must not count as a
            // duplicate; a new ACTIVE location is expected.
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
                // Same track plan and same name as the group still ACTIVE at this point; only the
                // location was made obsolete above.
                PrestageGroup.createPrestageGroup(tPlan, psgName);
            }
        });

        assertTrue("No error reported while creating a Prestage group with same as existing active one",
                msg.containsMessage(YardPropertyKeys.DUPLICATE_PRESTAGE_GROUP));        
        sessionForYard1111().invokeRunnable(() -> {
            // Load the existing Prestage group and mark it as obsolete.
            PrestageGroup psg = (PrestageGroup) _hibernateApi.load(PrestageGroup.class, _psgGkey);
            // Obsoleting the group happens after the location tests because those tests load this
            // group and need it ACTIVE.
            _hibernateApi.delete(psg);
            assertTrue("Unable to set existing Prestage group as Obsolete.", LifeCycleStateEnum.OBSOLETE.equals(
                    psg.getLifeCycleState()));
        }).throwIfError();
        sessionForYard1111().invokeRunnable(() -> {
            // Create new Prestage group with same name as obsolete exisiting one.
            TrackPlan tPlan = (TrackPlan) _hibernateApi.load(TrackPlan.class, finalTrackPlanGkey);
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
        // The yard bin model key is kept so the cleanup session at the end can find the berth by
        // model and name.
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
                // Built by hand with name and parent instead of findOrCreateBerth, which would
                // return the existing berth and never hit the uniqueness check on save.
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
        // Uses a PersistenceTemplate and not throwIfError, so a failure here shows up only in the
        // discarded collector; the assert inside the callback is the only check.
        pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
        msg = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Create new Berth with same name as obsolete exisiting one.
                Berth berth = new com.talbero.yard.business.model.Berth();
                berth.setFieldValue(BinField.ABN_NAME, berthName);
                berth.setFieldValue(BinField.ABN_PARENT_BIN, getYrd1111().getYrdBinModel());
                _hibernateApi.save(berth);
                assertTrue("Unable to create an Active Berth entity with same name as existing Obsolete one",
                        berth != null && LifeCycleStateEnum.ACTIVE.equals(berth.getLifeCycleState()));
            }
        });
        // delete the Berth.
        sessionForYard1111().invokeRunnable(() -> {
            YardBinModel ydm = (YardBinModel) _hibernateApi.load(YardBinModel.class, _ybmGkey);
            Berth berth = Berth.findBerthFromModelAndCode(ydm, berthName);
            // Hard removal of the berth and its owned objects, so a rerun can start from
            // findOrCreate without meeting this name again.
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
                // Constructed directly for the same reason as the berth: findOrCreateNonStackBlock
                // would return the existing block instead of saving a duplicate.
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
            // Removes the NonStackBlock created in the obsolete-name step so reruns of this test
            // begin with no block of this name.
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
            // Without this cleanup a second run would find the ACTIVE plan left by the last step
            // and the first findOrCreate would return it, which changes what the later steps test.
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
                // Built directly so the save goes through the name uniqueness check;
                // findOrCreateTrackPlan would return the one made above.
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
                // The ACTIVE plan saved here is not removed at the end; the cleanup at the start
                // of the next run handles it.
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
        // Reset before the session so a failure before counting leaves -1, not a count from an
        // earlier test.
        _prestageGroupCount = -1;
        sessionForYard1111().invokeRunnable(() -> {
            AbstractBin yardBinModelAbn = getYrd1111().getYrdBinModel();
            YardBinModel yardBinModel = (YardBinModel)HibernateApi.getInstance().downcast(yardBinModelAbn, YardBinModel.class);
            // Baseline count of groups in the model, compared after the delete so other groups in
            // the fixture do not affect the result.
            _prestageGroupCount = PrestageGroup.findPrestageGroupsInYardModel(yardBinModel).size();

            String tempTrackPlanName = "PGQ";
            TrackPlan tempTrackPlan = TrackPlan.findOrCreateTrackPlan(yardBinModelAbn, tempTrackPlanName);
            String tempGroupName = "PGQ";
            PrestageGroup tempGroup =  PrestageGroup.createPrestageGroup(tempTrackPlan,tempGroupName);
            // Relies on a stack block named "E" already existing in the yard 1111 fixture;
            // downcast fails if it is absent.
            AbstractBin stackBlockAbn = StackBlock.findStackBlock(yardBinModel, "E");
            StackBlock stackBlock = (StackBlock)HibernateApi.getInstance().downcast(stackBlockAbn, StackBlock.class);
            PrestageLocation tempLoc = PrestageLocation.createPrestageLocation(tempGroup, stackBlock);
            assertTrue(LifeCycleStateEnum.ACTIVE.equals(tempLoc.getPslLifeCycleState()));
            _pslGkey = tempLoc.getPslGkey();

            // Checks that the new group is counted, so the equality check after the delete shows
            // that it was removed and not that it was never found.
            assertTrue(PrestageGroup.findPrestageGroupsInYardModel(yardBinModel).size() > _prestageGroupCount);
            // Delete Track Plan
            // ===========================================================================================
            AbstractBin.deleteBinAndOwnedObjects(tempTrackPlan.getAbnGkey(), false);
        }).throwIfError();

        // The temporary prestage group should be gone and its prestage location obsolete
        sessionForYard1111().invokeRunnable(() -> {
            AbstractBin yardBinModelAbn = getYrd1111().getYrdBinModel();
            YardBinModel yardBinModel = (YardBinModel)HibernateApi.getInstance().downcast(yardBinModelAbn, YardBinModel.class);
            // Back to the baseline count means the group row is gone, not merely obsoleted, since
            // obsolete groups are not counted.
            assertTrue(PrestageGroup.findPrestageGroupsInYardModel(yardBinModel).size() == _prestageGroupCount);
            // The location is loaded by key in a new session; it must still exist as a row, only
            // in OBSOLETE state.
            PrestageLocation tempLoc = (PrestageLocation) HibernateApi.getInstance().load(PrestageLocation.class, _pslGkey);
            assertTrue(LifeCycleStateEnum.OBSOLETE.equals(tempLoc.getPslLifeCycleState()));
        }).throwIfError();
    }

    /**
     * Joins the elements' toString values with a comma and the platform line separator; an empty
     * array gives an empty string, and a null element is written as "null".
     */
    private static String describeObjectArray(Object[] inArray) {
        String eol = System.getProperty("line.separator");
        StringBuilder s = new StringBuilder();
        for (Object o : inArray) {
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
        // The yard id and name are the same but differ from the model id, which gives the name
        // mismatch this test expects.
        String yardId = "TST301";
        final String yardName = "TST301";
        final String yardModelId = "MDL301";

        GeometryFactory geoFactory = new GeometryFactory();
        // The ring is closed because its last coordinate repeats the first, which JTS requires for
        // a LinearRing; the result is a 100 by 100 square.
        Coordinate[] coordinates = {
            new Coordinate(0, 0), new Coordinate(0, 100),
            new Coordinate(100, 100), new Coordinate(100, 0),
            new Coordinate(0, 0)
        };

        LinearRing linearRing = geoFactory.createLinearRing(coordinates);
        // Null holes gives a polygon with no interior rings.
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
        // The check runs on the new model by key, with the yard 1111 user context passed in.
        boolean result = bizFacade.yardBinModelIsReadyForXps(
            getTestUserContextAtYrd1111(), mc, _ybmGkey);
        assertFalse("Expected yard model to be not ready for use by XPS", result);
        // Not being ready is not enough for the test to pass; the reason must be the model-name
        // versus yard-id mismatch.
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
            // The generated id is formatted before use, and the lookup after import uses this
            // formatted name, so both sides must use the same form.
            vertexName = GraphVertexIdProcessor.formatAutoGenIdForDb(vertexName);
            GraphVertex.updateOrCreateGraphVertex(graph, vertexName, null);

            // Now write this new model out as blob bytes
            YardModelWriter writer = new YardModelWriter();
            // The written bytes are the only link between the two yards; the reader builds the
            // second model from them alone.
            byte[] writtenBytes = writer.getYardModelBlobBytes(yrdModel.getAbnGkey());

            // Find or create a second yard to import the written model into
            Yard yrdNew = Yard.findOrCreateYard("@" + yardId, "@" + yardName, fcy);

            Serializable yardModelNewGkey = null;
            try
            {
                // The reader runs under a system context scoped to the new yard so the imported
                // model belongs to that yard.
                UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.YARD, yrdNew.getYrdGkey());
                YardModelReader reader = new YardModelReader();
                yardModelNewGkey = reader.updateOrCreateYardModelFromBinaryFile(
                    userContext, writtenBytes, yrdNew.getYrdGkey());
            } catch (BizViolation inBizViolation) {
                // A BizViolation is only logged; the test then fails at the null check on the new
                // model key.
                LOGGER.error(inBizViolation.getMessage());
            }

            assertNotNull(yardModelNewGkey);
            YardBinModel yardModelNew = (YardBinModel) HibernateApi.getInstance().load(YardBinModel.class, yardModelNewGkey);
            Graph newGraph = Graph.findOrCreateGraph(yardModelNew, "PRIMARY");
            GraphVertex newVertex = GraphVertex.findGraphVertexFromGraphAndId(newGraph, vertexName);
            assertNotNull(newVertex);
        }).throwIfError();

    }

}
