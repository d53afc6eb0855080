/*
 * Exports rail tracks as rail-track elements through the bin exporter hooks. The query adds the
 * pocket id, display boundary, display order and two compound names, and
 * appendBinSubClassAttributes writes each of those fields as an attribute.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.business.snx.AbstractBinExporter;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.api.BinCompoundField;
import com.talbero.yard.YardField;

import org.jdom.Element;

/**
 * Class will export all rail track object.
 */
public class SnxRailTrackExporter extends AbstractBinExporter implements SnxRailTrackBase {
	@Override
	protected String getBinElementName() {
		return E_RAIL_TRACK;
	}

	@Override
	protected void addBinSubClassFieldsToDq(DomainQuery inDq) {
		inDq.addDqField(YardField.TPT_S_A_I_C_POCKET_I_D)
				.addDqField(ADJACENT_BLOCK_NAME)
				.addDqField(YardField.TPT_DISPLAY_BOUNDARY)
                .addDqField(YardField.TPT_TRACK_DISPLAY_ORDER)
				.addDqField(PRESTAGE_GROUP_NAME)
		        .addDqField(YARD_MODEL_CODE);
	}

	@Override
	protected String getBinEntityName() {
		return "RailTrack";
	}

	@Override
	protected void appendBinSubClassAttributes(Element inBinElement) {
		setAttributeFromField(inBinElement, A_TPT_PRESTAGE_GROUP_NAME, PRESTAGE_GROUP_NAME);
		setAttributeFromField(inBinElement, A_TPT_ADJACENT_BLOCK, ADJACENT_BLOCK_NAME);
		// The importer resolves the track plan within the yard model named by this attribute; the
		// value written is the track's grandparent bin name.
		setAttributeFromField(inBinElement, "yard-model-code", YARD_MODEL_CODE);
		setAttributeFromField(inBinElement, A_TPT_DISPLAY_BOUNDARY, YardField.TPT_DISPLAY_BOUNDARY);
		setAttributeFromField(inBinElement, A_TPT_S_A_I_C_POCKET_ID, YardField.TPT_S_A_I_C_POCKET_I_D);
        setAttributeFromField(inBinElement, A_TPT_TRACK_DISPLAY_ORDER, YardField.TPT_TRACK_DISPLAY_ORDER);
	}


	/**
	 * Path from the track to its adjacent block, then to that block's name; it is exported as
	 * adjacent-block.
	 */
	private static final MetafieldId ADJACENT_BLOCK_NAME = MetafieldIdFactory.getCompoundMetafieldId(
								YardField.TPT_ADJACENT_BLOCK, BinField.ABN_NAME);

	private static final MetafieldId PRESTAGE_GROUP_NAME = MetafieldIdFactory.getCompoundMetafieldId(
								YardField.TPT_PRESTAGE_GROUP, YardField.PSG_NAME);

    /**
     * Grandparent because the track sits under a track plan, and that plan's parent bin name is
     * what the prestage group exporter writes as yard-model-code.
     */
    private static final MetafieldId YARD_MODEL_CODE     = BinCompoundField.ABN_GRANDPARENT_BIN_NAME;
}
