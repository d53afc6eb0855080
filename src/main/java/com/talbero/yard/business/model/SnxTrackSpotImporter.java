package com.talbero.yard.business.model;

import com.talbero.framework.util.BizViolation;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.yard.YardField;

import org.jdom.Element;

/**
 * Importer for navis model TrackSpot
 */
public class SnxTrackSpotImporter extends AbstractBinImporter implements SnxTrackSpotBase {

    /**
     * Parse the optional track spot attributes of the element onto the already created bin.
     *
     * @param inElement - SNX element that is to be parsed.
     * @param inBin the entity
     * @throws com.talbero.framework.util.BizViolation
     */
    @Override
    protected void parseBinElement(Element inElement, AbstractBin inBin) throws BizViolation {
        // Both attributes are optional and are applied after parseBin has created the spot.
        setOptionalProperty(inElement, A_TPS_DISPLAY_BOUNDARY, inBin, YardField.TPS_DISPLAY_BOUNDARY);
        setOptionalProperty(inElement, A_TPS_INDEX_WITHIN_TRACK, inBin, YardField.TPS_INDEX_WITHIN_TRACK);
    }

    /**
     * Look up the yard model, track plan and rail track, and create the track spot within the rail track.
     *
     * @param inElement - SNX element describing the track spot
     * @return the created track spot
     * @throws com.talbero.framework.util.BizViolation if the track plan can not be found
     */
    @Override
    protected AbstractBin parseBin(Element inElement) throws BizViolation {
        // Each lookup is scoped by the one before it: the yard model, then the plan within it,
        // then the track within that plan.
        String yardModelCode = getRequiredAttributeStringValue(inElement, A_YARD_MODEL_CODE);
        YardBinModel yardBinModel = SnxYardBinModelImporter.getYardBinModel(yardModelCode);
        String planName = getRequiredAttributeStringValue(inElement, A_TPS_TRACK_PLAN_NAME);
        // The plan must already exist; a missing plan is reported as a bad reference to
        // track-plan-name.
        TrackPlan trackPlan = TrackPlan.findTrackPlanFromParentBinAndName(yardBinModel, planName);
        if (trackPlan == null) {
            throw badReference(SnxTrackSpotBase.A_TPS_TRACK_PLAN_NAME, planName);
        }
        // Here parent-name names the rail track within the plan, not the plan itself.
        String trackBinName =
                getRequiredAttributeStringValue(inElement, "parent-name");
        RailTrack railTrack = RailTrack.findRailTrackFromPlanAndBinName(trackPlan, trackBinName);
        if (railTrack == null) {
            throw badReference("parent-name", trackBinName);
        }
        String spotName = getRequiredAttributeStringValue(inElement, "name");
        TrackSpot trackSpot = TrackSpot.createTrackSpot(railTrack, spotName);
        return trackSpot;
    }
}
