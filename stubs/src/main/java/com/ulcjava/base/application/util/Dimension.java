/* Stand-in for the ULC toolkit's com.ulcjava.base.application.util.Dimension, which Maven Central does not serve. */
package com.ulcjava.base.application.util;

public class Dimension {
}
