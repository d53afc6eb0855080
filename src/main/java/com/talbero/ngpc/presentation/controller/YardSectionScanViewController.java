/*
 * Drives a websocket-backed graphic view of the slots and positionables in one or more yard
 * sections. viewComposed reads the selected section gkeys from the parent command's "source"
 * attribute and builds a YardSectionScanViewModel from the yard store. realized subscribes to the
 * live positionable put and removal streams, then sends the initial model. Later, each put or
 * removal that passes the bin and time-frame filters reaches the client as a JSON-RPC UPDATE or
 * REMOVE message holding one positionable, while setTimeFrame rebuilds and resends the whole
 * model. Inbound messages from the client drive the context menu and slot or positionable
 * selection through handleMessage.
 */
package com.talbero.ngpc.presentation.controller;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.talbero.framework.portal.AttributeUtils;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.graphic.IGraphicWsView;
import com.talbero.framework.zk.controller.ZkWebSocketController;
import com.talbero.framework.zk.view.ZkScriptWrapper;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.atoms.IconFormatEnum;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.ngpc.presentation.view.YardSectionScanViewModel;
import com.talbero.yard.cache.LivePositionable;
import com.talbero.yard.portal.IYardInvBizFacade;
import com.talbero.yard.portal.store.IStoreBin;
import com.talbero.yard.portal.yardbinstore.response.YardSlot;
import com.talbero.yard.presentation.view.model.PositionableViewModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.zkoss.zk.ui.util.Clients;

public class YardSectionScanViewController extends AbstractYardBinViewController {

    /**
     * Created lazily in getInboundMessageHandler; it only forwards to handleMessage.
     */
    private BiConsumer<String, Object> _messageHandler;
    /**
     * Starts at CURRENT and is read by both subscription filters on every event and by each model
     * rebuild, so a change applies to later events without resubscribing.
     */
    private TimeFrame _timeFrame = TimeFrame.CURRENT;
    private YardSectionScanViewModel _yardSectionScanViewModel;
    /**
     * Section gkeys from the parent command, kept so that each rebuild of the model covers the
     * same sections.
     */
    private List<Long> _selectedSectionGkey;

    private static final Logger LOGGER = Logger.getLogger(YardSectionScanViewController.class);

    @Override
    public void viewComposed() {
        super.viewComposed();
        _yardInvBizFacade = (IYardInvBizFacade) PortalApplicationContext.getBean("yardInvBizFacade");
        VariformUiCommand variformUiCommand = (VariformUiCommand) getExposedAttributes().get("parent");
        // The parent command is required; a missing one fails here with NullPointerException
        // before any model is built.
        Preconditions.checkNotNull(variformUiCommand);

        _selectedSectionGkey = (List<Long>) variformUiCommand.getAttribute("source");

        // The first model is built from the yard store and section keys alone; realized later
        // rebuilds it with inventory data through sendSectionScanViewData. The flex settings are
        // cleared so that the model's fixed pixel width and height, unscaled here, set the view's
        // size.
        _yardSectionScanViewModel = YardSectionScanViewModel.create(_yardStore, _selectedSectionGkey, getFormattingProvider());
        ((ZkScriptWrapper) ((ZkWebSocketController) getView()).getView()).setVflex(null);
        ((ZkScriptWrapper) ((ZkWebSocketController) getView()).getView()).setHflex(null);
        ((IGraphicWsView) getView()).setWidth(_yardSectionScanViewModel.getWidth() + "px");
        ((IGraphicWsView) getView()).setHeight(_yardSectionScanViewModel.getHeight() + "px");
    }

    @Override
    public void realized() {
        super.realized();
        // Removal events pass two filters, the slot must be at or beneath getStoreBin() and the
        // positionable must belong to the current time frame, and are then sent as a REMOVE
        // message wrapping one positionable view model.
        addSubscription(
                _yardInventory.getLivePositionableSpatialRemovalObservable()
                        .filter(positionable -> {
                            LivePositionable livePositionable = (LivePositionable) positionable;
                            YardSlot yardSlot = livePositionable.getYardSlot(_yardStore);
                            // A positionable with no slot in this yard store is dropped; otherwise
                            // its slot must equal the view's bin or have it among its ancestor
                            // bins.
                            return yardSlot != null && (yardSlot.equals(getStoreBin()) || yardSlot.getAncestorBins().contains(getStoreBin()));
                        })
                        .filter(positionable -> {
                            LivePositionable livePositionable = (LivePositionable) positionable;
                            return livePositionable.getTimeFrames().contains(getTimeFrame());
                        })
                        .map(positionable -> {
                            LivePositionable livePositionable = (LivePositionable) positionable;
                            return getLivePositionableJsonMessage(livePositionable, OutboundMessageType.REMOVE_YARD_SECTION_SCAN_VIEW_POSITIONABLES.toString());
                        })
                        .subscribe(getObserver())
        );
        // Put events use the same two filters but are sent as UPDATE messages.
        addSubscription(
                _yardInventory.getLivePositionableSpatialPutObservable()
                        .filter(positionable -> {
                            LivePositionable livePositionable = (LivePositionable) positionable;
                            YardSlot yardSlot = livePositionable.getYardSlot(_yardStore);
                            return yardSlot != null && (yardSlot.equals(getStoreBin()) || yardSlot.getAncestorBins().contains(getStoreBin()));
                        })
                        .filter(positionable -> {
                            LivePositionable livePositionable = (LivePositionable) positionable;
                            return livePositionable.getTimeFrames().contains(getTimeFrame());
                        })
                        .map(positionable -> {
                            LivePositionable livePositionable = (LivePositionable) positionable;
                            return getLivePositionableJsonMessage(livePositionable, OutboundMessageType.UPDATE_YARD_SECTION_SCAN_VIEW_POSITIONABLES.toString());
                        })
                        .subscribe(getObserver())
        );

        // Both subscriptions exist before the model is rebuilt and sent, so a change that happens
        // while the model is being built still produces a message.
        sendSectionScanViewData(OutboundMessageType.INIT_YARD_SECTION_SCAN.toString());
        // Asks the client to resize the parent of the wrapped view now that the content has its
        // fixed size.
        Clients.resize(((ZkScriptWrapper) ((ZkWebSocketController) getView()).getView()).getParent());
    }

    private String getLivePositionableJsonMessage(@NotNull IPositionable inPositionable, @NotNull String inOutBoundMessageType) {
        // Each live message holds a one-element list with the positionable's view model, formatted
        // with the same provider and yard store as the full model.
        PositionableViewModel pView = PositionableViewModel.fromPositionable(inPositionable, getFormattingProvider(), _yardStore);
        return createJsonRpcMessage(inOutBoundMessageType, ImmutableList.of(pView));
    }

    @Override
    protected BiConsumer<String, Object> getInboundMessageHandler() {
        if (_messageHandler == null) {
            _messageHandler = (inInBoundMessageType, inPayload) -> handleMessage(inInBoundMessageType, inPayload);
        }
        return _messageHandler;
    }

    private void handleMessage(String inInBoundMessageType, Object inPayload) {
        // Every inbound type needs a payload; a null payload is logged with its type and the
        // message is ignored.
        if (inPayload == null) {
            LOGGER.error(String.format("%s: required payload parameter is null", inInBoundMessageType));
            return;
        }

        // SHOW_CONTEXT_MENU is tested apart from the selection chain below, but its type string
        // matches none of those branches, so at most one handler runs per message.
        if (InboundMessageType.SHOW_CONTEXT_MENU.toString().equals(inInBoundMessageType)) {
            showScanViewContextMenu((Map<String, Serializable>) inPayload);
        }
        if (InboundMessageType.SET_SELECTED_SLOTS.toString().equals(inInBoundMessageType)) {
            // Both slot messages pass the string list through unchanged; only the publish method
            // differs.
            List<String> ufvIds = (List<String>) inPayload;
            publishSetSelectedSlots(ufvIds);
        } else if (InboundMessageType.SELECT_SLOTS.toString().equals(inInBoundMessageType)) {
            List<String> ufvIds = (List<String>) inPayload;
            publishSelectSlots(ufvIds);
        } else if (InboundMessageType.SET_SELECTED_POSITIONABLE_GKEYS.toString().equals(inInBoundMessageType)) {
            // Both gkey messages carry two lists of decimal strings, each converted to Long, e.g.
            // [["101","102"],["7"]] gives [101, 102] and [7]; a non-numeric string throws
            // NumberFormatException.
            List<String> ufvIds = (List<String>) ((List) inPayload).get(0);
            List<Long> l = ufvIds.stream().map(id -> Long.valueOf(id)).collect(Collectors.toList());
            List<String> wiIds = (List<String>) ((List) inPayload).get(1);
            List<Long> ll = wiIds.stream().map(id -> Long.valueOf(id)).collect(Collectors.toList());
            publishSetSelectedPositionableGkeys(l, ll);
        } else if (InboundMessageType.SELECT_POSITIONABLE_GKEYS.toString().equals(inInBoundMessageType)) {
            List<String> ufvIds = (List<String>) ((List) inPayload).get(0);
            List<Long> l = ufvIds.stream().map(id -> Long.valueOf(id)).collect(Collectors.toList());
            List<String> wiIds = (List<String>) ((List) inPayload).get(1);
            List<Long> ll = wiIds.stream().map(id -> Long.valueOf(id)).collect(Collectors.toList());
            publishSelectPositionableGKeys(l, ll);
        }
    }

    private void showScanViewContextMenu(Map<String, Serializable> inPayload) {
        Map<String, List<Serializable>> contextMenuData = new HashMap<>();
        Map<String, Object> attributes = new HashMap<>();

        // The four payload entries gkey, slotId, ufvGkey and wiGkey are each optional and add
        // their own menu key only when present, so a payload without any of them yields an empty
        // menu map.
        Long sectionGkey = AttributeUtils.getAttributeAsLong(inPayload.get("gkey"), null);
        if (sectionGkey != null) {
            contextMenuData.computeIfAbsent("AbstractBin", k -> new ArrayList<>()).add(sectionGkey);
        }

        String slotId = (String) inPayload.get("slotId");
        if (slotId != null) {
            contextMenuData.put("YardSlot", Collections.singletonList(slotId));
        }

        Long ufvGkey = AttributeUtils.getAttributeAsLong(inPayload.get("ufvGkey"), null);
        if (ufvGkey != null) {
            contextMenuData.put("UnitFacilityVisit", Collections.singletonList(ufvGkey));
        }

        Long wiGkey = AttributeUtils.getAttributeAsLong(inPayload.get("wiGkey"), null);
        if (wiGkey != null) {
            contextMenuData.put("WorkInstruction", Collections.singletonList(wiGkey));
        }

        // The current time frame is always passed as the "timeframe" attribute, even when the menu
        // data is empty.
        attributes.put("timeframe", getTimeFrame());
        ((IGraphicWsView) getView()).showContextMenu(contextMenuData, attributes);
    }

    protected void sendSectionScanViewData(String inMessage) {
        // Rebuilds from the previous model plus the current inventory, selections and time frame,
        // then replaces the field before sending; it reads the model built in viewComposed.
        _yardSectionScanViewModel = YardSectionScanViewModel.copyWithNewUnits(_yardStore, _yardSectionScanViewModel, _yardInventory,
                _selectedSectionGkey, getSelectedUfvGkeys(), getSelectedSlots(), 12, 12, _timeFrame, getFormattingProvider());
        if (LOGGER.isTraceEnabled()) {
            LOGGER.trace(String.format("Sending %s to yard section scan view model", inMessage));
        }
        sendData(inMessage, _yardSectionScanViewModel);
    }

    public void sendSelectionData() {
        // Pushes the two selections as separate messages: first the UFV selection from the
        // positionable selection model, then the slot selection.
        sendData(OutboundMessageType.SET_SELECTED_POSITIONABLE_GKEYS.toString(), _positionableSelectionModel.getUfvSelection());
        sendData(OutboundMessageType.SET_SELECTED_SLOTS.toString(), _slotSelectionModel.get());
    }

    @Override
    @Nullable
    public IStoreBin getStoreBin() {
        // Returns null; the slot filters in realized compare against this value.
        return null;
    }

    @Override
    public TimeFrame getTimeFrame() {
        return _timeFrame;
    }

    public void setTimeFrame(@NotNull TimeFrame inTimeFrame) {
        // The new frame is stored even before realization, so the initial send in realized already
        // uses it; once realized, a change triggers a full SET message with a rebuilt model.
        _timeFrame = inTimeFrame;
        if (isRealized()) {
            sendSectionScanViewData(OutboundMessageType.SET_YARD_SECTION_SCAN_VIEW_POSITIONABLES.toString());
        }
    }

    public void setUfvIconFormat(IconFormatEnum inIconFormat) {
        // The format is sent as its name and not stored, so a call before realization has no
        // effect.
        if (isRealized()) {
            sendData(OutboundMessageType.SET_UFV_ICON_FORMAT.toString(), inIconFormat.getName());
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        // Superclass cleanup runs first, then the model reference is dropped.
        if (_yardSectionScanViewModel != null) {
            _yardSectionScanViewModel = null;
        }
    }

    /**
     * Each constant is sent by its name, so renaming one changes the message type the client
     * receives.
     */
    public enum OutboundMessageType {
        INIT_YARD_SECTION_SCAN,
        SET_YARD_SECTION_SCAN_VIEW_POSITIONABLES,
        UPDATE_YARD_SECTION_SCAN_VIEW_POSITIONABLES,
        REMOVE_YARD_SECTION_SCAN_VIEW_POSITIONABLES,
        SET_SELECTED_POSITIONABLE_GKEYS,
        SET_SELECTED_SLOTS,
        SET_UFV_ICON_FORMAT
    }

    /**
     * Matched by name against the incoming type string; with a non-null payload, an unknown type
     * matches no branch and does nothing.
     */
    public enum InboundMessageType {
        SHOW_CONTEXT_MENU,
        SET_SELECTED_SLOTS,
        SELECT_SLOTS,
        SET_SELECTED_POSITIONABLE_GKEYS,
        SELECT_POSITIONABLE_GKEYS
    }
}
