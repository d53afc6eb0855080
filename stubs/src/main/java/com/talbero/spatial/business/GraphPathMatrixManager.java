/* Stand-in for the platform's implementation of IGraphPathMatrixManager (bean graphPathMatrixManager). */
package com.talbero.spatial.business;

import com.talbero.spatial.business.api.IGraphPathMatrix;
import com.talbero.spatial.business.api.IGraphPathMatrixManager;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.graph.Graph;

import java.util.concurrent.ConcurrentHashMap;

/** Caches one path matrix per (model, graph name) until the graph is dropped. */
public class GraphPathMatrixManager implements IGraphPathMatrixManager {

    private final ConcurrentHashMap<String, IGraphPathMatrix> _matrices = new ConcurrentHashMap<String, IGraphPathMatrix>();

    @Override
    public IGraphPathMatrix getGraphPathMatrix(AbstractBin inBinModel, String inGraphName) {
        String key = key(inBinModel, inGraphName);
        IGraphPathMatrix matrix = _matrices.get(key);
        if (matrix == null) {
            Graph graph = Graph.findGraphFromOwningBinAndName(inBinModel, inGraphName);
            if (graph == null) {
                return null;
            }
            matrix = new GraphPathMatrix(graph);
            _matrices.put(key, matrix);
        }
        return matrix;
    }

    @Override
    public void dropGraph(AbstractBin inBinModel, String inGraphName) {
        _matrices.remove(key(inBinModel, inGraphName));
    }

    @Override
    public boolean graphInCache(AbstractBin inBinModel, String inGraphName) {
        return _matrices.containsKey(key(inBinModel, inGraphName));
    }

    private static String key(AbstractBin inBinModel, String inGraphName) {
        return (inBinModel == null ? null : inBinModel.getAbnGkey()) + "/" + inGraphName;
    }
}
