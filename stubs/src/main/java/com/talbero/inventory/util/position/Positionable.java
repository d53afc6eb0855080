/* Stand-in for the platform's com.talbero.inventory.util.position.Positionable, which is not in this tree. */
package com.talbero.inventory.util.position;

import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.TbdUnit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.util.UnitValueObjectDecorator;

import java.io.Serializable;
import java.util.List;

/**
 * A positionable known by type, key and slot; its values and time frame visibility are read from the stored entity.
 */
public class Positionable implements IPositionable, Serializable {

    private final PositionType _type;
    private final Serializable _key;
    private final String _posSlot;

    public Positionable(PositionType inType, Serializable inKey, String inPosSlot) {
        _type = inType;
        _key = inKey;
        _posSlot = inPosSlot;
    }

    @Override
    public PositionType getType() {
        return _type;
    }

    @Override
    public Serializable getKey() {
        return _key;
    }

    @Override
    public String getPosSlot() {
        return _posSlot;
    }

    @Override
    public String getPosBinName() {
        return binNameOf(_posSlot);
    }

    /** The stack part of a slot name: up to the first '.', or the whole name. */
    static String binNameOf(String inSlot) {
        if (inSlot == null) {
            return null;
        }
        int dot = inSlot.indexOf('.');
        return dot > 0 ? inSlot.substring(0, dot) : inSlot;
    }

    @Override
    public Serializable getUfvGkey() {
        switch (_type) {
            case UNIT_FACILITY_VISIT:
                return _key;
            case WORK_INSTRUCTION:
                WorkInstruction wi = WorkInstruction.hydrate(_key);
                return wi == null || wi.getWiUfv() == null ? null : wi.getWiUfv().getPrimaryKey();
            default:
                return null;
        }
    }

    @Override
    public Serializable getTbduGkey() {
        return _type == PositionType.TBD_UNIT ? _key : null;
    }

    @Override
    public boolean isUfv() {
        return _type == PositionType.UNIT_FACILITY_VISIT;
    }

    @Override
    public boolean isWorkInstruction() {
        return _type == PositionType.WORK_INSTRUCTION;
    }

    @Override
    public boolean isTbdUnit() {
        return _type == PositionType.TBD_UNIT;
    }

    @Override
    public ValueObject getValueObject() {
        return getValueObject(null);
    }

    /**
     * The listed fields read from the stored entity (none when the list is null), a field of its unit visit, unit or
     * equipment through the entity's references; any other field asked of the answer is read from the entity when asked.
     */
    @Override
    public ValueObject getValueObject(MetafieldIdList inFieldList) {
        HibernatingEntity entity;
        switch (_type) {
            case UNIT_FACILITY_VISIT:
                entity = UnitFacilityVisit.hydrate(_key);
                break;
            case WORK_INSTRUCTION:
                entity = WorkInstruction.hydrate(_key);
                break;
            default:
                entity = TbdUnit.hydrate(_key);
        }
        if (entity == null) {
            return null;
        }
        UnitValueObjectDecorator values = new UnitValueObjectDecorator(entity.getValueObject(null));
        if (inFieldList != null) {
            for (MetafieldId field : inFieldList) {
                values.setFieldValue(field, values.getFieldValue(field));
            }
        }
        return values;
    }

    /** Works the visibility out from the stored unit visit and its work instructions. */
    @Override
    public boolean isVisibleInTimeFrame(TimeFrame inTimeFrame) {
        switch (_type) {
            case UNIT_FACILITY_VISIT: {
                UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(_key);
                if (ufv == null) {
                    return false;
                }
                WorkInstruction next = ufv.getNextWorkInstruction();
                return isUfvVisibleInTimeFrame(inTimeFrame, next == null ? null : next.getValueObject(wiTimeFrameFields()));
            }
            case WORK_INSTRUCTION: {
                WorkInstruction wi = WorkInstruction.hydrate(_key);
                if (wi == null) {
                    return false;
                }
                ValueObject wiVao = wi.getValueObject(wiTimeFrameFields());
                switch (inTimeFrame) {
                    case CURRENT:
                        return isCurrentWi(wiVao);
                    case IMMINENT:
                        return isVisibleInImminentTimeFrame(wiVao);
                    case FUTURE:
                        UnitFacilityVisit ufv = wi.getWiUfv();
                        List<WorkInstruction> active = ufv == null ? null : ufv.getActiveWorkInstructions();
                        return active != null && !active.isEmpty() && active.get(active.size() - 1) == wi;
                    default:
                        return wi.getWiMoveStage() != null && !WiMoveStageEnum.COMPLETE.equals(wi.getWiMoveStage());
                }
            }
            default:
                return inTimeFrame == TimeFrame.FUTURE || inTimeFrame == TimeFrame.COMPOSITE;
        }
    }

    private static MetafieldIdList wiTimeFrameFields() {
        MetafieldIdList fields = new MetafieldIdList();
        fields.add(MovesField.WI_GKEY);
        fields.add(MovesField.WI_MOVE_STAGE);
        fields.add(MovesField.WI_MOVE_NUMBER);
        fields.add(MovesField.WI_IS_DEFINITE_MOVE);
        fields.add(MovesField.WI_IS_ALMOST_CURRENT);
        fields.add(MovesField.WI_IS_ALMOST_IMMINENT);
        fields.add(MovesField.WI_IS_IMMINENT_MOVE);
        return fields;
    }

    /** A work instruction is current once its unit is carried or put, or when it is flagged almost current. */
    protected static boolean isCurrentWi(ValueHolder inWiValues) {
        Object stage = inWiValues.getFieldValue(MovesField.WI_MOVE_STAGE);
        return WiMoveStageEnum.CARRY_COMPLETE.equals(stage) || WiMoveStageEnum.PUT_COMPLETE.equals(stage)
                || Boolean.TRUE.equals(inWiValues.getFieldValue(MovesField.WI_IS_ALMOST_CURRENT));
    }

    /** A work instruction shows in the imminent view when it is current, imminent or almost imminent. */
    protected static boolean isVisibleInImminentTimeFrame(ValueHolder inWiValues) {
        return isCurrentWi(inWiValues)
                || Boolean.TRUE.equals(inWiValues.getFieldValue(MovesField.WI_IS_IMMINENT_MOVE))
                || Boolean.TRUE.equals(inWiValues.getFieldValue(MovesField.WI_IS_ALMOST_IMMINENT));
    }

    /**
     * A unit shows at its own position until its next active work instruction takes it away in that time frame; in the
     * future view only units with no move left to do stay where they are.
     */
    protected static boolean isUfvVisibleInTimeFrame(TimeFrame inTimeFrame, ValueHolder inNextWi) {
        if (inNextWi == null) {
            return true;
        }
        switch (inTimeFrame) {
            case CURRENT:
                return !isCurrentWi(inNextWi);
            case IMMINENT:
                return !isVisibleInImminentTimeFrame(inNextWi);
            case FUTURE:
                return false;
            default:
                return true;
        }
    }

    /** Top to bottom, as {@link PositionableComparator}: by stack, highest tier first, then by type and key. */
    @Override
    @SuppressWarnings("unchecked")
    public int compareTo(IPositionable inOther) {
        int result = PositionableComparator.compareStacks(this, inOther);
        if (result == 0) {
            result = Long.compare(PositionableComparator.tierOf(inOther.getPosSlot()), PositionableComparator.tierOf(getPosSlot()));
        }
        if (result == 0) {
            result = getType().compareTo(inOther.getType());
        }
        if (result != 0) {
            return result;
        }
        Serializable otherKey = inOther.getKey();
        if (_key == null || otherKey == null) {
            return _key == null ? (otherKey == null ? 0 : -1) : 1;
        }
        if (_key instanceof Comparable && _key.getClass().equals(otherKey.getClass())) {
            return ((Comparable<Object>) _key).compareTo(otherKey);
        }
        return _key.toString().compareTo(otherKey.toString());
    }

    @Override
    public boolean equals(Object inObj) {
        if (this == inObj) {
            return true;
        }
        if (!(inObj instanceof IPositionable)) {
            return false;
        }
        IPositionable that = (IPositionable) inObj;
        return _type == that.getType() && (_key == null ? that.getKey() == null : _key.equals(that.getKey()));
    }

    @Override
    public int hashCode() {
        return 31 * _type.hashCode() + (_key == null ? 0 : _key.hashCode());
    }

    @Override
    public String toString() {
        return _type + "[" + _key + "]@" + _posSlot;
    }
}
