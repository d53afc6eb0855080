/* Stand-in for the ULC toolkit's com.ulcjava.base.application.ULCWindow, which Maven Central does not serve. */
package com.ulcjava.base.application;

public class ULCWindow {
}
