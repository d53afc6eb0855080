/*
 * Hands out the yard's entity caches, one per entity name and yard gkey, each built from the yard
 * store on first request. Names registered as system caches (the live positionable entry plus
 * every key of the static factory table) go through getSystemCache, and any other name goes to the
 * inherited custom cache lookup. A system cache is built only when the caller asks for creation,
 * the yard's live data caching setting is on, and the yard's scoped configuration lists the
 * entity; otherwise the cache already held, or nothing, is returned. Some factories fetch sibling
 * caches of the same yard while building, so a point of work request can first build the work
 * shift, work queue and live positionable caches. The typed getters are casts over this lookup,
 * and getters for kinds with no factory return empty.
 */
package com.talbero.yard.portal.cache;

import com.google.common.collect.ImmutableList;
import com.talbero.argo.portal.cache.IAscMoveCache;
import com.talbero.argo.portal.cache.IScopedEntityCacheConfiguration;
import com.talbero.argo.portal.cache.IEventEcAlarmCache;
import com.talbero.argo.portal.cache.IItvMoveCache;
import com.talbero.argo.portal.cache.ILaneChangePlanCache;
import com.talbero.argo.portal.cache.IRailcarCache;
import com.talbero.argo.portal.cache.IRailcarVisitCache;
import com.talbero.argo.portal.cache.IRtgMoveCache;
import com.talbero.argo.portal.cache.ITrainVisitCache;
import com.talbero.argo.portal.cache.IVesselVisitCache;
import com.talbero.argo.portal.cache.VesselVisitCache;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.portal.cache.CacheStatus;
import com.talbero.framework.portal.cache.IEntityCache;
import com.talbero.framework.portal.cache.RxMap;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.portal.IWorkFinderQueryProvider;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.util.UnitValueObjectDecorator;
import com.talbero.yard.cache.AllocationFilterCache;
import com.talbero.yard.cache.AllocationFilterItemCache;
import com.talbero.yard.cache.AllocationGroupCache;
import com.talbero.yard.cache.AllocationRangeCache;
import com.talbero.yard.cache.CheCache;
import com.talbero.yard.cache.CheZoneCache;
import com.talbero.yard.cache.CraneSlotOccupantCache;
import com.talbero.yard.cache.EcEventCache;
import com.talbero.yard.cache.EventEcAlarmCache;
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
import com.talbero.yard.cache.LivePositionableCache;
import com.talbero.yard.cache.PointOfWorkCache;
import com.talbero.yard.cache.UfvAllocationGroupCache;
import com.talbero.yard.cache.WorkAssignmentCache;
import com.talbero.yard.cache.WorkQueueCache;
import com.talbero.yard.cache.WorkShiftCache;
import com.talbero.yard.cache.YardInventory;
import com.talbero.yard.portal.ILivePositionableCache;
import com.talbero.yard.portal.yardbinstore.response.IYardStore;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * The yard's system caches (bean {@link IYardCacheProvider#BEAN_ID}): the live positionable cache and the yard scoped
 * entity caches named by the yard's cache configuration, each built from the store on first request and kept per yard
 * gkey; other entity names are served as custom caches. A cache whose entity the configuration does not name is not
 * configured, and its getter is empty.
 */
public class YardCacheProvider extends AbstractYardBasedCacheProvider implements IYardCacheProvider {

	private static final Logger LOGGER = Logger.getLogger(YardCacheProvider.class);

	/**
	 * Key of the live positionable cache in the system map. It has no entry in the factory table
	 * and is built by createLivePositionableCache instead.
	 */
	public static final String LIVE_POSITIONABLE = "LivePositionable";

	/** Builds a yard scoped entity cache from its value holders. */
	private interface YardObjectCacheFactory {
		/**
		 * Receives the fetched rows, the yard's scoped configuration, a (yard gkey, facility gkey)
		 * tuple, the yard store and this provider. The provider argument lets the static lambdas
		 * reach instance state such as the scheduler, executor, MBean registry and sibling caches.
		 */
		IEntityCache create(List<ValueHolder> inValueHolders, IScopedEntityCacheConfiguration inConfiguration, Tuple<Long, Long> inYardFacility,
							IYardStore inYardStore, YardCacheProvider inProvider);
	}

	/**
	 * Insertion ordered, so the constructor registers the system caches in the order listed below.
	 * Each key is an entity name that the yard's configuration must list before that cache can be
	 * built.
	 */
	private static final Map<String, YardObjectCacheFactory> YARD_OBJECT_CACHES = new LinkedHashMap<>();

	static {
		// Each entry is static but reads instance state only through its last argument p, so one
		// table serves every provider instance.
		YARD_OBJECT_CACHES.put("Che", (v, c, t, s, p) -> new CheCache(v, c, p._scheduler, p._executorService, t, s, p._cacheMBeanRegistry));
		YARD_OBJECT_CACHES.put("CheZone", (v, c, t, s, p) -> new CheZoneCache(v, c, p._scheduler, p._executorService, t, s, p._cacheMBeanRegistry));
		YARD_OBJECT_CACHES.put("CraneSlotOccupant", (v, c, t, s, p) -> new CraneSlotOccupantCache(v, c, p._scheduler, p._executorService, t, s, p._cacheMBeanRegistry));
		YARD_OBJECT_CACHES.put("EcEvent", (v, c, t, s, p) -> new EcEventCache(v, c, p._scheduler, p._executorService, t, s, p._cacheMBeanRegistry));
		YARD_OBJECT_CACHES.put("EventEcAlarm", (v, c, t, s, p) -> new EventEcAlarmCache(v, c, p._scheduler, p._executorService, t, s, p._cacheMBeanRegistry));
		YARD_OBJECT_CACHES.put("AllocationFilter", (v, c, t, s, p) -> new AllocationFilterCache(v, c, p._scheduler, p._executorService, t, s, p._cacheMBeanRegistry));
		YARD_OBJECT_CACHES.put("AllocationFilterItem", (v, c, t, s, p) -> new AllocationFilterItemCache(v, c, p._scheduler, p._executorService, t, s, p._cacheMBeanRegistry));
		YARD_OBJECT_CACHES.put("AllocationGroup", (v, c, t, s, p) -> new AllocationGroupCache(v, c, p._scheduler, p._executorService, t, s, p._cacheMBeanRegistry));
		YARD_OBJECT_CACHES.put("AllocationRange", (v, c, t, s, p) -> new AllocationRangeCache(v, c, p._scheduler, p._executorService, t, s, p._cacheMBeanRegistry));
		YARD_OBJECT_CACHES.put("UfvAllocationGroup", (v, c, t, s, p) -> new UfvAllocationGroupCache(v, c, p._scheduler, p._executorService, t, s, p._cacheMBeanRegistry));
		// Differs from every other entry: it passes only the facility gkey (the tuple's second
		// element) and no yard store.
		YARD_OBJECT_CACHES.put(VesselVisitCache.ENTITY_NAME, (v, c, t, s, p) -> new VesselVisitCache(v, c, p._scheduler, p._executorService, t.getSecond(), p._cacheMBeanRegistry));
		YARD_OBJECT_CACHES.put("WorkAssignment", (v, c, t, s, p) -> new WorkAssignmentCache(v, c, p._scheduler, p._executorService, t, s, p._cacheMBeanRegistry));
		// a work queue cache reads the yard's live positionables, a work shift cache the yard's work queues
		YARD_OBJECT_CACHES.put("WorkQueue", (v, c, t, s, p) -> new WorkQueueCache(v, c, t, s, p._scheduler, p._executorService,
				p.getLivePositionableCache(t.getFirst(), true).orElseThrow(() -> BizFailure.create("no live positionable cache for yard " + t.getFirst())),
				p._cacheMBeanRegistry));
		// Asks for the work queue cache with creation on, and that in turn may build the live
		// positionable cache. If either is not allowed for the yard (setting off or entity not
		// configured), the lookup is empty and the build fails with the BizFailure naming the
		// yard.
		YARD_OBJECT_CACHES.put("WorkShift", (v, c, t, s, p) -> new WorkShiftCache(v, c, t, s, p._scheduler, p._executorService,
				p.getWorkQueueCache(t.getFirst(), true).orElseThrow(() -> BizFailure.create("no work queue cache for yard " + t.getFirst())),
				p._cacheMBeanRegistry));
		// a point of work cache reads the yard's work shifts, work queues and live positionables
		YARD_OBJECT_CACHES.put(PointOfWorkCache.ENTITY_NAME, (v, c, t, s, p) -> new PointOfWorkCache(v, c, t, s, p._scheduler, p._scheduler, p._executorService,
				p.getWorkShiftCache(t.getFirst(), true).orElseThrow(() -> BizFailure.create("no work shift cache for yard " + t.getFirst())),
				p.getWorkQueueCache(t.getFirst(), true).orElseThrow(() -> BizFailure.create("no work queue cache for yard " + t.getFirst())),
				p.getLivePositionableCache(t.getFirst(), true).orElseThrow(() -> BizFailure.create("no live positionable cache for yard " + t.getFirst())),
				p._workFinderQueryProvider, p._userContextProvider.apply(t.getFirst()), MessageCollectorFactory::createMessageCollector,
				inName -> new RxMap<>(inName, new HashMap<>()), p._cacheMBeanRegistry));
	}

	// entity name -> yard gkey -> cache
	private final Map<String, Map<Serializable, IEntityCache>> _systemCaches = new ConcurrentHashMap<>();

	/**
	 * Read only by the point of work factory at build time, so it must be set before that cache is
	 * first requested for any yard.
	 */
	private IWorkFinderQueryProvider _workFinderQueryProvider;

	/**
	 * Creates an empty per-yard map for the live positionable entry and for each factory entry,
	 * and registers it through addToSystemCacheMap. getEntityCache relies on these keys, so adding
	 * a factory to the table routes its name here automatically.
	 */
	public YardCacheProvider() {
		super();
		_systemCaches.put(LIVE_POSITIONABLE, new ConcurrentHashMap<>());
		addToSystemCacheMap(LIVE_POSITIONABLE, _systemCaches.get(LIVE_POSITIONABLE));
		for (String entityName : YARD_OBJECT_CACHES.keySet()) {
			_systemCaches.put(entityName, new ConcurrentHashMap<>());
			addToSystemCacheMap(entityName, _systemCaches.get(entityName));
		}
	}

	@NotNull
	@Override
	protected String getCacheConfigurationExtensionName() {
		return "YardLivePositionableCacheConfiguration";
	}

	@NotNull
	@Override
	protected String getCacheConfigurationDefaultBeanId() {
		// Same default bean id as YardCustomCacheProvider; only the extension name differs between
		// the two providers.
		return "livePositionableCacheConfiguration";
	}

	@Override
	public Optional<? extends IEntityCache> getEntityCache(String inEntityName, Long inYardGkey, boolean inCreateIfNotPresent) {
		// The keys are fixed by the constructor, so a custom entity name equal to a system name
		// never reaches getCustomCache.
		if (_systemCaches.containsKey(inEntityName)) {
			return getSystemCache(inEntityName, inYardGkey, inCreateIfNotPresent);
		}
		return getCustomCache(inEntityName, inYardGkey, inCreateIfNotPresent);
	}

	/**
	 * The system cache of the entity for the yard; built from the store on first request when inCreateIfNotPresent, the
	 * live data caching setting is on and the yard's configuration names the entity.
	 */
	private Optional<IEntityCache> getSystemCache(@NotNull String inEntityName, Serializable inYardKey, boolean inCreateIfNotPresent) {
		// A null key or any key that is not a Long yields empty instead of a cast failure.
		if (!(inYardKey instanceof Long)) {
			return Optional.empty();
		}
		Long yardGkey = (Long) inYardKey;
		// Each caller passes a name registered in the constructor, so this map is never null here.
		Map<Serializable, IEntityCache> caches = _systemCaches.get(inEntityName);
		IEntityCache cache = caches.get(yardGkey);
		// An existing cache is returned without checking the setting or the configuration. For
		// example, a request for "Che" on yard 5 with creation on, when yard 5's configuration
		// lists only LivePositionable, returns empty.
		if (cache != null || !inCreateIfNotPresent || !checkLiveDataCachingSetting(yardGkey)
				|| !getYardScopedEntityCacheConfiguration(yardGkey).getEntityNamesForSystemCaches().contains(inEntityName)) {
			return Optional.ofNullable(cache);
		}
		// Because ConcurrentHashMap.computeIfAbsent is atomic per key, a concurrent second caller
		// waits and receives the same instance. If the builder throws, nothing is stored, so a
		// later request tries again.
		return Optional.of(caches.computeIfAbsent(yardGkey, k -> {
			// The status for this yard and entity is marked finished only after a successful
			// build. It is reset when the build fails.
			CacheStatus cacheStatus = createCacheStatus(yardGkey, inEntityName);
			try {
				IEntityCache built = LIVE_POSITIONABLE.equals(inEntityName) ? createLivePositionableCache(yardGkey)
						: createYardObjectCache(inEntityName, yardGkey);
				cacheStatus.setFinishInitializationTime();
				return built;
			} catch (Exception inException) {
				cacheStatus.reset();
				// Checked exceptions such as the BizViolation from the row fetch are wrapped so
				// they can leave the lambda.
				throw BizFailure.wrap(inException);
			}
		}));
	}

	private IEntityCache createYardObjectCache(@NotNull String inEntityName, @NotNull Long inYardGkey) throws BizViolation {
		// Rows are fetched through the inherited findValueHoldersForCache for this entity and yard
		// before the factory runs.
		ImmutableList<ValueHolder> valueHolders = findValueHoldersForCache(inEntityName, inYardGkey);
		// The lookup cannot miss: the live positionable name is diverted earlier, and every other
		// system name comes from this table.
		return YARD_OBJECT_CACHES.get(inEntityName).create(valueHolders, getYardScopedEntityCacheConfiguration(inYardGkey),
				Tuple.create(inYardGkey, getFacilityGkey(inYardGkey)), getYardStore(inYardGkey), this);
	}

	/** The UFVs of the yard's facility, the WIs of its units and those of units to be discovered, indexed by bin (the yard inventory). */
	private IEntityCache createLivePositionableCache(@NotNull Long inYardGkey) {
		// The cast comes from getLivePositionableCacheConfiguration and fails if the yard's
		// configuration is of another kind.
		ILivePositionableCacheConfiguration configuration = getLivePositionableCacheConfiguration(inYardGkey);
		Long facilityGkey = getFacilityGkey(inYardGkey);
		// Restricts the unit facility visits to those whose facility is the yard's facility.
		DomainQuery ufvDq = configuration.getBaseDomainQueryForEntity("UnitFacilityVisit")
				.addDqPredicate(PredicateFactory.eq(UnitField.UFV_FACILITY, facilityGkey));
		ImmutableList.Builder<ValueHolder> valueHolders = ImmutableList.builder();
		valueHolders.addAll(configuration.fetchValuesByDq(ufvDq, null, null));
		// Work instructions are fetched twice, once with the flag true and once with it false, and
		// both sets go into the same list after the UFVs. What each flag selects is decided by the
		// configuration.
		valueHolders.addAll(configuration.fetchValuesByDq(configuration.getBaseDomainQueryForWorkInstruction(true), null, null));
		valueHolders.addAll(configuration.fetchValuesByDq(configuration.getBaseDomainQueryForWorkInstruction(false), null, null));
		// The live positionable cache is wrapped in a YardInventory for the yard. Both
		// getYardStore calls return the held instance when one is present.
		return new YardInventory(inYardGkey, getYardStore(inYardGkey), new LivePositionableCache(valueHolders.build(), configuration, getYardStore(inYardGkey), facilityGkey, _scheduler,
				UnitValueObjectDecorator::new, UnitValueObjectDecorator::new, inName -> new RxMap<>(inName, new HashMap<>()), _cacheMBeanRegistry));
	}

	/**
	 * The cast is unchecked. If the requested type does not match what that name's factory builds,
	 * a ClassCastException surfaces where the caller uses the value, not here.
	 */
	@SuppressWarnings("unchecked")
	private <T> Optional<T> getTypedCache(@NotNull String inEntityName, @NotNull Serializable inYardKey, boolean inLoadOnDemand) {
		return (Optional<T>) getSystemCache(inEntityName, inYardKey, inLoadOnDemand);
	}

	@Override
	public Optional<ILivePositionableCache> getLivePositionableCache(@NotNull Serializable inYardKey, boolean inLoadOnDemand) {
		return getTypedCache(LIVE_POSITIONABLE, inYardKey, inLoadOnDemand);
	}

	@Override
	public ILivePositionableCacheConfiguration getLivePositionableCacheConfiguration(Long inYardGkey) {
		// Casts instead of filtering, unlike getLivePositionableCacheConfigurationMap. A yard
		// whose configuration is of another kind fails here.
		return (ILivePositionableCacheConfiguration) getYardScopedEntityCacheConfiguration(inYardGkey);
	}

	@Override
	public boolean isFilterPositionablesForActiveBinModel() {
		return false;
	}

	@Override
	public Optional<IWorkQueueCache> getWorkQueueCache(@NotNull Serializable inYardKey, boolean inLoadOnDemand) {
		// The same lookup serves both outside callers and the work shift and point of work
		// factories.
		return getTypedCache("WorkQueue", inYardKey, inLoadOnDemand);
	}

	@Override
	public Optional<IWorkShiftCache> getWorkShiftCache(@NotNull Serializable inYardKey, boolean inLoadOnDemand) {
		return getTypedCache("WorkShift", inYardKey, inLoadOnDemand);
	}

	@Override
	public Optional<IPointOfWorkCache> getPointOfWorkCache(@NotNull Serializable inYardKey, boolean inLoadOnDemand) {
		return getTypedCache(PointOfWorkCache.ENTITY_NAME, inYardKey, inLoadOnDemand);
	}

	public void setWorkFinderQueryProvider(IWorkFinderQueryProvider inWorkFinderQueryProvider) {
		_workFinderQueryProvider = inWorkFinderQueryProvider;
	}

	@Override
	public Optional<ICheCache> getCheCache(@NotNull Serializable inYardKey, boolean inLoadOnDemand) {
		return getTypedCache("Che", inYardKey, inLoadOnDemand);
	}

	@NotNull
	@Override
	public IYardStore getYardStore(@NotNull Long inYardGkey) {
		// Prefers the instance already held for the yard; otherwise the result comes from the yard
		// store helper and is not stored by this method.
		if (checkIfYardStorePresent(inYardGkey)) {
			return _yardStoreInstances.get(inYardGkey).get();
		}
		return getYardStoreHelper().getYardStore(inYardGkey);
	}

	@Override
	public Optional<IAscMoveCache> getAscMoveCache(@NotNull Serializable inYardKey, boolean inLoadOnDemand) {
		// No factory exists for this kind, so the result is empty whatever inLoadOnDemand is. The
		// railcar visit, RTG move, lane change plan, train visit, railcar and ITV move getters
		// behave the same way.
		return Optional.empty();
	}

	@Override
	public Optional<IVesselVisitCache> getVesselVisitCache(@NotNull Serializable inYardKey, boolean inLoadOnDemand) {
		return getTypedCache(VesselVisitCache.ENTITY_NAME, inYardKey, inLoadOnDemand);
	}

	@Override
	public Optional<IRailcarVisitCache> getRailcarVisitCache(@NotNull Serializable inYardKey, boolean inLoadOnDemand) {
		return Optional.empty();
	}

	@Override
	public Optional<ICraneSlotOccupantCache> getCraneSlotOccupantCache(@NotNull Serializable inYardKey, boolean inLoadOnDemand) {
		return getTypedCache("CraneSlotOccupant", inYardKey, inLoadOnDemand);
	}

	@Override
	public Optional<IRtgMoveCache> getRtgMoveCache(@NotNull Serializable inYardKey, boolean inLoadOnDemand) {
		return Optional.empty();
	}

	@Override
	public Optional<ILaneChangePlanCache> getLaneChangePlanCache(@NotNull Serializable inYardKey, boolean inLoadOnDemand) {
		return Optional.empty();
	}

	@Override
	public Optional<IEventEcAlarmCache> getEventEcAlarmCache(@NotNull Serializable inYardKey, boolean inLoadOnDemand) {
		return getTypedCache("EventEcAlarm", inYardKey, inLoadOnDemand);
	}

	@Override
	public Optional<IAllocationRangeCache> getAllocationRangeCache(@NotNull Serializable inYardKey, boolean inLoadOnDemand) {
		return getTypedCache("AllocationRange", inYardKey, inLoadOnDemand);
	}

	@Override
	public Optional<IAllocationGroupCache> getAllocationGroupCache(@NotNull Serializable inYardKey, boolean inLoadOnDemand) {
		return getTypedCache("AllocationGroup", inYardKey, inLoadOnDemand);
	}

	@Override
	public Optional<IUfvAllocationGroupCache> getUfvAllocationGroupCache(@NotNull Serializable inYardKey, boolean inLoadOnDemand) {
		return getTypedCache("UfvAllocationGroup", inYardKey, inLoadOnDemand);
	}

	@Override
	public Optional<IAllocationFilterCache> getAllocationFilterCache(@NotNull Serializable inYardKey, boolean inLoadOnDemand) {
		return getTypedCache("AllocationFilter", inYardKey, inLoadOnDemand);
	}

	@Override
	public Optional<IAllocationFilterItemCache> getAllocationFilterItemCache(@NotNull Serializable inYardKey, boolean inLoadOnDemand) {
		return getTypedCache("AllocationFilterItem", inYardKey, inLoadOnDemand);
	}

	@Override
	public Optional<ICheZoneCache> getCheZoneCache(@NotNull Serializable inYardKey, boolean inLoadOnDemand) {
		return getTypedCache("CheZone", inYardKey, inLoadOnDemand);
	}

	@Override
	public Optional<IWorkAssignmentCache> getWorkAssignmentCache(@NotNull Serializable inYardKey, boolean inLoadOnDemand) {
		return getTypedCache("WorkAssignment", inYardKey, inLoadOnDemand);
	}

	@Override
	public Optional<IEcEventCache> getEcEventCache(@NotNull Serializable inYardKey, boolean inLoadOnDemand) {
		return getTypedCache("EcEvent", inYardKey, inLoadOnDemand);
	}

	@NotNull
	@Override
	public Map<Long, ILivePositionableCacheConfiguration> getLivePositionableCacheConfigurationMap() {
		// Builds a new map on each call. Yards whose configuration is not a live positionable
		// configuration are skipped rather than failing a cast.
		Map<Long, ILivePositionableCacheConfiguration> map = new HashMap<>();
		getYardEntityCacheConfigurationMap().forEach((yardGkey, configuration) -> {
			if (configuration instanceof ILivePositionableCacheConfiguration) {
				map.put(yardGkey, (ILivePositionableCacheConfiguration) configuration);
			}
		});
		return map;
	}

	@Override
	public Optional<ITrainVisitCache> getTrainVisitCache(@NotNull Serializable inYardKey, boolean inLoadOnDemand) {
		return Optional.empty();
	}

	@Override
	public Optional<IRailcarCache> getRailcarCache(@NotNull Serializable inYardKey, boolean inLoadOnDemand) {
		return Optional.empty();
	}

	@Override
	public Optional<IItvMoveCache> getItvMoveCache(@NotNull Serializable inYardKey, boolean inLoadOnDemand) {
		return Optional.empty();
	}
}
