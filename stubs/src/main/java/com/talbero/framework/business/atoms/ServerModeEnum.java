/* Stand-in for the platform's com.talbero.framework.business.atoms.ServerModeEnum, which is not in this tree. */
package com.talbero.framework.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

/** The mode a server is started in. */
public class ServerModeEnum extends AtomizedEnum {
    public static final ServerModeEnum STANDALONE_FACELESS = new ServerModeEnum("STANDALONE_FACELESS");

    protected ServerModeEnum(String inKey) {
        super(inKey, "atom.ServerModeEnum." + inKey + ".description", "atom.ServerModeEnum." + inKey + ".code", "", "", "");
    }
}
