/*
 * Runs JUnit 3 tests of yard hazardous-material stowage validation against yard 1111. Each setUp
 * loads or creates the yard model, moves the F block, sets the bin model anchor orientation to
 * zero, and creates one unit facility visit per test container id, keeping its gkey in the shared
 * TEST_PARAMS map. Most tests then place units by creating work instructions, run a validator
 * inside a persistence transaction, and look in the returned BizViolation chain for an expected
 * property key and a container id. tearDown purges work instructions and units and puts the saved
 * orientation back.
 */
package com.talbero.yard.business.stow;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.OverridesField;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.CompassDirectionEnum;
import com.talbero.argo.business.atoms.SectionDoorDirectionEnum;
import com.talbero.argo.business.atoms.TankRailTypeEnum;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.FrameworkConfig;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.FrameworkTestUtils;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.imdg.HazardItem;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinContext;
import com.talbero.spatial.business.model.BinType;
import com.talbero.yard.YardField;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.YardTestUtils;
import com.talbero.yard.business.model.BaseYardTestCase;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardModelReader;
import com.talbero.yard.business.stow2.hazmat.GeneralSegregationMatrix;
import com.talbero.yard.business.stow2.hazmat.IgnitionSegregationMatrix;
import com.talbero.yard.business.stow2.hazmat.SegReqTypeEnum;
import com.talbero.yard.business.stow2.hazmat.YardInventorySpatialUtils;
import com.talbero.yard.portal.IYardBizFacade;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Polygon;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Helpers such as getTestUserContextAtYrd1111, startHibernateAtYard1111, endHibernate, getYrd1111
 * and purgeUnitsByEqId are not defined here and come from BaseYardTestCase.
 */
public class YardHazMatValidationSaTestSuite extends BaseYardTestCase {

	/**
	 * Used by the CodeTimer instances and by the debug line that logs each pair before it is
	 * validated.
	 */
	protected static final Logger LOGGER = Logger.getLogger(YardHazMatValidationSaTestSuite.class);

	public YardHazMatValidationSaTestSuite(String inS) {
		super(inS);
	}

	/**
	 * Builds a JUnit 3 suite from every public test method of this class. The runner creates one
	 * instance per test and calls setUp and tearDown around each one.
	 */
	public static Test suite() {
		return new TestSuite(YardHazMatValidationSaTestSuite.class);
	}

	// Test container ids
	private static final String YHAZ_AO0011 = "YHAZ_AO0011";
	/**
	 * The ids double as equipment ids for unit creation and as the text that hasConflictingCntrId
	 * searches for in violation messages. The A and B variants differ from their base id only in
	 * the explosive class string that setUpOneTestUfv writes onto each hazard item.
	 */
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


	// Slots in the ASC block, named by their position relative to the challenger slot.
	private static final String SLOT_CHALLENGER = "VM0052.1";
	/**
	 * Start slot for the 40-foot reefer YHAZ_AORFR4. The reefer cases compare it against
	 * SLOT_NEXT_SECTION and SLOT_PREV_SECTION.
	 */
	private static final String SLOT_CHALLENGER_40 = "VM0062.1";
	private static final String SLOT_TWO_ABOVE = "VM0052.3";
	private static final String SLOT_ABOVE = "VM0052.2";
	private static final String SLOT_ADJACENT = "VM0053.1";
	private static final String SLOT_NEXT_SECTION = "VM0073.1";
	private static final String SLOT_2ND_PREV_SECTION = "VM0013.1";
	private static final String SLOT_PREV_SECTION = "VM0033.1";
	private static final String SLOT_1_ADJ_GAP = "VM0054.1";
	private static final String SLOT_3_ADJ_GAP = "VM0056.1";
	private static final String SLOT_GT24M_AWAY = "VM0059.1";

	/* Slots in the straddle carrier block */
	private static final String SLOT_SC_CHALLENGER = "V003005";
	/**
	 * Slots in the straddle carrier block, which setUpTestSCBlock builds with a different row and
	 * column layout from the ASC block.
	 */
	private static final String SLOT_SC_LONG_ADJ = "V003007";
	private static final String SLOT_SC_ADJACENT = "V004005";
	private static final String SLOT_SC_GT_24M = "V0015015";

	/**
	 * Maps each test container id to the gkey of the unit facility visit created for it. Being
	 * static, it outlives the per-test instances, and every setUp overwrites each entry with the
	 * new visit's gkey. Looking up an id that was never set up gives null, and that null reaches
	 * UnitFacilityVisit.hydrate.
	 */
	private static final Map<String, Long> TEST_PARAMS = new HashMap<String, Long>();

	private static final double F_BLOCK_ADJUSTMENT_CM = -69000.0;

	/**
	 * Straddle carrier block with 20 sections of 20 stacks, created by setUpTestSCBlock only when
	 * a block of this name does not exist yet.
	 */
	private static final String STRADDLE_BLOCK_NAME = "VMHYA";
	private static final int SC_BLOCK_COLS = 20;
	private static final int SC_BLOCK_ROWS = 20;

	/**
	 * ASC block with 20 rows and 9 columns. Every SLOT_ constant other than SLOT_SC_ points at a
	 * slot in this block.
	 */
	private static final String ASC_BLOCK_NAME = "VMHYAA";
	/**
	 * Staging position where every test unit is first created, before a work instruction moves it
	 * to the slot under test.
	 */
	private static final String TIP_BLOCK_SLOT = "TIP.1";
	private static final int ASC_BLOCK_COLS = 9;
	private static final int ASC_BLOCK_ROWS = 20;
	private static final boolean IS_OPEN = true;

	/**
	 * Gkey of the F block, captured in moveFBlockCloser so the facade can move that block and its
	 * descendants.
	 */
	private Serializable _testLongDistBlockGkey;
	private Serializable _testStraddleBlockGkey;
	private Serializable _testAscBlockGkey;
	/**
	 * Geodetic anchor orientation the bin model had before setUp overwrote it with 0.0. tearDown
	 * writes it back, so it must be captured in setUp before anything else changes the
	 * orientation.
	 */
	private Double _saveGeodeticOrientation = null;


	/**
	 * Setup follows a fixed order: prepare the yard model in a plain Hibernate session, end that
	 * session, let the helper utilities and moveFBlockCloser open their own sessions, and only
	 * then create the units in a single PersistenceTemplate transaction. The transaction's
	 * MessageCollector must come back empty.
	 */
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		// Live data caching is turned off for the run. doTestValidationForOneWiPair still rebuilds
		// the live positionable cache explicitly after creating work instructions.
		FrameworkTestUtils.updateGlobalConfigSetting(FrameworkConfig.ENABLE_LIVE_DATA_CACHING, false);

		String yardModelCode = "YHMVSTS";
		changeModelForYard1111(yardModelCode);
		startHibernateAtYard1111();
		// Returns the existing bin model for this code when there is one, so setUp stays cheap
		// after the first run. The flush writes the model before the F block lookup.
		final YardBinModel yardModel = YardBinModel.findOrCreateYardBinModel(yardModelCode, getYrd1111());
		HibernateApi.getInstance().flush();

		// Import the yard file when the F block is not yet in the model.
		BinContext cntrStowage = BinContext.findBinContext("STOWAGE_CONTAINERS");
		assertNotNull("setUp(): cntrStowage == null", cntrStowage);
		// A missing F block means the yard file has not been imported into this model yet. The
		// import runs once, and later setUps find the block and skip it.
		AbstractBin fBlock = yardModel.findDescendantBinFromInternalSlotString("F", cntrStowage);
		if(fBlock == null) {
			String yardFile = "testdata/lpc_yard.nyd";
			byte[] compiledYardFile = ArgoUtils.loadBinaryFileFromDisk(yardFile);
			MessageCollector mc = MessageCollectorFactory.createMessageCollector();
			(new YardModelReader()).updateOrCreateYardEntitiesFromBinaryFile(getTestUserContextAtYrd1111(), mc, compiledYardFile, yardModel.getAbnGkey());
		}

		// The session must close here because moveFBlockCloser starts a new Hibernate session of
		// its own.
		endHibernate();

		// Set-up the Hazmat portion of the yard, if needed.
		YardHazMatTestUtils.setupYard1111BinsIfMissing(this);
		// Must run after the F block exists. Without the F block the testBin assertion inside that
		// method fails.
		moveFBlockCloser();
		final BaseYardTestCase testCase = this;

		final PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		final MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				Yard yard = ContextHelper.getThreadYard();
				Assert.assertNotNull("yard == null", yard);
				Facility facility = yard.getYrdFacility();
				Complex complex = facility.getFcyComplex();

				// Stores the current orientation and sets it to 0.0 in one call, so the geometry
				// used by the validations is not rotated while the tests run.
				_saveGeodeticOrientation = YardHazMatTestUtils.getExistingAndUpdateBinModelAnchorOrientation(0.0d);
				// Clears work instructions left behind by an earlier run so they cannot add
				// conflicts to the new units.
				YardHazMatTestUtils.purgeAllWorkInstructions();

				String eqType20 = "2200";
				// Creates the 20-foot dry units, each with its own hazard classes, plus two units
				// with no hazard classes at all.
				setUpDry20Ufvs(yard, complex, "2200");

				setUpRfrUfv(yard, complex, "2200", YardHazMatValidationSaTestSuite.YHAZ_AORFR2, testCase);
				setUpRfrUfv(yard, complex, "4200", YardHazMatValidationSaTestSuite.YHAZ_AORFR4, testCase);

				// Tanks
				String eqType20T = "20T4";
				// The tank units are created closed, like most dry units. Only the 4.2 and 4.3
				// units are set up open.
				final boolean isClosed = false;
				// 20T tank container, top rail only
				setUpOneTestUfv(yard, complex, "20T4", YHAZ_ATKHZ1, "TIP.1", isClosed, Arrays.asList(ImdgClass.IMDG_11));
				// The rail type is set after creation because setUpOneTestUfv does not handle it.
				// YHAZ_ATKHZ1 (class 1.1) gets top rails only and YHAZ_ATKHZ2 (class 2.1) bottom
				// rails only, which the tank cases in testXpsSegregationCases depend on.
				updateTankRailType(TEST_PARAMS.get(YHAZ_ATKHZ1), TankRailTypeEnum.TOP);
				// 20T tank container, bottom rail only
				setUpOneTestUfv(yard, complex, "20T4", YHAZ_ATKHZ2, "TIP.1", isClosed, Arrays.asList(ImdgClass.IMDG_21));
				updateTankRailType(TEST_PARAMS.get(YHAZ_ATKHZ2), TankRailTypeEnum.BOTTOM);

				// Both block builders return early with the existing block when one is found, so
				// repeated setUps do not rebuild them.
				setUpTestSCBlock();
				setUpTestASCBlock();
			}
		});
		// Any message collected during the transaction means a setup step failed, and the test
		// stops here.
		assertFalse("setUp(): test params setup failed.", msg.containsMessage());
	}

	/**
	 * Creates a reefer unit at the tip slot and marks it as needing power. Unlike setUpOneTestUfv,
	 * it attaches no hazards, so the reefer cases test the power requirement and not a hazard
	 * class.
	 */
	private void setUpRfrUfv(Yard inYard, Complex inComplex, String inEqType, String inReeferCntrId, BaseYardTestCase inTestCase) {
		TEST_PARAMS.put(inReeferCntrId, YardHazMatTestUtils.setupOneUfv(inTestCase, inYard, inComplex, inEqType, inReeferCntrId, TIP_BLOCK_SLOT));
		final UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(TEST_PARAMS.get(inReeferCntrId));
		ufv.getUfvUnit().updateRequiresPower(true);
	}

	/**
	 * Resolves the container from the unit's primary equipment and writes the tank rail type as a
	 * field value on that container.
	 */
	private void updateTankRailType(Serializable inUfvGKey, TankRailTypeEnum inTankRailType) {
		final UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inUfvGKey);
		final Equipment eq = ufv.getUfvUnit().getPrimaryEq();
		final Container ctr = Container.resolveCtrFromEq(eq);
		ctr.setFieldValue(ArgoRefField.EQ_TANK_RAILS, inTankRailType);
	}


	/* ****************************************************************************************
	 * Real tests
	 *****************************************************************************************/
	public void testYardSetupForSegTests() {
		// Checks that the straddle and ASC blocks have their geometry. The expected rectangles
		// match the block settings: for V003005, x starts at 732 = 2 × (244 + 122), two straddle
		// columns plus spacing, and y starts at 1220 = 2 × 610. For VM0399, x starts at 11780 = 19
		// × (610 + 10) and y at 1952 = 8 × 244.
		final PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		final MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// test straddle block
				StackBlock scBlock =  YardTestUtils.findStackBlock(STRADDLE_BLOCK_NAME);
				Assert.assertNotNull("testYardSetupForSegTests: scBlock not found", scBlock);

				BinContext bc = BinContext.findBinContext("STOWAGE_CONTAINERS");
				Assert.assertNotNull("testYardSetupForSegTests: bc not found", bc);
				AbstractBin yardStack = scBlock.findDescendantBinByNameAndType("V001003", bc,BinType.findBinType("ABM_STACK"));
				Assert.assertNotNull("testYardSetupForSegTests: yardStack not found", yardStack);

				// verify placement of a few slots
				verifyOneBin(366.0, 610.0, 4880.0, 4270.0, "V002015");
				verifyOneBin(732.0, 976.0, 1830.0, 1220.0, "V003005");
				verifyOneBin(0.0, 610.0, 244.0, 0.0, "VM0011");
				verifyOneBin(11780.0, 12390.0, 2196.0, 1952.0, "VM0399");
			}
		});
		assertFalse("testYardSetupForSegTests(): "+msg.toString(), msg.containsMessage());
	}

	/**
	 * Validates two work instructions together, with and without skipping the hazmat check.
	 */
	public void testValidateContainerAndPositionSuitabilityForHazMat() {
		// DEBUG logging on the validator and the spatial utilities shows, in the test log, why
		// each pair did or did not conflict.
		LogUtils.setLogLevel(getClass(), Level.DEBUG);
		LogUtils.setLogLevel(YardHazMatValidator.class, Level.DEBUG);
		LogUtils.setLogLevel(YardInventorySpatialUtils.class, Level.DEBUG);

		final boolean expectConflict = true;
		final boolean skipHazMatConflict = true;

		// Hazmat check not skipped: conflict expected
		doOneValidateContainerAndPositionSuitabilityForHazMatTest(YHAZ_AO0011, YHAZ_AO0021, expectConflict, !skipHazMatConflict);

		// Hazmat check skipped: no conflict expected
		doOneValidateContainerAndPositionSuitabilityForHazMatTest(YHAZ_AO0011, YHAZ_AO0021, !expectConflict, skipHazMatConflict);

		// Containers without hazard classes: no conflict expected
		doOneValidateContainerAndPositionSuitabilityForHazMatTest(YHAZ_AO00D1, YHAZ_AO00D2, !expectConflict, !skipHazMatConflict);
	}

	/**
	 * Places two units in one transaction, the first at SLOT_CHALLENGER and the second at
	 * SLOT_ADJACENT, both with forward doors, and validates the two requests together. Each
	 * request's violation chain must name the other container exactly when inExpectConflict is
	 * true, so a conflict reported on only one side fails the test.
	 */
	private void doOneValidateContainerAndPositionSuitabilityForHazMatTest(final String inWi1Id, final String inWi2Id, final boolean inExpectConflict, final boolean inSkipHazMatCheck) {
		final PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		final MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Purging and flushing first leaves only the two new work instructions in the
				// store when the validator looks at nearby slots.
				YardHazMatTestUtils.purgeAllWorkInstructions();
				HibernateApi.getInstance().flush();

				List<StowValidationRequest> svrs = new ArrayList<StowValidationRequest>();

				WorkInstruction testWi1 = createTestWi(inWi1Id, SLOT_CHALLENGER, DoorDirectionEnum.FWD);
				Assert.assertNotNull("testWi1 == null", testWi1);
				StowValidationRequest svr1 = createStowValidationReq(testWi1);
				svr1.setSvrSkipHazMatValidation(inSkipHazMatCheck);
				svrs.add(svr1);

				WorkInstruction testWi2 = createTestWi(inWi2Id, SLOT_ADJACENT, DoorDirectionEnum.FWD);
				Assert.assertNotNull("testWi2 == null", testWi2);
				StowValidationRequest svr2 = createStowValidationReq(testWi2);
				svr2.setSvrSkipHazMatValidation(inSkipHazMatCheck);
				svrs.add(svr2);

				// The validator writes its results into each request's violation chain. The
				// assertions read svr1 and svr2 afterwards, so the requests must be the same
				// objects that were passed in.
				new YardHazMatValidator().validateContainerAndPositionSuitability(svrs, TimeFrame.COMPOSITE);
				Assert.assertEquals(inExpectConflict, hasConflictingCntrId(svr1.getViolationsChain(), inWi2Id));
				Assert.assertEquals(inExpectConflict, hasConflictingCntrId(svr2.getViolationsChain(), inWi1Id));
			}
		});

		assertFalse("testValidateContainerAndPositionSuitabilityForHazMat(): " + msg.toString(), msg.containsMessage());	}
	/**
	 * Testing hazmat and reefer together.
	 */
	public void testValidateContainerAndPositionSuitabilityForHazMatAndReefer() {
			// Only the first unit gets a request, so just YHAZ_AO0011 is validated and YHAZ_AO0021
			// is present only as a neighbour with a work instruction. The hazard and power changes
			// happen after the request is built, but in the same transaction and before validation
			// runs. The request holds only the visit gkey.
			final PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
			final MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
				@Override
				protected void doInTransaction() {
					LogUtils.setLogLevel(getClass(), Level.DEBUG);
					LogUtils.setLogLevel(YardHazMatValidator.class, Level.DEBUG);
					LogUtils.setLogLevel(YardInventorySpatialUtils.class, Level.DEBUG);

					YardHazMatTestUtils.purgeAllWorkInstructions();
					List<StowValidationRequest> svrs = new ArrayList<StowValidationRequest>();

					WorkInstruction testWi1 = createTestWi(YHAZ_AO0011, SLOT_CHALLENGER, DoorDirectionEnum.AFT);
					Assert.assertNotNull("testWi1 == null", testWi1);
					StowValidationRequest svr = createStowValidationReq(testWi1);
					svrs.add(svr);
					// Unit requires power
					final UnitFacilityVisit ufv11 = UnitFacilityVisit.hydrate(TEST_PARAMS.get(YHAZ_AO0011));
					ufv11.getUfvUnit().updateRequiresPower(true);

					//Update unit with Hazard
					final Hazards hazards = Hazards.createHazardsEntity();
					// YHAZ_AO0011 is set up with class 1.1. Attaching a new Hazards entity that
					// has only a class 3 item changes its hazard classes for this test.
					hazards.addHazardItem(ImdgClass.IMDG_3, "");
					final Unit unit11 = ufv11.getUfvUnit();
					unit11.attachHazards(hazards);

					WorkInstruction testWi2 = createTestWi(YHAZ_AO0021, SLOT_ADJACENT, DoorDirectionEnum.AFT);
					Assert.assertNotNull("testWi2 == null", testWi2);

					final UnitFacilityVisit ufv21 = UnitFacilityVisit.hydrate(TEST_PARAMS.get(YHAZ_AO0021));
					ufv21.getUfvUnit().updateRequiresPower(true);

					// Remove hazards from unit
					final Unit unit21 = ufv21.getUfvUnit();
					// Passing null detaches the hazards, leaving the neighbour a powered reefer
					// with no hazard class.
					unit21.attachHazards(null);

					new YardHazMatValidator().validateContainerAndPositionSuitability(svrs, TimeFrame.COMPOSITE);
					// The assertion only checks that the chain does not name the validated
					// container itself. A conflict naming YHAZ_AO0021 would not fail it.
					Assert.assertFalse("YHAZ_AO0011" + "has some error -", hasConflictingCntrId(svr.getViolationsChain(), YHAZ_AO0011));

				}
			});

			assertFalse("testValidateContainerAndPositionSuitabilityForHazMatAndReefer(): " + msg.toString(), msg.containsMessage());
		}

	/**
	 * Testing hazmat and reefer together.
	 */
	public void testValidateContainerAndPositionSuitabilityForReeferAndHazMat() {
		// Mirror of the previous test with the roles swapped. The validated unit is now the
		// powered unit without hazards, and the class 3 powered unit sits in the adjacent slot.
		final PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		final MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				LogUtils.setLogLevel(getClass(), Level.DEBUG);
				LogUtils.setLogLevel(YardHazMatValidator.class, Level.DEBUG);
				LogUtils.setLogLevel(YardInventorySpatialUtils.class, Level.DEBUG);

				YardHazMatTestUtils.purgeAllWorkInstructions();
				List<StowValidationRequest> svrs = new ArrayList<StowValidationRequest>();

				WorkInstruction reeferWi = createTestWi(YHAZ_AO0011, SLOT_CHALLENGER, DoorDirectionEnum.AFT);
				Assert.assertNotNull("testWi1 == null", reeferWi);
				StowValidationRequest svr = createStowValidationReq(reeferWi);
				svrs.add(svr);
				// Unit requires power
				final UnitFacilityVisit reeferUfv = UnitFacilityVisit.hydrate(TEST_PARAMS.get(YHAZ_AO0011));
				reeferUfv.getUfvUnit().updateRequiresPower(true);
				// Remove hazards from unit
				final Unit reeferUnit = reeferUfv.getUfvUnit();
				// Detaches the class 1.1 hazards that setUp gave this unit, so it takes part only
				// as a reefer.
				reeferUnit.attachHazards(null);

				WorkInstruction hazReeferWi = createTestWi(YHAZ_AO0021, SLOT_ADJACENT, DoorDirectionEnum.AFT);
				Assert.assertNotNull("testWi2 == null", hazReeferWi);

				final UnitFacilityVisit hazReeferUfv = UnitFacilityVisit.hydrate(TEST_PARAMS.get(YHAZ_AO0021));
				hazReeferUfv.getUfvUnit().updateRequiresPower(true);

				//Update unit with Hazard
				final Hazards hazards = Hazards.createHazardsEntity();
				hazards.addHazardItem(ImdgClass.IMDG_3, "");
				final Unit hazReeferUnit = hazReeferUfv.getUfvUnit();
				hazReeferUnit.attachHazards(hazards);

				new YardHazMatValidator().validateContainerAndPositionSuitability(svrs, TimeFrame.COMPOSITE);
				Assert.assertFalse("YHAZ_AO0011" + "has some error -", hasConflictingCntrId(svr.getViolationsChain(), YHAZ_AO0011));

			}
		});

		assertFalse("testValidateContainerAndPositionSuitabilityForReeferAndHazMat(): " + msg.toString(), msg.containsMessage());
	}

	/**
	 * Each doTestValidationForOneWiPair call runs in its own transaction and first purges all work
	 * instructions. Only the pair named in that call is in the yard, and the order of calls does
	 * not matter.
	 */
	public void testXpsSegregationCases() {
		LogUtils.setLogLevel(getClass(), Level.DEBUG);
		LogUtils.setLogLevel(YardHazMatValidator.class, Level.DEBUG);
		LogUtils.setLogLevel(YardInventorySpatialUtils.class, Level.DEBUG);
		CodeTimer ct = new CodeTimer(LOGGER);

		// Guards against a setUp that did not register the basic units. Without them, hydrate
		// would be called with a null gkey in every case below.
		assertNotNull("testXpsSegregationCases(): TEST_PARAMS.get(YHAZ_AO0011) == null", TEST_PARAMS.get(YHAZ_AO0011));
		assertNotNull("testXpsSegregationCases(): TEST_PARAMS.get(YHAZ_AO0021) == null", TEST_PARAMS.get(YHAZ_AO0021));

		/* Class 1.1 vs class 2.1 */
		doTestValidationForOneWiPair(YHAZ_AO0011, SLOT_CHALLENGER, YHAZ_AO0021, SLOT_ABOVE, YardPropertyKeys.YARD_STOW_HAZMAT_LONGITUDINALLY_FROM);
		doTestValidationForOneWiPair(YHAZ_AO0011, SLOT_CHALLENGER, YHAZ_AO0021, SLOT_TWO_ABOVE, YardPropertyKeys.YARD_STOW_HAZMAT_LONGITUDINALLY_FROM);
		doTestValidationForOneWiPair(YHAZ_AO0011, SLOT_CHALLENGER, YHAZ_AO0021, SLOT_ADJACENT, YardPropertyKeys.YARD_STOW_HAZMAT_LONGITUDINALLY_FROM);
		doTestValidationForOneWiPair(YHAZ_AO0021, SLOT_ADJACENT, YHAZ_AO0011, SLOT_CHALLENGER, YardPropertyKeys.YARD_STOW_HAZMAT_LONGITUDINALLY_FROM);
		doTestValidationForOneWiPair(YHAZ_AO0011, SLOT_CHALLENGER, YHAZ_AO0021, SLOT_NEXT_SECTION, YardPropertyKeys.YARD_STOW_HAZMAT_LONGITUDINALLY_FROM);
		doTestValidationForOneWiPair(YHAZ_AO0021, SLOT_NEXT_SECTION, YHAZ_AO0011, SLOT_CHALLENGER, YardPropertyKeys.YARD_STOW_HAZMAT_LONGITUDINALLY_FROM);
		// Slots in the E block far apart from each other. No segregation key is expected, and the
		// check is that the challengee is not named.
		doTestValidationForOneWiPair(YHAZ_AO0011, "E01A.1", YHAZ_AO0021, "E18A.1", null);

		/* Containers with more than one hazard class */
		doTestValidationForOneWiPair(YHAZ_AO1121, SLOT_CHALLENGER, null, SLOT_ABOVE, null);
		doTestValidationForOneWiPair(YHAZ_AO2141, SLOT_CHALLENGER, YHAZ_AO1161, "VM0057.1", YardPropertyKeys.YARD_STOW_HAZMAT_LONGITUDINALLY_FROM);

		/* Class 1.3 vs class 4.1 */
		doTestValidationForOneWiPair(YHAZ_AO0013, SLOT_CHALLENGER, YHAZ_AO0041, SLOT_ABOVE, YardPropertyKeys.YARD_STOW_HAZMAT_COMPARTMENT_FROM);
		doTestValidationForOneWiPair(YHAZ_AO0013, SLOT_CHALLENGER, YHAZ_AO0041, SLOT_TWO_ABOVE, YardPropertyKeys.YARD_STOW_HAZMAT_COMPARTMENT_FROM);
		doTestValidationForOneWiPair(YHAZ_AO0013, SLOT_CHALLENGER, YHAZ_AO0041, SLOT_1_ADJ_GAP, YardPropertyKeys.YARD_STOW_HAZMAT_COMPARTMENT_FROM);
		doTestValidationForOneWiPair(YHAZ_AO0041, SLOT_1_ADJ_GAP, YHAZ_AO0013, SLOT_CHALLENGER, YardPropertyKeys.YARD_STOW_HAZMAT_COMPARTMENT_FROM);
		doTestValidationForOneWiPair(YHAZ_AO0013, SLOT_CHALLENGER, YHAZ_AO0041, SLOT_NEXT_SECTION, YardPropertyKeys.YARD_STOW_HAZMAT_COMPARTMENT_FROM);
		doTestValidationForOneWiPair(YHAZ_AO0041, SLOT_NEXT_SECTION, YHAZ_AO0013, SLOT_CHALLENGER, YardPropertyKeys.YARD_STOW_HAZMAT_COMPARTMENT_FROM);
		// Beyond the distance limit or with three slots of gap, the 1.3 and 4.1 pair must no
		// longer conflict, while the one-slot gap above still does.
		doTestValidationForOneWiPair(YHAZ_AO0013, SLOT_CHALLENGER, YHAZ_AO0041, SLOT_GT24M_AWAY, null);
		doTestValidationForOneWiPair(YHAZ_AO0013, SLOT_CHALLENGER, YHAZ_AO0041, SLOT_3_ADJ_GAP, null);
		doTestValidationForOneWiPair(YHAZ_AO0013, SLOT_CHALLENGER, YHAZ_AO0041, SLOT_GT24M_AWAY, null);

		/* Class 1.1 vs class 6.1 */
		doTestValidationForOneWiPair(YHAZ_AO0011, SLOT_CHALLENGER, YHAZ_AO0061, SLOT_ABOVE, YardPropertyKeys.YARD_STOW_HAZMAT_SEPARATED_FROM);
		doTestValidationForOneWiPair(YHAZ_AO0011, SLOT_CHALLENGER, YHAZ_AO0061, SLOT_TWO_ABOVE, YardPropertyKeys.YARD_STOW_HAZMAT_SEPARATED_FROM);
		doTestValidationForOneWiPair(YHAZ_AO0011, SLOT_CHALLENGER, YHAZ_AO0061, SLOT_ADJACENT, YardPropertyKeys.YARD_STOW_HAZMAT_SEPARATED_FROM);
		doTestValidationForOneWiPair(YHAZ_AO0061, SLOT_ADJACENT, YHAZ_AO0011, SLOT_CHALLENGER, YardPropertyKeys.YARD_STOW_HAZMAT_SEPARATED_FROM);
		doTestValidationForOneWiPair(YHAZ_AO0011, SLOT_CHALLENGER, YHAZ_AO0061, SLOT_NEXT_SECTION, YardPropertyKeys.YARD_STOW_HAZMAT_SEPARATED_FROM);
		doTestValidationForOneWiPair(YHAZ_AO0061, SLOT_NEXT_SECTION, YHAZ_AO0011, SLOT_CHALLENGER, YardPropertyKeys.YARD_STOW_HAZMAT_SEPARATED_FROM);
		doTestValidationForOneWiPair(YHAZ_AO0011, SLOT_CHALLENGER, YHAZ_AO0061, SLOT_GT24M_AWAY, null);
		doTestValidationForOneWiPair(YHAZ_AO0011, SLOT_CHALLENGER, YHAZ_AO0061, SLOT_3_ADJ_GAP, null);
		doTestValidationForOneWiPair(YHAZ_AO0011, SLOT_CHALLENGER, YHAZ_AO0061, SLOT_GT24M_AWAY, null);

		doTestValidationForOneWiPair(YHAZ_AO1311, SLOT_CHALLENGER, YHAZ_AO4161, "VM0057.1", YardPropertyKeys.YARD_STOW_HAZMAT_LONGITUDINALLY_FROM);

		/* Slots in other blocks */
		doTestValidationForOneWiPair(YHAZ_AO0011, "E18A.1", YHAZ_AO0021, "F01A.1", YardPropertyKeys.YARD_STOW_HAZMAT_LONGITUDINALLY_FROM);
		doTestValidationForOneWiPair(YHAZ_AO0011, SLOT_CHALLENGER, YHAZ_AO0061, "E18K.1", null);

		/* TestAwayFrom segregation */
		doTestValidationForOneWiPair(YHAZ_AO042O, SLOT_CHALLENGER, YHAZ_AO043O, SLOT_ADJACENT, YardPropertyKeys.YARD_STOW_HAZMAT_AWAY_FROM);
		// Together with the next three calls, this shows the away-from result depends on stacking
		// and not on which unit is validated. A 4.1 unit above the 4.2 unit conflicts in either
		// role, and a 4.2 unit above the 4.1 unit does not.
		doTestValidationForOneWiPair(YHAZ_AO0041, SLOT_ABOVE, YHAZ_AO042O, SLOT_CHALLENGER, YardPropertyKeys.YARD_STOW_HAZMAT_AWAY_FROM);
		doTestValidationForOneWiPair(YHAZ_AO042O, SLOT_CHALLENGER, YHAZ_AO0041, SLOT_ABOVE, YardPropertyKeys.YARD_STOW_HAZMAT_AWAY_FROM);
		doTestValidationForOneWiPair(YHAZ_AO042O, SLOT_ABOVE, YHAZ_AO0041, SLOT_CHALLENGER, null);
		doTestValidationForOneWiPair(YHAZ_AO0041, SLOT_CHALLENGER, YHAZ_AO042O, SLOT_ABOVE, null);
		doTestValidationForOneWiPair(YHAZ_AO042O, SLOT_CHALLENGER, YHAZ_AO043O, SLOT_3_ADJ_GAP, null);// Should be no conflict

		/* Reefers */
		doTestValidationForOneWiPair(YHAZ_AORFR2, SLOT_CHALLENGER, YHAZ_AO0021, SLOT_1_ADJ_GAP, null);
		doTestValidationForOneWiPair(YHAZ_AORFR2, SLOT_CHALLENGER, YHAZ_AO0021, SLOT_ADJACENT, YardPropertyKeys.YARD_STOW_HAZMAT_SEPARATED_FROM);
		doTestValidationForOneWiPair(YHAZ_AO0021, SLOT_CHALLENGER, YHAZ_AORFR2, SLOT_ADJACENT, YardPropertyKeys.YARD_STOW_HAZMAT_SEPARATED_FROM);

		doTestValidationForOneWiPair(YHAZ_AORFR2, SLOT_CHALLENGER, 	YHAZ_AO0041, SLOT_1_ADJ_GAP, null);
		doTestValidationForOneWiPair(YHAZ_AORFR2, SLOT_CHALLENGER, 	YHAZ_AO0041, SLOT_ADJACENT, YardPropertyKeys.YARD_STOW_HAZMAT_SEPARATED_FROM);

		// For the 40-foot reefer the result depends on direction: the next section conflicts and
		// the previous section does not.
		doTestValidationForOneWiPair(YHAZ_AORFR4, SLOT_CHALLENGER_40, YHAZ_AO0021, SLOT_NEXT_SECTION, YardPropertyKeys.YARD_STOW_HAZMAT_SEPARATED_FROM);
		doTestValidationForOneWiPair(YHAZ_AORFR4, SLOT_CHALLENGER_40, YHAZ_AO0021, SLOT_PREV_SECTION, null);

		/* Straddle carrier */
		doTestValidationForOneWiPair(YHAZ_AO0011, SLOT_SC_CHALLENGER, YHAZ_AO0021, SLOT_SC_LONG_ADJ, YardPropertyKeys.YARD_STOW_HAZMAT_LONGITUDINALLY_FROM);
		doTestValidationForOneWiPair(YHAZ_AO0011, SLOT_SC_CHALLENGER, YHAZ_AO0021, SLOT_SC_ADJACENT, YardPropertyKeys.YARD_STOW_HAZMAT_LONGITUDINALLY_FROM);
		doTestValidationForOneWiPair(YHAZ_AO0011, SLOT_SC_CHALLENGER, YHAZ_AO0021, SLOT_SC_GT_24M, null);

		/* Explosive classes */
		doTestValidationForOneWiPair(YHAZ_AO0011, SLOT_CHALLENGER, YHAZ_AO0013, SLOT_ADJACENT, YardPropertyKeys.YARD_STOW_HAZMAT_SEPARATED_FROM);
		doTestValidationForOneWiPair(YHAZ_AO0011A, SLOT_CHALLENGER, YHAZ_AO0013A, SLOT_ADJACENT, YardPropertyKeys.YARD_STOW_HAZMAT_SEPARATED_FROM);
		doTestValidationForOneWiPair(YHAZ_AO0011, SLOT_CHALLENGER, YHAZ_AO0011A, SLOT_ADJACENT, YardPropertyKeys.YARD_STOW_HAZMAT_SEPARATED_FROM);
		doTestValidationForOneWiPair(YHAZ_AO0013B, SLOT_CHALLENGER, YHAZ_AO0011A, SLOT_ADJACENT, YardPropertyKeys.YARD_STOW_HAZMAT_SEPARATED_FROM);
		doTestValidationForOneWiPair(YHAZ_AO0013B, SLOT_CHALLENGER, YHAZ_AO0011A, SLOT_1_ADJ_GAP, null);

		/* Tank containers */
		doTestValidationForOneWiPair(new YardStowMetaValidatorImpl(), YHAZ_ATKHZ1, SLOT_ABOVE, DoorDirectionEnum.ANY, YHAZ_ATKHZ2, SLOT_CHALLENGER, YardPropertyKeys.YARD_STOW_TANK_CONTAINER_WITH_NO_BOTTOM_RAIL);
		doTestValidationForOneWiPair(new YardStowMetaValidatorImpl(), YHAZ_ATKHZ2, SLOT_ABOVE, DoorDirectionEnum.ANY, YHAZ_ATKHZ1, SLOT_CHALLENGER, YardPropertyKeys.YARD_STOW_HAZMAT_LONGITUDINALLY_FROM);

		/* No hazard classes */
		doTestValidationForOneWiPair(YHAZ_AO00D1, SLOT_CHALLENGER, YHAZ_AO00D2, SLOT_ABOVE, null);

		// Logs the time taken by the whole case list.
		ct.report("testXpsSegregationCases: end check");

	}

	/**
	 * The general matrix requires classes 1.1 and 2.1 to be separated longitudinally.
	 */
	public void testSegMatrixSetup() {
		// The matrix result is converted to SegReqTypeEnum through its constant name. A constant
		// with no same-named SegReqTypeEnum constant would make valueOf throw
		// IllegalArgumentException.
		GeneralSegregationMatrix segMatrix = new GeneralSegregationMatrix();
		SegReqTypeEnum segRequirementTest = SegReqTypeEnum.valueOf(segMatrix.getSegRequirementForClassPair(ImdgClass.IMDG_11, ImdgClass.IMDG_21).name());
		assertTrue("testSegMatrixSetup(): segRequirementTest not == SegReqTypeEnum.LONGITUDINALLY_FROM", SegReqTypeEnum.LONGITUDINALLY_FROM.equals(segRequirementTest));
	}

	/**
	 * Asks for the requirement of one class on its own instead of a class pair, and expects
	 * SEPARATED_FROM for class 2.1.
	 */
	public void testIgnitionSegMatrixSetup() {
		IgnitionSegregationMatrix segMatrix = new IgnitionSegregationMatrix();
		SegReqTypeEnum segRequirementTest = segMatrix.getSegRequirementForClass(ImdgClass.IMDG_21);
		assertTrue("testIgnitionSegMatrixSetup(): segRequirementTest not == SegReqTypeEnum.SEPARATED_FROM", SegReqTypeEnum.SEPARATED_FROM.equals(segRequirementTest));
	}


	/* **********************************************************************************
	 * Tests against a disrupted yard model
	 ***********************************************************************************/
	public void testWithMissingStackPolygons() {
		// Removes the polygon of stack VM0052, the stack of SLOT_CHALLENGER. The validations must
		// then report YARD_STOW_HAZMAT_NO_POLYGON instead of a segregation result.
		DisruptedYardModelTestFramework testFramework = new DisruptedYardModelTestFramework(YardPropertyKeys.YARD_STOW_HAZMAT_NO_POLYGON) {
			private Geometry _savedGeometry;

			@Override
			protected void setUpDisruptedYardBinModel() {
				AbstractBin stackBin = getStackBin();
				// The polygon is stored in the anonymous subclass because setup and restore run in
				// separate transactions, and restore must put back the same geometry.
				_savedGeometry = stackBin.getAbnPolygon();
				stackBin.updateBinPolygon(null);
			}

			@Override
			protected void restoreDisruptedYardBinModel() {
				AbstractBin stackBin = getStackBin();
				stackBin.updateBinPolygon(_savedGeometry);
				super.restoreDisruptedYardBinModel();
			}

			// Both setup and restore look the stack up again because each runs in its own
			// transaction and cannot reuse an entity loaded by the other.
			private AbstractBin getStackBin() {
				StackBlock ascBlock = YardTestUtils.findStackBlock("VMHYAA");
				BinContext bc = BinContext.findBinContext("STOWAGE_CONTAINERS");
				AbstractBin stackBin = ascBlock.findDescendantBinByNameAndType("VM0052", bc, BinType.findBinType("ABM_STACK"));
				return stackBin;
			}
		};

		testFramework.executeTest();
	}

	/**
	 * Removes the compass direction of the ASC block and expects YARD_STOW_HAZMAT_NO_BLOCK_DIR
	 * from each validation. The saved direction is written back on restore.
	 */
	public void testWithMissingStackBlockOrientations() {
		DisruptedYardModelTestFramework testFramework = new DisruptedYardModelTestFramework(YardPropertyKeys.YARD_STOW_HAZMAT_NO_BLOCK_DIR) {
			private CompassDirectionEnum _savedOrientation;

			@Override
			protected void setUpDisruptedYardBinModel() {
				StackBlock ascBlock = YardTestUtils.findStackBlock("VMHYAA");
				_savedOrientation = ascBlock.getStkblkDirection();
				ascBlock.updateStkblkDirection(null);
			}

			@Override
			protected void restoreDisruptedYardBinModel() {
				StackBlock ascBlock = YardTestUtils.findStackBlock("VMHYAA");
				ascBlock.updateStkblkDirection(_savedOrientation);
				super.restoreDisruptedYardBinModel();
			}
		};

		testFramework.executeTest();
	}

	/**
	 * Removes the geodetic anchor orientation of the ASC block's parent bin and expects
	 * YARD_STOW_HAZMAT_NO_YARD_ORIENTATION. This is the same orientation that setUp sets to 0.0
	 * and tearDown restores.
	 */
	public void testWithMissingYardCompassOrientations() {
		DisruptedYardModelTestFramework testFramework = new DisruptedYardModelTestFramework(YardPropertyKeys.YARD_STOW_HAZMAT_NO_YARD_ORIENTATION) {
			private Double _savedOrientation;

			@Override
			protected void setUpDisruptedYardBinModel() {
				StackBlock ascBlock = YardTestUtils.findStackBlock("VMHYAA");
				AbstractBin yardBinModelBin = ascBlock.getAbnParentBin();
				_savedOrientation = yardBinModelBin.getAbnGeodeticAnchorOrientation();
				yardBinModelBin.updateGeodeticAnchorOrientation(null);
			}

			@Override
			protected void restoreDisruptedYardBinModel() {
				StackBlock ascBlock = YardTestUtils.findStackBlock("VMHYAA");
				AbstractBin yardBinModelBin = ascBlock.getAbnParentBin();
				yardBinModelBin.updateGeodeticAnchorOrientation(_savedOrientation);
				super.restoreDisruptedYardBinModel();
			}
		};

		testFramework.executeTest();
	}


	/**
	 * Template for tests against a damaged yard model. Subclasses override
	 * setUpDisruptedYardBinModel to damage one thing and restoreDisruptedYardBinModel to undo it,
	 * and executeTest runs the fixed validations in between.
	 */
	private class DisruptedYardModelTestFramework {


		/**
		 * Key that every validation in executeTestsForDisruptedYardBinModel must report.
		 */
		PropertyKey _expectedPropertyKey;

		DisruptedYardModelTestFramework(PropertyKey inExpectedPropKey) {
			_expectedPropertyKey = inExpectedPropKey;
		}

		/**
		 * The disruption is committed in its own transaction before the validations start, so they
		 * see the damaged model. Restoring sits in finally, which means a failed validation
		 * assertion still leaves an intact model for the tests that follow. Exceptions from either
		 * hook are turned into a failure message and an assertNull.
		 */
		void executeTest() {
			try {
				// Set-up
				final PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
				MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
					@Override
					protected void doInTransaction() {
						String failure = null;
						try {
							setUpDisruptedYardBinModel();
						} catch (Exception inException) {
							failure = inException.getMessage();
						}
						assertNull("DisruptedYardModelTestFramework.executeTest()..setUpDisruptedYardBinModel(): Exception - "+failure, failure);
					}
				});
				assertFalse("DisruptedYardModelTestFramework.executeTest(): Exception - " + msg.toString(), msg.containsMessage());

				// Execute tests for doing validation
				executeTestsForDisruptedYardBinModel();
			} finally {
				PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
				MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
					@Override
					protected void doInTransaction() {

						String failure = null;
						try {
							restoreDisruptedYardBinModel();
						} catch (Exception inException) {
							failure = inException.getMessage();
						}
						assertNull("DisruptedYardModelTestFramework.executeTest()..restoreDisruptedYardBinModel: Exception - "+failure, failure);
					}
				});
				assertFalse("DisruptedYardModelTestFramework.executeTest(): Exception - " + msg.toString(), msg.containsMessage());
			}
		}

		/**
		 * Both hooks do nothing by default. Overrides of restore call super after undoing their
		 * change.
		 */
		protected void setUpDisruptedYardBinModel() {};
		protected void restoreDisruptedYardBinModel() {};

		/**
		 * The two pairs that the framework validates against the damaged model. In
		 * doTestValidationForOneWiPair these three fault keys are checked against the challenger
		 * id, not the challengee.
		 */
		private void executeTestsForDisruptedYardBinModel() {
			// Each validation is expected to report the expected property key
			doTestValidationForOneWiPair(YHAZ_AORFR2, SLOT_CHALLENGER, YHAZ_AO0021, SLOT_1_ADJ_GAP, _expectedPropertyKey);
			doTestValidationForOneWiPair(YHAZ_AORFR4, SLOT_CHALLENGER_40, YHAZ_AO0021, SLOT_NEXT_SECTION, _expectedPropertyKey);
		}
	}

	/**
	 * Undoes setUp in one transaction: removes work instructions, purges units by the ids listed
	 * here, and writes back the saved anchor orientation. An empty message collector is required
	 * before the base tearDown runs.
	 */
	@Override
	protected void tearDown() throws Exception {
		final PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		final MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				YardHazMatTestUtils.purgeAllWorkInstructions();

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
				YardHazMatTestUtils.getExistingAndUpdateBinModelAnchorOrientation(_saveGeodeticOrientation);
			}
		});
		assertFalse("setUp(): test params teardown failed.", msg.containsMessage());
		super.tearDown();
	}


	/**
	 * Runs in its own Hibernate session. It reads the lowest y of the F block polygon in
	 * centimetres, ends the session, and then asks the yard facade to shift the block and its
	 * descendants vertically. For example, a bottom at 300000 cm gives an adjustment of -(300000 -
	 * 291000) = -9000 cm, which puts the bottom at 291000.
	 */
	private void moveFBlockCloser() {
		startHibernateAtYard1111();
		Yard yard = getYrd1111();
		final AbstractBin yardModel = yard.getYrdBinModel();

		BinContext cntrStowage = BinContext.findBinContext("STOWAGE_CONTAINERS");
		assertNotNull("setUp(): cntrStowage == null", cntrStowage);
		final AbstractBin testBin = yardModel.findDescendantBinFromInternalSlotString("F", cntrStowage);
		assertNotNull("setUp(): testBin == null", testBin);
		double bottomOfFBlockCm = testBin.getAbnPolygon().getEnvelopeInternal().getMinY();
		_testLongDistBlockGkey = testBin.getAbnGkey();
		endHibernate();

		IYardBizFacade yardBizFacade = (IYardBizFacade)PortalApplicationContext.getBean("yardBizFacade");
		double adjustmentCm = -(bottomOfFBlockCm - 291000); // Move the bottom of the F block to 2910 meters
		// The x offset is 0.0, so only the vertical position changes. Because the adjustment is
		// computed from the current position, running it on an already moved block gives an
		// adjustment of 0.
		yardBizFacade.moveBinAndDescendants(getTestUserContextAtYrd1111(), null, _testLongDistBlockGkey, 0.0, adjustmentCm);
	}

	/**
	 * Builds the ASC block only when it is missing: 244 cm columns, 610 cm rows with 10 cm
	 * spacing, facing east, with 40-foot slots extending in ascending order and sections using
	 * opposite door directions. The gkey is recorded whether the block was found or created.
	 */
	private void setUpTestASCBlock() {
		StackBlock ascBlock = YardTestUtils.findStackBlock(ASC_BLOCK_NAME);
		if (ascBlock == null) {
			ascBlock = YardTestUtils.findOrCreateStackBlock(ASC_BLOCK_NAME, YardTestUtils.getDefaultAscBlockFieldChanges());
			ascBlock.updateStkblkDefaultColWidthCm(244d);
			ascBlock.updateStkblkDefaultRowWidthCm(610d);
			ascBlock.updateStkblkDefaultRowSpacingCm(10d);
			ascBlock.updateStkblkDirection(CompassDirectionEnum.EAST);
			ascBlock.setFieldValue(YardField.STKBLK40S_EXTEND_ASCENDING, true);

			FieldChanges sectionChanges = YardTestUtils.getDefaultAscSectionFieldChanges();
			sectionChanges.setFieldChange(OverridesField.ACNSN_DEFAULT_DOOR_DIRECTIONS, SectionDoorDirectionEnum.OPPOSITE);
			YardTestUtils.createOrUpdateSectionsAndStacks(ascBlock, 1, ASC_BLOCK_ROWS, 1, ASC_BLOCK_COLS, sectionChanges, true);
		}

		_testAscBlockGkey = ascBlock.getAbnGkey();
	}

	/**
	 * Builds the straddle block only when it is missing: 610 cm columns, 244 cm rows with 122 cm
	 * spacing, facing east, with a 20 by 20 grid of sections and stacks.
	 */
	private void setUpTestSCBlock() {
		StackBlock scBlock = YardTestUtils.findStackBlock(STRADDLE_BLOCK_NAME);
		if (scBlock == null) {
			scBlock = YardTestUtils.findOrCreateStackBlock(STRADDLE_BLOCK_NAME, YardTestUtils.getDefaultStraddleBlockFieldChanges());
			scBlock.updateStkblkDefaultColWidthCm(610d);
			scBlock.updateStkblkDefaultRowWidthCm(244d);
			scBlock.updateStkblkDefaultRowSpacingCm(122.0);
			scBlock.updateStkblkDirection(CompassDirectionEnum.EAST);

			YardTestUtils.createOrUpdateSectionsAndStacks(scBlock, 1, SC_BLOCK_COLS, 1, SC_BLOCK_ROWS, YardTestUtils.getDefaultStraddleSectionFieldChanges(), true);
		}

		_testStraddleBlockGkey = scBlock.getAbnGkey();
	}

	/**
	 * Every unit starts at the tip slot. The first list entry goes to the first hazard item, and
	 * units with two classes get one item per class.
	 */
	private void setUpDry20Ufvs(Yard inYard, Complex inComplex, String inEqType) {
		setUpOneTestUfv(inYard, inComplex, inEqType, YHAZ_AO0011, TIP_BLOCK_SLOT, false, Arrays.asList(ImdgClass.IMDG_11));
		setUpOneTestUfv(inYard, inComplex, inEqType, YHAZ_AO0011A, TIP_BLOCK_SLOT, false, Arrays.asList(ImdgClass.IMDG_11), "A");
		setUpOneTestUfv(inYard, inComplex, inEqType, YHAZ_AO0021, TIP_BLOCK_SLOT, false, Arrays.asList(ImdgClass.IMDG_21));

		setUpOneTestUfv(inYard, inComplex, inEqType, YHAZ_AO0013, TIP_BLOCK_SLOT, false, Arrays.asList(ImdgClass.IMDG_13));
		setUpOneTestUfv(inYard, inComplex, inEqType, YHAZ_AO0013A, TIP_BLOCK_SLOT, false, Arrays.asList(ImdgClass.IMDG_13), "A");
		setUpOneTestUfv(inYard, inComplex, inEqType, YHAZ_AO0013B, TIP_BLOCK_SLOT, false, Arrays.asList(ImdgClass.IMDG_13), "B");

		setUpOneTestUfv(inYard, inComplex, inEqType, YHAZ_AO042O, TIP_BLOCK_SLOT, true, Arrays.asList(ImdgClass.IMDG_42));
		setUpOneTestUfv(inYard, inComplex, inEqType, YHAZ_AO0061, TIP_BLOCK_SLOT, false, Arrays.asList(ImdgClass.IMDG_61));
		setUpOneTestUfv(inYard, inComplex, inEqType, YHAZ_AO043O, TIP_BLOCK_SLOT, true, Arrays.asList(ImdgClass.IMDG_43));
		setUpOneTestUfv(inYard, inComplex, inEqType, YHAZ_AO0041, TIP_BLOCK_SLOT, false, Arrays.asList(ImdgClass.IMDG_41));

		setUpOneTestUfv(inYard, inComplex, inEqType, YHAZ_AO1121, TIP_BLOCK_SLOT, false, Arrays.asList(ImdgClass.IMDG_11, ImdgClass.IMDG_21));
		setUpOneTestUfv(inYard, inComplex, inEqType, YHAZ_AO1161, TIP_BLOCK_SLOT, false, Arrays.asList(ImdgClass.IMDG_11, ImdgClass.IMDG_61));
		setUpOneTestUfv(inYard, inComplex, inEqType, YHAZ_AO1311, TIP_BLOCK_SLOT, false, Arrays.asList(ImdgClass.IMDG_13, ImdgClass.IMDG_11));
		setUpOneTestUfv(inYard, inComplex, inEqType, YHAZ_AO4161, TIP_BLOCK_SLOT, false, Arrays.asList(ImdgClass.IMDG_41, ImdgClass.IMDG_61));
		setUpOneTestUfv(inYard, inComplex, inEqType, YHAZ_AO2141, TIP_BLOCK_SLOT, false, Arrays.asList(ImdgClass.IMDG_21, ImdgClass.IMDG_41));

		setUpOneTestUfv(inYard, inComplex, inEqType, YHAZ_KRIS31, TIP_BLOCK_SLOT, false, Arrays.asList(ImdgClass.IMDG_11));
		setUpOneTestUfv(inYard, inComplex, inEqType, YHAZ_KRIS32, TIP_BLOCK_SLOT, false, Arrays.asList(ImdgClass.IMDG_21));

		// No hazard classes
		setUpOneTestUfv(inYard, inComplex, inEqType, YHAZ_AO00D1, TIP_BLOCK_SLOT, false, new ArrayList());
		setUpOneTestUfv(inYard, inComplex, inEqType, YHAZ_AO00D2, TIP_BLOCK_SLOT, false, new ArrayList());
	}

	/**
	 * Builds the slot string from the work instruction's bin name and tier. For example, bin
	 * VM0052 at tier 1 gives VM0052.1, the same format as the slot constants. The request
	 * identifies the unit only by its visit gkey.
	 */
	private static StowValidationRequest createStowValidationReq(WorkInstruction inChallengerWi) {
		String wiBinName = inChallengerWi.getWiPosition().getPosBin().getAbnName();
		long wiTier = inChallengerWi.getWiPosition().getPosTier();
		Long ufvGkey = inChallengerWi.getWiUfv().getUfvGkey();
		StowValidationRequest svr = new StowValidationRequest(wiBinName + "." + wiTier);
		svr.setSvrUnit(new StowUnit(ufvGkey));

		return svr;
	}

	/**
	 * Convenience overload for units with no explosive class string.
	 */
	private void setUpOneTestUfv(Yard inYard, Complex inComplex, String inEqType, String inCntrId, String inInitialPosSlot, final boolean inOpen, final Iterable<ImdgClass> inHazClasses) {
		setUpOneTestUfv(inYard, inComplex, inEqType, inCntrId, inInitialPosSlot, inOpen, inHazClasses, null);
	}
	/**
	 * Records the new visit's gkey in TEST_PARAMS before anything else, since the rest of the
	 * method hydrates the visit from that map. It then sets the open flag and attaches a Hazards
	 * entity with one item per class. An empty class list still attaches a Hazards entity, but one
	 * with no items.
	 */
	private void setUpOneTestUfv(Yard inYard, Complex inComplex, String inEqType, String inCntrId, String inInitialPosSlot, final boolean inOpen, final Iterable<ImdgClass> inHazClasses, String inHzrdiExplosiveClass) {
		TEST_PARAMS.put(inCntrId, YardHazMatTestUtils.setupOneUfv(this, inYard, inComplex, inEqType, inCntrId, inInitialPosSlot));
		final UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(TEST_PARAMS.get(inCntrId));
		ufv.getUfvUnit().getUnitEquipment().updateEqIsOpen(inOpen);
		final Hazards hazards = Hazards.createHazardsEntity();

		for (ImdgClass hazClass: inHazClasses) {
			final HazardItem hazardItem = hazards.addHazardItem(hazClass, "");
			// The explosive class string goes onto every item of the unit, not only onto explosive
			// ones. The tests pass it only for single-class explosive units.
			if (inHzrdiExplosiveClass != null) {
				hazardItem.updateHzrdiExplosiveClass(inHzrdiExplosiveClass);
			}

		}
		final Unit unit = ufv.getUfvUnit();
		unit.attachHazards(hazards);
	}

	/**
	 * Builds a closed rectangle from the given sides (JTS rings repeat the first coordinate at the
	 * end) and asserts that the slot's polygon contains it. An exact match passes, because a
	 * polygon contains itself, and so does a slot polygon larger than the rectangle.
	 */
	private void verifyOneBin(double inLeftSide, double inRightSide, double inTopSide, double inBottomSide, String inSlotName) {
		Yard yard = getYrd1111();
		final AbstractBin yardBinModel = yard.getYrdBinModel();

		BinContext cntrStowage = BinContext.findBinContext("STOWAGE_CONTAINERS");
		assertNotNull("verifyOneBin(): cntrStowage == null", cntrStowage);
		AbstractBin bin = yardBinModel.findDescendantBinFromInternalSlotString(inSlotName, cntrStowage);
		assertNotNull("verifyOneBin(): Did not find bin for :" + inSlotName, bin);
		Geometry slotPolygonCm = bin.getAbnPolygon();

		GeometryFactory geoFactory = new GeometryFactory();
		Coordinate[] coordinatesCm = new Coordinate[5];
		coordinatesCm[0] = new Coordinate(inLeftSide, inBottomSide);
		coordinatesCm[1] = new Coordinate(inRightSide, inBottomSide);
		coordinatesCm[2] = new Coordinate(inRightSide, inTopSide);
		coordinatesCm[3] = new Coordinate(inLeftSide, inTopSide);
		coordinatesCm[4] = new Coordinate(inLeftSide, inBottomSide);
		LinearRing linearRingCm = geoFactory.createLinearRing(coordinatesCm);
		Polygon testPolygonCm = geoFactory.createPolygon(linearRingCm, null);

		assertTrue("verifyOneBin(): Bin polygons did not match :" + inSlotName, slotPolygonCm.contains(testPolygonCm));
	}

	/**
	 * Places the challenger and, when given, the challengee through work instructions, rebuilds
	 * the live positionable cache so the validator sees them, then validates the challenger's
	 * visit at its position. With an expected key, the chain must hold that key and name the
	 * challengee, or the challenger for the three model-fault keys. Without one, it must not name
	 * the challengee, or the challenger when there is no challengee.
	 */
	private void doTestValidationForOneWiPair(IYardStowValidator inYardStowValidator, final String inChallengerId, final String inChallengerWiPos, final DoorDirectionEnum inChallengerWiDoorDir, @Nullable final String inChallengeeId, final String inChallengeeWiPos, @Nullable final PropertyKey inExpectedError) {
		final PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		final MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				YardHazMatTestUtils.purgeAllWorkInstructions();

				// Work instructions need a concrete door direction, so ANY is stored as FWD. The
				// challengee is always forward.
				DoorDirectionEnum challengerDoors = inChallengerWiDoorDir == DoorDirectionEnum.ANY ? DoorDirectionEnum.FWD : inChallengerWiDoorDir;
				createTestWi(inChallengerId, inChallengerWiPos, challengerDoors);
				// With a null challengee id, createTestWi returns null and only the challenger is
				// in the yard.
				createTestWi(inChallengeeId, inChallengeeWiPos, DoorDirectionEnum.FWD);

				Long yardKey = ((Long) ContextHelper.getThreadYardKey());
				YardTestUtils.rebuildLivePositionableCacheForYard(yardKey);

				CodeTimer ct = new CodeTimer(LOGGER);
				LOGGER.debug("validateYardStowForHazMat(): before check: " + inChallengerId + " " + inChallengerWiPos + " " + inChallengeeId + " " + inChallengeeWiPos + " " + inExpectedError);
				final UnitFacilityVisit challenger = UnitFacilityVisit.hydrate(TEST_PARAMS.get(inChallengerId));
				final BizViolation violation = inYardStowValidator.validateYardStow(challenger, inChallengerWiPos, TimeFrame.COMPOSITE);
				ct.reportInterval("doTestValidationForOneWiPair>validateYardStowForHazMat: finished check");

				if (inExpectedError != null) {
					Assert.assertTrue("Did not find expected violation.", YardHazMatTestUtils.hasMessage(violation, inExpectedError));
					Assert.assertNotNull("violation == null.", violation);
					if (violation.getMessageKey().equals(YardPropertyKeys.YARD_STOW_HAZMAT_NO_POLYGON) ||
					    violation.getMessageKey().equals(YardPropertyKeys.YARD_STOW_HAZMAT_NO_YARD_ORIENTATION) ||
					    violation.getMessageKey().equals(YardPropertyKeys.YARD_STOW_HAZMAT_NO_BLOCK_DIR)) {
						Assert.assertTrue("Did not find conflict for " + inChallengerId + ".", hasConflictingCntrId(violation, inChallengerId));
					} else {
						if (inChallengeeId != null) {
							Assert.assertTrue("Did not find conflict for " + inChallengeeId + ".", hasConflictingCntrId(violation, inChallengeeId));
						}
					}
				} else {
					if (inChallengeeId == null) {
						Assert.assertFalse("doTestValidationForOneWiPair(): Did find conflict for " + inChallengerId + ".", hasConflictingCntrId(violation, inChallengerId));
					} else {
						Assert.assertFalse("doTestValidationForOneWiPair(): Did find conflict for " + inChallengeeId + ".", hasConflictingCntrId(violation, inChallengeeId));
					}
				}
			}

		});
		assertFalse("doTestValidationForOneWiPair: conflict test failed. " + msg.toString(), msg.containsMessage());
	}

	/**
	 * Runs the pair with a new hazmat validator. The overload taking a validator lets the tank
	 * cases use the meta validator instead.
	 */
	private void doTestValidationForOneWiPair(final String inChallengerId, final String inChallengerWiPos, final DoorDirectionEnum inChallengerWiDoorDir, @Nullable final String inChallengeeId, final String inChallengeeWiPos, @Nullable final PropertyKey inExpectedError) {
		doTestValidationForOneWiPair(new YardHazMatValidator(), inChallengerId, inChallengerWiPos, inChallengerWiDoorDir, inChallengeeId, inChallengeeWiPos, inExpectedError);
	}

	/**
	 * Leaves the challenger's door direction as ANY, which the main helper turns into FWD.
	 */
	private void doTestValidationForOneWiPair(final String inChallengerId, final String inChallengerWiPos, @Nullable final String inChallengeeId, final String inChallengeeWiPos, @Nullable final PropertyKey inExpectedError) {
		doTestValidationForOneWiPair(inChallengerId, inChallengerWiPos, DoorDirectionEnum.ANY, inChallengeeId, inChallengeeWiPos, inExpectedError);
	}

	/** Creates a test WI moving the unit to the given position; returns null when no unit id is given. */
	@Nullable
	private WorkInstruction createTestWi(@Nullable String inUnitId, String inDestWiPos, DoorDirectionEnum inWiDoorDirection) {
		// Returns null when the unit id is null or when the utility creates no work instruction.
		// Only a non-null instruction gets the door direction.
		WorkInstruction testWi = null;
		if (inUnitId != null) {
			Serializable ufvGkey = TEST_PARAMS.get(inUnitId);
			UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
			testWi = YardHazMatTestUtils.createTestWi(ufv, inDestWiPos, getYrd1111());
			if (testWi != null) {
				testWi.updateWiDoorDirection(inWiDoorDirection);
			}
		}
		return testWi;
	}

	/**
	 * Walks the violation chain through getNextViolation and stops at the first localized message
	 * containing the id, returning false for a null chain. Matching is by substring, so
	 * YHAZ_AO0011 also matches a message that names YHAZ_AO0011A.
	 */
	private static boolean hasConflictingCntrId(@Nullable BizViolation inViolationChain, CharSequence inCntrId) {
		if (inViolationChain == null) {
			return false;
		}

		boolean hasConflict = false;
		BizViolation violation = inViolationChain;
		while (!hasConflict && violation != null) {
			hasConflict = violation.getLocalizedMessage().contains(inCntrId);
			violation = violation.getNextViolation();
		}
		return hasConflict;
	}

}
