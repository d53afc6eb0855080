/* Stand-in for the platform's com.talbero.xpscache.XpscacheField, which is not in this tree. */
package com.talbero.xpscache;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/** Fields of the XPS cached object entity. */
public interface XpscacheField {
    MetafieldId XPSOBJ_ACTION = MetafieldIdFactory.valueOf("xpsobjAction");
    MetafieldId XPSOBJ_CHANGED = MetafieldIdFactory.valueOf("xpsobjChanged");
    MetafieldId XPSOBJ_CREATED = MetafieldIdFactory.valueOf("xpsobjCreated");
    MetafieldId XPSOBJ_N4_GKEY = MetafieldIdFactory.valueOf("xpsobjN4Gkey");
    MetafieldId XPSOBJ_XPS_PKEY = MetafieldIdFactory.valueOf("xpsobjXpsPkey");
    MetafieldId XPSOBJ_XPS_TABLE_ID = MetafieldIdFactory.valueOf("xpsobjXpsTableId");
    MetafieldId XPSOBJ_YARD_GKEY = MetafieldIdFactory.valueOf("xpsobjYardGkey");
}
