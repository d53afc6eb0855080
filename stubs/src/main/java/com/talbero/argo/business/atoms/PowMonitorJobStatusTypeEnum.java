/* Stand-in for the platform's com.talbero.argo.business.atoms.PowMonitorJobStatusTypeEnum, which is not in this tree. */
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.List;

public class PowMonitorJobStatusTypeEnum extends AtomizedEnum {
    public static final PowMonitorJobStatusTypeEnum AT_PARALLEL_BUFFER = new PowMonitorJobStatusTypeEnum("AT_PARALLEL_BUFFER", "atom.PowMonitorJobStatusTypeEnum.AT_PARALLEL_BUFFER.description", "atom.PowMonitorJobStatusTypeEnum.AT_PARALLEL_BUFFER.code", "", "", "");
    public static final PowMonitorJobStatusTypeEnum COMPLETED = new PowMonitorJobStatusTypeEnum("COMPLETED", "atom.PowMonitorJobStatusTypeEnum.COMPLETED.description", "atom.PowMonitorJobStatusTypeEnum.COMPLETED.code", "", "", "");
    public static final PowMonitorJobStatusTypeEnum TO_GO = new PowMonitorJobStatusTypeEnum("TO_GO", "atom.PowMonitorJobStatusTypeEnum.TO_GO.description", "atom.PowMonitorJobStatusTypeEnum.TO_GO.code", "", "", "");

    public static List getEnumList() {
        return getEnumList(PowMonitorJobStatusTypeEnum.class);
    }

    protected PowMonitorJobStatusTypeEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
        super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    }

    public String getMappingClassName() {
        return "com.talbero.argo.persistence.atoms.UserTypePowMonitorJobStatusTypeEnum";
    }
}
