/*
 * Combines the shared optimization configuration base with the yard decker configuration contract,
 * adding no behaviour.
 */
package com.talbero.yard.business.decking;

import com.talbero.external.optimization.AbstractConfigurationProvider;

public abstract class BaseDeckingConfigurationProvider extends AbstractConfigurationProvider implements IYardDeckerConfigurationProvider {
}
