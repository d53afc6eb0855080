/* Stand-in for the platform's com.talbero.spatial.BinField, which is not in this tree. */
package com.talbero.spatial;

public class BinField {
}
