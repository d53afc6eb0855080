/*
 * Exercises the yard hazmat stow rule through a batch stow validator that runs only that rule.
 * setUp prepares yard 1111: it loads or extends the yard model, moves block F, creates a straddle
 * block and an ASC block, and creates many test unit visits with chosen IMDG hazard classes. The
 * gkeys of those visits go into the static TEST_PARAMS map under their container ids. Each
 * scenario looks up those gkeys, plans a challenger and optionally a challengee into slots,
 * rebuilds the live positionable cache and runs validation. It then checks the violation keys and
 * whether a container id appears among the violation parameters. tearDown purges the work
 * instructions and units and restores the saved orientation and log levels.
 */
package com.talbero.yard.business.stow2.hazmat;

import com.google.common.collect.Iterables;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.OverridesField;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.CompassDirectionEnum;
import com.talbero.argo.business.atoms.SectionDoorDirectionEnum;
import com.talbero.argo.business.atoms.TankRailTypeEnum;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.FrameworkConfig;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.FrameworkTestUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.internationalization.IParameterAware;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.imdg.HazardItem;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.optimization.util.OptimizationTestUtils;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinContext;
import com.talbero.spatial.business.model.BinType;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.yard.YardField;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.YardTestUtils;
import com.talbero.yard.business.model.BaseYardTestCase;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardModelReader;
import com.talbero.yard.business.model.YardStack;
import com.talbero.yard.business.stow2.validator.BatchRequestYardStowValidator;
import com.talbero.yard.business.stow2.validator.DefaultYardStowValidatorFactory;
import com.talbero.yard.business.stow2.validator.IYardStowRequest;
import com.talbero.yard.business.stow2.validator.IYardStowResults;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.portal.yardbinstore.response.IYardStore;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreStack;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Polygon;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

import static java.util.Arrays.asList;

public class YardHazmatRuleSaTestSuite extends BaseYardTestCase {

    /**
     * Passes the test name through to the base test case.
     */
    public YardHazmatRuleSaTestSuite(String inS) {
        super(inS);
    }



    // ----------------------------------------------------- Public Test Methods


    BatchRequestYardStowValidator createValidator() {
        // The cast assumes the scheduler variant from the default factory is a
        // BatchRequestYardStowValidator. The typed reference is what gives access to
        // addRequestForUfv and the batch run methods used below.
        BatchRequestYardStowValidator validator = (BatchRequestYardStowValidator)
                new DefaultYardStowValidatorFactory().createForScheduler();
        // The time frame is set before any request is added, so every request in the batch is
        // validated under the same frame.
        validator.setTimeFrame(TimeFrame.COMPOSITE);
        // Limiting the validator to YardHazmatRule means every violation in a result comes from
        // that rule. Tests that expect exactly one violation depend on this.
        validator.useSingleRule(new YardHazmatRule());
        return validator;
    }



    /**
     * Builds one request from the work instruction's unit facility visit gkey, the gkey of the
     * target position's bin, and the tier. It returns the same validator so calls can be chained.
     */
    BatchRequestYardStowValidator addWiToValidator(WorkInstruction inWi, BatchRequestYardStowValidator inValidator) {
        LocPosition pos = inWi.getWiPosition();
        inValidator.addRequestForUfv(inWi.getWiUfv().getUfvGkey(),
                                     pos.getPosBin().getAbnGkey(),
                                     pos.getPosTier());
        return inValidator;
    }



    /**
     * Hydrates each work instruction by gkey in a new yard 1111 session, adds one request per
     * instruction, runs the whole batch and returns the results. throwIfError rethrows any failure
     * raised inside the callable. Callers such as the pair test read the requests by index in the
     * order the gkeys were passed.
     */
    IYardStowResults validateWorkInstructions(Long... inWiGkeys) {
        // The method opens its own session, so it fails fast if a Hibernate transaction is already
        // bound to the thread.
        assertFalse("do not call from inside an existing session", TransactionParms.isBound());
        return sessionForYard1111().invokeCallable(() -> {
            // The cache is rebuilt inside the validating session, after the work instructions
            // exist, so the rule sees the planned positions.
            manageYardPositionableCacheForTest();
            BatchRequestYardStowValidator validator = createValidator();

            for (Long wiGkey : inWiGkeys) {
                WorkInstruction wi = WorkInstruction.hydrate(wiGkey);
                addWiToValidator(wi, validator);
            }
            // runValidations runs every request added above. The single-request path in
            // doTestValidationForOneWiPair uses runValidation instead.
            return validator.runValidations();
        }).throwIfError().getResult();
    }



    /**
     * Guava's getOnlyElement throws if the batch returns no request or more than one, so this
     * helper also checks that one gkey yields exactly one request.
     */
    IYardStowRequest validateWorkInstruction(Long inWiGkey) {
        return Iterables.getOnlyElement(validateWorkInstructions(inWiGkey).getYardStowRequests());
    }



    /**
     * setUp for combined test, HazMat tests, and XPS segregation tests
     *
     * @throws Exception
     */
    protected void setUp() throws Exception {
        // The base setup runs first; the yard, session and user-context helpers used below come
        // from it.
        super.setUp();
        // DEBUG output for this class makes the per-scenario debug lines written in
        // doTestValidationForOneWiPair visible.
        LogUtils.setLogLevel(getClass(), Level.DEBUG);
        // Turns live data caching off globally. doTestValidationForOneWiPair reads this flag to
        // decide whether to clear the positionable cache after each check.
        FrameworkTestUtils.updateGlobalConfigSetting(FrameworkConfig.ENABLE_LIVE_DATA_CACHING, Boolean.FALSE);
        OptimizationTestUtils.loadSystemProvidedProblemSolutions();

        /*
         * Load the yard model from a binary file if block "F" is missing.
        */
        String yardModelCode = "YHMVSTS";
        // The yard must be switched to this model code before the Hibernate session is started at
        // the yard.
        changeModelForYard1111(yardModelCode);
        startHibernateAtYard1111();
        // The flush makes a newly created model bin visible to the lookups that follow in the same
        // session.
        YardBinModel yardModel = YardBinModel.findOrCreateYardBinModel(yardModelCode, getYrd1111());
        HibernateApi.getInstance().flush();
        // Slot strings such as "F" are resolved within this bin context, so the context must exist
        // before any lookup.
        BinContext cntrStowage = BinContext.findBinContext("STOWAGE_CONTAINERS");
        assertNotNull("setUp(): cntrStowage == null", cntrStowage);
        // Block F serves as the marker for whether the binary yard file has already been loaded
        // into this model.
        AbstractBin fBlock = yardModel.findDescendantBinFromInternalSlotString("F", cntrStowage );
        // The import runs only on the first setup. Later setups find block F and reuse the
        // persisted entities.
        if (fBlock == null) {
            // block F was not found so create the yard entities from the binary file
            String yardFile = "testdata/lpc_yard.nyd";
            byte[] compiledYardFile = ArgoUtils.loadBinaryFileFromDisk(yardFile);
            MessageCollector mc = MessageCollectorFactory.createMessageCollector();
            YardModelReader reader = new YardModelReader();
            // The imported entities are attached under the gkey of the model bin found or created
            // above.
            reader.updateOrCreateYardEntitiesFromBinaryFile(getTestUserContextAtYrd1111(), mc, compiledYardFile, yardModel.getAbnGkey());
        }
        // The session is ended before the next helper runs, because that helper works with its own
        // persistence.
        endHibernate(); // Flush

        // Adds any yard 1111 bins the hazmat tests need that the imported model lacks.
        YardHazmatTestUtils.setupYard1111BinsIfMissing(this);

        // moveFBlockCloser starts and ends its own Hibernate session and then calls the yard
        // facade. It must therefore run here, with no session open.
        moveFBlockCloser();

        // Flush the now modified yard.
        startHibernateAtYard1111();
        // The yard key is read inside a short session so it can still be used after the session
        // ends.
        Long yardKey = (Long) ContextHelper.getThreadYardKey();
        endHibernate();

        // rebuild the positionable cache
        YardTestUtils.rebuildLivePositionableCacheForYard(yardKey);

        /*
         * setup basic test data
         */

        BaseYardTestCase testCase = this;
        // The template runs the callback in one transaction and returns a message collector. The
        // assertion after the call fails setup if any message was collected.
        PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
        MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // The thread yard comes from the yard 1111 user context that was given to the
                // template.
                Yard yard = ContextHelper.getThreadYard();
                assertNotNull("yard == null", yard);
                Facility facility = yard.getYrdFacility();
                Complex complex = facility.getFcyComplex();

                // The anchor orientation of the bin model is set to 0.0 for the tests. The value
                // returned here is kept and handed back to the same utility in tearDown.
                _saveGeodeticOrientation =
                    YardHazmatTestUtils.getExistingAndUpdateBinModelAnchorOrientation(0.0d);

                //
                // purge all yard WIs
                //
                YardTestUtils.purgeAllWorkInstructions();

                final String eqType20 = "2200"; // 20' DC
                // Creates the dry 20-foot units with their hazard classes and explosive classes;
                // each gkey is recorded in TEST_PARAMS.
                setUpDry20Ufvs(yard, complex, eqType20);

                //
                // 20' and 40' reefers
                //
                setUpRfrUfv( yard, complex, "2200", "YHAZ_AORFR2", testCase );
                setUpRfrUfv( yard, complex, "4200", "YHAZ_AORFR4", testCase );

                //
                // 20' Tanks (Tanktainer) - T4
                //
                final String eqType20T = "20T4";

                // Two tank units: class 1.1 with top rails and class 2.1 with bottom rails. The
                // tank case in testXpsSegregationCases stacks the 2.1 unit above the 1.1 unit and
                // expects LONGITUDINALLY_FROM.
                setUpOneTestUfv( yard, complex, eqType20T, "YHAZ_ATKHZ1", "TIP.1", false, Arrays.asList(ImdgClass.IMDG_11) );
                updateTankRailType( TEST_PARAMS.get( "YHAZ_ATKHZ1" ), TankRailTypeEnum.TOP );

                setUpOneTestUfv( yard, complex, eqType20T, "YHAZ_ATKHZ2", "TIP.1", false, Arrays.asList(ImdgClass.IMDG_21) );
                updateTankRailType( TEST_PARAMS.get( "YHAZ_ATKHZ2" ), TankRailTypeEnum.BOTTOM );

                // Both blocks are created only when they are missing, so later runs reuse the
                // blocks already persisted.
                setUpTestSCBlock();
                setUpTestASCBlock();
            }
        });
        // verify test setup
        // abort if test setup fails.
        assertFalse("setUp(): test params setup failed." , msg.containsMessage());
    }



    /**
     * Set up  Ufv for reefer container
     *
     * @param inYard
     * @param inComplex
     * @param inEqType
     * @param inReeferCntrId
     * @param inTestCase
     */
    private void setUpRfrUfv(Yard inYard, Complex inComplex, String inEqType, String inReeferCntrId, BaseYardTestCase inTestCase) {
        // Records the new unit facility visit gkey under the container id, in the same map the dry
        // units use. No hazards are attached here.
        TEST_PARAMS.put(inReeferCntrId,
                        YardHazmatTestUtils.setupOneUfv(inTestCase, inYard, inComplex, inEqType, inReeferCntrId,  "TIP.1"));
        // The visit is re-hydrated from its stored gkey so the unit can be marked as requiring
        // power.
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(TEST_PARAMS.get(inReeferCntrId));
        ufv.getUfvUnit().updateRequiresPower(true);
    }



    /**
     * Helper method to update Tank Rail Type field for containers
     * @param inUfvGKey
     * @param inTankRailType
     */
    private void updateTankRailType(Serializable inUfvGKey, TankRailTypeEnum inTankRailType) {
        // The container is resolved from the unit's primary equipment, because the tank rail field
        // lives on the container and not on the visit.
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inUfvGKey);
        Equipment eq = ufv.getUfvUnit().getPrimaryEq();
        Container ctr = Container.resolveCtrFromEq(eq);
        // Sets the rail type directly as a field value on the resolved container.
        ctr.setFieldValue(ArgoRefField.EQ_TANK_RAILS, inTankRailType);
    }



    /*
     * verifies the test setup for the XPS segregation tests.
     */
    public void testYardSetupForSegTests() {

        // Runs in one transaction and checks that the straddle block and its stacks exist with the
        // expected geometry. Failed assertions inside the callback end up in the collector that is
        // asserted below.
        PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());

        MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                // The straddle block was created by setUpTestSCBlock, so a null here means setup
                // did not build it.
                StackBlock scBlock = YardTestUtils.findStackBlock(STRADDLE_BLOCK_NAME);
                assertNotNull("testYardSetupForSegTests: scBlock not found", scBlock);
                BinContext bc = BinContext.findBinContext("STOWAGE_CONTAINERS");
                assertNotNull("testYardSetupForSegTests: bc not found", bc );
                // The stack is searched by name and by the ABM_STACK bin type within the stowage
                // bin context.
                AbstractBin stackBin = scBlock.findDescendantBinByNameAndType("V001003", bc, BinType.findBinType("ABM_STACK"));
                assertNotNull("testYardSetupForSegTests: yardStack not found", stackBin);

                // verify the polygons of a few slots
                verifyOneBin(366.0d,   610.0d,  4880.0d,  4270.0d, "V002015" );
                verifyOneBin(732.0d,   976.0d,  1830.0d,  1220.0d, "V003005");
                // VM0011 is checked against x 0 to 610 and y 0 to 244. VM0399 is checked against x
                // 11780 to 12390 and y 1952 to 2196.
                verifyOneBin(0.0d, 610.0d, 244.0d , 0.0d, "VM0011" );
                verifyOneBin(11780.0d,  12390.0d,  2196.0d,  1952.0d, "VM0399");

            }
        });
        assertFalse("testYardSetupForSegTests(): " + msg.toString(), msg.containsMessage());
    }



    /**
     * Validates two work instructions against each other, with and without a hazmat conflict.
     */
    public void testValidateContainerAndPositionSuitabilityForHazMat() {

        // The two flags only make the calls below read clearly. skipHazMatConflict is always
        // negated here, so the helper always receives false.
        final boolean expectConflict = true;
        final boolean skipHazMatConflict = true;

        // Class 1.1 at the challenger slot next to class 2.1 at the adjacent slot must conflict in
        // both directions.
        doOneValidateContainerAndPositionSuitabilityForHazMatTest(
                YHAZ_AO0011,
                YHAZ_AO0021,
                expectConflict,
                ! skipHazMatConflict);
        // Both units were created with empty hazard lists, so neither should name the other.
        doOneValidateContainerAndPositionSuitabilityForHazMatTest(
                YHAZ_AO00D1,
                YHAZ_AO00D2,
                ! expectConflict,
                ! skipHazMatConflict);
    }

    private void doOneValidateContainerAndPositionSuitabilityForHazMatTest(
            final String inWi1Id,
            final String inWi2Id,
            final boolean inExpectConflict,
            final boolean inSkipHazMatCheck) {
        // Only false is accepted; true fails the test at once.
        assertFalse("skipHazmatCheck should be false", inSkipHazMatCheck);

        // The purge runs in its own session so the new work instructions below are the only ones
        // in the yard.
        sessionForYard1111().invokeRunnable(YardTestUtils::purgeAllWorkInstructions).throwIfError();

        // The gkeys are passed out through an array because a lambda cannot assign local
        // variables.
        final Long[] wiGkeys = new Long[2];
        // Both work instructions use forward doors. The first goes to the challenger slot and the
        // second to the adjacent slot.
        sessionForYard1111().throwIfError().invokeRunnable(() -> {
				WorkInstruction wiA = createTestWi(inWi1Id, SLOT_CHALLENGER, DoorDirectionEnum.FWD);
				WorkInstruction wiB = createTestWi(inWi2Id, SLOT_ADJACENT, DoorDirectionEnum.FWD);
				wiGkeys[0] = wiA.getWiGkey();
				wiGkeys[1] = wiB.getWiGkey();
			});
        // Both instructions are validated in one batch, so each is checked against the other.
        List<IYardStowRequest> requests = validateWorkInstructions(wiGkeys).getYardStowRequests();

        // The check is symmetric. The first request must name the second container, and the second
        // request must name the first, exactly when a conflict is expected.
        assertEquals(inExpectConflict, hasConflictingContainer(requests.get(0), inWi2Id));
        assertEquals(inExpectConflict, hasConflictingContainer(requests.get(1), inWi1Id));
    }



    /**
     * A powered hazmat container next to a powered non-hazmat container
     * should not be reported as conflicting.
     */
    public void testValidateContainerAndPositionSuitabilityForHazMatAndReefer() {
        // DEBUG output is enabled for the test, the rule and the spatial utilities so the slot
        // information is logged.
        LogUtils.setLogLevel(this.getClass(),                   Level.DEBUG);
        LogUtils.setLogLevel(YardHazmatRule.class,              Level.DEBUG);            // this rule class
        LogUtils.setLogLevel(YardInventorySpatialUtils.class,   Level.DEBUG);        // for YardSlotInfo debugging

        // The callable returns only the challenger's work instruction gkey, because only that
        // request is checked.
        Long wiGkey = sessionForYard1111().throwIfError().invokeCallable(() -> {
				YardTestUtils.purgeAllWorkInstructions();

				WorkInstruction testWi1 = createTestWi("YHAZ_AO0011", SLOT_CHALLENGER, DoorDirectionEnum.AFT);
				assertNotNull("testWi1 == null", testWi1);
				UnitFacilityVisit ufv11 = UnitFacilityVisit.hydrate(TEST_PARAMS.get("YHAZ_AO0011"));
				// Both units are powered. Only the challenger gets a hazard, a single class 3 item
				// with an empty second argument.
				ufv11.getUfvUnit().updateRequiresPower(true);

				final Hazards hazards = Hazards.createHazardsEntity();
				hazards.addHazardItem(ImdgClass.IMDG_3,"");
				Unit unit11 = ufv11.getUfvUnit();
				// attachHazards replaces the unit's hazards with the new entity, which holds just
				// the class 3 item.
				unit11.attachHazards(hazards);

				WorkInstruction testWi2 = createTestWi("YHAZ_AO0021", SLOT_ADJACENT, DoorDirectionEnum.AFT);
				assertNotNull("testWi2 == null", testWi2);
				UnitFacilityVisit ufv21 = UnitFacilityVisit.hydrate(TEST_PARAMS.get("YHAZ_AO0021"));
				ufv21.getUfvUnit().updateRequiresPower(true);
				Unit unit21 = ufv21.getUfvUnit();
				// The adjacent powered unit gets attachHazards(null) instead of a hazards entity.
				unit21.attachHazards(null);

				return testWi1.getWiGkey();
			}).getResult();
        // Validates the challenger alone and asserts that its own container id is not among the
        // violation parameters.
        IYardStowRequest request = validateWorkInstruction(wiGkey);
        assertFalse("YHAZ_AO0011has some error -",   hasConflictingContainer(request, "YHAZ_AO0011"));
    }

    /**
     * A powered non-hazmat container next to a powered hazmat container
     * should not be reported as conflicting.
     */
    public void testValidateContainerAndPositionSuitabilityForReeferAndHazMat() {
        LogUtils.setLogLevel(this.getClass(),                   Level.DEBUG);
        LogUtils.setLogLevel(YardHazmatRule.class,              Level.DEBUG);            // this rule class
        LogUtils.setLogLevel(YardInventorySpatialUtils.class,   Level.DEBUG);        // for YardSlotInfo debugging

        // This callable does not purge; the purge done in setUp leaves only these two work
        // instructions. The hazard roles are the reverse of the previous test: the challenger is
        // powered with null hazards, and the adjacent unit is powered with class 3.
        Long wiGkey = sessionForYard1111().throwIfError().invokeCallable(() -> {
				WorkInstruction testWi1 = createTestWi("YHAZ_AO0011", SLOT_CHALLENGER, DoorDirectionEnum.AFT);
				assertNotNull("testWi1 == null", testWi1);
				UnitFacilityVisit ufv11 = UnitFacilityVisit.hydrate(TEST_PARAMS.get("YHAZ_AO0011"));
				ufv11.getUfvUnit().updateRequiresPower(true);
				Unit unit11 = ufv11.getUfvUnit();
				unit11.attachHazards(null);

				WorkInstruction testWi2 = createTestWi("YHAZ_AO0021", SLOT_ADJACENT, DoorDirectionEnum.AFT);
				assertNotNull("testWi2 == null", testWi2);
				UnitFacilityVisit ufv21 = UnitFacilityVisit.hydrate(TEST_PARAMS.get("YHAZ_AO0021"));
				ufv21.getUfvUnit().updateRequiresPower(true);
				final Hazards hazards = Hazards.createHazardsEntity();
				hazards.addHazardItem(ImdgClass.IMDG_3,"");
				Unit unit21 = ufv21.getUfvUnit();
				unit21.attachHazards(hazards);

				return testWi1.getWiGkey();
			}).getResult();

		// As in the previous test, only the challenger's request is validated, and its own id must
		// not appear in any violation.
		IYardStowRequest request = validateWorkInstruction(wiGkey);
		assertFalse("YHAZ_AO0011has some error -",   hasConflictingContainer(request, "YHAZ_AO0011"));
    }

    public void testXpsSegregationCases() {
        // The timer measures the whole table of pair checks and reports once at the end.
        final CodeTimer ct = new CodeTimer(LOGGER);

        // verify test params
        assertNotNull("testXpsSegregationCases(): TEST_PARAMS.get(YHAZ_AO0011) == null" ,TEST_PARAMS.get(YHAZ_AO0011) );
        assertNotNull("testXpsSegregationCases(): TEST_PARAMS.get(YHAZ_AO0021) == null" ,TEST_PARAMS.get(YHAZ_AO0021) );

        // longitudinally from
        doTestValidationForOneWiPair(YHAZ_AO0011, SLOT_CHALLENGER, YHAZ_AO0021,  SLOT_ABOVE, YardPropertyKeys.YARD_STOW_HAZMAT_LONGITUDINALLY_FROM);
        doTestValidationForOneWiPair(YHAZ_AO0011, SLOT_CHALLENGER, YHAZ_AO0021,  SLOT_TWO_ABOVE, YardPropertyKeys.YARD_STOW_HAZMAT_LONGITUDINALLY_FROM);
        doTestValidationForOneWiPair(YHAZ_AO0011, SLOT_CHALLENGER, YHAZ_AO0021,  SLOT_ADJACENT, YardPropertyKeys.YARD_STOW_HAZMAT_LONGITUDINALLY_FROM);
        // Swapping challenger and challengee checks that the requirement holds in both directions.
        doTestValidationForOneWiPair(YHAZ_AO0021, SLOT_ADJACENT,   YHAZ_AO0011,  SLOT_CHALLENGER, YardPropertyKeys.YARD_STOW_HAZMAT_LONGITUDINALLY_FROM);

        // The same pair one section along, again from both sides.
        doTestValidationForOneWiPair(YHAZ_AO0011, SLOT_CHALLENGER, YHAZ_AO0021,  SLOT_NEXT_SECTION, YardPropertyKeys.YARD_STOW_HAZMAT_LONGITUDINALLY_FROM);
        doTestValidationForOneWiPair(YHAZ_AO0021, SLOT_NEXT_SECTION,   YHAZ_AO0011,  SLOT_CHALLENGER, YardPropertyKeys.YARD_STOW_HAZMAT_LONGITUDINALLY_FROM);

        // A null expected key means neither container id may appear among the violation
        // parameters.
        doTestValidationForOneWiPair(YHAZ_AO0011, "E01A.1", YHAZ_AO0021,  "E18A.1",  // ASC block same bay valid
                                     null);

        // challengee is empty
        doTestValidationForOneWiPair(YHAZ_AO1121, SLOT_CHALLENGER, null,  SLOT_ABOVE, null);

        // Both units carry two classes, 2.1 with 4.1 against 1.1 with 6.1. The expected key is the
        // one the 1.1 and 2.1 pair produces in the cases above.
        doTestValidationForOneWiPair(YHAZ_AO2141, SLOT_CHALLENGER, YHAZ_AO1161,  "VM0057.1", YardPropertyKeys.YARD_STOW_HAZMAT_LONGITUDINALLY_FROM);

        // compartment from
        doTestValidationForOneWiPair(YHAZ_AO0013, SLOT_CHALLENGER, YHAZ_AO0041,  SLOT_ABOVE, YardPropertyKeys.YARD_STOW_HAZMAT_COMPARTMENT_FROM);
        doTestValidationForOneWiPair(YHAZ_AO0013, SLOT_CHALLENGER, YHAZ_AO0041,  SLOT_TWO_ABOVE, YardPropertyKeys.YARD_STOW_HAZMAT_COMPARTMENT_FROM);
        doTestValidationForOneWiPair(YHAZ_AO0013, SLOT_CHALLENGER, YHAZ_AO0041,  SLOT_1_ADJ_GAP,YardPropertyKeys.YARD_STOW_HAZMAT_COMPARTMENT_FROM);
        doTestValidationForOneWiPair(YHAZ_AO0041, SLOT_1_ADJ_GAP,   YHAZ_AO0013,  SLOT_CHALLENGER, YardPropertyKeys.YARD_STOW_HAZMAT_COMPARTMENT_FROM);
        doTestValidationForOneWiPair(YHAZ_AO0013, SLOT_CHALLENGER, YHAZ_AO0041,  SLOT_NEXT_SECTION, YardPropertyKeys.YARD_STOW_HAZMAT_COMPARTMENT_FROM);
        doTestValidationForOneWiPair(YHAZ_AO0041, SLOT_NEXT_SECTION,   YHAZ_AO0013,  SLOT_CHALLENGER, YardPropertyKeys.YARD_STOW_HAZMAT_COMPARTMENT_FROM);

        // no segregation required at these distances
        doTestValidationForOneWiPair(YHAZ_AO0013, SLOT_CHALLENGER, YHAZ_AO0041,  "VM0059.1", null);
        doTestValidationForOneWiPair(YHAZ_AO0013, SLOT_CHALLENGER, YHAZ_AO0041,  "VM0056.1", null);
        doTestValidationForOneWiPair(YHAZ_AO0013, SLOT_CHALLENGER, YHAZ_AO0041,  "VM0059.1", null);


        // separated from
        doTestValidationForOneWiPair(YHAZ_AO0011, SLOT_CHALLENGER, YHAZ_AO0061,  SLOT_ABOVE, YardPropertyKeys.YARD_STOW_HAZMAT_SEPARATED_FROM);
        doTestValidationForOneWiPair(YHAZ_AO0011, SLOT_CHALLENGER, YHAZ_AO0061,  SLOT_TWO_ABOVE, YardPropertyKeys.YARD_STOW_HAZMAT_SEPARATED_FROM);
        doTestValidationForOneWiPair(YHAZ_AO0011, SLOT_CHALLENGER, YHAZ_AO0061,  SLOT_ADJACENT,   YardPropertyKeys.YARD_STOW_HAZMAT_SEPARATED_FROM);
        doTestValidationForOneWiPair(YHAZ_AO0061, SLOT_ADJACENT,   YHAZ_AO0011,  SLOT_CHALLENGER, YardPropertyKeys.YARD_STOW_HAZMAT_SEPARATED_FROM);
        doTestValidationForOneWiPair(YHAZ_AO0011, SLOT_CHALLENGER, YHAZ_AO0061,  SLOT_NEXT_SECTION,YardPropertyKeys.YARD_STOW_HAZMAT_SEPARATED_FROM);
        doTestValidationForOneWiPair(YHAZ_AO0061, SLOT_NEXT_SECTION,   YHAZ_AO0011,  SLOT_CHALLENGER, YardPropertyKeys.YARD_STOW_HAZMAT_SEPARATED_FROM);

        // containers far enough from the challenger are not segregated
        doTestValidationForOneWiPair(YHAZ_AO0011, SLOT_CHALLENGER, YHAZ_AO0061,  SLOT_GT_24M_AWAY, null);
        doTestValidationForOneWiPair(YHAZ_AO0011, SLOT_CHALLENGER, YHAZ_AO0061,  SLOT_3_ADJ_GAP,    null);
        doTestValidationForOneWiPair(YHAZ_AO0011, SLOT_CHALLENGER, YHAZ_AO0061,  SLOT_GT_24M_AWAY, null);

        // 1.3 with 1.1 against 4.1 with 6.1 at VM0057.1 expects the longitudinal requirement.
        doTestValidationForOneWiPair(YHAZ_AO1311, SLOT_CHALLENGER, YHAZ_AO4161,  "VM0057.1",
                                     YardPropertyKeys.YARD_STOW_HAZMAT_LONGITUDINALLY_FROM);
        // E18A.1 and F01A.1 lie in different blocks. This case relies on moveFBlockCloser having
        // placed block F at a fixed distance during setUp.
        doTestValidationForOneWiPair(YHAZ_AO0011, "E18A.1", YHAZ_AO0021,  "F01A.1",  //test that multiple blocks length segregation works
                                     YardPropertyKeys.YARD_STOW_HAZMAT_LONGITUDINALLY_FROM);
        // 1.1 and 6.1 with the challengee at E18K.1 in the ASC block must not conflict.
        doTestValidationForOneWiPair(YHAZ_AO0011, SLOT_CHALLENGER, YHAZ_AO0061,  "E18K.1",
                                     null);

        // away from
        doTestValidationForOneWiPair(YHAZ_AO042O, SLOT_CHALLENGER, YHAZ_AO043O,  SLOT_ADJACENT, YardPropertyKeys.YARD_STOW_HAZMAT_AWAY_FROM);
        // The four cases with 4.1 and open 4.2 encode an order. A violation is expected only when
        // the open 4.2 unit is at VM0052.1 and the 4.1 unit is at VM0052.2, whichever of the two
        // is the challenger.
        doTestValidationForOneWiPair(YHAZ_AO0041, SLOT_ABOVE, YHAZ_AO042O,  SLOT_CHALLENGER, YardPropertyKeys.YARD_STOW_HAZMAT_AWAY_FROM);
        doTestValidationForOneWiPair(YHAZ_AO042O, SLOT_CHALLENGER, YHAZ_AO0041,  SLOT_ABOVE, YardPropertyKeys.YARD_STOW_HAZMAT_AWAY_FROM);
        doTestValidationForOneWiPair(YHAZ_AO042O, SLOT_ABOVE, YHAZ_AO0041,  SLOT_CHALLENGER, null);
        doTestValidationForOneWiPair(YHAZ_AO0041, SLOT_CHALLENGER, YHAZ_AO042O,  SLOT_ABOVE, null);
        // The same open 4.2 and open 4.3 pair at VM0056.1 must not conflict.
        doTestValidationForOneWiPair(YHAZ_AO042O, SLOT_CHALLENGER, YHAZ_AO043O,  SLOT_3_ADJ_GAP, null);

        // tests reefer positional constraints
        doTestValidationForOneWiPair(YHAZ_AORFR2, SLOT_CHALLENGER, YHAZ_AO0021,  "VM0054.1", null); // MLD is 1 - no segregation required
        doTestValidationForOneWiPair(YHAZ_AORFR2, SLOT_CHALLENGER, YHAZ_AO0021,  SLOT_ADJACENT,   // MLD is 0 - separation required
                                     YardPropertyKeys.YARD_STOW_HAZMAT_SEPARATED_FROM); // separation required
        // A 2.1 unit at VM0052.1 challenging the 20-foot reefer at VM0053.1 still expects
        // separation. The roles and slots are shifted from the case above.
        doTestValidationForOneWiPair(YHAZ_AO0021, "VM0052.1", YHAZ_AORFR2,  "VM0053.1",
                                     YardPropertyKeys.YARD_STOW_HAZMAT_SEPARATED_FROM); // separation required
        doTestValidationForOneWiPair(YHAZ_AORFR2, SLOT_CHALLENGER, YHAZ_AO0041,  "VM0054.1", null); // MLD is 1 - no segregation required
        doTestValidationForOneWiPair(YHAZ_AORFR2, SLOT_CHALLENGER, YHAZ_AO0041,  "VM0053.1", // MLD is 0 - separation required
                                     YardPropertyKeys.YARD_STOW_HAZMAT_SEPARATED_FROM);

        // 40' reefer challenger
        doTestValidationForOneWiPair(YHAZ_AORFR4, SLOT_CHALLENGER_40, YHAZ_AO0021,  SLOT_NEXT_SECTION, YardPropertyKeys.YARD_STOW_HAZMAT_SEPARATED_FROM); // separation required
        doTestValidationForOneWiPair(YHAZ_AORFR4, SLOT_CHALLENGER_40, YHAZ_AO0021,  SLOT_PREV_SECTION, null);

        // straddle carrier block
        doTestValidationForOneWiPair(YHAZ_AO0011, "V003005", YHAZ_AO0021,  "V003007", YardPropertyKeys.YARD_STOW_HAZMAT_LONGITUDINALLY_FROM);
        doTestValidationForOneWiPair(YHAZ_AO0011, "V003005", YHAZ_AO0021,  "V004005", YardPropertyKeys.YARD_STOW_HAZMAT_LONGITUDINALLY_FROM);
        // no segregation required for position greater than 24M away
        doTestValidationForOneWiPair(YHAZ_AO0011, "V003005", YHAZ_AO0021,  "V0015015", null);



        //
        // compartment segregation test cases
        //
        doTestValidationForOneWiPair(YHAZ_AO0011, SLOT_CHALLENGER, YHAZ_AO0013,  SLOT_ADJACENT,   YardPropertyKeys.YARD_STOW_HAZMAT_COMPARTMENT_FROM);

        // XPS
        doTestValidationForOneWiPair(YHAZ_AO0011A, SLOT_CHALLENGER, YHAZ_AO0013A,  SLOT_ADJACENT,   null);
        doTestValidationForOneWiPair(YHAZ_AO0011, SLOT_CHALLENGER, YHAZ_AO0011A,  SLOT_ADJACENT,   YardPropertyKeys.YARD_STOW_HAZMAT_COMPARTMENT_FROM);
        doTestValidationForOneWiPair(YHAZ_AO0013B, SLOT_CHALLENGER, YHAZ_AO0011A,  SLOT_ADJACENT,  YardPropertyKeys.YARD_STOW_HAZMAT_COMPARTMENT_FROM);
        doTestValidationForOneWiPair(YHAZ_AO0013B, SLOT_CHALLENGER, YHAZ_AO0011A,  "VM0056.1",  null);


        //tank rest container
        doTestValidationForOneWiPair(YHAZ_ATKHZ2, SLOT_ABOVE, DoorDirectionEnum.ANY, YHAZ_ATKHZ1, SLOT_CHALLENGER,  YardPropertyKeys.YARD_STOW_HAZMAT_LONGITUDINALLY_FROM);

        // AO00D1 and AO00D2 has empty dangerous goods list
        doTestValidationForOneWiPair(YHAZ_AO00D1, SLOT_CHALLENGER, YHAZ_AO00D2,  SLOT_ABOVE,  null);

        // Class 1.4 against class 3 one section apart expects separation both ways. This agrees
        // with the 3 and 1.4 pair asserted in testGeneralSegregationMatrix.
        doTestValidationForOneWiPair(YHAZ_AO0014, SLOT_CHALLENGER, YHAZ_AO0003,  SLOT_NEXT_SECTION, YardPropertyKeys.YARD_STOW_HAZMAT_SEPARATED_FROM);
        doTestValidationForOneWiPair(YHAZ_AO0003, SLOT_CHALLENGER, YHAZ_AO0014,  SLOT_NEXT_SECTION, YardPropertyKeys.YARD_STOW_HAZMAT_SEPARATED_FROM);

        // Logs the elapsed time for all the cases above.
        ct.report("testXpsSegregationCases: end check");
    }



    /**
     * Tests the setup of the segregation matrix.
     */
    public void testSegMatrixSetup() {
        // A new matrix instance is built here, so the check covers the matrix's own loading.
        GeneralSegregationMatrix segMatrix = new GeneralSegregationMatrix();

        // get segregation from class 1.1 to 2.1
        SegReqTypeEnum segRequirementTest = segMatrix.getSegRequirementForClassPair(ImdgClass.IMDG_11, ImdgClass.IMDG_21);
        // Only the 1.1 to 2.1 direction is checked. Symmetry is covered for other pairs in
        // testGeneralSegregationMatrix.
        assertTrue("testSegMatrixSetup(): segRequirementTest not == SegReqTypeEnum.LONGITUDINALLY_FROM", SegReqTypeEnum.LONGITUDINALLY_FROM.equals(segRequirementTest));

    }



    /**
     * This test verifies correct loading of the ignition segregation matrix.
     */
    public void testIgnitionSegMatrixSetup() {
        // The ignition matrix is looked up by a single class, not by a pair.
        IgnitionSegregationMatrix segMatrix = new IgnitionSegregationMatrix();

        // get segregation from class 2.1
        SegReqTypeEnum segRequirementTest = segMatrix.getSegRequirementForClass(ImdgClass.IMDG_21);
        assertTrue("testIgnitionSegMatrixSetup(): segRequirementTest not == SegReqTypeEnum.SEPARATED_FROM", SegReqTypeEnum.SEPARATED_FROM.equals(segRequirementTest));
    }



    /**
     * Tests the impact on the validation feature if one or more stack polygons is missing.
     */
    public void testWithMissingStackPolygons() {

        // Clearing the polygon of stack VM0052 must turn the expected checks into a
        // missing-polygon violation. The saved geometry is put back afterwards.
        DisruptedYardModelTestFramework testFramework = new DisruptedYardModelTestFramework((YardPropertyKeys.YARD_STOW_HAZMAT_NO_POLYGON)) {
            // Holds the stack's original polygon between the disruption transaction and the
            // restore transaction.
            private Geometry _savedGeometry;

            @Override
            protected void setUpDisruptedYardBinModel() {
                // Clearing the polygon happens inside the framework's first transaction, before
                // the checks run.
                AbstractBin stackBin = getStackBin();
                _savedGeometry = stackBin.getAbnPolygon();
                stackBin.updateBinPolygon(null);
            }



            @Override
            protected void restoreDisruptedYardBinModel() {
                AbstractBin stackBin = getStackBin();
                // The saved geometry is written back before the base restore hook runs. The base
                // hook does nothing.
                stackBin.updateBinPolygon(_savedGeometry);
                super.restoreDisruptedYardBinModel();
            }



            // The stack is looked up again in each transaction instead of being kept in a field,
            // because setup and restore run in separate transactions.
            private AbstractBin getStackBin() {
                StackBlock ascBlock = YardTestUtils.findStackBlock(ASC_BLOCK_NAME);
                BinContext bc = BinContext.findBinContext("STOWAGE_CONTAINERS");
                AbstractBin stackBin = ascBlock.findDescendantBinByNameAndType("VM0052", bc, BinType.findBinType("ABM_STACK"));
                return stackBin;
            }

        };

        // Disrupts the model, runs the two reefer pair checks expecting the no-polygon key, and
        // restores the polygon even if an assertion fails.
        testFramework.executeTest();
    }



    /**
     * Tests the impact on the validation feature if any of the required stack block orientations are missing.
     */
    public void testWithMissingStackBlockOrientations() {

        // The expected key is the missing block direction.
        DisruptedYardModelTestFramework testFramework = new DisruptedYardModelTestFramework((YardPropertyKeys.YARD_STOW_HAZMAT_NO_BLOCK_DIR)) {
            private CompassDirectionEnum _savedBlockDirection;
            private Double _savedOrientation;

            @Override
            protected void setUpDisruptedYardBinModel() {
                StackBlock ascBlock = YardTestUtils.findStackBlock(ASC_BLOCK_NAME);
                // The block's direction is saved and then cleared, so the rule finds no block
                // direction for the ASC block.
                _savedBlockDirection = ascBlock.getStkblkDirection();
                ascBlock.updateStkblkDirection(null);

                AbstractBin yardBinModelBin = ascBlock.getAbnParentBin(); 
                // The parent yard model bin's anchor orientation is also set to 0.0. The restore
                // hook below puts back only the block direction.
                yardBinModelBin.updateGeodeticAnchorOrientation(0.0d);
           }



            @Override
            protected void restoreDisruptedYardBinModel() {
                StackBlock ascBlock = YardTestUtils.findStackBlock(ASC_BLOCK_NAME);
                // Writes back the saved direction. The base restore hook that follows does
                // nothing.
                ascBlock.updateStkblkDirection(_savedBlockDirection);
                super.restoreDisruptedYardBinModel();
            }

        };

        testFramework.executeTest();
    }



    /**
     * Tests the impact on the validation feature if any of the required yard model compass orientations are missing.
     */
    public void testWithMissingYardCompassOrientations() {

        // The expected key is the missing yard orientation.
        DisruptedYardModelTestFramework testFramework = new DisruptedYardModelTestFramework(YardPropertyKeys.YARD_STOW_HAZMAT_NO_YARD_ORIENTATION) {
            private Double _savedOrientation;
            private CompassDirectionEnum _savedBlockDirection;

            @Override
            protected void setUpDisruptedYardBinModel() {
                StackBlock ascBlock = YardTestUtils.findStackBlock(ASC_BLOCK_NAME);
                AbstractBin yardBinModelBin = ascBlock.getAbnParentBin();

                // The parent bin's orientation is saved before being cleared.
                _savedOrientation = yardBinModelBin.getAbnGeodeticAnchorOrientation();
                // With the block direction set to EAST, the only value removed is the anchor
                // orientation of the parent bin.
                ascBlock.updateStkblkDirection(CompassDirectionEnum.EAST);
                yardBinModelBin.updateGeodeticAnchorOrientation(null);
            }



            @Override
            protected void restoreDisruptedYardBinModel() {
                StackBlock ascBlock = YardTestUtils.findStackBlock(ASC_BLOCK_NAME);
                AbstractBin yardBinModelBin = ascBlock.getAbnParentBin();
                // Restores the saved orientation. The block direction stays EAST, the value
                // setUpTestASCBlock gives a new block.
                yardBinModelBin.updateGeodeticAnchorOrientation(_savedOrientation);
                super.restoreDisruptedYardBinModel();
            }
        };

        testFramework.executeTest();
    }

    


    /**
     * Compares two ways of getting a stack's polygon: computing the overhung polygon from the yard
     * stack, and reading the pair polygon through a data holder built from the live yard store.
     * Both run in one transaction.
     */
    public void testPairedStackPolygonCalculation() {
        PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
        MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction()  {
                try {
                    // A 40-foot yard position at VM0052.2 gives the stack whose polygon is
                    // checked.
                    LocPosition position = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "VM0052.2", null, EquipBasicLengthEnum.BASIC40, false);
                    AbstractBin binForPolygonCalculationTest = position.getPosBin();
                    YardStack stack = YardStack.downcast(binForPolygonCalculationTest);

                    // The model-side polygon comes from the stack's own geometry.
                    Polygon polygonStack = YardInventorySpatialUtils.getOverhungStackPolygon(stack);
                    IYardStore yardStore = YardStackDataHolder.getLiveYardStore();
                    //just to verify the store has all the stack.
                    IYardStoreStack storeStack = (IYardStoreStack)yardStore.findYardStoreBin(stack.getAbnName());
                    // The data holder is built from the stack name and the live yard store,
                    // independently of the stack entity.
                    YardStackDataHolder stackDH = YardStackDataHolder.createYardStackDHFromYardStoreAndPosString(stack.getAbnName(), yardStore);

                    Polygon polygonStoreStack = stackDH.getPairPolygonFromYardStore();

                    // The assertion fails if the model-side polygon is null, as well as when the
                    // two polygons differ.
                    assertTrue(polygonStack != null && polygonStack.equals(polygonStoreStack));

                } catch (BizViolation inBizViolation) {
                    assert false;
                    LOGGER.error(inBizViolation.getMessage());
                }
            }
        });
        // Assertion failures inside the callback surface through the collector checked here.
        assertFalse("doTestValidationForOneWiPair: conflict test failed. " + msg.toString(), msg.containsMessage());
    }



    /**
     * Container 1.1C and 1.5C Segregation Test
     */
    public void testCompatibilitySegregationForClass11C15C() {

        // This callable does not purge; setUp left no work instructions. 1.1C goes to VM0052.1 and
        // 1.5C to VM0053.1.
        Long wiGkey = sessionForYard1111().invokeCallable(() -> {
				WorkInstruction testWi1 = createTestWi("YHAZ_AO0011C", "VM0052.1", DoorDirectionEnum.AFT);
				assertNotNull("testWi1 == null", testWi1);
				WorkInstruction testWi2 = createTestWi("YHAZ_AO0015C", "VM0053.1", DoorDirectionEnum.AFT);
				assertNotNull("testWi2 == null", testWi2);
				return testWi1.getWiGkey();
			}).throwIfError().getResult();

        IYardStowRequest request = validateWorkInstruction(wiGkey);
        // The challenger request must not be a failure at all, which is stricter than only
        // checking that a container id is absent.
        assertFalse(request.isFailure());
    }

    public void testCompatibilitySegregationForClass1CompatGroups() {
        // The compatibility-group steps live in an inner class so each step can run in its own
        // transaction while sharing the gkey holder.
        new Class1CompatibilityGroupTests().invoke();
    }


    /**
     * Runs a fixed series of steps. Each step opens its own persistence transaction, and the two
     * work instruction gkeys are passed between steps in a two-element array.
     */
    private class Class1CompatibilityGroupTests {
        public void invoke() {
            // Each call passes expectConflict or its negation, which keeps the expected outcome
            // readable.
            final boolean expectConflict = true;

            final Long[] wiGkeyHolder = new Long[2];

            // Each group starts from a yard with no work instructions.
            purgeAllWorkInstructions();
            // 1.1B goes to VM0052.1 and 1.1C to VM0053.1. The same two work instructions are
            // reused while their hazards are rewritten before each validation.
            createWiAndRelations(wiGkeyHolder, YHAZ_AO0011B, YHAZ_AO0011C);
            // The classes and explosive classes of both units are replaced. In this group every
            // variant must make the challenger name the 1.1C unit.
            setHazDataForWis(wiGkeyHolder, ImdgClass.getEnum("1.1B"), ImdgClass.getEnum("1.2C"), "B", "C");
            execAndAssertConflict(wiGkeyHolder[0], YHAZ_AO0011C, expectConflict);

            setHazDataForWis(wiGkeyHolder, ImdgClass.IMDG_11, ImdgClass.IMDG_12, "B", "C");
            execAndAssertConflict(wiGkeyHolder[0], YHAZ_AO0011C, expectConflict);

            setHazDataForWis(wiGkeyHolder, ImdgClass.getEnum("1.1B"), ImdgClass.IMDG_12, "B", "C");
            execAndAssertConflict(wiGkeyHolder[0], YHAZ_AO0011C, expectConflict);

            // Null explosive classes still conflict when the classes themselves carry the groups,
            // as with 1.1B and 1.1C.
            setHazDataForWis(wiGkeyHolder, ImdgClass.getEnum("1.1B"), ImdgClass.getEnum("1.1C"), null, null);
            execAndAssertConflict(wiGkeyHolder[0], YHAZ_AO0011C, expectConflict);

            setHazDataForWis(wiGkeyHolder, ImdgClass.IMDG_11, ImdgClass.IMDG_12, null, null);
            execAndAssertConflict(wiGkeyHolder[0], YHAZ_AO0011C, expectConflict);

            purgeAllWorkInstructions();
            // In the second group, with 1.1C and 1.1G units, every variant, including null
            // explosive classes and an empty string, must produce no conflict.
            createWiAndRelations(wiGkeyHolder, YHAZ_AO0011C, YHAZ_AO0011G);
            setHazDataForWis(wiGkeyHolder, ImdgClass.getEnum("1.1C"), ImdgClass.getEnum("1.1G"), "C", "G");
            execAndAssertConflict(wiGkeyHolder[0], YHAZ_AO0011G, !expectConflict);

            setHazDataForWis(wiGkeyHolder, ImdgClass.getEnum("1.1C"), ImdgClass.getEnum("1.1G"), null, "");
            execAndAssertConflict(wiGkeyHolder[0], YHAZ_AO0011G, !expectConflict);

            setHazDataForWis(wiGkeyHolder, ImdgClass.getEnum("1.1C"), ImdgClass.getEnum("1.1G"), null, null);
            execAndAssertConflict(wiGkeyHolder[0], YHAZ_AO0011G, !expectConflict);

            setHazDataForWis(wiGkeyHolder, ImdgClass.IMDG_11, ImdgClass.IMDG_12, "C", "G");
            execAndAssertConflict(wiGkeyHolder[0], YHAZ_AO0011G, !expectConflict);

            setHazDataForWis(wiGkeyHolder, ImdgClass.getEnum("1.1C"), ImdgClass.IMDG_12, "C", "G");
            execAndAssertConflict(wiGkeyHolder[0], YHAZ_AO0011G, !expectConflict);
        }



        /**
         * Purges all work instructions in a separate transaction and fails if any message was
         * collected.
         */
        private void purgeAllWorkInstructions() {
            MessageCollector msg = new PersistenceTemplate(getTestUserContextAtYrd1111()).invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    YardTestUtils.purgeAllWorkInstructions();
                }
            });

            assertFalse("purgeAllWorkInstructions(): " + msg.toString(), msg.containsMessage());
        }



        /**
         * Replaces the hazards of both units in one transaction. A null class becomes an empty
         * list, so the unit gets a hazards entity with no items. A non-null class becomes a single
         * item carrying the given explosive class.
         */
        private void setHazDataForWis(final Long[] inWiGkeyHolder, final ImdgClass inImdg1, final ImdgClass inImdg2, final String inExpl1, final String inExpl2) {
            MessageCollector msg = new PersistenceTemplate(getTestUserContextAtYrd1111()).invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    // The work instructions are loaded by gkey from the holder filled by
                    // createWiAndRelations, so that method must run first.
                    WorkInstruction testWi1 = (WorkInstruction)HibernateApi.getInstance().get(WorkInstruction.class, inWiGkeyHolder[0]);
                    assertNotNull("testWi1 == null", testWi1);
                    replaceHazardsForUfv(testWi1.getWiUfv(), inImdg1 == null ?
                            Collections.emptyList() :
                            Collections.singletonList(inImdg1), inExpl1 );

                    WorkInstruction testWi2 = (WorkInstruction)HibernateApi.getInstance().get(WorkInstruction.class, inWiGkeyHolder[1]);
                    assertNotNull("testWi2 == null", testWi2);
                    replaceHazardsForUfv(testWi2.getWiUfv(), inImdg2 == null ?
                            Collections.emptyList() :
                            Collections.singletonList(inImdg2), inExpl2);
                }
            });
            assertFalse("setHazDataForWis(): " + msg.toString(), msg.containsMessage());
        }



        /**
         * Purges, then plans the two containers into VM0052.1 and VM0053.1 with aft doors. Their
         * gkeys are written into the holder so later steps can find them.
         */
        private void createWiAndRelations(final Long[] inOutWiGkeyHolder, final String inCntrId1, final String inCntrId2) {
            PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());

            MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    YardTestUtils.purgeAllWorkInstructions();
                    // The flush applies the purge before the new work instructions are created in
                    // the same transaction.
                    HibernateApi.getInstance().flush();

                    WorkInstruction testWi1 = createTestWi(inCntrId1, "VM0052.1", DoorDirectionEnum.AFT);
                    assertNotNull("testWi1 == null", testWi1);
                    inOutWiGkeyHolder[0] = testWi1.getWiGkey();
                    WorkInstruction testWi2 = createTestWi(inCntrId2, "VM0053.1", DoorDirectionEnum.AFT);
                    assertNotNull("testWi2 == null", testWi2);
                    inOutWiGkeyHolder[1] = testWi2.getWiGkey();
                }
            });
            assertFalse("createWiAndRelations(): "+ msg.toString(), msg.containsMessage());
        }



        /**
         * Checks in a short session that the work instruction still exists. Validation then runs
         * outside that session, because validateWorkInstruction refuses to run inside one.
         */
        private void execAndAssertConflict(Long inWiGkey, String inConflictCntrId, boolean inExpectConflict) {
            Long wiGkey = sessionForYard1111().invokeCallable(() -> {
					WorkInstruction testWi1 = (WorkInstruction) HibernateApi.getInstance().get(WorkInstruction.class, inWiGkey);
					assertNotNull("testWi1 == null", testWi1);
					return testWi1.getWiGkey();
				}).throwIfError().getResult();
            IYardStowRequest reqeust = validateWorkInstruction(wiGkey);

            // Passes when the challenger's violations name the given container exactly as often as
            // a conflict is expected, which is either present or absent.
            assertEquals(inExpectConflict, hasConflictingContainer(reqeust, inConflictCntrId));
        }
    }



    /**
     * Container 1.1G and 1.1C Segregation Test
     */
    public void testCompatibilitySegregationForClass1() {

        // 1.1G at VM0052.1 and 1.1C at VM0053.1 must validate without any failure.
        Long wiGkey = sessionForYard1111().invokeCallable(() -> {
				YardTestUtils.purgeAllWorkInstructions();
				HibernateApi.getInstance().flush();
				WorkInstruction testWi1 = createTestWi("YHAZ_AO0011G", "VM0052.1", DoorDirectionEnum.AFT);
				assertNotNull("testWi1 == null", testWi1);
				WorkInstruction testWi2 = createTestWi("YHAZ_AO0011C", "VM0053.1", DoorDirectionEnum.AFT);
				assertNotNull("testWi2 == null", testWi2);
				return testWi1.getWiGkey();
			}).throwIfError().getResult();
        IYardStowRequest request = validateWorkInstruction(wiGkey);
        assertFalse(request.isFailure());
    }



    /**
     * Container 1.1N and 1.1S Segregation Test
     */
    public void testCompatibilitySegregationForClass1Combination() {

        // A unit carrying both 1.1N and 1.1S next to a 1.1B unit must give exactly one violation,
        // the compartment one.
        Long wiGkey = sessionForYard1111().invokeCallable(() -> {
				YardTestUtils.purgeAllWorkInstructions();
				HibernateApi.getInstance().flush();
				WorkInstruction testWi1 = createTestWi("YHAZ_AO0011NS", "VM0052.1", DoorDirectionEnum.AFT);
				assertNotNull("testWi1 == null", testWi1);
				WorkInstruction testWi2 = createTestWi("YHAZ_AO0011B", "VM0053.1", DoorDirectionEnum.AFT);
				assertNotNull("testWi2 == null", testWi2);
				return testWi1.getWiGkey();
			}).throwIfError().getResult();
        IYardStowRequest request = validateWorkInstruction(wiGkey);
        assertEquals("unexpected number of violations", 1, request.getAllViolations().size());
        assertEquals(YardPropertyKeys.YARD_STOW_HAZMAT_COMPARTMENT_FROM, request.getAllViolations().get(0).getMessageKey());
    }

    
    
    /**
     * Container 21 and 1.1C Segregation Test
     */
    public void testCompatibilitySegregationForClasses21And11C() {

    	// 2.1 at VM0052.1 next to 1.1C at VM0053.1 must give exactly one violation, the
    	// longitudinal one.
    	Long wiGkey = sessionForYard1111().invokeCallable(() -> {
				YardTestUtils.purgeAllWorkInstructions();
				HibernateApi.getInstance().flush();
				WorkInstruction testWi1 = createTestWi("YHAZ_AO0021", "VM0052.1", DoorDirectionEnum.AFT);
				assertNotNull("testWi1 == null", testWi1);
				WorkInstruction testWi2 = createTestWi("YHAZ_AO0011C", "VM0053.1", DoorDirectionEnum.AFT);
				assertNotNull("testWi2 == null", testWi2);
				return testWi1.getWiGkey();
			}).throwIfError().getResult();
        IYardStowRequest request = validateWorkInstruction(wiGkey);
        assertEquals("unexpected number of violations", 1, request.getAllViolations().size());
        assertEquals(YardPropertyKeys.YARD_STOW_HAZMAT_LONGITUDINALLY_FROM, request.getAllViolations().get(0).getMessageKey());
    }



    /**
     * Each pair is asserted in both orders, so the matrix must return the same requirement
     * regardless of argument order. Examples: 1.4 with 2.1 gives SEPARATED_FROM, 1.4 with 2.2
     * gives AWAY_FROM, and 6.1 with 1.4 gives NONE.
     */
    public void testGeneralSegregationMatrix() {
    	assertEquals(SegReqTypeEnum.SEPARATED_FROM, getSegRequirementForClassPair(ImdgClass.IMDG_21, ImdgClass.IMDG_14));
        assertEquals(SegReqTypeEnum.SEPARATED_FROM, getSegRequirementForClassPair(ImdgClass.IMDG_14, ImdgClass.IMDG_21));
        assertEquals(SegReqTypeEnum.AWAY_FROM,      getSegRequirementForClassPair(ImdgClass.IMDG_22,  ImdgClass.IMDG_14));
        assertEquals(SegReqTypeEnum.AWAY_FROM,      getSegRequirementForClassPair(ImdgClass.IMDG_14,  ImdgClass.IMDG_22));
        assertEquals(SegReqTypeEnum.AWAY_FROM,      getSegRequirementForClassPair(ImdgClass.IMDG_23,  ImdgClass.IMDG_14));
        assertEquals(SegReqTypeEnum.AWAY_FROM,      getSegRequirementForClassPair(ImdgClass.IMDG_14,  ImdgClass.IMDG_23));
        assertEquals(SegReqTypeEnum.SEPARATED_FROM, getSegRequirementForClassPair(ImdgClass.IMDG_3,  ImdgClass.IMDG_14));
        assertEquals(SegReqTypeEnum.SEPARATED_FROM, getSegRequirementForClassPair(ImdgClass.IMDG_14,  ImdgClass.IMDG_3));

        assertEquals(SegReqTypeEnum.SEPARATED_FROM, getSegRequirementForClassPair(ImdgClass.IMDG_41, ImdgClass.IMDG_14));
        assertEquals(SegReqTypeEnum.SEPARATED_FROM, getSegRequirementForClassPair(ImdgClass.IMDG_14, ImdgClass.IMDG_41));
        assertEquals(SegReqTypeEnum.SEPARATED_FROM, getSegRequirementForClassPair(ImdgClass.IMDG_42, ImdgClass.IMDG_14));
        assertEquals(SegReqTypeEnum.SEPARATED_FROM, getSegRequirementForClassPair(ImdgClass.IMDG_14, ImdgClass.IMDG_42));
        assertEquals(SegReqTypeEnum.SEPARATED_FROM, getSegRequirementForClassPair(ImdgClass.IMDG_43, ImdgClass.IMDG_14));
        assertEquals(SegReqTypeEnum.SEPARATED_FROM, getSegRequirementForClassPair(ImdgClass.IMDG_14, ImdgClass.IMDG_43));
        assertEquals(SegReqTypeEnum.SEPARATED_FROM, getSegRequirementForClassPair(ImdgClass.IMDG_51, ImdgClass.IMDG_14));
        assertEquals(SegReqTypeEnum.SEPARATED_FROM, getSegRequirementForClassPair(ImdgClass.IMDG_14, ImdgClass.IMDG_51));
        assertEquals(SegReqTypeEnum.SEPARATED_FROM, getSegRequirementForClassPair(ImdgClass.IMDG_52, ImdgClass.IMDG_14));
        assertEquals(SegReqTypeEnum.SEPARATED_FROM, getSegRequirementForClassPair(ImdgClass.IMDG_14, ImdgClass.IMDG_52));
        assertEquals(SegReqTypeEnum.NONE,           getSegRequirementForClassPair(ImdgClass.IMDG_61, ImdgClass.IMDG_14));
        assertEquals(SegReqTypeEnum.NONE,           getSegRequirementForClassPair(ImdgClass.IMDG_14, ImdgClass.IMDG_61));
        assertEquals(SegReqTypeEnum.SEPARATED_FROM, getSegRequirementForClassPair(ImdgClass.IMDG_8 , ImdgClass.IMDG_14));
        assertEquals(SegReqTypeEnum.SEPARATED_FROM, getSegRequirementForClassPair(ImdgClass.IMDG_14, ImdgClass.IMDG_8 ));
    	// Pairs with 4.3 and between 6.1 and 4.x extend the symmetry checks: 6.1 with 4.1 needs
    	// none, while 6.1 with 4.2 needs AWAY_FROM.
    	assertEquals(SegReqTypeEnum.SEPARATED_FROM, getSegRequirementForClassPair(ImdgClass.IMDG_21, ImdgClass.IMDG_43));
        assertEquals(SegReqTypeEnum.SEPARATED_FROM, getSegRequirementForClassPair(ImdgClass.IMDG_43, ImdgClass.IMDG_21));
    	assertEquals(SegReqTypeEnum.SEPARATED_FROM, getSegRequirementForClassPair(ImdgClass.IMDG_3,  ImdgClass.IMDG_43));
    	assertEquals(SegReqTypeEnum.SEPARATED_FROM, getSegRequirementForClassPair(ImdgClass.IMDG_43, ImdgClass.IMDG_3));
    	assertEquals(SegReqTypeEnum.NONE,           getSegRequirementForClassPair(ImdgClass.IMDG_61,  ImdgClass.IMDG_41));
    	assertEquals(SegReqTypeEnum.NONE,           getSegRequirementForClassPair(ImdgClass.IMDG_41, ImdgClass.IMDG_61));
    	assertEquals(SegReqTypeEnum.AWAY_FROM,      getSegRequirementForClassPair(ImdgClass.IMDG_61,  ImdgClass.IMDG_42));
    	assertEquals(SegReqTypeEnum.AWAY_FROM,      getSegRequirementForClassPair(ImdgClass.IMDG_42, ImdgClass.IMDG_61));
    }


    /**
     * Class 3 marked limited quantity at VM0052.1 challenges class 5.2 not marked limited quantity
     * at VM0053.1. The challenger's request must not name the 5.2 unit.
     */
    public void testHazMatValidationForLimitedQuantityChallengee(){

        Long wiGkey = sessionForYard1111().invokeCallable(() -> {
            // Creates LIVE WI
            List<WorkInstruction> wis = planChallengerAndChallengee("YHAZ_LQ0003", "YHAZ_AO0052");

            // The limited-quantity flags are written after planning, inside the same session, and
            // each change is flushed immediately.
            modifyHazardousItemLimitedQuantity("YHAZ_LQ0003" , ImdgClass.IMDG_3, Boolean.TRUE);
            modifyHazardousItemLimitedQuantity("YHAZ_AO0052" , ImdgClass.IMDG_52, Boolean.FALSE);
            return wis.get(0).getWiGkey();
        }).throwIfError().getResult();


        runValidatorAndAssertNoConflict(wiGkey, YHAZ_AO0052);
    }


    /**
     * Roles are swapped: the 5.2 unit challenges the limited-quantity class 3 unit, which must not
     * be named.
     */
    public void testHazMatValidationForLimitedQuantityChallenger(){

        Long wiGkey = sessionForYard1111().invokeCallable(() -> {
            // Creates LIVE WI
            List<WorkInstruction> wis = planChallengerAndChallengee("YHAZ_AO0052", "YHAZ_LQ0003");

            modifyHazardousItemLimitedQuantity("YHAZ_AO0052" , ImdgClass.IMDG_52, Boolean.FALSE);
            modifyHazardousItemLimitedQuantity("YHAZ_LQ0003" , ImdgClass.IMDG_3, Boolean.TRUE);
            return wis.get(0).getWiGkey();
        }).throwIfError().getResult();


        runValidatorAndAssertNoConflict(wiGkey, YHAZ_LQ0003);
    }


    /**
     * The limited-quantity class 3 unit challenges the powered reefer, which has no hazards. The
     * check is that the challenger's own id is not named.
     */
    public void testHazLimitedQuantityChallengerAndReeferChallengee(){

        Long wiGkey = sessionForYard1111().invokeCallable(() -> {
            // Creates LIVE WI
            List<WorkInstruction> wis = planChallengerAndChallengee("YHAZ_LQ0003", "YHAZ_AORFR2");

            modifyHazardousItemLimitedQuantity("YHAZ_LQ0003" , ImdgClass.IMDG_3, Boolean.TRUE);

            return wis.get(0).getWiGkey();
        }).throwIfError().getResult();

        runValidatorAndAssertNoConflict(wiGkey, YHAZ_LQ0003);
        
    }


    /**
     * Reverse of the previous case: the reefer challenges the limited-quantity unit, which must
     * not be named.
     */
    public void testReeferChallengerAndHazLimitedQuantityChallengee() {

        Long wiGkey = sessionForYard1111().invokeCallable(() -> {
            // Creates LIVE WI
            List<WorkInstruction> wis = planChallengerAndChallengee("YHAZ_AORFR2", "YHAZ_LQ0003");

            modifyHazardousItemLimitedQuantity("YHAZ_LQ0003" , ImdgClass.IMDG_3, Boolean.TRUE);

            return wis.get(0).getWiGkey();
            }).throwIfError().getResult();

        runValidatorAndAssertNoConflict(wiGkey, YHAZ_LQ0003);
    }


    /*Hazmat Validation for a challenger against two challengees, one of them designated 'Limited Quantity'
    * and the other designated as Haz. The validation fails because of the hazmat segregation rule
    * for the Haz challengee only.*/
    public void testValidationChallengerAndManyChallengeeWithOneLtdQuantity(){
        // The 5.2 challenger at VM0052.1 has two neighbours: the limited-quantity class 3 unit at
        // VM0053.1 and a 1.3 unit at VM0054.1. Exactly one longitudinal violation is expected. It
        // names the 1.3 unit and not the limited-quantity one.
        Long wiGkey = sessionForYard1111().invokeCallable(() -> {
				List<WorkInstruction> wis = planChallengerAndChallengee("YHAZ_AO0052", "YHAZ_LQ0003");

				WorkInstruction challengeeWi = createTestWi("YHAZ_AO0013", "VM0054.1", DoorDirectionEnum.AFT);
				assertNotNull("WorkInstruction - challengeeWi is null ", challengeeWi);

				modifyHazardousItemLimitedQuantity("YHAZ_AO0052", ImdgClass.IMDG_52, Boolean.FALSE);
				modifyHazardousItemLimitedQuantity("YHAZ_LQ0003", ImdgClass.IMDG_3, Boolean.TRUE);
				return wis.get(0).getWiGkey();
			}).throwIfError().getResult();

		IYardStowRequest request = validateWorkInstruction(wiGkey);
		// should have only one error
		assertEquals("unexpected number of violations", 1, request.getAllViolations().size());
		assertEquals(YardPropertyKeys.YARD_STOW_HAZMAT_LONGITUDINALLY_FROM, request.getAllViolations().get(0).getMessageKey());
		assertTrue("YHAZ_AO0013 has some error -", hasConflictingContainer(request, "YHAZ_AO0013"));
		assertFalse("YHAZ_LQ0003 has some error -", hasConflictingContainer(request, "YHAZ_LQ0003"));

    }

    /*Hazmat Validation where the challengee contains both a 'Limited Quantity' hazard
    * and a hazard that is not limited quantity.
    * So in this case the validation will fail because of the inter-class hazmat segregation rule*/
    public void testValidationChallengerAndChallengeeWithOneLtdAndHazard(){
        // The challengee carries class 3 marked limited quantity and class 1.2 not marked. Only
        // the 1.2 item can still trigger the rule, and the single longitudinal violation must name
        // that unit.
        Long wiGkey = sessionForYard1111().invokeCallable(() -> {
                // Creates LIVE WI
                List<WorkInstruction> wis = planChallengerAndChallengee("YHAZ_AO0052", "YHAZ_LQ1003");

                modifyHazardousItemLimitedQuantity("YHAZ_AO0052", ImdgClass.IMDG_52, Boolean.FALSE);
                modifyHazardousItemLimitedQuantity("YHAZ_LQ1003", ImdgClass.IMDG_3, Boolean.TRUE);
                modifyHazardousItemLimitedQuantity("YHAZ_LQ1003", ImdgClass.IMDG_12, Boolean.FALSE);
                return wis.get(0).getWiGkey();
                }).throwIfError().getResult();

        IYardStowRequest request = validateWorkInstruction(wiGkey);
        // should have only one error
        assertEquals("unexpected number of violations", 1, request.getAllViolations().size());
        assertEquals(YardPropertyKeys.YARD_STOW_HAZMAT_LONGITUDINALLY_FROM, request.getAllViolations().get(0).getMessageKey());
        assertTrue("YHAZ_LQ1003 has some error -", hasConflictingContainer(request, "YHAZ_LQ1003"));
    }

    /**
     * Must be called inside a session. It purges all work instructions and plans the challenger at
     * VM0052.1 and the challengee at VM0053.1 with aft doors. The challenger comes first in the
     * returned list.
     */
    private List<WorkInstruction> planChallengerAndChallengee( final String inChallengerUnitId, final String inChallengeeUnitId){
        YardTestUtils.purgeAllWorkInstructions();

        WorkInstruction challengerWi  =  createTestWi(inChallengerUnitId, "VM0052.1", DoorDirectionEnum.AFT);
        WorkInstruction challengeeWi =  createTestWi(inChallengeeUnitId, "VM0053.1", DoorDirectionEnum.AFT);
        return asList(challengerWi, challengeeWi);
    }

    /**
     * Finds the hazard item of the given class on the unit's goods and sets its limited-quantity
     * flag. The assertion fails if the unit has no item of that class; for example, YHAZ_AO0052
     * has only 5.2.
     */
    private void modifyHazardousItemLimitedQuantity( final String inUnitId, final ImdgClass inImdgClass,final boolean inIsLimitedQuantity){
        UnitFacilityVisit unitFacilityVisit = UnitFacilityVisit.hydrate(TEST_PARAMS.get(inUnitId));
        assertNotNull("UnitFacilityVisit is null", unitFacilityVisit);
        Hazards hazards = unitFacilityVisit.getUfvUnit().getUnitGoods().getGdsHazards();
        HazardItem hazardItem = hazards.findHazardItem(inImdgClass);
        assertNotNull("HazardItem is null", hazardItem);
        hazardItem.setFieldValue(InventoryField.HZRDI_LTD_QTY, inIsLimitedQuantity);
        // Flushes right after each change, so the updated flag is written to the database within
        // the current session.
        HibernateApi.getInstance().flush();
    }

    /**
     * Validates the single work instruction and asserts that the given unit id is absent from all
     * violation parameters.
     */
    private void runValidatorAndAssertNoConflict(Long inWiGkey, String inUnitId){
        IYardStowRequest request = validateWorkInstruction(inWiGkey);
        assertFalse( inUnitId + " has some error -", hasConflictingContainer(request, inUnitId));
    }

    
    
    /**
     * Cleans up in one transaction: it purges work instructions, purges the listed test units by
     * equipment id, and puts back the orientation saved in setUp.
     */
    protected void tearDown() throws Exception {

        PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());

        MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Work instructions are purged before the units they reference.
                YardTestUtils.purgeAllWorkInstructions();

                purgeUnitsByEqId(YHAZ_AO0011);
                purgeUnitsByEqId(YHAZ_AO0021);
                purgeUnitsByEqId(YHAZ_AO0013);
                purgeUnitsByEqId(YHAZ_AO042O);
                purgeUnitsByEqId(YHAZ_AO0061);
                purgeUnitsByEqId(YHAZ_AO043O);
                purgeUnitsByEqId(YHAZ_AO0041);
                purgeUnitsByEqId(YHAZ_AORFR2);
                purgeUnitsByEqId(YHAZ_AORFR4);
                purgeUnitsByEqId(YHAZ_AO1121);
                purgeUnitsByEqId(YHAZ_AO1161);
                purgeUnitsByEqId(YHAZ_AO1311);
                purgeUnitsByEqId(YHAZ_AO4161);
                purgeUnitsByEqId(YHAZ_AO2141);
                purgeUnitsByEqId(YHAZ_KRIS31);
                purgeUnitsByEqId(YHAZ_KRIS32);
                purgeUnitsByEqId(YHAZ_AO00D1);
                purgeUnitsByEqId(YHAZ_AO00D2);
                purgeUnitsByEqId(YHAZ_ATKHZ1);
                purgeUnitsByEqId(YHAZ_ATKHZ2);
                purgeUnitsByEqId(YHAZ_AO0014);
                purgeUnitsByEqId(YHAZ_AO0003);
                purgeUnitsByEqId(YHAZ_AO0011B);
                purgeUnitsByEqId(YHAZ_AO0011C);
                purgeUnitsByEqId(YHAZ_AO0011G);
                purgeUnitsByEqId(YHAZ_AO0011NS);
                purgeUnitsByEqId(YHAZ_AO0015C);
                purgeUnitsByEqId(YHAZ_LQ0003);
                purgeUnitsByEqId(YHAZ_LQ1003);
                purgeUnitsByEqId(YHAZ_AO0052);

                // Hands back the value saved in setUp, which undoes the 0.0 orientation used by
                // the tests.
                YardHazmatTestUtils.getExistingAndUpdateBinModelAnchorOrientation(_saveGeodeticOrientation);
            }
        });

        // Any message collected during cleanup fails the teardown.
        assertFalse("setUp(): test params teardown failed." , msg.containsMessage());
        // Resets each class to the level saved by the field initializers when this instance was
        // created.
        LogUtils.setLogLevel(YardHazmatRule.class,              _saveYardHazMatValidatorLogLevel);
        LogUtils.setLogLevel(GeneralSegregationMatrix.class,    _saveGeneralSegregationMatrixLogLevel);
        LogUtils.setLogLevel(CompatibilityMatrix.class,         _saveCompatibilityMatrixLogLevel);
        LogUtils.setLogLevel(YardInventorySpatialUtils.class,   _saveYardInventorySpatialUtilsLogLevel);

        // The base teardown runs last, after this suite's own cleanup transaction has finished.
        super.tearDown();
    }

    // --------------------------------------------------------- Class Variables

    protected static final Logger LOGGER = Logger.getLogger(YardHazmatRuleSaTestSuite.class);

    /**
     * Container ids used both as equipment ids for the test units and as keys into TEST_PARAMS.
     */
    private static final String YHAZ_AO0011 = "YHAZ_AO0011";
    private static final String YHAZ_AO0011A = "YHAZ_AO0011A";
    private static final String YHAZ_AO0021 = "YHAZ_AO0021";

    private static final String YHAZ_AO0013 = "YHAZ_AO0013";
    private static final String YHAZ_AO0013A = "YHAZ_AO0013A";
    private static final String YHAZ_AO0013B = "YHAZ_AO0013B";
    private static final String YHAZ_AO0041 = "YHAZ_AO0041";

    private static final String YHAZ_AO042O = "YHAZ_AO042O";
    private static final String YHAZ_AO0061 = "YHAZ_AO0061";
    private static final String YHAZ_AO043O = "YHAZ_AO043O";
    private static final String YHAZ_AO1121 = "YHAZ_AO1121";
    private static final String YHAZ_AO1161 = "YHAZ_AO1161";
    private static final String YHAZ_AO1311 = "YHAZ_AO1311";
    private static final String YHAZ_AO4161 = "YHAZ_AO4161";

    private static final String YHAZ_AORFR2 = "YHAZ_AORFR2";
    private static final String YHAZ_AORFR4 = "YHAZ_AORFR4";

    private static final String YHAZ_AO2141 = "YHAZ_AO2141";

    private static final String YHAZ_KRIS31 = "YHAZ_KRIS31";
    private static final String YHAZ_KRIS32 = "YHAZ_KRIS32";

    private static final String YHAZ_AO00D1 = "YHAZ_AO00D1";
    private static final String YHAZ_AO00D2 = "YHAZ_AO00D2";

    private static final String YHAZ_ATKHZ1 = "YHAZ_ATKHZ1";
    private static final String YHAZ_ATKHZ2 = "YHAZ_ATKHZ2";

    private static final String YHAZ_AO0011B = "YHAZ_AO0011B";
    private static final String YHAZ_AO0011C = "YHAZ_AO0011C";
    private static final String YHAZ_AO0011G = "YHAZ_AO0011G";

    private static final String YHAZ_AO0011NS = "YHAZ_AO0011NS";
    private static final String YHAZ_AO0015C = "YHAZ_AO0015C";

    @SuppressWarnings("unused")
	private static final String YHAZ_AO0013C1 = "YHAZ_AO0013C1";
    @SuppressWarnings("unused")
	private static final String YHAZ_AO0013C2 = "YHAZ_AO0013C2";
    private static final String YHAZ_AO0014 = "YHAZ_AO0014";
    private static final String YHAZ_AO0003 = "YHAZ_AO0003";

    private static final String YHAZ_LQ0003 = "YHAZ_LQ0003";
    private static final String YHAZ_LQ1003 = "YHAZ_LQ1003";
    private static final String YHAZ_AO0052 = "YHAZ_AO0052";


    /**
     * Slot strings used as work instruction destinations. SLOT_CHALLENGER, SLOT_ABOVE and
     * SLOT_TWO_ABOVE differ only in the part after the dot. The other slot constants change the
     * stack name instead.
     */
    private static final String SLOT_CHALLENGER = "VM0052.1";


    private static final String SLOT_CHALLENGER_40 = "VM0062.1";

    private static final String SLOT_TWO_ABOVE = "VM0052.3";
    private static final String SLOT_ABOVE = "VM0052.2";
    private static final String SLOT_ADJACENT = "VM0053.1";
    private static final String SLOT_NEXT_SECTION = "VM0073.1";
    private static final String SLOT_2ND_PREV_SECTION = "VM0013.1";
    private static final String SLOT_PREV_SECTION = "VM0033.1";
    private static final String SLOT_1_ADJ_GAP = "VM0054.1";
    private static final String SLOT_3_ADJ_GAP = "VM0056.1";
    private static final String SLOT_GT_24M_AWAY = "VM0059.1";

    private static final String SLOT_SC_CHALLENGER = "V003005";
    private static final String SLOT_SC_LONG_ADJ = "V003007";
    private static final String SLOT_SC_ADJACENT = "V004005";
    private static final String SLOT_SC_GT_24M = "V0015015";
    
    /**
     * Static map from container id to unit facility visit gkey. Each setUp puts values for the
     * same keys again, replacing earlier entries. All helpers look units up here, so setUp must
     * run before any scenario.
     */
    private static final Map<String,Long> TEST_PARAMS = new HashMap<String, Long>();

    /**
     * ASC_BLOCK_ROWS and ASC_BLOCK_COLS are passed in row then column order to
     * createOrUpdateSectionsAndStacks. The straddle block passes columns first, which makes no
     * difference while both of its sizes are 20.
     */
    private static final String STRADDLE_BLOCK_NAME = "VMHYA";
    private static final int SC_BLOCK_COLS = 20;
    private static final int SC_BLOCK_ROWS = 20;

    private static final String ASC_BLOCK_NAME = "VMHYAA";
    private static final String TIP_BLOCK_SLOT = "TIP.1";
    private static final int ASC_BLOCK_COLS = 9;
    private static final int ASC_BLOCK_ROWS = 20;


    /**
     * Passed as the doors-open flag; !IS_OPEN marks a closed unit.
     */
    private static final boolean IS_OPEN = true;

    // ----------------------------------------------------------- Private Data

    // gkey of the F block moved in setUp
    private Serializable _testLongDistBlockGkey;

    // Used to save the orientation of the yard bin model before it is setup with
    // the test orientation.  When tear down occurs, the original orientation
    // is restored.
    private Double _saveGeodeticOrientation = null;

    // DEBUG log levels pushed for the classes under test; restored in tearDown
    private Level _saveYardHazMatValidatorLogLevel = LogUtils.pushLogLevel(YardHazmatRule.class.getCanonicalName(), Level.DEBUG);

    /**
     * Field initializers run when the instance is created, before setUp. Each instance therefore
     * pushes DEBUG for these classes and keeps the earlier level for tearDown.
     */
    private Level _saveGeneralSegregationMatrixLogLevel = LogUtils.pushLogLevel(GeneralSegregationMatrix.class.getCanonicalName(), Level.DEBUG);

    private Level _saveCompatibilityMatrixLogLevel = LogUtils.pushLogLevel(CompatibilityMatrix.class.getCanonicalName(), Level.DEBUG);

    private Level _saveYardInventorySpatialUtilsLogLevel = LogUtils.pushLogLevel(YardInventorySpatialUtils.class.getCanonicalName(), Level.DEBUG);

    /**
     * Shared instance used by getSegRequirementForClassPair for the general matrix assertions.
     */
    private final GeneralSegregationMatrix _generalSegMatrix = new GeneralSegregationMatrix();

    // -------------------------------------------------------- Private Methods

    private class DisruptedYardModelTestFramework {
        /**
         * The violation key every pair check must report while the yard model is disrupted.
         */
        PropertyKey _expectedPropertyKey;

        DisruptedYardModelTestFramework(PropertyKey inExpectedPropKey) {
            _expectedPropertyKey = inExpectedPropKey;
        }

        /**
         * Runs three phases. The disruption hook runs in one transaction, the two pair checks run
         * with one transaction each, and the restore hook runs in a final transaction. The restore
         * is in finally so the yard model is put back even when a check fails.
         */
        void executeTest() {
            try {

                PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());

                MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        String failure = null;
                        try {
                            // Exceptions from the hook are caught and their message is kept, so
                            // they surface as an assertion naming the hook instead of escaping the
                            // transaction.
                            setUpDisruptedYardBinModel();
                        } catch (Exception inException) {
                            failure = inException.getMessage();
                        }
                        assertNull("DisruptedYardModelTestFramework.executeTest()..setUpDisruptedYardBinModel(): Exception - " + failure, failure);
                    }
                });
                assertFalse("DisruptedYardModelTestFramework.executeTest(): Exception - " + msg.toString(), msg.containsMessage());

                // Each pair check opens its own transaction, so it sees the disruption committed
                // by the previous step.
                executeTestsForDisruptedYardBinModel();

            } finally {

                PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());

                MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        String failure = null;
                        try {
                            restoreDisruptedYardBinModel();
                        } catch (Exception inException) {
                            failure = inException.getMessage();
                        }
                        // A restore failure is reported with the hook's name, the same way as a
                        // setup failure.
                        assertNull("DisruptedYardModelTestFramework.executeTest()..restoreDisruptedYardBinModel: Exception - " + failure, failure);
                    }
                });
                assertFalse("DisruptedYardModelTestFramework.executeTest(): Exception - " + msg.toString(), msg.containsMessage());
            }
        }

        /**
         * Both hooks are empty by default; subclasses override them to change and restore one part
         * of the model.
         */
        protected void setUpDisruptedYardBinModel() {}

        protected void restoreDisruptedYardBinModel() {}


        /**
         * Both checks use reefer challengers in the ASC block. For the three disruption keys,
         * doTestValidationForOneWiPair asserts that the challenger itself is named instead of the
         * challengee.
         */
        private void executeTestsForDisruptedYardBinModel() {

            doTestValidationForOneWiPair(YHAZ_AORFR2, SLOT_CHALLENGER, YHAZ_AO0021, "VM0054.1", _expectedPropertyKey);
            doTestValidationForOneWiPair(YHAZ_AORFR4, SLOT_CHALLENGER_40, YHAZ_AO0021, SLOT_NEXT_SECTION, _expectedPropertyKey);
        }
    }



    /**
     * move the F Block on the main yard in lpc_yard.nyd to provide room for the
     * ascending stack block.
     * <p/>
     * <b>Implementation note:</b><br/>
     * The {@link TransactionParms} are static to the thread, so the yard model
     * is read in its own Hibernate session which is ended before the block is
     * moved through the yard biz facade.
     */
    private void moveFBlockCloser() {
        //now modify the blocks so there is space inside the yard
        startHibernateAtYard1111();
        // Reads the block's geometry and gkey in a short session. The session is closed before the
        // facade call, which runs its own transaction.
        Yard yard = getYrd1111();

        AbstractBin yardModel = yard.getYrdBinModel();

        BinContext cntrStowage = BinContext.findBinContext("STOWAGE_CONTAINERS");
        assertNotNull("setUp(): cntrStowage == null", cntrStowage);

        // Finds block F inside the yard model by its slot string within the stowage context.
        AbstractBin testBin = yardModel.findDescendantBinFromInternalSlotString("F", cntrStowage);
        assertNotNull("setUp(): testBin == null", testBin);

        // Southern most point of the block polygon
        double bottomOfFBlockCm =  testBin.getAbnPolygon().getEnvelopeInternal().getMinY();

        // The gkey is kept because the block itself cannot be used once the session has ended.
        _testLongDistBlockGkey = testBin.getAbnGkey();
        // Flush the yard model modifications
        endHibernate();
        IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
        // The offset puts the block's minimum y at 291000 cm. For example, a bottom at 300000 cm
        // gives -(300000 - 291000) = -9000, so the block moves 9000 cm toward lower y. The x
        // offset passed below is 0.0.
        double adjustmentCm = - (bottomOfFBlockCm - 291000.0d); // move the block so its bottom is at 291000 cm
        yardBizFacade.moveBinAndDescendants(getTestUserContextAtYrd1111(),  null, _testLongDistBlockGkey, 0.0d, adjustmentCm);
    }




    /**
     * Finds or creates the test ASC block.
     */
    private void setUpTestASCBlock() {
        // Creates and configures the block only when it is missing. An existing block keeps its
        // current settings.
        StackBlock ascBlock = YardTestUtils.findStackBlock(ASC_BLOCK_NAME);
        if (ascBlock == null) {
            ascBlock = YardTestUtils.findOrCreateStackBlock(ASC_BLOCK_NAME, YardTestUtils.getDefaultAscBlockFieldChanges());
            ascBlock.updateStkblkDefaultColWidthCm(244.0d); // 2.44M
            ascBlock.updateStkblkDefaultRowWidthCm(610.0d); // 6.1M
            ascBlock.updateStkblkDefaultRowSpacingCm(10.0d); // 0.1m
            ascBlock.updateStkblkDirection(CompassDirectionEnum.EAST);
            // The ascending-extension flag for 40-foot units is set on the block itself.
            ascBlock.setFieldValue(YardField.STKBLK40S_EXTEND_ASCENDING, true);
            FieldChanges sectionChanges = YardTestUtils.getDefaultAscSectionFieldChanges();
            // Every section is created with the OPPOSITE default door direction.
            sectionChanges.setFieldChange(OverridesField.ACNSN_DEFAULT_DOOR_DIRECTIONS, SectionDoorDirectionEnum.OPPOSITE);

            // Creates one section range covering all rows and columns, using the section field
            // changes prepared above.
            YardTestUtils.createOrUpdateSectionsAndStacks(ascBlock, 1, ASC_BLOCK_ROWS, 1, ASC_BLOCK_COLS, sectionChanges, true);
        }
    }



    private void setUpTestSCBlock() {
        // find or create the test straddle block
        StackBlock scBlock = YardTestUtils.findStackBlock(STRADDLE_BLOCK_NAME);
        // As with the ASC block, these dimensions and the EAST direction apply only when the block
        // is created here.
        if (scBlock == null) {
            scBlock = YardTestUtils.findOrCreateStackBlock(STRADDLE_BLOCK_NAME, YardTestUtils.getDefaultStraddleBlockFieldChanges());
            // made up numbers for the default block properties for the SC block
            scBlock.updateStkblkDefaultColWidthCm(610.0d);
            scBlock.updateStkblkDefaultRowWidthCm(244.0d);
            scBlock.updateStkblkDefaultRowSpacingCm(122.0d);
            scBlock.updateStkblkDirection(CompassDirectionEnum.EAST);
            YardTestUtils.createOrUpdateSectionsAndStacks(scBlock, 1, SC_BLOCK_COLS, 1, SC_BLOCK_ROWS, YardTestUtils.getDefaultStraddleSectionFieldChanges(), true);
        }
    }



    /**
     * Every dry unit starts at the TIP.1 slot. Most units are closed; only the 4.2 and 4.3 units
     * are open. Units built with "A" or "B" use the overload that also sets an explosive class on
     * each hazard item.
     */
    private void setUpDry20Ufvs(Yard inYard, Complex inComplex, String inEqType) {

        setUpOneTestUfv(inYard, inComplex, inEqType, YHAZ_AO0011, TIP_BLOCK_SLOT, !IS_OPEN, asList(ImdgClass.IMDG_11) );
        setUpOneTestUfv(inYard, inComplex, inEqType, YHAZ_AO0011A, TIP_BLOCK_SLOT, !IS_OPEN, asList(ImdgClass.IMDG_11), "A" );
        setUpOneTestUfv(inYard, inComplex, inEqType, YHAZ_AO0021, TIP_BLOCK_SLOT, !IS_OPEN, asList(ImdgClass.IMDG_21) );

        setUpOneTestUfv(inYard, inComplex, inEqType, YHAZ_AO0013, TIP_BLOCK_SLOT, !IS_OPEN, asList(ImdgClass.IMDG_13) );
        setUpOneTestUfv(inYard, inComplex, inEqType, YHAZ_AO0013A, TIP_BLOCK_SLOT, !IS_OPEN, asList(ImdgClass.IMDG_13), "A" );
        setUpOneTestUfv(inYard, inComplex, inEqType, YHAZ_AO0013B, TIP_BLOCK_SLOT, !IS_OPEN, asList(ImdgClass.IMDG_13), "B" );

        setUpOneTestUfv(inYard, inComplex, inEqType, YHAZ_AO042O, TIP_BLOCK_SLOT, IS_OPEN, asList(ImdgClass.IMDG_42) );
        setUpOneTestUfv(inYard, inComplex, inEqType, YHAZ_AO0061, TIP_BLOCK_SLOT, !IS_OPEN, asList(ImdgClass.IMDG_61) );
        setUpOneTestUfv(inYard, inComplex, inEqType, YHAZ_AO043O, TIP_BLOCK_SLOT, IS_OPEN, asList(ImdgClass.IMDG_43) );
        setUpOneTestUfv(inYard, inComplex, inEqType, YHAZ_AO0041, TIP_BLOCK_SLOT, !IS_OPEN, asList(ImdgClass.IMDG_41) );

        // These units carry two hazard classes each, so the rule must consider every item on the
        // unit.
        setUpOneTestUfv(inYard, inComplex, inEqType, YHAZ_AO1121, TIP_BLOCK_SLOT, !IS_OPEN, asList(ImdgClass.IMDG_11, ImdgClass.IMDG_21) );
        setUpOneTestUfv(inYard, inComplex, inEqType, YHAZ_AO1161, TIP_BLOCK_SLOT, !IS_OPEN, asList(ImdgClass.IMDG_11, ImdgClass.IMDG_61) );

        setUpOneTestUfv(inYard, inComplex, inEqType, YHAZ_AO1311, TIP_BLOCK_SLOT, !IS_OPEN, asList(ImdgClass.IMDG_13, ImdgClass.IMDG_11) );
        setUpOneTestUfv(inYard, inComplex, inEqType, YHAZ_AO4161, TIP_BLOCK_SLOT, !IS_OPEN, asList(ImdgClass.IMDG_41, ImdgClass.IMDG_61) );

        setUpOneTestUfv(inYard, inComplex, inEqType, YHAZ_AO2141, TIP_BLOCK_SLOT, !IS_OPEN, asList(ImdgClass.IMDG_21, ImdgClass.IMDG_41) );

        setUpOneTestUfv(inYard, inComplex, inEqType, YHAZ_KRIS31, TIP_BLOCK_SLOT, !IS_OPEN, asList(ImdgClass.IMDG_11) );
        setUpOneTestUfv(inYard, inComplex, inEqType, YHAZ_KRIS32, TIP_BLOCK_SLOT, !IS_OPEN, asList(ImdgClass.IMDG_21) );

        // Empty lists give these units a hazards entity with no items, which the tests expect to
        // cause no conflict.
        setUpOneTestUfv(inYard, inComplex, inEqType, YHAZ_AO00D1, TIP_BLOCK_SLOT, !IS_OPEN, new ArrayList<>() );
        setUpOneTestUfv(inYard, inComplex, inEqType, YHAZ_AO00D2, TIP_BLOCK_SLOT, !IS_OPEN, new ArrayList<>() );

        // Division: B
        setUpOneTestUfv(inYard, inComplex, inEqType, YHAZ_AO0011B, TIP_BLOCK_SLOT, !IS_OPEN, asList(ImdgClass.getEnum("1.1B")));
        // Division: C
        setUpOneTestUfv(inYard, inComplex, inEqType, YHAZ_AO0011C, TIP_BLOCK_SLOT, !IS_OPEN, asList(ImdgClass.getEnum("1.1C")));
        // Division: G
        setUpOneTestUfv(inYard, inComplex, inEqType, YHAZ_AO0011G, TIP_BLOCK_SLOT, !IS_OPEN, asList(ImdgClass.getEnum("1.1G")));
        // Division: NS
        setUpOneTestUfv(inYard, inComplex, inEqType, YHAZ_AO0011NS, TIP_BLOCK_SLOT, !IS_OPEN, asList(ImdgClass.getEnum("1.1N"), ImdgClass.getEnum("1.1S")));

        // Compatibility Group 1.5C
        setUpOneTestUfv(inYard, inComplex, inEqType, YHAZ_AO0015C, TIP_BLOCK_SLOT, !IS_OPEN, asList(ImdgClass.getEnum("1.5C")));

        setUpOneTestUfv(inYard, inComplex, inEqType, YHAZ_AO0014, TIP_BLOCK_SLOT, !IS_OPEN, asList(ImdgClass.IMDG_14) );
        setUpOneTestUfv(inYard, inComplex, inEqType, YHAZ_AO0003, TIP_BLOCK_SLOT, !IS_OPEN, asList(ImdgClass.IMDG_3) );

        // Compartment tests
        setUpOneTestUfv(inYard, inComplex, inEqType, "YHAZ_AO0013C1", TIP_BLOCK_SLOT, !IS_OPEN, asList(ImdgClass.getEnum("1.3C")) );
        setUpOneTestUfv(inYard, inComplex, inEqType, "YHAZ_AO0013C2", TIP_BLOCK_SLOT, !IS_OPEN, asList(ImdgClass.getEnum("1.3C")));

        //Limited Quantity Dry Container
        setUpOneTestUfv(inYard, inComplex, inEqType, YHAZ_LQ0003, TIP_BLOCK_SLOT, !IS_OPEN, asList(ImdgClass.IMDG_3) );
        setUpOneTestUfv(inYard, inComplex, inEqType, YHAZ_LQ1003, TIP_BLOCK_SLOT, !IS_OPEN, asList(ImdgClass.IMDG_3, ImdgClass.IMDG_12));

        // setup Haz Data without any Limited Quantity Indication
        setUpOneTestUfv(inYard, inComplex, inEqType, YHAZ_AO0052, TIP_BLOCK_SLOT, !IS_OPEN, asList(ImdgClass.IMDG_52));
    }



    /**
     * Sets up a test UFV and stores its gkey in TEST_PARAMS.
     *
     * @param inYard          Yard where the UFVs will be created.
     * @param inComplex       Complex of the yard.
     * @param inEqType        Eq type of the test unit.
     * @param inCntrId        Container id of the test unit.
     * @param inInitialPosSlot Initial position slot of the test unit.
     * @param inOpen          True if the doors are open
     * @param inHazClasses    hazard classes of the test unit
     */
    private void setUpOneTestUfv(
            Yard inYard,
            Complex inComplex,
            String inEqType,
            String inCntrId,
            String inInitialPosSlot,
            boolean inOpen,
            Iterable<ImdgClass> inHazClasses) {
        // Delegates with a null explosive class, so no item gets one.
        setUpOneTestUfv(inYard, inComplex, inEqType, inCntrId, inInitialPosSlot, inOpen, inHazClasses, null);
    }



    private void setUpOneTestUfv(
            Yard inYard,
            Complex inComplex,
            String inEqType,
            String inCntrId,
            String inInitialPosSlot,
            boolean inOpen,
            Iterable<ImdgClass> inHazClasses,
            String inHzrdiExplosiveClass) {
        // The gkey is stored before hazards are attached, so the same map entry is used both for
        // the re-hydration here and by later scenarios.
        TEST_PARAMS.put(inCntrId,
                        YardHazmatTestUtils.setupOneUfv(this, inYard, inComplex, inEqType, inCntrId, inInitialPosSlot));

        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(TEST_PARAMS.get(inCntrId));
        // The doors-open flag is set on the unit's equipment, not on the visit.
        ufv.getUfvUnit().getUnitEquipment().updateEqIsOpen(inOpen);

        replaceHazardsForUfv(ufv, inHazClasses, inHzrdiExplosiveClass);
    }



    /**
     * Builds a new hazards entity, adds one item per class with an empty second argument and the
     * same explosive class on each, then attaches it to the unit. An empty iterable attaches a
     * hazards entity with no items.
     */
    private void replaceHazardsForUfv(UnitFacilityVisit inUfv, Iterable<ImdgClass> inHazClasses, @Nullable String inHzrdiExplosiveClass) {
        Hazards hazards = Hazards.createHazardsEntity();
        for (ImdgClass hazClass : inHazClasses) {
            HazardItem hazardItem = hazards.addHazardItem(hazClass, "");
            // A null explosive class is passed through as is.
            hazardItem.updateHzrdiExplosiveClass(inHzrdiExplosiveClass);
        }
        Unit unit = inUfv.getUfvUnit();
        unit.attachHazards(hazards);
    }



    /**
     * verifies that the polygon of the given bin contains the given rectangle.  Depends on the behaviour of
     * {@link AbstractBin#getAbnPolygon()}.
     *
     * @param inLeftSide  the x value of the left side
     * @param inRightSide the x value of the right side
     * @param inTopSide   the y value of the top side
     * @param inBottomSide the y value of the bottom side
     * @param inSlotName   the yard slot name of the bin
     */
    private void verifyOneBin(double inLeftSide, double inRightSide, double inTopSide, double inBottomSide, String inSlotName) {
        // Must run inside a session at yard 1111, because it reads the yard's bin model directly.
        Yard yard = getYrd1111();

        AbstractBin yardBinModel = yard.getYrdBinModel();

        BinContext cntrStowage = BinContext.findBinContext("STOWAGE_CONTAINERS");
        assertNotNull("verifyOneBin(): cntrStowage == null", cntrStowage);
        AbstractBin bin = yardBinModel.findDescendantBinFromInternalSlotString(inSlotName, cntrStowage);
        assertNotNull("verifyOneBin(): Did not find bin for :" + inSlotName, bin);

        Geometry slotPolygonCm = bin.getAbnPolygon();

        GeometryFactory geoFactory = new GeometryFactory();

        // The ring repeats its first point at the end, because JTS only accepts a closed linear
        // ring.
        Coordinate[] coordinatesCm = {new Coordinate(inLeftSide, inBottomSide),
                new Coordinate(inRightSide, inBottomSide),
                new Coordinate(inRightSide, inTopSide),
                new Coordinate(inLeftSide, inTopSide),
                new Coordinate(inLeftSide, inBottomSide)};
        LinearRing linearRingCm = geoFactory.createLinearRing(coordinatesCm);
        Polygon testPolygonCm = geoFactory.createPolygon(linearRingCm, null);

        // JTS contains still holds when the rectangle touches the slot boundary. A rectangle
        // exactly equal to the slot polygon therefore passes.
        assertTrue("verifyOneBin(): Bin polygons did not match :" + inSlotName, slotPolygonCm.contains(testPolygonCm));
    }



    /**
     * Tests for valid / invalid position for a test WI in the context of a given challenger WI.
     *
     * @param inChallengerId      ctr id for challenger in cache
     * @param inChallengerWiPos   slot for wi
     * @param inChallengeeId      ctr id for challengee in cache.  There is no challengee when this argument is null
     * @param inChallengeeWiPos   slot for challengee wi
     * @param inExpectedError     the expected violation, or null if no conflict is expected
     */
    private void doTestValidationForOneWiPair(
            String inChallengerId,
            String inChallengerWiPos,
            @Nullable String inChallengeeId,
            String inChallengeeWiPos,
            @Nullable PropertyKey inExpectedError) {
        // Defaults the challenger's door direction to ANY, which the main overload turns into
        // forward doors.
        doTestValidationForOneWiPair(inChallengerId, inChallengerWiPos, DoorDirectionEnum.ANY, inChallengeeId, inChallengeeWiPos, inExpectedError);
    }



    private void doTestValidationForOneWiPair(
            final String inChallengerId,
            final String inChallengerWiPos,
            final DoorDirectionEnum inChallengerWiDoorDir,
            @Nullable final String inChallengeeId,
            final String inChallengeeWiPos,
            @Nullable final PropertyKey inExpectedError) {
        PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());

        MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Everything runs in one transaction. It purges, plans the challenger and
                // challengee, rebuilds the positionable cache, validates the challenger's single
                // request and asserts the expected outcome.
                YardTestUtils.purgeAllWorkInstructions();
                // ANY is not used as the door direction on a work instruction; it becomes forward.
                // The challengee always gets forward doors.
                final DoorDirectionEnum challengerDoors = inChallengerWiDoorDir == DoorDirectionEnum.ANY ? DoorDirectionEnum.FWD : inChallengerWiDoorDir;
                LocPosition targetPostion = createTestWi(inChallengerId, inChallengerWiPos, challengerDoors).getWiPosition();
                // With a null challengee id no work instruction is created and the return value is
                // ignored.
                createTestWi(inChallengeeId, inChallengeeWiPos, DoorDirectionEnum.FWD);

                Long yardKey = (Long) ContextHelper.getThreadYardKey();
                UserContext userContext = ContextHelper.getThreadUserContext();
                // The caching flag is read before the cache is rebuilt, so the cache can be
                // cleared afterwards only if caching was off. setUp turns it off, so the cache is
                // normally cleared after each check.
                boolean wasLiveDataCachingEnabled = FrameworkConfig.ENABLE_LIVE_DATA_CACHING.isOn(userContext);

                manageYardPositionableCacheForTest();


                CodeTimer ct = new CodeTimer(LOGGER);
                LOGGER.debug("validateYardStowForHazMat(): before check: "
                             + inChallengerId + " " + inChallengerWiPos + " " + inChallengeeId + " " + inChallengeeWiPos + " " + inExpectedError);

                UnitFacilityVisit challenger = UnitFacilityVisit.hydrate(TEST_PARAMS.get(inChallengerId));

                // Only the challenger is validated, at the bin and tier of its planned position.
                // The challengee is seen only as a planned neighbour.
                IYardStowRequest request = createValidator()
                        .addRequestForUfv(challenger.getUfvGkey(), targetPostion.getPosBin().getAbnGkey(), targetPostion.getPosTier())
                        .runValidation();

                ct.reportInterval("doTestValidationForOneWiPair>validateYardStowForHazMat: finished check");
                if (!wasLiveDataCachingEnabled) {
                    YardTestUtils.clearLivePositionableCacheForYard(yardKey);
                }


                // With an expected key, that key must be present. A disruption key must name the
                // challenger, and otherwise the challengee must be named when there is one. With
                // no expected key, the challengee, or the challenger when there is no challengee,
                // must not be named.
                if (inExpectedError != null) {
                    assertTrue("Did not find expected violation: " + inExpectedError.getKey(), request.hasError(inExpectedError));
                    if (request.hasError(YardPropertyKeys.YARD_STOW_HAZMAT_NO_POLYGON) || request.hasError(YardPropertyKeys.YARD_STOW_HAZMAT_NO_YARD_ORIENTATION) || request.hasError(YardPropertyKeys.YARD_STOW_HAZMAT_NO_BLOCK_DIR)) {
                        // a disrupted yard model reports the challenger itself
                        assertTrue("Did not find conflict for " + inChallengerId + ".", hasConflictingContainer(request, inChallengerId));
                    } else if (inChallengeeId != null) {
                        assertTrue("Did not find conflict for " + inChallengeeId + ".", hasConflictingContainer(request, inChallengeeId));
                    }
                } else if (inChallengeeId == null) {
                    assertFalse("doTestValidationForOneWiPair(): Did find conflict for " + inChallengerId + ".", hasConflictingContainer(request, inChallengerId));
                } else {
                    assertFalse("doTestValidationForOneWiPair(): Did find conflict for " + inChallengeeId + ".", hasConflictingContainer(request, inChallengeeId));
                }
            }
        });
        // Assertion failures inside the transaction surface through this collector.
        assertFalse("doTestValidationForOneWiPair: conflict test failed. " + msg.toString(), msg.containsMessage());
    }



    /**
     * The flush first makes work instructions created in the current session visible to the cache
     * rebuild for the thread's yard.
     */
    protected void manageYardPositionableCacheForTest() {
        // flush pending changes and rebuild the live positionable cache
        HibernateApi.getInstance().flush();
        Long yardKey = (Long) ContextHelper.getThreadYardKey();

        YardTestUtils.rebuildLivePositionableCacheForYard(yardKey);
    }



    /**
     * Creates a work instruction planning the unit identified by inUnitId to
     * the position defined by inDestWiPos in yard 1111.  If inUnitId is null,
     * no work instruction will be created and null will be returned.
     *
     * @param inUnitId     unit id in cache
     * @param inDestWiPos  destinationPosSlot for wi
     * @param inWiDoorDirection      The direction of the doors on the work instruction
     * @return WorkInstruction that has been planned to the inDestPos position. Null if inUnitId is null.
     */
    @Nullable
    private WorkInstruction createTestWi(@Nullable String inUnitId, String inDestWiPos, DoorDirectionEnum inWiDoorDirection) {
        // Returns null when the unit id is null, and also when the utility creates no work
        // instruction. Callers that assert non-null catch the second case.
        WorkInstruction testWi = null;
        if (inUnitId != null) {
            Serializable ufvGkey = TEST_PARAMS.get(inUnitId);
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);

            testWi = YardHazmatTestUtils.createTestWi(ufv, inDestWiPos, getYrd1111());
            if (testWi != null) {
                // The door direction is applied after the work instruction has been created.
                testWi.updateWiDoorDirection(inWiDoorDirection);
            }
        }
        return testWi;
    }



    /**
     * Flattens the parameter arrays of every violation on the request. It returns true if any
     * parameter equals the container id string exactly, and false when there are no violations.
     */
    static boolean hasConflictingContainer(IYardStowRequest inRequest, String inConflictContainer) {
        assertNotNull(inConflictContainer);
        return inRequest
                .getAllViolations().stream()
                .map(IParameterAware::getParms)
                .flatMap(Arrays::stream)
                .anyMatch(inConflictContainer::equals);
    }


    private SegReqTypeEnum getSegRequirementForClassPair(ImdgClass inClass1, ImdgClass inClass2) {

        // Delegates to the shared general matrix built when the instance was created.
        return _generalSegMatrix.getSegRequirementForClassPair(inClass1, inClass2);
    }

}
