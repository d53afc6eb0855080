package com.talbero.yard.business.adjustment;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.OverridesField;
import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.SectionDoorDirectionEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.extension.business.Extension;
import com.talbero.extension.invocation.dynamiccode.IExtensionClassProvider;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.OuterQueryMetafieldId;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InvField;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.InventoryCompoundField;
import com.talbero.inventory.business.api.MovesCompoundField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.WiSuspendStateEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.optimization.business.api.IProblemSolutionFinder;
import com.talbero.optimization.business.model.ProblemSolution;
import com.talbero.optimization.portal.ISolveContext;
import com.talbero.optimization.portal.solver.IProblemSolver;
import com.talbero.spatial.BinField;
import com.talbero.yard.TestUserContext;
import com.talbero.yard.business.YardTestUtils;
import com.talbero.yard.business.atoms.YardProblemTypeEnum;
import com.talbero.yard.business.model.StackBlock;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.BiConsumer;

import org.easymock.Capture;
import org.easymock.EasyMock;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BlockImpactMinimizerTestUtils {
	public static final String DYNAMIC_LOAD_SOLVE_STRATEGY_PATH = "extension/system/BlockImpactMinimizerDefaultSolveStrategy.groovy";
	public static final String DYNAMIC_LOAD_DATA_PROVIDER_PATH = "extension/system/BlockImpactMinimizerDefaultDataProvider.groovy";
	public static final String DYNAMIC_LOAD_CONFIG_PROVIDER_PATH = "extension/system/BlockImpactMinimizerDefaultConfigurationProvider.groovy";
	public static final String DYNAMIC_LOAD_TEST_CONFIG_PROVIDER_PATH = "extension/groovy/BlockImpactMinimizerTestConfigurationProvider.groovy";

	/**
	 * Converts the list of candidates List<{@link WiSwapCandidates}> to a Map. This is necessary for easier unit testing.
	 *
	 * @param inWiCandidates List<{@link WiSwapCandidates}>
	 * @return Map<Serializable, ValueHolder> Mapping of WIGKey to ValueHolder<WorkInstruction>
	 */
	public static Map<Serializable, ValueHolder> toWiMap(List<WiSwapCandidates> inWiCandidates) {
		// A LinkedHashMap keeps insertion order, so the candidates stay in list order and within
		// each list in the iteration order of its own map. containsEQIDInOrder depends on this
		// order. A duplicate gkey keeps its first position but takes the value from the later
		// candidate.
		Map<Serializable, ValueHolder> retMap = new LinkedHashMap<>();
		for (WiSwapCandidates wiSwapCandidte : inWiCandidates) {
			retMap.putAll(wiSwapCandidte.getCandidates());
		}
		return retMap;
	}

	/**
	 * Converts map of swap candidates received DataProvider Artifact's output, i.e. a {@code com.talbero.framework.util.ValueHolder} representing a Block mapped to a List of
	 * {@code Map<Serializable, ValueHolder>} each of which represents candidates for Swap in a Time-period.
	 * The method returns combined Swap Candidates into one Map<Serializable, ValueHolder>
	 *
	 * @param inMap Map<ValueHolder, List<Map<Serializable, ValueHolder>>>
	 * @return Map<Serializable, ValueHolder> Mapping of WIGKey to ValueHolder<WorkInstruction>
	 */
	public static Map<Serializable, ValueHolder> toWiMap(Map<ValueHolder, List<Map<Serializable, ValueHolder>>> inMap) {
		// A HashMap keeps no order, so the result of this overload must not be used with
		// containsEQIDInOrder. If the same gkey appears in two periods, the later one in iteration
		// order overwrites the earlier.
		Map<Serializable, ValueHolder> retMap = new HashMap<>();
		for (List<Map<Serializable, ValueHolder>> blockIterator : inMap.values()) {
			for (Map<Serializable, ValueHolder> wiIterator : blockIterator) {
				retMap.putAll(wiIterator);
			}
		}
		return retMap;
	}

	/**
	 * Checks and returns true if the swap-candidates come from exactly the blocks specified in {@link List<String>} inListOfBlockNames
	 *
	 * @param inWiCandidates List<WiSwapCandidates>
	 * @param inListOfBlockNames List<String> List of blocks that the test asserts the input has been sorted on
	 */
	public static boolean containsBlocks(List<WiSwapCandidates> inWiCandidates, List<String> inListOfBlockNames) {
		Set<String> blocks = new HashSet<>();
		for (WiSwapCandidates wiSwapCandidtes : inWiCandidates) {
			blocks.add(wiSwapCandidtes.getBlockName());
		}

		// The containment check runs in both directions, so the sets must match exactly.
		// Duplicates and list order in inListOfBlockNames are ignored.
		return blocks.containsAll(inListOfBlockNames) && inListOfBlockNames.containsAll(blocks);
	}

	/**
	 * Returns the number of WIs in the swap candidates List<WiSwapCandidates>. This is useful in filtering test.
	 *
	 * @param inWiCandidates List<{@link WiSwapCandidates}>
	 * @return int : No of {@link WorkInstruction}s
	 */
	public static int getNumberOfWorkInstructions(List<WiSwapCandidates> inWiCandidates) {
		Map<Serializable, ValueHolder> wis = toWiMap(inWiCandidates);
		return wis.size();
	}

	static int getNumberOfWorkInstructions(Map<ValueHolder, List<Map<Serializable, ValueHolder>>> inMap) {
		Map<Serializable, ValueHolder> wis = toWiMap(inMap);
		return wis.size();
	}

	static String getUnitLogString(List<String> inUnits) {
		String attributeSeperator = ",";

		StringBuilder sb = new StringBuilder();
		for (String unit : inUnits) {
			sb.append(unit).append(attributeSeperator);
		}
		// This strips the trailing separator. Empty input returns "". Example: ["A", "B"] builds
		// "A,B," and is trimmed to "A,B".
		if (sb.length() > 0) {
			sb.setLength(sb.length() - attributeSeperator.length());
		}

		return sb.toString();
	}

	/**
	 * Create a string of the EQIDs in the Map<Serializable, ValueHolder> that can be logged for easier debugging
	 *
	 * @param inWiCandidates List<WiSwapCandidates>
	 * @return String
	 */
	static String getCandidateLogString(List<WiSwapCandidates> inWiCandidates) {
		Map<Serializable, ValueHolder> wis = toWiMap(inWiCandidates);
		return getCandidateLogString(wis);
	}

	static String getCandidateLogString(Map<Serializable, ValueHolder> inWiCandidates) {
		String attributeSeparator = ",";

		// This requires a non-empty map. An empty map makes next() throw NoSuchElementException.
		// Only the first entry decides whether all entries are read as WIs or as unit VOs.
		ValueHolder firstValueHolder = inWiCandidates.values().iterator().next();
		boolean isWi = firstValueHolder.getFields().contains(MovesField.WI_GKEY);

		StringBuilder sb = new StringBuilder();
		for (ValueHolder valueHolder : inWiCandidates.values()) {
			sb.append((Object) valueHolder.getFieldValue(isWi ? MovesCompoundField.WI_UYV_UFV_UNIT_ID: UnitField.UFV_UNIT_ID));
			sb.append(attributeSeparator);
		}
		// When every candidate is appended, this removes only the final comma.
		if (sb.length() > 0) {
			sb.setLength(sb.length() - attributeSeparator.length());
		}

		return sb.toString();
	}

	/**
	 * Checks that each corresponding WI has the expected Unit ID depending on the location of the WI in the Map<Serializable, ValueHolder> and the List<String> resp.
	 * The actual position of candidates in the Map<Serializable, ValueHolder> represents their sort order.
	 *
	 * @param inWiCandidates List<WiSwapCandidates>
	 * @param inEQidList     List<String>  List of EquipmentIds with the order of sort ascending i.e. the first EQ in the list is expected to be sorted before all others.
	 *                       Use "*" if only the sorting on one side is important.
	 * @return boolean: true if the order is correct, false otherwise.
	 */
	static boolean containsEQIDInOrder(List<WiSwapCandidates> inWiCandidates, List<String> inEQidList) {
		Map<Serializable, ValueHolder> wis = toWiMap(inWiCandidates);
		return containsEQIDInOrder(wis, inEQidList);
	}

	static boolean containsEQIDInOrder(Map<Serializable, ValueHolder> inWiCandidates, List<String> inEQidList) {
		// The map must not be empty, because next() throws on an empty map. The first entry picks
		// the unit-id field that is used for every entry.
		ValueHolder firstValueHolder = inWiCandidates.values().iterator().next();
		boolean isWi = firstValueHolder.getFields().contains(MovesField.WI_GKEY);

		Iterator<String> eqidIterator = inEQidList.iterator();
		Iterator<ValueHolder> candidatesValueHolderIterator = inWiCandidates.values().iterator();

		// Only the shorter of the two sequences is compared. Extra candidates or extra expected
		// IDs are never checked, so a list that is too short still passes.
		while (eqidIterator.hasNext() && candidatesValueHolderIterator.hasNext()) {
			String equi = eqidIterator.next();
			ValueHolder valueHolder = candidatesValueHolderIterator.next();
			//Use * to not test certain WIs. This useful if we just want to test the first few or the last few, or just one WI in the list.
			if ("*".equals(equi)) {
				continue;
			}
			Object candidateUnitIdValue = valueHolder.getFieldValue(isWi ? MovesCompoundField.WI_UYV_UFV_UNIT_ID: UnitField.UFV_UNIT_ID);
			String candidateUnitId = candidateUnitIdValue != null ? candidateUnitIdValue.toString() : null;
			// A candidate with a null unit ID matches any expected value.
			if ((candidateUnitId != null) && !candidateUnitId.equals(equi)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Creates Stack Block with only ASC Pattern.
	 *
	 * @param inAscBlockName String Name of the Block to be created with Ascending Stack Pattern
	 * @return StackBlock The Block that was created
	 */
	@NotNull
	static public StackBlock initAscBlock(String inAscBlockName) {
		// This creates a grid of rows 2 to 20 and columns 1 to 8, which is 19 rows by 8 columns.
		return initAscBlock(inAscBlockName, YardTestUtils.getDefaultAscBlockFieldChanges(), YardTestUtils.getDefaultAscSectionFieldChanges(),
				2, //First Row no
				20, //Last Row No
				1, //First Col No
				8); //Last Col No
	}

	@NotNull
	static private StackBlock initAscBlock(String inAscBlockName, FieldChanges inBlockChanges, FieldChanges inSectionChanges,
										   int inFirstRow, int inLastRow, int inFirstColumn, int inLastColumn) {

		StackBlock ascBlock = YardTestUtils.findOrCreateStackBlock(inAscBlockName, inBlockChanges);
		//Remove all zone associations and units referencing this block left over from other tests.
		YardTestUtils.purgeAllTZAssociations(ascBlock.getAbnGkey());
		YardTestUtils.purgeUnitsReferencingBins(Collections.singletonList(ascBlock.getAbnGkey()));

		// Door direction is forced to SAME on the caller's FieldChanges object. That object is
		// changed for any later use.
		inSectionChanges.setFieldChange(OverridesField.ACNSN_DEFAULT_DOOR_DIRECTIONS, SectionDoorDirectionEnum.SAME);
		// Stack status counts are initialized only after the sections and stacks exist, because
		// they are built for the block's stacks.
		YardTestUtils.createOrUpdateSectionsAndStacks(ascBlock, inFirstRow, inLastRow, inFirstColumn, inLastColumn, inSectionChanges, true);
		//Initialize Stack Status Count Entities
		YardTestUtils.initializeStackStatusForBlock(ascBlock);

		return ascBlock;
	}

	@NotNull
	static Object loadProblemSolutionExtensionClassInstance(@NotNull ProblemSolutionExtensionType inProblemSolutionExtensionType) throws BizViolation {
		IProblemSolutionFinder problemSolutionFinder = (IProblemSolutionFinder) Roastery.getBean("problemSolutionFinder");
		Serializable problemTypeGkey = problemSolutionFinder.findProblemTypeGkey(YardProblemTypeEnum.BLOCK_IMPACT_MINIMIZER.getId());
		// This fails before the solution lookup, because the scoped lookup needs the thread's user
		// context.
		if (ContextHelper.getThreadUserContext() == null) {
			throw BizViolation.create(FrameworkPropertyKeys.ERROR__NULL_MESSAGE, null);
		}
		assert (ContextHelper.getThreadUserContext() != null);

		List<ProblemSolution> solutions = problemSolutionFinder.findEffectiveScopedProblemSolutions(ContextHelper.getThreadUserContext(), problemTypeGkey);

		// Only the first effective solution is used
		Extension extension = inProblemSolutionExtensionType.getExtension(solutions.get(0));

		IExtensionClassProvider extensionClassProvider = (IExtensionClassProvider) PortalApplicationContext.getBean("extensionClassProvider");

		return extensionClassProvider.getExtensionClassInstance(extension);
	}

	/**
	 * Each constant picks one extension of a ProblemSolution, so
	 * loadProblemSolutionExtensionClassInstance can load any of them through the same path.
	 */
	static enum ProblemSolutionExtensionType {
		SOLUTION_DATA_PROVIDER {
			@Override
			public Extension getExtension(@NotNull ProblemSolution inProblemSolution) {
				return inProblemSolution.getSolutionDataProvider();
			}
		},
		SOLUTION_SOLVE_STRATEGY {
			@Override
			public Extension getExtension(@NotNull ProblemSolution inProblemSolution) {
				return inProblemSolution.getSolutionSolveStrategy();
			}
		},
		SOLUTION_CONFIGURATION_PROVIDER {
			@Override
			public Extension getExtension(@NotNull ProblemSolution inProblemSolution) {
				return inProblemSolution.getSolutionConfiguration();
			}
		},
		SOLUTION_STATUS_HANDLER {
			@Override
			public Extension getExtension(@NotNull ProblemSolution inProblemSolution) {
				return inProblemSolution.getSolutionStatusHandler();
			}
		};

		public abstract Extension getExtension(@NotNull ProblemSolution inProblemSolution);
	}

	/**
	 * Creates a mock {@link ISolveContext} that returns the current time for any requested property.
	 *
	 * @return ISolveContext
	 */
	static ISolveContext getTestSolveContext() {
		ISolveContext mockSolveContext = EasyMock.createMock(ISolveContext.class);
		Capture<String> property = new Capture();
		// Every property, whatever its name, returns the time at which this mock was built, not
		// the time of each call. The capture only records the last name asked for.
		EasyMock.expect(mockSolveContext.getProperty(EasyMock.capture(property))).andReturn(new Long(System.currentTimeMillis())).anyTimes();

		EasyMock.replay(mockSolveContext);
		return mockSolveContext;
	}

	/**
	 * Creates an instance of {@link IBlockImpactMinimizerConfigProvider} implementation specified by <code>inConfigProviderPath</code>
	 *
	 * @param inConfigProviderPath Path to the file that implements {@link IBlockImpactMinimizerConfigProvider}
	 * @return IBlockImpactMinimizerConfigProvider instance of the implementation in the path specified
	 */
	static IBlockImpactMinimizerConfigProvider createTestConfigProvider(String inConfigProviderPath) {
		try {
			// A null or empty path falls back to the default configuration provider. Any load or
			// cast failure is rethrown unchecked as a BizFailure.
			return (IBlockImpactMinimizerConfigProvider) ArgoTestUtil.createGroovyClassInstance(inConfigProviderPath == null || inConfigProviderPath.isEmpty() ? DYNAMIC_LOAD_CONFIG_PROVIDER_PATH : inConfigProviderPath);
		} catch (Exception e) {
			throw BizFailure.wrap(e);
		}
	}

	/**
	 * Creates an instance of {@link IBlockImpactMinimizerConfigProvider} implementation specified by {@link #DYNAMIC_LOAD_CONFIG_PROVIDER_PATH}
	 *
	 * @return IBlockImpactMinimizerConfigProvider : Instance of the implementation in the path specified
	 */
	static IBlockImpactMinimizerConfigProvider createTestConfigProvider() {
		return createTestConfigProvider(DYNAMIC_LOAD_CONFIG_PROVIDER_PATH);
	}

	/**
	 * Creates an instance of {@link IBlockImpactMinimizerDataProvider} implementation specified by {@link #DYNAMIC_LOAD_DATA_PROVIDER_PATH}
	 *
	 * @return IBlockImpactMinimizerDataProvider : Instance of the implementation in the path specified
	 */
	static IBlockImpactMinimizerDataProvider createTestDataProvider() {
		try {
			return (IBlockImpactMinimizerDataProvider)ArgoTestUtil.createGroovyClassInstance(DYNAMIC_LOAD_DATA_PROVIDER_PATH);
		} catch (Exception e) {
			throw BizFailure.wrap(e);
		}
	}

	/**
	 * Creates an instance of {@link IBlockImpactMinimizerSolveStrategy} implementation specified by {@link #DYNAMIC_LOAD_SOLVE_STRATEGY_PATH}
	 *
	 * @return IBlockImpactMinimizerSolveStrategy : Instance of the implementation in the path specified
	 */
	static IBlockImpactMinimizerSolveStrategy createTestSolveStrategy() {
		try {
			return (IBlockImpactMinimizerSolveStrategy)ArgoTestUtil.createGroovyClassInstance(DYNAMIC_LOAD_SOLVE_STRATEGY_PATH);
		} catch (Exception e) {
			throw BizFailure.wrap(e);
		}
	}

	/**
	 * No data-provider expectation is set. Calling getDataProvider on the returned mock fails as
	 * an unexpected call.
	 */
	static IProblemSolver getMockProblemSolver(IBlockImpactMinimizerConfigProvider inConfigProvider) throws BizViolation {
		return getMockProblemSolver(null, inConfigProvider);
	}

	/**
	 * Creates and sets expectation for a mock {@link IProblemSolver} with a datProvider.
	 *
	 * @param inIBlockImpactMinimizerDataProvider If null returns the the mockSolver without setting {@link IProblemSolver#getDataProvider()} expectation, else sets properly
	 * @param inConfigProvider
	 * @return IProblemSolver
	 * @throws BizViolation
	 */
	static IProblemSolver getMockProblemSolver(@Nullable IBlockImpactMinimizerDataProvider inIBlockImpactMinimizerDataProvider, IBlockImpactMinimizerConfigProvider inConfigProvider) throws BizViolation {
		IProblemSolver mockSolver = EasyMock.createMock(IProblemSolver.class);
		// Every expectation is anyTimes, so the mock allows any number of calls. It is replayed
		// before being returned, so callers cannot add more expectations.
		EasyMock.expect(mockSolver.getUserContext()).andReturn(new TestUserContext(0L, "testUser")).anyTimes();
		EasyMock.expect(mockSolver.getConfigurationProvider()).andReturn(inConfigProvider).anyTimes();
		EasyMock.expect(mockSolver.getSolveStrategyName()).andReturn("SOLVE STRAT NAME").anyTimes();
		EasyMock.expect(mockSolver.getConfigProviderName()).andReturn("CONFIG PROVIDER NAME").anyTimes();
		EasyMock.expect(mockSolver.getDataProviderName()).andReturn("DATA PROVIDER NAME").anyTimes();
		// Each solver gets its own solve-context mock, whose time is fixed when the solver is
		// built.
		EasyMock.expect(mockSolver.getSolveContext()).andReturn(getTestSolveContext()).anyTimes();
		if (inIBlockImpactMinimizerDataProvider != null) {
			EasyMock.expect(mockSolver.getDataProvider()).andReturn(inIBlockImpactMinimizerDataProvider).anyTimes();
		}
		EasyMock.replay(mockSolver);

		return mockSolver;
	}

	/**
	 * Gets List of Planned UnitFacilityVisits
	 *
	 * @return List of UFVs
	 */
	static public List<String> getPlannedUnits() {
		DomainQuery ufvQuery = QueryUtils.createDomainQuery("UnitFacilityVisit");

		DomainQuery ufvWiDq = QueryUtils.createDomainQuery("WorkInstruction")
				.addDqField(UnitField.WI_UFV);

		DomainQuery ufvUnitDq = QueryUtils.createDomainQuery("Unit")
				.addDqPredicate(PredicateFactory.eqProperty(InvField.UNIT_GKEY,
						OuterQueryMetafieldId.valueOf(UnitField.UFV_UNIT_GKEY)));

		ufvQuery.addDqField(InvField.UFV_UYV_LIST)
				.addDqField(InventoryCompoundField.UFV_UNIT_UNIT_ID)
				.addDqPredicate(PredicateFactoryBase.subQueryIn(ufvWiDq, UnitField.UFV_GKEY))
				.addDqPredicate(PredicateFactoryBase.subQueryExists(ufvUnitDq));

		QueryResult queryResult = HibernateApi.getInstance().findValuesByDomainQuery(ufvQuery);

		List<String> retList = new ArrayList<>();
		for (Iterator iterator = queryResult.getIterator(); iterator.hasNext(); ) {
			Object[] vo = (Object[]) iterator.next();
			// Index 1 is the unit ID, because it is the second field added after UFV_UYV_LIST.
			String unitID = (String) vo[1];
			retList.add(unitID);
		}
		return retList;
	}

	/**
	 * Meant to prepare data to conform to the original shape of {@link IBlockImpactMinimizerDataProvider} implementations. This data can be modified at ease.
	 *
	 * @param inBlockNameToNumWisForPeriod
	 * @return Map<ValueHolder, List<Map<Serializable, ValueHolder>>> :Mapping of Block VO ({@code <AbstractBin>}) to List of Time Periods(0-indexed) and their corresponding ({@code Map<Serializable, ValueHolder>} - GKeys) of WIs, eg: ({@code <WorkInstruction>}).
	 * @see {@link IBlockImpactMinimizerDataProvider}
	 */
	static public Map<ValueHolder, List<Map<Serializable, ValueHolder>>> buildDataProviderTestBlockInputMap(@NotNull Map<String, List<Integer>> inBlockNameToNumWisForPeriod) {

		//Define Function to add necessary metadata details of each WI.
		BiConsumer<ValueObject, Long> addWIVaoDetails = new BiConsumer<ValueObject, Long>() {
			@Override
			public void accept(ValueObject inValueObject, Long inGKey) {
				// The unit ID is set to the same numeric key as the WI key, so log strings and
				// order checks report these test WIs by their gkey.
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
			}
		};

		return buildDataProviderTestBlockInputMap(inBlockNameToNumWisForPeriod, addWIVaoDetails);

	}

	/**
	 * Meant to prepare data to conform to the original shape of {@link IBlockImpactMinimizerDataProvider} implementations. This data can be modified at ease.
	 *
	 * @param inBlockNameToNumWisForPeriod
	 * @return Map<ValueHolder, List<Map<Serializable, ValueHolder>>> : Mapping of Block VO ({@code <AbstractBin>}} to List of Time Periods(0-indexed) and their corresponding ({@code Map<Serializable, ValueHolder>} - GKeys) of Units that are in Planned UnitFacilityVisits
	 * @see {@link IBlockImpactMinimizerDataProvider}
	 */
	static public Map<ValueHolder, List<Map<Serializable, ValueHolder>>> buildDataProviderTestBlockUnitInputMap(@NotNull Map<String, List<Integer>> inBlockNameToNumWisForPeriod) {

		//Define Function to add necessary metadata details of each Unit.
		BiConsumer<ValueObject, Long> addWIVaoDetails = new BiConsumer<ValueObject, Long>() {
			@Override
			public void accept(ValueObject inValueObject, Long inGKey) {
				// Unit VOs carry the key as both the unit gkey and the unit ID, which keeps them
				// traceable in log strings.
				inValueObject.setFieldValue(UnitField.UFV_UNIT_GKEY, inGKey);
				inValueObject.setFieldValue(UnitField.UFV_UNIT_ID, inGKey);
				inValueObject.setFieldValue(UnitField.UFV_FREIGHT_KIND, FreightKindEnum.MTY);
                inValueObject.setFieldValue(UnitField.UFV_EQTYPE_HEIGHT, EquipNominalHeightEnum.NOM76);
                inValueObject.setFieldValue(UnitField.UFV_EQTYPE_LENGTH, EquipNominalLengthEnum.NOM40);
				inValueObject.setFieldValue(UnitField.WI_UFV_GKEY, inGKey);
				inValueObject.setFieldValue(InvField.UNIT_CATEGORY, UnitCategoryEnum.EXPORT);
			}
		};

		return buildDataProviderTestBlockInputMap(inBlockNameToNumWisForPeriod, addWIVaoDetails);
	}

	/**
	 * Builds data in the map depending on what VAO details need to be added to each of the objects, that is based on the {@code inVaoDetailsFunction} BiConsumer<ValueObject, Long>.
	 * The mandatory Vao fields are for a Unit are those involved in Comparisons. The GKey is what is set dynamically and for a WI its the UFV_UNIT_ID.
	 * This makes it easier inspect the output later in testing.
	 *
	 * @param inBlockNameToNumObjectsForPeriod
	 * @param inVaoDetailsFunction             : Set the details of each object Unit/WI. inValueObject - mutatable VO
	 * @return Map<ValueHolder, List<Map<Serializable, ValueHolder>>> : Mapping of Block VO {@code <AbstractBin>} to List of Time Periods(0-indexed) and their corresponding Map<Serializable, ValueHolder> (GKeys) of Work Instructions.
	 * @see {@link IBlockImpactMinimizerDataProvider}
	 */
	static private Map<ValueHolder, List<Map<Serializable, ValueHolder>>> buildDataProviderTestBlockInputMap(@NotNull Map<String, List<Integer>> inBlockNameToNumObjectsForPeriod,
																											 BiConsumer<ValueObject, Long> inVaoDetailsFunction) {
		// Starting keys are random in 1..4999 and then rise by one per object, so all objects in
		// one call get distinct keys, including those in different blocks and periods. Keys from
		// two separate calls can still overlap.
		long objectGKey = ThreadLocalRandom.current().nextInt(1, 5000);

		Map<ValueHolder, List<Map<Serializable, ValueHolder>>> blockImpactMap = new HashMap<>();


		for (Map.Entry<String, List<Integer>> entrySet : inBlockNameToNumObjectsForPeriod.entrySet()) {

			List<Map<Serializable, ValueHolder>> resultingObjectsToTimePeriods = new ArrayList<>();

			String block = entrySet.getKey();
			// This reads the same list as entrySet.getValue(), so each period's count comes from
			// the caller's list in order. Example: [3, 0, 2] gives three period maps with 3, 0 and
			// 2 objects.
			List<Integer> numObjectsPerTimePeriod = inBlockNameToNumObjectsForPeriod.get(block);

			for (int numObjects : numObjectsPerTimePeriod) {

				Map<Serializable, ValueHolder> objects = new HashMap<>();
				for (int i = 0; i < numObjects; i++) {
					ValueObject objectVao = new ValueObject("test");

					inVaoDetailsFunction.accept(objectVao, objectGKey);
					objects.put(objectGKey, objectVao);
					// The counter is shared across every block and period, so the maps combined by
					// toWiMap never overwrite one another within one build. Example: a start of
					// 100 with periods [2, 1] gives keys 100 and 101 in period 0 and 102 in period
					// 1.
					objectGKey++;
				}
				resultingObjectsToTimePeriods.add(objects);
			}

			ValueObject vao = new ValueObject("AbstractBin");
			vao.setFieldValue(BinField.ABN_NAME, block);
			// Every block VO gets the current time in milliseconds as its gkey, so blocks built
			// within the same millisecond share a gkey. The map key is the VO itself, not this
			// field.
			vao.setFieldValue(BinField.ABN_GKEY, System.currentTimeMillis());
			blockImpactMap.put(vao, resultingObjectsToTimePeriods);
		}

		return blockImpactMap;
	}

	/**
	 * Populates inSwapData with fields that mimic the style of {@link IBlockImpactMinimizerDataProvider} implementations. What this does is to allow using inSwapData Map as input
	 * to a sort strategy for testing without reconstructing entire DataProvider input.
	 * Please be careful on tests that are derived from this method.
	 *
	 * @param inSwapData
	 * @param inSourceWi
	 * @param inTargetWi
	 * @param inDataProvider
	 */
	static void populateSwapDataOldStyle(Map<String, Object> inSwapData, @NotNull WorkInstruction inSourceWi, @NotNull WorkInstruction inTargetWi, IBlockImpactMinimizerDataProvider inDataProvider) {
		//SOURCE WI Details
		inSwapData.put("SOURCE_WI_EMT", inSourceWi.getWiEstimatedMoveTime());
		inSwapData.put("SOURCE_WI_PUSHRATE_TIME_OFFSET", inSourceWi.getWiPushrateTimeOffset());
		inSwapData.put("SOURCE_WI_WQ", inSourceWi.getWiWorkQueue().getWqName());
		inSwapData.put("SOURCE_WI_SEQ", inSourceWi.getWiSequence());
		inSwapData.put("SOURCE_UNIT_PLANNED_POS", inSourceWi.getWiToPosition());
		inSwapData.put("SOURCE_UNIT_LAST_KNOWN_POS", inSourceWi.getWiUfv().getUfvLastKnownPosition());
		inSwapData.put("SOURCE_WI_IS_TANDEM_WITH_NEXT", inSourceWi.getWiIsTandemWithNext());
		inSwapData.put("SOURCE_WI_IS_TANDEM_WITH_PREVIOUS", inSourceWi.getWiIsTandemWithPrevious());

		ValueHolder srcCheZone = inDataProvider.findCheZoneCoveringUnitForWIGkey(inSourceWi.getWiGkey());
		// The zone key is left out when no CHE zone covers the unit, rather than being stored as
		// null.
		if (srcCheZone != null) {
			inSwapData.put("SOURCE_UNIT_CHE_ZONE_COVERAGE", srcCheZone.getFieldValue(ArgoField.CHEZONE_SEL_BLOCK));
		}

		inSwapData.put("SOURCE_UNIT_ID", inSourceWi.getWiUfv().getUfvUnit().getUnitId());
		inSwapData.put("SOURCE_UNIT_CATEGORY", inSourceWi.getWiUfv().getUfvUnit().getUnitCategory().getKey());
		inSwapData.put("SOURCE_UNIT_EQUIP_TYPE", inSourceWi.getWiUfv().getUfvUnit().getUnitEquipment().getEqEquipType().getEqtypId());
		inSwapData.put("SOURCE_UNIT_FREIGHT_KIND", inSourceWi.getWiUfv().getUfvUnit().getUnitFreightKind().getKey());
		inSwapData.put("SOURCE_UNIT_TIER_HEIGHT", inSourceWi.getWiUfv().getUfvLastKnownPosition().getPosTier());
		inSwapData.put("SOURCE_UNIT_REHANDLES", inDataProvider.getRehandleCountForWi(inSourceWi.getPrimaryKey()));

		//TARGET WI Details
		inSwapData.put("TARGET_WI_WQ", inTargetWi.getWiWorkQueue().getWqName());
		inSwapData.put("TARGET_WI_SEQ", inTargetWi.getWiSequence());
		inSwapData.put("TARGET_WI_EMT", inTargetWi.getWiEstimatedMoveTime());
		inSwapData.put("TARGET_WI_PUSHRATE_TIME_OFFSET", inTargetWi.getWiPushrateTimeOffset());
		inSwapData.put("TARGET_UNIT_PLANNED_POS", inTargetWi.getWiToPosition());
		inSwapData.put("TARGET_UNIT_LAST_KNOWN_POS", inTargetWi.getWiUfv().getUfvLastKnownPosition());
		inSwapData.put("TARGET_WI_IS_TANDEM_WITH_NEXT", inTargetWi.getWiIsTandemWithNext());
		inSwapData.put("TARGET_WI_IS_TANDEM_WITH_PREVIOUS", inTargetWi.getWiIsTandemWithPrevious());

		ValueHolder targetCheZone = inDataProvider.findCheZoneCoveringUnitForWIGkey(inTargetWi.getWiGkey());
		if (targetCheZone != null) {
			inSwapData.put("TARGET_UNIT_CHE_ZONE_COVERAGE", targetCheZone.getFieldValue(ArgoField.CHEZONE_SEL_BLOCK));
		}

		inSwapData.put("TARGET_UNIT_ID", inTargetWi.getWiUfv().getUfvUnit().getUnitId());
		inSwapData.put("TARGET_UNIT_CATEGORY", inTargetWi.getWiUfv().getUfvUnit().getUnitCategory().getKey());
		inSwapData.put("TARGET_UNIT_EQUIP_TYPE", inTargetWi.getWiUfv().getUfvUnit().getUnitEquipment().getEqEquipType().getEqtypId());
		inSwapData.put("TARGET_UNIT_FREIGHT_KIND", inTargetWi.getWiUfv().getUfvUnit().getUnitFreightKind().getKey());
		inSwapData.put("TARGET_UNIT_TIER_HEIGHT", inTargetWi.getWiUfv().getUfvLastKnownPosition().getPosTier());
		inSwapData.put("TARGET_UNIT_REHANDLES", inDataProvider.getRehandleCountForWi(inTargetWi.getPrimaryKey()));

	}


	/**
	 * Populates inSwapData with fields that mimic the style of {@link IBlockImpactMinimizerDataProvider} implementations, with a pool container (UFV without WI) as target.
	 * This allows using inSwapData Map as input to a sort strategy for testing without reconstructing entire DataProvider input.
	 * Please be careful on tests that are derived from this method.
	 *
	 * @param inSwapData
	 * @param inSourceWi
	 * @param inTargetUfv
	 * @param inDataProvider
	 */
	static void populatePoolContainerSwapDataOldStyle(Map<String, Object> inSwapData, @NotNull WorkInstruction inSourceWi, @NotNull UnitFacilityVisit inTargetUfv, IBlockImpactMinimizerDataProvider inDataProvider) {
		inSwapData.put("SOURCE_WI_EMT", inSourceWi.getWiEstimatedMoveTime());
		inSwapData.put("SOURCE_WI_PUSHRATE_TIME_OFFSET", inSourceWi.getWiPushrateTimeOffset());
		inSwapData.put("SOURCE_WI_WQ", inSourceWi.getWiWorkQueue().getWqName());
		inSwapData.put("SOURCE_WI_SEQ", inSourceWi.getWiSequence());
		inSwapData.put("SOURCE_WI_IS_TANDEM_WITH_NEXT",inSourceWi.getWiIsTandemWithNext());
		inSwapData.put("SOURCE_WI_IS_TANDEM_WITH_PREVIOUS",inSourceWi.getWiIsTandemWithPrevious());

		inSwapData.put("SOURCE_UNIT_PLANNED_POS", inSourceWi.getWiToPosition());
		inSwapData.put("SOURCE_UNIT_LAST_KNOWN_POS", inSourceWi.getWiUfv().getUfvLastKnownPosition());

		ValueHolder srcCheZone = inDataProvider.findCheZoneCoveringUnitForWIGkey(inSourceWi.getWiGkey());
		if (srcCheZone != null) {
			inSwapData.put("SOURCE_UNIT_CHE_ZONE_COVERAGE", srcCheZone.getFieldValue(ArgoField.CHEZONE_SEL_BLOCK));
		}

		inSwapData.put("SOURCE_UNIT_ID", inSourceWi.getWiUfv().getUfvUnit().getUnitId());
		inSwapData.put("SOURCE_UNIT_CATEGORY", inSourceWi.getWiUfv().getUfvUnit().getUnitCategory().getKey());
		inSwapData.put("SOURCE_UNIT_EQUIP_TYPE", inSourceWi.getWiUfv().getUfvUnit().getUnitEquipment().getEqEquipType().getEqtypId());
		inSwapData.put("SOURCE_UNIT_FREIGHT_KIND", inSourceWi.getWiUfv().getUfvUnit().getUnitFreightKind().getKey());
		inSwapData.put("SOURCE_UNIT_TIER_HEIGHT", inSourceWi.getWiUfv().getUfvLastKnownPosition().getPosTier());
		inSwapData.put("SOURCE_UNIT_REHANDLES", inDataProvider.getRehandleCountForWi(inSourceWi.getPrimaryKey()));

		// A pool target has no WI, so the WI fields get "n/a" placeholders and the tandem flags
		// get false. The display code accepts the String EMT because of this.
		inSwapData.put("TARGET_WI_WQ", "n/a");
		inSwapData.put("TARGET_WI_SEQ", "n/a");
		inSwapData.put("TARGET_WI_EMT", "n/a");
		inSwapData.put("TARGET_WI_PUSHRATE_TIME_OFFSET", "n/a");
		inSwapData.put("TARGET_WI_IS_TANDEM_WITH_NEXT", false);
		inSwapData.put("TARGET_WI_IS_TANDEM_WITH_PREVIOUS", false);

		// Stored as an explicit null, so the key is present but has no value.
		inSwapData.put("TARGET_UNIT_PLANNED_POS", null);
		inSwapData.put("TARGET_UNIT_LAST_KNOWN_POS", inTargetUfv.getUfvLastKnownPosition());

		// The target lookup goes by UFV gkey rather than WI gkey, because a pool unit has no WI.
		ValueHolder targetCheZone = inDataProvider.findCheZoneCoveringUnitForUfvGkey(inTargetUfv.getPrimaryKey());
		if (targetCheZone != null) {
			inSwapData.put("TARGET_UNIT_CHE_ZONE_COVERAGE", targetCheZone.getFieldValue(ArgoField.CHEZONE_SEL_BLOCK));
		}

		inSwapData.put("TARGET_UNIT_ID", inTargetUfv.getUfvUnit().getUnitId());
		inSwapData.put("TARGET_UNIT_CATEGORY", inTargetUfv.getUfvUnit().getUnitCategory().getKey());
		inSwapData.put("TARGET_UNIT_EQUIP_TYPE", inTargetUfv.getUfvUnit().getUnitEquipment().getEqEquipType().getEqtypId());
		inSwapData.put("TARGET_UNIT_FREIGHT_KIND", inTargetUfv.getUfvUnit().getUnitFreightKind().getKey());
		inSwapData.put("TARGET_UNIT_TIER_HEIGHT", inTargetUfv.getUfvLastKnownPosition().getPosTier());
		// Rehandles are counted for the UFV, because no WI exists for the target.
		inSwapData.put("TARGET_UNIT_REHANDLES", inDataProvider.getRehandleCountForUfv(inTargetUfv.getPrimaryKey()));

	}

	/**
	 * Fills the two output maps with the source and target swap details, keyed by the labels in inDataMap and formatted for display.
	 * Implementation depends on some of the output data produced by {@link #populateSwapDataOldStyle(Map, WorkInstruction, WorkInstruction, IBlockImpactMinimizerDataProvider)}
	 *
	 * @param inDataMap
	 * @param inDetails
	 * @param inOutMap1
	 * @param inOutMap2
	 * @param inStart
	 * @param inImpactWinSizeSec
	 * @param inLocale
	 */
	static void testPopulateSectionMapsOldStyle(@NotNull Map<String, String> inDataMap,
												@NotNull Map<String, Object> inDetails,
												@NotNull Map<String, String> inOutMap1,
												@NotNull Map<String, String> inOutMap2,
												Date inStart, long inImpactWinSizeSec,
												@NotNull Locale inLocale) {

		inOutMap1.put(inDataMap.get("SOURCE_UNIT_ID"), (String) inDetails.get("SOURCE_UNIT_ID"));
		inOutMap1.put(inDataMap.get("IMPACTED_BLOCK_NAME"), (String) inDetails.get("IMPACTED_BLOCK_NAME"));

		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, inLocale);
		//Time only, without the date, for the period bounds.
		DateFormat tf = DateFormat.getTimeInstance(DateFormat.SHORT, inLocale);
		Date firstPeriodEnd = new Date();
		// The first period ends inImpactWinSizeSec seconds after inStart. Example: a window of
		// 1800 puts the end 30 minutes later.
		firstPeriodEnd.setTime(inStart.getTime() + (inImpactWinSizeSec * 1000));

		Integer wiCount = (Integer) inDetails.get("IMPACTED_BLOCK_WI_COUNT");
		// The period bounds show the time only. If the window runs past midnight, the text does
		// not show the day change.
		inOutMap1.put(inDataMap.get("IMPACTED_BLOCK_WI_COUNT"), wiCount + " WI in time period [" + tf.format(inStart) + " to " + tf.format(firstPeriodEnd) + "]");
		inOutMap1.put(inDataMap.get("SOURCE_WI_WQ"), (String) inDetails.get("SOURCE_WI_WQ"));
		inOutMap1.put(inDataMap.get("SOURCE_UNIT_PLANNED_POS"), (String) inDetails.get("SOURCE_UNIT_PLANNED_POS"));
		Long emt = (Long) inDetails.get("SOURCE_WI_EMT");
		// SOURCE_WI_EMT must be a non-null Long. A null value fails when it is unboxed for the
		// Date.
		inOutMap1.put(inDataMap.get("SOURCE_WI_EMT"), df.format(new Date(emt)));
		inOutMap1.put(inDataMap.get("SOURCE_UNIT_CHE_ZONE_COVERAGE"), (String) inDetails.get("SOURCE_UNIT_CHE_ZONE_COVERAGE"));
		inOutMap1.put(inDataMap.get("SOURCE_UNIT_REHANDLES"), String.valueOf((Integer) inDetails.get("SOURCE_UNIT_REHANDLES")));
		inOutMap1.put(inDataMap.get("SOURCE_UNIT_FREIGHT_KIND"), (String) inDetails.get("SOURCE_UNIT_FREIGHT_KIND"));
		inOutMap1.put(inDataMap.get("SOURCE_UNIT_EQUIP_TYPE"), (String) inDetails.get("SOURCE_UNIT_EQUIP_TYPE"));
		inOutMap1.put(inDataMap.get("SOURCE_UNIT_CATEGORY"), (String) inDetails.get("SOURCE_UNIT_CATEGORY"));
		// A missing tier height gives the text "null" rather than an exception.
		inOutMap1.put(inDataMap.get("SOURCE_UNIT_TIER_HEIGHT"), String.valueOf((Integer) inDetails.get("SOURCE_UNIT_TIER_HEIGHT")));
		inOutMap1.put(inDataMap.get("SOURCE_SORT_REASONS"), (String) inDetails.get("SOURCE_SORT_REASONS"));

		inOutMap2.put(inDataMap.get("TARGET_UNIT_ID"), (String) inDetails.get("TARGET_UNIT_ID"));
		inOutMap2.put(inDataMap.get("TARGET_BLOCK_NAME"), (String) inDetails.get("TARGET_BLOCK_NAME"));
		inOutMap2.put(inDataMap.get("TARGET_BLOCK_WI_COUNT"), ((Integer) inDetails.get("TARGET_BLOCK_WI_COUNT")) + " WI in time period [" + tf.format(inStart) + " to " + tf.format(firstPeriodEnd) + "]");
		inOutMap2.put(inDataMap.get("TARGET_WI_WQ"), (String) inDetails.get("TARGET_WI_WQ"));
		inOutMap2.put(inDataMap.get("TARGET_UNIT_PLANNED_POS"), (String) inDetails.get("TARGET_UNIT_PLANNED_POS"));
		Object targetEmt = inDetails.get("TARGET_WI_EMT");
		// Target EMT may be a Long for a WI target or "n/a" for a pool target. Any other value
		// leaves the entry out.
		if (targetEmt instanceof Long) {
			Long emt2 = (Long) inDetails.get("TARGET_WI_EMT");
			inOutMap2.put(inDataMap.get("TARGET_WI_EMT"), df.format(new Date(emt2)));
		} else if (targetEmt instanceof String) {
			inOutMap2.put(inDataMap.get("TARGET_WI_EMT"), (String) targetEmt);
		}
		inOutMap2.put(inDataMap.get("TARGET_UNIT_CHE_ZONE_COVERAGE"), (String) inDetails.get("TARGET_UNIT_CHE_ZONE_COVERAGE"));
		inOutMap2.put(inDataMap.get("TARGET_UNIT_REHANDLES"), String.valueOf((Integer) inDetails.get("TARGET_UNIT_REHANDLES")));
		inOutMap2.put(inDataMap.get("TARGET_UNIT_FREIGHT_KIND"), (String) inDetails.get("TARGET_UNIT_FREIGHT_KIND"));
		inOutMap2.put(inDataMap.get("TARGET_UNIT_EQUIP_TYPE"), (String) inDetails.get("TARGET_UNIT_EQUIP_TYPE"));
		inOutMap2.put(inDataMap.get("TARGET_UNIT_CATEGORY"), (String) inDetails.get("TARGET_UNIT_CATEGORY"));
		inOutMap2.put(inDataMap.get("TARGET_UNIT_TIER_HEIGHT"), String.valueOf((Integer) inDetails.get("TARGET_UNIT_TIER_HEIGHT")));
		inOutMap2.put(inDataMap.get("TARGET_SORT_REASONS"), (String) inDetails.get("TARGET_SORT_REASONS"));
	}
}
