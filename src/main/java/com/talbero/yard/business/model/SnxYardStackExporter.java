/*
 * Exports yard stacks as "yard-stack" elements on top of the container-stack exporter. The query
 * gains three compound fields, and the element gains matching attributes. These are the
 * great-grandparent bin's name as the model code, the grandparent's name as the block, and the
 * parent section's row index. They are the keys the importer uses to find the section again.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.business.snx.AbstractCtrStackExporter;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.spatial.BinField;
import com.talbero.spatial.BlockField;
import com.talbero.spatial.business.api.BinCompoundField;

import org.jdom.Element;

public class SnxYardStackExporter extends AbstractCtrStackExporter implements SnxYardStackBase {

    protected String getBinElementName() {
        return E_YARD_STACK;
    }

    /**
     * Each field added here is read back in appendBinSubClassAttributes, after the superclass's
     * own fields.
     */
    protected void addBinSubClassFieldsToDq(DomainQuery inDq) {
        super.addBinSubClassFieldsToDq(inDq);
        inDq.addDqField(YARD_MODEL_CODE);
        inDq.addDqField(YARD_BLOCK_CODE);
        inDq.addDqField(SN_ROW_INDEX);
    }

    protected String getBinEntityName() {
        return "YardStack";
    }

    protected void appendBinSubClassAttributes(Element inBinElement) {
        super.appendBinSubClassAttributes(inBinElement);
        setAttributeFromField(inBinElement, "yard-model-code", YARD_MODEL_CODE);
        setAttributeFromField(inBinElement, A_YARD_BLOCK_CODE, YARD_BLOCK_CODE);
        setAttributeFromField(inBinElement, A_SN_ROW_INDEX, SN_ROW_INDEX);
    }

    /**
     * The model sits three levels above a stack: stack, section, block, model.
     */
    private static final MetafieldId YARD_MODEL_CODE = MetafieldIdFactory.getCompoundMetafieldId(BinCompoundField.ABN_GREAT_GRANDPARENT_BIN, BinField.ABN_NAME);
    private static final MetafieldId YARD_BLOCK_CODE = BinCompoundField.ABN_GRANDPARENT_BIN_NAME;
    // Row index of the parent section
    private static final MetafieldId SN_ROW_INDEX = MetafieldIdFactory.getCompoundMetafieldId(BinField.ABN_PARENT_BIN, BlockField.ASN_ROW_INDEX);

}
