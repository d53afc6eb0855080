/* Stand-in for the platform's com.talbero.optimization.portal.solver.ilog.BasicOptionalProperties, which is not in this tree. */
package com.talbero.optimization.portal.solver.ilog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Base for model objects carrying optional named properties.
 */
public class BasicOptionalProperties implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Map<String, Object> _optionalProperties = new HashMap<>();

    /**
     * Null when the property was never set.
     */
    public Object getOptionalProperty(String inName) {
        return _optionalProperties.get(inName);
    }

    /** All properties set, by name. */
    public Map<String, Object> getOptionalProperties() {
        return _optionalProperties;
    }

    public void setOptionalProperty(String inName, Object inValue) {
        _optionalProperties.put(inName, inValue);
    }
}
