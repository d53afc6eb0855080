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
}
