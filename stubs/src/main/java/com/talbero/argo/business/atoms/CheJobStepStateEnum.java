/* Stand-in for the platform's com.talbero.argo.business.atoms.CheJobStepStateEnum, which is not in this tree. */
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class CheJobStepStateEnum extends AtomizedEnum {
    public static final CheJobStepStateEnum ATPARALLELBUFFER = new CheJobStepStateEnum("ATPARALLELBUFFER", "atom.CheJobStepStateEnum.ATPARALLELBUFFER.description", "atom.CheJobStepStateEnum.ATPARALLELBUFFER.code", "", "", "");
    public static final CheJobStepStateEnum ATPLATFORM = new CheJobStepStateEnum("ATPLATFORM", "atom.CheJobStepStateEnum.ATPLATFORM.description", "atom.CheJobStepStateEnum.ATPLATFORM.code", "", "", "");
    public static final CheJobStepStateEnum ATRAILTODROPCNTR = new CheJobStepStateEnum("ATRAILTODROPCNTR", "atom.CheJobStepStateEnum.ATRAILTODROPCNTR.description", "atom.CheJobStepStateEnum.ATRAILTODROPCNTR.code", "", "", "");
    public static final CheJobStepStateEnum ATROWTOCOLLECTCNTR = new CheJobStepStateEnum("ATROWTOCOLLECTCNTR", "atom.CheJobStepStateEnum.ATROWTOCOLLECTCNTR.description", "atom.CheJobStepStateEnum.ATROWTOCOLLECTCNTR.code", "", "", "");
    public static final CheJobStepStateEnum ATROWTODROPCNTR = new CheJobStepStateEnum("ATROWTODROPCNTR", "atom.CheJobStepStateEnum.ATROWTODROPCNTR.description", "atom.CheJobStepStateEnum.ATROWTODROPCNTR.code", "", "", "");
    public static final CheJobStepStateEnum ATSHIPTODROPCNTR = new CheJobStepStateEnum("ATSHIPTODROPCNTR", "atom.CheJobStepStateEnum.ATSHIPTODROPCNTR.description", "atom.CheJobStepStateEnum.ATSHIPTODROPCNTR.code", "", "", "");
    public static final CheJobStepStateEnum IDLE = new CheJobStepStateEnum("IDLE", "atom.CheJobStepStateEnum.IDLE.description", "atom.CheJobStepStateEnum.IDLE.code", "", "", "");
    public static final CheJobStepStateEnum LADENATROW = new CheJobStepStateEnum("LADENATROW", "atom.CheJobStepStateEnum.LADENATROW.description", "atom.CheJobStepStateEnum.LADENATROW.code", "", "", "");
    public static final CheJobStepStateEnum LADENTOROW = new CheJobStepStateEnum("LADENTOROW", "atom.CheJobStepStateEnum.LADENTOROW.description", "atom.CheJobStepStateEnum.LADENTOROW.code", "", "", "");
    public static final CheJobStepStateEnum REPOSITIONING = new CheJobStepStateEnum("REPOSITIONING", "atom.CheJobStepStateEnum.REPOSITIONING.description", "atom.CheJobStepStateEnum.REPOSITIONING.code", "", "", "");
    public static final CheJobStepStateEnum TORAILTODROPCNTR = new CheJobStepStateEnum("TORAILTODROPCNTR", "atom.CheJobStepStateEnum.TORAILTODROPCNTR.description", "atom.CheJobStepStateEnum.TORAILTODROPCNTR.code", "", "", "");
    public static final CheJobStepStateEnum TOROWTODROPCNTR = new CheJobStepStateEnum("TOROWTODROPCNTR", "atom.CheJobStepStateEnum.TOROWTODROPCNTR.description", "atom.CheJobStepStateEnum.TOROWTODROPCNTR.code", "", "", "");
    public static final CheJobStepStateEnum TOSHIPTODROPCNTR = new CheJobStepStateEnum("TOSHIPTODROPCNTR", "atom.CheJobStepStateEnum.TOSHIPTODROPCNTR.description", "atom.CheJobStepStateEnum.TOSHIPTODROPCNTR.code", "", "", "");

    protected CheJobStepStateEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
        super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    }

    public String getMappingClassName() {
        return "com.talbero.argo.persistence.atoms.UserTypeCheJobStepStateEnum";
    }
}
