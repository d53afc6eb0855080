/*
 * Keeps an in-memory index of the units and work instructions positioned in one yard, held twice:
 * a section map keyed by full slot name and a block map keyed by stack name, the slot text before
 * its first dot. The constructor fills both maps from two database queries through
 * synchronizeYardSlotMap, and callers then add, look up and clear entries by slot or by position
 * type and key. Each change marks the observable registered for the affected name, and observers
 * hear nothing until finishChanges notifies every marked observable, passing it the slot or stack
 * name. One reentrant read-write lock guards both maps and both observer registries: per-slot
 * lookups take the read lock, while changes and whole-map scans take the write lock.
 */
package com.talbero.yard.business;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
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
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.inventory.util.position.Positionable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.collections.map.MultiValueMap;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Represents a slot map of inventory on a yard.
 *
 */
@Deprecated
public class YardInventoryMap {

    /**
     * Keyed by full slot name, each key holding the list of IPositionable entries in that slot;
     * synchronization fills it through replaceSectionSlots.
     */
    private MultiValueMap _yardSectionSlotMap;
    /**
     * Keyed by stack name, the part of a slot name before its first dot, so slots "A01.1" and
     * "A01.2" share the key "A01".
     */
    private MultiValueMap _yardBlockSlotMap = new MultiValueMap();
    private Serializable _yardGkey;
    /**
     * Set only at the end of synchronizeYardSlotMap and null until then, which is how a failed
     * unit query tells a first load from a reload.
     */
    private Date _initializeTime;
    /**
     * Guards both slot maps and both observer maps. It is reentrant, so the mark and notify
     * helpers can take the write lock again while a public method already holds it.
     */
    private ReentrantReadWriteLock _lock;
    /**
     * One observable per block-map key, created when the first observer registers and kept
     * afterwards, even once its last observer is removed.
     */
    private Map<String, SlotMapObservable> _yardBlockSlotMapObservers = new HashMap<String, SlotMapObservable>();
    private Map<String, SlotMapObservable> _yardSectionSlotMapObservers;

    /**
     * The section fields and the lock are set before synchronizeYardSlotMap runs, because
     * synchronization replaces both maps under _lock; the block fields are already set by their
     * initializers. Construction therefore runs both database queries on the calling thread.
     */
    public YardInventoryMap(Serializable inYardGkey) {
        _yardSectionSlotMap = new MultiValueMap();
        _yardSectionSlotMapObservers = new HashMap<String, SlotMapObservable>();
        _yardGkey = inYardGkey;
        _lock = new ReentrantReadWriteLock();

        synchronizeYardSlotMap();
    }

    /**
     * Creates the slot's observable on first use. The observer only hears of changes to this exact
     * key, and only when finishChanges runs after the slot was marked.
     */
    public void addSectionSlotObserver(String inSlotName, Observer inObserver) {
        _lock.writeLock().lock();
        try {
            SlotMapObservable observable = _yardSectionSlotMapObservers.get(inSlotName);
            if (observable == null) {
                observable = new SlotMapObservable(inSlotName);
                _yardSectionSlotMapObservers.put(inSlotName, observable);
            }

            observable.addObserver(inObserver);
            LOGGER.debug("addSectionSlotObserver(slot=" + inSlotName + ")");
        } finally {
            _lock.writeLock().unlock();
        }
    }

    /**
     * Removing from a slot that has no observable does nothing; an existing observable stays
     * registered even with no observers left.
     */
    public void removeSectionSlotObserver(String inSlotName, Observer inObserver) {
        _lock.writeLock().lock();
        try {
            SlotMapObservable observable = _yardSectionSlotMapObservers.get(inSlotName);
            if (observable != null) {
                observable.deleteObserver(inObserver);
            }
            LOGGER.debug("removeSectionSlotObserver(slot=" + inSlotName + ")");
        } finally {
            _lock.writeLock().unlock();
        }
    }

    /**
     * Same as addSectionSlotObserver, but the name is a stack name, the key of the block map.
     */
    public void addBlockSlotObserver(String inSlotName, Observer inObserver) {
        _lock.writeLock().lock();
        try {
            SlotMapObservable observable = _yardBlockSlotMapObservers.get(inSlotName);
            if (observable == null) {
                observable = new SlotMapObservable(inSlotName);
                _yardBlockSlotMapObservers.put(inSlotName, observable);
            }

            observable.addObserver(inObserver);
            LOGGER.debug("addBlockSlotObserver(slot=" + inSlotName + ")");
        } finally {
            _lock.writeLock().unlock();
        }

    }

    public void removeBlockSlotObserver(String inSlotName, Observer inObserver) {
        _lock.writeLock().lock();
        try {
            SlotMapObservable observable = _yardBlockSlotMapObservers.get(inSlotName);
            if (observable!=null)
                observable.deleteObserver(inObserver);
            LOGGER.debug("removeBlockSlotObserver(slot=" + inSlotName + ")");
        } finally {
            _lock.writeLock().unlock();
        }
    }

    /**
     * Only sets the changed flag; observers run later in notifySectionSlotMapObservers. A null or
     * unobserved slot name finds no observable and is ignored.
     */
    private void markSectionSlotMapObservers(@Nullable String inSlotName) {
        _lock.writeLock().lock();
        try {
            SlotMapObservable observable = _yardSectionSlotMapObservers.get(inSlotName);
            if (observable!=null) {
                observable.markChanged();
            }

        } finally {
            _lock.writeLock().unlock();
        }
    }

    /**
     * Observable calls observers only when the changed flag is set and clears it afterwards, so
     * each marked slot is reported once and unmarked slots stay silent. Observers run while the
     * write lock is held: other threads wait until they return, and the notifying thread can still
     * take the read lock to query the map.
     */
    private void notifySectionSlotMapObservers() {
        _lock.writeLock().lock();
        try {
            Collection<SlotMapObservable> slotObservables = _yardSectionSlotMapObservers.values();
            for (SlotMapObservable observable : slotObservables) {
                observable.notifyObservers();
            }
        } finally {
            _lock.writeLock().unlock();
        }
    }

    private void markBlockSlotMapObservers(@Nullable String inSlotName) {
        _lock.writeLock().lock();
        try {
            SlotMapObservable observable = _yardBlockSlotMapObservers.get(inSlotName);
            if (observable!=null) {
                observable.markChanged();
            }

        } finally {
            _lock.writeLock().unlock();
        }
    }

    /**
     * Block counterpart of notifySectionSlotMapObservers, with the same once-per-mark behaviour.
     */
    private void notifyBlockSlotMapObservers() {
        _lock.writeLock().lock();
        try {
            Collection<SlotMapObservable> slotObservables = _yardBlockSlotMapObservers.values();
            for (SlotMapObservable observable : slotObservables) {
                observable.notifyObservers();
            }
        } finally {
            _lock.writeLock().unlock();
        }
    }

    /**
     * Takes no lock of its own; its callers, the clear and replace methods, already hold the write
     * lock. Marks every observable, including those whose slot held nothing before or after.
     */
    private void markAllSlotMapObservers(Map<String, SlotMapObservable> inObservers) {
        for (SlotMapObservable observable : inObservers.values()) {
            observable.markChanged();
        }
    }

    public Serializable getYardGkey() {
        return _yardGkey;
    }

    /**
     * Observers are marked when put reports that the slot list changed or when the slot had no
     * list before. The entry is appended, so adding the same positionable twice leaves it in the
     * slot twice.
     */
    public void addToSectionSlot(String inSlotName, IPositionable inPositionable) {
        _lock.writeLock().lock();
        try {
            Collection currentCollection = _yardSectionSlotMap.getCollection(inSlotName);
            Object added = _yardSectionSlotMap.put(inSlotName, inPositionable);
            if (added != null || currentCollection==null) {
                markSectionSlotMapObservers(inSlotName);
            }
            LOGGER.debug("addToSectionSlot(key=" + inPositionable.getKey() + " slot=" + inSlotName + ")");
        } finally {
            _lock.writeLock().unlock();
        }
    }

    /**
     * A slot with no list fails the instanceof test and gives null. Otherwise the entries are
     * sorted in their natural order and the first one visible in the time frame wins; if entries A
     * and B sort as B then A and only A is visible, A is returned. Null also comes back when none
     * is visible.
     */
    @Nullable
    public IPositionable getFromSectionSlot(String inSlotName, TimeFrame inTimeFrame) {
        _lock.readLock().lock();
        try {
            Collection collection = _yardSectionSlotMap.getCollection(inSlotName);
            if (!(collection instanceof ArrayList)) {
                return null;
            }

            List<IPositionable> values = new ArrayList<IPositionable>(collection);
            // Sorts a copy, so the slot's stored list keeps its order.
            Collections.sort(values);

            IPositionable returnPos = null;
            for (IPositionable pos : values) {
                if (pos.isVisibleInTimeFrame(inTimeFrame)) {
                    returnPos = pos;
                    break;
                }
            }

            return returnPos;
        } finally {
            _lock.readLock().unlock();
        }
    }

    /**
     * Returns the number of objects in the slot collection that are visible in the given time frame.
     */
    @SuppressWarnings({"unchecked"})
    public int getCountInSectionSlot(String inSlotName, TimeFrame inTimeFrame) {
        // Counts in stored order without copying; a slot with no list gives 0, and a duplicated
        // entry is counted once per copy.
        _lock.readLock().lock();
        try {
            Collection collection = _yardSectionSlotMap.getCollection(inSlotName);
            if (!(collection instanceof ArrayList)) {
                return 0;
            }

            int numOfItems = 0;
            for (IPositionable pos : (ArrayList<IPositionable>) collection) {
                if (pos.isVisibleInTimeFrame(inTimeFrame)) {
                    numOfItems++;
                }
            }

            return numOfItems;
        } finally {
            _lock.readLock().unlock();
        }
    }

    /**
     * Returns true if the given <code>inPosType</code> and <code>inKey</code> exists in the
     * given <code>inSlotName</code>
     *
     * @param inSlotName slot name
     * @param inPosType  position type
     * @param inKey      primary key of <code>inPosType</code> position.
     * @return true if the <code>inPosType</code> exists.
     */
    @SuppressWarnings({"unchecked"})
    public boolean isKeyInSectionSlot(String inSlotName, IPositionable.PositionType inPosType, Serializable inKey) {
        // Both type and key must match the same entry; a slot with no list gives false.
        _lock.readLock().lock();
        try {
            Collection collection = _yardSectionSlotMap.getCollection(inSlotName);
            if (!(collection instanceof ArrayList)) {
                return false;
            }

            for (IPositionable pos : (ArrayList<IPositionable>) collection) {
                if (pos.getType().equals(inPosType) && pos.getKey().equals(inKey)) {
                    return true;
                }
            }

            return false;
        } finally {
            _lock.readLock().unlock();
        }
    }

    /**
     * Returns true if the given <code>inKey</code> exists anywhere in the
     * map
     *
     * @param inPosType  position type
     * @param inKey      primary key of <code>inPosType</code> position.
     * @return true if the <code>inPosType</code> exists.
     */
    @SuppressWarnings({"unchecked"})
    public boolean isKeyInSectionSlot(IPositionable.PositionType inPosType, Serializable inKey) {
        // values() of the multi-value map runs over every entry of every slot, so the cost grows
        // with the whole yard rather than with one slot.
        _lock.writeLock().lock();
        try {
            Collection collection = _yardSectionSlotMap.values();

            for(Iterator itr = collection.iterator(); itr.hasNext();){
                IPositionable pos = (IPositionable)itr.next();
                if (pos.getType().equals(inPosType) && pos.getKey().equals(inKey)) {
                    return true;
                }
            }

            return false;
        } finally {
            _lock.writeLock().unlock();
        }
    }

    /**
     * The multi-value remove takes one matching element out of the slot's list and returns null
     * when nothing matched, in which case observers are not marked. The debug line is written
     * either way.
     */
    public void clearFromSectionSlot(String inSlotName, IPositionable inPositionable) {
        _lock.writeLock().lock();
        try {
            Object removed = _yardSectionSlotMap.remove(inSlotName, inPositionable);
            LOGGER.debug("clearFromSectionSlot(key=" + inPositionable.getKey() + " slot=" + inSlotName + ")");
            if (removed != null) {
                markSectionSlotMapObservers(inSlotName);
            }
        } finally {
            _lock.writeLock().unlock();
        }
    }

    @SuppressWarnings({"unchecked"})
    public void clearFromSectionSlot(String inSlotName, IPositionable.PositionType inPosType, Serializable inKey) {
        // The slot list is copied first because removing from the live list while looping over it
        // would break the iteration. Every entry with the given type and key is removed by its own
        // remove call, so duplicates all go and the slot is marked once per removal.
        _lock.writeLock().lock();
        try {
            Collection collection = _yardSectionSlotMap.getCollection(inSlotName);
            if (!(collection instanceof List)) {
                return;
            }

            List<IPositionable> values = new ArrayList<IPositionable>(collection);

            for (IPositionable pos : values) {
                if (pos.getType().equals(inPosType) && pos.getKey().equals(inKey)) {
                    Object removed = _yardSectionSlotMap.remove(inSlotName, pos);
                    if (removed != null) {
                        markSectionSlotMapObservers(inSlotName);
                    }
                }
            }

            LOGGER.debug("clearFromSectionSlot(key=" + inKey + " slot=" + inSlotName + ")");
        } finally {
            _lock.writeLock().unlock();
        }
    }

    @SuppressWarnings({"unchecked"})
    public void clearFromSectionSlot(IPositionable.PositionType inPosType, Serializable inKey) {
        _lock.writeLock().lock();
        try {

            // Removes through the values iterator across all slots. The observable is looked up by
            // the entry's own slot, which equals its map key for entries built by
            // synchronizeYardSlotMap; marking happens before removal while pos is still current.
            Collection collection = _yardSectionSlotMap.values();
            for (Iterator itr = collection.iterator(); itr.hasNext(); ) {
                IPositionable pos = (IPositionable) itr.next();

                if (pos.getType().equals(inPosType) && pos.getKey().equals(inKey)) {
                    markSectionSlotMapObservers(pos.getPosSlot());
                    itr.remove();
                }
            }

            LOGGER.debug("clearFromSectionSlot(key=" + inKey + ")");
        } finally {
            _lock.writeLock().unlock();
        }
    }

    /**
     * Empties every slot and marks every section observable, whether or not its slot had entries.
     */
    public void clearSectionSlots() {
        _lock.writeLock().lock();
        try {
            _yardSectionSlotMap.clear();
            markAllSlotMapObservers(_yardSectionSlotMapObservers);
            LOGGER.debug("clearSectionSlots");
        } finally {
            _lock.writeLock().unlock();
        }
    }

    /**
     * Clears the map and then copies the entries of the given map in. The caller's map is not
     * kept. Every registered slot observer is marked.
     */
    @SuppressWarnings({"unchecked"})
    public void replaceSectionSlots(Map inReplacement) {
        _lock.writeLock().lock();
        try {
            _yardSectionSlotMap.clear();
            // When the replacement is itself a multi-value map, as in synchronizeYardSlotMap, each
            // key's whole list is added; a plain map adds one value per key.
            _yardSectionSlotMap.putAll(inReplacement);
            markAllSlotMapObservers(_yardSectionSlotMapObservers);
            LOGGER.debug("replaceSectionSlots");
        } finally {
            _lock.writeLock().unlock();
        }
    }


    /**
     * Block counterpart of addToSectionSlot; the caller passes the stack name as the slot, for
     * example "A01" for a position in slot "A01.3".
     */
    public void addToBlockSlot(String inSlotName, IPositionable inPositionable) {
        _lock.writeLock().lock();
        try {
            Collection currentCollection = _yardBlockSlotMap.getCollection(inSlotName);
            Object added = _yardBlockSlotMap.put(inSlotName, inPositionable);
            if (added != null || currentCollection==null) {
                markBlockSlotMapObservers(inSlotName);
            }
            LOGGER.debug("addToBlockSlot(key=" + inPositionable.getKey() + " slot=" + inSlotName + ")");
        } finally {
            _lock.writeLock().unlock();
        }
    }

    /**
     * Same selection as getFromSectionSlot but over every entry in a stack, so with several slots
     * under one stack it returns the first visible entry in sort order across all of them.
     */
    @Nullable
    public IPositionable getFromBlockSlot(String inSlotName, TimeFrame inTimeFrame) {
        _lock.readLock().lock();
        try {
            Collection collection = _yardBlockSlotMap.getCollection(inSlotName);
            if (!(collection instanceof ArrayList)) {
                return null;
            }

            List<IPositionable> values = new ArrayList<IPositionable>(collection);
            Collections.sort(values);

            IPositionable returnPos = null;
            for (IPositionable pos : values) {
                if (pos.isVisibleInTimeFrame(inTimeFrame)) {
                    returnPos = pos;
                    break;
                }
            }

            return returnPos;
        } finally {
            _lock.readLock().unlock();
        }
    }

    /**
     * Returns true if the given <code>inPosType</code> and <code>inKey</code> exists in the
     * given <code>inSlotName</code>
     */
    @SuppressWarnings({"unchecked"})
    public boolean isKeyInBlockSlot(String inSlotName, IPositionable.PositionType inPosType, Serializable inKey) {
        // A stack with no list gives false; type and key must match the same entry.
        _lock.readLock().lock();
        try {
            Collection collection = _yardBlockSlotMap.getCollection(inSlotName);
            if (!(collection instanceof ArrayList)) {
                return false;
            }

            for (IPositionable pos : (ArrayList<IPositionable>) collection) {
                if (pos.getType().equals(inPosType) && pos.getKey().equals(inKey)) {
                    return true;
                }
            }

            return false;
        } finally {
            _lock.readLock().unlock();
        }
    }

    /**
     * Returns true if the given <code>inKey</code> exists anywhere in the
     * map
     *
     * @param inPosType  position type
     * @param inKey      primary key of <code>inPosType</code> position.
     * @return true if the <code>inPosType</code> exists.
     */
    @SuppressWarnings({"unchecked"})
    public boolean isKeyInBlockSlot(IPositionable.PositionType inPosType, Serializable inKey) {
        // Scans every stack's entries, as the two-argument isKeyInSectionSlot does over slots.
        _lock.writeLock().lock();
        try {
            Collection collection = _yardBlockSlotMap.values();

            for(Iterator itr = collection.iterator(); itr.hasNext();){
                IPositionable pos = (IPositionable)itr.next();
                if (pos.getType().equals(inPosType) && pos.getKey().equals(inKey)) {
                    return true;
                }
            }

            return false;
        } finally {
            _lock.writeLock().unlock();
        }
    }

    /**
     * Marks the stack's observers only when an element was actually removed; the debug line is
     * written either way.
     */
    public void clearFromBlockSlot(String inSlotName, IPositionable inPositionable) {
        _lock.writeLock().lock();
        try {
            Object removed = _yardBlockSlotMap.remove(inSlotName, inPositionable);

            if (removed != null) {
                markBlockSlotMapObservers(inSlotName);
            }

            LOGGER.debug("clearFromBlockSlot(key=" + inPositionable.getKey() + " slot=" + inSlotName + ")");
        } finally {
            _lock.writeLock().unlock();
        }
    }

    @SuppressWarnings({"unchecked"})
    public void clearFromBlockSlot(String inSlotName, IPositionable.PositionType inPosType, Serializable inKey) {
        // Copies the stack's list before removing, as in the section version, removing every match
        // and marking once per removal.
        _lock.writeLock().lock();
        try {
            Collection collection = _yardBlockSlotMap.getCollection(inSlotName);
            if (!(collection instanceof ArrayList)) {
                return;
            }

            List<IPositionable> values = new ArrayList<IPositionable>(collection);

            for (IPositionable pos : values) {
                if (pos.getType().equals(inPosType) && pos.getKey().equals(inKey)) {
                    Object removed = _yardBlockSlotMap.remove(inSlotName, pos);
                    if (removed != null) {
                        markBlockSlotMapObservers(inSlotName);
                    }
                }
            }

            LOGGER.debug("clearFromBlockSlot(key=" + inKey + " slot=" + inSlotName + ")");
        } finally {
            _lock.writeLock().unlock();
        }
    }

    /**
     * Observers are marked under the stack name taken from the position's slot, which is the key of
     * the block map.
     */
    @SuppressWarnings({"unchecked"})
    public void clearFromBlockSlot(IPositionable.PositionType inPosType, Serializable inKey) {
        _lock.writeLock().lock();
        try {

            Collection collection = _yardBlockSlotMap.values();
            for (Iterator itr = collection.iterator(); itr.hasNext(); ) {
                IPositionable pos = (IPositionable) itr.next();

                if (pos.getType().equals(inPosType) && pos.getKey().equals(inKey)) {
                    // Example: slot "A01.3" gives stack "A01". A slot without a dot, or one whose
                    // only dot is its first character, is used whole, matching how
                    // synchronizeYardSlotMap keys the block map.
                    String stackName = pos.getPosSlot();
                    if (stackName != null && stackName.indexOf('.') > 0) {
                        stackName = stackName.substring(0, stackName.indexOf('.'));
                    }
                    markBlockSlotMapObservers(stackName);
                    itr.remove();
                }
            }

            LOGGER.debug("clearFromBlockSlot(key=" + inKey + ")");
        } finally {
            _lock.writeLock().unlock();
        }
    }

    /**
     * Empties every stack and marks every block observable.
     */
    public void clearBlockSlots() {
        _lock.writeLock().lock();
        try {
            _yardBlockSlotMap.clear();
            markAllSlotMapObservers(_yardBlockSlotMapObservers);
            LOGGER.debug("clearBlockSlots");
        } finally {
            _lock.writeLock().unlock();
        }
    }

    @SuppressWarnings({"unchecked"})
    public void replaceBlockSlots(Map inReplacement) {
        // Same putAll handling as replaceSectionSlots, then every block observable is marked.
        _lock.writeLock().lock();
        try {
            _yardBlockSlotMap.clear();
            _yardBlockSlotMap.putAll(inReplacement);
            markAllSlotMapObservers(_yardBlockSlotMapObservers);
            LOGGER.debug("replaceBlockSlots");
        } finally {
            _lock.writeLock().unlock();
        }

    }

    /**
     * Reports all marked changes, section observers first and then block observers, each notify
     * taking the write lock on its own. The add and clear methods only mark, so call this after a
     * batch of them; several marks on one slot still give a single notification.
     */
    public void finishChanges() {
        CodeTimer ct = new CodeTimer(LOGGER, Level.DEBUG);
        notifySectionSlotMapObservers();
        notifyBlockSlotMapObservers();
        ct.reportInterval("Finished notifying observers");


    }

    /**
     * Synchronizes the yard slot map from a database query.  This method will clear
     * the existing yard slot map and recreate it.
     */
    @SuppressWarnings({"unchecked"})
    public void synchronizeYardSlotMap() {
        // Builds both maps in fresh local maps, so the live maps change only at the replace calls
        // below. map is keyed by stack and map1 by full slot; each row yields two Positionable
        // objects with the same type, key and slot name.
        CodeTimer timer = new CodeTimer(LOGGER, Level.DEBUG);
        timer.reportInterval("Start Yard Slot Map Synchronization");

        MultiValueMap map = new MultiValueMap();
        MultiValueMap map1 = new MultiValueMap();

        try {
            QueryResult ufvResults = findUfvsInYard();
            for (int i = 0; i < ufvResults.getTotalResultCount(); i++) {
                Serializable ufvGkey = (Serializable) ufvResults.getValue(i, UnitField.UFV_GKEY);
                String slotName = (String) ufvResults.getValue(i, UnitField.UFV_POS_SLOT);

                // Rows with no slot are left out of both maps.
                if (slotName == null || slotName.length() == 0) {
                    continue;
                }

                // Example: "B12.04" is filed under stack "B12"; a slot with no dot, or a leading
                // dot, is its own stack.
                String stackName = slotName;
                if (slotName.indexOf('.') > 0) {
                    stackName = slotName.substring(0, slotName.indexOf('.'));
                }


                map.put(stackName, new Positionable(IPositionable.PositionType.UNIT_FACILITY_VISIT, ufvGkey, slotName));
                map1.put(slotName, new Positionable(IPositionable.PositionType.UNIT_FACILITY_VISIT, ufvGkey, slotName));
            }
        } catch (BizViolation e) {
            // On the first load _initializeTime is still null, so construction carries on with
            // whatever was collected so far.
            LOGGER.error(e);
            // Keeps the current contents rather than replacing a loaded map with partial data.
            if (_initializeTime != null) {
                return;
            }
        }
        timer.reportInterval("Synchronized Units");
        try {
            QueryResult wiResults = findWorkInstructionsInYard();
            for (int i = 0; i < wiResults.getTotalResultCount(); i++) {
                // A work instruction's position key is its WI_PKEY value, not its gkey, so
                // type-and-key lookups for work instructions compare against that value.
                Serializable wiGkey = (Serializable) wiResults.getValue(i, MovesField.WI_PKEY);
                String slotName = (String) wiResults.getValue(i, UnitField.WI_POS_SLOT);
                if (slotName == null || slotName.length() == 0) {
                    continue;
                }

                String stackName = slotName;
                if (slotName.indexOf('.') > 0) {
                    stackName = slotName.substring(0, slotName.indexOf('.'));
                }

                map.put(stackName, new Positionable(IPositionable.PositionType.WORK_INSTRUCTION, wiGkey, slotName));
                map1.put(slotName, new Positionable(IPositionable.PositionType.WORK_INSTRUCTION, wiGkey, slotName));
            }
        } catch (BizViolation e) {
            // A failed work-instruction query is only logged; the maps are still replaced, holding
            // units but no work instructions.
            LOGGER.error(e);
        }
        timer.reportInterval("Synchronized Work Instructions");
        // Replacing marks every observer, so finishChanges then notifies every registered slot and
        // stack, even those whose contents did not change.
        replaceBlockSlots(map);
        replaceSectionSlots(map1);
        finishChanges();
        // Stamped after the swap, so a non-null time means at least one synchronization reached
        // this point.
        setInitializeTime(new Date());
        timer.reportInterval("End Yard Slot Map Synchronization");
    }

    /**
     * Returns a list of values for a work instructions found on a yard.
     */
    private QueryResult findWorkInstructionsInYard() throws BizViolation {
        // A one-element array carries the result out of the anonymous callback, whose captured
        // locals must be effectively final.
        final Object[] result = new Object[1];
        final CarinaPersistenceCallback callback = new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    DomainQuery dq = QueryUtils.createDomainQuery("WorkInstruction");
                    dq.addDqField(MovesField.WI_GKEY);
                    dq.addDqField(MovesField.WI_PKEY);
                    dq.addDqField(UnitField.WI_POS_SLOT);

                    // Keeps work instructions of this yard that are not complete and either have a
                    // WI_TBD_UNIT value or have WI_VISIBLE_IN_SPARCS set true.
                    dq.addDqPredicate(PredicateFactory.ne(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.COMPLETE));
                    dq.addDqPredicate(PredicateFactory.eq(UnitField.WI_YARD, _yardGkey));

                    dq.addDqPredicate(
                        PredicateFactory.disjunction()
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
        // Any registered error is turned into a thrown BizViolation; otherwise the result stored
        // by the callback is returned.
        MessageCollector mc = pt.invoke(callback);
        if (mc.hasError()) {
            throw CarinaUtils.convertToBizViolation(mc);
        } else {
            return (QueryResult) result[0];
        }
    }


    /**
     * Returns a list of values for units found on a yard.
     */
    private QueryResult findUfvsInYard() throws BizViolation {
        final Object[] result = new Object[1];
        final CarinaPersistenceCallback callback = new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    // First resolves the yard's facility, then selects unit facility visits at
                    // that facility, so units are chosen by facility rather than by yard.
                    DomainQuery yardDq = QueryUtils.createDomainQuery("Yard");
                    yardDq.addDqField(ArgoField.YRD_FACILITY);
                    yardDq.addDqPredicate(PredicateFactory.eq(ArgoField.YRD_GKEY, _yardGkey));

                    QueryResult yardQr = HibernateApi.getInstance().findValuesByDomainQuery(yardDq);
                    Serializable facilityPrimaryKey = (Serializable) yardQr.getValue(0, ArgoField.YRD_FACILITY);

                    DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit");
                    dq.addDqField(UnitField.UFV_GKEY);
                    dq.addDqField(UnitField.UFV_POS_SLOT);
                    // Only visits in the S30_ECIN, S40_YARD or S50_ECOUT transit states are
                    // loaded.
                    dq.addDqPredicate(PredicateFactory.in(UnitField.UFV_TRANSIT_STATE, new UfvTransitStateEnum[]{UfvTransitStateEnum.S30_ECIN, UfvTransitStateEnum.S50_ECOUT, UfvTransitStateEnum.S40_YARD}));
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
            return (QueryResult) result[0];
        }
    }

    private void setInitializeTime(Date inDate) {
        _initializeTime = inDate;
    }

    /**
     * Returns a copy so callers cannot change the stored time; the value is set by the
     * synchronization the constructor runs.
     */
    public Date getInitializeTime() {
        return (Date) _initializeTime.clone();
    }


    private static final Logger LOGGER = Logger.getLogger(YardInventoryMap.class);

    /**
     * Per-key Observable that exposes the protected setChanged through markChanged and passes its
     * own key name to observers as the update argument.
     */
    private class SlotMapObservable extends Observable {
        private String _slotName;

        public SlotMapObservable(String inSlotName) {
            _slotName = inSlotName;
        }

        public void markChanged() {
            setChanged();
        }

        /**
         * Observable.notifyObservers() with no argument routes through this method, so
         * finishChanges delivers the slot or stack name rather than null; any argument passed in
         * is ignored.
         */
        @Override
        public void notifyObservers(Object inArg) {
            super.notifyObservers(_slotName);
        }
    }
}
