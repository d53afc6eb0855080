/* Stand-in for the ULC toolkit's com.ulcjava.base.application.ULCBorderLayoutPane, which Maven Central does not serve. */
package com.ulcjava.base.application;

import java.util.HashMap;
import java.util.Map;

/** A pane laying its children out by border position (at most one child per position). */
public class ULCBorderLayoutPane extends ULCContainer {

    public static final String CENTER = "Center";
    public static final String EAST = "East";
    public static final String SOUTH = "South";

    private final int _hgap;
    private final int _vgap;
    private final Map<String, ULCComponent> _byPosition = new HashMap<>();

    public ULCBorderLayoutPane() {
        this(0, 0);
    }

    public ULCBorderLayoutPane(int inHgap, int inVgap) {
        _hgap = inHgap;
        _vgap = inVgap;
    }

    public void add(ULCComponent inComponent, String inPosition) {
        addComponent(inComponent);
        _byPosition.put(inPosition, inComponent);
    }

    public ULCComponent getComponentAt(String inPosition) {
        return _byPosition.get(inPosition);
    }

    public int getHgap() {
        return _hgap;
    }

    public int getVgap() {
        return _vgap;
    }
}
