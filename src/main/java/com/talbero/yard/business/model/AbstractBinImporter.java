/*
 * Turns one bin XML element into a bin through a fixed sequence. parseElement records the
 * element's identifier from its name attribute and asks the subclass for the bin via parseBin. It
 * then builds the bin's ancestors, copies the common optional attributes onto it and imports each
 * nested bin-name-table element. Last, it hands the element to the subclass's parseBinElement for
 * type-specific attributes. Subclasses supply only the two abstract hooks, so the shared steps and
 * their order stay here.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.business.snx.AbstractSnxEntityImporter;
import com.talbero.argo.business.snx.SnxBinBase;
import com.talbero.argo.business.snx.SnxUtil;
import com.talbero.framework.util.BizViolation;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinNameTable;

import java.util.List;

import org.jdom.Element;

public abstract class AbstractBinImporter extends AbstractSnxEntityImporter
        implements SnxBinBase
{
	@Override
	public void parseElement(final Element inElement) throws BizViolation
	{
		recordBinIdentifier( inElement, "name" );

		AbstractBin bin;
		// The subclass creates or finds the bin here, and every later step writes onto this
		// instance, so parseBin must not return null or the next call throws NullPointerException.
		bin = parseBin( inElement );
		bin.generateBinAncestors();

		setOptionalStringProperty( inElement, "sub-type", bin, BinField.ABN_SUB_TYPE );
		setOptionalProperty( inElement, "name", bin, BinField.ABN_NAME );
		setOptionalProperty( inElement, "name-alt", bin, BinField.ABN_NAME_ALT );
		setOptionalStringProperty( inElement, "long-name", bin, BinField.ABN_LONG_NAME );
		setOptionalProperty( inElement, "polygon", bin, BinField.ABN_POLYGON );
		setOptionalProperty( inElement, "center-line", bin, BinField.ABN_CENTERLINE );
		setOptionalDoubleProperty( inElement, "geo-anchor-latitude", bin, BinField.ABN_GEODETIC_ANCHOR_LATITUDE );
		setOptionalDoubleProperty( inElement, "geo-anchor-longitude", bin, BinField.ABN_GEODETIC_ANCHOR_LONGITUDE );
		setOptionalDoubleProperty( inElement, "geo-anchor-orientation", bin, BinField.ABN_GEODETIC_ANCHOR_ORIENTATION );
		setOptionalLongProperty( inElement, "level", bin, BinField.ABN_BIN_LEVEL );
		setOptionalLongProperty( inElement, "z-index-min", bin, BinField.ABN_Z_INDEX_MIN );
		setOptionalLongProperty( inElement, "z-index-max", bin, BinField.ABN_Z_INDEX_MAX );
		setOptionalDoubleProperty( inElement, "vertical-min", bin, BinField.ABN_VERTICAL_MIN );
		setOptionalDoubleProperty( inElement, "vertical-max", bin, BinField.ABN_VERTICAL_MAX );
		setOptionalProperty( inElement, "life-cycle-state", bin, BinField.ABN_LIFE_CYCLE_STATE );
		setOptionalProperty( inElement, "type", bin, BinField.ABN_BIN_TYPE );

		// Only direct children in the bin element's own namespace are read, and each goes through
		// the shared name table importer with this bin as its owner.
		List<Element> bntElList = inElement.getChildren( "bin-name-table", inElement.getNamespace() );
		if ( bntElList != null && !bntElList.isEmpty() )
			for ( Element bntEl : bntElList )
				if ( bntEl != null )
					parseBinNameTable( bntEl, bin );

		// Runs last, so the subclass hook sees the bin with its common properties and name tables
		// already set.
		parseBinElement( inElement, bin );
	}

	/**
	 * Parse the bin name table in the XML, and set on the passed in Bin.
	 *
	 * @param inBinNameTableEl the bin name element
	 * @param inBin            the bin to associate the name table with
	 * @return BinNameTable
	 * @throws BizViolation if the bin name table cannot be parsed
	 */
	protected final BinNameTable parseBinNameTable( Element inBinNameTableEl, AbstractBin inBin )
			throws BizViolation
	{
		// The importer is looked up by element name and cast; if what is registered for
		// bin-name-table is not an SnxBinNameTableImporter, the cast throws ClassCastException.
		SnxBinNameTableImporter binNameTableImporter = (SnxBinNameTableImporter) SnxUtil.getSnxImporterForElement( "bin-name-table" );
		return binNameTableImporter.parseBinNameTableElement( inBinNameTableEl, inBin );
	}

	protected void recordBinIdentifier( Element inElement, String inAttributeName )
	{
		recordIdentifier( inElement, inAttributeName );
	}

	protected abstract void parseBinElement( Element inElement, AbstractBin inBin ) throws BizViolation;

	protected abstract AbstractBin parseBin( Element inElement ) throws BizViolation;
}
