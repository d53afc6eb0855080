/* Stand-in for the platform's com.talbero.spatial.util.EncompassingRectangle, which is not in this tree. */
package com.talbero.spatial.util;

public class EncompassingRectangle {
}
