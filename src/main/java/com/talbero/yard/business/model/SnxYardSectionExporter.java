/*
 * Exports yard sections on top of the container-section exporter. addBinSubClassFieldsToDq extends
 * the superclass query with the yard-only fields. appendBinSubClassAttributes later writes those
 * fields as attributes of a "yard-section" element. Both methods call the superclass first and
 * cover the same set of fields. The model code is read from the section's grandparent bin name,
 * and the conv-id-col-40 value is exported as the referenced name table's index.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.OverridesField;
import com.talbero.argo.business.snx.AbstractCtrSectionExporter;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.api.BinCompoundField;
import com.talbero.yard.YardField;

import org.jdom.Element;

public class SnxYardSectionExporter extends AbstractCtrSectionExporter implements SnxYardSectionBase {

	protected void addBinSubClassFieldsToDq(DomainQuery inDq) {
		// The superclass fields are added first; the yard fields extend its query.
		super.addBinSubClassFieldsToDq(inDq);

		inDq.addDqField(YardField.YRDSCTN_ROADWAY_COLUMN);
		inDq.addDqField(CONV_ID_COL40);
		inDq.addDqField(YardField.YRDSCTN_EXTEND_OPPOSES_BLOCK20S);
		inDq.addDqField(YardField.YRDSCTN_EXTEND_OPPOSES_BLOCK40S);
		inDq.addDqField(YardField.YRDSCTN_EXTEND_OPPOSES_BLOCK45S);
		inDq.addDqField(YardField.YRDSCTN_EXTEND_OPPOSES_BLOCK24S);
		inDq.addDqField(YardField.YRDSCTN_EXTEND_OPPOSES_BLOCK48S);
		inDq.addDqField(YardField.YRDSCTN_EXTEND_OPPOSES_BLOCK53S);
		inDq.addDqField(YardField.YRDSCTN_EXTEND_OPPOSES_BLOCK30S);
		inDq.addDqField(YardField.YRDSCTN_EXTEND_OPPOSES_BLOCK35S);
		inDq.addDqField(YardField.YRDSCTN_IS_ACCESS_BLOCKED_AT_FIRST_COLUMN);
		inDq.addDqField(YardField.YRDSCTN_IS_ACCESS_BLOCKED_AT_LAST_COLUMN);
		inDq.addDqField(YardField.YRDSCTN_SECTION_LENGTH_CM);
		inDq.addDqField(YARD_MODEL_CODE);
        // Default door directions come from an overrides field, not from YardField.
        inDq.addDqField(OverridesField.ACNSN_DEFAULT_DOOR_DIRECTIONS);
	}

	/**
	 * Entity whose rows the superclass queries and exports.
	 */
	protected String getBinEntityName() {
		return "YardSection";
	}

	protected void appendBinSubClassAttributes(Element inBinElement) {
		super.appendBinSubClassAttributes(inBinElement);
		// Written under the same literal name the importer reads to find the bin model.
		setAttributeFromField(inBinElement, "yard-model-code", YARD_MODEL_CODE);
		setAttributeFromField(inBinElement, A_YRDSN_EXTEND_OPPOSES_BLOCK_20S, YardField.YRDSCTN_EXTEND_OPPOSES_BLOCK20S);
		setAttributeFromField(inBinElement, A_YRDSN_EXTEND_OPPOSES_BLOCK_40S, YardField.YRDSCTN_EXTEND_OPPOSES_BLOCK40S);
		setAttributeFromField(inBinElement, A_YRDSN_EXTEND_OPPOSES_BLOCK_45S, YardField.YRDSCTN_EXTEND_OPPOSES_BLOCK45S);
		setAttributeFromField(inBinElement, A_YRDSN_EXTEND_OPPOSES_BLOCK_24S, YardField.YRDSCTN_EXTEND_OPPOSES_BLOCK24S);
		setAttributeFromField(inBinElement, A_YRDSN_EXTEND_OPPOSES_BLOCK_48S, YardField.YRDSCTN_EXTEND_OPPOSES_BLOCK48S);
		setAttributeFromField(inBinElement, A_YRDSN_EXTEND_OPPOSES_BLOCK_53S, YardField.YRDSCTN_EXTEND_OPPOSES_BLOCK53S);
		setAttributeFromField(inBinElement, A_YRDSN_EXTEND_OPPOSES_BLOCK_30S, YardField.YRDSCTN_EXTEND_OPPOSES_BLOCK30S);
		setAttributeFromField(inBinElement, A_YRDSN_EXTEND_OPPOSES_BLOCK_35S, YardField.YRDSCTN_EXTEND_OPPOSES_BLOCK35S);
		setAttributeFromField(inBinElement, A_YRDSN_EXTEND_OPPOSES_BLOCK_35S, YardField.YRDSCTN_EXTEND_OPPOSES_BLOCK35S);
		setAttributeFromField(inBinElement, A_YRDSN_IS_ACCESS_BLOCKED_AT_FIRST_COLUMN, YardField.YRDSCTN_IS_ACCESS_BLOCKED_AT_FIRST_COLUMN);
		setAttributeFromField(inBinElement, A_YRDSN_IS_ACCESS_BLOCKED_AT_LAST_COLUMN, YardField.YRDSCTN_IS_ACCESS_BLOCKED_AT_LAST_COLUMN);
		setAttributeFromField(inBinElement, A_YRDSN_SECTION_LENGTH_CM, YardField.YRDSCTN_SECTION_LENGTH_CM);
		setAttributeFromField(inBinElement, A_YRDSN_ROADWAY_COLUMN, YardField.YRDSCTN_ROADWAY_COLUMN);
		setAttributeFromField(inBinElement, A_YRDSN_CONV_ID_COL_40, CONV_ID_COL40);
        // Exported under a literal attribute name, since the section interface defines no constant
        // for it.
        setAttributeFromField(inBinElement, "default-door-directions", OverridesField.ACNSN_DEFAULT_DOOR_DIRECTIONS);
	}

	/**
	 * Element name each exported section is written under, matching the importer's interface.
	 */
	protected String getBinElementName() {
		return E_YARD_SECTION;
	}

	/**
	 * The grandparent bin's name is exported as the model code. The importer uses that same
	 * grandparent as the scope for name-table lookups.
	 */
	private static final MetafieldId YARD_MODEL_CODE        = BinCompoundField.ABN_GRANDPARENT_BIN_NAME;
	/**
	 * Follows the section's name-table reference to the table's index. The output is a number,
	 * which the importer turns back into a table with findBinNameTableFromTableIndex.
	 */
	private static final MetafieldId CONV_ID_COL40          = MetafieldIdFactory.getCompoundMetafieldId(YardField.YRDSCTN_CONV_ID_COL40, BinField.BNT_TABLE_INDEX);
}
