/* Stand-in for the platform's com.talbero.spatial.business.model.graph.PathMatrixVertex, which is not in this tree. */
package com.talbero.spatial.business.model.graph;

public class PathMatrixVertex {
}
