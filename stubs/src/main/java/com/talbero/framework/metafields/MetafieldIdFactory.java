/* Stand-in for the platform's com.talbero.framework.metafields.MetafieldIdFactory, which is not in this tree. */
package com.talbero.framework.metafields;

public class MetafieldIdFactory {
}
