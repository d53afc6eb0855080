/* Stand-in for the platform's com.talbero.cache.Caching, which is not in this tree. */
package com.talbero.cache;

public class Caching {
}
