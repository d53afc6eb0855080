/* Stand-in for the platform's com.talbero.xpscache.util.SparcsSettingAttribute, which is not in this tree. */
package com.talbero.xpscache.util;

public class SparcsSettingAttribute {
}
