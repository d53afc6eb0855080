/* Stand-in for the platform's com.talbero.inventory.business.moves.MoveEvent, which is not in this tree. */
package com.talbero.inventory.business.moves;

import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.services.business.event.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * The record of a move of a unit from one position to another.
 */
public class MoveEvent extends Event {

    private UnitFacilityVisit _mveUfv;
    private LocPosition _mveFromPosition;
    private LocPosition _mveToPosition;

    public MoveEvent() {
    }

    public MoveEvent(UnitFacilityVisit inUfv, LocPosition inFrom, LocPosition inTo) {
        super(null, inUfv == null ? null : inUfv.getUfvUnit(), inUfv, null, "Move");
        _mveUfv = inUfv;
        _mveFromPosition = inFrom;
        _mveToPosition = inTo;
    }

    /** The stored moves of the unit visit, oldest first. */
    public static List<MoveEvent> getMoveHistory(UnitFacilityVisit inUfv) {
        List<MoveEvent> result = new ArrayList<>();
        for (Object each : HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("MoveEvent"))) {
            if (((MoveEvent) each).getMveUfv() == inUfv) {
                result.add((MoveEvent) each);
            }
        }
        result.sort((inA, inB) -> inA.getEvntCreated().compareTo(inB.getEvntCreated()));
        return result;
    }

    public UnitFacilityVisit getMveUfv() {
        return _mveUfv;
    }

    public LocPosition getMveFromPosition() {
        return _mveFromPosition;
    }

    public LocPosition getMveToPosition() {
        return _mveToPosition;
    }
}
