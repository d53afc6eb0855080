/*
 * Helpers for hazmat yard tests. They create a container unit in a yard slot and return the key of
 * its active facility visit, move a visit to another slot, and build a planned yard-move work
 * instruction at a given position. They also make sure yard 1111 has stack polygons, and swap the
 * yard bin model's anchor orientation. Most helpers flush Hibernate so that later queries in the
 * same test see the new rows. BizViolation failures are only logged, so callers see them only
 * through the asserts or through null results.
 */
package com.talbero.yard.business.stow2.hazmat;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.atoms.WqTypeEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinContext;
import com.talbero.yard.business.model.BaseYardTestCase;
import com.talbero.yard.business.model.YardBinTestUtils;
import com.talbero.yard.business.model.YardStack;

import junit.framework.Assert;

import org.apache.log4j.Logger;

public class YardHazmatTestUtils {

    /**
     * Private constructor, since the class holds only static helpers.
     */
    private YardHazmatTestUtils() {
    }

    public static Long setupOneUfv(AbstractInventoryTestCase inTestCase, Yard inYard, Complex inComplex, String inEquipType,
                                   String inCntrId, String inYardSlot) {
        // purge any units left over for this equipment id before creating a fresh one
        inTestCase.purgeUnitsByEqId(inCntrId);
        // ctr stays null if creation throws, and the assertNotNull below then fails the test
        // instead of letting a null reach createYardUnit.
        Container ctr = null;
        try {
            ctr = inTestCase.findOrCreateTestContainer(inCntrId, inEquipType);
        } catch (BizViolation inBizViolation) {
            LOGGER.error("setUpOneUfv: Could not create container.");
        }
        // Flushing writes the new container to the database before the unit that refers to it is
        // created.
        HibernateApi.getInstance().flush();
        AbstractInventoryTestCase.assertNotNull("setupOneUfv(): ctr == null", ctr);
        Unit unit = null;
        try {
            // The complex's generic truck visit is passed for both carrier-visit arguments.
            unit = inTestCase.createYardUnit(ctr, inYard, inYardSlot, CarrierVisit.getGenericTruckVisit(inComplex),CarrierVisit.getGenericTruckVisit(inComplex));;
        } catch (BizViolation inBizViolation) {
            LOGGER.error("setUpOneUfv: Could not create unit.");
        }

        AbstractInventoryTestCase.assertNotNull("setupOneUfv(): unit == null", unit);
        UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
        AbstractInventoryTestCase.assertNotNull("setupOneUfv(): ufv == null", ufv);
        // Only the key is returned, so callers reload the visit in their own session or
        // transaction.
        Long ufvGkey = ufv.getUfvGkey();
        return ufvGkey;
    }

    /**
     * Move where ufv is now in the yard by setting a new yard stack pos in string format
     * @param inUfv
     * @param inNewPos
     */
    public static void changeLastKnownBinForUfv(UnitFacilityVisit inUfv,  String inNewPos){
        try {
            // The flush pushes the new slot to the database right away. On a BizViolation the
            // failure is only logged, so the visit keeps its old slot and the caller is not told.
            inUfv.updateYardSlot(inNewPos);
            HibernateApi.getInstance().flush();
        } catch (BizViolation inBizViolation) {
            LOGGER.error("changeLastKnownBinForUfv(): " + inBizViolation);
        }
    }


    public static WorkInstruction createTestWi( UnitFacilityVisit inTestUfv, String inWiPos, Yard inYard) {
        UnitYardVisit testUyv = inTestUfv.getUyvForYard(inYard);
        // Every call asks for the same queue named TEST, so repeated calls reuse one YARD queue.
        WorkQueue wq = InventoryTestUtils.findOrCreateWorkQueue("TEST", WqTypeEnum.YARD);

        LocPosition position = null;
        try {
            // The position is sized from the visit's basic length. If creation throws, position
            // stays null and is still passed to createWorkInstruction.
            position = LocPosition.createYardPosition(testUyv.getUyvYard(), inWiPos, null , testUyv.getUyvUfv().getBasicLength(), false);
        } catch (BizViolation inBizViolation) {
            LOGGER.error("createTestWi(): " + inBizViolation);
        }
        WorkInstruction wi  = InventoryTestUtils.createWorkInstruction(testUyv,
                wq, WiMoveKindEnum.YardMove, WiMoveStageEnum.PLANNED, position);
        HibernateApi.getInstance().flush();

        return wi;
    }


    /**
     * Probes for stack E01B in a first transaction. Only when that stack or its polygon is missing
     * does a second transaction build fake polygons for the whole yard and check that the stack
     * now exists.
     */
    public static void setupYard1111BinsIfMissing(final BaseYardTestCase inYardTestCase) {
        // try and avoid setting up *every* stack... to save caching memory
        final String sampleStackName = "E01B";
        PersistenceTemplate pt = new PersistenceTemplate(inYardTestCase.getTestUserContextAtYrd1111());
        MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Yard yard = inYardTestCase.getYrd1111();
                String yardId = yard.getYrdId();
                AbstractBin yardModel = yard.getYrdBinModel();
                BinContext cntrStowage = BinContext.findBinContext("STOWAGE_CONTAINERS");
                Assert.assertNotNull("setupYard1111BinsIfMissing(): cntrStowage == null", cntrStowage);
                AbstractBin testStackAbn = yardModel.findDescendantBinFromInternalSlotString(sampleStackName, cntrStowage);
                YardStack testStack = (testStackAbn  != null) ? (YardStack) HibernateApi.getInstance().downcast(testStackAbn, YardStack.class) : null;
                // The probe result goes into a static field because the anonymous callback cannot
                // assign a local of the enclosing method. It is read right after invoke returns.
                _stackPolygonFoundCm = (testStack != null && testStack.getAbnPolygon()!= null);
            }
        });
        // detect any exception failures
        org.junit.Assert.assertEquals("setupYard1111BinsIfMissing failed - 1", 0, msg.getMessageCount());

        if (!_stackPolygonFoundCm) {
            pt = new PersistenceTemplate(inYardTestCase.getTestUserContextAtYrd1111());
            msg = pt.invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    Yard yard = inYardTestCase.getYrd1111();
                    String yardId = yard.getYrdId();
                    AbstractBin yardModel = yard.getYrdBinModel();
                    BinContext cntrStowage = BinContext.findBinContext("STOWAGE_CONTAINERS");
                    // Polygons are built under the facility user context rather than the yard
                    // context that opened this transaction.
                    YardBinTestUtils.setupFakeBinPolygons(inYardTestCase.getTestUserContextAtFcy111(), null, yardId);
                    AbstractBin testStackAbn2ndTry = yardModel.findDescendantBinFromInternalSlotString(sampleStackName,cntrStowage);
                    Assert.assertNotNull("setupYard1111BinsIfMissing(): testStackAbn == null", testStackAbn2ndTry);
                }
            });
            org.junit.Assert.assertEquals("setupYard1111BinsIfMissing failed - 2", 0,msg.getMessageCount());
        }
    }

    /**
     * Returns the old orientation so the caller can restore it later with a second call. For
     * example, with the model at 0.0, a call with 90.0 returns 0.0 and leaves the model at 90.0.
     */
    public static Double getExistingAndUpdateBinModelAnchorOrientation(double inAnchorOrientation) {
        Yard yard = ContextHelper.getThreadYard();
        BaseYardTestCase.assertNotNull("updateBinModelAnchorOrientation(): yard == null", yard);
        AbstractBin yardBinModelBin = yard.getYrdBinModel();
        BaseYardTestCase.assertNotNull("updateBinModelAnchorOrientation(): yardBinModelBin == null", yardBinModelBin);
        Double saveGeodeticOrientation = yardBinModelBin.getAbnGeodeticAnchorOrientation();
        yardBinModelBin.updateGeodeticAnchorOrientation(inAnchorOrientation);
        return saveGeodeticOrientation;
    }

    protected static final Logger LOGGER = Logger.getLogger(YardHazmatTestUtils.class);


    /**
     * Static and shared by all callers. It is overwritten by each probe transaction and never
     * reset otherwise.
     */
    static  boolean _stackPolygonFoundCm;

}
