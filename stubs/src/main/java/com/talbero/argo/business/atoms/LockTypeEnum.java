/* Stand-in for the platform's com.talbero.argo.business.atoms.LockTypeEnum, which is not in this tree. */
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class LockTypeEnum extends AtomizedEnum {
    public static final LockTypeEnum TZ_DECKING = new LockTypeEnum("TZ_DECKING", "atom.LockTypeEnum.TZ_DECKING.description", "atom.LockTypeEnum.TZ_DECKING.code", "", "", "");

    protected LockTypeEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
        super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    }

    public String getMappingClassName() {
        return "com.talbero.argo.persistence.atoms.UserTypeLockTypeEnum";
    }

    /** The id of the lock type, the atom's key. */
    public String getId() {
        return getKey();
    }
}
