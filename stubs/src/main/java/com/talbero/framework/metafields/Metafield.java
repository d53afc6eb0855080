/* Stand-in for the platform's com.talbero.framework.metafields.Metafield, which is not in this tree. */
package com.talbero.framework.metafields;

public class Metafield {
}
