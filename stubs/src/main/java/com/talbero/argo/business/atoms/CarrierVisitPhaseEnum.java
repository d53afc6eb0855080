/* Stand-in for the platform's com.talbero.argo.business.atoms.CarrierVisitPhaseEnum, which is not in this tree. */
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class CarrierVisitPhaseEnum extends AtomizedEnum {
    public static final CarrierVisitPhaseEnum WORKING = new CarrierVisitPhaseEnum("WORKING", "atom.CarrierVisitPhaseEnum.WORKING.description", "atom.CarrierVisitPhaseEnum.WORKING.code", "", "", "");

    protected CarrierVisitPhaseEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
        super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    }

    public String getMappingClassName() {
        return "com.talbero.argo.persistence.atoms.UserTypeCarrierVisitPhaseEnum";
    }
}
