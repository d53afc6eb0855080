/* Stand-in for the platform's com.talbero.inventory.business.api.IShellOrder, which is not in this tree. */
package com.talbero.inventory.business.api;

import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.inventory.business.units.EqBaseOrder;
import com.talbero.inventory.business.units.EqBaseOrderItem;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.io.Serializable;

/**
 * Creates "shell" bookings (orders made up from the units assigned to them) (bean "shellOrder").
 */
public interface IShellOrder {

    /** The booking of that number for the unit's line operator (created if needed), with a line for the unit's type. */
    EqBaseOrder createOrUpdateShellBooking(String inBookingNbr, UnitFacilityVisit inUfv, CarrierVisit inCarrierVisit);

    /** The line of the order for the equipment type; created when asked and none exists, else null. */
    EqBaseOrderItem findBookingOrderItem(Serializable inOrderKey, boolean inCreateIfMissing, EquipType inEqType, boolean inIncrementQty);
}
