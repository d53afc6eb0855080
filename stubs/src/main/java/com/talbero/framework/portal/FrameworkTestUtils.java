/* Stand-in for the platform's com.talbero.framework.portal.FrameworkTestUtils, which is not in this tree. */
package com.talbero.framework.portal;

import com.talbero.framework.configuration.BooleanConfig;
import com.talbero.framework.configuration.ConfigProvider;

/** Test helpers for platform settings. */
public class FrameworkTestUtils {
    private FrameworkTestUtils() {
    }

    /** Sets inConfig at the global scope. */
    public static void updateGlobalConfigSetting(BooleanConfig inConfig, Boolean inValue) {
        new ConfigProvider().persistConfigSetting(null, inConfig, inValue, 1, null);
    }
}
