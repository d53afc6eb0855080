/*
 * Drives the view of one yard block, opened with the block key in the parent command's "source"
 * list. viewComposed builds the block view model and fixes the view size to the model's preferred
 * pixels. realized watches the live inventory for removals and puts and keeps only those in this
 * block and time frame. Each kept change becomes a JSON-RPC message for the client, and the full
 * block data is sent once at the end. Inbound client messages either show a context menu or open
 * yard sections. Changing the time frame after realize re-sends every positionable for the new
 * frame.
 */
package com.talbero.ngpc.presentation.controller;

import com.google.common.collect.ImmutableList;
import com.talbero.framework.portal.AttributeUtils;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.graphic.IGraphicWsView;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.zk.controller.ZkWebSocketController;
import com.talbero.framework.zk.view.ZkScriptWrapper;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.ngpc.presentation.view.YardBlockViewModel;
import com.talbero.yard.cache.LivePositionable;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.portal.IYardInvBizFacade;
import com.talbero.yard.portal.store.IStoreBin;
import com.talbero.yard.portal.yardbinstore.response.YardSlot;
import com.talbero.yard.portal.yardbinstore.response.YardStoreBlock;
import com.talbero.yard.presentation.YardPresentationUtils;
import com.talbero.yard.presentation.view.model.PositionableViewModel;
import com.talbero.yard.zk.server.application.controller.MapReferencePoints;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

import rx.functions.Func1;

public class YardBlockViewController extends AbstractYardBinViewController {

    /**
     * Starts at CURRENT; setTimeFrame changes it, and the stream filters read it on each event.
     */
    private TimeFrame _timeFrame = TimeFrame.CURRENT;
    private YardBlockViewModel _yardBlockViewModel;
    private YardStoreBlock _yardStoreBlock;
    /**
     * Handed to createStackBlock and kept for the controller's whole life.
     */
    private final Map<Long, MapReferencePoints> _cacheRefPoints = new HashMap<>();

    //Logging
    private static final Logger LOGGER = Logger.getLogger(YardBlockViewController.class);

    @Override
    public void viewComposed() {
        super.viewComposed();
        // The superclass leaves both facades unset, so this subclass fetches them.
        _yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
        _yardInvBizFacade = (IYardInvBizFacade) PortalApplicationContext.getBean("yardInvBizFacade");
        VariformUiCommand visitedByCommand = (VariformUiCommand) getExposedAttributes().get("parent");
        // The first element of the parent's source list is taken as the block key, matching
        // openYardBlock; an empty list throws here.
        Long blockGkey = ((List<Long>) visitedByCommand.getAttribute("source")).get(0);

        // super.viewComposed must run first, because it sets _yardStore.
        _yardStoreBlock = (YardStoreBlock) _yardStore.getBlocks().get(blockGkey);
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        _yardBlockViewModel = YardBlockViewModel.createStackBlock(_yardStore, _requestContext.getUserContext(), blockGkey, _cacheRefPoints, mc);
        // Size the view to the block instead of flexing it
        ((ZkScriptWrapper) ((ZkWebSocketController) getView()).getView()).setVflex(null);
        ((ZkScriptWrapper) ((ZkWebSocketController) getView()).getView()).setHflex(null);
        ((IGraphicWsView) getView()).setWidth(_yardBlockViewModel.getPreferredWidth() + "px");
        ((IGraphicWsView) getView()).setHeight(_yardBlockViewModel.getPreferredHeight() + "px");
    }

    @Override
    public void realized() {
        super.realized();
        addSubscription(_yardInventory.getLivePositionableSpatialRemovalObservable()
                .filter(new Func1<LivePositionable, Boolean>() {
                    @Override
                    public Boolean call(LivePositionable inLivePositionable) {
                        YardSlot yardSlot = inLivePositionable.getYardSlot(_yardStore);
                        // Keeps a positionable only when its slot is this block or has the block
                        // among its ancestor bins; a null slot is dropped.
                        return yardSlot != null && (yardSlot.equals(getStoreBin()) || yardSlot.getAncestorBins().contains(getStoreBin()));
                    }
                })
                .filter(new Func1<LivePositionable, Boolean>() {
                    @Override
                    public Boolean call(LivePositionable inT) {
                        // The time frame is read per event, so a later setTimeFrame applies to
                        // every following event.
                        return inT.getTimeFrames().contains(getTimeFrame());
                    }
                })
                .map(new Func1<IPositionable, String>() {
                    @Override
                    public String call(IPositionable inPositionable) {
                        PositionableViewModel pView = PositionableViewModel.fromPositionable(inPositionable, getFormattingProvider(), _yardStore);
                        // Each removal is sent alone as a one-element list.
                        return createJsonRpcMessage(OutboundMessageType.REMOVE_YARD_BLOCK_VIEW_POSITIONABLES.toString(), ImmutableList.of(pView));
                    }
                })
                .subscribe(getObserver()));

        addSubscription(_yardInventory.getLivePositionableSpatialPutObservable()
                .filter(new Func1<LivePositionable, Boolean>() {
                    @Override
                    public Boolean call(LivePositionable inLivePositionable) {
                        YardSlot yardSlot = inLivePositionable.getYardSlot(_yardStore);
                        // Applies the same block test as the removal stream, so puts outside this
                        // block are ignored.
                        return yardSlot != null && (yardSlot.equals(getStoreBin()) || yardSlot.getAncestorBins().contains(getStoreBin()));
                    }
                })
                .filter(new Func1<LivePositionable, Boolean>() {
                    @Override
                    public Boolean call(LivePositionable inT) {
                        return inT.getTimeFrames().contains(getTimeFrame());
                    }
                })
                .map(new Func1<IPositionable, String>() {
                    @Override
                    public String call(IPositionable inPositionable) {
                        PositionableViewModel pView = PositionableViewModel.fromPositionable(inPositionable, getFormattingProvider(), _yardStore);
                        return createJsonRpcMessage(OutboundMessageType.UPDATE_YARD_BLOCK_VIEW_POSITIONABLES.toString(), ImmutableList.of(pView));
                    }
                })
                .subscribe(getObserver()));

        // Sent after both subscriptions exist, so the client gets the full block first and then
        // live changes.
        sendBlockViewData(OutboundMessageType.INIT_YARD_BLOCK.toString());
    }

    @SuppressWarnings("unchecked")
    protected BiConsumer<String, Object> getInboundMessageHandler() {
        // The handler is built once and reused for every inbound message.
        if (_messageHandler == null) {
            _messageHandler = (inInBoundMessageType, inPayload) -> {
                if (inPayload == null) {
                    LOGGER.error(String.format(S_REQUIRED_PAYLOAD_PARAMETER_IS_NULL, inInBoundMessageType));
                    return;
                }

                // The payload is read as a list of keys, and the same list is passed to
                // showContextMenu twice.
                List<Serializable> selectedSectionGkeys = (List) inPayload;
                if (inInBoundMessageType.equals(InboundMessageType.SHOW_CONTEXT_MENU.toString())) {
                    showContextMenu((List<Serializable>) inPayload, selectedSectionGkeys);
                }
                else if (inInBoundMessageType.equals(InboundMessageType.OPEN_YARD_SECTION.toString())) {
                    YardPresentationUtils.openMultipleYardSections(selectedSectionGkeys, getTimeFrame());
                }
            };
        }

        return _messageHandler;
    }

    private void showContextMenu(List<Serializable> inPayload, List<Serializable> inSelectedSectionGkeys) {
        Map<String, List<Serializable>> contextMenuData = new HashMap<>();
        Map<String, Object> attributes = new HashMap<>();
        // The first payload element is the block key and the rest are section keys. For example,
        // [7, 11, 12] gives AbstractBin [7] and PosSection [11, 12]. For [7] alone, the sublist is
        // empty and no PosSection entry is made.
        Long blockGkey = AttributeUtils.getAttributeAsLong(inPayload.get(0), null);
        contextMenuData.computeIfAbsent("AbstractBin", k -> new ArrayList<>())
                .add(blockGkey);
        inSelectedSectionGkeys.subList(1, inSelectedSectionGkeys.size())
                .forEach(inGkey -> contextMenuData.computeIfAbsent("PosSection", k -> new ArrayList<>())
                        .add(AttributeUtils.getAttributeAsLong(inGkey, null)));
        // The menu gets the time frame and block key as attributes next to the selected keys.
        attributes.put("timeframe", getTimeFrame());
        attributes.put("blockGkey", blockGkey);
        ((IGraphicWsView) getView()).showContextMenu(contextMenuData, attributes);
    }

    // Getters and Setters

    @Override
    public IStoreBin getStoreBin() {
        return _yardStoreBlock;
    }

    @Override
    public TimeFrame getTimeFrame() {
        return _timeFrame;
    }

    public void setTimeFrame(@NotNull TimeFrame inTimeFrame) {
        _timeFrame = inTimeFrame;
        // Before realize nothing is sent; realized then sends the initial data with the new frame.
        if (isRealized()) {
            sendBlockViewData(OutboundMessageType.SET_YARD_BLOCK_VIEW_POSITIONABLES.toString());
        }
    }

    protected void sendBlockViewData(String inMessage) {
        // Rebuilds the view model with positionables drawn from the live inventory for the current
        // time frame, replacing the previous model before it is sent.
        _yardBlockViewModel = YardBlockViewModel.copyWithNewPositionables(_yardBlockViewModel, _yardInventory, _timeFrame, _yardStore, getFormattingProvider());
        sendData(inMessage, _yardBlockViewModel);
    }

    public enum InboundMessageType {
        SHOW_CONTEXT_MENU,
        OPEN_YARD_BLOCK,
        OPEN_YARD_SECTION
    }

    public enum OutboundMessageType {
        INIT_YARD_BLOCK,
        SET_YARD_BLOCK_VIEW_POSITIONABLES,
        UPDATE_YARD_BLOCK_VIEW_POSITIONABLES,
        REMOVE_YARD_BLOCK_VIEW_POSITIONABLES
    }

    @Override
    public void dispose() {
        // Drops the block and its view model after the superclass has ended the subscriptions.
        super.dispose();
        if (_yardStoreBlock != null) {
            _yardStoreBlock = null;
        }
        if (_yardBlockViewModel != null) {
            _yardBlockViewModel = null;
        }
    }

}
