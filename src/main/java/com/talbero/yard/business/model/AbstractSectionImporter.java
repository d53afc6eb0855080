/*
 * Reads a section's row pairing, column table offset and column naming table, and leaves it to
 * subclasses how the resolved table is attached.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.business.snx.SnxSectionBase;
import com.talbero.framework.util.BizViolation;
import com.talbero.spatial.BlockField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinNameTable;

import org.jdom.Element;

public abstract class AbstractSectionImporter extends AbstractBinImporter
		implements SnxSectionBase
{
	@Override
	protected void parseBinElement( Element inElement, AbstractBin inBin ) throws BizViolation
	{
		setOptionalLongProperty( inElement, "row-paired-into", inBin, BlockField.ASN_ROW_PAIRED_INTO );
		setOptionalLongProperty( inElement, "row-paired-from", inBin, BlockField.ASN_ROW_PAIRED_FROM );
		setOptionalLongProperty( inElement, "col-table-offset", inBin, BlockField.ASN_COL_TABLE_OFFSET );
		Long convIdColIndex = (Long) getOptionalAttributeValue( inElement, "conv-id-col", Long.class, null );
		if ( convIdColIndex != null )
		{
			// The index is resolved against the section's grandparent bin, so the section must
			// have a parent that has its own parent. An index with no matching table raises
			// invalidValue, while an absent attribute skips this block entirely.
			BinNameTable convIdCol = BinNameTable.findBinNameTableFromTableIndex( convIdColIndex, inBin.getAbnParentBin().getAbnParentBin() );
			if ( convIdCol == null )
				throw invalidValue( "conv-id-col", convIdColIndex );

			updateConvIdCol( inBin, convIdCol );
		}
	}

	abstract void updateConvIdCol( AbstractBin inBin, BinNameTable inConvIdCol );
}
