/*
 * Keeps per-yard live-data entity caches and the lookups they need, all built from database
 * queries run under system user contexts. Construction calls init, which queries active yards that
 * have a bin model into a scope graph linking each yard to its facility, complex, operator and a
 * global vertex, resolves each yard's cache configuration, and maps entity sets to operators.
 * Custom caches are created lazily through getCustomCache, createCustomCache,
 * findValueHoldersForCache and findObjectsForCache, while subclasses register system caches with
 * addToSystemCacheMap. Each build is tracked by a CacheStatus keyed by yard and entity name. The
 * clear methods dispose caches and drop their statuses, and some of them call init again to
 * rebuild the graph and configurations.
 */
package com.talbero.yard.portal.cache;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoCompoundField;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.portal.cache.AbstractFacilityObjectCache;
import com.talbero.argo.portal.cache.IScopedEntityCacheConfiguration;
import com.talbero.argo.portal.cache.IYardBasedCacheProvider;
import com.talbero.external.framework.util.ExtensionUtils;
import com.talbero.framework.FrameworkConfig;
import com.talbero.framework.business.atoms.BooleanTriStateEnum;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.esb.server.ESBServerHelper;
import com.talbero.framework.health.mbean.CacheMBeanRegistry;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.cache.CacheStatus;
import com.talbero.framework.portal.cache.CacheType;
import com.talbero.framework.portal.cache.IEntityCache;
import com.talbero.framework.portal.cache.IEntityCacheConfiguration;
import com.talbero.framework.portal.cache.LiveDataCacheStatus;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.CarinaUtils;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.ngpc.portal.YardStoreHelper;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.cache.AbstractYardObjectCache;
import com.talbero.yard.portal.yardbinstore.response.IYardStore;
import com.talbero.yard.portal.yardbinstore.response.YardStore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jgrapht.graph.AbstractBaseGraph;
import org.jgrapht.graph.DefaultEdge;
import org.jgrapht.graph.SimpleGraph;

import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * Base provider that owns the custom and system cache maps, the scope graph and the overall
 * initialization state; subclasses supply the configuration extension name and default bean id and
 * register their system caches.
 */
public abstract class AbstractYardBasedCacheProvider implements IYardBasedCacheProvider {
	/**
	 * Fragment shared by log messages that name a yard and an entity.
	 */
	private static final String ENTITY_NAME_STR = ", entity name=";
	
	private static final Logger LOGGER = Logger.getLogger(AbstractYardBasedCacheProvider.class);
	
    /**
     * Supplier for a system {@link UserContext} associated with the yard
     */
    protected final Function<Long, UserContext> _userContextProvider = inYardGkey -> ContextHelper
      .getSystemUserContextForScope(ScopeEnum.YARD, inYardGkey);
    
    /**
     * Each call builds a new PersistenceTemplate bound to the yard's system user context from
     * _userContextProvider.
     */
    protected final Function<Long, PersistenceTemplate> _persistenceTemplateSupplier =
      inYardGkey -> new PersistenceTemplate(_userContextProvider.apply(inYardGkey));
	
	// entity name -> gkey -> IEntityCache. Thread-safe.
	protected final Map<String, Map<Serializable, IEntityCache<Long, ValueHolder>>> _customEntityNameCacheInstancesMap = new ConcurrentHashMap<>();

	/**
	 * Yard gkey to yard store; an empty Optional records that a build returned null, so
	 * computeIfAbsent in checkIfYardStorePresent does not rebuild it until the map is cleared.
	 */
	protected final Map<Serializable, Optional<IYardStore>> _yardStoreInstances;
	
	/*
	 *	System caches: entity name -> yard gkey -> IEntityCache
	 */
	private final Map<String, Map<Serializable, ? extends IEntityCache>> _systemEntityNameCacheInstancesMap;
	
	/**
	 * Yard key to entity name to CacheStatus; inner maps are created on demand by getCacheStatus
	 * and createCacheStatus and are kept even after they become empty.
	 */
	private final Map<Serializable, Map<String, CacheStatus>> _cacheStatusMap;
	
    /**
     * Graph which connects various scope fields so that components in the graph represent the yards and their ancestors
     */
    private SimpleGraph<Tuple<String, Long>, DefaultEdge> _scopeKeysGraph;
    
    /**
     * Entity set gkey to operator gkey; init replaces it with a new HashMap on each call.
     */
    private Map<Serializable, Long> _entitySetOperatorKey;

    /**
     * Single-thread executor passed to every custom cache; init replaces it with a new one on each
     * call.
     */
    protected ExecutorService _executorService;

    /**
     * Rx scheduler backed by _executorService, so scheduled cache work runs on that executor's
     * single thread.
     */
    protected Scheduler _scheduler;
    
    //Cache configuration per yard. This configuration is used by every yard scoped cache instance initiated
    protected Map<Long, IScopedEntityCacheConfiguration> _yardEntityCacheConfigurationMap = new ConcurrentHashMap<>();

    /**
     * Read once at construction; when it is TRUE, checkLiveDataCachingSetting returns false for
     * every yard.
     */
    private BooleanTriStateEnum _currentNodeAsCenter;
    
    /**
     * Volatile so isCacheInitializedForAllYards can read it without locking, while the mark
     * methods change it under the instance lock.
     */
    private volatile LiveDataCacheStatus _allCachesInitialized;
    
    /**
     * Handed to each custom cache at creation time; it stays null until setCacheMBeanRegistry is
     * called, so caches created earlier receive null.
     */
    protected CacheMBeanRegistry _cacheMBeanRegistry;
	
	/**
	 * The maps are created before init because init resolves configurations, and the center-node
	 * flag is read before any cache can be requested.
	 */
	public AbstractYardBasedCacheProvider() {
		_yardStoreInstances = new ConcurrentHashMap<>();
		_cacheStatusMap = new ConcurrentHashMap<>();
		_systemEntityNameCacheInstancesMap = new ConcurrentHashMap<>();
		_allCachesInitialized = LiveDataCacheStatus.NOT_INITIALIZED;
		_currentNodeAsCenter = ESBServerHelper.isCurrentNodeAsCenter();
		// init runs inside the constructor, so the subclass implementations of the abstract
		// configuration getters it reaches run before the subclass's own fields are initialized.
		init();
	}
	
	/**
	 * Adds an equality predicate on the scope field to the given query, runs it in a transaction
	 * under the system context of that scope and gkey, and copies every row into an immutable
	 * list; an error registered during the transaction is rethrown as a BizViolation.
	 */
	private static ImmutableList<ValueHolder> findObjectsForCache(final Long inScopeGkey, final DomainQuery inDomainQuery, final ScopeEnum inScope, final MetafieldId scopeMetafieldId) throws BizViolation {
		// A one-element array lets the anonymous callback hand its result out, since a captured
		// local cannot be reassigned.
		final QueryResult[] result = new QueryResult[1];
		CarinaPersistenceCallback callback = new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {

				try {
					// The predicate is added to the query object passed in, so the caller's
					// DomainQuery itself is modified.
					inDomainQuery.addDqPredicate(PredicateFactory.eq(scopeMetafieldId, inScopeGkey));
					// Run DQ
					QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(inDomainQuery);
					result[0] = qr;
				} catch (Exception e) {
					// Exceptions are not rethrown inside the callback; they are registered with
					// the thread's message collector and surface through the hasError check below.
					MessageCollector mc = ContextHelper.getThreadMessageCollector();
					if (mc != null) {
						mc.registerExceptions(e);
					}
				}

			}
		};
		PersistenceTemplate pt = new PersistenceTemplate(ContextHelper.getSystemUserContextForScope(inScope, inScopeGkey));
		MessageCollector mc = pt.invoke(callback);
		// The collector returned by invoke decides failure; convertToBizViolation must yield a
		// non-null violation or requireNonNull throws.
		if (mc.hasError()) {
			throw Objects.requireNonNull(CarinaUtils.convertToBizViolation(mc));
		}

		QueryResult entitiesInYard = result[0];
		ImmutableList.Builder<ValueHolder> valueHoldersBuilder = new ImmutableList.Builder<>();
		// Rows are read by index from zero to the total result count, keeping the query's order.
		for(int i = 0; i < entitiesInYard.getTotalResultCount(); i++) {
			ValueHolder valueHolder = entitiesInYard.getValueHolder(i);
			valueHoldersBuilder.add(valueHolder);
		}	
		return valueHoldersBuilder.build();

	}
	
	/**
	 * Loads the yard and appends the stack block gkeys of its bin model to the caller's list; when
	 * the yard, its bin model or its blocks are missing it only logs, leaving the list unchanged.
	 */
	private static MessageCollector populateStackBlockGkeys(final Long inYardGkey, final List<Serializable> inOutBlockGkeys) {
		
		final PersistenceTemplate pt = new PersistenceTemplate(UserContextUtils.getSystemUserContext());
		MessageCollector mc = pt.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				Yard yard = (Yard) HibernateApi.getInstance().load(Yard.class, inYardGkey);
				if(yard == null || yard.getYrdBinModel() == null) {
					LOGGER.error("populateStackBlockGkeys: Yard or Yard Bin Model is null for yard[gkey=" + inYardGkey + "]");
					return;
				}
				
				// Blocks are found by the bin model's primary key, not by the yard gkey.
				Serializable[] allStackBlocksInYardModel = StackBlock.findAllStackBlocksInYardModel((Serializable) yard.getYrdBinModel().getPrimaryKey());
				
				if(allStackBlocksInYardModel != null && allStackBlocksInYardModel.length > 0) {
					inOutBlockGkeys.addAll(ImmutableList.copyOf(allStackBlocksInYardModel));
				} else {
					LOGGER.error("populateStackBlockGkeys: No stack blocks found for yard[gkey=" + inYardGkey + "]");			
				}
			}
		});
		return mc;
		
	}

    /**
     * Order matters: the executor and scheduler exist before any cache is built, and the graph is
     * built before configurations because getAllActiveYardKeys reads the yards from the graph's
     * global vertex.
     */
    protected final void init() {
        _executorService = Executors.newSingleThreadExecutor();
        _scheduler = Schedulers.from(_executorService);

        // Replaces the whole graph, so yards that have turned inactive since the last build drop
        // out.
        buildScopeKeysGraph();

        //Build the yard scoped cache configuration for every active yard.
        getAllActiveYardKeys().forEach(this::getYardScopedEntityCacheConfiguration);

        // Rebuilt only here, so entity sets added later are not seen until init runs again.
        buildEntitysetOperatorMap();
    }
    
	/**
	 * Returns null for an entity set gkey that was not in the last query result.
	 */
	public Long getOperatorGkeyForEntitySet(@NotNull Long inEntitySetGkey) {
       return _entitySetOperatorKey.get(inEntitySetGkey);
	}
    
    /**
     * Runs one query over all entity sets under the global system context and stores gkey to
     * operator for each row into a fresh map.
     */
    private void buildEntitysetOperatorMap() {
		_entitySetOperatorKey = new HashMap<>();
		final PersistenceTemplate pt = new PersistenceTemplate(UserContextUtils.getSystemUserContext());
		pt.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {

				DomainQuery dq = QueryUtils.createDomainQuery("EntitySet")
						.addDqField(ArgoField.ENSET_OPERATOR);
				
				QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
				
				for (int i = 0; i < qr.getTotalResultCount(); i++) {
					Serializable entSetGkey = (Serializable) qr.getValue(i, ArgoField.ENSET_GKEY);
					Long entitySetOperator = (Long) qr.getValue(i, ArgoField.ENSET_OPERATOR);
					_entitySetOperatorKey.put(entSetGkey, entitySetOperator);
				}
			}
		});
	}
	
	/**
	 * Starts from an empty undirected graph and adds one yard row at a time; a yard with a null
	 * ancestor key throws from its precondition check and stops the build.
	 */
	private void buildScopeKeysGraph() {
        _scopeKeysGraph = new SimpleGraph<>(DefaultEdge.class);
		List<ValueHolder> yardAndAncestorGkeys = getYardAndAncestorGkeys();
		LOGGER.info(String.format("Building scope keys graph for > %s < yards", yardAndAncestorGkeys.size()));
		yardAndAncestorGkeys.forEach(this::buildScopeKeyGraphForYard);
	}

	/**
	 * Adds the yard vertex plus facility, complex, operator and global vertices, each tuple
	 * labelled by type, and an edge from each ancestor to the yard. Re-adding an existing vertex
	 * or edge is a no-op in a SimpleGraph, so yards in the same facility share one facility
	 * vertex. For example yard 10 in facility 3, complex 2 and operator 7 gives the vertices
	 * (Yard,10), (Facility,3), (Complex,2), (Operator,7) and the global vertex with gkey 1, joined
	 * by four edges to (Yard,10).
	 */
	private void buildScopeKeyGraphForYard(@NotNull ValueHolder inValueHolder) {
		Long yardGkey = (Long) inValueHolder.getFieldValue(ArgoField.YRD_GKEY);
		Preconditions.checkNotNull(yardGkey, String.format("Couldn't find yard g-key for the value holder %s", inValueHolder));

		Long facilityGkey = (Long) inValueHolder.getFieldValue(ArgoField.YRD_FACILITY);
		Preconditions.checkNotNull(facilityGkey, String.format("Couldn't find facility g-key for the value holder %s", inValueHolder));

		Long complexGkey = (Long) inValueHolder.getFieldValue(ArgoCompoundField.YRD_COMPLEX);
		Preconditions.checkNotNull(complexGkey, String.format("Couldn't find complex g-key for the value holder %s", inValueHolder));

		Long operatorGkey = (Long) inValueHolder.getFieldValue(ArgoCompoundField.YRD_OPERATOR);
		Preconditions.checkNotNull(operatorGkey, String.format("Couldn't find operator g-key for the value holder %s", inValueHolder));

		// The label strings used here must match the labels that getActiveYardKeys,
		// getFacilityGkey and getOperatorGkey look up.
		Tuple<String, Long> yardVertex = Tuple.create("Yard", yardGkey);
		_scopeKeysGraph.addVertex(yardVertex);

		Tuple<String, Long> facilityVertex = Tuple.create("Facility", facilityGkey);
		_scopeKeysGraph.addVertex(facilityVertex);
		// The graph is undirected, but getEdgeSource returns the first argument given here, and
		// the lookups rely on that to tell the ancestor apart from the yard.
		_scopeKeysGraph.addEdge(facilityVertex, yardVertex);

		Tuple<String, Long> complexVertex = Tuple.create("Complex", complexGkey);
		_scopeKeysGraph.addVertex(complexVertex);
		_scopeKeysGraph.addEdge(complexVertex, yardVertex);

		Tuple<String, Long> operatorVertex = Tuple.create("Operator", operatorGkey);
		_scopeKeysGraph.addVertex(operatorVertex);
		_scopeKeysGraph.addEdge(operatorVertex, yardVertex);

		// Gkey 1 is the same constant getAllActiveYardKeys uses to reach every yard.
		Tuple<String, Long> globalVertex = Tuple.create(ScopeEnum.GLOBAL.getKey(), 1L);
		_scopeKeysGraph.addVertex(globalVertex);
		_scopeKeysGraph.addEdge(globalVertex, yardVertex);
	}

    /**
     * Must be set before caches are created, since each cache receives the registry when it is
     * built.
     */
    public void setCacheMBeanRegistry(CacheMBeanRegistry inCacheMBeanRegistry) {
        this._cacheMBeanRegistry = inCacheMBeanRegistry;
    }

	/**
	 * Selects active yards with a non-null bin model, with the yard, facility, complex and
	 * operator gkeys; failures and an empty result are only logged, and an empty list is returned
	 * instead of null.
	 */
	@NotNull
	protected List<ValueHolder> getYardAndAncestorGkeys() {
		final PersistenceTemplate pt = new PersistenceTemplate(UserContextUtils.getSystemUserContext());
		final MessageCollector messageCollector = pt.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {

				DomainQuery dq = QueryUtils.createDomainQuery("Yard");
				dq.addDqField(ArgoField.YRD_GKEY);
				dq.addDqField(ArgoField.YRD_FACILITY);
				dq.addDqField(ArgoCompoundField.YRD_COMPLEX);
				dq.addDqField(ArgoCompoundField.YRD_OPERATOR);

				dq.addDqPredicate(PredicateFactory.eq(ArgoField.YRD_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE));
				dq.addDqPredicate(PredicateFactory.isNotNull(ArgoField.YRD_BIN_MODEL));

				QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
				List<ValueHolder> yardVhList = new ArrayList<>();
				for (int i = 0; i < qr.getTotalResultCount(); i++) {
					yardVhList.add(qr.getValueHolder(i));
				}

				// The list is handed back through the template and read with getResult after
				// invoke returns.
				setResult(yardVhList);

			}

		});

		if (messageCollector.hasError()) {
			LOGGER.error("getYardAndAncestorGkeys: Cannot create YardCacheProvider. " + messageCollector.toLoggableString(UserContextUtils.getSystemUserContext()));

		}

		// Null when the transaction failed before setResult ran, which the next check covers.
		List<ValueHolder> yardVhList = (List<ValueHolder>) pt.getResult();
		if(yardVhList == null || yardVhList.isEmpty()) {
			LOGGER.error("getYardAndAncestorGkeys: Could not create YardCacheProvider. No active yards with yard bin model found");
		}

		return yardVhList == null ? Collections.emptyList() : yardVhList;

	}
	
	/**
	 * Returns the list of yard gkeys i.e. children of given scoped entity
	 * 
	 * @param inAncestorEntityName
	 * @param inAncestorGkey
	 * @return
	 */
	@Override
	@NotNull
	public final List<Long> getActiveYardKeys(@NotNull String inAncestorEntityName, @NotNull Long inAncestorGkey) {
		// A yard scope is its own only child, so its gkey is returned without consulting the
		// graph, even for a yard that is not in it.
		if("Yard".equals(inAncestorEntityName)) {
			return Collections.singletonList(inAncestorGkey);
		}
		Tuple<String, Long> ancestorTuple = Tuple.create(inAncestorEntityName, inAncestorGkey);
		// Since the graph is undirected, edgesOf returns every edge touching the ancestor; keeping
		// only those whose source is the ancestor and taking their targets gives its yards. For
		// example (Facility,3) linked to yards 10 and 11 yields [10, 11] in edge iteration order.
		if(_scopeKeysGraph.containsVertex(ancestorTuple)) {
			return _scopeKeysGraph.edgesOf(ancestorTuple).stream()
			.filter(inE -> _scopeKeysGraph.getEdgeSource(inE).equals(ancestorTuple))
			.map(_scopeKeysGraph::getEdgeTarget)
			.map(Tuple::getSecond)
			.collect(Collectors.toList());
		}
		LOGGER.error("getYardKeys: No child yards found for " + ancestorTuple);
		// The not-found result is immutable, so callers should not modify the returned list.
		return ImmutableList.of();
	}

    @Override
    public final Long getFacilityGkey(Long inYardGkey) {
        // Finds the facility among the yard's neighbours by the source label of its edges; throws
        // a BizFailure when the yard is not in the graph or has no facility edge.
        Tuple<String, Long> yardTuple = Tuple.create("Yard", inYardGkey);
		if(_scopeKeysGraph.containsVertex(yardTuple)) {
			Optional<Tuple<String, Long>> facilityOpt = _scopeKeysGraph.edgesOf(yardTuple).stream().filter(inE -> _scopeKeysGraph.getEdgeSource(inE).getFirst().equals("Facility")).map(_scopeKeysGraph::getEdgeSource).findFirst();
			if(facilityOpt.isPresent()) {
				return facilityOpt.get().getSecond();
			}
		} 
		throw BizFailure.create("Cannot find Facility gkey for Yard gkey[" + inYardGkey + "]");
	}

    /**
     * Same lookup as getFacilityGkey using the operator label; throws a BizFailure when none is
     * found.
     */
    public final Long getOperatorGkey(Long inYardGkey){
        Tuple<String, Long> yardTuple = Tuple.create("Yard", inYardGkey);
		if(_scopeKeysGraph.containsVertex(yardTuple)) {
			Optional<Tuple<String, Long>> operatorOpt = _scopeKeysGraph.edgesOf(yardTuple).stream().filter(inE -> _scopeKeysGraph.getEdgeSource(inE).getFirst().equals("Operator")).map(_scopeKeysGraph::getEdgeSource).findFirst();
			if(operatorOpt.isPresent()) {
				return operatorOpt.get().getSecond();
			}
		} 
		throw BizFailure.create("Cannot find Operator gkey for Yard [" + inYardGkey + "]");
    }

	/**
	 * Returns list of all active yard gkeys
	 * 
	 * @return
	 */
	@Override
    @NotNull
	public final List<Long> getAllActiveYardKeys() {
		// Every yard in the graph has an edge from the global vertex, so its children are all the
		// yards; an empty graph gives an empty list and an error log.
		return getActiveYardKeys(ScopeEnum.GLOBAL.getKey(), 1L);
	}
	
	/**
	 * This method checks for the framework setting {@link FrameworkConfig#ENABLE_LIVE_DATA_CACHING}
	 * @return
	 */
    @Override
	public boolean checkLiveDataCachingSetting(Long inYardGkey) {
		// True only when the yard's system context exists, the framework setting is on for that
		// context, and this node was not flagged as center at construction.
		UserContext systemUserContext = _userContextProvider.apply(inYardGkey);
		Boolean isOn = FrameworkConfig.ENABLE_LIVE_DATA_CACHING.isOn(systemUserContext);
		return systemUserContext != null && isOn && !BooleanTriStateEnum.TRUE.equals(_currentNodeAsCenter);
	}

    /**
     * Returns the yard scoped entity cache configuration. It first look whether the yard scoped entity cache map is updated
     * If the cache is not updated, we load the code extension for the concrete implementation to get the configuration.
     * On the event code extension fails we load the default concrete implementation
     * @return
     */
    @NotNull
    public IScopedEntityCacheConfiguration getYardScopedEntityCacheConfiguration(Long inYardGkey) {
        // Resolved once per yard and kept in the map; concurrent first calls for one yard may each
        // resolve a configuration, and the map then keeps the last one put.
        if (_yardEntityCacheConfigurationMap.get(inYardGkey) == null) {
            //To get the configuration which is configured for given yardGkey
            IScopedEntityCacheConfiguration yardScopedCacheConfiguration;
            try {
                // The extension is looked up under the yard's own system context, so each yard can
                // get a different configuration.
                yardScopedCacheConfiguration = (IScopedEntityCacheConfiguration) ExtensionUtils.getLibrary(_userContextProvider.apply(inYardGkey), getCacheConfigurationExtensionName());
                if (yardScopedCacheConfiguration == null) {
                    //Null value means that the extension call failed. Use the default entity cache configuration spring bean configured
                    LOGGER.error("getYardScopedEntityCacheConfiguration: Call to get library code extension[" + getCacheConfigurationExtensionName() + "] returned null. Using default configuration[" + getCacheConfigurationDefaultBeanId() + "] instead");
                    yardScopedCacheConfiguration = (IScopedEntityCacheConfiguration) PortalApplicationContext.getBean(getCacheConfigurationDefaultBeanId());
                }
            } catch (BizViolation inBizViolation) {
                LOGGER.error("getYardScopedEntityCacheConfiguration: Call to get library code extension[" + getCacheConfigurationExtensionName() + "] threw exception. Using default configuration[" + getCacheConfigurationDefaultBeanId() + "] instead.\n" + inBizViolation.getLocalizedMessage());
                yardScopedCacheConfiguration = (IScopedEntityCacheConfiguration) PortalApplicationContext.getBean(getCacheConfigurationDefaultBeanId());
            }
            // The default bean is cached as well, so the extension is not retried until this
            // yard's entry is removed or the map is cleared.
            _yardEntityCacheConfigurationMap.put(inYardGkey, yardScopedCacheConfiguration);
        }
        return _yardEntityCacheConfigurationMap.get(inYardGkey);
    }

	/**
	 * Called from init during construction.
	 */
	@NotNull
	protected abstract String getCacheConfigurationExtensionName();

	/**
	 * Bean id of the fallback configuration, used when the extension returns null or throws a
	 * BizViolation.
	 */
	@NotNull
	protected abstract String getCacheConfigurationDefaultBeanId();

    /**
     * Creates the all the custom caches for options:
     * 1. Custom cache entity name "list".
     * 2. Scope based cache Yard, Facility etc.
     * @param inYardGkey
     */
    public boolean buildCustomCaches(Serializable inYardGkey) {
        // Forces creation of every custom cache listed for the yard and returns true in all cases
        // that do not throw; when caching is disabled each getCustomCache call returns empty, so
        // nothing is built.
        IEntityCacheConfiguration configuration = getYardScopedEntityCacheConfiguration((Long) inYardGkey);
        List<String> entityNamesForCustomCaches = configuration.getEntityNamesForCustomCaches();
        for (String customCacheEntityName : entityNamesForCustomCaches) {
            getCustomCache(customCacheEntityName, inYardGkey, true);
        }
        return true;
    }

	public Optional<IEntityCache> getCustomCache(@NotNull String inEntityName, @NotNull Serializable inYardGkey, boolean inCreateIfNotPresent) {
		// The setting is checked on every call, so turning it off hides even caches that already
		// exist.
		if(!checkLiveDataCachingSetting((Long) inYardGkey)) {
			LOGGER.warn("Could not get Entity cache[name=" + inEntityName + "] for yard[gkey=" + inYardGkey 
					+ "]. Please make sure  setting FrameworkConfig.ENABLE_LIVE_DATA_CACHING is enabled");
			return Optional.empty();
		}
        IScopedEntityCacheConfiguration cacheConfiguration = getYardScopedEntityCacheConfiguration((Long) inYardGkey);
        List<String> customCachedEntityNames = cacheConfiguration.getEntityNamesForCustomCaches();
        // Only entity names listed in this yard's configuration can have a custom cache.
        if (!customCachedEntityNames.contains(inEntityName)) {
            LOGGER.error("getCustomCache: Could not find custom cache for Entity[" + inEntityName + "] as it is not a valid entity for cache configuration: " + this.getClass().getName());
            return Optional.empty();
        }
        Map<Serializable, IEntityCache<Long, ValueHolder>> yardKeyIEntityCacheMap = _customEntityNameCacheInstancesMap.get(inEntityName);
        // The inner map is installed with putIfAbsent, so concurrent first callers for one entity
        // share the same inner map.
        if (yardKeyIEntityCacheMap == null) {
            yardKeyIEntityCacheMap = new ConcurrentHashMap<>();
            // putIfAbsent returns the map another thread installed first, which is then used
            // instead of the new one.
            Map<Serializable, IEntityCache<Long, ValueHolder>> existingMap = _customEntityNameCacheInstancesMap.putIfAbsent(inEntityName, yardKeyIEntityCacheMap);
            if (existingMap != null) {
                yardKeyIEntityCacheMap = existingMap;
            }
        }
        // Lookup-only mode never builds, so it returns empty until a cache has been created for
        // this yard.
        if (!inCreateIfNotPresent) {
            return Optional.ofNullable(yardKeyIEntityCacheMap.get(inYardGkey));
        }
        // computeIfAbsent on the ConcurrentHashMap runs the build at most once per yard at a time;
        // when the mapping function throws, no entry is stored, so the next call tries again.
        return Optional.of(yardKeyIEntityCacheMap.computeIfAbsent(inYardGkey, k -> {
            // A fresh status stamped with the current time replaces any earlier one; it gets a
            // finish time on success and is reset on failure.
            CacheStatus cacheStatus = createCacheStatus(inYardGkey, inEntityName);
            try {
                IEntityCache<Long, ValueHolder> customCache = createCustomCache(inEntityName, (Long)k);
                cacheStatus.setFinishInitializationTime();
                return customCache;
            }catch(Exception inException) {
                cacheStatus.reset();
                throw BizFailure.wrap(inException);
            }
        }));
    }
	
	/**
	 * Loads the entity's rows, then chooses the cache class by the entity's scope: yard scope gets
	 * a yard cache holding the yard and facility gkeys and the yard store, facility scope gets a
	 * facility cache keyed by the facility gkey, and any other scope throws, including operator,
	 * which the value holder query accepts.
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	private IEntityCache<Long, ValueHolder> createCustomCache(@NotNull String inEntityName, @NotNull Long inYardGkey) throws BizViolation {   
		YardStoreHelper yardStoreHelper = getYardStoreHelper();
		// The yard store comes from the helper for yard-scoped caches; the facility branch does
		// not use it.
		IYardStore yardStore = yardStoreHelper.getYardStore(inYardGkey);
	    // Times the row query and the cache construction, reporting each at INFO.
	    CodeTimer codeTimer =  new CodeTimer(LOGGER);
	    ImmutableList<ValueHolder> entitiesInYard = findValueHoldersForCache(inEntityName, inYardGkey);
	    
	    codeTimer.report(Level.INFO, "Find custom cache value holders in yard[gkey=" + inYardGkey + ENTITY_NAME_STR + inEntityName + "]" , true);
	    
        IScopedEntityCacheConfiguration configuration = getYardScopedEntityCacheConfiguration(inYardGkey);
        Tuple<ScopeEnum, MetafieldId> scopedFieldOfCachedEntity = configuration.getScopeFieldOfCachedEntity(inEntityName);
        if(scopedFieldOfCachedEntity == null){
        	throw BizFailure.create("The scoped metafield for cached entity[" + inEntityName + "] is null");
        }
        IEntityCache<Long, ValueHolder> cache;
        if(scopedFieldOfCachedEntity.getFirst() == ScopeEnum.YARD) {
        	// Anonymous subclass whose only addition is returning the configured entity name.
        	cache = new AbstractYardObjectCache(entitiesInYard,
                    configuration, _scheduler, _executorService, Tuple.create(inYardGkey, getFacilityGkey(inYardGkey)),
                    yardStore, _cacheMBeanRegistry) {
        		@Override
                @NotNull
                public String getEntityName() {
                    return inEntityName;
                }
            };
        } else if(scopedFieldOfCachedEntity.getFirst() == ScopeEnum.FACILITY) {
        	// Resolved from the scope graph, so a yard not in the graph throws here.
        	Long facilityGkey = getFacilityGkey(inYardGkey);
            cache = new AbstractFacilityObjectCache(entitiesInYard,
                    configuration, _scheduler, _executorService, facilityGkey, _cacheMBeanRegistry) {
        		@Override
                @NotNull
                public String getEntityName() {
                    return inEntityName;
                }
            };
        }else{
        	throw BizFailure.create("Only Yard and Facility scoped caches are supported at this point");
        }
        codeTimer.report(Level.INFO, "Created custom cache for yard[gkey=" + inYardGkey + ENTITY_NAME_STR + inEntityName + 
        		"]. Objects added:" + entitiesInYard.size(), true);
		return cache;
	}

    /**
     * Executes the domain query {@link IEntityCacheConfiguration#getBaseDomainQueryForEntity(String)} to to get the value holders for given entity name
     * @param inEntityName
     * @param inYardGkey
     * @return
     * @throws BizViolation
     */
    public ImmutableList<ValueHolder> findValueHoldersForCache(@NotNull String inEntityName, @NotNull Long inYardGkey) throws BizViolation {
        IScopedEntityCacheConfiguration configuration = getYardScopedEntityCacheConfiguration(inYardGkey);
        Tuple<ScopeEnum, MetafieldId> scopedFieldOfCachedEntity = configuration.getScopeFieldOfCachedEntity(inEntityName);
        // A configuration that lists the entity but gives it no scope field fails here before any
        // query runs.
        if(scopedFieldOfCachedEntity == null){
        	throw BizFailure.create("The scoped metafield for cached entity[" + inEntityName + "] is null");
        }
        Long scopeGkey;
        if(scopedFieldOfCachedEntity.getFirst() == ScopeEnum.YARD) {
            scopeGkey = inYardGkey;
        }else if(scopedFieldOfCachedEntity.getFirst() == ScopeEnum.FACILITY) {
            scopeGkey = getFacilityGkey(inYardGkey);
        }else if(scopedFieldOfCachedEntity.getFirst() == ScopeEnum.OPERATOR) {
            scopeGkey = getOperatorGkey(inYardGkey);
        }
        else{
        	throw BizFailure.create("Only Yard and Facility scoped caches are supported at this point");
        }
        return findObjectsForCache(scopeGkey, configuration.getBaseDomainQueryForEntity(inEntityName), 
        		scopedFieldOfCachedEntity.getFirst(), scopedFieldOfCachedEntity.getSecond());
    }

	/**
	 * Removes and disposes one yard's cache for one entity, drops its status, and removes the
	 * yard's configuration so the next access resolves it again; when the entity never had caches
	 * it only logs, and the status and configuration are left as they are.
	 */
	public void clearCustomCache(@NotNull String inEntityName, @NotNull Serializable inYardGkey) {
		Map<Serializable, IEntityCache<Long, ValueHolder>> yardKeyIEntityCacheMap = _customEntityNameCacheInstancesMap.get(inEntityName);
		if(yardKeyIEntityCacheMap == null) {
			LOGGER.error("clearCustomCache: No cache found for yard[gkey=" + inYardGkey + ENTITY_NAME_STR + inEntityName + "]");
			return;
		}
		IEntityCache removedCache = yardKeyIEntityCacheMap.remove(inYardGkey);
		if(removedCache != null) {
		    removedCache.dispose();
		}
        removeCacheStatus(inYardGkey, inEntityName);
        _yardEntityCacheConfigurationMap.remove((Long) inYardGkey);
	}


    /**
     * Disposes this yard's cache for every custom entity and drops those statuses, then marks the
     * whole provider not initialized even though other yards keep their caches; the yard's
     * configuration is kept.
     */
    public final void clearCustomCachesForYard(@NotNull Serializable inYardGkey) {
		for (Map.Entry<String, Map<Serializable, IEntityCache<Long, ValueHolder>>> stringMapEntry : _customEntityNameCacheInstancesMap.entrySet()) {
            String customEntityName = stringMapEntry.getKey();
            Map<Serializable, IEntityCache<Long, ValueHolder>> yardKeyIEntityCacheMap = stringMapEntry.getValue();
            if (yardKeyIEntityCacheMap == null) {
                LOGGER.error("clearCustomCache: No cache found for yard[gkey=" + inYardGkey + ENTITY_NAME_STR + stringMapEntry.getKey() + "]");
				return;
            }
            IEntityCache removedCache = yardKeyIEntityCacheMap.remove(inYardGkey);
            if (removedCache != null) {
                removedCache.dispose();
            }
            removeCacheStatus(inYardGkey, customEntityName);
        }
		//in case of clear all caches for given yard marking the live data caching provider as not initialized
		markCacheAsNotInitialized();
	}

    /**
     * Custom caches go first, then system caches together with the yard's configuration, yard
     * store and system statuses.
     */
    public final void clearCachesForYard(@NotNull Serializable inYardGkey) {
        clearCustomCachesForYard(inYardGkey);
        clearSystemCachesForYard(inYardGkey);
    }

    @Override
	public final void clearCachesForAllYards() {
        markCacheAsNotInitialized();
        clearCustomCachesForAllYardsPrivate();
		_customEntityNameCacheInstancesMap.clear();
		clearSystemCachesForAllYards();
		_yardEntityCacheConfigurationMap.clear();
		//As caching call is for all yards, building the graph so that subsequent cache calls can be fast
		init();
	}

    /**
     * Removing keys while iterating keySet works because the inner maps are ConcurrentHashMaps,
     * whose iterators tolerate concurrent changes.
     */
    private void clearCustomCachesForAllYardsPrivate() {
        for (Map.Entry<String, Map<Serializable, IEntityCache<Long, ValueHolder>>> stringMapEntry : _customEntityNameCacheInstancesMap.entrySet()) {
            Map<Serializable, IEntityCache<Long, ValueHolder>> yardKeyIEntityCacheMap = stringMapEntry.getValue();
            String customEntityName = stringMapEntry.getKey();
            for (Serializable yardGkey : yardKeyIEntityCacheMap.keySet()) {
                IEntityCache removedCache = yardKeyIEntityCacheMap.remove(yardGkey);
                if (removedCache != null) {
                    removedCache.dispose();
                }
                removeCacheStatus(yardGkey, customEntityName);
            }
        }
    }

    /**
     * Like clearCachesForAllYards but leaves system caches alone; init still replaces the graph,
     * executor, configurations and entity set map.
     */
    public final void clearCustomCachesForAllYards() {
        markCacheAsNotInitialized();
        clearCustomCachesForAllYardsPrivate();
        _customEntityNameCacheInstancesMap.clear();
        init();
    }

	/**
	 * Detaches subscribers from every system and custom cache while leaving the caches in their
	 * maps.
	 */
	public void disposeSubscribers() {
		_systemEntityNameCacheInstancesMap.values().forEach(cacheEntityMap -> cacheEntityMap.values().forEach(IEntityCache::disposeSubscribers));
		_customEntityNameCacheInstancesMap.values().forEach(cacheEntityMap -> cacheEntityMap.values().forEach(IEntityCache::disposeSubscribers));
	}

    /**
     * The given map is stored as is and later emptied by the clear methods, so it must be mutable,
     * and the subclass sees those removals.
     */
    protected final void addToSystemCacheMap(@NotNull String inCachedEntityName, @NotNull Map<Serializable, ? extends IEntityCache> inEntityCacheInstances) {
        _systemEntityNameCacheInstancesMap.put(inCachedEntityName, inEntityCacheInstances);
    }

    /**
     * Empties every registered system map, disposing each cache, drops all configurations and yard
     * stores here and in the helper, and removes system statuses only for the yards currently in
     * the scope graph.
     */
    public void clearSystemCachesForAllYards() {
        _systemEntityNameCacheInstancesMap.values().forEach(this::clearSystemCaches);
        _yardEntityCacheConfigurationMap.clear();
        _yardStoreInstances.clear();
        YardStoreHelper yardStoreHelper = getYardStoreHelper();
        yardStoreHelper.clearAllYardStores();
        getAllActiveYardKeys().forEach(this::removeCacheStatusForSystemCaches);
        _yardEntityCacheConfigurationMap.clear();
    }

    /**
     * Disposes this yard's cache in every system map, then drops its configuration, yard store
     * entry, helper store and system statuses; the gkey must be a Long for the casts.
     */
    public void clearSystemCachesForYard(@NotNull Serializable inYardGkey) {
        for (Map.Entry<String, Map<Serializable, ? extends IEntityCache>> entitySystemCachesMap : _systemEntityNameCacheInstancesMap.entrySet()) {
            Map<Serializable, ? extends IEntityCache> yardToSystemCacheMap = entitySystemCachesMap.getValue();
            IEntityCache removedCache = yardToSystemCacheMap.remove(inYardGkey);
            if (removedCache != null) {
                removedCache.dispose();
            }
        }
        _yardEntityCacheConfigurationMap.remove((Long) inYardGkey);
        _yardStoreInstances.remove(inYardGkey);
        YardStoreHelper yardStoreHelper = getYardStoreHelper();
        yardStoreHelper.clearYardStore((Long) inYardGkey);
        removeCacheStatusForSystemCaches((Long) inYardGkey);
    }

    /**
     * Looked up from the application context on every call.
     */
    protected YardStoreHelper getYardStoreHelper() {
        return (YardStoreHelper) PortalApplicationContext.getBean("yardStoreHelper");
    }

    /**
     * Removes the status of every registered system entity name for the yard, whether or not a
     * cache was built.
     */
    protected void removeCacheStatusForSystemCaches(Long inYardGkey) {
        _systemEntityNameCacheInstancesMap.keySet().forEach(entityName -> removeCacheStatus(inYardGkey, entityName));
    }

    /**
     * Each cache is removed before it is disposed; the final clear drops any entries added during
     * the loop without disposing them.
     */
    protected void clearSystemCaches(Map<Serializable, ? extends IEntityCache> inCacheClassInstances) {
        for (Serializable yardGkey : inCacheClassInstances.keySet()) {
            IEntityCache removedCache = inCacheClassInstances.remove(yardGkey);
            if (removedCache != null) {
                removedCache.dispose();
            }
        }
        inCacheClassInstances.clear();
    }

    /**
     * Checks whether the {@link IYardStore} is created for given yard. If not created yet creates it
     * @param inYardGkey
     * @return
     */
	protected boolean checkIfYardStorePresent(@NotNull Long inYardGkey) {
        // The Optional is stored even when empty, so a yard whose store could not be built keeps
        // answering false until _yardStoreInstances is cleared.
        return _yardStoreInstances.computeIfAbsent(inYardGkey, gkey -> Optional.ofNullable(createYardStore(inYardGkey))).isPresent();
	}

    /**
     * In this method we populates the Yard Bin Model specific entities like
     * <ul>
     *     <li>Stack blocks</li>
     *     <li>Stack block bins on the blocks</li>
     * </ul>
     *
     * @param inYardGkey
     * @return null if {@link IYardStore} cannot be built otherwise the instance of class.
     */
    @Nullable
    protected IYardStore createYardStore(@NotNull Long inYardGkey) {
        // Builds in fixed steps: block gkeys, then every block, then a status, then the additional
        // info, then the status finish time. Returns null when the yard has no blocks; the message
        // collector from populateStackBlockGkeys is not read, only the list.
        CodeTimer codeTimer =  new CodeTimer(LOGGER);
        List<Serializable> blockGkeys = new ArrayList<>();
        //Populating the stack block gkeys
        populateStackBlockGkeys(inYardGkey, blockGkeys);
        if(blockGkeys.isEmpty()) {
            return null;
        }
        YardStoreHelper yardStoreHelper = getYardStoreHelper();
        //Add every stack block to the yard store. Additional info is added afterwards by the `yardStoreHelper.addAdditionalInfoToYardStore()` call
        for(Serializable blockGkey: blockGkeys) {
            yardStoreHelper.addBlockToYardStoreIfNeeded(inYardGkey, (Long)blockGkey);
        }
        //Track the yard store cache status; it is marked as finished only after the additional info is added
        CacheStatus yardStoreCacheStatus = createCacheStatus(inYardGkey, YardStore.class.getSimpleName());
        codeTimer.report(Level.INFO, "Create YardStore without additional entity info for yard[gkey=" + inYardGkey + "]", true);
        yardStoreHelper.addAdditionalInfoToYardStore(inYardGkey);
        yardStoreCacheStatus.setFinishInitializationTime();
        codeTimer.report(Level.INFO, "Added additional entity info to YardStore for yard[gkey=" + inYardGkey + "]", true);
        // The returned store is whatever the helper now holds for the yard, which includes the
        // blocks and info added above.
        return yardStoreHelper.getYardStore(inYardGkey);
    }



    /**
     * Returns the all Entity caches for the yard. Both Custom and System
     *
     * @param inYardGkey
     * @param inCreateIfNotPresent
     * @return
     */
    @NotNull
    @Override
    public List<IEntityCache> getAllCachesForTheYard(@NotNull Long inYardGkey, boolean inCreateIfNotPresent) {
        // Same as the system and custom variants below but with CacheType.ALL, which covers both
        // kinds.
        return getEntityCachesForTheYard(inYardGkey, CacheType.ALL, inCreateIfNotPresent);
    }

    @NotNull
    public List<IEntityCache> getSystemCachesForTheYard(@NotNull Long inYardGkey, boolean inCreateIfNotPresent) {
        return getEntityCachesForTheYard(inYardGkey, CacheType.SYSTEM, inCreateIfNotPresent);
    }

    @NotNull
    public List<IEntityCache> getCustomCachesForTheYard(@NotNull Long inYardGkey, boolean inCreateIfNotPresent) {
        return getEntityCachesForTheYard(inYardGkey, CacheType.CUSTOM, inCreateIfNotPresent);
    }

    @NotNull
    private List<IEntityCache> getEntityCachesForTheYard(@NotNull Long inYardGkey, @NotNull CacheType inCacheType, boolean inCreateIfNotPresent){
        List<IEntityCache> cachesForYard = new ArrayList<>();
        List<String> cacheEntityNames = getEntityNamesForCaches(inYardGkey, inCacheType);
        // getAllActiveYardKeys builds a new list from the graph on each call.
        if (!getAllActiveYardKeys().contains(inYardGkey)) {
            try {
                initLiveDataCachesForTheNewYard(inYardGkey);
            } catch (IllegalArgumentException inE) {
                LOGGER.error(String.format("Can't create %s entity caches for the new yard with g-key %s", inCacheType.name(), inYardGkey), inE);
                throw new IllegalStateException(inE);
            }
        }
        for (String cacheEntityName : cacheEntityNames) {
            Optional<? extends IEntityCache> entityCacheOptional = getEntityCache(cacheEntityName, inYardGkey, inCreateIfNotPresent);
            entityCacheOptional.ifPresent(cachesForYard::add);
        }
        return cachesForYard;
    }

    /**
     * Queries all active yards with a bin model again, picks the row for this yard and adds it to
     * the existing graph, where its ancestors join any vertices already there; a yard that is
     * inactive or has no bin model throws. The entity set operator map is not rebuilt.
     */
    private void initLiveDataCachesForTheNewYard(@NotNull Long inYardGkey) throws IllegalArgumentException {
        ValueHolder yardAncestorVh = (ValueHolder) getYardAndAncestorGkeys().stream()
                .filter(ValueHolder.class::isInstance)
                .map(ValueHolder.class::cast)
                .filter(vh -> inYardGkey.equals((Long) vh.getFieldValue(ArgoField.YRD_GKEY)))
                .findFirst()
                .orElse(null);
        if (yardAncestorVh == null) {
            String noYardErrorMsg = String.format("Couldn't find yard ancestor g-keys for the new yard with yard g-key %s", inYardGkey);
            LOGGER.error(noYardErrorMsg);
            throw new IllegalArgumentException(noYardErrorMsg);
        }
        LOGGER.info(String.format("initLiveDataCachesForTheNewYard: Trying to add new yard > %s < to the already built scope keys graph", inYardGkey));
        buildScopeKeyGraphForYard(yardAncestorVh);
        getYardScopedEntityCacheConfiguration(inYardGkey);
    }

    /**
     * Maps the cache type to the matching list in the yard's configuration; any other type logs an
     * error and yields an empty list.
     */
    protected List<String> getEntityNamesForCaches(@NotNull Long inYardGkey, @NotNull CacheType inCacheType) {
        IScopedEntityCacheConfiguration yardCacheConfiguration = getYardScopedEntityCacheConfiguration(inYardGkey);
        List<String> cacheEntityNames;
        if (CacheType.SYSTEM == inCacheType) {
            cacheEntityNames = yardCacheConfiguration.getEntityNamesForSystemCaches();
        } else if (CacheType.CUSTOM == inCacheType) {
            cacheEntityNames = yardCacheConfiguration.getEntityNamesForCustomCaches();
        } else if (CacheType.ALL == inCacheType) {
            cacheEntityNames = yardCacheConfiguration.getEntityNamesForAllCaches();
        } else {
            LOGGER.error("getEntityNamesForCaches: Invalid cache type:" + inCacheType);
            return ImmutableList.of();
        }
        return cacheEntityNames;
    }

    @NotNull
    public Map<Long, IScopedEntityCacheConfiguration> getYardEntityCacheConfigurationMap(){
        if (_yardEntityCacheConfigurationMap.isEmpty()) {
            getAllActiveYardKeys().forEach(this::getYardScopedEntityCacheConfiguration);
        }
        return Collections.unmodifiableMap(_yardEntityCacheConfigurationMap);
    }

    /**
     * After this each yard's configuration is resolved again from the extension on its next
     * access.
     */
    public void clearScopedEntityCacheConfigurationMap() {
        _yardEntityCacheConfigurationMap.clear();
    }

    @NotNull
    @Override
    public final CacheStatus getCacheStatus(@NotNull Serializable inYardKey, @NotNull String inEntityName) {
        Map<String, CacheStatus> cacheStatusMapValue = _cacheStatusMap.computeIfAbsent(inYardKey, k -> new ConcurrentHashMap<>());
        return cacheStatusMapValue.computeIfAbsent(inEntityName, CacheStatus::new);
    }

    @NotNull
    protected final CacheStatus createCacheStatus(@NotNull Serializable inYardKey, @NotNull String inEntityName) {
        Map<String, CacheStatus> cacheStatusMap = _cacheStatusMap.computeIfAbsent(inYardKey, k -> new ConcurrentHashMap<>());
        cacheStatusMap.put(inEntityName, new CacheStatus(inEntityName, ArgoUtils.timeNow()));
        return cacheStatusMap.get(inEntityName);
    }

    @Nullable
    protected final CacheStatus removeCacheStatus(@NotNull Serializable inYardKey, @NotNull String inEntityName) {
        if (_cacheStatusMap.containsKey(inYardKey)) {
            return _cacheStatusMap.get(inYardKey).remove(inEntityName);
        }
        return null;
    }

	/**
	 * Decided by the yard's own configuration, so the answer can differ between yards.
	 */
	public boolean isCustomCache(@NotNull String inEntityName, Long inYardGkey) {
        IScopedEntityCacheConfiguration yardScopedEntityCacheConfiguration = getYardScopedEntityCacheConfiguration(inYardGkey);
        List<String> entityNamesForCustomCaches = yardScopedEntityCacheConfiguration.getEntityNamesForCustomCaches();
        return entityNamesForCustomCaches.contains(inEntityName);
	}

	@Override
	public boolean isSystemCache(@NotNull String inEntityName) {
		return _systemEntityNameCacheInstancesMap.containsKey(inEntityName);
	}

	@NotNull
    @Override
	public LiveDataCacheStatus isCacheInitializedForAllYards() {
		return _allCachesInitialized;
	}

    @Override
    public synchronized void markCacheAsInitialized() {
        _allCachesInitialized = LiveDataCacheStatus.INITIALIZED;
    }

    /**
     * Moves to INITIALIZING only from NOT_INITIALIZED, so an INITIALIZED provider stays
     * INITIALIZED; synchronized keeps the check and the set from interleaving with the other mark
     * methods.
     */
    public synchronized void markCacheAsInitializing() {
        if(LiveDataCacheStatus.NOT_INITIALIZED.equals(_allCachesInitialized)) {
            _allCachesInitialized = LiveDataCacheStatus.INITIALIZING;
        }
    }

    /**
     * Used by the clear methods so that callers rebuild or wait before trusting any cache.
     */
    public synchronized void markCacheAsNotInitialized() {
		_allCachesInitialized = LiveDataCacheStatus.NOT_INITIALIZED;
	}


}
