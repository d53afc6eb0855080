/* Stand-in for the platform's com.talbero.xpscache.constants.HasTrailer, which is not in this tree. */
package com.talbero.xpscache.constants;

public class HasTrailer {
}
