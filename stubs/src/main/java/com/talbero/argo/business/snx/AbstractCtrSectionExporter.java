/* Stand-in for the platform's com.talbero.argo.business.snx.AbstractCtrSectionExporter, which is not in this tree. */
package com.talbero.argo.business.snx;

import com.talbero.argo.OverridesField;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.spatial.BinField;
import com.talbero.spatial.BlockField;

import org.jdom.Element;

/** Exporter of container sections: row pairing, column name table and allowed lengths, as the section importers read them. */
public abstract class AbstractCtrSectionExporter extends AbstractBinExporter implements SnxCntrSectionBase {
    private static final MetafieldId CONV_ID_COL_INDEX = MetafieldIdFactory.getCompoundMetafieldId(BlockField.ASN_CONV_ID_COL, BinField.BNT_TABLE_INDEX);

    @Override
    protected void addBinSubClassFieldsToDq(DomainQuery inDq) {
        inDq.addDqField(BlockField.ASN_ROW_PAIRED_INTO)
                .addDqField(BlockField.ASN_ROW_PAIRED_FROM)
                .addDqField(BlockField.ASN_COL_TABLE_OFFSET)
                .addDqField(BlockField.ASN_ROW_INDEX)
                .addDqField(CONV_ID_COL_INDEX)
                .addDqField(OverridesField.ACNSN_LENGTHS_ALLOWED);
    }

    @Override
    protected void appendBinSubClassAttributes(Element inBinElement) {
        setAttributeFromField(inBinElement, "row-paired-into", BlockField.ASN_ROW_PAIRED_INTO);
        setAttributeFromField(inBinElement, "row-paired-from", BlockField.ASN_ROW_PAIRED_FROM);
        setAttributeFromField(inBinElement, "col-table-offset", BlockField.ASN_COL_TABLE_OFFSET);
        setAttributeFromField(inBinElement, "row-index", BlockField.ASN_ROW_INDEX);
        setAttributeFromField(inBinElement, "conv-id-col", CONV_ID_COL_INDEX);
        setAttributeFromField(inBinElement, "lengths-allowed", OverridesField.ACNSN_LENGTHS_ALLOWED);
    }
}
