/* Stand-in for the platform's com.talbero.xpscache.sparcsio.SparcsEntity, which is not in this tree. */
package com.talbero.xpscache.sparcsio;

public class SparcsEntity {
}
