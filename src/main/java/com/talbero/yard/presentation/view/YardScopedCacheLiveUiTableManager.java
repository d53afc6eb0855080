/*
 * Backs a live table with rows held in a per-yard in-memory entity cache instead of a database
 * query. init resolves the current yard key and the variform's entity name, checks that the cache
 * is ready and looks it up. createCustomModel returns every cached value holder as the table
 * model, and subscribeToLiveUpdates feeds the cache's removal, creation and update streams to the
 * table controller in 100 ms batches. dispose drops the scheduler and cache references and shuts
 * down the executor those batches run on.
 */
package com.talbero.yard.presentation.view;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.metafields.entity.EntityId;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.portal.cache.IEntityCache;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.ui.table.ILiveTableController;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.framework.presentation.view.ILiveSharedUiTableManager;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.MessageCollectorWrapperException;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.yard.presentation.YardPresentationUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * NOTE: for now, this class ignores the subscription filter in the manager definition
 */
public class YardScopedCacheLiveUiTableManager extends DefaultSharedUiTableManager implements ILiveSharedUiTableManager {

    /**
     * Set in init from the current yard, then used for the cache lookup and in error logs.
     */
    protected Serializable _yardKey;

    /**
     * Stays null when no cache exists for the yard and entity; createCustomModel and
     * subscribeToLiveUpdates check for that case.
     */
    protected IEntityCache<Serializable, ValueHolder> _entityCache;

    /**
     * Each manager instance creates its own single-threaded executor, so the three buffered update
     * streams are batched on one thread per table. The executor is shut down in dispose.
     */
    private final ExecutorService _executor = Executors.newSingleThreadExecutor();

    /**
     * Wraps the executor so that the buffer timers and their emissions run on that one thread.
     */
    protected Scheduler _scheduler = Schedulers.from(_executor);

    protected String _cachedEntityName;

    /**
     * Buffer window in milliseconds; for example, three removals within one window reach the table
     * as a single list of three.
     */
    protected static final long BUFFER_TIMESPAN = 100L;

    public static final String CACHED_ENTITY_NAME = "cachedEntityName";

    private static final Logger LOGGER = Logger.getLogger(YardScopedCacheLiveUiTableManager.class);


    @Override
    protected void init() {
        super.init();
        this._yardKey = YardPresentationUtils.getCurrentYardKey();
        EntityId entityId = _tableVariform.getEntityId();
        // Without an entity id no cache name can be derived, so init fails with a message naming
        // the variform.
        if (entityId == null) {
            throw BizFailure.create("Entity name is missing for the variform[" + _tableVariform.getVariformId() + "]");
        }

        _cachedEntityName = entityId.getEntityName();

        MessageCollector messageCollector = YardPresentationUtils.checkIfCacheIsReady(_cachedEntityName);
        // A cache that is not ready stops init, and the collector's messages are carried by the
        // thrown exception.
        if (messageCollector.hasError()) {
            throw new MessageCollectorWrapperException(messageCollector);
        }

        Optional<? extends IEntityCache> entityCacheOptional = YardPresentationUtils.getiEntityCache(_yardKey, _cachedEntityName);
        // An empty lookup leaves _entityCache unset, so later calls log an error instead of
        // throwing.
        entityCacheOptional.ifPresent(inIEntityCache -> _entityCache = inIEntityCache);


    }

    @Nullable
    public List<? extends ValueHolder> createCustomModel(@Nullable Map inArgs) throws BizViolation {
        if (_entityCache != null) {
            // Collects the map's values into a new list, in the map's iteration order.
            return _entityCache.getCachedEntityMap().values().stream().collect(Collectors.toList());
        } else {
            LOGGER.error("createCustomModel: Could not find cache for yard[gkey=" + _yardKey + "]");
            // An empty model, so the table shows no rows rather than failing.
            return new ArrayList<>();
        }
    }


    public void subscribeToLiveUpdates() {

        ILiveTableController tableController = (ILiveTableController) getTableController();

        ContextHelper.getYardKey(PresentationContextUtils.getRequestContext());

        // With no cache, no subscriptions are added and the table does not update live.
        if (_entityCache == null) {
            LOGGER.error("subscribeToLiveUpdates: The EcEvent cache could not be found");
            return;
        }

        // A time buffer emits a list at the end of every window, even an empty one; the filter
        // ensures that onLiveDelete only ever receives lists with actual removals.
        tableController.addSubscription(
                _entityCache.getEntityRemovalObservable()
                        .buffer(BUFFER_TIMESPAN, TimeUnit.MILLISECONDS, _scheduler)
                        .filter(inVhList -> !inVhList.isEmpty())
                        .subscribe(tableController.createObserver("onLiveDelete"))
        );

        tableController.addSubscription(
                _entityCache.getEntityCreationObservable()
                        .buffer(BUFFER_TIMESPAN, TimeUnit.MILLISECONDS, _scheduler)
                        .filter(inVhList -> !inVhList.isEmpty())
                        .subscribe(tableController.createObserver("onLiveAdd"))
        );

        // The update stream emits tuples, and only each tuple's first element is forwarded, so two
        // updates in one window reach onLiveUpdate as a list of two first elements.
        tableController.addSubscription(
                _entityCache.getEntityUpdateObservable()
                        .buffer(BUFFER_TIMESPAN, TimeUnit.MILLISECONDS, _scheduler)
                        .filter(inTuples -> !inTuples.isEmpty())
                        .map(inTuples -> inTuples.stream()
                                .map(Tuple::getFirst)
                                .collect(Collectors.toList())
                        )
                        .subscribe(tableController.createObserver("onLiveUpdate"))
        );
    }

    @Override
    public void dispose() {
        super.dispose();
        if (_scheduler != null) {
            _scheduler = null;
        }
        // Lets any queued batch finish but accepts no new tasks.
        _executor.shutdown();

        if (_entityCache != null) {
            _entityCache = null;
        }
    }
}
