/*
 * Exports reefer monitor ranges to SNX XML. createScalarQuery builds a domain query over the
 * ReeferMonitorRange entity that fetches every value the element builder needs, and
 * createOneEntityElement then turns the current record into a reefer-monitor-range element. The
 * ordering attributes and the yard model code sit on that outer element. The block name and the
 * six first/last column, row and tier indexes go on a nested block-range child. The importer in
 * this package reads back this same layout, so attribute names and their placement must stay in
 * step with it.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.business.snx.AbstractSnxXmlExporter;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.spatial.business.api.BinCompoundField;
import com.talbero.yard.YardField;
import com.talbero.yard.business.api.YardCompoundField;

import org.jdom.Element;

public class SnxReeferMonitorRangeExporter extends AbstractSnxXmlExporter implements SnxReeferMonitorRangeBase {
    public SnxReeferMonitorRangeExporter(){
        super(null,null);
    }

    @Override
    protected DomainQuery createScalarQuery() {
        // Lists all 13 fields that createOneEntityElement writes as attributes, including the
        // block name and yard model code reached through compound paths, so adding an attribute
        // there means adding its field here too.
        final DomainQuery dq = QueryUtils.createDomainQuery("ReeferMonitorRange")
                .addDqField(YardCompoundField.RMR_BLOCK_NAME)
                .addDqField(YardField.RMR_COLUMN_ORDER)
                .addDqField(YardField.RMR_ENTRY_ORDER)
                .addDqField(YardField.RMR_ROW_ORDER)
                .addDqField(YardField.RMR_SORT_KEY)
                .addDqField(YardField.RMR_TIER_ORDER)
                .addDqField(FIRST_COLUMN_INDEX)
                .addDqField(FIRST_ROW_INDEX)
                .addDqField(FIRST_TIER_INDEX)
                .addDqField(LAST_COLUMN_INDEX)
                .addDqField(LAST_ROW_INDEX)
                .addDqField(LAST_TIER_INDEX)
                .addDqField(YARD_MODEL_CODE);
        return dq;
    }

    @Override
    protected Element createOneEntityElement() {
        Element rmrEl = createElement("reefer-monitor-range");

        setAttributeFromField(rmrEl, "column-order", YardField.RMR_COLUMN_ORDER);
        setAttributeFromField(rmrEl, "entry-order", YardField.RMR_ENTRY_ORDER);
        setAttributeFromField(rmrEl, "row-order", YardField.RMR_ROW_ORDER);
        setAttributeFromField(rmrEl, "sort-key", YardField.RMR_SORT_KEY);
        setAttributeFromField(rmrEl, "tier-order", YardField.RMR_TIER_ORDER);

        // The block-range child groups the block name and index bounds that, together with
        // entry-order, make up the record identifier the importer builds for each element.
        Element blockRangeEl = createElement("block-range");
        rmrEl.addContent(blockRangeEl);

        setAttributeFromField(blockRangeEl, "block", YardCompoundField.RMR_BLOCK_NAME);
        // yard-model-code is written on the outer element, not on block-range; the importer reads
        // it from there to resolve the yard bin model before it looks up the block by name.
        setAttributeFromField(rmrEl, "yard-model-code", YARD_MODEL_CODE);

        setAttributeFromField(blockRangeEl, "first-column-index", FIRST_COLUMN_INDEX);
        setAttributeFromField(blockRangeEl, "first-row-index", FIRST_ROW_INDEX);
        setAttributeFromField(blockRangeEl, "first-tier-index", FIRST_TIER_INDEX);
        setAttributeFromField(blockRangeEl, "last-column-index", LAST_COLUMN_INDEX);
        setAttributeFromField(blockRangeEl, "last-row-index", LAST_ROW_INDEX);
        setAttributeFromField(blockRangeEl, "last-tier-index", LAST_TIER_INDEX);
        return rmrEl;
    }

    /**
     * Short aliases for the block-range bound fields, shared by the query and the element builder
     * so both use the same metafield ids.
     */
    private static final MetafieldId FIRST_COLUMN_INDEX = YardCompoundField.RMR_BLOCK_FIRST_COLUMN_INDEX;
    private static final MetafieldId FIRST_ROW_INDEX = YardCompoundField.RMR_BLOCK_FIRST_ROW_INDEX;
    private static final MetafieldId FIRST_TIER_INDEX = YardCompoundField.RMR_BLOCK_FIRST_TIER_INDEX;
    private static final MetafieldId LAST_COLUMN_INDEX = YardCompoundField.RMR_BLOCK_LAST_COLUMN_INDEX;
    private static final MetafieldId LAST_ROW_INDEX = YardCompoundField.RMR_BLOCK_LAST_ROW_INDEX;
    private static final MetafieldId LAST_TIER_INDEX = YardCompoundField.RMR_BLOCK_LAST_TIER_INDEX;

    // Yard model code, reached through the block's parent bin
    private static final MetafieldId YARD_MODEL_CODE = MetafieldIdFactory.getCompoundMetafieldId(YardCompoundField.RMR_BLOCK, BinCompoundField.ABN_PARENT_BIN_NAME);

}
