/* Stand-in for the platform's com.talbero.inventory.business.units.AllocationGroup, which is not in this tree. */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/**
 * An allocation group of a yard: which units (category, vessel, discharge port, filter) go to its allocation
 * ranges. Ranges and units refer to the group by its XPS key (agPkey).
 */
public class AllocationGroup extends HibernatingEntity {

    private Long _agGkey;
    private Long _agPkey;
    private Yard _agYard;
    private Boolean _agActive = Boolean.TRUE;
    private String _agCategory;
    private String _agVesselRef;
    private String _agDischargePort;
    private String _agBooking;
    private String _agSpecialStow;
    private Long _agKind;
    private Long _agOwnerRef;
    private Long _agPriority;
    private Boolean _agDirect = Boolean.FALSE;
    private Boolean _agAcceptOverflow = Boolean.FALSE;
    private Boolean _agLookNoFurther = Boolean.FALSE;
    private Long _agWeightLower;
    private Long _agWeightUpper;
    // further fields of the entity, kept as given
    private String _agAlternateRanges;
    private String _agDagName;
    private Double _agMaxTemperature;
    private Double _agMinTemperature;
    private String _agProjection;
    private String _agReceiveStatus;
    private Boolean _agTemperatureRangeDefined;

    public AllocationGroup() {
    }

    public AllocationGroup(Yard inYard) {
        _agYard = inYard;
    }

    @Override
    public Serializable getPrimaryKey() {
        return _agGkey;
    }

    public Long getAgGkey() {
        return _agGkey;
    }

    protected void setAgGkey(Long inValue) {
        _agGkey = inValue;
    }

    public Long getAgPkey() {
        return _agPkey;
    }

    public void setAgPkey(Long inValue) {
        _agPkey = inValue;
    }

    public Yard getAgYard() {
        return _agYard;
    }

    public Boolean getAgActive() {
        return _agActive;
    }

    public void setAgActive(Boolean inValue) {
        _agActive = inValue;
    }

    public String getAgCategory() {
        return _agCategory;
    }

    public void setAgCategory(String inValue) {
        _agCategory = inValue;
    }

    public String getAgVesselRef() {
        return _agVesselRef;
    }

    public void setAgVesselRef(String inValue) {
        _agVesselRef = inValue;
    }

    public String getAgDischargePort() {
        return _agDischargePort;
    }

    public void setAgDischargePort(String inValue) {
        _agDischargePort = inValue;
    }

    public String getAgBooking() {
        return _agBooking;
    }

    public void setAgBooking(String inValue) {
        _agBooking = inValue;
    }

    public String getAgSpecialStow() {
        return _agSpecialStow;
    }

    public void setAgSpecialStow(String inValue) {
        _agSpecialStow = inValue;
    }

    public Long getAgKind() {
        return _agKind;
    }

    public void setAgKind(Long inValue) {
        _agKind = inValue;
    }

    /** The XPS key of the allocation filter of the group. */
    public Long getAgOwnerRef() {
        return _agOwnerRef;
    }

    public void setAgOwnerRef(Long inValue) {
        _agOwnerRef = inValue;
    }

    public Long getAgPriority() {
        return _agPriority;
    }

    public void setAgPriority(Long inValue) {
        _agPriority = inValue;
    }

    public Boolean getAgDirect() {
        return _agDirect;
    }

    public void setAgDirect(Boolean inValue) {
        _agDirect = inValue;
    }

    public Boolean getAgAcceptOverflow() {
        return _agAcceptOverflow;
    }

    public void setAgAcceptOverflow(Boolean inValue) {
        _agAcceptOverflow = inValue;
    }

    public Boolean getAgLookNoFurther() {
        return _agLookNoFurther;
    }

    public void setAgLookNoFurther(Boolean inValue) {
        _agLookNoFurther = inValue;
    }

    /** The weight range (kg) of the units the group takes. */
    public Long getAgWeightLower() {
        return _agWeightLower;
    }

    public void setAgWeightLower(Long inValue) {
        _agWeightLower = inValue;
    }

    public Long getAgWeightUpper() {
        return _agWeightUpper;
    }

    public void setAgWeightUpper(Long inValue) {
        _agWeightUpper = inValue;
    }

    public String getAgAlternateRanges() {
        return _agAlternateRanges;
    }

    public void setAgAlternateRanges(String inValue) {
        _agAlternateRanges = inValue;
    }

    public String getAgDagName() {
        return _agDagName;
    }

    public void setAgDagName(String inValue) {
        _agDagName = inValue;
    }

    public Double getAgMaxTemperature() {
        return _agMaxTemperature;
    }

    public void setAgMaxTemperature(Double inValue) {
        _agMaxTemperature = inValue;
    }

    public Double getAgMinTemperature() {
        return _agMinTemperature;
    }

    public void setAgMinTemperature(Double inValue) {
        _agMinTemperature = inValue;
    }

    public String getAgProjection() {
        return _agProjection;
    }

    public void setAgProjection(String inValue) {
        _agProjection = inValue;
    }

    public String getAgReceiveStatus() {
        return _agReceiveStatus;
    }

    public void setAgReceiveStatus(String inValue) {
        _agReceiveStatus = inValue;
    }

    public Boolean getAgTemperatureRangeDefined() {
        return _agTemperatureRangeDefined;
    }

    public void setAgTemperatureRangeDefined(Boolean inValue) {
        _agTemperatureRangeDefined = inValue;
    }
}
