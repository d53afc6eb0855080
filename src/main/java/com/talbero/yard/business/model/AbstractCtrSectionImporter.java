/*
 * Adds the container-section attributes for allowed lengths and default door directions on top of
 * the generic section import.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.OverridesField;
import com.talbero.argo.business.snx.SnxCntrSectionBase;
import com.talbero.framework.util.BizViolation;
import com.talbero.spatial.business.model.AbstractBin;

import org.jdom.Element;

public abstract class AbstractCtrSectionImporter extends AbstractSectionImporter
        implements SnxCntrSectionBase
{
	@Override
	protected void parseBinElement( Element inElement, AbstractBin inBin ) throws BizViolation
	{
		// Section fields and the conv-id-col lookup run first, so an invalid conv-id-col throws
		// before these two properties are set.
		super.parseBinElement( inElement, inBin );
		setOptionalProperty( inElement, "lengths-allowed", inBin, OverridesField.ACNSN_LENGTHS_ALLOWED );
		setOptionalProperty( inElement, "default-door-directions", inBin, OverridesField.ACNSN_DEFAULT_DOOR_DIRECTIONS );
	}
}
