/* Stand-in for the platform's com.talbero.argo.business.xps.model.EcEvent, which is not in this tree. */
package com.talbero.argo.business.xps.model;

import com.talbero.framework.persistence.HibernatingEntity;
import java.io.Serializable;

/** An event reported by the equipment control system (type code and its description). */
public class EcEvent extends HibernatingEntity {
    private Long _eceventGkey;
    private Long _eceventType;
    private String _eceventTypeDescription;

    @Override
    public Serializable getPrimaryKey() {
        return _eceventGkey;
    }

    public Long getEceventGkey() {
        return _eceventGkey;
    }

    protected void setEceventGkey(Long inEceventGkey) {
        _eceventGkey = inEceventGkey;
    }

    public Long getEceventType() {
        return _eceventType;
    }

    public void setEceventType(Long inEceventType) {
        _eceventType = inEceventType;
    }

    public String getEceventTypeDescription() {
        return _eceventTypeDescription;
    }

    public void setEceventTypeDescription(String inEceventTypeDescription) {
        _eceventTypeDescription = inEceventTypeDescription;
    }

    /** The equipment-control position the event happened at. */
    public String getEceventPosOperationalPosId() {
        return _eceventPosOperationalPosId;
    }

    public void setEceventPosOperationalPosId(String inValue) {
        _eceventPosOperationalPosId = inValue;
    }

    /** The point of work. */
    public String getEceventPowName() {
        return _eceventPowName;
    }

    public void setEceventPowName(String inValue) {
        _eceventPowName = inValue;
    }

    /** The equipment-control position before. */
    public String getEceventPrevPosOperationalPosId() {
        return _eceventPrevPosOperationalPosId;
    }

    public void setEceventPrevPosOperationalPosId(String inValue) {
        _eceventPrevPosOperationalPosId = inValue;
    }

    /** The id of the unit moved. */
    public String getEceventUnitIdName() {
        return _eceventUnitIdName;
    }

    public void setEceventUnitIdName(String inValue) {
        _eceventUnitIdName = inValue;
    }

    /** The reference of the unit moved. */
    public String getEceventUnitReference() {
        return _eceventUnitReference;
    }

    public void setEceventUnitReference(String inValue) {
        _eceventUnitReference = inValue;
    }

    private String _eceventPosOperationalPosId;
    private String _eceventPowName;
    private String _eceventPrevPosOperationalPosId;
    private String _eceventUnitIdName;
    private String _eceventUnitReference;
}
