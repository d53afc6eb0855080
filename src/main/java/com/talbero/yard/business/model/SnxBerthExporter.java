/*
 * Supplies the berth part of bin export: the element name, the entity name, the extra fields added
 * to the query, and the attributes appended to each bin element. Each attribute set in
 * appendBinSubClassAttributes reads a field added in addBinSubClassFieldsToDq, so the two lists
 * must change together.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.business.snx.AbstractBinExporter;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.spatial.BinField;
import com.talbero.yard.YardField;

import org.jdom.Element;

/**
 * Exporter for the SNX entity Berth.
 */
public class SnxBerthExporter extends AbstractBinExporter implements SnxBerthBase
{
    protected String getBinElementName() {return E_BERTH;}

    /**
     * The paired berth is selected as its name through PAIRED_BERTH_CODE, not as a reference.
     */
    protected void addBinSubClassFieldsToDq(DomainQuery inDq)
    {
        inDq
        .addDqField(YardField.BTH1_D_SEQUENCE)
        .addDqField(YardField.BTH_DYNAMIC_TRAFFIC_MODE)
        .addDqField(YardField.BTH_FACING_DIRECTION_DEG)
        .addDqField(YardField.BTH_METER_MARK_CM)
        .addDqField(PAIRED_BERTH_CODE)
        .addDqField(YardField.BTH_SHOW_CONFLICTS)
                ;
    }

    protected String getBinEntityName() { return "Berth"; }

    protected void appendBinSubClassAttributes(Element inBinElement)
    {
        // Attribute names come from SnxBerthBase, the same constants the importer reads.
        setAttributeFromField(inBinElement, A_BTH_1D_SEQUENCE, YardField.BTH1_D_SEQUENCE);
        setAttributeFromField(inBinElement,A_BTH_DYNAMIC_TRAFFIC_MODE, YardField.BTH_DYNAMIC_TRAFFIC_MODE);
        setAttributeFromField(inBinElement,A_BTH_FACING_DIRECTION_DEG, YardField.BTH_FACING_DIRECTION_DEG);
        setAttributeFromField(inBinElement,A_BTH_METER_MARK_CM, YardField.BTH_METER_MARK_CM);
        setAttributeFromField(inBinElement,A_BTH_PAIRED_BERTH, PAIRED_BERTH_CODE);
        setAttributeFromField(inBinElement,A_BTH_SHOW_CONFLICTS, YardField.BTH_SHOW_CONFLICTS);
    }

    /**
     * Follows the paired berth reference to its bin name, which the importer then looks up by name
     * within the yard model.
     */
    private static final MetafieldId PAIRED_BERTH_CODE = MetafieldIdFactory.getCompoundMetafieldId(YardField.BTH_PAIRED_BERTH, BinField.ABN_NAME);

}
