/* Stand-in for javax.cache.event.Filter, which the cache-api version on the classpath (0.5) does not have. */
package javax.cache.event;

/**
 * Decides whether a cache entry event is passed on to a listener.
 */
public interface Filter {

    boolean evaluate(CacheEntryEvent inCacheEntryEvent);
}
