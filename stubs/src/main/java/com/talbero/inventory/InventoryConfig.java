/* Stand-in for the platform's com.talbero.inventory.InventoryConfig, which is not in this tree. */
package com.talbero.inventory;

import com.talbero.framework.configuration.Config;

/**
 * Settings of the inventory module.
 */
public class InventoryConfig {

    /** Where estimated move times come from: "GLOBAL_PUSH_RATE_TIME" or "QUAY_COMMANDER_EMT". */
    public static final Config<String> MOVE_TIME_SOURCE = new Config<String>("INV", "MOVE_TIME_SOURCE", "GLOBAL_PUSH_RATE_TIME") {
    };

    private InventoryConfig() {
    }
}
