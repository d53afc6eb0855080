/* Stand-in for the platform's com.talbero.xpscache.constants.XpsTableId, which is not in this tree. */
package com.talbero.xpscache.constants;

public class XpsTableId {
}
