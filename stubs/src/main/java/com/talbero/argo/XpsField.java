/* Stand-in for the platform's com.talbero.argo.XpsField, which is not in this tree. */
package com.talbero.argo;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/** Field ids of the XPS entities (shared parameters ...). */
public class XpsField {
    private XpsField() {
    }

    public static final MetafieldId SHAREDPARAMETERS_GKEY = MetafieldIdFactory.valueOf("sharedparametersGkey");
    public static final MetafieldId SHAREDPARAMETERS_ID = MetafieldIdFactory.valueOf("sharedparametersId");
    public static final MetafieldId SHAREDPARAMETERS_NAME = MetafieldIdFactory.valueOf("sharedparametersName");
    public static final MetafieldId SHAREDPARAMETERS_PKEY = MetafieldIdFactory.valueOf("sharedparametersPkey");
    public static final MetafieldId SHAREDPARAMETERS_YARD = MetafieldIdFactory.valueOf("sharedparametersYard");
    public static final MetafieldId USER_NAME = MetafieldIdFactory.valueOf("userName");
}
