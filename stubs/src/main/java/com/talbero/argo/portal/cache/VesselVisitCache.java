/* Stand-in for the platform's vessel visit cache (com.talbero.argo.portal.cache.VesselVisitCache), which is not in this tree. */
package com.talbero.argo.portal.cache;

import com.talbero.framework.health.mbean.CacheMBeanRegistry;
import com.talbero.framework.portal.cache.IEntityCacheConfiguration;
import com.talbero.framework.util.ValueHolder;

import java.util.List;
import java.util.concurrent.ExecutorService;

import org.jetbrains.annotations.NotNull;
import rx.Scheduler;

/** The vessel visit details of a facility, keyed by their gkey. */
public class VesselVisitCache extends AbstractFacilityObjectCache implements IVesselVisitCache {
    public static final String ENTITY_NAME = "VesselVisitDetails";

    public VesselVisitCache(List<ValueHolder> inValueHolders, IEntityCacheConfiguration inEntityCacheConfiguration, Scheduler inScheduler,
                            ExecutorService inExecutor, Long inFacilityGkey, CacheMBeanRegistry inCacheMBeanRegistry) {
        super(inValueHolders, inEntityCacheConfiguration, inScheduler, inExecutor, inFacilityGkey, inCacheMBeanRegistry);
    }

    @Override
    @NotNull
    public String getEntityName() {
        return ENTITY_NAME;
    }
}
