package com.talbero.yard.business.model;

import com.talbero.argo.business.snx.AbstractBinExporter;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.api.BinCompoundField;
import com.talbero.yard.YardField;

import org.jdom.Element;

/**
 * Exports track spots together with their track plan and yard model names, which the importer
 * needs to find the spot's parents.
 */
public class SnxTrackSpotExporter extends AbstractBinExporter implements SnxTrackSpotBase {

    protected String getBinElementName() {
        return E_TRACK_SPOT;
    }

    /**
     * Add the track spot fields to the query.
     *
     * @param inDq - DomainQuery for this particular entity type
     */
    @Override
    protected void addBinSubClassFieldsToDq(DomainQuery inDq) {
        // Keep these four fields in step with appendBinSubClassAttributes, which writes the same
        // four.
        inDq.addDqField(YardField.TPS_DISPLAY_BOUNDARY)
                .addDqField(YardField.TPS_INDEX_WITHIN_TRACK)
                .addDqField(TRACK_PLAN_NAME)
                .addDqField(YARD_MODEL_CODE);
    }

    /**
     * Return the simple entity name used for the root table in DomainQuery.
     *
     * @return - String form of the unqualified entity name.
     */
    @Override
    protected String getBinEntityName() {
        return "TrackSpot";
    }

    /**
     * Append the track spot attributes to the bin element.
     *
     * @param inBinElement - XML JDOM element used for the bin.
     */
    @Override
    protected void appendBinSubClassAttributes(Element inBinElement) {
        setAttributeFromField(inBinElement, A_TPS_DISPLAY_BOUNDARY, YardField.TPS_DISPLAY_BOUNDARY);
        setAttributeFromField(inBinElement, A_TPS_INDEX_WITHIN_TRACK, YardField.TPS_INDEX_WITHIN_TRACK);
        setAttributeFromField(inBinElement, A_TPS_TRACK_PLAN_NAME, TRACK_PLAN_NAME);


        setAttributeFromField(inBinElement, A_YARD_MODEL_CODE, YARD_MODEL_CODE);
    }

    /**
     * A spot sits in a rail track inside a track plan inside a yard model, so the grandparent bin
     * is the plan and the great-grandparent is the yard model.
     */
    private static final MetafieldId TRACK_PLAN_NAME = BinCompoundField.ABN_GRANDPARENT_BIN_NAME;
    private static final MetafieldId YARD_MODEL_CODE = MetafieldIdFactory.getCompoundMetafieldId(BinCompoundField.ABN_GREAT_GRANDPARENT_BIN, BinField.ABN_NAME);
}
