/* Stand-in for the platform's com.talbero.inventory.business.units.Goods, which is not in this tree. */
package com.talbero.inventory.business.units;

import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.inventory.business.imdg.Hazards;

import java.io.Serializable;
import java.util.Date;

/**
 * The goods carried by a unit; holds the unit's hazards.
 */
public class Goods extends HibernatingEntity {

    private Long _gdsGkey;
    private Hazards _gdsHazards;
    // further fields of the entity, kept as given
    private String _gdsBlNbr;
    private String _gdsCommodity;
    private String _gdsComodity;
    private String _gdsReeferRqmnts;
    private Double _gdsRfreqHumidityPct;
    private Date _gdsRfreqLatestOnPowerTime;
    private Date _gdsRfreqRequestedOffPowerTime;
    private Double _gdsRfreqTempLimitMaxC;
    private Double _gdsRfreqTempLimitMinC;
    private Double _gdsRfreqTempRequiredC;
    private Boolean _gdsRfreqVentRequired;
    private String _gdsShipperBzu;

    @Override
    public Serializable getPrimaryKey() {
        return _gdsGkey;
    }

    public Long getGdsGkey() {
        return _gdsGkey;
    }

    protected void setGdsGkey(Long inGdsGkey) {
        _gdsGkey = inGdsGkey;
    }

    public Hazards getGdsHazards() {
        return _gdsHazards;
    }

    public void setGdsHazards(Hazards inGdsHazards) {
        _gdsHazards = inGdsHazards;
    }

    public Boolean getGdsIsHazardous() {
        return _gdsHazards != null && !_gdsHazards.getHzrdItems().isEmpty();
    }

    public String getGdsBlNbr() {
        return _gdsBlNbr;
    }

    public void setGdsBlNbr(String inValue) {
        _gdsBlNbr = inValue;
    }

    public String getGdsCommodity() {
        return _gdsCommodity;
    }

    public void setGdsCommodity(String inValue) {
        _gdsCommodity = inValue;
    }

    public String getGdsComodity() {
        return _gdsComodity;
    }

    public void setGdsComodity(String inValue) {
        _gdsComodity = inValue;
    }

    public String getGdsReeferRqmnts() {
        return _gdsReeferRqmnts;
    }

    public void setGdsReeferRqmnts(String inValue) {
        _gdsReeferRqmnts = inValue;
    }

    public Double getGdsRfreqHumidityPct() {
        return _gdsRfreqHumidityPct;
    }

    public void setGdsRfreqHumidityPct(Double inValue) {
        _gdsRfreqHumidityPct = inValue;
    }

    public Date getGdsRfreqLatestOnPowerTime() {
        return _gdsRfreqLatestOnPowerTime;
    }

    public void setGdsRfreqLatestOnPowerTime(Date inValue) {
        _gdsRfreqLatestOnPowerTime = inValue;
    }

    public Date getGdsRfreqRequestedOffPowerTime() {
        return _gdsRfreqRequestedOffPowerTime;
    }

    public void setGdsRfreqRequestedOffPowerTime(Date inValue) {
        _gdsRfreqRequestedOffPowerTime = inValue;
    }

    public Double getGdsRfreqTempLimitMaxC() {
        return _gdsRfreqTempLimitMaxC;
    }

    public void setGdsRfreqTempLimitMaxC(Double inValue) {
        _gdsRfreqTempLimitMaxC = inValue;
    }

    public Double getGdsRfreqTempLimitMinC() {
        return _gdsRfreqTempLimitMinC;
    }

    public void setGdsRfreqTempLimitMinC(Double inValue) {
        _gdsRfreqTempLimitMinC = inValue;
    }

    public Double getGdsRfreqTempRequiredC() {
        return _gdsRfreqTempRequiredC;
    }

    public void setGdsRfreqTempRequiredC(Double inValue) {
        _gdsRfreqTempRequiredC = inValue;
    }

    public Boolean getGdsRfreqVentRequired() {
        return _gdsRfreqVentRequired;
    }

    public void setGdsRfreqVentRequired(Boolean inValue) {
        _gdsRfreqVentRequired = inValue;
    }

    public String getGdsShipperBzu() {
        return _gdsShipperBzu;
    }

    public void setGdsShipperBzu(String inValue) {
        _gdsShipperBzu = inValue;
    }
}
