/*
 * Yard-section form controller that turns the form's physical-length choice into a length in
 * centimetres when field changes are collected. getFieldChanges takes the base changes, marks the
 * alias field to be ignored, and swaps any alias change for a section-length-cm change. BASIC40
 * maps to the 40-foot constant; every other value maps to the 20-foot constant.
 */
package com.talbero.yard.presentation.ui;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.util.BizViolation;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.YardField;
import com.talbero.yard.business.model.YardBinModel;

public class BaseYardSectionFormController extends FormController {
    @Override
    public FieldChanges getFieldChanges(boolean inValidate) throws BizViolation {
        FieldChanges fieldChanges = super.getFieldChanges(inValidate);

        // Do not include 'alias' field into the field changes.
        this.setFieldsToIgnore(new MetafieldIdList(new MetafieldId[]{YardBizMetafield.SECTION_PHYSICAL_LENGTH}));
        // The ignore list is set after the base call has built fieldChanges, so the alias can
        // still be present in this result; the replacement below deals with that.
        replaceAliasedFieldChangesIfPresent(fieldChanges);
        return fieldChanges;
    }

    /**
     * Either 'equipBasicLengthEnum' or 'sectionLengthInCm' would represent the '(physical) Section Length' Field.
     * @param inFcs the original fieldchanges from the form
     */
    private static void replaceAliasedFieldChangesIfPresent(FieldChanges inFcs) {
        if (inFcs.hasFieldChange(YardBizMetafield.SECTION_PHYSICAL_LENGTH)) {
            FieldChange aliasedFC = inFcs.getFieldChange(YardBizMetafield.SECTION_PHYSICAL_LENGTH);
            FieldChange sectionLengthInCmFc = new FieldChange(YardField.YRDSCTN_SECTION_LENGTH_CM,
                    getSectionPhysicalLengthInCm((EquipBasicLengthEnum) aliasedFC.getNewValue()));

            // The alias change is removed before the cm change is added, so only the
            // section-length-cm field remains, e.g. BASIC40 becomes SECTION_LENGTH_40_FEET_IN_CM.
            inFcs.removeFieldChange(YardBizMetafield.SECTION_PHYSICAL_LENGTH);
            inFcs.setFieldChange(sectionLengthInCmFc);
        }
    }

    private static Double getSectionPhysicalLengthInCm(EquipBasicLengthEnum inEquipBasicLengthEnum) {
        // Any other value, including null, falls through to the 20-foot length.
        if (inEquipBasicLengthEnum == EquipBasicLengthEnum.BASIC40) {
            return YardBinModel.SECTION_LENGTH_40_FEET_IN_CM;
        } else {
            return YardBinModel.SECTION_LENGTH_20_FEET_IN_CM;
        }
    }
}
