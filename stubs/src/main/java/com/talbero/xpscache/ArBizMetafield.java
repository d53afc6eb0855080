/* Stand-in for the platform's com.talbero.xpscache.ArBizMetafield, which is not in this tree. */
package com.talbero.xpscache;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/** Allocation range fields as shown on forms. */
public interface ArBizMetafield {
    MetafieldId ED_STRATEGY = MetafieldIdFactory.valueOf("arEDStrategy");
    MetafieldId ORD_FIRST_COLUMN = MetafieldIdFactory.valueOf("arOrdFirstColumn");
    MetafieldId ORD_FIRST_ROW = MetafieldIdFactory.valueOf("arOrdFirstRow");
    MetafieldId ORD_LAST_COLUMN = MetafieldIdFactory.valueOf("arOrdLastColumn");
    MetafieldId ORD_LAST_ROW = MetafieldIdFactory.valueOf("arOrdLastRow");
    MetafieldId SEL_BLOCK = MetafieldIdFactory.valueOf("arSelBlock");
}
