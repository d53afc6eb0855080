package com.talbero.yard.business.adjustment;

import com.google.common.base.Function;
import com.talbero.argo.ArgoField;
import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.external.optimization.AbstractDataProvider;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InvField;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.MovesCompoundField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.atoms.TwinWithEnum;
import com.talbero.inventory.business.atoms.WiSuspendStateEnum;
import com.talbero.spatial.BinField;
import com.talbero.yard.data.access.IBlockImpactMinimizerDataAccessor;

import groovy.lang.GroovyObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.function.BiConsumer;

import junit.framework.TestCase;
import org.apache.log4j.Logger;

public class BlockImpactMinimizerSolveStrategySaTestSuite extends TestCase {

	private final IBlockImpactMinimizerConfigProvider _testConfigProvider =
			BlockImpactMinimizerTestUtils.createTestConfigProvider();
	private IBlockImpactMinimizerDataProvider _dataProvider;
	

	private IBlockImpactMinimizerSolveStrategy prepareBIMSolveStrategyForWiAndUnitParametersTest(
			Map<String, List<Integer>> inExpectedBlocksToWis, Map<String, List<Integer>> inExpectedBlockUnits,
			MetafieldId inWiMetafield, MetafieldId inUnitMetafield,
			boolean inConsiderEmptyPool, Map<Long, Long> inAlterWqMap) throws BizViolation {

		IBlockImpactMinimizerDataProvider dataProvider = BlockImpactMinimizerTestUtils.createTestDataProvider();
		// A freshly created test provider must start with no full block impact map, so the
		// assertion after both maps are set shows that setting them is what builds it.
		assertNull(dataProvider.getFullBlockImpactMap());

		// The test provider is driven through Groovy's invokeMethod, so the setters called by name
		// below must exist on its runtime class. Otherwise invokeMethod fails at run time, not at
		// compile time.
		GroovyObject groovyDataProvider = (GroovyObject)dataProvider;

		//set test block impact map
		final int[] sequenceCounter = new int[1];
		sequenceCounter[0] = 1;

		BiConsumer<ValueObject, Long> addWIVaoDetails = new BiConsumer<ValueObject, Long>() {
			@Override
			public void accept(ValueObject inValueObject, Long inGKey) {

				inValueObject.setFieldValue(MovesCompoundField.WI_UYV_UFV_UNIT_ID, inGKey);

				inValueObject.setFieldValue(MovesCompoundField.WI_UYV_UFV_GKEY, inGKey);
				inValueObject.setFieldValue(MovesCompoundField.WI_UYV_UFV_UNIT_FREIGHT_KIND, FreightKindEnum.MTY);
				inValueObject.setFieldValue(MovesCompoundField.WI_UYV_UFV_UNIT_EQUIPMENT_TYPE_NOMINAL_HEIGHT, EquipNominalHeightEnum.NOM76);
				inValueObject.setFieldValue(MovesCompoundField.WI_UYV_UFV_UNIT_EQUIPMENT_TYPE_NOMINAL_LENGTH, EquipNominalLengthEnum.NOM40);
				inValueObject.setFieldValue(MovesField.WI_MOVE_KIND, WiMoveKindEnum.VeslLoad);
				inValueObject.setFieldValue(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.PLANNED);
				inValueObject.setFieldValue(MovesField.WI_IS_BIM_SWAPPABLE, Boolean.TRUE);
				inValueObject.setFieldValue(MovesField.WI_SUSPEND_STATE, WiSuspendStateEnum.NONE);
				inValueObject.setFieldValue(MovesField.WI_EC_STATE_DISPATCH, Boolean.FALSE);
				inValueObject.setFieldValue(MovesCompoundField.WI_POS_LOC_TYPE, LocTypeEnum.VESSEL);
				inValueObject.setFieldValue(MovesField.WI_GKEY, inGKey);
				inValueObject.setFieldValue(MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY, getWIMetaFieldTestValue(MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY));

				// Sequence and work queue are assigned only for the twin test, so the counter
				// advances only when inWiMetafield is WI_TWIN_WITH.
				if (inWiMetafield == MovesField.WI_TWIN_WITH) {
					inValueObject.setFieldValue(MovesField.WI_TWIN_WITH, getWIMetaFieldTestValue(MovesField.WI_TWIN_WITH));
					long wqKey = 1;

					// Only the keys of inAlterWqMap are used. A WI whose sequence equals a key
					// goes to work queue 2 and every other WI stays on 1. For example, keys {3}
					// with five WIs put only sequence 3 on queue 2. The Long key is unboxed before
					// it is compared with the int counter.
					for (Entry<Long, Long> mapEntry : inAlterWqMap.entrySet()) {
						if (mapEntry.getKey() == sequenceCounter[0]) {
							wqKey = 2;
						}
					}
					inValueObject.setFieldValue(MovesField.WI_SEQUENCE, sequenceCounter[0]++);
					inValueObject.setFieldValue(MovesField.WI_WORK_QUEUE, wqKey);
				}

				if (inWiMetafield == MovesField.WI_IS_TANDEM_WITH_NEXT) {
					inValueObject.setFieldValue(MovesField.WI_IS_TANDEM_WITH_NEXT, getWIMetaFieldTestValue(MovesField.WI_IS_TANDEM_WITH_NEXT));
				}

				if (inWiMetafield == MovesField.WI_IS_TANDEM_WITH_PREVIOUS) {
					inValueObject.setFieldValue(MovesField.WI_IS_TANDEM_WITH_PREVIOUS, getWIMetaFieldTestValue(MovesField.WI_IS_TANDEM_WITH_PREVIOUS));
				}

				if (inWiMetafield == MovesCompoundField.WI_UYV_UFV_UNIT_EQUIPMENT_TYPE_NOMINAL_LENGTH) {
					inValueObject.setFieldValue(MovesCompoundField.WI_UYV_UFV_UNIT_EQUIPMENT_TYPE_NOMINAL_LENGTH,
														getWIMetaFieldTestValue(MovesCompoundField.WI_UYV_UFV_UNIT_EQUIPMENT_TYPE_NOMINAL_LENGTH));
				}

				if (inWiMetafield == MovesCompoundField.WI_UYV_UFV_UNIT_EQUIPMENT_TYPE_NOMINAL_HEIGHT) {
					inValueObject.setFieldValue(MovesCompoundField.WI_UYV_UFV_UNIT_EQUIPMENT_TYPE_NOMINAL_HEIGHT,
														getWIMetaFieldTestValue(MovesCompoundField.WI_UYV_UFV_UNIT_EQUIPMENT_TYPE_NOMINAL_HEIGHT));
				}

			}
		};

		// Built with the WI flag set to true, so each block entry gets WI value objects rather
		// than unit ones.
		Map<ValueHolder, List<Map<Serializable, ValueHolder>>> bim =
				buildDataProviderTestBlockInputMapWithUnitAttributes(inExpectedBlocksToWis, addWIVaoDetails,
						true, inWiMetafield,  inUnitMetafield);

		groovyDataProvider.invokeMethod("setBlockImpactMap", bim);

		//set test empty container map
		BiConsumer<ValueObject, Long> addUnitVaoDetails = new BiConsumer<ValueObject, Long>() {
			@Override
			public void accept(ValueObject inValueObject, Long inGKey) {

				inValueObject.setFieldValue(UnitField.UFV_UNIT_GKEY, inGKey);
				// The unit ID is set to the gkey, as for WIs, so a unit's ID and key always match
				// in the test data.
				inValueObject.setFieldValue(UnitField.UFV_UNIT_ID, inGKey);
				inValueObject.setFieldValue(UnitField.UFV_FREIGHT_KIND, FreightKindEnum.MTY);
				inValueObject.setFieldValue(UnitField.UFV_EQTYPE_HEIGHT, EquipNominalHeightEnum.NOM76);
				inValueObject.setFieldValue(UnitField.UFV_EQTYPE_LENGTH, EquipNominalLengthEnum.NOM40);
				inValueObject.setFieldValue(UnitField.WI_UFV_GKEY, inGKey);
				inValueObject.setFieldValue(InvField.UNIT_CATEGORY, UnitCategoryEnum.EXPORT);
				inValueObject.setFieldValue(UnitField.UFV_DAMAGE_SEVERITY, getUnitMetaFieldTestValue(UnitField.UFV_DAMAGE_SEVERITY));
			}
		};

		// The empty container map reuses the same builder with the flag set to false, so its
		// entries carry unit fields instead of WI fields.
		Map<ValueHolder, List<Map<Serializable, ValueHolder>>> ecm =
				buildDataProviderTestBlockInputMapWithUnitAttributes(inExpectedBlockUnits, addUnitVaoDetails,
						false,inWiMetafield,  inUnitMetafield);
		groovyDataProvider.invokeMethod("setEmptyContainerMap", ecm);

		Map<ValueHolder, List<Map<Serializable, ValueHolder>>> fullBlockImpactMap = dataProvider.getFullBlockImpactMap();
		assertNotNull(fullBlockImpactMap);

		//set a mock problem solver for the test data provider
		dataProvider.setProblemSolver(BlockImpactMinimizerTestUtils.getMockProblemSolver(_testConfigProvider));

		Function<Void, List<ValueHolder>> activeCheZoneFinderFunction = inVoid -> {
			// Unlike createChezoneListForTestDataProvider, this list includes A00. A00 is the
			// block whose WIs saveImpactedWiKeysAndLog treats as impacted.
			String[] testBlockNames = new String[]{"B01", "B02", "B03", "A00", "A01", "A02", "A03", "A04"};

			List<ValueHolder> vhList = new ArrayList<>();
			for (String blockName : testBlockNames) {
				ValueObject vao = new ValueObject("CheZone");
				vao.setFieldValue(ArgoField.CHEZONE_SEL_BLOCK, blockName);
				vhList.add(vao);
			}

			return vhList;
		};

		groovyDataProvider.invokeMethod("setActiveCheZoneFinderFunction", activeCheZoneFinderFunction);

		//supply a data accessor
		Function<Void, IBlockImpactMinimizerDataAccessor> dataAccessorFunction = new Function<Void, IBlockImpactMinimizerDataAccessor>() {
			@Override
			public IBlockImpactMinimizerDataAccessor apply(Void aVoid) {
				//return a fake data accessor
				return new FakeBlockImpactMinimizerDataAccessor();
			}
		};
		groovyDataProvider.invokeMethod("setDataAccessorFunction", dataAccessorFunction);

		IBlockImpactMinimizerConfigProvider configProvider =
				(IBlockImpactMinimizerConfigProvider)
						groovyDataProvider.invokeMethod("getConfigProvider", null);
		// Applied to the provider's own config provider, not to _testConfigProvider, so the
		// strategy under test sees the setting.
		configProvider.setUseEmptyPoolContainers(inConsiderEmptyPool);

		// A null value from getConfigProviderValue leaves the provider's setting unchanged. A
		// non-null value must already have the cast type, or the cast throws.
		Object maxDamageSeveritySetting = getConfigProviderValue("_maxDamageSeveritySetting");
		if (maxDamageSeveritySetting != null)
			configProvider.setMaxDamageSeveritySetting((EqDamageSeverityEnum)maxDamageSeveritySetting);

		Object swapDamagedContainers = getConfigProviderValue("_swapDamagedContainers");
		if (swapDamagedContainers != null)
			configProvider.setSwapDamagedContainers((Boolean)swapDamagedContainers);

		Object swapTandems = getConfigProviderValue("_swapTandems");
		if (swapTandems != null)
			configProvider.setTandemSwappableSetting((Boolean)swapTandems);

		Object swapTwins = getConfigProviderValue("_swapTwins");
		if (swapTwins != null)
			configProvider.setTwinSwappableSetting((Boolean)swapTwins);

		//re-assign problem solver for the data provider
		((AbstractDataProvider)dataProvider).setProblemSolver(
				BlockImpactMinimizerTestUtils.getMockProblemSolver(_testConfigProvider));

		// Kept so that tests can reach the provider after the strategy is built.
		_dataProvider = dataProvider;

		return getTestSolveStrategy(dataProvider);
	}

	/**
	 * Reorders entries as odd positions first, then even positions. For example, a,b,c,d,e become
	 * b,d,a,c,e. The LinkedHashMap keeps that order, maps with fewer than two entries come back
	 * unchanged, and the source map is not altered.
	 */
	private static Map shuffleMap(Map inSourceMap) {
		Map resultMap = new LinkedHashMap();

		Set<Entry> entries = inSourceMap.entrySet();
		List<Entry> listEntriesTemp = new ArrayList<>();
		listEntriesTemp.addAll(entries);
		List<Entry> listEntries = new ArrayList<>();
		//add all odd index entries
		for (int i = 1; i < listEntriesTemp.size(); i+=2) {
			listEntries.add(listEntriesTemp.get(i));
		}
		//add all even index entries
		for (int i = 0; i < listEntriesTemp.size(); i+=2) {
			listEntries.add(listEntriesTemp.get(i));
		}

		for (Entry entry : listEntries) {
			resultMap.put(entry.getKey(), entry.getValue());
		}

		return resultMap;
	}

	/**
	 * Fills the two output maps from inMatches. Each match key is looked up in inImpactedWiMap,
	 * which yields a null value if the key is absent. Every swap candidate goes into the target
	 * map, and a candidate shared by several matches is stored once.
	 */
	private static void prepareMatchesMaps(Map<Serializable, WiSwapCandidates> inMatches,
										   Map<Serializable, ValueHolder> inImpactedWiMap,
										   Map<Serializable, ValueHolder> inMatchedImpactedWiMap,
										   Map<Serializable, ValueHolder> inMatchedTargetWiMap) {

		for (Entry<Serializable, WiSwapCandidates> mapEntry : inMatches.entrySet()) {
			Serializable wiKey = mapEntry.getKey();

			inMatchedImpactedWiMap.put(wiKey, inImpactedWiMap.get(wiKey));

			WiSwapCandidates wiSwapCandidates = mapEntry.getValue();
			Map<Serializable, ValueHolder> scMap = wiSwapCandidates.getCandidates();
			for (Entry<Serializable, ValueHolder> scEntry : scMap.entrySet()) {
				Serializable wiSwapKey = scEntry.getKey();
				ValueHolder wiVh = scEntry.getValue();
				inMatchedTargetWiMap.put(wiSwapKey, wiVh);
			}
		}
	}


	/**
	 * Changes at most one WI. It works only in the first block, in map order, whose name differs
	 * from inBadBlockName. Within that block it takes the first period holding a WI with the given
	 * twin flag, picks the lowest sequence there, and sets the field on it.
	 */
	private static void modifyOneTargtetWi(Map<ValueHolder, List<Map<Serializable, ValueHolder>>> inBlockImpactMap,
										   String inBadBlockName,
										   int inPeriodNumber, TwinWithEnum inTwinWithFlag,
										   MetafieldId inMetafieldToModify,
										   Object inNewValue) {

		int countTargetBlocks = 0;
		for (Entry<ValueHolder, List<Map<Serializable, ValueHolder>>> mapEntryExt : inBlockImpactMap.entrySet()) {
			ValueHolder vhExt = mapEntryExt.getKey();
			String blockName = (String)vhExt.getFieldValue(BinField.ABN_NAME);
			if (inBadBlockName.equals(blockName))
				continue;
			// Blocks after the first non-bad one are skipped, so the search never moves on to
			// another block.
			if (++countTargetBlocks != 1)
				continue;
			List<Map<Serializable, ValueHolder>> periodList = mapEntryExt.getValue();

			ValueObject detectedWi = null;
			for (Map<Serializable, ValueHolder> period : periodList) {
				// 9999 is a ceiling, so a matching WI with a sequence of 9999 or more is never
				// picked.
				int minSeq = 9999;
				for (Entry<Serializable, ValueHolder> mapEntryPeriod : period.entrySet()) {
					Serializable wiKey = mapEntryPeriod.getKey();
					ValueHolder wiVh = mapEntryPeriod.getValue();
					// Only ValueObject entries can be modified, so other ValueHolder kinds are
					// skipped.
					if (!(wiVh instanceof ValueObject))
						continue;
					if (inTwinWithFlag.equals(wiVh.getFieldValue(MovesField.WI_TWIN_WITH))) {
						// Every WI with a matching twin flag must carry a sequence, or intValue
						// throws.
						Number seq = (Number)wiVh.getFieldValue(MovesField.WI_SEQUENCE);
						if (seq.intValue() < minSeq) {
							minSeq = seq.intValue();
							detectedWi = (ValueObject)wiVh;
						}
					}
				}
				if (detectedWi != null) {
					LOGGER.debug("For WI gkey " + detectedWi.getFieldValue(MovesField.WI_GKEY) +
							" " + inMetafieldToModify + " is set to " + inNewValue);
					detectedWi.setFieldValue(inMetafieldToModify, inNewValue);
					break;
				}
			}
			if (detectedWi != null) break;
		}
	}
	
	private static void saveImpactedWiKeysAndLog(Map<ValueHolder, List<Map<Serializable, ValueHolder>>> inBlockImpactMap,
												 Map<Serializable, ValueHolder> inOutImpactedWiMap) {
		for (Entry<ValueHolder, List<Map<Serializable, ValueHolder>>> mapEntryExt : inBlockImpactMap.entrySet()) {
			ValueHolder vhExt = mapEntryExt.getKey();
			String blockName = (String)vhExt.getFieldValue(BinField.ABN_NAME);
			List<Map<Serializable, ValueHolder>> periodList = mapEntryExt.getValue();
			// Each block in the test map is expected to hold exactly four time periods.
			assertEquals(4, periodList.size());
			int i = 0;
			for (Map<Serializable, ValueHolder> period : periodList) {
				for (Entry<Serializable, ValueHolder> mapEntryPeriod : period.entrySet()) {
					Serializable wiKey = mapEntryPeriod.getKey();
					ValueHolder wiVh = mapEntryPeriod.getValue();
					
					// Only A00's WIs are recorded as impacted. Other blocks are just logged.
					if ("A00".equals(blockName))
						inOutImpactedWiMap.put(wiKey, wiVh);
					
					LOGGER.debug(blockName + " period " + i +
							" WI key " + wiKey +
							" WQ " +
							wiVh.getFieldValue(MovesField.WI_WORK_QUEUE) +
							" sequence " +
							wiVh.getFieldValue(MovesField.WI_SEQUENCE) +
							" twin with " +
							wiVh.getFieldValue(MovesField.WI_TWIN_WITH));
				}
				
				++i;
			}
		}
	}

	private static void logCandidateProperties(WiSwapCandidates inWiSwapCandidates) {
		Map<Serializable, ValueHolder> swapCandidate = inWiSwapCandidates.getCandidates();
		for (Entry<Serializable, ValueHolder> scEntry : swapCandidate.entrySet()) {
			Serializable wiSwapKey = scEntry.getKey();
			ValueHolder wiVh = scEntry.getValue();
			LOGGER.debug(inWiSwapCandidates.getBlockName() + " period " + inWiSwapCandidates.getTimePeriod() +
					" WI key " + wiSwapKey +
					" WQ " +
					wiVh.getFieldValue(MovesField.WI_WORK_QUEUE) +
					" sequence " +
					wiVh.getFieldValue(MovesField.WI_SEQUENCE) +
					" twin with " +
					wiVh.getFieldValue(MovesField.WI_TWIN_WITH));
		}
	}
	
	/**
	 * Reads only the first block result, so the event must hold at least one. Each result is cast
	 * to BlockImpactMinimizerBlockResult.
	 */
	private static void logTwinBimResults(IBlockImpactMinimizerCompletionEvent inBimResult) {
		List<WiSwapCandidates> prelimCandidates =
				((BlockImpactMinimizerBlockResult)(inBimResult.getBlockResults().get(0))).getPrelimSwapCandidates();
		WiSwapCandidates singleChosenCandidate =
				((BlockImpactMinimizerBlockResult)(inBimResult.getBlockResults().get(0))).getSingleChosenCandidate();
		// The keys of the matches map are the WIs to defer, and each value holds their swap
		// candidates.
		Map<Serializable,WiSwapCandidates> matches =
				((BlockImpactMinimizerBlockResult)(inBimResult.getBlockResults().get(0))).getCandidstesFilteredByMatches();

		LOGGER.debug("PrelimCandidates");
		for (WiSwapCandidates wiSc : prelimCandidates) {
			logCandidateProperties(wiSc);
		}

		LOGGER.debug("singleChosenCandidate");
		if (singleChosenCandidate != null) {
			logCandidateProperties(singleChosenCandidate);
		} else
			LOGGER.debug("null");

		LOGGER.debug("Matches");
		for (Entry<Serializable, WiSwapCandidates> mapEntry : matches.entrySet()) {
			Serializable wiKey = mapEntry.getKey();
			WiSwapCandidates wiSwapCandidates = mapEntry.getValue();
			LOGGER.debug("WI to defer " + wiKey);
			logCandidateProperties(wiSwapCandidates);
		}
	}

	private static List createChezoneListForTestDataProvider(Void inVoid) {
		// This list has no A00, unlike the finder function used in
		// prepareBIMSolveStrategyForWiAndUnitParametersTest.
		String[] testBlockNames = new String[]{"B01", "B02", "B03", "A01", "A02", "A03", "A04"};

		List<ValueHolder> vhList = new ArrayList<>();
		for (String blockName : testBlockNames) {
			ValueObject vao = new ValueObject("CheZone");
			vao.setFieldValue(ArgoField.CHEZONE_SEL_BLOCK, blockName);
			vhList.add(vao);
		}

		return vhList;
	}

	private static List createChezoneListForSparcsStop(Void inVoid) {
		// The same as createChezoneListForTestDataProvider but without A04.
		String[] testBlockNames = new String[]{"B01", "B02", "B03", "A01", "A02", "A03"};

		List<ValueHolder> vhList = new ArrayList<>();
		for (String blockName : testBlockNames) {
			ValueObject vao = new ValueObject("CheZone");
			vao.setFieldValue(ArgoField.CHEZONE_SEL_BLOCK, blockName);
			vhList.add(vao);
		}

		return vhList;
	}

	private static Logger LOGGER = Logger.getLogger(BlockImpactMinimizerSolveStrategySaTestSuite.class);
}
