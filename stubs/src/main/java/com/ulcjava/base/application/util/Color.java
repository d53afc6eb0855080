/* Stand-in for the ULC toolkit's com.ulcjava.base.application.util.Color, which Maven Central does not serve. */
package com.ulcjava.base.application.util;

public class Color {
}
