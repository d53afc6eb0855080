/*
 * Exports adjacent block locations as adjacent-block-location XML elements. createScalarQuery
 * selects the block sequence, relative angle and offsets, plus the names of the block, the
 * adjacent block and the yard model reached through compound fields. createOneEntityElement copies
 * each of those selected fields into one attribute, so the two methods must name the same fields.
 * getLifeCycleStateField names the life-cycle field of this entity.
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
 * Exporter for the SNX entity AdjacentBlockLocation.
 */
public class SnxAdjacentBlockLocationExporter extends AbstractSnxXmlExporter implements SnxAdjacentBlockLocationBase
{
    public SnxAdjacentBlockLocationExporter()
    {
        super(null, null);
    }

    protected DomainQuery createScalarQuery()
    {
        // Any field read in createOneEntityElement has to be added here as well.
        DomainQuery dq = QueryUtils.createDomainQuery("AdjacentBlockLocation")
                    .addDqField(YardField.AJL_BLOCK_SEQUENCE)
                    .addDqField(YardField.AJL_RELATIVE_ANGLE_DEG)
                    .addDqField(YardField.AJL_RELATIVE_X_CM)
                    .addDqField(YardField.AJL_RELATIVE_Y_CM)
                    .addDqField(BLOCK_CODE)
                    .addDqField(ADJACENT_BLOCK_CODE)
                    .addDqField(YARD_MODEL_CODE);
        return dq;
    }

    protected Element createOneEntityElement()
    {
        Element ajlEl = createElement(E_ADJACENT_BLOCK_LOCATION);
        setAttributeFromField(ajlEl, A_BLOCK_SEQUENCE, YardField.AJL_BLOCK_SEQUENCE);
        setAttributeFromField(ajlEl, A_RELATIVE_ANGLE_DEG, YardField.AJL_RELATIVE_ANGLE_DEG);
        setAttributeFromField(ajlEl, A_RELATIVE_X_CM, YardField.AJL_RELATIVE_X_CM);
        setAttributeFromField(ajlEl, A_RELATIVE_Y_CM, YardField.AJL_RELATIVE_Y_CM);
        setAttributeFromField(ajlEl, A_BLOCK, BLOCK_CODE);
        setAttributeFromField(ajlEl, A_ADJACENT_BLOCK, ADJACENT_BLOCK_CODE);
        // The attribute name is a literal rather than a constant of the base interface; the
        // importer reads the same literal.
        setAttributeFromField(ajlEl, "yard-model-code", YARD_MODEL_CODE);
        return ajlEl;
    }

    protected MetafieldId getLifeCycleStateField()
    {
        return YardField.AJL_LIFE_CYCLE_STATE;
    }

    /**
     * Resolves the block reference to its bin name, so the XML carries readable codes instead of
     * gkeys.
     */
    private static MetafieldId BLOCK_CODE = MetafieldIdFactory.getCompoundMetafieldId(YardField.AJL_BLOCK, BinField.ABN_NAME);
    private static MetafieldId ADJACENT_BLOCK_CODE = MetafieldIdFactory.getCompoundMetafieldId(YardField.AJL_ADJACENT_BLOCK, BinField.ABN_NAME);
    /**
     * The yard model code is taken from the parent of the adjacent block, not of the block; the
     * importer uses it to find both blocks.
     */
    private static MetafieldId YARD_MODEL_CODE = MetafieldIdFactory.getCompoundMetafieldId(YardField.AJL_ADJACENT_BLOCK, BinCompoundField.ABN_PARENT_BIN_NAME);

}
