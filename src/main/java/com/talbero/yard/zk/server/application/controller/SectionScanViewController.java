/*
 * Draws a side view of one yard section on a ZK canvas. It sets the slot sizes and builds an icon
 * for each stack tier from cached inventory. It also adds a ground strip labeled with the block
 * and section, with a zoom-in box on it. An inventory cache passed in the execution arguments is
 * stored before the parent composes. Canvas select events then go to onSelectEvent unless the view
 * is in preview mode. A click on the zoom box runs openSectionViewCommand with this section's
 * data, other clicks go to the parent handler, and timeframe changes redraw the view.
 */
package com.talbero.yard.zk.server.application.controller;

import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.presentation.ui.message.MessageUtils;
import com.talbero.framework.ulc.server.application.view.ColorHelper;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.zk.util.ZFrameworkUtils;
import com.talbero.framework.zk.view.canvas.IZCanvasElement;
import com.talbero.framework.zk.view.canvas.ZImage;
import com.talbero.framework.zk.view.canvas.ZLabel;
import com.talbero.framework.zk.view.canvas.ZLabeledShape;
import com.talbero.framework.zk.view.canvas.ZLinearGradientStyleAttribute;
import com.talbero.framework.zk.view.canvas.ZMultiElement;
import com.talbero.framework.zk.view.canvas.ZShape;
import com.talbero.framework.zk.view.canvas.ZStyle;
import com.talbero.inventory.business.atoms.IconFormatEnum;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.inventory.zk.view.icons.SlotIcon;
import com.talbero.spatial.BinField;
import com.talbero.spatial.BlockField;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.portal.SectionInventoryCache;
import com.talbero.yard.zk.server.application.view.icons.provider.CanvasModelRenderer;
import com.ulcjava.base.application.util.Color;

import java.awt.Rectangle;
import java.awt.geom.Path2D;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

import org.jetbrains.annotations.Nullable;
import org.zkoss.json.JSONArray;
import org.zkoss.json.JSONObject;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;

public class SectionScanViewController extends AbstractSectionViewController {

	/**
	 * Rebuilt on each addBaseElement call and kept so onClickedElement can tell, by equality,
	 * whether the clicked element is the zoom box.
	 */
	private ZShape _zoomBox;
	private static final int ZOOM_FACTOR = 3;
	public static final String IMAGES_ZOOM_PNG = "images/zoom_in_16X16.png";


	@Override
	public void doAfterCompose(Component inComp) throws Exception {
		try {
			// The cache is set before super.doAfterCompose runs, so it is in place during the
			// parent's composition; with no "inventoryMap" argument, the current _cachedInventory
			// is kept.
			Map<String, Object> params = (Map<String, Object>) Executions.getCurrent().getArg();
			SectionInventoryCache inventoryMap = (SectionInventoryCache) params.get("inventoryMap");
			if (inventoryMap != null) {
				_cachedInventory = inventoryMap;
			}
			super.doAfterCompose(inComp);
		} catch (Exception e) {
			// Any failure, including a null argument map, is reported here, and the method returns
			// before the select listener is attached.
			MessageUtils.handleException(e);
			return;
		}

		_canvas.addEventListener(Events.ON_SELECT, new EventListener()
		{
			@Override
			public void onEvent(Event inEvent) throws Exception
			{
				if ( isPreviewMode() ){
					return;
				}
				onSelectEvent(inEvent);
			}
		});

	}

	@Override
	protected void attachTimeFrameListener() {
		// Any selection in the timeframe component redraws the whole view.
		_timeframeComp.addEventListener(Events.ON_SELECT, new EventListener() {
			@Override
			public void onEvent(Event event) throws Exception {
				redrawView();
			}
		});
	}

	@Override
	protected void initializeDimensions() {
		// Values are canvas pixels; baseThickness is the height of the ground strip in
		// addBaseElement and also limits the zoom icon size.
		setUnitIconWidth(16);
		setUnitIconHeight(17);
		setLeftMargin(20);
		setTopMargin(40);
		setBaseThickness(16);
	}

	@Nullable
	@Override
	protected IZCanvasElement getContents(ValueHolder inStack, ValueHolder inHangerStack, Long inTier, Rectangle inSlotRect) {
		// The stack's own tier contents are checked first; the hanger stack is searched only when
		// that lookup returns null, and a unit found there is drawn as hanging. The first entry of
		// the sorted set is drawn, and the set's size is passed to the icon.
		String tierName = getTierName(inStack.getEntityPrimaryKey(), inTier);
		SortedSet<IPositionable> positionables = getPositionablesInStackTier((String) inStack.getFieldValue(BinField.ABN_NAME),
				(String) inStack.getFieldValue(BinField.ABN_NAME_ALT), tierName);
		IPositionable pos = positionables != null ? positionables.first() : null;
		boolean hangingUnit = false;
		if (pos == null && inHangerStack != null) {
			positionables = getPositionablesInStackTier((String) inHangerStack.getFieldValue(BinField.ABN_NAME),
					(String) inHangerStack.getFieldValue(BinField.ABN_NAME_ALT), tierName);
			pos = positionables != null ? positionables.first() : null;
			hangingUnit = pos != null;
		}

		if (pos == null) {
			return null;
		}

		// A positionable keyed 0 gets the updating indicator instead of a unit icon.
		if (pos.getKey() == Integer.valueOf(0)) {
			return getUpdatingIndicator(inStack, inTier, inSlotRect);
		}

		ValueObject posVAO = pos.getValueObject();
		if (posVAO == null) {
			return null;
		}
		// Entries without a value object or primary key are not drawn.
		if (posVAO.getEntityPrimaryKey() == null) {
			return null;
		}

		// The icon is marked as selected when _ufvSelector holds the positionable's ufv gkey.
		return (IZCanvasElement) SlotIcon.getSectionScanViewElement(IconFormatEnum.STANDARD, pos, posVAO, inSlotRect, getTimeFrame(),
				getDisplayByField(), hangingUnit, _ufvSelector.contains(pos.getUfvGkey()), positionables.size(), new CanvasModelRenderer());
	}

	@Override
	protected void addBaseElement(List<IZCanvasElement> inElements) {
		// The parent's base elements come first, so the ground strip and zoom box are added after
		// them.
		super.addBaseElement(inElements);

		int iconWidth = getUnitIconWidth();
		int iconHeight = getUnitIconHeight();
		int leftMargin = getLeftMargin();
		int topMargin = getTopMargin();
		// With the default sizes, columns 1 to 10 give 10 * 16 = 160 pixels, and 5 tiers give 5 *
		// 17 = 85 pixels.
		long gridWidth = (((_lastColumn - _firstColumn) + 1) * iconWidth);
		long gridHeight = _lastTier * iconHeight;
		long baseThickness = getBaseThickness();
		String label = getSectionLabel();

		// Create size of the ground polygon.
		Path2D groundFace = new Path2D.Double();
		// The strip overhangs the grid by half a margin on each side. With leftMargin 20,
		// topMargin 40, gridHeight 85 and gridWidth 160, it runs from x 10 to 190. Its top is 85 +
		// 40 + 8 = 133 (17 / 2 rounds down to 8), and its bottom is 149.
		groundFace.moveTo((leftMargin / 2), (gridHeight + topMargin + (iconHeight / 2)));
		groundFace.lineTo((leftMargin / 2), (gridHeight + topMargin + (iconHeight / 2) + baseThickness));
		groundFace.lineTo((leftMargin + gridWidth + (leftMargin / 2)), (gridHeight + topMargin + (iconHeight / 2) + baseThickness));
		groundFace.lineTo((leftMargin + gridWidth + (leftMargin / 2)), (gridHeight + topMargin + (iconHeight / 2)));

		ZStyle groundStyle = new ZStyle("darkgray", "black");
		// The gradient runs top to bottom across the strip's height, from white to darkgray.
		ZLinearGradientStyleAttribute gradient = new ZLinearGradientStyleAttribute(leftMargin, ((int) gridHeight + topMargin + (iconHeight / 2)),
				leftMargin, (int) (gridHeight + topMargin + (iconHeight / 2) + baseThickness));
		gradient.addColorStop(0.0, "white");
		gradient.addColorStop(1.0, "darkgray");
		groundStyle.setFillStyle(gradient);

		ZStyle labelStyle = new ZStyle("black", "black");
		ZLabeledShape groundShape = new ZLabeledShape("groundFace", groundFace, groundStyle,
				new ZLabel(label, label, labelStyle, "bold 12px Tahoma"), 0);
		groundShape.setSelectable(false);
		inElements.add(groundShape);

		// Add Zoom-in Rectangle and Zoom-in Icon
		long imageWidth = Math.min(baseThickness - 4, 16);
		// The icon side is baseThickness - 4, capped at 16, which leaves 2 pixels of padding in
		// the strip. With base 16 it is 12, so x = 190 - 14 = 176 and y = 133 + 2 = 135.
		int x = (int) (leftMargin + gridWidth + (leftMargin / 2) - (imageWidth + 2));
		int y = (int) (gridHeight + topMargin + (iconHeight / 2) + 2);
		ZStyle boxStyle = new ZStyle();

		// The box has no fill or stroke, so it serves only as a click target, and the zoom image
		// is drawn at the same spot.
		boxStyle.setShouldFill(false);
		boxStyle.setShouldStroke(false);
		_zoomBox = new ZShape("zoomBox", new Rectangle(x, y, (int) imageWidth, (int) imageWidth), boxStyle);
		inElements.add(_zoomBox);

		ZImage zoomImage = new ZImage("zoomImg", IMAGES_ZOOM_PNG, x, y, (int) imageWidth, (int) imageWidth);
		inElements.add(zoomImage);
	}

	@Override
	protected void onClickedElement(Event inEvent) {
		if (inEvent.getData() == null) {
			return;
		}

		// Only the id of the first entry in the "elements" array is used to find the clicked
		// canvas element.
		JSONObject eventData = (JSONObject) (inEvent.getData());
		JSONArray elements = (JSONArray) eventData.get("elements");
		if (elements.size() <= 0) {
			return;
		}
		JSONObject element = (JSONObject) elements.getFirst();
		IZCanvasElement clickedElement = _canvas.getElement((String) element.get("id"));
		if (clickedElement == null) {
			return;
		}

		// Dont call AbstractSectionViewController.onClickedElement if zoom image/rectangle was clicked
		if (clickedElement.equals(_zoomBox)) {
			// The section key, its label as title, the view mode as a string (or null), the same
			// inventory cache and the timeframe are passed on. The cache goes in under the
			// "inventoryMap" key, the same key doAfterCompose reads.
			Serializable sectionGkey = _yardSection.getEntityPrimaryKey();
			String label = getSectionLabel();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("entityGkey", sectionGkey);
			params.put("title", label);

			String viewMode = (_viewMode != null) ? _viewMode.toString() : null;
			params.put("viewMode", viewMode);
			params.put("inventoryMap", _cachedInventory);
			params.put("timeframe", getTimeFrame());

			ZFrameworkUtils.executeCommand("openSectionViewCommand", params);

		} else {
			super.onClickedElement(inEvent);
		}

	}

	/**
	 * The block and standard row names are always shown. The alternate name is added only when it
	 * is set and differs from the standard name. Text comes from the current request's message
	 * translator.
	 */
	private String getSectionLabel() {
		String blockName = (String) _yardBlock.getFieldValue(BinField.ABN_NAME);
		String sectionStdName = (String) _yardSection.getFieldValue(YardBizMetafield.ASN_ROW_NAME_STANDARD);
		String sectionAltName = (String) _yardSection.getFieldValue(YardBizMetafield.ASN_ROW_NAME_ALTERNATE);

		RequestContext rc = PresentationContextUtils.getRequestContext();
		MessageTranslator translator = rc.getMessageTranslator();
		if (sectionAltName != null && !sectionAltName.equals(sectionStdName)) {
			return translator.getMessage(YardPropertyKeys.LABEL_BLOCK_SECTION_ALT, new Object[] {blockName, sectionStdName, sectionAltName});
		} else {
			return translator.getMessage(YardPropertyKeys.LABEL_BLOCK_SECTION, new Object[] {blockName, sectionStdName});
		}
	}

	private static IZCanvasElement getUpdatingIndicator(ValueHolder inStack, Long inTier, Rectangle inSlotRect) {
		// The id joins column index and tier, so column 3, tier 2 gives "C3T2"; the slot shape
		// gets the suffix "_shp".
		String shapeId = "C" + inStack.getFieldValue(BlockField.AST_COL_INDEX) + "T" + inTier;
		int x = inSlotRect.x + (inSlotRect.width / 2) - 2;
		int y = inSlotRect.y + (inSlotRect.height / 2);
		ZLabel prefixLabel = new ZLabel("...", x, y, "...", new ZStyle("black", "black"), "10px Tahoma");
		prefixLabel.getStyle().setShouldStroke(false);

		// The slot is filled with the storage category colour, so a pending slot looks like an
		// ordinary storage slot.
		Color catColor = ColorHelper.getEnumColor(UnitCategoryEnum.STORAGE);
		ZStyle slotStyle = new ZStyle();
		slotStyle.setFillStyle(catColor.getRed(), catColor.getGreen(), catColor.getBlue());

		return new ZMultiElement(shapeId, Arrays.asList(new IZCanvasElement[] {
				new ZShape(shapeId + "_shp", inSlotRect, slotStyle)
		}));
	}
}
