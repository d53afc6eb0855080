/*
 * Declares cache-backed lookups for work queues, work shifts, points of work and live
 * positionables, resolved from the user context's yard and registered under the
 * cacheBasedWorkFinder bean id. The three finders take a nullable key and may return null.
 */
package com.talbero.yard.portal.moves;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.cache.ICacheBasedFinder;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.yard.cache.IPointOfWorkCache;
import com.talbero.yard.cache.IWorkQueueCache;
import com.talbero.yard.cache.IWorkShiftCache;
import com.talbero.yard.portal.ILivePositionableCache;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ICacheBasedWorkFinder extends ICacheBasedFinder {
    String BEAN_ID = "cacheBasedWorkFinder";

    @Nullable
    ValueHolder findCurrentWorkQueue(@NotNull UserContext inUserContext,
                                     @NotNull MessageCollector inOutMc,
                                     @Nullable Serializable inPowGkey);


    /**
     * In the shown implementation, inActiveOnly is passed unchanged to the point-of-work cache's
     * next-queue lookup.
     */
    @Nullable
    ValueHolder findNextWorkQueue(@NotNull UserContext inUserContext,
                                  MessageCollector inOutMc, @Nullable Serializable inWqGkey, boolean inActiveOnly);

    @Nullable
    ValueHolder getWorkShift(@NotNull UserContext inUserContext,
                             MessageCollector inOutMc,
                             @Nullable Serializable inWorkShiftGkey);

    /**
     * In the shown implementation these getters throw BizFailure when the user context has no yard
     * key.
     */
    IPointOfWorkCache getPowCache(@NotNull UserContext inUserContext);

    IWorkShiftCache getWorkShiftCache(@NotNull UserContext inUserContext);

    IWorkQueueCache getWorkQueueCache(@NotNull UserContext inUserContext);

    ILivePositionableCache getLivePositionableCache(@NotNull UserContext inUserContext);
}
