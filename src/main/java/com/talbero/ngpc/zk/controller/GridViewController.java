/*
 * Provides the shared base for ZK websocket views that show yard grid data and keep unit and slot
 * selection in step across views. doAfterCompose resolves the current yard's store. realized then
 * fetches the live positionable cache and the session-local selection models, joins an
 * application-scoped event queue and obtains a formatting provider shared per session. The publish
 * methods change a selection model and broadcast an event on that queue, and each subscribed
 * controller answers by scheduling updateSelection on its own desktop. dispose undoes the Rx
 * subscriptions and the queue listener, and addSubscription needs realized to have run first.
 */
package com.talbero.ngpc.zk.controller;

import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talbero.carina.rest.constant.CarinaFieldNamingStrategy;
import com.talbero.framework.metafields.IMetafieldDictionary;
import com.talbero.framework.metafields.Measured;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.command.DestinationEnum;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.context.IRichUiRequestContext;
import com.talbero.framework.presentation.ui.json.CompressibleModelSerializer;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.zk.controller.ZkWebSocketController;
import com.talbero.framework.zk.view.ZkScriptWrapper;
import com.talbero.framework.zk.view.map.ZPolygon;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.presentation.PositionableSelectionModel;
import com.talbero.inventory.presentation.SlotSelectionModel;
import com.talbero.ngpc.presentation.view.FormattingProvider;
import com.talbero.ngpc.presentation.view.SlotViewModel;
import com.talbero.ngpc.presentation.view.ZPolygonAdapter;
import com.talbero.ngpc.zk.command.OpenYardBlockInWindowCommand;
import com.talbero.yard.portal.ILivePositionableCache;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.portal.IYardInvBizFacade;
import com.talbero.yard.portal.cache.IYardCacheProvider;
import com.talbero.yard.portal.store.IStoreBin;
import com.talbero.yard.portal.yardbinstore.response.IYardStore;
import com.talbero.yard.presentation.YardPresentationUtils;
import com.talbero.yard.zk.view.PositionableViewModel;

import java.io.Serializable;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.cache.event.CacheEntryEvent;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.Session;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.EventQueue;
import org.zkoss.zk.ui.event.EventQueues;

import rx.Scheduler;
import rx.Subscription;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;
import rx.subscriptions.Subscriptions;

/**
 * Concrete subclasses supply the store bin and time frame that scope their data, and the data and
 * selection callbacks.
 */
public abstract class GridViewController<K, V> extends ZkWebSocketController {
    /**
     * Subclasses fill the %s with the inbound message type when a handler receives a null payload.
     */
    public static final String S_REQUIRED_PAYLOAD_PARAMETER_IS_NULL = "%s: required payload parameter is null";
    final private Scheduler _uiScheduler = Schedulers.io();

    protected IYardCacheProvider _yardCacheProvider;
    protected IYardStore _yardStore;
    private Gson _gson;
    protected PositionableSelectionModel _positionableSelectionModel;
    protected SlotSelectionModel _slotSelectionModel;
    protected Session _session;
    private EventQueue<Event> _sharedModelQueue;
    private RoundingMode _defaultDecimalRoundingMode;
    protected Execution _zkExecution;
    protected IYardBizFacade _yardBizFacade;
    protected IYardInvBizFacade _yardInvBizFacade;
    protected ILivePositionableCache _yardInventory;
    protected Measured _measuredWeight;
    private FormattingProvider _formattingProvider;

    /**
     * Kept so that dispose can remove this exact listener instance from the shared queue.
     */
    private EventListener<Event> _listener;
    /**
     * Created only in realized, so it stays null for a controller that is disposed before being
     * realized.
     */
    private CompositeSubscription _subscriptions;

    private final BlockingQueue<CacheEntryEvent<? extends K, ? extends V>> _updateNotifications =
            new LinkedBlockingQueue<>(1);

    private static final Logger LOGGER = Logger.getLogger(GridViewController.class);

    /**
     * Builds the context menu input keyed by entity name: AbstractBin gets the parent command's
     * source gkeys, and the optional slotId, ufvGkey and wiGkey from the payload each become a
     * one-element list. For example, {slotId:"A01", ufvGkey:42} gives YardSlot ["A01"] and
     * UnitFacilityVisit [42L]. Payload gkeys must arrive as Integer values, because the casts
     * below expect that type and widen them to Long.
     */
    protected void showContextMenu(Map<String, Object> inPayload) {
        Map<String, List<Serializable>> contextMenuData = new HashMap<>();
        Map<String, Object> attributes = new HashMap<>();

        // Without a parent command in the initial attributes there are no bin gkeys, and the
        // method throws a BizFailure.
        VariformUiCommand parentCommand = (VariformUiCommand) getInitialAttributes().get("parent");

        if (parentCommand != null) {
            List<Serializable> binGkeys = parentCommand.getSource();
            contextMenuData.put("AbstractBin", binGkeys);

            String slotId = (String)inPayload.get("slotId");
            if (slotId != null) {
                contextMenuData.put("YardSlot", Collections.singletonList(slotId));
            }

            Integer ufvGkey = (Integer)inPayload.get("ufvGkey");
            if (ufvGkey != null) {
                contextMenuData.put("UnitFacilityVisit", Collections.singletonList(ufvGkey.longValue()));
            }

            Integer wiGkey = (Integer)inPayload.get("wiGkey");
            if (wiGkey != null) {
                contextMenuData.put("WorkInstruction", Collections.singletonList(wiGkey.longValue()));
            }

            // The subclass's current time frame travels with the menu under the timeframe
            // attribute.
            attributes.put("timeframe", getTimeFrame());

            // Hands off to the overload that takes the entity map and the attribute map.
            showContextMenu(contextMenuData, attributes);
        } else {
            throw BizFailure.create("Parent command is null");
        }
    }

    /**
     * Runs before realized and resolves the yard store that the later steps read. If there is no
     * current yard key, checkNotNull throws a NullPointerException.
     */
    @Override
    public void doAfterCompose(ZkScriptWrapper inView) throws Exception {
        super.doAfterCompose(inView);

        _yardCacheProvider = (IYardCacheProvider) PortalApplicationContext.getBean("yardCacheProvider");
        Long yardKey = YardPresentationUtils.getCurrentYardKey();
        Preconditions.checkNotNull(yardKey, "Can't have null Yard-Gkey in: " + GridViewController.class.getName());
        _yardStore = _yardCacheProvider.getYardStore(yardKey);
    }

    @Override
    public void realized() {
        super.realized();
        // With no arguments this gives an empty composite. It must exist before subclasses call
        // addSubscription, which they do after super.realized().
        _subscriptions = Subscriptions.from();

        Serializable currentYardKey = YardPresentationUtils.getCurrentYardKey();

        Optional<ILivePositionableCache> yardInventory = _yardCacheProvider.getLivePositionableCache(currentYardKey, true);
        // An empty Optional leaves the cache field null.
        _yardInventory = yardInventory.isPresent() ? yardInventory.get() : null;
        assert (_yardInventory != null);
        _positionableSelectionModel = (PositionableSelectionModel) ((IRichUiRequestContext) _requestContext)
                .getSessionLocalBean("positionableSelectionModel");

        _slotSelectionModel = (SlotSelectionModel) ((IRichUiRequestContext) _requestContext)
                .getSessionLocalBean("slotSelectionModel");

        IMetafieldDictionary metafieldDictionary = _requestContext.getIMetafieldDictionary();
        Locale locale = _requestContext.getLocale();

        // The APPLICATION scope shares one queue across every desktop and session of the
        // application, and the true flag creates the queue if it is absent.
        _sharedModelQueue = EventQueues.lookup("selectionQueueName", EventQueues.APPLICATION, true);

        // Holding the session lock makes the check-then-set of the session's formatting provider
        // atomic across desktops in the same session.
        synchronized (_zkSession) {
            // Events can arrive from other desktops, so the callback is scheduled onto this
            // controller's own desktop before updateSelection touches its components. This relies
            // on _zkExecution, which subclasses set in doAfterCompose.
            _listener = inEvent -> Executions.schedule(_zkExecution.getDesktop(), inEventListener -> {
                GridViewController.this.updateSelection();
            }, inEvent);

            // The true flag registers the listener as asynchronous, so it does not run on the
            // publisher's thread.
            _sharedModelQueue.subscribe(_listener, true);

            // The first controller in a session creates the provider with its own locale and
            // dictionary, and later controllers reuse that same instance.
            String formattingProviderClassName =  FormattingProvider.class.getName();
            Object formattingProviderAttr = _zkSession.getAttribute(formattingProviderClassName);
            if (formattingProviderAttr != null) {
                _formattingProvider = (FormattingProvider)formattingProviderAttr;
            } else {
                FormattingProvider formattingProvider = new FormattingProvider(locale, metafieldDictionary);
                _zkSession.setAttribute(formattingProviderClassName, formattingProvider);
                _formattingProvider = formattingProvider;
            }
        }
    }

    @Override
    public void dispose() {
        // dispose can run for a controller that was never realized, so both fields are checked for
        // null first.
        if (_subscriptions != null)
            _subscriptions.unsubscribe();

        if (_listener != null)
        {
            // Without this the application-scoped queue would keep holding the listener and keep
            // scheduling work for this desktop.
            _sharedModelQueue.unsubscribe(_listener);
            _listener = null;
        }
        super.dispose();
    }

    protected Collection<Long> getSelectedUfvGkeys() {
        return _positionableSelectionModel.getUfvSelection();
    }

    protected Collection<String> getSelectedSlots() {
        return _slotSelectionModel.get();
    }

    /**
     * Wraps the gkey as a Long in a one-element source list and opens the block as an overlapped
     * window.
     */
    public void openYardBlock(final @NotNull Integer inBlockGkey) {
        final OpenYardBlockInWindowCommand blockCommand = new OpenYardBlockInWindowCommand();
        final List<Long> sourceList = new ArrayList<>();
        sourceList.add(inBlockGkey.longValue());
        blockCommand.setAttribute("source", sourceList);
        blockCommand.setDestination(DestinationEnum.OVERLAPPED);
        blockCommand.execute();
    }

    /**
     * Adds to the slot selection rather than replacing it. The event has no target or data, so
     * listeners re-read the models.
     */
    public void publishSelectSlots(final @NotNull List<String> inSlots) {
        _slotSelectionModel.addAll(inSlots);
        _sharedModelQueue.publish(new Event(_slotSelectionModel.getEventType(), null, null));
    }

    public void publishSetSelectedSlots(@NotNull final List<String> inSlots) {
        _slotSelectionModel.replaceAll(inSlots);
        _sharedModelQueue.publish(new Event(_slotSelectionModel.getEventType(), null, null));
    }

    /**
     * The work instruction keys that are added are looked up from the given unit visit keys in the
     * live cache.
     */
    public void publishSelectPositionableGKeys(final @NotNull List<Long> inUfvGKeys, final @NotNull List<Long> inWiGKeys) {
        _positionableSelectionModel.addUfvKeysToSelection(inUfvGKeys);
        _positionableSelectionModel.addWiKeysToSelection(_yardInventory.findWiGkeysForUfvGkeys(inUfvGKeys));
        _sharedModelQueue.publish(new Event(_positionableSelectionModel.getEventType(), null, null));
    }

    public void publishSetSelectedPositionableGkeys(final @NotNull List<Long> inUfvGKeys, final @NotNull List<Long> inWiGKeys) {
        // The first call sets the unit visits and empties the other two sets, and the second then
        // supplies the work instruction keys found for those visits.
        _positionableSelectionModel.replaceAllPositionables(inUfvGKeys, Collections.emptySet(), Collections.emptySet());
        _positionableSelectionModel.replaceAllPositionables(null, _yardInventory.findWiGkeysForUfvGkeys(inUfvGKeys), null);
        _sharedModelQueue.publish(new Event(_positionableSelectionModel.getEventType(), null, null));
    }

    /**
     * Every subscription added here is undone in dispose. It needs realized to have run first.
     */
    protected void addSubscription(Subscription inSubscription) {
        _subscriptions.add(inSubscription);
    }

    protected abstract void updateData();
    protected abstract void updateSelection();
    protected abstract void sendSelectionData();
    abstract IStoreBin getStoreBin();
    abstract TimeFrame getTimeFrame();

    /**
     * Built lazily once per controller. It registers the polygon and compressible view-model
     * adapters and uses the underscore field naming.
     */
    protected Gson getGson() {
        if (_gson == null)
            _gson = new GsonBuilder()
                        .registerTypeAdapter(ZPolygon.class, new ZPolygonAdapter())
                        .registerTypeAdapter(PositionableViewModel.class, new CompressibleModelSerializer())
                        .registerTypeAdapter(SlotViewModel.class, new CompressibleModelSerializer())
                        .setFieldNamingStrategy(CarinaFieldNamingStrategy.UNDERSCORE_FIELD_NAMING_STRATEGY)
                        .create();
        return _gson;
    }

    protected FormattingProvider getFormattingProvider() {return _formattingProvider;}
}
