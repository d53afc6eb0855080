/* Stand-in for the platform's com.talbero.framework.zk.view.map.ZPanel, which is not in this tree. */
package com.talbero.framework.zk.view.map;

import java.util.ArrayList;
import java.util.List;

/** A toolbar control holding other controls, one of which may be active at a time. */
public class ZPanel extends ZControl {

    private final List<ZControl> _controls = new ArrayList<>();

    public ZPanel(String inName) {
        super("ZPanel", inName);
    }

    public void addControls(List<? extends ZControl> inControls) {
        if (inControls != null) {
            _controls.addAll(inControls);
        }
    }

    public void clearControls() {
        _controls.clear();
    }

    public List<ZControl> getControls() {
        return new ArrayList<>(_controls);
    }
}
