/* Stand-in for the ULC toolkit's com.ulcjava.base.application.event.IActionListener, which Maven Central does not serve. */
package com.ulcjava.base.application.event;

/** Listens to button presses. */
public interface IActionListener {
    void actionPerformed(ActionEvent inEvent);
}
