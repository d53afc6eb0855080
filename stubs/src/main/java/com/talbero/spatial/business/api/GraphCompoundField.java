/* Stand-in for the platform's com.talbero.spatial.business.api.GraphCompoundField, which is not in this tree. */
package com.talbero.spatial.business.api;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/** Field ids of the graph entities, following references; each id names the getter of its entity (or a dotted path of getters). */
public class GraphCompoundField {

    public static final MetafieldId GRE_DIRECT_DISTANCE_M = MetafieldIdFactory.valueOf("greDirectDistanceM");
    public static final MetafieldId GRE_GRAPH_OWNING_BIN = MetafieldIdFactory.valueOf("greOwningGraph.grgOwningBin");
    public static final MetafieldId GRV_GRAPH_OWNING_BIN = MetafieldIdFactory.valueOf("grvOwningGraph.grgOwningBin");

    private GraphCompoundField() {
    }
}
