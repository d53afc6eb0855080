/* Stand-in for the platform's com.talbero.spatial.BlockField, which is not in this tree. */
package com.talbero.spatial;

public class BlockField {
}
