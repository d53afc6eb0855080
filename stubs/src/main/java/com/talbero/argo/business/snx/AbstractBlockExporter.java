/* Stand-in for the platform's com.talbero.argo.business.snx.AbstractBlockExporter, which is not in this tree. */
package com.talbero.argo.business.snx;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.spatial.BinField;
import com.talbero.spatial.BlockField;

import org.jdom.Element;

/** Exporter of blocks: adds the row and tier name-table references the block importer reads. */
public abstract class AbstractBlockExporter extends AbstractBinExporter implements SnxBlockBase {
    private static final MetafieldId ROW_STD_INDEX = MetafieldIdFactory.getCompoundMetafieldId(BlockField.ABL_CONV_ID_ROW_STD, BinField.BNT_TABLE_INDEX);
    private static final MetafieldId ROW_ALT_INDEX = MetafieldIdFactory.getCompoundMetafieldId(BlockField.ABL_CONV_ID_ROW_ALT, BinField.BNT_TABLE_INDEX);
    private static final MetafieldId TIER_INDEX = MetafieldIdFactory.getCompoundMetafieldId(BlockField.ABL_CONV_ID_TIER, BinField.BNT_TABLE_INDEX);

    @Override
    protected void addBinSubClassFieldsToDq(DomainQuery inDq) {
        inDq.addDqField(ROW_STD_INDEX).addDqField(ROW_ALT_INDEX).addDqField(TIER_INDEX);
    }

    @Override
    protected void appendBinSubClassAttributes(Element inBinElement) {
        setAttributeFromField(inBinElement, "conv-id-row-std", ROW_STD_INDEX);
        setAttributeFromField(inBinElement, "conv-id-row-alt", ROW_ALT_INDEX);
        setAttributeFromField(inBinElement, "conv-id-tier", TIER_INDEX);
    }
}
