/*
 * Drives a ZK view of one yard section, trading JSON-RPC style messages with its client script
 * through the inherited sendData, createJsonRpcMessage and observer plumbing. doAfterCompose
 * resolves the section from the parent command and sizes the view from a freshly built view model.
 * realized subscribes to the inventory's live removal and put streams, keeps events for units in
 * this section (or 40 ft units in the paired-from section) within the current time frame, and
 * turns each into a remove or update message before sending the initial full snapshot. Client
 * messages come back through the inbound handler and become selection publications. Time frame and
 * selection changes resend data by rebuilding _yardSectionViewModel from the current inventory.
 */
package com.talbero.ngpc.zk.controller;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.zk.view.ZkScriptWrapper;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.atoms.IconFormatEnum;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.ngpc.portal.util.YardStoreUtils;
import com.talbero.ngpc.presentation.view.YardSectionViewModel;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.yard.cache.LivePositionable;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.portal.IYardInvBizFacade;
import com.talbero.yard.portal.store.IStoreBin;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreSection;
import com.talbero.yard.portal.yardbinstore.response.YardSlot;
import com.talbero.yard.zk.view.PositionableViewModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.zkoss.zk.ui.Executions;

import rx.functions.Func1;

public class YardSectionViewController extends GridViewController<String, Set<IPositionable>> {
	private static final Logger LOGGER = Logger.getLogger(YardSectionViewController.class);
	private static final long BUFFER_TIMESPAN = 100;


	/**
	 * Constant names are matched against the client's message type string through toString(), so
	 * renaming one breaks the client contract.
	 */
	public enum InboundMessageType {
		SHOW_CONTEXT_MENU,
		SET_SELECTED_SLOTS,
		SELECT_SLOTS,
		SET_SELECTED_POSITIONABLE_GKEYS,
		SELECT_POSITIONABLE_GKEYS
	}

	/**
	 * Each constant's name is sent as the message type of the outgoing payload.
	 */
	public enum OutboundMessageType {
		INIT_YARD_SECTION,
		SET_YARD_SECTION_VIEW_POSITIONABLES,
		UPDATE_YARD_SECTION_VIEW_POSITIONABLES,
		REMOVE_YARD_SECTION_VIEW_POSITIONABLES,
		SET_SELECTED_POSITIONABLE_GKEYS,
		SET_SELECTED_SLOTS,
		SET_UFV_ICON_FORMAT
	}

	/**
	 * Created on first request and reused for every later message.
	 */
	private BiConsumer<String, Object> _messageHandler;

	private String _workspaceId;

	/**
	 * The live-stream filters read this at event time, so changing it affects later events without
	 * resubscribing.
	 */
	private TimeFrame _timeFrame = TimeFrame.CURRENT;
	private YardSectionViewModel _yardSectionViewModel;
	private IYardStoreSection _yardStoreSection;
	/**
	 * Null when no paired-from section exists; isPositionableInCurrentOrPairedFromSection checks
	 * for that before using it.
	 */
	private IYardStoreSection _pairedFromSection;

	@Override
	public void doAfterCompose(final ZkScriptWrapper inView) throws Exception {
		// The base class runs first; the lookups below use getExposedAttributes and getView from
		// it.
		super.doAfterCompose(inView);
		_yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
		_yardInvBizFacade = (IYardInvBizFacade) PortalApplicationContext.getBean("yardInvBizFacade");
		_zkExecution = Executions.getCurrent();

		// The parent command's "source" attribute is a list whose first element is the section
		// gkey; an empty list throws IndexOutOfBoundsException and a non-Long element fails the
		// cast.
		Long sectionGkey = (Long) ((List) ((VariformUiCommand) getExposedAttributes().get("parent")).getAttribute("source")).get(0);
		Preconditions.checkNotNull(sectionGkey, "Can't have null section Gkey in: " + YardSectionViewController.class.getName());
		_yardStoreSection = _yardStore.findSectionFromStore(sectionGkey);
		// Looked up by this section's own bin gkey, so it must follow the section lookup above.
		_pairedFromSection = YardStoreUtils.getPairedFromSection(_yardStore, _yardStoreSection.getBinGKey());

		// The view's flex sizing is cleared below so the model's preferred pixel width and height
		// fix the component size.
		_yardSectionViewModel = YardSectionViewModel.create(_yardStore, _yardStoreSection.getParentBinGKey(), sectionGkey, 48, 48);
		((ZkScriptWrapper) getView()).setHflex(null);
		((ZkScriptWrapper) getView()).setVflex(null);
		((ZkScriptWrapper) getView()).setWidth(_yardSectionViewModel.getPreferredWidth() + "px");
		((ZkScriptWrapper) getView()).setHeight(_yardSectionViewModel.getPreferredHeight() + "px");
	}

	@Override
	public void realized() {
		super.realized();

		// Removal stream: section filter, then time-frame filter, then a REMOVE message holding a
		// one-element list, pushed to the inherited observer; addSubscription registers it with
		// the controller.
		addSubscription(_yardInventory.getLivePositionableSpatialRemovalObservable()
				.filter(new Func1<LivePositionable, Boolean>() {
					@Override
					public Boolean call(LivePositionable inLivePositionable) {
						return isPositionableInCurrentOrPairedFromSection(inLivePositionable);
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
						// Both filters above take LivePositionable, so elements reaching this map
						// are that type and the cast holds.
						YardSlot yardSlot = ((LivePositionable)inPositionable).getYardSlot(_yardStore);
						PositionableViewModel pView = PositionableViewModel.fromPositionable(
								inPositionable, getSelectedUfvGkeys(), getFormattingProvider(), yardSlot, _yardStoreSection, _pairedFromSection, _yardStore);
						return createJsonRpcMessage(OutboundMessageType.REMOVE_YARD_SECTION_VIEW_POSITIONABLES.toString(), ImmutableList.of(pView));
					}
				})
				.subscribe(getObserver()));

				// Same chain on the put stream, but a placed or moved unit is sent as an UPDATE
				// message.
				addSubscription(_yardInventory.getLivePositionableSpatialPutObservable()
						.filter(new Func1<LivePositionable, Boolean>() {
					@Override
					public Boolean call(LivePositionable inLivePositionable) {
						return isPositionableInCurrentOrPairedFromSection(inLivePositionable);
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
						YardSlot yardSlot = ((LivePositionable)inPositionable).getYardSlot(_yardStore);
						PositionableViewModel pView = PositionableViewModel.fromPositionable(
								inPositionable, getSelectedUfvGkeys(), getFormattingProvider(), yardSlot, _yardStoreSection, _pairedFromSection, _yardStore);
						return createJsonRpcMessage(OutboundMessageType.UPDATE_YARD_SECTION_VIEW_POSITIONABLES.toString(), ImmutableList.of(pView));
					}
				})
				.subscribe(getObserver()));

		// Subscriptions are made before the snapshot is built, so an event raised meanwhile is
		// still delivered afterwards.
		sendSectionViewData(OutboundMessageType.INIT_YARD_SECTION.toString());
	}

	protected BiConsumer<String, Object> getInboundMessageHandler() {
		if (_messageHandler == null) {
			_messageHandler = (inInBoundMessageType, inPayload) -> {
				// A null payload is logged and the message dropped, for every message type.
				if (inPayload == null) {
					LOGGER.error(String.format("%s: required payload parameter is null", inInBoundMessageType));
					return;
				}

				if (inInBoundMessageType.equals(InboundMessageType.SHOW_CONTEXT_MENU.toString())) {
					showContextMenu((Map<String, String>) inPayload);
				} else if (YardBlockViewController.InboundMessageType.OPEN_YARD_BLOCK.toString().equals(inInBoundMessageType)) {
					openYardBlock(Integer.parseInt((String) inPayload));
				} else {
					// All other types are cast to List; a type matching no branch in the method
					// below is ignored.
					processSlotAndPositionableInboundMessage(inInBoundMessageType, (List) inPayload);
				}
			};
		}

		return _messageHandler;
	}

	/**
	 * Slot messages carry a flat list of ids passed on unchanged. Positionable gkey messages carry
	 * two lists, unit ids then work-instruction ids, each parsed to Long; for example
	 * [["12","15"],["7"]] yields [12, 15] and [7]. A non-numeric id throws NumberFormatException.
	 */
	private void processSlotAndPositionableInboundMessage(final String inInBoundMessageType, final List inPayload) {
		if (InboundMessageType.SET_SELECTED_SLOTS.toString().equals(inInBoundMessageType)) {
			List<String> ufvIds = (List<String>) inPayload;
			publishSetSelectedSlots(ufvIds);
		} else if (InboundMessageType.SELECT_SLOTS.toString().equals(inInBoundMessageType)) {
			List<String> ufvIds = (List<String>) inPayload;
			publishSelectSlots(ufvIds);
		} else if (InboundMessageType.SET_SELECTED_POSITIONABLE_GKEYS.toString().equals(inInBoundMessageType)) {
			List<String> ufvIds = (List<String>) inPayload.get(0);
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
	 * Builds one view model per slot the positionable occupies, keeping only slots whose stack
	 * belongs to this section, and wraps them in a message of the given type.
	 */
	private String getPositionableViewJson(OutboundMessageType inOutboundMessageType, IPositionable inPositionable) {
		List<PositionableViewModel> positionableViewModels = new ArrayList<>();
		Map<YardSlot, PositionableViewModel> positionableViewsForPositionable = PositionableViewModel.getUnitViewsForPositionable(
				inPositionable, getSelectedUfvGkeys(), getFormattingProvider(), _yardStore);
		for (Map.Entry<YardSlot, PositionableViewModel> yardSlotPositionableViewEntry : positionableViewsForPositionable.entrySet()) {
			YardSlot yardSlot = yardSlotPositionableViewEntry.getKey();
			if (yardSlot.getStack().getSection().equals(_yardStoreSection)) {
				positionableViewModels.add(yardSlotPositionableViewEntry.getValue());
			}
		}

		// Only checked when assertions are enabled; otherwise an empty list is sent.
		assert !positionableViewModels.isEmpty();

		return createJsonRpcMessage(inOutboundMessageType.toString(), positionableViewModels);
	}


	//check to see if it's our section where this positionable belongs or it is a 40 ft in the "paired from" section
	private Boolean isPositionableInCurrentOrPairedFromSection(LivePositionable inLivePositionable) {
		// A positionable with no slot in the store is never shown here.
		YardSlot yardSlot = inLivePositionable.getYardSlot(_yardStore);
		if (yardSlot == null) {
			return Boolean.FALSE;
		}
		// Matches when the slot is this section's bin itself or has it among its ancestors.
		boolean isInCurrentSection = yardSlot.equals(getStoreBin()) || yardSlot.getAncestorBins().contains(getStoreBin());
		if (isInCurrentSection) {
			return Boolean.TRUE;
		}

		if (_pairedFromSection != null) {
			//check if the positionable is a 40 ft in the paired from section
			EquipBasicLengthEnum equipBasicLengthEnum = (EquipBasicLengthEnum)inLivePositionable.getValueObject().getFieldValue(InventoryField.UFV_PRIMARY_EQ_BASIC_LENGTH);
			// Only units whose primary equipment basic length is 40 ft are taken from the
			// paired-from section; other lengths there fall through to false.
			if( EquipBasicLengthEnum.BASIC40 == equipBasicLengthEnum ) {
				if (yardSlot.getAncestorBins().contains(_pairedFromSection)) {
					return Boolean.TRUE;
				}
			}
		}
		return Boolean.FALSE;
	}

	@Override
	protected void updateData() {
		// Resends the whole rebuilt section model rather than a delta.
		sendSectionViewData(OutboundMessageType.SET_YARD_SECTION_VIEW_POSITIONABLES.toString());
	}

	@Override
	protected void updateSelection() {
		sendSelectionData();
	}

	protected void sendSectionViewData(String inMessage) {
		// The model is rebuilt from the previous one using current inventory, selections and time
		// frame, and replaces the field so later rebuilds start from it.
		_yardSectionViewModel = YardSectionViewModel.copyWithNewUnits(_yardStore, _yardSectionViewModel,
				_yardInventory, getSelectedUfvGkeys(), getSelectedSlots(), 48, 48, _timeFrame, getFormattingProvider());
		sendData(inMessage, _yardSectionViewModel);
	}

	@Override
	protected void sendSelectionData() {
		// Two entries, unit selection then work-instruction selection, the same order the client
		// uses in its positionable gkey messages.
		List<Collection<Long>> selectedPositionablesByType = new ArrayList<>(2);
		Collection<Long> ufvs = _positionableSelectionModel.getUfvSelection();
		selectedPositionablesByType.add(ufvs);
		Collection<Long> wis = _positionableSelectionModel.getWiSelection();
		selectedPositionablesByType.add(wis);
		sendData(OutboundMessageType.SET_SELECTED_POSITIONABLE_GKEYS.toString(), selectedPositionablesByType);

		// Slot selection goes out as a second message right after the positionable selection.
		sendData(OutboundMessageType.SET_SELECTED_SLOTS.toString(), _slotSelectionModel.get());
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

	public void setTimeFrame(@NotNull TimeFrame inTimeFrame) {
		// Stored even before realization; realized then uses it when it sends the initial
		// snapshot.
		_timeFrame = inTimeFrame;
		// After realization the change takes effect at once by resending the section data filtered
		// by the new frame.
		if (isRealized()) {
			sendSectionViewData(OutboundMessageType.SET_YARD_SECTION_VIEW_POSITIONABLES.toString());
		}
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	public void setUfvIconFormat(IconFormatEnum inIconFormat) {
		// Before realization the format is neither sent nor kept, so a call made then has no
		// effect.
		if (isRealized()) {
			sendData(OutboundMessageType.SET_UFV_ICON_FORMAT.toString(), inIconFormat.getName());
		}
	}
}
