/*
 * Turns an allocation filter's pkey into a PositionableFilter. It finds the filter row by
 * evaluating a domain query in memory against the allocation filter cache, then loads its items
 * from the item cache by the filter's gkey. It then builds the saved predicate tree recursively
 * through Hibernate. Either cache may be null when the no-argument constructor is used, and
 * lookups against a null cache give empty results. Failures return a placeholder filter rather
 * than null.
 */
package com.talbero.yard.data.access;

import com.google.common.collect.ImmutableList;
import com.talbero.argo.ContextHelper;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.cache.ICacheBasedFinder;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.business.SavedPredicate;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.filters.model.IFilterDataAccessor;
import com.talbero.inventory.business.filters.model.PositionableFilter;
import com.talbero.inventory.business.filters.model.PositionableFilterItem;
import com.talbero.inventory.business.filters.model.PositionablePredicate;
import com.talbero.yard.cache.IAllocationFilterCache;
import com.talbero.yard.cache.IAllocationFilterItemCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Get's the saved AllocationFilter and AllocationFilterItems from the cache
 *
 */
public class FilterCacheDataAccessor implements IFilterDataAccessor
{

	/**
	 * Used in places where we don't have access to the caches. Make sure you anticipate nulls
	 */
	public FilterCacheDataAccessor()
	{
		// With both caches null, getPositionableFilterFromPkey always returns the placeholder
		// filter and getAllocationFilterNameFromPkey always returns null, so callers of this
		// constructor must handle those outcomes.
		_allocationFilterCache = null;
		_allocationFilterItemCache = null;
	}

	public FilterCacheDataAccessor(@NotNull IAllocationFilterCache inAllocationFilterCache, @NotNull IAllocationFilterItemCache inAllocationFilterItemCache)
	{
		_allocationFilterCache = inAllocationFilterCache;
		_allocationFilterItemCache = inAllocationFilterItemCache;
	}

	@Override
	public PositionableFilter getPositionableFilterFromPkey(@NotNull final Long inAllocationFilterPkey)
	{

		// Placeholder returned on every failure path: null gkey, the name DUMMY_FILTER, no items
		// and no predicate, so callers always receive a non-null filter.
		PositionableFilter emptyPosFilter = new PositionableFilter(
				null,
				"DUMMY_FILTER",
				Collections.emptyList(), null);

		List<ValueHolder> afVhList;
		Long afGkey;
		List<PositionableFilterItem> filterItems;
		PositionablePredicate predicate;

		// Query AllocationFilter entity for the passed in PK field
		DomainQuery afQuery = QueryUtils.createDomainQuery("AllocationFilter")
				.addDqPredicate(PredicateFactory.eq(UnitField.ALFILTER_PKEY, inAllocationFilterPkey))
				.addDqFields(FILTER_METAFIELDS);

		// The query is built first, but a missing thread user context aborts before any cache is
		// read, since the cache finder needs it.
		UserContext userContext = ContextHelper.getThreadUserContext();

		if (userContext == null)
		{
			LOGGER.error("NULL user context");
			return emptyPosFilter;
		}

		MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
		// The query runs against the cached entities in memory, not the database; a null filter
		// cache gives an empty list, which leads to the placeholder below.
		afVhList = _allocationFilterCache == null ? ImmutableList.of() : ICacheBasedFinder.findValuesByDomainQuery(userContext,
				messageCollector, afQuery, _allocationFilterCache.getCachedEntityMap().values());

		if (afVhList.isEmpty())
		{
			LOGGER.error("Cannot retrieve allocation filter from cache with Pkey " + inAllocationFilterPkey);
			return emptyPosFilter;
		}

		// Only the first match is used; any further rows with the same pkey are ignored.
		ValueHolder afVh = afVhList.get(0);
		afGkey = (Long)afVh.getFieldValue(InventoryField.ALFILTER_GKEY);

		// The gkey is required because filter items are found by their reference to it.
		if (afGkey == null)
		{
			LOGGER.error("Cannot retrieve allocation filter from cache with Pkey " + inAllocationFilterPkey);
			return emptyPosFilter;
		}

		// Query AllocationFilterItem entity for all filter items
		filterItems = getFilterItems(afGkey);

		// Get saved predicate for this allocation filter, may be null
		predicate = getPredicate((Long)afVh.getFieldValue(InventoryField.ALFILTER_BASE_PREDICATE));

		// The gkey is read from the value holder again; it equals afGkey, which was already
		// checked to be non-null.
		return new PositionableFilter(
				(Long)afVh.getFieldValue(InventoryField.ALFILTER_GKEY),
				(String)afVh.getFieldValue(InventoryField.ALFILTER_NAME),
				filterItems,
				predicate);

	}

	@NotNull
	private List<PositionableFilterItem> getFilterItems(@NotNull Long inAfGkey)
	{
		// A missing item cache still lets the caller build a filter, just one with no items.
		if (_allocationFilterItemCache == null)
		{
			LOGGER.error("AllocationFilterItemCache not available");
			return Collections.emptyList();
		}

		MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();

		// Items are matched in memory on AF_ITEM_AF equal to the filter gkey, so only items of
		// this filter are returned.
		DomainQuery afiQuery = QueryUtils.createDomainQuery("AllocationFilterItem")
				.addDqPredicate(PredicateFactory.eq(InventoryField.AF_ITEM_AF, inAfGkey));

		UserContext userContext = ContextHelper.getThreadUserContext();

		if (userContext == null)
		{
			LOGGER.error("NULL user context");
			return Collections.emptyList();
		}


		List<ValueHolder> afItemVhList = ICacheBasedFinder.findValuesByDomainQuery(ContextHelper.getThreadUserContext(), messageCollector,
				afiQuery, _allocationFilterItemCache.getCachedEntityMap().values());

		List<PositionableFilterItem> itemList = new ArrayList<>();
		for (ValueHolder itemVh : afItemVhList)
		{
			String field = (String)itemVh.getFieldValue(InventoryField.AF_ITEM_FIELD);

			// Items without a field name are dropped; an item's value may still be null.
			if (field != null)
			{
				itemList.add(new PositionableFilterItem(field, (String)itemVh.getFieldValue(InventoryField.AF_ITEM_VALUE)));
			}
		}
		return itemList;
	}

	@Nullable
	private static PositionablePredicate getPredicate(@Nullable Long inPredicateGkey)
	{
		// A null gkey means no predicate is saved; this also ends the recursion for children.
		if (inPredicateGkey == null)
		{
			return null;
		}

		// Predicates come from Hibernate, not from the caches, and each child is loaded with its
		// own lookup.
		SavedPredicate predicate = (SavedPredicate)HibernateApi.getInstance().get(SavedPredicate.class, inPredicateGkey);
		List<SavedPredicate> childPredicates = predicate.getPrdctChildPrdctList();
		List<PositionablePredicate> posPredicates = new ArrayList<>();
		if (childPredicates != null)
		{
			for (SavedPredicate childPrdct : childPredicates)
			{
				// Recursing on each child's gkey rebuilds the saved predicate tree depth-first,
				// with children kept in the order the list gives them.
				posPredicates.add(getPredicate(childPrdct.getPrdctGkey()));
			}
		}
		return new PositionablePredicate(predicate.getPrdctGkey(), predicate.getMetafieldId(), posPredicates, predicate.getExecutablePredicate());
	}

	/**
	 * Name-only variant of the filter lookup: returns null when there is no user context, no
	 * filter cache or no matching row.
	 */
	@Nullable
	protected String getAllocationFilterNameFromPkey(@NotNull final Long inAfPkey)
	{
		List<ValueHolder> afVhList;

		// Query AllocationFilter entity for the passed in PK field
		DomainQuery afQuery = QueryUtils.createDomainQuery("AllocationFilter")
				.addDqPredicate(PredicateFactory.eq(UnitField.ALFILTER_PKEY, inAfPkey))
				.addDqFields(new MetafieldIdList(new MetafieldId[]{InventoryField.ALFILTER_GKEY, InventoryField.ALFILTER_NAME}));

		UserContext userContext = ContextHelper.getThreadUserContext();

		if (userContext != null)
		{
			MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
			afVhList = _allocationFilterCache == null ? ImmutableList.of() : ICacheBasedFinder.findValuesByDomainQuery(userContext,
					messageCollector, afQuery, _allocationFilterCache.getCachedEntityMap().values());

			if (!afVhList.isEmpty())
			{
				ValueHolder afVh = afVhList.get(0);
				return (String)afVh.getFieldValue(InventoryField.ALFILTER_NAME);
			}

			return null;
		}

		return null;
	}

	private final IAllocationFilterCache _allocationFilterCache;
	private final IAllocationFilterItemCache _allocationFilterItemCache;

	/**
	 * Fields the filter query fetches; the base predicate gkey is what getPredicate starts from,
	 * and the pkey and yard are fetched but not read here.
	 */
	private static final MetafieldIdList FILTER_METAFIELDS = new MetafieldIdList(new MetafieldId[]{InventoryField.ALFILTER_GKEY,
			InventoryField.ALFILTER_PKEY,
			InventoryField.ALFILTER_NAME,
			InventoryField.ALFILTER_YARD,
			InventoryField.ALFILTER_BASE_PREDICATE});


	private static final Logger LOGGER = Logger.getLogger(FilterCacheDataAccessor.class);
}
