/* Stand-in for the platform's com.talbero.framework.zk.view.map.ZLayer, which is not in this tree. */
package com.talbero.framework.zk.view.map;

import java.util.ArrayList;
import java.util.List;

/** A named map layer with a visibility and the client events it reports. */
public abstract class ZLayer {

    private final String _name;
    private boolean _visible = true;
    private final List<ZEventListener> _eventListeners = new ArrayList<>();

    protected ZLayer(String inName) {
        _name = inName;
    }

    public String getName() {
        return _name;
    }

    public boolean isVisible() {
        return _visible;
    }

    public void setVisible(boolean inVisible) {
        _visible = inVisible;
    }

    public void addEventListener(ZEventListener inListener) {
        _eventListeners.add(inListener);
    }

    public List<ZEventListener> getEventListeners() {
        return _eventListeners;
    }

    /** The layer class the client knows this layer by. */
    public abstract String getClassName();
}
