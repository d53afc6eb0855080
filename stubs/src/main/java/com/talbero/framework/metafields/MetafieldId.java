/* Stand-in for the platform's com.talbero.framework.metafields.MetafieldId, which is not in this tree. */
package com.talbero.framework.metafields;

public class MetafieldId {
}
