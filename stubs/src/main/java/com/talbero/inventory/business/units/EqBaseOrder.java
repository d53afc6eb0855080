/* Stand-in for the platform's com.talbero.inventory.business.units.EqBaseOrder, which is not in this tree. */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/**
 * An equipment order (e.g. a booking) of a line operator, for a carrier visit.
 */
public class EqBaseOrder extends HibernatingEntity {

    private Long _eqboGkey;
    private String _eqboNbr;
    private LineOperator _eqboLine;
    private CarrierVisit _eqboCarrierVisit;

    public EqBaseOrder() {
    }

    public EqBaseOrder(String inNbr, LineOperator inLine, CarrierVisit inCarrierVisit) {
        _eqboNbr = inNbr;
        _eqboLine = inLine;
        _eqboCarrierVisit = inCarrierVisit;
    }

    @Override
    public Serializable getPrimaryKey() {
        return _eqboGkey;
    }

    public Long getEqboGkey() {
        return _eqboGkey;
    }

    protected void setEqboGkey(Long inValue) {
        _eqboGkey = inValue;
    }

    public String getEqboNbr() {
        return _eqboNbr;
    }

    public LineOperator getEqboLine() {
        return _eqboLine;
    }

    public CarrierVisit getEqboCarrierVisit() {
        return _eqboCarrierVisit;
    }

    public void setEqboCarrierVisit(CarrierVisit inValue) {
        _eqboCarrierVisit = inValue;
    }
}
