package com.talbero.yard.business.adjustment;

import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.GroovyHelper;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import junit.framework.TestCase;

import static org.easymock.EasyMock.anyObject;
import static org.easymock.EasyMock.createMock;
import static org.easymock.EasyMock.expect;
import static org.easymock.EasyMock.expectLastCall;
import static org.easymock.EasyMock.replay;
import static org.easymock.EasyMock.verify;

/**
 * Checks the swap-history parser against the old-style builders in BlockImpactMinimizerTestUtils,
 * which serve as the reference. It also checks the Groovy default strategy's WI field swap. Each
 * parity check compares size first, then every key, so a key that only one side writes still
 * fails.
 */
public class BlockImpactMinimizerSolveStrategySaTestSuite extends TestCase {

	/**
	 * The unchecked warning is suppressed for the raw createMock results, which are cast to typed
	 * mocks.
	 */
	@SuppressWarnings("unchecked")
	public void testPopulateSwapData() throws  BizViolation {
		// The parser fills this caller-owned map in place. A fresh map keeps the size comparison
		// below free of leftover keys.
		final Map<String, Object> swapData = new HashMap<String, Object>();
		WorkQueue mockWQ = createMock(WorkQueue.class);
		expect(mockWQ.getWqName()).andStubReturn("WQName");
		replay(mockWQ);

		LocPosition fakeToPos1 = new LocPosition();
		LocPosition fakeFromPos1 = new LocPosition();
		LocPosition fakeToPos2 = new LocPosition();
		LocPosition fakeFromPos2 = new LocPosition();
		EquipType mockEqType1 = (EquipType)createMock(EquipType.class);
		expect(mockEqType1.getEqtypId()).andStubReturn("EQTP1");
		replay(mockEqType1);
		EquipType mockEqType2 = (EquipType)createMock(EquipType.class);
		expect(mockEqType2.getEqtypId()).andStubReturn("EQTP2");
		replay(mockEqType2);
		Equipment mockEquipment1 = (Equipment)createMock(Equipment.class);
		expect(mockEquipment1.getEqEquipType()).andStubReturn(mockEqType1);
		replay(mockEquipment1);
		Equipment mockEquipment2 = (Equipment)createMock(Equipment.class);
		expect(mockEquipment2.getEqEquipType()).andStubReturn(mockEqType2);
		replay(mockEquipment2);
		Unit mockUnit1 = (Unit)createMock(Unit.class);
		expect(mockUnit1.getUnitId()).andStubReturn("UNIT_ID_1");
		expect(mockUnit1.getUnitCategory()).andStubReturn(UnitCategoryEnum.EXPORT);
		expect(mockUnit1.getUnitEquipment()).andStubReturn(mockEquipment1);
		expect(mockUnit1.getUnitFreightKind()).andStubReturn(FreightKindEnum.FCL);
		replay(mockUnit1);
		Unit mockUnit2 = (Unit)createMock(Unit.class);
		expect(mockUnit2.getUnitId()).andStubReturn("UNIT_ID_2");
		expect(mockUnit2.getUnitCategory()).andStubReturn(UnitCategoryEnum.IMPORT);
		expect(mockUnit2.getUnitEquipment()).andStubReturn(mockEquipment2);
		expect(mockUnit2.getUnitFreightKind()).andStubReturn(FreightKindEnum.MTY);
		replay(mockUnit2);
		UnitFacilityVisit mockUfv1 = (UnitFacilityVisit)createMock(UnitFacilityVisit.class);
		expect(mockUfv1.getUfvUnit()).andStubReturn(mockUnit1);
		expect(mockUfv1.getUfvLastKnownPosition()).andStubReturn(fakeFromPos1);
		// The UFV primary keys must match the gkeys stubbed on the data provider. Unit 2 uses
		// 1010, which is the only UFV key the provider answers for the pool-container lookups.
		expect(mockUfv1.getPrimaryKey()).andStubReturn(1000l);
		replay(mockUfv1);
		UnitFacilityVisit mockUfv2 = (UnitFacilityVisit)createMock(UnitFacilityVisit.class);
		expect(mockUfv2.getUfvUnit()).andStubReturn(mockUnit2);
		expect(mockUfv2.getUfvLastKnownPosition()).andStubReturn(fakeFromPos2);
		expect(mockUfv2.getPrimaryKey()).andStubReturn(1010l);
		replay(mockUfv2);

		WorkInstruction mockSourceWi = createMock(WorkInstruction.class);
		// Both estimated move times are offsets from now, 300000 ms (5 min) for the source and
		// 600000 ms (10 min) for the target. The source is earlier, and both builders read the
		// same stub, so the absolute time never affects the comparison.
		expect(mockSourceWi.getWiEstimatedMoveTime()).andStubReturn (new Date(new Date().getTime() + 300000));
		expect(mockSourceWi.getWiPushrateTimeOffset()).andStubReturn (4L);
		expect(mockSourceWi.getWiWorkQueue()).andStubReturn(mockWQ);
		expect(mockSourceWi.getWiSequence()).andStubReturn(1L);
		// The source is tandem with its next WI and the target is not tandem at all. This gives
		// both builders differing tandem flags to copy into their maps.
		expect(mockSourceWi.getWiIsTandemWithNext()).andStubReturn(true);
		expect(mockSourceWi.getWiIsTandemWithPrevious()).andStubReturn(false);
		expect(mockSourceWi.getWiToPosition()).andStubReturn(fakeToPos1);
		expect(mockSourceWi.getWiFromPosition()).andStubReturn(fakeFromPos1);
		expect(mockSourceWi.getWiUfv()).andStubReturn(mockUfv1);
		// The primary key and the gkey are stubbed to the same value, 10 here and 100 on the
		// target. The provider stubs are keyed by these numbers, so whichever getter a builder
		// uses resolves to the same rehandle count and CHE zone.
		expect(mockSourceWi.getPrimaryKey()).andStubReturn(10l);
		expect(mockSourceWi.getWiGkey()).andStubReturn(10l);
		replay(mockSourceWi);
		WorkInstruction mockTargetWi = createMock(WorkInstruction.class);
		expect(mockTargetWi.getWiEstimatedMoveTime()).andStubReturn (new Date(new Date().getTime() + 600000));
		expect(mockTargetWi.getWiPushrateTimeOffset()).andStubReturn (5l);
		expect(mockTargetWi.getWiWorkQueue()).andStubReturn(mockWQ);
		expect(mockTargetWi.getWiSequence()).andStubReturn(2L);
		expect(mockTargetWi.getWiIsTandemWithNext()).andStubReturn(false);
		expect(mockTargetWi.getWiIsTandemWithPrevious()).andStubReturn(false);
		expect(mockTargetWi.getWiToPosition()).andStubReturn(fakeToPos2);
		expect(mockTargetWi.getWiFromPosition()).andStubReturn(fakeFromPos2);
		expect(mockTargetWi.getWiUfv()).andStubReturn(mockUfv2);
		expect(mockTargetWi.getPrimaryKey()).andStubReturn(100l);
		expect(mockTargetWi.getWiGkey()).andStubReturn(100l);
		replay(mockTargetWi);

		ValueHolder mockCheZoneVh1 = createMock(ValueHolder.class);
		// The zone value holder returns its block name for any metafield. The test therefore does
		// not depend on which field a builder asks for.
		expect(mockCheZoneVh1.getFieldValue((MetafieldId)anyObject())).andStubReturn("BLOCK_1");
		replay(mockCheZoneVh1);

		ValueHolder mockCheZoneVh2 = createMock(ValueHolder.class);
		expect(mockCheZoneVh2.getFieldValue((MetafieldId)anyObject())).andStubReturn("BLOCK_2");
		replay(mockCheZoneVh2);

		IBlockImpactMinimizerDataProvider mockDataProvider =
			createMock(IBlockImpactMinimizerDataProvider.class);
		// Any provider call without a stub, for example a WI or UFV gkey other than 10, 100 or
		// 1010, makes the EasyMock mock throw. A new lookup in either builder needs a matching
		// stub here.
		expect(mockDataProvider.getRehandleCountForWi(10L)).andStubReturn(2);
		expect(mockDataProvider.getRehandleCountForWi(100L)).andStubReturn(3);
		expect(mockDataProvider.findCheZoneCoveringUnitForWIGkey(10L)).andStubReturn(mockCheZoneVh1);
		expect(mockDataProvider.findCheZoneCoveringUnitForWIGkey(100L)).andStubReturn(mockCheZoneVh2);
		// Only the target side of the pool swap has UFV-keyed stubs. In the pool case the source
		// is still the WI and the target is a bare UFV.
		expect(mockDataProvider.findCheZoneCoveringUnitForUfvGkey(1010L)).andStubReturn(mockCheZoneVh2);
		expect(mockDataProvider.getRehandleCountForUfv(1010L)).andStubReturn(3);
		replay(mockDataProvider);

		BimSwapHistoryDataParser.populateWiSwapData(swapData, mockSourceWi, mockTargetWi, mockDataProvider);

		final Map<String, Object> swapDataOther = new HashMap<String, Object>();
		BlockImpactMinimizerTestUtils.populateSwapDataOldStyle(swapDataOther, mockSourceWi, mockTargetWi, mockDataProvider);

		// This compares sizes first, so an extra key in the old-style map is caught even though
		// the loop only walks the new map's keys.
		assertEquals(swapData.size(), swapDataOther.size());
		for (Map.Entry<String, Object> entry : swapData.entrySet()) {
			Object valueOther = swapDataOther.get(entry.getKey());
			// The key is the assertion message, so a failure names the swap-data field that
			// diverged.
			assertEquals(entry.getKey(), entry.getValue(), valueOther);
		}

		final Map<String, Object> swapDataPool = new HashMap<String, Object>();
		// The pool variant reuses the source WI but pairs it with mockUfv2 instead of a target WI.
		BimSwapHistoryDataParser.populatePoolContainerSwapData(swapDataPool, mockSourceWi, mockUfv2, mockDataProvider);

		final Map<String, Object> swapDataPoolOther = new HashMap<String, Object>();
		BlockImpactMinimizerTestUtils.populatePoolContainerSwapDataOldStyle(swapDataPoolOther, mockSourceWi, mockUfv2, mockDataProvider);

		assertEquals(swapDataPool.size(), swapDataPoolOther.size());
		for (Map.Entry<String, Object> entry : swapDataPool.entrySet()) {
			Object valueOther = swapDataPoolOther.get(entry.getKey());
			assertEquals(entry.getKey(), entry.getValue(), valueOther);
		}

	}

	@SuppressWarnings("unchecked")
	public void testPopulateSectionMaps(){
		Map<String, Object> theDetails = new HashMap<String, Object>();
		theDetails.put("IMPACTED_BLOCK_NAME", "IMPACTED_BLOCK");
		theDetails.put("TARGET_BLOCK_NAME", "TARGET_BLOCK");
		theDetails.put("IMPACTED_BLOCK_WI_COUNT", 5);
		theDetails.put("TARGET_BLOCK_WI_COUNT", 2);
		theDetails.put("SOURCE_WI_WQ", "SOURCE_QUEUE");
		theDetails.put("TARGET_WI_WQ", "TARGET_NAME");
		theDetails.put("SOURCE_UNIT_PLANNED_POS", "SOURCE_PLANNED_POS");
		theDetails.put("TARGET_UNIT_PLANNED_POS", "TARGET_PLANNED_POS");
		// The emulated move times are stored as epoch millis (Long), not Date, in the same shape
		// the section maps read.
		theDetails.put("SOURCE_WI_EMT", new Date().getTime() + 300000);
		theDetails.put("TARGET_WI_EMT", new Date().getTime() + 600000);
		theDetails.put("SOURCE_UNIT_CHE_ZONE_COVERAGE", "BLOCK_1");
		theDetails.put("TARGET_UNIT_CHE_ZONE_COVERAGE", "BLOCK_2");
		theDetails.put("SOURCE_UNIT_REHANDLES", 2);
		theDetails.put("TARGET_UNIT_REHANDLES", 3);
		theDetails.put("SOURCE_UNIT_FREIGHT_KIND", FreightKindEnum.FCL.getKey());
		theDetails.put("TARGET_UNIT_FREIGHT_KIND", FreightKindEnum.MTY.getKey());
		theDetails.put("SOURCE_UNIT_EQUIP_TYPE", "4400");
		theDetails.put("TARGET_UNIT_EQUIP_TYPE", "4200");
		theDetails.put("SOURCE_UNIT_CATEGORY", UnitCategoryEnum.IMPORT.getKey());
		theDetails.put("TARGET_UNIT_CATEGORY", UnitCategoryEnum.EXPORT.getKey());
		theDetails.put("SOURCE_UNIT_TIER_HEIGHT", 4);
		theDetails.put("TARGET_UNIT_TIER_HEIGHT", 5);
		theDetails.put("SOURCE_SORT_REASONS", "REASON_1");
		theDetails.put("TARGET_SORT_REASONS", "REASON_2");
		final Locale locale = Locale.ENGLISH;
		// The impact window is in seconds. Both implementations get the same 30 s window and the
		// same start time, so time-based labels agree.
		final Integer impactWinSizesec = 30;
		final Long solStartTime = new Date().getTime();

		Date start = new Date(solStartTime);
		Map<String, String> testMap1 = new HashMap<String, String>();
		Map<String, String> testMap2 = new HashMap<String, String>();
		BimSwapHistoryDataParser.populateSectionMaps(
				BimSwapHistoryDataParser.DATA_VALUE_CONTS_TO_LABELS, theDetails, testMap1, testMap2, start, impactWinSizesec, Locale.ENGLISH);


		Map<String, String> testMap1Other = new HashMap<String, String>();
		Map<String, String> testMap2Other = new HashMap<String, String>();
		// OLD TEST
		BlockImpactMinimizerTestUtils.testPopulateSectionMapsOldStyle(
				BimSwapHistoryDataParser.DATA_VALUE_CONTS_TO_LABELS, theDetails, testMap1Other, testMap2Other, start, impactWinSizesec, Locale.ENGLISH);

		assertEquals(testMap1.size(), testMap1Other.size());
		boolean hasImpactBlockKey = false;
		for (Map.Entry<String, String> entry : testMap1.entrySet()) {
			assertNotNull(entry.getKey());
			// Section 1 must contain the localized label "High Impact Block", and section 2 must
			// contain "Low Impact Block". These literals depend on Locale.ENGLISH resources.
			if ("High Impact Block".equals(entry.getKey())) {
				hasImpactBlockKey = true;
			}
			Object valueOther = testMap1Other.get(entry.getKey());
			assertEquals(entry.getKey(), entry.getValue(), valueOther);
		}
		assertTrue(hasImpactBlockKey);
		// The flag is reset so the second section's check cannot pass on the first section's
		// result.
		hasImpactBlockKey = false;

		assertEquals(testMap2.size(), testMap2Other.size());
		for (Map.Entry<String, String> entry : testMap2.entrySet()) {
			assertNotNull(entry.getKey());
			if ("Low Impact Block".equals(entry.getKey())) {
				hasImpactBlockKey = true;
			}
			Object valueOther = testMap2Other.get(entry.getKey());
			assertEquals(entry.getKey(), entry.getValue(), valueOther);
		}
		assertTrue(hasImpactBlockKey);
	}

	public void testSwapWiByGetMetafieldsAndThenSwap() {

		// The strategy is loaded as a Groovy extension script. Its methods are reached only
		// through invokeMethod, so a rename in the script breaks this test at run time.
		final GroovyHelper groovyHelper = GroovyHelper.create("extension/system/BlockImpactMinimizerDefaultSolveStrategy.groovy");

		final long sourchOffset = 8L;
		final long targetOffset = 9L;

		WorkInstruction sourceWI = createMockWi(1L, 8L);
		// The getters are deliberately stubbed crosswise: the source reports the target's sequence
		// and offset (2, 9) and the target reports the source's (1, 8). The assertions below
		// therefore read the prior value as the crossed one.
		expect(sourceWI.getFieldValue(MovesField.WI_SEQUENCE)).andStubReturn(2L);
		expect(sourceWI.getFieldValue(MovesField.WI_PUSHRATE_TIME_OFFSET)).andStubReturn(targetOffset);
		// expectLastCall adds no new expectation here, because the preceding expect already
		// registered the stub.
		expectLastCall();

		replay(sourceWI);

		WorkInstruction targetWI = createMockWi(2L, 9L);
		expect(targetWI.getFieldValue(MovesField.WI_SEQUENCE)).andStubReturn(1L);
		expect(targetWI.getFieldValue(MovesField.WI_PUSHRATE_TIME_OFFSET)).andStubReturn(sourchOffset);
		expectLastCall();

		replay(targetWI);

		MetafieldIdList metafieldIdList = (MetafieldIdList)groovyHelper.invokeMethod("getWiSwapMetafieldList", new Object[]{});

		Tuple<FieldChanges, FieldChanges> result =
				(Tuple<FieldChanges, FieldChanges>)groovyHelper.invokeMethod("swapWiSwapFields", new Object[]{sourceWI, targetWI});

		// Every field in the swap metafield list must produce a change on both sides, including
		// fields whose stubbed value is null on both WIs.
		assertTrue(result.getFirst().getFieldChangeCount() == metafieldIdList.getSize());
		assertTrue(result.getSecond().getFieldChangeCount() == metafieldIdList.getSize());

		// Worked example: the first change set is built from a source that reports offset 9, so
		// the swap gives new=8 and prior=9. The second set is the mirror image, new=9 and prior=8.
		assertEquals(sourchOffset, result.getFirst().getFieldChange(MovesField.WI_PUSHRATE_TIME_OFFSET).getNewValue());
		assertEquals(targetOffset, result.getFirst().getFieldChange(MovesField.WI_PUSHRATE_TIME_OFFSET).getPriorValue());

		assertEquals(targetOffset, result.getSecond().getFieldChange(MovesField.WI_PUSHRATE_TIME_OFFSET).getNewValue());
		assertEquals(sourchOffset, result.getSecond().getFieldChange(MovesField.WI_PUSHRATE_TIME_OFFSET).getPriorValue());

		// verify only checks the setFieldValue calls recorded in createMockWi before replay,
		// because getter stubs are never required.
		verify(sourceWI);
		verify(targetWI);
	}

	/**
	 * Recording setFieldValue calls before replay turns them into expected calls. Each listed
	 * field gets a null getter stub, so the swap can read every field in the Groovy list without
	 * an unexpected-call failure.
	 */
	private WorkInstruction createMockWi(final Long inWiSeq, final Long inWiPushRateOffSet) {

		WorkInstruction workInstruction = createMock(WorkInstruction.class);
		// The sequence and offset are recorded as setter calls only. The caller adds their getter
		// stubs with test-specific crossed values before replay.
		workInstruction.setFieldValue(MovesField.WI_SEQUENCE, inWiSeq);
		workInstruction.setFieldValue(MovesField.WI_PUSHRATE_TIME_OFFSET, inWiPushRateOffSet);

		setFieldAndExpect(workInstruction, MovesField.WI_ESTIMATED_MOVE_TIME);
		setFieldAndExpect(workInstruction, MovesField.WI_TWIN_WITH);
		setFieldAndExpect(workInstruction, MovesField.WI_TWIN_INTENDED_FETCH);
		setFieldAndExpect(workInstruction, MovesField.WI_TWIN_INTENDED_CARRY);
		setFieldAndExpect(workInstruction, MovesField.WI_TWIN_INTENDED_PUT);
		setFieldAndExpect(workInstruction, MovesField.WI_IS_DEFINITE_MOVE);
		setFieldAndExpect(workInstruction, MovesField.WI_IS_EXECUTABLE);
		setFieldAndExpect(workInstruction, MovesField.WI_MOVE_KIND);
		setFieldAndExpect(workInstruction, MovesField.WI_IS_TANDEM_WITH_NEXT);
		setFieldAndExpect(workInstruction, MovesField.WI_IS_TANDEM_WITH_PREVIOUS);
		setFieldAndExpect(workInstruction, MovesField.WI_EMT_TIME_HORIZON_MIN);
		setFieldAndExpect(workInstruction, MovesField.WI_IS_BIM_SWAPPABLE);
		setFieldAndExpect(workInstruction, MovesField.WI_CARRIER_LOC_TYPE);
		setFieldAndExpect(workInstruction, MovesField.WI_CARRIER_LOC_ID);
		setFieldAndExpect(workInstruction, MovesField.WI_WORK_QUEUE);
		setFieldAndExpect(workInstruction, MovesField.WI_POSITION);
		setFieldAndExpect(workInstruction, MovesField.WI_IS_STRICT_LOAD);
		setFieldAndExpect(workInstruction, MovesField.WI_DOOR_DIRECTION);
		// The MVHS twin fields and the actual vessel twin WI pkey are in the swapped set alongside
		// the WI_ fields. Any field added to the script's list must also be added here.
		setFieldAndExpect(workInstruction, MovesField.MVHS_TWIN_FETCH);
		setFieldAndExpect(workInstruction, MovesField.MVHS_TWIN_CARRY);
		setFieldAndExpect(workInstruction, MovesField.MVHS_TWIN_PUT);
		setFieldAndExpect(workInstruction, MovesField.WI_ACTUAL_VESSEL_TWIN_WI_PKEY);

		return workInstruction;
	}

	/**
	 * This must run before replay, because it both records a null set and stubs a null read for
	 * the field.
	 */
	private void setFieldAndExpect(WorkInstruction workInstruction, final MetafieldId inMetafieldId) {
		workInstruction.setFieldValue(inMetafieldId, null);
		expect(workInstruction.getFieldValue(inMetafieldId)).andStubReturn(null);
	}

	/**
	 * This convenience overload delegates with an empty trailing map.
	 */
	private IBlockImpactMinimizerSolveStrategy prepareBIMSolveStrategyForWiAndUnitParametersTest(
		  Map<String, List<Integer>> inExpectedBlocksToWis, Map<String, List<Integer>> inExpectedBlockUnits,
		  MetafieldId inWiMetafield, MetafieldId inUnitMetafield, boolean inConsiderEmptyPool) throws BizViolation {
		return prepareBIMSolveStrategyForWiAndUnitParametersTest(inExpectedBlocksToWis, inExpectedBlockUnits,
				inWiMetafield, inUnitMetafield,
		inConsiderEmptyPool, new HashMap<>());

	}

}
