/*
 * Drives the yard section view by keeping the client-side section picture in step with live yard
 * inventory. viewComposed resolves the section and its paired-from section from the parent command
 * and builds a sized view model. realized then subscribes to live removal and put streams, keeps
 * only positionables on this section (or 40ft units on the paired-from section) in the chosen time
 * frame, and pushes one-positionable JSON-RPC messages before sending the full initial data.
 * Inbound client messages are routed by type to the context menu, block opening or selection
 * publishing, and a time-frame change resends the whole section.
 */
package com.talbero.ngpc.presentation.controller;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.talbero.framework.portal.AttributeUtils;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.graphic.IGraphicWsView;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.zk.controller.ZkWebSocketController;
import com.talbero.framework.zk.view.ZkScriptWrapper;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.atoms.IconFormatEnum;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.ngpc.portal.YardStoreHelper;
import com.talbero.ngpc.presentation.view.YardSectionViewModel;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.yard.cache.LivePositionable;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.portal.IYardInvBizFacade;
import com.talbero.yard.portal.store.IStoreBin;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreSection;
import com.talbero.yard.portal.yardbinstore.response.YardSlot;
import com.talbero.yard.presentation.view.model.PositionableViewModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

import rx.functions.Func1;

/**
 * Handles interactions with the yard section ui. Sets up view subscriptions to live data, and sends initial section
 * view data (unit positions on bins) to the section ui.
 */
public class YardSectionViewController extends AbstractYardBinViewController {

	private static final Logger LOGGER = Logger.getLogger(YardSectionViewController.class);

	/**
	 * Only stored and returned by its accessors in this class.
	 */
	private String _workspaceId;

	// This is the timeframe value passed in, which may be CURRENT, FINAL, etc. Used to filter live data.
	private TimeFrame _timeFrame = TimeFrame.CURRENT;

	// Server-side store for all view data (positionables, selection lists, etc), for the yard section view.
	private YardSectionViewModel _yardSectionViewModel;

	/**
	 * Set in viewComposed and returned by getStoreBin, so the live-event filters and context menu
	 * depend on viewComposed having run first.
	 */
	private IYardStoreSection _yardStoreSection;

	/**
	 * May be null when the section has no pairing, which
	 * isPositionableInCurrentOrPairedFromSection checks before use.
	 */
	private IYardStoreSection _pairedFromSection;

	@Override
	public void viewComposed() {

		// The superclass runs first; the store and inventory fields used below are assumed to be
		// ready after it.
		super.viewComposed();

		_yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
		_yardInvBizFacade = (IYardInvBizFacade) PortalApplicationContext.getBean("yardInvBizFacade");

		// Expects the exposed "parent" attribute to be a command whose "source" list holds the
		// section gkey at index 0; any other shape fails here with a cast or index exception.
		Long sectionGkey = (Long) ((List) ((VariformUiCommand) getExposedAttributes().get("parent")).getAttribute("source")).get(0);
		// Throws NullPointerException with this message when the first source element is null.
		Preconditions.checkNotNull(sectionGkey, "Can't have null section Gkey in: " + YardSectionViewController.class.getName());
		_yardStoreSection = _yardStore.findSectionFromStore(sectionGkey);
		YardStoreHelper yardStoreHelper = (YardStoreHelper) PortalApplicationContext.getBean("yardStoreHelper");
		// Looked up by this section's own bin gkey; the result may be null.
		_pairedFromSection = yardStoreHelper.getPairedFromSection(_yardStore, _yardStoreSection.getBinGKey());

		// Built against the parent bin gkey, the same value sent as "blockGkey" with context
		// menus.
		_yardSectionViewModel = YardSectionViewModel.create(_yardStore, _yardStoreSection.getParentBinGKey(), sectionGkey, 48, 48);
		((ZkScriptWrapper) ((ZkWebSocketController) getView()).getView()).setVflex(null);
		((ZkScriptWrapper) ((ZkWebSocketController) getView()).getView()).setHflex(null);
		((IGraphicWsView) getView()).setWidth(_yardSectionViewModel.getPreferredWidth() + "px");
		((IGraphicWsView) getView()).setHeight(_yardSectionViewModel.getPreferredHeight() + "px");
	}

	/**
	 * Subscriptions are added before the initial snapshot is sent, so puts and removals arriving
	 * after they are added reach the client as incremental messages.
	 */
	@Override
	public void realized() {
		super.realized();

		// REMOVE Subscriptions
		addSubscription(_yardInventory.getLivePositionableSpatialRemovalObservable()
				.filter(new Func1<LivePositionable, Boolean>() {
					// Drops events for slots outside this section unless they are 40ft units on
					// the paired-from section.
					@Override
					public Boolean call(LivePositionable inLivePositionable) {
						// positionable is currently positioned on this section (this or a child bin)
						return isPositionableInCurrentOrPairedFromSection(inLivePositionable);
					}
				})
				.filter(new Func1<LivePositionable, Boolean>() {
					// getTimeFrame is read per event, so a later setTimeFrame call changes which
					// events pass without resubscribing.
					@Override
					public Boolean call(LivePositionable inLivePositionable) {
						// positionable is in current or specified timeframe
						return inLivePositionable.getTimeFrames().contains(getTimeFrame());
					}
				})
				.map(new Func1<IPositionable, String>() {
					@Override
					public String call(IPositionable inPositionable) {
						// The cast holds because the earlier filters only pass LivePositionable
						// items.
						YardSlot yardSlot = ((LivePositionable) inPositionable).getYardSlot(_yardStore); // TODO cache on LivePositionable
						// The view is built relative to both this section and the paired-from
						// section so the client can place paired 40ft units.
						PositionableViewModel pView = PositionableViewModel.fromPositionable(inPositionable, getSelectedUfvGkeys(),
								getFormattingProvider(), yardSlot, _yardStoreSection, _pairedFromSection, _yardStore);
						// Each event becomes its own message carrying a one-element list.
						return createJsonRpcMessage(OutboundMessageType.REMOVE_YARD_SECTION_VIEW_POSITIONABLES.toString(),
								ImmutableList.of(pView));
					}
				})
				.subscribe(getObserver()));

		// CHANGE subscriptions
		addSubscription(_yardInventory.getLivePositionableSpatialPutObservable()
				.filter(new Func1<LivePositionable, Boolean>() {
					@Override
					public Boolean call(LivePositionable inLivePositionable) {
						// positionable is currently positioned on this section (this or a child bin)
						return isPositionableInCurrentOrPairedFromSection(inLivePositionable);
					}
				})
				.filter(new Func1<LivePositionable, Boolean>() {
					@Override
					public Boolean call(LivePositionable inLivePositionable) {
						// Same time-frame rule as the removal stream.
						return inLivePositionable.getTimeFrames().contains(getTimeFrame());
					}
				})
				.map(new Func1<IPositionable, String>() {
					@Override
					public String call(IPositionable inPositionable) {
						YardSlot yardSlot = ((LivePositionable) inPositionable).getYardSlot(_yardStore); // TODO cache on LivePositionable
						PositionableViewModel pView = PositionableViewModel.fromPositionable(inPositionable, getSelectedUfvGkeys(),
								getFormattingProvider(), yardSlot, _yardStoreSection, _pairedFromSection, _yardStore);
						// Puts are sent as updates; the client is expected to add or move the
						// positionable from this single view.
						return createJsonRpcMessage(OutboundMessageType.UPDATE_YARD_SECTION_VIEW_POSITIONABLES.toString(),
								ImmutableList.of(pView));
					}
				})
				.subscribe(getObserver()));

		// Full section data is sent once subscriptions exist, tagged as the initialisation
		// message.
		sendSectionViewData(OutboundMessageType.INIT_YARD_SECTION.toString());

	}

	/**
	 * Creates the handler once and caches it in _messageHandler, so later calls return the same
	 * instance.
	 */
	protected BiConsumer<String, Object> getInboundMessageHandler() {
		if (null == _messageHandler) {
			_messageHandler = (inInBoundMessageType, inPayload) -> {
				// A null payload is logged and the message is dropped for every type.
				if (null == inPayload) {
					LOGGER.error(String.format("%s: required payload parameter is null", inInBoundMessageType));
					return;
				}
				if (inInBoundMessageType.equals(InboundMessageType.SHOW_CONTEXT_MENU.toString())) {
					showContextMenu((Map<String, Object>) inPayload);
				} else if (YardBlockViewController.InboundMessageType.OPEN_YARD_BLOCK.toString().equals(inInBoundMessageType)) {
					openYardBlock(Integer.parseInt((String) inPayload));
				} else {
					// Every other type is assumed to carry a List payload; unrecognised types then
					// fall through with no effect.
					processSlotAndPositionableInboundMessage(inInBoundMessageType, (List)inPayload);
				}
			};
		}
		return _messageHandler;
	}

	/**
	 * Invoked when a context menu request is received from the client-side.
	 * Builds the context menu data from the payload and asks the view to show the context menu.
	 */
	private void showContextMenu(Map<String, Object> inPayload) {
		// Keys are entity names and values are the gkeys or ids of that entity targeted by the
		// menu.
		Map<String, List<Serializable>> contextMenuData = new HashMap<>();
		Map<String, Object> attributes = new HashMap<String, Object>();

		// Reads the initial attributes, whereas viewComposed reads the exposed ones.
		VariformUiCommand parentCommand = (VariformUiCommand) getInitialAttributes().get("parent");
		if (parentCommand != null) {
			List<Serializable> binGkeys = parentCommand.getSource();
			contextMenuData.put("AbstractBin", binGkeys);

			String slotId = (String) inPayload.get("slotId");
			if (slotId != null) {
				contextMenuData.put("YardSlot", Collections.singletonList(slotId));
			}

			// Converting with a null default means the entry is added only when the client sent a
			// usable value.
			Long ufvGkey = AttributeUtils.getAttributeAsLong(inPayload.get("ufvGkey"), null);
			if (ufvGkey != null) {
				contextMenuData.put("UnitFacilityVisit", Collections.singletonList(ufvGkey));
			}
			Long wiGkey = AttributeUtils.getAttributeAsLong(inPayload.get("wiGkey"), null);
			if (wiGkey != null) {
				contextMenuData.put("WorkInstruction", Collections.singletonList(wiGkey));
			}

			// The current time frame and the parent bin gkey travel as attributes alongside the
			// entity data.
			attributes.put("timeframe", getTimeFrame());
			attributes.put("blockGkey", _yardStoreSection.getParentBinGKey());

			((IGraphicWsView) getView()).showContextMenu(contextMenuData, attributes);
		} else {
			// Without a parent command there are no bin gkeys, so the request fails instead of
			// showing an incomplete menu.
			throw BizFailure.create("Parent command is null");
		}
	}

	private void processSlotAndPositionableInboundMessage(String inInBoundMessageType, List inPayload) {

		// Slot messages carry a flat list of strings that is passed on unchanged.
		if (InboundMessageType.SET_SELECTED_SLOTS.toString().equals(inInBoundMessageType)) {
			List<String> ufvIds = (List<String>) inPayload;
			publishSetSelectedSlots(ufvIds);
		} else if (InboundMessageType.SELECT_SLOTS.toString().equals(inInBoundMessageType)) {
			List<String> ufvIds = (List<String>) inPayload;
			publishSelectSlots(ufvIds);


		} else if (InboundMessageType.SET_SELECTED_POSITIONABLE_GKEYS.toString().equals(inInBoundMessageType)) {
			// ON SET FROM CLIENT
			List<String> ufvIds = (List<String>) inPayload.get(0);
			// Positionable messages carry two lists: index 0 holds UFV gkeys and index 1 holds
			// work-instruction gkeys, both as strings. For example, [["12","15"],["7"]] becomes
			// UFVs [12, 15] and WIs [7]; a non-numeric id throws NumberFormatException.
			List<Long> l = ufvIds.stream().map(id -> Long.valueOf(id)).collect(Collectors.toList());
			List<String> wiIds = (List<String>) inPayload.get(1);
			List<Long> ll = wiIds.stream().map(id -> Long.valueOf(id)).collect(Collectors.toList());
			publishSetSelectedPositionableGkeys(l, ll);
		} else if (InboundMessageType.SELECT_POSITIONABLE_GKEYS.toString().equals(inInBoundMessageType)) {
			List<String> ufvIds = (List<String>) inPayload.get(0);
			List<Long> l = ufvIds.stream().map(id -> Long.valueOf(id)).collect(Collectors.toList());
			List<String> wiIds = (List<String>) inPayload.get(1);
			List<Long> ll = wiIds.stream().map(id -> Long.valueOf(id)).collect(Collectors.toList());
			publishSelectPositionableGKeys(l, ll);
		}
	}

	/**
	 * Takes the supplied unit positionable, creates a minimal view model, and wraps it in a JSON-RPC message
	 * envelope that instructs the section client-side to do 'something' with it (the outbound message type).
	 *
	 * @param inOutboundMessageType - Type of change (add, change, or remove) to send to the client.
	 * @param inPositionable - The new, changed or removed positionable.
	 * @return a JSON message
	 */
	private String getPositionableViewJson(OutboundMessageType inOutboundMessageType, IPositionable inPositionable) {

		// A positionable can map to several slots; only views whose slot's stack belongs to this
		// section are kept. For three slot entries with two in this section, the message carries
		// two views.
		List<PositionableViewModel> positionableViewModels = new ArrayList<>();
		Map<YardSlot, PositionableViewModel> positionableViewsForPositionable =
				PositionableViewModel.getUnitViewsForPositionable(inPositionable, getSelectedUfvGkeys(), getFormattingProvider(), _yardStore);
		for (Map.Entry<YardSlot, PositionableViewModel> yardSlotPositionableViewEntry : positionableViewsForPositionable.entrySet()) {

			YardSlot yardSlot = yardSlotPositionableViewEntry.getKey();
			if (yardSlot.getStack().getSection().equals(_yardStoreSection)) {
				positionableViewModels.add(yardSlotPositionableViewEntry.getValue());
			}
		}
		// Checked only when assertions are enabled; otherwise an empty list is sent.
		assert !positionableViewModels.isEmpty();
		return createJsonRpcMessage(inOutboundMessageType.toString(), positionableViewModels);
	}

	private Boolean isPositionableInCurrentOrPairedFromSection(LivePositionable inLivePositionable) {
		// Positionables without a slot in the store are never shown here.
		YardSlot yardSlot = inLivePositionable.getYardSlot(_yardStore);
		if (yardSlot == null) {
			return false;
		}
		// Matches when the slot is this section itself or has it among its ancestor bins.
		boolean isInCurrentSection = yardSlot.equals(getStoreBin()) ||
				yardSlot.getAncestorBins().contains(getStoreBin());
		if (isInCurrentSection) {
			return true;
		}
		// 40ft units on the paired-from section also belong to this section
		if (_pairedFromSection != null) {
			// The length is read from the unit's primary equipment field; any value other than
			// BASIC40 fails this branch.
			EquipBasicLengthEnum equipBasicLengthEnum =
					(EquipBasicLengthEnum)
							inLivePositionable.getValueObject().getFieldValue(InventoryField.UFV_PRIMARY_EQ_BASIC_LENGTH);
			if (EquipBasicLengthEnum.BASIC40 == equipBasicLengthEnum &&
					yardSlot.getAncestorBins().contains(_pairedFromSection)) {
				return true;
			}
		}
		return false;
	}

	// Build YardSectionViewModel and sends it as render data to JS section view object
	protected void sendSectionViewData(String inMessage) {
		// call yardSectionViewModel factory
		_yardSectionViewModel = YardSectionViewModel.copyWithNewUnits(_yardStore, _yardSectionViewModel, _yardInventory, getSelectedUfvGkeys(),
				getSelectedSlots(), 48, 48, _timeFrame, getFormattingProvider());
		// wrap _yardSectionViewModel in message + send it to JS
		sendData(inMessage, _yardSectionViewModel);
	}

	public void sendSelectionData() {
		// Positionable selection is sent in the same [UFVs, WIs] order that inbound messages use,
		// followed by a separate slot selection message.
		List<Collection<Long>> selectedPositionablesByType = new ArrayList<>(2);
		Collection<Long> ufvs = _positionableSelectionModel.getUfvSelection();
		selectedPositionablesByType.add(ufvs);
		Collection<Long> wis = _positionableSelectionModel.getWiSelection();
		selectedPositionablesByType.add(wis);
		sendData(OutboundMessageType.SET_SELECTED_POSITIONABLE_GKEYS.toString(), selectedPositionablesByType);

		sendData(OutboundMessageType.SET_SELECTED_SLOTS.toString(), _slotSelectionModel.get());
	}

	public enum InboundMessageType {
		SHOW_CONTEXT_MENU,
		SET_SELECTED_SLOTS,
		SELECT_SLOTS,
		SET_SELECTED_POSITIONABLE_GKEYS,
		SELECT_POSITIONABLE_GKEYS
	}

	public enum OutboundMessageType {
		INIT_YARD_SECTION,
		SET_YARD_SECTION_VIEW_POSITIONABLES,
		UPDATE_YARD_SECTION_VIEW_POSITIONABLES,
		REMOVE_YARD_SECTION_VIEW_POSITIONABLES,
		SET_SELECTED_POSITIONABLE_GKEYS,
		SET_SELECTED_SLOTS,
		SET_UFV_ICON_FORMAT,
	}

	public String getWorkspaceId() {
		return _workspaceId;
	}

	public void setWorkspaceId(String inId) {
		_workspaceId = inId;
	}

	@Override
	public IStoreBin getStoreBin() {
		return _yardStoreSection;
	}

	@Override
	public TimeFrame getTimeFrame() {
		return _timeFrame;
	}

	/**
	 * Before realization the value is only stored for the first snapshot; afterwards the full
	 * section is rebuilt and resent as a set message.
	 */
	public void setTimeFrame(@NotNull TimeFrame inTimeFrame) {
		_timeFrame = inTimeFrame;
		if (this.isRealized()) {
			sendSectionViewData(OutboundMessageType.SET_YARD_SECTION_VIEW_POSITIONABLES.toString());
		}
	}

	@Override
	public void dispose() {
		// References are cleared after the superclass disposes, so nothing from this view is held
		// afterwards.
		super.dispose();
		if (_yardStoreSection != null) {
			_yardStoreSection = null;
		}
		if (_yardSectionViewModel != null) {
			_yardSectionViewModel = null;
		}
		if (_pairedFromSection != null) {
			_pairedFromSection = null;
		}
	}

	public void setUfvIconFormat(IconFormatEnum inIconFormat) {
		// Ignored before realization; otherwise only the format's name is sent to the client.
		if (this.isRealized()) {
			sendData(OutboundMessageType.SET_UFV_ICON_FORMAT.toString(), inIconFormat.getName());
		}
	}


}
