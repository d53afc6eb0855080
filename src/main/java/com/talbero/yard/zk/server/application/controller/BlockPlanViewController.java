/*
 * Builds a ZK view that draws one yard block as a grid of stacks on a canvas, and opens section or
 * scan views when the user clicks or drag-selects on it. doAfterCompose reads the view mode and
 * block key from the execution arguments, loads the block's sections, builds the header and then
 * creates a BlockPlanViewElementLayoutMgr, which supplies every canvas element; the controller
 * itself sizes the canvas and window and sets the layer order. In inventory mode the controller
 * registers itself, once per stack slot, with a push-update proxy shared across the desktop, and
 * cache events then redraw single unit shapes in place. The header's timeframe and display
 * listboxes feed every unit redraw.
 */
package com.talbero.yard.zk.server.application.controller;

import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.presentation.ui.CarinaButton;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.util.PresentationViewHelper;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.framework.zk.help.HelpManager;
import com.talbero.framework.zk.server.context.ZkRequestContextFactory;
import com.talbero.framework.zk.util.ZFrameworkUtils;
import com.talbero.framework.zk.view.ZButton;
import com.talbero.framework.zk.view.canvas.IZCanvasElement;
import com.talbero.framework.zk.view.canvas.ZCanvas;
import com.talbero.framework.zk.view.canvas.ZShape;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.spatial.BinField;
import com.talbero.spatial.BlockField;
import com.talbero.spatial.business.api.BlockCompoundField;
import com.talbero.yard.YardField;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.cache.IYardMapCacheEntryListener;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.portal.IYardInvBizFacade;
import com.talbero.yard.presentation.YardPresentationUtils;
import com.talbero.yard.zk.server.application.view.MetafieldColorHelper;
import com.talbero.yard.zk.server.application.view.YardViewHelper;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.cache.event.CacheEntryEvent;
import javax.cache.event.CacheEntryListenerException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.zkoss.json.JSONArray;
import org.zkoss.json.JSONObject;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.util.DesktopCleanup;
import org.zkoss.zk.ui.util.GenericAutowireComposer;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Window;

/**
 * Serves both as the page composer and as the cache listener, so cache callbacks run against the
 * same fields that doAfterCompose set up.
 */
public class BlockPlanViewController extends GenericAutowireComposer implements IYardMapCacheEntryListener {

  /**
   * Initializes the controller and builds the block plan view.
   *
   * @param inComp parent
   * @throws Exception in case of an error
   */
  public void doAfterCompose(final Component inComp) throws Exception {
    // Must run first, because self, desktop and the fellow lookups used below are only ready once
    // the superclass has composed.
    super.doAfterCompose(inComp);

    Map params = Executions.getCurrent().getArg();

    Object obj = params.get("viewMode");
    // The argument may arrive as an enum name (the form this controller passes on in its own
    // commands) or as a YardViewMode; a string that names no constant makes valueOf throw.
    _viewMode = obj != null && obj instanceof String ? YardViewMode.valueOf((String) obj) : (YardViewMode) obj;
    // A missing viewMode argument means inventory mode.
    if (_viewMode == null) {
      _viewMode = YardViewMode.INVENTORY;
    }

    _yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");

    _userContext = ZkRequestContextFactory.currentZkRequestContext().getUserContext();

    MessageCollector mc = MessageCollectorFactory.createMessageCollector();

    _yardBlockGkey = getBlockGkey(params);

    _yardSections = _yardBizFacade.getYardSectionsForYardBlock(_userContext, mc, _yardBlockGkey);

    //create main canvas
    _canvas = (ZCanvas) self.getFellow("canvas");
    // Both listeners receive custom client-side canvas events, whose data is a JSONObject read by
    // the handlers below.
    _canvas.addEventListener("onClickedElement", new EventListener() {
      public void onEvent(Event inEvent) throws Exception {
        onClickedElement(inEvent);
      }
    });

    _canvas.addEventListener("onSelect", new EventListener() {
      public void onEvent(Event inEvent) throws Exception {
        onSelectEvent(inEvent);
      }
    });


    // Must precede redrawView, since getTimeFrame and getDisplayByField read the listboxes built
    // here.
    buildHeader();

    CursorUtils.setComponentCursor(desktop, _canvas);
    CursorUtils.setComponentAction(desktop, _canvas);

    // Disable text selection in the browser window (except in text components)
    inComp.setWidgetListener("onMouseDown", "zk(this.$n()).disableSelection();");
    inComp.setWidgetListener("onSelectStart", "zk(this.$n()).disableSelection();");
    inComp.setWidgetListener("onDragStart", "zk(this.$n()).disableSelection();");

    // Margins must be set before the layout manager is created, because it receives their int
    // values once at construction; changing them later would not move any elements.
    initializeMargins();

    this._elementLayoutMgr = new BlockPlanViewElementLayoutMgr(_yardBizFacade,
        _userContext,
        mc,
        _yardBlockGkey,
        _yardSections,
        getTopMargin(),
        getLeftMargin()
    );

    // Must run before initializeView, which multiplies the stack dimension and spacing to size the
    // canvas.
    initStackDimensions();
    initializeView();
    redrawView();
    if (YardViewMode.INVENTORY.equals(_viewMode)) {
      // Only inventory mode subscribes to push updates; a preview view is never redrawn by cache
      // events.
      wireForPushUpdates();
    }

    // Shows errors that the section query and the layout manager collected into mc, after the view
    // has already been drawn.
    if (mc.hasError()) {
      MessageDialog.showMessageDialog(mc,
          FrameworkUiPropertyKeys.FAILURE__UPDATE_VERBOSE,
          FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);

    }

  }

  /**
   * Uses the first entry of the "source" list when that list is present and non-empty, and
   * otherwise the "entityGkey" argument; for example, source [42, 43] gives 42. If neither
   * argument is present, the result is null.
   */
  private Serializable getBlockGkey(final Map inParams) {
    List<Serializable> sources = (List<Serializable>) inParams.get("source");
    return sources != null && !sources.isEmpty() ? sources.get(0) : (Serializable) inParams.get("entityGkey");
  }


  private void buildHeader() {
    Hbox header = (Hbox) self.getFellow("header");
    if (YardViewMode.INVENTORY.equals(_viewMode)) {
      // A timeframe change rebuilds the layout manager's cached inventory before redrawing, so
      // that unit shapes reflect the newly chosen timeframe.
      _timeframeComp = YardViewHelper.buildTimeFrameListbox(TimeFrame.CURRENT);
      _timeframeComp.addEventListener("onSelect", new EventListener() {
        public void onEvent(Event inEvent) throws Exception {
          MessageCollector mc = MessageCollectorFactory.createMessageCollector();
          IYardInvBizFacade inventoryFacade = (IYardInvBizFacade) PortalApplicationContext.getBean("yardInvBizFacade");
          _elementLayoutMgr.rebuildCachedInventory(inventoryFacade, _userContext, mc, getTimeFrame());
          redrawView();
        }
      });
      header.appendChild(_timeframeComp);

      _displayComp = YardViewHelper.buildDisplayListbox();
      MetafieldColorHelper.setDisplayByUnitFields(_displayComp);
      // Preselects the first entry so that the first redraw has a display field; with no entries,
      // nothing is selected.
      if (!_displayComp.getChildren().isEmpty()) {
        _displayComp.setSelectedIndex(0);
      }
      _displayComp.addEventListener("onSelect", new EventListener() {
        public void onEvent(Event inEvent) throws Exception {
          redrawView();
        }
      });
      header.appendChild(_displayComp);
    } else if (YardViewMode.PREVIEW.equals(_viewMode)) {
      header.setAlign("center");
      header.setPack("center");
      header.setWidth("100%");
      MessageTranslator mt = ZkRequestContextFactory.currentZkRequestContext().getMessageTranslator();
      Label label = new Label(mt.getMessage(YardPropertyKeys.LABEL_PREVIEW_MODE));
      label.setStyle("font-size: 18px; font-weight: bold;");
      header.appendChild(label);
    }


    CarinaButton helpButton = PresentationViewHelper.createHelpButton();
    helpButton.setLabel(null);
    // The adapter button is the component placed in the header; the help button itself is only
    // configured.
    ZButton adapterButton = (ZButton) helpButton.getAdapterButton();
    Window window = (Window) self.getSpaceOwner();
    HelpManager.enableHelpOnButton(helpButton, window, getVariformId());

    // Help stays visible but is disabled unless security grants the HELP action for this variform.
    if (!FrameworkPresentationUtils.isGrantedBySecurity(FrameworkUserActions.HELP, getVariformId())) {
      helpButton.setEnabled(false);
    }
    header.appendChild(adapterButton);


  }

  /**
   * Rebuilds the full element list and swaps it into the canvas in one call. Later entries are
   * drawn over earlier ones, so the order is labels, then the stack grid, then units (inventory
   * mode only), with access elements last.
   */
  private void redrawView() {
    CodeTimer ct = new CodeTimer(LOGGER, Level.DEBUG);
    MessageCollector mc = MessageCollectorFactory.createMessageCollector();

    List<IZCanvasElement> elementList = new ArrayList<IZCanvasElement>();
    //Add the static elements
    elementList.addAll(_labelElementCache);
    //Add the grid of stacks
    elementList.addAll(_elementLayoutMgr.makeGridElements(_userContext, mc));

    //Add the units
    if (YardViewMode.INVENTORY.equals(_viewMode)) {
      IYardInvBizFacade inventoryFacade = (IYardInvBizFacade) PortalApplicationContext.getBean("yardInvBizFacade");
      elementList.addAll(_elementLayoutMgr.makeUnitElements(inventoryFacade, _userContext, mc, getTimeFrame(), getDisplayByField()));
    }

    //Finally, add the access elements, as they need to be on top
    elementList.addAll(_elementLayoutMgr.makeAccessElements(_userContext));

    LOGGER.setLevel(Level.DEBUG);
    LOGGER.debug("redrawView(): elementList - " + elementList);
    // Logs the bounds of each shape element and the attributes of any other element kind.
    for (IZCanvasElement element : elementList) {
      if (element instanceof ZShape) {
        final ZShape shape = (ZShape) element;
        GeneralPath rect = shape.getPath();
        LOGGER.debug("redrawView(): element - " + element.getId() + " " + rect.getBounds());
      } else {
        LOGGER.debug("redrawView(): element - " + element.getClass() + " " + element.getId() + " " + element.getAttributes());
      }
    }
    _canvas.replaceAllElements(elementList);
    ct.reportInterval("Finished redraw(UUID=" + self.getUuid() + " gkey=" + _yardBlockGkey + " name=" + _elementLayoutMgr.getYardBlockVH().getFieldValue(BinField.ABN_NAME) + ")");
  }


  /**
   * When nothing is selected, the first item is used; each item's value is a TimeFrame constant
   * name.
   */
  private TimeFrame getTimeFrame() {
    Listbox timeFrameComp = getTimeFrameComp();
    Listitem li = timeFrameComp.getSelectedItem();
    if (li == null) {
      li = timeFrameComp.getItemAtIndex(0);
    }
    return TimeFrame.valueOf((String) li.getValue());
  }


  /**
   * Created lazily so that getTimeFrame also works in preview mode, where buildHeader builds no
   * timeframe listbox; a listbox created here is never added to the page.
   */
  private Listbox getTimeFrameComp() {
    if (_timeframeComp == null) {
      _timeframeComp = YardViewHelper.buildTimeFrameListbox(TimeFrame.CURRENT);
    }
    return _timeframeComp;
  }


  /**
   * Sizes the canvas from the block's row and column index range, then sizes the window to fit it.
   */
  private void initializeView() {


    // Label elements are computed only on the first call and reused by every later redraw.
    if (_labelElementCache == null) {
      _labelElementCache = this._elementLayoutMgr.makeLabelElements(_userContext, MessageCollectorFactory.createMessageCollector());
    }

    //Calculate size of canvas
    long numRows = _elementLayoutMgr.getMaxRowIndex() - _elementLayoutMgr.getMinRowIndex() + 1;
    long numCols = _elementLayoutMgr.getMaxColumnIndex() - _elementLayoutMgr.getMinColumnIndex() + 1;


    Double height, width;

    // Rotation swaps the axes. Unrotated, columns run across at the stack height each and rows run
    // down at the stack width plus spacing. Example: 10 columns at height 20 with a row label
    // offset of 30 give a width of 230; 4 rows at width 40 with spacing 5 and a column label
    // offset of 25 give a height of 205.
    boolean isRotate90 = (Boolean) this._elementLayoutMgr.getYardBlockVH().getFieldValue(YardField.STKBLK_ROTATE90);
    if (!isRotate90) {
      //normal non-rotated operation
      width = (numCols * _stackDim.getHeight()) + this._elementLayoutMgr.getRowLabelOffset();
      height = (numRows * (_stackDim.getWidth() + _stackXSpace)) + this._elementLayoutMgr.getColumnLabelOffset();
    } else {
      width = (numRows * (_stackDim.getWidth() + _stackXSpace)) + this._elementLayoutMgr.getColumnLabelOffset();
      height = (numCols * _stackDim.getHeight()) + this._elementLayoutMgr.getRowLabelOffset();
    }
    // The margin is added on both sides, so the example becomes 235 high (205 + 2*15) and 250 wide
    // (230 + 2*10); intValue drops any fraction.
    Double totalHeight = height + (2 * getTopMargin());
    Double totalWidth = width + (2 * getLeftMargin());

    _canvas.setHeight(totalHeight.intValue() + "px");
    _canvas.setWidth(totalWidth.intValue() + "px");


    calculateWindowSize();
  }


  /**
   * Calculate the optimal window size that can be used for this canvas
   */
  private void calculateWindowSize() {
    // Runs only when the canvas sits in a Window. It parses the "px" sizes set by initializeView
    // back into ints, and any other unit leaves the value at 0. Continuing the example, a 235x250
    // canvas gives a window 295 high (235 + 60); the width becomes 300, because 250 + 5 = 255 is
    // below the 300 header width.
    if (_canvas.getSpaceOwner() instanceof Window) {
      Window window = (Window) _canvas.getSpaceOwner();
      int height = 0;
      int width = 0;

      int headerHeight = getHeaderHeight();
      int headerWidth = getHeaderWidth();

      //Get Canvas size
      int canvasHeight = 0;
      int canvasWidth = 0;

      String heightValue = _canvas.getHeight();
      if ((heightValue != null) && (!heightValue.isEmpty()) && (heightValue.endsWith("px"))) {
        canvasHeight = Integer.parseInt(heightValue.substring(0, heightValue.length() - 2));
      }

      String widthValue = _canvas.getWidth();
      if ((widthValue != null) && (!widthValue.isEmpty()) && (widthValue.endsWith("px"))) {
        canvasWidth = Integer.parseInt(widthValue.substring(0, widthValue.length() - 2));
      }

      height = Math.max(canvasHeight + headerHeight, headerHeight);
      //assume default scroll-bar of +5px
      width = Math.max(canvasWidth + 5, headerWidth);


      //Now size the window
      window.setHeight(height + "px");
      window.setWidth(width + "px");
    }
  }

  /**
   * Fixed header width in pixels, used as the minimum window width.
   */
  private int getHeaderWidth() {
    return 300;
  }

  /**
   * Fixed header height in pixels, added on top of the canvas height.
   */
  private int getHeaderHeight() {
    return 60;
  }

  private static final Logger LOGGER = Logger.getLogger(BlockPlanViewController.class);

  private int getLeftMargin() {
    return _leftMargin;
  }

  private void setLeftMargin(final int inLeftMargin) {
    _leftMargin = inLeftMargin;
  }

  private int getTopMargin() {
    return _topMargin;
  }

  private void setTopMargin(final int inTopMargin) {
    _topMargin = inTopMargin;
  }

  private int _leftMargin;
  private int _topMargin;

  /**
   * Enables server push so that cache events can update this desktop, then subscribes this view to
   * each stack slot of the block.
   */
  private void wireForPushUpdates() {

    if (!desktop.isServerPushEnabled()) {
      desktop.enableServerPush(true);
    }

    YardViewPushUpdateProxy updateProxy = (YardViewPushUpdateProxy) desktop.getAttribute("pushUpdateProxy");

    // The proxy is stored as a desktop attribute and shared by every view of this kind on the
    // desktop. The cleanup listener is added only when the proxy is created, so it is registered
    // once per desktop, and it disposes the proxy when the desktop is cleaned up.
    if (updateProxy == null) {
      // This proxy will live through multiple instances of this view inside a desktop
      updateProxy = new YardViewPushUpdateProxy();
      desktop.setAttribute("pushUpdateProxy", updateProxy);
      desktop.addListener(new DesktopCleanup() {
        public void cleanup(final Desktop inDesktop) throws Exception {
          YardViewPushUpdateProxy updateProxy = (YardViewPushUpdateProxy) inDesktop.getAttribute("pushUpdateProxy");
          updateProxy.dispose();
          inDesktop.setAttribute("pushUpdateProxy", null);
        }
      });
    }
    addSectionObservers();
  }


  /**
   * Handles a drag selection: it turns the client rectangle into canvas coordinates, finds the
   * sections it covers and opens a scan view for all of them.
   */
  private void onSelectEvent(Event inEvent) {
    if (inEvent.getData() == null) {
      return;
    }

    JSONObject eventData = (JSONObject) inEvent.getData();
    JSONObject targetElement = (JSONObject) eventData.get("targetElement");
    JSONObject targetPosition = (JSONObject) targetElement.get("position");

    Number targetOffsetX = (Number) targetPosition.get("x");
    Number targetOffsetY = (Number) targetPosition.get("y");

    JSONObject selectRect = (JSONObject) eventData.get("selectRect");
    Rectangle selectionRect = new Rectangle(((Number) selectRect.get("x")).intValue(),
        ((Number) selectRect.get("y")).intValue(),
        ((Number) selectRect.get("width")).intValue(),
        ((Number) selectRect.get("height")).intValue());

    // Shifts the page-relative rectangle by the canvas position; for example, a selection at (120,
    // 80) on a canvas placed at (20, 30) becomes (100, 50).
    selectionRect.translate(-targetOffsetX.intValue(), -targetOffsetY.intValue());

    final List<IZCanvasElement> sectionElements = _elementLayoutMgr.getSectionElements(selectionRect);

    if (sectionElements.isEmpty()) {
      return;
    }

    // Sorts by bin name as a plain string comparison, so "10" sorts before "9".
    Collections.sort(sectionElements, new Comparator<IZCanvasElement>() {
      @Override
      public int compare(final IZCanvasElement inSection1, final IZCanvasElement inSection2) {
        return ((String) inSection1.getAttribute(SECTION_BIN_NAME))
            .compareTo((String) inSection2.getAttribute(SECTION_BIN_NAME));
      }
    });

    // Makes sure a tool is stored on the desktop, defaulting to the pointer tool.
    ToolbarItem selectedTool = (ToolbarItem) desktop.getAttribute("selectedTool");
    if (selectedTool == null) {
      selectedTool = ToolbarItem.POINTER_TOOL;
      desktop.setAttribute("selectedTool", selectedTool);
    }

    // LinkedHashSet drops duplicate section keys while keeping the sorted order.
    Set<Serializable> sectionKeys = new LinkedHashSet<Serializable>(sectionElements.size());
    for (IZCanvasElement sectionElement : sectionElements) {
      sectionKeys.add((Serializable) sectionElement.getAttribute(SECTION_GKEY));
    }

    Map<String, Object> params = new HashMap<String, Object>();
    params.put("entityPrimaryKeys", sectionKeys.toArray());
    String viewMode = this._viewMode != null ? this._viewMode.toString() : null;
    params.put("viewMode", viewMode);
    params.put("timeframe", getTimeFrame());

    ZFrameworkUtils.executeCommand("openYardScanCommand", params);

  }


  /**
   * Attribute names read from section canvas elements, which must match the names under which
   * those elements carry their values.
   */
  private static final String SECTION_GKEY = "SECTION_GKEY";
  private static final String SECTION_BIN_NAME = "sectionBinName";
  private static final String HEADER_COMP_ID = "header";

  /**
   * Opens the section view for the first element reported in a click. Events with no data, no
   * elements, or an id the canvas does not know are ignored.
   */
  private void onClickedElement(Event inEvent) {
    if (inEvent.getData() == null) {
      return;
    }
    JSONObject eventData = (JSONObject) inEvent.getData();
    JSONArray elements = (JSONArray) eventData.get("elements");
    if (elements.size() <= 0) {
      return;
    }
    JSONObject element = (JSONObject) elements.getFirst();

    final IZCanvasElement clickedElement = _canvas.getElement((String) element.get("id"));

    if (clickedElement == null) {
      return;
    }

    Serializable sectionGkey = (Serializable) clickedElement.getAttribute(SECTION_GKEY);
    String sectionBinName = (String) clickedElement.getAttribute(SECTION_BIN_NAME);

    Map<String, Object> params = new HashMap<String, Object>();
    params.put("entityGkey", sectionGkey);
    params.put("title", sectionBinName);
    String viewMode = this._viewMode != null ? this._viewMode.toString() : null;
    params.put("viewMode", viewMode);

    params.put("timeframe", getTimeFrame());
    ZFrameworkUtils.executeCommand("openSectionViewCommand", params);


  }


  /**
   * Fetch the stack dimensions from the stack size
   */
  private void initStackDimensions() {
    // Both values come from the layout manager, so canvas sizing and element placement use the
    // same stack geometry.
    _stackXSpace = this._elementLayoutMgr.getStackXSpace();
    _stackDim = this._elementLayoutMgr.getStackDim();
  }

  ////////////////////////////////////////////
  // Cache Listener Implementation

  public void entryCreated(final CacheEntryEvent<? extends String, ? extends Set<IPositionable>> inEvent) throws CacheEntryListenerException {
    // Creation, removal and update events are all handled the same way: the slot is redrawn from
    // the event's current value.
    update(inEvent);
  }

  public void entryRemoved(final CacheEntryEvent<? extends String, ? extends Set<IPositionable>> inEvent) throws CacheEntryListenerException {
    update(inEvent);
  }

  public void entryUpdated(final CacheEntryEvent<? extends String, ? extends Set<IPositionable>> inEvent) throws CacheEntryListenerException {
    update(inEvent);
  }

  @Override
  public void update(@Nullable CacheEntryEvent<? extends String, ? extends Set<IPositionable>> inEvent) {
    if (!isAttached()) {
      removeSectionObservers();
      return;
    }
    this.redrawElement(inEvent.getKey(), inEvent.getValue());
  }

  ////////////////////////////////////////
  // Internal methods to keep the code clean

  private void redrawElement(String inSlotName, final Set<IPositionable> inPositionables) {
    // Removes the slot's shape when the set is empty; slot "A01", for example, maps to element
    // "A01_shp". Otherwise it looks up the stack's row and column indices, picks the positionable
    // visible in the current timeframe and adds its shape. If no stack values are found or nothing
    // is visible, the canvas is left unchanged.
    if (!isInventoryMode()) {
      return;
    }

    if (inPositionables.isEmpty()) {
      String elementId = inSlotName + "_shp";
      _canvas.removeElement(elementId);
    } else {
      ValueHolder stackValues = _yardBizFacade.getYardStackValuesByPosString(_userContext,
          MessageCollectorFactory.createMessageCollector(),
          _yardBlockGkey, inSlotName);
      if (stackValues != null) {

        IPositionable positionable = YardPresentationUtils.getPositionableVisibleInTimeframe(inPositionables, getTimeFrame());
        if (positionable != null) {

          Long rowIndex = (Long) stackValues.getFieldValue(BlockCompoundField.AST_ROW_INDEX);
          Long colIndex = (Long) stackValues.getFieldValue(BlockField.AST_COL_INDEX);
          IZCanvasElement unitElement = _elementLayoutMgr.getUnitElementShape(inSlotName, colIndex, rowIndex, positionable, getDisplayByField(), _userContext);
          _canvas.add(unitElement);
        }
      }

    }
  }

  /**
   * Registers this view for every stack slot in every section of the block. It needs the desktop
   * proxy created in wireForPushUpdates, and it needs the layout manager's map to hold a stack
   * list for each section key.
   */
  private void addSectionObservers() {

    YardViewPushUpdateProxy updateProxy = (YardViewPushUpdateProxy) desktop.getAttribute("pushUpdateProxy");
    for (int i = 0; i < _yardSections.getTotalResultCount(); i++) {
      ValueHolder section = _yardSections.getValueHolder(i);
      QueryResult stackList = _elementLayoutMgr.getSectionStackListMap().get(section.getEntityPrimaryKey());
      for (int j = 0; j < stackList.getTotalResultCount(); j++) {
        ValueHolder stack = stackList.getValueHolder(j);
        String slotName = (String) stack.getFieldValue(BinField.ABN_NAME);
        updateProxy.addStackObserver(slotName, this);
      }
    }
  }

  /**
   * Walks the same sections and stacks as addSectionObservers, so it removes exactly the slot
   * names that were registered.
   */
  private void removeSectionObservers() {
    YardViewPushUpdateProxy updateProxy = (YardViewPushUpdateProxy) desktop.getAttribute("pushUpdateProxy");
    for (int i = 0; i < _yardSections.getTotalResultCount(); i++) {
      ValueHolder section = _yardSections.getValueHolder(i);
      QueryResult stackList = _elementLayoutMgr.getSectionStackListMap().get(section.getEntityPrimaryKey());
      for (int j = 0; j < stackList.getTotalResultCount(); j++) {
        ValueHolder stack = stackList.getValueHolder(j);
        String slotName = (String) stack.getFieldValue(BinField.ABN_NAME);
        updateProxy.removeStackObserver(slotName, this);
      }
    }

  }

  /**
   * Climbs to the root of the component tree; the view counts as attached only if that root still
   * belongs to a page.
   */
  private boolean isAttached() {
    Component component = self;
    Component parent = component.getParent();
    while (parent != null) {
      component = parent;
      parent = component.getParent();
    }

    return (component.getPage() != null);
  }

  /**
   * Fixed pixel margins: 10 on the left and 15 on the top.
   */
  private void initializeMargins() {
    this.setLeftMargin(10);
    this.setTopMargin(15);
  }


  public YardViewMode getViewMode() {
    return _viewMode;
  }

  /**
   * Both mode checks compare against _viewMode, which doAfterCompose never leaves null.
   */
  public boolean isPreviewMode() {
    return YardViewMode.PREVIEW.equals(getViewMode());
  }

  public boolean isInventoryMode() {
    return YardViewMode.INVENTORY.equals(getViewMode());
  }



  /**
   * Reached only on inventory-mode paths, where buildHeader has created _displayComp.
   */
  private MetafieldId getDisplayByField() {
    return MetafieldColorHelper.getDisplayMetafieldId(_displayComp);
  }

  /**
   * Id used both for the help link and for the HELP security check.
   */
  private String getVariformId() {
    return "VIEW_BLOCK_PLAN";
  }


  protected static final int DEFAULT_MARGIN = 20;
  // region fields
  protected ZCanvas _canvas;
  private IYardBizFacade _yardBizFacade;
  private UserContext _userContext;
  private Serializable _yardBlockGkey;
  private QueryResult _yardSections;
  private Listbox _displayComp;
  private Listbox _timeframeComp;

  private Dimension _stackDim;
  private Long _stackXSpace;

  private YardViewMode _viewMode;
  private BlockPlanViewElementLayoutMgr _elementLayoutMgr;

  //All the elements that will only be calculated once
  protected List<IZCanvasElement> _labelElementCache;


  // endregion


}
