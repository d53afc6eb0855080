/* Stand-in for the ULC toolkit's com.ulcjava.base.application.ULCComponent, which Maven Central does not serve. */
package com.ulcjava.base.application;

public class ULCComponent {
}
