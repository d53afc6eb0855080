/* Stand-in for the platform's com.talbero.spatial.business.api.IGraphPathMatrix, which is not in this tree. */
package com.talbero.spatial.business.api;

import com.talbero.spatial.business.model.graph.GraphVertex;
import com.talbero.spatial.business.model.graph.PathMatrixVertex;

import java.util.List;

/** Distances between the vertices of a graph: straight-line and along its paths. */
public interface IGraphPathMatrix {

    /** Distance (meters) given to vertices that no path connects. */
    double UNREACHABLE_DISTANCE_M = 1E08;

    List<PathMatrixVertex> getIndexedVertexArray();

    PathMatrixVertex getIndexVertexFromGraphVertex(GraphVertex inVertex);

    /** Straight-line distance in meters between the two vertices. */
    Double getCachedDirectDistanceM(GraphVertex inFromVertex, GraphVertex inToVertex);

    /** Length in meters of the shortest way along the graph's paths, or UNREACHABLE_DISTANCE_M. */
    double getNetDistanceM(GraphVertex inFromVertex, GraphVertex inToVertex);
}
