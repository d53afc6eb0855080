/*
 * Base fixture for yard stow validation tests. It builds a test yard whose stow block is either an
 * ASC block with a wheeled transfer-zone block or a straddle block, after purging the named
 * containers. It then offers helpers that place containers, create work instructions and collect
 * StowValidationRequest facts. Its assertions check validator results by walking the BizViolation
 * chain for a message key. Most helpers use _hibernateApi, so they must run between
 * startHibernateWithUser and endHibernate, while the setup methods open and close their own
 * sessions.
 */
package com.talbero.yard.business.stow;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CompassDirectionEnum;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.atoms.SectionLengthsAllowedEnum;
import com.talbero.argo.business.atoms.TankRailTypeEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.portal.context.ArgoUserContextProvider;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.Config;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.WqTypeEnum;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.spatial.BinField;
import com.talbero.spatial.BlockField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinContext;
import com.talbero.spatial.business.model.BinNameTable;
import com.talbero.workflow.util.WorkflowTestUtils;
import com.talbero.yard.YardField;
import com.talbero.yard.business.YardTestUtils;
import com.talbero.yard.business.atoms.TZBlockAssociationEnum;
import com.talbero.yard.business.atoms.YardBlockPurposeEnum;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.business.model.BaseYardTestCase;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.TransferZoneAssociation;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardSection;
import com.talbero.yard.business.model.YardStack;
import com.talbero.yard.business.model.YardTestScope;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Test classes extend this and call setupSimpleAscYardModel or setupSimpleStraddleYardModel before
 * placing units and running the shared validator.
 */
public class YardStowValidatorTestCase extends BaseYardTestCase {

	/**
	 * Base for generated container numbers: occupySlots and clearPerformanceTestContainers add 10
	 * before each use, so the first three ids are KRKW2440780, KRKW2440790 and KRKW2440800.
	 */
	protected static final Long CTR_ID_DIGITS = 2440770L;


	protected static final Logger LOGGER = Logger.getLogger(YardStowValidatorTestCase.class);

	static {
		// Forced to DEBUG so the assertion helpers' LOGGER.debug traces are written.
		LOGGER.setLevel(Level.DEBUG);
	}
	/**
	 * Static so the bean looked up once in setUp is shared by every test instance.
	 */
	protected static IYardStowValidator _yardStowValidator;
	/**
	 * Guards the one-time initialization in setUp, since a new test instance is created per test
	 * but the validator bean, log level and workflows only need setting once.
	 */
	private static boolean _testEnvInitialized = false;

	/**
	 * Name of the yard work queue used by findOrCreateDefaultWorkQueue and thus by
	 * createWorkInstruction.
	 */
	protected static final String DEFAULT_WORK_QUEUE = "SW_WQ";
	/**
	 * Bin name table names passed to findOrCreateBinNameTable. The digit table names ASC section
	 * columns, and the odd and even tables name standard and alternate rows.
	 */
	protected static final String DIGIT_TABLE_NM = "DIGIT_KRK";
	protected static final String ODD_TABLE_NM = "ODD_KRK";
	protected static final String EVEN_TABLE_NM = "EVEN_KRK";
	protected static final String ODD_COL_TABLE_NM = "ODD_KKC";
	protected static final String EVEN_COL_TABLE_NM = "EVEN_KKC";

	/**
	 * Fixed-width status codes in which each column carries one condition. For example,
	 * MULTIPLE_BLOCKAGE puts the roadway R in the first column, a 1 in the column used by the
	 * tier-limit codes and the men-working M in the fourth.
	 */
	protected static final String STACK_STATUS_NONE = "      ";
	protected static final String STACK_STATUS_MEN_WORKING = "   M  ";
	protected static final String STACK_STATUS_BUILDING = "B     ";
	protected static final String STACK_STATUS_ROADWAY = "R     ";
	protected static final String STACK_STATUS_AISLE = "A     ";
	protected static final String STACK_STATUS_POLE = "P     ";
	protected static final String STACK_STATUS_HYDRANT = "H     ";
	protected static final String STACK_STATUS_EXTENDED_TP = "T     ";
	protected static final String STACK_STATUS_20_ONLY = "2     ";
	protected static final String STACK_STATUS_45_ONLY = "5     ";
	protected static final String STACK_STATUS_45_PREFERRED = "       6";
	protected static final String STACK_STATUS_3_TIER_LIMIT = " 3    ";
	protected static final String STACK_STATUS_TIER_LIMIT_6_AVOID_HC = " D    ";
	protected static final String STACK_STATUS_1_HIGH_REEFER = "  1   ";
	protected static final String STACK_STATUS_2_HIGH_REEFER = "  2   ";
	protected static final String STACK_STATUS_MULTIPLE_BLOCKAGE = "R1 M  ";
	protected static final String CTR_ID_PREFIX = "KRKW";

	public YardStowValidatorTestCase(String inS) {
		super(inS);
	}

	@Override
	protected void setUp() throws Exception {
		// Base setup runs first so the application context is available for the bean lookup below.
		super.setUp();
		if (!_testEnvInitialized) {
			_testEnvInitialized = true;
			_yardStowValidator = (IYardStowValidator)PortalApplicationContext.getBean("yardStowValidator");
			LogUtils.setLogLevel(YardStowValidatorImpl.class, Level.DEBUG);
			WorkflowTestUtils.loadSystemProvidedWorkflows();
		}
	}

	/**
	 * @return YardTestScope, created for provided parameters
	 */
	protected YardTestScope setupSimpleAscYardModel(String inYardCode, String[] inPurgeContainers, final String inStowBlockCode, final String inTzBlockCode) {
		// An ASC model needs a non-null transfer-zone block code, because setUpAscBlockAndTz
		// asserts it.
		return setupSimpleYardModel(inYardCode, inPurgeContainers, inStowBlockCode, inTzBlockCode, YardBlockTypeEnum.ASC);
	}

	protected YardTestScope setupSimpleStraddleYardModel(String inYardCode, String[] inPurgeContainers, final String inStowBlockCode) {
		// Straddle blocks get no transfer zone, so the TZ code is null.
		return setupSimpleYardModel(inYardCode, inPurgeContainers, inStowBlockCode, null, YardBlockTypeEnum.STRADDLE);
	}

	private YardTestScope setupSimpleYardModel(String inYardCode, String[] inPurgeContainers, final String inStowBlockCode, final @Nullable String inTzBlockCode, YardBlockTypeEnum inYardBlockType) {

		YardTestScope yts = null;
		// find or create yard
		try {
			// Finds or creates the yard. A BizViolation ends the test through failOnException
			// before yts is used below.
			yts = YardTestUtils.initYardTestScope(inYardCode);
		} catch (BizViolation bv) {
			failOnException("Cannot set up test scope for yard " + inYardCode, bv);
		}

		// login into system
		ArgoUserContextProvider contextProvider = (ArgoUserContextProvider)PortalApplicationContext.getBean("userContextProvider");
		// System user context scoped to this yard, so the purge below runs against the test yard.
		UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());
		startHibernateWithUser(userContext);

		// purge units of the given containers
		for (String ctrId : inPurgeContainers) {
			// Units for each listed container id are purged so that earlier runs cannot leave them
			// occupying slots.
			purgeUnitsByEqId(ctrId);
		}
		// The session is closed here because setupYardModel opens its own.
		endHibernate();

		// create simple yard bin model
		setupYardModel(yts, inStowBlockCode, inTzBlockCode, inYardBlockType);

		return yts;
	}

	/**
	 * Builds the bin model for the yard and one block layout in a single session, then loads
	 * reference data after that session is closed. Any block type other than ASC or STRADDLE fails
	 * the test.
	 */
	protected void setupYardModel(YardTestScope inYts, final String inStowBlockCode, final @Nullable String inTzBlockCode, YardBlockTypeEnum inYardBlockType) {
		ArgoUserContextProvider contextProvider = (ArgoUserContextProvider)PortalApplicationContext.getBean("userContextProvider");
		UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, inYts.getYrdGkey(), Roastery.getBeanFactory());
		startHibernateWithUser(userContext);

		Yard yard = (Yard)_hibernateApi.load(Yard.class, inYts.getYrdGkey());
		YardBinModel ybm = YardBinModel.findOrCreateYardBinModel(yard.getId(), yard);
		// Orientation 0.0 anchors the bin model before blocks are created under it.
		ybm.updateGeodeticAnchorOrientation(0.0);
		yard.setBinModel(ybm);
		// Flushes the bin model and its link to the yard before block creation queries for it.
		_hibernateApi.flush();

		if (YardBlockTypeEnum.ASC.equals(inYardBlockType)) {
			setUpAscBlockAndTz(inStowBlockCode, inTzBlockCode, ybm);
		} else if (YardBlockTypeEnum.STRADDLE.equals(inYardBlockType)) {
			setUpStraddleBlock(inStowBlockCode, ybm);
		} else {
			fail("setupYardModel(): Unsupported YardBlockTypeEnum value = " + inYardBlockType);
		}
		endHibernate();
		try {
			// Runs after endHibernate, so reference data setup is outside the session used for the
			// block layout.
			YardTestUtils.setUpReferenceData(inYts);
		} catch (BizViolation bv) {
			failOnException("Unable to setup reference data for scope", bv);
		}

	}

	/**
	 * Straddle block facing east, with 40-foot positions extending ascending, built with the
	 * ranges 1 to 3 and 1 to 20.
	 */
	private void setUpStraddleBlock(String inStowBlockCode, YardBinModel inYbm) {
		LOGGER.info("setUpStraddleBlock(" + inStowBlockCode + ", " + inYbm.getAbnName() + ")");
		// Default straddle fields are copied into fcs and then overridden for the 40s-ascending
		// flag.
		FieldChanges fcs = YardTestUtils.getDefaultStraddleBlockFieldChanges();
		fcs.setFieldChange(YardField.STKBLK40S_EXTEND_ASCENDING, Boolean.valueOf(true));
		StackBlock scBlock = YardTestUtils.findOrCreateStackBlock(inStowBlockCode, fcs);
		scBlock.updateStkblkDirection(CompassDirectionEnum.EAST);

		YardTestUtils.createOrUpdateSectionsAndStacks(
				scBlock, 1, 3, 1, 20, YardTestUtils.getDefaultStraddleSectionFieldChanges(), true);
	}

	private void setUpAscBlockAndTz(final String inStowBlockCode, final @Nullable String inTzBlockCode, YardBinModel inYbm) {
		LOGGER.info("setUpAscBlockAndTz(" + inStowBlockCode + ", " + inTzBlockCode + ", " + inYbm.getAbnName() + ")");
		StackBlock ascBlock = YardTestUtils.findOrCreateStackBlock(inStowBlockCode, getDefaultAscBlockFieldChanges());
		ascBlock.updateStkblkDirection(CompassDirectionEnum.EAST);
		// The stow block uses the ranges 1 to 20 and 1 to 3. The TZ block below takes 21 to 24 for
		// the first range so its numbering follows the stow block's.
		YardTestUtils.createOrUpdateSectionsAndStacks(ascBlock, 1, 20, 1, 3, getDefaultAscSectionFieldChanges(), true);

		assertNotNull("setUpAscBlockAndTz(): inTzBlockCode unexpectedly null ", inTzBlockCode);
		StackBlock tzBlock = YardTestUtils.findOrCreateStackBlock(inTzBlockCode, YardTestUtils.getDefaultWheeledTZBlockFieldChanges());
		YardTestUtils.createOrUpdateSectionsAndStacks(tzBlock, 21, 24, 1, 3, YardTestUtils.getDefaultWheeledTZSectionFieldChanges(), true);
		// Links the stow block to its transfer-zone block with ROWHIGH association, zero offsets
		// and the stow block code as the association name.
		TransferZoneAssociation.findOrCreateTransferZoneAssociation(inYbm, ascBlock, tzBlock, inStowBlockCode, TZBlockAssociationEnum.ROWHIGH, 0L, 0L);
	}


	/**
	 * The same digit table gkey is set for both the column and the 40-foot column conversion, so
	 * both sizes use one column naming.
	 */
	protected FieldChanges getDefaultAscSectionFieldChanges() {
		FieldChanges sectionChanges = new FieldChanges();
		BinNameTable digitTable = YardTestUtils.findOrCreateBinNameTable(DIGIT_TABLE_NM, 1, 9, 1, 2);
		sectionChanges.setFieldChange(BlockField.ASN_CONV_ID_COL, digitTable.getBntGkey());
		sectionChanges.setFieldChange(YardField.YRDSCTN_CONV_ID_COL40, digitTable.getBntGkey());
		return sectionChanges;
	}

	/**
	 * ASC block field set: label schemes, ASC type and BLCK purpose, odd and even row tables, a
	 * tier name table, tiers bounded from 1 to 6 and 40-foot slots extending ascending.
	 */
	protected FieldChanges getDefaultAscBlockFieldChanges() {
		FieldChanges blockChanges = new FieldChanges();
		blockChanges.setFieldChange(YardField.AYBLK_LABEL_U_I_FULL_POSITION, "B2R2C2.T1");
		blockChanges.setFieldChange(YardField.AYBLK_LABEL_SCHEME_HOST, "B2R2C2");
		blockChanges.setFieldChange(YardField.AYBLK_BLOCK_TYPE, YardBlockTypeEnum.ASC);
		blockChanges.setFieldChange(YardField.AYBLK_BLOCK_PURPOSE, YardBlockPurposeEnum.BLCK);
		BinNameTable oddTable = YardTestUtils.findOrCreateBinNameTable(ODD_TABLE_NM, 1, 40, 2, 2);
		BinNameTable evenTable = YardTestUtils.findOrCreateBinNameTable(EVEN_TABLE_NM, 2, 40, 2, 2);
		blockChanges.setFieldChange(BlockField.ABL_CONV_ID_ROW_STD, oddTable.getBntGkey());
		blockChanges.setFieldChange(BlockField.ABL_CONV_ID_ROW_ALT, evenTable.getBntGkey());
		blockChanges.setFieldChange(BlockField.ABL_CONV_ID_TIER, YardTestUtils.findOrCreateTierBinNameTable().getBntGkey());
		blockChanges.setFieldChange(BinField.ABN_Z_INDEX_MIN, Integer.valueOf(1));
		blockChanges.setFieldChange(BinField.ABN_Z_INDEX_MAX, Integer.valueOf(6));
		blockChanges.setFieldChange(YardField.STKBLK40S_EXTEND_ASCENDING, Boolean.TRUE);
		return blockChanges;
	}


	/**
	 * Replaces a config value at global level: any existing setting is cleared first, then the new
	 * value is persisted, all inside a system-user session.
	 */
	protected void persistConfigSetting(Config inConfig, Object inValue) {
		UserContext context = UserContextUtils.getSystemUserContext();
		startHibernateWithUser(context);
		ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
		cp.clearConfigSetting(context, inConfig);
		cp.persistConfigSetting(context, inConfig, inValue, ScopeCoordinates.GLOBAL_LEVEL, null);
		endHibernate();

	}

	/**
	 * Looks up the stack by internal slot string with no bin context and changes its parent
	 * section. ONLY_40_45 gives a 40-foot section length, and every other value, null included,
	 * gives 20 feet. An unknown bin name leaves the model unchanged.
	 */
	protected void updateSectionLength(YardBinModel inYardBinModel, String inBinName, SectionLengthsAllowedEnum inSectionLength) {
		AbstractBin bin = inYardBinModel.findDescendantBinFromInternalSlotString(inBinName,null);
		if(bin != null){
			YardStack stack = YardStack.downcast(bin);
			YardSection section =  (YardSection) _hibernateApi.downcast(stack.getAbnParentBin(),YardSection.class);
			if(SectionLengthsAllowedEnum.ONLY_40_45.equals(inSectionLength)) {
				section.updateSectionLengthAs40FtInCm();
			} else {
				section.updateSectionLengthAs20FtInCm();
			}

		}
	}

	/**
	 * Same stack-to-section lookup as updateSectionLength, but sets the allowed lengths. It has no
	 * effect when the bin name is not found.
	 */
	protected void updateLengthAllowed(YardBinModel inYardBinModel, String inBinName, SectionLengthsAllowedEnum inLengthsAllowedEnum) {
		AbstractBin bin = inYardBinModel.findDescendantBinFromInternalSlotString(inBinName,null);
		if(bin != null){
			YardStack stack = YardStack.downcast(bin);
			YardSection section =  (YardSection) _hibernateApi.downcast(stack.getAbnParentBin(),YardSection.class);
			section.updateLengthsAllowed(inLengthsAllowedEnum);

		}
	}

	/**
	 * Sets the tank rail type on the container that is the unit's primary equipment and saves it
	 * through _hibernateApi.update.
	 */
	protected void updateTankRailType(Serializable inUfvGKey, TankRailTypeEnum inTankRailType) {
		UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inUfvGKey);
		Equipment eq = ufv.getUfvUnit().getPrimaryEq();
		Container ctr = Container.resolveCtrFromEq(eq);
		ctr.setFieldValue(ArgoRefField.EQ_TANK_RAILS, inTankRailType);
		_hibernateApi.update(ctr);
	}


	/**
	 * Returns true if any violation in the chain carries the key. For example, with chain A -> B
	 * -> C and a key matching C, the loop checks A and B, stops on C because C has no successor,
	 * and the final check matches C. A single violation is checked only after the loop. A null
	 * chain gives false.
	 */
	protected boolean hasMessage(BizViolation inViolationChain, PropertyKey inMessageKey) {
		if (inViolationChain == null) {
			return false;
		}
		// walk the violation chain until the message key is found or the last violation is reached
		boolean hasViolation = false;
		BizViolation violation = inViolationChain;
		// The loop skips the last violation, since it exits when getNextViolation is null. The
		// check after the loop covers it.
		while (!hasViolation && violation.getNextViolation() != null) {
			hasViolation = inMessageKey.equals(violation.getMessageKey());
			violation = violation.getNextViolation();
		}
		if (!hasViolation) {
			hasViolation = inMessageKey.equals(violation.getMessageKey());
		}

		return hasViolation;
	}

	/**
	 * Creates one yard-state (S40_YARD) unit per slot with ids from CTR_ID_DIGITS in steps of 10.
	 * Every call starts again from the first id.
	 */
	protected void occupySlots(String[] inSlots, String inEqType) {
		Long idDigit = CTR_ID_DIGITS;
		for (String slot : inSlots) {
			idDigit = idDigit + 10;
			makeUfv(CTR_ID_PREFIX + idDigit, inEqType, UfvTransitStateEnum.S40_YARD, slot);
		}
	}

	/**
	 * Purges the first inNumOfCtrs generated ids, which are the ids used by occupySlots with that
	 * many slots.
	 */
	protected void clearPerformanceTestContainers(int inNumOfCtrs) {
		Long idDigit = CTR_ID_DIGITS;
		for(int count = 1; count <= inNumOfCtrs; count++) {
			idDigit = idDigit + 10;
			purgeUnitsByEqId(CTR_ID_PREFIX + idDigit);
		}
	}

	/**
	 * Needs an open session with a thread yard, because the yard visit is taken for
	 * ContextHelper.getThreadYard(). The instruction goes on the default work queue.
	 */
	protected void createWorkInstruction(Serializable inUfvGkey, String inSlotName, WiMoveKindEnum inMoveKind, WiMoveStageEnum inMoveStage) {
		WorkQueue wq = findOrCreateDefaultWorkQueue();
		UnitFacilityVisit ufv = (UnitFacilityVisit)_hibernateApi.load(UnitFacilityVisit.class, inUfvGkey);
		UnitYardVisit uyv = ufv.getUyvForYard(ContextHelper.getThreadYard());
		InventoryTestUtils.createWorkInstruction(uyv, wq, inMoveKind, inMoveStage, inSlotName);
	}

	protected WorkQueue findOrCreateDefaultWorkQueue() {
		return InventoryTestUtils.findOrCreateWorkQueue(DEFAULT_WORK_QUEUE, WqTypeEnum.YARD);
	}

	/**
	 * Request for a bare stack position and tier with no unit. It is appended to the caller's fact
	 * list and returned so its outcome can be asserted after validation.
	 */
	protected StowValidationRequest createAndAddReqToFacts(final List<StowValidationRequest> inOutFacts, final Serializable inStackBinGkey, final Long inTier) {
		StowValidationRequest request = new StowValidationRequest(inStackBinGkey, inTier);
		inOutFacts.add(request);
		return request;
	}

	/**
	 * Same as the position-only overload, but the request also names the unit to be placed.
	 */
	protected StowValidationRequest createAndAddReqToFacts(final List<StowValidationRequest> inOutFacts, final Serializable inUfvGKey, final Serializable inStackBinGkey, final Long inTier) {
		StowValidationRequest request = new StowValidationRequest(inUfvGKey, inStackBinGkey, inTier);
		inOutFacts.add(request);
		return request;
	}

	/**
	 * Resolves the yard's bin model through a fresh load of the Yard, so it needs an open session.
	 */
	protected YardBinModel getYardModel(YardTestScope inYardTestScope) {
		Yard yard = (Yard)_hibernateApi.load(Yard.class, inYardTestScope.getYrdGkey());
		return YardBinModel.downcast(yard.getYrdBinModel());
	}

	@Nullable
	protected AbstractBin getYardBinFromBinName (String inBinName) {
		// A null name gives null. Otherwise the name is trimmed and resolved in the
		// STOWAGE_CONTAINERS bin context under the thread yard's bin model. The result is null
		// when there is no thread yard, no bin model or no match.
		if(inBinName == null) {
			return null;
		}
		BinContext yardStowContext = BinContext.findBinContext("STOWAGE_CONTAINERS");
		Yard yrd = ContextHelper.getThreadYard();
		AbstractBin ybm = yrd == null ? null : yrd.getYrdBinModel();
		return ybm == null ? null : ybm.findDescendantBinFromInternalSlotString(inBinName.trim(), yardStowContext );
	}


	/**
	 * Checks a request that has already been evaluated: it must be suitable and carry no violation
	 * chain.
	 */
	protected void assertPlacementAllowed(final String inDescription, final StowValidationRequest inRequest) {
		assertTrue(inDescription, inRequest.isPositionSuitable());
		assertNull(inDescription, inRequest.getViolationsChain());
		LOGGER.debug("assertPlacementAllowed (" + inRequest.getUnitEquipId() + " in " +  inRequest.getSvrPosSlotWithTier() + ") : " + inDescription);
	}


	protected void assertPlacementAllowed(String inDescription, UnitFacilityVisit inUfv, String inPosSlotWithTier, TimeFrame inTimeFrame) {
		// Validates directly through the shared validator, and a null violation means the
		// placement is allowed.
		BizViolation violation = _yardStowValidator.validateYardStow(inUfv, inPosSlotWithTier, inTimeFrame);
		assertNull(inDescription, violation);
		LOGGER.debug("assertPlacementAllowed (" + inUfv.getPrimaryEqId() + " in " + inPosSlotWithTier + ") : " + inDescription);
	}

	/**
	 * The request must be unsuitable, and the expected key must appear somewhere in its violation
	 * chain, not only at its head.
	 */
	protected void assertPlacementDisallowed(final String inDescription, final StowValidationRequest inRequest, final PropertyKey inExpectedViolationPropertyKey) {
		assertFalse(inDescription, inRequest.isPositionSuitable());
		assertTrue(inDescription, hasMessage(inRequest.getViolationsChain(), inExpectedViolationPropertyKey));
		LOGGER.debug("assertPlacementDisallowed (" + inRequest.getUnitEquipId() + " in " + inRequest.getSvrPosSlotWithTier() + ") : " + inDescription + ", violation " + inExpectedViolationPropertyKey.getKey());
	}

	protected void assertPlacementDisallowed(final String inDescription, final UnitFacilityVisit inUfv, final String inPosSlotWithTier, final TimeFrame inTimeFrame, final PropertyKey inExpectedViolationPropertyKey) {
		BizViolation violation = _yardStowValidator.validateYardStow(inUfv, inPosSlotWithTier, inTimeFrame);
		// A null result makes hasMessage return false, so an allowed placement also fails this
		// assertion.
		assertTrue(inDescription, hasMessage(violation, inExpectedViolationPropertyKey));
		LOGGER.debug("assertPlacementDisallowed (" + inUfv.getPrimaryEqId() + " in " + inPosSlotWithTier + ") : " + inDescription + ", violation " + inExpectedViolationPropertyKey.getKey());
	}

	/**
	 * Asserts the request was refused for some reason other than the listed keys. With no keys
	 * passed, only unsuitability is checked.
	 */
	protected void assertPlacementDisallowedWDiffViolation(final String inDescription,
														   final StowValidationRequest inRequest,
														   final PropertyKey ... inNotExpectedViolationPropertyKeys) {
		assertFalse(inDescription, inRequest.isPositionSuitable());
		for (PropertyKey propertyKey : inNotExpectedViolationPropertyKeys) {
			assertTrue(inDescription + " : " + propertyKey.getKey(), !hasMessage(inRequest.getViolationsChain(), propertyKey));
		}
		LOGGER.debug("assertPlacementDisallowedWDiffViolation (" + inRequest.getUnitEquipId() + " in " + inRequest.getSvrPosSlotWithTier() + ") : " + inDescription + ", NO violation(-s) " + Arrays.toString(inNotExpectedViolationPropertyKeys));
	}


	protected void assertPlacementDisallowedWDiffViolation(String inDescription, UnitFacilityVisit inUfv, String inPosSlotWithTier, TimeFrame inTimeFrame, final PropertyKey ... inNotExpectedViolationPropertyKeys) {
		BizViolation violation = _yardStowValidator.validateYardStow(inUfv, inPosSlotWithTier, inTimeFrame);
		// Needed because hasMessage returns false for null, so without it an allowed placement
		// would pass the key checks below.
		assertNotNull(inDescription, violation);
		for (PropertyKey propertyKey : inNotExpectedViolationPropertyKeys) {
			assertTrue(inDescription + " : " + propertyKey.getKey(),
					!hasMessage(violation, propertyKey));
		}
		LOGGER.debug("assertPlacementDisallowedWDiffViolation: (" + inUfv.getPrimaryEqId() + " in " + inPosSlotWithTier + ") : " + inDescription + ", NO violation(-s) " + Arrays.toString(inNotExpectedViolationPropertyKeys));
	}




}
