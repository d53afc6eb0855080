/* Stand-in for the platform's com.talbero.framework.health.mbean.CacheMBeanRegistry, which is not in this tree. */
package com.talbero.framework.health.mbean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/** Keeps the health beans of the caches and yard stores (bean "cacheMBeanRegistry"). */
public class CacheMBeanRegistry {
    private final Map<String, CacheMBean> _beans = new ConcurrentHashMap<>();

    /** Registers (or replaces) the bean of the cache of inEntityName in the yard. */
    public CacheMBean registerCache(Long inFacilityGkey, Long inYardGkey, String inEntityName, Function<String, Long> inAttributeCallback) {
        CacheMBean bean = new CacheMBean(inFacilityGkey, inYardGkey, inEntityName, inAttributeCallback);
        _beans.put(key(inYardGkey, inEntityName), bean);
        return bean;
    }

    /** Registers (or replaces) the bean of the yard's store; inYardId names it. */
    public CacheMBean registerYard(Long inFacilityGkey, Long inYardGkey, String inYardId, Function<String, Long> inAttributeCallback) {
        CacheMBean bean = new CacheMBean(inFacilityGkey, inYardGkey, inYardId, inAttributeCallback);
        _beans.put(key(inYardGkey, "yard"), bean);
        return bean;
    }

    /** The changes enqueued so far to the caches of the yard. */
    public Long getTotalEnqueueCountFromEventBusProcessors(Long inYardGkey) {
        long total = 0;
        for (CacheMBean bean : getBeans(inYardGkey)) {
            total += bean.getEnqueueCount();
        }
        return total;
    }

    public List<CacheMBean> getBeans(Long inYardGkey) {
        List<CacheMBean> beans = new ArrayList<>();
        for (CacheMBean bean : _beans.values()) {
            if (Objects.equals(bean.getYardGkey(), inYardGkey)) {
                beans.add(bean);
            }
        }
        return beans;
    }

    private static String key(Long inYardGkey, String inName) {
        return inYardGkey + "/" + inName;
    }
}
