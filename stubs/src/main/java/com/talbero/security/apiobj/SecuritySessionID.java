/* Stand-in for the platform's com.talbero.security.apiobj.SecuritySessionID, which is not in this tree. */
package com.talbero.security.apiobj;

import java.io.Serializable;

/**
 * Identifies a user's security session; equal ids mean the same session.
 */
public class SecuritySessionID implements Serializable {

    private final String _id;

    public SecuritySessionID(String inId) {
        _id = inId;
    }

    public String getId() {
        return _id;
    }

    @Override
    public boolean equals(Object inObj) {
        return inObj instanceof SecuritySessionID && _id.equals(((SecuritySessionID) inObj)._id);
    }

    @Override
    public int hashCode() {
        return _id.hashCode();
    }

    @Override
    public String toString() {
        return _id;
    }
}
