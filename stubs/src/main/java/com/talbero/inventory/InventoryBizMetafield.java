/* Stand-in for the platform's com.talbero.inventory.InventoryBizMetafield, which is not in this tree. */
package com.talbero.inventory;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/** Business-layer (derived) fields of unit facility visits, filled in by callers rather than read from an entity. */
public interface InventoryBizMetafield {
    MetafieldId UFV_LAST_WI_GKEY = MetafieldIdFactory.valueOf("ufvLastWiGkey");
    MetafieldId UFV_NEXT_WI_GKEY = MetafieldIdFactory.valueOf("ufvNextWiGkey");
    MetafieldId UFV_NON_COMPLETE_WI_GKEY_LIST = MetafieldIdFactory.valueOf("ufvNonCompleteWiGkeyList");
}
