package com.talbero.yard.portal.cache;

import com.talbero.argo.portal.cache.IAscMoveCache;
import com.talbero.argo.portal.cache.IEventEcAlarmCache;
import com.talbero.argo.portal.cache.IItvMoveCache;
import com.talbero.argo.portal.cache.ILaneChangePlanCache;
import com.talbero.argo.portal.cache.IRailcarCache;
import com.talbero.argo.portal.cache.IRailcarVisitCache;
import com.talbero.argo.portal.cache.IRtgMoveCache;
import com.talbero.argo.portal.cache.IScopedEntityCacheConfiguration;
import com.talbero.argo.portal.cache.ITrainVisitCache;
import com.talbero.argo.portal.cache.IVesselVisitCache;
import com.talbero.argo.portal.cache.IYardBasedCacheProvider;
import com.talbero.yard.cache.IAllocationFilterCache;
import com.talbero.yard.cache.IAllocationFilterItemCache;
import com.talbero.yard.cache.IAllocationGroupCache;
import com.talbero.yard.cache.IAllocationRangeCache;
import com.talbero.yard.cache.ICheCache;
import com.talbero.yard.cache.ICheZoneCache;
import com.talbero.yard.cache.ICraneSlotOccupantCache;
import com.talbero.yard.cache.IEcEventCache;
import com.talbero.yard.cache.IPointOfWorkCache;
import com.talbero.yard.cache.IUfvAllocationGroupCache;
import com.talbero.yard.cache.IWorkAssignmentCache;
import com.talbero.yard.cache.IWorkQueueCache;
import com.talbero.yard.cache.IWorkShiftCache;
import com.talbero.yard.portal.ILivePositionableCache;
import com.talbero.yard.portal.yardbinstore.response.IYardStore;

import java.io.Serializable;
import java.util.Map;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

/**
 * Bean contract for per-yard caches. Getters that return Optional are empty when the cache is not
 * configured or not loaded. inLoadOnDemand only matters when the key is not a Long gkey and the
 * yard is not already cached.
 */
public interface IYardCacheProvider extends IYardBasedCacheProvider {
    /**
     * Spring bean id under which the provider is registered.
     */
    String BEAN_ID = "yardCacheProvider";


    /*
     * Methods related to ILivePositionableCache
     */

    /**
     * Gets the {@link ILivePositionableCache} if configured.
     *
     * @param inYardKey Any type of key to resolve a Yard.
     * @param inLoadOnDemand If yard key is not a Long and the Yard not already in cache, load on demand?
     * @return Optional ILivePositionableCache
     */
    Optional<ILivePositionableCache> getLivePositionableCache(@NotNull Serializable inYardKey, boolean inLoadOnDemand);

    /**
     * Gets the configuration that is used to build the {@link ILivePositionableCache}.
     *
     * @param inYardGkey Yard entity gkey.
     * @return the ILivePositionableCacheConfiguration for the yard.
     */
    ILivePositionableCacheConfiguration getLivePositionableCacheConfiguration(Long inYardGkey);

    /**
     * gets the configuration that is used to build the YardInFacility and Substaton PointOfWork cache configurations
     * @return an IScopedEntityCacheConfiguration for the yard.
     */
    IScopedEntityCacheConfiguration getYardScopedEntityCacheConfiguration(Long inYardGkey);

    /**
     * Whether the yard cache is active and filters WIs and Units based on Bin Model (Le: Units must be in active Containers, etc)
     */
    boolean isFilterPositionablesForActiveBinModel();

    /*
     * Methods related to IWorkQueueCache
     */

    /**
     * Gets the yard's {@link IWorkQueueCache} if possible, if it exists.
     *
     * @param inYardKey Any type of key to resolve a Yard.
     * @param inLoadOnDemand If yard key is not a Long and the Yard not already in cache, load on demand?
     * @return IWorkQueueCache if it exists
     */
    Optional<IWorkQueueCache> getWorkQueueCache(@NotNull Serializable inYardKey, boolean inLoadOnDemand);

    /*
     * Methods related to IWorkShiftCache
     */

    /**
     * Gets the yard's {@link IWorkShiftCache} if possible, if it exists.
     *
     * @param inYardKey Any type of key to resolve a Yard.
     * @param inLoadOnDemand If yard key is not a Long and the Yard not already in cache, load on demand?
     * @return IWorkShiftCache if it exists
     */
    Optional<IWorkShiftCache> getWorkShiftCache(@NotNull Serializable inYardKey, boolean inLoadOnDemand);

    /*
     * Methods related to IPointOfWorkCache
     */

    /**
     * Gets the yard's {@link IPointOfWorkCache} if possible, if it exists.
     *
     * @param inYardKey Any type of key to resolve a Yard.
     * @param inLoadOnDemand If yard key is not a Long and the Yard not already in cache, load on demand?
     * @return IPointOfWorkCache if it exists
     */
    Optional<IPointOfWorkCache> getPointOfWorkCache(@NotNull Serializable inYardKey, boolean inLoadOnDemand);

    /*
     * Methods related to ICheCache
     */

    /**
     * Gets the yard's {@link ICheCache} if possible, if it exists.
     *
     * @param inYardKey Any type of key to resolve a Yard.
     * @param inLoadOnDemand If yard key is not a Long and the Yard not already in cache, load on demand?
     * @return ICheCache if it exists
     */
    Optional<ICheCache> getCheCache(@NotNull Serializable inYardKey, boolean inLoadOnDemand);

    /*
     * Yard Store
     */

    /**
     * Gets the facility Yard Store. Yard Stores are also cached per yard.
     *
     * @param inYardGkey Long
     * @return IYardStore for inYardGkey
     */
    @NotNull
    IYardStore getYardStore(@NotNull Long inYardGkey);

    /*
     * Methods related to IAscMoveCache
     */

    /**
     * Gets the {@link IAscMoveCache} for the {@link com.talbero.yard.business.model.YardAtc} if possible.
     *
     * @param inYardKey Any type of key to resolve a Yard.
     * @param inLoadOnDemand If yard key is not a Long and the Yard not already in cache, load on demand?
     * @return IAscMoveCache if it exists
     */
    Optional<IAscMoveCache> getAscMoveCache(@NotNull Serializable inYardKey, boolean inLoadOnDemand);

    /*
     * Methods related to IVesselVisitCache
     */

    /**
     * Gets the Yard Vessel Visit cache to leverage ECS active visit concept.
     *
     * @param inYardKey Any type of key to resolve a Yard.
     * @param inLoadOnDemand If yard key is not a Long and the Yard not already in cache, load on demand?
     * @return Vessel visit details for this yard.
     */
    Optional<IVesselVisitCache> getVesselVisitCache(@NotNull Serializable inYardKey, boolean inLoadOnDemand);

    /**
     * Gets the Yard Rail visit cache to leverage ECS active visit concept.
     *
     * <p>
     *     This is only for the Rail visit in the current Yard
     * </p>
     */
    Optional<IRailcarVisitCache> getRailcarVisitCache(@NotNull Serializable inYardKey, boolean inLoadOnDemand);

    /*
    * Methods related to ICraneSlotOccupantCache
    */

    /**
     * Gets the {@link ICraneSlotOccupantCache} for the {@link com.talbero.yard.business.model.YardAtc} if possible.
     *
     * @param inYardKey Any type of key to resolve a Yard.
     * @param inLoadOnDemand If yard key is not a Long and the Yard not already in cache, load on demand?
     * @return ICraneSlotOccupantCache if it exists
     */
    Optional<ICraneSlotOccupantCache> getCraneSlotOccupantCache(@NotNull Serializable inYardKey, boolean inLoadOnDemand);

    /**
     * Same lookup rules as the other yard cache getters: the yard key may be of any resolvable
     * type, and the result is empty when no cache exists.
     */
    Optional<IRtgMoveCache> getRtgMoveCache(@NotNull Serializable inYardKey, boolean inLoadOnDemand);

    /**
     * Same lookup rules as the other getters: empty when no lane change plan cache exists for the
     * resolved yard.
     */
    Optional<ILaneChangePlanCache> getLaneChangePlanCache(@NotNull Serializable inYardKey, boolean inLoadOnDemand);

    Optional<IEventEcAlarmCache> getEventEcAlarmCache(@NotNull Serializable inYardKey, boolean inLoadOnDemand);

    /**
     * The allocation related caches below follow the same key and load-on-demand rules.
     */
    Optional<IAllocationRangeCache> getAllocationRangeCache(@NotNull Serializable inYardKey, boolean inLoadOnDemand);

    Optional<IAllocationGroupCache> getAllocationGroupCache(@NotNull Serializable inYardKey, boolean inLoadOnDemand);

    Optional<IUfvAllocationGroupCache> getUfvAllocationGroupCache(@NotNull Serializable inYardKey, boolean inLoadOnDemand);

    Optional<IAllocationFilterCache> getAllocationFilterCache(@NotNull Serializable inYardKey, boolean inLoadOnDemand);

    Optional<IAllocationFilterItemCache> getAllocationFilterItemCache(@NotNull Serializable inYardKey, boolean inLoadOnDemand);

    Optional<ICheZoneCache> getCheZoneCache(@NotNull Serializable inYardKey, boolean inLoadOnDemand);

    /**
     * Returns empty when no work assignment cache exists for the resolved yard.
     */
    Optional<IWorkAssignmentCache> getWorkAssignmentCache(@NotNull Serializable inYardKey, boolean inLoadOnDemand);

    /*
     * Methods related to IEcEventCache
     */

    /**
     * Gets the {@link IEcEventCache} for the {@link com.talbero.yard.business.model.YardAtc} if possible.
     *
     * @param inYardKey Any type of key to resolve a Yard.
     * @param inLoadOnDemand If yard key is not a Long and the Yard not already in cache, load on demand?
     * @return IEcEventCache if it exists
     */
    Optional<IEcEventCache> getEcEventCache(@NotNull Serializable inYardKey, boolean inLoadOnDemand);

    /**
     * Never null. The map is keyed by yard gkey and holds the same configurations
     * getLivePositionableCacheConfiguration returns.
     */
    @NotNull
    Map<Long, ILivePositionableCacheConfiguration> getLivePositionableCacheConfigurationMap();


    /*
     * Method related to ITrainVisitCache
     */

    /**
     * Gets the yard's {@link ITrainVisitCache} if possible, if it exists.
     *
     * @param inYardKey Any type of key to resolve a Yard.
     * @param inLoadOnDemand If yard key is not a Long and the Yard not already in cache, load on demand?
     * @return ITrainVisitCache if it exists
     */
    Optional<ITrainVisitCache> getTrainVisitCache(@NotNull Serializable inYardKey, boolean inLoadOnDemand);

    /**
     * Same lookup rules as getTrainVisitCache: the yard key may be of any resolvable type, and the
     * result is empty when no cache exists.
     */
    Optional<IRailcarCache> getRailcarCache(@NotNull Serializable inYardKey, boolean inLoadOnDemand);

    /**
     * Returns empty when no ITV move cache exists for the resolved yard.
     */
    Optional<IItvMoveCache> getItvMoveCache(@NotNull Serializable inYardKey, boolean inLoadOnDemand);
}
