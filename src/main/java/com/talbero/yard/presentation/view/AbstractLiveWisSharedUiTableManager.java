package com.talbero.yard.presentation.view;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.presentation.IPresentationHelper;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.ui.table.ILiveTableController;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.framework.presentation.view.ILiveSharedUiTableManager;
import com.talbero.framework.query.common.api.SortSequence;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.MessageCollectorWrapperException;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorSupplier;
import com.talbero.inventory.MovesField;
import com.talbero.yard.cache.LivePositionable;
import com.talbero.yard.portal.ILivePositionableCache;
import com.talbero.yard.portal.moves.ICacheBasedWorkFinder;
import com.talbero.yard.presentation.YardPresentationUtils;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Model for viewing overall entity that contain WIs that do work at the active yard
 */
public abstract class AbstractLiveWisSharedUiTableManager extends DefaultSharedUiTableManager implements ILiveSharedUiTableManager {
    /**
     * Shared by every model build; each call to createCustomModel takes a fresh collector from it
     * so errors from one load never leak into the next.
     */
    private final Supplier<MessageCollector> _messageCollectorSupplier;
    /**
     * Rebuilt on every createCustomModel call and read by the live-update filters, so
     * subscribeToLiveUpdates depends on a model having been created first; before that it is null.
     */
    private DomainQuery _domainQuery;
    private ICacheBasedWorkFinder _cacheBasedWorkFinder;
    private UserContext _userContext;
    private static final Logger LOGGER = Logger.getLogger(AbstractLiveWisSharedUiTableManager.class);

    /**
     * Default constructor; sets up defaults
     */
    public AbstractLiveWisSharedUiTableManager() {
        // The no-argument path looks the finder up by bean name, while the other constructor takes
        // it injected.
        _cacheBasedWorkFinder = (ICacheBasedWorkFinder) PortalApplicationContext.getBean("cacheBasedWorkFinder");
        _messageCollectorSupplier = new MessageCollectorSupplier();
        _userContext = getRequestContext().getUserContext();
    }

    /**
     * A constructor taking the work finder and message collector supplier explicitly
     */
    public AbstractLiveWisSharedUiTableManager(RequestContext inRequestContext, IPresentationHelper inPresentationHelper, @NotNull ICacheBasedWorkFinder inCacheBasedWorkFinder, @NotNull Supplier<MessageCollector> inMessageCollectorSupplier) {
        super(inRequestContext, inPresentationHelper);
        _cacheBasedWorkFinder = inCacheBasedWorkFinder;
        _messageCollectorSupplier = inMessageCollectorSupplier;
        _userContext = getRequestContext().getUserContext();
    }

    /**
     * Pulls back the data that satisfies the query and returns ValueHolders containing that data for display to the user
     */
    @Nullable
    @Override
    public List<? extends ValueHolder> createCustomModel(@Nullable Map inArgs) throws BizViolation {
        // The query is replaced before the orderings are set, so a later model build and any
        // subscription made afterwards filter with this newest query.
        _domainQuery = createLiveUpdatingTableQuery();
        setOrderings();
        MessageCollector messageCollector = _messageCollectorSupplier.get();

        List<ValueHolder> posValueHolders = getCacheBasedWorkFinder().findValuesByDomainQuery(_userContext,messageCollector,_domainQuery);

        // Any error collected by the finder aborts the load as an exception instead of showing a
        // partial list.
        if (messageCollector.hasError()) {
            throw new MessageCollectorWrapperException(messageCollector);
        }
        return posValueHolders;
    }

    /**
     * Creates the domain query for the work instruction type
     */
    @NotNull
    abstract protected DomainQuery createLiveUpdatingTableQuery();

    /**
     * Sorts the table by work queue order, then by work instruction sequence
     */
    protected void setOrderings() {
        // Rows sort by work queue order first; work instruction sequence only breaks ties within
        // the same queue order.
        SortSequence sortOrder = new SortSequence(Ordering.asc(MovesField.WQ_ORDER));
        sortOrder.append(Ordering.asc(MovesField.WI_SEQUENCE));
        setOrderings(sortOrder);
    }

    /**
     * Moves the removed rows from the table, adds the new rows to the table, and moves the newly-changed rows become part
     * of this filtered list.
     */
    @Override
    public void subscribeToLiveUpdates() {
        // The yard key comes from the current presentation request context, not from the context
        // captured at construction.
        Serializable yardKey = ContextHelper.getYardKey(PresentationContextUtils.getRequestContext());
        Optional<ILivePositionableCache> livePositionableCacheOpt = YardPresentationUtils.getYardInventory(yardKey);
        // With no live cache for this yard the table still works but never receives live changes;
        // the method only logs and returns.
        if (!livePositionableCacheOpt.isPresent()) {
            LOGGER.error("Could not create an instance of map[gkey="+yardKey+"]. This is an error if setting FrameworkConfig.ENABLE_LIVE_DATA_CACHING is enabled");
            return;
        }
        final ILivePositionableCache livePositionableCache = livePositionableCacheOpt.get();
        // The cast assumes the table controller supports live subscriptions; any other controller
        // type throws ClassCastException here.
        ILiveTableController controller = (ILiveTableController) getTableController();

        /**
         * Two types of removals of rows from the table; those that used to be in the table and are now gone, and those
         * that used to be in the table, but now belong in a different table
         */
        //These are rows that have been removed from the live cache
        controller.addSubscription(
                livePositionableCache.getEntityRemovalObservable().filter(o -> AbstractLiveWisSharedUiTableManager.isValidPositionableType((LivePositionable)o)).map(o -> ((LivePositionable)o).getValueObject()).filter(_domainQuery::isSatisfiedBy).map(
                        Collections::singletonList
                ).subscribe(
                        controller.createObserver("onLiveDelete")));
        //These are rows that have been updated, and will belong in a different tab than this table.
        controller.addSubscription(
                livePositionableCache.getEntityUpdateObservable()
                        .filter(tupleOfPositionables -> tupleOfPositionables.getFirst().isWorkInstruction())
                        .filter(tupleOfPositionables -> _domainQuery.isSatisfiedBy(tupleOfPositionables.getSecond().getValueObject()) && !_domainQuery.isSatisfiedBy(tupleOfPositionables.getFirst().getValueObject()))
                        .map(Tuple::getSecond)
                        .map(LivePositionable::getValueObject)
                        .map(Collections::singletonList)
                        .subscribe(controller.createObserver("onLiveDelete"))
        );

        /**
         * Two kinds of row additions: additions to the live cache, and updated rows come from a different tab
         */
        //These are rows that have been added to the live cache
        controller.addSubscription(
                livePositionableCache.getEntityCreationObservable()
                        .filter(o -> AbstractLiveWisSharedUiTableManager.isValidPositionableType((LivePositionable)o))
                        .map(LivePositionable::getValueObject)
                        .filter(_domainQuery::isSatisfiedBy)
                        .map(Collections::singletonList)
                        .subscribe(controller.createObserver("onLiveAdd"))
        );

        //These are rows that have been updated and now belong on this table after belonging to a different one
        controller.addSubscription(
                livePositionableCache.getEntityUpdateObservable()
                        .filter(tupleOfPositionables -> tupleOfPositionables.getFirst().isWorkInstruction())
                        .filter(tupleOfPositionables -> !_domainQuery.isSatisfiedBy(tupleOfPositionables.getSecond().getValueObject()) && _domainQuery.isSatisfiedBy(tupleOfPositionables.getFirst().getValueObject()))
                        .map(Tuple::getFirst)
                        .map(LivePositionable::getValueObject)
                        .map(Collections::singletonList)
                        .subscribe(controller.createObserver("onLiveAdd"))
        );

        //These are rows that have been updated and still belong on this table
        controller.addSubscription(
                livePositionableCache.getEntityUpdateObservable()
                        .filter(tupleOfPositionables -> tupleOfPositionables.getFirst().isWorkInstruction())
                        .filter(tupleOfPositionables -> _domainQuery.isSatisfiedBy(tupleOfPositionables.getSecond().getValueObject()) && _domainQuery.isSatisfiedBy(tupleOfPositionables.getFirst().getValueObject()))
                        .map(Tuple::getFirst)
                        .map(LivePositionable::getValueObject)
                        .map(Collections::singletonList)
                        .subscribe(controller.createObserver("onLiveUpdate"))
        );
    }

    /**
     * Only work instructions are shown in these tables; all removal and creation events are
     * filtered through this check.
     */
    protected static final boolean isValidPositionableType(LivePositionable inLivePositionable) {
        return inLivePositionable.isWorkInstruction();
    }

    protected Supplier<MessageCollector> getMessageCollectorSupplier() {
        return _messageCollectorSupplier;
    }
    protected DomainQuery getDomainQuery() {
        return _domainQuery;
    }
    protected UserContext getUserContext() {
        return _userContext;
    }
    public ICacheBasedWorkFinder getCacheBasedWorkFinder() {
        return _cacheBasedWorkFinder;
    }
}
