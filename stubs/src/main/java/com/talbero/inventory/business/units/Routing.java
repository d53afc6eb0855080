/* Stand-in for the platform's com.talbero.inventory.business.units.Routing, which is not in this tree. */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.reference.Group;
import com.talbero.argo.business.reference.RoutingPoint;

import java.io.Serializable;
import java.util.Objects;

/**
 * The routing of a unit (ports of loading and discharge, group); a value held by the unit and compared by value.
 */
public class Routing implements Serializable {

    private RoutingPoint _rtgPol;
    private RoutingPoint _rtgPod1;
    private RoutingPoint _rtgPod2;
    private Group _rtgGroup;
    // further fields of the entity, kept as given
    private String _rtgBondDestination;
    private String _rtgCarrierService;
    private String _rtgDeclaredCvId;
    private String _rtgDeclaredObCvMode;
    private String _rtgPod1Id;
    private String _rtgPod2Id;
    private String _rtgPolId;
    private String _rtgTruckingCompany;

    public RoutingPoint getRtgPol() {
        return _rtgPol;
    }

    public void setRtgPol(RoutingPoint inRtgPol) {
        _rtgPol = inRtgPol;
    }

    public RoutingPoint getRtgPod1() {
        return _rtgPod1;
    }

    public void setRtgPod1(RoutingPoint inRtgPod1) {
        _rtgPod1 = inRtgPod1;
    }

    public RoutingPoint getRtgPod2() {
        return _rtgPod2;
    }

    public void setRtgPod2(RoutingPoint inRtgPod2) {
        _rtgPod2 = inRtgPod2;
    }

    public Group getRtgGroup() {
        return _rtgGroup;
    }

    public void setRtgGroup(Group inRtgGroup) {
        _rtgGroup = inRtgGroup;
    }

    @Override
    public boolean equals(Object inObj) {
        if (this == inObj) {
            return true;
        }
        if (!(inObj instanceof Routing)) {
            return false;
        }
        Routing that = (Routing) inObj;
        return Objects.equals(_rtgPol, that._rtgPol) && Objects.equals(_rtgPod1, that._rtgPod1)
                && Objects.equals(_rtgPod2, that._rtgPod2) && Objects.equals(_rtgGroup, that._rtgGroup);
    }

    @Override
    public int hashCode() {
        return Objects.hash(_rtgPol, _rtgPod1, _rtgPod2, _rtgGroup);
    }

    public String getRtgBondDestination() {
        return _rtgBondDestination;
    }

    public void setRtgBondDestination(String inValue) {
        _rtgBondDestination = inValue;
    }

    public String getRtgCarrierService() {
        return _rtgCarrierService;
    }

    public void setRtgCarrierService(String inValue) {
        _rtgCarrierService = inValue;
    }

    public String getRtgDeclaredCvId() {
        return _rtgDeclaredCvId;
    }

    public void setRtgDeclaredCvId(String inValue) {
        _rtgDeclaredCvId = inValue;
    }

    public String getRtgDeclaredObCvMode() {
        return _rtgDeclaredObCvMode;
    }

    public void setRtgDeclaredObCvMode(String inValue) {
        _rtgDeclaredObCvMode = inValue;
    }

    public String getRtgPod1Id() {
        return _rtgPod1Id;
    }

    public void setRtgPod1Id(String inValue) {
        _rtgPod1Id = inValue;
    }

    public String getRtgPod2Id() {
        return _rtgPod2Id;
    }

    public void setRtgPod2Id(String inValue) {
        _rtgPod2Id = inValue;
    }

    public String getRtgPolId() {
        return _rtgPolId;
    }

    public void setRtgPolId(String inValue) {
        _rtgPolId = inValue;
    }

    public String getRtgTruckingCompany() {
        return _rtgTruckingCompany;
    }

    public void setRtgTruckingCompany(String inValue) {
        _rtgTruckingCompany = inValue;
    }
}
