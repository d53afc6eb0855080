/* Stand-in for the platform's com.talbero.framework.presentation.lovs.key.LovKey, which is not in this tree. */
package com.talbero.framework.presentation.lovs.key;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** Names a list of values; its parameter map carries what narrows the list. Keys are equal by name. */
public class LovKey implements Serializable {

    private final String _name;
    private final Map<Object, Object> _parameterMap = new HashMap<>();

    public LovKey(String inName) {
        _name = inName;
    }

    public String getName() {
        return _name;
    }

    public Map<Object, Object> getParameterMap() {
        return _parameterMap;
    }

    @Override
    public boolean equals(Object inOther) {
        return inOther instanceof LovKey && _name.equals(((LovKey) inOther)._name);
    }

    @Override
    public int hashCode() {
        return _name.hashCode();
    }

    @Override
    public String toString() {
        return _name;
    }
}
