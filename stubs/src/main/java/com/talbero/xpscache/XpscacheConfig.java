/* Stand-in for the platform's com.talbero.xpscache.XpscacheConfig, which is not in this tree. */
package com.talbero.xpscache;

import com.talbero.framework.configuration.Config;

/**
 * Settings of the XPS object cache.
 */
public class XpscacheConfig {

    /** Whether XPS objects are cached in the database: "OFF", "SHADOW" (written but not read) or "ON". */
    public static final Config<String> DBCACHE_LEVEL = new Config<String>("XPS", "DBCACHE_LEVEL", "OFF") {
    };

    private XpscacheConfig() {
    }
}
