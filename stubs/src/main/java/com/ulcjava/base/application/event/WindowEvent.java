/* Stand-in for the ULC toolkit's com.ulcjava.base.application.event.WindowEvent, which Maven Central does not serve. */
package com.ulcjava.base.application.event;

public class WindowEvent {
}
