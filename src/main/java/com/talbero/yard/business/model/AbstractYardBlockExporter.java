/*
 * Exports yard-block fields as attributes of a block element in two coordinated steps.
 * addBinSubClassFieldsToDq adds the yard fields to the query that loads the blocks, and
 * appendBinSubClassAttributes later reads those same fields back to write the attributes. Both
 * methods call super first, so the generic block fields come before the yard ones. Each field
 * written in the second step is one added in the first.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.business.snx.AbstractBlockExporter;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.yard.YardField;

import org.apache.axis.encoding.Base64;
import org.jdom.Element;

public abstract class AbstractYardBlockExporter extends AbstractBlockExporter
        implements SnxYardBlockBase
{
	@Override
	protected void addBinSubClassFieldsToDq( DomainQuery inDq )
	{
		super.addBinSubClassFieldsToDq( inDq );
		// Twelve yard fields are added here, matching the twelve attributes written below.
		inDq.addDqField( YardField.AYBLK_ICON_ID )
		        .addDqField( YardField.AYBLK_ANGLE_ROTATION )
		        .addDqField( YardField.AYBLK_BLOCK_GROUP )
		        .addDqField( YardField.AYBLK_BLOCK_PURPOSE )
		        .addDqField( YardField.AYBLK_BLOCK_TYPE )
		        .addDqField( YardField.AYBLK_CODE_CHARS )
		        .addDqField( YardField.AYBLK_LABEL_SCHEME_HOST )
		        .addDqField( YardField.AYBLK_LABEL_U_I_COL_ONLY )
		        .addDqField( YardField.AYBLK_LABEL_U_I_FULL_POSITION )
		        .addDqField( YardField.AYBLK_LABEL_U_I_ROW_ONLY )
		        .addDqField( YardField.AYBLK_LABEL_U_I_TIER_ONLY )
		        .addDqField( YardField.AYBLK_SUB_YARD_CODE );
	}

	@Override
	protected void appendBinSubClassAttributes( Element inBinElement )
	{
		super.appendBinSubClassAttributes( inBinElement );

		setAttributeFromField( inBinElement, "angle-rotation", YardField.AYBLK_ANGLE_ROTATION );
		setAttributeFromField( inBinElement, "block-group", YardField.AYBLK_BLOCK_GROUP );
		setAttributeFromField( inBinElement, "block-purpose", YardField.AYBLK_BLOCK_PURPOSE );
		setAttributeFromField( inBinElement, "block-type", YardField.AYBLK_BLOCK_TYPE );
		// Code characters are written Base64-encoded from the string's bytes in the platform
		// default charset, and the attribute is left out when the value is null.
		String codeChars = (String) getProperty( YardField.AYBLK_CODE_CHARS );
		if ( codeChars != null )
			setAttribute( inBinElement, "code-chars", Base64.encode( codeChars.getBytes() ) );
		setAttributeFromField( inBinElement, "icon-id", YardField.AYBLK_ICON_ID );
		setAttributeFromField( inBinElement, "label-scheme-host", YardField.AYBLK_LABEL_SCHEME_HOST );
		setAttributeFromField( inBinElement, "label-u_i_col-only", YardField.AYBLK_LABEL_U_I_COL_ONLY );
		setAttributeFromField( inBinElement, "label-u_i_full-position", YardField.AYBLK_LABEL_U_I_FULL_POSITION );
		setAttributeFromField( inBinElement, "label-u_i_row-only", YardField.AYBLK_LABEL_U_I_ROW_ONLY );
		setAttributeFromField( inBinElement, "label-u_i_tier-only", YardField.AYBLK_LABEL_U_I_TIER_ONLY );
		setAttributeFromField( inBinElement, "sub-yard-code", YardField.AYBLK_SUB_YARD_CODE );
	}
}
