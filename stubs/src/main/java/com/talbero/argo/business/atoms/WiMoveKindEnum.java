/* Stand-in for the platform's com.talbero.argo.business.atoms.WiMoveKindEnum, which is not in this tree. */
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.List;

public class WiMoveKindEnum extends AtomizedEnum {
    public static final WiMoveKindEnum Delivery = new WiMoveKindEnum("Delivery", "atom.WiMoveKindEnum.Delivery.description", "atom.WiMoveKindEnum.Delivery.code", "", "", "");
    public static final WiMoveKindEnum Other = new WiMoveKindEnum("Other", "atom.WiMoveKindEnum.Other.description", "atom.WiMoveKindEnum.Other.code", "", "", "");
    public static final WiMoveKindEnum RailDisch = new WiMoveKindEnum("RailDisch", "atom.WiMoveKindEnum.RailDisch.description", "atom.WiMoveKindEnum.RailDisch.code", "", "", "");
    public static final WiMoveKindEnum RailLoad = new WiMoveKindEnum("RailLoad", "atom.WiMoveKindEnum.RailLoad.description", "atom.WiMoveKindEnum.RailLoad.code", "", "", "");
    public static final WiMoveKindEnum Receival = new WiMoveKindEnum("Receival", "atom.WiMoveKindEnum.Receival.description", "atom.WiMoveKindEnum.Receival.code", "", "", "");
    public static final WiMoveKindEnum ShiftOnBoard = new WiMoveKindEnum("ShiftOnBoard", "atom.WiMoveKindEnum.ShiftOnBoard.description", "atom.WiMoveKindEnum.ShiftOnBoard.code", "", "", "");
    public static final WiMoveKindEnum VeslDisch = new WiMoveKindEnum("VeslDisch", "atom.WiMoveKindEnum.VeslDisch.description", "atom.WiMoveKindEnum.VeslDisch.code", "", "", "");
    public static final WiMoveKindEnum VeslLoad = new WiMoveKindEnum("VeslLoad", "atom.WiMoveKindEnum.VeslLoad.description", "atom.WiMoveKindEnum.VeslLoad.code", "", "", "");
    public static final WiMoveKindEnum YardMove = new WiMoveKindEnum("YardMove", "atom.WiMoveKindEnum.YardMove.description", "atom.WiMoveKindEnum.YardMove.code", "", "", "");
    public static final WiMoveKindEnum YardShift = new WiMoveKindEnum("YardShift", "atom.WiMoveKindEnum.YardShift.description", "atom.WiMoveKindEnum.YardShift.code", "", "", "");

    public static List getEnumList() {
        return getEnumList(WiMoveKindEnum.class);
    }

    protected WiMoveKindEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
        super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    }

    public String getMappingClassName() {
        return "com.talbero.argo.persistence.atoms.UserTypeWiMoveKindEnum";
    }
}
