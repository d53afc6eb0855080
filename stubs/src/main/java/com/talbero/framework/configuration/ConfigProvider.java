/* Stand-in for the platform's com.talbero.framework.configuration.ConfigProvider, which is not in this tree. */
package com.talbero.framework.configuration;

public class ConfigProvider {
}
