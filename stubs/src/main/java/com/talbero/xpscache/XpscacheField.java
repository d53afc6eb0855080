/* Stand-in for the platform's com.talbero.xpscache.XpscacheField, which is not in this tree. */
package com.talbero.xpscache;

public class XpscacheField {
}
