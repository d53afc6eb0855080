/* Stand-in for the platform's com.talbero.spatial.SpatialPropertyKeys, which is not in this tree. */
package com.talbero.spatial;

import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

/** Message keys of the spatial model. */
public class SpatialPropertyKeys {

    public static final PropertyKey DUPLICATE_VERTEX_FOR_YARD_MODEL = PropertyKeyFactory.keyWithFormat("DUPLICATE_VERTEX_FOR_YARD_MODEL",
            "Vertex ''{0}'' already exists in the yard model");

    private SpatialPropertyKeys() {
    }
}
