package com.talbero.yard.business.stow;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKey;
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
import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"WeakerAccess", "squid:S2187"})
public class YardHazMatTestUtils {

    // Private constructor for utility class.
    private YardHazMatTestUtils() {
    }


    // C O M M O N   M E T H O D S

    /**
     * @param inViolationChain The violation chain which may be null.
     * @param inMessageKey The message key to look for.
     * @return true if any violation in the chain has the given message key.
     */
    public static boolean hasMessage(@Nullable BizViolation inViolationChain, PropertyKey inMessageKey) {

        if (inViolationChain == null) {
            return false;
        }

        boolean hasViolation = false;
        BizViolation violation = inViolationChain;
        // Needs a non-null start, which the return above guarantees. The loop tests every element
        // except the last and stops at the first match.
        while ( !(hasViolation) && (violation.getNextViolation() != null) ) {
            hasViolation = inMessageKey.equals(violation.getMessageKey());
            violation = violation.getNextViolation();
        }

        // The last element, or the only one, is tested here. For a chain A->B->C with the key on
        // C, the loop tests A and B, ends at C, and this check matches.
        if ( !(hasViolation) ) {
            hasViolation = inMessageKey.equals(violation.getMessageKey());
        }

        return hasViolation;
    }

    /**
     * @param inTestCase Test case whose infrastructure is used for data access.
     * @param inYard Yard where the UFV will be established.
     * @param inComplex Complex where the container will be set.
     * @param inEquipType Equipment type for new container.
     * @param inCntrId Container ID for new container.
     * @param inYardSlot Yard slot where container is placed.
     * @return the ufv gkey.
     */
    public static Long setupOneUfv(AbstractInventoryTestCase inTestCase, Yard inYard, Complex inComplex,
                            String inEquipType, String inCntrId, String inYardSlot) {

        // Purging first means a rerun with the same container ID starts from a fresh unit instead
        // of reusing leftovers.
        inTestCase.purgeUnitsByEqId(inCntrId);

        Container ctr = null;
        try{
          ctr = inTestCase.findOrCreateTestContainer(inCntrId, inEquipType);
        } catch (BizViolation inBizViolation) {
            LOGGER.error("setUpOneUfv: Could not create container.");
        }
        // Flushing writes the container before the yard unit that references it is created.
        HibernateApi.getInstance().flush();
        AbstractInventoryTestCase.assertNotNull("setupOneUfv(): ctr == null", ctr);

        Unit unit = null;
        try{
            unit = inTestCase.createYardUnit(ctr, inYard, inYardSlot,
                                           CarrierVisit.getGenericTruckVisit(inComplex),
                                           CarrierVisit.getGenericTruckVisit(inComplex) );
         } catch (BizViolation inBizViolation) {
            LOGGER.error("setUpOneUfv: Could not create unit.");
        }
        AbstractInventoryTestCase.assertNotNull("setupOneUfv(): unit == null", unit);

        // The gkey returned is that of the unit's currently active facility visit.
        UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
        AbstractInventoryTestCase.assertNotNull("setupOneUfv(): ufv == null", ufv);

        return ufv.getUfvGkey();
    }

    /**
     * @param inUfv UFV to move to new location.
     * @param inNewPos New position where UFV is moved.
     */
    public static void changeLastKnownBinForUfv(UnitFacilityVisit inUfv, String inNewPos) {
        try {
            inUfv.updateYardSlot(inNewPos);
            HibernateApi.getInstance().flush();
        } catch (BizViolation inBizViolation) {
            LOGGER.error("changeLastKnownBinForUfv(): " + inBizViolation);
        }

    }

    /**
     * @param inTestUfv Test unit facility visit.
     * @param inWiPos Slot position where the test WI is set.
     * @param inYard Yard where the WI will be set.
     * @return the workinstruction created
     */
    public static WorkInstruction createTestWi(UnitFacilityVisit inTestUfv, String inWiPos, Yard inYard) {
        UnitYardVisit testUyv = inTestUfv.getUyvForYard(inYard);
        // All test WIs go to the same "TEST" yard work queue, created on first use.
        WorkQueue wq = InventoryTestUtils.findOrCreateWorkQueue("TEST", WqTypeEnum.YARD);
        LocPosition position = null;
        try {
            // The position uses the unit's basic length, so the slot is resolved for that
            // container size.
            position  = LocPosition.createYardPosition(testUyv.getUyvYard(),inWiPos, null, testUyv.getUyvUfv().getBasicLength(),
                   false);
        } catch (BizViolation inBizViolation) {
            LOGGER.error("createTestWi(): " + inBizViolation);
        }
        WorkInstruction wi = InventoryTestUtils.createWorkInstruction(testUyv, wq, WiMoveKindEnum.YardMove, WiMoveStageEnum.PLANNED, position);
        HibernateApi.getInstance().flush();
        return wi;
    }

    // Purges all work instructions so that they can't interfere with tests that rely on slots being empty.
    public static void purgeAllWorkInstructions() {
        LOGGER.info("purgeAllWorkInstructions()");
        DomainQuery wisDq = QueryUtils.createDomainQuery("WorkInstruction");
        // This deletes every WorkInstruction row, not only those made by tests. A later flush
        // makes the delete visible to the rest of the transaction.
        HibernateApi.getInstance().deleteByDomainQuery(wisDq);
        HibernateApi.getInstance().flush();
    }

    /**
     * Provide a backup in case sufficiently complete data does not exist.
     * In the case where the data does exist, tests data sufficiently to return the same answer.
     */
    public static void setupYard1111BinsIfMissing(BaseYardTestCase inYardTestCase) {

        // Check if yard binModel is populated: check in multiple steps:
        // (1) is the bin for the start of the stack non-null
        // (2) does that bin have a non-null polygon (that's what we generally need)
        inYardTestCase.startHibernateAtYard1111();
        Yard yard = inYardTestCase.getYrd1111();
        String yardId = yard.getYrdId();
        AbstractBin yardModel = yard.getYrdBinModel();
        String sampleStackName = "E01B";
        BinContext cntrStowage = BinContext.findBinContext("STOWAGE_CONTAINERS");
        Assert.assertNotNull("setupYard1111BinsIfMissing(): cntrStowage == null", cntrStowage);

        AbstractBin testStackAbn = yardModel.findDescendantBinFromInternalSlotString(sampleStackName, cntrStowage);
        YardStack testStack = null;
        if ( testStackAbn != null ) {
            testStack = (YardStack)HibernateApi.getInstance().downcast(testStackAbn, YardStack.class);
        }
        // Finding a stack without a polygon counts as missing, the same as finding no stack at
        // all.
        boolean stackPolygonFoundCm = ( testStack != null ) && ( testStack.getAbnPolygon() != null );
        // The lookup session ends before generating. The generation runs in a session of its own.
        inYardTestCase.endHibernate();

        if ( !(stackPolygonFoundCm) ) {

            // Generate fake bin polygons for the yard
            inYardTestCase.startHibernateAtYard1111();
            // Fake polygons are generated only when E01B or its polygon is absent. Existing data
            // is left untouched.
            YardBinTestUtils.setupFakeBinPolygons(inYardTestCase.getTestUserContextAtFcy111(), null, yardId);

            // Re-fetch sample stack to check if it worked and if necessary fail.
            AbstractBin testStackAbn2ndTry = yardModel.findDescendantBinFromInternalSlotString(sampleStackName, cntrStowage);
            // If the stack still cannot be found after generation, the test setup fails here.
            Assert.assertNotNull("setupYard1111BinsIfMissing(): testStackAbn == null", testStackAbn2ndTry);

            inYardTestCase.endHibernate();
        }
    }

    /**
     * Update the anchor orientation of the BinModel used in the thread's yard.
     * @param inAnchorOrientation Anchor orientation
     * @return the previous Geodetic Anchor Orientation
     */
    public static Double getExistingAndUpdateBinModelAnchorOrientation(double inAnchorOrientation) {
        Yard yard = ContextHelper.getThreadYard();
        BaseYardTestCase.assertNotNull("updateBinModelAnchorOrientation(): yard == null", yard);
        AbstractBin yardBinModelBin = yard.getYrdBinModel();
        BaseYardTestCase.assertNotNull("updateBinModelAnchorOrientation(): yardBinModelBin == null", yardBinModelBin);
        // The old value may be null. Callers keep it so the orientation can be restored later.
        Double saveGeodeticOrientation = yardBinModelBin.getAbnGeodeticAnchorOrientation();

        // An angle of 0.0 makes the x axis run left to right, which setUp relies on.
        yardBinModelBin.updateGeodeticAnchorOrientation(inAnchorOrientation);
        return saveGeodeticOrientation;
    }

    // I N S T A N C E   V A R I A B L E S

    protected final static Logger LOGGER = Logger.getLogger(YardHazMatTestUtils.class);

}
