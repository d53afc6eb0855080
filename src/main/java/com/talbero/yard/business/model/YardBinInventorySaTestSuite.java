package com.talbero.yard.business.model;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.portal.context.ArgoUserContextProvider;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.metafields.entity.EntityId;
import com.talbero.framework.metafields.entity.EntityIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.JoinType;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.WqTypeEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.atoms.BinNameTypeEnum;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinContext;
import com.talbero.spatial.business.model.Position;
import com.talbero.spatial.util.GeoPoint;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.yard.business.YardBinInventoryQueryManager;
import com.talbero.yard.business.api.ISpatialPositionablesFinder;
import com.talbero.yard.business.api.IYardInventoryFinder;
import com.talbero.yard.business.api.YardCompoundField;
import com.talbero.yard.portal.IYardBizFacade;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.jetbrains.annotations.NotNull;

/**
 * Tests for finding and synchronizing yard inventory (UFVs and WIs) by yard bins.
 */

public class YardBinInventorySaTestSuite extends AbstractInventoryTestCase {

	/**
	 * @param inS
	 */
	public YardBinInventorySaTestSuite(String inS) {
		super(inS);
	}

	/**
	 * Test suite creator method for this test case.
	 * @return TestSuite
	 */
	public static Test suite() {
		return new TestSuite(YardBinInventorySaTestSuite.class);
	}

	protected final Logger logger = Logger.getLogger(this.getClass().getName());

	private static final String YARD_CNTR_PREFIX = "PJIU";
	private static final String YARD_CNTR_1_ID = YARD_CNTR_PREFIX + "000001";
	private static final String YARD_CNTR_2_ID = YARD_CNTR_PREFIX + "000002";
	private static final String YARD_CNTR_3_ID = YARD_CNTR_PREFIX + "000003";
	private static final String YARD_CNTR_4_ID = YARD_CNTR_PREFIX + "000004";
	private static final String YARD_CNTR_5_ID = YARD_CNTR_PREFIX + "000005";
	private static final String YARD_CNTR_6_ID = YARD_CNTR_PREFIX + "000006";
	private static final String YARD_CNTR_7_ID = YARD_CNTR_PREFIX + "000007";
	private static final String YARD_CNTR_8_ID = YARD_CNTR_PREFIX + "000008";
	private static final String YARD_CNTR_9_ID = YARD_CNTR_PREFIX + "000009";
	private static final String OTHER_STACK_NAME = "E01B";
	private static final String SAME_STACK_NAME = "F01B";
	private static final String ADJACENT_STACK_NAME = "F02B";
	private static final String SAME_BLOCK_NAME = "F";
	private static final String ALT_BLOCK_NAME = "E";

	private long _ufv1Gkey;
	private long _ufv2Gkey;
	private long _ufv3Gkey;
	private long _ufv4Gkey;
	private long _ufv5Gkey;
	private long _ufv6Gkey;
	private long _ufv7Gkey;
	private long _ufv8Gkey;
	private long _ufv9Gkey;
	private Serializable _wiGkey;

	private BaseYardTestCase _byt;

	/*
 	 * (non-Javadoc)
 	 * @see junit.framework.TestCase#setUp()
 	 */
	protected void setUp() throws Exception {
		super.setUp();

		_byt = new BaseYardTestCase(getName());
		startHibernateAtYard1111();
		Yard yard = getYrd1111();

		String yardId = yard.getYrdId();
		AbstractBin yardModel = yard.getYrdBinModel();
		boolean stackPolygonFound = false;
		// check whether yard model has already been set up and whether stack polygons have been set
		String sampleStackName = OTHER_STACK_NAME;
		// The check loads stack E01B; if it has a polygon, the fake polygons are taken to exist
		// already and setup is skipped. setupOneUfv needs a bin polygon to set its anchor.
		YardStack testStack = (YardStack)HibernateApi.getInstance().downcast(yardModel.findDescendantBinFromInternalSlotString(
				sampleStackName, null), YardStack.class);
		stackPolygonFound = (testStack != null && testStack.getAbnPolygon() != null);
		endHibernate();

		// The polygons are created in a session of their own, after the check's session has ended.
		if (!stackPolygonFound) {
			startHibernateAtYard1111();
			// Create fake polygons for the yard's bins
			YardBinTestUtils.setupFakeBinPolygons(getTestUserContextAtFcy111(), null, yardId);
			endHibernate();
		}
	}

	/**
 	 * (non-Javadoc)
 	 * @see junit.framework.TestCase#tearDown()
 	 */
	protected void tearDown() throws Exception {
		super.tearDown();

		_byt = null;

	} // tearDown

	/**
	 * Covers the scenario where we look for all UFVs in a whole yard bin model and expect to find
	 * results.
	 */
	public void testFindAllUfvsInYardModel() {

		startHibernateAtYard1111();
		Yard yard = ContextHelper.getThreadYard();    

		setupSameStackCntrs(yard);
		setupInexactBlockPosCntrs(yard);

		// now we have UFVs we can use for findUfvsInYardModel.
		AbstractBin yardModel = yard.getYrdBinModel();
		List<UnitFacilityVisit> ufvs = findUfvsListForYardBin(yardModel);
		assertTrue(ufvs != null && !ufvs.isEmpty());
		assertTrue(listContainsUfvByKey(ufvs, _ufv1Gkey));
		assertTrue(listContainsUfvByKey(ufvs, _ufv3Gkey));

		logger.info("testFindAllUfvsInYardModel: ufv keys found:");
		logUnitIdsForUfvs(ufvs);

		List<Serializable> ufvKeys = getYardInventoryFinder().findUfvKeysListForYardBin(yardModel);
		assertTrue(ufvKeys != null && !ufvKeys.isEmpty());
		endHibernate();
	} // testFindAllUfvsInYardModel

	/**
	 * Covers the scenario where we look for all UFVs in a block and these are FOUND.
	 */
	public void testFindAllUfvsInYardBlock() {
		startHibernateAtYard1111();
		Yard yard = ContextHelper.getThreadYard();

		setupSameStackCntrs(yard);
		setupInexactBlockPosCntrs(yard);

		// now find block F
		AbstractBin yardModel = yard.getYrdBinModel();
		// Block F contains stack F01B, so UFV 1 placed at F01B.2 is expected.
		AbstractBin yardBlock = yardModel.findDescendantBinFromInternalSlotString("F", null);
		assertNotNull(yardBlock);

		List<UnitFacilityVisit> ufvs = findUfvsListForYardBin(yardBlock);
		assertTrue(ufvs != null && !ufvs.isEmpty());
		assertTrue(listContainsUfvByKey(ufvs, _ufv1Gkey));

		logger.info("testFindAllUfvsInYardBlock: ufv key found:");
		logUnitIdsForUfvs(ufvs);
		endHibernate();
	} // testFindAllUfvsInYardBlock

	/**
	 * Covers the scenario where we look for all UFVs in a stack and they are FOUND.
	 */
	public void testFindAllUfvsInYardStacks() {

		startHibernateAtYard1111();
		Yard yard = ContextHelper.getThreadYard();

		setupSameStackCntrs(yard);
		setupInexactBlockPosCntrs(yard);

		// now find the UFVs positioned at stack level
		AbstractBin yardModel = yard.getYrdBinModel();
		// Level 4 selects stack bins, so UFV 3, placed only at block E, must not appear.
		List<UnitFacilityVisit> ufvs = findUfvsListForYardBin(yardModel, 4, 4);
		assertTrue(ufvs != null && !ufvs.isEmpty());
		assertTrue(listContainsUfvByKey(ufvs, _ufv1Gkey));
		assertTrue(!listContainsUfvByKey(ufvs, _ufv3Gkey));

		logger.info("testFindAllUfvsInYardStacks: ufv keys found:");
		logUnitIdsForUfvs(ufvs);
		endHibernate();
	} // testFindAllUfvsInYardStacks

	/**
	 * Tests that UFV positions still resolve to bins after the block's label scheme has been changed.
	 */
	public void testResolveBinForDifferentSchemes() {

		startHibernateAtYard1111();
		Yard yard = ContextHelper.getThreadYard();

		setupSameStackCntrs(yard);

		AbstractBin yardModel = yard.getYrdBinModel();
		BinContext bc = BinContext.findBinContext("STOWAGE_CONTAINERS");
		YardStack yardStack = (YardStack)HibernateApi.getInstance().downcast(yardModel.findDescendantBinFromInternalSlotString(
				"F01B", bc), YardStack.class);
		assertNotNull(yardStack);
		StackBlock stackBlock = (StackBlock)HibernateApi.getInstance().downcast(yardStack.getAbnParentBin().getAbnParentBin(),
																			StackBlock.class);

		String saveLabelScheme = stackBlock.getAyblkLabelSchemeHost();
		String saveBinName = yardStack.getAbnName();

		// First get the block, row, columns from the original name
		PositionLabelScheme oldPls = new PositionLabelScheme(saveLabelScheme);
		String blockStr = oldPls.getBlockStringFromSlotString(saveBinName);
		String rowStr = oldPls.getRowStringFromSlotString(saveBinName);
		String colStr = oldPls.getColumnStringFromSlotString(saveBinName);
		String newLabelSchemeStr = "B2R2-C2";

		stackBlock.setAyblkLabelSchemeHost(newLabelSchemeStr);
		// The new name is computed after the block's scheme has been changed, so it follows
		// "B2R2-C2".
		String newBinName = yardStack.computeInternalBinName(BinNameTypeEnum.STANDARD);
		yardStack.updateName(newBinName);

		// Correct each UFV to its position under the new label scheme and check that a bin was resolved
		List<UnitFacilityVisit> ufvs = findUfvsListForYardBin(yardStack, 4, 4);
		for (UnitFacilityVisit ufv : ufvs) {
			Position pos = ufv.getUfvLastKnownPosition();
			Long tier = pos.getPosTier();
			PositionLabelScheme newPls = new PositionLabelScheme(newLabelSchemeStr);
			// The position string is built from the old block, row and column under the new
			// scheme, with the tier appended after a dot.
			String newPosStr = newPls.getFormattedYardPosition("", blockStr, rowStr, colStr, "") + "." + tier;
			LocPosition newPos = LocPosition.resolvePosition(yard.getYrdFacility(), LocTypeEnum.YARD, yard.getLocId(),
					newPosStr, null, ufv.getBasicLength());
			// A failed correction is only logged; the assertion that follows still requires the
			// position to have a bin.
			try {
				ufv.correctPosition(newPos, true);
			} catch (BizViolation inBizViolation) {
				logger.severe(inBizViolation.getMessage());
			}
			assertNotNull(ufv.getUfvLastKnownPosition().getPosBin());
		}

		// ok, restore original label scheme and bin name
		stackBlock.setAyblkLabelSchemeHost(saveLabelScheme);
		yardStack.updateName(saveBinName);
		endHibernate();
	} // testResolveBinForDifferentSchemes

	/**
	 * Tests YardInventoryFinder.findUfvsListForYardStackOrderedByTier() by getting the results of the ufvs List
	 * passed the hard-coded slot F01B.1 representing PJIU000002.
	 */
	public void testFindAllUfvsInYardStackOrderByTier() {
		startHibernateAtYard1111();
		Yard yard = ContextHelper.getThreadYard();

		setupSameStackCntrs(yard);

		AbstractBin yardModel = yard.getYrdBinModel();
		AbstractBin yardStackAbn = yardModel.findDescendantBinFromInternalSlotString("F01B", null);
		YardStack yardStack = (YardStack) HibernateApi.getInstance().downcast(yardStackAbn, YardStack.class);
		assertNotNull(yardStack);

		List<UnitFacilityVisit> ufvs = getYardInventoryFinder().findUfvsListForYardStackOrderedByTier(yardStack);
		// F01B.1 holds PJIU000002 and F01B.2 holds PJIU000001, so the ascending tier order puts
		// container 2 first.
		assertEquals(YARD_CNTR_2_ID, ufvs.get(0).getUfvUnit().getUnitId());

		logger.info(YARD_CNTR_2_ID + " is container in tier 1 of F01B");
		endHibernate();
	} // testFindAllUfvsInYardStackOrderByTier

	private IYardInventoryFinder getYardInventoryFinder() {
		return ((IYardInventoryFinder)Roastery.getBean("yardInventoryFinder"));
	}

	/**
	 * Tests that if WI position bins and UFV.UFV_LAST_KNOWN_POSITION bins are synched with slot names
	 * if bins are out of sync with slot names.
	 */
	public void testSynchPosNamesOnUfvsWisWithBins() {
		final String origStackBlockName = "E";
		final String newStackBlockName = "Z";
		Serializable stackBlockGkey = null;

		// Restore the original block name in case it was left renamed.
		startHibernateAtYard1111();
		YardBinModel yardBinModel = (YardBinModel) HibernateApi.getInstance().downcast(
				getYrd1111().getYrdBinModel(), YardBinModel.class);
		StackBlock stackBlock = StackBlock.findStackBlock(yardBinModel, newStackBlockName);
		if (stackBlock != null) {
			// The gkey is kept because the cached descendant names can only be refreshed once the
			// session has ended.
			stackBlockGkey = stackBlock.getAbnGkey();	// used after endHibernate to clear the cache
			stackBlock.updateName(origStackBlockName);
		}
		endHibernate();
		if (stackBlockGkey != null) {
			AbstractBin.updateCachedBinNamesForDescendants(getAdminUserContextAtYrd1111(),
					stackBlockGkey, MessageCollectorFactory.createMessageCollector());
		}

		PersistenceTemplate pt = new PersistenceTemplate(getAdminUserContextAtYrd1111());
		MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				Yard yard = ContextHelper.getThreadYard();    
				setupSameStackCntrs(yard);
				setupOtherBlockStackCntrs(yard);
				createOneWi(yard);
			}
		});

		startHibernateAtYard1111();
		// refresh model
		YardBinModel yardBinModel1 = (YardBinModel) HibernateApi.getInstance().downcast(
				getYrd1111().getYrdBinModel(), YardBinModel.class);
		// This result is not used; the call only runs the WI query against the refreshed model.
		findWisListForYardBin(yardBinModel1);

		// get the UFV and the WI and remember their position names
		UnitFacilityVisit ufvE = (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, _ufv5Gkey);
		assertNotNull("ufvE is null", ufvE);
		WorkInstruction wiE = (WorkInstruction) HibernateApi.getInstance().load(WorkInstruction.class, _wiGkey);
		assertNotNull("wiE is null", wiE);
		String testUfvPosName = ufvE.getUfvLastKnownPosition().getPosName();
		String testWiPosName = wiE.getWiPosition().getPosName();
		Serializable ufvEGkey = ufvE.getUfvGkey();
		Serializable wiEGkey = wiE.getWiGkey();
		yardBinModel1.getAbnGkey();
		Serializable yardGkey = yardBinModel1.getYrdmdlOwningYard().getYrdGkey();

		endHibernate();

		// Before any rename, synchronising must leave the position names as they were; this is the
		// check made just below.
		YardBinInventoryQueryManager.synchSlotNamesOnUFVsAndWisWithBins(yardGkey);
		startHibernateAtYard1111();
		// refresh model
		UnitFacilityVisit ufvElocal = UnitFacilityVisit.hydrate(ufvEGkey);
		WorkInstruction wiElocal = (WorkInstruction) HibernateApi.getInstance().load(WorkInstruction.class, wiEGkey);
		assertTrue("ufvE's pos name does not equal testUfvPosName", testUfvPosName.equals(ufvElocal.getUfvLastKnownPosition().getPosName()));
		assertTrue("wiE's pos name does not equal testWiPosName", testWiPosName.equals(wiElocal.getWiPosition().getPosName()));

		// rename the block
		StackBlock stackBlock1 = StackBlock.findStackBlock(yardBinModel1, origStackBlockName);
		assertTrue("stackBlock = null before slot name tests", stackBlock1 != null);
		stackBlockGkey = stackBlock1.getAbnGkey();
		stackBlock1.updateName(newStackBlockName);

		// The session ends before the cache update, because updateCachedBinNamesForDescendants
		// runs with its own user context.
		endHibernate();		// clear cache
		AbstractBin.updateCachedBinNamesForDescendants(getAdminUserContextAtYrd1111(), stackBlockGkey, msg);

		YardBinInventoryQueryManager.synchSlotNamesOnUFVsAndWisWithBins(yardGkey);
		startHibernateAtYard1111();

		// refresh model
		YardBinModel yardBinModelLocal = (YardBinModel) HibernateApi.getInstance().downcast(
				getYrd1111().getYrdBinModel(), YardBinModel.class);
		UnitFacilityVisit ufvElocal1 = UnitFacilityVisit.hydrate(ufvEGkey);
		WorkInstruction wiElocal1 = (WorkInstruction) HibernateApi.getInstance().load(WorkInstruction.class, wiEGkey);
		// After block E is renamed to Z, the first character of each slot name must follow the new
		// block name, which shows the sync rewrote the slot from the bin.
		assertTrue("ufvE's slot name does not contain newStackBlockName", newStackBlockName.equals(
				ufvElocal1.getUfvLastKnownPosition().getPosSlot().substring(0, 1)));
		assertTrue("wiE's slot name does not contain newStackBlockName", newStackBlockName.equals(
				wiElocal1.getWiPosition().getPosSlot().substring(0, 1)));

		StackBlock stackBlock2 = StackBlock.findStackBlock(yardBinModelLocal, newStackBlockName);
		assertTrue("stackBlock = null after slot name tests", stackBlock2 != null);
		// The block is renamed back to E and synced once more, so later tests see the original
		// names.
		stackBlock2.updateName(origStackBlockName);
		stackBlockGkey = stackBlock2.getAbnGkey();

		endHibernate();		// clear cache
		AbstractBin.updateCachedBinNamesForDescendants(getAdminUserContextAtYrd1111(), stackBlockGkey,
				MessageCollectorFactory.createMessageCollector());

		YardBinInventoryQueryManager.synchSlotNamesOnUFVsAndWisWithBins(yardGkey);

		// Only the collector passed to the setup transaction and to the first cache update is
		// checked here; the collectors created elsewhere are never read.
		if (msg.containsMessage()) {
			fail(msg.getMessages().get(0).toString());
		}
	} // testSynchPosNamesOnUfvsWisWithBins

	/**
	 * Tests that bins on UFV and WI positions are set again from their slot names.
	 */
	public void testSetBinsOnAllUfvs() {
		startHibernateAtYard1111();
		Yard yard = ContextHelper.getThreadYard();
		Serializable yardGkey = yard.getYrdGkey();

		setupSameStackCntrs(yard);

		// createOneWi loads UFVs 1 and 2, so setupSameStackCntrs must run first. The WI is needed
		// because wis.get(0) below fails on an empty list.
		createOneWi(yard);			// at least one WI is needed
		// remove bins from all UFVs and WIs
		YardBinModel yardModel = (YardBinModel) HibernateApi.getInstance().downcast(yard.getYrdBinModel(), YardBinModel.class);
		List<UnitFacilityVisit> ufvs = findUfvsListForYardBin(yardModel);
		Serializable testUfvGkey = null;
		UnitFacilityVisit testUfv = null;
		for (UnitFacilityVisit ufv : ufvs) {
			LocPosition position = ufv.getUfvLastKnownPosition();
			position.setPosBin(null);
			// Assumes PJIU000001 lies under the model; if it did not, testUfv would stay null and
			// the assertion below would throw.
			if ("PJIU000001".equals(ufv.getUfvUnit().getUnitId())) {
				testUfvGkey = ufv.getUfvGkey();
				testUfv = ufv;
			}
		}
		List<WorkInstruction> wis = findWisListForYardBin(yardModel);
		for (WorkInstruction wi : wis) {
			LocPosition position = wi.getWiPosition();
			position.setPosBin(null);
		}
		// get one wi
		WorkInstruction testWi = wis.get(0);
		Serializable testWiGkey = testWi.getWiGkey();

		assertNull(testUfv.getUfvLastKnownPosition().getPosBin());
		assertNull(testWi.getWiPosition().getPosBin());

		// The cleared bins have to be committed by ending the session before the sync runs, or the
		// sync would not see the nulls.
		endHibernate();

		YardBinInventoryQueryManager.synchBinsOnUFVsAndWisWithSlotNames(getTestUserContextAtCpx11(), yardGkey);

		startHibernateAtYard1111();
		UnitFacilityVisit testUfvLocal = (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, testUfvGkey);
		WorkInstruction testWiLocal = (WorkInstruction) HibernateApi.getInstance().load(WorkInstruction.class, testWiGkey);
		assertNotNull(testUfvLocal.getUfvLastKnownPosition().getPosBin());
		assertNotNull(testWiLocal.getWiPosition().getPosBin());
		endHibernate();

		// now change the slot name on a UFV and see if we fix the bin
		String saveSlotName = null;
		startHibernateAtYard1111();
		UnitFacilityVisit testUfvLocal1 = (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, testUfvGkey);
		saveSlotName = testUfvLocal1.getUfvLastKnownPosition().getPosSlot();
		// Changing the slot name to a block-E stack should make the next sync move the bin to E04.
		testUfvLocal1.setFieldValue(UnitField.UFV_POS_SLOT, "E04.E3");

		endHibernate();
		YardBinInventoryQueryManager.synchBinsOnUFVsAndWisWithSlotNames(getTestUserContextAtCpx11(), yardGkey);
		startHibernateAtYard1111();
		YardBinModel yardModelLocal = (YardBinModel) HibernateApi.getInstance().downcast(yard.getYrdBinModel(), YardBinModel.class);
		AbstractBin bin = yardModelLocal.findDescendantBinFromInternalSlotString("E04", BinContext.findBinContext("STOWAGE_CONTAINERS"));
		UnitFacilityVisit testUfvLocal2 = (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, testUfvGkey);
		assertEquals(testUfvLocal2.getUfvLastKnownPosition().getPosBin(), bin);
		// The original slot is restored so the bin reverts on a later sync; no sync runs here, so
		// the bin stays on E04.
		testUfvLocal2.setFieldValue(UnitField.UFV_POS_SLOT, saveSlotName);
		endHibernate();
	} // testSetBinsOnAllUfvs

	/*
  	 *  Tests the aggregated equipment height of the UFVs in a yard stack.
  	 */
	public void testFindTotalHeightOfUfvsInYardStack() {

		startHibernateAtYard1111();
		Yard yard = ContextHelper.getThreadYard();

		setupSameStackCntrs(yard);

		// now find stack F01B
		AbstractBin yardModel = yard.getYrdBinModel();
		AbstractBin yardStack = yardModel.findDescendantBinFromInternalSlotString("F01B", null);

		// find the total height of the two UFVs we created on F01B.
		MetafieldId unitHeightMm = YardCompoundField.UE_EQUIPMENT_HEIGHT_MM;
		MetafieldId ufvHeightMm = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_UNIT, unitHeightMm);
		// This sums the equipment height of every UFV under the stack through the compound unit
		// field; the result is expected to be a Long.
		Long totalHeight = (Long) YardBinInventoryQueryManager.getUfvAggregateValueForBin(ufvHeightMm, yardStack);
		assertNotNull(totalHeight);
		// Two containers of the 2200 type from setupSameStackCntrs stand in F01B, so the sum is 2
		// x 2591 = 5182.
		final long HEIGHT_2X_2200_MM = 5182;		// combined height of two 2200-type containers
		assertEquals (totalHeight.longValue(), HEIGHT_2X_2200_MM);

		logger.info("Total height is " + totalHeight);
		endHibernate();
	} // testFindTotalHeightOfUfvsInYardStack

	/** 
	 * Test the ISpatialPositionablesFinder.findUfvsLocatedInBinsInPolygonCm() indexed spatial bin method on 
	 * the UFVs contained in the yard based on their lat, long, and heights, in containers, choosing
	 * the stack whose total container height is nearest to the given height.
	 */
	@SuppressWarnings("unchecked")
	public void testGetYardBinAndTierFromLatLongH() {		 
		PersistenceTemplate pt = new PersistenceTemplate(getAdminUserContextAtYrd1111());
		pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				Yard yard = ContextHelper.getThreadYard();
				setupSameStackCntrs(yard);
				setupAdjacentStackCntrs(yard);
				setupOtherBlockStackCntrs(yard);
				setupInexactBlockPosCntrs(yard);
			}
		});
		
		// see which stack near PT_LAT/PT_LONG has a total height closest to PT_Z_CM.
		startHibernateAtYard1111();
		Yard yard = ContextHelper.getThreadYard();
		final double PT_LAT = 37.834423;
		final double PT_LONG = -122.27215;
		final double PT_Z_CM = 5123;
		AbstractBin abm = yard.getYrdBinModel();
		YardBinModel yardBinModel = (YardBinModel) HibernateApi.getInstance().downcast(abm, YardBinModel.class);
		com.vividsolutions.jts.geom.Point yardXyzPoint = yardBinModel.getXYPointFromGeoPoint(new GeoPoint(PT_LAT, PT_LONG, PT_Z_CM ));
		
		// The query polygon is a 300-unit buffer around the converted point, so nearby stacks are
		// included along with the one under the point.
		final double OUTSET_VALUE_CM = 300;
		com.vividsolutions.jts.geom.Geometry buffer = yardXyzPoint.buffer(OUTSET_VALUE_CM);
		MetafieldIdList fieldList = new MetafieldIdList(new MetafieldId[] {
				UnitField.UNIT_ID, 
				UnitField.UNIT_PRIMARY_EQ_HEIGHT_MM,
				UnitField.UFV_LAST_KNOWN_POSITION
		});
		ISpatialPositionablesFinder spatialPositionablesFinder = (ISpatialPositionablesFinder) Roastery.getBean("spatialPositionablesFinder");
		List<IPositionable> ufvPositionables = spatialPositionablesFinder.findUfvsLocatedInBinsInPolygonCm(yard, buffer,
				TimeFrame.CURRENT, fieldList, null);
		Map<YardStack, Double> stackHeights = new HashMap<YardStack, Double>();
		for (IPositionable ufvPos : ufvPositionables) {
			ValueObject ufvVO = ufvPos.getValueObject();
			assertNotNull("testGetYardBinAndTierFromLatLongH(): ufvVO == null for " + ufvPos.toString(), ufvVO);
			LocPosition yardPosition =  (LocPosition)ufvVO.getFieldValue(UnitField.UFV_LAST_KNOWN_POSITION);
			if (yardPosition != null) {
				AbstractBin bin = yardPosition.getPosBin();
				// Only stack-level bins (level 4) are summed, so units placed with a block-only
				// slot by setupInexactBlockPosCntrs add nothing to any stack height.
				if (bin.getBinLevel() == 4) {
					YardStack yardStack = (YardStack)HibernateApi.getInstance().downcast(bin, YardStack.class);
					Double mapHeight = stackHeights.get(yardStack);
					String unitId = (String)ufvVO.getFieldValue(UnitField.UNIT_ID);
					assertNotNull("testGetYardBinAndTierFromLatLongH(): unitId == null for " + ufvPos, unitId);
					// Only units with the test prefix add to the sum, so other units in the same
					// stacks do not skew the heights.
					if (YARD_CNTR_PREFIX.equals(unitId.substring(0,4))) {
						Long eqHeight = (Long) ufvVO.getFieldValue(UnitField.UNIT_PRIMARY_EQ_HEIGHT_MM);
						assertNotNull("testGetYardBinAndTierFromLatLongH(): eqHeight == null for " + ufvPos, eqHeight);
						// The first unit in a stack starts its total and each later unit is added,
						// giving per-stack sums such as about 2 x 2591 mm for two 2200 containers
						// in F01B.
						if (mapHeight == null) {
							mapHeight = (Double) eqHeight.doubleValue();
						} else {
							mapHeight += eqHeight.doubleValue();
						}
						stackHeights.put(yardStack, mapHeight);
					}
				}					
			}
		}
		double nearestHeight = -99999f;
		AbstractBin binToUse = null;
		// Picks the stack whose summed height lies nearest PT_Z_CM. The first entry is always
		// taken, so the -99999 start value is never compared. On a tie the entry met first in
		// HashMap order is kept.
		for (Map.Entry<YardStack, Double> stackHeightEntry : stackHeights.entrySet()) {
			double stackHeight = stackHeightEntry.getValue();
			if (binToUse == null || 
					Math.abs(PT_Z_CM - stackHeight) < Math.abs(PT_Z_CM - nearestHeight)) {
				nearestHeight = stackHeight;
				binToUse  = (AbstractBin) stackHeightEntry.getKey();
			}
		}
		assertNotNull (binToUse);
		// F01B holds two containers and F02B holds three, so F01B's sum is the one closest to the
		// target height and is expected to win.
		assertTrue(binToUse.getAbnName().equals("F01B"));		// yard #1 stack name used for testing only
		endHibernate();
	} // testGetYardBinAndTierFromLatLongH

	/**
	 * Tests that you can delete an active yard bin model, and then call a function
	 * that resets the bin model for the yard and reassigns the units and work instructions.
	 */
	public void testDeleteYardBinModelAndRegenerate() {
		String referenceYardCode = "darlpc";
		String yardFileName = "testdata/lpc_yard.nyd";

		YardTestScope yts = _byt.initYardWithBinModel(
				referenceYardCode, yardFileName, false, true, "testdata/lpc_berths.txt");

		ArgoUserContextProvider contextProvider = (ArgoUserContextProvider)PortalApplicationContext.getBean
				("userContextProvider");
		UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD,
				yts.getYrdGkey(), Roastery.getBeanFactory());

		startHibernateWithUser(userContext);

		YardBinTestUtils.setupFakeBinPolygons(userContext, null, referenceYardCode);

		// need default event types
		findOrCreateEventType(EventEnum.UNIT_LOAD.getId(), EventEnum.UNIT_LOAD.getId(), LogicalEntityEnum.CTR, null);
		findOrCreateEventType(EventEnum.UNIT_RAMP.getId(), EventEnum.UNIT_RAMP.getId(), LogicalEntityEnum.CTR, null);
		findOrCreateEventType(EventEnum.UNIT_DELIVER.getId(), EventEnum.UNIT_DELIVER.getId(), LogicalEntityEnum.CTR, null);

		// Set up the test units in the yard.
		Yard yard = (Yard) _hibernateApi.load(Yard.class, yts.getYrdGkey());
		setupSameStackCntrs(yard);
		setupAdjacentStackCntrs(yard);
		setupOtherBlockStackCntrs(yard);
		setupInexactBlockPosCntrs(yard);

		UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(_ufv1Gkey);
		assertNotNull(ufv);
		assertNotNull(ufv.getUfvLastKnownPosition().getPosBin());

		endHibernate();

		userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.FACILITY, yts.getFcyGkey(),
				Roastery.getBeanFactory());
		startHibernateWithUser(userContext);

		// detach the bin model from the yard and its units and WIs, then delete it
		Yard yard1 = (Yard) _hibernateApi.load(Yard.class, yts.getYrdGkey());
		AbstractBin model = yard1.getYrdBinModel();
		Serializable yardBinModelGkey = model.getAbnGkey();
		YardBinModel binModel = (YardBinModel) HibernateApi.getInstance().downcast(model, YardBinModel.class);
		assignAllWIAndUFVBinsToNull(binModel);
		// The bins are cleared and the model detached and flushed before the session ends, so
		// deleteBinAndOwnedObjects, run outside the session, finds nothing still referring to the
		// model.
		yard1.setBinModel(null);
		HibernateApi.getInstance().flush();
		endHibernate();
		AbstractBin.deleteBinAndOwnedObjects(yardBinModelGkey, true);

		userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD,
				yts.getYrdGkey(), Roastery.getBeanFactory());
		startHibernateWithUser(userContext);

		// Check model
		Yard yard2 = (Yard) _hibernateApi.load(Yard.class, yts.getYrdGkey());
		AbstractBin model1 = yard2.getYrdBinModel();
		assertNull (model1);
		// We should have bins == null for all units
		UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(_ufv1Gkey);
		assertNotNull(ufv1);
		assertNull(ufv1.getUfvLastKnownPosition().getPosBin());
		endHibernate();

		// Now, rebuild model
		yts = _byt.initYardWithBinModel(
				referenceYardCode, yardFileName, false, true, "testdata/lpc_berths.txt");

		IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
		userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.COMPLEX,
				yts.getCpxGkey(), Roastery.getBeanFactory());
		// Synch over (update) bins based on slot names (which we assume have reappeared)
		yardBizFacade.synchBinsOnUFVsAndWisWithSlotNames(userContext, MessageCollectorFactory.createMessageCollector(),
				yts.getYrdGkey());

		startHibernateWithUser(userContext);
		// Now check the model.
		Yard yard3 = (Yard) _hibernateApi.load(Yard.class, yts.getYrdGkey());
		AbstractBin model2 = yard3.getYrdBinModel();
		assertNotNull(model2);
		// We should have bins != null for all units
		UnitFacilityVisit ufv2 = UnitFacilityVisit.hydrate(_ufv1Gkey);
		assertNotNull(ufv2);
		assertNotNull(ufv2.getUfvLastKnownPosition().getPosBin());
		// Check model stack blocks ufv method
		List<UnitFacilityVisit> ufvs = findUfvsListForYardBin(model2, 4, 4);
		assertTrue(ufvs != null && !ufvs.isEmpty());
		endHibernate();
	} // testDeleteYardBinModelAndRegenerate

	/**
	 * Creates one container unit in a yard slot.
	 * @return long ufvGkey
	 */
	private long setupOneUfv(Yard inYard,
							 Complex inComplex,
							 String inEquipType,
							 String inCntrId,
							 String inYardSlot) {

		// Remove any units left over for this container.
		purgeUnitsByEqId(inCntrId);

		Container ctr = null;
		try {
			ctr = findOrCreateTestContainer(inCntrId, inEquipType);
		} catch (BizViolation inBizViolation) {
			logger.severe("setUpOneUfv: Could not create container.");
		}
		HibernateApi.getInstance().flush();
		assertNotNull(ctr);

		Unit unit = null;
		try {
			unit = createYardUnit(ctr, inYard, inYardSlot,
					CarrierVisit.getGenericTruckVisit(inComplex),
					CarrierVisit.getGenericTruckVisit(inComplex));
		} catch (BizViolation inBizViolation) {
			logger.severe("setUpOneUfv: Could not create unit.");
		}
		assertNotNull(unit);

		UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
		assertNotNull(ufv);

		// Set the anchor point to the first vertex of the bin's polygon.
		Position pos = ufv.getUfvLastKnownPosition();
		AbstractBin bin = pos.getPosBin();
		// The anchor becomes the first vertex of the bin polygon. If the resolved bin has no
		// polygon, this line throws, which is why setUp makes sure fake polygons exist.
		Point anchorPoint = new GeometryFactory().createPoint(bin.getAbnPolygon().getCoordinates()[0]);
		pos.setPosAnchor(anchorPoint);

		assertNotNull(ufv);
		return ufv.getUfvGkey();
	} // setupOneUfv

	/**
	 * Creates one Work Instruction, with a complete but bogus work queue.
	 * @param inYard Yard
	 */
	private void createOneWi(Yard inYard) {
		UnitFacilityVisit ufv1 = (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, _ufv1Gkey);
		UnitFacilityVisit ufv2 = (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, _ufv2Gkey);
		UnitYardVisit uyv2 = ufv2.getUyvForYard(inYard);
		HibernateApi.getInstance().flush();
		// Work queue 45 belongs to this yard and is found again on later runs rather than created
		// again.
		WorkQueue wq = WorkQueue.findOrCreateWorkQueue(inYard.getYrdGkey(), 45L);
		wq.setFieldValue(MovesField.WQ_POS_LOC_ID, inYard.getYrdId());
		wq.setFieldValue(MovesField.WQ_POS_LOC_TYPE, LocTypeEnum.YARD);
		wq.setFieldValue(MovesField.WQ_TYPE, WqTypeEnum.LOAD);
		WorkInstruction wiTemp = WorkInstruction.findOrCreateWorkInstruction(uyv2, 1.0, wq, 1);
		// The current time in milliseconds serves as the pkey, so WIs created in the same
		// millisecond would share it.
		wiTemp.setFieldValue(MovesField.WI_PKEY, new Date().getTime());		// give the WI a unique pkey
		LocPosition yardPos = null;
		try {
			// The WI is placed at E01B.1, in block E. The synch test reads its slot to follow the
			// rename of block E.
			yardPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(),
			"E01B.1", null, EquipBasicLengthEnum.BASIC20, false);
		} catch (BizViolation inBizViolation) {
			// This fails the test with the message from the BizViolation.
			assertFalse("createYardPosition failed: " + inBizViolation.getMessage(), true);
		}
		wiTemp.setFieldValue(MovesField.WI_POSITION, yardPos);
		HibernateApi.getInstance().flush();
		_wiGkey = wiTemp.getWiGkey();
	} // createOneWi

	/**
	 * True if the inUfvs list contains a ufv with the same gkey as the one represented by inUfvGkey
	 * @param inUfvs - List
	 * @param inUfvGkey - long
	 * @return boolean
	 */
	private boolean listContainsUfvByKey(List<UnitFacilityVisit> inUfvs, long inUfvGkey) {
		for(UnitFacilityVisit ufv : inUfvs) {
			// getUfvGkey returns a boxed value; equals on the long boxes it to Long, so the
			// comparison works only when both are Long.
			if(ufv.getUfvGkey().equals(inUfvGkey)) {
				return true;
			}
		}
		return false;
	} // listContainsUfvByKey

	/**
	 * Creates two ufvs in stack F01B, at tiers 2 and 1. Each ctr has minimal content.
	 */
	private void setupSameStackCntrs(Yard inYard) {

		final String EQ_TYPE = "2200";
		Facility facility = inYard.getYrdFacility();
		Complex complex = facility.getFcyComplex();
		// Setup UFV 1 and 2. Populate an entity model for the Unit and UFV.
		_ufv1Gkey = setupOneUfv(inYard, complex, EQ_TYPE, YARD_CNTR_1_ID, SAME_STACK_NAME + ".2"); // 2 deep in F01B

		_ufv2Gkey = setupOneUfv(inYard, complex, EQ_TYPE, YARD_CNTR_2_ID, SAME_STACK_NAME + ".1"); // 1 deep in F01B
	} // setupSameStackCntrs

	/**
	 * 3 containers set up in F02B.
	 * @param inYard
	 */
	private void setupAdjacentStackCntrs(Yard inYard) {

		final String EQ_TYPE = "2200";
		Facility facility = inYard.getYrdFacility();
		Complex complex = facility.getFcyComplex();
		// Setup UFV 7, 8 and 9. Populate an entity model for the Unit and UFV.
		_ufv7Gkey = setupOneUfv(inYard, complex, EQ_TYPE, YARD_CNTR_7_ID, ADJACENT_STACK_NAME + ".1"); // 1 deep in F02B

		_ufv8Gkey = setupOneUfv(inYard, complex, EQ_TYPE, YARD_CNTR_8_ID, ADJACENT_STACK_NAME + ".2"); // 2 deep in F02B

		_ufv9Gkey = setupOneUfv(inYard, complex, EQ_TYPE, YARD_CNTR_9_ID, ADJACENT_STACK_NAME + ".3"); // 3 deep in F02B
	} // setupAdjacentStackCntrs

	/**
	 * Like setupSameStackCntrs, but creates two ufvs in stack E01B of another block, so those ufvs can be neglected
	 * except in negative test cases.
	 */
	private void setupOtherBlockStackCntrs(Yard inYard) {
		final String EQ_TYPE = "2200";
		Facility facility = inYard.getYrdFacility();
		Complex complex = facility.getFcyComplex();
		// Setup UFV 5 and 6. Populate an entity model for the Unit and UFV.
		_ufv5Gkey = setupOneUfv(inYard, complex, EQ_TYPE, YARD_CNTR_5_ID, OTHER_STACK_NAME + ".2"); // 2 deep in E01B

		_ufv6Gkey = setupOneUfv(inYard, complex, EQ_TYPE, YARD_CNTR_6_ID, OTHER_STACK_NAME + ".1"); // 1 deep in E01B
	} // setupOtherBlockStackCntrs

	/**
	 * Creates two ufvs in yard, such that the slot is the block, but there is no row or column.
	 */
	private void setupInexactBlockPosCntrs(Yard inYard) {
		final String EQ_TYPE = "2200";
		Facility facility = inYard.getYrdFacility();
		Complex complex = facility.getFcyComplex();
		// Setup UFV 3 and 4. Populate an entity model for the Unit and UFV.
		_ufv3Gkey = setupOneUfv(inYard, complex, EQ_TYPE, YARD_CNTR_3_ID, ALT_BLOCK_NAME + ".1");

		_ufv4Gkey = setupOneUfv(inYard, complex, EQ_TYPE, YARD_CNTR_4_ID, SAME_BLOCK_NAME + ".2");
	} // setupInexactBlockPosCntrs
	
	/**
	 * Logs the unit ids for all the UFVs in the input list
	 * @param inUfvs List<UnitFacilityVisit>
	 */
	private void logUnitIdsForUfvs(List<UnitFacilityVisit> inUfvs) {
		for (UnitFacilityVisit ufv : inUfvs) {
			logger.info("ufv id = " + ufv.getUfvUnit().getUnitId());
		}
	} // logUnitIdsForUfvs(List)

	/**
	 * Clears the bin on every UFV and WI position under the model so the model can be deleted
	 * without positions still pointing at its bins. The UFVs are cleared before the WIs, and the
	 * flush writes both before the caller detaches the model. A null model is ignored.
	 */
	private static void assignAllWIAndUFVBinsToNull(YardBinModel inYardBinModel) {
		if (inYardBinModel != null) {
			List<UnitFacilityVisit> ufvs = findUfvsListForYardBin(inYardBinModel);
			for (UnitFacilityVisit ufv : ufvs) {
				LocPosition position = ufv.getUfvLastKnownPosition();
				position.setPosBin(null);
			}
			List<WorkInstruction> wis = findWisListForYardBin(inYardBinModel);
			for (WorkInstruction wi : wis) {
				LocPosition position = wi.getWiPosition();
				position.setPosBin(null);
			}
			HibernateApi.getInstance().flush();
		}

	}

	/**
	 * Lists the work instructions whose position bin has inOwningBin among its ancestors. The
	 * inner join leaves out WIs whose position has no bin, so after bins are cleared this query no
	 * longer finds them.
	 */
	private static List<WorkInstruction> findWisListForYardBin(@NotNull AbstractBin inOwningBin) {
		final String banAncestorBinAlias = "abnBinAncestorSetAlias";
		EntityId banEntityId = EntityIdFactory.valueOf("BinAncestor", banAncestorBinAlias);
		MetafieldId entityAwareBanAncestorBin = MetafieldIdFactory.getEntityAwareMetafieldId(banEntityId, BinField.BAN_ANCESTOR_BIN);
		MetafieldId abnWiBinAncestorSet = YardCompoundField.WI_POS_BIN_ANCESTOR_SET;
		// The alias is shared between the join and the entity-aware ancestor field; if the two
		// strings differ, the predicate would not refer to the joined rows.
		DomainQuery dq = QueryUtils.createDomainQuery(WorkInstruction.class.getSimpleName())
				.addDqJoin(PredicateFactory.createJoin(JoinType.INNER_JOIN_FETCH, abnWiBinAncestorSet, banAncestorBinAlias))
				.addDqPredicate(PredicateFactory.eq(entityAwareBanAncestorBin, inOwningBin.getAbnGkey()));
		return Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
	} // findWisListForYardBin

	/**
	 * Returns a LIST of UnitFacilityVisits with a position within the owning bin.
	 * @param inOwningBin
	 * @param inMinBinLevel
	 * @param inMaxBinLevel
	 * @return List<UnitFacilityVisit>
	 */
	public static List<UnitFacilityVisit> findUfvsListForYardBin (@NotNull AbstractBin inOwningBin,
			long inMinBinLevel, long inMaxBinLevel) {
		final String banAncestorBinAlias = "abnBinAncestorSetAlias";
		EntityId banEntityId = EntityIdFactory.valueOf("BinAncestor", banAncestorBinAlias);
		MetafieldId entityAwareBanAncestorBin = MetafieldIdFactory.getEntityAwareMetafieldId(banEntityId, BinField.BAN_ANCESTOR_BIN);
		MetafieldId eaBanBinLevel = MetafieldIdFactory.getEntityAwareMetafieldId(banEntityId, BinField.BAN_BIN_LEVEL);
		MetafieldId abnUfvBinAncestorSet = YardCompoundField.UFV_POS_BIN_ANCESTOR_SET;
		// The inner fetch join on the position's bin-ancestor set matches a UFV once for each
		// ancestor row that passes the predicates. A UFV whose position has no bin has no ancestor
		// rows and is never returned.
		DomainQuery stackdq = QueryUtils.createDomainQuery(UnitFacilityVisit.class.getSimpleName())
		.addDqJoin(PredicateFactory.createJoin(JoinType.INNER_JOIN_FETCH, abnUfvBinAncestorSet, banAncestorBinAlias))
		.addDqPredicate(PredicateFactory.eq(entityAwareBanAncestorBin, inOwningBin.getAbnGkey()))
		.addDqPredicate(PredicateFactory.eq(eaBanBinLevel, inMinBinLevel)).
		addDqPredicate(PredicateFactory.eq(eaBanBinLevel, inMaxBinLevel));
		return Roastery.getHibernateApi().findEntitiesByDomainQuery(stackdq);
	} // findUfvsListForYardBin(inMinBinLevel, inMaxBinLevel)

	/**
	 * Returns a LIST of UnitFacilityVisits with a position within the owning bin.
	 * @param inOwningBin
	 * @return List<UnitFacilityVisit>
	 */
	private static List<UnitFacilityVisit> findUfvsListForYardBin (@NotNull AbstractBin inOwningBin) {
		DomainQuery stackdq = YardBinInventoryQueryManager.getUfvsListForYardBinDq(inOwningBin);
		return Roastery.getHibernateApi().findEntitiesByDomainQuery(stackdq);
	}  // findUfvsListForYardBin(inOwningBin)

} // YardBinInventorySaTestSuite
