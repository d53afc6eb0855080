/* Stand-in for the platform's com.talbero.argo.business.atoms.WaMovePurposeEnum, which is not in this tree. */
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class WaMovePurposeEnum extends AtomizedEnum {
    public static final WaMovePurposeEnum ASC_UNORDERED = new WaMovePurposeEnum("ASC_UNORDERED", "atom.WaMovePurposeEnum.ASC_UNORDERED.description", "atom.WaMovePurposeEnum.ASC_UNORDERED.code", "", "", "");
    public static final WaMovePurposeEnum HOUSEKEEPING = new WaMovePurposeEnum("HOUSEKEEPING", "atom.WaMovePurposeEnum.HOUSEKEEPING.description", "atom.WaMovePurposeEnum.HOUSEKEEPING.code", "", "", "");
    public static final WaMovePurposeEnum INTRASTACK = new WaMovePurposeEnum("INTRASTACK", "atom.WaMovePurposeEnum.INTRASTACK.description", "atom.WaMovePurposeEnum.INTRASTACK.code", "", "", "");
    public static final WaMovePurposeEnum PREPOSITION = new WaMovePurposeEnum("PREPOSITION", "atom.WaMovePurposeEnum.PREPOSITION.description", "atom.WaMovePurposeEnum.PREPOSITION.code", "", "", "");
    public static final WaMovePurposeEnum REHANDLE = new WaMovePurposeEnum("REHANDLE", "atom.WaMovePurposeEnum.REHANDLE.description", "atom.WaMovePurposeEnum.REHANDLE.code", "", "", "");
    public static final WaMovePurposeEnum SPLIT_INTRASTACK = new WaMovePurposeEnum("SPLIT_INTRASTACK", "atom.WaMovePurposeEnum.SPLIT_INTRASTACK.description", "atom.WaMovePurposeEnum.SPLIT_INTRASTACK.code", "", "", "");

    protected WaMovePurposeEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
        super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    }

    public String getMappingClassName() {
        return "com.talbero.argo.persistence.atoms.UserTypeWaMovePurposeEnum";
    }
}
