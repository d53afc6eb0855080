/* Stand-in for the platform's com.talbero.framework.ExtensionField, which is not in this tree. */
package com.talbero.framework;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/** Field ids of the platform's Extension entity. */
public class ExtensionField {
    public static final MetafieldId EXT_NAME = MetafieldIdFactory.valueOf("extName");
    public static final MetafieldId EXT_TYPE = MetafieldIdFactory.valueOf("extType");
    public static final MetafieldId EXT_SCOPE_LEVEL = MetafieldIdFactory.valueOf("extScopeLevel");
    public static final MetafieldId EXT_SCOPE_GKEY = MetafieldIdFactory.valueOf("extScopeGkey");

    private ExtensionField() {
    }
}
