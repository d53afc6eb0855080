/* Stand-in for the ULC toolkit's com.ulcjava.base.application.ULCWindow, which Maven Central does not serve. */
package com.ulcjava.base.application;

import com.ulcjava.base.application.event.IWindowListener;
import com.ulcjava.base.application.event.WindowEvent;
import com.ulcjava.base.application.util.Dimension;

import java.util.ArrayList;
import java.util.List;

/** A top-level window: position, size, visibility and window listeners (told when it closes). */
public class ULCWindow extends ULCContainer {

    private int _x;
    private int _y;
    private Dimension _size;
    private final List<IWindowListener> _windowListeners = new ArrayList<>();

    public int getX() {
        return _x;
    }

    public int getY() {
        return _y;
    }

    public void setLocation(int inX, int inY) {
        _x = inX;
        _y = inY;
    }

    public Dimension getSize() {
        return _size;
    }

    public void setSize(Dimension inSize) {
        _size = inSize;
    }

    public void add(ULCComponent inComponent) {
        addComponent(inComponent);
    }

    public void addWindowListener(IWindowListener inListener) {
        _windowListeners.add(inListener);
    }

    /** Hides the window and tells the listeners that it is closing and then closed. */
    public void close() {
        WindowEvent event = new WindowEvent(this);
        for (IWindowListener listener : new ArrayList<>(_windowListeners)) {
            listener.windowClosing(event);
        }
        setVisible(false);
        for (IWindowListener listener : new ArrayList<>(_windowListeners)) {
            listener.windowClosed(event);
        }
    }
}
