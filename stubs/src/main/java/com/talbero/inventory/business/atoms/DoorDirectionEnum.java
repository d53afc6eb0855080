/* Stand-in for the platform's com.talbero.inventory.business.atoms.DoorDirectionEnum, which is not in this tree. */
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class DoorDirectionEnum extends AtomizedEnum {

    public static final DoorDirectionEnum UNKNOWN = new DoorDirectionEnum("UNKNOWN");
    public static final DoorDirectionEnum ANY = new DoorDirectionEnum("ANY");
    public static final DoorDirectionEnum FWD = new DoorDirectionEnum("FWD");
    public static final DoorDirectionEnum AFT = new DoorDirectionEnum("AFT");
    public static final DoorDirectionEnum NORTH = new DoorDirectionEnum("NORTH");
    public static final DoorDirectionEnum SOUTH = new DoorDirectionEnum("SOUTH");
    public static final DoorDirectionEnum EAST = new DoorDirectionEnum("EAST");
    public static final DoorDirectionEnum WEST = new DoorDirectionEnum("WEST");

    protected DoorDirectionEnum(String inKey) {
        super(inKey, "atom.DoorDirectionEnum." + inKey + ".description", "atom.DoorDirectionEnum." + inKey + ".code", "", "", "");
    }

}
