/* Stand-in for the platform's com.talbero.framework.business.atoms.ExtensionLanguageEnum, which is not in this tree. */
package com.talbero.framework.business.atoms;

public class ExtensionLanguageEnum {
}
