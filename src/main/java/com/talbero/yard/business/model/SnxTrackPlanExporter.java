/*
 * Exports track plans as track-plan elements on top of the generic bin export.
 * addBinSubClassFieldsToDq adds the track-plan fields to the bin query, and
 * appendBinSubClassAttributes writes each of them as an attribute named in SnxTrackPlanBase. The
 * sub-spot name table is exported as its table index, reached through a compound field.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.business.snx.AbstractBinExporter;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.spatial.BinField;
import com.talbero.yard.YardField;

import org.jdom.Element;

public class SnxTrackPlanExporter extends AbstractBinExporter implements SnxTrackPlanBase {
	@Override
	protected String getBinElementName() {
		return E_TRACK_PLAN;
	}

	@Override
	protected void addBinSubClassFieldsToDq(DomainQuery inDq) {
		// Queries TPP_SUB_SPOT_INDEX, not the plain table field, so the result holds the table
		// index value that is written as sub-spot-name-table.
		inDq.addDqField(YardField.TPP_SPOTS_ARE_RELATIVE).addDqField(YardField.TPP_SUB_SPOTS_R2_L)
			.addDqField(YardField.TPP_SPOTS_SHOW_R2_L).addDqField(TPP_SUB_SPOT_INDEX).addDqField(YardField.TPP_MAX_PLATFORMS_SPOT)
			.addDqField(YardField.TPP_METER_MARK_OFFSET);
	}
	
	@Override
	protected String getBinEntityName() {
		return "TrackPlan";
	}

	@Override
	protected void appendBinSubClassAttributes(Element inBinElement) {
		setAttributeFromField(inBinElement, A_TPP_SUB_SPOTS_R2_L, YardField.TPP_SUB_SPOTS_R2_L);
		setAttributeFromField(inBinElement, A_TPP_SPOTS_SHOW_R2_L, YardField.TPP_SPOTS_SHOW_R2_L);
		setAttributeFromField(inBinElement, A_TPP_MAX_PLATFORMS_SPOT, YardField.TPP_MAX_PLATFORMS_SPOT);
		setAttributeFromField(inBinElement, A_TPP_SPOTS_ARE_RELATIVE, YardField.TPP_SPOTS_ARE_RELATIVE);
		setAttributeFromField(inBinElement, A_TPP_METER_MARK_OFFSET, YardField.TPP_METER_MARK_OFFSET);
		setAttributeFromField(inBinElement, A_TPP_SUB_SPOT_NAME_TABLE, TPP_SUB_SPOT_INDEX);
		
	}

	/**
	 * Compound path from the track plan's sub-spot name table to that table's index field, used by
	 * both the query and the sub-spot-name-table attribute.
	 */
	private static final MetafieldId TPP_SUB_SPOT_INDEX = MetafieldIdFactory.getCompoundMetafieldId(YardField.TPP_SUB_SPOT_NAME_TABLE, BinField.BNT_TABLE_INDEX);

	
}
