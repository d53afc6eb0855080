/*
 * Imports rail tracks. parseBin resolves the yard model and the track plan named by parent-name,
 * creates the named track in that plan, and links an optional prestage group and adjacent block.
 * parseBinElement sets the integer pocket id, the integer display order and the display boundary.
 */
package com.talbero.yard.business.model;

import com.talbero.framework.util.BizViolation;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.yard.YardField;

import org.jdom.Element;

/**
 * Class will import rail track object.
 */
public class SnxRailTrackImporter extends AbstractBinImporter implements SnxRailTrackBase {

	@Override
	protected void parseBinElement(Element inElement, AbstractBin inBin) throws BizViolation {
		setOptionalProperty(inElement, A_TPT_S_A_I_C_POCKET_ID, inBin, YardField.TPT_S_A_I_C_POCKET_I_D, Integer.class);
		setOptionalProperty(inElement, A_TPT_TRACK_DISPLAY_ORDER, inBin, YardField.TPT_TRACK_DISPLAY_ORDER, Integer.class);
		setOptionalProperty(inElement, A_TPT_DISPLAY_BOUNDARY, inBin, YardField.TPT_DISPLAY_BOUNDARY);
    }

	@Override
	protected AbstractBin parseBin(Element inElement) throws BizViolation {
		String yardModelCode = getRequiredAttributeStringValue(inElement, "yard-model-code");
		YardBinModel yardBinModel = SnxYardBinModelImporter.getYardBinModel(yardModelCode);
		String planName = getRequiredAttributeStringValue(inElement, "parent-name");
        TrackPlan trackPlan = TrackPlan.findTrackPlanFromParentBinAndName(yardBinModel,planName);
        // Unlike the optional references below, a missing track plan stops the import, reported
        // under the name TrackPlan.
        if(trackPlan == null){
            throw badReference("TrackPlan",planName);
        }
		RailTrack railTrack = RailTrack.createRailTrack(trackPlan,getRequiredAttributeStringValue(inElement, "name"));

		// The group name is resolved within the same track plan found above.
		String groupName = getOptionalAttributeString(inElement, A_TPT_PRESTAGE_GROUP_NAME, null);
		if (groupName != null) {
            PrestageGroup psg = PrestageGroup.findPrestageGroupFromTrackPlanAndName(trackPlan, groupName);
			railTrack.setTptPrestageGroup(psg);
		}
		String blockCode = getOptionalAttributeString(inElement, A_TPT_ADJACENT_BLOCK, null);
		if (blockCode != null) {
            // The block is looked up in the yard model, not the track plan.
            StackBlock stackBlock = StackBlock.findStackBlock(yardBinModel,blockCode);
			railTrack.setTptAdjacentBlock(stackBlock);
		}
		return railTrack;
	}
}
