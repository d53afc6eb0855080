/* Stand-in for the platform's com.talbero.inventory.business.atoms.EqDamageSeverityEnum, which is not in this tree. */
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class EqDamageSeverityEnum extends AtomizedEnum {

    public static final EqDamageSeverityEnum NONE = new EqDamageSeverityEnum("NONE");
    public static final EqDamageSeverityEnum MINOR = new EqDamageSeverityEnum("MINOR");
    public static final EqDamageSeverityEnum MAJOR = new EqDamageSeverityEnum("MAJOR");
    public static final EqDamageSeverityEnum REPAIRED = new EqDamageSeverityEnum("REPAIRED");

    protected EqDamageSeverityEnum(String inKey) {
        super(inKey, "atom.EqDamageSeverityEnum." + inKey + ".description", "atom.EqDamageSeverityEnum." + inKey + ".code", "", "", "");
    }

}
