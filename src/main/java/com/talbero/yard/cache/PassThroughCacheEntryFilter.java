/*
 * Cache entry filter that accepts every event it evaluates.
 */
package com.talbero.yard.cache;

import javax.cache.event.CacheEntryEvent;
import javax.cache.event.Filter;

public class PassThroughCacheEntryFilter implements Filter
{
    @Override
    public boolean evaluate(final CacheEntryEvent inCacheEntryEvent)
    {
        return true;
    }
}
