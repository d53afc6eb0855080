/* Stand-in for the platform's com.talbero.framework.portal.cache.ILiveDataCacheIntegrityChecker implementation, which is not in this tree. */
package com.talbero.argo.portal.cache;

import com.talbero.framework.portal.cache.IEntityCache;
import com.talbero.framework.portal.cache.ILiveDataCacheIntegrityChecker;
import com.talbero.framework.portal.context.PortalApplicationContext;

/**
 * Goes through the live data caches of every active yard (beans "yardCacheProvider", "yardCustomCacheProvider") and
 * logs, one line per cache, its entity, yard, object count and last build time; a yard with live data caching on but
 * no cache built is logged as such.
 */
public class LiveDataCacheIntegrityChecker implements ILiveDataCacheIntegrityChecker {

    @Override
    public String execute() {
        StringBuilder log = new StringBuilder();
        for (String beanId : new String[]{"yardCacheProvider", "yardCustomCacheProvider"}) {
            IYardBasedCacheProvider provider = (IYardBasedCacheProvider) PortalApplicationContext.getBean(beanId);
            for (Long yardGkey : provider.getAllActiveYardKeys()) {
                int caches = 0;
                for (IEntityCache cache : provider.getAllCachesForTheYard(yardGkey, false)) {
                    caches++;
                    log.append(String.format("[%s] [Cache: %s] [Yard: %s] [Object Count: %d] [Built: %s]%n", beanId, cache.getEntityName(),
                            yardGkey, cache.getCachedEntityMap().size(), cache.getLastBuiltTime()));
                }
                if (caches == 0 && provider.checkLiveDataCachingSetting(yardGkey)) {
                    log.append(String.format("[%s] [Yard: %s] live data caching is on but no cache is built%n", beanId, yardGkey));
                }
            }
        }
        return log.toString();
    }
}
