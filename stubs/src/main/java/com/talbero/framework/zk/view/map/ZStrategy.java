/* Stand-in for the platform's com.talbero.framework.zk.view.map.ZStrategy, which is not in this tree. */
package com.talbero.framework.zk.view.map;

import java.util.LinkedHashMap;
import java.util.Map;

/** A vector layer loading strategy (e.g. "ZBBOX") with its options. */
public class ZStrategy {

    private final String _type;
    private final Map<String, Object> _options = new LinkedHashMap<>();

    public ZStrategy(String inType) {
        _type = inType;
    }

    public String getType() {
        return _type;
    }

    public void setOption(String inName, Object inValue) {
        _options.put(inName, inValue);
    }

    public Object getOption(String inName) {
        return _options.get(inName);
    }
}
