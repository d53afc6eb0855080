/* Stand-in for the platform's com.talbero.spatial.web.SpatialGuiMetafield, which is not in this tree. */
package com.talbero.spatial.web;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/** Field ids of the bin coordinate details shown in forms; each id names the getter of its entity (or a dotted path of getters). */
public class SpatialGuiMetafield {

    public static final MetafieldId BCD_SEQUENCE = MetafieldIdFactory.valueOf("bcdSequence");

    private SpatialGuiMetafield() {
    }
}
