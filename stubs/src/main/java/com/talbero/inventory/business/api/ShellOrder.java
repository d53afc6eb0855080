/* Stand-in for the platform's shell order service (IShellOrder implementation, bean "shellOrder"). */
package com.talbero.inventory.business.api;

import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.inventory.business.units.EqBaseOrder;
import com.talbero.inventory.business.units.EqBaseOrderItem;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.io.Serializable;
import java.util.Objects;

/**
 * Shell bookings kept in the store.
 */
public class ShellOrder implements IShellOrder {

    @Override
    public EqBaseOrder createOrUpdateShellBooking(String inBookingNbr, UnitFacilityVisit inUfv, CarrierVisit inCarrierVisit) {
        Unit unit = inUfv.getUfvUnit();
        LineOperator line = unit == null ? null : unit.getUnitLineOperator();
        CarrierVisit carrierVisit = inCarrierVisit != null ? inCarrierVisit : inUfv.getUfvIntendedObCv();
        EqBaseOrder order = null;
        for (Object each : HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("EqBaseOrder"))) {
            EqBaseOrder candidate = (EqBaseOrder) each;
            if (Objects.equals(inBookingNbr, candidate.getEqboNbr()) && candidate.getEqboLine() == line) {
                order = candidate;
            }
        }
        if (order == null) {
            order = new EqBaseOrder(inBookingNbr, line, carrierVisit);
            HibernateApi.getInstance().save(order);
        } else if (carrierVisit != null) {
            order.setEqboCarrierVisit(carrierVisit);
        }
        EquipType eqType = unit == null || unit.getPrimaryEq() == null ? null : unit.getPrimaryEq().getEqEquipType();
        if (eqType != null) {
            findBookingOrderItem(order.getPrimaryKey(), true, eqType, true);
        }
        return order;
    }

    @Override
    public EqBaseOrderItem findBookingOrderItem(Serializable inOrderKey, boolean inCreateIfMissing, EquipType inEqType, boolean inIncrementQty) {
        EqBaseOrderItem item = null;
        for (Object each : HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("EqBaseOrderItem"))) {
            EqBaseOrderItem candidate = (EqBaseOrderItem) each;
            if (candidate.getEqboiOrder() != null && Objects.equals(inOrderKey, candidate.getEqboiOrder().getPrimaryKey())
                    && candidate.getEqboiEqType() == inEqType) {
                item = candidate;
            }
        }
        if (item == null && inCreateIfMissing) {
            item = new EqBaseOrderItem(HibernateApi.getInstance().get(EqBaseOrder.class, inOrderKey), inEqType);
            HibernateApi.getInstance().save(item);
        }
        if (item != null && inIncrementQty) {
            item.setEqboiQty(item.getEqboiQty() + 1);
        }
        return item;
    }
}
