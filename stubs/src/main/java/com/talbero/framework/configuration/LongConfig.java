/* Stand-in for the platform's com.talbero.framework.configuration.LongConfig, which is not in this tree. */
package com.talbero.framework.configuration;

public class LongConfig {
}
