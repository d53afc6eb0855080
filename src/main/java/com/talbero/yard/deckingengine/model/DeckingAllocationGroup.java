/*
 * Models an allocation group as a key, an active flag and a list of DeckingAllocationRange
 * objects, each narrowed to the supplied stacks. Ranges come from one of three sources: the
 * database through the allocations manager when the live data cache is off, the yard's
 * allocation-range cache filtered by the group's pkey when it is on, or a ready-made list. When
 * the needed group or keys are missing, the constructor logs an error and leaves the range list
 * empty instead of throwing. appendAllocationRanges can add more ranges later, and getDarList
 * exposes a read-only view of them. Filter name and group name are plain settable labels.
 */
package com.talbero.yard.deckingengine.model;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.AllocationsManager;
import com.talbero.inventory.business.units.AllocationGroup;
import com.talbero.inventory.business.units.AllocationRange;
import com.talbero.yard.business.decking.StackInfo;
import com.talbero.yard.cache.IAllocationRangeCache;
import com.talbero.yard.portal.cache.IYardCacheProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DeckingAllocationGroup {

  /**
   * The group's gkey; null whenever the first constructor is given a null gkey.
   */
  @Nullable
  private Long _dagKey;

  /**
   * @param inAgGkey AG GKey is used to load the allocation group from the DB if LDC is not turned on and no group is given
   * @param inAgPkey AG PKey is used to read allocation ranges from the cache. Used with LDC on
   */
  public DeckingAllocationGroup(@Nullable AllocationGroup inAg, @Nullable Long inAgGkey, @Nullable Long inAgPkey, @NotNull final List<StackInfo> inStackInfos, Boolean inIsActive, boolean inUseLiveDataCache) {
    // Key and flag are set before any early return, so even an empty group keeps them.
    _dagKey = inAgGkey;
    _active = inIsActive;

    // The database path uses a supplied group if there is one and loads by gkey only when none is
    // given. The cache path needs both keys, although only the pkey is used to match ranges.
    if (!inUseLiveDataCache) {
      AllocationGroup ag;
      if (inAg != null) {
        ag = inAg;
      } else {
        ag = (AllocationGroup) HibernateApi.getInstance().get(AllocationGroup.class, inAgGkey);
      }
      // A group that cannot be found leaves the range list empty rather than failing construction.
      if (ag == null) {
        LOGGER.error("Cannot get AllocationGroup in DeckingAllocationGroup constructor (using DB queries)" + "creating empty DeckingAllocationGroup");
        return;
      }
      populateAllocationRangesFromDb(ag, inStackInfos);
    } else if (inAgGkey != null && inAgPkey != null) {
      populateAllocationRangesFromLDC(inAgPkey, inStackInfos);
    } else {
      LOGGER.error("Null AG gkey or pkey in DeckingAllocationGroup constructor (using Live Data Cache)" + "creating empty DeckingAllocationGroup");
      return;
    }

  }

  // Lightweight alternative that takes ready-made allocation ranges instead of reading them from the DB
  public DeckingAllocationGroup(@NotNull final Long inDagKey, Boolean inActive, @NotNull final List<DeckingAllocationRange> inDarList) {
    // Copies the given range references into this object's own list, so later changes to inDarList
    // are not reflected here.
    _active = inActive;
    _dagKey = inDagKey;
    _darList.addAll(inDarList);

  }

  private void populateAllocationRangesFromDb(@NotNull final AllocationGroup inAg, @NotNull final List<StackInfo> inStackInfos) {
    final AllocationsManager alManager = (AllocationsManager) Roastery.getBean("allocationsManager");

    // All ranges the manager returns are kept, including inactive ones; the active flag is checked
    // later by each range in isSlotInStackCovered.
    final List<AllocationRange> arList = alManager.findAllocationRanges(inAg);
    appendAllocationRanges(arList, inStackInfos);
  }

  /**
   * Appends without checking for duplicates, so passing the same list twice doubles its ranges.
   */
  public void appendAllocationRanges(@NotNull final List<AllocationRange> inArList, @NotNull final List<StackInfo> inStackInfos) {
    for (AllocationRange ar : inArList) {
      // Each new range keeps only those stacks from inStackInfos whose block, row and column fall
      // inside its bounds.
      final DeckingAllocationRange dar = new DeckingAllocationRange(ar.getArGkey(), ar.getArSelBlock(), ar.getArOrdFirstRow(), ar.getArOrdLastRow(), ar.getArOrdFirstColumn(), ar.getArOrdLastColumn(), ar.getArMinTier(), ar.getArTierLimit(), ar.getArActive(),inStackInfos,ar.getArEDStrategy());
      _darList.add(dar);
    }
  }

  public Boolean getActive() {
    return _active;
  }

  private void populateAllocationRangesFromLDC(@NotNull final Long inAgPkey, @NotNull final List<StackInfo> inStackInfos) {

    final IYardCacheProvider yardCacheProvider = (IYardCacheProvider) PortalApplicationContext.getBean("yardCacheProvider");
    // Reads the cache for the current thread's yard; if that cache is absent, the method returns
    // silently and the list stays empty.
    final Optional<IAllocationRangeCache> allocationRangeCacheOptional = yardCacheProvider.getAllocationRangeCache(ContextHelper.getThreadYardKey(), false);
    if (!allocationRangeCacheOptional.isPresent()) {
      return;
    }
    final IAllocationRangeCache arCache = allocationRangeCacheOptional.get();
    // Scans every cached entry on each call, so the cost grows with the size of the whole cache,
    // not the group.
    for (Map.Entry arEntry : arCache.getCachedEntityMap().entrySet()) {
      final ValueHolder arValueHolder = (ValueHolder) arEntry.getValue();
      final Long arOwnerRef = (Long) arValueHolder.getFieldValue(InventoryField.AR_OWNER_REF);
      // equals on the non-null pkey returns false for a null owner ref, so entries without an
      // owner are skipped.
      if (inAgPkey.equals(arOwnerRef)) {
        final Long arGkey = (Long) arValueHolder.getFieldValue(InventoryField.AR_GKEY);
        final String arBlockName = (String) arValueHolder.getFieldValue(InventoryField.AR_SEL_BLOCK);
        final Long arFirstRow = (Long) arValueHolder.getFieldValue(InventoryField.AR_ORD_FIRST_ROW);
        final Long arLastRow = (Long) arValueHolder.getFieldValue(InventoryField.AR_ORD_LAST_ROW);
        final Long arFirstColumn = (Long) arValueHolder.getFieldValue(InventoryField.AR_ORD_FIRST_COLUMN);
        final Long arLastColumn = (Long) arValueHolder.getFieldValue(InventoryField.AR_ORD_LAST_COLUMN);
        final Long arMinTier = (Long) arValueHolder.getFieldValue(InventoryField.AR_MIN_TIER);
        final Long arTierLimit = (Long) arValueHolder.getFieldValue(InventoryField.AR_TIER_LIMIT);
        final Boolean arActive = (Boolean) arValueHolder.getFieldValue(InventoryField.AR_ACTIVE);
        final String arEdStrategy = (String) arValueHolder.getFieldValue(InventoryField.AR_E_D_STRATEGY);
        // Only the key, block and row/column bounds are null-checked; tier values, the active flag
        // and the strategy are passed on even when they are null.
        if (arGkey == null || arBlockName == null || arFirstRow == null || arLastRow == null || arFirstColumn == null || arLastColumn == null) {
          // something is not right with this entity value map. DO NOT use it to create DeckingAllocationRange
          LOGGER.error("NULL AR parameters returned from cache; NOT creating " + "DeckingAllocationRange");
        } else {
          final DeckingAllocationRange dar = new DeckingAllocationRange(arGkey, arBlockName, arFirstRow, arLastRow, arFirstColumn, arLastColumn, arMinTier, arTierLimit, arActive,inStackInfos,arEdStrategy);
          _darList.add(dar);
        }
      }
    }
  }

  @Nullable
  public Long getDagKey() {
    return _dagKey;
  }

  public void setFilterName(final String inFilterName) {
    _filterName = inFilterName;
  }

  public String getFilterName() {
    return _filterName;
  }

  public void setAgName(final String inAgName) {
    _agName = inAgName;
  }

  public String getAgName() {
    return _agName;
  }

  /**
   * Read-only view of the live list, so ranges appended later show up through a view that was
   * fetched earlier.
   */
  public List<DeckingAllocationRange> getDarList() {
    return Collections.unmodifiableList(_darList);
  }

  private List<DeckingAllocationRange> _darList = new ArrayList<>();
  /**
   * Boxed, so it may be null; it is stored as given and never interpreted here.
   */
  private final Boolean _active;
  private String _filterName;
  private String _agName;
  static final Logger LOGGER = Logger.getLogger(DeckingAllocationGroup.class);
}
