/* Stand-in for the platform's com.talbero.argo.business.atoms.WaStatusEnum, which is not in this tree. */
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class WaStatusEnum extends AtomizedEnum {
    public static final WaStatusEnum ABORTED = new WaStatusEnum("ABORTED", "atom.WaStatusEnum.ABORTED.description", "atom.WaStatusEnum.ABORTED.code", "", "", "");
    public static final WaStatusEnum COMPLETED = new WaStatusEnum("COMPLETED", "atom.WaStatusEnum.COMPLETED.description", "atom.WaStatusEnum.COMPLETED.code", "", "", "");
    public static final WaStatusEnum PENDING_DISPATCH = new WaStatusEnum("PENDING_DISPATCH", "atom.WaStatusEnum.PENDING_DISPATCH.description", "atom.WaStatusEnum.PENDING_DISPATCH.code", "", "", "");
    public static final WaStatusEnum REJECTED = new WaStatusEnum("REJECTED", "atom.WaStatusEnum.REJECTED.description", "atom.WaStatusEnum.REJECTED.code", "", "", "");
    public static final WaStatusEnum UNKNOWN = new WaStatusEnum("UNKNOWN", "atom.WaStatusEnum.UNKNOWN.description", "atom.WaStatusEnum.UNKNOWN.code", "", "", "");

    protected WaStatusEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
        super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    }

    public String getMappingClassName() {
        return "com.talbero.argo.persistence.atoms.UserTypeWaStatusEnum";
    }
}
