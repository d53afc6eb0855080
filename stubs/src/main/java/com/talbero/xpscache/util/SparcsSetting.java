/* Stand-in for the platform's com.talbero.xpscache.util.SparcsSetting, which is not in this tree. */
package com.talbero.xpscache.util;

public class SparcsSetting {
}
