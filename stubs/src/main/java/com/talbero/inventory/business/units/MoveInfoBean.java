/* Stand-in for the platform's com.talbero.inventory.business.units.MoveInfoBean, which is not in this tree. */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.atoms.WiMoveKindEnum;

import java.io.Serializable;
import java.util.Date;

/**
 * What kind of move a unit made and when.
 */
public class MoveInfoBean implements Serializable {

    private final WiMoveKindEnum _moveKind;
    private final Date _timeOfMove;

    private MoveInfoBean(WiMoveKindEnum inMoveKind, Date inTimeOfMove) {
        _moveKind = inMoveKind;
        _timeOfMove = inTimeOfMove;
    }

    public static MoveInfoBean createDefaultMoveInfoBean(WiMoveKindEnum inMoveKind, Date inTimeOfMove) {
        return new MoveInfoBean(inMoveKind, inTimeOfMove);
    }

    public WiMoveKindEnum getMoveKind() {
        return _moveKind;
    }

    public Date getTimeOfMove() {
        return _timeOfMove;
    }
}
