/*
 * Lays out several yard sections in a grid, each built from a section scan-view page, under a
 * header whose contents depend on the view mode. doAfterCompose reads the execution arguments
 * (view mode, section keys, preselected units, sections per row, time frame), builds the header,
 * fills one SectionInventoryCache, and turns the keys into a row-major model of fixed-width
 * arrays. A row renderer expands each array into section components, and the grid is resized after
 * each render. Time-frame changes rebuild the cache. A client-side select on the rows is split per
 * hit section and reposted to that section's component. Selection state lives in the desktop
 * attributes "ufvSelector" and "wiSelector".
 */
package com.talbero.yard.zk.server.application.controller;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.presentation.ui.CarinaButton;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.util.PresentationViewHelper;
import com.talbero.framework.zk.help.HelpManager;
import com.talbero.framework.zk.server.context.ZkRequestContextFactory;
import com.talbero.framework.zk.view.ZButton;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.portal.SectionInventoryCache;
import com.talbero.yard.zk.server.application.view.YardViewHelper;

import java.awt.Rectangle;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.zkoss.json.JSONArray;
import org.zkoss.json.JSONObject;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.util.GenericAutowireComposer;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Row;
import org.zkoss.zul.RowRenderer;
import org.zkoss.zul.Rows;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

/**
 * Controls the multiple section view screen
 */
public class MultiSectionViewController extends GenericAutowireComposer {

	@Override
	public void doAfterCompose(Component inComp) throws Exception {
		super.doAfterCompose(inComp);

		Map<String, Object> params = (Map<String, Object>) Executions.getCurrent().getArg();

		Object obj = params.get("viewMode");
		// The view mode may arrive as an enum name string or as the enum itself; a missing value
		// stays null here and becomes INVENTORY below.
		_viewMode = (obj != null && obj instanceof String) ? YardViewMode
				.valueOf((String) obj) : (YardViewMode) obj;
		if (_viewMode == null) _viewMode = YardViewMode.INVENTORY;
		Object[] array = (Object[]) params.get("entityPrimaryKeys");

		// With no section keys the method returns before the header, grid model and listeners are
		// set up, so the screen stays empty.
		if (array == null || array.length == 0) return;

		// Copies into a Serializable array; an element that is not Serializable makes the copy
		// throw ArrayStoreException.
		_sectionGkeys = Arrays.copyOf(array, array.length, Serializable[].class);
		_userContext = ZkRequestContextFactory.currentZkRequestContext()
				.getUserContext();

		// Store preselected units in the desktop's unit selector
		Object[] selectedUfvs = (Object[]) params
				.get("selectedUfvs");
		if (selectedUfvs != null) {
            // The selector set is created lazily and stored on the desktop so clearSelected and
            // other code on the desktop share the same set.
            Set<Serializable> bizSelector = (Set) inComp.getDesktop().getAttribute("ufvSelector");
            if (bizSelector == null) {
            	bizSelector = new HashSet();
                desktop.setAttribute("ufvSelector", bizSelector);
            }

			for (Object selectedUfv : selectedUfvs) {
				bizSelector.add((Serializable) selectedUfv);
			}
		}
        Integer sectionsPerRowArg = (Integer) params.get("sectionsPerRow");
        // A missing or zero argument falls back to DEFAULT_SECTIONS_PER_ROW.
        Integer sectionsPerRow = sectionsPerRowArg == null || sectionsPerRowArg == 0 ? DEFAULT_SECTIONS_PER_ROW : sectionsPerRowArg;

		// Example: 10 keys with 4 per row gives ceil(2.5) = 3 rows.
		Double calcNumRows = Math.ceil((double)_sectionGkeys.length/sectionsPerRow);
		// ensure at least 1 row to order to render empty grid and its completely outer components hbox
		int numRows = Math.max(1, calcNumRows.intValue());
		int numColumns = sectionsPerRow;
		
		_sectionGrid = (Grid) self.getFellow(SECTION_GRID);
		// A Rows subclass is used so the client may send onSelect to the rows.
		_sectionGrid.appendChild(new MultiSectionGridRows());

		// create timeframe listbox and add to view
		TimeFrame timeframe = (TimeFrame) params.get("timeframe");
		TimeFrame initialTimeFrame = timeframe != null ? timeframe : TimeFrame.CURRENT;
		// The header must be built before getTimeFrame is called: in inventory mode it creates the
		// time-frame listbox that getTimeFrame reads.
		buildHeader(initialTimeFrame);

		_cachedInventory.setSectionGkeyList(Arrays.asList(_sectionGkeys));
		// The cache is rebuilt before the model is set, so the section components created by the
		// renderer receive a filled cache.
		_cachedInventory.rebuild(_userContext, getTimeFrame());

		initializeListModel(_sectionGkeys, numRows, numColumns);
		_sectionGrid.setSizedByContent(true);
		_sectionGrid.setRowRenderer(new RowRenderer<Serializable[]>() {
			@Override
			public void render(Row inRow, Serializable[] inData, int inIndex)
					throws Exception {
				// Null cells pad the last row when the keys do not fill it, and are skipped so no
				// empty section is created.
				for (int i = 0; i < inData.length; i++) {
					if (inData[i] != null) {
						inRow.appendChild(
								MultiSectionViewController.this.getComponentForSection(inData[i]));
					}
				}
			}
		});
		_sectionGrid.addEventListener("onAfterRender", new EventListener() {
			@Override
			public void onEvent(Event event) throws Exception {
				// Rendering changes the row contents, so the grid width is recomputed after each
				// render.
				MultiSectionViewController.this.calculateWindowSize();
			}
		});

        CursorUtils.setComponentCursor(desktop, _sectionGrid.getRows());
        CursorUtils.setComponentAction(desktop, _sectionGrid.getRows());

        _sectionGrid.getRows().addEventListener(Events.ON_SELECT , new EventListener() {
            @Override
            public void onEvent(Event event) throws Exception {
                // Selection is ignored in preview mode.
                if (isPreviewMode()) return;
                MultiSectionViewController.this.onSelectEvent(event);
            }
        });
        // Turns off browser text selection so dragging a selection box does not highlight text.
        inComp.setWidgetListener("onMouseDown", "zk(this.$n()).disableSelection();");
        inComp.setWidgetListener("onSelectStart", "zk(this.$n()).disableSelection();");
	}

    private static class MultiSectionGridRows extends  Rows {
        static {
            // Registers onSelect as an allowed client event for this Rows class, with no extra
            // flags.
            addClientEvent(MultiSectionGridRows.class, Events.ON_SELECT, 0);
        }
    }

	private void buildHeader(TimeFrame inInitialTimeFrame){
		Hbox header = (Hbox)self.getFellow(HEADER_COMP_ID);
		if(isInventoryMode()){
			_timeframeComp = YardViewHelper.buildTimeFrameListbox(inInitialTimeFrame);
	
			_timeframeComp.addEventListener(Events.ON_SELECT, new EventListener() {
				@Override
				public void onEvent(Event inEvent) throws Exception {
					// Rebuilds the cache with the newly chosen time frame, the same object each
					// section component receives as "inventoryMap".
					_cachedInventory.rebuild(_userContext, getTimeFrame());
				}
			});
			header.appendChild(_timeframeComp);
			Listbox displayComp = YardViewHelper.buildDisplayListbox();
			// A display listbox with no items is left with nothing selected.
			if(!displayComp.getChildren().isEmpty()){
				//set first item as selected
				displayComp.setSelectedIndex(0);
			}
			header.appendChild(displayComp);
		} else if (isPreviewMode()) {
			header.setAlign("center");
			header.setPack("center");
			header.setWidth("100%");
			MessageTranslator mt = ZkRequestContextFactory.currentZkRequestContext()
					.getMessageTranslator();
			Label label = new Label(mt.getMessage(YardPropertyKeys.LABEL_PREVIEW_MODE));
			label.setStyle("font-size: 18px; font-weight: bold;");
			header.appendChild(label);
		}
		CarinaButton helpButton = PresentationViewHelper.createHelpButton();
		helpButton.setLabel(null);
		// The help button's adapter is what goes into the header, after help and the enabled state
		// are set on the button itself.
		ZButton adapterButton = (ZButton) (Object) helpButton.getAdapterButton();
		Window window = (Window)self.getSpaceOwner();
		HelpManager.enableHelpOnButton(helpButton, window, getVariformId());
        // Help stays visible but is disabled when security does not grant the help action for this
        // view id.
        if (!FrameworkPresentationUtils.isGrantedBySecurity(FrameworkUserActions.HELP, getVariformId())) {
            helpButton.setEnabled(false);
        }
		header.appendChild(adapterButton);
	}

	private void calculateWindowSize() {
		// Only a grid directly inside a Window is resized.
		if (!(_sectionGrid.getSpaceOwner() instanceof Window)) return;

		int contentWidth = 0;
		Rows rows = _sectionGrid.getRows();
		if (rows != null) {
			Row firstRow = (Row) rows.getFirstChild();
			if (firstRow != null) {
				Component lastColumn = firstRow.getLastChild();

				if (lastColumn instanceof Window) {
					Window compWindow = (Window) lastColumn;
					String widthValue = compWindow.getWidth();
					if (widthValue != null && !widthValue.isEmpty()) {
						// Only pixel widths are used. Example: a last section window of "300px" in
						// a row of 4 children gives 1200, and the grid becomes 1220px. Any other
						// width leaves 0, so the grid is set to 20px.
						if (widthValue.endsWith("px")) {
							contentWidth = Integer.parseInt(widthValue.substring(0,
									widthValue.length() - 2)) * firstRow.getChildren().size();
						}
					}
				}
			}
		}
		// Embedded windows have some decorations on the side
		_sectionGrid.setWidth(contentWidth + 20 + "px");
	}

	/**
	 * Depth-first search by uuid that returns the first match, or null when no descendant has that
	 * uuid.
	 */
	private static Component getChildWithUuid(Component inParent, String inUuid) {
		List children = inParent.getChildren();
		if (children == null) return null;

		for (Object child : children) {
			Component component = (Component) child;

			if (component.getUuid().equals(inUuid)) {
				return component;
			}

			Component recursiveResult = getChildWithUuid(component, inUuid);
			if (recursiveResult != null) {
				return recursiveResult;
			}
		}
		return null;
	}

	protected void clearSelected() {
        Set bizSelector = (Set) desktop.getAttribute("ufvSelector");
		if (bizSelector != null) bizSelector.clear();
        bizSelector = (Set) desktop.getAttribute("wiSelector");
        if (bizSelector != null) bizSelector.clear();

		YardViewPushUpdateProxy pushUpdateProxy = (YardViewPushUpdateProxy) desktop
				.getAttribute("pushUpdateProxy");
		// Requires a pushUpdateProxy attribute on the desktop; the null argument is passed after
		// both selector sets are emptied.
		pushUpdateProxy.update(null);
	}

	private void onSelectEvent(Event inEvent) {
		if (inEvent.getData() == null) return;

		// The client sends a JSON object with selectInfo (including a boolean extendSelection) and
		// a list of hit elements, each with uuid, position and intersection.
		JSONObject eventData = (JSONObject) inEvent.getData();
		JSONObject selectInfo = (JSONObject) eventData.get("selectInfo");
		JSONArray selectedElements = (JSONArray) eventData
				.get("selectedElements");
		boolean isExtendSelection = (Boolean) selectInfo
				.get("extendSelection");

		// A non-extending select clears first even when nothing was hit, so selecting an empty
		// area empties the selection.
		if (!isExtendSelection) clearSelected();
		if (selectedElements == null || selectedElements.isEmpty()) return;

		// The clearing has already happened once above, so every reposted event carries
		// extendSelection set to true.
		selectInfo.put("extendSelection", true);

		for (Object selectedObj : selectedElements) {
			JSONObject selectedElement = (JSONObject) selectedObj;
			String elementUuid = (String) selectedElement.get("uuid");
			// Hit elements whose uuid is not under the grid are skipped.
			Component component = getChildWithUuid(_sectionGrid, elementUuid);
			if (component == null) continue;

			JSONObject position = (JSONObject) selectedElement
					.get("position");
			JSONObject intersection = (JSONObject) selectedElement
					.get("intersection");

			// Each coordinate is truncated to an int through Number.intValue before being copied
			// into the new selectRect.
			Rectangle intersectRect = new Rectangle(
					((Number) intersection.get("x")).intValue(),
					((Number) intersection.get("y")).intValue(),
					((Number) intersection.get("width")).intValue(),
					((Number) intersection.get("height")).intValue());

			JSONObject recastSelectRect = new JSONObject();
			recastSelectRect.put("x", intersectRect.x);
			recastSelectRect.put("y", intersectRect.y);
			recastSelectRect.put("width", intersectRect.width);
			recastSelectRect.put("height", intersectRect.height);

			JSONObject recastTargetElement = new JSONObject();
			recastTargetElement.put("position", position);

			// Recast the event to hit the scanView where this point intersects
			JSONObject recastEventData = new JSONObject();
			recastEventData.put("selectRect", recastSelectRect);
			recastEventData.put("selectInfo", selectInfo);
			recastEventData.put("targetElement", recastTargetElement);

			// The event is queued for the section component that was hit, not handled at once.
			Events.postEvent(Events.ON_SELECT, component, recastEventData);
		}
	}

	/**
	 * Example: 10 keys, 4 columns and 3 rows give [k0..k3], [k4..k7], [k8, k9, null, null]. The
	 * row limit stops filling even if keys remain.
	 */
	private void initializeListModel(Object[] inSectionGkeys, int inNumRows, int inNumColumns) {
		Object[] dataGrid = new Object[inNumRows];

		int row = 0;
		for (int i = 0; i < inSectionGkeys.length && row < inNumRows; i += inNumColumns, row++) {
			Serializable[] data = new Serializable[inNumColumns];
			for (int j = 0; j < inNumColumns && i + j < inSectionGkeys.length; j++) {
				data[j] = (Serializable) inSectionGkeys[i + j];
			}
			dataGrid[row] = data;
		}
		_sectionGrid.setModel(new SimpleListModel(dataGrid, true));
	}

	/**
	 * Each section is created from the scan-view page with self as parent, then moved into its row
	 * when the renderer appends it. It receives the shared cache and the current time frame.
	 */
	private Component getComponentForSection(Serializable inSectionGkey) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("entityGkey", inSectionGkey);
		params.put("viewMode", _viewMode);
		params.put("inventoryMap", _cachedInventory);
		params.put("timeframe", getTimeFrame());

		return (Component) desktop.getExecution().createComponents(YARD_SECTION_SCAN_VIEW_ZUL, self, params);
	}

	private TimeFrame getTimeFrame() {
		Listbox timeFrameComp = getTimeFrameComp();
		// With nothing selected the first item is used; the item value must be a TimeFrame
		// constant name.
		Listitem li = timeFrameComp.getSelectedItem();
		if(li == null){
			li = timeFrameComp.getItemAtIndex(0);
		}
		return TimeFrame.valueOf((String)li.getValue());
	}

	/**
	 * Transient, so the cache is not kept when the composer is serialized.
	 */
	private transient SectionInventoryCache _cachedInventory = new SectionInventoryCache();
	
	private Serializable[] _sectionGkeys;
	private UserContext _userContext;
	private Listbox _timeframeComp;

	private Listbox getTimeFrameComp(){
		// In modes where the header builds no listbox, a detached one defaulting to CURRENT is
		// made here so getTimeFrame still works.
		if(_timeframeComp == null){
			_timeframeComp = YardViewHelper.buildTimeFrameListbox(TimeFrame.CURRENT);
		}
		return _timeframeComp;
	}

	public YardViewMode getViewMode() {
		return _viewMode;
	}

	public boolean isPreviewMode(){
		return YardViewMode.PREVIEW.equals(getViewMode());
	}

    public boolean isInventoryMode(){
        return YardViewMode.INVENTORY.equals(getViewMode());
    }

    /**
     * View id used for both the help lookup and the help security check.
     */
    private String getVariformId(){
        return "VIEW_MULTI_SECTION";
    }

	private YardViewMode _viewMode;

	private static final String SECTION_GRID = "sectionGrid";
	private static final String HEADER_COMP_ID = "header";

	private static final String YARD_SECTION_SCAN_VIEW_ZUL = "yardSectionScanView.zul";
	
	private static final int DEFAULT_SECTIONS_PER_ROW = 4;
	
	private Grid _sectionGrid;
}
