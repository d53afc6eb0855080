/*
 * Imports one prestage location, which links a prestage group to a stack block. The yard model,
 * track plan, group and block are resolved in that order from required attributes, and a missing
 * plan, group or block is rejected. The location is then created, and the optional display
 * rectangle and life-cycle state are applied.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.business.snx.AbstractSnxEntityImporter;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.util.BizViolation;
import com.talbero.yard.YardField;
import com.vividsolutions.jts.geom.Geometry;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

/**
 * Class will import prestage location object.
 */
public class SnxPrestageLocationImporter extends AbstractSnxEntityImporter implements SnxPrestageLocationBase {

    @Override
    public void parseElement(Element inElement) throws BizViolation {
        // A location has no name, so the group name, track plan name and block together identify
        // the record.
        recordIdentifier(inElement, IDENTIFIER_ATTRIBUTES);
        String planName = getRequiredAttributeStringValue(inElement, A_TRACK_PLAN_NAME);
        String yardModelCode = getRequiredAttributeStringValue(inElement, "yard-model-code");
        String groupName = getRequiredAttributeStringValue(inElement, A_PRESTAGE_GROUP_NAME);
        String blockCode = getRequiredAttributeStringValue(inElement, A_BLOCK);
        YardBinModel yardBinModel = SnxYardBinModelImporter.getYardBinModel(yardModelCode);
        // The plan is resolved before the group because the group lookup is scoped to it.
        TrackPlan trackPlan = TrackPlan.findTrackPlanFromParentBinAndName(yardBinModel, planName);
        if(trackPlan == null){
            throw badReference(A_TRACK_PLAN_NAME,planName);
        }
        // Group and block are looked up by name in the resolved plan and yard model; a missing
        // result is reported as a bad reference.
        PrestageGroup psg = PrestageGroup.findPrestageGroupFromTrackPlanAndName(trackPlan, groupName);
        if(psg == null){
            throw badReference(A_PRESTAGE_GROUP_NAME,groupName);
        }
        StackBlock stackBlock = StackBlock.findStackBlock(yardBinModel,blockCode);
        if(stackBlock == null){
            throw badReference(A_BLOCK,blockCode);
        }
        PrestageLocation psl = PrestageLocation.createPrestageLocation(psg,stackBlock);
        setOptionalProperty(inElement, A_DISPLAY_RECTANGLE, psl, YardField.PSL_DISPLAY_RECTANGLE, Geometry.class);
        setOptionalProperty(inElement, "life-cycle-state", psl, YardField.PSL_LIFE_CYCLE_STATE, LifeCycleStateEnum.class);
    }

    /**
     * Filled once by the static block below, which must stay after this declaration because static
     * initializers run in source order.
     */
    private static final List<String> IDENTIFIER_ATTRIBUTES = new ArrayList<String>();

    static {
        IDENTIFIER_ATTRIBUTES.add(A_PRESTAGE_GROUP_NAME);
        IDENTIFIER_ATTRIBUTES.add(A_TRACK_PLAN_NAME);
        IDENTIFIER_ATTRIBUTES.add(A_BLOCK);
    }
}
