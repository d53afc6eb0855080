/* Stand-in for the platform's com.talbero.spatial.business.api.BlockCompoundField, which is not in this tree. */
package com.talbero.spatial.business.api;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/** Field ids of the block bins, following references; each id names the getter of its entity (or a dotted path of getters). */
public class BlockCompoundField {

    public static final MetafieldId AST_ROW_INDEX = MetafieldIdFactory.valueOf("abnParentBin.asnRowIndex");
    public static final MetafieldId AST_SCT_NAME = MetafieldIdFactory.valueOf("abnParentBin.abnName");

    private BlockCompoundField() {
    }
}
