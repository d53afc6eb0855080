/* Stand-in for the platform's com.talbero.argo.business.util.CompassDirectionUtils, which is not in this tree. */
package com.talbero.argo.business.util;

import com.talbero.argo.business.atoms.CompassDirectionEnum;

/** Compass direction helpers: degrees clockwise from north, and opposite directions. */
public class CompassDirectionUtils {
    private CompassDirectionUtils() {
    }

    /** NORTH 0, EAST 90, SOUTH 180, WEST 270; UNKNOWN (or null) is an IllegalArgumentException. */
    public static double cardinalPointToCompassDegrees(CompassDirectionEnum inDirection) {
        if (CompassDirectionEnum.NORTH.equals(inDirection)) {
            return 0.0;
        } else if (CompassDirectionEnum.EAST.equals(inDirection)) {
            return 90.0;
        } else if (CompassDirectionEnum.SOUTH.equals(inDirection)) {
            return 180.0;
        } else if (CompassDirectionEnum.WEST.equals(inDirection)) {
            return 270.0;
        }
        throw new IllegalArgumentException("no compass degrees for direction " + inDirection);
    }

    /** The opposite direction; UNKNOWN stays UNKNOWN. */
    public static CompassDirectionEnum getOppositeDirection(CompassDirectionEnum inDirection) {
        if (CompassDirectionEnum.NORTH.equals(inDirection)) {
            return CompassDirectionEnum.SOUTH;
        } else if (CompassDirectionEnum.SOUTH.equals(inDirection)) {
            return CompassDirectionEnum.NORTH;
        } else if (CompassDirectionEnum.EAST.equals(inDirection)) {
            return CompassDirectionEnum.WEST;
        } else if (CompassDirectionEnum.WEST.equals(inDirection)) {
            return CompassDirectionEnum.EAST;
        }
        return inDirection == null ? null : CompassDirectionEnum.UNKNOWN;
    }
}
