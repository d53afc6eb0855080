/*
 * Gives the generic bin exporter what is specific to crane tracks. It supplies the element name,
 * the "CraneTrack" entity name, two extra query fields and the two attributes filled from them.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.business.snx.AbstractBinExporter;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.spatial.business.api.BinCompoundField;
import com.talbero.yard.business.api.YardCompoundField;

import org.jdom.Element;

public class SnxCraneTrackExporter extends AbstractBinExporter implements SnxCraneTrackBase {

	@Override
	protected String getBinElementName() {
		return E_CRANE_TRACK;
	}

	@Override
	protected void addBinSubClassFieldsToDq(DomainQuery inDq) {
		// These two fields are exactly the ones appendBinSubClassAttributes reads.
		inDq.addDqField(YardCompoundField.YCT_ORIGIN_ID)
		    .addDqField(YARD_MODEL_CODE);
	}

	@Override
	protected String getBinEntityName() {
		return "CraneTrack";
	}

	@Override
	protected void appendBinSubClassAttributes(Element inBinElement) {
		setAttributeFromField(inBinElement, A_YCT_ORIGIN_ID, YardCompoundField.YCT_ORIGIN_ID);
		// SnxCraneTrackImporter reads yard-model-code to find the yard bin model, then finds the
		// origin transform and track plan inside it.
		setAttributeFromField(inBinElement, "yard-model-code", YARD_MODEL_CODE);
	}

	/**
	 * For a crane track, the yard model code is the name of its grandparent bin, two levels up the
	 * bin tree.
	 */
	private static final MetafieldId YARD_MODEL_CODE = BinCompoundField.ABN_GRANDPARENT_BIN_NAME;

}
