/* Stand-in for the platform's com.talbero.framework.business.atoms.ExtensionLanguageEnum, which is not in this tree. */
package com.talbero.framework.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

/** The language a code extension is written in. */
public class ExtensionLanguageEnum extends AtomizedEnum {
    public static final ExtensionLanguageEnum GROOVY = new ExtensionLanguageEnum("GROOVY");

    protected ExtensionLanguageEnum(String inKey) {
        super(inKey, "atom.ExtensionLanguageEnum." + inKey + ".description", "atom.ExtensionLanguageEnum." + inKey + ".code", "", "", "");
    }
}
