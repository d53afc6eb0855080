/* Stand-in for the platform's com.talbero.xpscache.yardmodel.impl.XpsYardSection, which is not in this tree. */
package com.talbero.xpscache.yardmodel.impl;

public class XpsYardSection {
}
