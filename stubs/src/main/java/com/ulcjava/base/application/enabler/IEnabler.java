/* Stand-in for the ULC toolkit's com.ulcjava.base.application.enabler.IEnabler, which Maven Central does not serve. */
package com.ulcjava.base.application.enabler;

public interface IEnabler {
}
