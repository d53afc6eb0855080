/* Stand-in for the platform's com.talbero.framework.zk.view.map.ZStyle, which is not in this tree. */
package com.talbero.framework.zk.view.map;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named feature style: symbolizer attributes (e.g. strokeColor) whose values may be
 * "${function}" references to context attributes (client script bodies).
 */
public class ZStyle {

    private final String _name;
    private final Map<String, String> _attributes = new LinkedHashMap<>();
    private final Map<String, String> _contextAttributes = new LinkedHashMap<>();

    public ZStyle(String inName) {
        _name = inName;
    }

    public String getName() {
        return _name;
    }

    public void setAttribute(String inName, String inValue) {
        _attributes.put(inName, inValue);
    }

    /** The attribute value, or null when unset or when it is a "${...}" context reference. */
    public String getAttribute(String inName) {
        String value = _attributes.get(inName);
        return value == null || value.startsWith("${") ? null : value;
    }

    public void setContextAttribute(String inName, String inScript) {
        _contextAttributes.put(inName, inScript);
    }

    public String getContextAttribute(String inName) {
        return _contextAttributes.get(inName);
    }
}
