/* Stand-in for the ULC toolkit's com.ulcjava.base.application.ULCComponent, which Maven Central does not serve. */
package com.ulcjava.base.application;

import com.ulcjava.base.application.util.Color;
import com.ulcjava.base.application.util.Dimension;

/** A widget held on the server side; there is no client, so it only keeps its properties and its parent. */
public class ULCComponent {

    private ULCContainer _parent;
    private Dimension _preferredSize;
    private Color _foreground;
    private boolean _visible = true;

    public ULCContainer getParent() {
        return _parent;
    }

    void setParent(ULCContainer inParent) {
        _parent = inParent;
    }

    public Dimension getPreferredSize() {
        return _preferredSize;
    }

    public void setPreferredSize(Dimension inPreferredSize) {
        _preferredSize = inPreferredSize;
    }

    public Color getForeground() {
        return _foreground;
    }

    public void setForeground(Color inForeground) {
        _foreground = inForeground;
    }

    public boolean isVisible() {
        return _visible;
    }

    public void setVisible(boolean inVisible) {
        _visible = inVisible;
    }
}
