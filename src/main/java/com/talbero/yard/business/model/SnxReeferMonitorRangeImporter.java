/*
 * Rebuilds a reefer monitor range from one reefer-monitor-range element in the layout the matching
 * exporter writes. It first records an identifier for the element, then resolves the yard bin
 * model by its code and the block inside that model by name. It builds a BlockRange from the six
 * required index bounds and finds or creates the range keyed by that block range and the entry
 * order. The optional ordering attributes are copied onto the range last.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.business.snx.AbstractSnxEntityImporter;
import com.talbero.framework.util.BizViolation;
import com.talbero.spatial.business.model.block.BlockRange;
import com.talbero.yard.YardField;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public class SnxReeferMonitorRangeImporter extends AbstractSnxEntityImporter implements SnxReeferMonitorRangeBase {
	@Override
	public void parseElement(Element inElement) throws BizViolation {
		Integer entryOrder = (Integer) getRequiredAttributeValue(inElement, "entry-order", Integer.class);
		// Record identifier is the entry order followed by the block range attributes
		Element blockRangeEl = getRequiredChildElement(inElement, "block-range");
		// Integer plus String concatenates as text, so the entry order comes first and is followed
		// by the value built from the IDENTIFIER_ATTRIBUTES on block-range; an entry order of 3
		// gives an identifier starting with "3".
		String recordIdentifierValue = entryOrder + getRecordIdentifierValue(blockRangeEl, IDENTIFIER_ATTRIBUTES);
		recordIdentifierValue(inElement, recordIdentifierValue);

		String yardModelCode = getRequiredAttributeStringValue(inElement, "yard-model-code");
		YardBinModel yardBinModel = SnxYardBinModelImporter.getYardBinModel(yardModelCode);

		String blockCode = getRequiredAttributeStringValue(blockRangeEl, "block");
		AbstractYardBlock block = AbstractYardBlock.findAbstractYardBlock(yardBinModel, blockCode);

		Integer lastColIndex = (Integer) getRequiredAttributeValue(blockRangeEl, "last-column-index", Integer.class);
		Integer lastRowIndex = (Integer) getRequiredAttributeValue(blockRangeEl, "last-row-index", Integer.class);
		Integer lastTierIndex = (Integer) getRequiredAttributeValue(blockRangeEl, "last-tier-index", Integer.class);
		Integer firstColIndex = (Integer) getRequiredAttributeValue(blockRangeEl, "first-column-index", Integer.class);
		Integer firstRowIndex = (Integer) getRequiredAttributeValue(blockRangeEl, "first-row-index", Integer.class);
		Integer firstTierIndex = (Integer) getRequiredAttributeValue(blockRangeEl, "first-tier-index", Integer.class);
		// The constructor takes the row, column and tier bounds as first/last pairs in that order,
		// which differs from the order the attributes are read above.
		BlockRange blockRange = new BlockRange(block, firstRowIndex, lastRowIndex, firstColIndex, lastColIndex, firstTierIndex, lastTierIndex);
		// shortValue narrows the entry order to 16 bits, so values outside -32768..32767 wrap;
		// 40000, for example, becomes -25536.
		ReeferMonitorRange rmr = ReeferMonitorRange.findOrCreateReeferMonitorRange(blockRange, entryOrder.shortValue());

		setOptionalProperty(inElement, "sort-key", rmr, YardField.RMR_SORT_KEY);
		setOptionalProperty(inElement, "row-order", rmr, YardField.RMR_ROW_ORDER);
		setOptionalProperty(inElement, "column-order", rmr, YardField.RMR_COLUMN_ORDER);
		setOptionalProperty(inElement, "tier-order", rmr, YardField.RMR_TIER_ORDER);
	}

	/**
	 * Names of the block-range attributes, in the order they are passed to
	 * getRecordIdentifierValue when the identifier is built.
	 */
	private static final List<String> IDENTIFIER_ATTRIBUTES;

	static {
		IDENTIFIER_ATTRIBUTES = new ArrayList<String>();
		IDENTIFIER_ATTRIBUTES.add("block");
		IDENTIFIER_ATTRIBUTES.add("first-row-index");
		IDENTIFIER_ATTRIBUTES.add("first-column-index");
		IDENTIFIER_ATTRIBUTES.add("first-tier-index");
		IDENTIFIER_ATTRIBUTES.add("last-row-index");
		IDENTIFIER_ATTRIBUTES.add("last-column-index");
		IDENTIFIER_ATTRIBUTES.add("last-tier-index");
	}
}
