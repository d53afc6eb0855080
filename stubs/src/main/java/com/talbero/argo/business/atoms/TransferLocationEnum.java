/* Stand-in for the platform's com.talbero.argo.business.atoms.TransferLocationEnum, which is not in this tree. */
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class TransferLocationEnum extends AtomizedEnum {
    public static final TransferLocationEnum COLHIGH = new TransferLocationEnum("COLHIGH", "atom.TransferLocationEnum.COLHIGH.description", "atom.TransferLocationEnum.COLHIGH.code", "", "", "");
    public static final TransferLocationEnum COLLOW = new TransferLocationEnum("COLLOW", "atom.TransferLocationEnum.COLLOW.description", "atom.TransferLocationEnum.COLLOW.code", "", "", "");
    public static final TransferLocationEnum ROWHIGH = new TransferLocationEnum("ROWHIGH", "atom.TransferLocationEnum.ROWHIGH.description", "atom.TransferLocationEnum.ROWHIGH.code", "", "", "");
    public static final TransferLocationEnum ROWLOW = new TransferLocationEnum("ROWLOW", "atom.TransferLocationEnum.ROWLOW.description", "atom.TransferLocationEnum.ROWLOW.code", "", "", "");
    public static final TransferLocationEnum NONE = new TransferLocationEnum("NONE", "atom.TransferLocationEnum.NONE.description", "atom.TransferLocationEnum.NONE.code", "", "", "");

    public static TransferLocationEnum getEnum(String inName) {
        return (TransferLocationEnum) getEnum(TransferLocationEnum.class, inName);
    }

    protected TransferLocationEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
        super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    }

    public String getMappingClassName() {
        return "com.talbero.argo.persistence.atoms.UserTypeTransferLocationEnum";
    }
}
