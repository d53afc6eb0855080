/*
 * Supplies stow units, stacks and positionables from in-memory sources instead of queries. UFV
 * units wrap value holders taken from the live positionable cache's UFV map. Stacks pair the yard
 * store's stack object with its status string. Positionables are gathered stack by stack for a
 * time frame from the positionable cache, then filtered on visit and transit state. Both sources
 * are fixed at construction and shared by every call.
 */
package com.talbero.yard.business.stow2.validator;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.talbero.argo.business.xps.util.StackStatusUtils;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.yard.business.stow2.model.CacheStowStack;
import com.talbero.yard.business.stow2.model.IStowStack;
import com.talbero.yard.business.stow2.model.IStowUnit;
import com.talbero.yard.business.stow2.model.UfvValueStowUnit;
import com.talbero.yard.portal.ILivePositionableCache;
import com.talbero.yard.portal.yardbinstore.response.IYardStore;
import com.sun.istack.NotNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * An {@link IYardStowAccessor} implementation that reads units, stacks and positionables from the
 * {@link ILivePositionableCache} and the {@link IYardStore}.
 */
public class CacheYardStowAccessor extends AbstractYardStowAccessor {

    final ILivePositionableCache _positionableCache;

    final IYardStore _yardStore;

    /**
     * Both arguments must be non-null; a null one makes the Guava check throw a
     * NullPointerException before any field is assigned.
     */
    public CacheYardStowAccessor(ILivePositionableCache inLivePositionableCache, IYardStore inYardStore) {
        Preconditions.checkNotNull(inLivePositionableCache);
        Preconditions.checkNotNull(inYardStore);
        _yardStore = inYardStore;
        _positionableCache = inLivePositionableCache;
    }

    @Override
    public Map<Long, IStowUnit> accessUfvsForStow(Collection<Long> inUfvGkeys) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("accessUfvs: " + inUfvGkeys);
        }
        Map<Long, IStowUnit> map = Maps.newHashMapWithExpectedSize(inUfvGkeys.size());
        // The cache map is read once for the whole batch, and every requested gkey gets an entry,
        // even one absent from the map, in which case the unit is built around a null value
        // holder.
        Map<Serializable, ValueHolder> ufvValueHolders = _positionableCache.getUfvMap();
        for (Long gKey : inUfvGkeys) {
            map.put(gKey, new UfvValueStowUnit(gKey, ufvValueHolders.get(gKey)));
        }
        return map;
    }

    @Override
    public Collection<IStowStack> accessStacks(Collection<Long> inStackGkeys) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("accessStacks: " + inStackGkeys);
        }
        List<IStowStack> stackList = Lists.newArrayListWithCapacity(inStackGkeys.size());
        for (Long gKey : inStackGkeys) {
            // StringUtils.isEmpty is true for both null and "", so a stack with no recorded status
            // still gets the empty-status characters, and every stack built here carries a
            // non-empty status.
            String stackStatusString = _yardStore.findStackStatus(gKey);
            if (StringUtils.isEmpty(stackStatusString)) {
                stackStatusString = StackStatusUtils.getEmptyStatusChars();
            }
            stackList.add(new CacheStowStack(gKey, _yardStore.findStackFromStore(gKey), stackStatusString));
        }
        return stackList;
    }

    @Override
    protected List<IPositionable> getPositionables(Collection<Long> inStackGkeys, TimeFrame inTimeFrame) {
        List<IPositionable> posList = new ArrayList<>();
        for (Long stackGkey : inStackGkeys) {
            // Each value of the returned map is a collection that is appended whole, and nothing
            // removes duplicates, so a positionable reached through several stacks or keys appears
            // once per occurrence.
            _positionableCache.get(_yardStore.findStackFromStore(stackGkey), inTimeFrame).values().forEach(
                    posList::addAll);
        }
        // Filtering happens only after all stacks are gathered; a positionable is dropped only
        // when the check below returns false.
        List<IPositionable> filteredPosList = posList.stream().filter(p -> isValidVisitAndTransitState(p)).collect(Collectors.toList());
        return filteredPosList;
    }

    /**
     * A positionable is rejected only when both its transit state is S70_DEPARTED or S99_RETIRED
     * and its visit state is DEPARTED or RETIRED. For example, transit S70_DEPARTED with any other
     * visit state is kept. A null field value is not in either list, so that positionable is kept,
     * as is one with no value object at all.
     */
    private static boolean isValidVisitAndTransitState(@NotNull IPositionable inPositionable) {
        // reject a positionable whose UFV transit state is S70_DEPARTED/S99_RETIRED and whose visit state is departed/retired
        ValueObject vao = inPositionable.getValueObject();
        if (vao == null) {
            LOGGER.trace("ValueObject is null for " + inPositionable + " , cannot validate the unit visit and UFV transit state");
            return true;
        }
        List transitStateEnumList = Arrays.asList(new Object[]{UfvTransitStateEnum.S70_DEPARTED, UfvTransitStateEnum.S99_RETIRED});
        List visitStateEnumList = Arrays.asList(new Object[]{UnitVisitStateEnum.DEPARTED, UnitVisitStateEnum.RETIRED});
        UfvTransitStateEnum transitStateEnum = (UfvTransitStateEnum) vao.getFieldValue(InventoryField.UFV_TRANSIT_STATE);
        UnitVisitStateEnum visitStateEnum = (UnitVisitStateEnum) vao.getFieldValue(InventoryField.UFV_VISIT_STATE);
        return !transitStateEnumList.contains(transitStateEnum) || !visitStateEnumList.contains(visitStateEnum);
    }

    private static final Logger LOGGER = Logger.getLogger(CacheYardStowAccessor.class);

}
