/* Stand-in for the platform's com.talbero.xpscache.sparcsio.Schema, which is not in this tree. */
package com.talbero.xpscache.sparcsio;

public class Schema<T> {
}
