package com.talbero.yard.cache;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.talbero.argo.business.atoms.CarrierModeEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.portal.store.ICarrierBinModel;
import com.talbero.argo.portal.store.ICarrierBinStore;
import com.talbero.argo.portal.store.ICarrierStoreHelper;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.cache.IEntityCache;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.api.MovesCompoundField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.inventory.util.position.Positionable;
import com.talbero.yard.portal.cache.ILivePositionableCacheConfiguration;
import com.talbero.yard.portal.store.IStoreBin;
import com.talbero.yard.portal.yardbinstore.response.IYardStore;
import com.talbero.yard.portal.yardbinstore.response.YardSlot;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Version of {@link Positionable} which data is fed by the yard cache. This data structure provides a mapping of
 * structures used to store positions and time frame visibility of unit facility visits and their work instructions.
 * All of the information in this class is live, and will change as the system changes.
 */
public class LivePositionable extends Positionable {

	private final static Logger LOGGER = Logger.getLogger(LivePositionable.class);
	private static final String UNABLE_TO_RESOLVE_YARD_SLOT_MESSAGE = "Unable to resolve yard slot for '%s' in value holder for '%s'";
	private static final String NULL_IN_VALUE_OBJECT = "Null inValueObject";

	@NotNull
	private final ValueObject _valueObject;
	@NotNull
	private final Set<TimeFrame> _timeFrames;

	/**
	 * This constructor takes in a collection of WorkInstruction ValueHolders
	 * along with the ufv ValueObject to return a LivePositionable instance.
	 *
	 * @param inPosType         The position type.
	 * @param inKey             The key of the entity ('unit facility visit' gkey or a 'workInstruction' gkey)
	 * @param inPosSlot         The position slot that is being tested.
	 * @param inValueObject     A reference to the fully populated ValueHolder for this entity
	 * @param inWiValueHolders  The WorkInstruction value holders associated to the UFV. The list should contains the following fields:
	 *                          {@link MovesField#WI_GKEY}, {@link MovesField#WI_MOVE_STAGE} and {@link MovesField#WI_MOVE_NUMBER}
	 *                          The list is required for UFV entities else it will be ignored
	 * @throws NullPointerException If the workInstruction value holders collection is null
	 */
	public LivePositionable(@NotNull PositionType inPosType, @NotNull Serializable inKey, @Nullable String inPosSlot,
							   @NotNull ValueObject inValueObject, @NotNull Collection<ValueHolder> inWiValueHolders) {
		super(inPosType, inKey, inPosSlot);
		_valueObject = inValueObject;

		// The sorted active list is computed once and drives both the UFV next/last fields and the
		// time frames. Both getUfvNextWi and getUfvLastWi rely on its ordering.
		final List<ValueHolder> wiValueHoldersSortedByMoveNumber = getActiveWiValueHoldersSortedByMoveNumber(inWiValueHolders);

		// For a UFV, the entity's value object is overwritten here, so the cached entity shows the
		// derived WI fields. For example, active WIs with move numbers 3.0, 1.0, 2.0 give a gkey
		// list in order 1, 2, 3, with next = 1 and last = 3.
		if (PositionType.UNIT_FACILITY_VISIT == inPosType) {
			if (!wiValueHoldersSortedByMoveNumber.isEmpty()) {
				final List<Serializable> wiGkeyList = wiValueHoldersSortedByMoveNumber.stream()
						.map(ValueHolder::getEntityPrimaryKey)
						.collect(Collectors.toList());
				_valueObject.setFieldValue(InventoryBizMetafield.UFV_NON_COMPLETE_WI_GKEY_LIST, wiGkeyList);

				ValueHolder ufvNextWi = getUfvNextWi(wiValueHoldersSortedByMoveNumber);
				if (ufvNextWi != null) {
					_valueObject.setFieldValue(InventoryBizMetafield.UFV_NEXT_WI_GKEY, ufvNextWi.getEntityPrimaryKey());
				} else {
					_valueObject.setFieldValue(InventoryBizMetafield.UFV_NEXT_WI_GKEY, null);
				}

				ValueHolder ufvLastWi = getUfvLastWi(wiValueHoldersSortedByMoveNumber);
				if (ufvLastWi != null) {
					_valueObject.setFieldValue(InventoryBizMetafield.UFV_LAST_WI_GKEY, ufvLastWi.getEntityPrimaryKey());
				} else {
					_valueObject.setFieldValue(InventoryBizMetafield.UFV_LAST_WI_GKEY, null);
				}

			} else {
				_valueObject.setFieldValue(InventoryBizMetafield.UFV_NON_COMPLETE_WI_GKEY_LIST, null);
				_valueObject.setFieldValue(InventoryBizMetafield.UFV_NEXT_WI_GKEY, null);
				_valueObject.setFieldValue(InventoryBizMetafield.UFV_LAST_WI_GKEY, null);
			}

		}

		// This runs after the UFV fields are set, because getType() is already fixed by the super
		// constructor. Visibility is computed once here and frozen in an immutable enum set.
		final Set<TimeFrame> timeFrames = calculateTimeFrames(wiValueHoldersSortedByMoveNumber);
		if (!timeFrames.isEmpty()) {
			_timeFrames = Sets.immutableEnumSet(timeFrames);
		} else {
			// An empty set is still stored, so isVisibleInTimeFrame answers from memory instead of
			// falling back to the superclass.
			_timeFrames = Sets.immutableEnumSet(EnumSet.noneOf(TimeFrame.class));

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("LivePositionable: No visible time frames for LivePositionable[" + this.toString() + "] ");
			}
		}
	}

	/**
	 * Returns a live positionable for the supplied value object without any WorkInstruction value holders.
	 *
	 * @param inValueObject    The value object for the entity
	 * @param inYardStore      The store used to find the yard slot
	 * @return The live positionable
	 * @throws IllegalArgumentException If the 'inValueObject' value holder does not contains the qualified 'UFV_GKEY' or 'WI_UYV_UFV' field
	 **/
	@SuppressWarnings("unused")
	public static LivePositionable fromValueHolder(@NotNull ValueObject inValueObject, @NotNull IYardStore inYardStore) {
		if (inValueObject == null) {
			throw new IllegalArgumentException(NULL_IN_VALUE_OBJECT);
		}
		PositionType positionType = getPositionType(inValueObject);

		return fromValueHolder(positionType, inValueObject, inYardStore, Collections.emptyList());
	}


	/**
	 * This API will return a live positionable based on the positiontype field
	 * value in the supplied value objects.
	 *
	 * @param inValueObject    The value object for the entity
	 * @param inYardStore      The store used to find the yard slot
	 * @param inWiValueHolders The WorkInstruction value holders associated to the UFV, The list should contains the following fields:
	 *                         {@link MovesField#WI_GKEY}, {@link MovesField#WI_MOVE_STAGE} and {@link MovesField#WI_MOVE_NUMBER}
	 *                         The list is required for UFV entities else it will be ignored
	 * @return The live positionable
	 * @throws IllegalArgumentException If the 'inValueObject' value holder does not contains the qualified 'UFV_GKEY' or 'WI_UYV_UFV' field
	 **/
	@NotNull
	public static LivePositionable fromValueHolder(@NotNull ValueObject inValueObject, @NotNull IYardStore inYardStore,
						 			       		   @NotNull Collection<ValueHolder> inWiValueHolders) {
		if (inValueObject == null) {
			throw new IllegalArgumentException(NULL_IN_VALUE_OBJECT);
		}

		if (inWiValueHolders == null) {
			throw new IllegalArgumentException("Null WorkInstruction value holder collection");
		}

		PositionType positionType = getPositionType(inValueObject);

		return fromValueHolder(positionType, inValueObject, inYardStore, inWiValueHolders);
	}

	/**
	 * Based on the passed in value holder, return the type of position that we represent.
	 *
	 * @param inValueHolder The value holder representing the entity.
	 * @return The position type.
	 * @throws IllegalArgumentException If the 'inValueObject' value holder does not contains the qualified 'UFV_GKEY' or 'WI_UYV_UFV' field
	 */
	@NotNull
	public static PositionType getPositionType(@NotNull ValueHolder inValueHolder) {
		PositionType positionType;
		//Calculating the position type on the basis on the fields that are present
		if (inValueHolder.isFieldPresent(MovesCompoundField.WI_UYV_UFV)) {
			positionType = PositionType.WORK_INSTRUCTION;
		} else if (inValueHolder.isFieldPresent(UnitField.UFV_GKEY)) {
			positionType = PositionType.UNIT_FACILITY_VISIT;
		} else {
			throw new IllegalArgumentException("Value holder did not contain UFV or WI gkey");
		}
		return positionType;
	}

	/**
	 * This API will return a live positionable based on the passed in position
	 * type indicator.
	 *
	 * @param inPositionType   The positiontype on which we will be building the LivePositionable
	 * @param inValueObject    The value object for the entity
	 * @param inYardStore      The yard store to look up the yard slot
	 * @param inWiValueHolders The WorkInstruction value holders associated to the UFV. The list should contains the following fields:
	 *                         {@link MovesField#WI_GKEY}, {@link MovesField#WI_MOVE_STAGE} and {@link MovesField#WI_MOVE_NUMBER}
	 *                         The list is required for UFV entities else it will be ignored
	 * @return The live positionable
	 * @throws IllegalArgumentException If a WorkInstruction value holder does not contain the required fields.
	 **/
	@NotNull
	private static LivePositionable fromValueHolder(@NotNull PositionType inPositionType, @NotNull ValueObject inValueObject, @NotNull IYardStore inYardStore,
													@NotNull Collection<ValueHolder> inWiValueHolders) throws IllegalArgumentException {
		if (inValueObject == null) {
			throw new IllegalArgumentException(NULL_IN_VALUE_OBJECT);
		}

		// Every WI holder must have gkey, move stage and move number, because sorting and
		// filtering read them without checks.
		if (!inWiValueHolders.isEmpty()) {
			for (ValueHolder wiValueHolder : inWiValueHolders) {
				if (!wiValueHolder.isFieldPresent(MovesField.WI_GKEY) ||
						!wiValueHolder.isFieldPresent(MovesField.WI_MOVE_STAGE) ||
						!wiValueHolder.isFieldPresent(MovesField.WI_MOVE_NUMBER)) {
					throw new IllegalArgumentException("The Collection of WorkInstruction value holder is not valid. " +
							"The WI_GKEY, WI_MOVE_STAGEand WI_MOVE_NUMBER fields should be present in ValueHolder");
				}
			}
		}

		// The slot field depends on the position type. A type missing from TYPE_POSITION gives a
		// null map key, and the lookup behaviour then depends on the value object.
		final String posSlot = (String) inValueObject.getFieldValue(TYPE_POSITION.get(inPositionType));

		// Slot lookup only feeds a debug message. It has no effect on the result and is skipped
		// unless debug logging is enabled.
		if (LOGGER.isDebugEnabled()) {
			// Lookup the slot to make sure that we can find the yard
			// slot for the position.
			validateSlot(inValueObject, inYardStore, inPositionType, posSlot);
		}

		return new LivePositionable(inPositionType, inValueObject.getEntityPrimaryKey(), posSlot, inValueObject, inWiValueHolders);
	}

	/**
	 * Will return the UFV gkey if the position type is either {@link PositionType#UNIT_FACILITY_VISIT}
	 * or  {@link PositionType#WORK_INSTRUCTION}, else null.
	 *
	 * @return The ufv gkey.
	 */
	@Override
	@Nullable
	public final Serializable getUfvGkey() {
		switch (getType()) {
			case UNIT_FACILITY_VISIT:
				return getKey();
			case WORK_INSTRUCTION:
				// For a WI, the UFV gkey comes from the compound field that getPositionType uses
				// to detect WIs.
				return (Serializable) getValueObject().getFieldValue(MovesCompoundField.WI_UYV_UFV);
			default:
				return null;
		}
	}

	//These constants are used by the  merge method to initialize the Positionable object

	public final static Set<PositionType> TYPES = EnumSet.of(PositionType.UNIT_FACILITY_VISIT, PositionType.WORK_INSTRUCTION);

	public final static Map<PositionType, MetafieldId> TYPE_POSITION = Maps.immutableEnumMap(
			new ImmutableMap.Builder<PositionType, MetafieldId>()
					.put(PositionType.UNIT_FACILITY_VISIT, UnitField.UFV_POS_SLOT)
					.put(PositionType.WORK_INSTRUCTION, UnitField.WI_POS_SLOT)
					.build());

	private static final Map<PositionType, MetafieldId> TYPE_POSITION_LOC_TYPE = Maps.immutableEnumMap(
			new ImmutableMap.Builder<PositionType, MetafieldId>()
					.put(PositionType.UNIT_FACILITY_VISIT, UnitField.UFV_POS_LOC_TYPE)
					.put(PositionType.WORK_INSTRUCTION, UnitField.WI_POS_LOC_TYPE)
					.build());

	private static final Map<PositionType, MetafieldId> TYPE_POSITION_LOC_GKEY = Maps.immutableEnumMap(
			new ImmutableMap.Builder<PositionType, MetafieldId>()
					.put(PositionType.UNIT_FACILITY_VISIT, UnitField.UFV_POS_LOC_GKEY)
					.put(PositionType.WORK_INSTRUCTION, UnitField.WI_POS_LOC_GKEY)
					.build());

	/**
	 * Returns a new IPositionable from looking up new position data...and allowing updates to
	 * propagate in the cached entity objects...
	 *
	 * @param inOutMergedValueObject                     The prior and merged value object
	 * @param inYardStore                                The yard store
	 * @param inWiValueHolders                           The WorkInstruction value holders associated to the UFV, The list should contains the following fields:
	 *                                                   {@link MovesField#WI_GKEY}, {@link MovesField#WI_MOVE_STAGE} and {@link MovesField#WI_MOVE_NUMBER}
	 *                                                   The list is required for UFV entities else it will be ignored
	 * @param inUpdatedEntityName                        The updated entity
	 * @param inUpdatedValues                            The updated values
	 * @param inPositionType                             The position type to lookup...
	 * @param inLivePositionableCacheConfiguration       The configuration
	 * @return The live positionable
	 */
	public static LivePositionable merge(@NotNull final ValueObject inOutMergedValueObject,
										 @NotNull final IYardStore inYardStore,
										 @NotNull Collection<ValueHolder> inWiValueHolders,
										 @NotNull final String inUpdatedEntityName, @NotNull final ValueHolder inUpdatedValues,
										 @NotNull final PositionType inPositionType,
										 @NotNull ILivePositionableCacheConfiguration inLivePositionableCacheConfiguration) {
		// Fields are merged before the slot is read, so the new position reflects this update.
		mergeQualifiedFields(inOutMergedValueObject, inUpdatedValues, inOutMergedValueObject.getEntityClassName(), inUpdatedEntityName, inLivePositionableCacheConfiguration);

		final String posSlot = (String) inOutMergedValueObject.getFieldValue(TYPE_POSITION.get(inPositionType));

		if (LOGGER.isDebugEnabled()) {
			validateSlot(inOutMergedValueObject, inYardStore, inPositionType, posSlot);
		}

		return new LivePositionable(inPositionType, inOutMergedValueObject.getEntityPrimaryKey(), posSlot, inOutMergedValueObject, inWiValueHolders);
	}

	private static void validateSlot(@NotNull ValueObject inOutMergedValueObject, @NotNull IYardStore inYardStore,
									 @NotNull PositionType inPositionType, String inPosSlot) {
		final LocTypeEnum posLocType = (LocTypeEnum) inOutMergedValueObject.getFieldValue(TYPE_POSITION_LOC_TYPE.get(inPositionType));
		YardSlot slot = null;
		if (LocTypeEnum.YARD == posLocType) {
			// The slot can actually be null so return null.
			slot = inYardStore.findYardSlot(inPosSlot);
		}

		if (LocTypeEnum.VESSEL == posLocType) {
			// The slot can actually be null so return null.
			slot = findVesselSlot(inOutMergedValueObject, inPositionType, inPosSlot);
		}


		if ((slot == null) && LOGGER.isDebugEnabled()) {
			LOGGER.debug(String.format(UNABLE_TO_RESOLVE_YARD_SLOT_MESSAGE, inPosSlot, inOutMergedValueObject.getEntityPrimaryKey()));
		}
	}

	/**
	 * This returns null for a null slot or an unknown carrier visit. The loc gkey is cast to Long,
	 * so it must hold a Long or be null.
	 */
	private static YardSlot findVesselSlot(@NotNull ValueObject inOutMergedValueObject, @NotNull PositionType inPositionType, String inPosSlot) {
		if (inPosSlot == null) {
			return null;
		}
		Long cvGkey = (Long) inOutMergedValueObject.getFieldValue(TYPE_POSITION_LOC_GKEY.get(inPositionType));
		ICarrierBinModel carrierBinModel = getVesselBinStore().getCarrierBinModel(cvGkey);
		if (carrierBinModel == null) {
			return null;
		}
		return (YardSlot) carrierBinModel.findCarrierSlot(inPosSlot);
	}


	/**
	 * Merges the qualified fields from the updated values to the current value object. Works in tandem with {@link ILivePositionableCacheConfiguration}.
	 *
	 * @param inOutMergedValueObject               The value object to be updated. Must not be null.
	 * @param inUpdatedValues                      Updated values that were obtained from the cache API
	 * @param inCachedEntityName                   The cached entity's name - must not be null.
	 * @param inUpdatedEntityClassName             The updated entity name --- must not be null
	 * @param inLivePositionableCacheConfiguration The cache configuration to use.
	 */
	private static void mergeQualifiedFields(ValueObject inOutMergedValueObject, ValueHolder inUpdatedValues,
											 String inCachedEntityName, String inUpdatedEntityClassName, @NotNull ILivePositionableCacheConfiguration inLivePositionableCacheConfiguration) {
		//Create an in-memory representation of the updated entity
		ValueObject updatedVao = new ValueObject(inUpdatedEntityClassName, inUpdatedValues);
		for (@NotNull MetafieldId metafieldId : inUpdatedValues.getFields()) {
			Object fieldValue = inUpdatedValues.getFieldValue(metafieldId);
			// If the update is for the same entity class and the field is already cached, the
			// value is copied directly. Fields not already present are never added.
			if (inCachedEntityName.equals(updatedVao.getEntityClassName()) && inOutMergedValueObject.isFieldPresent(metafieldId)) { //Directly merge the changes
				inOutMergedValueObject.setFieldValue(metafieldId, fieldValue);
			} else {
				// For updates to related entities, each field is mapped to the qualified paths
				// configured for this cached entity.
				List<MetafieldId> qualifiedFieldList = inLivePositionableCacheConfiguration.getQualifiedMetafieldIds(metafieldId, inCachedEntityName, inUpdatedEntityClassName);
				for (MetafieldId qualifiedFieldId : qualifiedFieldList) {
					if (qualifiedFieldId != null && inOutMergedValueObject.isFieldPresent(qualifiedFieldId)) { //Only in this case do we change the field value...

						// A related value is written only when the foreign key on the parent path
						// equals the updated entity's primary key. This keeps an update to one
						// related record from overwriting fields that belong to another.
						if (updatedVao.getEntityPrimaryKey().equals(inOutMergedValueObject.getFieldValue(qualifiedFieldId.getMfidExcludeRightMostNode()))) { //ensure that the ID matches only then update
							inOutMergedValueObject.setFieldValue(qualifiedFieldId, fieldValue);
						}
					} else if (inLivePositionableCacheConfiguration.getComponentFieldToContainedFieldListMap(inCachedEntityName).containsKey(qualifiedFieldId)) { //Handle the case of map components only....
						updateFieldsOfComponent(inOutMergedValueObject, inUpdatedValues, inCachedEntityName, inLivePositionableCacheConfiguration, metafieldId, qualifiedFieldId);
					}
				}
			}
		}
		//Set the other parts of the object which need to be updated
		inOutMergedValueObject.setFieldValue(IEntityCache.MOST_RECENT_UPDATE_FOR_CACHED_ENTITY, updatedVao);

	}

	/**
	 * @see #mergeQualifiedFields(ValueObject, ValueHolder, String, String, ILivePositionableCacheConfiguration)
	 **/
	private static void updateFieldsOfComponent(ValueObject inOutMergedValueObject, ValueHolder inUpdatedValues,
												String inCachedEntityName,
												@NotNull ILivePositionableCacheConfiguration inLivePositionableCacheConfiguration,
												@NotNull MetafieldId inComponentFieldId, MetafieldId inQualifiedComponentFieldId) {
		Map<MetafieldId, Object> componentValue = null;
		try {
			// The unchecked cast itself does not fail on a non-Map value. The catch relies on the
			// call's return type, so a wrong element type may surface later, at the map lookup.
			componentValue = (Map<MetafieldId, Object>) inUpdatedValues.getFieldValue(inComponentFieldId);
		} catch (ClassCastException inE) {
			LOGGER.error("mergeQualifiedFields: Component for metafield [" + inComponentFieldId + "] should be instance of a Map" + inE);
			return;
		}
		if (componentValue == null) {
			LOGGER.warn("mergeQualifiedFields: Component for metafield [" + inComponentFieldId + "] is null");
			return;
		}

		List<MetafieldId> constituentFieldList = inLivePositionableCacheConfiguration.getComponentFieldToContainedFieldListMap(inCachedEntityName).get
														(inQualifiedComponentFieldId);
		// Constituent fields are keyed by their right-most node, so the component map's keys must
		// be those short ids. When two constituents share a right-most node, the last one listed
		// wins.
		Map<MetafieldId, MetafieldId> rigtMostNodeToFullyQualifiedMetafieldIdMap = new HashMap<MetafieldId, MetafieldId>();
		for (MetafieldId id : constituentFieldList) {
			rigtMostNodeToFullyQualifiedMetafieldIdMap.put(id.getMfidRightMostNode(), id);
		}
		for (Map.Entry<MetafieldId, MetafieldId> entry : rigtMostNodeToFullyQualifiedMetafieldIdMap.entrySet()) {
			if (componentValue.containsKey(entry.getKey())) {
				inOutMergedValueObject.setFieldValue(entry.getValue(), componentValue.get(entry.getKey()));
			} else {
				String msg = "updateFieldsOfComponent: Could not find the constituent field[%s] in component. Component: [%s]";
				LOGGER.debug(String.format(msg, entry.getKey(), componentValue));
			}
		}
	}

	@Override
	public ValueObject getValueObject(MetafieldIdList inFieldList) {
		// A null inFieldList causes a NullPointerException. Every requested field must already be
		// on the stored object, or the call throws.
		if (_valueObject != null && _valueObject.getFields().getFields().containsAll(inFieldList.getFields())) {
			return _valueObject;
		} else {
			throw new IllegalArgumentException("The value object was requested for Metafields some/all of which are not in the original list");
		}
	}

	@Override
	@NotNull
	public ValueObject getValueObject() {
		if (_valueObject != null) {
			return _valueObject;
		} else {
			throw new IllegalStateException("LivePositionable cannot have null ValueObject");
		}
	}

	/**
	 * @return The time frames the positionable is visible within.
	 */
	@NotNull
	public Set<TimeFrame> getTimeFrames() {
		// The set is already immutable, and this wrapper adds a second read-only view.
		return Collections.unmodifiableSet(_timeFrames);
	}

	/**
	 * Calculates the time frames the positionable is visible within.
	 *
	 * @param inWiValueHolderList The WorkInstruction value holders associated to the UFV, The list should contains the following fields:
	 *               			  {@link MovesField#WI_GKEY}, {@link MovesField#WI_MOVE_STAGE} and {@link MovesField#WI_MOVE_NUMBER}
	 *               			  The list is required for UFV entities else it will be ignored
	 * @return The time frames.
	 */
	private Set<TimeFrame> calculateTimeFrames(@NotNull List<ValueHolder> inWiValueHolderList) {
		final Set<TimeFrame> timeFrames = new HashSet<>();
		for (TimeFrame timeFrame : TimeFrame.values()) {
			boolean isVisible = isVisibleInTimeFrame(timeFrame, inWiValueHolderList);
			if (isVisible) {
				timeFrames.add(timeFrame);
			}
		}
		return timeFrames;
	}

	/**
	 * This is used by {@link #calculateTimeFrames(List)}.
	 *
	 * @param inTimeFrame         The time frame.
	 * @param inWiValueHolderList The WorkInstruction value holders associated to the UFV, The list should contains the following fields:
	 *                            {@link MovesField#WI_GKEY}, {@link MovesField#WI_MOVE_STAGE} and {@link MovesField#WI_MOVE_NUMBER}
	 *                            The list is required for UFV entities else it will be ignored
	 * @return True or false.
	 */
	private boolean isVisibleInTimeFrame(TimeFrame inTimeFrame, @NotNull List<ValueHolder> inWiValueHolderList) {
		switch (getType()) {
			// A UFV's visibility depends only on its first active WI, which is null when none
			// remain.
			case UNIT_FACILITY_VISIT:
				ValueHolder nextWi = getUfvNextWi(inWiValueHolderList);
				return isUfvVisibleInTimeFrame(inTimeFrame, nextWi);
			case WORK_INSTRUCTION:
				//Build a list of fields necessary to get the WI value object
				MetafieldIdList fieldList = new MetafieldIdList();
				fieldList.add(MovesField.WI_IS_DEFINITE_MOVE);
				fieldList.add(MovesField.WI_MOVE_STAGE);
				fieldList.add(MovesField.WI_IS_ALMOST_CURRENT);
				fieldList.add(MovesField.WI_IS_ALMOST_IMMINENT);
				fieldList.add(MovesField.WI_IS_IMMINENT_MOVE);

				// getValueObject(list) throws IllegalArgumentException unless all five fields are
				// present on the value object. Every WI positionable must therefore carry them.
				ValueHolder wiVAO = getValueObject(fieldList);
				switch (inTimeFrame) {
					// A WI is CURRENT once it is carried or put, or when it is flagged almost
					// current.
					case CURRENT:
						return (WiMoveStageEnum.CARRY_COMPLETE.equals(wiVAO.getFieldValue(MovesField.WI_MOVE_STAGE)) ||
								WiMoveStageEnum.PUT_COMPLETE.equals(wiVAO.getFieldValue(MovesField.WI_MOVE_STAGE)) ||
								Boolean.TRUE.equals(wiVAO.getFieldValue(MovesField.WI_IS_ALMOST_CURRENT)));

					case IMMINENT:
						return isVisibleInImminentTimeFrame(wiVAO);

					// A WI is visible in FUTURE only when its key equals the WI_GKEY of the last
					// active WI in the list passed in. For a WI positionable, that list comes from
					// the caller's collection.
					case FUTURE:
						ValueHolder lastWi = getUfvLastWi(inWiValueHolderList);
						return (lastWi != null && getKey().equals(lastWi.getFieldValue(MovesField.WI_GKEY)));
					// Any other time frame shows the WI while its stage is set and not COMPLETE.
					default:
						//Check if the move stage is not null and not complete
						WiMoveStageEnum moveStage = (WiMoveStageEnum) wiVAO.getFieldValue(MovesField.WI_MOVE_STAGE);
						return (moveStage != null) && !WiMoveStageEnum.COMPLETE.equals(moveStage);
				}
			default:
				return false;
		}
	}

	@Nullable
	static ValueHolder getUfvLastWi(@NotNull List<ValueHolder> inWiValueHolderList) {
		// This relies on the list being sorted by move number, so the result is the
		// highest-numbered active WI.
		if (inWiValueHolderList.isEmpty()) {
			return null;
		}

		return inWiValueHolderList.get(inWiValueHolderList.size() - 1);
	}

	/**
	 * @param inWiValueHolderList The WorkInstruction value holders associated to the UFV, The list SHOULD BE sorted by WorkInstruction move number. The list should contains the following fields:
	 *                            {@link MovesField#WI_GKEY}, {@link MovesField#WI_MOVE_STAGE} and {@link MovesField#WI_MOVE_NUMBER}
	 *                            The list is required for UFV entities else it will be ignored
	 * @return first value holder in the list or else null
	 */
	@Nullable
	static ValueHolder getUfvNextWi(@NotNull List<ValueHolder> inWiValueHolderList) {
		// The first element is the lowest-numbered active WI, given the sort order.
		if (inWiValueHolderList.isEmpty()) {
			return null;
		}

		return inWiValueHolderList.get(0);
	}

	/**
	 * @param inWiValueHolders The WorkInstruction value holders associated to the UFV, The collection must contains the following fields:
	 *                         {@link MovesField#WI_GKEY}, {@link MovesField#WI_MOVE_STAGE} and {@link MovesField#WI_MOVE_NUMBER}
	 * @return return a collection containing active WorkInstruction value holders sorted by {@link MovesField#WI_MOVE_NUMBER}
	 */
	@NotNull
	static List<ValueHolder> getActiveWiValueHoldersSortedByMoveNumber(@NotNull Collection<ValueHolder> inWiValueHolders) {
		// An empty input returns an immutable empty list. Callers must not add to the result.
		if (inWiValueHolders.isEmpty()) {
			return ImmutableList.of();
		}

		// A WI counts as active unless its stage is COMPLETE or PUT_COMPLETE. A null stage counts
		// as active, so it stays in the list and sorts by move number.
		final Predicate<ValueHolder> wiNotComplete = inVh -> {
										final WiMoveStageEnum wiMoveStage = (WiMoveStageEnum) inVh.getFieldValue(MovesField.WI_MOVE_STAGE);
										return !(wiMoveStage == WiMoveStageEnum.COMPLETE || wiMoveStage == WiMoveStageEnum.PUT_COMPLETE);
									};
		// Null move numbers are treated as 0.0, so a WI without a number sorts before every
		// positive move number. Double.compare orders NaN above all values and -0.0 below 0.0.
		final Comparator<ValueHolder> byWiMoveNumber = (inHolder, inOrdering) -> {
											                        Double firstMoveNumber = (Double) inHolder.getFieldValue(MovesField.WI_MOVE_NUMBER);
											                        Double secondMoveNumber = (Double) inOrdering.getFieldValue(MovesField.WI_MOVE_NUMBER);

											                        //Don't face NPE, treat null value as zero
											                        firstMoveNumber = firstMoveNumber == null ? 0 : firstMoveNumber;
											                        secondMoveNumber = secondMoveNumber == null ? 0 : secondMoveNumber;
											                        return Double.compare(firstMoveNumber, secondMoveNumber);
											                  };

		// Null entries are dropped through the Optional wrap rather than passed to the predicate.
		// Stream sorting is stable, so WIs with equal move numbers keep their input order.
		return inWiValueHolders.stream()
					.map(vh -> Optional.ofNullable(vh).filter(wiNotComplete))
					.filter(Optional::isPresent)
					.map(Optional::get)
					.sorted(byWiMoveNumber)
					.collect(Collectors.toList());
	}

	@Override
	public boolean isVisibleInTimeFrame(TimeFrame inTimeFrame) {
		// _timeFrames is always assigned in the constructor, so the fallback branch is reached
		// only if that changes.
		if (_timeFrames != null) {
			return _timeFrames.contains(inTimeFrame);
		} else {
			LOGGER.warn("isVisibleInTimeFrame: Time frames calculated by accessing DB");
			return super.isVisibleInTimeFrame(inTimeFrame);
		}
	}

	/**
	 * If the position cannot correctly be mapped to a yard slot then this
	 * method can be null even if the position type has a
	 * 'pos_loc_type' of YARD or VESSEL.
	 *
	 * @return Returns a bin in which the entity is located. Does not allow modification of store bin. Returned values are
	 *         live and can change as a result of subsequent mutations to the yard/carrier store.
	 * @param inYardStore The yard store that is associated to the yard.
	 */
	@SuppressWarnings("unused")
	@Nullable
	public final IStoreBin getStoreBin(IYardStore inYardStore) {
		final LocTypeEnum posLocType = getLocTypeEnum();
		if (LocTypeEnum.YARD == posLocType) {
			// The slot can actually be null so return null.
			return inYardStore.findYardStoreBin(getPosSlot());
		}

		if (LocTypeEnum.VESSEL == posLocType) {
			final PositionType type = getType();
			return findVesselStoreBin(type);
		}

		return null;
	}

	@Nullable
	private LocTypeEnum getLocTypeEnum() {
		ValueObject valueObject = getValueObject();
		return (LocTypeEnum) valueObject.getFieldValue(TYPE_POSITION_LOC_TYPE.get(getType()));
	}

	/**
	 * Returns the yard slot.
	 *
	 * @param inYardStore The yard store to find the slot in when the position is in the yard.
	 * @return Returns the slot.
	 */
	@SuppressWarnings("unused")
	@Nullable
	public final YardSlot getYardSlot(IYardStore inYardStore) {
		LocTypeEnum posLocType = getLocTypeEnum();
		String posSlot = getPosSlot();
		if (LocTypeEnum.YARD == posLocType) {
			// The slot can actually be null so return null.
			return inYardStore.findYardSlot(posSlot);
		}

		if (LocTypeEnum.VESSEL == posLocType) {
			return findVesselSlot(getValueObject(), getType(), posSlot);
		}

		return null;
	}

	private IStoreBin findVesselStoreBin(@NotNull PositionType inPositionType) {
		Long cvGkey = (Long) getValueObject().getFieldValue(TYPE_POSITION_LOC_GKEY.get(inPositionType));
		ICarrierBinStore vesselBinStore = getVesselBinStore();
		// Unlike findVesselSlot, this method handles a missing carrier bin store by returning
		// null.
		if (vesselBinStore == null) {
			return null;
		}
		ICarrierBinModel carrierBinModel = vesselBinStore.getCarrierBinModel(cvGkey);
		if (carrierBinModel == null) {
			return null;
		}
		return (IStoreBin) carrierBinModel.findYardStoreBin(getPosSlot());
	}

	/**
	 * The store is looked up from the application context on every call. It requires a
	 * "carrierStoreHelper" bean to be registered.
	 */
	private static ICarrierBinStore getVesselBinStore() {
		ICarrierStoreHelper carrierStoreHelper = (ICarrierStoreHelper) PortalApplicationContext.getBean("carrierStoreHelper");
		return carrierStoreHelper.getCarrierBinStore(CarrierModeEnum.VESSEL);
	}
}
