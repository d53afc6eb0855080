/* Stand-in for the platform's com.talbero.spatial.GraphField, which is not in this tree. */
package com.talbero.spatial;

public class GraphField {
}
