/* Stand-in for the platform's com.talbero.xpscache.XpsDbManagerId, which is not in this tree. */
package com.talbero.xpscache;

public class XpsDbManagerId {
}
