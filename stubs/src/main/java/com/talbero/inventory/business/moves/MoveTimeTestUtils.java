/* Stand-in for the platform's com.talbero.inventory.business.moves.MoveTimeTestUtils, which is not in this tree. */
package com.talbero.inventory.business.moves;

import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.portal.UserContext;
import com.talbero.inventory.InventoryConfig;

/**
 * Test helpers choosing where move times come from.
 */
public class MoveTimeTestUtils {

    private static final int GLOBAL_SCOPE_LEVEL = 1;

    private MoveTimeTestUtils() {
    }

    public static void setMoveTimeSourceToEmt(UserContext inUserContext) {
        new ConfigProvider().persistConfigSetting(inUserContext, InventoryConfig.MOVE_TIME_SOURCE, "QUAY_COMMANDER_EMT", GLOBAL_SCOPE_LEVEL, null);
    }

    public static void setMoveTimeSourceToPushrateTime(UserContext inUserContext) {
        new ConfigProvider().persistConfigSetting(inUserContext, InventoryConfig.MOVE_TIME_SOURCE, "GLOBAL_PUSH_RATE_TIME", GLOBAL_SCOPE_LEVEL, null);
    }
}
