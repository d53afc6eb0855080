/*
 * Decides whether a unit may be stowed at yard stack positions by running stack rules and then,
 * for requests still suitable, occupancy rules over StowValidationRequest and StowPosition facts.
 * Every entry point first calls prepareStackInfoCache, which loads the yard store, live
 * positionable cache, pending chosen-slot occupants and tier names into instance fields. The
 * neighbour, status, tier-name and occupant methods all read those fields. Positions are built for
 * the target stack and, for 40 and 45 ft units, the stacks they extend into, each at the same
 * tier, below and above. One map keyed by identifier shares them among requests.
 */
package com.talbero.yard.business.stow;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.OverridesField;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.TankRailTypeEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.rules.AbstractStatelessRuleValidator;
import com.talbero.argo.business.xps.util.StackStatusUtils;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.internationalization.IMessageTranslatorProvider;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.api.MovesCompoundField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.inventory.util.position.SavedValuePositionable;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.api.BlockCompoundField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinContext;
import com.talbero.workflow.business.api.IResources;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.yard.YardConfig;
import com.talbero.yard.YardField;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.api.YardCompoundField;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.business.decking.ChosenSlot;
import com.talbero.yard.business.model.AbstractYardBlock;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardStack;
import com.talbero.yard.portal.ILivePositionableCache;
import com.talbero.yard.portal.cache.IYardCacheProvider;
import com.talbero.yard.portal.yardbinstore.PositionableTypeEnum;
import com.talbero.yard.portal.yardbinstore.YardBinStoreEntityEnum;
import com.talbero.yard.portal.yardbinstore.request.PositionableRequest;
import com.talbero.yard.portal.yardbinstore.request.YardBinStoreRequest;
import com.talbero.yard.portal.yardbinstore.request.YardStoreBlockRange;
import com.talbero.yard.portal.yardbinstore.response.IYardStore;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreStack;
import com.talbero.yard.portal.yardbinstore.response.YardSlot;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Position suitability evaluation.
 *
 * Given a unit and position:
 * Validates the given unit-position against the yard stow stack rules and, if those pass,
 * the yard stow occupancy rules.
 *
 */

public class YardStowValidatorImpl extends AbstractStatelessRuleValidator implements IYardStowValidator {

	/**
	 * Stack fields requested from the bin store by createBinStoreRequest. The allows-length flags
	 * are read back in setLengthsAllowed, the alternate name in getFullPosSlot for non-20 ft
	 * units, and the minimum z index in setReeferTunnelValues.
	 */
	private static final MetafieldIdList STACK_FIELDS = new MetafieldIdList();

	static {
		STACK_FIELDS.add(OverridesField.ACNSK_ALLOWS20S);
		STACK_FIELDS.add(OverridesField.ACNSK_ALLOWS24S);
		STACK_FIELDS.add(OverridesField.ACNSK_ALLOWS30S);
		STACK_FIELDS.add(OverridesField.ACNSK_ALLOWS35S);
		STACK_FIELDS.add(OverridesField.ACNSK_ALLOWS40S);
		STACK_FIELDS.add(OverridesField.ACNSK_ALLOWS45S);
		STACK_FIELDS.add(OverridesField.ACNSK_ALLOWS48S);
		STACK_FIELDS.add(OverridesField.ACNSK_ALLOWS53S);
		STACK_FIELDS.add(BinField.ABN_NAME_ALT);
		STACK_FIELDS.add(BinField.ABN_Z_INDEX_MIN);
		STACK_FIELDS.add(BinField.ABN_Z_INDEX_MAX);
	}

	/**
	 * Only the section length is requested; setLengthsAllowed compares it with the 40 ft section
	 * length to decide whether a position holds 40s.
	 */
	private static final MetafieldIdList SECTION_FIELDS = new MetafieldIdList();

	static {
		SECTION_FIELDS.add(YardField.YRDSCTN_SECTION_LENGTH_CM);
	}

	private static final Logger LOGGER = Logger.getLogger(YardStowValidatorImpl.class);

	/**
	 * Set by preFetchBinsAndPositionables, so it is null until prepareStackInfoCache has run with
	 * a non-empty request list. Every later lookup on this instance uses it until the next such
	 * call replaces it.
	 */
	private IYardStore _yardStore;

	/**
	 * Maps tier index to tier name and is rebuilt by preFetchTierNameTable on each
	 * prepareStackInfoCache call. getTierName(Long, StackBlock) falls back to the block for any
	 * index absent here.
	 */
	private Map<Long, String> _tierNameTable;

	/**
	 * Source of occupants already in the yard and of the UFV field values copied for pending
	 * chosen slots; it is set together with _yardStore.
	 */
	private ILivePositionableCache _livePositionableCache;
	
	/**
	 * Time frame from the latest prepareStackInfoCache call, used when reading occupants out of
	 * the live cache.
	 */
	private TimeFrame _timeFrame;
	
	/**
	 * Pending positionables keyed by stack gkey, read back from the bin store request after each
	 * request's pending chosen slots were added. They are consulted only when the live cache has
	 * no occupant for a tier.
	 */
	private Map<Long, List<IPositionable>> _pendingPositionables;

	/**
	 * How many stacks beyond its own a container reaches along the block, as chosen by
	 * resolveContainerOccupancyType. preFetchBinsAndPositionables widens the fetch range by that
	 * many stacks.
	 */
	private enum ContainerOccupancyType {
		NONE,
		CTR_OCCUPIES_1_ADJACENT_SLOT, // occupies adjacent slot1
		CTR_OCCUPIES_2_ADJACENT_SLOT // occupies adjacent slot1 and slot2
		
	}
	
	/**
	 * Copies one position from the full map into the revised map. A null identifier means the
	 * request has no neighbour in that place, and it adds nothing.
	 */
	private static void addPositionToRevisedPosMap(String inSpId, Map<String, StowPosition> inRevisedPositionMap,
			Map<String, StowPosition> inPositionMap) {

		if (inSpId != null) {
			inRevisedPositionMap.put(inSpId, inPositionMap.get(inSpId));
		}
	}

	/**
	 * Resolves the bin name through the thread yard's bin model in the stowage-containers bin
	 * context. A missing bin model is logged. Both that case and a name that yields no yard stack
	 * end in a BizViolation carrying the full position and yard id, which the catch in
	 * validateYardStow turns into a request message.
	 */
	private static YardStack resolveYardStack(String inFullPosSlot, String inBinName) throws BizViolation {
		YardStack yardStack = null;
		YardBinModel yardBinModel = getActiveModelForCurrentScope();
		if (yardBinModel != null) {
			AbstractBin bin = yardBinModel.findDescendantBinFromInternalSlotString(inBinName, getYardBinContext());
			yardStack = YardStack.downcast(bin);
		} else {
			LOGGER.error("resolveYardStack: YardBinModel is null for Yard:" + ContextHelper.getThreadDefaultYard());
		}
		if (yardStack == null) {
			throw BizViolation.create(YardPropertyKeys.YARD_STOW_INVALID_POSITION_IN_YARD, null, inFullPosSlot,
					ContextHelper.getThreadDefaultYard().getYrdId());
		}
		return yardStack;
	}

	/**
	 * A null length gives false, because equals is called on the enum constant and not on the
	 * argument.
	 */
	private static boolean isPositionable40Foot(EquipNominalLengthEnum inLengthEnum){
		return EquipNominalLengthEnum.NOM40.equals(inLengthEnum);
	}

	private static boolean isPositionable45Foot(EquipNominalLengthEnum inLengthEnum) {
		return EquipNominalLengthEnum.NOM45.equals(inLengthEnum);
	}
	
	private static Object getPositionableFieldValue(IPositionable inPositionable, MetafieldId inFieldId) {
		return inPositionable.getValueObject().getFieldValue(inFieldId);
	}

	/**
	 * Builds the rule-engine view of an occupant from its value object. The equipment type is
	 * loaded through Hibernate by the stored key. The reefer and OOG flags are true only for
	 * Boolean.TRUE, so a missing value counts as false. Every field read here is one that
	 * specifyUnitFieldsToLoad requests.
	 */
	private static StowUnit createStowUnit(IPositionable inPositionable) {
		EquipType equipType = (EquipType) Roastery.getHibernateApi()
				.load(EquipType.class, (Serializable) getPositionableFieldValue(inPositionable, UnitField.UFV_EQUIP_TYPE));
		StowUnit stowUnit = new StowUnit((String) getPositionableFieldValue(inPositionable, UnitField.UFV_UNIT_ID), equipType);
		stowUnit.setSuTankRailType((TankRailTypeEnum) getPositionableFieldValue(inPositionable, UFV_PRIMARY_EQ_TANK_RAIL_TYPE));
		stowUnit.setSuIsReefer(Boolean.TRUE.equals(getPositionableFieldValue(inPositionable, UnitField.UFV_REQUIRES_POWER)));
		stowUnit.setSuIsOog(Boolean.TRUE.equals(getPositionableFieldValue(inPositionable, UnitField.UFV_IS_OOG)));
		return stowUnit;
	}

	/**
	 * Decodes the yard store's stack status string into position flags. Men working, tier limit,
	 * high-cube avoidance and reefer slot are read from the whole string, and the reefer flag also
	 * depends on the tier. Aisle, building, pole, roadway, blocked and the 20/45-only stall flags
	 * come from the single impediment character. The 45-preferred flag comes from the segregation
	 * character.
	 */
	private static void setStackStatusValues(StowPosition inStowPosition, String inStatusChars, Long inTier) {
		inStowPosition.setSpIsMenWorking(StackStatusUtils.isMenWorking(inStatusChars));
		char impedimentChar = StackStatusUtils.getImpedimentStatus(inStatusChars);
		inStowPosition.setSpIsAisle(StackStatusUtils.isAisle(impedimentChar));
		inStowPosition.setSpIsBuilding(StackStatusUtils.isBuilding(impedimentChar));
		inStowPosition.setSpIsExtendedTp(StackStatusUtils.isExtendedTp(impedimentChar));
		inStowPosition.setSpIsHydrant(StackStatusUtils.isHydrant(impedimentChar));
		inStowPosition.setSpIsPole(StackStatusUtils.isPole(impedimentChar));
		inStowPosition.setSpIsRoadway(StackStatusUtils.isRoadway(impedimentChar));
		inStowPosition.setSpIsTempBlocked(StackStatusUtils.isTempBlocked(impedimentChar));
		// Handling 20/45 ft stalls
		inStowPosition.setSpIs20Only(StackStatusUtils.isTwentyOnlyStall(impedimentChar));
		inStowPosition.setSpIs45Only(StackStatusUtils.isFortyFiveOnlyStall(impedimentChar));
		inStowPosition.setSpTierLimit(StackStatusUtils.getTierLimitStatusAsNumeric(inStatusChars));
		inStowPosition.setSpAvoidHighCube(StackStatusUtils.avoidHighCube(inStatusChars));
		inStowPosition.setSpIsReefer(StackStatusUtils.isReeferSlot(inStatusChars, inTier));

		char segregationChar = StackStatusUtils.getSegregationStatus(inStatusChars);
		inStowPosition.setSpIs45Preferred(StackStatusUtils.isFortyFivePreferred(segregationChar));
	}

	/**
	 * Fills the name, block extension direction, max tier, allowed lengths and minimum tier of a
	 * newly created position. Stack status is set later by setStackStatusInfo, in one pass over
	 * the whole map.
	 */
	private static void setPositionSlotValues(StowPosition inOutStowPosition, IYardStoreStack inCachedStack,
			String inTierName, StackBlock inOwningBlock) {
		setPositionName(inOutStowPosition, inCachedStack);
		setBlockAttributes(inOwningBlock, inOutStowPosition);
		setLengthsAllowed(inOutStowPosition, inCachedStack);
		setReeferTunnelValues(inOutStowPosition, inCachedStack);
	}

	private static void setPositionName(StowPosition inOutStowPosition, IYardStoreStack inCachedStack) {
		inOutStowPosition.setSpPosName(inCachedStack.getBinName());
	}

	/**
	 * A block with no maximum z index gives a max tier of 0.
	 */
	private static void setBlockAttributes(StackBlock inOwningBlock, StowPosition inOutStowPosition) {
		inOutStowPosition.setSp40ExtendAscending(Boolean.TRUE.equals(inOwningBlock.getStkblk40sExtendAscending()));
		int maxTier = inOwningBlock.getAbnZIndexMax() != null ? inOwningBlock.getAbnZIndexMax().intValue() : 0;
		inOutStowPosition.setSpMaxTier(maxTier);
	}

	/**
	 * Each allows flag is cast straight from the cached stack field and stays null when the store
	 * holds no value for it.
	 */
	private static void setLengthsAllowed(StowPosition inOutStowPosition, IYardStoreStack inCachedStack) {
		inOutStowPosition.setSpAllows20s((Boolean) inCachedStack.getFieldValue(OverridesField.ACNSK_ALLOWS20S));
		inOutStowPosition.setSpAllows24s((Boolean) inCachedStack.getFieldValue(OverridesField.ACNSK_ALLOWS24S));
		inOutStowPosition.setSpAllows30s((Boolean) inCachedStack.getFieldValue(OverridesField.ACNSK_ALLOWS30S));
		inOutStowPosition.setSpAllows35s((Boolean) inCachedStack.getFieldValue(OverridesField.ACNSK_ALLOWS35S));
		inOutStowPosition.setSpAllows40s((Boolean) inCachedStack.getFieldValue(OverridesField.ACNSK_ALLOWS40S));
		inOutStowPosition.setSpAllows45s((Boolean) inCachedStack.getFieldValue(OverridesField.ACNSK_ALLOWS45S));
		inOutStowPosition.setSpAllows48s((Boolean) inCachedStack.getFieldValue(OverridesField.ACNSK_ALLOWS48S));
		inOutStowPosition.setSpAllows53s((Boolean) inCachedStack.getFieldValue(OverridesField.ACNSK_ALLOWS53S));

		// True only when the section length equals the 40 ft section constant; any other length,
		// or no length, gives false.
		boolean canSpHold40 = YardBinModel.SECTION_LENGTH_40_FEET_IN_CM
				.equals(inCachedStack.getSection().getFieldValue(YardField.YRDSCTN_SECTION_LENGTH_CM));
		inOutStowPosition.setSpHolds40s(canSpHold40);
	}

	/**
	 * Only the minimum tier is set here, taken from the stack's minimum z index that STACK_FIELDS
	 * requests.
	 */
	private static void setReeferTunnelValues(StowPosition inOutStowPosition, IYardStoreStack inCachedStack) {
		inOutStowPosition.setSpMinTier((Long) inCachedStack.getFieldValue(BinField.ABN_Z_INDEX_MIN));
	}

	/**
	 * Returns null when no yard is bound to the thread; resolveYardStack logs that case and
	 * reports it as an invalid position.
	 */
	@Nullable
	private static YardBinModel getActiveModelForCurrentScope() {
		Yard yard = ContextHelper.getThreadDefaultYard();
		return yard != null ? YardBinModel.downcast(yard.getYrdBinModel()) : null;
	}

	/**
	 * A slot name S and tier name T give "S.T".
	 */
	private static String getFullPosString(String inSlotName, String inTierName) {

		return (inSlotName + "." + inTierName);
	}

	/**
	 * A position whose tier cannot be parsed logs the violation and yields null instead of
	 * throwing.
	 */
	private static String getTierName(String inFullPosSlot) {
		String tier = null;
		try {
			tier = LocPosition.getTierNameFromSlotName(inFullPosSlot);
		} catch (BizViolation bv){
			LOGGER.error("getTierName(): " + bv);
		}
		return tier;
	}

	private static BinContext getYardBinContext() {
		return BinContext.findBinContext("STOWAGE_CONTAINERS");
	}
	
	/**
	 * For each pending chosen slot in the request, builds a UFV positionable from the live cache's
	 * copy of that unit and files it in the bin store request under the chosen stack key. Slots
	 * without a stack key, and units missing from the cache, are logged and skipped.
	 */
	@NotNull
	private static void addPendingPositionablesForOneStVldReqToYardBinStoreReq(
			@NotNull StowValidationRequest inRequest, @NotNull YardBinStoreRequest inBinStoreReq,
			@NotNull ILivePositionableCache inLivePositionableCache){
		Collection<Long> pendingChosenSlotUfvGkeys = inRequest.getSvrPendingChosenSlots().keySet();
		if (!pendingChosenSlotUfvGkeys.isEmpty()) {
			MetafieldIdList ufvFieldIds = specifyUnitFieldsToLoad();
			for (Long ufvGkey : pendingChosenSlotUfvGkeys) {
				ChosenSlot chosenSlot = inRequest.getSvrPendingChosenSlots().get(ufvGkey);
				if (chosenSlot.getStackKey() == null) {
					LOGGER.error("addPendingPositionablesForOneStVldReqToYardBinStoreReq(): chosenSlot.getStackKey() == null for "
							+ chosenSlot);
					continue;
				}
				ValueHolder ufvFromCache = inLivePositionableCache.getUfvMap().get(ufvGkey);
				if (ufvFromCache == null){
					LOGGER.error("addPendingPositionablesForOneStVldReqToYardBinStoreReq: Could not find the UFV from cache[gkey=" 
				                  + ufvGkey + "]");
					continue;
				}

				ValueObject vao = new ValueObject("UnitFacilityVisit");
				vao.setEntityPrimaryKey(ufvGkey);
				vao.setFieldValue(UnitField.UFV_GKEY, ufvGkey);
				// Copies every field named by specifyUnitFieldsToLoad, so createStowUnit can later
				// read them from this value object.
				ufvFieldIds.getFields().forEach(mfid -> vao.setFieldValue(mfid, ufvFromCache.getFieldValue(mfid)));
				// The tier is overwritten with the chosen tier, so
				// getPendingPositionablesForStackAndTier finds the unit where it is about to go
				// rather than where it is now.
				vao.setFieldValue(UnitField.UFV_POS_TIER, chosenSlot.getTier());
				SavedValuePositionable	pendingPositionable = new SavedValuePositionable(IPositionable.PositionType.UNIT_FACILITY_VISIT,
						ufvGkey, 
						null,
						vao);
				
				inBinStoreReq.addPendingPositionable((Long)chosenSlot.getStackKey(), pendingPositionable);
			}
		}

	}

	/**
	 * Asks for stack status and container positionables over the single range, with the stack and
	 * section fields above and the unit fields from specifyUnitFieldsToLoad.
	 * preFetchBinsAndPositionables uses the resulting request to gather pending positionables.
	 */
	private static YardBinStoreRequest createBinStoreRequest(Long inBlockGKey, YardStoreBlockRange inRange,
			TimeFrame inTimeFrame) {
		YardBinStoreRequest binStoreRequest = new YardBinStoreRequest(inBlockGKey, Arrays.asList(inRange),
				Arrays.asList(YardBinStoreEntityEnum.STACK_STATUS, YardBinStoreEntityEnum.POSITIONABLE));
		MetafieldIdList unitFields = specifyUnitFieldsToLoad();
		binStoreRequest.addStackFields(STACK_FIELDS);
		binStoreRequest.addSectionFields(SECTION_FIELDS);
		PositionableRequest pr = new PositionableRequest.PositionableRequestBuilder(PositionableTypeEnum.CONTAINER,
				inTimeFrame).addFields(unitFields).build();
		binStoreRequest.addPositionableRequest(pr);
		return binStoreRequest;
	}
	
	/**
	 * The unit fields needed by createStowUnit, by the tier match for pending units and by the
	 * 40/45 length check in setHangingOccupant.
	 */
	@NotNull
	private static MetafieldIdList specifyUnitFieldsToLoad() {
		return new MetafieldIdList(Arrays.asList(UnitField.UFV_POS_TIER, UnitField.UFV_PRIMARY_EQ_NOMINAL_LENGTH,
				UnitField.UFV_UNIT_ID, UnitField.UFV_EQUIP_TYPE, UFV_PRIMARY_EQ_TANK_RAIL_TYPE,
				UnitField.UFV_REQUIRES_POWER, UnitField.UFV_IS_OOG));
	}

	/**
	 * The request's own length flags are tested before the unit's nominal length, and the 40 ft
	 * test comes before the 45 ft one. A request flagged as 40 therefore gives one adjacent slot
	 * even if the unit is a 45. With a null unit, as passed from
	 * validateContainerAndPositionSuitability, only the request flags count. For example, a
	 * request flagged 45 ft gives CTR_OCCUPIES_2_ADJACENT_SLOT.
	 */
	private static ContainerOccupancyType resolveContainerOccupancyType(Unit inUnit, StowValidationRequest inRequest){
		EquipNominalLengthEnum unitLength = null;
		if (inUnit != null) {
			unitLength = inUnit.getPrimaryEq().getEqEquipType().getEqtypNominalLength();
		}
		
		ContainerOccupancyType result = ContainerOccupancyType.NONE;
		
		if (inRequest.isUnitEqFortyLength() || EquipNominalLengthEnum.NOM40.equals(unitLength)) {
			result = ContainerOccupancyType.CTR_OCCUPIES_1_ADJACENT_SLOT;
		} else if (inRequest.isUnitEqFortyFiveLength() || EquipNominalLengthEnum.NOM45.equals(unitLength)) {
			result = ContainerOccupancyType.CTR_OCCUPIES_2_ADJACENT_SLOT;
		} else {
			result = ContainerOccupancyType.NONE;
		}
		return result;
	}

	/**
	 * Validates one unit at one position string holding slot and tier. It resolves the stack from
	 * the bin model, prepares the request, loads the cache for just this request, gathers
	 * neighbour positions and sets their status, then runs the stack rules. Any BizViolation along
	 * the way is appended to the request. The returned chain holds every violation the request
	 * collected.
	 */
	public BizViolation validateYardStow(UnitFacilityVisit inUfv, String inPosSlotWithTier, TimeFrame inTimeFrame) {
		StowValidationRequest validationRequest = null;
		try {
			String binName = LocPosition.getBinNameFromSlotName(inPosSlotWithTier);
			String tierName = getTierName(inPosSlotWithTier);
			YardStack yardStack = resolveYardStack(inPosSlotWithTier, binName);
			Long tier = yardStack.getTierIndexFromName(tierName);
			StackBlock owningBlock = yardStack.getOwningBlock();
			List facts = new ArrayList();

			//1. Fire stack rules for primary position.
			validationRequest = new StowValidationRequest(inPosSlotWithTier);
			validationRequest.setSvrTier(tier);
			// Partial 45 ft overhang counts only when the yard setting is on and the block is not
			// a straddle block.
			boolean respectPartial45OverhangInNonStradBlock = getPartialOverhangSetting()
					&& !owningBlock.isStraddleBlock();
			boolean yardHas45sPreferredInSlot = get45sPreferredInSlotSetting();
			// The first tier is the tier that equals the stack's minimum z index.
			boolean stowInFirstTier = tier.equals(yardStack.getAbnZIndexMin());
			prepareStowRequest(validationRequest, inUfv, yardStack.getAbnGkey(), stowInFirstTier,
					respectPartial45OverhangInNonStradBlock, yardHas45sPreferredInSlot);
			facts.add(validationRequest);
			Map<String, StowPosition> inPositionMap = new HashMap<>();
			prepareStackInfoCache(Arrays.asList(validationRequest), inUfv.getUfvUnit(),
					respectPartial45OverhangInNonStradBlock, inTimeFrame, owningBlock);
			// Safe to read only here, after prepareStackInfoCache has set _yardStore.
			IYardStoreStack cachedStack = _yardStore.findStackFromStore(yardStack.getAbnGkey());
			getAdjacentPositionFacts(validationRequest, owningBlock, cachedStack, inPositionMap);
			setStackStatusInfo(inPositionMap);
			YardStowUtils.updateReeferPlugPosIfNecessary(validationRequest, owningBlock, inUfv.getUfvDoorDirection(),
					inUfv.getUfvUnit().getUnitRequiresPower());
			facts.addAll(inPositionMap.values());
			executeStackRules(facts);

			// A fresh fact list gives the occupancy pass only the request and the positions, now
			// carrying occupants.
			facts = new ArrayList();

			//2. Fire occupancy rules only if no stack rule has any error
			if (validationRequest.isPositionSuitable()) {
				// Occupants are filled into the same positions the stack pass used, including
				// units that overhang from neighbouring stacks.
				setOccupantsFromStore(owningBlock.getAbnGkey(), inPositionMap, respectPartial45OverhangInNonStradBlock,
						Boolean.TRUE.equals(owningBlock.getStkblk40sExtendAscending()));

				facts.add(validationRequest);
				facts.addAll(inPositionMap.values());

				executeOccupancyRules(facts);
			}

		} catch (BizViolation violation) {
			// the position may fail to resolve before the request exists
			if (validationRequest == null) {
				validationRequest = new StowValidationRequest(inPosSlotWithTier);
				validationRequest.setSvrUnit(new StowUnit(inUfv.getPrimaryKey()));
			}
			validationRequest.appendMessage(violation);
		}

		logErrors(validationRequest);

		return (validationRequest.getViolationsChain());

	}

	/**
	 * Validates many candidate positions for one unit: stack rules over all of them, then
	 * occupancy rules only for those still suitable, then debug logging of failures. The empty
	 * check matters because both passes take the owning block from the first request.
	 */
	public void validateStowPositions(UnitFacilityVisit inUfv, List<StowValidationRequest> inOutRequestList, TimeFrame inTimeFrame) {
		
		if(inOutRequestList.isEmpty()) {
			LOGGER.warn("Placement check request list is empty; return without further execution for unit "+ inUfv);
			return;
		}
		
		// These are the raw yard settings; validateStackRules and validateOccupancyRules each drop
		// the overhang setting for straddle blocks.
		boolean yardHasPartialOverhang = getPartialOverhangSetting();
		boolean yardHas45sPreferredInSlot = get45sPreferredInSlotSetting();

		Map<String, StowPosition> inPositionMap = new HashMap<>();
		validateStackRules(inOutRequestList, inPositionMap, inUfv, yardHasPartialOverhang, yardHas45sPreferredInSlot, inTimeFrame);
		validateOccupancyRules(inOutRequestList, inPositionMap, inTimeFrame, yardHasPartialOverhang);
		logErrors(inOutRequestList);

	}
	
	
	/**
	 * Switches every request to stop at its first error, validates them, and returns a new list of
	 * the requests still suitable. The input list keeps all requests together with their
	 * violations.
	 */
	public List<StowValidationRequest> findSuitableStowPositions(UnitFacilityVisit inUfv, List<StowValidationRequest> inRequestList, TimeFrame inTimeFrame) {
		
		YardStowUtils.setFailOnFirstError(inRequestList);
		validateStowPositions(inUfv, inRequestList, inTimeFrame);
		return filterRequestWithErrors(inRequestList);
	}
	
	/**
	 * Works like validateStowPositions, but each request carries its own unit and no single UFV is
	 * given. The cache is prepared with a null unit, and each position string is built from the
	 * request's own basic length. Door direction and power come from the live positionable cache
	 * entry for the request's UFV gkey. All requests are treated as belonging to the block of the
	 * first one.
	 */
	public void validateContainerAndPositionSuitability(@NotNull List<StowValidationRequest> inRequestList,
			@NotNull TimeFrame inTimeFrame) {
		if (inRequestList.isEmpty()) {
			LOGGER.warn("Placement check request list is empty; return without further execution.");
			return;
		}

		CodeTimer codeTimer = new CodeTimer(LOGGER, Level.DEBUG);

		boolean yardHas45sPreferredInSlot = get45sPreferredInSlotSetting();

		Map<String, StowPosition> positionMap = new HashMap<>();
		List facts = new ArrayList();

		StackBlock block = getOwningBlock(inRequestList.get(0));
		boolean respectPartial45OverhangInNonStradBlock = getPartialOverhangSetting() && !block.isStraddleBlock();

		prepareStackInfoCache(inRequestList, null, respectPartial45OverhangInNonStradBlock, inTimeFrame, block);

		for (StowValidationRequest request : inRequestList) {
			IYardStoreStack cachedStack = _yardStore.findStackFromStore((Long) request.getSvrBinGkey());
			request.setSvrPosSlotWithTier(
					getFullPosSlot(request.getUnitBasicEqLength(), cachedStack, request.getSvrTier(), block));
			request.setSvrRespectPartial45OverhangInNonStradBlock(respectPartial45OverhangInNonStradBlock);
			request.setSvr45sPreferredInSlot(yardHas45sPreferredInSlot);
			request.setSvrFirstTier(YardStowUtils.isFirstTier(request.getSvrTier(), cachedStack));

			facts.add(request);

			getAdjacentPositionFacts(request, block, cachedStack, positionMap);
			ValueHolder ufvVh = _livePositionableCache.getUfvMap().get(request.getUfvGKey());
			DoorDirectionEnum ufvDoorDirection = (DoorDirectionEnum) ufvVh.getFieldValue(UnitField.UFV_DOOR_DIRECTION);
			Boolean ufvRequiresPower = (Boolean) ufvVh.getFieldValue(UnitField.UFV_REQUIRES_POWER);
			// A missing power flag is treated as no power.
			if (ufvRequiresPower == null){
				ufvRequiresPower = false;
			}
			YardStowUtils.updateReeferPlugPosIfNecessary(request, block, ufvDoorDirection, ufvRequiresPower);
		}
		// Status is set once, after the loop, so a position shared by several requests is decoded
		// only once.
		setStackStatusInfo(positionMap);

		facts.addAll(positionMap.values());
		executeStackRules(facts);

		// Occupancy rules run only for the requests the stack pass left suitable.
		validateOccupancyRules(inRequestList, positionMap, inTimeFrame, respectPartial45OverhangInNonStradBlock);
		codeTimer.reportTotalInterval("validate Container and Position Suitability: end");
		logErrors(inRequestList);
	}

	/**
	 * Keeps only StowValidationRequest elements that are still suitable; elements of other types
	 * are dropped.
	 */
	private static List<StowValidationRequest> filterRequestWithErrors(List inFacts) {
		List<StowValidationRequest> successRequests = new ArrayList<>();
		for (Object fact : inFacts) {
			if (fact instanceof StowValidationRequest) {
				StowValidationRequest svr = (StowValidationRequest) fact;
				if (svr.isPositionSuitable()) {
					successRequests.add(svr);
				}
			}
		}
		return successRequests;
	}

	private static void logErrors(List<StowValidationRequest> inRequests) {
		for (StowValidationRequest request : inRequests) {
			logErrors(request);
		}
	}
	
	/**
	 * Does nothing unless debug logging is on and the request has an error. In that case each
	 * violation is translated to English through the messageTranslatorProvider bean, and all of
	 * them are joined into one line naming the unit and the position.
	 */
	private static void logErrors(StowValidationRequest inRequest){
		if (LOGGER.isDebugEnabled() && inRequest.hasError()) {
			Iterator itr = inRequest.getViolationsChain().iterator();
			IMessageTranslatorProvider translatorProvider = (IMessageTranslatorProvider) PortalApplicationContext
					.getBean("messageTranslatorProvider");
			MessageTranslator messageTranslator = translatorProvider.getMessageTranslator(Locale.ENGLISH);
			StringBuffer sb = new StringBuffer("Placement check failed for container-position pair ["
					+ inRequest.getSvrUnit().getSuEquipId() + "-" + inRequest.getSvrPosSlotWithTier() + "] due to following reasons:");
			while (itr.hasNext()) {
				BizViolation violation = (BizViolation) itr.next();
				String translatedMessage = messageTranslator.getMessage(violation.getMessageKey(), violation.getParms());
				sb.append(" " + translatedMessage + ";");
			}
			LOGGER.debug(sb);
		}		
	}

	/**
	 * Method validates stowage position with stack rules.
	 *  
	 * inRequestList updated with error message values if found.
	 *
	 */
	private void validateStackRules(List<StowValidationRequest> inRequestList, Map<String, StowPosition> inPositionMap, UnitFacilityVisit inUfv, boolean inYardHasPartialOverhang, boolean inYardHas45sPreferredInSlot, TimeFrame inTimeFrame){
		List facts = new ArrayList();
		// The first request's block is used for every request, so the list must be non-empty and
		// belong to one block.
		StackBlock block = getOwningBlock(inRequestList.get(0));
		boolean respectPartial45OverhangInNonStradBlock = inYardHasPartialOverhang && !block.isStraddleBlock();
		prepareStackInfoCache(inRequestList, inUfv.getUfvUnit(), respectPartial45OverhangInNonStradBlock, inTimeFrame, block);
		
		for (StowValidationRequest svr : inRequestList) {
			
			IYardStoreStack stack = _yardStore.findStackFromStore((Long)svr.getSvrBinGkey());		
			// Built from the unit's basic length: 20 ft units take the stack's name, and all
			// others take its alternate name.
			String posWithTier = getFullPosSlot(inUfv.getBasicLength(), stack, svr.getSvrTier(), block);
			svr.setSvrPosSlotWithTier(posWithTier);
			
			// prepareStowRequest replaces any unit on the request with one keyed by this UFV.
			prepareStowRequest(svr, inUfv, stack.getBinGKey(), YardStowUtils.isFirstTier(svr.getSvrTier(), stack), 
					respectPartial45OverhangInNonStradBlock, inYardHas45sPreferredInSlot);
			facts.add(svr);	
			getAdjacentPositionFacts(svr, block, stack, inPositionMap);
			
			YardStowUtils.updateReeferPlugPosIfNecessary(svr, block, inUfv.getUfvDoorDirection(), inUfv.getUfvUnit().getUnitRequiresPower());	
		}		
		setStackStatusInfo(inPositionMap);
		
		facts.addAll(inPositionMap.values());		
		executeStackRules(facts);		
	}
	
	/**
	 * Method validates stowage position with occupancy rules.
	 * inRequestList updated with error message values if found.
	 *
	 */
	private void validateOccupancyRules(List<StowValidationRequest> inRequestList, Map<String, StowPosition> inPositionMap, TimeFrame inTimeFrame, boolean inYardHasPartialOverhang){
		List facts = new ArrayList();
		StackBlock block = getOwningBlock(inRequestList.get(0));
		boolean respectPartial45OverhangInNonStradBlock = inYardHasPartialOverhang && !block.isStraddleBlock();
		Map<String, StowPosition> revisedPositionMap = new HashMap<>();
		
		Iterator<StowValidationRequest> itr = inRequestList.iterator();
		while(itr.hasNext()){
			StowValidationRequest request = itr.next();
			// Only requests that passed the stack rules, and only their neighbour positions, go
			// into the occupancy pass.
			if(request.isPositionSuitable()){
				facts.add(request);
				collectRevisedPositions(request, revisedPositionMap, inPositionMap);
			}			
		}
		
		// With no suitable request, no occupants are looked up and no occupancy rules run.
		if(!facts.isEmpty()){
			setOccupantsFromStore(block.getAbnGkey(), revisedPositionMap, respectPartial45OverhangInNonStradBlock, Boolean.TRUE.equals(block.getStkblk40sExtendAscending()));			
			facts.addAll(revisedPositionMap.values());			
			executeOccupancyRules(facts);
		}
	}
	
	/**
	 * The fifteen getters cover long offsets 0, 1 and 2 ahead, and 1 and 2 behind, each at the
	 * tier, below and above. getAdjacentPositionFacts sets at most nine of them per request. Unset
	 * ones are null and add nothing.
	 */
	private void collectRevisedPositions(StowValidationRequest inRequest, Map<String, StowPosition> inRevisedPositionMap, Map<String, StowPosition> inPositionMap) {
		addPositionToRevisedPosMap(inRequest.getSvrLong0Tier0(), inRevisedPositionMap, inPositionMap);
		addPositionToRevisedPosMap(inRequest.getSvrLong0Tier1Below(), inRevisedPositionMap, inPositionMap);
		addPositionToRevisedPosMap(inRequest.getSvrLong0Tier1Above(), inRevisedPositionMap, inPositionMap);
		addPositionToRevisedPosMap(inRequest.getSvrLong1AheadTier0(), inRevisedPositionMap, inPositionMap);
		addPositionToRevisedPosMap(inRequest.getSvrLong1AheadTier1Below(), inRevisedPositionMap, inPositionMap);
		addPositionToRevisedPosMap(inRequest.getSvrLong1AheadTier1Above(), inRevisedPositionMap, inPositionMap);
		addPositionToRevisedPosMap(inRequest.getSvrLong2AheadTier0(), inRevisedPositionMap, inPositionMap);
		addPositionToRevisedPosMap(inRequest.getSvrLong2AheadTier1Below(), inRevisedPositionMap, inPositionMap);
		addPositionToRevisedPosMap(inRequest.getSvrLong2AheadTier1Above(), inRevisedPositionMap, inPositionMap);
		addPositionToRevisedPosMap(inRequest.getSvrLong1BehindTier0(), inRevisedPositionMap, inPositionMap);
		addPositionToRevisedPosMap(inRequest.getSvrLong1BehindTier1Below(), inRevisedPositionMap, inPositionMap);
		addPositionToRevisedPosMap(inRequest.getSvrLong1BehindTier1Above(), inRevisedPositionMap, inPositionMap);
		addPositionToRevisedPosMap(inRequest.getSvrLong2BehindTier0(), inRevisedPositionMap, inPositionMap);
		addPositionToRevisedPosMap(inRequest.getSvrLong2BehindTier1Below(), inRevisedPositionMap, inPositionMap);
		addPositionToRevisedPosMap(inRequest.getSvrLong2BehindTier1Above(), inRevisedPositionMap, inPositionMap);
	}

	/**
	 * The tier name comes from the prefetched table, or from the block when the table lacks that
	 * tier.
	 */
	private String getFullPosSlot(EquipBasicLengthEnum inEqBaseLength, IYardStoreStack inCachedStack, Long inTier, StackBlock inBlock){
		String slotName = EquipBasicLengthEnum.BASIC20.equals(inEqBaseLength) ? inCachedStack.getBinName() : (String) inCachedStack.getFieldValue(BinField.ABN_NAME_ALT);
		String tierName = getTierName(inTier, inBlock);
		return getFullPosString(slotName, tierName);
	}
	/**
	 *
	 * Collects the SPs of the primary stack and, for 40/45 ft units, of the stacks the unit extends into.
	 */
	public void getAdjacentPositionFacts(StowValidationRequest inOutValidationReq, StackBlock inOwningBlock, IYardStoreStack inCachedStack, Map<String, StowPosition> inPositionMap) {

		// The request's own stack, at long offset 0, is looked up for every request.
		getAdjacentStackTiers(inOutValidationReq, inOwningBlock, inCachedStack, 0, inPositionMap);

		// For a 40 or 45 ft unit, two more stacks along the block are added. They are at +1 and +2
		// when the block's 40s extend ascending, and at -1 and -2 otherwise, including when the
		// flag is null. Each stack adds up to three positions, and the shared map merges positions
		// common to several requests.
		if(inOutValidationReq.isUnitEqFortyLength() || inOutValidationReq.isUnitEqFortyFiveLength()){

			if(inOwningBlock.getStkblk40sExtendAscending() != null && inOwningBlock.getStkblk40sExtendAscending()){
				getAdjacentStackTiers(inOutValidationReq, inOwningBlock, inCachedStack, 1, inPositionMap);
				getAdjacentStackTiers(inOutValidationReq, inOwningBlock, inCachedStack, 2, inPositionMap);
			}else{
				getAdjacentStackTiers(inOutValidationReq, inOwningBlock, inCachedStack, -1, inPositionMap);
				getAdjacentStackTiers(inOutValidationReq, inOwningBlock, inCachedStack, -2, inPositionMap);
			}
		}
	}

	/**
	 * Sets a new StowUnit keyed only by the UFV's primary key, plus the stack gkey, the first-tier
	 * flag and the two yard flags. It returns the same request object.
	 */
	private static StowValidationRequest prepareStowRequest(StowValidationRequest inValidationRequest, 
			UnitFacilityVisit inUfv, Long inStackBinGKey, boolean inStowInFirstTier, boolean inRespectPartial45OverhangInNonStradBlock, boolean inYardHas45sPreferredInSlot){
		StowUnit stowUnit = new StowUnit(inUfv.getPrimaryKey());
		inValidationRequest.setSvrBinGkey(inStackBinGKey);
		inValidationRequest.setSvrUnit(stowUnit);
		inValidationRequest.setSvrFirstTier(inStowInFirstTier);
		inValidationRequest.setSvrRespectPartial45OverhangInNonStradBlock(inRespectPartial45OverhangInNonStradBlock);
		inValidationRequest.setSvr45sPreferredInSlot(inYardHas45sPreferredInSlot);
		return inValidationRequest;
	}
	
	/**
	 * Both settings are read from the thread's user context on each call.
	 */
	private static boolean getPartialOverhangSetting(){
		return YardConfig.ALLOW_PARTIAL_OVERHANG_45.isOn(ContextHelper.getThreadUserContext());
	}
	
	private static boolean get45sPreferredInSlotSetting(){
		return YardConfig.DESIGNATE_PREFERRED_SLOTS_45.isOn(ContextHelper.getThreadUserContext());
	}
	
	/**
	 * Inserts the facts, picks the stack-rule resources bean and validates, logging debug timings
	 * after each step. executeOccupancyRules follows the same order without timing, so the two
	 * passes differ only in the resources bean set before validate.
	 */
	private void executeStackRules(List inFacts) {
		CodeTimer codeTimer = new CodeTimer(LOGGER, Level.DEBUG);
		insertFacts(inFacts);
		codeTimer.reportInterval("execute stack rules: insert facts: end");
		setStackRulesResources();
		codeTimer.reportInterval("execute stack rules: set resources: end");
		validate();
		codeTimer.reportTotalInterval("execute stack rules: validate: end");
	}

	private void executeOccupancyRules(List inFacts) {
		insertFacts(inFacts);
		setOccupancyRulesResources();
		validate();
	}

	private void setStackRulesResources() {
		setResourcesOrResourceGroup("yardStowStackRulesResources");
	}

	private void setOccupancyRulesResources() {
		setResourcesOrResourceGroup("yardStowOccupancyRulesResources");
	}

	/**
	 * The bean is looked up by name on each call.
	 */
	private void setResourcesOrResourceGroup(String inBeanName){
		IResources resources = (IResources) Roastery.getBean(inBeanName);
		setResources(resources);

	}
	
	/**
	 * Records the position at a tier offset from the request's tier in the given stack and links
	 * it to the request under its long and tier offsets. Offsets below the first tier or above the
	 * last tier are skipped, so a request on the bottom tier has no below neighbour. A position
	 * already in the map is linked but not rebuilt. For example, requests at tiers 2 and 3 of one
	 * stack both refer to the same tier-3 StowPosition.
	 */
	private void getStackTierPosition(StowValidationRequest inOutValidationRequest, StackBlock inOwningBlock, IYardStoreStack inCachedStack, int inRelativeLongIndex, int inRelativeTierIndex, Map<String, StowPosition> inOutPositionMap){
		
		Long refTier = inOutValidationRequest.getSvrTier();
		
		if((YardStowUtils.isFirstTier(refTier, inCachedStack) && -1 == inRelativeTierIndex) || (YardStowUtils.isLastTier(refTier, inCachedStack) && 1 == inRelativeTierIndex )){			
			return;
		}
		
		Long tier = refTier + inRelativeTierIndex;
		String tierName = getTierName(tier, inOwningBlock);		
		String spId = StowPosition.getIdentifier(inCachedStack.getBinGKey(), tier);
		inOutValidationRequest.setAdjacentPosId(spId, inRelativeLongIndex, inRelativeTierIndex);
		if(!inOutPositionMap.containsKey(spId)){
			StowPosition stowPosition = new StowPosition(inCachedStack.getBinGKey(), tier);
			setPositionSlotValues(stowPosition, inCachedStack, tierName, inOwningBlock);
			inOutPositionMap.put(spId, stowPosition);
		}
	}
	
	
	/**
	 * Finds the stack at the long offset and adds its tiers at the request tier, one below and one
	 * above. When the store has no stack there, nothing is added and those neighbour ids stay
	 * null.
	 */
	private void getAdjacentStackTiers(StowValidationRequest inOutValidationRequest, StackBlock inOwningBlock, IYardStoreStack inCachedStack, int inRelativeLongIndex, Map<String, StowPosition> inOutPositionMap){
		IYardStoreStack adjacentStack = findAdjacentStack(inCachedStack, inRelativeLongIndex, inOwningBlock.getPrimaryKey());
		if (adjacentStack != null) {
			getStackTierPosition(inOutValidationRequest, inOwningBlock, adjacentStack, inRelativeLongIndex, 0, inOutPositionMap);
			getStackTierPosition(inOutValidationRequest, inOwningBlock, adjacentStack, inRelativeLongIndex, -1, inOutPositionMap);
			getStackTierPosition(inOutValidationRequest, inOwningBlock, adjacentStack, inRelativeLongIndex, 1, inOutPositionMap);
		}

	}
	
	
	/**
	 *
	 * get occupants.
	 * inPositionMap updated with occupant information
	 *
	 */
	private void setOccupantsFromStore(Serializable inBlockGKey, Map<String, StowPosition> inPositionMap, boolean inRespectPartial45OverhangInNonStradBlock, boolean inFortyExtendsAscending) {

		// For each position, the direct occupant is set first. setHangingOccupants may then
		// replace it with a unit from a neighbouring stack that reaches over the position.
		for (Map.Entry<String,StowPosition> entry : inPositionMap.entrySet()) {
			StowPosition sp = entry.getValue();
			
			IPositionable positionable = getOccupant(sp.getSpStackGKey(), sp.getSpTier().intValue());
			if (positionable != null) {
				sp.setSpUnit(createStowUnit(positionable));
			}
			setHangingOccupants(sp, inBlockGKey, inRespectPartial45OverhangInNonStradBlock, inFortyExtendsAscending);
		}
	}
	

	/**
	 * The live cache is checked first. A pending chosen-slot unit counts only when the cache has
	 * nothing at that tier, and of several matches the first is taken.
	 */
	@Nullable
	private IPositionable getOccupant(Long inStackGKey, int inTier) {
		IPositionable occupantFromCache = getOccupantFromCache(inStackGKey, inTier);
		if (occupantFromCache != null){
			return occupantFromCache;
		}
		List<IPositionable> result = getPendingPositionablesForStackAndTier(inStackGKey, inTier);
		return result.isEmpty() ? null : result.get(0);
	}
	
	@Nullable
	private IPositionable getOccupantFromCache(Long inStackGKey, int inTier){
		IYardStoreStack stack = _yardStore.findStackFromStore(inStackGKey);
		if (stack == null){
			return null;
		}
		Optional<YardSlot> yardSlotOpt = stack.getChildSlots().stream()
				.filter(inSlot -> inSlot.getTier().intValue() == inTier)
				.findFirst();
		if (!yardSlotOpt.isPresent()){
			return null;
		}
		YardSlot yardSlot = yardSlotOpt.get();
		Map<YardSlot, Collection<IPositionable>> yardSlotCollectionMap = _livePositionableCache.get(stack, _timeFrame);
		if (yardSlotCollectionMap.containsKey(yardSlot)){
			return yardSlotCollectionMap.get(yardSlot).stream().findFirst().orElse(null);			
		}
		return null;
	}
	
	@NotNull
	private List<IPositionable> getPendingPositionablesForStackAndTier(Long inStackGKey, int inTier) {
		List<IPositionable> result = new ArrayList<>(1);
		for (IPositionable positionable: getPositionablesForStack(inStackGKey)){
			Long tier = null;
			if (positionable.getType().equals(IPositionable.PositionType.UNIT_FACILITY_VISIT)){
				tier = positionable.getValueObject().getFieldLong(UnitField.UFV_POS_TIER);
			} else if (positionable.getType().equals(IPositionable.PositionType.WORK_INSTRUCTION)){
				tier =  positionable.getValueObject().getFieldLong(MovesCompoundField.WI_POS_TIER);
			}
			if (tier != null && tier.intValue() == inTier){
				result.add(positionable);
			}
		}
		return result;
	}

	/**
	 * Returns an empty list when there is no pending map or no entry for the stack.
	 */
	private List<IPositionable> getPositionablesForStack(Long inStackGKey){
		return _pendingPositionables != null && _pendingPositionables.get(inStackGKey) != null ? _pendingPositionables.get(inStackGKey) : Collections.emptyList();
	}

	/**
	 * Finds the live cache for the thread's yard. A missing user context, yard key or cache throws
	 * BizFailure instead of returning null.
	 */
	private ILivePositionableCache getLivePositionableCache() {
		IYardCacheProvider yardCacheProvider = getYardCacheProvider();
		UserContext threadUc = ContextHelper.getThreadUserContext();
		if (threadUc == null){
			throw BizFailure.create("getLivePositionableCache: Thread user context is null");
		}
		Serializable yardKey = ContextHelper.getYardKey(threadUc);
		if (yardKey == null){
			throw BizFailure.create("getLivePositionableCache: Yard key is null for thread user context "+threadUc);
		}
		Optional<ILivePositionableCache> livePositionableCacheOpt =
				yardCacheProvider.getLivePositionableCache(yardKey, false);

		if (livePositionableCacheOpt.isPresent()){
			return livePositionableCacheOpt.get();
		} else {
			throw BizFailure.create("getLivePositionableCache: Empty optional returned by yardCacheProvider for yard key = "+yardKey);
		}
	}

	/**
	 * Protected, so a subclass can supply a different provider.
	 */
	protected IYardCacheProvider getYardCacheProvider() {
		return (IYardCacheProvider) PortalApplicationContext.getBean("yardCacheProvider");
	}

	/**
	 * Same context checks as getLivePositionableCache; the yard key is cast to Long for the
	 * provider.
	 */
	private IYardStore getYardStore() {
		IYardCacheProvider yardCacheProvider = getYardCacheProvider();
		UserContext threadUc = ContextHelper.getThreadUserContext();
		if (threadUc == null){
			throw BizFailure.create("getYardStore: Thread user context is null");
		}
		Serializable yardKey = ContextHelper.getYardKey(threadUc);
		if (yardKey == null){
			throw BizFailure.create("getYardStore: Yard key is null for thread user context "+threadUc);
		}
		return yardCacheProvider.getYardStore((Long) yardKey);
	}

	/**
	 * Looks for units stowed in another stack that reach over this position. The candidate stack
	 * lies one step against the extension direction: one row in ordinary blocks, one column in
	 * straddle blocks. For example, in an ordinary block whose 40s extend ascending, position row
	 * 6 gives hanger row 5. With partial 45 overhang in a non-straddle block, row 4 is also
	 * checked. Its row differs by 2, so only a 45 ft unit there counts.
	 */
	private void setHangingOccupants(StowPosition inOutStowPosition, Serializable inBlockGKey, boolean inRespectPartial45OverhangInNonStradBlock, boolean inFortyExtendsAscending) {
		List<IPositionable> positionables = new ArrayList<>();
		IYardStoreStack refStack = _yardStore.findStackFromStore(inOutStowPosition.getSpStackGKey());
		if (refStack != null) {
			Long refStackRow = (Long)refStack.getFieldValue(BlockCompoundField.AST_ROW_INDEX);
			YardBlockTypeEnum blockType = (YardBlockTypeEnum)refStack.getFieldValue(YardCompoundField.YST_BLOCK_TYPE);
			boolean isStradBlock = AbstractYardBlock.isStraddleBlock(blockType);
			// -1 when 40s extend ascending, because a unit in a lower row then reaches up into
			// this one.
			int ascOrDescIndicator = inFortyExtendsAscending ?  -1 : 1;
			Long hangerRow = isStradBlock ? refStackRow.longValue(): refStackRow.longValue() + (1 * ascOrDescIndicator); 
			Long hangerCol = isStradBlock ? refStack.getColumnIndex().longValue() + (1 * ascOrDescIndicator) : refStack.getColumnIndex().longValue();
			
			IYardStoreStack stack = _yardStore.findStack(inBlockGKey, hangerRow, hangerCol);
			// For this first candidate the index difference is 1, so the flag is true and a 40 ft
			// unit there can count.
			boolean longIndexDiffers = isStradBlock ? Math.abs(refStack.getColumnIndex().longValue() - hangerCol.longValue()) == 1 : Math.abs(refStackRow.longValue() - hangerRow.longValue()) == 1;
			setHangingOccupant(inOutStowPosition, stack, longIndexDiffers);
			if(inRespectPartial45OverhangInNonStradBlock && !isStradBlock){
				hangerRow = refStackRow + (2 * ascOrDescIndicator);
				stack = _yardStore.findStack(inBlockGKey, hangerRow, hangerCol);
				longIndexDiffers = Math.abs(refStackRow.longValue() - hangerRow.longValue()) == 1;
				setHangingOccupant(inOutStowPosition, stack, longIndexDiffers);
			}
		} else {
			LOGGER.error("Yard stack not found in Yard store; stack gkey="+inOutStowPosition.getSpStackGKey());
		}
	}
	
	/**
	 * Sets the position's unit to the neighbour's occupant at the same tier and marks it
	 * overhanging, replacing any direct occupant. A missing stack, an empty tier or a length that
	 * does not qualify leaves the position unchanged.
	 */
	private void setHangingOccupant(StowPosition inStowPosition, IYardStoreStack inStack, boolean inLongIndexDiffers){
		if(inStack != null){
			IPositionable  positionable = getOccupant(inStack.getBinGKey(), inStowPosition.getSpTier().intValue());
			if(positionable != null){
				// a 45 always overhangs; a 40 only when its stack is directly adjacent
				EquipNominalLengthEnum posLength = (EquipNominalLengthEnum)(getPositionableFieldValue(positionable, UnitField.UFV_PRIMARY_EQ_NOMINAL_LENGTH));
				if (isPositionable45Foot(posLength ) || (isPositionable40Foot(posLength) && inLongIndexDiffers)) {
					inStowPosition.setSpUnit(createStowUnit(positionable));
					inStowPosition.setSpUnitOverHanging(true);
				}
			}
		}
	}

	/**
	 * Looks up the status string for each position's stack in the yard store and decodes it for
	 * that position's tier.
	 */
	private void setStackStatusInfo(Map<String, StowPosition> inPositionMap) {
		for (StowPosition sp: inPositionMap.values()) {
			setStackStatusValues(sp, _yardStore.findStackStatus(sp.getSpStackGKey()), sp.getSpTier());
		}
	}

	/**
	 * Loads store data and tier names for a batch of requests, and must run before the neighbour,
	 * status, tier-name and occupant methods. An empty list fetches nothing and leaves the fields
	 * from any earlier call in place.
	 */
	public void prepareStackInfoCache(List<StowValidationRequest> inValidationRequests, Unit inUnit, boolean inRespectPartial45OverhangInNonStradBlock, TimeFrame inTimeFrame, StackBlock inBlock) {
		if (!inValidationRequests.isEmpty()) {
			preFetchBinsAndPositionables(inValidationRequests, inUnit, inRespectPartial45OverhangInNonStradBlock, inTimeFrame, inBlock);
			preFetchTierNameTable(inBlock);
		}
	}

	/**
	 * Reads _yardStore, so it returns meaningful data only after prepareStackInfoCache.
	 */
	public IYardStoreStack getCachedYardStack(Long inYardStackGkey){
		return _yardStore.findStackFromStore(inYardStackGkey);
	}
	
	@Nullable
	private void preFetchBinsAndPositionables(List<StowValidationRequest> inValidationRequests, Unit inUnit, boolean inRespectPartial45OverhangInNonStradBlock, TimeFrame inTimeFrame, StackBlock inBlock) {
		YardStoreBlockRange range = null;
		boolean isStradBlock = inBlock.isStraddleBlock();
		for (StowValidationRequest request : inValidationRequests) {
			YardStack stack = YardStack.hydrate(request.getSvrBinGkey());

			Long rowIndex = stack.getFieldLong(BlockCompoundField.AST_ROW_INDEX);
			range = adjustRangeToCoverStack(range, rowIndex, stack.getAstColIndex());
			ContainerOccupancyType containerOccupancyType = resolveContainerOccupancyType(inUnit, request);
			if (!ContainerOccupancyType.NONE.equals(containerOccupancyType)) {
				// Ordinary blocks extend along rows and straddle blocks along columns: +1 when
				// ascending, -1 otherwise, with +2 or -2 for the second slot of a 45.
				Long adjustRow = isStradBlock ? rowIndex.longValue() : (Boolean.TRUE.equals(inBlock.getStkblk40sExtendAscending()) ? rowIndex.longValue() + 1
						: rowIndex.longValue() - 1);
				Long colIndex = stack.getAstColIndex();
				Long adjustCol = isStradBlock ? (Boolean.TRUE.equals(inBlock.getStkblk40sExtendAscending()) ? colIndex.longValue() + 1 : colIndex.longValue() - 1) : colIndex.longValue();
				range = adjustRangeToCoverStack(range, adjustRow, adjustCol);
				
				if (ContainerOccupancyType.CTR_OCCUPIES_2_ADJACENT_SLOT.equals(containerOccupancyType)) {
					adjustRow = isStradBlock ? rowIndex.longValue() : (Boolean.TRUE.equals(inBlock.getStkblk40sExtendAscending()) ? rowIndex.longValue() + 2
							: rowIndex.longValue() - 2);
					adjustCol = isStradBlock ? (Boolean.TRUE.equals(inBlock.getStkblk40sExtendAscending()) ? colIndex.longValue() + 2 : colIndex.longValue() - 2) : colIndex.longValue();
					range = adjustRangeToCoverStack(range, adjustRow, adjustCol);
				}							
			}
		}
		
		if (range != null) {
			if (isStradBlock) {
				adjustRangeToCoverHangerStacksForStrads(range, Boolean.TRUE.equals(inBlock.getStkblk40sExtendAscending()));
			} else {
				adjustRangeToCoverHangerStacksNotStrads(range, inRespectPartial45OverhangInNonStradBlock, Boolean.TRUE.equals(inBlock.getStkblk40sExtendAscending()));
			}
			_timeFrame = inTimeFrame;
			_yardStore = getYardStore();
			_livePositionableCache = getLivePositionableCache();

			YardBinStoreRequest binStoreRequest = createBinStoreRequest(inBlock.getAbnGkey(), range, inTimeFrame);
			// Each request's pending chosen slots are added before the pending map is read back,
			// so units from every request in the batch are visible as occupants.
			inValidationRequests.forEach(request -> addPendingPositionablesForOneStVldReqToYardBinStoreReq(request, binStoreRequest, _livePositionableCache));

			_pendingPositionables = binStoreRequest.getPendingPositionables();
		}
	}
	
	/**
	 * Ordinary blocks reach back one row, or two when partial 45 overhang counts, on the side
	 * opposite the extension. For example, ascending rows 5 to 7 with overhang become rows 3 to 7.
	 */
	private static void adjustRangeToCoverHangerStacksNotStrads(YardStoreBlockRange inOutRange, boolean inRespectPartial45OverhangInNonStradBlock, boolean inFortyExtendsAscending) {
		int hangerRowCount = inRespectPartial45OverhangInNonStradBlock ? 2 : 1; 
		if(inFortyExtendsAscending){
			inOutRange.setFirstRow(inOutRange.getFirstRow() - hangerRowCount);
		}else{
			inOutRange.setLastRow(inOutRange.getLastRow() + hangerRowCount);
		}		
	}
	
	/**
	 * Straddle blocks reach back exactly one column; partial overhang plays no part here.
	 */
	private static void adjustRangeToCoverHangerStacksForStrads(YardStoreBlockRange inOutRange, boolean inFortyExtendsAscending) {
		int hangerColCount = 1; 
		if(inFortyExtendsAscending){
			inOutRange.setFirstColumn(inOutRange.getFirstColumn() - hangerColCount);
		}else{
			inOutRange.setLastColumn(inOutRange.getLastColumn() + hangerColCount);
		}		
	}

	/**
	 * Builds the same kind of request as createBinStoreRequest, but names the positionable fields
	 * one by one and also asks for the work-instruction tier.
	 */
	private static YardBinStoreRequest getBinStoreRequest(Long inBlockGKey, YardStoreBlockRange inRange,
			TimeFrame inTimeFrame) {
		YardBinStoreRequest binStoreRequest = new YardBinStoreRequest(inBlockGKey, Arrays.asList(inRange),
				Arrays.asList(YardBinStoreEntityEnum.STACK_STATUS, YardBinStoreEntityEnum.POSITIONABLE));
		binStoreRequest.addStackFields(STACK_FIELDS);
		binStoreRequest.addSectionFields(SECTION_FIELDS);
		PositionableRequest pr = new PositionableRequest.PositionableRequestBuilder(PositionableTypeEnum.CONTAINER,
				inTimeFrame).addField(UnitField.UFV_POS_TIER).addField(MovesCompoundField.WI_POS_TIER)
						.addField(UnitField.UFV_PRIMARY_EQ_NOMINAL_LENGTH).addField(UnitField.UFV_UNIT_ID)
						.addField(UnitField.UFV_EQUIP_TYPE).addField(UFV_PRIMARY_EQ_TANK_RAIL_TYPE)
						.addField(UnitField.UFV_REQUIRES_POWER).addField(UnitField.UFV_IS_OOG).build();
		binStoreRequest.addPositionableRequest(pr);
		return binStoreRequest;
	}

	/**
	 * A null range becomes a range of just this stack. Otherwise a bound moves only when the index
	 * lies beyond both first and last. For example, with rows 5 to 7, row 3 sets first to 3, row 9
	 * sets last to 9, and row 6 changes nothing.
	 */
	private static YardStoreBlockRange adjustRangeToCoverStack(@Nullable YardStoreBlockRange inOutRange, Long inRowIndex,
			Long inColumnIndex) {
		if (inOutRange == null) {
			inOutRange = new YardStoreBlockRange(inRowIndex.intValue(), inRowIndex.intValue(), inColumnIndex.intValue(),
					inColumnIndex.intValue(), 0, 0);
		} else {
			if (inRowIndex < inOutRange.getLastRow() && inRowIndex < inOutRange.getFirstRow()) {
				inOutRange.setFirstRow(inRowIndex.intValue());
			} else if (inRowIndex > inOutRange.getLastRow() && inRowIndex > inOutRange.getFirstRow()) {
				inOutRange.setLastRow(inRowIndex.intValue());
			}
			if (inColumnIndex < inOutRange.getLastColumn() && inColumnIndex < inOutRange.getFirstColumn()) {
				inOutRange.setFirstColumn(inColumnIndex.intValue());
			} else if (inColumnIndex > inOutRange.getLastColumn() && inColumnIndex > inOutRange.getFirstColumn()) {
				inOutRange.setLastColumn(inColumnIndex.intValue());
			}
		}
		return inOutRange;
	}

	/**
	 * Hydrates the request's stack to reach its block; callers use the first request's block for
	 * the whole list.
	 */
	private static StackBlock getOwningBlock(StowValidationRequest inRequest) {
		YardStack stack = YardStack.hydrate(inRequest.getSvrBinGkey());
		return stack.getOwningBlock();
	}

	/**
	 * Straddle blocks are walked by column within the row, and other blocks by row within the
	 * column. The block type is read from the cached stack. The result is whatever the store finds
	 * at that index, possibly null.
	 */
	@Nullable
	private IYardStoreStack findAdjacentStack(@NotNull IYardStoreStack inCachedStack,
			int inRelativeLongIndex,
			Serializable inOwningBlockGKey) {
		if (AbstractYardBlock.isStraddleBlock(
				(YardBlockTypeEnum) inCachedStack.getFieldValue(YardCompoundField.YST_BLOCK_TYPE))) {
			Long rowIndex = (Long) inCachedStack.getFieldValue(BlockCompoundField.AST_ROW_INDEX);
			return _yardStore.findStack(inOwningBlockGKey, rowIndex, inCachedStack.getColumnIndex() + inRelativeLongIndex);
		} else {
			Long adjacentRowIndex = (Long) inCachedStack.getFieldValue(BlockCompoundField.AST_ROW_INDEX) + inRelativeLongIndex;
			return _yardStore.findStack(inOwningBlockGKey, adjacentRowIndex, inCachedStack.getColumnIndex());
		}

	}

	/**
	 * Needs _tierNameTable from preFetchTierNameTable. Tiers missing from it are named by the
	 * block.
	 */
	private  String getTierName(Long inTier, StackBlock inBlock){
		if (_tierNameTable.containsKey(inTier)) {
			return _tierNameTable.get(inTier);
		}else{
			return  inBlock.getTierName(inTier);
		}
		
	}

	/**
	 * Replaces the table with names fetched under the key from the block's getAblConvIdTier.
	 */
	private void preFetchTierNameTable(StackBlock inBlock){

		Map<Long, String> names  = YardStowUtils.fetchBinNames(inBlock.getAblConvIdTier().getPrimaryKey(), 15);

		_tierNameTable = new HashMap<Long, String>();

		_tierNameTable.putAll(names);

	}

	/**
	 * Supplies this class's logger to the base validator.
	 */
	@Override
	protected Logger getLogger() {
		return LOGGER;
	}
	
	/**
	 * Compound field leading from the UFV's unit to its primary equipment's tank rails. It is read
	 * only inside methods, so its position after the static blocks does not affect class
	 * initialization.
	 */
	private static MetafieldId UFV_PRIMARY_EQ_TANK_RAIL_TYPE = MetafieldIdFactory.getCompoundMetafieldId(
			UnitField.UFV_UNIT,
			UnitField.UNIT_PRIMARY_EQ_TANK_RAILS);
}
