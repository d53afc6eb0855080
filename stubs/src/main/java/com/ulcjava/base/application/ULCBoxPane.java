/* Stand-in for the ULC toolkit's com.ulcjava.base.application.ULCBoxPane, which Maven Central does not serve. */
package com.ulcjava.base.application;

public class ULCBoxPane {
}
