/*
 * Joins the JCache created, updated and removed listener interfaces for LivePositionable values
 * under Serializable keys, without declaring methods, unlike ICacheEntryListener.
 */
package com.talbero.yard.cache;

import java.io.Serializable;

import javax.cache.event.CacheEntryCreatedListener;
import javax.cache.event.CacheEntryRemovedListener;
import javax.cache.event.CacheEntryUpdatedListener;

public interface ILivePositionableCacheEntryListener extends CacheEntryCreatedListener<Serializable, LivePositionable>,
                                              CacheEntryUpdatedListener<Serializable, LivePositionable>,
                                              CacheEntryRemovedListener<Serializable, LivePositionable> {
}
