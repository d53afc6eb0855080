/*
 * Creates a crane track inside the bin importer framework. All the work is in parseBin, and
 * parseBinElement adds nothing. parseBin resolves the yard bin model from yard-model-code, then
 * the origin transform and the track plan inside that model. It creates the track only once both
 * are found. Each missing reference raises badReference before anything is created.
 */
package com.talbero.yard.business.model;

import com.talbero.framework.util.BizViolation;
import com.talbero.spatial.business.model.AbstractBin;

import org.jdom.Element;

public class SnxCraneTrackImporter extends AbstractBinImporter implements SnxCraneTrackBase {

	/**
	 * All is done in parseBin()
	 */
	@Override
	protected void parseBinElement(Element inElement, AbstractBin inBin) throws BizViolation {
	}

	@Override
	protected AbstractBin parseBin(Element inElement) throws BizViolation {
		String yardModelCode = getRequiredAttributeStringValue(inElement, "yard-model-code");
		YardBinModel yardBinModel = SnxYardBinModelImporter.getYardBinModel(yardModelCode);
		String originID = getRequiredAttributeStringValue(inElement, A_YCT_ORIGIN_ID);

		YardOriginTransform yardOriginTransform = YardOriginTransform.findOriginTransform(yardBinModel, originID);
		if (yardOriginTransform == null) {
			// A missing origin transform stops the import before the plan lookup, so no track is
			// created.
			throw badReference("YardOriginTransform", originID);
		}

		// The parent name is the name of the track plan
		String planName = getRequiredAttributeStringValue(inElement, "parent-name");
		// The plan is only looked up, never created, so it must already exist in this yard bin
		// model under the given parent-name.
		TrackPlan trackPlan = TrackPlan.findTrackPlanFromParentBinAndName(yardBinModel, planName);
		if (trackPlan == null) {
			throw badReference("TrackPlan", planName);
		}

		// name is required and read inline. The new track is attached to the plan and the origin
		// transform that were resolved.
		CraneTrack craneTrack = CraneTrack.createCraneTrack(trackPlan, getRequiredAttributeStringValue(inElement, "name"), yardOriginTransform);
		return craneTrack;
	}
}
