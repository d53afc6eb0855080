/*
 * Reads yard-block attributes from an XML element onto a bin during import, running the base bin
 * parse first and then the optional yard-specific properties. Code characters arrive
 * Base64-encoded and are decoded onto the block itself. getYardBinModel resolves the owning yard
 * model by the name in the element's parent-name attribute, through SnxYardBinModelImporter.
 */
package com.talbero.yard.business.model;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.yard.YardField;

import org.apache.axis.encoding.Base64;
import org.jdom.Element;

public abstract class AbstractYardBlockImporter extends AbstractBlockImporter implements SnxYardBlockBase {

  @Override
  protected void parseBinElement(Element inElement, AbstractBin inBin) throws BizViolation {
    
    // The generic bin properties are parsed before the yard-specific ones below.
    super.parseBinElement(inElement, inBin);
    
    setOptionalDoubleProperty(inElement, "angle-rotation", inBin, YardField.AYBLK_ANGLE_ROTATION);
    setOptionalStringProperty(inElement, "block-group", inBin, YardField.AYBLK_BLOCK_GROUP);
    setOptionalProperty(inElement, "block-purpose", inBin, YardField.AYBLK_BLOCK_PURPOSE);
    setOptionalProperty(inElement, "block-type", inBin, YardField.AYBLK_BLOCK_TYPE);
    // A null default lets an absent attribute skip the decode step entirely.
    String codeChars = getOptionalAttributeString(inElement, "code-chars", null);
    if (codeChars != null) {
      // The downcast is needed because inBin is typed as AbstractBin, while the code-chars setter
      // exists only on AbstractYardBlock.
      AbstractYardBlock yardBlock = (AbstractYardBlock)HibernateApi.getInstance().downcast(inBin, AbstractYardBlock.class);
      // The decoded bytes become a String using the platform default charset.
      yardBlock.setAyblkCodeChars(new String(Base64.decode(codeChars)));
    }
    setOptionalProperty(inElement, "icon-id", inBin, YardField.AYBLK_ICON_ID);
    setOptionalStringProperty(inElement, "label-scheme-host", inBin, YardField.AYBLK_LABEL_SCHEME_HOST);
    setOptionalStringProperty(inElement, "label-u_i_col-only", inBin, YardField.AYBLK_LABEL_U_I_COL_ONLY);
    setOptionalStringProperty(inElement, "label-u_i_full-position", inBin, YardField.AYBLK_LABEL_U_I_FULL_POSITION);
    setOptionalStringProperty(inElement, "label-u_i_row-only", inBin, YardField.AYBLK_LABEL_U_I_ROW_ONLY);
    setOptionalStringProperty(inElement, "label-u_i_tier-only", inBin, YardField.AYBLK_LABEL_U_I_TIER_ONLY);
    setOptionalStringProperty(inElement, "sub-yard-code", inBin, YardField.AYBLK_SUB_YARD_CODE);
  }

  YardBinModel getYardBinModel(Element inElement) throws BizViolation {
    
    // The model is looked up by name, so the parent-name value must match an existing yard model's
    // name.
    String yrdModelName = getRequiredAttributeStringValue(inElement, "parent-name");
    return SnxYardBinModelImporter.getYardBinModel(yrdModelName);
  }
}
