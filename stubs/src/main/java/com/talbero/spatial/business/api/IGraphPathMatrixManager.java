/* Stand-in for the platform's com.talbero.spatial.business.api.IGraphPathMatrixManager, which is not in this tree. */
package com.talbero.spatial.business.api;

import com.talbero.spatial.business.model.AbstractBin;

/** Keeps the path matrices of the graphs of bin models (bean graphPathMatrixManager). */
public interface IGraphPathMatrixManager {

    /** The matrix of the named graph of the model, built when not cached; null when there is no such graph. */
    IGraphPathMatrix getGraphPathMatrix(AbstractBin inBinModel, String inGraphName);

    void dropGraph(AbstractBin inBinModel, String inGraphName);

    boolean graphInCache(AbstractBin inBinModel, String inGraphName);
}
