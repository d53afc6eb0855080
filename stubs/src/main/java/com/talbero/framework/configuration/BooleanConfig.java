/* Stand-in for the platform's com.talbero.framework.configuration.BooleanConfig, which is not in this tree. */
package com.talbero.framework.configuration;

public class BooleanConfig {
}
