package com.talbero.yard.portal.cache;

import com.talbero.argo.portal.cache.IYardCustomCacheProvider;
import com.talbero.framework.portal.cache.IEntityCache;

import java.util.Optional;

import org.jetbrains.annotations.NotNull;

/**
 * The custom (configured) live entity caches of each active yard (bean "yardCustomCacheProvider"): every entity the
 * yard's custom cache configuration names gets a yard or facility scoped cache, built from the store on first request.
 */
public class YardCustomCacheProvider extends AbstractYardBasedCacheProvider implements IYardCustomCacheProvider {

	@NotNull
	@Override
	protected String getCacheConfigurationExtensionName() {
		return "YardCustomCacheConfiguration";
	}

	@NotNull
	@Override
	protected String getCacheConfigurationDefaultBeanId() {
		// The default bean id is the same as YardCacheProvider's. Only the extension name differs.
		return "livePositionableCacheConfiguration";
	}

	@Override
	public Optional<? extends IEntityCache> getEntityCache(String inEntityName, Long inYardGkey, boolean inCreateIfNotPresent) {
		// Every name is treated as a custom cache, with no system caches in between.
		return getCustomCache(inEntityName, inYardGkey, inCreateIfNotPresent);
	}
}
