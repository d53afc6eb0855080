/*
 * Point-of-work entity cache contract keyed by Long. It adds lookups of work shifts and work
 * queues, and exposes job status and current or next work queue state in two forms: as maps and as
 * Observables of two-element tuples.
 */
package com.talbero.yard.cache;

import com.talbero.argo.business.atoms.PowMonitorJobStatusTypeEnum;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.cache.IEntityCache;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import rx.Observable;

public interface IPointOfWorkCache extends IEntityCache<Long, ValueHolder> {

  @NotNull
  List<ValueHolder> getAllWorkShifts(Long inYardKey);

  @Nullable
  ValueHolder getCurrentWorkQueue(
          @NotNull UserContext inUserContext,
          @NotNull MessageCollector inMessageCollector,
          @NotNull Serializable inPowKey);

  /**
   * Unlike the other lookups, this takes a nullable current work queue key instead of a
   * point-of-work key, and it may return null.
   */
  @Nullable
  ValueHolder getNextWorkQueue(
          @NotNull UserContext inUserContext,
          @NotNull MessageCollector inMessageCollector,
          @Nullable Serializable inCurrentWorkQueueKey,
          boolean inIncludeCurrent);

  /**
   * The result is declared non-null; inActiveOnly narrows which queues are included.
   */
  @NotNull
  List<ValueHolder> getWorkQueuesForPow(
          @NotNull UserContext inUserContext,
          @NotNull MessageCollector inMessageCollector,
          @NotNull Serializable inPowKey,
          boolean inActiveOnly);

  /**
   * Keys pair a Long with a status type, so one Long can hold a separate PowJobStatus per status
   * type.
   */
  Map<Tuple<Long, PowMonitorJobStatusTypeEnum>, PointOfWorkCache.PowJobStatus> getPowJobStatusMap();

  Observable<Tuple<PointOfWorkCache.PowJobStatus, PointOfWorkCache.PowJobStatus>> getPowJobStatusObservable();

  Observable<Tuple<PointOfWorkCache.PowCurrentAndNextWq, PointOfWorkCache.PowCurrentAndNextWq>> getPowCurrentAndNextWqObservable();

  Map<Long, PointOfWorkCache.PowCurrentAndNextWq> getPowCurrentAndNextWorkQueueMap();

}
