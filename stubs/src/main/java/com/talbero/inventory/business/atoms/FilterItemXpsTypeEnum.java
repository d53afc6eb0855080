/* Stand-in for the platform's com.talbero.inventory.business.atoms.FilterItemXpsTypeEnum, which is not in this tree. */
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class FilterItemXpsTypeEnum extends AtomizedEnum {

    public static final FilterItemXpsTypeEnum TEXT_FIELDS = new FilterItemXpsTypeEnum("TEXT_FIELDS");

    protected FilterItemXpsTypeEnum(String inKey) {
        super(inKey, "atom.FilterItemXpsTypeEnum." + inKey + ".description", "atom.FilterItemXpsTypeEnum." + inKey + ".code", "", "", "");
    }

}
