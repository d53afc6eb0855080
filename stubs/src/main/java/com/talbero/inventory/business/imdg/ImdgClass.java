/* Stand-in for the platform's com.talbero.inventory.business.imdg.ImdgClass, which is not in this tree. */
package com.talbero.inventory.business.imdg;

import com.talbero.framework.util.AtomizedEnum;

/**
 * IMDG hazard classes and divisions, keyed by their number ("1", "1.1", "2.1", ...).
 */
public class ImdgClass extends AtomizedEnum {

    public static final ImdgClass IMDG_1 = new ImdgClass("1");
    public static final ImdgClass IMDG_11 = new ImdgClass("1.1");
    public static final ImdgClass IMDG_12 = new ImdgClass("1.2");
    public static final ImdgClass IMDG_13 = new ImdgClass("1.3");
    public static final ImdgClass IMDG_14 = new ImdgClass("1.4");
    public static final ImdgClass IMDG_15 = new ImdgClass("1.5");
    public static final ImdgClass IMDG_16 = new ImdgClass("1.6");
    public static final ImdgClass IMDG_2 = new ImdgClass("2");
    public static final ImdgClass IMDG_21 = new ImdgClass("2.1");
    public static final ImdgClass IMDG_22 = new ImdgClass("2.2");
    public static final ImdgClass IMDG_23 = new ImdgClass("2.3");
    public static final ImdgClass IMDG_3 = new ImdgClass("3");
    public static final ImdgClass IMDG_31 = new ImdgClass("3.1");
    public static final ImdgClass IMDG_32 = new ImdgClass("3.2");
    public static final ImdgClass IMDG_33 = new ImdgClass("3.3");
    public static final ImdgClass IMDG_41 = new ImdgClass("4.1");
    public static final ImdgClass IMDG_42 = new ImdgClass("4.2");
    public static final ImdgClass IMDG_43 = new ImdgClass("4.3");
    public static final ImdgClass IMDG_51 = new ImdgClass("5.1");
    public static final ImdgClass IMDG_52 = new ImdgClass("5.2");
    public static final ImdgClass IMDG_61 = new ImdgClass("6.1");
    public static final ImdgClass IMDG_62 = new ImdgClass("6.2");
    public static final ImdgClass IMDG_7 = new ImdgClass("7");
    public static final ImdgClass IMDG_8 = new ImdgClass("8");
    public static final ImdgClass IMDG_9 = new ImdgClass("9");

    protected ImdgClass(String inKey) {
        super(inKey, "atom.ImdgClass." + inKey + ".description", "atom.ImdgClass." + inKey + ".code", "", "", "");
    }

    /**
     * The class with that number. An explosive division given with its compatibility group ("1.1B") is the
     * division itself (the group is kept on the hazard item as its explosive class).
     */
    public static ImdgClass getEnum(String inName) {
        if (inName == null) {
            return null;
        }
        String name = inName.trim();
        ImdgClass found = (ImdgClass) getEnum(ImdgClass.class, name);
        if (found == null && name.startsWith("1.")) {
            found = (ImdgClass) getEnum(ImdgClass.class, name.replaceAll("[A-Za-z]+$", ""));
        }
        return found;
    }

    /**
     * The entry of the segregation table the class falls under: the divisions of classes 1, 2, 4, 5 and 6 have entries
     * of their own; the flash-point groups of class 3 (3.1 to 3.3) fall under class 3.
     */
    public ImdgClass getBaseClass() {
        return getKey().startsWith("3.") ? IMDG_3 : this;
    }
}
