/* Stand-in for the platform's com.talbero.argo.ArgoConfig, which is not in this tree. */
package com.talbero.argo;

import com.talbero.framework.configuration.BooleanConfig;
import com.talbero.framework.configuration.LongConfig;

/** Argo configuration settings. */
public class ArgoConfig {
    /** Days swap history is kept before it is purged. */
    public static final LongConfig PURGE_SWAP_HISTORY = new LongConfig(
            "ARGO", "PURGE", "PURGE_SWAP_HISTORY", "001", 30L, 1L, 3650L, 1, 1, null, "1.0", null, null, null);
    /** Railcars created without a type get the default railcar type. */
    public static final BooleanConfig RC_USE_DEFAULT_RAILCAR_TYPE = new BooleanConfig(
            "ARGO", "RAIL", "RC_USE_DEFAULT_RAILCAR_TYPE", "002", false, 1, 1, null, "1.0", null, null, null);

    private ArgoConfig() {
    }
}
