/*
 * Copies the per-length container permission flags of a stack element onto its bin, with one
 * optional boolean attribute for each of the eight lengths from 20 to 53.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.OverridesField;
import com.talbero.argo.business.snx.SnxCntrStackBase;
import com.talbero.framework.util.BizViolation;
import com.talbero.spatial.business.model.AbstractBin;

import org.jdom.Element;

public abstract class AbstractCtrStackImporter extends AbstractBinImporter
        implements SnxCntrStackBase
{
	@Override
	protected void parseBinElement( Element inElement, AbstractBin inBin ) throws BizViolation
	{
		// There is no super call because the parent hook is abstract; supporting another length
		// means adding both an attribute name and its matching OverridesField here.
		setOptionalBooleanProperty( inElement, "allows-20s", inBin, OverridesField.ACNSK_ALLOWS20S );
		setOptionalBooleanProperty( inElement, "allows-24s", inBin, OverridesField.ACNSK_ALLOWS24S );
		setOptionalBooleanProperty( inElement, "allows-30s", inBin, OverridesField.ACNSK_ALLOWS30S );
		setOptionalBooleanProperty( inElement, "allows-35s", inBin, OverridesField.ACNSK_ALLOWS35S );
		setOptionalBooleanProperty( inElement, "allows-40s", inBin, OverridesField.ACNSK_ALLOWS40S );
		setOptionalBooleanProperty( inElement, "allows-45s", inBin, OverridesField.ACNSK_ALLOWS45S );
		setOptionalBooleanProperty( inElement, "allows-48s", inBin, OverridesField.ACNSK_ALLOWS48S );
		setOptionalBooleanProperty( inElement, "allows-53s", inBin, OverridesField.ACNSK_ALLOWS53S );
	}
}
