/* Stand-in for the platform's com.talbero.inventory.util.DoorDirectionUtils, which is not in this tree. */
package com.talbero.inventory.util;

import com.talbero.argo.business.atoms.CompassDirectionEnum;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;

/**
 * Conversions between door directions and compass directions.
 */
public class DoorDirectionUtils {

    private DoorDirectionUtils() {
    }

    /** The door direction pointing the same compass direction; UNKNOWN for an unknown or missing direction. */
    public static DoorDirectionEnum getDoorDirFromCompassDir(CompassDirectionEnum inCompassDirection) {
        if (CompassDirectionEnum.NORTH.equals(inCompassDirection)) {
            return DoorDirectionEnum.NORTH;
        }
        if (CompassDirectionEnum.SOUTH.equals(inCompassDirection)) {
            return DoorDirectionEnum.SOUTH;
        }
        if (CompassDirectionEnum.EAST.equals(inCompassDirection)) {
            return DoorDirectionEnum.EAST;
        }
        if (CompassDirectionEnum.WEST.equals(inCompassDirection)) {
            return DoorDirectionEnum.WEST;
        }
        return DoorDirectionEnum.UNKNOWN;
    }

    /** The opposite door direction (FWD/AFT, NORTH/SOUTH, EAST/WEST); ANY and UNKNOWN are their own opposite. */
    public static DoorDirectionEnum getOppositeDoorDirection(DoorDirectionEnum inDoorDirection) {
        if (DoorDirectionEnum.FWD.equals(inDoorDirection)) {
            return DoorDirectionEnum.AFT;
        }
        if (DoorDirectionEnum.AFT.equals(inDoorDirection)) {
            return DoorDirectionEnum.FWD;
        }
        if (DoorDirectionEnum.NORTH.equals(inDoorDirection)) {
            return DoorDirectionEnum.SOUTH;
        }
        if (DoorDirectionEnum.SOUTH.equals(inDoorDirection)) {
            return DoorDirectionEnum.NORTH;
        }
        if (DoorDirectionEnum.EAST.equals(inDoorDirection)) {
            return DoorDirectionEnum.WEST;
        }
        if (DoorDirectionEnum.WEST.equals(inDoorDirection)) {
            return DoorDirectionEnum.EAST;
        }
        return inDoorDirection;
    }
}
