/* Stand-in for the platform's com.talbero.framework.zk.view.map.ZControl, which is not in this tree. */
package com.talbero.framework.zk.view.map;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A map control: a client control type, a unique name, options, and enabled / active state. */
public abstract class ZControl {

    private final String _type;
    private final String _name;
    private String _displayClass;
    private boolean _enabled = true;
    private boolean _active;
    private final Map<String, Object> _options = new LinkedHashMap<>();
    private final List<ZEventListener> _eventListeners = new ArrayList<>();

    protected ZControl(String inType, String inName) {
        _type = inType;
        _name = inName;
    }

    public String getType() {
        return _type;
    }

    public String getName() {
        return _name;
    }

    public String getDisplayClass() {
        return _displayClass;
    }

    public void setDisplayClass(String inDisplayClass) {
        _displayClass = inDisplayClass;
    }

    public void setOption(String inName, Object inValue) {
        _options.put(inName, inValue);
    }

    public Object getOption(String inName) {
        return _options.get(inName);
    }

    public void enable() {
        _enabled = true;
    }

    /** Disabling also deactivates the control. */
    public void disable() {
        _enabled = false;
        _active = false;
    }

    public boolean isEnabled() {
        return _enabled;
    }

    public boolean isActive() {
        return _active;
    }

    public void setActive(boolean inActive) {
        _active = inActive && _enabled;
    }

    public void addEventListener(ZEventListener inListener) {
        _eventListeners.add(inListener);
    }

    public List<ZEventListener> getEventListeners() {
        return _eventListeners;
    }
}
