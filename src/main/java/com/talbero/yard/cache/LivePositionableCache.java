/*
 * Keeps an in-memory cache of LivePositionable objects for one yard, keyed by position type and
 * entity gkey, covering unit facility visits (UFVs) and work instructions (WIs). The cache is
 * built once from a list of value holders and then changed through put, remove and merge, each of
 * which takes a callback that receives the new and previous positionable. A graph links related
 * entities to the positionables they affect. Merge uses it to find which positionables an update
 * touches, and remove uses it to find a UFV's WIs. A side map of WI value objects supplies each
 * positionable's list of non-complete WIs. The map subclass at the end keeps the per-type maps,
 * the field indexers and the MBean counts in step with every put and remove, and the map's put,
 * update and remove streams are republished on the scheduler.
 */
package com.talbero.yard.cache;

import com.google.common.base.Joiner;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Table;
import com.talbero.argo.ArgoField;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.framework.health.mbean.CacheMBean;
import com.talbero.framework.health.mbean.CacheMBeanRegistry;
import com.talbero.framework.logging.LdcMessageTracker;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.Gullectors;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.portal.cache.IEntityCacheConfiguration;
import com.talbero.framework.portal.cache.RxMap;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.api.MovesCompoundField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.util.UnitValueObjectDecorator;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.yard.portal.ILivePositionableCache;
import com.talbero.yard.portal.cache.ILivePositionableCacheConfiguration;
import com.talbero.yard.portal.store.IStoreBin;
import com.talbero.yard.portal.yardbinstore.response.IYardStore;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreBin;
import com.talbero.yard.portal.yardbinstore.response.YardSlot;
import com.talbero.yard.portal.yardbinstore.response.YardStoreBlock;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.jcip.annotations.GuardedBy;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jgrapht.graph.DefaultEdge;
import org.jgrapht.graph.SimpleGraph;

import rx.Observable;
import rx.Scheduler;
import rx.subscriptions.CompositeSubscription;
import rx.subscriptions.Subscriptions;

/**
 * Lifecycle: the constructor builds everything. After that, callers use the callback overloads of
 * put, remove and merge to change the cache, and they read through get, the find methods and the
 * observables. Calling dispose drops subscriptions, the graph, the maps and the MBean hooks.
 */
public class LivePositionableCache implements ILivePositionableCache {
	/**
	 * Supplies every per-entity setting used here: indexed fields and their orderings,
	 * related-entity key fields, foreign-key and component fields, the complete WI field list, and
	 * the queries that refetch fresh values.
	 */
	protected final ILivePositionableCacheConfiguration _positionableCacheConfiguration;

	private Observable<LivePositionable>                    _livePositionableCreationsObservable;
	private Observable<LivePositionable>                    _livePositionableRemovalsObservable;
	private Observable<Tuple<LivePositionable, LivePositionable>> _livePositionableUpdatesObservable;

	/**
	 * Same instance that IndexAwareRxMap updates, so it always mirrors the UFV entries of
	 * _livePositionablesMap, keyed by UFV gkey.
	 */
	private final Map<Serializable, ValueHolder> _ufvListModel;
	/**
	 * Same instance that IndexAwareRxMap updates. It mirrors the WI entries of
	 * _livePositionablesMap, keyed by WI gkey.
	 */
	private final Map<Serializable, ValueHolder> _wiListModel;
	/**
	 * Key is (position type, entity gkey); for example, (UNIT_FACILITY_VISIT, 12) and
	 * (WORK_INSTRUCTION, 12) are different entries.
	 */
	protected RxMap<Tuple<IPositionable.PositionType, Long>, LivePositionable> _livePositionablesMap;
	private   Date       _lastBuiltTime;
	private   CacheMBean _mbean4Cache;

	/**
	 * WI value objects by WI gkey, read by getNonCompleteWisForUfv to work out a UFV's
	 * non-complete WIs. addToRelatedEntitiesGraph fills it, updateWiGkeyValueObjectMap patches it
	 * in place on plain merges, and remove drops its entries.
	 */
	protected Map<Long, ValueObject> _wiGkeyValueObjectMap;

	// guards _relatedEntitiesGraph
	protected final ReadWriteLock _relatedEntitiesGraphLock = new ReentrantReadWriteLock();
	@GuardedBy("_relatedEntitiesGraphLock")
	protected final SimpleGraph<Tuple<String, Long>, DefaultEdge> _relatedEntitiesGraph = new SimpleGraph<>(DefaultEdge.class);

	protected Scheduler _scheduler;

	/**
	 * Starts empty here and is unsubscribed by disposeSubscribers.
	 */
	protected CompositeSubscription _subscriptions = Subscriptions.from();

	private static final Logger LOGGER = Logger.getLogger(LivePositionableCache.class);

	private IYardStore _yardStore;
	private Long _yardGkey;
	private Long _facilityGkey;

	/**
	 * Wraps an existing value object; used when the input is already a ValueObject.
	 */
	@NotNull
	private final Function<ValueObject, UnitValueObjectDecorator> _decorate;
	/**
	 * Wraps a value holder under a given entity name ("UnitFacilityVisit" or "WorkInstruction").
	 */
	@NotNull
	private final BiFunction<String, ValueHolder, UnitValueObjectDecorator> _decorateForEntity;
	@NotNull
	private final Function<String, RxMap> _rxMapProvider;

	/**
	 * Row is the position type and column is the indexed field. findByField reads it, and
	 * IndexAwareRxMap updates it on every put and remove.
	 */
	private final Table<IPositionable.PositionType, MetafieldId, PositionableEntityFieldIndexer<Long, Long>> _entityFieldIndexers;

	/**
	 * Order matters: the indexers exist before the map that feeds them, the graph and WI map are
	 * built before any positionable is created, and the map exists before initObservables wraps
	 * its streams.
	 */
	public LivePositionableCache(@NotNull List<ValueHolder> inValueHolders,
								 @NotNull ILivePositionableCacheConfiguration inLivePositionableCacheConfiguration,
								 @NotNull IYardStore inYardStore,
								 @NotNull Long inFacilityGkey,
								 @NotNull Scheduler inScheduler,
								 @NotNull Function<ValueObject, UnitValueObjectDecorator> inDecorate,
								 @NotNull BiFunction<String, ValueHolder, UnitValueObjectDecorator> inDecorateForEntity,
								 @NotNull Function<String, RxMap> inRxMapProvider,
								 @NotNull CacheMBeanRegistry inCacheMBeanRegistry
								 ) {
		_positionableCacheConfiguration = inLivePositionableCacheConfiguration;
		_scheduler = inScheduler;
		_yardStore = inYardStore;
		_yardGkey = inYardStore.getYardGkey();
		_facilityGkey = inFacilityGkey;
		_decorate = inDecorate;
		_decorateForEntity = inDecorateForEntity;
		_rxMapProvider = inRxMapProvider;

		_wiGkeyValueObjectMap = new HashMap<>();

		// create field indexers
		MetafieldIdList indexedFieldList = inLivePositionableCacheConfiguration.getIndexedFieldList("UnitFacilityVisit");
		// Sizing hints only: two expected rows (UFV and WI), with one column per indexed UFV
		// field.
		Table<IPositionable.PositionType, MetafieldId, PositionableEntityFieldIndexer<Long, Long>> fieldIndexers = HashBasedTable.create(2,
				indexedFieldList.getSize());
		for (MetafieldId metafieldId : indexedFieldList) {
			Comparator<ValueHolder> ordering = inLivePositionableCacheConfiguration.getIndexedEntitiesOrdering(
					"UnitFacilityVisit", metafieldId);
			// Without a configured ordering, the default indexer constructor is used.
			IMultimapIndex<Long> fieldIndexer = ordering == null ? new FieldIndexerCopyOnReadImpl<>() : new FieldIndexerCopyOnReadImpl<>(ordering);
			fieldIndexers.put(IPositionable.PositionType.UNIT_FACILITY_VISIT, metafieldId,
					new PositionableEntityFieldIndexer<>(IPositionable.PositionType.UNIT_FACILITY_VISIT, metafieldId, fieldIndexer));
		}
		indexedFieldList = inLivePositionableCacheConfiguration.getIndexedFieldList("WorkInstruction");
		for (MetafieldId metafieldId : indexedFieldList) {
			Comparator<ValueHolder> ordering = inLivePositionableCacheConfiguration.getIndexedEntitiesOrdering(
					"UnitFacilityVisit", metafieldId);
			IMultimapIndex<Long> fieldIndexer = ordering == null ? new FieldIndexerCopyOnReadImpl<>() : new FieldIndexerCopyOnReadImpl<>(ordering);
			fieldIndexers.put(IPositionable.PositionType.WORK_INSTRUCTION, metafieldId,
					new PositionableEntityFieldIndexer<>(IPositionable.PositionType.WORK_INSTRUCTION, metafieldId, fieldIndexer));
		}

		// A failed registration is only logged; _mbean4Cache then stays null, and every later use
		// of it checks for null first.
		try {
			_mbean4Cache = inCacheMBeanRegistry.registerCache(_facilityGkey, _yardGkey, getEntityName(), getAttributeCalculationCallback());
		} catch (Exception inE) {
			LOGGER.warn("Cannot register mbean", inE);
		}

		_entityFieldIndexers = fieldIndexers;

		int initialEntityCount = inValueHolders.size();
		CodeTimer ct = new CodeTimer(LOGGER);
		// Runs before _livePositionablesMap is assigned, so addToRelatedEntitiesGraph skips its
		// lookup of existing WIs, and it fills _wiGkeyValueObjectMap so that the WI count is known
		// here and non-complete WI lists resolve when positionables are created below.
		graphEntityRelationships(inValueHolders);
		int listModelSize = _wiGkeyValueObjectMap.size();
		// Capacity guess is the holder count minus the WI count; with 1,000 holders of which 300
		// are WIs, the UFV map starts at 700 and the WI map at 300.
		_ufvListModel = new ConcurrentHashMap<>(initialEntityCount - listModelSize); //optimized guess for required capacity
		_wiListModel = new ConcurrentHashMap<>(listModelSize); //optimized guess for required capacity

		// Gets the initial entity count as its capacity, plus the shared maps, indexers and MBean
		// so each put keeps them in step.
		_livePositionablesMap = new IndexAwareRxMap(_entityFieldIndexers, initialEntityCount, _ufvListModel, _wiListModel, _mbean4Cache);
		ct.report(Level.INFO, "Creation of initial graph aggregates took", true);

		// Must follow the map's creation, since each observable wraps one of the map's streams.
		initObservables();
		createLivePositionables(inValueHolders);
		ct.report(Level.INFO, "Putting the Positionables in _livePositionablesMap took", true);

		// always logged at INFO
		LogUtils.forceLogAtInfo(LOGGER, "LivePositionable Cache created for yard[key=" + _yardGkey + "]: Counts[UnitFacilityVisit = " + _ufvListModel.size()
										+ ", WorkInstruction = " + _wiListModel.size() + ", Total = " + _livePositionablesMap.size() + "]");

		// Read back by getLastBuiltTime.
		_lastBuiltTime = ArgoUtils.timeNow();
	}


	/**
	 * Answers MBean attribute queries by name and returns null for any name it does not know.
	 */
	@NotNull
	private Function<String, Long> getAttributeCalculationCallback() {
		return attrName -> {
			if ("objectCount".equals(attrName)) {
				// Counts every cached positionable, UFVs and WIs together.
				return (long) getCachedEntityMap().entrySet().size();
			} else if ("estimatedCacheSizeInBytes".equals(attrName)) {
				// estimated bytes per UFV entry and per WI entry
				return getUfvMap().size() * 7_280L + getWiMap().size() * 10_792L;
			}
			return null;
		};

	}

	/**
	 * Holders for which no positionable can be built are skipped; nothing is logged here beyond
	 * what createLivePositionable logs.
	 */
	private void createLivePositionables(@NotNull List<ValueHolder> inValueHolders) {
		for (@NotNull ValueHolder valueHolder : inValueHolders) {
			// The WI list is worked out before createLivePositionable's try block, so an
			// IllegalArgumentException from the UFV-gkey lookup is not caught there and leaves the
			// constructor.
			Optional<LivePositionable> livePositionable = createLivePositionable(valueHolder, _yardStore, getNonCompleteWisForPositionable(valueHolder));
			if (livePositionable.isPresent()) {
				assert valueHolder.getEntityPrimaryKey() != null;
				// The key type comes from LivePositionable.getPositionType, and the key gkey is
				// the holder's primary key.
				Tuple<IPositionable.PositionType, Long> key = Tuple.<IPositionable.PositionType, Long>create(
						LivePositionable.getPositionType(valueHolder), (Long) valueHolder.getEntityPrimaryKey());
				_livePositionablesMap.put(key, livePositionable.get());
			}
		}
	}

	/**
	 * Gives the WIs a positionable should show. For anything tied to a UFV, that is all
	 * non-complete WIs of that UFV. A WI with no UFV gets only itself, when it is not complete.
	 * Anything else gets an empty list.
	 */
	private Collection<ValueHolder> getNonCompleteWisForPositionable(@NotNull ValueHolder inValueHolder) {
		Collection<ValueHolder> nonCompleteWisForUfvOrTbdu;
		// For a WI this is the WI's UFV; for a UFV it is its own gkey. It is null for a WI on a
		// unit still to be discovered.
		Long ufvGkey = POS_VALUE_HOLDER_TO_UFV_GKEY.apply(inValueHolder);
		if (ufvGkey != null) {
			nonCompleteWisForUfvOrTbdu = getNonCompleteWisForUfv(ufvGkey);
		} else if (inValueHolder.isFieldPresent(MovesField.WI_MOVE_STAGE) && WiMoveStageEnum.COMPLETE != inValueHolder.getFieldValue(
				MovesField.WI_MOVE_STAGE)) {
			// Case of a WI with no UFV: its own holder is its only non-complete WI, unless it is
			// COMPLETE or has no move stage.
			nonCompleteWisForUfvOrTbdu = ImmutableList.of(inValueHolder);
		} else {
			nonCompleteWisForUfvOrTbdu = ImmutableList.of();
		}
		return nonCompleteWisForUfvOrTbdu;
	}

	/**
	 * Builds the initial graph and the WI value-object map. The entity type is taken from which
	 * gkey field is present.
	 */
	private void graphEntityRelationships(@NotNull List<ValueHolder> inValueHolders) {
		for (ValueHolder valueHolder : inValueHolders) {
			Tuple<IPositionable.PositionType, Long> key =null;
			ValueObject vao =null;
			Long gkey= (Long)valueHolder.getEntityPrimaryKey();
			assert(gkey!=null);
			// WI_GKEY is checked first, so a holder carrying both gkey fields is treated as a WI.
			if (valueHolder.isFieldPresent(MovesField.WI_GKEY)) {
				key = Tuple.create(IPositionable.PositionType.WORK_INSTRUCTION, gkey);
				vao = decorate("WorkInstruction", valueHolder);
			} else if (valueHolder.isFieldPresent(UnitField.UFV_GKEY)) {
				key = Tuple.create(IPositionable.PositionType.UNIT_FACILITY_VISIT, gkey);
				vao =decorate("UnitFacilityVisit", valueHolder);
			}
			// Holders with neither gkey field add nothing to the graph.
			if(key!=null){
				addToRelatedEntitiesGraph(key,vao);
			}
		}
	}

	/**
	 * Each stream buffers up to the shared capacity, moves delivery onto _scheduler, and is shared
	 * so all subscribers use one upstream subscription to the map. Must be called after
	 * _livePositionablesMap is set.
	 */
	protected final void initObservables() {
		_livePositionableUpdatesObservable =
				_livePositionablesMap.getUpdateObservable().onBackpressureBuffer(CACHE_UPDATES_SHARED_BACK_PRESSURE_BUFFER_CAPACITY).observeOn(_scheduler)
						.share();

		_livePositionableRemovalsObservable =
				_livePositionablesMap.getRemoveObservable().onBackpressureBuffer(CACHE_UPDATES_SHARED_BACK_PRESSURE_BUFFER_CAPACITY).observeOn(_scheduler)
						.share();

		_livePositionableCreationsObservable =
				_livePositionablesMap.getPutObservable().onBackpressureBuffer(CACHE_UPDATES_SHARED_BACK_PRESSURE_BUFFER_CAPACITY).observeOn(_scheduler)
						.share();

	}

	/**
	 * Resolves a holder's UFV gkey, checking a WI's UFV link before a UFV's own gkey. A WI for a
	 * unit still to be discovered yields null. Any holder with none of the three fields throws.
	 */
	private static final Function<ValueHolder, Long> POS_VALUE_HOLDER_TO_UFV_GKEY = inValueHolder -> {
		if (inValueHolder == null) {
			return null;
		} else if (inValueHolder.isFieldPresent(MovesCompoundField.WI_UYV_UFV)) {
			return (Long)inValueHolder.getFieldValue(MovesCompoundField.WI_UYV_UFV);
		} else if (inValueHolder.isFieldPresent(UnitField.UFV_GKEY)) {
			return (Long)inValueHolder.getFieldValue(UnitField.UFV_GKEY);
		} else if (inValueHolder.isFieldPresent(MovesCompoundField.WI_TBD_UNIT)) {
			return null; // do NOT throw for WIs that are for the unit to be discovered
		} else {
			throw new IllegalArgumentException("Value holder did not contain UFV gkey or TBDU gkey");
		}
	};

	public static final String ENTITY_NAME = "LivePositionable";

	/**
	 * Collects the value objects of the UFV's WIs that have a move stage other than COMPLETE. WIs
	 * found in the graph but missing from _wiGkeyValueObjectMap, or without a move stage, are
	 * dropped.
	 */
	@NotNull
	private Collection<ValueHolder> getNonCompleteWisForUfv(@NotNull Long inUfvGkey) {
		// The graph lookup follows the UFV vertex's outgoing edges to WI vertices.
		return (Collection) getWiTupleStreamForUfvGkeys(ImmutableList.of(inUfvGkey)) //
						.map(Tuple::getSecond)  //List<Tuple<PosType, Long>> => List<Long>
						.map(k -> Optional.ofNullable(_wiGkeyValueObjectMap.get(k))  // List<Long> => List<Optional<ValueObject>
								.filter(inVh -> inVh.isFieldPresent(MovesField.WI_MOVE_STAGE)
												&& WiMoveStageEnum.COMPLETE != inVh.getFieldValue(MovesField.WI_MOVE_STAGE)
								)
						)
						.filter(Optional::isPresent)    //List<Optional<ValueObject> => List<Optional<ValueObject>>
						.map(Optional::get)   // List<Optional<ValueObject> => List<ValueObject>
						.collect(Gullectors.toImmutableList());
	}

	/**
	 * Adds the entity's vertex and its edges from related entities, under the write lock. A UFV
	 * added after the build is also linked to WI positionables already cached for the same unit
	 * and this UFV. A WI's value object is first stored in _wiGkeyValueObjectMap. Other position
	 * types are ignored.
	 */
	private void addToRelatedEntitiesGraph(@NotNull Tuple<IPositionable.PositionType, Long> inKey, ValueHolder inValueHolder) {
		Collection<Long> existingWiGkeysForUfv = null;
		Tuple<String, Long> positionableGraphVertex;
		ImmutableList<Tuple<String, Long>> relatedEntities;
		if (IPositionable.PositionType.UNIT_FACILITY_VISIT == inKey.getFirst()) {
			positionableGraphVertex = Tuple.<String, Long>create("UnitFacilityVisit", inKey.getSecond());
			relatedEntities = getRelatedEntityKeys(inValueHolder,
					_positionableCacheConfiguration.getRelatedEntityNameKeyFieldMap("UnitFacilityVisit"));
			// Unit gkey lets the lookup find WIs reached through the ("Unit", gkey) vertex.
			Long unitGkey = (Long)inValueHolder.getFieldValue(UnitField.UFV_UNIT);
			// For new UFV entries, retrieve the existence wi entries related to the UFVs.
			if (_livePositionablesMap != null && unitGkey != null) {
				List<Tuple<IPositionable.PositionType, Long>> tupleList =
						findKeysOfCachedEntitiesForRelatedEntity("Unit", Collections.singletonList(unitGkey));
                // Only WI keys whose cached positionable points at this very UFV are kept; a WI of
                // the same unit but another visit is excluded.
                existingWiGkeysForUfv = tupleList.stream().filter(t -> IPositionable.PositionType.WORK_INSTRUCTION == t.getFirst()) //
                        .map(this::get) // -> List<Optional<LivePositionable>>
                        .filter(Optional::isPresent).map(Optional::get)
                        .filter(lp -> lp.getUfvGkey().equals(inKey.getSecond()))  // List<LivePositionable> -> List<LivePositionable>
                        .map(lp -> (Long) lp.getKey())
                        .collect(Collectors.toList());
            }
		} else if (IPositionable.PositionType.WORK_INSTRUCTION == inKey.getFirst()) {
			// Store WI value holders in a map, this is needed for the getNonCompleteWisForPositionable
			// Values from generic valueHolder is stored. Any updates to value holder should update here as well.
			_wiGkeyValueObjectMap.put(inKey.getSecond(), (ValueObject)inValueHolder);
			positionableGraphVertex = Tuple.<String, Long>create("WorkInstruction", inKey.getSecond());
			relatedEntities = getRelatedEntityKeys(inValueHolder,
					_positionableCacheConfiguration.getRelatedEntityNameKeyFieldMap("WorkInstruction"));
		} else {
			return;
		}
		// An empty related-entity list skips the whole block, including the links to existing WIs,
		// so the vertex is then not added at all.
		if (!relatedEntities.isEmpty()) {
			_relatedEntitiesGraphLock.writeLock().lock();
			try {
				// Read once and compared for every relation, to decide whether Container and
				// Chassis relations apply.
				EquipClassEnum unitEquipClass = (EquipClassEnum)inValueHolder.getFieldValue(UnitField.UFV_PRIMARY_EQ_CLASS);
				relatedEntities.forEach(t -> {
							boolean addRelatedTuple = false;

							// Container and Chassis relations are kept only when they match the
							// unit's primary equipment class; for example, a chassis unit keeps
							// its "Chassis" edge and drops any "Container" one.
							if ("Container".equals(t.getFirst()) && EquipClassEnum.CONTAINER == unitEquipClass
									|| "Chassis".equals(t.getFirst()) && EquipClassEnum.CHASSIS == unitEquipClass) {

								// this relation corresponds to the type of unit being tracked
								addRelatedTuple = true;
							}

							if (!"Container".equals(t.getFirst()) && !"Chassis".equals(t.getFirst())) {
								// this is a "general" relation i.e. neither of Container non Chassis
								addRelatedTuple = true;
							}

							if (addRelatedTuple) {
								// addVertex does nothing for a vertex already present, so repeated
								// puts of the same entity are harmless here.
								_relatedEntitiesGraph.addVertex(positionableGraphVertex);
								_relatedEntitiesGraph.addVertex(t);
								// Related entity is passed first so it is recorded as the edge
								// source, which is what the lookup direction relies on.
								_relatedEntitiesGraph.addEdge(t, positionableGraphVertex);
							}
						}
				);

				// link this new Ufv to existing with wi positionables, if any
				if (existingWiGkeysForUfv != null	&& !existingWiGkeysForUfv.isEmpty()) {
					// The UFV vertex is the source here, so later lookups starting at the UFV
					// reach these WI vertices.
					existingWiGkeysForUfv.stream()
							.map(k -> Tuple.<String, Long>create("WorkInstruction", k))
							.filter(_relatedEntitiesGraph::containsVertex)
							.forEach(v -> {
								// SimpleGraph returns null and adds nothing when the two vertices
								// are already joined, so relinking does not duplicate edges.
								DefaultEdge edge = _relatedEntitiesGraph.addEdge(positionableGraphVertex, v);
							});
				}

			} finally {
				_relatedEntitiesGraphLock.writeLock().unlock();
			}
		}
	}

	/**
	 * Removing a vertex also removes every edge touching it; neighbouring related-entity vertices
	 * stay, even if left with no edges.
	 */
	private void removeFromRelatedEntitiesGraph(String inEntityClassName, Serializable inEntityPrimaryKey) {
		_relatedEntitiesGraphLock.writeLock().lock();
		try {
			Tuple<String, Long> tuple = Tuple.<String, Long>create(inEntityClassName, (Long)inEntityPrimaryKey);
			// A freshly built tuple is used, so removal depends on Tuple equality by content.
			_relatedEntitiesGraph.removeVertex(tuple);
		} finally {
			_relatedEntitiesGraphLock.writeLock().unlock();
		}
	}

	/**
	 * Every requested key appears in the result; keys not in the cache map to null.
	 */
	@Override
	public Map<Tuple<IPositionable.PositionType, Long>, LivePositionable> get(Set<Tuple<IPositionable.PositionType, Long>> inKeys) {
		Map<Tuple<IPositionable.PositionType, Long>, LivePositionable> map = new HashMap<>();

		for (Tuple<IPositionable.PositionType, Long> key : inKeys) {
			map.put(key, _livePositionablesMap.get(key));
		}

		return map;
	}

	@Override
	public Observable<LivePositionable> getLivePositionableSpatialRemovalObservable() {
		throw new UnsupportedOperationException();
	}
	/**
	 * Interface overload that does no work; changes go through the overload that takes a callback.
	 */
	@Override
	public void merge(@NotNull String inEntityName, @NotNull ValueHolder inRelatedEntityValueHolder) {
	}
	/**
	 * Returns empty without touching the cache; the three-argument put does the work.
	 */
	@Override
	public Optional<LivePositionable> put(@NotNull Tuple<IPositionable.PositionType, Long> inKey, @NotNull ValueHolder inValueHolder){
		return Optional.empty();
	}

	/**
	 * Returns empty without touching the cache; the overload with a callback does the work.
	 */
	@Override
	public Optional<LivePositionable> remove(@NotNull Tuple<IPositionable.PositionType, Long> inKey){
		return Optional.empty();
	}

	/**
	 * Adds or replaces one positionable and returns the one it replaced. When the new entry is a
	 * WI with a UFV, the UFV's positionable is rebuilt as well, and its new and previous versions
	 * are passed to inPutUfvCallback.
	 */
	public Optional<LivePositionable> put(@NotNull Tuple<IPositionable.PositionType, Long> inKey, @NotNull ValueHolder inValueHolder,
										  @NotNull BiConsumer<LivePositionable, LivePositionable> inPutUfvCallback) {
		final IPositionable.PositionType postype= inKey.getFirst();
		ValueObject vao;
		// The key decides the entity name used for decoration; any type other than
		// WORK_INSTRUCTION is decorated as a UFV.
		if(postype== IPositionable.PositionType.WORK_INSTRUCTION) {
			vao= decorate("WorkInstruction", inValueHolder);
		} else {
			vao= decorate("UnitFacilityVisit",inValueHolder);
		}
		if (LdcMessageTracker.getLogger().isDebugEnabled()) {
			LdcMessageTracker.getLogger().debug("LivePositionableCache.put(): " + new ValueObject(vao.getEntityClassName(), vao).getDetailsForLog());
		}

		// Must run before createLivePositionable: it stores a WI in _wiGkeyValueObjectMap and adds
		// its graph edges, so the non-complete WI lookup below already sees it.
		addToRelatedEntitiesGraph(inKey,vao);
		Optional<LivePositionable> livePositionable =
				createLivePositionable(inValueHolder, _yardStore, getNonCompleteWisForPositionable(inValueHolder));
		if (livePositionable.isPresent()) {
			LivePositionable newLivePositionable = livePositionable.get();
			log(Level.DEBUG, () -> String.format("put: Adding LivePositionable to cache: %s", newLivePositionable));
			// The map's afterPut updates the per-type maps, indexers and MBean counts, and the put
			// is emitted on the map's streams.
			LivePositionable previous = _livePositionablesMap.put(inKey, newLivePositionable);
			// A WI without a UFV (unit still to be discovered) has no UFV entry to refresh.
			if (postype == IPositionable.PositionType.WORK_INSTRUCTION && newLivePositionable.getUfvGkey() != null) {
				putUfvPositionableInCache(Tuple.create(IPositionable.PositionType.UNIT_FACILITY_VISIT, (Long) newLivePositionable.getUfvGkey()),
						inPutUfvCallback);
			}
			// Returns the entry replaced under inKey, or empty if this was a new key; the
			// refreshed UFV is reported only through the callback.
			return Optional.ofNullable(previous);
		} else {
			LOGGER.warn("put: Could not create a LivePositionable for " + inKey);
		}
		return Optional.empty();
	}

	/**
	 * Rebuilds a cached UFV positionable from its own value object so its non-complete WI list
	 * reflects the current graph and WI map. The callback runs only when the UFV is still cached.
	 */
	private void putUfvPositionableInCache(@NotNull Tuple<IPositionable.PositionType, Long> inKey,
										   @NotNull BiConsumer<LivePositionable, LivePositionable> inPutUfvCallback) {
		// Empty when the UFV is not cached or its rebuild fails, so the callback is then skipped.
		Optional<LivePositionable> livePositionable = get(inKey).flatMap(
				inLivePositionable -> createLivePositionable(inLivePositionable.getValueObject(), _yardStore,
						getNonCompleteWisForPositionable(inLivePositionable.getValueObject())));
		if (livePositionable.isPresent()) {
			LivePositionable newLivePositionable = livePositionable.get();
			log(Level.DEBUG,
					() -> String.format("putUfvPositionableInCache: Putting UFV LivePositionable in cache because of WI create/remove: %s",
							newLivePositionable));
			LivePositionable previousPositionable = _livePositionablesMap.put(inKey, newLivePositionable);
			inPutUfvCallback.accept(newLivePositionable, previousPositionable);
		} else {
			log(Level.DEBUG,
					() -> String.format("putUfvPositionableInCache:Could not find entry to put corresponding to %s It might have already been deleted", inKey));
		}
	}

	/**
	 * Removes one positionable and returns it. Removing a UFV also removes all its WIs from the
	 * cache, the WI map and the graph. Removing a WI rebuilds its UFV and reports that through
	 * inPutUfvCallback. Unknown keys return empty and change nothing.
	 */
	@NotNull
	public Optional<LivePositionable> remove(@NotNull Tuple<IPositionable.PositionType, Long> inKey,
											 @NotNull BiConsumer<LivePositionable, LivePositionable> inPutUfvCallback) {
		Optional<LivePositionable> livePositionableOpt = get(inKey);
		if (livePositionableOpt.isPresent()) {
			LivePositionable livePositionable = livePositionableOpt.get();
			// UFV gkey is read before removal, because the entry is gone afterwards.
			Long ufvGkey = (Long) livePositionable.getUfvGkey();
			ValueObject vao = livePositionable.getValueObject();
			String entityClassName = vao.getEntityClassName();
			Serializable entityPrimaryKey = vao.getEntityPrimaryKey();
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("remove: Removing LivePositionable from cache: " + livePositionable);
			}
			if (LdcMessageTracker.getLogger().isDebugEnabled()) {
				LdcMessageTracker.getLogger().debug("LivePositionableCache.remove(): " + new ValueObject(vao.getEntityClassName(), vao).getDetailsForLog());
			}
			// remove positionables
			LivePositionable removed = _livePositionablesMap.remove(inKey);

			// For UFV removals remove corresponding wi records as well
			if (inKey.getFirst() == IPositionable.PositionType.UNIT_FACILITY_VISIT) {
				// Must run before the UFV's own vertex is removed below, since the WIs are found
				// by following edges out of that vertex.
				List<Long> wiGkeysForUfvGkey = findWiGkeysForUfvGkeys(ImmutableList.of(inKey.getSecond()));
				for (Long wiKey : wiGkeysForUfvGkey) {
					// These WI removals fire the map's remove hooks and stream but do not call
					// inPutUfvCallback.
					_livePositionablesMap.remove(Tuple.create(IPositionable.PositionType.WORK_INSTRUCTION, wiKey));
					_wiGkeyValueObjectMap.remove(wiKey);
					removeFromRelatedEntitiesGraph("WorkInstruction", wiKey);
				}
			}

			if (inKey.getFirst() == IPositionable.PositionType.WORK_INSTRUCTION) {
				// Dropping the WI value object means the UFV rebuild below no longer counts this
				// WI.
				_wiGkeyValueObjectMap.remove(inKey.getSecond());
			}
			// remove dependency graph
			removeFromRelatedEntitiesGraph(entityClassName, entityPrimaryKey);
			// For WI removals, re-create the UFV positionable so that it reflects the removed WI
			if (inKey.getFirst() == IPositionable.PositionType.WORK_INSTRUCTION && ufvGkey != null) {
				// Runs last, after the WI is gone from both the graph and the WI map, so the
				// rebuilt UFV's non-complete WI list excludes it.
				putUfvPositionableInCache(Tuple.create(IPositionable.PositionType.UNIT_FACILITY_VISIT, ufvGkey), inPutUfvCallback);
			}
			return Optional.ofNullable(removed);
		}
		return Optional.empty();
	}

	/**
	 * Maps each related-entity gkey to the cached positionable keys its vertex points at. For
	 * example, ("Unit", 42) leads to every UFV or WI vertex added with that unit as a related
	 * entity. Targets whose entity name is not a known position type are dropped, as are gkeys
	 * with no vertex.
	 */
	@Override
	public List<Tuple<IPositionable.PositionType, Long>> findKeysOfCachedEntitiesForRelatedEntity(@NotNull String inRelatedEntityClassName,
																	@NotNull Collection<Long> inRelatedEntityGkeys) {
		// The stream is lazy: nothing touches the graph until collect runs, which happens under
		// the read lock below.
		Stream<Tuple<IPositionable.PositionType, Long>> tupleStream = inRelatedEntityGkeys.stream()
				.map(inK -> Tuple.create(inRelatedEntityClassName, inK))
				.filter(_relatedEntitiesGraph::containsVertex)
				// follow the outgoing edges of each related entity vertex to the positionable vertices
				.flatMap(inT -> _relatedEntitiesGraph.edgesOf(inT)
						.stream()
						.filter(inE -> _relatedEntitiesGraph.getEdgeSource(inE).equals(inT))
						.map(_relatedEntitiesGraph::getEdgeTarget))
				.map(inEt -> getPositionType((String)inEt.getFirst()).map(inTp -> Tuple.<IPositionable.PositionType, Long>create(inTp, (Long)inEt.getSecond())))
				.filter(Optional::isPresent).map(Optional::get);
		List<Tuple<IPositionable.PositionType, Long>> results;
		// Shared lock, so lookups can run together, while graph writers wait for it.
		_relatedEntitiesGraphLock.readLock().lock();
		try {
			results = tupleStream.collect(Collectors.toList());
		} finally {
			_relatedEntitiesGraphLock.readLock().unlock();
		}
		return results;
	}

	/**
	 * Applies an update from any entity to the positionables it affects. Updates touching no
	 * cached WI field are dropped. Updates that change a foreign key or a refresh-triggering
	 * component field are refetched from the store. All others are merged into the cached values.
	 * The callback receives each new and previous positionable.
	 */
	public void merge(@NotNull String inUpdatedEntityName, @NotNull ValueHolder inUpdatedValues, @NotNull BiConsumer<LivePositionable, LivePositionable> inMergeCallback) {
		if (LdcMessageTracker.getLogger().isDebugEnabled()) {
			LdcMessageTracker.getLogger().debug("LivePositionableCache.merge(): " + new ValueObject(inUpdatedEntityName, inUpdatedValues).getDetailsForLog());
		}
		CodeTimer ct = new CodeTimer(LOGGER);
		Long updatedEntityPrimaryKey = (Long)inUpdatedValues.getEntityPrimaryKey();
		assert (updatedEntityPrimaryKey != null);
		// Holds the update translated into WI fields and filtered to those the cache keeps; its
		// field set drives all the decisions below.
		ValueObject tempWiVao = getTempVaoWithQualifiedFields(inUpdatedEntityName, inUpdatedValues);
		// For example, an update whose only fields are outside the WI field lists ends here
		// without looking up any positionable.
		if (tempWiVao.getFields().getSize() == 0) {
			// no changes are of interest o this cache
			log(Level.DEBUG, () -> String.format("No change to LivePositionable cache as the updates do not contain any field of interest. Changes:%s",
					new ValueObject(inUpdatedEntityName, inUpdatedValues).getDetailsForLog()));
			return;
		}
		// Copy first, because retainAll changes the list it is called on.
		MetafieldIdList updatedForeignKeyFields = new MetafieldIdList(tempWiVao.getFields());
		updatedForeignKeyFields.retainAll(_positionableCacheConfiguration.getForeignKeyFieldList("WorkInstruction"));
		boolean foreignKeyFieldChanged = updatedForeignKeyFields.getSize() > 0;
		// An empty result means no cached positionable depends on the updated entity, so there is
		// nothing to merge.
		List<Tuple<IPositionable.PositionType, Long>> livePositionableKeys =
				findPositionablesToBeUpdated(inUpdatedEntityName, updatedEntityPrimaryKey, inUpdatedValues);
		if (livePositionableKeys.isEmpty()) {
			return;
		}

		log(Level.DEBUG, () -> String.format("Cache Update request for yard[key=%d] received with changes: %s \nKeys to be updated: %s", _yardGkey,
				new ValueObject(inUpdatedEntityName, inUpdatedValues).getDetailsForLog(), Joiner.on(',').join(livePositionableKeys)));

		boolean componentFieldUpdated = false;
		// Only checked when no foreign key changed, since a foreign-key change already forces a
		// refetch.
		if (!foreignKeyFieldChanged) {
			List<MetafieldId> wiCompFieldsWhichTriggerRefresh =
					_positionableCacheConfiguration.getComponentFieldsWhichShouldTriggerRefresh("WorkInstruction");
			if (!wiCompFieldsWhichTriggerRefresh.isEmpty()) {
				componentFieldUpdated = tempWiVao.getFields().getFields().stream().anyMatch(wiCompFieldsWhichTriggerRefresh::contains);
			}
		}
		// Plain field changes are merged in memory; a foreign-key or component change goes to the
		// store, because related entities and graph edges may have changed.
		if (!foreignKeyFieldChanged && !componentFieldUpdated) {
			mergeWithExistingValues(inUpdatedEntityName, inUpdatedValues, updatedEntityPrimaryKey, livePositionableKeys, inMergeCallback);
		} else {
			mergeWithFreshValues(livePositionableKeys, inMergeCallback);
		}
		ct.report(Level.DEBUG, "Update of LivePositionables[size=" + livePositionableKeys.size() + "] took ", false);
	}

	/**
	 * In-memory merge: each affected positionable is rebuilt from its cached value object plus the
	 * update, with its non-complete WI list worked out again. Keys no longer cached are logged and
	 * skipped.
	 */
	private void mergeWithExistingValues(@NotNull String inUpdatedEntityName, @NotNull ValueHolder inUpdatedValues,
										 @NotNull Long inUpdatedEntityPrimaryKey,
										 @NotNull List<Tuple<IPositionable.PositionType, Long>> inLivePositionableKeys,
										 @NotNull BiConsumer<LivePositionable, LivePositionable> inMergeCallback) {
		// Done before the loop so a WI that just became COMPLETE is already excluded when its UFV,
		// also in the key list, is rebuilt.
		if ("WorkInstruction".equals(inUpdatedEntityName)) {
			// keep the cached WI value object in sync with the updated fields
			updateWiGkeyValueObjectMap(inUpdatedValues, inUpdatedEntityPrimaryKey);
		}
		inLivePositionableKeys.forEach(key -> {
			LivePositionable livePositionable = _livePositionablesMap.get(key);
			if (livePositionable != null) {
				IPositionable.PositionType positionType = livePositionable.getType();
				UnitValueObjectDecorator posValueObject = decorate(livePositionable.getValueObject());
				LivePositionable updatedLivePositionable = LivePositionable.merge(posValueObject, _yardStore,
						getNonCompleteWisForPositionable(livePositionable.getValueObject()), inUpdatedEntityName, inUpdatedValues,
						positionType, _positionableCacheConfiguration);
				log(Level.TRACE, () -> "merge: Putting LivePositionable with regular updates (no foreign key updates) :" + updatedLivePositionable);
				LivePositionable previousPositionable = _livePositionablesMap.put(key, updatedLivePositionable);
				inMergeCallback.accept(updatedLivePositionable, previousPositionable);
			} else {
				log(Level.DEBUG, () -> "merge: Could not find the live positionable in cache to be merged[" + key + "]");
			}
		});
		log(Level.DEBUG, () -> "merge: Putting LivePositionable with regular updates (no foreign key updates)");
	}

	/**
	 * The supplier is only evaluated when the level is enabled, so costly log strings are built
	 * only when they will be written.
	 */
	private static void log(Level inLevel, Supplier<String> inMessage) {
		if (LOGGER.isEnabledFor(inLevel)) {
			LOGGER.log(inLevel, inMessage.get());
		}
	}

	/**
	 * Patches the stored WI value object in place with the updated fields. This assumes the WI is
	 * present in _wiGkeyValueObjectMap.
	 */
	private void updateWiGkeyValueObjectMap(@NotNull ValueHolder inUpdatedValues, Long inUpdatedEntityPrimaryKey) {
		ValueObject wiVao = _wiGkeyValueObjectMap.get(inUpdatedEntityPrimaryKey);
		for (MetafieldId field : inUpdatedValues.getFields()) {
			// A null position leaves the previous position fields unchanged.
			if (field.equals(MovesField.WI_POSITION)) {
				// the position arrives as a map; copy its parts into the flat WI position fields
				Map<MetafieldId, Object> wiPosition = (Map<MetafieldId, Object>)inUpdatedValues.getFieldValue(MovesField.WI_POSITION);
				if (wiPosition != null) {
					wiVao.setFieldValue(UnitField.WI_POS_SLOT, wiPosition.get(ArgoField.POS_SLOT));
					wiVao.setFieldValue(UnitField.WI_POS_NAME, wiPosition.get(ArgoField.POS_NAME));
					wiVao.setFieldValue(UnitField.WI_POS_TIER, wiPosition.get(ArgoField.POS_TIER));
					wiVao.setFieldValue(UnitField.WI_POS_BIN, wiPosition.get(ArgoField.POS_BIN));
					wiVao.setFieldValue(UnitField.WI_POS_LOC_TYPE, wiPosition.get(ArgoField.POS_LOC_TYPE));
					wiVao.setFieldValue(UnitField.WI_POS_LOC_ID, wiPosition.get(ArgoField.POS_LOC_ID));
					wiVao.setFieldValue(UnitField.WI_POS_LOC_GKEY, wiPosition.get(ArgoField.POS_LOC_GKEY));
				}
			} else {
				// All other fields, including WI_MOVE_STAGE, are copied as given, which is what
				// the non-complete WI filter reads.
				wiVao.setFieldValue(field, inUpdatedValues.getFieldValue(field));
			}
		}
	}

	/**
	 * Refetch path: fresh value objects replace the cached ones, the graph edges of every
	 * refetched entity are rebuilt, and each positionable is rebuilt from its fresh values. Keys
	 * whose fresh value is missing keep their old entry.
	 */
	private void mergeWithFreshValues(@NotNull List<Tuple<IPositionable.PositionType, Long>> inLivePositionableKeys,
									  @NotNull BiConsumer<LivePositionable, LivePositionable> inMergeCallback) {
		Map<Tuple<IPositionable.PositionType, Long>, UnitValueObjectDecorator> relatedEntities = getFreshValueHolders(inLivePositionableKeys);
		// Every refetched vertex is removed before any is re-added, so edges from old foreign keys
		// do not survive.
		for (UnitValueObjectDecorator relatedEntityVo : relatedEntities.values()) {
			removeFromRelatedEntitiesGraph(relatedEntityVo.getEntityClassName(), relatedEntityVo.getEntityPrimaryKey());
		}
		for (Map.Entry<Tuple<IPositionable.PositionType, Long>, UnitValueObjectDecorator> relatedEntityEntry : relatedEntities.entrySet()) {
			// Re-adding also stores fresh WI value objects in _wiGkeyValueObjectMap.
			addToRelatedEntitiesGraph(relatedEntityEntry.getKey(), relatedEntityEntry.getValue());
		}
		for (Tuple<IPositionable.PositionType, Long> key : inLivePositionableKeys) {
			LivePositionable livePositionable = _livePositionablesMap.get(key);
			if (livePositionable != null) {
				// Missing when the store no longer returned this key, for example after a delete.
				UnitValueObjectDecorator posValueObject = relatedEntities.get(key);
				if (posValueObject != null) {
					// Non-complete WIs are looked up through the cached value object, whose UFV
					// gkey the refetch may have changed.
					LivePositionable newLivePositionable =
							LivePositionable.fromValueHolder(posValueObject, _yardStore, getNonCompleteWisForPositionable(livePositionable.getValueObject()));
					log(Level.TRACE,
							() -> "merge: replacing a LivePositionable in cache with fresh value as foreign key updates were present:" + newLivePositionable);
					LivePositionable previousPositionable = _livePositionablesMap.put(key, newLivePositionable);
					inMergeCallback.accept(newLivePositionable, previousPositionable);
				} else {
					log(Level.DEBUG, () -> String.format(
							"merge: Could not find the fresh value object for object to be merged[%s]  It might have already been deleted", livePositionable));
				}
			}
		}
		LOGGER.debug("merge: Putting fresh LivePositionables in cache as foreign key updates were present");
	}

	/**
	 * Refetches value objects for the given keys, grouped by type, and returns them decorated
	 * under the same keys. WI keys not currently cached are skipped, and null keys are ignored.
	 */
	@NotNull
	private Map<Tuple<IPositionable.PositionType, Long>, UnitValueObjectDecorator> getFreshValueHolders(List<Tuple<IPositionable.PositionType, Long>> inLivePositionableKeys) {
		Map<Tuple<IPositionable.PositionType, Long>, UnitValueObjectDecorator> tupleValueObjectMap = new HashMap<>();
		ImmutableList<Long> ufvGkeys = inLivePositionableKeys.stream().filter(inTuple -> inTuple != null &&
				IPositionable.PositionType.UNIT_FACILITY_VISIT == inTuple.getFirst()).map(Tuple::getSecond).collect(Gullectors.toImmutableList());
		if (!ufvGkeys.isEmpty()) {
			// No query is passed, so UFVs are fetched through the configuration's plain fetch by
			// gkey.
			ImmutableList<ValueHolder> positionableUfvVhs =
					getValueHolders("UnitFacilityVisit", ufvGkeys, null);
			// Collectors.toMap throws IllegalStateException if the fetch returns the same primary
			// key twice.
			Map<Tuple<IPositionable.PositionType, Long>, UnitValueObjectDecorator> collect = positionableUfvVhs.stream().collect(Collectors.toMap(
					inV -> Tuple.create(IPositionable.PositionType.UNIT_FACILITY_VISIT, (Long)inV.getEntityPrimaryKey()),
					inV -> decorate("UnitFacilityVisit", inV)));
			tupleValueObjectMap.putAll(collect);
		}
		ImmutableList<Long> wiGkeys = inLivePositionableKeys.stream().filter(inTuple -> inTuple != null &&
				IPositionable.PositionType.WORK_INSTRUCTION == inTuple.getFirst()).map(Tuple::getSecond).collect(Gullectors.toImmutableList());
		if (!wiGkeys.isEmpty()) {
			List<Long> unitBasedWiGkeys = new ArrayList<>();
			List<Long> tbdUnitBasedWiGkeys = new ArrayList<>();
			// A cached WI's UFV gkey decides which base query fetches it; WIs with no UFV are
			// fetched with the query built for false.
			wiGkeys.forEach(inWiGkey -> {
				Optional<LivePositionable> livePositionableOpt = get(Tuple.create(IPositionable.PositionType.WORK_INSTRUCTION, inWiGkey));
				if (livePositionableOpt.isPresent()) {
					LivePositionable livePositionable = livePositionableOpt.get();
					if (livePositionable.getUfvGkey() != null) {
						unitBasedWiGkeys.add(inWiGkey);
					} else {
						tbdUnitBasedWiGkeys.add(inWiGkey);
					}
				}
			});
			// Sized for every WI key, although uncached keys add nothing.
			List<ValueHolder> positionableWiVhs = new ArrayList<>(wiGkeys.size());
			if (!unitBasedWiGkeys.isEmpty()) {
				DomainQuery domainQuery = _positionableCacheConfiguration.getBaseDomainQueryForWorkInstruction(true);
				positionableWiVhs.addAll(getValueHolders("WorkInstruction", unitBasedWiGkeys, domainQuery));
			}
			if (!tbdUnitBasedWiGkeys.isEmpty()) {
				DomainQuery domainQuery = _positionableCacheConfiguration.getBaseDomainQueryForWorkInstruction(false);
				positionableWiVhs.addAll(getValueHolders("WorkInstruction", tbdUnitBasedWiGkeys, domainQuery));
			}
			Map<Tuple<IPositionable.PositionType, Long>, UnitValueObjectDecorator> collect = positionableWiVhs.stream().collect(Collectors.toMap(
					inV -> Tuple.create(IPositionable.PositionType.WORK_INSTRUCTION, (Long)inV.getEntityPrimaryKey()),
					inV -> decorate("WorkInstruction", inV)));
			tupleValueObjectMap.putAll(collect);
		}
		return tupleValueObjectMap;
	}

	/**
	 * Turns an update from any entity into a temporary WI value object holding only the WI fields
	 * the cache keeps. An empty result tells merge to ignore the update.
	 */
	@NotNull
	private ValueObject getTempVaoWithQualifiedFields(@NotNull String inUpdatedEntityName, @NotNull ValueHolder inUpdatedValues) {
		MetafieldIdList updatedFields = inUpdatedValues.getFields();
		ValueObject tempWiVao = new ValueObject("WorkInstruction");
		boolean isWiUpdate = "WorkInstruction".equals(inUpdatedEntityName);
		for (MetafieldId updatedField : updatedFields) {
			// WI updates keep every field at first; the final filter below still drops fields the
			// cache does not keep.
			if (isWiUpdate) {
				// for a WI, fields need not be qualified and any update for wi must be reflected without further filters
				tempWiVao.setFieldValue(updatedField, inUpdatedValues.getFieldValue(updatedField));
			} else {
				//TODO: Need to have a empty metafield to denote that its not a concern and remove it from being indexed.
				List<MetafieldId> qualifiedMetafieldIdList =
						_positionableCacheConfiguration.getQualifiedMetafieldIds(updatedField, "WorkInstruction", inUpdatedEntityName);
				// for reference fields, a related entity's field triggers a refresh of wi if it contains an entry in the cache configuration.
				qualifiedMetafieldIdList.stream().filter(Objects::nonNull).forEach(qualifiedMetafieldId -> {
					// One field of a related entity may feed several qualified WI fields, and each
					// receives the same value.
					tempWiVao.setFieldValue(qualifiedMetafieldId, inUpdatedValues.getFieldValue(updatedField));
				});
			}
		}
		//filter off the fields that are unwanted. This ensures any update to related entity which is not a concern is not forcing us to
		// compute changes to the positionable.
		MetafieldIdList allWiFieldsInCache = _positionableCacheConfiguration.getCompleteFieldList("WorkInstruction");
		allWiFieldsInCache.addAll(new MetafieldIdList(_positionableCacheConfiguration.getComponentFieldToContainedFieldListMap("WorkInstruction").keySet()));

		// the WI gkey itself is not a field of interest for a WI update
		if ("WorkInstruction".equals(inUpdatedEntityName)) {
			allWiFieldsInCache.remove(MovesField.WI_GKEY);
		}
		// the UFV gkey of the WI is not a field of interest for a UFV update
		if ("UnitFacilityVisit".equals(inUpdatedEntityName)) {
			allWiFieldsInCache.remove(MovesCompoundField.WI_UYV_UFV_GKEY);
		}

		//todo: verify if this can eliminate the need for allWiFieldsInCache.remove(MovesField.WI_GKEY);
		for (MetafieldId updatedField : tempWiVao.getFields()) {
			// Fields outside the allowed set are unset, leaving only those that can affect a
			// positionable.
			if (!allWiFieldsInCache.contains(updatedField)) {
				tempWiVao.unsetFieldValue(updatedField);
			}
		}
		return tempWiVao;
	}

	/**
	 * Builds one positionable, decorating the input first. Holders that are neither UFVs nor WIs
	 * are logged and give empty. An IllegalArgumentException from decoration or building is logged
	 * and also gives empty; other exceptions propagate.
	 */
	@NotNull
	private Optional<LivePositionable> createLivePositionable(@NotNull ValueHolder inValueHolder, @NotNull IYardStore inYardStore,
															  @NotNull Collection<ValueHolder> inWiValueHolders) {
		try {
			ValueObject posValueObject;
			// A ValueObject already carries its entity name, so the plain decorator is used; other
			// holders need the name worked out from their position type.
			if (inValueHolder instanceof ValueObject) {
				posValueObject = decorate((ValueObject)inValueHolder);
			} else {
				String entityName;
				if (IPositionable.PositionType.UNIT_FACILITY_VISIT == LivePositionable.getPositionType(inValueHolder)) {
					entityName = "UnitFacilityVisit";
				} else if (IPositionable.PositionType.WORK_INSTRUCTION == LivePositionable.getPositionType(inValueHolder)) {
					entityName = "WorkInstruction";
				} else {
					LOGGER.error(String.format("createLivePositionable: Only UFVs and WIs are supported currently. "
							+ "Invalid Position type[%s] for ValueHolder[%s]", LivePositionable.getPositionType(inValueHolder), inValueHolder));
					return Optional.empty();
				}
				posValueObject = decorate(entityName, inValueHolder);
			}
			return Optional.of(LivePositionable.fromValueHolder(posValueObject, inYardStore, inWiValueHolders));
		} catch (IllegalArgumentException e) {
			LOGGER.error(e);
			return Optional.empty();
		}
	}

	/**
	 * Delegates to the constructor-supplied decorator.
	 */
	private UnitValueObjectDecorator decorate(@NotNull ValueObject inValueObject) {
		return _decorate.apply(inValueObject);
	}

	/**
	 * Delegates to the constructor-supplied decorator, passing the entity name.
	 */
	private UnitValueObjectDecorator decorate(String inEntityName, @NotNull ValueHolder inValueHolder) {
		return _decorateForEntity.apply(inEntityName, inValueHolder);
	}

	/**
	 * Lists the cached positionable keys an update must refresh. A WI update gives just that WI,
	 * plus its UFV when the update sets the WI to COMPLETE. A UFV update gives the UFV and
	 * everything its vertex points at, including its WIs. An update to any other entity gives what
	 * its graph vertex points at. Uncached WIs and UFVs give an empty list.
	 */
	private List<Tuple<IPositionable.PositionType, Long>> findPositionablesToBeUpdated(@NotNull String inEntityClassName, @NotNull Long inEntityGkey,
																					   @NotNull ValueHolder inUpdateValueHolder) {
		ImmutableList.Builder<Tuple<IPositionable.PositionType, Long>> positionableKeysBuilder = new ImmutableList.Builder<>();
		if ("WorkInstruction".equals(inEntityClassName)) {
			Tuple<IPositionable.PositionType, Long> wiTuple = Tuple.create(IPositionable.PositionType.WORK_INSTRUCTION, inEntityGkey);
			// Updates for WIs that were never cached are ignored.
			if (!_livePositionablesMap.containsKey(wiTuple)) {
				return ImmutableList.of();
			}
			// Completing a WI changes its UFV's non-complete WI list, so the UFV is refreshed too.
			if (inUpdateValueHolder.isFieldPresent(MovesField.WI_MOVE_STAGE)
					&& WiMoveStageEnum.COMPLETE == inUpdateValueHolder.getFieldValue(MovesField.WI_MOVE_STAGE)) {
				// Also add the entity to parents as dependent on its children completion state
				Optional<LivePositionable> wiLivePositionable = get(wiTuple);
				// Returns early, so the graph lookup at the end is never used for WI updates.
				return (List<Tuple<IPositionable.PositionType, Long>>)wiLivePositionable.map(inLivePositionable -> {
					Tuple<IPositionable.PositionType, Long> ufvTuple =
							Tuple.create(IPositionable.PositionType.UNIT_FACILITY_VISIT, (Long) inLivePositionable.getUfvGkey());
					return ImmutableList.of(wiTuple, ufvTuple);
				}).orElse(ImmutableList.of(wiTuple));
			} else {
				return ImmutableList.of(wiTuple);
			}
		} else {
			//TODO: this is how we guard against populating moves/wis in cache with out a aspect. How to improve this ?
			if ("UnitFacilityVisit".equals(inEntityClassName)) {
				// UFVs not in the cache give an empty list, even if the graph has vertices for
				// them.
				Tuple<IPositionable.PositionType, Long> ufvTuple = Tuple.create(IPositionable.PositionType.UNIT_FACILITY_VISIT, inEntityGkey);
				if (!_livePositionablesMap.containsKey(ufvTuple)) {
					return ImmutableList.of(); // due to config not include UFV in cache
				}
				positionableKeysBuilder.add(ufvTuple);
			}
		}
		// For other entities only the graph result is returned.
		return positionableKeysBuilder.addAll(findKeysOfCachedEntitiesForRelatedEntity(inEntityClassName, Collections.singletonList(inEntityGkey)))
				.build();
	}

	/**
	 * Maps the three entity names to position types; any other name gives empty.
	 */
	public Optional<IPositionable.PositionType> getPositionType(String inEntityName) {
		IPositionable.PositionType type = null;
		if ("UnitFacilityVisit".equals(inEntityName)) {
			type = IPositionable.PositionType.UNIT_FACILITY_VISIT;
		} else if ("WorkInstruction".equals(inEntityName)) {
			type = IPositionable.PositionType.WORK_INSTRUCTION;
		} else if ("TbdUnit".equals(inEntityName)) {
			type = IPositionable.PositionType.TBD_UNIT;
		}
		return Optional.ofNullable(type);
	}

	/**
	 * Fetches fresh value holders scoped to this yard. Without a query the configuration's gkey
	 * fetch is used; with one, an IN predicate on the entity's primary-key field is added to the
	 * query, and an entity with no known key field fails as a programming error.
	 */
	protected ImmutableList<ValueHolder> getValueHolders(String inEntityName, List<Long> inPosGkeys, @Nullable DomainQuery inDomainQuery) {
		if (inDomainQuery == null) {
			return _positionableCacheConfiguration.fetchValues(inEntityName, inPosGkeys, ArgoScope.YARD, _yardGkey);
		}
		MetafieldId metafieldId = _positionableCacheConfiguration.getPrimaryKeyMetafieldId(inEntityName);
		if (metafieldId == null) {
			String message = "Method getDomainQueryForGkeys called with invalid entity :" + inEntityName;
			LOGGER.error("getDomainQueryForGkeys: " + message);
			throw BizFailure.createProgrammingFailure(message);
		}
		inDomainQuery.addDqPredicate(PredicateFactory.in(metafieldId, inPosGkeys));
		return _positionableCacheConfiguration.fetchValuesByDq(inDomainQuery, ArgoScope.YARD, _yardGkey);
	}

	@Override
	@NotNull
	public Map<Tuple<IPositionable.PositionType, Long>, LivePositionable> getCachedEntityMap() {
		// Read-only view, not a copy; it reflects later puts and removes.
		return Collections.unmodifiableMap(_livePositionablesMap);
	}

	@Override
	public Map<Serializable, ValueHolder> getUfvMap() {
		// Read-only view of the shared UFV map kept by IndexAwareRxMap.
		return Collections.unmodifiableMap(_ufvListModel);
	}

	@Override
	public Map<Serializable, ValueHolder> getWiMap() {
		// Read-only view of the shared WI map kept by IndexAwareRxMap.
		return Collections.unmodifiableMap(_wiListModel);
	}

	/**
	 * The type and field pair must be configured as indexed; for any other pair, Table.get returns
	 * null and the call fails with a NullPointerException.
	 */
	@Override
	public ImmutableCollection<ValueHolder> findByField(@NotNull IPositionable.PositionType inPositionType, @NotNull MetafieldId inMetafieldId,
														@NotNull Long inEntityGkey) {
		return _entityFieldIndexers.get(inPositionType, inMetafieldId).row(inEntityGkey);
	}

	/**
	 * Finds the WI gkeys reached from the given UFVs' graph vertices; the result is immutable and
	 * empty for no match.
	 */
	@Override
	public List<Long> findWiGkeysForUfvGkeys(@NotNull Collection<Long> inUfvGkeys) {
		return getWiTupleStreamForUfvGkeys(inUfvGkeys) //
				.map(Tuple::getSecond)
				.collect(Gullectors.toImmutableList());
	}

	/**
	 * Null or empty input gives an empty stream without touching the graph.
	 */
	private Stream<Tuple<IPositionable.PositionType, Long>> getWiTupleStreamForUfvGkeys(@Nullable Collection<Long> inUfvGkeys) {
		if (inUfvGkeys != null && !inUfvGkeys.isEmpty()) {
			List<Tuple<IPositionable.PositionType, Long>> tupleList =
					findKeysOfCachedEntitiesForRelatedEntity("UnitFacilityVisit", inUfvGkeys);
			return tupleList.stream().filter(tuple -> tuple.getFirst() == IPositionable.PositionType.WORK_INSTRUCTION);
		}
		return Stream.empty();
	}

	/**
	 * Unsubscribes first, so no stream handler runs while the graph, maps and MBean hooks are torn
	 * down.
	 */
	@Override
	public void dispose() {
		LOGGER.info(String.format("Disposing %s", getEntityName()));
		disposeSubscribers();

		_relatedEntitiesGraphLock.writeLock().lock();
		try {
			// Copies are taken because removing through the graph's live edge and vertex sets
			// while iterating them would fail.
			Set<DefaultEdge> edges = ImmutableSet.copyOf(_relatedEntitiesGraph.edgeSet());
			_relatedEntitiesGraph.removeAllEdges(edges);
			Set<Tuple<String, Long>> vertices = ImmutableSet.copyOf(_relatedEntitiesGraph.vertexSet());
			_relatedEntitiesGraph.removeAllVertices(vertices);
		} finally {
			_relatedEntitiesGraphLock.writeLock().unlock();
		}
		_ufvListModel.clear();
		_wiListModel.clear();
		_livePositionablesMap.dispose();
		// MBean counts and callback are cleared and the reference dropped, so nothing else reports
		// through it.
		if (_mbean4Cache != null) {
			_mbean4Cache.clearObjectCountAndEqueueCount();
			_mbean4Cache.clearAttributeCallback();
			_mbean4Cache = null;
		}
		LOGGER.warn("Un-registering cache listener...");
	}

	@Override
	public void disposeSubscribers() {
		if (!_subscriptions.isUnsubscribed()) {
			_subscriptions.unsubscribe();
		}
		// Also drops subscriptions held by the map itself.
		_livePositionablesMap.disposeSubscribers();
	}

	@Override
	public Date getLastBuiltTime() {
		// Returns a copy, so callers cannot change the stored build time.
		return (Date)_lastBuiltTime.clone();
	}

	@NotNull
	@Override
	public final String getEntityName() {
		return ENTITY_NAME;
	}

	@Override
	public Scheduler getScheduler() {
		return _scheduler;
	}

	@Override
	public Set<IPositionable> get(@NotNull IStoreBin inStoreBin) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Set<IPositionable> getNonSpecific(@NotNull IYardStoreBin inYardStoreBin) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Map<YardSlot, Collection<IPositionable>> get(@NotNull IStoreBin inStoreBin, TimeFrame inTimeFrame) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void addNewBlocksToBlockIndexMap(@NotNull List<YardStoreBlock> inYardStoreBlocks) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeBlocksFromBlockIndexMap(@NotNull List<YardStoreBlock> inYardStoreBlocks) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Set<IPositionable> getNonSpecific(@NotNull IYardStoreBin inYardStoreBin, @NotNull TimeFrame inTimeFrame) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Optional<LivePositionable> get(Tuple<IPositionable.PositionType, Long> inKey) {
		return Optional.ofNullable(_livePositionablesMap.get(inKey));
	}

	/**
	 * Adds a per-subscriber buffer on top of the shared one, and onTerminateDetach releases
	 * references when the subscriber ends.
	 */
	@Override
	public Observable<LivePositionable> getEntityCreationObservable() {
		return _livePositionableCreationsObservable.onBackpressureBuffer(CACHE_UPDATES_DEDICATED_BACK_PRESSURE_BUFFER_CAPACITY).onTerminateDetach();
	}

	@Override
	public Observable<LivePositionable> getLivePositionableSpatialPutObservable() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Observable<Tuple<LivePositionable, LivePositionable>> getEntityUpdateObservable() {
		return _livePositionableUpdatesObservable.onBackpressureBuffer(CACHE_UPDATES_DEDICATED_BACK_PRESSURE_BUFFER_CAPACITY).onTerminateDetach();
	}

	@Override
	public Observable<LivePositionable> getEntityRemovalObservable() {
		return _livePositionableRemovalsObservable.onBackpressureBuffer(CACHE_UPDATES_DEDICATED_BACK_PRESSURE_BUFFER_CAPACITY).onTerminateDetach();
	}

	@Override
	public IEntityCacheConfiguration getEntityCacheConfiguration() {
		return _positionableCacheConfiguration;
	}

	/**
	 * Steps forward through the UFV's WI chain. A UFV gets the head of the chain. A WI gets the
	 * entry after it, for example W3 for W2 in [W1, W2, W3]. The last WI, a WI not in the chain,
	 * and an empty chain all give empty.
	 */
	@Override
	public Optional<LivePositionable> getNextWiPositionable(@NotNull LivePositionable inLivePositionable) {
		List<LivePositionable> wiPositionableChain = getWiPositionableChain(inLivePositionable);
		if (wiPositionableChain.isEmpty()) {
			return Optional.empty();
		} else if (inLivePositionable.isUfv()) {
			// get head of chain for a ufv
			return Optional.ofNullable(wiPositionableChain.get(0));
		} else if (inLivePositionable.isWorkInstruction()) {
			// get next element other than the given inLivePositionable
			int currentWiIndex = wiPositionableChain.indexOf(inLivePositionable);
			// indexOf compares with equals, so -1 means the WI is not in its UFV's chain.
			if (currentWiIndex == -1 || currentWiIndex >= wiPositionableChain.size() - 1) {
				log(Level.DEBUG, () -> String.format("getNextWiPositionable: No next WI positionable for LivePositionable %s in chain %s ", inLivePositionable,
						wiPositionableChain));
			} else {
				return Optional.ofNullable(wiPositionableChain.get(currentWiIndex + 1));
			}
		}
		return Optional.empty();
	}

	/**
	 * Steps back through the WI chain: W2 in [W1, W2, W3] gives W1. UFVs, the first WI, and WIs
	 * not in the chain give empty.
	 */
	@Override
	public Optional<LivePositionable> getPreviousWiPositionable(@NotNull LivePositionable inLivePositionable) {
		if (inLivePositionable.isUfv()) {
			log(Level.DEBUG, () -> "getPreviousWiPositionable: Returning empty Optional for previous WI as it is a UFV LivePositionable" + inLivePositionable);
			return Optional.empty();
		}
		List<LivePositionable> wiPositionableChain = getWiPositionableChain(inLivePositionable);
		if (wiPositionableChain.isEmpty()) {
			return Optional.empty();
		} else if (inLivePositionable.isWorkInstruction()) {
			// get previous element other than the given inLivePositionable
			int currentWiIndex = wiPositionableChain.indexOf(inLivePositionable);
			if (currentWiIndex == -1 || currentWiIndex == 0) {
				log(Level.DEBUG, () -> String.format("getPreviousWiPositionable: No previous WI positionable for LivePositionable %s in chain %s ",
						inLivePositionable, wiPositionableChain));
			} else {
				return Optional.ofNullable(wiPositionableChain.get(currentWiIndex - 1));
			}
		}
		return Optional.empty();
	}

	/**
	 * Returns the cached WI positionables listed in the UFV's non-complete WI gkey list, in that
	 * list's order. Gkeys with no cached WI are skipped. TBD-unit positionables, a missing UFV
	 * gkey or UFV entry, and an empty list all give an immutable empty list.
	 */
	@NotNull
	@Override
	public List<LivePositionable> getWiPositionableChain(@NotNull LivePositionable inLivePositionable) {
		if (!(Objects.requireNonNull(inLivePositionable) == null) && !inLivePositionable.isTbdUnit()) {
			Long ufvGkey = (Long) inLivePositionable.getUfvGkey();
			if (ufvGkey == null) {
				LOGGER.error("getWiPositionableChain: UFV gkey is null for " + inLivePositionable);
				return ImmutableList.of();
			}
			Tuple<IPositionable.PositionType, Long> ufvPosTuple = Tuple.create(IPositionable.PositionType.UNIT_FACILITY_VISIT, ufvGkey);
			Optional<LivePositionable> ufvLivePos = get(ufvPosTuple);
			if (!ufvLivePos.isPresent()) {
				LOGGER.error("getWiPositionableChain: Could not find UFV positionable for " + inLivePositionable);
				return ImmutableList.of();
			}
			// Chain order comes only from this stored gkey list, not from the graph.
			List<Long> ufvWiGkeys = (List<Long>)ufvLivePos.get().getValueObject().getFieldValue(InventoryBizMetafield.UFV_NON_COMPLETE_WI_GKEY_LIST);
			if (ufvWiGkeys == null || ufvWiGkeys.isEmpty()) {
				LOGGER.debug("getWiPositionableChain: No non-complete WIs found for UFV " + ufvLivePos);
				return ImmutableList.of();
			} else {
				// This branch returns a mutable LinkedList, while every other branch returns an
				// immutable empty list.
				List<LivePositionable> wiChain = new LinkedList<>();
				wiChain.addAll(ufvWiGkeys.stream()
						.map(inWiGkey -> get(Tuple.create(IPositionable.PositionType.WORK_INSTRUCTION, inWiGkey))).filter(Optional::isPresent)
						.map(Optional::get).collect(Collectors.toList()));
				return wiChain;
			}
		} else {
			return ImmutableList.of();
		}
	}

	/**
	 * RxMap subclass whose put and remove hooks mirror each change into the per-type maps, the
	 * field indexers and the MBean counts, so those never need separate updates.
	 */
	private static class IndexAwareRxMap extends RxMap<Tuple<IPositionable.PositionType, Long>, LivePositionable> {
		private final Table<IPositionable.PositionType, MetafieldId, PositionableEntityFieldIndexer<Long, Long>> _indexers;
		private final Map<Serializable, ValueHolder> _ufvListModel;
		private final Map<Serializable, ValueHolder> _wiListModel;
		private CacheMBean _mbean4Cache;

		IndexAwareRxMap(@NotNull Table<IPositionable.PositionType, MetafieldId, PositionableEntityFieldIndexer<Long, Long>> inEntityFieldIndexers,
						int inSize, Map<Serializable, ValueHolder> inUfvListModel, Map<Serializable, ValueHolder> inWiListModel, CacheMBean inMbean4Cache) {
			super(ENTITY_NAME, new ConcurrentHashMap<>(inSize));
			_indexers = inEntityFieldIndexers;
			_ufvListModel = inUfvListModel;
			_wiListModel = inWiListModel;
			_mbean4Cache = inMbean4Cache;
		}

		/**
		 * Runs after each put. It first records the new value in its type's map and indexers, and
		 * then, for a replacement, removes the previous value from each indexer whose field value
		 * changed.
		 */
		@Override
		protected void afterPut(@NotNull Tuple<IPositionable.PositionType, Long> inKey, @Nullable LivePositionable inPreviousLivePositionable,
							 @NotNull LivePositionable inNewLivePositionable) {
			// Parent hook runs first, which keeps whatever the base map does on put.
			super.afterPut(inKey, inPreviousLivePositionable, inNewLivePositionable);
			if (inKey.getFirst() == IPositionable.PositionType.UNIT_FACILITY_VISIT) {
				ValueObject newValueObject = inNewLivePositionable.getValueObject();
				_ufvListModel.put(inKey.getSecond(), newValueObject);
				for (PositionableEntityFieldIndexer<?, ?> indexer : _indexers.row(IPositionable.PositionType.UNIT_FACILITY_VISIT).values()) {
					indexer.put(newValueObject);
				}
			} else if (inKey.getFirst() == IPositionable.PositionType.WORK_INSTRUCTION) {
				ValueObject newValueObject = inNewLivePositionable.getValueObject();
				_wiListModel.put(inKey.getSecond(), newValueObject);
				for (PositionableEntityFieldIndexer<?, ?> indexer : _indexers.row(IPositionable.PositionType.WORK_INSTRUCTION).values()) {
					indexer.put(newValueObject);
				}
			}
			// Counted on every put, including replacements.
			if (_mbean4Cache != null) {
				_mbean4Cache.incrementObjectCountAndEqueueCount();
			}
			// For a replacement, indexers of both types are checked. For example, a field going
			// from 5 to 7 removes the previous entry, while 5 to 5 and null to 7 remove nothing.
			if (inPreviousLivePositionable != null) {
				ValueObject newValueObject = inNewLivePositionable.getValueObject();
				ValueObject previousValueObject = inPreviousLivePositionable.getValueObject();
				for (@NotNull PositionableEntityFieldIndexer<?, ?> indexer : _indexers.row(IPositionable.PositionType.UNIT_FACILITY_VISIT).values()) {
					LivePositionableCache.removeFormIndexerIfNeeded(newValueObject, previousValueObject, indexer);
				}
				for (@NotNull PositionableEntityFieldIndexer<?, ?> indexer : _indexers.row(IPositionable.PositionType.WORK_INSTRUCTION).values()) {
					LivePositionableCache.removeFormIndexerIfNeeded(newValueObject, previousValueObject, indexer);
				}
			}
		}

		/**
		 * Runs after each remove. It drops the entry from its type's map and indexers and updates
		 * the MBean counts.
		 */
		@Override
		protected void afterRemove(@NotNull Object inKeyObject,
							@NotNull LivePositionable inLivePositionable) {
			super.afterRemove(inKeyObject, inLivePositionable);
			Tuple<IPositionable.PositionType, Long> tuple = (Tuple<IPositionable.PositionType, Long>)inKeyObject;
			if (tuple.getFirst() == IPositionable.PositionType.UNIT_FACILITY_VISIT) {
				_ufvListModel.remove(tuple.getSecond());
				ValueObject valueObject = inLivePositionable.getValueObject();
				for (PositionableEntityFieldIndexer<?, ?> indexer : _indexers.row(IPositionable.PositionType.UNIT_FACILITY_VISIT).values()) {
					indexer.remove(valueObject);
				}
			} else if (tuple.getFirst() == IPositionable.PositionType.WORK_INSTRUCTION) {
				_wiListModel.remove(tuple.getSecond());
				ValueObject valueObject = inLivePositionable.getValueObject();
				for (PositionableEntityFieldIndexer<?, ?> indexer : _indexers.row(IPositionable.PositionType.WORK_INSTRUCTION).values()) {
					indexer.remove(valueObject);
				}
			}
			if (_mbean4Cache != null) {
				_mbean4Cache.decrementObjectCountAndIncrementEqueueCount();
			}
		}

		/**
		 * Clears the shared per-type maps and drops the MBean reference, so later hooks skip
		 * counting.
		 */
		@Override
		public void dispose(){
			super.dispose();
			_ufvListModel.clear();
			_wiListModel.clear();
			_mbean4Cache = null;
		}
	}

	/**
	 * Removes the previous value from one indexer only when the indexed field value changed and
	 * the old value was not null.
	 */
	private static void removeFormIndexerIfNeeded(ValueObject inNewValueObject, ValueObject inPreviousValueObject,
							@NotNull PositionableEntityFieldIndexer<?, ?> inIndexer) {
		MetafieldId fieldId = inIndexer.getFieldId();
		Object newFieldIdValue = inNewValueObject.getFieldValue(fieldId);
		Object previousFieldIdValue = inPreviousValueObject.getFieldValue(fieldId);
		if (!Objects.equals(newFieldIdValue, previousFieldIdValue) && previousFieldIdValue != null) {
			// new value is different from old value for the given field and the old value is not null.
			inIndexer.remove(inPreviousValueObject);
		}
	}
}
