/* Stand-in for the platform's com.talbero.argo.web.ArgoGuiMetafield, which is not in this tree. */
package com.talbero.argo.web;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/** Field ids shown in argo tables that are not entity fields. */
public class ArgoGuiMetafield {
    private ArgoGuiMetafield() {
    }

    public static final MetafieldId CHE_ID = MetafieldIdFactory.valueOf("cheId");
}
