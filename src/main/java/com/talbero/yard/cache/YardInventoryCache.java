package com.talbero.yard.cache;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.cache.Caching;
import com.talbero.cache.ICache;
import com.talbero.cache.ICacheManager;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.CarinaUtils;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.inventory.util.position.Positionable;
import com.talbero.inventory.util.position.PositionableComparator;
import com.talbero.inventory.util.position.PositionableComparatorBottomToTop;
import com.talbero.yard.YardConfig;
import com.talbero.yard.portal.IYardInventoryMap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import javax.cache.event.CacheEntryEvent;
import javax.cache.event.CacheEntryListener;
import javax.cache.event.Filter;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>
 * <code>YardInventoryCache</code> implements the IYardInventoryMap interface by creating and updating two distributed
 * caches for each Yard: a yard block slot cache and a yard section slot cache. {@link ICache} objects are used.
 * The caches also implement observer mechanisms to notify clients of changes to cache entries.
 * </p><p>
 * <h3>Cache Keys</h3>
 * <dl>
 * <dt>Yard Block Slot Cache</dt>
 * <dd>The yard block slot stores a collection of units and work instructions that are assigned to the same
 * 'block' x 'bay' cell in the yard.</dd>
 * <dt>Yard Section Cache</dt>
 * <dd>The yard section slot stores a collection of units and work instructions that are assigned to the same
 * 'block' x 'bay' x 'row' x 'tier' cell in the yard.</dd>
 * </dl>
 * </p>
 *
 * @see com.talbero.yard.portal.IYardInventoryMap
 */
public class YardInventoryCache implements IYardInventoryMap {

  /**
   * Constructs an instance of this cache for the given yard.
   *
   * @param inYardGkey the Yard gkey
   */
  @SuppressWarnings("unchecked")
  public YardInventoryCache(@NotNull Serializable inYardGkey) {
    _yardGkey = inYardGkey;
    _blockSlotCacheName = YARD_INVENTORY_CACHE_PREFIX + _yardGkey.toString() + YARD_INVENTORY_BLOCK_SLOT_CACHE_PREFIX;
    _sectionSlotCacheName = YARD_INVENTORY_CACHE_PREFIX + _yardGkey.toString()
                               + YARD_INVENTORY_SECTION_SLOT_CACHE_PREFIX;
    _yardBlockSlotObservers = Collections.synchronizedMap(new HashMap<CacheEntryListener<String, Set<IPositionable>>, SlotFilter>());
    _yardSectionSlotObservers = Collections.synchronizedMap(new HashMap<CacheEntryListener<String, Set<IPositionable>>, SlotFilter>());
    ICache<Serializable, Date> yardStatusCache = null;
    _initializeTime = (yardStatusCache == null) ? null : yardStatusCache.get(_yardGkey);
  }

  /**
   * If the initialization date is not set, it tries to acquire a lock on the yardStatusCache and then fills
   * the block slot and section slot caches.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void init() {
    // When this config flag is off, no synchronization runs and the caches are filled only by the
    // incremental add methods.
    if (!YardConfig.RUN_AUDIT_TASK_FOR_DYNAMIC_YARD_VIEWS.isOn(UserContextUtils.getSystemUserContext())) {
      return;
    }
    // LOCK is static, so initialization of every yard in this JVM runs one at a time. The yard
    // status cache lock below covers the other cluster members.
    synchronized (LOCK) {
      if (!isInitialized()) {
        ICache<Serializable, Date> yardStatusCache = getYardStatusCache();
        boolean locked = false;
        try {
          // Waits at most five seconds for the yard's entry in the status cache. If another member
          // holds it, this call returns without filling anything, and the yard stays uninitialized
          // here.
          locked = yardStatusCache.tryLock(_yardGkey, 5, TimeUnit.SECONDS);
          if (locked) {
            // Filling happens only when neither slot cache exists yet and no init time is recorded
            // for this yard. A cache or timestamp left by another member therefore stops a second
            // full load.
            if (! cacheExists()) {
              Date initTime = yardStatusCache.get(_yardGkey);
              if (initTime == null) {
                synchronizeYardSlotMap();
              }
            }
          }
        } finally {
          // Unlock only when tryLock succeeded, because releasing a lock this thread never took
          // would be an error.
          if (locked) {
            yardStatusCache.unlock(_yardGkey);
          }
        }
      }
    }
  }

  /**
   * Returns the Yard GKey for this cache.
   *
   * @return Serializable
   */
  @Override
  public Serializable getYardGkey() {
    return _yardGkey;
  }

  /**
   * Adds the supplied {@link IPositionable} to the sorted set held for the section slot named by {@code inSlotName},
   * creating the set if the slot has none yet.
   *
   * @param inSlotName       name of the slot the {@link IPositionable} belongs to
   * @param inPositionable   {@link IPositionable} to add to the section slot cache.
   * @return                 Returns true if positionable added successfully, false otherwise
   */
  @Override
  @SuppressWarnings("unchecked")
  public boolean addToSectionSlot(String inSlotName, IPositionable inPositionable) {
    boolean added = false;
    ICache<String, Set<IPositionable>> sectionSlotCache = getYardSectionSlotCache();
    SortedSet<IPositionable> innerList = null;

    try {
      // The per-key lock makes the read, change and put of this slot's set one step across
      // callers. Without it, two concurrent adds to the same slot could each put back a set
      // missing the other's item.
      sectionSlotCache.lock(inSlotName);
      innerList = (SortedSet<IPositionable>) sectionSlotCache.get(inSlotName);
      if (innerList == null) {
        // Slot sets are kept ordered by PositionableComparator, so getFromSectionSlot returns the
        // first visible item in that order. The same comparator also decides what counts as a
        // duplicate for add.
        innerList = Collections.synchronizedSortedSet(new TreeSet<IPositionable>(new PositionableComparator()));
      }

      added = innerList.add(inPositionable);

      // The set is put back into the cache even though it is the same object. Writing it back is
      // what stores the change in the cache and fires entry events to observers. If nothing was
      // added, no put is done and no event fires.
      if (added) {
        sectionSlotCache.put(inSlotName, innerList);
        LOGGER.debug("addToSectionSlot(key=" + inPositionable.getKey() + " slot=" + inSlotName + ")");
      }
    } finally {
      // The unlock is in finally so that a failing get or put cannot leave the slot key locked.
      sectionSlotCache.unlock(inSlotName);
    }
    return added;
  }

  /**
   * Gets the first unit in the specified time frame in the specified section slot cache.
   *
   * @param inSlotName name of the slot to examine
   * @param inTimeFrame the time frame
   * @return Positionable
   */
  @Override
  @Nullable
  @SuppressWarnings("unchecked")
  public IPositionable getFromSectionSlot(String inSlotName, TimeFrame inTimeFrame) {
    ICache<String, Set<IPositionable>> sectionSlotCache = getYardSectionSlotCache();
    SortedSet<IPositionable> innerList = (SortedSet<IPositionable>) sectionSlotCache.get(inSlotName);

    if ((innerList == null) || innerList.isEmpty()) {
      return null;
    }

    IPositionable returnPos = null;
    Iterator<IPositionable> listIter = innerList.iterator();
    while (listIter.hasNext()) {
      IPositionable pos = listIter.next();
      if (pos.isVisibleInTimeFrame(inTimeFrame)) {
        returnPos = pos;
        break;
      }
    }
    return returnPos;
  }

  /**
   * Gets the number of units and work instructions in the specified time frame in the specified section slot cache.
   *
   * @param inSlotName the name of the slot cache to examine
   * @param inTimeFrame the time frame to use
   * @return int
   */
  @Override
  @SuppressWarnings("unchecked")
  public int getCountInSectionSlot(String inSlotName, TimeFrame inTimeFrame) {
    int numOfItems = 0;
    ICache<String, Set<IPositionable>> sectionSlotCache = getYardSectionSlotCache();
    SortedSet<IPositionable> innerList = (SortedSet<IPositionable>) sectionSlotCache.get(inSlotName);

    if ((innerList == null) || innerList.isEmpty()) {
      return numOfItems;
    }

    Iterator<IPositionable> listIter = innerList.iterator();
    while (listIter.hasNext()) {
      IPositionable pos = listIter.next();
      if (pos.isVisibleInTimeFrame(inTimeFrame)) {
        numOfItems++;
      }
    }
    return numOfItems;
  }

  /**
   * Returns true if the given position key is found in the specified section slot with the specified position type.
   *
   * @param inSlotName  the name of the slot cache to examine
   * @param inPosType   the type of position we are interested in
   * @param inKey       the position key we are looking for
   * @return true if inkey in section slot
   */
  @Override
  @SuppressWarnings("unchecked")
  public boolean isKeyInSectionSlot(String inSlotName, IPositionable.PositionType inPosType, Serializable inKey) {
    ICache<String, Set<IPositionable>> sectionSlotCache = getYardSectionSlotCache();
    SortedSet<IPositionable> innerList = (SortedSet<IPositionable>) sectionSlotCache.get(inSlotName);

    if ((innerList == null) || innerList.isEmpty()) {
      return false;
    }

    Iterator<IPositionable> listIter = innerList.iterator();
    while (listIter.hasNext()) {
      IPositionable pos = listIter.next();
      if (pos.getType().equals(inPosType) && pos.getKey().equals(inKey)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns true if the given position key is found in the cache with the specified position type.
   *
   * @param inPosType the type of position we are interested in
   * @param inKey the position key we are looking for
   * @return boolean
   */
  @Override
  @SuppressWarnings("unchecked")
  public boolean isKeyInSectionSlot(IPositionable.PositionType inPosType, Serializable inKey) {
    ICache<String, Set<IPositionable>> sectionSlotCache = getYardSectionSlotCache();
    // Scans the whole section cache through its backing map, with no lock held, so it can cost as
    // much as the total number of items in the yard.
    Map<String, SortedSet<IPositionable>> map = (Map<String, SortedSet<IPositionable>>) sectionSlotCache.unwrap(Map.class);
    if (map.isEmpty()) {
      return false;
    }
    Collection<SortedSet<IPositionable>> values = map.values();
    Iterator<SortedSet<IPositionable>> listsIter = values.iterator();
    while (listsIter.hasNext()) {
      SortedSet<IPositionable> list = listsIter.next();
      Iterator<IPositionable> listIter = list.iterator();
      while (listIter.hasNext()) {
        IPositionable pos = listIter.next();
        if (pos.getType().equals(inPosType) && pos.getKey().equals(inKey)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Clears the supplied IPositionable at the specified section slot cache.
   *
   * @param inSlotName       name of the slot the {@link IPositionable} belongs to
   * @param inPositionable   IPositionable to clear from the section slot cache.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void clearFromSectionSlot(String inSlotName, IPositionable inPositionable) {
    ICache<String, Set<IPositionable>> sectionSlotCache = getYardSectionSlotCache();
    SortedSet<IPositionable> innerList = null;

    try  {
      sectionSlotCache.lock(inSlotName);
      innerList = (SortedSet<IPositionable>) sectionSlotCache.get(inSlotName);

      if ((innerList == null) || innerList.isEmpty()) {
        // Returning from inside the try still runs the finally block, so the slot lock is released
        // on this path too.
        return;
      }
      // Removal from the sorted set uses the comparator to match the item, and the set is written
      // back only if something was removed.
      boolean removed = innerList.remove(inPositionable);
      if (removed) {
        sectionSlotCache.put(inSlotName, innerList);
        LOGGER.debug("clearFromSectionSlot(key=" + inPositionable.getKey() + " slot=" + inSlotName + ")");
      }
    } finally {
      sectionSlotCache.unlock(inSlotName);
    }
  }

  /**
   * Clears from the yard section cache the first occurrence of the position with the given type and key
   * found in the specified section slot.
   *
   * @param inSlotName the name of the slot cache to examine
   * @param inPosType the type of position we are interested in
   * @param inKey the position key we are looking for
   * @return boolean
   */
  @Override
  @SuppressWarnings("unchecked")
  public boolean clearFromSectionSlot(String inSlotName, IPositionable.PositionType inPosType, Serializable inKey) {
    boolean removed = false;
    ICache<String, Set<IPositionable>> sectionSlotCache = getYardSectionSlotCache();
    SortedSet<IPositionable> innerList;

    try {
      sectionSlotCache.lock(inSlotName);
      innerList = (SortedSet<IPositionable>) sectionSlotCache.get(inSlotName);
      if ((innerList == null) || innerList.isEmpty()) {
        return removed;
      }

      Iterator<IPositionable> listIter = innerList.iterator();
      while (listIter.hasNext()) {
        IPositionable pos = listIter.next();
        if (pos.getType().equals(inPosType) && pos.getKey().equals(inKey)) {
          // Removes through the iterator, so the set is not changed behind an active loop. Only
          // the first match is removed, and any further items with the same type and key stay.
          listIter.remove();
          removed = true;
          break;
        }
      }
      if (removed) {
        sectionSlotCache.put(inSlotName, innerList);
        LOGGER.debug("clearFromSectionSlot(key=" + inKey + " slot=" + inSlotName + ")");
      }
    } finally {
      sectionSlotCache.unlock(inSlotName);
    }
    return removed;
  }

  /**
   * Clears from the (all slots) yard section cache the first occurrence of the position with the given type and key.
   *
   * @param inPosType the type of position we are interested in
   * @param inKey the position key we are looking for
   */
  @Override
  @SuppressWarnings("unchecked")
  public void clearFromSectionSlot(IPositionable.PositionType inPosType, Serializable inKey) {
    ICache<String, Set<IPositionable>> sectionSlotCache = getYardSectionSlotCache();
    // Walks every section slot, holding each slot's lock while its set is checked, and stops at the
    // first match. Only that slot's set is written back, so only observers of that slot are notified.
    Map<String, SortedSet<IPositionable>> map = (Map<String, SortedSet<IPositionable>>) sectionSlotCache.unwrap(Map.class);
    if (map.isEmpty()) {
      return;
    }
    boolean removed = false;
    String slotKey = null;
    SortedSet<IPositionable> slotValues = null;
    for (Map.Entry<String, SortedSet<IPositionable>> entry : map.entrySet()) {
      slotKey = entry.getKey();
      try {
        sectionSlotCache.lock(slotKey);
        slotValues = (SortedSet<IPositionable>) sectionSlotCache.get(slotKey);
        if (slotValues == null) {
          continue;
        }
        Iterator<IPositionable> listIter = slotValues.iterator();
        while (listIter.hasNext()) {
          IPositionable pos = listIter.next();
          if (pos.getType().equals(inPosType) && pos.getKey().equals(inKey)) {
            listIter.remove();
            removed = true;
            break;
          }
        }
        // The set is written back while the slot lock is still held.
        if (removed) {
          sectionSlotCache.put(slotKey, slotValues);
        }
      } finally {
        sectionSlotCache.unlock(slotKey);
      }
      if (removed) {
        break;
      }
    }
    if (removed) {
      LOGGER.debug("clearFromSectionSlot(key=" + inKey + ")");
    }
  }

  /**
   * Clears the yard section cache.
   */
  @Override
  public void clearSectionSlots() {
    ICache<String, Set<IPositionable>> sectionSlotCache = getYardSectionSlotCache();
    if (sectionSlotCache == null) {
      return;
    }
    boolean locked = false;
    try {
      // Takes a lock on the whole cache for up to five seconds. If the lock is not obtained, the
      // cache is left unchanged with no error.
      locked = sectionSlotCache.lock(5, TimeUnit.SECONDS);
      if (locked) {
        sectionSlotCache.removeAll();
        LOGGER.debug("clearSectionSlots");
      }
    } finally {
      if (locked) {
        sectionSlotCache.unlock();
      }
    }
  }

  /**
   * Replaces the yard section slot cache contents with the given {@link Map}.
   *
   * @param inReplacement the updated mapping of section slot items
   */
  @Override
  @SuppressWarnings("unchecked")
  public void replaceSectionSlots(Map inReplacement) {
    ICache<String, Set<IPositionable>> sectionSlotCache = getYardSectionSlotCache();
    try {
      // The removeAll and putAll are separate steps with no lock, so readers may see an empty
      // cache in between. Any failure is logged and not rethrown, which can leave the cache partly
      // filled.
      sectionSlotCache.removeAll();
      sectionSlotCache.putAll(inReplacement);
      LOGGER.debug("replaceSectionSlots");
    } catch (Throwable thr) {
      LOGGER.error("Could not replace all section slots. Exception: " + thr.getMessage());
    }
  }

  /**
   * Adds the supplied {@link IPositionable} to the sorted set held for the block slot named by {@code inSlotName},
   * creating the set if the slot has none yet.
   *
   * @param inSlotName       name of the slot the {@link IPositionable} belongs to
   * @param inPositionable   {@link IPositionable} to add to the block slot cache.
   * @return                 Returns true if positionable added successfully, false otherwise
   */
  @Override
  @SuppressWarnings("unchecked")
  public boolean addToBlockSlot(String inSlotName, IPositionable inPositionable) {
    boolean added = false;
    ICache<String, Set<IPositionable>> blockSlotCache = getYardBlockSlotCache();
    SortedSet<IPositionable> innerList = null;
    try {
      // Same per-key lock pattern as addToSectionSlot. The set is read, changed and written back
      // while this block slot's key is held.
      blockSlotCache.lock(inSlotName);
      innerList = (SortedSet<IPositionable>) blockSlotCache.get(inSlotName);
      if (innerList == null) {
        innerList = Collections.synchronizedSortedSet(new TreeSet<IPositionable>(new PositionableComparator()));
      }

      added = innerList.add(inPositionable);
      if (added) {
        // The write-back makes the change visible through the cache and notifies block slot
        // observers.
        blockSlotCache.put(inSlotName, innerList);
        LOGGER.debug("addToBlockSlot(key=" + inPositionable.getKey() + " slot=" + inSlotName + ")");
      }
    } finally {
      blockSlotCache.unlock(inSlotName);
    }
    return added;
  }

  /**
   * Gets the first unit in the specified time frame in the specified block slot cache.
   *
   * @param inSlotName name of the slot to examine
   * @param inTimeFrame the time frame
   * @return Positionable
   */
  @Override
  @Nullable
  @SuppressWarnings("unchecked")
  public IPositionable getFromBlockSlot(String inSlotName, TimeFrame inTimeFrame) {
    ICache<String, Set<IPositionable>> blockSlotCache = getYardBlockSlotCache();
    SortedSet<IPositionable> innerList = (SortedSet<IPositionable>) blockSlotCache.get(inSlotName);

    if ((innerList == null) || innerList.isEmpty()) {
      return null;
    }

    IPositionable returnPos = null;
    Iterator<IPositionable> listIter = innerList.iterator();
    while (listIter.hasNext()) {
      IPositionable pos = listIter.next();
      if (pos.isVisibleInTimeFrame(inTimeFrame)) {
        returnPos = pos;
        break;
      }
    }
    return returnPos;
  }

  /**
   * Returns the items visible in the time frame, re-sorted bottom to top instead of in the set's
   * own order. It returns null, not an empty list, when the slot has no set or an empty set. It
   * returns an empty list when nothing in the slot is visible.
   */
  @Override
  @Nullable
  @SuppressWarnings("unchecked")
  public List<IPositionable> getSortedPositionablesFromBlockSlot(String inSlotName, TimeFrame inTimeFrame) {
    ICache<String, Set<IPositionable>> blockSlotCache = getYardBlockSlotCache();
    SortedSet<IPositionable> innerList = (SortedSet<IPositionable>) blockSlotCache.get(inSlotName);

    if ((innerList == null) || innerList.isEmpty()) {
      return null;
    }

    List<IPositionable> returnCollection = new ArrayList<IPositionable>();
    Iterator<IPositionable> listIter = innerList.iterator();
    while (listIter.hasNext()) {
      IPositionable pos = listIter.next();
      if (pos.isVisibleInTimeFrame(inTimeFrame)) {
        returnCollection.add(pos);
      }
    }
    // Sorting a copy keeps the cached set's comparator order unchanged.
    Collections.sort(returnCollection, new PositionableComparatorBottomToTop());
    return returnCollection;
  }

  /**
   * Returns true if the given position key is found in the specified block slot with the specified position type.
   *
   * @param inSlotName  the name of the slot cache to examine
   * @param inPosType   the type of position we are interested in
   * @param inKey       the position key we are looking for
   * @return true if inkey in block slot
   */
  @Override
  @SuppressWarnings("unchecked")
  public boolean isKeyInBlockSlot(String inSlotName, IPositionable.PositionType inPosType, Serializable inKey) {
    ICache<String, Set<IPositionable>> blockSlotCache = getYardBlockSlotCache();
    SortedSet<IPositionable> innerList = (SortedSet<IPositionable>) blockSlotCache.get(inSlotName);

    if ((innerList == null) || innerList.isEmpty()) {
      return false;
    }

    Iterator<IPositionable> listIter = innerList.iterator();
    while (listIter.hasNext()) {
      IPositionable pos = listIter.next();
      if (pos.getType().equals(inPosType) && pos.getKey().equals(inKey)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns true if the given position key is found in the cache with the specified position type.
   *
   * @param inPosType the type of position we are interested in
   * @param inKey the position key we are looking for
   * @return boolean
   */
  @Override
  @SuppressWarnings("unchecked")
  public boolean isKeyInBlockSlot(IPositionable.PositionType inPosType, Serializable inKey) {
    ICache<String, Set<IPositionable>> blockSlotCache = getYardBlockSlotCache();
    // Full scan of every block slot's set without locks, stopping at the first match.
    Map<String, SortedSet<IPositionable>> map = (Map<String, SortedSet<IPositionable>>) blockSlotCache.unwrap(Map.class);
    if (map.isEmpty()) {
      return false;
    }
    Collection<SortedSet<IPositionable>> values = map.values();
    Iterator<SortedSet<IPositionable>> listsIter = values.iterator();
    while (listsIter.hasNext()) {
      SortedSet<IPositionable> list = listsIter.next();
      Iterator<IPositionable> listIter = list.iterator();
      while (listIter.hasNext()) {
        IPositionable pos = listIter.next();
        if (pos.getType().equals(inPosType) && pos.getKey().equals(inKey)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Clears the supplied IPositionable at the specified block slot cache.
   *
   * @param inSlotName       name of the slot the {@link IPositionable} belongs to
   * @param inPositionable   IPositionable to clear from the block slot cache.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void clearFromBlockSlot(String inSlotName, IPositionable inPositionable) {
    ICache<String, Set<IPositionable>> blockSlotCache = getYardBlockSlotCache();
    SortedSet<IPositionable> innerList = null;
    try {
      blockSlotCache.lock(inSlotName);
      innerList = (SortedSet<IPositionable>) blockSlotCache.get(inSlotName);
      if ((innerList == null) || innerList.isEmpty()) {
        return;
      }
      boolean removed = innerList.remove(inPositionable);
      if (removed) {
        blockSlotCache.put(inSlotName, innerList);
        LOGGER.debug("clearFromBlockSlot(key=" + inPositionable.getKey() + " slot=" + inSlotName + ")");
      }
    } finally {
      blockSlotCache.unlock(inSlotName);
    }
  }

  /**
   * Clears from the yard block cache the first occurrence of the position with the given type and key
   * found in the specified block slot.
   *
   * @param inSlotName the name of the slot cache to examine
   * @param inPosType the type of position we are interested in
   * @param inKey the position key we are looking for
   * @return boolean
   */
  @Override
  @SuppressWarnings("unchecked")
  public boolean clearFromBlockSlot(String inSlotName, IPositionable.PositionType inPosType, Serializable inKey) {
    boolean removed = false;
    ICache<String, Set<IPositionable>> blockSlotCache = getYardBlockSlotCache();
    SortedSet<IPositionable> innerList;
    try {
      // Per-key lock so the first-match removal and the write-back cannot interleave with other
      // updates to this block slot.
      blockSlotCache.lock(inSlotName);
      innerList = (SortedSet<IPositionable>) blockSlotCache.get(inSlotName);
      if ((innerList == null) || innerList.isEmpty()) {
        return removed;
      }

      Iterator<IPositionable> listIter = innerList.iterator();
      while (listIter.hasNext()) {
        IPositionable pos = listIter.next();
        if (pos.getType().equals(inPosType) && pos.getKey().equals(inKey)) {
          listIter.remove();
          removed = true;
          break;
        }
      }
      if (removed) {
        blockSlotCache.put(inSlotName, innerList);
        LOGGER.debug("clearFromBlockSlot(key=" + inKey + " slot=" + inSlotName + ")");
      }
    } finally {
      blockSlotCache.unlock(inSlotName);
    }

    return removed;
  }

  /**
   * Clears from the (all slots) yard block cache the first occurrence of the position with the given type and key.
   *
   * @param inPosType the type of position we are interested in
   * @param inKey the position key we are looking for
   */
  @Override
  @SuppressWarnings("unchecked")
  public void clearFromBlockSlot(IPositionable.PositionType inPosType, Serializable inKey) {
    ICache<String, Set<IPositionable>> blockSlotCache = getYardBlockSlotCache();
    // Searches all block slots, removes only the first match, and writes back only that slot's
    // set.
    Map<String, SortedSet<IPositionable>> map = (Map<String, SortedSet<IPositionable>>) blockSlotCache.unwrap(Map.class);
    if (map.isEmpty()) {
      return;
    }
    boolean removed = false;
    String slotKey = null;
    SortedSet<IPositionable> slotValues = null;
    for (Map.Entry<String, SortedSet<IPositionable>> entry : map.entrySet()) {
      slotKey = entry.getKey();
      try {
        blockSlotCache.lock(slotKey);
        slotValues = (SortedSet<IPositionable>) blockSlotCache.get(slotKey);
        if (slotValues == null) {
          continue;
        }
        Iterator<IPositionable> listIter = slotValues.iterator();
        while (listIter.hasNext()) {
          IPositionable pos = listIter.next();
          if (pos.getType().equals(inPosType) && pos.getKey().equals(inKey)) {
            listIter.remove();
            removed = true;
            break;
          }
        }
        if (removed) {
          blockSlotCache.put(slotKey, slotValues);
        }
      } finally {
        blockSlotCache.unlock(slotKey);
      }
      if (removed) {
        break;
      }
    }
    if (removed) {
      LOGGER.debug("clearFromBlockSlot(key=" + inKey + ")");
    }
  }

  /**
   * Clears the yard block cache.
   */
  @Override
  public void clearBlockSlots() {
    ICache<String, Set<IPositionable>> blockSlotCache = getYardBlockSlotCache();
    if (blockSlotCache == null) {
      return;
    }
    boolean locked = false;
    try {
      // Whole-cache lock with a five-second limit. If it times out, the block cache is left as it
      // was.
      locked = blockSlotCache.lock(5, TimeUnit.SECONDS);
      if (locked) {
        blockSlotCache.removeAll();
        LOGGER.debug("clearBlockSlots");
      }
    } finally {
      if (locked) {
        blockSlotCache.unlock();
      }
    }
  }

  /**
   * Replaces the yard block cache contents with the given {@link Map}.
   *
   * @param inReplacement the updated mapping of block slot items
   */
  @Override
  @SuppressWarnings("unchecked")
  public void replaceBlockSlots(Map inReplacement) {
    ICache<String, Set<IPositionable>> blockSlotCache = getYardBlockSlotCache();
    try {
      // Not locked, and failures are only logged, the same as replaceSectionSlots.
      blockSlotCache.removeAll();
      blockSlotCache.putAll(inReplacement);
      LOGGER.debug("replaceBlockSlots");
    } catch (Throwable thr) {
      LOGGER.error("Could not replace all block slots. Exception: " + thr.getMessage());
    }
  }

  /**
   * Adds a {@link CacheEntryListener} as an observer for the given section slot name.
   *
   * @param inSlotName name of the yard section slot name
   * @param inObserver the {@link CacheEntryListener} to register
   */
  @SuppressWarnings("unchecked")
  @Override
  public void addSectionSlotObserver(String inSlotName, CacheEntryListener<String, Set<IPositionable>> inObserver) {
    if (StringUtils.isNotEmpty(inSlotName)) {
      ICache<String, Set<IPositionable>> cache = Caching.getCacheManager().getCache(_sectionSlotCacheName);
      // The check happens before updateSectionSlotFilter adds the observer to the map. This way
      // the listener is registered with the cache only the first time. Later slots for the same
      // observer are just added to its existing filter, which the cache already holds.
      boolean exists = _yardSectionSlotObservers.containsKey(inObserver);
      Filter filter = updateSectionSlotFilter(inObserver, inSlotName);
      if (!exists && filter != null) {
        cache.registerCacheEntryListener(inObserver, filter);
      }
    }
  }

  /**
   * Removes a {@link CacheEntryListener} as an observer for the given section slot name.
   *
   * @param inSlotName name of the yard section slot
   * @param inObserver the {@link CacheEntryListener} to remove
   */
  @SuppressWarnings("unchecked")
  @Override
  public void removeSectionSlotObserver(String inSlotName, CacheEntryListener<String, Set<IPositionable>> inObserver) {
    if (StringUtils.isNotEmpty(inSlotName)) {
      ICache<String, Set<IPositionable>> cache = Caching.getCacheManager().getCache(_sectionSlotCacheName);
      // A missing filter means the observer was never added for this cache, so nothing is done.
      SlotFilter filter = _yardSectionSlotObservers.get(inObserver);
      if (filter != null) {
        removeFromSectionSlotFilter(inObserver, inSlotName);
        // After the slot is removed, the listener is unregistered only when its filter holds no
        // slots. Until then it keeps receiving events for its other slots.
        if (filter.getSize() == 0) {
          cache.unregisterCacheEntryListener(inObserver);
        }
      }
    }
  }

  /**
   * Adds a {@link CacheEntryListener} as an observer for the given block slot name.
   *
   * @param inSlotName name of the yard block slot name
   * @param inObserver the {@link CacheEntryListener} to register
   */
  @SuppressWarnings("unchecked")
  @Override
  public void addBlockSlotObserver(String inSlotName, CacheEntryListener<String, Set<IPositionable>> inObserver) {
    if (StringUtils.isNotEmpty(inSlotName)) {
      ICache<String, Set<IPositionable>> cache = Caching.getCacheManager().getCache(_blockSlotCacheName);
      // The same first-registration rule as addSectionSlotObserver, applied to the block slot
      // cache and its observer map.
      boolean exists = _yardBlockSlotObservers.containsKey(inObserver);
      Filter filter = updateBlockSlotFilter(inObserver, inSlotName);
      if (!exists && filter != null) {
        cache.registerCacheEntryListener(inObserver, filter);
      }
    }
  }

  /**
   * Removes a {@link CacheEntryListener} as an observer for the given block slot.
   *
   * @param inSlotName name of the yard block slot name
   * @param inObserver the {@link CacheEntryListener} to remove
   */
  @SuppressWarnings("unchecked")
  @Override
  public void removeBlockSlotObserver(String inSlotName, CacheEntryListener<String, Set<IPositionable>> inObserver) {
    if (StringUtils.isNotEmpty(inSlotName)) {
      ICache<String, Set<IPositionable>> cache = Caching.getCacheManager().getCache(_blockSlotCacheName);
      SlotFilter filter = _yardBlockSlotObservers.get(inObserver);
      if (filter != null) {
        removeFromBlockSlotFilter(inObserver, inSlotName);
        // The listener stays registered until its last block slot is removed.
        if (filter.getSize() == 0) {
          cache.unregisterCacheEntryListener(inObserver);
        }
      }
    }
  }

  /**
   * Logs the completion of changes for the current instance.
   *
   */
  @SuppressWarnings("unchecked")
  @Override
  public void finishChanges () {
    CodeTimer ct = new CodeTimer(LOGGER, Level.DEBUG);
    ct.reportInterval("Finished changes and notifying any observers for yard[gkey=" + _yardGkey + "]");
  }

  protected boolean isInitialized() {
    return (_initializeTime != null);
  }

  /**
   * Rebuilds both slot maps from the database and then replaces each cache as a whole. A unit or
   * work instruction goes into its exact slot in the section map and into the stack before the
   * first dot in the block map. Records with an empty slot name are skipped.
   */
  protected void synchronizeYardSlotMap() {
    // Raises this class's log level to INFO for the run so the timing lines are written. The old
    // level is restored at the end, but only if nothing in between throws.
    Level oldLevel = LogUtils.pushLogLevel(YardInventoryCache.class.getName(), Level.INFO);
    CodeTimer timer = new CodeTimer(LOGGER, Level.INFO);
    LOGGER.info("Start Yard[gkey=" + _yardGkey + "] Slot Map Synchronization");
    Map<String, SortedSet<IPositionable>> updatedBlockSlotMap = new HashMap<String, SortedSet<IPositionable>>();
    Map<String, SortedSet<IPositionable>> updatedSectionSlotMap = new HashMap<String, SortedSet<IPositionable>>();

    try {
      // A query failure is logged and the synchronization stops without replacing the caches or
      // recording an init time, so a later init can load the yard again.
      QueryResult ufvResults = findUfvsInYard();
      for (int i = 0; i < ufvResults.getTotalResultCount(); i++) {
        Serializable ufvGkey = (Serializable)ufvResults.getValue(i, UnitField.UFV_GKEY);
        String slotName = (String)ufvResults.getValue(i, UnitField.UFV_POS_SLOT);
        if (StringUtils.isEmpty(slotName)) continue;
        String stackName = slotName;

        // The int 46 is the character code of '.', so this test and the indexOf('.') below find
        // the same dot. A dot at index 0 is not taken as a separator, so such a slot keeps its
        // full name as its stack name.
        if (slotName.indexOf(46) > 0) {
          // The block slot key is the slot name up to the first dot. For example, "A1.03" goes to
          // stack "A1", and a name with no dot is used whole as both the block and the section
          // key.
          stackName = slotName.substring(0, slotName.indexOf('.'));
        }

        SortedSet<IPositionable> innerSectionSlotList = updatedSectionSlotMap.get(slotName);
        if (innerSectionSlotList == null) {
          innerSectionSlotList = Collections.synchronizedSortedSet(new TreeSet<IPositionable>(new PositionableComparator()));
          updatedSectionSlotMap.put(slotName, innerSectionSlotList);
        }
        innerSectionSlotList.add(new Positionable(IPositionable.PositionType.UNIT_FACILITY_VISIT, ufvGkey, slotName));

        SortedSet<IPositionable> innerBlockSlotList = updatedBlockSlotMap.get(stackName);
        if (innerBlockSlotList == null) {
          innerBlockSlotList = Collections.synchronizedSortedSet(new TreeSet<IPositionable>(new PositionableComparator()));
          updatedBlockSlotMap.put(stackName, innerBlockSlotList);
        }
        innerBlockSlotList.add(new Positionable(IPositionable.PositionType.UNIT_FACILITY_VISIT, ufvGkey, slotName));
      }
    } catch (BizViolation bizViolation) {
      LOGGER.error(bizViolation);
      LogUtils.setLogLevel(YardInventoryCache.class, oldLevel);
      return;
    }
    timer.reportInterval("Synchronized Units");

    try {
      // Work instructions are added after units, into the same maps. A slot holding both keeps
      // them in one set, told apart by position type.
      QueryResult wiResults = findWorkInstructionsInYard();
      for (int i = 0; i < wiResults.getTotalResultCount(); i++) {
        Serializable wiGkey = (Serializable)wiResults.getValue(i, MovesField.WI_GKEY);
        String slotName = (String)wiResults.getValue(i, UnitField.WI_POS_SLOT);
        if (StringUtils.isEmpty(slotName)) continue;
        String stackName = slotName;

        if (slotName.indexOf(46) > 0) {
          stackName = slotName.substring(0, slotName.indexOf('.'));
        }

        SortedSet<IPositionable> innerSectionSlotList = updatedSectionSlotMap.get(slotName);
        if (innerSectionSlotList == null) {
          innerSectionSlotList = Collections.synchronizedSortedSet(new TreeSet<IPositionable>(new PositionableComparator()));
          updatedSectionSlotMap.put(slotName, innerSectionSlotList);
        }
        innerSectionSlotList.add(new Positionable(IPositionable.PositionType.WORK_INSTRUCTION, wiGkey, slotName));

        SortedSet<IPositionable> innerBlockSlotList = updatedBlockSlotMap.get(stackName);
        if (innerBlockSlotList == null) {
          innerBlockSlotList = Collections.synchronizedSortedSet(new TreeSet<IPositionable>(new PositionableComparator()));
          updatedBlockSlotMap.put(stackName, innerBlockSlotList);
        }
        innerBlockSlotList.add(new Positionable(IPositionable.PositionType.WORK_INSTRUCTION, wiGkey, slotName));
      }
    } catch (BizViolation bizViolation) {
      LOGGER.error(bizViolation);
    }
    timer.reportInterval("Synchronized Work Instructions");

    // Both caches are replaced before the init time is recorded. Until then, cacheExists and the
    // status cache entry decide whether another member tries to load again.
    replaceBlockSlots(updatedBlockSlotMap);
    replaceSectionSlots(updatedSectionSlotMap);
    finishChanges();
    timer.reportInterval("End Yard[gkey=" + _yardGkey + "]  Slot Map Synchronization");
    // The timestamp comes from the system user's time zone. Storing it in the shared status cache
    // is what stops later init calls on any member from reloading this yard.
    Calendar cal = Calendar.getInstance(UserContextUtils.getSystemUserContext().getTimeZone());
    Date initTime = cal.getTime();
    setInitializeTime(initTime);
    ICache<Serializable, Date> yardStatusCache = getYardStatusCache();
    yardStatusCache.put(_yardGkey, initTime);
    LogUtils.setLogLevel(YardInventoryCache.class, oldLevel);
  }

  @Override
  public Date getInitializeTime() {
    return _initializeTime;
  }

  private static ICache<Serializable, Date> getYardStatusCache() {
    ICacheManager cacheManager = Caching.getCacheManager();
    return cacheManager.getCache(YARD_INVENTORY_CACHE_STATUS_CACHE_NAME);
  }

  private boolean cacheExists() {
    ICacheManager mgr = Caching.getCacheManager();
    // Either cache existing counts as "already loaded", even if the other one is missing.
    return mgr.cacheExists(_blockSlotCacheName) || mgr.cacheExists(_sectionSlotCacheName);
  }

  private ICache<String, Set<IPositionable>> getYardBlockSlotCache() {
    ICacheManager cacheManager = Caching.getCacheManager();
    return cacheManager.getCache(_blockSlotCacheName);
  }

  private ICache<String, Set<IPositionable>> getYardSectionSlotCache() {
    ICacheManager cacheManager = Caching.getCacheManager();
    return cacheManager.getCache(_sectionSlotCacheName);
  }

  /**
   * Queries are run in their own transaction under the system user context. Exceptions inside the
   * callback are collected as messages and then thrown as a BizViolation.
   */
  private QueryResult findUfvsInYard() throws BizViolation {
    final Object[] result = new Object[1];

    CarinaPersistenceCallback callback = new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        try {
          DomainQuery yardDq = QueryUtils.createDomainQuery("Yard");
          yardDq.addDqField(ArgoField.YRD_FACILITY);
          yardDq.addDqPredicate(PredicateFactory.eq(ArgoField.YRD_GKEY, YardInventoryCache.this._yardGkey));
          QueryResult yardQr = HibernateApi.getInstance().findValuesByDomainQuery(yardDq);
          // Reads the facility from the first row, so the yard gkey is expected to match exactly
          // one Yard row.
          Serializable facilityPrimaryKey = (Serializable)yardQr.getValue(0, ArgoField.YRD_FACILITY);
          DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit");
          dq.addDqField(UnitField.UFV_GKEY);
          dq.addDqField(UnitField.UFV_POS_SLOT);
          // Only visits in states S30_ECIN, S40_YARD and S50_ECOUT at this yard's facility are
          // loaded.
          dq.addDqPredicate(PredicateFactory.in(UnitField.UFV_TRANSIT_STATE, new UfvTransitStateEnum[] {
                  UfvTransitStateEnum.S30_ECIN,
                  UfvTransitStateEnum.S50_ECOUT,
                  UfvTransitStateEnum.S40_YARD
          }));
          dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_FACILITY, facilityPrimaryKey));
          QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
          result[0] = qr;
        } catch (Exception exception) {
          MessageCollector mc = ContextHelper.getThreadMessageCollector();
          mc.registerExceptions(exception);
          result[0] = null;
        }
      }
    };
    UserContext userContext = UserContextUtils.getSystemUserContext();
    PersistenceTemplate pt = new PersistenceTemplate(userContext);
    MessageCollector mc = pt.invoke(callback);
    if (mc.hasError()) {
      throw CarinaUtils.convertToBizViolation(mc);
    } else {
      return (QueryResult)result[0];
    }
  }

  private QueryResult findWorkInstructionsInYard() throws BizViolation {
    final Object[] result = new Object[1];

    CarinaPersistenceCallback callback = new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        try {
          DomainQuery dq = QueryUtils.createDomainQuery("WorkInstruction");
          dq.addDqField(MovesField.WI_GKEY);
          dq.addDqField(MovesField.WI_PKEY);
          dq.addDqField(UnitField.WI_POS_SLOT);
          // Loads work instructions that are not COMPLETE for this yard, and only those that have
          // a TBD unit or are visible in SPARCS.
          dq.addDqPredicate(PredicateFactory.ne(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.COMPLETE));
          dq.addDqPredicate(PredicateFactory.eq(UnitField.WI_YARD, YardInventoryCache.this._yardGkey));
          dq.addDqPredicate(PredicateFactory.disjunction()
                .add(PredicateFactory.isNotNull(MovesField.WI_TBD_UNIT))
                .add(PredicateFactory.eq(UnitField.WI_VISIBLE_IN_SPARCS, Boolean.TRUE))
          );
          dq.setFullLeftOuterJoin(true);
          QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
          result[0] = qr;
        } catch (Exception exception) {
          MessageCollector mc = ContextHelper.getThreadMessageCollector();
          mc.registerExceptions(exception);
        }
      }
    };
    UserContext userContext = UserContextUtils.getSystemUserContext();
    PersistenceTemplate pt = new PersistenceTemplate(userContext);
    MessageCollector mc = pt.invoke(callback);
    if (mc.hasError()) {
      throw CarinaUtils.convertToBizViolation(mc);
    } else {
      return (QueryResult)result[0];
    }
  }

  private void setInitializeTime(Date inDate) {
    _initializeTime = inDate;
  }

  @Nullable
  private Filter updateBlockSlotFilter(CacheEntryListener<String, Set<IPositionable>> inObserver, @NotNull String inBlockSlotName) {
    SlotFilter filter = null;
    // One SlotFilter is kept per observer. Adding a slot changes that same filter object, and the
    // cache uses it for events after registration.
    filter = _yardBlockSlotObservers.get(inObserver);
    if (filter == null) {
      filter = new SlotFilter();
      _yardBlockSlotObservers.put(inObserver, filter);
    }
    filter.addSlot(inBlockSlotName);
    return filter;
  }

  @Nullable
  private Filter updateSectionSlotFilter(CacheEntryListener<String, Set<IPositionable>> inObserver, @NotNull String inSectionSlotName) {
    SlotFilter filter = _yardSectionSlotObservers.get(inObserver);
    if (filter == null) {
      filter = new SlotFilter();
      _yardSectionSlotObservers.put(inObserver, filter);
    }
    filter.addSlot(inSectionSlotName);
    return filter;
  }

  @Nullable
  private Filter removeFromBlockSlotFilter(CacheEntryListener<String, Set<IPositionable>> inObserver, @NotNull String inBlockSlotName) {
    SlotFilter filter = _yardBlockSlotObservers.get(inObserver);
    if (filter != null) {
      // The observer's map entry is dropped once its last slot is gone, so a later add starts a
      // new filter and registers again.
      filter.remove(inBlockSlotName);
      if (filter.getSize() == 0) {
        _yardBlockSlotObservers.remove(inObserver);
      }
    }
    return filter;
  }

  @Nullable
  private Filter removeFromSectionSlotFilter(CacheEntryListener<String, Set<IPositionable>> inObserver, @NotNull String inSectionSlotName) {
    SlotFilter filter = null;
    filter = _yardSectionSlotObservers.get(inObserver);
    if (filter != null) {
      filter.remove(inSectionSlotName);
      if (filter.getSize() == 0) {
        _yardSectionSlotObservers.remove(inObserver);
      }
    }
    return filter;
  }

  /**
   * Simple Yard Slot {@link javax.cache.event.CacheEntryEvent} filter utilized by the cache to report
   * desired changes to registered {@link javax.cache.event.CacheEntryListener} instances. <code>SlotFilter</code>
   * keeps a set of slot names. Any {@link javax.cache.event.CacheEntryListener} registered with the instances of
   * this class will receive notifications when cache entries whose keys are included in this filter are changed.
   */
  private static class SlotFilter implements Filter {
    @Override
    public boolean evaluate(CacheEntryEvent inCacheEntryEvent) {
      return _slots.contains(inCacheEntryEvent.getKey());
    }

    public void addSlot(String inSlotName) {
      if (StringUtils.isNotEmpty(inSlotName)) {
        _slots.add(inSlotName);
      }
    }

    public void remove(String inSlotName) {
      if (StringUtils.isNotEmpty(inSlotName)) {
        _slots.remove(inSlotName);
      }
    }

    public int getSize() {
      return _slots.size();
    }

    /**
     * This is a plain HashSet. It is changed by the add and remove calls while evaluate may read
     * it for incoming events.
     */
    private final Set<String> _slots = new HashSet<String>();
  }

  private static final Logger LOGGER = Logger.getLogger(YardInventoryCache.class);
  /**
   * Cache names are built from this prefix, the yard gkey and a suffix. For example, yard 12 uses
   * "dynamicViewsCache-12-blockSlot" and "dynamicViewsCache-12-sectionSlot". The status cache
   * "dynamicViewsCache-status" is shared by all yards and is keyed by yard gkey.
   */
  private static final String YARD_INVENTORY_CACHE_PREFIX = "dynamicViewsCache-";
  private static final String YARD_INVENTORY_CACHE_STATUS_CACHE_NAME = YARD_INVENTORY_CACHE_PREFIX + "status";
  private static final String YARD_INVENTORY_BLOCK_SLOT_CACHE_PREFIX = "-blockSlot";
  private static final String YARD_INVENTORY_SECTION_SLOT_CACHE_PREFIX = "-sectionSlot";
  /**
   * One lock for every instance, so init runs for only one yard at a time in this JVM.
   */
  private static final Object LOCK = new Object();

  private final Map<CacheEntryListener<String, Set<IPositionable>>, SlotFilter> _yardSectionSlotObservers;
  private final Map<CacheEntryListener<String, Set<IPositionable>>, SlotFilter> _yardBlockSlotObservers;
  private final Serializable _yardGkey;
  private final String _blockSlotCacheName;
  private final String _sectionSlotCacheName;
  /**
   * Null means this instance has not seen a completed synchronization. It is set only by
   * synchronizeYardSlotMap.
   */
  private Date _initializeTime;
}
