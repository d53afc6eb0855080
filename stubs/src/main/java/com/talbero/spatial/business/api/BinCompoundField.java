/* Stand-in for the platform's com.talbero.spatial.business.api.BinCompoundField, which is not in this tree. */
package com.talbero.spatial.business.api;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/** Field ids of the bins, following references; each id names the getter of its entity (or a dotted path of getters). */
public class BinCompoundField {

    public static final MetafieldId ABN_BIN_TYPE_ID = MetafieldIdFactory.valueOf("abnBinType.btpId");
    public static final MetafieldId ABN_CONTEXT = MetafieldIdFactory.valueOf("abnBinType.btpBinContext");
    public static final MetafieldId ABN_GRANDPARENT_BIN = MetafieldIdFactory.valueOf("abnParentBin.abnParentBin");
    public static final MetafieldId ABN_GRANDPARENT_BIN_GKEY = MetafieldIdFactory.valueOf("abnParentBin.abnParentBin.abnGkey");
    public static final MetafieldId ABN_GRANDPARENT_BIN_NAME = MetafieldIdFactory.valueOf("abnParentBin.abnParentBin.abnName");
    public static final MetafieldId ABN_GREAT_GRANDPARENT_BIN = MetafieldIdFactory.valueOf("abnParentBin.abnParentBin.abnParentBin");
    public static final MetafieldId ABN_GREAT_GRANDPARENT_BIN_GKEY = MetafieldIdFactory.valueOf("abnParentBin.abnParentBin.abnParentBin.abnGkey");
    public static final MetafieldId ABN_PARENT_BIN_GKEY = MetafieldIdFactory.valueOf("abnParentBin.abnGkey");
    public static final MetafieldId ABN_PARENT_BIN_NAME = MetafieldIdFactory.valueOf("abnParentBin.abnName");

    private BinCompoundField() {
    }
}
