/* Stand-in for the platform's com.talbero.argo.business.atoms.ScopeEnum, which is not in this tree. */
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class ScopeEnum extends AtomizedEnum {
    public static final ScopeEnum COMPLEX = new ScopeEnum("COMPLEX", "atom.ScopeEnum.COMPLEX.description", "atom.ScopeEnum.COMPLEX.code", "", "", "");
    public static final ScopeEnum FACILITY = new ScopeEnum("FACILITY", "atom.ScopeEnum.FACILITY.description", "atom.ScopeEnum.FACILITY.code", "", "", "");
    public static final ScopeEnum GLOBAL = new ScopeEnum("GLOBAL", "atom.ScopeEnum.GLOBAL.description", "atom.ScopeEnum.GLOBAL.code", "", "", "");
    public static final ScopeEnum OPERATOR = new ScopeEnum("OPERATOR", "atom.ScopeEnum.OPERATOR.description", "atom.ScopeEnum.OPERATOR.code", "", "", "");
    public static final ScopeEnum YARD = new ScopeEnum("YARD", "atom.ScopeEnum.YARD.description", "atom.ScopeEnum.YARD.code", "", "", "");

    protected ScopeEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
        super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    }

    public String getMappingClassName() {
        return "com.talbero.argo.persistence.atoms.UserTypeScopeEnum";
    }

    /** The level of the scope: global 0, operator 1, complex 2, facility 3, yard 4. */
    public Long getScopeLevel() {
        String[] order = {"GLOBAL", "OPERATOR", "COMPLEX", "FACILITY", "YARD"};
        return (long) java.util.Arrays.asList(order).indexOf(getKey());
    }
}
