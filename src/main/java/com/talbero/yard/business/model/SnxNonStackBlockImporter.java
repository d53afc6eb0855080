/*
 * Imports non-stack blocks. parseBin creates the block in the yard model from its name.
 * parseBinElement then lets the parent fill the shared fields, adds the CHE kinds and an integer
 * TEU capacity, and replaces an invalid outline.
 */
package com.talbero.yard.business.model;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.yard.YardField;

import org.jdom.Element;

/**
 * Class will import Non Stack block object.
 */
public class SnxNonStackBlockImporter extends AbstractYardBlockImporter  implements SnxNonStackBlockBase {

	@Override
	protected void parseBinElement(Element inElement, AbstractBin inBin) throws BizViolation {
		super.parseBinElement(inElement, inBin);
		setOptionalProperty(inElement, A_NSTKBLK_CHE_KIND1, inBin, YardField.NSBLK_CHE_KIND1);
		setOptionalProperty(inElement, A_NSTKBLK_CHE_KIND2, inBin, YardField.NSBLK_CHE_KIND2);
		setOptionalProperty(inElement, A_NSTKBLK_TEU_CAPACITY, inBin, YardField.NSBLK_TEU_CAPACITY, Integer.class);
        // The downcast gives access to the NonStackBlock polygon methods, and the check runs after
        // the super call. A polygon that fails the validity check is replaced by its convex hull:
        // the self-crossing bow tie (0,0),(2,2),(2,0),(0,2) becomes the square
        // (0,0),(2,0),(2,2),(0,2). A null polygon is left alone.
        NonStackBlock nonStackBlock = (NonStackBlock) HibernateApi.getInstance().downcast(inBin, NonStackBlock.class);
        if (nonStackBlock.getAbnPolygon() != null && !nonStackBlock.getAbnPolygon().isValid()) {
            nonStackBlock.updateBinPolygon(nonStackBlock.getAbnPolygon().convexHull());
        }
	}

	@Override
	protected AbstractBin parseBin(Element inElement) throws BizViolation {
		String blckCode = getRequiredAttributeStringValue(inElement, "name");
		NonStackBlock nonStackBlock = NonStackBlock.createNonStackBlock(getYardBinModel(inElement), blckCode);
		return nonStackBlock;
	}

}
