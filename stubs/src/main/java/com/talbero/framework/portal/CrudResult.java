/* Stand-in for the platform's com.talbero.framework.portal.CrudResult, which is not in this tree. */
package com.talbero.framework.portal;

import java.io.Serializable;

/** Outcome of one create/update/delete: the key of a newly created instance. */
public class CrudResult implements Serializable {
    private Serializable _newInstanceKey;

    public void setNewInstanceKey(Serializable inKey) {
        _newInstanceKey = inKey;
    }

    public void registerNewInstanceKey(Serializable inKey) {
        setNewInstanceKey(inKey);
    }

    public Serializable getNewInstanceKey() {
        return _newInstanceKey;
    }
}
