/* Stand-in for the platform's com.talbero.optimization.portal.BaseSolveContext, which is not in this tree. */
package com.talbero.optimization.portal;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Solve context holding its inputs as named properties.
 */
public class BaseSolveContext implements ISolveContext, Serializable {
    private static final long serialVersionUID = 1L;

    private final Map<String, Object> _properties = new HashMap<>();

    @Override
    public Object getProperty(String inName) {
        return _properties.get(inName);
    }

    public void setProperty(String inName, Object inValue) {
        _properties.put(inName, inValue);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + _properties;
    }
}
