/*
 * Runs a graphic websocket view of yard bins: it looks up the yard store, the live inventory of
 * positionables, the selection models shared across the session and a formatting provider.
 * viewComposed must run before realized, because realized reads the cache provider and yard key
 * that viewComposed sets. addSubscription works only after realized has created the subscription
 * set. Subclasses supply the bin and time frame and change the shared selections through the
 * publish methods, each of which also notifies the view. dispose ends every registered
 * subscription and drops the yard references.
 */
package com.talbero.ngpc.presentation.controller;

import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talbero.carina.rest.constant.CarinaFieldNamingStrategy;
import com.talbero.framework.metafields.IMetafieldDictionary;
import com.talbero.framework.metafields.Measured;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.command.DestinationEnum;
import com.talbero.framework.presentation.context.IRichUiRequestContext;
import com.talbero.framework.presentation.graphic.AbstractGraphicWsController;
import com.talbero.framework.presentation.graphic.IGraphicWsView;
import com.talbero.framework.presentation.ui.json.CompressibleModelSerializer;
import com.talbero.framework.zk.view.map.ZPolygon;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.presentation.PositionableSelectionModel;
import com.talbero.inventory.presentation.SlotSelectionModel;
import com.talbero.ngpc.presentation.command.OpenYardBlockInWindowCommand;
import com.talbero.ngpc.presentation.view.FormattingProvider;
import com.talbero.ngpc.presentation.view.SlotViewModel;
import com.talbero.ngpc.presentation.view.ZPolygonAdapter;
import com.talbero.yard.portal.ILivePositionableCache;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.portal.IYardInvBizFacade;
import com.talbero.yard.portal.cache.IYardCacheProvider;
import com.talbero.yard.portal.store.IStoreBin;
import com.talbero.yard.portal.yardbinstore.response.IYardStore;
import com.talbero.yard.presentation.YardPresentationUtils;
import com.talbero.yard.presentation.view.model.PositionableViewModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;
import rx.subscriptions.Subscriptions;

public abstract class AbstractYardBinViewController extends AbstractGraphicWsController {

    protected IYardCacheProvider _yardCacheProvider;
    protected IYardStore _yardStore;
    protected Long _yardKey;
    /**
     * Format for the log message when an inbound payload is missing; %s takes the inbound message
     * type.
     */
    public static final String S_REQUIRED_PAYLOAD_PARAMETER_IS_NULL = "%s: required payload parameter is null";
    protected Measured _measuredWeight;
    private FormattingProvider _formattingProvider;
    protected PositionableSelectionModel _positionableSelectionModel;
    protected SlotSelectionModel _slotSelectionModel;
    protected IYardBizFacade _yardBizFacade;
    protected IYardInvBizFacade _yardInvBizFacade;
    protected ILivePositionableCache _yardInventory;
    /**
     * Created in realized, so addSubscription before realized has no set to add to.
     */
    private CompositeSubscription _subscriptions;

    @Override
    public void viewComposed() {
        super.viewComposed();
        // Must come before getYardStore below, which is called on this provider.
        _yardCacheProvider = (IYardCacheProvider) PortalApplicationContext.getBean("yardCacheProvider");
        _yardKey = YardPresentationUtils.getCurrentYardKey();
        // Fails fast with a NullPointerException when no current yard is resolved, before the
        // store lookup uses the key.
        Preconditions.checkNotNull(_yardKey, "Can't have null Yard-Gkey in: " + AbstractYardBinViewController.class.getName());
        _yardStore = _yardCacheProvider.getYardStore(_yardKey);
    }

    @Override
    public void realized() {
        super.realized();
        // Starts an empty composite on each realize, so subscriptions added afterwards are ended
        // together in dispose.
        _subscriptions = Subscriptions.from();

        Optional<ILivePositionableCache> yardInventory = _yardCacheProvider.getLivePositionableCache(_yardKey, true);
        // An empty Optional leaves the field null; the assert below checks this only when
        // assertions are enabled.
        _yardInventory = yardInventory.isPresent() ? yardInventory.get() : null;
        assert (_yardInventory != null);
        // These selection models are session-local beans, so other views in the same session read
        // and change the same selection.
        _positionableSelectionModel = (PositionableSelectionModel) ((IRichUiRequestContext) _requestContext).getSessionLocalBean("positionableSelectionModel");
        _slotSelectionModel = (SlotSelectionModel) ((IRichUiRequestContext) _requestContext).getSessionLocalBean("slotSelectionModel");
        IMetafieldDictionary metafieldDictionary = _requestContext.getIMetafieldDictionary();
        Locale locale = _requestContext.getLocale();
        // Guards the getSession calls below against a missing servlet request.
        Preconditions.checkNotNull(_requestContext.getHttpServletRequest(), "Can't have null session in: " + AbstractYardBinViewController.class.getName());
        String formattingProviderClassName = FormattingProvider.class.getName();
        // The provider is cached in the HTTP session under its class name. The first realize in a
        // session builds it from that request's locale and dictionary, and later views in the
        // session reuse that instance.
        Object formattingProviderAttr = _requestContext.getHttpServletRequest().getSession().getAttribute(formattingProviderClassName);
        if (formattingProviderAttr != null) {
            _formattingProvider = (FormattingProvider) formattingProviderAttr;
        }
        else {
            FormattingProvider formattingProvider = new FormattingProvider(locale, metafieldDictionary);
            _requestContext.getHttpServletRequest().getSession().setAttribute(formattingProviderClassName, formattingProvider);
            _formattingProvider = formattingProvider;
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        // Stays null when realized never ran, so there is nothing to unsubscribe.
        if (_subscriptions != null) {
            _subscriptions.unsubscribe();
        }
        // The cleared references let the disposed controller release yard data; the shared
        // selection models keep their contents.
        if (_yardInventory != null) {
            _yardInventory = null;
        }
        if (_yardStore != null) {
            _yardStore = null;
        }
        if (_positionableSelectionModel != null) {
            _positionableSelectionModel = null;
        }
    }

    protected Collection<Long> getSelectedUfvGkeys() {
        return _positionableSelectionModel.getUfvSelection();
    }

    protected Collection<String> getSelectedSlots() {
        return _slotSelectionModel.get();
    }

    /**
     * Passes the key as a one-element Long list under "source", the shape YardBlockViewController
     * reads back with get(0); for example 42 becomes [42L].
     */
    public void openYardBlock(@NotNull Integer inBlockGkey) {
        OpenYardBlockInWindowCommand blockCommand = new OpenYardBlockInWindowCommand();
        List<Long> sourceList = new ArrayList<>();
        sourceList.add(Long.valueOf(inBlockGkey));
        blockCommand.setAttribute("source", sourceList);
        blockCommand.setDestination(DestinationEnum.OVERLAPPED);
        blockCommand.execute();
    }

    protected void publishSelectSlots(@NotNull List<String> inSlots) {
        // Merges the slots into the existing selection; publishSetSelectedSlots below replaces it
        // instead.
        _slotSelectionModel.addAll(inSlots);
        ((IGraphicWsView) getView()).notifySharedModelChange(_slotSelectionModel.getEventType());
    }

    protected void publishSetSelectedSlots(@NotNull List<String> inSlots) {
        _slotSelectionModel.replaceAll(inSlots);
        ((IGraphicWsView) getView()).notifySharedModelChange(_slotSelectionModel.getEventType());
    }

    protected void publishSelectPositionableGKeys(@NotNull List<Long> inUfvGKeys, @NotNull List<Long> inWiGKeys) {
        // Work-instance keys are looked up from the live inventory for the given units, so
        // realized must have set _yardInventory.
        _positionableSelectionModel.addUfvKeysToSelection(inUfvGKeys);
        _positionableSelectionModel.addWiKeysToSelection(_yardInventory.findWiGkeysForUfvGkeys(inUfvGKeys));
        ((IGraphicWsView) getView()).notifySharedModelChange(_positionableSelectionModel.getEventType());
    }

    protected void publishSetSelectedPositionableGkeys(@NotNull List<Long> inUfvGKeys, @NotNull List<Long> inWiGKeys) {
        // The first call sets the unit selection and empties the other two sets. The second
        // supplies the work-instance keys found for those units, with null in the other two
        // positions.
        _positionableSelectionModel.replaceAllPositionables(inUfvGKeys, Collections.emptySet(), Collections.emptySet());
        _positionableSelectionModel.replaceAllPositionables(null, _yardInventory.findWiGkeysForUfvGkeys(inUfvGKeys), null);
        ((IGraphicWsView) getView()).notifySharedModelChange(_positionableSelectionModel.getEventType());
    }

    /**
     * Subscriptions added here are ended in dispose.
     */
    protected void addSubscription(Subscription inSubscription) {
        _subscriptions.add(inSubscription);
    }

    protected abstract IStoreBin getStoreBin();

    protected abstract TimeFrame getTimeFrame();

    protected Gson getGson() {
        // Built on first use and reused. The adapters give polygons and the positionable and slot
        // view models their own JSON form, and field names follow the underscore naming strategy.
        if (_gson == null) {
            _gson = new GsonBuilder()
                    .registerTypeAdapter(ZPolygon.class, new ZPolygonAdapter())
                    .registerTypeAdapter(PositionableViewModel.class, new CompressibleModelSerializer())
                    .registerTypeAdapter(SlotViewModel.class, new CompressibleModelSerializer())
                    .setFieldNamingStrategy(CarinaFieldNamingStrategy.UNDERSCORE_FIELD_NAMING_STRATEGY)
                    .create();
        }

        return _gson;
    }

    protected FormattingProvider getFormattingProvider() {
        return _formattingProvider;
    }
}
