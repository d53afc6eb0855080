/* Stand-in for the platform's com.talbero.spatial.BlockField, which is not in this tree. */
package com.talbero.spatial;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/** Field ids of the block, section and stack bins; each id names the getter of its entity (or a dotted path of getters). */
public class BlockField {

    public static final MetafieldId ABL_CONV_ID_ROW_ALT = MetafieldIdFactory.valueOf("ablConvIdRowAlt");
    public static final MetafieldId ABL_CONV_ID_ROW_STD = MetafieldIdFactory.valueOf("ablConvIdRowStd");
    public static final MetafieldId ABL_CONV_ID_TIER = MetafieldIdFactory.valueOf("ablConvIdTier");
    public static final MetafieldId ASN_COL_TABLE_OFFSET = MetafieldIdFactory.valueOf("asnColTableOffset");
    public static final MetafieldId ASN_CONV_ID_COL = MetafieldIdFactory.valueOf("asnConvIdCol");
    public static final MetafieldId ASN_ROW_INDEX = MetafieldIdFactory.valueOf("asnRowIndex");
    public static final MetafieldId ASN_ROW_PAIRED_FROM = MetafieldIdFactory.valueOf("asnRowPairedFrom");
    public static final MetafieldId ASN_ROW_PAIRED_INTO = MetafieldIdFactory.valueOf("asnRowPairedInto");
    public static final MetafieldId AST_COL_INDEX = MetafieldIdFactory.valueOf("astColIndex");

    private BlockField() {
    }
}
