/* Stand-in for the ULC toolkit's com.ulcjava.base.application.ULCLabel, which Maven Central does not serve. */
package com.ulcjava.base.application;

public class ULCLabel {
}
