/* Stand-in for the platform's com.talbero.argo.business.atoms.CompassDirectionEnum, which is not in this tree. */
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class CompassDirectionEnum extends AtomizedEnum {
    public static final CompassDirectionEnum EAST = new CompassDirectionEnum("EAST", "atom.CompassDirectionEnum.EAST.description", "atom.CompassDirectionEnum.EAST.code", "", "", "");
    public static final CompassDirectionEnum NORTH = new CompassDirectionEnum("NORTH", "atom.CompassDirectionEnum.NORTH.description", "atom.CompassDirectionEnum.NORTH.code", "", "", "");
    public static final CompassDirectionEnum SOUTH = new CompassDirectionEnum("SOUTH", "atom.CompassDirectionEnum.SOUTH.description", "atom.CompassDirectionEnum.SOUTH.code", "", "", "");
    public static final CompassDirectionEnum WEST = new CompassDirectionEnum("WEST", "atom.CompassDirectionEnum.WEST.description", "atom.CompassDirectionEnum.WEST.code", "", "", "");
    public static final CompassDirectionEnum UNKNOWN = new CompassDirectionEnum("UNKNOWN", "atom.CompassDirectionEnum.UNKNOWN.description", "atom.CompassDirectionEnum.UNKNOWN.code", "", "", "");

    public static CompassDirectionEnum getEnum(String inName) {
        return (CompassDirectionEnum) getEnum(CompassDirectionEnum.class, inName);
    }

    protected CompassDirectionEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
        super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    }

    public String getMappingClassName() {
        return "com.talbero.argo.persistence.atoms.UserTypeCompassDirectionEnum";
    }
}
