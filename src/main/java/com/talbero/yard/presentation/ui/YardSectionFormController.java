/*
 * Extends the yard section form so the section length in centimetres is also fetched and turned
 * into the physical length value the form shows.
 */
package com.talbero.yard.presentation.ui;

import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.YardField;
import com.talbero.yard.business.model.YardBinModel;

import java.io.Serializable;

public class YardSectionFormController extends BaseYardSectionFormController {

	public MetafieldIdList getMetafieldsToFetch() {
		MetafieldIdList list = super.getMetafieldsToFetch();
		// Added so that fetchCurrentValues below can read the section length from the fetched
		// value object.
		list.add(YardField.YRDSCTN_SECTION_LENGTH_CM);
		return list;
	}

	public ValueHolder fetchCurrentValues(Serializable inPrimaryKey) throws BizViolation {
		ValueObject valueObject = (ValueObject) super.fetchCurrentValues(inPrimaryKey);
		// Only exact matches count: a length equal to the 20-foot constant yields BASIC20, one
		// equal to the 40-foot constant yields BASIC40, and any other value leaves the physical
		// length unset.
		if(YardBinModel.SECTION_LENGTH_20_FEET_IN_CM.equals((Double) valueObject.getFieldValue(YardField.YRDSCTN_SECTION_LENGTH_CM))) {
			valueObject.setFieldValue(YardBizMetafield.SECTION_PHYSICAL_LENGTH, EquipBasicLengthEnum.BASIC20);
		} else if (YardBinModel.SECTION_LENGTH_40_FEET_IN_CM.equals((Double) valueObject.getFieldValue(YardField.YRDSCTN_SECTION_LENGTH_CM))) {
			valueObject.setFieldValue(YardBizMetafield.SECTION_PHYSICAL_LENGTH, EquipBasicLengthEnum.BASIC40);
		}
		return valueObject;
	} 
}
