/* Stand-in for the ULC toolkit's com.ulcjava.base.application.event.ActionEvent, which Maven Central does not serve. */
package com.ulcjava.base.application.event;

public class ActionEvent {
}
