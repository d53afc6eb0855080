/*
 * Draws one yard section on a ZK canvas, with stacks as columns and tiers as rows, filled from a
 * section inventory cache. doAfterCompose merges any cache handed in by the opener, lets the base
 * class compose, then attaches cursors and a selection listener. buildHeader adds either an
 * icon-format list or a preview-mode label, plus a help button. Changing the timeframe or the icon
 * format redraws the whole view. getContents renders one slot as a unit icon, an updating
 * indicator or nothing. Server push goes through one update proxy per desktop, which calls
 * redrawFew for a single slot so the canvas is patched without a full redraw.
 */
package com.talbero.yard.zk.server.application.controller;

import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.presentation.ui.CarinaButton;
import com.talbero.framework.presentation.ui.message.MessageUtils;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.util.PresentationViewHelper;
import com.talbero.framework.ulc.server.application.view.ColorHelper;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.zk.help.HelpManager;
import com.talbero.framework.zk.server.context.ZkRequestContextFactory;
import com.talbero.framework.zk.view.ZButton;
import com.talbero.framework.zk.view.canvas.IZCanvasElement;
import com.talbero.framework.zk.view.canvas.ZLabel;
import com.talbero.framework.zk.view.canvas.ZLinearGradientStyleAttribute;
import com.talbero.framework.zk.view.canvas.ZMultiElement;
import com.talbero.framework.zk.view.canvas.ZShape;
import com.talbero.framework.zk.view.canvas.ZStyle;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.atoms.IconFormatEnum;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.inventory.zk.view.icons.SlotIcon;
import com.talbero.spatial.BinField;
import com.talbero.spatial.BlockField;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.portal.SectionInventoryCache;
import com.talbero.yard.presentation.YardPresentationUtils;
import com.talbero.yard.zk.server.application.view.YardViewHelper;
import com.talbero.yard.zk.server.application.view.icons.provider.CanvasModelRenderer;
import com.ulcjava.base.application.util.Color;

import java.awt.Rectangle;
import java.awt.geom.Path2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.util.DesktopCleanup;
import org.zkoss.zul.Div;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Window;

public class SectionViewController extends AbstractSectionViewController {

    @Override
    public void doAfterCompose(Component inComp) throws Exception {
        try {
            // The execution argument is cast unchecked to a parameter map; an inventory cache
            // passed by the opener is merged before the base class composes.
            Map<String, Object> params = (Map<String, Object>) Executions.getCurrent().getArg();
            SectionInventoryCache inventoryMap = (SectionInventoryCache) params.get("inventoryMap");
            if(inventoryMap != null) {
                _cachedInventory.merge(inventoryMap);
            }
            super.doAfterCompose(inComp);
        } catch (Exception e) {
            MessageUtils.handleException( e );
            return;
        }
        CursorUtils.setComponentCursor(desktop, _canvas);
        CursorUtils.setComponentAction(desktop, _canvas);

        _canvas.addEventListener("onSelect", new org.zkoss.zk.ui.event.EventListener() {
            public void onEvent(final Event inEvent) throws Exception {
                // Preview mode ignores selections on the canvas.
                if(isPreviewMode()) {
                    return;
                }
                onSelectEvent(inEvent);
            }
        });
    }

    @Override
    protected void buildHeader(final TimeFrame inInitialTimeframe) {
        super.buildHeader(inInitialTimeframe);
        // The header is looked up in this component's ID space first, then in the parent's; the
        // parent lookup uses getFellow, which throws in ZK when no such fellow exists.
        Hbox header = (Hbox) self.getFellowIfAny("header");
        if (header == null && self.getParent() != null) {
            header = (Hbox) self.getParent().getFellow("header");
        }
        if (header == null) {
            LOGGER.error("Could not find header component!");
            return;
        }
        if(isInventoryMode()) {
            // An icon-format listbox declared in the page is reused; only when none is found is
            // one built and appended to the header.
            _iconFormatComp = (Listbox) self.getFellowIfAny("iconFormat");
            if (_iconFormatComp == null && self.getParent() != null) {
                _iconFormatComp = (Listbox) self.getParent().getFellowIfAny("iconFormat");
            }
            if (_iconFormatComp  == null) {
                _iconFormatComp = YardViewHelper.buildIconFormatListbox();
                header.appendChild(_iconFormatComp);
            }
            // getIconFormat reads the current selection on every redraw, so a redraw is all that a
            // format change needs.
            _iconFormatComp.addEventListener("onSelect", new EventListener() {
                public void onEvent(Event inEvent) throws Exception {
                    redrawView();
                }
            });
        } else if(isPreviewMode()) {
            header.setAlign("center");
            header.setPack("center");
            header.setWidth("100%");
            final MessageTranslator mt = ZkRequestContextFactory.currentZkRequestContext().getMessageTranslator();
            final Label label = new Label(mt.getMessage(YardPropertyKeys.LABEL_PREVIEW_MODE));
            label.setStyle("font-size: 18px; font-weight: bold;");
            header.appendChild(label);
        }
        final CarinaButton helpButton = PresentationViewHelper.createHelpButton();
        // Clearing the label leaves an icon-only help button; the ZK adapter button is what
        // actually goes into the header.
        helpButton.setLabel(null);
        final ZButton adapterButton = (ZButton) helpButton.getAdapterButton();
        Window window = (Window) self.getSpaceOwner();
        HelpManager.enableHelpOnButton(helpButton, window, getVariformId());
        // Without the security grant, the help button is still shown but disabled.
        if(!FrameworkPresentationUtils.isGrantedBySecurity(FrameworkUserActions.HELP, getVariformId())) {
            helpButton.setEnabled(false);
        }
        header.appendChild(adapterButton);
    }

    @Override
    protected void attachTimeFrameListener() {
        _timeframeComp.addEventListener("onSelect", new EventListener() {
            public void onEvent(Event inEvent) throws Exception {
                // The cache is rebuilt for the new timeframe before redrawing, so the view does
                // not keep drawing units from the old timeframe.
                _cachedInventory.rebuild(_userContext, getTimeFrame());
                redrawView();
            }
        });
    }

    @Override
    protected Component getCanvasComponent() {
        Component canvas = super.getCanvasComponent();
        // Wraps the base canvas in a div with a 1px grey border.
        Div div = new Div();
        div.setStyle(BORDER_STYLE);
        div.appendChild(canvas);
        return div;
    }

    @Override
    protected void addBaseElement(List<IZCanvasElement> inElements) {
        super.addBaseElement(inElements);
        final int iconWidth = getUnitIconWidth();
        final int iconHeight = getUnitIconHeight();
        int leftMargin = getLeftMargin();
        int topMargin = getTopMargin();
        // The column range is inclusive, so for example columns 1 to 10 with 20px icons give
        // 200px; the 1L keeps the product in long arithmetic.
        final long gridWidth = (_lastColumn - _firstColumn + 1L) * iconWidth;
        // Grid height is lastTier times the icon height, for example 5 tiers at 30px give 150px.
        final long gridHeight = _lastTier * iconHeight;
        final long baseThickness = getBaseThickness();

        // The ground slab spans from half the left margin to gridWidth plus one and a half left
        // margins; its top edge sits half an icon below the grid, and it is baseThickness deep.
        // The halves use integer division.
        Path2D groundFace = new Path2D.Double();
        groundFace.moveTo(leftMargin / 2, gridHeight + topMargin + iconHeight / 2);
        groundFace.lineTo(leftMargin / 2, gridHeight + topMargin + iconHeight /2 + baseThickness);
        groundFace.lineTo(leftMargin + gridWidth + leftMargin / 2, gridHeight + topMargin + iconHeight / 2 + baseThickness);
        groundFace.lineTo(leftMargin + gridWidth + leftMargin / 2, gridHeight + topMargin + iconHeight / 2);

        final ZStyle groundStyle = new ZStyle("darkgray", "black");
        // The gradient is vertical only, with both points on the same x, shading from white at the
        // slab's top edge to dark gray at its bottom.
        ZLinearGradientStyleAttribute gradient = new ZLinearGradientStyleAttribute(leftMargin, (int)gridHeight + topMargin + iconHeight / 2,
                leftMargin, (int)(gridHeight + topMargin + iconHeight /2 + baseThickness));
        gradient.addColorStop(0, "white");
        gradient.addColorStop(1, "darkgray");

        groundStyle.setFillStyle(gradient);
        final ZShape groundShape = new ZShape("groundFace", groundFace, groundStyle);
        // Not selectable, so clicks on the ground never produce a selection.
        groundShape.setSelectable(false);
        inElements.add(groundShape);
    }

    @Override
    @Nullable
    protected IZCanvasElement getContents(final ValueHolder inStack, final ValueHolder inHangerStack, final Long inTier, final Rectangle inSlotRect) {
        // The hanger section's key is added when present, and the list is set on the cache before
        // any stack lookup.
        List<Serializable> sectionGkeys = new ArrayList<>();
        sectionGkeys.add((Serializable)_yardSection.getEntityPrimaryKey());
        if(_hangerSection != null) {
            sectionGkeys.add((Serializable)_hangerSection.getEntityPrimaryKey());
        }
        _cachedInventory.setSectionGkeyList(sectionGkeys);
        String tierName = getTierName((Serializable)inStack.getEntityPrimaryKey(), inTier);
        SortedSet<IPositionable> positionables =
                getPositionablesInStackTier((String) inStack.getFieldValue(BinField.ABN_NAME),
                        (String) inStack.getFieldValue(BinField.ABN_NAME_ALT), tierName);
        // Only the first positionable of the sorted set is drawn; if the stack tier is empty, the
        // hanger stack's matching tier is tried and hangingUnit records that the unit came from
        // there.
        IPositionable pos = positionables != null ? positionables.first() : null;
        boolean hangingUnit = false;
        if(pos == null && inHangerStack != null) {
            positionables = getPositionablesInStackTier((String) inHangerStack.getFieldValue(BinField.ABN_NAME),
                    (String) inHangerStack.getFieldValue(BinField.ABN_NAME_ALT), tierName);
            pos = positionables != null ? positionables.first() :null;
            hangingUnit = pos != null;
        }
        if(pos == null) {
            return null;
        } else if(pos.getKey() == Integer.valueOf(0)) {
            return getUpdatingIndicator(inStack, inTier, inSlotRect);
        }
        ValueObject posVAO = pos.getValueObject();
        // A missing value object or a missing primary key leaves the slot empty.
        if (posVAO == null) {
            return null;
        }
        if (posVAO.getEntityPrimaryKey() == null){
            return null;
        }
        // The slot is drawn as selected when its unit-facility-visit key is in _ufvSelector.
        return (IZCanvasElement) SlotIcon.getSectionViewElement(getIconFormat(), pos, posVAO, inSlotRect, getTimeFrame(),
        		getDisplayByField(), hangingUnit, _ufvSelector.contains(pos.getUfvGkey()), new CanvasModelRenderer());
    }

    @Override
    protected void wireForPushUpdates() {
        // Server push is enabled once per desktop; it is needed before the proxy can deliver slot
        // updates.
        if(!desktop.isServerPushEnabled()) {
            desktop.enableServerPush(true);
        }
        // The proxy is shared through a desktop attribute, so every controller on the desktop
        // reuses the first one created; the cleanup listener disposes it and clears the attribute
        // when the desktop ends.
        YardViewPushUpdateProxy updateProxy = (YardViewPushUpdateProxy) desktop.getAttribute("pushUpdateProxy");
        if(updateProxy == null) {
            updateProxy = new YardViewPushUpdateProxy();
            desktop.setAttribute("pushUpdateProxy", updateProxy);
            desktop.addListener(new DesktopCleanup() {
                public void cleanup(Desktop inDesktop) throws Exception {
                    YardViewPushUpdateProxy updateProxy = (YardViewPushUpdateProxy) inDesktop.getAttribute("pushUpdateProxy");
                    updateProxy.dispose();
                    inDesktop.setAttribute("pushUpdateProxy", null);
                }
            });
        }
        addSectionSlotObservers();
    }

    /**
     * Registers this controller for each stack-and-tier slot of the section, with the slot name
     * formed as bin name plus tier name and no separator, for example bin A01 and tier 3 give
     * A013.
     */
    private void addSectionSlotObservers() {
        YardViewPushUpdateProxy updateProxy = (YardViewPushUpdateProxy)desktop.getAttribute("pushUpdateProxy");
        // Stacks are visited by result index and tiers from _firstTier to _lastTier inclusive.
        for(int column = 0; column < _yardStackList.getTotalResultCount(); column++) {
            ValueHolder stack = _yardStackList.getValueHolder(column);
            for(Long tier = _firstTier; tier <= _lastTier; tier++) {
                String tierName = getTierName((Serializable)stack.getEntityPrimaryKey(), tier);
                String sectionSlotName = (String)stack.getFieldValue(BinField.ABN_NAME) + tierName;
                updateProxy.addSectionSlotObserver(sectionSlotName, this);
            }
        }

    }

    @Override
    protected void redrawFew(final String inSlotName, final Set<IPositionable> inPositionables) {
        // Push updates only patch the canvas in inventory mode; other modes ignore them.
        if(!isInventoryMode()) {
            return;
        }
        final List<String> removeElements = new ArrayList<String>();
        final List<IZCanvasElement> addElements = new ArrayList<IZCanvasElement>();

        // An empty set means the slot was vacated; otherwise a unit now occupies it, possibly a
        // different one.
        if(inPositionables.isEmpty()) {
            //Slot has changed from occupied to empty. Remove the unit element and add an empty slot shape element at that location.
            clearPreviouslyOccupiedSlot(inSlotName, removeElements, addElements);
        } else {
            //Slot has changed from empty to occupied or a different unit has moved into this slot. Add the new unit at that position.
            addNewPositionableToSlot(inSlotName, inPositionables, addElements);
        }
        // All removals and additions are sent in one canvas call.
        _canvas.addAndRemoveElements(addElements, removeElements);
    }

    private void clearPreviouslyOccupiedSlot(final String inSlotName, final List<String> inRemoveElements, final List<IZCanvasElement> inAddElements) {
        // A unit element's ID is the slot name itself; a second element for the same slot carries
        // the _oh suffix, and both are cleared when present.
        String existingUnitElementId = inSlotName;
        String existingOhUnitElementId = inSlotName + "_oh";
        IZCanvasElement existingUnitElement = _canvas.getElement(existingUnitElementId);
        IZCanvasElement existingOhUnitElement = _canvas.getElement(existingOhUnitElementId);
        IZCanvasElement emptySlotShape;
        if(existingUnitElement != null) {
            inRemoveElements.add(existingUnitElementId);
            // The stack key and tier come from the attributes set on the element when it was
            // drawn; the column index is looked up again so the empty-slot shape lands in the same
            // place.
            Serializable stackGkey = (Serializable) existingUnitElement.getAttribute("stackGkey");
            Long tier = (Long) existingUnitElement.getAttribute("tier");
            Long columnIdx = (Long) FrameworkPresentationUtils.getEntityFieldValue("YardStack", stackGkey, BlockField.AST_COL_INDEX);
            emptySlotShape = getUnoccupiedShapeElement(columnIdx, tier);
            inAddElements.add(emptySlotShape);
        }
        if(existingOhUnitElement != null) {
            inRemoveElements.add(existingOhUnitElementId);
            Serializable stackGkey = (Serializable) existingOhUnitElement.getAttribute("stackGkey");
            Long tier = (Long) existingOhUnitElement.getAttribute("tier");
            Long columnIdx = (Long) FrameworkPresentationUtils.getEntityFieldValue("YardStack", stackGkey, BlockField.AST_COL_INDEX);
            emptySlotShape = getUnoccupiedShapeElement(columnIdx, tier);
            inAddElements.add(emptySlotShape);
        }

    }

    private void addNewPositionableToSlot(final String inSlotName, final Set<IPositionable> inPositionables, final List<IZCanvasElement> inAddElements) {
        // Picks the positionable visible in the current timeframe; nothing is added when there is
        // none or it has no value object.
        IPositionable pos = YardPresentationUtils.getPositionableVisibleInTimeframe(inPositionables, getTimeFrame());
        ValueObject posVao = null;
        if(pos != null) {
            posVao = pos.getValueObject();
        }

        if(posVao != null) {
            // The slot name is split back into its bin and tier names, the reverse of the naming
            // used when observers were added.
            String stackName = YardPresentationUtils.getBinNameFromSlotName(inSlotName);
            String tierName = YardPresentationUtils.getTierNameFromSlotName(inSlotName);

            // The stack is resolved by position string within this block; an unknown name adds
            // nothing.
            ValueHolder stack = _yardBizFacade.getYardStackValuesByPosString(_userContext,
                    MessageCollectorFactory.createMessageCollector(), _yardBlock.getEntityPrimaryKey(), stackName);
            if(stack != null) {
                Long columnIndex = (Long) stack.getFieldValue(BlockField.AST_COL_INDEX);
                Long tier = _yardBizFacade.getTierIndexFromName(_userContext, MessageCollectorFactory.createMessageCollector(), stack.getEntityPrimaryKey(), tierName);
                // The shape in the unit's own column gets the hanger stack as context; when this
                // column hangs onto another stack, a second shape is drawn in that stack's column
                // with the hanger flag set and the stack roles swapped.
                ValueHolder hangerStack = getHangerStack(columnIndex, MessageCollectorFactory.createMessageCollector());
                addOccupiedSlotShape(columnIndex, tier, tierName, inAddElements, pos, posVao, false, stack, hangerStack);

                ValueHolder hangsOnStack = getHangOntoStack(columnIndex, MessageCollectorFactory.createMessageCollector());
                if(hangsOnStack != null) {
                    columnIndex = (Long) hangsOnStack.getFieldValue(BlockField.AST_COL_INDEX);
                    addOccupiedSlotShape(columnIndex, tier, tierName, inAddElements, pos, posVao, true, hangsOnStack, stack);
                }
            }
        }
    }

    @Override
    protected SectionInventoryCache getCachedInventory() {
        // The cache is built lazily on first access, for the current timeframe.
        if(!_cachedInventory.isInitialized()) {
            _cachedInventory.rebuild(_userContext, getTimeFrame());
        }
        return super.getCachedInventory();
    }

    private void addOccupiedSlotShape(final Long inColumnIndex, final Long inTier, final String inTierName,
            final List<IZCanvasElement> inAddElements, final IPositionable inPos, final ValueObject inPosVao, final boolean inIsHangerStack,
            ValueHolder inStack, final ValueHolder inHangerStack) {
        // A tier name that did not resolve to an index adds nothing; a drawn shape gets stack and
        // tier attributes so clearPreviouslyOccupiedSlot can later rebuild the empty slot.
        if(inTier != null) {
            Rectangle slotRectangle = buildSlotRectangle(inColumnIndex, inTier);
            // Shapes added by push updates are never drawn as selected.
            IZCanvasElement slotShape = (IZCanvasElement) SlotIcon.getSectionViewElement(getIconFormat(), inPos, inPosVao,
                    slotRectangle, getTimeFrame(), getDisplayByField(), inIsHangerStack, false,  new CanvasModelRenderer());
            if(slotShape != null) {
                setOccupiedSlotAttributes(slotShape, inStack, inHangerStack, inTier, inTierName);
                inAddElements.add(slotShape);
            }
        }
    }

    private static IZCanvasElement getUpdatingIndicator(final ValueHolder inStack, final Long inTier, final Rectangle inSlotRect) {
        // The shape ID is "C", the column index, "T", then the tier, for example column 4 and tier
        // 2 give C4T2; the rectangle is filled with the storage category colour.
        String shapeId = "C" + inStack.getFieldValue(BlockField.AST_COL_INDEX) + "T" + inTier;
        ZLabel prefixLabel = new ZLabel("Updating...", inSlotRect.x + 2, inSlotRect.y + 20,"Updating...",
                new ZStyle("black", "black"), "10px Tahoma");
        prefixLabel.getStyle().setShouldStroke(false);
        Color catColor = ColorHelper.getEnumColor(UnitCategoryEnum.STORAGE);
        ZStyle slotStyle = new ZStyle();
        slotStyle.setFillStyle(catColor.getRed(), catColor.getGreen(), catColor.getBlue());
        return new ZMultiElement(shapeId, Arrays.asList(new IZCanvasElement[] {new ZShape(shapeId + "_shp", inSlotRect, slotStyle)}));
    }

    /**
     * Returns STANDARD when no format listbox exists, and falls back to the first item when
     * nothing is selected.
     */
    protected IconFormatEnum getIconFormat() {
        if(_iconFormatComp == null){
            return IconFormatEnum.STANDARD;
        }
        Listitem li = _iconFormatComp.getSelectedItem();
        if(li == null) {
            li  = _iconFormatComp.getItemAtIndex(0);
        }
        return  (IconFormatEnum) IconFormatEnum.getEnum((String)li.getValue());
    }

    @Override
    protected int getHeaderWidth() {
        // Fixed header size in pixels: 400 wide and 60 high.
        return 400;
    }

    @Override
    protected int getHeaderHeight() {
        return 60;
    }

    /**
     * This ID is used both to enable help on the button and for the help security check.
     */
    private String getVariformId() {
        return "VIEW_YARD_SECTION";
    }

    /**
     * Set only when buildHeader runs in inventory mode; otherwise it stays null and getIconFormat
     * returns STANDARD.
     */
    protected Listbox _iconFormatComp;

    private static final Logger LOGGER = Logger.getLogger(SectionViewController.class);

    /**
     * Border applied to the div that wraps the canvas.
     */
    private static final String BORDER_STYLE = "border-color: #848284; border-style: solid; border-width: 1px;";
}
