/* Stand-in for the platform's com.talbero.xpscache.yardmodel.impl.AbstractXpsYardBin, which is not in this tree. */
package com.talbero.xpscache.yardmodel.impl;

public class AbstractXpsYardBin {
}
