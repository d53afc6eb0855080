/* Stand-in for the platform's com.talbero.framework.extension.FrameworkExtensionTypes, which is not in this tree. */
package com.talbero.framework.extension;

import com.talbero.extension.type.ExtensionTypeIdFactory;
import com.talbero.extension.type.IExtensionTypeId;

/** The platform's own code extension types. */
public class FrameworkExtensionTypes {
    /** A Groovy class instantiated anew for each use. */
    public static final IExtensionTypeId BEAN_PROTOTYPE = ExtensionTypeIdFactory.valueOf("BEAN_PROTOTYPE");
    /** A Groovy library of helper code. */
    public static final IExtensionTypeId LIBRARY = ExtensionTypeIdFactory.valueOf("LIBRARY");

    private FrameworkExtensionTypes() {
    }
}
