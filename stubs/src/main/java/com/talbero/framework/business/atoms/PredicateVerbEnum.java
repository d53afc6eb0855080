/* Stand-in for the platform's com.talbero.framework.business.atoms.PredicateVerbEnum, which is not in this tree. */
package com.talbero.framework.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

/** The verb of a saved predicate (a boolean field test is TRUE or FALSE). */
public class PredicateVerbEnum extends AtomizedEnum {
    public static final PredicateVerbEnum TRUE = new PredicateVerbEnum("TRUE");
    public static final PredicateVerbEnum FALSE = new PredicateVerbEnum("FALSE");

    protected PredicateVerbEnum(String inKey) {
        super(inKey, "atom.PredicateVerbEnum." + inKey + ".description", "atom.PredicateVerbEnum." + inKey + ".code", "", "", "");
    }
}
