/* Stand-in for the platform's com.talbero.inventory.business.filters.filterutils.FilterFields, which is not in this tree. */
package com.talbero.inventory.business.filters.filterutils;

import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.inventory.business.api.UnitField;

/**
 * The XPS filter fields and values and what they are in N4 terms.
 */
public class FilterFields {

    private FilterFields() {
    }

    /**
     * The category of an XPS category code: I import, E export, T transship, H through, S storage, D domestic
     * (a full category name is accepted too); null for anything else.
     */
    public static UnitCategoryEnum xpsStringToCategory(String inXpsCategory) {
        if (inXpsCategory == null || inXpsCategory.trim().isEmpty()) {
            return null;
        }
        String code = inXpsCategory.trim().toUpperCase();
        switch (code) {
            case "I":
            case "IMPORT":
                return UnitCategoryEnum.IMPORT;
            case "E":
            case "EXPORT":
                return UnitCategoryEnum.EXPORT;
            case "T":
            case "TRANSSHIP":
                return UnitCategoryEnum.TRANSSHIP;
            case "H":
            case "THROUGH":
                return UnitCategoryEnum.THROUGH;
            case "S":
            case "STORAGE":
                return UnitCategoryEnum.STORAGE;
            case "D":
            case "DOMESTIC":
                return UnitCategoryEnum.DOMESTIC;
            default:
                return null;
        }
    }

    /** The unit facility visit field of an XPS filter field name, or null when it is not known. */
    public static MetafieldId xpsFieldToMetafieldId(String inXpsField) {
        if (inXpsField == null) {
            return null;
        }
        switch (inXpsField.trim().toUpperCase()) {
            case "EQID":
                return UnitField.UFV_UNIT_ID;
            case "LINE":
                return UnitField.UFV_LINE_OPERATOR_ID;
            case "POD":
                return UnitField.UFV_POD_ID;
            default:
                return null;
        }
    }
}
