/* Stand-in for the platform's com.talbero.optimization.portal.api.IConfigurationProvider, which is not in this tree. */
package com.talbero.optimization.portal.api;

/**
 * Supplies the settings of a problem solution; each problem type defines its own settings.
 */
public interface IConfigurationProvider {

    /**
     * The value of a configuration setting for the solver's scope, or null when it is not set.
     */
    String getConfigValue(String inConfigId);
}
