/*
 * Answers crane inventory lookups by filtering the in-memory crane slot occupant cache with the
 * parent's domain queries, without going to the database. Each lookup builds its query and passes
 * it to ICacheBasedFinder. The finder also gets the cache's current entity values, plus the
 * thread's user context and message collector. The matching value holders are then converted into
 * occupants.
 */
package com.talbero.yard.business.craneinventory.data.access;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.portal.cache.ICacheBasedFinder;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.util.ValueHolder;
import com.talbero.yard.business.api.ICranePositionOccupant;
import com.talbero.yard.business.atoms.CraneSlotTypeEnum;
import com.talbero.yard.cache.ICraneSlotOccupantCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * <p>
 * Implementation of {@link ICraneInventoryDataAccessor} leveraging existing {@link ICraneSlotOccupantCache}
 * </p>
 */
public class CraneInventoryCacheDataAccessor extends AbstractCraneInventoryDataAccessor {
	public static final String BEAN_ID = "craneInventoryCacheDataAccessor";

	/**
	 * Source of the entities every lookup filters; only the constructor assigns it.
	 */
	private ICraneSlotOccupantCache _craneSlotOccupantCache;

	public CraneInventoryCacheDataAccessor(@NotNull ICraneSlotOccupantCache inCraneSlotOccupantCache) {
		_craneSlotOccupantCache = inCraneSlotOccupantCache;
	}

	/**
	 * Pre-fills one empty list per requested gkey so addToOccupantMap can append, and so a gkey
	 * with no occupants still appears with an empty list. A duplicate gkey just replaces its own
	 * empty list.
	 */
	@Override
	public Map<Long, List<ICranePositionOccupant>> findOccupants(List<Long> inPowGkeys, List<CraneSlotTypeEnum> inCraneSlotTypeEnums) {
		//Get all crane slot occupants from the cache
		Map<Long, List<ICranePositionOccupant>> occupantMap = new HashMap<>();
		//Initialize the map using the pow gkeys list
		inPowGkeys.forEach((powGkey) -> occupantMap.put(powGkey, new ArrayList<>()));

		DomainQuery dq = getDomainQuery(inPowGkeys, inCraneSlotTypeEnums);
		List<ValueHolder> csoVhList = getFromCache(dq);
		csoVhList.forEach((csoVh) -> addToOccupantMap(occupantMap, csoVh));
		return occupantMap;
	}

	@Override
	public boolean isContainerAtBackreach(@NotNull String inCtrId) {
		DomainQuery dq = getContainerAtBackreachQuery(inCtrId);
		// Counts matches instead of fetching them; any count above zero means the container sits
		// in a backreach slot.
		int count = ICacheBasedFinder.findCountByDomainQuery(Objects.requireNonNull(ContextHelper.getThreadUserContext()),
				Objects.requireNonNull(ContextHelper.getThreadMessageCollector()),
				dq,
				_craneSlotOccupantCache.getCachedEntityMap().values());
		return count > 0;
	}

	@Override
	public List<ICranePositionOccupant> findOccupantsByBin(@NotNull Long inBinGkey) {
		List<ICranePositionOccupant> occupants = new ArrayList<>();
		// The bin query has no point-of-work filter, so occupants of every crane in that bin come
		// back in one flat list.
		List<ValueHolder> csoVhList = getFromCache(getCsoPositionsByBinQuery(inBinGkey));
		for (ValueHolder csoVh : csoVhList) {
			occupants.add(get(csoVh));
		}
		return occupants;
	}

	/**
	 * Requires a user context and message collector bound to the current thread.
	 * Objects.requireNonNull throws NullPointerException if either is missing, before any
	 * filtering happens. Filters the cache entity map's values as they are at call time.
	 */
	private List<ValueHolder> getFromCache(@NotNull DomainQuery inDq) {
		return ICacheBasedFinder.findValuesByDomainQuery(Objects.requireNonNull(ContextHelper.getThreadUserContext()),
				Objects.requireNonNull(ContextHelper.getThreadMessageCollector()),
				inDq,
				_craneSlotOccupantCache.getCachedEntityMap().values());
	}
}
