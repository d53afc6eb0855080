/*
 * Answers work queue, work shift, point of work and work instruction lookups from the caches of
 * the yard found in the user context. The point-of-work cache comes from the injected yard cache
 * provider, while the work shift, work queue and live positionable caches come from the
 * yardDataAccessorProviderHelper bean with the yard key cast to Long. The single-value finders
 * return null for a null key and route any failure to ICacheBasedFinder.handleException, returning
 * null. The cache getters and getCacheValues instead let the BizFailure propagate.
 */
package com.talbero.yard.portal.moves;

import com.google.common.collect.ImmutableList;
import com.talbero.argo.ContextHelper;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.cache.AbstractCacheBasedFinder;
import com.talbero.framework.portal.cache.CacheStatus;
import com.talbero.framework.portal.cache.ICacheBasedFinder;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.portal.IWorkFinderQueryProvider;
import com.talbero.yard.business.YardDataAccessorProviderHelper;
import com.talbero.yard.cache.IPointOfWorkCache;
import com.talbero.yard.cache.IWorkQueueCache;
import com.talbero.yard.cache.IWorkShiftCache;
import com.talbero.yard.portal.ILivePositionableCache;
import com.talbero.yard.portal.cache.IYardCacheProvider;

import java.io.Serializable;
import java.util.Collection;
import java.util.Optional;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CacheBasedWorkFinder extends AbstractCacheBasedFinder
        implements ICacheBasedWorkFinder {

    private IWorkFinderQueryProvider _workFinderQueryProvider;

    private IYardCacheProvider _yardCacheProvider;

    /**
     * Registers the entity names this finder supports; they match the four branches of
     * getCacheValues.
     */
    public CacheBasedWorkFinder() {
        _supportedEntities.add("WorkInstruction");
        _supportedEntities.add("WorkQueue");
        _supportedEntities.add("WorkShift");
        _supportedEntities.add("PointOfWork");
    }

    public void setWorkFinderQueryProvider(IWorkFinderQueryProvider inWorkFinderQueryProvider) {
        _workFinderQueryProvider = inWorkFinderQueryProvider;
    }

    /**
     * Must be set before getPowCache or getExceptionMessage runs, since both call the provider
     * directly.
     */
    public void setYardCacheProvider(IYardCacheProvider inYardCacheProvider) {
        _yardCacheProvider = inYardCacheProvider;
    }

    @Override
    @Nullable
    public ValueHolder findCurrentWorkQueue(@NotNull UserContext inUserContext, @NotNull MessageCollector inOutMc, @Nullable Serializable inPowGkey) {
        // A null point-of-work key is answered with null without touching any cache.
        if (inPowGkey == null) {
            return null;
        }

        try {
            final ValueHolder currentWorkQueue = getPowCache(inUserContext)
                    .getCurrentWorkQueue(inUserContext, inOutMc, inPowGkey);
            return currentWorkQueue;
        } catch (Exception inE) {
            // Also catches the BizFailure thrown by getPowCache when no yard key or no cache is
            // found, so callers get null instead of an exception.
            ICacheBasedFinder.handleException(inUserContext, inOutMc, inE);
            return null;
        }
    }

    @Override
    @Nullable
    public ValueHolder findNextWorkQueue(@NotNull UserContext inUserContext, @NotNull MessageCollector inOutMc, @Nullable Serializable inWqGkey,
            boolean inActiveOnly) {
        if (inWqGkey == null) {
            return null;
        }

        try {
            final ValueHolder nextWorkQueue = getPowCache(inUserContext)
                    .getNextWorkQueue(inUserContext, inOutMc, inWqGkey, inActiveOnly);
            return nextWorkQueue;
        } catch (Exception inE) {
            ICacheBasedFinder.handleException(inUserContext, inOutMc, inE);
            return null;
        }
    }

    @Override
    @Nullable
    public ValueHolder getWorkShift(@NotNull UserContext inUserContext, MessageCollector inOutMc, @Nullable Serializable inWorkShiftGkey) {
        if (inWorkShiftGkey == null) {
            return null;
        }
        ValueHolder wsVh = null;

        try {
            final IWorkShiftCache workShiftCache = getWorkShiftCache(inUserContext);
            // The gkey is cast to Long; a key of another type throws ClassCastException, which the
            // catch below handles, leaving the result null.
            final Optional<ValueHolder> wsVhOpt = workShiftCache.get((Long) inWorkShiftGkey);
            if (wsVhOpt.isPresent()) {
                wsVh = wsVhOpt.get();
            }
        } catch (Exception inE) {
            ICacheBasedFinder.handleException(inUserContext, inOutMc, inE);
        }
        // Null when the shift is not cached or any step failed.
        return wsVh;
    }

    @NotNull
    protected Collection<ValueHolder> getCacheValues(@NotNull UserContext inUserContext, @NotNull String inEntityName) {
        // The inherited check runs before any cache is touched; the empty list in the last branch
        // covers names that pass it but match no branch.
        validateEntityIsSupported(inEntityName);

        Collection<ValueHolder> cacheValues = null;
        if ("WorkInstruction".equals(inEntityName)) {
            final ILivePositionableCache livePositionableCache = getLivePositionableCache(inUserContext);
            // Work instructions come from the live positionable cache's WI map rather than a
            // dedicated entity cache.
            cacheValues = livePositionableCache.getWiMap().values();
        } else if ("WorkQueue".equals(inEntityName)) {
            cacheValues = getWorkQueueCache(inUserContext).getCachedEntityMap().values();
        } else if ("WorkShift".equals(inEntityName)) {
            cacheValues = getWorkShiftCache(inUserContext).getCachedEntityMap().values();
        } else if ("PointOfWork".equals(inEntityName)) {
            cacheValues = getPowCache(inUserContext).getCachedEntityMap().values();
        } else {
            cacheValues = ImmutableList.of();
        }
        return cacheValues;
    }

    @Override
    public IPointOfWorkCache getPowCache(@NotNull UserContext inUserContext) {
        final Serializable yardKey = ContextHelper.getYardKey(inUserContext);
        if (yardKey == null) {
            throw BizFailure.create("Could not find the Yard key for user context: " + inUserContext);
        }

        // Load on demand is turned off for this lookup; an empty result falls through to the
        // failure below.
        final Optional<IPointOfWorkCache> powCacheOptional = _yardCacheProvider.getPointOfWorkCache(yardKey, false);
        if (powCacheOptional.isPresent()) {
            return powCacheOptional.get();
        }

        // The message includes the provider's CacheStatus for this yard and entity, and it is
        // logged at error level before the throw.
        final String exceptionMessage = getExceptionMessage(inUserContext, yardKey, "PointOfWork");
        throw BizFailure.create(exceptionMessage);
    }

    @Override
    public IWorkShiftCache getWorkShiftCache(@NotNull UserContext inUserContext) {
        final Serializable yardKey = ContextHelper.getYardKey(inUserContext);
        if (yardKey == null) {
            throw BizFailure.create("Could not find the Yard key for user context: " + inUserContext);
        }
        final YardDataAccessorProviderHelper dataHelper = getYardDataHelper();
        // The yard key from the context is cast to Long, so a non-Long yard key fails here with
        // ClassCastException.
        return dataHelper.getWorkShiftCache(inUserContext, (Long) yardKey);
    }

    @Override
    public IWorkQueueCache getWorkQueueCache(@NotNull UserContext inUserContext) {
        final Serializable yardKey = ContextHelper.getYardKey(inUserContext);
        if (yardKey == null) {
            throw BizFailure.create("Could not find the Yard key for user context: " + inUserContext);
        }
        final YardDataAccessorProviderHelper dataHelper = getYardDataHelper();
        return dataHelper.getWorkQueueCache(inUserContext, (Long)yardKey);
    }

    @Override
    public ILivePositionableCache getLivePositionableCache(@NotNull UserContext inUserContext) {
        final Serializable yardKey = ContextHelper.getYardKey(inUserContext);
        if (yardKey == null) {
            throw BizFailure.create("Could not find the Yard key for user context: " + inUserContext);
        }
        final YardDataAccessorProviderHelper dataHelper = getYardDataHelper();
        return dataHelper.getLivePositionableCache(inUserContext, (Long)yardKey);
    }

    private String getExceptionMessage(@NotNull UserContext inUserContext, Serializable inYardKey, String inEntityName) {
        CacheStatus cacheStatus = _yardCacheProvider.getCacheStatus(inYardKey, inEntityName);
        String exceptionMessage = String.format("Could not find the Cache. %s for user context:  %s", cacheStatus, inUserContext);
        LOGGER.error(exceptionMessage);
        return exceptionMessage;
    }

    protected static YardDataAccessorProviderHelper getYardDataHelper() {
        // Looked up by bean name on each call rather than injected like the yard cache provider.
        return (YardDataAccessorProviderHelper) PortalApplicationContext.getBean("yardDataAccessorProviderHelper");
    }

    private static final Logger LOGGER = Logger.getLogger(CacheBasedWorkFinder.class);
}
