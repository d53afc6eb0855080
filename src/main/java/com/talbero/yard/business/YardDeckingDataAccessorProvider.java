/*
 * Chooses how intrablock decking reads yard data: it returns a cache-backed accessor when every
 * live cache it needs can be obtained for the user context and yard, and a database-backed
 * accessor otherwise. Every lookup goes through the injected helper, and the no-argument variant
 * first asks that helper for the current thread's user context and yard key. Each call builds a
 * new accessor and logs which kind it picked.
 */
package com.talbero.yard.business;

import com.talbero.argo.portal.cache.IVesselVisitCache;
import com.talbero.framework.portal.UserContext;
import com.talbero.yard.cache.IAllocationFilterCache;
import com.talbero.yard.cache.IAllocationFilterItemCache;
import com.talbero.yard.cache.IAllocationGroupCache;
import com.talbero.yard.cache.IAllocationRangeCache;
import com.talbero.yard.cache.IUfvAllocationGroupCache;
import com.talbero.yard.data.access.IYardDeckingDataAccessor;
import com.talbero.yard.data.access.YardCacheDeckingDataAccessor;
import com.talbero.yard.data.access.YardDbDeckingDataAccessor;
import com.talbero.yard.portal.ILivePositionableCache;
import com.talbero.yard.portal.yardbinstore.response.IYardStore;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class YardDeckingDataAccessorProvider implements IYardDeckingDataAccessorProvider {

    /**
     * Source for every context, yard key and cache lookup made here; it is set only by the
     * constructor.
     */
    private YardDataAccessorProviderHelper _yardDataAccessorProviderHelper;

    public YardDeckingDataAccessorProvider(YardDataAccessorProviderHelper inYardDataAccessorProviderHelper) {
        _yardDataAccessorProviderHelper = inYardDataAccessorProviderHelper;
    }

    /**
     * Retrieve the IYardDeckingDataAccessor for the thread's user context and yard.
     *
     * @return a cache-based accessor if live data is available, otherwise a DB-based one
     */
    @Override
    @NotNull
    public IYardDeckingDataAccessor getYardDeckingDataAccessor() {
        // Either value may be null; the overload below passes them on to the helper unchanged.
        return this.getYardDeckingDataAccessor(getDefaultUserContext(), getDefaultThreadYardKey());
    }

    /**
     * Retrieve the IYardDeckingDataAccessor for the given user context and yard.
     *
     * @param inUserContext the user context.
     * @param inYardKey     the key to identify the yard.
     * @return a cache-based accessor if live data is available, otherwise a DB-based one
     */
    @Override
    @NotNull
    public IYardDeckingDataAccessor getYardDeckingDataAccessor(@Nullable UserContext inUserContext, @Nullable Long inYardKey) {

        // The live positionable cache and the yard store are checked one at a time before anything
        // else, so the five allocation caches and the vessel visit cache are never looked up when
        // either one is missing.
        ILivePositionableCache livePositionableCache = getLivePositionableCache(inUserContext, inYardKey);
        if (livePositionableCache == null) {
            LOGGER.info("Intrablock Decking uses DB access");
            return new YardDbDeckingDataAccessor();
        }

        IYardStore yardStore = getYardStore(inUserContext, inYardKey);
        if (yardStore == null) {
            LOGGER.info("Intrablock Decking uses DB access");
            return new YardDbDeckingDataAccessor();
        }

        IAllocationRangeCache allocationRangeCache = _yardDataAccessorProviderHelper.getAllocationRangeCache(inUserContext, inYardKey);
        IAllocationGroupCache allocationGroupCache = _yardDataAccessorProviderHelper.getAllocationGroupCache(inUserContext, inYardKey);
        IUfvAllocationGroupCache ufvAgCache = _yardDataAccessorProviderHelper.getUfvAllocationGroupCache(inUserContext, inYardKey);
        IAllocationFilterCache allocationFilterCache = _yardDataAccessorProviderHelper.getAllocationFilterCache(inUserContext, inYardKey);
        IAllocationFilterItemCache allocationFilterItemCache = _yardDataAccessorProviderHelper.getAllocationFilterItemCache(inUserContext, inYardKey);
        IVesselVisitCache vesselVisitCache = getVesselVisitCache(inUserContext, inYardKey);
        // Four caches must be present to use the cache path; the allocation filter and filter item
        // caches are not checked and are passed on even when null.
        if (allocationRangeCache != null && allocationGroupCache != null && ufvAgCache != null && vesselVisitCache != null) {
            LOGGER.info("Intrablock Decking uses Live Data Cache");
            return new YardCacheDeckingDataAccessor(livePositionableCache, allocationRangeCache,
                    allocationGroupCache, ufvAgCache, vesselVisitCache, yardStore, allocationFilterCache, allocationFilterItemCache);

        } else {
            LOGGER.info("Intrablock Decking uses DB access");
            return new YardDbDeckingDataAccessor();
        }
    }

    private UserContext getDefaultUserContext() {
        return _yardDataAccessorProviderHelper.getThreadUserContext();
    }

    private Long getDefaultThreadYardKey() {
        return _yardDataAccessorProviderHelper.getThreadYardKey();
    }

    @Nullable
    private ILivePositionableCache getLivePositionableCache(UserContext inUserContext, Long inYardKey) {
        return _yardDataAccessorProviderHelper.getLivePositionableCache(inUserContext, inYardKey);
    }

    @Nullable
    private IYardStore getYardStore(UserContext inUserContext, Long inYardKey) {
        return _yardDataAccessorProviderHelper.getYardStore(inUserContext, inYardKey);
    }

    private IVesselVisitCache getVesselVisitCache(UserContext inUserContext, Long inYardKey) {
        return _yardDataAccessorProviderHelper.getVesselVisitCache(inUserContext, inYardKey);
    }

    /**
     * Shared by all instances; logs the chosen access mode on each call.
     */
    private static final Logger LOGGER = Logger.getLogger(YardDeckingDataAccessorProvider.class);
}
