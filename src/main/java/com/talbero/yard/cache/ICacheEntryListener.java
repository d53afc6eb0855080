/*
 * Joins the JCache created, updated and removed listener contracts for LivePositionable values
 * under Serializable keys, and adds one extra entry point.
 */
package com.talbero.yard.cache;

import java.io.Serializable;

import javax.cache.event.CacheEntryCreatedListener;
import javax.cache.event.CacheEntryEvent;
import javax.cache.event.CacheEntryRemovedListener;
import javax.cache.event.CacheEntryUpdatedListener;

/**
 * Top-level cache entry listener for live positionables.
 */
public interface ICacheEntryListener extends CacheEntryCreatedListener<Serializable, LivePositionable>,
                                             CacheEntryUpdatedListener<Serializable, LivePositionable>,
                                             CacheEntryRemovedListener<Serializable, LivePositionable> {

  /**
   * Accepts an event of any kind, so one method can serve all three callbacks.
   */
  void update(CacheEntryEvent<? extends Serializable, ? extends LivePositionable> inEvent);
}
