package com.talbero.yard.business.stow;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CompassDirectionEnum;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinContext;
import com.talbero.spatial.business.model.BinType;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.model.BaseYardTestCase;
import com.talbero.yard.business.model.StackBlock;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

//
// Yard HazMat Segregation, "Large Case", without Slot Assistant, "SA".
// Sets up many containers in the stacks of yard block W and exercises the hazmat slot position
// violation checks against them, measuring how long the validation takes.
//
@SuppressWarnings("squid:S2187")
public class YardHazMatLargeCaseSaTestSuite extends BaseYardTestCase {
    public YardHazMatLargeCaseSaTestSuite(String inS) {
        super(inS);
    }

    public static Test suite() {
        return (new TestSuite(YardHazMatLargeCaseSaTestSuite.class));
    }


    @Override
    protected void setUp() throws Exception {
        super.setUp();

        // P R E P A R E   Y A R D   B I N M O D E L   A N D   R E M O V E   W I
        // Prepare yard 1111 bin model if its stack polygons are missing.
        YardHazMatTestUtils.setupYard1111BinsIfMissing(this);

        // All transactions in this suite run in the yard 1111 user context.
        PersistenceTemplate pt = new PersistenceTemplate(this.getTestUserContextAtYrd1111());
        MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                Yard yard = ContextHelper.getThreadYard();
                assertNotNull("setUp(): yard == null", yard);
                Facility facility = yard.getYrdFacility();
                Complex complex = facility.getFcyComplex();
                String eqType = "2200";

                // Remove any work instructions beyond this point because this test deals with various existing slots that
                // we don't want to collide with.
                // (WorkInstructions may otherwise interfere with tests that rely on slots being empty.)
                YardHazMatTestUtils.purgeAllWorkInstructions();

                // Update the BinModel used in the yard to normalize orientation so x axis goes left to right
                _saveGeodeticOrientation = YardHazMatTestUtils.getExistingAndUpdateBinModelAnchorOrientation(0.0);

                AbstractBin yardModel = yard.getYrdBinModel();

                // Create multiple containers in the large stack
                BinContext cntrStowage = BinContext.findBinContext("STOWAGE_CONTAINERS");
                assertNotNull("setUp(): cntrStowage == null", cntrStowage);
                AbstractBin yardBlockBinW = yardModel.findDescendantBinFromInternalSlotString("W", cntrStowage);
                assertNotNull("setUp(): yardBlockW == null", yardBlockBinW);
                // The downcast is needed because direction can only be updated on the StackBlock
                // type.
                StackBlock yardBlockW = (StackBlock)HibernateApi.getInstance().downcast(yardBlockBinW, StackBlock.class);
                // Note that the stack in W is long otherwise, by default DEEP will be used.
                yardBlockW.updateStkblkDirection(CompassDirectionEnum.EAST);

                // Create the hazardous "challenger" container, then for every stack of block W put three containers
                // in tiers 1 to 3 (the third one hazardous) and a stow validation request that checks the challenger
                // against tier 1 of that stack.
                Collection<AbstractBin> yardStacks = yardBlockBinW.findDescendantsOfBinType(BinType.findBinType("ABM_STACK"));
                // The challenger sits outside block W at TIP.1 and carries IMDG 1.1. Every stack
                // request below checks this one unit against tier 1 of that stack.
                _challengerGkey = setUpOneTestUfv(
                        yard, complex, "2200", "YHML_AO0011", "TIP.1", Arrays.asList(ImdgClass.IMDG_11));
                for (AbstractBin yardStackBin : yardStacks) {
                    String binName = yardStackBin.getAbnName();
                    // Each stack gets its own container IDs, built from the stack name plus the
                    // tier. For example, stack W22Z yields W22Z1 at W22Z.1, W22Z2 at W22Z.2 and
                    // W22Z3 at W22Z.3.
                    setUpOneTestUfv(
                            yard, complex, eqType, binName + "1", binName + ".1", null);
                    // One request per stack, always for tier 1. The list grows with the number of
                    // ABM_STACK bins in W, and that count sets the load in
                    // testRunningTimeOfYardHazMatValidator.
                    _stowValidationRequestList.add(
                            createStowValidationRequest(yardStackBin.getAbnGkey(), binName, Long.valueOf(1), _challengerGkey));
                    setUpOneTestUfv(
                            yard, complex, eqType, binName + "2", binName + ".2", null);
                    // Only tier 3 of each stack is hazardous (IMDG 2.1). Tiers 1 and 2 keep null
                    // hazards.
                    setUpOneTestUfv(
                            yard, complex, eqType, binName + "3", binName + ".3", Arrays.asList(ImdgClass.IMDG_21));
                }
            }
        });
        // Any message collected during the transaction fails setup.
        assertFalse("setUp(): test params setup failed.", msg.containsMessage());
    }

    // T E S T   C A S E S

    public void testSegregationForLotsOfContainers() {
        LogUtils.setLogLevel(getClass(), Level.DEBUG);
        LogUtils.setLogLevel(YardHazMatValidator.class, Level.DEBUG);
        PersistenceTemplate pt = new PersistenceTemplate(this.getTestUserContextAtYrd1111());
        MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // First prune away all the WI's so they don't collide with test results.
                YardHazMatTestUtils.purgeAllWorkInstructions();

                // (1) Attempt to move challenger container outside of stack and check for all errors.
                UnitFacilityVisit challenger = UnitFacilityVisit.hydrate(_challengerGkey);
                // W22Z.3 is a tier-3 slot in block W. setUp places an IMDG 2.1 unit at tier 3 of
                // each stack there.
                WorkInstruction challengerWi = YardHazMatTestUtils.createTestWi(challenger, "W22Z.3", getYrd1111());

                CodeTimer ctReportAllErrors = new CodeTimer(LOGGER);
                // validateYardStow reports every violation, not only the first, and this call is
                // timed.
                BizViolation violationReportAllErrors = (new YardHazMatValidator())
                        .validateYardStow(challenger, challengerWi.getWiPosition().getPosSlot(), TimeFrame.COMPOSITE);

                // Report how long the validation took to validate the stow to all nearby bins.
                ctReportAllErrors.reportInterval("testSegregationForLotsOfContainers: end check that reports all errors");
                // The budget for reporting all errors is 4000 ms.
                Assert.assertTrue("testSegregationForLotsOfContainers(): Check for all errors took more than 4 seconds. "
                                        + ctReportAllErrors.getTotalMillis(),
                        ctReportAllErrors.getTotalMillis() < 4000L);

                Assert.assertTrue("testSegregationForLotsOfContainers(): Did not find expected violation.",
                        YardHazMatTestUtils.hasMessage(violationReportAllErrors, YardPropertyKeys.YARD_STOW_HAZMAT_LONGITUDINALLY_FROM));
                // A null chain fails this check, and so does a single violation. At least two are
                // required.
                Assert.assertTrue("testSegregationForLotsOfContainers(): Expected more than one reported violation.",
                        (violationReportAllErrors != null) && (violationReportAllErrors.getNextViolation() != null));

                // (2) Now repeat and move challenger container outside of stack and use Fail-fast validation check
                // and don't report on ALL errors.
                CodeTimer ctFailFirstError = new CodeTimer(LOGGER);

                AbstractBin wiBin = challengerWi.getWiPosition().getPosBin();
                String wiBinName = wiBin.getAbnName();
                long wiTier = challengerWi.getWiPosition().getPosTier();
                Long ufvGkey = challengerWi.getWiUfv().getUfvGkey();
                // The request takes bin, tier and unit from the WI, so it checks the same slot as
                // step (1). Because it comes from createStowValidationRequest, it fails on the
                // first error.
                StowValidationRequest svr = createStowValidationRequest(wiBin.getAbnGkey(), wiBinName, wiTier, ufvGkey);
                (new YardHazMatValidator()).validateContainerAndPositionSuitability(
                        Arrays.asList(svr), TimeFrame.COMPOSITE);

                Assert.assertTrue("testSegregationForLotsOfContainers(): Check for first error took more than 2 seconds.",
                        ctFailFirstError.getTotalMillis() < 2000L);
                // With fail-on-first-error set, the violations end up on the request itself rather
                // than being returned.
                BizViolation violationFailFirstError = svr.getViolationsChain();
                // Exactly one violation is expected: non-null, with no next violation.
                Assert.assertTrue("testSegregationForLotsOfContainers(): Expected only one reported violation.",
                        (violationFailFirstError != null) && (violationFailFirstError.getNextViolation() == null));

                // Report how long the validation took to stop when a violation has been found.
                ctFailFirstError.reportInterval("testSegregationForLotsOfContainers: end check that fails on first error");
            }
        });
        // Any message from the transaction fails the test and is included in the failure text.
        assertFalse("testSegregationForLotsOfContainers(): conflict test failed. " + msg.toString(), msg.containsMessage());
    }

    // Validates the challenger container against tier 1 of every stack set up in block W;
    // the measured time should be less than 15 seconds.
    public void testRunningTimeOfYardHazMatValidator() {
        // Keep the validator's logging at ERROR level so logging doesn't add to the measured time.
        LogUtils.setLogLevel(getClass(), Level.DEBUG);
        LogUtils.setLogLevel(YardHazMatValidator.class, Level.ERROR);
        PersistenceTemplate pt = new PersistenceTemplate(this.getTestUserContextAtYrd1111());
        MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // First prune away all the WI's so they don't collide with test results.
                YardHazMatTestUtils.purgeAllWorkInstructions();

                UnitFacilityVisit challenger = UnitFacilityVisit.hydrate(_challengerGkey);
                // The WI is created but not used by the batch check below. It puts a planned move
                // to W22Z.3 in place while the requests run.
                YardHazMatTestUtils.createTestWi(challenger, "W22Z.3", getYrd1111());

                CodeTimer ctHazMat = new CodeTimer(LOGGER);
                (new YardHazMatValidator()).validateContainerAndPositionSuitability(
                        _stowValidationRequestList, TimeFrame.COMPOSITE);

                // Report how long the validation took to stop when a violation has been found.
                ctHazMat.reportInterval("testRunningTimeOfYardHazMatValidator: end check that fails on first error");
                // The budget for the whole batch is 15000 ms.
                Assert.assertTrue("testRunningTimeOfYardHazMatValidator(): Check for running time took more than 15 seconds.",
                        ctHazMat.getTotalMillis() < 15000L);
            }
        });
        assertFalse("testRunningTimeOfYardHazMatValidator(): conflict test failed. " + msg.toString(), msg.containsMessage());
    }





    // T E A R   D O W N

    // Yard tear down test parameters
    @Override
    protected void tearDown() throws Exception {
        PersistenceTemplate pt = new PersistenceTemplate(this.getTestUserContextAtYrd1111());
        MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Remove the created containers and restore the saved bin model orientation angle.
                _idsForCreatedContainers.forEach(cntrId -> YardHazMatLargeCaseSaTestSuite.this.purgeUnitsByEqId(cntrId));
                // The orientation saved in setUp is restored.
                YardHazMatTestUtils.getExistingAndUpdateBinModelAnchorOrientation(_saveGeodeticOrientation);
            }
        });
        assertFalse("setUp(): test params setup failed.", msg.containsMessage());
        // Test data is cleared before the base class tears down.
        super.tearDown();
    }

    // S U P P O R T   M E T H O D    C O L L E C T I O N

    private long setUpOneTestUfv(
            Yard inYard, Complex inComplex, String inEqType, String inCntrId, String inInitialPosSlot, @Nullable List<ImdgClass> inHazClasses) {
        Long ufvGkey = YardHazMatTestUtils.setupOneUfv(this, inYard, inComplex, inEqType, inCntrId, inInitialPosSlot);
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);

        // Null skips the Hazards entity entirely. An empty list still attaches an empty Hazards
        // entity.
        if ( inHazClasses != null ) {
            // If null hazards then leave the containers at the pre-default/null value for hazardous contents.
            Hazards hazards = Hazards.createHazardsEntity();
            for( ImdgClass hazClass : inHazClasses ) {
                hazards.addHazardItem( hazClass, "" );
            }
            Unit unit = ufv.getUfvUnit();
            unit.attachHazards( hazards );
        }

        // Every created ID is recorded, including the challenger, so tearDown can purge them all.
        _idsForCreatedContainers.add(inCntrId);
        return ufvGkey;
    }

    /**
     * Every request built here fails on the first error. That is why a single-request validation
     * yields a chain of exactly one violation.
     */
    private StowValidationRequest createStowValidationRequest(Serializable inBinGkey, String inBinName, Long inTier, long inUfvGkey) {
        StowValidationRequest svr = new StowValidationRequest(inBinGkey, inTier);
        svr.setSvrFailOnFirstError(true);
        svr.setSvrUnit(new StowUnit(Long.valueOf(inUfvGkey)));
        // The slot string is bin name, dot, tier. For example, bin W22Z with tier 1 gives
        // "W22Z.1".
        String svrPos = inBinName + "." + inTier;
        svr.setSvrPosSlotWithTier(svrPos);
        return svr;
    }


    // I N S T A N C E   V A R I A B L E S

    protected final static Logger LOGGER = Logger.getLogger(YardHazMatLargeCaseSaTestSuite.class);

    private final static String YHML_AO0011 = "YHML_AO0011";

    /**
     * Set in setUp and read by both tests to hydrate the challenger.
     */
    private Long _challengerGkey;
    /**
     * Filled by setUpOneTestUfv and read in tearDown for the purge.
     */
    private final List<String> _idsForCreatedContainers = new ArrayList<>();

    /**
     * Holds one request per stack in W, each for tier 1 and the challenger.
     */
    private final List<StowValidationRequest> _stowValidationRequestList = new ArrayList<>();

    /**
     * Null until setUp runs, or when the bin model had no orientation.
     */
    private Double _saveGeodeticOrientation = null;

}
