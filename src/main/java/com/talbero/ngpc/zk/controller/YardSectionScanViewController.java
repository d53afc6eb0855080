/*
 * Shows the units and slots of the selected yard sections on a web-socket grid view and keeps the
 * view live. doAfterCompose reads the section gkeys from the parent command's "source" attribute
 * and builds the first view model. realized depends on that model: it subscribes to spatial put
 * and removal events and sends INIT_YARD_SECTION_SCAN. Later full refreshes rebuild the model from
 * the previous one through sendSectionScanViewData, triggered by updateData or a time-frame
 * change. Selection changes go out through sendSelectionData, and client messages are routed by
 * handleMessage into context menus or selection publishing.
 */
package com.talbero.ngpc.zk.controller;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.zk.view.ZkScriptWrapper;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.atoms.IconFormatEnum;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.ngpc.presentation.view.YardSectionScanViewModel;
import com.talbero.yard.portal.IYardInvBizFacade;
import com.talbero.yard.portal.store.IStoreBin;
import com.talbero.yard.portal.yardbinstore.response.YardSlot;
import com.talbero.yard.zk.view.PositionableViewModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.util.Clients;

/**
 * Controller for the yard section scan view.
 */
public class YardSectionScanViewController extends GridViewController<String, Set<IPositionable>> {

  /**
   * Lazily created in getInboundMessageHandler and then reused.
   */
  private BiConsumer<String, Object> _messageHandler;
  /**
   * Time frame that filters live updates and the units placed in the model; it starts at CURRENT.
   */
  private TimeFrame _timeFrame = TimeFrame.CURRENT;
  /**
   * Replaced by a new copy on every full send; the previous model is the input for the next copy.
   */
  private YardSectionScanViewModel _yardSectionScanViewModel;
  /**
   * Section gkeys from the parent command, reused for every rebuild of the model.
   */
  private List<Long> _selectedSectionGkey;
  private static final Logger LOGGER = Logger.getLogger(YardSectionScanViewController.class);

  @Override
  public void doAfterCompose(ZkScriptWrapper inView) throws Exception {
    super.doAfterCompose(inView);
    _yardInvBizFacade = (IYardInvBizFacade) PortalApplicationContext.getBean("yardInvBizFacade");
    _zkExecution = Executions.getCurrent();
    // Get section from argument
    VariformUiCommand variformUiCommand = (VariformUiCommand) getExposedAttributes().get("parent");
    // Fails with NullPointerException when the view is opened without a parent command attribute.
    Preconditions.checkNotNull(variformUiCommand);
    // These gkeys feed the model built next. Its width and height then size the view in pixels,
    // after flex sizing is cleared so the fixed size takes effect.
    _selectedSectionGkey = (List<Long>) variformUiCommand.getAttribute("source");
    // Create initial Yard Store Slot View Model for the Section
    _yardSectionScanViewModel = YardSectionScanViewModel.create(_yardStore,
                                                                _selectedSectionGkey,
                                                                getFormattingProvider());
    // Size the view to the dimensions of the Section
    ((ZkScriptWrapper) getView()).setHflex(null);
    ((ZkScriptWrapper) getView()).setVflex(null);

    ((ZkScriptWrapper) getView()).setWidth(_yardSectionScanViewModel.getWidth() + "px");
    ((ZkScriptWrapper) getView()).setHeight(_yardSectionScanViewModel.getHeight() + "px");
  }

  @Override
  public void realized() {
    super.realized();
    // Add Spatial Removal Listener
    addSubscription(_yardInventory.getLivePositionableSpatialRemovalObservable()
                                  .filter(livePositionable -> {
                                    // Keeps only positionables whose slot resolves in the yard
                                    // store and is the store bin itself or lies below it; a
                                    // positionable with no slot is ignored. A second filter drops
                                    // those missing the current time frame, and the rest are sent
                                    // as REMOVE messages.
                                    YardSlot yardSlot = livePositionable.getYardSlot(_yardStore);
                                    return yardSlot != null &&
                                           (yardSlot.equals(getStoreBin()) || yardSlot.getAncestorBins().contains(getStoreBin()));
                                  })
                                  .filter(livePositionable -> livePositionable.getTimeFrames().contains(getTimeFrame()))
                                  .map(livePositionable -> getLivePositionableJsonMessage(livePositionable,
                                                                                          OutboundMessageType.REMOVE_YARD_SECTION_SCAN_VIEW_POSITIONABLES.toString()))
                                  .subscribe(getObserver())
    );
    // Add Live Positionable Spatial Put Listener
    addSubscription(_yardInventory.getLivePositionableSpatialPutObservable()
                                  .filter(livePositionable -> {
                                    // Same slot and time-frame filters as the removal listener,
                                    // but matches are sent as UPDATE messages carrying the
                                    // positionable's current view.
                                    YardSlot yardSlot = livePositionable.getYardSlot(_yardStore);
                                    return yardSlot != null &&
                                           (yardSlot.equals(getStoreBin()) || yardSlot.getAncestorBins().contains(getStoreBin()));
                                  })
                                  .filter(livePositionable -> livePositionable.getTimeFrames().contains(getTimeFrame()))
                                  .map(livePositionable -> getLivePositionableJsonMessage(livePositionable,
                                                                                          OutboundMessageType.UPDATE_YARD_SECTION_SCAN_VIEW_POSITIONABLES.toString()))
                                  .subscribe(getObserver()));
    // The full snapshot goes out after both listeners are registered. Clients.resize then makes
    // the parent lay out again around the fixed size set in doAfterCompose.
    sendSectionScanViewData(OutboundMessageType.INIT_YARD_SECTION_SCAN.toString());
    Clients.resize(((ZkScriptWrapper) getView()).getParent());
  }

  /**
   * Populate a JSon representation of the updated positionable for the view
   *
   * @param inOutBoundMessageType The Oubound message type
   * @return String representation of the message
   */
  private String getLivePositionableJsonMessage(@NotNull IPositionable inPositionable,
                                                @NotNull String inOutBoundMessageType) {
    // The single positionable view is sent as a one-element list under the given message type.
    PositionableViewModel pView = PositionableViewModel.fromPositionable(inPositionable, getFormattingProvider(),
                                                                         _yardStore);
    return createJsonRpcMessage(inOutBoundMessageType, ImmutableList.of(pView));
  }

  /**
   * Inbound message handler for the Yard Section Scan View
   *
   * @return {@link BiConsumer<String, Object >}
   */
  protected BiConsumer<String, Object> getInboundMessageHandler() {
    if (_messageHandler == null) {
      // The lambda only forwards to handleMessage.
      _messageHandler = (inInBoundMessageType, inPayload) -> handleMessage(inInBoundMessageType, inPayload);
    }
    return _messageHandler;
  }

  private void handleMessage(String inInBoundMessageType, Object inPayload) {
    // Every inbound type needs a payload; a null one is logged and the message is dropped.
    if (inPayload == null) {
      LOGGER.error(String.format("%s: required payload parameter is null", inInBoundMessageType));
      return;
    }
    // This check stands apart from the chain below, but because the type names differ, at most one
    // branch runs per message.
    if (InboundMessageType.SHOW_CONTEXT_MENU.toString().equals(inInBoundMessageType)) {
      showScanViewContextMenu((Map<String, Serializable>) inPayload);
    }

    if (InboundMessageType.SET_SELECTED_SLOTS.toString().equals(inInBoundMessageType)) {
      // Slot ids are forwarded unchanged as strings.
      List<String> ufvIds = (List<String>) inPayload;
      publishSetSelectedSlots(ufvIds);
    } else if (InboundMessageType.SELECT_SLOTS.toString().equals(inInBoundMessageType)) {
      List<String> ufvIds = (List<String>) inPayload;
      publishSelectSlots(ufvIds);
    } else if (InboundMessageType.SET_SELECTED_POSITIONABLE_GKEYS.toString().equals(inInBoundMessageType)) {
      // The payload is two lists of numeric strings, index 0 read as ufvIds and index 1 as wiIds.
      // E.g. [["12","13"],["40"]] publishes [12, 13] and [40]; a non-numeric id throws
      // NumberFormatException, and a payload with fewer than two lists fails on get(1).
      List<String> ufvIds = ((List<List<String>>) inPayload).get(0);
      List<Long> l = ufvIds.stream().map(id -> Long.valueOf(id)).collect(Collectors.toList());
      List<String> wiIds = ((List<List<String>>) inPayload).get(1);
      List<Long> ll = wiIds.stream().map(id -> Long.valueOf(id)).collect(Collectors.toList());
      publishSetSelectedPositionableGkeys(l, ll);
    } else if (InboundMessageType.SELECT_POSITIONABLE_GKEYS.toString().equals(inInBoundMessageType)) {
      // Parsed the same way as above, but handed to the select publisher instead of the set
      // publisher.
      List<String> ufvIds = ((List<List<String>>) inPayload).get(0);
      List<Long> l = ufvIds.stream().map(id -> Long.valueOf(id)).collect(Collectors.toList());
      List<String> wiIds = ((List<List<String>>) inPayload).get(1);
      List<Long> ll = wiIds.stream().map(id -> Long.valueOf(id)).collect(Collectors.toList());
      publishSelectPositionableGKeys(l, ll);
    }

  }

  private void showScanViewContextMenu(Map<String, Serializable> inPayload) {
    // Each key present in the payload adds one entry and absent keys are left out, so a payload
    // with none of them still opens the menu with empty data.
    Map<String, List<Serializable>> contextMenuData = new HashMap<>();
    Map<String, Object> attributes = new HashMap<>();

    // Numeric ids are read as Integer and widened to long; the section gkey goes under
    // AbstractBin.
    Integer sectionGkey = (Integer) inPayload.get("gkey");
    if (sectionGkey != null) {
      contextMenuData.computeIfAbsent("AbstractBin",
                                      k -> new ArrayList<>()).add(sectionGkey.longValue());
    }

    String slotId = (String) inPayload.get("slotId");
    if (slotId != null) {
      contextMenuData.put("YardSlot", Collections.singletonList(slotId));
    }

    Integer ufvGkey = (Integer) inPayload.get("ufvGkey");
    if (ufvGkey != null) {
      contextMenuData.put("UnitFacilityVisit", Collections.singletonList(ufvGkey.longValue()));
    }

    Integer wiGkey = (Integer) inPayload.get("wiGkey");
    if (wiGkey != null) {
      contextMenuData.put("WorkInstruction", Collections.singletonList(wiGkey.longValue()));
    }

    // The current time frame travels with the menu as an attribute.
    attributes.put("timeframe", getTimeFrame());
    showContextMenu(contextMenuData, attributes);
  }



  @Override
  protected void updateData() {
    // Refresh hook: resends the whole rebuilt model under the SET message type rather than INIT.
    sendSectionScanViewData(OutboundMessageType.SET_YARD_SECTION_SCAN_VIEW_POSITIONABLES.toString());
  }

  @Override
  protected void updateSelection() {
    sendSelectionData();
  }

  protected void sendSectionScanViewData(String inMessage) {

    // Rebuilds from the previous model plus the current inventory, section gkeys, selected unit
    // gkeys and slots, and the time frame. The result is stored so the next rebuild starts from
    // it.
    _yardSectionScanViewModel = YardSectionScanViewModel.copyWithNewUnits(_yardStore,
                                                                          _yardSectionScanViewModel,
                                                                          _yardInventory,
                                                                          _selectedSectionGkey,
                                                                          getSelectedUfvGkeys(),
                                                                          getSelectedSlots(),
                                                                          12,
                                                                          12,
                                                                          _timeFrame,
                                                                          getFormattingProvider());

    // The guard skips building the trace string when trace logging is off.
    if (LOGGER.isTraceEnabled()) {
      LOGGER.trace(String.format("Sending %s to yard section scan view model", inMessage));
    }
    sendData(inMessage, _yardSectionScanViewModel);
  }

  @Override
  protected void sendSelectionData() {
    // Two messages: the unit visit selection first, then the slot selection.
    sendData(OutboundMessageType.SET_SELECTED_POSITIONABLE_GKEYS.toString(), _positionableSelectionModel.getUfvSelection());
    sendData(OutboundMessageType.SET_SELECTED_SLOTS.toString(), _slotSelectionModel.get());
  }

  @Nullable
  @Override
  public IStoreBin getStoreBin() {
    return null;
  }

  @Override
  public TimeFrame getTimeFrame() {
    return _timeFrame;
  }

  public void setTimeFrame(@NotNull TimeFrame inTimeFrame) {
    // Before realization the value is only stored and later used by the INIT send in realized;
    // afterwards the model is resent at once.
    _timeFrame = inTimeFrame;
    if (isRealized()) {
      sendSectionScanViewData(OutboundMessageType.SET_YARD_SECTION_SCAN_VIEW_POSITIONABLES.toString());
    }
  }

  public void setUfvIconFormat(IconFormatEnum inIconFormat) {
    // The format is not stored, so a call before realization sends nothing and has no later
    // effect.
    if (isRealized()) {
      sendData(OutboundMessageType.SET_UFV_ICON_FORMAT.toString(), inIconFormat.getName());
    }
  }

  /**
   * Constant names become the outbound message type strings through toString, so renaming one
   * changes what the client receives.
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
   * Matched against incoming type strings in handleMessage; a type matching none of them is
   * ignored.
   */
  public enum InboundMessageType {
    SHOW_CONTEXT_MENU,
    SET_SELECTED_SLOTS,
    SELECT_SLOTS,
    SET_SELECTED_POSITIONABLE_GKEYS,
    SELECT_POSITIONABLE_GKEYS
  }

}
