/* Stand-in for the platform's implementation of IGraphPathMatrix. */
package com.talbero.spatial.business;

import com.talbero.spatial.business.api.IGraphPathMatrix;
import com.talbero.spatial.business.model.graph.Graph;
import com.talbero.spatial.business.model.graph.GraphPath;
import com.talbero.spatial.business.model.graph.GraphVertex;
import com.talbero.spatial.business.model.graph.PathMatrixVertex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * Path matrix of a graph, read once from the store: vertices indexed by position, paths as weighted arcs
 * (their distance in meters), shortest distances computed per start vertex (Dijkstra) when first asked.
 */
public class GraphPathMatrix implements IGraphPathMatrix {

    private final List<PathMatrixVertex> _vertices = new ArrayList<PathMatrixVertex>();
    private final Map<Long, PathMatrixVertex> _byVertexGkey = new HashMap<Long, PathMatrixVertex>();
    private final List<List<double[]>> _arcs = new ArrayList<List<double[]>>();
    private final Map<Integer, double[]> _netDistances = new HashMap<Integer, double[]>();
    /** The direct distance (meters) each path was stored with, by its from and to vertex index. */
    private final Map<List<Integer>, Double> _pathDirectDistances = new HashMap<List<Integer>, Double>();

    public GraphPathMatrix(Graph inGraph) {
        for (GraphVertex vertex : GraphVertex.findGraphVerticesForGraph(inGraph)) {
            PathMatrixVertex pmv = new PathMatrixVertex(vertex, _vertices.size());
            _vertices.add(pmv);
            _byVertexGkey.put(vertex.getGrvGkey(), pmv);
            _arcs.add(new ArrayList<double[]>());
        }
        for (GraphPath path : GraphPath.findGraphPathsForGraph(inGraph)) {
            PathMatrixVertex from = path.getGreFromVertex() == null ? null : _byVertexGkey.get(path.getGreFromVertex().getGrvGkey());
            PathMatrixVertex to = path.getGreToVertex() == null ? null : _byVertexGkey.get(path.getGreToVertex().getGrvGkey());
            if (from != null && to != null) {
                Double length = path.getGreDirectDistanceM();
                if (length != null) {
                    _pathDirectDistances.put(Arrays.asList(from.getMatrixVertexIndex(), to.getMatrixVertexIndex()), length);
                }
                double weight = length != null ? length : getCachedDirectDistanceM(from.getGraphVertex(), to.getGraphVertex());
                _arcs.get(from.getMatrixVertexIndex()).add(new double[]{to.getMatrixVertexIndex(), weight});
            }
        }
    }

    @Override
    public List<PathMatrixVertex> getIndexedVertexArray() {
        return Collections.unmodifiableList(_vertices);
    }

    @Override
    public PathMatrixVertex getIndexVertexFromGraphVertex(GraphVertex inVertex) {
        return inVertex == null ? null : _byVertexGkey.get(inVertex.getGrvGkey());
    }

    @Override
    public Double getCachedDirectDistanceM(GraphVertex inFromVertex, GraphVertex inToVertex) {
        if (inFromVertex == null || inToVertex == null) {
            return null;
        }
        if (inFromVertex.getGrvLocation() == null || inToVertex.getGrvLocation() == null) {
            // a vertex without a location (a compiled yard file names its vertices only) has the direct distance its path was stored with
            PathMatrixVertex from = getIndexVertexFromGraphVertex(inFromVertex);
            PathMatrixVertex to = getIndexVertexFromGraphVertex(inToVertex);
            return from == null || to == null ? null : _pathDirectDistances.get(Arrays.asList(from.getMatrixVertexIndex(), to.getMatrixVertexIndex()));
        }
        // vertex locations are in centimeters
        return inFromVertex.getGrvLocation().distance(inToVertex.getGrvLocation()) / 100.0;
    }

    @Override
    public synchronized double getNetDistanceM(GraphVertex inFromVertex, GraphVertex inToVertex) {
        PathMatrixVertex from = getIndexVertexFromGraphVertex(inFromVertex);
        PathMatrixVertex to = getIndexVertexFromGraphVertex(inToVertex);
        if (from == null || to == null) {
            return UNREACHABLE_DISTANCE_M;
        }
        double[] row = _netDistances.get(from.getMatrixVertexIndex());
        if (row == null) {
            row = shortestDistancesFrom(from.getMatrixVertexIndex());
            _netDistances.put(from.getMatrixVertexIndex(), row);
        }
        return row[to.getMatrixVertexIndex()];
    }

    private double[] shortestDistancesFrom(int inStart) {
        double[] dist = new double[_vertices.size()];
        Arrays.fill(dist, UNREACHABLE_DISTANCE_M);
        dist[inStart] = 0.0;
        PriorityQueue<double[]> queue = new PriorityQueue<double[]>(11, (a, b) -> Double.compare(a[1], b[1]));
        queue.add(new double[]{inStart, 0.0});
        while (!queue.isEmpty()) {
            double[] head = queue.poll();
            int vertex = (int) head[0];
            if (head[1] > dist[vertex]) {
                continue;
            }
            for (double[] arc : _arcs.get(vertex)) {
                int next = (int) arc[0];
                double candidate = dist[vertex] + arc[1];
                if (candidate < dist[next]) {
                    dist[next] = candidate;
                    queue.add(new double[]{next, candidate});
                }
            }
        }
        return dist;
    }
}
