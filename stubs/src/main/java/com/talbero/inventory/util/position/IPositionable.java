/* Stand-in for the platform's com.talbero.inventory.util.position.IPositionable, which is not in this tree. */
package com.talbero.inventory.util.position;

import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.business.TimeFrame;

import java.io.Serializable;

/**
 * Something that occupies a position (slot) in the yard: a unit facility visit, a work instruction or a TBD unit,
 * identified by its type and primary key.
 */
public interface IPositionable extends Comparable<IPositionable> {

    enum PositionType {
        UNIT_FACILITY_VISIT,
        WORK_INSTRUCTION,
        TBD_UNIT
    }

    PositionType getType();

    Serializable getKey();

    String getPosSlot();

    /** The stack (bin) part of the slot: the slot up to its first '.', or the whole slot. */
    String getPosBinName();

    Serializable getUfvGkey();

    Serializable getTbduGkey();

    boolean isUfv();

    boolean isWorkInstruction();

    boolean isTbdUnit();

    ValueObject getValueObject();

    ValueObject getValueObject(MetafieldIdList inFieldList);

    boolean isVisibleInTimeFrame(TimeFrame inTimeFrame);
}
