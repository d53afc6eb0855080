/* Stand-in for the platform's com.talbero.xpscache.util.SparcsSettingSectionKey, which is not in this tree. */
package com.talbero.xpscache.util;

/**
 * The sections of a SPARCS settings file.
 */
public enum SparcsSettingSectionKey {
    LOG_BLOCK
}
