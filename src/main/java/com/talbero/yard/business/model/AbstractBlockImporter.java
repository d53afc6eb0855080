/*
 * Stores a block's three naming-convention table references (row standard, row alternate and
 * tier), read from optional attributes.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.business.snx.SnxBlockBase;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.block.AbstractBlock;

import org.jdom.Element;

public abstract class AbstractBlockImporter extends AbstractBinImporter
        implements SnxBlockBase
{

	@Override
	protected void parseBinElement( Element inElement, AbstractBin inBin ) throws BizViolation
	{
		AbstractBlock abstractBlock = (AbstractBlock) HibernateApi.getInstance().downcast( inBin, AbstractBlock.class );
		// Absent attributes default to 0, so a block without conv-id-tier gets tier reference 0;
		// each Long is narrowed with intValue, which wraps values outside the int range.
		Long rowConvIdStd = (Long) getOptionalAttributeValue( inElement, "conv-id-row-std", Long.class, (long) 0 );
		Long rowConvIdAlt = (Long) getOptionalAttributeValue( inElement, "conv-id-row-alt", Long.class, (long) 0 );
		Long tierConvId = (Long) getOptionalAttributeValue( inElement, "conv-id-tier", Long.class, (long) 0 );
		abstractBlock.setBinNameTableRefs( rowConvIdStd.intValue(), rowConvIdAlt.intValue(), tierConvId.intValue() );
	}
}
