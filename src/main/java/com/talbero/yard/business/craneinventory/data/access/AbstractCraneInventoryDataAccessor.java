/*
 * Builds the shared crane slot occupant domain queries and turns result value holders into
 * occupant objects for the cache and database accessor subclasses. A subclass runs these queries
 * against its own source. It then passes each returned value holder to addToOccupantMap or get.
 * Both of those read the same twelve occupant fields, so every source must supply them with the
 * expected types.
 */
package com.talbero.yard.business.craneinventory.data.access;

import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.ValueHolder;
import com.talbero.yard.YardField;
import com.talbero.yard.business.api.CranePositionOccupant;
import com.talbero.yard.business.api.ICranePositionOccupant;
import com.talbero.yard.business.atoms.CraneSlotTypeEnum;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * <p>
 * Abstract class which contains basic and common utilities for {@link CraneInventoryDbDataAccessor} and {@link CraneInventoryCacheDataAccessor}
 * </p>
 */
public abstract class AbstractCraneInventoryDataAccessor implements ICraneInventoryDataAccessor {

	/**
	 * Matches occupants whose point of work is in inPowGkeys. The slot-type predicate is added
	 * only for a non-null, non-empty list, so null or an empty list means every slot type. For
	 * example, [Backreach] adds CSO_SLOT_TYPE in (Backreach), while null adds nothing.
	 */
	@NotNull
	protected DomainQuery getDomainQuery(List<Long> inPowGkeys, List<CraneSlotTypeEnum> inCraneSlotTypeEnums) {
		DomainQuery dq = QueryUtils.createDomainQuery("CraneSlotOccupant")
				.addDqPredicate(PredicateFactory.in(YardField.CSO_POW_GKEY, inPowGkeys));
		if (inCraneSlotTypeEnums != null && !inCraneSlotTypeEnums.isEmpty()) {
			dq.addDqPredicate(PredicateFactory.in(YardField.CSO_SLOT_TYPE, inCraneSlotTypeEnums));
		}
		return dq;
	}

	/**
	 * Matches Backreach-slot occupants whose unit id equals inCtrId; callers only test whether any
	 * row matches.
	 */
	@NotNull
	protected DomainQuery getContainerAtBackreachQuery(@NotNull String inCtrId) {
		DomainQuery dq = QueryUtils.createDomainQuery("CraneSlotOccupant")
				.addDqPredicate(PredicateFactory.eq(YardField.CSO_SLOT_TYPE, CraneSlotTypeEnum.Backreach))
				.addDqPredicate(PredicateFactory.eq(YardField.CSO_UNIT_ID, inCtrId));
		return dq;
	}

	/**
	 * Matches every occupant positioned in the given bin, with no slot-type or point-of-work
	 * filter.
	 */
	@NotNull
	protected DomainQuery getCsoPositionsByBinQuery(@NotNull Long inBinGkey) {
		DomainQuery dq = QueryUtils.createDomainQuery("CraneSlotOccupant")
				.addDqPredicate(PredicateFactory.eq(YardField.CSO_POSITION_BIN, inBinGkey));
		return dq;
	}

	/**
	 * Appends the occupant built from inCsoVh to the list already keyed by its point-of-work gkey.
	 * Precondition: the map must hold a list for that gkey, otherwise get returns null and add
	 * throws NullPointerException. The subclasses pre-fill one empty list per requested gkey and
	 * query only those gkeys.
	 */
	protected void addToOccupantMap(Map<Long, List<ICranePositionOccupant>> inOutOccupantMap, ValueHolder inCsoVh) {
		Long powGkey = (Long) inCsoVh.getFieldValue(YardField.CSO_POW_GKEY);
		List<ICranePositionOccupant> powOccupantList = inOutOccupantMap.get(powGkey);
		powOccupantList.add(get(inCsoVh));
	}

	/**
	 * Casts each of the twelve CSO fields to the type the occupant constructor expects. The query
	 * or entity behind the holder must carry those field types, because a mismatch throws
	 * ClassCastException.
	 */
	@NotNull
	protected CranePositionOccupant get(ValueHolder inCsoVh) {
		return new CranePositionOccupant((String) inCsoVh.getFieldValue(YardField.CSO_OPERATIONAL_POS_ID),
				(Long) inCsoVh.getFieldValue(YardField.CSO_POW_GKEY),
				(CraneSlotTypeEnum) inCsoVh.getFieldValue(YardField.CSO_SLOT_TYPE),
				(Long) inCsoVh.getFieldValue(YardField.CSO_UFV_GKEY),
				(String) inCsoVh.getFieldValue(YardField.CSO_UNIT_ID),
				(String) inCsoVh.getFieldValue(YardField.CSO_UNIT_REFERENCE),
				(Long) inCsoVh.getFieldValue(YardField.CSO_CHE_GKEY),
				(Boolean) inCsoVh.getFieldValue(YardField.CSO_BLOCKED),
				(Long) inCsoVh.getFieldValue(YardField.CSO_POSITION_BIN),
				(Long) inCsoVh.getFieldValue(YardField.CSO_POSITION_TIER),
				(Long) inCsoVh.getFieldValue(YardField.CSO_GKEY),
				(Date) inCsoVh.getFieldValue(YardField.CSO_CHANGED));
	}
}
