/*
 * Exports transfer zone associations to SNX XML. createScalarQuery selects the association's own
 * fields and the names reached through its bin references, and createOneEntityElement copies one
 * result row's fields into the attributes of one element. Each attribute set in the element needs
 * a matching column in the query.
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

public class SnxTransferZoneAssociationExporter extends AbstractSnxXmlExporter implements SnxTransferZoneAssociationBase {
    public SnxTransferZoneAssociationExporter() {
        super(null, null);
    }


    /**
     * Create the DQ to export the scalars for the entity, with the columns for this entity type.
     *
     * @return the scalar DQ for this entity type.
     */
    @Override
    protected DomainQuery createScalarQuery() {
        // The last three fields are compound paths that resolve to the names of the owning yard
        // model and of the two bins, so the XML carries names.
        DomainQuery dq = QueryUtils.createDomainQuery("TransferZoneAssociation")
                .addDqField(YardField.TZA_END_LOC_INDEX)
                .addDqField(YardField.TZA_GROUP_NAME)
                .addDqField(YardField.TZA_LOCATION)
                .addDqField(YardField.TZA_START_LOC_INDEX)
                .addDqField(YARD_MODE_CODE)
                .addDqField(STOWAGE_BIN)
                .addDqField(TRANSFER_ZONE_BIN);
        return dq;
    }


    /**
     * Create the element for a single entity using the results from the DomainQuery.
     *
     * @return the transfer zone association element
     */
    @Override
    protected Element createOneEntityElement() {
        Element e = createElement(E_TRANSFER_ZONE_ASSOCIATION);
        setAttributeFromField(e, A_GROUP_NAME, YardField.TZA_GROUP_NAME);

        setAttributeFromField(e, A_END_LOC_INDEX, YardField.TZA_END_LOC_INDEX);
        setAttributeFromField(e, A_LOCATION, YardField.TZA_LOCATION);
        setAttributeFromField(e, A_START_LOC_INDEX, YardField.TZA_START_LOC_INDEX);
        // The yard model code is filled from the owning yard model's name, which the importer uses
        // to look up the model.
        setAttributeFromField(e, A_YARD_MODEL_CODE, YARD_MODE_CODE);
        setAttributeFromField(e, A_STOWAGE_BIN, STOWAGE_BIN);
        setAttributeFromField(e, A_TRANSFER_ZONE_BIN, TRANSFER_ZONE_BIN);
        return e;
    }

    @Override
    protected MetafieldId getLifeCycleStateField() {
        return YardField.TZA_LIFE_CYCLE_STATE;
    }

    /**
     * Each constant follows a reference from the association to a bin and takes that bin's
     * ABN_NAME.
     */
    private static final MetafieldId YARD_MODE_CODE = MetafieldIdFactory.getCompoundMetafieldId(YardField.TZA_OWNING_YARD_MODEL, BinField.ABN_NAME);
    private static final MetafieldId STOWAGE_BIN = MetafieldIdFactory.getCompoundMetafieldId(YardField.TZA_STOWAGE_BIN, BinField.ABN_NAME);
    private static final MetafieldId TRANSFER_ZONE_BIN = MetafieldIdFactory.getCompoundMetafieldId(YardField.TZA_TRANSFER_ZONE_BIN, BinField.ABN_NAME);
}
