/* Stand-in for the platform's com.talbero.xpscache.business.model.XpsCachedObject, which is not in this tree. */
package com.talbero.xpscache.business.model;

public class XpsCachedObject {
}
