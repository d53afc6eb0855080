/* Stand-in for the platform's com.talbero.argo.business.atoms.DataSourceEnum, which is not in this tree. */
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class DataSourceEnum extends AtomizedEnum {
    public static final DataSourceEnum AUTOMATION = new DataSourceEnum("AUTOMATION", "atom.DataSourceEnum.AUTOMATION.description", "atom.DataSourceEnum.AUTOMATION.code", "", "", "");
    public static final DataSourceEnum TESTING = new DataSourceEnum("TESTING", "atom.DataSourceEnum.TESTING.description", "atom.DataSourceEnum.TESTING.code", "", "", "");

    protected DataSourceEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
        super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    }

    public String getMappingClassName() {
        return "com.talbero.argo.persistence.atoms.UserTypeDataSourceEnum";
    }
}
