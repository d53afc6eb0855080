/*
 * Imports one transfer zone association per SNX element. It resolves the yard model by its code,
 * finds the stowage bin and the transfer zone stack block inside that model, reads the optional
 * group name, location and index range, creates the association, and then applies an optional life
 * cycle state. The model has to be resolved first because both bin lookups are scoped to it.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.business.snx.AbstractSnxEntityImporter;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.util.BizViolation;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.yard.YardField;
import com.talbero.yard.business.atoms.TZBlockAssociationEnum;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public class SnxTransferZoneAssociationImporter extends AbstractSnxEntityImporter implements SnxTransferZoneAssociationBase {
    /**
     * Parse an SNX element describing a single transfer zone association, recording its identifying attributes first.
     *
     * @param element - SNX element describing the transfer zone association
     */
    @Override
    @SuppressWarnings("unchecked")
    public void parseElement(Element element) throws BizViolation {
        // The identifier is recorded from the transfer zone bin and stowage bin attributes before
        // any lookup runs.
        recordIdentifier(element, IDENTIFIER_ATTRIBUTES);
        String yardModelCode = getRequiredAttributeStringValue(element, A_YARD_MODEL_CODE);
        YardBinModel yardBinModel = SnxYardBinModelImporter.getYardBinModel(yardModelCode);
        String stowageBlockCode = getRequiredAttributeStringValue(element, A_STOWAGE_BIN);
        // The stowage bin can be any descendant of the model, matched by its internal slot string,
        // while the transfer zone bin has to be a stack block.
        AbstractBin stowageBin = yardBinModel.findDescendantBinFromInternalSlotString(stowageBlockCode, null);

        String transferZoneBlockCode = getRequiredAttributeStringValue(element, A_TRANSFER_ZONE_BIN);
        AbstractBin transferZoneBin = StackBlock.findStackBlock(yardBinModel, transferZoneBlockCode);
        String groupName = getOptionalAttributeString(element, A_GROUP_NAME, null);
        // Location and both indexes are null when their attribute is absent.
        TZBlockAssociationEnum tzbaEnum = (TZBlockAssociationEnum) getOptionalAttributeValue(element, A_LOCATION, TZBlockAssociationEnum.class, null);
        Long startIndex = (Long) getOptionalAttributeValue(element, A_START_LOC_INDEX, Long.class, null);
        Long endIndex = (Long) getOptionalAttributeValue(element, A_END_LOC_INDEX, Long.class, null);
        TransferZoneAssociation tza = TransferZoneAssociation.createTransferZoneAssociation(yardBinModel, stowageBin, transferZoneBin, groupName, tzbaEnum, startIndex, endIndex);

        // The life cycle state needs the created association, so it is set last.
        setOptionalProperty(element, "life-cycle-state", tza, YardField.TZA_LIFE_CYCLE_STATE, LifeCycleStateEnum.class);

    }

    private static final List<String> IDENTIFIER_ATTRIBUTES;


    static {
        IDENTIFIER_ATTRIBUTES = new ArrayList<String>();
        IDENTIFIER_ATTRIBUTES.add(SnxTransferZoneAssociationBase.A_TRANSFER_ZONE_BIN);
        IDENTIFIER_ATTRIBUTES.add(SnxTransferZoneAssociationBase.A_STOWAGE_BIN);
    }
}
