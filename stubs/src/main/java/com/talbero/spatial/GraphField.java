/* Stand-in for the platform's com.talbero.spatial.GraphField, which is not in this tree. */
package com.talbero.spatial;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/** Field ids of the graph, vertex and path entities; each id names the getter of its entity (or a dotted path of getters). */
public class GraphField {

    public static final MetafieldId GRE_DIRECT_DISTANCE_M = MetafieldIdFactory.valueOf("greDirectDistanceM");
    public static final MetafieldId GRE_FROM_VERTEX = MetafieldIdFactory.valueOf("greFromVertex");
    public static final MetafieldId GRE_GKEY = MetafieldIdFactory.valueOf("greGkey");
    public static final MetafieldId GRE_LIFE_CYCLE_STATE = MetafieldIdFactory.valueOf("greLifeCycleState");
    public static final MetafieldId GRE_OWNING_GRAPH = MetafieldIdFactory.valueOf("greOwningGraph");
    public static final MetafieldId GRE_PATH_SPACE = MetafieldIdFactory.valueOf("grePathSpace");
    public static final MetafieldId GRE_TO_VERTEX = MetafieldIdFactory.valueOf("greToVertex");
    public static final MetafieldId GRG_LIFE_CYCLE_STATE = MetafieldIdFactory.valueOf("grgLifeCycleState");
    public static final MetafieldId GRG_NAME = MetafieldIdFactory.valueOf("grgName");
    public static final MetafieldId GRG_OWNING_BIN = MetafieldIdFactory.valueOf("grgOwningBin");
    public static final MetafieldId GRG_VERSION = MetafieldIdFactory.valueOf("grgVersion");
    public static final MetafieldId GRV_GKEY = MetafieldIdFactory.valueOf("grvGkey");
    public static final MetafieldId GRV_ID = MetafieldIdFactory.valueOf("grvId");
    public static final MetafieldId GRV_LIFE_CYCLE_STATE = MetafieldIdFactory.valueOf("grvLifeCycleState");
    public static final MetafieldId GRV_LOCATION = MetafieldIdFactory.valueOf("grvLocation");
    public static final MetafieldId GRV_OWNING_GRAPH = MetafieldIdFactory.valueOf("grvOwningGraph");

    private GraphField() {
    }
}
