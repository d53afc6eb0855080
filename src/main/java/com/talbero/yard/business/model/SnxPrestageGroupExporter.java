/*
 * Exports prestage groups. The query selects each group's name, its track plan's name and that
 * track plan's parent bin name. createOneEntityElement writes them as the name, track-plan-name
 * and yard-model-code attributes of a prestage-group element.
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
 * Class will export all prestage group object.
 */
public class SnxPrestageGroupExporter extends AbstractSnxXmlExporter implements SnxPrestageGroupBase {

    public SnxPrestageGroupExporter() {
        super(null, null);
    }

    @Override
    protected DomainQuery createScalarQuery() {
        // The yard-model-code value is the track plan's parent bin name, which the importer uses
        // to find the yard model before it looks up the track plan by name.
        DomainQuery dq = QueryUtils.createDomainQuery("PrestageGroup")
                .addDqField(YardField.PSG_NAME)
                .addDqField(TRACK_PLAN_NAME)
                .addDqField(YARD_MODEL_CODE);
        return dq;
    }

    @Override
    protected Element createOneEntityElement() {
        Element psgEl = createElement(E_PRESTAGE_GROUP);
        setAttributeFromField(psgEl, A_NAME, YardField.PSG_NAME);
        setAttributeFromField(psgEl,A_TRACK_PLAN_NAME,TRACK_PLAN_NAME);
        setAttributeFromField(psgEl,"yard-model-code",YARD_MODEL_CODE);
        return psgEl;
    }

    @Override
    protected MetafieldId getLifeCycleStateField() {
        return YardField.PSG_LIFE_CYCLE_STATE;
    }

    /**
     * Compound path from the group to its track plan, then to that plan's name.
     */
    private static final MetafieldId TRACK_PLAN_NAME = MetafieldIdFactory.getCompoundMetafieldId(YardField.PSG_TRACK_PLAN, BinField.ABN_NAME);
    private static final MetafieldId YARD_MODEL_CODE = MetafieldIdFactory.getCompoundMetafieldId(YardField.PSG_TRACK_PLAN, BinCompoundField.ABN_PARENT_BIN_NAME);
}
