/* Stand-in for the platform's com.talbero.inventory.util.DoorDirectionUtils, which is not in this tree. */
package com.talbero.inventory.util;

public class DoorDirectionUtils {
}
