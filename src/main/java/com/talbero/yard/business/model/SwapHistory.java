/*
 * Saves a swap between a source unit and a target unit as a persisted record, and reads such
 * records back. create fills the fields inherited from SwapHistoryHbr, merges the optional data
 * with the swap type into one JSON string, and saves the record through the Hibernate API. The
 * finders query by source unit id, by target unit id, or by either one. getFormattedSwapDetails
 * reverses the JSON step: it parses the stored details, takes the SWAP_HISTORY_TYPE entry to find
 * the SwapType constant, and lets that constant format the map.
 */
package com.talbero.yard.business.model;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.ValueSource;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.yard.YardField;
import com.talbero.yard.business.adjustment.BimSwapHistoryDataParser;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwapHistory extends SwapHistoryHbr {

	public static SwapHistory create(@NotNull SwapType inSwapType,
    								 @NotNull Yard  inYard,
    		                         @NotNull String inSourceUnitId,
									 @NotNull String inSourceUnitDesc,
    								 @NotNull String inTargetUnitId,
									 @NotNull String inTargetUnitDesc,
									 @NotNull LocPosition inSourceLastKnownPos,
									 @NotNull LocPosition inTargetLastKnownPos,
									 @Nullable LocPosition inSourcePlannedPos,
									 @Nullable LocPosition inTargetPlannedPos,
    		                         @Nullable CarrierVisit inSourceCv,
    		                         @Nullable CarrierVisit inTargetCv,
									 @NotNull Map<String,Object> inSwapOptionalData) {

		// Builds, fills and saves the record in one call; the timestamp is the time of creation,
		// and updateSHTimeStamp can replace it later.
		SwapHistory history = new SwapHistory();
		history.setShTimeStamp(new Date());
		// The column gets the display name, e.g. "BIM Swapping", while the details JSON gets the
		// constant name "BIM", which is the key that SwapType.get resolves.
		history.setShSwapType(inSwapType.getName());
		history.setShYard(inYard);

		history.setShSourceUnitId(inSourceUnitId);
		history.setShTargetUnitId(inTargetUnitId);

		history.setShSourceUnitDesc(inSourceUnitDesc);
		history.setShTargetUnitDesc(inTargetUnitDesc);

		history.setShSourcePlannedPosition(inSourcePlannedPos);
		history.setShSourceLastKnownPosition(inSourceLastKnownPos);

		history.setShTargetPlannedPosition(inTargetPlannedPos);
		history.setShTargetLastKnownPosition(inTargetLastKnownPos);

		// inSourceCv and inTargetCv can be null here.
		history.setShSourceCarrierVisit(inSourceCv);
		history.setShTargetCarrierVisit(inTargetCv);

		// Copying into a new map keeps the caller's map unchanged when the type entry is added
		// below.
		Map<String,Object> detailsToPersist = new HashMap<>();
		if(!inSwapOptionalData.isEmpty()){
			detailsToPersist.putAll(inSwapOptionalData);
		}
		// This is put after putAll, so it replaces any caller entry under the same key;
		// getFormattedSwapDetails relies on this entry to choose the formatter.
		detailsToPersist.put(SWAP_HISTORY_TYPE, inSwapType);

		try {
			ObjectMapper mapper = new ObjectMapper();
			// Jackson writes the enum as its constant name, "BIM", and writes Date values as epoch
			// milliseconds by default.
			history.setShDetails(mapper.writeValueAsString(detailsToPersist));

		} catch (JsonProcessingException inE) {
			// If serialization fails, the details stay unset and the record is still saved.
			LOGGER.error("Exception in serializing swap history details. " + inE);
		}
		Roastery.getHibernateApi().save(history);
		return history;
	}
	/**
	 * Public wrapper, because the inherited setter is protected.
	 */
	public void updateSHTimeStamp(Date inDate){
		super.setShTimeStamp(inDate);
	}
	public static List<SwapHistory> findSwapHistoryForSourceUnit(@NotNull String inUnitId){
		DomainQuery dq = QueryUtils.createDomainQuery("SwapHistory")
				.addDqPredicate(PredicateFactory.eq(YardField.SH_SOURCE_UNIT_ID, inUnitId));
		return Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
	}

	public static List<SwapHistory> findSwapHistoryForTargetUnit(@NotNull String inUnitId){
		DomainQuery dq = QueryUtils.createDomainQuery("SwapHistory")
				.addDqPredicate(PredicateFactory.eq(YardField.SH_TARGET_UNIT_ID, inUnitId));
		return Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
	}

	/**
	 * The OR of the source and target predicates matches a unit on either side of a swap.
	 */
	public static List<SwapHistory> findSwapHistoryForUnit(@NotNull String inUnitId){
		DomainQuery dq = QueryUtils.createDomainQuery("SwapHistory")
				.addDqPredicate(PredicateFactoryBase.disjunction()
						.add(PredicateFactoryBase.conjunction().add(PredicateFactory.eq(YardField.SH_SOURCE_UNIT_ID, inUnitId)))
						.add(PredicateFactoryBase.conjunction().add(PredicateFactory.eq(YardField.SH_TARGET_UNIT_ID, inUnitId))));
		return Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
	}

	public static SwapHistory hydrate(Serializable inDHGkey) {
		return (SwapHistory) Roastery.getHibernateApi().load(SwapHistory.class, inDHGkey);
	}
	/**
	 * Returns null when the stored JSON can't be parsed; otherwise the chosen SwapType does the
	 * formatting.
	 */
	public static String getFormattedSwapDetails(@NotNull ValueSource inValueSource) {
		String jsonString = (String) inValueSource.getFieldValue(YardField.SH_DETAILS);
		ObjectMapper mapper = new ObjectMapper();
		try {
			// Values come back as Jackson's default types, so Dates stored by create are now
			// numbers, not Date objects.
			Map<String,Object> detailsMap = mapper.readValue(jsonString, Map.class);
			// The stored "BIM" resolves through LOOKUP to SwapType.BIM.
			SwapType type = SwapType.get((String) detailsMap.get(SWAP_HISTORY_TYPE));
			return type.getFormattedSwapDetails(detailsMap);

		} catch (IOException inE){
			LOGGER.error("Exception in de-serializing swap history details. " + inE.getMessage(), inE);
		}
		return null;
	}

	public enum SwapType {
		/**
		 * Each constant pairs a display name with its own formatter for the details map.
		 */
		BIM("BIM Swapping") {
			@Override
			public String getFormattedSwapDetails(@NotNull Map<String,Object> inDetailsMap) {
				return new BimSwapHistoryDataParser().getFormattedSwapDetails(inDetailsMap);
			}
		}

		;

		protected String 				_name;
		private static final Map<String, SwapType> LOOKUP;

		static {
			// The map is keyed by toString(), which is the constant name here because toString
			// isn't overridden.
			LOOKUP = new HashMap<>();
			for (SwapType s : EnumSet.allOf(SwapType.class)) {
				LOOKUP.put(s.toString(), s);
			}
		}

		SwapType(String inName) {
			_name = inName;
		}

		public String getName() {
			return _name;
		}

		public abstract String getFormattedSwapDetails(@NotNull Map<String,Object> inDetailsMap);

		/**
		 * Returns null for a name that no constant has.
		 */
		public static SwapType get(@NotNull String inName) {
			return LOOKUP.get(inName);
		}
	}

	private static final Logger LOGGER = Logger.getLogger(SwapHistory.class);

	/**
	 * The details-map key that holds the swap type; an optional-data entry under this key is
	 * overwritten.
	 */
	public static final String SWAP_HISTORY_TYPE = "SWAP_HISTORY_TYPE";
}
