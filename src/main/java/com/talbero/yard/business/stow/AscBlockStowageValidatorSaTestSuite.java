/*
 * Runs integration tests for the two ASC block stow validators. Each test builds a small ASC yard
 * through a fresh TestData and validates one stow request for a unit into the slot it already
 * occupies, expecting no error. It then dispatches a planned yard move and validates the same
 * request again, expecting an error. The planned move targets either the test unit's own slot or a
 * different slot, and the 45ft variant upgrades the planned unit to a 45ft equipment type with
 * partial overhang enabled.
 */
package com.talbero.yard.business.stow;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CheKindEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.business.xps.model.ChePool;
import com.talbero.argo.business.xps.model.WorkAssignment;
import com.talbero.argo.portal.context.ArgoUserContextProvider;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.WqTypeEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.yard.YardConfig;
import com.talbero.yard.YardField;
import com.talbero.yard.business.YardTestUtils;
import com.talbero.yard.business.YardUtils;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.YardTestScope;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import junit.framework.Assert;

import org.jetbrains.annotations.NotNull;

public class AscBlockStowageValidatorSaTestSuite extends YardStowValidatorTestCase {

	/**
	 * Each test appends its own suffix ("-", "+", "+45"), so the three tests use distinct yard
	 * ids.
	 */
	private static final String YARD_ID = "86506";
	private static final String STOW_BLOCK_CODE = "01AS";
	private static final String TZ_BLOCK_CODE = "01WS";
	/**
	 * Length given to the 4500 equipment type in the 45ft case: 45 ft × 304.8 mm = 13716 mm.
	 */
	private static final int MM_45FT = 13716;


	public AscBlockStowageValidatorSaTestSuite(String inSuiteName) {
		super(inSuiteName);
	}

	public void testValidatorWithoutOverhangeeStacks() {
		// With the overhang flag off, the planned move targets the test unit's own slot, and the
		// no-check validator is used.
		TestData data = new TestData(YARD_ID + "-", false, false);
		executeTest(data, false);
	}

	public void testValidatorWithOverhangeeStacks() {
		// Here the planned move targets PLANNED_POS_SLOT rather than the test unit's slot, and the
		// overhang-checking validator is expected to report it once dispatched.
		TestData data = new TestData(YARD_ID + "+", true, false);
		executeTest(data, true);
	}

	public void testValidatorWithOverhangeeStacksPlanned45() {
		// Same as above, but with both units in the 45ft slots and the planned unit upgraded to a
		// 45ft type.
		TestData data = new TestData(YARD_ID + "+45", true, true);
		executeTest(data, true);
	}

	/**
	 * Works in two passes. The first validation must leave the request error-free, and after
	 * dispatchMove the second validation of the same list must mark it with an error.
	 */
	private void executeTest(final TestData inData, final boolean inNeedTestOverhangeeStacks) {
		try {
			startHibernateWithUser(inData.getUserContext());
			Long yardKey = (Long) ContextHelper.getYardKey(inData.getUserContext());
			YardTestUtils.rebuildLivePositionableCacheForYard(yardKey);
			StowValidationRequest request = createStowValidationRequest(inData);
			// The same request object goes through both passes, so the final assertion reads what
			// the second pass added to it.
			List<StowValidationRequest> requestList = Collections.singletonList(request);
			IYardStowValidator validator = inNeedTestOverhangeeStacks ? new AscBlockStowageValidatorCheckOverhangees() : new AscBlockStowageValidatorNoCheckOverhangees();
			validator.validateContainerAndPositionSuitability(requestList, TimeFrame.CURRENT);
			assertFalse(request.hasError());
			// Only the dispatch changes between the two passes, so it is what the second assertion
			// depends on.
			dispatchMove(inData);
			validator.validateContainerAndPositionSuitability(requestList, TimeFrame.CURRENT);
			assertTrue(request.hasError());

		} catch (final BizViolation inBizViolation) {
			fail(inBizViolation.getMessage());
		} finally {
			inData.purgeUsedUnits();
			endHibernate();
		}
	}

	/**
	 * The bin gkey and tier come from the unit's last known position, so the stow being validated
	 * is into the slot the unit already occupies.
	 */
	@NotNull
	private StowValidationRequest createStowValidationRequest(final TestData inData) throws BizViolation {
		Serializable ufvGkey = inData.getTestUfvGkey();
		UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
		LocPosition ufvPosition = ufv.getUfvLastKnownPosition();
		Serializable binGkey = ufvPosition.getPosBin().getAbnGkey();
		Long tier = ufvPosition.getPosTier();
		return new StowValidationRequest(ufvGkey, binGkey, tier);
	}

	/**
	 * Dispatches the planned WI by assigning it to a work assignment of the test ASC and flushing.
	 *
	 * @param inData Created test data with a planned WI
	 */
	private void dispatchMove(final TestData inData) {
		Che asc = Che.hydrate(inData.getCheGkey());
		WorkAssignment wa = WorkAssignment.create(asc);
		WorkInstruction wi = WorkInstruction.hydrate(inData.getPlannedWiGkey());
		// The instruction is marked dispatched and tied to a new work assignment of the test ASC.
		wi.updateWiEcStateDispatch(true);
		wi.updateWiCheWorkAssignment(wa);
		// Flushing writes both changes before the second validation pass runs.
		HibernateApi.getInstance().flush();
	}

	/**
	 * Holds the gkeys and user context produced during setup. The constructor chooses between the
	 * 20ft and 45ft slot and container constants by _isPlannedUfv45.
	 */
	private class TestData{
		public static final String TEST_CNTR_SLOT = "010601.1";
		public static final String TEST_45_CNTR_SLOT = "010802.1";
		public static final String TEST_CNTR_ID = "TEST1234567";
		public static final String TEST_45_CNTR_ID = "TEST1234599";
		public static final String PLANNED_CNTR_ID = "PLAN1234567";
		public static final String PLANNED_45_CNTR_ID = "PLAN1234599";
		/**
		 * Starting slots of the planned unit, from which its work instruction moves it.
		 */
		public static final String CURRENT_POS_SLOT = "010201.1";
		public static final String CURRENT_45_POS_SLOT = "010202.1";
		public static final String PLANNED_POS_SLOT = "010401.1";
		public static final String PLANNED_45_POS_SLOT = "010402.1";
		public static final String WQ_NAME = "YARD";
		public static final String POOL_NAME = "ASC";
		public static final String CHE_SHORT_NAME = "ASC1";
		private UserContext _userContext;
		private Serializable _plannedWiGkey;
		private Serializable _testUfvGkey;
		private String _testSlot;
		private Serializable _cheGkey;
		private boolean _isPlannedUfv45;
		private boolean _checkOverhangees;

		/**
		 * Creates test data: a simple ASC yard model with stow and transfer zone blocks,
		 * a test unit in the yard, a unit in the yard with a planned yard move
		 * and an ASC in a pool.
		 *
		 * @param inYardId yardId to look for a yard and create a def block with ASC
		 * @param inCheckOverhangees if true, the move is planned to an overhangee slot, otherwise to the test unit's slot
		 * @param inIsPlannedUfv45 boolean flag to define whether the planned unit is a 45ft one
		 */
		TestData(final String inYardId, boolean inCheckOverhangees, boolean inIsPlannedUfv45) {
			// Both flags must be set before the create methods run, because those methods read
			// them.
			_isPlannedUfv45 = inIsPlannedUfv45;
			_checkOverhangees = inCheckOverhangees;
			String testCntrId = _isPlannedUfv45 ? TEST_45_CNTR_ID : TEST_CNTR_ID;
			String plannedCntrId = _isPlannedUfv45 ? PLANNED_45_CNTR_ID : PLANNED_CNTR_ID;
			YardTestScope yts = setupSimpleAscYardModel(inYardId, new String[]{testCntrId, plannedCntrId}, STOW_BLOCK_CODE, TZ_BLOCK_CODE);
			ArgoUserContextProvider contextProvider =
					(ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
			_userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());
			// Setup runs in its own Hibernate session as the yard's system user, and the session
			// ends at the close of the constructor.
			startHibernateWithUser(_userContext);
			setupYardProperties();
			ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
			try {
				createPlannedMove();
				createTestUnit();
				createChe();
			} catch (final BizViolation inBizViolation) {
				Assert.fail(inBizViolation.getMessage());
			}
			endHibernate();
		}

		/**
		 * Purges all four container ids in either variant, so units left by either the 20ft or the
		 * 45ft setup are removed.
		 */
		void purgeUsedUnits() {
			startHibernateWithUser(_userContext);
			InventoryTestUtils.purgeUnitsByEqId(TEST_CNTR_ID);
			InventoryTestUtils.purgeUnitsByEqId(TEST_45_CNTR_ID);
			InventoryTestUtils.purgeUnitsByEqId(PLANNED_CNTR_ID);
			InventoryTestUtils.purgeUnitsByEqId(PLANNED_45_CNTR_ID);
			endHibernate();
		}

		private void createChe() {
			ChePool chePool = ArgoTestUtil.findOrCreateChePool(POOL_NAME);
			Che che = ArgoTestUtil.findOrCreateChe(CHE_SHORT_NAME, CheKindEnum.ASC, chePool, null);
			// Only the gkey is kept, and dispatchMove hydrates the Che again in the test's
			// session.
			_cheGkey = che.getCheGkey();
		}

		private void createTestUnit() throws BizViolation {
			String cntrSlot = _isPlannedUfv45 ? TEST_45_CNTR_SLOT : TEST_CNTR_SLOT;
			String cntrId = _isPlannedUfv45 ? TEST_45_CNTR_ID : TEST_CNTR_ID;
			// The test unit is placed in the yard at cntrSlot, and its ufv gkey becomes the
			// subject of the stow request.
			UnitFacilityVisit testUfv = InventoryTestUtils.makeUfv(cntrId,
				UfvTransitStateEnum.S40_YARD, CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
				CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()), cntrSlot);
			Container.findOrCreateContainer(cntrId, "2200", DataSourceEnum.TESTING);
			_testUfvGkey = testUfv.getUfvGkey();

		}


		private void createPlannedMove() throws BizViolation {
			String curPosSlot = _isPlannedUfv45 ? CURRENT_45_POS_SLOT : CURRENT_POS_SLOT;
			String cntrId = _isPlannedUfv45 ? PLANNED_45_CNTR_ID : PLANNED_CNTR_ID;
			UnitFacilityVisit plannedUfv = InventoryTestUtils.makeUfv(cntrId,
				UfvTransitStateEnum.S40_YARD, CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
				CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()), curPosSlot);
			// In the 45ft variant, the 4500 type gets its length and is flushed before the unit's
			// primary equipment is upgraded to it.
			if (_isPlannedUfv45) {
				EquipType equipType = EquipType.findOrCreateEquipType("4500");
				equipType.setLengthMm(MM_45FT);
				_hibernateApi.flush();
				plannedUfv.getUfvUnit().getPrimaryEq().upgradeEqType("4500", DataSourceEnum.TESTING);
			}

			UnitYardVisit plannedUyv = plannedUfv.getUyvForYard(ContextHelper.getThreadYard());
			WorkQueue wq = InventoryTestUtils.findOrCreateWorkQueue(WQ_NAME, WqTypeEnum.YARD, true);
			String cntrSlot = _isPlannedUfv45 ? TEST_45_CNTR_SLOT : TEST_CNTR_SLOT;
			// With _checkOverhangees false the target is the test unit's slot (010601.1, or
			// 010802.1 for 45ft). With it true the target is 010401.1, or 010402.1 when
			// _isPlannedUfv45 is set.
			String plannedPosSlot = _checkOverhangees ? _isPlannedUfv45 ? PLANNED_45_POS_SLOT : PLANNED_POS_SLOT : cntrSlot;
			// The instruction is created at stage PLANNED, and dispatchMove later turns it into a
			// dispatched move.
			WorkInstruction wi = InventoryTestUtils.createWorkInstruction(plannedUyv, wq, WiMoveKindEnum.YardMove, WiMoveStageEnum.PLANNED, plannedPosSlot);
			_plannedWiGkey = wi.getWiGkey();
		}


		/**
		 * Sets STKBLK40S_EXTEND_ASCENDING on the stow block. It then clears
		 * ALLOW_PARTIAL_OVERHANG_45 and persists it as true at global level, and both asserts stop
		 * setup if a value did not take effect.
		 */
		private void setupYardProperties() {
			StackBlock ascBlock = YardTestUtils.findOrCreateStackBlock(STOW_BLOCK_CODE, getDefaultAscBlockFieldChanges());
			ascBlock.setFieldValue(YardField.STKBLK40S_EXTEND_ASCENDING, true);
			Assert.assertEquals(true, ascBlock.getFieldValue(YardField.STKBLK40S_EXTEND_ASCENDING));
			ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
			cp.clearConfigSetting(ContextHelper.getThreadUserContext(), YardConfig.ALLOW_PARTIAL_OVERHANG_45);
			cp.persistConfigSetting(ContextHelper.getThreadUserContext(), YardConfig.ALLOW_PARTIAL_OVERHANG_45, true, ScopeCoordinates.GLOBAL_LEVEL, null);
			Assert.assertTrue(YardUtils.yardRespectsPartialOverhang());
		}

		public UserContext getUserContext() {
			return _userContext;
		}

		public Serializable getPlannedWiGkey() {
			return _plannedWiGkey;
		}

		public Serializable getTestUfvGkey() {
			return _testUfvGkey;
		}

		public Serializable getCheGkey() {
			return _cheGkey;
		}
	}

}
