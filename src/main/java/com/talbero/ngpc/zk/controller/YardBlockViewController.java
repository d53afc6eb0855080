/*
 * Drives a websocket view of one yard block. doAfterCompose reads the block gkey from the parent
 * command, builds the block view model and sizes the view to its preferred pixel size. realized
 * subscribes to live positionable removals and puts, forwards those that fall in this block and
 * the current time frame as remove or update messages, and then sends the initial block data.
 * Inbound client messages are dispatched by type string to a context menu, to opening a block, or
 * to opening sections. Changing the time frame, or updateData, rebuilds the positionables and
 * resends the whole set.
 */
package com.talbero.ngpc.zk.controller;

import com.google.common.collect.ImmutableList;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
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
import com.talbero.yard.zk.view.PositionableViewModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.zkoss.zk.ui.Executions;

import rx.functions.Func1;

public class YardBlockViewController extends GridViewController<String, Set<IPositionable>> {
    /**
     * Incoming type strings are matched against these constants with toString.
     */
    public enum InboundMessageType {
        SHOW_CONTEXT_MENU,
        OPEN_YARD_BLOCK,
        OPEN_YARD_SECTION,
    }

    /**
     * INIT is sent once at realize and SET for each full resend. UPDATE and REMOVE each carry one
     * changed positionable.
     */
    public enum OutboundMessageType {
        INIT_YARD_BLOCK,
        SET_YARD_BLOCK_VIEW_POSITIONABLES,
        UPDATE_YARD_BLOCK_VIEW_POSITIONABLES,
        REMOVE_YARD_BLOCK_VIEW_POSITIONABLES,
    }

    private static final long BUFFER_TIMESPAN = 100;

    /**
     * The view starts on the current time frame until setTimeFrame changes it.
     */
    private TimeFrame _timeFrame = TimeFrame.CURRENT;
    private YardBlockViewModel _yardBlockViewModel;
    private YardStoreBlock _yardStoreBlock;

    private BiConsumer<String, Object> _messageHandler;

    private static final Logger LOGGER = Logger.getLogger(YardBlockViewController.class);

    public YardBlockViewController() {
        super();
    }

    @Override
    public void doAfterCompose(ZkScriptWrapper inView) throws Exception {
        super.doAfterCompose(inView);

        _yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
        _yardInvBizFacade = (IYardInvBizFacade) PortalApplicationContext.getBean("yardInvBizFacade");
        _zkExecution = Executions.getCurrent();

        // The parent's source list must hold the block gkey as a Long in its first element.
        final Long blockGkey = (Long) ((List)(((VariformUiCommand) getExposedAttributes().get("parent")).getAttribute("source"))).get(0);
        _yardStoreBlock = (YardStoreBlock) _yardStore.getBlocks().get(blockGkey);
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();


       _yardBlockViewModel = YardBlockViewModel.createStackBlock(
                _yardStore, _yardBizFacade, _requestContext.getUserContext(), blockGkey, mc);
        // Flex sizing is cleared so that the fixed pixel size from the view model takes effect.
        getView().setHflex(null);
        getView().setVflex(null);
        getView().setWidth(_yardBlockViewModel.getPreferredWidth() + "px");
        getView().setHeight(_yardBlockViewModel.getPreferredHeight() + "px");
    }

    @Override
    public void realized() {
        super.realized();

        // Both filters call getStoreBin and getTimeFrame for each event, so a later setTimeFrame
        // changes what passes without a resubscription.
        addSubscription(_yardInventory.getLivePositionableSpatialRemovalObservable()
                .filter(new Func1<LivePositionable, Boolean>() {
                    @Override
                    public Boolean call(LivePositionable inLivePositionable) {
                        // A positionable whose slot is unknown in this store is dropped. Otherwise
                        // it passes if its slot is the block itself or has the block among its
                        // ancestor bins.
                        YardSlot yardSlot = inLivePositionable.getYardSlot(_yardStore);
                        return (yardSlot != null
                                && (yardSlot.equals(getStoreBin()) || yardSlot.getAncestorBins().contains(getStoreBin()))
                        );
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
                        // Each event becomes its own message holding a one-element list.
                        PositionableViewModel pView = PositionableViewModel.fromPositionable(
                                inPositionable, getFormattingProvider(), _yardStore);
                        return createJsonRpcMessage(OutboundMessageType.REMOVE_YARD_BLOCK_VIEW_POSITIONABLES.toString(), ImmutableList.of(pView));
                    }
                })
                .subscribe(getObserver())
        );

        // Mirrors the removal stream above, but sends UPDATE messages for positionables that were
        // placed or moved into the block.
        addSubscription(_yardInventory.getLivePositionableSpatialPutObservable()
                .filter(new Func1<LivePositionable, Boolean>() {
                    @Override
                    public Boolean call(LivePositionable inLivePositionable) {
                        YardSlot yardSlot = inLivePositionable.getYardSlot(_yardStore);
                        return (yardSlot != null
                                && (yardSlot.equals(getStoreBin()) || yardSlot.getAncestorBins().contains(getStoreBin()))
                        );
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
                        PositionableViewModel pView = PositionableViewModel.fromPositionable(
                                inPositionable, getFormattingProvider(), _yardStore);
                        return createJsonRpcMessage(YardBlockViewController.OutboundMessageType.UPDATE_YARD_BLOCK_VIEW_POSITIONABLES.toString(), ImmutableList.of(pView));
                    }
                })
                .subscribe(getObserver())
        );

        // The full snapshot is sent only after both change streams are wired.
        sendBlockViewData(YardBlockViewController.OutboundMessageType.INIT_YARD_BLOCK.toString());
    }

    /**
     * Built once and cached, so every inbound message goes through the same handler instance.
     */
    protected BiConsumer<String, Object> getInboundMessageHandler() {
        if (_messageHandler == null) {
            _messageHandler = (inInBoundMessageType, inPayload) -> {
                // A null payload is logged with its message type and then ignored.
                if (inPayload == null) {
                    LOGGER.error(String.format(S_REQUIRED_PAYLOAD_PARAMETER_IS_NULL, inInBoundMessageType));
                    return;
                }

                // OPEN_YARD_BLOCK carries a String payload, the other messages a list of gkeys
                final List<Serializable> selectedSectionGkeys = inPayload instanceof List ? (List<Serializable>)inPayload : null;

                if (inInBoundMessageType.equals(InboundMessageType.SHOW_CONTEXT_MENU.toString())) {
                    Map<String, List<Serializable>> contextMenuData = new HashMap<>();
                    Map<String, Object> attributes = new HashMap<>();

                    // The first element is the block gkey, sent as an Integer and widened to long,
                    // and any further elements are section gkeys. For example, [12, 7, 9] gives
                    // AbstractBin [12] and PosSection [7, 9], while [12] alone gives subList(1,
                    // 1), which is empty, so no PosSection entry is made.
                    final Long blockGkey = (long)(int)((List<Integer>)inPayload).get(0);
                        contextMenuData.computeIfAbsent("AbstractBin", k -> new ArrayList<>()).add(blockGkey);
                    selectedSectionGkeys.subList(1, selectedSectionGkeys.size()).forEach(inGkey -> {
                            contextMenuData.computeIfAbsent("PosSection", k -> new ArrayList<>()).add(Long.valueOf((int)inGkey));
                    });
                    attributes.put("timeframe", getTimeFrame());
                    attributes.put("blockGkey", blockGkey);

                    showContextMenu(contextMenuData, attributes);

                } else if (inInBoundMessageType.equals(InboundMessageType.OPEN_YARD_BLOCK.toString())) {
                    // The payload is the block gkey as a numeric string. A non-numeric value makes
                    // parseInt throw NumberFormatException.
                    openYardBlock(Integer.parseInt((String)inPayload));
                } else if (inInBoundMessageType.equals(InboundMessageType.OPEN_YARD_SECTION.toString())) {
                    // Any message type not matched above is ignored.
                    YardPresentationUtils.openMultipleYardSections((List<Serializable>)inPayload, getTimeFrame());
                }
            };


        }
        return _messageHandler;
    }

    @Override
    public IStoreBin getStoreBin() {
        return _yardStoreBlock;
    }

    @Override
    public TimeFrame getTimeFrame() {
        return _timeFrame;
    }

    /**
     * Before realize the new value is only stored, and the INIT snapshot sent at realize then uses
     * it.
     */
    public void setTimeFrame(@NotNull TimeFrame inTimeFrame) {
        _timeFrame = inTimeFrame;
        if (isRealized())
            sendBlockViewData(YardBlockViewController.OutboundMessageType.SET_YARD_BLOCK_VIEW_POSITIONABLES.toString());
    }

    @Override
    protected void updateData() {
        sendBlockViewData(YardBlockViewController.OutboundMessageType.SET_YARD_BLOCK_VIEW_POSITIONABLES.toString());
    }

    /**
     * Selection events from the shared queue trigger nothing in this view.
     */
    @Override
    protected void updateSelection() {
    }

    @Override
    protected void sendSelectionData() {
    }

    protected void sendBlockViewData(final String inMessage) {
        // Rebuilds the view model from the previous one with the live cache's positionables for
        // the current time frame. The result replaces the field, so the next send starts from it.
        _yardBlockViewModel = YardBlockViewModel.copyWithNewPositionables(_yardBlockViewModel, _yardInventory, _timeFrame, _yardStore, getFormattingProvider());
        sendData(inMessage, _yardBlockViewModel);
    }
}
