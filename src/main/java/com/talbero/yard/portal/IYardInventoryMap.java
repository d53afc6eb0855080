/*
 * Describes a yard's slot inventory as two parallel keyed stores of positionables, one keyed by
 * section slot name and one by block slot name. Each store offers adding, reading against a time
 * frame, key lookup, removal, bulk clearing and wholesale replacement. Each slot can also carry
 * listeners for cache entry events whose values are sets of positionables.
 */
package com.talbero.yard.portal;

import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.util.position.IPositionable;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.cache.event.CacheEntryListener;

/**
 * The yard's slot inventory: the positionables by block slot name and by section slot name, with observers per slot.
 * (Its one implementation, YardInventoryCache, and its callers use the slot members below only.)
 */
@Deprecated
public interface IYardInventoryMap {
    void init();
    Serializable getYardGkey();
    boolean addToSectionSlot(String inSlotName, IPositionable inPositionable);
    /**
     * The result depends on the given time frame as well as the slot name.
     */
    IPositionable getFromSectionSlot(String inSlotName, TimeFrame inTimeFrame);
    int getCountInSectionSlot(String inSlotName, TimeFrame inTimeFrame);
    boolean isKeyInSectionSlot(String inSlotName, IPositionable.PositionType inPosType, Serializable inKey);
    /**
     * This overload takes no slot name, so the match rests on position type and key alone; the
     * block-slot overload below has the same shape.
     */
    boolean isKeyInSectionSlot(IPositionable.PositionType inPosType, Serializable inKey);
    void clearFromSectionSlot(String inSlotName, IPositionable inPositionable);
    boolean clearFromSectionSlot(String inSlotName, IPositionable.PositionType inPosType, Serializable inKey);
    void clearFromSectionSlot(IPositionable.PositionType inPosType, Serializable inKey);
    void clearSectionSlots();
    /**
     * Takes a raw Map, so the compiler checks neither the key types nor the value types of the
     * replacement.
     */
    void replaceSectionSlots(Map inReplacement);
    boolean addToBlockSlot(String inSlotName, IPositionable inPositionable);
    IPositionable getFromBlockSlot(String inSlotName, TimeFrame inTimeFrame);
    List<IPositionable> getSortedPositionablesFromBlockSlot(String inSlotName, TimeFrame inTimeFrame);
    boolean isKeyInBlockSlot(String inSlotName, IPositionable.PositionType inPosType, Serializable inKey);
    boolean isKeyInBlockSlot(IPositionable.PositionType inPosType, Serializable inKey);
    void clearFromBlockSlot(String inSlotName, IPositionable inPositionable);
    boolean clearFromBlockSlot(String inSlotName, IPositionable.PositionType inPosType, Serializable inKey);
    void clearFromBlockSlot(IPositionable.PositionType inPosType, Serializable inKey);
    void clearBlockSlots();
    void replaceBlockSlots(Map inReplacement);
    /**
     * Listeners are typed to string slot names mapped to sets of positionables, the same shape
     * used for each slot's contents.
     */
    void addSectionSlotObserver(String inSlotName, CacheEntryListener<String, Set<IPositionable>> inObserver);
    void removeSectionSlotObserver(String inSlotName, CacheEntryListener<String, Set<IPositionable>> inObserver);
    void addBlockSlotObserver(String inSlotName, CacheEntryListener<String, Set<IPositionable>> inObserver);
    void removeBlockSlotObserver(String inSlotName, CacheEntryListener<String, Set<IPositionable>> inObserver);
    void finishChanges();
    Date getInitializeTime();
}
