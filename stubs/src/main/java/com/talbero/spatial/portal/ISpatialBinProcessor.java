/* Stand-in for the platform's com.talbero.spatial.portal.ISpatialBinProcessor, which is not in this tree. */
package com.talbero.spatial.portal;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;

/** Batch work on the bins of a model (bean spatialBinProcessor). */
public interface ISpatialBinProcessor {

    /** Repairs the invalid polygons of the descendants of the bin; returns how many were invalid. */
    int countAndFixAllInvalidBinPolygonsInDescendants(UserContext inUserContext, MessageCollector inMessageCollector, Long inBinGkey);
}
