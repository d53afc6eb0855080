/* Stand-in for the platform's com.talbero.framework.FrameworkConfig, which is not in this tree. */
package com.talbero.framework;

import com.talbero.framework.configuration.BooleanConfig;

/** The framework's configuration settings. */
public class FrameworkConfig {
    public static final BooleanConfig ENABLE_LIVE_DATA_CACHING = new BooleanConfig(
            "FRM", "CORE", "ENABLE_LIVE_DATA_CACHING", "001", false, 1, 1, null, "1.0", null, null, null);
    public static final BooleanConfig USE_LDC_FOR_BUSINESS_COMPONENTS = new BooleanConfig(
            "FRM", "CORE", "USE_LDC_FOR_BUSINESS_COMPONENTS", "002", false, 1, 1, null, "1.0", null, null, null);
    public static final BooleanConfig ENABLE_EXTENSION_CACHING = new BooleanConfig(
            "FRM", "CORE", "ENABLE_EXTENSION_CACHING", "003", false, 1, 1, null, "1.0", null, null, null);

    private FrameworkConfig() {
    }
}
