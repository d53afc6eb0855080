/* Stand-in for the platform's com.talbero.inventory.business.atoms.UfvTransitStateEnum, which is not in this tree. */
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class UfvTransitStateEnum extends AtomizedEnum {

    public static final UfvTransitStateEnum S30_ECIN = new UfvTransitStateEnum("S30_ECIN");
    public static final UfvTransitStateEnum S40_YARD = new UfvTransitStateEnum("S40_YARD");
    public static final UfvTransitStateEnum S50_ECOUT = new UfvTransitStateEnum("S50_ECOUT");
    public static final UfvTransitStateEnum S70_DEPARTED = new UfvTransitStateEnum("S70_DEPARTED");
    public static final UfvTransitStateEnum S99_RETIRED = new UfvTransitStateEnum("S99_RETIRED");

    protected UfvTransitStateEnum(String inKey) {
        super(inKey, "atom.UfvTransitStateEnum." + inKey + ".description", "atom.UfvTransitStateEnum." + inKey + ".code", "", "", "");
    }

}
