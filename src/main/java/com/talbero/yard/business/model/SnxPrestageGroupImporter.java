/*
 * Imports one prestage group. The name is recorded as the element's identifier, and the yard model
 * and then its track plan are resolved from required attributes. The group is created under that
 * plan, and an optional life-cycle state is set on it.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.business.snx.AbstractSnxEntityImporter;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.util.BizViolation;
import com.talbero.yard.YardField;

import org.jdom.Element;

/**
 * Class will import prestage group object.
 */
public class SnxPrestageGroupImporter extends AbstractSnxEntityImporter implements SnxPrestageGroupBase {

    @Override
    public void parseElement(Element inElement) throws BizViolation {
        recordIdentifier(inElement, A_NAME);
        String psgName = getRequiredAttributeStringValue(inElement, A_NAME);
        String trackPlanName = getRequiredAttributeStringValue(inElement, A_TRACK_PLAN_NAME);
        String yardModelCode = getRequiredAttributeStringValue(inElement, "yard-model-code");
        // The yard model must be resolved first, since the track plan is found by name within it.
        YardBinModel yardBinModel = SnxYardBinModelImporter.getYardBinModel(yardModelCode);
        // The track plan must exist in the yard model before groups are imported; a null result is
        // rejected here.
        TrackPlan trackPlan = TrackPlan.findTrackPlanFromParentBinAndName(yardBinModel, trackPlanName);
        if (trackPlan == null) {
            throw badReference(A_TRACK_PLAN_NAME, trackPlanName);
        }
        PrestageGroup psg = PrestageGroup.createPrestageGroup(trackPlan, psgName);
        // The state is applied after creation because it is set as a property on the new group.
        setOptionalProperty(inElement, "life-cycle-state", psg, YardField.PSG_LIFE_CYCLE_STATE, LifeCycleStateEnum.class);
    }
}
