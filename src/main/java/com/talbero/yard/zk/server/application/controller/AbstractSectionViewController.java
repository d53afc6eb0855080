/*
 * Draws one yard section on a ZK canvas as a grid of stack columns by tiers, and lets the user
 * select the units shown in it. doAfterCompose reads the view mode, section key and timeframe from
 * the execution arguments and resolves the section, its parent block and a neighbouring hanger
 * section through the yard facade. It then builds the header listboxes and the canvas, calls
 * initializeView to load the layout bounds and stack list, and calls redrawView to paint.
 * Subclasses supply slot contents through getContents and their own timeframe listener. Selected
 * unit and work-instruction keys live in two sets stored as desktop attributes, so every view on
 * the desktop shares one selection. In inventory mode the controller registers itself per stack on
 * a desktop-scoped push proxy, and its cache callbacks either redraw or unregister once the view
 * is detached.
 */
package com.talbero.yard.zk.server.application.controller;

import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.framework.zk.server.context.ZkRequestContextFactory;
import com.talbero.framework.zk.util.ZFrameworkUtils;
import com.talbero.framework.zk.view.canvas.IZCanvasElement;
import com.talbero.framework.zk.view.canvas.ZCanvas;
import com.talbero.framework.zk.view.canvas.ZLabel;
import com.talbero.framework.zk.view.canvas.ZLinearGradientStyleAttribute;
import com.talbero.framework.zk.view.canvas.ZShape;
import com.talbero.framework.zk.view.canvas.ZStyle;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.spatial.BinField;
import com.talbero.spatial.BlockField;
import com.talbero.spatial.business.atoms.BinNameTypeEnum;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.yard.YardField;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.cache.IYardMapCacheEntryListener;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.portal.SectionInventoryCache;
import com.talbero.yard.presentation.YardPresentationUtils;
import com.talbero.yard.zk.server.application.view.MetafieldColorHelper;
import com.talbero.yard.zk.server.application.view.YardViewHelper;

import java.awt.Rectangle;
import java.awt.geom.Path2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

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
import org.zkoss.zk.ui.util.GenericForwardComposer;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Window;

/**
 * Subclasses must implement attachTimeFrameListener and getContents. Everything else runs from
 * doAfterCompose, which ZK calls once the component tree is composed.
 */
public abstract class AbstractSectionViewController extends GenericForwardComposer implements IYardMapCacheEntryListener {
  /**
   * Creates a new AbstractSectionViewController object.
   */
  public AbstractSectionViewController() {
    super();
  }

  /**
   * Order matters here. The section and block must resolve before the hanger lookup, and the
   * selection sets must exist before any click listener can fire. initializeView must fill the
   * stack list before redrawView and wireForPushUpdates read it. A missing section or block throws
   * a BizFailure and stops composition.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void doAfterCompose(Component inComp) throws Exception {
    super.doAfterCompose(inComp);

    // Requires the creating execution to pass an argument map; the keys read from it are viewMode,
    // entityGkey and timeframe.
    Map<String, Object> params = (Map<String, Object>) Executions.getCurrent().getArg();
    Object viewModeParam = params.get("viewMode");
    // viewMode may arrive as an enum name string, parsed with valueOf, or as a YardViewMode cast
    // directly. An unknown name makes valueOf throw IllegalArgumentException, and any other
    // non-null type fails the cast.
    _viewMode = viewModeParam != null && viewModeParam instanceof String ? YardViewMode.valueOf((String) viewModeParam) : (YardViewMode) viewModeParam;
    if (_viewMode == null) {
      _viewMode = YardViewMode.INVENTORY;
    }

    // The facade is looked up by bean name from the portal application context.
    _yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");

    _userContext = ZkRequestContextFactory.currentZkRequestContext().getUserContext();
    // One collector gathers errors from every lookup in this method, and they are shown together
    // in a dialog at the end.
    MessageCollector mc = MessageCollectorFactory.createMessageCollector();

    Serializable sectionGkey = (Serializable) params.get("entityGkey");
    _yardSection = _yardBizFacade.getYardSectionFromSectionGKey(_userContext, mc, sectionGkey);
    if (_yardSection == null) {
      throw BizFailure.create(YardPropertyKeys.CANNOT_FIND_YARD_SECTION, null, sectionGkey);
    }
    // The section's parent bin is its block, so the block is fetched by that key.
    Serializable blockGkey = (Serializable) _yardSection.getFieldValue(BinField.ABN_PARENT_BIN);
    _yardBlock = _yardBizFacade.getStackBlockFromGkey(_userContext, mc, blockGkey);
    if (_yardBlock == null) {
      throw BizFailure.create(YardPropertyKeys.CANNOT_FIND_YARD_BLOCK, null, blockGkey);
    }

    // Check whether the 40's of a straddle block extend
    // toward low row indexes or high row indexes
    _fortyExtendsAscending = (Boolean) _yardBlock.getFieldValue(YardField.STKBLK40S_EXTEND_ASCENDING);
    if (_fortyExtendsAscending == null) {
      _fortyExtendsAscending = true; // Default to ascending
    }

    // Grab the hanger section for this section (if one exists)
    Long sectionRowIndex = (Long) _yardSection.getFieldValue(BlockField.ASN_ROW_INDEX);
    // The hanger section is the row on the side opposite the direction the 40s extend. With
    // ascending set and section row 5, row 4 is fetched; otherwise row 6. The result may be null,
    // which getHangerStack accepts for non-straddle blocks.
    _hangerSection = _yardBizFacade.getYardSectionFromBlockAndRow(_userContext, mc, blockGkey, _fortyExtendsAscending ? sectionRowIndex - 1 : sectionRowIndex + 1);

    // Store the UFV Gkeys of all the currently selected UFVs as an attribute
    // on the desktop so that all open views share the same selection.
    _ufvSelector = (Set<Serializable>) inComp.getDesktop().getAttribute("ufvSelector");
    if (_ufvSelector == null) {
      _ufvSelector = new HashSet<Serializable>();
      // The first view on a desktop creates the set, and later views reuse that same instance, so
      // additions and clears made in one view are seen by all of them.
      desktop.setAttribute("ufvSelector", _ufvSelector);
    }

    // Store the keys of all selected work instructions as an
    // attribute on the desktop so that they can be retrieved by the commands
    _wiSelector = (Set<Serializable>) inComp.getDesktop().getAttribute("wiSelector");
    if (_wiSelector == null) {
      _wiSelector = new HashSet<Serializable>();
      // Same create-once pattern as the unit set; selectionClick and selectGroup add a key here
      // only when the positionable is a work instruction.
      desktop.setAttribute("wiSelector", _wiSelector);
    }

    TimeFrame timeframe = (TimeFrame) params.get("timeframe");
    // A missing timeframe argument falls back to CURRENT. The value only seeds a newly built
    // timeframe listbox, so a listbox already on the page keeps its own selection.
    final TimeFrame initialTimeFrame = timeframe != null ? timeframe : TimeFrame.CURRENT;

    // Initially setup the timeframe and displayBy listboxes.
    buildHeader(initialTimeFrame);

    // Build the Canvas and initialize the drawing settings
    inComp.appendChild(getCanvasComponent());

    _canvas.addEventListener("onClickedElement", new EventListener() {
      @Override
      public void onEvent(final Event inEvent) throws Exception {
        onClickedElement(inEvent);
      }
    });
    // Only invalid clicks are filtered for preview mode here; onClickedElement does its own
    // preview check.
    _canvas.addEventListener("onInvalidClick", new EventListener() {
      @Override
      public void onEvent(final Event inEvent) throws Exception {
        if (isPreviewMode()) {
          return;
        }
        onInvalidClick(inEvent);
      }
    });

    // Initialize and paint the canvas
    initializeView();
    // Must follow initializeView, which sets the tier and column bounds and the stack list that
    // every drawing step iterates.
    redrawView();

    // Set the view's server push mode, if we're in inventory mode
    // (so it gets notified when the inventory state updates!)
    if (isInventoryMode()) {
      wireForPushUpdates();
    }

    //Disable Text Selection in the Canvas
    inComp.setWidgetListener("onMouseDown", "zk(this.$n()).disableSelection();");
    inComp.setWidgetListener("onSelectStart", "zk(this.$n()).disableSelection();");
    inComp.setWidgetListener("onDragStart", "zk(this.$n()).disableSelection();");

    // Errors gathered in mc do not abort the view; they are shown in a failure dialog after
    // everything is built. Only a missing section or block stops it earlier.
    if (mc.hasError()) {
      MessageDialog.showMessageDialog(mc,
                                      FrameworkUiPropertyKeys.FAILURE__UPDATE_VERBOSE,
                                      FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
    }
  }


  /**
   * Finds the header by id among this component's fellows, then among its parent's. Without a
   * header it logs and returns, leaving both listboxes null. In inventory mode each listbox is
   * reused if a fellow with id timeframe or display already exists; otherwise it is built and
   * appended to the header. Outside inventory mode neither listbox is set.
   */
  protected void buildHeader(TimeFrame inInitialTimeframe) {
    Component header = self.getFellowIfAny(HEADER_COMP_ID);
    if (header == null && self.getParent() != null) {
      header = self.getParent().getFellow(HEADER_COMP_ID);
    }
    if (header == null) {
      LOGGER.error("Could not find header component!");
      return;
    }

    // Show the timeframe & display boxes
    if (isInventoryMode()) {
      _timeframeComp = (Listbox) self.getFellowIfAny("timeframe");
      if (_timeframeComp == null && self.getParent() != null) {
        _timeframeComp = (Listbox) self.getParent().getFellowIfAny("timeframe");
      }
      if (_timeframeComp == null) {
        _timeframeComp = YardViewHelper.buildTimeFrameListbox(inInitialTimeframe);
        header.appendChild(_timeframeComp);
      }

      _displayComp = (Listbox) self.getFellowIfAny("display");
      if (_displayComp == null && self.getParent() != null) {
        _displayComp = (Listbox) self.getParent().getFellowIfAny("display");
      }
      if (_displayComp == null) {
        _displayComp = YardViewHelper.buildDisplayListbox();
        header.appendChild(_displayComp);
      }
      MetafieldColorHelper.setDisplayByUnitFields(_displayComp);
      // Once the helper has processed the display listbox, the first item is selected if there is
      // one, so getDisplayByField has a selection on the first redraw.
      if (!_displayComp.getChildren().isEmpty()) {
        _displayComp.setSelectedIndex(0);
      }
      // Subclasses wire their own reaction to timeframe changes; the base class only ties display
      // changes to a full redraw.
      attachTimeFrameListener();

      _displayComp.addEventListener("onSelect", new EventListener() {
        @Override
        public void onEvent(final Event inEvent) throws Exception {
          redrawView();
        }
      });
    }
  }

  /**
   * Called from buildHeader only in inventory mode, after _timeframeComp has been assigned.
   */
  protected abstract void attachTimeFrameListener();

  /**
   * doAfterCompose appends the returned component and then registers listeners on _canvas, so an
   * override must also assign that field.
   */
  protected Component getCanvasComponent() {
    _canvas = new ZCanvas();
    _canvas.setId("canvas");

    return _canvas;
  }

  //--------------
  // Push Updates
  //--------------

  protected void wireForPushUpdates() {
    // Turns on server push if needed, then creates one push proxy per desktop on first use.
    // Creating it also registers a desktop cleanup that disposes the proxy and clears the
    // attribute when the desktop ends. Every view registers its own stack observers, including
    // views that find an existing proxy.
    if (!desktop.isServerPushEnabled()) {
      desktop.enableServerPush(true);
    }

    // Pull out and use the Desktop-scoped proxy
    YardViewPushUpdateProxy updateProxy = (YardViewPushUpdateProxy) desktop.getAttribute("pushUpdateProxy");
    if (updateProxy == null) {
      updateProxy = new YardViewPushUpdateProxy();
      desktop.setAttribute("pushUpdateProxy", updateProxy);

      // Cleanup the Desktop-scoped proxy
      desktop.addListener(new DesktopCleanup() {
        public void cleanup(Desktop inDesktop) throws Exception {
          // The cleanup reads the proxy again from the desktop it is handed rather than capturing
          // the local variable.
          YardViewPushUpdateProxy updateProxy = (YardViewPushUpdateProxy) inDesktop.getAttribute("pushUpdateProxy");
          updateProxy.dispose();
          inDesktop.setAttribute("pushUpdateProxy", null);
        }
      });
    }

    // Need to notify the proxy that this desktop wants events
    // from the cache for this section's stacks.
    addSectionObservers();
  }


  /**
   * Registers this controller with the proxy once per stack in the section, keyed by the stack's
   * bin name. removeSectionObservers undoes this with the same names, so both must see the same
   * _yardStackList.
   */
  private void addSectionObservers() {
    YardViewPushUpdateProxy updateProxy = (YardViewPushUpdateProxy) desktop.getAttribute("pushUpdateProxy");
    for (int column = 0; column < _yardStackList.getTotalResultCount(); column++) {
      ValueHolder stack = _yardStackList.getValueHolder(column);
      updateProxy.addStackObserver((String) stack.getFieldValue(BinField.ABN_NAME), this);
    }
  }

  private void removeSectionObservers() {
    YardViewPushUpdateProxy updateProxy = (YardViewPushUpdateProxy) desktop.getAttribute("pushUpdateProxy");
    for (int column = 0; column < _yardStackList.getTotalResultCount(); column++) {
      ValueHolder stack = _yardStackList.getValueHolder(column);
      updateProxy.removeStackObserver((String) stack.getFieldValue(BinField.ABN_NAME), this);
    }

  }

  /**
   * Walks up to the topmost ancestor and counts the view as attached only while that root still
   * belongs to a page. Removing a component anywhere up the chain leaves its root with no page.
   */
  private boolean isAttached() {
    Component component = self;
    Component parent = component.getParent();

    while (parent != null) {
      component = parent;
      parent = component.getParent();
    }

    // check to see if this component is still part of the root window object.
    return component.getPage() != null;
  }

  /**
   * All three cache callbacks go through update, so creating, removing or changing a slot's
   * contents each take the same redraw path.
   */
  public void entryCreated(final CacheEntryEvent<? extends String, ? extends Set<IPositionable>> inEvent) throws
                                                                                                          CacheEntryListenerException {
    update(inEvent);
  }

  public void entryRemoved(final CacheEntryEvent<? extends String, ? extends Set<IPositionable>> inEvent) throws
                                                                                                           CacheEntryListenerException {
    update(inEvent);
  }

  public void entryUpdated(final CacheEntryEvent<? extends String, ? extends Set<IPositionable>> inEvent) throws
                                                                                                            CacheEntryListenerException {
    update(inEvent);
  }

  /**
   * A detached view unregisters all of its stack observers instead of drawing. An attached view
   * passes the event's key as the slot name, and its value as the positionables, to redrawFew.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void update(@Nullable CacheEntryEvent<? extends String, ? extends Set<IPositionable>> inEvent) {
    // If the view is now detached from the page, stop observing
    if (!isAttached()) {
      removeSectionObservers();

      return;
    }

    redrawFew((String) inEvent.getKey(), (Set<IPositionable>) inEvent.getValue());
  }

  //------------------
  // Drawing Settings
  //------------------

  public int getLeftMargin() {
    return _leftMargin;
  }

  /**
   * Values set before initializeView are overwritten, because the base initializeDimensions resets
   * all five drawing settings there, just before the canvas size is computed from them.
   */
  public void setLeftMargin(int inLeftMargin) {
    _leftMargin = inLeftMargin;
  }

  public int getTopMargin() {
    return _topMargin;
  }

  public void setTopMargin(int inTopMargin) {
    _topMargin = inTopMargin;
  }

  public int getBaseThickness() {
    return _baseThickness;
  }

  public void setBaseThickness(int inThickness) {
    _baseThickness = inThickness;
  }

  public int getUnitIconWidth() {
    return _unitIconWidth;
  }

  public void setUnitIconWidth(int inUnitIconWidth) {
    _unitIconWidth = inUnitIconWidth;
  }

  public int getUnitIconHeight() {
    return _unitIconHeight;
  }

  public void setUnitIconHeight(int inUnitIconHeight) {
    _unitIconHeight = inUnitIconHeight;
  }

  // Differentiate between "preview" mode and "inventory" mode
  public YardViewMode getViewMode() {
    return _viewMode;
  }

  public boolean isPreviewMode() {
    // Each check compares against a single constant, so both are false for any other mode value.
    return YardViewMode.PREVIEW.equals(getViewMode());
  }

  public boolean isInventoryMode() {
    return YardViewMode.INVENTORY.equals(getViewMode());
  }


  //-------------------
  // Initial rendering
  //-------------------

  protected void initializeView() {
    // Loads the section's tier and column bounds, the block flags and the stack list, then sizes
    // the canvas from them. It must run before redrawView, addGridAndContentElements and the
    // observer methods, which all read these fields.
    MessageCollector mc = MessageCollectorFactory.createMessageCollector();

    // Get properties needed for the layout
    _firstTier = _yardBizFacade.getYardSectionFirstTier(_userContext, mc, _yardSection.getEntityPrimaryKey());
    _lastTier = _yardBizFacade.getYardSectionLastTier(_userContext, mc, _yardSection.getEntityPrimaryKey());
    _firstColumn = _yardBizFacade.getYardSectionFirstColumn(_userContext, mc, _yardSection.getEntityPrimaryKey());
    _lastColumn = _yardBizFacade.getYardSectionLastColumn(_userContext, mc, _yardSection.getEntityPrimaryKey());

    // When set, columns are laid out right to left: buildSlotRectangle and addLabelElements count
    // column offsets down from _lastColumn.
    _isInvertY = (Boolean) _yardBlock.getFieldValue(YardField.STKBLK_INVERT_Y);

    // STRADDLE, GRID and TRANSFER_ZONE_STRADDLE blocks are treated as straddle blocks.
    _blockType = (YardBlockTypeEnum) _yardBlock.getFieldValue(YardField.AYBLK_BLOCK_TYPE);
    // This flag decides, in getHangerStack and getHangOntoStack, whether the neighbour is a column
    // in this section or the same column in another row.
    _isStraddleBlock = YardBlockTypeEnum.STRADDLE.equals(_blockType) ||
                       YardBlockTypeEnum.GRID.equals(_blockType) ||
                       YardBlockTypeEnum.TRANSFER_ZONE_STRADDLE.equals(_blockType);

    _yardStackList = _yardBizFacade.getYardStacksForYardSection(_userContext, mc, _yardSection.getEntityPrimaryKey());
    // The tier count of the whole block sizes each per-stack array in the tier-name cache.
    _maxTiers = _yardBizFacade.getMaxTierForStackBlock(_userContext, MessageCollectorFactory.createMessageCollector(), _yardBlock.getEntityPrimaryKey());
    // Get layout settings
    initializeDimensions();

    // Set the size of the canvas
    long numTiers = _lastTier - _firstTier + 1;
    long numCols = _lastColumn - _firstColumn + 1;
    long baseHeight = getBaseThickness();
    // Example with the default settings: tiers 1 to 5 and columns 1 to 6 give a height of 5*51 +
    // 40*2 + 12 = 347px and a width of 6*48 + 40*2 = 368px.
    Long totalHeight = ((numTiers * getUnitIconHeight()) + (getTopMargin() * 2)) + baseHeight;
    Long totalWidth = (numCols * getUnitIconWidth()) + (getLeftMargin() * 2);

    _canvas.setHeight(totalHeight.intValue() + "px");
    _canvas.setWidth(totalWidth.intValue() + "px");

    // Must follow the size assignment, because calculateWindowSize reads the px strings back from
    // the canvas.
    calculateWindowSize();
  }

  /**
   * Acts only when the canvas's ID space owner is a Window. It parses the canvas height and width
   * back from their px strings, counting any other unit as 0. The window gets the canvas height
   * plus the header height, and the larger of the canvas and header widths. With the base header
   * sizes of 0, a 347px by 368px canvas gives a window of the same size.
   */
  private void calculateWindowSize() {
    if (_canvas.getSpaceOwner() instanceof Window) {
      Window window = (Window) _canvas.getSpaceOwner();

      int height = 0;
      int width = 0;

      int headerHeight = getHeaderHeight();
      int headerWidth = getHeaderWidth();

      int canvasHeight = 0;
      int canvasWidth = 0;
      if (_canvas != null) {
        String heightValue = _canvas.getHeight();
        String widthValue = null;
        if (heightValue != null && !heightValue.isEmpty() && heightValue.endsWith("px")) {
          canvasHeight = Integer.parseInt(heightValue.substring(0, heightValue.length() - 2));
        }

        widthValue = _canvas.getWidth();
        if (widthValue != null && !widthValue.isEmpty() && widthValue.endsWith("px")) {
          canvasWidth = Integer.parseInt(widthValue.substring(0, widthValue.length() - 2));
        }
      }

      height = Math.max(canvasHeight + headerHeight, headerHeight);
      width = Math.max(canvasWidth, headerWidth);

      window.setHeight(height + "px");
      window.setWidth(width + "px");
    }
  }

  /**
   * Subclasses that have a header override these two methods so the window leaves room for it; the
   * base class reports no header.
   */
  protected int getHeaderWidth() {
    return 0;
  }

  protected int getHeaderHeight() {
    return 0;
  }

  /**
   * Resets margins, base thickness and icon size to the class defaults each time initializeView
   * runs.
   */
  protected void initializeDimensions() {
    _leftMargin = DEFAULT_MARGIN;
    _topMargin = DEFAULT_MARGIN;
    _baseThickness = DEFAULT_BASE_THICKNESS;
    _unitIconWidth = STD_CNTR_ICON_WIDTH;
    _unitIconHeight = STD_CNTR_ICON_HEIGHT;
  }

  /**
   * Simple implementation of complete redraw
   */
  protected void redrawView() {
    // Times the redraw and logs the interval at DEBUG with the section key and name. Element order
    // sets the stacking: the base first, then slots and contents, then labels on top.
    CodeTimer codeTimer = new CodeTimer(LOGGER, Level.DEBUG);

    MessageCollector mc = MessageCollectorFactory.createMessageCollector();

    List<IZCanvasElement> elementList = new ArrayList<IZCanvasElement>();

    // Add the base under the blocks
    addBaseElement(elementList);

    // Add graphics
    addGridAndContentElements(elementList, mc);

    // Add text to the top and left
    if (_labelElementCache == null) {
      // Labels are built only on the first redraw and then reused, so column and tier names are
      // fetched from the facade once per controller.
      _labelElementCache = new ArrayList<IZCanvasElement>();
      addLabelElements(_labelElementCache, mc);
    }
    elementList.addAll(_labelElementCache);

    // Update the canvas all at once
    _canvas.replaceAllElements(elementList); // updates the client side
    codeTimer.reportInterval("Finished redraw(UUID=" + self.getUuid() + " gkey=" + _yardSection.getEntityPrimaryKey()
        + " name=" + _yardSection.getFieldValue(BinField.ABN_NAME) + ")");
  }

  /**
   * Draws a trapezoid of ground under the stacks. The top edge spans the grid width at the y of
   * tier _lastTier - 1. The bottom edge extends half a margin past each side and sits half an icon
   * below _lastTier icon heights. Example with defaults, _lastTier 5 and 6 columns: the top edge
   * runs at y 244 from x 40 to 328, and the bottom edge at y 320 from x 20 to 348. A vertical
   * gradient fills it, white at the bottom and dark gray at the top.
   */
  protected void addBaseElement(List<IZCanvasElement> inElements) {
    Path2D groundSurface = new Path2D.Double();
    int iconWidth = getUnitIconWidth();
    int iconHeight = getUnitIconHeight();
    int leftMargin = getLeftMargin();
    int topMargin = getTopMargin();
    long gridWidth = (_lastColumn - _firstColumn + 1) * iconWidth;
    long gridHeight = (_lastTier * iconHeight);

    groundSurface.moveTo(leftMargin / 2, gridHeight + topMargin + (iconHeight / 2));
    groundSurface.lineTo(leftMargin, (_lastTier - 1) * iconHeight + topMargin);
    groundSurface.lineTo(leftMargin + gridWidth, (_lastTier - 1) * iconHeight + topMargin);
    groundSurface.lineTo(leftMargin + gridWidth + (leftMargin / 2), gridHeight + topMargin + (iconHeight / 2));
    groundSurface.lineTo(leftMargin / 2, gridHeight + topMargin + (iconHeight / 2));

    ZStyle groundStyle = new ZStyle("darkgray", "black");
    ZLinearGradientStyleAttribute gradient = new ZLinearGradientStyleAttribute(leftMargin, (int) (gridHeight + topMargin + (iconHeight / 2)), leftMargin, (int) (_lastTier - 1) * iconHeight + topMargin);
    gradient.addColorStop(0.0, "white");
    gradient.addColorStop(1.0, "darkgray");

    groundStyle.setFillStyle(gradient);

    ZShape groundShape = new ZShape("groundSurface", groundSurface, groundStyle);
    groundShape.setSelectable(false);

    inElements.add(groundShape);
  }

  /**
   * Visits every stack and every tier from _firstTier to _lastTier, and in inventory mode asks
   * getContents for an occupant. Empty slots are added immediately, while occupied ones are
   * collected and appended after the loop, so every occupant is drawn over every empty outline.
   * Occupied shapes receive the stack, hanger and tier attributes that selectGroup later reads.
   */
  protected void addGridAndContentElements(List<IZCanvasElement> inElements, MessageCollector inMessageCollector) {
    Rectangle slotRect = new Rectangle();
    List<IZCanvasElement> occupiedSlots = new ArrayList<IZCanvasElement>();
    for (int column = 0; column < _yardStackList.getTotalResultCount(); column++) {
      ValueHolder stack = _yardStackList.getValueHolder(column);
      // The loop counter is a row in the query result; the slot's position comes from the stack's
      // own column index field.
      Long columnIdx = (Long) stack.getFieldValue(BlockField.AST_COL_INDEX);

      // Look for the hanger stack associated with the stack
      ValueHolder hangerStack = getHangerStack(columnIdx, inMessageCollector);

      for (Long tier = _firstTier; tier <= _lastTier; tier++) {
        slotRect = buildSlotRectangle(columnIdx, tier);
        IZCanvasElement slotShape = null;

        // Make call to get any geometry that should overlay this slot shape
        if (isInventoryMode()) {
          slotShape = getContents(stack, hangerStack, tier, slotRect);
        }

        // Add the slot
        if (slotShape == null) {
          slotShape = buildUnoccupiedSlotShape(slotRect, columnIdx, tier);
          ((ZShape) slotShape).setSelectable(false);

          inElements.add(slotShape);
        } else {
          // The tier name comes from the per-stack cache in getTierName and is stored so that
          // selection can rebuild the slot name.
          setOccupiedSlotAttributes(slotShape, stack, hangerStack, tier, getTierName(stack.getEntityPrimaryKey(), tier));
          occupiedSlots.add(slotShape);
        }
      }
    }

    inElements.addAll(occupiedSlots);
  }

  /**
   * Stores what selectGroup needs on an occupied shape: the stack key, both bin names, the hanger
   * stack's equivalents (null when there is no hanger), the tier number and the tier's display
   * name. A null shape is ignored.
   */
  protected void setOccupiedSlotAttributes(IZCanvasElement inSlotShape, ValueHolder inStack, ValueHolder inHangerStack,
                                           Long inTier, String inTierName) {
    if (inSlotShape == null) {
      return;
    }

    inSlotShape.setAttribute(STACK_GKEY, inStack.getEntityPrimaryKey());
    inSlotShape.setAttribute(STACK_BIN_NAME, inStack.getFieldValue(BinField.ABN_NAME));
    inSlotShape.setAttribute(STACK_BIN_NAME_ALT, inStack.getFieldValue(BinField.ABN_NAME_ALT));
    inSlotShape.setAttribute(HANGER_STACK_GKEY, inHangerStack != null ? inHangerStack.getEntityPrimaryKey() : null);
    inSlotShape.setAttribute(HANGER_STACK_BIN_NAME, inHangerStack != null ? inHangerStack.getFieldValue(BinField.ABN_NAME) : null);
    inSlotShape.setAttribute(HANGER_STACK_BIN_NAME_ALT, inHangerStack != null ? inHangerStack.getFieldValue(BinField.ABN_NAME_ALT) : null);
    inSlotShape.setAttribute(TIER, inTier);
    inSlotShape.setAttribute(TIER_NAME, inTierName);
  }

  /**
   * Gives the same non-selectable empty slot that addGridAndContentElements draws, but for a
   * single column and tier.
   */
  protected IZCanvasElement getUnoccupiedShapeElement(Long inColumnIndex, Long inTier) {
    Rectangle slotRect = buildSlotRectangle(inColumnIndex, inTier);
    IZCanvasElement slotShape = buildUnoccupiedSlotShape(slotRect, inColumnIndex, inTier);
    ((ZShape) slotShape).setSelectable(false);

    return slotShape;
  }

  /**
   * Turns a column index and tier into pixel bounds. Column offsets count from _firstColumn, or
   * from _lastColumn when inverted, and tiers count down from _lastTier so higher tiers sit higher
   * on screen. Example with defaults, columns 1 to 6 not inverted and _lastTier 5: column 3, tier
   * 5 gives c=2, t=1, so x=96+40=136 and y=40. Tier 1 gives t=5, so y=204+40=244.
   */
  protected Rectangle buildSlotRectangle(Long inColumnIndex, Long inTier) {
    int iconWidth = getUnitIconWidth();
    int iconHeight = getUnitIconHeight();
    int leftMargin = getLeftMargin();
    int topMargin = getTopMargin();
    Rectangle slotRect = new Rectangle();
    Long c = _isInvertY ? (_lastColumn - inColumnIndex) : (inColumnIndex - _firstColumn); // What column number are we dealing with
    Long t = (_lastTier - inTier + 1);
    Long x = c * iconWidth;
    Long y = (t - 1) * iconHeight;

    slotRect.setBounds(x.intValue() + leftMargin, y.intValue() + topMargin, iconWidth, iconHeight);

    return slotRect;
  }

  protected IZCanvasElement buildUnoccupiedSlotShape(Rectangle inSlotRectangle, Long inColumnIndex, Long inTier) {
    IZCanvasElement slotShape = null;

    ZStyle slotStyle = new ZStyle("white", "darkgray");

    // The shape id joins the column index and tier, for example C3T5 for column 3, tier 5.
    slotShape = new ZShape("C" + inColumnIndex + "T" + inTier, inSlotRectangle, slotStyle);
    ((ZShape) slotShape).setSelectable(false);

    return slotShape;
  }

  // Find the slot in the hanger section at the same column index.
  protected ValueHolder getHangerStack(Long inColumnIndex, MessageCollector inMc) {
    // For straddle-type blocks the hanger is a neighbouring column in this same section: one lower
    // when the 40s extend ascending, one higher otherwise, so column 7 ascending gives column 6.
    // For other blocks it is the same column in _hangerSection, or null when there is no hanger
    // section.
    ValueHolder hangerStack = null;
    if (_isStraddleBlock) {
      hangerStack = _yardBizFacade.getYardStackFromSectionAndColumn(_userContext, inMc, _yardSection.getEntityPrimaryKey(), _fortyExtendsAscending ? (inColumnIndex - 1) : (inColumnIndex + 1));
    } else if (_hangerSection != null) {
      hangerStack = _yardBizFacade.getYardStackFromSectionAndColumn(_userContext, inMc, _hangerSection.getEntityPrimaryKey(), inColumnIndex);
    }

    return hangerStack;
  }

  /**
   * Finds the neighbour on the side opposite getHangerStack. Straddle blocks use the adjacent
   * column in this section, so column 7 ascending gives 8. Other blocks query the stack at the
   * same column in the next row of the block, so row 5 ascending gives 6. That query requests only
   * the parent bin, both names and the column index.
   */
  protected ValueHolder getHangOntoStack(Long inColumnIndex, MessageCollector inMc) {
    ValueHolder hangOntoStack = null;

    if (_isStraddleBlock) {
      hangOntoStack = _yardBizFacade.getYardStackFromSectionAndColumn(_userContext, inMc, _yardSection.getEntityPrimaryKey(), _fortyExtendsAscending ? (inColumnIndex + 1) : (inColumnIndex - 1));
    } else {
      Long sectionRowIndex = (Long) _yardSection.getFieldValue(BlockField.ASN_ROW_INDEX);
      Long hangOntoRowIndex = _fortyExtendsAscending ? sectionRowIndex + 1 : sectionRowIndex - 1;

      MetafieldIdList requiredFields = new MetafieldIdList();
      requiredFields.add(BinField.ABN_PARENT_BIN);
      requiredFields.add(BinField.ABN_NAME);
      requiredFields.add(BinField.ABN_NAME_ALT);
      requiredFields.add(BlockField.AST_COL_INDEX);

      hangOntoStack = _yardBizFacade.getYardStackFromRowColumnIndex(_userContext, inMc, _yardBlock.getEntityPrimaryKey(), hangOntoRowIndex, inColumnIndex, requiredFields);
    }

    return hangOntoStack;
  }

  /**
   * Returns the shape for an occupied slot, or null to draw the slot empty. It is called only in
   * inventory mode, once per stack and tier, and the hanger stack may be null. A non-null result
   * gets selection attributes set on it and is drawn after all empty slots.
   */
  @Nullable
  protected abstract IZCanvasElement getContents(ValueHolder inStack, ValueHolder inHangerStack, Long inTier,
                                                 Rectangle inSlotRect);

  /**
   * Redraws the view after the contents of a slot changed
   *
   * @param inSlotName the name of the changed slot
   * @param inPositionables the positionables now in the slot
   */
  protected void redrawFew(
      String inSlotName, Set<IPositionable> inPositionables) {
    // For now just redraw it all
    redrawView();
  }

  /**
   * Column labels are centred above each column, with text width estimated at 7px per character
   * for the 10px font. Example: a 2-character name at column offset 2 gets x = 96 + (48-14)/2 + 40
   * = 153 and y = 20 + 5 = 25. Tier labels go in the left margin, named through the first stack in
   * the list.
   */
  protected void addLabelElements(
      List<IZCanvasElement> inElements, MessageCollector inMessageCollector) {
    int iconWidth = getUnitIconWidth();
    int iconHeight = getUnitIconHeight();
    int labelFontSize = 10;
    int leftMargin = getLeftMargin();
    int topMargin = getTopMargin();
    ZStyle labelStyle = new ZStyle("black", "black");
    labelStyle.setShouldStroke(false);
    for (int column = 0; column < _yardStackList.getTotalResultCount(); column++) {
      // First label the columns
      ValueHolder stack = _yardStackList.getValueHolder(column);
      Long columnIdx = (Long) stack.getFieldValue(BlockField.AST_COL_INDEX);
      Long c = _isInvertY ? (_lastColumn - columnIdx) : (columnIdx - _firstColumn); // What column number are we dealing with
      // Find the column name that will show up.
      String columnName = _yardBizFacade.getYardStackColumnName(_userContext, inMessageCollector, stack.getEntityPrimaryKey(), BinNameTypeEnum.STANDARD);
      int stringWidth = columnName.length() * (labelFontSize - 3);
      int x = (c.intValue() * iconWidth + ((iconWidth - stringWidth) / 2)) + leftMargin;

      int y = (topMargin / 2) + (labelFontSize / 2);

      ZLabel columnLabel = new ZLabel("C:" + columnName, x, y, columnName, labelStyle, labelFontSize + "px Tahoma");
      inElements.add(columnLabel);
    }

    // Tier labels are skipped when the last tier is 1 or less, or when the section has no stacks.
    if (_lastTier > 1 && _yardStackList.getTotalResultCount() > 0) {
      ValueHolder stack = _yardStackList.getValueHolder(0);
      // Now label the tiers
      for (Long tier = _firstTier; tier <= _lastTier; tier++) {
        // The name uses the reversed tier t while the y position uses the loop tier. With
        // _lastTier 5, loop tier 1 is drawn at y = 0 + 20 + 10 + 40 = 70 and is named for tier 5,
        // the tier that buildSlotRectangle places in the top row.
        Long t = (_lastTier - tier + 1);
        String tierName = _yardBizFacade.getYardStackTierName(_userContext, inMessageCollector, stack.getEntityPrimaryKey(), t);
        int stringWidth = tierName.length() * labelFontSize;
        // Centres the label on the middle of the left margin, estimating 10px per character.
        int x = (leftMargin / 2) - (stringWidth / 2);

        // Offset the label to be centered vertically within its tier
        // and add the top margin
        int y = ((tier.intValue() - 1) * iconHeight + ((iconHeight - labelFontSize) / 2)) + labelFontSize + topMargin;

        ZLabel tierLabel = new ZLabel("T:" + tierName, x, y, tierName, labelStyle, labelFontSize + "px Tahoma");
        inElements.add(tierLabel);
      }
    }
  }

  /**
   * Falls back to the first item when nothing is selected, and reads the item's value as a
   * TimeFrame enum name.
   */
  protected TimeFrame getTimeFrame() {
    Listbox timeFrameComp = getTimeFrameComp();
    Listitem li = timeFrameComp.getSelectedItem();
    if (li == null) {
      li = timeFrameComp.getItemAtIndex(0);
    }

    return TimeFrame.valueOf((String) li.getValue());
  }

  protected Listbox getTimeFrameComp() {
    // When buildHeader set no listbox, as in preview mode, one seeded with CURRENT is built and
    // kept here without being attached to the page.
    if (_timeframeComp == null) {
      _timeframeComp = YardViewHelper.buildTimeFrameListbox(TimeFrame.CURRENT);
    }

    return _timeframeComp;
  }

  protected MetafieldId getDisplayByField() {
    // Resolves the field from the display listbox through the helper; that listbox is only set in
    // inventory mode.
    return MetafieldColorHelper.getDisplayMetafieldId(_displayComp);
  }

  protected void zoomView(Double inZoomFactor) {
    // Multiplies the current scale, so zooms compound: two calls with 1.5 give 2.25 times the
    // scale.
    _canvas.setScale(_canvas.getScale() * inZoomFactor);
  }

  /**
   * Handles a rubber-band selection. The client's rectangle is shifted by the target element's
   * position into canvas coordinates, and the elements inside it go to selectGroup. Example: a
   * selection rectangle at (150,120) over a target at (100,100) becomes (50,20). A selected tool
   * is recorded on the desktop, defaulting to the pointer tool.
   */
  protected void onSelectEvent(Event inEvent) {
    if (inEvent.getData() == null) {
      return;
    }

    // Extract out all of the arguments
    JSONObject eventData = (JSONObject) inEvent.getData();
    JSONObject targetElement = (JSONObject) eventData.get("targetElement");
    JSONObject targetPosition = (JSONObject) targetElement.get("position");
    Number targetOffsetX = (Number) targetPosition.get("x");
    Number targetOffsetY = (Number) targetPosition.get("y");

    JSONObject selectRect = (JSONObject) eventData.get("selectRect");
    Rectangle selectionRect = new Rectangle(((Number) selectRect.get("x")).intValue(), ((Number) selectRect.get("y")).intValue(), ((Number) selectRect.get("width")).intValue(), ((Number) selectRect.get("height")).intValue());
    selectionRect.translate(-targetOffsetX.intValue(), -targetOffsetY.intValue());

    JSONObject selectInfo = (JSONObject) eventData.get("selectInfo");
    boolean isExtendSelection = (Boolean) selectInfo.get("extendSelection");

    List<IZCanvasElement> list = _canvas.getElements(selectionRect);

    ToolbarItem selectedTool = (ToolbarItem) desktop.getAttribute("selectedTool");
    if (selectedTool == null) {
      selectedTool = ToolbarItem.POINTER_TOOL;
      desktop.setAttribute("selectedTool", selectedTool);
    }

    selectGroup(list, isExtendSelection);
  }

  /**
   * An empty hit list changes nothing, not even a clear. Otherwise a non-extending selection first
   * clears both shared sets. Each element that carries a stack key and a tier then adds the unit
   * in its slot. Elements without those attributes, such as empty-slot outlines, are skipped.
   */
  private void selectGroup(List<IZCanvasElement> inElements, boolean inExtendSelection) {
    if (inElements == null || inElements.isEmpty()) {
      return;
    }

    // If a new selection is being made, clear anything that is selected
    if (!inExtendSelection) {
      clearSelected();
    }

    // If nothing new got selected, don't bother with sending updates
    boolean selectedSomething = false;

    for (IZCanvasElement element : inElements) {
      Serializable stackGkey = (Serializable) element.getAttribute(STACK_GKEY);
      if (stackGkey == null) {
        continue;
      }

      Long tier = (Long) element.getAttribute(TIER);
      if (tier == null) {
        continue;
      }

      // Look up the positionables in the stack's slot first; if the slot is empty,
      // fall back to the hanger stack's slot.
      String stackBinName = (String) element.getAttribute(STACK_BIN_NAME);
      String stackBinNameAlt = (String) element.getAttribute(STACK_BIN_NAME_ALT);
      String tierName = (String) element.getAttribute(TIER_NAME);
      SortedSet<IPositionable> positionables = getPositionablesInStackTier(stackBinName, stackBinNameAlt, tierName);
      // first() takes the lowest element in the set's ordering as the unit that represents the
      // slot.
      IPositionable pos = positionables != null ? positionables.first() : null;

      // If the slot is empty, look for an overspaced unit.
      Serializable hangerStackGkey = (Serializable) element.getAttribute(HANGER_STACK_GKEY);
      if (positionables == null && hangerStackGkey != null) {
        String hangerStackBinName = (String) element.getAttribute(HANGER_STACK_BIN_NAME);
        String hangerStackBinNameAlt = (String) element.getAttribute(HANGER_STACK_BIN_NAME_ALT);
        positionables = getPositionablesInStackTier(hangerStackBinName, hangerStackBinNameAlt, tierName);
        if (positionables != null) {
          pos = positionables.first();
          ValueObject posVAO = pos.getValueObject();
          // A unit found in the hanger stack's slot counts only when its basic length is 40. Any
          // other length, or a positionable without a value object, leaves pos null, and the
          // element is skipped.
          if (posVAO == null || !EquipBasicLengthEnum.BASIC40.equals(posVAO.getFieldValue(UnitField.EQ_BASIC_LENGTH))) {
            pos = null;
          }
        }
      }

      // No POS in the slot, so skip!
      if (pos == null) {
        continue;
      }

      _ufvSelector.add(pos.getUfvGkey());
      if (pos.isWorkInstruction()) {
        _wiSelector.add(pos.getKey());
      }

      selectedSomething = true;
    }

    // Sends a single proxy update after the whole batch, and only when at least one unit was
    // added.
    if (selectedSomething) {
      YardViewPushUpdateProxy pushUpdateProxy = (YardViewPushUpdateProxy) desktop.getAttribute("pushUpdateProxy");
      pushUpdateProxy.update(null);
    }
  }

  /**
   * A right click with a non-empty shared selection opens the unit actions context menu at the
   * event's x and y, for every selected unit key. A right click with nothing selected does
   * nothing. Any other click, including one with no data, clears the selection.
   */
  private void onInvalidClick(Event inEvent) {
    JSONObject eventData = (JSONObject) inEvent.getData();
    boolean isRightClick = eventData != null ? (Boolean) eventData.get("isRightClick") : false;
    // A right-click opens the context menu for the current selection
    if (eventData != null && isRightClick) {
      if (!_ufvSelector.isEmpty()) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("entityPrimaryKeys", _ufvSelector.toArray());
        params.put("x", ((JSONObject) inEvent.getData()).get("x"));
        params.put("y", ((JSONObject) inEvent.getData()).get("y"));
        ZFrameworkUtils.executeCommand("openUnitActionsContextMenuCommand", params);
      }
      return;
    }

    // Otherwise, we can just deselect anything
    clearSelected();
  }

  /**
   * Ignores preview mode and events without data. After selectionClick updates the shared sets, a
   * right click with any unit selected opens the context menu with every selected unit key, as
   * onInvalidClick does.
   */
  protected void onClickedElement(Event inEvent) {
    if ((isPreviewMode() || inEvent.getData() == null)) {
      return;
    }

    JSONObject eventData = (JSONObject) inEvent.getData();
    // The event data must hold extendSelection and isRightClick as booleans; unboxing a missing
    // value throws a NullPointerException.
    boolean isExtendSelection = (Boolean) eventData.get("extendSelection");
    JSONArray elements = (JSONArray) eventData.get("elements");

    // Were any elements clicked?
    if (elements.size() <= 0) {
      return;
    }

    // If multiple elements are clicked, pick the last one as it is the most top one.
    JSONObject element = (JSONObject) elements.getLast();
    IZCanvasElement clickedElement = _canvas.getElement((String) element.get("id"));
    if (clickedElement == null) {
      return;
    }

    ToolbarItem selectedTool = (ToolbarItem) desktop.getAttribute("selectedTool");
    if (selectedTool == null) {
      selectedTool = ToolbarItem.POINTER_TOOL;
      desktop.setAttribute("selectedTool", selectedTool);
    }

    boolean isRightClick = (Boolean) eventData.get("isRightClick");
    selectionClick(clickedElement, isExtendSelection, isRightClick);

    if (isRightClick && !_ufvSelector.isEmpty()) {
      Map<String, Object> params = new HashMap<String, Object>();
      params.put("entityPrimaryKeys", _ufvSelector.toArray());
      params.put("x", ((JSONObject) inEvent.getData()).get("x"));
      params.put("y", ((JSONObject) inEvent.getData()).get("y"));
      ZFrameworkUtils.executeCommand("openUnitActionsContextMenuCommand", params);
    }
  }

  /**
   * Finds the positionable through the element's posSlot attribute in the current timeframe;
   * non-selectable elements give none. A plain left click replaces the selection and an extended
   * click adds to it. A right click keeps the selection unless it hits a unit not yet in it, in
   * which case that unit alone becomes selected. Re-adding an already selected unit leaves the set
   * unchanged.
   */
  private void selectionClick(IZCanvasElement inElement, boolean inExtendSelection, boolean inIsRightClick) {
    IPositionable pos = null;

    if (!inElement.isSelectable()) {
      pos = null;
    } else {
      String slot = (String) inElement.getAttribute(POS_SLOT);
      pos = YardPresentationUtils.getPositionableInSlot(getTimeFrame(), slot);
    }

    if (!inExtendSelection && !inIsRightClick) {
      clearSelected();
    }

    // Right-clicking a unit that is not yet selected replaces the selection.
    if (inIsRightClick && pos != null && !_ufvSelector.contains(pos.getUfvGkey())) {
      clearSelected();
    }

    if (pos == null) {
      return;
    }

    _ufvSelector.add(pos.getUfvGkey());
    if (pos.isWorkInstruction()) {
      _wiSelector.add(pos.getKey());
    }
  }

  /**
   * Empties both desktop-shared sets, then calls update with no event on the push proxy stored on
   * the desktop by wireForPushUpdates.
   */
  protected void clearSelected() {
    _ufvSelector.clear();
    _wiSelector.clear();
    YardViewPushUpdateProxy pushUpdateProxy = (YardViewPushUpdateProxy) desktop.getAttribute("pushUpdateProxy");
    pushUpdateProxy.update(null);
  }

  // ------------------
  // Protected Helpers
  // ------------------

  protected String getTierName(Serializable inStackGkey, Long inTier) {
    // Caches tier names per stack in an array sized by the block's maximum tier count, with tier 1
    // at index 0. A tier below 1 or above that count is logged and returns an empty name. Empty
    // entries are filled on demand from YardPresentationUtils using the block type. Example: with
    // _maxTiers 6, tier 3 uses index 2, and tier 7 is rejected.
    int tierIndex = inTier.intValue() - 1;
    String[] tierCache = null;
    if (_tierNameCache == null) {
      _tierNameCache = new HashMap<Serializable, String[]>();
    } else {
      tierCache = _tierNameCache.get(inStackGkey);
    }

    if (tierCache == null) {
      tierCache = new String[_maxTiers.intValue()];
      _tierNameCache.put(inStackGkey, tierCache);
    }

    if (tierIndex >= tierCache.length || tierIndex < 0 ) {
      LOGGER.info(String.format("Requested invalid tier (%s) for section %s", inTier, _yardSection.getEntityPrimaryKey()));
      return "";
    }

    if (tierCache[tierIndex] == null) {
      tierCache[tierIndex] = YardPresentationUtils.getTierNameFor(inStackGkey, inTier, _blockType);
    }

    return tierCache[tierIndex];
  }

  protected SortedSet<IPositionable> getPositionablesInStackTier(String inStackBinName, String inStackBinNameAlt,
                                                                 String inTierName) {

    // Builds the slot name by appending the tier name to the bin name, so bin A05 with tier name 3
    // gives A053, and looks it up in the section inventory cache. When that finds nothing the
    // alternate bin name is tried the same way. Returns null if neither name yields a set.
    SortedSet<IPositionable> positionables = null;

    if (inStackBinName != null) {
      String slotName = inStackBinName + inTierName;
      positionables = getCachedInventory().get(slotName);
    }

    if (positionables == null && inStackBinNameAlt != null) {
      String slotName = inStackBinNameAlt + inTierName;
      positionables = getCachedInventory().get(slotName);
    }

    return positionables;
  }

  protected SectionInventoryCache getCachedInventory() {
    // The cache is created with the controller, and because the field is transient it is left out
    // of default serialization.
    return _cachedInventory;
  }

  //---------------------------
  // Protected instance data...
  //---------------------------

  protected static final String HEADER_COMP_ID = "header";

  private static final Logger LOGGER = Logger.getLogger(AbstractSectionViewController.class);

  /**
   * Attribute keys set on canvas elements. selectionClick reads POS_SLOT, so selectable content
   * must carry it; setOccupiedSlotAttributes writes the rest and selectGroup reads them.
   */
  protected static final String POS_SLOT = "posSlot";
  protected static final String STACK_GKEY = "stackGkey";
  protected static final String STACK_BIN_NAME = "stackBinName";
  protected static final String STACK_BIN_NAME_ALT = "stackBinNameAlt";
  protected static final String HANGER_STACK_GKEY = "hangerStackGkey";
  protected static final String HANGER_STACK_BIN_NAME = "hangerStackBinName";
  protected static final String HANGER_STACK_BIN_NAME_ALT = "hangerStackBinNameAlt";
  protected static final String TIER = "tier";
  protected static final String TIER_NAME = "tierName";

  /**
   * Default layout in pixels, applied by initializeDimensions.
   */
  protected static final int DEFAULT_MARGIN = 40;
  protected static final int STD_CNTR_ICON_WIDTH = 48; // 96 * 0.5
  protected static final int STD_CNTR_ICON_HEIGHT = 51; // 102 * 0.5
  protected static final int DEFAULT_BASE_THICKNESS = 12;

  protected IYardBizFacade _yardBizFacade;
  protected Listbox _timeframeComp;
  protected Listbox _displayComp;
  protected UserContext _userContext;
  protected ValueHolder _yardBlock;
  protected ValueHolder _yardSection;
  protected ValueHolder _hangerSection;
  /**
   * The desktop-wide selection sets, assigned once in doAfterCompose and afterwards only added to
   * or cleared.
   */
  protected Set<Serializable> _ufvSelector;
  protected Set<Serializable> _wiSelector;
  protected ZCanvas _canvas;
  /**
   * Section bounds loaded in initializeView. The canvas spans _lastColumn - _firstColumn + 1
   * columns and _lastTier - _firstTier + 1 tiers.
   */
  protected long _firstTier;
  protected long _lastTier;
  protected long _firstColumn;
  protected long _lastColumn;
  protected boolean _isInvertY;
  protected boolean _isStraddleBlock;
  /**
   * Boxed because the block value may be absent; doAfterCompose replaces null with true.
   */
  protected Boolean _fortyExtendsAscending;
  protected QueryResult _yardStackList;
  /**
   * Tier names per stack key, created lazily by getTierName and never cleared, so they persist
   * across redraws. The label list is built on the first redraw and reused while it is non-null.
   */
  protected Map<Serializable, String[]> _tierNameCache;
  protected List<IZCanvasElement> _labelElementCache;

  // Mode for this view; defaults to INVENTORY when none is passed in.
  protected YardViewMode _viewMode;
  /**
   * Starts empty with each controller; subclasses read it through getCachedInventory.
   */
  protected transient SectionInventoryCache _cachedInventory = new SectionInventoryCache();

  //---------------------------
  // Private instance data...
  //---------------------------

  private int _unitIconWidth;
  private int _unitIconHeight;
  private int _leftMargin;
  private int _topMargin;
  private int _baseThickness;
  /**
   * Set in initializeView: _maxTiers sizes the tier-name arrays, and _blockType is passed to the
   * tier-name lookup.
   */
  private Long _maxTiers;
  private YardBlockTypeEnum _blockType;
}
