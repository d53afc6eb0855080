/* Stand-in for the platform's com.talbero.external.optimization.AbstractConfigurationProvider, which is not in this tree. */
package com.talbero.external.optimization;

public class AbstractConfigurationProvider {
}
