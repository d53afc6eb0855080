/* Stand-in for the ULC toolkit's com.ulcjava.base.application.enabler.IEnabler, which Maven Central does not serve. */
package com.ulcjava.base.application.enabler;

/** Something whose state enables other widgets (e.g. a text field that holds text). */
public interface IEnabler {
    boolean isEnabling();
}
