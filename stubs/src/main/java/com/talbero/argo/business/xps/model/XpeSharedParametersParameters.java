/* Stand-in for the platform's com.talbero.argo.business.xps.model.XpeSharedParametersParameters, which is not in this tree. */
package com.talbero.argo.business.xps.model;

import com.talbero.framework.persistence.HibernatingEntity;
import java.io.Serializable;

/** One named value of a shared parameter set. */
public class XpeSharedParametersParameters extends HibernatingEntity {
    private Long _parmGkey;
    private String _name;
    private String _value;

    @Override
    public Serializable getPrimaryKey() {
        return _parmGkey;
    }

    public Long getGkey() {
        return _parmGkey;
    }

    protected void setGkey(Long inGkey) {
        _parmGkey = inGkey;
    }

    public String getName() {
        return _name;
    }

    public void setName(String inName) {
        _name = inName;
    }

    public String getValue() {
        return _value;
    }

    public void setValue(String inValue) {
        _value = inValue;
    }
}
