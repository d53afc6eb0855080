/* Stand-in for the platform's com.talbero.inventory.business.units.UnitEquipment, which is not in this tree. */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/**
 * Links a unit to a piece of equipment it carries (its primary container).
 */
public class UnitEquipment extends HibernatingEntity {

    private Long _ueGkey;
    private Unit _ueUnit;
    private Equipment _ueEquipment;

    public UnitEquipment() {
    }

    public UnitEquipment(Unit inUnit, Equipment inEquipment) {
        _ueUnit = inUnit;
        _ueEquipment = inEquipment;
    }

    @Override
    public Serializable getPrimaryKey() {
        return _ueGkey;
    }

    public Long getUeGkey() {
        return _ueGkey;
    }

    protected void setUeGkey(Long inUeGkey) {
        _ueGkey = inUeGkey;
    }

    public Unit getUeUnit() {
        return _ueUnit;
    }

    public Equipment getUeEquipment() {
        return _ueEquipment;
    }

    public void setUeEquipment(Equipment inUeEquipment) {
        _ueEquipment = inUeEquipment;
    }
}
