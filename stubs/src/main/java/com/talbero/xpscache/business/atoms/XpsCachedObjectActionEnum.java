/* Stand-in for the platform's com.talbero.xpscache.business.atoms.XpsCachedObjectActionEnum, which is not in this tree. */
package com.talbero.xpscache.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class XpsCachedObjectActionEnum extends AtomizedEnum {

    public static final XpsCachedObjectActionEnum UPDATE = new XpsCachedObjectActionEnum("UPDATE");
    public static final XpsCachedObjectActionEnum DELETE = new XpsCachedObjectActionEnum("DELETE");

    protected XpsCachedObjectActionEnum(String inKey) {
        super(inKey, "atom.XpsCachedObjectActionEnum." + inKey + ".description", "atom.XpsCachedObjectActionEnum." + inKey + ".code", "", "", "");
    }

}
