/* Stand-in for the platform's com.talbero.argo.business.atoms.BusEventTypeEnum, which is not in this tree. */
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class BusEventTypeEnum extends AtomizedEnum {
    public static final BusEventTypeEnum DB_ENTITY_UPDATED = new BusEventTypeEnum("DB_ENTITY_UPDATED", "atom.BusEventTypeEnum.DB_ENTITY_UPDATED.description", "atom.BusEventTypeEnum.DB_ENTITY_UPDATED.code", "", "", "");

    protected BusEventTypeEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
        super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    }

    public String getMappingClassName() {
        return "com.talbero.argo.persistence.atoms.UserTypeBusEventTypeEnum";
    }
}
