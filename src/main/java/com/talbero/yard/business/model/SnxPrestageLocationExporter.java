/*
 * Exports prestage locations, which have no name of their own. Each row carries the block's name,
 * the block's parent bin name as yard-model-code, the display rectangle, the prestage group's name
 * and the name of that group's track plan. The attribute names match those the location importer
 * reads, so an exported element carries every reference that importer resolves.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.business.snx.AbstractSnxXmlExporter;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.api.BinCompoundField;
import com.talbero.yard.YardField;

import org.jdom.Element;

/**
 * Class will export all prestage location object.
 */
public class SnxPrestageLocationExporter extends AbstractSnxXmlExporter implements SnxPrestageLocationBase {

    public SnxPrestageLocationExporter() {
        super(null, null);
    }

    @Override
    protected DomainQuery createScalarQuery() {
        DomainQuery dq = QueryUtils.createDomainQuery("PrestageLocation")
                .addDqField(BLOCK_NAME)
                .addDqField(YARD_MODEL_CODE)
                .addDqField(YardField.PSL_DISPLAY_RECTANGLE)
                .addDqField(PRESTAGE_GROUP_NAME)
                .addDqField(TRACK_PLAN);
        return dq;
    }

    @Override
    protected Element createOneEntityElement() {
        Element pslEl = createElement(E_PRESTAGE_LOCATION);
        setAttributeFromField(pslEl,A_BLOCK,BLOCK_NAME);
        setAttributeFromField(pslEl,"yard-model-code",YARD_MODEL_CODE);
        setAttributeFromField(pslEl,A_DISPLAY_RECTANGLE,YardField.PSL_DISPLAY_RECTANGLE);
        setAttributeFromField(pslEl,A_PRESTAGE_GROUP_NAME,PRESTAGE_GROUP_NAME);
        setAttributeFromField(pslEl,A_TRACK_PLAN_NAME,TRACK_PLAN);
        return pslEl;
    }

    @Override
    protected MetafieldId getLifeCycleStateField() {
        return YardField.PSL_LIFE_CYCLE_STATE;
    }

    private static final MetafieldId BLOCK_NAME = MetafieldIdFactory.getCompoundMetafieldId(YardField.PSL_BLOCK, BinField.ABN_NAME);
    private static final MetafieldId PRESTAGE_GROUP_NAME = MetafieldIdFactory.getCompoundMetafieldId(YardField.PSL_PRESTAGE_GROUP, YardField.PSG_NAME);
    /**
     * Nested compound path of two hops: from the location to its prestage group, then from the
     * group to its track plan, then to that plan's name.
     */
    private static final MetafieldId TRACK_PLAN = MetafieldIdFactory.getCompoundMetafieldId(YardField.PSL_PRESTAGE_GROUP, MetafieldIdFactory.getCompoundMetafieldId(YardField.PSG_TRACK_PLAN, BinField.ABN_NAME));
    /**
     * Taken from the block, not the group; the importer uses this single code to find both the
     * track plan and the block.
     */
    private static final MetafieldId YARD_MODEL_CODE = MetafieldIdFactory.getCompoundMetafieldId(YardField.PSL_BLOCK, BinCompoundField.ABN_PARENT_BIN_NAME);
}
