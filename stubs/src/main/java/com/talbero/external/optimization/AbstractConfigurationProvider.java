/* Stand-in for the platform's com.talbero.external.optimization.AbstractConfigurationProvider, which is not in this tree. */
package com.talbero.external.optimization;

import com.talbero.optimization.portal.api.IConfigurationProvider;

/**
 * Base for configuration provider extensions.
 */
public abstract class AbstractConfigurationProvider implements IConfigurationProvider {
}
