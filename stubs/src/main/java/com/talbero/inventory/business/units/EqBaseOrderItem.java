/* Stand-in for the platform's com.talbero.inventory.business.units.EqBaseOrderItem, which is not in this tree. */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.reference.EquipType;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/**
 * A line of an equipment order: how many units of an equipment type.
 */
public class EqBaseOrderItem extends HibernatingEntity {

    private Long _eqboiGkey;
    private EqBaseOrder _eqboiOrder;
    private EquipType _eqboiEqType;
    private Long _eqboiQty = 0L;

    public EqBaseOrderItem() {
    }

    public EqBaseOrderItem(EqBaseOrder inOrder, EquipType inEqType) {
        _eqboiOrder = inOrder;
        _eqboiEqType = inEqType;
    }

    @Override
    public Serializable getPrimaryKey() {
        return _eqboiGkey;
    }

    public Long getEqboiGkey() {
        return _eqboiGkey;
    }

    protected void setEqboiGkey(Long inValue) {
        _eqboiGkey = inValue;
    }

    public EqBaseOrder getEqboiOrder() {
        return _eqboiOrder;
    }

    public EquipType getEqboiEqType() {
        return _eqboiEqType;
    }

    public Long getEqboiQty() {
        return _eqboiQty;
    }

    public void setEqboiQty(Long inValue) {
        _eqboiQty = inValue;
    }
}
