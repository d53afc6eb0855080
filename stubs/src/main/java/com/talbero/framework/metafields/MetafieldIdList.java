/* Stand-in for the platform's com.talbero.framework.metafields.MetafieldIdList, which is not in this tree. */
package com.talbero.framework.metafields;

public class MetafieldIdList {
}
