/* Stand-in for the platform's com.talbero.xpscache.util.RefIDPosition, which is not in this tree. */
package com.talbero.xpscache.util;

public class RefIDPosition {
}
