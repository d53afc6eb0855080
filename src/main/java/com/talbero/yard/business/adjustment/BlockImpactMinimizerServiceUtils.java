/*
 * Keeps block-impact service events in step with a set of blocks and classifies work instructions
 * by twin pairing. handleServiceEventCreationAndAckFor acknowledges open events for blocks that
 * are no longer impacted, through acknowledgeServiceEventsFor, and then records one event per
 * impacted block. hasTwinCompanionOrNonTwin scans a candidate map for a work instruction's twin
 * partner and reports the outcome as a HasCompanionOrNonTwin. The two metafield-list builders
 * supply the field sets used when querying work instructions and units, including the twin,
 * sequence and work-queue fields that the companion check reads.
 */
package com.talbero.yard.business.adjustment;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.internationalization.IMessageTranslatorProvider;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.InventoryServicesUtils;
import com.talbero.inventory.business.api.MovesCompoundField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.TwinWithEnum;
import com.talbero.services.business.IServicesFinder;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.rules.EventType;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.model.StackBlock;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds only static helpers. The private constructor below blocks instantiation.
 */
public class BlockImpactMinimizerServiceUtils {
	private BlockImpactMinimizerServiceUtils() {

	}

	/**
	 * Returns the events created for impacted blocks. For example, with all blocks {A,B,C} and
	 * impacted {B}, open events on A and C are acknowledged and one event is recorded for B. With
	 * no impacted blocks, every block considered is acknowledged and an empty list comes back.
	 */
	public static List<Event> handleServiceEventCreationAndAckFor(@NotNull Collection<Serializable> inImpactedBlockGkeys,
	                                                              @NotNull Collection<Serializable> inAllBlockGkeysToConsider,
	                                                              @NotNull TimeUnit inTimeUnit,
	                                                              int inTimePeriod) {

		// When the impacted blocks are not a subset of the blocks considered, the method returns
		// before acknowledging anything, so no block's event state changes.
		if (!inImpactedBlockGkeys.isEmpty() && !inAllBlockGkeysToConsider.containsAll(inImpactedBlockGkeys)) {
			LOGGER.warn("The set of impacted blocks is not included in the set of all blocks being considered ... ignoring any service event processing");
			return Collections.emptyList();
		}

		List<Event> events = new ArrayList<>();
		final EventType eventType = EventType.resolveIEventType(EventEnum.BLOCK_NEGATIVELY_IMPACTED_FOR_WS_CRANE);
		// Falls back to English when the thread has no user context.
		final Locale locale = ContextHelper.getThreadUserContext() == null ? Locale.ENGLISH : ContextHelper.getThreadUserContext().getUserLocale();
		final IMessageTranslatorProvider translatorProvider = (IMessageTranslatorProvider) PortalApplicationContext.getBean("messageTranslatorProvider");
		final MessageTranslator messageTranslator = translatorProvider.getMessageTranslator(locale);

		try {
			// Works on a copy, so the caller's collection is not changed by removeAll.
			Set<Serializable> gkeysForBlocksToAckServiceEvent = new HashSet<>(inAllBlockGkeysToConsider);
			gkeysForBlocksToAckServiceEvent.removeAll(inImpactedBlockGkeys);
			// Acknowledgement runs before creation, so a block still impacted keeps its open
			// event, which the duplicate check below then finds.
			acknowledgeServiceEventsFor(gkeysForBlocksToAckServiceEvent);

			for (Serializable gkey : inImpactedBlockGkeys) {
				StackBlock block = StackBlock.hydrate(gkey);
				String msg = messageTranslator.getMessage(YardPropertyKeys.BLOCK_NEGATIVELY_IMPACTED_FOR_WS_CRANE, block.getAbnName(), inTimePeriod, inTimeUnit);
				// The record call checks for an existing duplicate before recording, so repeated
				// runs for a block that stays impacted do not pile up events.
				events.add(InventoryServicesUtils.recordServiceEventAfterCheckingForDuplicates(ContextHelper.getThreadYard(), block, eventType, msg));
			}
		} catch (BizViolation inBizViolation) {
			// A BizViolation stops the loop, and the events gathered up to that block are still
			// returned.
			LOGGER.warn("Error creating Service Event : " + eventType.toString() + " : " + inBizViolation.getLocalizedMessage(), inBizViolation);
		}
		return events;
	}

	/**
	 * Acknowledges every unacknowledged block-impact event tied to each given block. The caller
	 * passes the blocks that are not impacted.
	 */
	static void acknowledgeServiceEventsFor(@NotNull Collection<Serializable> inImpactedBlockGkeys) {

		LOGGER.debug("Attempting to ack all unacknowledged BIM service events for the following block gkeys " + inImpactedBlockGkeys);
		final EventType eventType = EventType.resolveIEventType(EventEnum.BLOCK_NEGATIVELY_IMPACTED_FOR_WS_CRANE);
		// The try wraps the whole loop, so any exception on one block skips the remaining blocks.
		// The failure is only logged, never rethrown.
		try {
			for (Serializable gkey : inImpactedBlockGkeys) {
				StackBlock block = StackBlock.hydrate(gkey);
				LOGGER.debug("Attempting to ack any unacknowledged BIM service events for the following block " + block.getEntityName());
				// Events are matched on the block's entity name and primary key and on the
				// block-impact event type only.
				List<Event> events = getServicesFinder().findUnacknowledgedEventByRelatedEntity(block.getEntityName(), block.getPrimaryKey(), eventType);
				for (Event event : events) {
					event.updateEventAcknowledged(("by Block Impact Minimizer"));
					LOGGER.info("Service event for " + eventType.getDescription() + " acknowledged for " + block.getAbnName());
				}
			}
		} catch (Exception inBizViolation) {
			LOGGER.warn("Error resolving Service Event : " + eventType.toString() + " : " + inBizViolation.getLocalizedMessage(), inBizViolation);
		}
	}


	/**
	 * Fills inOutFoundCompanion with at most one entry, the first matching partner, after clearing
	 * it. The result is (false,true) for a non-twin, (true,false) when a partner is found, and
	 * (false,false) for a twin without a partner or without a sequence or work queue.
	 */
	public static HasCompanionOrNonTwin hasTwinCompanionOrNonTwin(@NotNull ValueHolder inWiValueHolder,
	                                                               @NotNull Map<Serializable, ValueHolder> inAllSwapCandidates,
	                                                               @Nullable Map<Serializable, ValueHolder> inOutFoundCompanion) {
		if(inOutFoundCompanion != null) {
			inOutFoundCompanion.clear();
		}
		// A missing WI_TWIN_WITH field counts as non-twin, just like a twin value other than NEXT
		// or PREV.
		if (!inWiValueHolder.isFieldPresent(MovesField.WI_TWIN_WITH)) {
			return new HasCompanionOrNonTwin(false, true);
		}
		TwinWithEnum myTwinWithEnum = (TwinWithEnum) inWiValueHolder.getFieldValue(MovesField.WI_TWIN_WITH);
		if (!TwinWithEnum.NEXT.equals(myTwinWithEnum) && !TwinWithEnum.PREV.equals(myTwinWithEnum)) {
			return new HasCompanionOrNonTwin(false, true);
		} else {
			Object mySequenceObj = inWiValueHolder.getFieldValue(MovesField.WI_SEQUENCE);
			Serializable myWqKey = (Serializable) inWiValueHolder.getFieldValue(MovesField.WI_WORK_QUEUE);
			if (mySequenceObj != null && myWqKey != null) {
				// Sequences are accepted as Long or Integer and widened to long for the ±1
				// comparison.
				long mySequence = mySequenceObj instanceof Long ? (Long)mySequenceObj : ((Integer)mySequenceObj).longValue();
				// The first qualifying entry wins, so iteration order decides which partner is
				// reported if several fit. The WI itself, if present in the map, never matches,
				// because its sequence differs by zero.
				for (Map.Entry<Serializable, ValueHolder> mapEntry : inAllSwapCandidates.entrySet()  ) {
					ValueHolder vh = mapEntry.getValue();
					if (vh == null) {
						continue;
					}
					// A candidate without WI_TWIN_WITH yields null here and so fails both equals
					// tests below.
					TwinWithEnum otherTwinWithEnum = (TwinWithEnum) vh.getFieldValue(MovesField.WI_TWIN_WITH);
					Object otherSequenceObj = vh.getFieldValue(MovesField.WI_SEQUENCE);
					Serializable otherWqKey = (Serializable) vh.getFieldValue(MovesField.WI_WORK_QUEUE);
					if (otherSequenceObj != null && otherWqKey != null) {
						long otherSequence = otherSequenceObj instanceof Long ? (Long)otherSequenceObj : ((Integer)otherSequenceObj).longValue();
						// A NEXT twin pairs with a PREV twin in the same work queue whose sequence
						// is one higher. For example, NEXT at 7 in queue Q matches PREV at 8 in Q.
						if (TwinWithEnum.NEXT.equals(myTwinWithEnum) && TwinWithEnum.PREV.equals(otherTwinWithEnum) && myWqKey.equals(otherWqKey) && otherSequence == mySequence + 1L) {
							if(inOutFoundCompanion != null) {
								inOutFoundCompanion.put(mapEntry.getKey(), vh);
							}
							return new HasCompanionOrNonTwin(true, false);
						}
						// This is the mirror case: PREV at 7 matches NEXT at 6 in the same queue.
						if (TwinWithEnum.PREV.equals(myTwinWithEnum) && TwinWithEnum.NEXT.equals(otherTwinWithEnum) && myWqKey.equals(otherWqKey) && otherSequence == mySequence - 1L) {
							if(inOutFoundCompanion != null) {
								inOutFoundCompanion.put(mapEntry.getKey(), vh);
							}
							return new HasCompanionOrNonTwin(true, false);
						}
					} else {
						// Candidates lacking a sequence or work queue are logged and skipped, and
						// the scan goes on.
						if (otherWqKey == null) {
							LOGGER.error("other WI gkey is NULL");
						} else {
							LOGGER.error("WI gkey " + otherWqKey + " is a twin with no sequence");
						}

						continue;
					}
				}

				// Uses a placeholder label in the log when the WI has no gkey field.
				Serializable gkey = inWiValueHolder.isFieldPresent(MovesField.WI_GKEY) ? (Serializable)inWiValueHolder.getFieldValue(MovesField.WI_GKEY) : "NO GKEY";
				LOGGER.debug("WI gkey " + gkey + " does not have twin companion");
				return new HasCompanionOrNonTwin(false, false);
			} else {
				if (myWqKey == null) {
					LOGGER.error("WI gkey is NULL");
				} else {
					LOGGER.error("WI gkey " + myWqKey + " is a twin with no sequence");
				}

				// A twin missing its own sequence or work queue is reported as having no
				// companion, and the map is never scanned.
				return new HasCompanionOrNonTwin(false, false);
			}
		}
	}

	/**
	 * Builds a new list on each call. It includes WI_GKEY, WI_TWIN_WITH, WI_SEQUENCE and
	 * WI_WORK_QUEUE, which hasTwinCompanionOrNonTwin reads, so value holders fetched with it carry
	 * what that check needs.
	 */
	public static MetafieldIdList getWiMetafieldList() {
		return new MetafieldIdList(
				MovesField.WI_GKEY,
				MovesField.WI_UYV,
				MovesCompoundField.WI_UYV_UFV_UNIT_ID,
				MovesField.WI_WORK_QUEUE,
				MovesField.WI_MOVE_KIND,
				MovesField.WI_MOVE_STAGE,
				MovesField.WI_IS_BIM_SWAPPABLE,
				MovesField.WI_EC_STATE_DISPATCH,
				MovesField.WI_SUSPEND_STATE,
				MovesField.WI_MOVE_NUMBER,
				MovesField.WI_ESTIMATED_MOVE_TIME,
				MovesField.WI_TWIN_WITH,
				MovesField.WI_TWIN_INTENDED_CARRY,
				MovesField.WI_IS_TANDEM_WITH_NEXT,
				MovesField.WI_IS_TANDEM_WITH_PREVIOUS,
				MovesField.WI_SEQUENCE,
				MovesField.WI_WORK_QUEUE,
				MovesCompoundField.WI_POS_LOC_TYPE,
				MovesCompoundField.WI_UYV_UFV_UNIT_EQUIPMENT_TYPE_NOMINAL_LENGTH,
				MovesCompoundField.WI_UYV_UFV_UNIT_EQUIPMENT_TYPE_NOMINAL_HEIGHT,
				MovesCompoundField.WI_UYV_UFV_ACTUAL_IB_CV,
				MovesCompoundField.WI_UYV_UFV_ACTUAL_OB_CV,
				MovesCompoundField.WI_UYV_UFV_UNIT_DEST,
				MovesCompoundField.WI_UYV_UFV_FACILITY,
				MovesCompoundField.WI_UYV_UFV_POD,
				MovesCompoundField.WI_UYV_UFV_POL,
				MovesCompoundField.WI_UYV_UFV_STOW_FACTOR,
				MovesCompoundField.WI_UYV_UFV_UNIT_CATEGORY,
				MovesCompoundField.WI_UYV_UFV_UNIT_DECLARED_IB_CARRIER_MODE,
				MovesCompoundField.WI_UYV_UFV_UNIT_DECLARED_OB_CARRIER_MODE,
				MovesCompoundField.WI_UYV_UFV_UNIT_DEPARTURE_ORDER_NBR,
				MovesCompoundField.WI_UYV_UFV_UNIT_DRAY_STATUS,
				MovesCompoundField.WI_UYV_UFV_UNIT_EQ_CLASS,
				MovesCompoundField.WI_UYV_UFV_UNIT_EQ_GRADE,
				MovesCompoundField.WI_UYV_UFV_UNIT_FREIGHT_KIND,
				MovesCompoundField.WI_UYV_UFV_UNIT_GDS_BL_NBR,
				MovesCompoundField.WI_UYV_UFV_UNIT_GDS_COMMODITY,
				MovesCompoundField.WI_UYV_UFV_UNIT_GDS_IS_HAZARDOUS,
				MovesCompoundField.WI_UYV_UFV_UNIT_GDS_SHIPPER_BZU,
				MovesCompoundField.WI_UYV_UFV_UNIT_IS_OOG,
				MovesCompoundField.WI_UYV_UFV_UNIT_IS_REEFER,
				MovesCompoundField.WI_UYV_UFV_UNIT_LINE_OPERATOR,
				MovesCompoundField.WI_UYV_UFV_UNIT_ORIGIN,
				MovesCompoundField.WI_UYV_UFV_UNIT_RTG_BOND_DESTINATION,
				MovesCompoundField.WI_UYV_UFV_UNIT_RTG_GROUP,
				MovesCompoundField.WI_UYV_UFV_UNIT_RTG_CARRIER_SERVICE,
				MovesCompoundField.WI_UYV_UFV_UNIT_RTG_TRUCKING_COMPANY,
				MovesCompoundField.WI_UYV_UFV_UNIT_STOPPED_VESSEL,
				MovesCompoundField.WI_UYV_UFV_IS_SPARCS_STOPPED,
				MovesCompoundField.WI_UYV_UFV_UNIT_GDS_IS_HAZARDOUS,
				MovesCompoundField.WI_UYV_UFV_UNIT_DAMAGE_SEVERITY,
				MovesCompoundField.WI_UFV_IS_POWERED,
				MovesCompoundField.WI_UFV_WANT_POWERED,
				MovesCompoundField.WI_UFV_EQTYP_ARCHETYPE
		);
	}

	/**
	 * Builds a new list on each call. Most of these unit fields correspond to WI compound fields
	 * in getWiMetafieldList, but are addressed directly through UnitField.
	 */
	public static MetafieldIdList getUfvMetafieldList() {
		return new MetafieldIdList(
				UnitField.UFV_UNIT_ID,
				UnitField.UFV_EQTYPE_LENGTH,
				UnitField.UFV_EQTYPE_HEIGHT,
				UnitField.UFV_ACTUAL_IB_CV,
				UnitField.UFV_ACTUAL_OB_CV,
				UnitField.UFV_FACILITY,
				UnitField.UFV_POD,
				UnitField.UFV_POL,
				UnitField.UFV_STOW_FACTOR,
				UnitField.UFV_UNIT_CATEGORY,
				UnitField.UFV_DECLARED_IB_MODE,
				UnitField.UFV_DECLARED_OB_MODE,
				UnitField.UFV_DEPARTURE_ORDER_NBR,
				UnitField.UFV_DRAY_STATUS,
				UnitField.UFV_EQ_CLASS,
				UnitField.UFV_UNIT_EQ_GRADE_ID,
				UnitField.UFV_FREIGHT_KIND,
				UnitField.UFV_UNIT_GDS_BL_NBR,
				UnitField.UFV_UNIT_GDS_COMODITY,
				UnitField.UFV_UNIT_GDS_IS_HAZARDOUS,
				UnitField.UFV_UNIT_GDS_SHIPPER_BZU,
				UnitField.UFV_IS_OOG,
				UnitField.UFV_REQUIRES_POWER,
				UnitField.UFV_UNIT_LINE_OPERATOR,
				UnitField.UFV_UNIT_ORIGIN,
				UnitField.UFV_UNIT_STOPPED_VESSEL,
				UnitField.UFV_IS_SPARCS_STOPPED,
				UnitField.UFV_IS_HAZARDOUS,
				UnitField.UFV_DAMAGE_SEVERITY,
				UnitField.UFV_IS_POWERED,
				UnitField.UFV_WANT_POWERED,
				UnitField.UFV_EQTYP_ARCHETYPE
		);
	}

	@NotNull
	private static IServicesFinder getServicesFinder() {
		// The bean is looked up on each call rather than cached.
		return (IServicesFinder) Roastery.getBean("servicesFinder");
	}


	/**
	 * Utility class to hold information about a {@link ValueHolder} which represents a {@link MovesField} for which
	 * each of following are true
	 * <ul>
	 *     <li>It is a WI only</li>
	 *     <li>It has a field called WI_TWIN_WITH</li>
	 *     <li>TwinWithEnum is either PREV or NEXT</li>
	 *     <li>It has a field called WI_SEQUENCE          </li>
	 * </ul>
	 * For such a WI, we're keeping track of whether it has a Twin-Companion.
	 * A Twin-Companion is defined as a WI that also matches each of the criteria above, and also
	 * <ul>
	 *     <li>Is in the same Work Queue for this WI</li>
	 *     <li>Has a WI_SEQUENCE which is exactly ONE more or ONE less than the WI being checked</li>
	 * </ul>
	 */
	public static class HasCompanionOrNonTwin {
		/**
		 * If TRUE, we've checked the provided WI and it has a Twin-Companion
		 */
		private boolean _hasCompanion;
		/**
		 * If TRUE, the provided WI is NOT a Twin (no WI_TWIN_WITH, or it is neither PREV nor NEXT).
		 * If both this and _hasCompanion are false, the provided WI is a Twin but has no Twin-Companion
		 */
		private boolean _nonTwin;

		/**
		 * The constructor is package-private, so results come from hasTwinCompanionOrNonTwin in
		 * this package.
		 */
		HasCompanionOrNonTwin(boolean inHasCompanion, boolean inNonTwin) {
			_hasCompanion = inHasCompanion;
			_nonTwin = inNonTwin;
		}

		public boolean hasCompanion() {
			return _hasCompanion;
		}

		public boolean isNonTwin() {
			return _nonTwin;
		}

		/**
		 * True for a non-twin or a twin with a partner. It is false only for a twin left unpaired.
		 */
		public boolean isTrue() {
			return _hasCompanion || _nonTwin;
		}
	}



	/**
	 * Declared last but static, so it is initialised before any static method runs.
	 */
	private static final Logger LOGGER = Logger.getLogger(BlockImpactMinimizerServiceUtils.class);
}
