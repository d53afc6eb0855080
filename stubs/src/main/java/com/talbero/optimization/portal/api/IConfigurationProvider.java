/* Stand-in for the platform's com.talbero.optimization.portal.api.IConfigurationProvider, which is not in this tree. */
package com.talbero.optimization.portal.api;

public interface IConfigurationProvider {
}
