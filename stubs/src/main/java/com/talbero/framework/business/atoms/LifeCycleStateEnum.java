/* Stand-in for the platform's com.talbero.framework.business.atoms.LifeCycleStateEnum, which is not in this tree. */
package com.talbero.framework.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

/** Whether an obsoleteable entity is in use or retired. */
public class LifeCycleStateEnum extends AtomizedEnum {
    public static final LifeCycleStateEnum ACTIVE = new LifeCycleStateEnum("ACTIVE");
    public static final LifeCycleStateEnum OBSOLETE = new LifeCycleStateEnum("OBSOLETE");

    protected LifeCycleStateEnum(String inKey) {
        super(inKey, "atom.LifeCycleStateEnum." + inKey + ".description", "atom.LifeCycleStateEnum." + inKey + ".code", "", "", "");
    }
}
