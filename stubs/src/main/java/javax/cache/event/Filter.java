/* Stand-in for javax.cache.event.Filter, which no served cache-api version holds. */
package javax.cache.event;

public interface Filter {
}
