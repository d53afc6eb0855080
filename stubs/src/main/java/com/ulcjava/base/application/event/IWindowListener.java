/* Stand-in for the ULC toolkit's com.ulcjava.base.application.event.IWindowListener, which Maven Central does not serve. */
package com.ulcjava.base.application.event;

/** Listens to a window closing. */
public interface IWindowListener {
    void windowClosing(WindowEvent inEvent);

    void windowClosed(WindowEvent inEvent);
}
