/* Stand-in for the platform's com.talbero.argo.business.api.ArgoCompoundField, which is not in this tree. */
package com.talbero.argo.business.api;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/** Dotted field ids that reach argo fields through references. */
public class ArgoCompoundField {
    private ArgoCompoundField() {
    }

    public static final MetafieldId CHE_LAST_BIN = MetafieldIdFactory.valueOf("cheLastKnownLocPos.posBin");
    public static final MetafieldId CHE_LAST_POS_ANCHOR = MetafieldIdFactory.valueOf("cheLastKnownLocPos.posAnchor");
    public static final MetafieldId CHE_LAST_SLOT = MetafieldIdFactory.valueOf("cheLastKnownLocPos.posSlot");
    public static final MetafieldId YRD_COMPLEX = MetafieldIdFactory.valueOf("yrdFacility.fcyComplex");
    public static final MetafieldId YRD_OPERATOR = MetafieldIdFactory.valueOf("yrdFacility.fcyComplex.cpxOperator");
}
