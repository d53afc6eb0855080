/*
 * Rebuilds a YardSection from a "yard-section" SNX element. parseBin first creates the section at
 * row-index, under the block named by parent-name, within the bin model named by yard-model-code.
 * parseBinElement then lets the superclass read the common attributes. After that it sets the
 * optional roadway column, length, eight extend-opposes flags, the two access-blocked flags and
 * the name-table reference. Identifiers are always recorded from name, parent-name and row-index
 * together.
 */
package com.talbero.yard.business.model;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinNameTable;
import com.talbero.yard.YardField;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public class SnxYardSectionImporter extends AbstractCtrSectionImporter implements SnxYardSectionBase {

	protected void parseBinElement(Element inElement, AbstractBin inBin) throws BizViolation {
		// Superclass attributes are applied before the yard-specific ones.
		super.parseBinElement(inElement, inBin);
		setOptionalLongProperty(inElement, A_YRDSN_ROADWAY_COLUMN, inBin, YardField.YRDSCTN_ROADWAY_COLUMN);
		setOptionalDoubleProperty(inElement, A_YRDSN_SECTION_LENGTH_CM, inBin, YardField.YRDSCTN_SECTION_LENGTH_CM);
		setOptionalBooleanProperty(inElement, A_YRDSN_EXTEND_OPPOSES_BLOCK_20S, inBin, YardField.YRDSCTN_EXTEND_OPPOSES_BLOCK20S);
		setOptionalBooleanProperty(inElement, A_YRDSN_EXTEND_OPPOSES_BLOCK_40S, inBin, YardField.YRDSCTN_EXTEND_OPPOSES_BLOCK40S);
		setOptionalBooleanProperty(inElement, A_YRDSN_EXTEND_OPPOSES_BLOCK_45S, inBin, YardField.YRDSCTN_EXTEND_OPPOSES_BLOCK45S);
		setOptionalBooleanProperty(inElement, A_YRDSN_EXTEND_OPPOSES_BLOCK_24S, inBin, YardField.YRDSCTN_EXTEND_OPPOSES_BLOCK24S);
		setOptionalBooleanProperty(inElement, A_YRDSN_EXTEND_OPPOSES_BLOCK_48S, inBin, YardField.YRDSCTN_EXTEND_OPPOSES_BLOCK48S);
		setOptionalBooleanProperty(inElement, A_YRDSN_EXTEND_OPPOSES_BLOCK_53S, inBin, YardField.YRDSCTN_EXTEND_OPPOSES_BLOCK53S);
		setOptionalBooleanProperty(inElement, A_YRDSN_EXTEND_OPPOSES_BLOCK_30S, inBin, YardField.YRDSCTN_EXTEND_OPPOSES_BLOCK30S);
		setOptionalBooleanProperty(inElement, A_YRDSN_EXTEND_OPPOSES_BLOCK_35S, inBin, YardField.YRDSCTN_EXTEND_OPPOSES_BLOCK35S);
		setOptionalBooleanProperty(inElement, A_YRDSN_IS_ACCESS_BLOCKED_AT_FIRST_COLUMN, inBin, YardField.YRDSCTN_IS_ACCESS_BLOCKED_AT_FIRST_COLUMN);
		setOptionalBooleanProperty(inElement, A_YRDSN_IS_ACCESS_BLOCKED_AT_LAST_COLUMN, inBin, YardField.YRDSCTN_IS_ACCESS_BLOCKED_AT_LAST_COLUMN);

		// A missing attribute yields null, and the section's name-table reference is then left
		// untouched.
		Long convIdCol40Index = (Long) getOptionalAttributeValue(inElement, A_YRDSN_CONV_ID_COL_40, Long.class, null);
		if (convIdCol40Index != null) {
			// The lookup is scoped to the section's grandparent bin, the same bin whose name the
			// exporter writes as the model code. An index with no table in that scope throws
			// invalid-value.
			BinNameTable convIdCol40 = BinNameTable.findBinNameTableFromTableIndex(convIdCol40Index, inBin.getAbnParentBin().getAbnParentBin());
			if (convIdCol40 == null) {
				throw invalidValue(A_YRDSN_CONV_ID_COL_40, convIdCol40Index);
			}
			// inBin is typed as AbstractBin, so it is downcast through HibernateApi to reach the
			// YardSection setter.
			YardSection yardSection = (YardSection) HibernateApi.getInstance().downcast(inBin, YardSection.class);
			yardSection.setYrdsctnConvIdCol40(convIdCol40);
		}
	}

	/**
	 * Package-private helper: it downcasts the section the same way and delegates to
	 * YardSection.updateConvIdCol with the given table.
	 */
	void updateConvIdCol(AbstractBin inSectionBin, BinNameTable inBinNameTable) {
		YardSection yardSection = (YardSection) HibernateApi.getInstance().downcast(inSectionBin, YardSection.class);
		yardSection.updateConvIdCol(inBinNameTable);
	}


	/**
	 * Resolves the model, then the block within it by parent-name, and creates the section at the
	 * given row in that block.
	 */
	protected AbstractBin parseBin(Element inElement) throws BizViolation {
		String blockCode = getRequiredAttributeStringValue(inElement, "parent-name");
		String ybmCode = getRequiredAttributeStringValue(inElement, "yard-model-code");
		Long row = getRequiredAttributeLongValue(inElement, "row-index");
		YardBinModel yardBinModel = SnxYardBinModelImporter.getYardBinModel(ybmCode);
		AbstractYardBlock yardBlock = AbstractYardBlock.findAbstractYardBlock(yardBinModel, blockCode);
		YardSection yardSection = YardSection.createYardSection(yardBlock, row, false);
		return yardSection;
	}

	/**
	 * inAttributeName is ignored; the fixed three-attribute list below is always recorded instead.
	 */
	protected void recordBinIdentifier(Element inElement, String inAttributeName) {
		recordIdentifier(inElement, IDENTIFIER_ATTRIBUTES);
	}

	/**
	 * Built once in the static block and shared by every import; the identifier is the combination
	 * of all three attributes.
	 */
	private static final List<String> IDENTIFIER_ATTRIBUTES = new ArrayList<String>();
	static {
		IDENTIFIER_ATTRIBUTES.add("name");
		IDENTIFIER_ATTRIBUTES.add("parent-name");
		IDENTIFIER_ATTRIBUTES.add("row-index");
	}
}
