/* Stand-in for the platform's com.talbero.external.framework.util.ExtensionUtils, which is not in this tree. */
package com.talbero.external.framework.util;

import com.talbero.extension.business.Extension;
import com.talbero.extension.invocation.dynamiccode.IExtension;
import com.talbero.extension.invocation.dynamiccode.IExtensionClassProvider;
import com.talbero.extension.type.IExtensionTypeId;
import com.talbero.framework.extension.FrameworkExtensionTypes;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.BizViolation;

/**
 * Lookups of code extensions for extension authors.
 */
public final class ExtensionUtils {

    private ExtensionUtils() {
    }

    /**
     * The extension with the given name and type, or null when there is none.
     */
    public static IExtension findExtension(UserContext inUserContext, IExtensionTypeId inType, String inName) throws BizViolation {
        for (Object found : Extension.findExtensions(inName)) {
            Extension extension = (Extension) found;
            if (inType.getTypeId().equals(extension.getExtType())) {
                return extension;
            }
        }
        return null;
    }

    /**
     * An instance of the library extension with the given name, or null when there is no such library.
     */
    public static Object getLibrary(UserContext inUserContext, String inName) throws BizViolation {
        IExtension extension = findExtension(inUserContext, FrameworkExtensionTypes.LIBRARY, inName);
        if (extension == null) {
            return null;
        }
        IExtensionClassProvider classProvider = (IExtensionClassProvider) PortalApplicationContext.getBean("extensionClassProvider");
        return classProvider.getExtensionClassInstance(extension);
    }
}
