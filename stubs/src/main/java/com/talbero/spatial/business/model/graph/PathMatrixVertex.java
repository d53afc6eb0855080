/* Stand-in for the platform's com.talbero.spatial.business.model.graph.PathMatrixVertex, which is not in this tree. */
package com.talbero.spatial.business.model.graph;

/** A vertex of a graph together with its index in a path matrix. */
public class PathMatrixVertex {

    private final GraphVertex _graphVertex;
    private final int _matrixVertexIndex;

    public PathMatrixVertex(GraphVertex inGraphVertex, int inMatrixVertexIndex) {
        _graphVertex = inGraphVertex;
        _matrixVertexIndex = inMatrixVertexIndex;
    }

    public GraphVertex getGraphVertex() {
        return _graphVertex;
    }

    public int getMatrixVertexIndex() {
        return _matrixVertexIndex;
    }
}
