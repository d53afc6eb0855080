/* Stand-in for the platform's com.talbero.argo.zk.command.ResetNodesCacheCommand, which is not in this tree. */
package com.talbero.argo.zk.command;

import com.talbero.argo.portal.cache.IYardBasedCacheProvider;
import com.talbero.argo.zk.view.models.LiveDataCacheNode;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.command.AbstractBaseCommand;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Resets the live data caches of the yards "entityPrimaryKeys" on the source nodes (bean "resetNodesCacheCommand").
 * This process holds the caches of every node it knows, so the yards' caches are rebuilt here once.
 */
public class ResetNodesCacheCommand extends AbstractBaseCommand {
    private static final Logger LOGGER = Logger.getLogger(ResetNodesCacheCommand.class);

    @Override
    public Object createComponents(Map<String, Object> inArguments) {
        Object keys = inArguments.get("entityPrimaryKeys");
        if (!(keys instanceof List) || getSource() == null || getSource().isEmpty()) {
            return null;
        }
        IYardBasedCacheProvider provider = (IYardBasedCacheProvider) PortalApplicationContext.getBean("yardCacheProvider");
        for (Serializable node : getSource()) {
            LOGGER.info("resetting live data caches of " + (node instanceof LiveDataCacheNode ? ((LiveDataCacheNode) node).getName() : node));
        }
        for (Object yardGkey : (List<?>) keys) {
            provider.clearCachesForYard((Long) yardGkey);
            provider.getAllCachesForTheYard((Long) yardGkey, true);
        }
        return null;
    }
}
