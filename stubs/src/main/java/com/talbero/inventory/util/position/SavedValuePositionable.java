/* Stand-in for the platform's com.talbero.inventory.util.position.SavedValuePositionable, which is not in this tree. */
package com.talbero.inventory.util.position;

import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;

import java.io.Serializable;

/**
 * A positionable whose values were read once (e.g. from a query result) and are kept with it.
 */
public class SavedValuePositionable extends Positionable {

    private final ValueObject _valueObject;

    public SavedValuePositionable(PositionType inType, Serializable inKey, String inPosSlot, ValueHolder inValues) {
        super(inType, inKey, inPosSlot);
        if (inValues == null || inValues instanceof ValueObject) {
            _valueObject = (ValueObject) inValues;
        } else {
            _valueObject = new ValueObject(entityNameOf(inType), inValues);
        }
    }

    private static String entityNameOf(PositionType inType) {
        switch (inType) {
            case UNIT_FACILITY_VISIT:
                return "UnitFacilityVisit";
            case WORK_INSTRUCTION:
                return "WorkInstruction";
            default:
                return "TbdUnit";
        }
    }

    @Override
    public ValueObject getValueObject() {
        return _valueObject;
    }

    @Override
    public ValueObject getValueObject(MetafieldIdList inFieldList) {
        return _valueObject;
    }
}
