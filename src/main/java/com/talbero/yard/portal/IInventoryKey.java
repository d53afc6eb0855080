/*
 * Tracks inventory at four nested yard levels: slot, stack, section and block. Each level has a
 * lookup without a time frame, returning a flat set of positionables, and one with a TimeFrame,
 * returning the positionables grouped by YardSlot. Add and remove calls take the nominal tier
 * number and the time frames they apply to.
 */
package com.talbero.yard.portal;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreSection;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreStack;
import com.talbero.yard.portal.yardbinstore.response.YardSlot;
import com.talbero.yard.portal.yardbinstore.response.YardStoreBlock;
import com.talbero.yard.portal.yardbinstore.response.YardStoreSection;
import com.talbero.yard.portal.yardbinstore.response.YardStoreStack;

import java.util.Collection;
import java.util.Set;

public interface IInventoryKey {

       ImmutableSet<IPositionable> getSlotInventory(YardSlot slot);
       ImmutableSet<IPositionable> getStackInventory(IYardStoreStack stack);
       ImmutableSet<IPositionable> getSectionInventory(IYardStoreSection section);
       ImmutableSet<IPositionable> getBlockInventory(YardStoreBlock block);
        /**
         * Same levels as above, but limited to one TimeFrame and keyed by slot, so a block lookup
         * can return many slot entries.
         */
        ImmutableMap<YardSlot, Collection<IPositionable>> getSlotInventory(YardSlot slot, TimeFrame timeFrame);
        ImmutableMap<YardSlot, Collection<IPositionable>> getStackInventory(IYardStoreStack stack, TimeFrame timeFrame);
        ImmutableMap<YardSlot, Collection<IPositionable>> getSectionInventory(IYardStoreSection section, TimeFrame timeFrame);
        ImmutableMap<YardSlot, Collection<IPositionable>> getBlockInventory(YardStoreBlock block, TimeFrame timeFrame);
    void removeSlotInventory(YardSlot slot, Long nominalTierNumber,Set<TimeFrame> timeFrames);
    /**
     * Unlike the section, block and stack adders, this one takes the positionable before the time
     * frames; keep argument order in mind when calling.
     */
    void addSlotInventory(YardSlot slot,Long nominalTierNumber,IPositionable livePositionable,Set<TimeFrame> timeFrames);

    /**
     * The only remover that returns a value: it hands back an IPositionable, while the others
     * return nothing.
     */
    IPositionable removeBlockInventory(YardStoreBlock block, Long longValue, Set<TimeFrame> singleton);
    void removeSectionInventory(YardStoreSection section, Long longValue, Set<TimeFrame> singleton);
    void addSectionInventory(YardStoreSection block,Long nominalTierNumber,Set<TimeFrame> timeFrames,IPositionable livePositionable);
    void addBlockInventory(YardStoreBlock block,Long nominalTierNumber,Set<TimeFrame> timeFrames,IPositionable livePositionable);
    void removeStackInventory(YardStoreStack stack, Long longValue, Set<TimeFrame> timeFrames);

    void addStackInventory(YardStoreStack stack,Long nominalTierNumber,Set<TimeFrame> timeFrames,IPositionable livePositionable);
}
