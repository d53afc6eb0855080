package com.talbero.yard.business.model;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.portal.context.ArgoUserContextProvider;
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
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinContext;
import com.talbero.spatial.business.model.BinCoordinateDetail;
import com.talbero.spatial.business.model.HibernatingObjRef;
import com.talbero.yard.business.atoms.TZBlockAssociationEnum;
import com.talbero.yard.portal.IYardBizFacade;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.util.GeometricShapeFactory;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Test cases for YardBinModel (including StackBlock and Facility)
 */
public class YardBinModelSaTestSuite extends BaseYardTestCase {

    private Serializable _binToDeleteGkey;
    private Serializable _trackPlanGkey;
    private Serializable _ybmGkey;
    private Serializable _yrdGkey;
    private byte[] _compiledYard;

    

    protected static final Logger LOGGER;

    /**
     * Runs the full lifecycle against a reference yard: read the compiled YRD bytes, build a
     * YardBinModel from them, optionally delete one named bin, then delete the whole model. Each
     * lookup runs in its own transaction so later reads see what earlier steps committed.
     */
    private void doCreateDeleteModelTest(String inReferenceYardCode, String inYardFileName,
                                         String inNameOfBinToDelete) {

        YardTestScope yts = initializeYardTestScope(inReferenceYardCode, inYardFileName, null);
        final ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
        final UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.FACILITY, yts.getFcyGkey(), Roastery.getBeanFactory());
        //Get the compiled YRD data of the yard.
        PersistenceTemplate pt = new PersistenceTemplate(userContext);
        
        // The compiled bytes are copied into a field because the callback cannot assign a local.
        // The model is built from them outside this transaction.
        MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {

            protected void doInTransaction() {
                Yard yard = (Yard) _hibernateApi.load(Yard.class, yts.getYrdGkey());
                _compiledYard = yard.getYrdCompiledYard();
            }
        });

        // A non-empty collector means the callback failed. Going on would hand null or stale bytes
        // to the model reader.
        assertFalse("Failure in transaction", msg.containsMessage());
        //Create a model from YRD data.
        CodeTimer ct = new CodeTimer(LOGGER, Level.WARN);
        YardModelReader ymr = new YardModelReader();
        
        try {
            // The returned gkey is kept in a field so the later transactions can reload the model.
            // A BizViolation here fails the test at once.
            _ybmGkey = ymr.updateOrCreateYardModelFromBinaryFile(userContext, _compiledYard, yts.getYrdGkey());
        } catch (BizViolation inBizViolation) {
            fail();
        }

        long ctMs = ct.getTotalMillis();
        // getTotalMillis returns milliseconds, so the number in this message is milliseconds even
        // though the text says seconds.
        ct.report("doCreateDeleteModelTest: updateOrCreateYardModelFromBinaryFileOld executed in " + ctMs + " seconds.");

        // A null bin name skips the single-bin delete and goes straight to removing the whole
        // model.
        if (inNameOfBinToDelete != null) {

            //At this point, we have a Yard Model for this YRD. Go ahead and
            //delete a bin chosen by the caller. Start by looking it up.
            pt = new PersistenceTemplate(userContext);
            msg = pt.invoke(new CarinaPersistenceCallback() {

                protected void doInTransaction() {
                    // The bin name is read as an internal slot string within the
                    // STOWAGE_CONTAINERS context, so the same name under another context may not
                    // resolve.
                    BinContext binContext = BinContext.findBinContext("STOWAGE_CONTAINERS");
                    YardBinModel binModel = (YardBinModel) HibernateApi.getInstance().get(YardBinModel.class, _ybmGkey);
                    AbstractBin binToDelete = binModel.findDescendantBinFromInternalSlotString(inNameOfBinToDelete, binContext);
                    // The named bin must exist in the freshly built model, or the delete check
                    // below would pass trivially on a null.
                    assertNotNull(binToDelete);
                    _binToDeleteGkey = binToDelete.getAbnGkey();
                }
            });

            assertFalse("Failure in transaction", msg.containsMessage());
            // Runs outside any template, after the lookup transaction has committed, so it works
            // on the persisted bin by gkey.
            AbstractBin.deleteBinAndOwnedObjects(_binToDeleteGkey, false);

            pt = new PersistenceTemplate(userContext);
            msg = pt.invoke(new CarinaPersistenceCallback() {

                protected void doInTransaction() {
                    BinContext binContext = BinContext.findBinContext("STOWAGE_CONTAINERS");
                    YardBinModel binModel = (YardBinModel) HibernateApi.getInstance().get(YardBinModel.class, _ybmGkey);
                    AbstractBin deletedBin = binModel.findDescendantBinFromInternalSlotString(inNameOfBinToDelete, binContext);
                    // A delete may either remove the row or mark it OBSOLETE, so both outcomes
                    // count as deleted.
                    assertTrue(deletedBin == null || LifeCycleStateEnum.OBSOLETE.equals(deletedBin.getLifeCycleState()));
                }
            });

            assertFalse("Failure in transaction", msg.containsMessage());
        }//Finally, delete the model

        // Removing the model by its own gkey should take its descendant bins with it; the next
        // transaction checks only the model row.
        AbstractBin.deleteBinAndOwnedObjects(_ybmGkey, false);

        pt = new PersistenceTemplate(userContext);
        msg = pt.invoke(new CarinaPersistenceCallback() {

            protected void doInTransaction() {
                YardBinModel binModel = (YardBinModel) HibernateApi.getInstance().get(YardBinModel.class, _ybmGkey);
                // Same rule as for the single bin: either gone or OBSOLETE.
                assertTrue(binModel == null || LifeCycleStateEnum.OBSOLETE.equals(binModel.getAbnLifeCycleState()));
            }
        });

        assertFalse("Failure in transaction", msg.containsMessage());
    }

    /**
     * The doNot prefix keeps the test runner from picking this up as a test. It compares the
     * copy-order class keys of yard 1111's model with LPC_BIN_CLASSES.
     */
    public void doNotTestLpcSortedMap() {
        sessionForYard1111().invokeRunnable(() -> {
            Yard yard = getYrd1111();
            AbstractBin aBin = yard.getYrdBinModel();
            assertNotNull(aBin);
            final YardBinModel yardModel = (YardBinModel) HibernateApi.getInstance().downcast(aBin, YardBinModel.class);
            assertNotNull(yardModel);
            final SortedMap<Class<?>, List<Serializable>> sortedGkeyMap = yardModel.getOwnedObjectKeysInCopyOrder();
            assertNotNull(sortedGkeyMap);
            assertFalse(sortedGkeyMap.isEmpty());
            final Set<Class<?>> keySet = sortedGkeyMap.keySet();
            assertNotNull(keySet);
            final Class<?>[] resultArray = new Class[keySet.size()];
            keySet.toArray(resultArray);
            // The comparison is positional, so the sorted map's key order is part of what is
            // checked, not only which classes appear.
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

    /**
     * Checks that bin level goes up by one per nesting step: track plan 2, rail track 3, track
     * spot 4. This puts the model at level 1, although that is not asserted here.
     */
    public void testTrackLevels() {

        sessionForYard1111().invokeRunnable(() -> {
            Yard yard = getYrd1111();
            AbstractBin aBin = yard.getYrdBinModel();
            assertNotNull(aBin);
            final YardBinModel yardModel = (YardBinModel) HibernateApi.getInstance().downcast(aBin, YardBinModel.class);

            TrackPlan trackPlan = TrackPlan.findOrCreateTrackPlan(yardModel, "YBM1");
            // The gkey is stored so the track plan can be deleted after the session closes.
            _trackPlanGkey = trackPlan.getAbnGkey();

            Object binLevel = trackPlan.getFieldValue(BinField.ABN_BIN_LEVEL);
            assertEquals(new Long(2), binLevel);

            RailTrack railTrack = null;
            try {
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
        // Cleanup runs in its own step through the facade. Related objects must be removed in the
        // order that getBinObjRefsInDeleteOrder returns.
        IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.
                getBean("yardBizFacade");
        List<HibernatingObjRef> binModelObjRefsForDelete = yardBizFacade.getBinObjRefsInDeleteOrder(
                getTestUserContext(), mc, _trackPlanGkey);
        yardBizFacade.deleteBinModelObjsInOrder(getTestUserContext(), mc,
                binModelObjRefsForDelete, false);

    }

    /**
     * A transfer zone association should appear in the model's copy order right after the stack
     * blocks it links. The expected order is model, stack block, association.
     */
    public void testTzaInCopyMap() {
        final String yardId = "TST101";
        final String yardName = "TST101";
        final String yardModelId = "MDL101";
        final String sblCode = "M16";
        final String tzCode = "L16";
        final String tzGrpName = "GRP101";

        // Both the source block and the transfer zone are StackBlocks, so StackBlock appears only
        // once as a key.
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

            TransferZoneAssociation tza =
                    TransferZoneAssociation.findOrCreateTransferZoneAssociation(
                            yrdModel, sb, tz, tzGrpName, TZBlockAssociationEnum.ROWHIGH, 1L, 1L);
            assertNotNull(tza);
        }).throwIfError();


        // A second session re-finds the model by id, so the copy map is built from committed rows
        // rather than objects cached in the first session.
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
            // Array equality checks order as well as membership, so the copy order itself is under
            // test.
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

    /**
     * Expected copy order puts coordinate details last, after the rail and crane tracks that own
     * them.
     */
    public void testRailTrackAndCraneTrackCopyMap() {
        final String yardId = "TST102";
        final String yardName = "TST102";
        final String yardModelId = "MDL102";
        final String tpName = "TP2";
        final String rtName = "RT2";
        final String ctName = "CT2";

        // BinCoordinateDetail appears once even though both tracks get details, because the map is
        // keyed by class.
        final Class<?>[] claz = {YardBinModel.class, TrackPlan.class, RailTrack.class, CraneTrack.class, BinCoordinateDetail.class};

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
                GeometricShapeFactory gsf = new GeometricShapeFactory();
                gsf.setEnvelope(envelope);
                LineString arc = gsf.createArc(0.0, (double) 45);

                RailTrack railTrack = null;
                try {
                    railTrack = RailTrack.findOrCreateRailTrack(trackPlan, rtName);
                    FieldChanges trackChanges = new FieldChanges();
                    trackChanges.setFieldChange(BinField.ABN_CENTERLINE, arc);
                    railTrack.applyFieldChanges(trackChanges);
                    // Coordinate details are built from the centerline as it stands after the
                    // field change, so this call must come after applyFieldChanges.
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
                    // The third argument is passed as null here.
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

        // Verified in a separate transaction so the map reflects committed data.
        PersistenceTemplate persistenceTemplate2 = new PersistenceTemplate(getTestUserContext());

        MessageCollector messageCollector2 = persistenceTemplate2.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                Facility fcy2 = getFcy111();
                Yard yrd2 = Yard.findOrCreateYard(yardId, yardName, fcy2);
                YardBinModel yrdModel2 = YardBinModel.findOrCreateYardBinModel(yardModelId, yrd2);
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

    /**
     * Uses the same ids as the copy-map test, so findOrCreate may reuse rows left by it. The test
     * then deletes the whole model through the facade.
     */
    public void testYardBinModelDeleteWithRailTrackAndCraneTrack() {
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
                // The yard and model gkeys are kept in fields so the delete and the reload can
                // happen outside this transaction.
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
        List<HibernatingObjRef> binModelObjRefsForDelete = yardBizFacade.getBinObjRefsInDeleteOrder(
                getTestUserContext(), mc, _ybmGkey);
        yardBizFacade.deleteBinModelObjsInOrder(getTestUserContext(), mc,
                binModelObjRefsForDelete, true);
        // A severe error here means some owned objects blocked the delete.
        failOnSevereError(mc, "Yard Model is NOT completely deleted, error while deleting Yard Bin Model");

        // Load the yard model again which should be null if it is really deleted
        PersistenceTemplate pt = new PersistenceTemplate(getTestUserContext());
        MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {

            protected void doInTransaction() {
                Yard yard = (Yard) _hibernateApi.load(Yard.class, _yrdGkey);
                // The model is looked up by code and owner rather than by gkey, so a leftover row
                // under the same code would also fail this check.
                YardBinModel ybm = YardBinModel.findYardBinModelFromYardCodeAndOwner(yardId, yard);
                assertNull("Yard Model is NOT completely deleted", ybm);
            }
        });

        assertFalse("Failure in transaction", msg.containsMessage());
    }

}
