/*
 * Imports a bin name table and its bin-name children for an owning bin that the caller supplies.
 * That is why parseBinNameTableElement is the only working entry point. The table is found or
 * created by index, optional name and owning bin. Each child bin-name is then found or created in
 * that table by logical position and optional user name. Each table and each bin name may also
 * carry an optional life-cycle state.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.business.snx.AbstractSnxEntityImporter;
import com.talbero.argo.business.snx.SnxBinNameTableBase;
import com.talbero.framework.util.BizViolation;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinName;
import com.talbero.spatial.business.model.BinNameTable;

import java.util.List;

import org.jdom.Element;

public class SnxBinNameTableImporter extends AbstractSnxEntityImporter implements SnxBinNameTableBase {

	@Override
	public BinNameTable parseBinNameTableElement(Element inElement, AbstractBin inOwningBin) throws BizViolation {
		// table-index is required and read as a Long. table-name defaults to null when absent.
		Long tableIndex = getRequiredAttributeLongValue(inElement, "table-index");
		String tableName = getOptionalAttributeString(inElement, "table-name", null);

		BinNameTable binNameTable = BinNameTable.findOrCreateBinNameTable(tableIndex, tableName, inOwningBin);
		setOptionalProperty(inElement, "life-cycle-state", binNameTable, BinField.BNT_LIFE_CYCLE_STATE);

		// Only bin-name children in the table element's own namespace are read. With none, the
		// table is returned with only its own attributes applied.
		List<Element> binNameElList = inElement.getChildren("bin-name", inElement.getNamespace());
		if (binNameElList != null && !binNameElList.isEmpty()) {
			for (Element bnmElement : binNameElList) {
				// logical-position is required on every child. user-name may be missing and is
				// then passed as null.
				Long logicalPos = getRequiredAttributeLongValue(bnmElement, "logical-position");
				String userName = getOptionalAttributeString(bnmElement, "user-name", null);
				BinName binName = BinName.findOrCreateBinName(binNameTable, logicalPos, userName);
				setOptionalProperty(bnmElement, "life-cycle-state", binName, BinField.BNM_LIFE_CYCLE_STATE);
			}
		}

		return binNameTable;
	}

	@Override
	public void parseElement(Element inElement) throws BizViolation {
		// parseElement has no owning-bin parameter, so it refuses the call and points to the
		// method that takes one.
		throw new UnsupportedOperationException("Use parseBinNameTableElement()");
	}
}
