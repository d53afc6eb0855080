/*
 * Holds, for a list of section gkeys, the visible positionables grouped by slot name, with each
 * slot's set ordered by PositionableComparator. Callers set the gkey list and then call rebuild,
 * which fetches from the yardInvBizFacade bean and replaces the whole map. putAll and merge add
 * slot entries on top without clearing. get returns null for a slot with no entry.
 */
package com.talbero.yard.portal;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.inventory.util.position.PositionableComparator;
import com.talbero.yard.presentation.YardPresentationUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class SectionInventoryCache {

    /**
     * Starts empty, so rebuild does nothing until setSectionGkeyList supplies keys.
     */
    private List<Serializable> _sectionGkeyList = new ArrayList<>();

    private Map<String, SortedSet<IPositionable>> _cache = new HashMap<>();

    private boolean _initialized;

    public SectionInventoryCache() {
    }

    /**
     * Groups by getPosSlot; for example, slots A, A and B give two entries: A with two members and
     * B with one. Because each set is a TreeSet, of two positionables the comparator ranks equal
     * only the first is kept.
     */
    private static Map<String, SortedSet<IPositionable>> positionablesToSlotMap(List<IPositionable> inPositionables) {
        //first iterate through positionables and build Map
        Map<String,SortedSet<IPositionable>> slotPosMap = new HashMap<>();
        for (IPositionable pos : inPositionables) {
            //lookup in map
            SortedSet<IPositionable> innerList = slotPosMap.get(pos.getPosSlot());
            //if no entry in map, then it is the first positionable for the slot so just make the set
            if (innerList == null) {
                innerList = new TreeSet<>(new PositionableComparator());
            }

            //append to inner
            innerList.add(pos);

            //update map
            slotPosMap.put(pos.getPosSlot(), innerList);
        }

        return slotPosMap;
    }
    public void setSectionGkeyList(List<Serializable> inSectionGkeys) {
        // Copies the list, so later changes to the caller's list do not reach rebuild.
        _sectionGkeyList = new ArrayList<>(inSectionGkeys);
    }

    /*
     * Rebuild this cache
     */
    public void rebuild(UserContext inUserContext,TimeFrame inTimeframe) {

        // With no gkeys, the old cache contents and the initialized flag are left as they were.
        if (_sectionGkeyList.isEmpty()) {
            return;
        }

        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        IYardInvBizFacade inventoryFacade = (IYardInvBizFacade) PortalApplicationContext.getBean("yardInvBizFacade");
        List<IPositionable> positionables = inventoryFacade.findVisiblePositionablesForYardBinGkeys(inUserContext,mc,_sectionGkeyList,inTimeframe,YardPresentationUtils.getSectionViewFieldList());

        //wipe out previous cache entries from cache
        _cache.clear();

        //reload with new objects

        _cache.putAll(positionablesToSlotMap(positionables));
        _initialized = true;
    }

    public SortedSet<IPositionable> get(String inSlotName) {
        return _cache.get(inSlotName);
    }

    /**
     * A slot present in the given list gets a new set that replaces that slot's whole existing set
     * rather than adding to it.
     */
    public void putAll(List<IPositionable> inPositionables) {
        _cache.putAll(positionablesToSlotMap(inPositionables));
    }

    public boolean isInitialized() {
        return _initialized;
    }

    /**
     * Read-only view over this instance's live map, used when another cache merges this one.
     */
    Map<String, SortedSet<IPositionable>> getCache() {
        return Collections.unmodifiableMap(_cache);
    }

    public void merge(SectionInventoryCache inCache) {
        _cache.putAll(inCache.getCache());
        // Set even when the merged cache is empty or was never initialized.
        _initialized = true;
    }
}
