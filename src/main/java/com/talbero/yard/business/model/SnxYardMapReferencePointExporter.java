/*
 * Exports yard map reference points, one yard-map-reference-point element per query row. Each
 * element carries the owning bin model's name as yard-model-code, followed by the map and spatial
 * x/y coordinates. The life-cycle-state field is passed to the base class through
 * getLifeCycleStateField.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.business.snx.AbstractSnxXmlExporter;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.spatial.BinField;
import com.talbero.yard.YardField;

import org.jdom.Element;

public class SnxYardMapReferencePointExporter extends AbstractSnxXmlExporter implements SnxYardMapReferencePointBase {

    public SnxYardMapReferencePointExporter() {
        super(null, null);
    }

    protected DomainQuery createScalarQuery() {
        // Every field written in createOneEntityElement is listed here, including the compound
        // model name.
        DomainQuery dq =
                QueryUtils.createDomainQuery("YardMapReferencePoint")
                        .addDqField(YARD_MODEL_NAME)
                        .addDqField(YardField.YMRP_MAP_X_COORD)
                        .addDqField(YardField.YMRP_MAP_Y_COORD)
                        .addDqField(YardField.YMRP_SPATIAL_X_COORD)
                        .addDqField(YardField.YMRP_SPATIAL_Y_COORD);

        return dq;
    }

    protected Element createOneEntityElement() {
        Element e = createElement(E_YARD_MAP_REFERENCE_POINT);
        // The model name is written under yard-model-code, the same attribute name the bin path
        // records use to refer back to a model.
        setAttributeFromField(e, "yard-model-code", YARD_MODEL_NAME);
        setAttributeFromField(e, A_MAP_X_COORD, YardField.YMRP_MAP_X_COORD);
        setAttributeFromField(e, A_MAP_Y_COORD, YardField.YMRP_MAP_Y_COORD);
        setAttributeFromField(e, A_SPATIAL_X_COORD, YardField.YMRP_SPATIAL_X_COORD);
        setAttributeFromField(e, A_SPATIAL_Y_COORD, YardField.YMRP_SPATIAL_Y_COORD);

        return e;
    }

    protected MetafieldId getLifeCycleStateField() {
        return YardField.YMRP_LIFE_CYCLE_STATE;
    }

    /**
     * This compound id follows the point's bin model reference to that bin's name, so no separate
     * lookup of the model is needed for each row.
     */
    private static final MetafieldId YARD_MODEL_NAME =
            MetafieldIdFactory.getCompoundMetafieldId(YardField.YMRP_BIN_MODEL, BinField.ABN_NAME);
}
