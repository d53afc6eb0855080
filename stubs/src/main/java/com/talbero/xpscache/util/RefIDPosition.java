/* Stand-in for the platform's com.talbero.xpscache.util.RefIDPosition, which is not in this tree. */
package com.talbero.xpscache.util;

/**
 * A position reference id "Q.LOCATION:BLOCK.ROW.COLUMN.TIER": a location type qualifier (Y yard, R rail), the
 * location id and the block/row/column/tier of the position (trailing parts may be missing).
 */
public class RefIDPosition {

    private final String _refID;
    private final Character _qualifier;
    private final String _location;
    private final String[] _parts;

    private RefIDPosition(String inRefID, Character inQualifier, String inLocation, String[] inParts) {
        _refID = inRefID;
        _qualifier = inQualifier;
        _location = inLocation;
        _parts = inParts;
    }

    /** Parses a reference id; null when it does not have the form above. */
    public static RefIDPosition create(String inRefID) {
        if (inRefID == null || inRefID.length() < 3 || inRefID.charAt(1) != '.') {
            return null;
        }
        int colon = inRefID.indexOf(':');
        if (colon < 3) {
            return null;
        }
        String location = inRefID.substring(2, colon);
        String[] parts = inRefID.substring(colon + 1).split("\\.", -1);
        if (parts.length == 0 || parts[0].isEmpty()) {
            return null;
        }
        return new RefIDPosition(inRefID, inRefID.charAt(0), location, parts);
    }

    private String part(int inIndex) {
        return inIndex < _parts.length && !_parts[inIndex].isEmpty() ? _parts[inIndex] : null;
    }

    public String getRefID() {
        return _refID;
    }

    public Character getQualifier() {
        return _qualifier;
    }

    public String getLocation() {
        return _location;
    }

    public String getBlock() {
        return part(0);
    }

    public String getRow() {
        return part(1);
    }

    public String getColumn() {
        return part(2);
    }

    public String getTier() {
        return part(3);
    }

    @Override
    public String toString() {
        return _refID;
    }
}
