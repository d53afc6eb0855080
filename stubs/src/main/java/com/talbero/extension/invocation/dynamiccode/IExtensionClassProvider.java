/* Stand-in for the platform's com.talbero.extension.invocation.dynamiccode.IExtensionClassProvider, which is not in this tree. */
package com.talbero.extension.invocation.dynamiccode;

import com.talbero.framework.util.BizViolation;

/**
 * Gives an instance of the class a code extension defines (bean "extensionClassProvider").
 */
public interface IExtensionClassProvider {

    Object getExtensionClassInstance(IExtension inExtension) throws BizViolation;
}
