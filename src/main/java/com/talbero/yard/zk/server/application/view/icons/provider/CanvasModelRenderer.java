/*
 * Builds one grouped canvas element that draws a yard unit inside its slot rectangle. The caller
 * first sets the fill with setDisplayColor, then builds the group with createUnitElement or
 * createHangingUnitElement; both store the base shape and the group in fields. After that, each
 * add method appends labels, images or shapes to the group, placed by fixed pixel offsets from the
 * slot rectangle. Freight-kind, hazard, out-of-gauge, reefer, empty and special-stow badges are
 * not appended directly: each is held in one shared field, and addSepcialAttributeElementIfExists
 * appends only whichever badge was set last. ScanSlotIcon instances get one-letter labels and
 * small marks, while other icons get full-size images, and text and icon colours follow the
 * foreground colour derived from the display-by field.
 */
package com.talbero.yard.zk.server.application.view.icons.provider;

import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.EquipRfrTypeEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.framework.business.atoms.MassUnitEnum;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.AtomizedEnum;
import com.talbero.framework.util.unit.UnitUtils;
import com.talbero.framework.zk.view.canvas.IZCanvasElement;
import com.talbero.framework.zk.view.canvas.ZImage;
import com.talbero.framework.zk.view.canvas.ZLabel;
import com.talbero.framework.zk.view.canvas.ZLabeledShape;
import com.talbero.framework.zk.view.canvas.ZMultiElement;
import com.talbero.framework.zk.view.canvas.ZPatternStyleAttribute;
import com.talbero.framework.zk.view.canvas.ZShape;
import com.talbero.framework.zk.view.canvas.ZStyle;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.zk.view.icons.ScanSlotIcon;
import com.talbero.inventory.zk.view.icons.SlotIcon;
import com.talbero.inventory.zk.view.icons.provider.IModelRenderProvider;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.yard.business.api.YardCompoundField;
import com.talbero.yard.zk.server.application.view.IconHelper;
import com.talbero.yard.zk.server.application.view.MetafieldColorHelper;

import java.awt.Color;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * This is the model renderer class, and it has the implementation of adding all different elements which is required for unit icon rendering.
 * Adds each of the different elements for a given slot icon, and creates a grouped IZCanvasElement using MultiElement object.
 *
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class CanvasModelRenderer implements IModelRenderProvider {
    // Base rectangle of the group, kept so setShapeSelected can toggle its selection; it is
    // replaced each time createUnitElement runs, or createHangingUnitElement runs for a 40-foot
    // unit.
    private ZShape _unitShape;
    // Fill style built by setDisplayColor and handed to the base shape by both create methods, so
    // setDisplayColor has to run before them or the shape gets the style left from an earlier call
    // (null before the first call).
    private ZStyle _unitStyle;
    // The single pending badge element; setSpecialAttributeElement overwrites it and only
    // addSepcialAttributeElementIfExists appends it. No method in this class sets it back to null,
    // so it keeps its value until another badge replaces it.
    private IZCanvasElement _specialAttributeElement;
    private boolean _multipleSpecials;
    // The group every add method appends to through addElement; getUnitElement hands it to the
    // caller once all elements are in place.
    private ZMultiElement _unitElement;


    // Draws the equipment id prefix as a 10px label 2px in and 10px down from the slot's top-left
    // corner, filled with the foreground colour and not stroked; an empty prefix adds nothing. The
    // element id is the unit id plus "_pre".
    @Override
    public void addPrefix(@NotNull SlotIcon inSlotIcon) {
        String prefix = inSlotIcon.getPosVAO().getFieldAsString(UnitField.UE_EQ_ID_PREFIX);
        if (!prefix.isEmpty()) {
            String unitId = inSlotIcon.getPosVAO().getFieldAsString(UnitField.UFV_UNIT_ID);
            Rectangle rec = inSlotIcon.getRectangle();
            ZLabel prefixLabel = new ZLabel(unitId + "_pre", rec.x + 2, rec.y + 10, prefix, ZSTYLE_BLACK_BLACK, "10px Tahoma");
            Color textColor = getForegroundColor(inSlotIcon);
            prefixLabel.getStyle().setFillStyle(textColor.getRed(), textColor.getGreen(), textColor.getBlue());
            prefixLabel.getStyle().setShouldStroke(false);
            addElement(prefixLabel);
        }
    }

    // Adds a 12x12 category image 3px in from the right edge and 16px below the top, only when the
    // unit has a category and IconHelper returns a non-empty icon path. For example, a slot at
    // x=100, y=50 and width 60 puts the image at (145, 66).
    @Override
    public void addCategoryIcon(@NotNull SlotIcon inSlotIcon) {
        String categoryIcon = null;
        UnitCategoryEnum cat = (UnitCategoryEnum) inSlotIcon.getPosVAO().getFieldValue(UnitField.UNIT_CATEGORY);
        if (cat != null) {
            // The flag passed to IconHelper is true only when the foreground colour is exactly
            // white and the slot shows no stop icon.
            categoryIcon = IconHelper.getCategoryIcon(cat, Color.white.equals(getForegroundColor(inSlotIcon)) && !inSlotIcon.hasStopIcon());
            if (categoryIcon != null && !categoryIcon.isEmpty()) {
                int width = 12;
                int height = 12;
                Rectangle rec = inSlotIcon.getRectangle();
                int x = rec.x + rec.width - width - 3;
                int y = rec.y + height + 4;
                String unitId = inSlotIcon.getPosVAO().getFieldAsString(UnitField.UFV_UNIT_ID);
                ZImage image = new ZImage(unitId + "_categoryImg", categoryIcon, x, y, width, height);
                addElement(image);
            }
        }
    }

    @Override
    public void addMultiLiftIcon(@NotNull SlotIcon inSlotIcon) {
    }

    @Override
    public void addMultiLiftCategoryIcon(@NotNull SlotIcon inSlotIcon) {
    }

    @Override
    public void addMultiLiftEqypeId(@NotNull SlotIcon inSlotIcon) {
    }

    // Rebuilds _unitStyle from scratch on every call, so no fill from an earlier slot carries over
    // into this one.
    @Override
    public void setDisplayColor(@NotNull SlotIcon inSlotIcon) {
        _unitStyle = new ZStyle();
        // Filtered slots get a repeating background-image pattern, and the early return keeps the
        // display-by colour lookup from overriding that pattern.
        if (inSlotIcon.shouldHaveFilteredBkg()) {
            ZPatternStyleAttribute slotBkgPattern = new ZPatternStyleAttribute(IconHelper.getFilteredBackgroundImage(),
                    ZPatternStyleAttribute.RepetitionEnum.REPEAT);
            _unitStyle.setFillStyle(slotBkgPattern);
            return;
        }
        // With no display-by field, MetafieldColorHelper is called with null, and the colour it
        // returns for that case is used as the fill.
        AtomizedEnum displayEnumValue = (inSlotIcon.getDisplayByField() == null) ? null : (AtomizedEnum) inSlotIcon.getPosVAO().getFieldValue(inSlotIcon.getDisplayByField());
        Color displayColor = MetafieldColorHelper.getBackgroundColor(displayEnumValue);
        _unitStyle.setFillStyle(displayColor.getRed(), displayColor.getGreen(), displayColor.getBlue());
    }

    // Draws the numeric part of the equipment id at 20px below the top, one text row under the
    // prefix, in the foreground colour; an empty string adds nothing and the element id ends in
    // "_dig".
    @Override
    public void addEqNumbers(@NotNull SlotIcon inSlotIcon) {
        String digits = inSlotIcon.getPosVAO().getFieldAsString(UnitField.UE_EQ_ID_NBR_ONLY);
        if (!digits.isEmpty()) {
            String unitId = inSlotIcon.getPosVAO().getFieldAsString(UnitField.UFV_UNIT_ID);
            Rectangle rec = inSlotIcon.getRectangle();
            ZLabel numbersLabel = new ZLabel(unitId + "_dig", rec.x + 2, rec.y + 20, digits, ZSTYLE_BLACK_BLACK, "10px Tahoma");
            Color textColor = getForegroundColor(inSlotIcon);
            numbersLabel.getStyle().setFillStyle(textColor.getRed(), textColor.getGreen(), textColor.getBlue());
            numbersLabel.getStyle().setShouldStroke(false);
            addElement(numbersLabel);
        }
    }

    // Builds the group only for units whose basic length is 40-foot; for any other length both
    // fields keep the values from the previous call. Unlike createUnitElement, it does not call
    // addDetails.
    @Override
    public void createHangingUnitElement(@NotNull SlotIcon inSlotIcon) {
        Rectangle rec = inSlotIcon.getRectangle();
        if (inSlotIcon instanceof ScanSlotIcon) {
            // Scan icons read the unit's own basic length and key their ids by unit id, and they
            // place a 10x10 overhang image 2px in from the corner.
            if (EquipBasicLengthEnum.BASIC40.equals(inSlotIcon.getPosVAO().getFieldValue(UnitField.EQ_BASIC_LENGTH))) {
                String unitId = inSlotIcon.getPosVAO().getFieldAsString(InventoryField.UNIT_ID);
                _unitShape = new ZShape(unitId + "_bkg", rec, _unitStyle);
                ZImage overhangImage = new ZImage(unitId + "_img", IconHelper.getOverhangIcon(), rec.x + 2, rec.y + 2, 10, 10);
                _unitElement = new ZMultiElement(unitId + "_oh", Arrays.asList(new IZCanvasElement[]{_unitShape, overhangImage}));
            }
        } else {
            // Other icons read the primary equipment's basic length and key their ids by position
            // slot, and they place the overhang image 7px in with no explicit size.
            if (EquipBasicLengthEnum.BASIC40.equals(inSlotIcon.getPosVAO().getFieldValue(UnitField.UFV_PRIMARY_EQ_BASIC_LENGTH))) {
                String posSlot = inSlotIcon.getPositionable().getPosSlot();
                _unitShape = new ZShape(posSlot + "_bkg", rec, _unitStyle);
                ZImage overhangImage = new ZImage(posSlot + "_img", IconHelper.getOverhangIcon(), rec.x + 7, rec.y + 7);
                _unitElement = new ZMultiElement(posSlot + "_oh", Arrays.asList(new IZCanvasElement[]{_unitShape, overhangImage}));
            }
        }
    }

    // Builds a fresh group keyed by position slot that holds only the base shape. addDetails is
    // called only after _unitElement is assigned, so anything added to this renderer during that
    // call goes into the new group.
    @Override
    public void createUnitElement(@NotNull SlotIcon inSlotIcon) {
        String posSlot = inSlotIcon.getPositionable().getPosSlot();
        _unitShape = new ZShape(posSlot + "_shp", inSlotIcon.getRectangle(), _unitStyle);
        _unitElement = new ZMultiElement(posSlot, Arrays.asList(new IZCanvasElement[]{_unitShape}));
        inSlotIcon.addDetails();
    }

    // Uses the same display-by lookup as setDisplayColor but asks for the foreground colour.
    // Callers compare the result with Color.white, which matches only exact white, to pick the
    // boolean they pass to IconHelper.
    private Color getForegroundColor(@NotNull SlotIcon inSlotIcon) {
        AtomizedEnum displayEnumValue = (inSlotIcon.getDisplayByField() == null) ? null : (AtomizedEnum) inSlotIcon.getPosVAO().getFieldValue(inSlotIcon.getDisplayByField());
        Color displayColor = MetafieldColorHelper.getForegroundColor(displayEnumValue);
        return displayColor;
    }

    // Draws the primary equipment type id at 20px below the top, on the same row addEqNumbers
    // uses, with element id suffix "_eqtyp"; an empty id adds nothing.
    public void addEqtypeId(@NotNull SlotIcon inSlotIcon) {
        String eqTypeId = inSlotIcon.getPosVAO().getFieldAsString(UnitField.UNIT_PRIMARY_EQTYPE_ID);
        if (!eqTypeId.isEmpty()) {
            String unitId = inSlotIcon.getPosVAO().getFieldAsString(UnitField.UFV_UNIT_ID);
            Rectangle rec = inSlotIcon.getRectangle();
            ZLabel eqTypeIdLabel = new ZLabel(unitId + "_eqtyp", rec.x + 2, rec.y + 20, eqTypeId, ZSTYLE_BLACK_BLACK, "10px Tahoma");
            Color textColor = getForegroundColor(inSlotIcon);
            eqTypeIdLabel.getStyle().setFillStyle(textColor.getRed(), textColor.getGreen(), textColor.getBlue());
            eqTypeIdLabel.getStyle().setShouldStroke(false);
            addElement(eqTypeIdLabel);
        }
    }

    // Looks up an icon for the freight kind, which may be null, and holds a 20x20 image 2px from
    // the left and bottom edges as the pending badge instead of adding it. With a rectangle height
    // of 50, the image top sits at rec.y + 28.
    @Override
    public void addFreightKindIcon(@NotNull SlotIcon inSlotIcon) {
        FreightKindEnum freightKindEnum = (FreightKindEnum) inSlotIcon.getPosVAO().getFieldValue(UnitField.UNIT_FREIGHT_KIND);
        String freightKindIcon = IconHelper.getFreightKindIcon(freightKindEnum, Color.white.equals(getForegroundColor(inSlotIcon)));
        if (freightKindIcon != null && !freightKindIcon.isEmpty()) {
            int width = 20;
            int height = 20;
            Rectangle rec = inSlotIcon.getRectangle();
            int x = rec.x + 2;
            int y = rec.y + (rec.height - height - 2);
            String unitId = inSlotIcon.getPosVAO().getFieldAsString(UnitField.UFV_UNIT_ID);
            ZImage image = new ZImage(unitId + "_freightKindImg", freightKindIcon, x, y, width, height);
            setSpecialAttributeElement(image);
        }
    }

    // Draws gross weight in tonnes, right-aligned by an estimated text width, at a fixed 48px
    // below the slot top; a null weight adds nothing.
    public void addGrossWt(@NotNull SlotIcon inSlotIcon, int inDecimal) {
        // Only inDecimal == 0 rounds to whole tonnes; any other value formats with "#.#", which
        // keeps at most one decimal and drops a trailing zero (24.0 becomes "24").
        boolean isRounded = inDecimal == 0 ? true : false;
        Double grossWt = (Double) inSlotIcon.getPosVAO().getFieldValue(UnitField.UNIT_GOODS_AND_CTR_WT_KG);
        if (grossWt != null) {
            // The stored weight is in kilograms, so 24500 kg becomes 24.5 t, which prints "25"
            // when rounded and "24.5" otherwise.
            grossWt = UnitUtils.convertTo(grossWt, MassUnitEnum.KILOGRAMS, MassUnitEnum.TONNES);
            String grossWtStr = "";
            if (isRounded) {
                grossWtStr = String.valueOf(Math.round(grossWt));
            } else {
                DecimalFormat df = new DecimalFormat("#.#");
                grossWtStr = df.format(grossWt);
            }
            // The width estimate is 8px plus 3px per character: "25" gives 14 and "24.5" gives 20,
            // and that amount is subtracted from the right edge to get x.
            int size = 8 + (grossWtStr.length() * 3);
            String unitId = inSlotIcon.getPosVAO().getFieldAsString(UnitField.UFV_UNIT_ID);
            Rectangle rec = inSlotIcon.getRectangle();
            ZLabel grossWtLabel = new ZLabel(unitId + "_grosswt", rec.x + rec.width - size, rec.y + 48, grossWtStr, ZSTYLE_BLACK_BLACK, "10px Tahoma");
            Color textColor = getForegroundColor(inSlotIcon);
            grossWtLabel.getStyle().setFillStyle(textColor.getRed(), textColor.getGreen(), textColor.getBlue());
            grossWtLabel.getStyle().setShouldStroke(false);
            addElement(grossWtLabel);
        }
    }

    // Scan icons show a "z" letter badge at the bottom-left; other icons query the unit's hazard
    // items and stack up to two class images as one badge group.
    @Override
    public void addHazardousIcon(@NotNull SlotIcon inSlotIcon) {
        if (inSlotIcon instanceof ScanSlotIcon) {
            // A missing flag counts as not hazardous, which avoids unboxing a null Boolean.
            boolean isHazardous = (inSlotIcon.getPosVAO().getFieldValue(UnitField.UFV_IS_HAZARDOUS)) == null ? false :
                    (Boolean) inSlotIcon.getPosVAO().getFieldValue(UnitField.UFV_IS_HAZARDOUS);
            if (isHazardous) {
                Rectangle rec = inSlotIcon.getRectangle();
                int x = rec.x + 2;
                int y = rec.y + rec.height - 2;
                String unitId = inSlotIcon.getPosVAO().getFieldAsString(UnitField.UNIT_ID);
                ZLabel label = new ZLabel(unitId + "_hazard", x, y, "z", ZSTYLE_BLACK_BLACK, "10px Tahoma");
                Color textColor = getForegroundColor(inSlotIcon);
                label.getStyle().setFillStyle(textColor.getRed(), textColor.getGreen(), textColor.getBlue());
                label.getStyle().setShouldStroke(false);
                setSpecialAttributeElement(label);
            }
        } else {
            boolean isHazardous = inSlotIcon.getBoolValueFromVao(UnitField.UFV_IS_HAZARDOUS);
            if (isHazardous) {
                int width = 20;
                int height = 20;
                String unitId = inSlotIcon.getPosVAO().getFieldAsString(UnitField.UFV_UNIT_ID);
                // Without a hazards key no query runs and no image is built, yet the multi-special
                // indicator below is still drawn for the hazardous unit.
                Serializable hazardsGkey = (Serializable) inSlotIcon.getPosVAO().getFieldValue(UnitField.UFV_HAZARDS);
                if (hazardsGkey != null) {
                    // Fetches the distinct IMDG classes of the hazard items linked to this hazards
                    // key, in descending class order, with a server query on every call.
                    DomainQuery dq = QueryUtils.createDomainQuery("HazardItem").addDqField(UnitField.HZRDI_IMDG_CLASS).
                            addDqPredicate(PredicateFactory.eq(UnitField.HZRDI_HAZARDS, hazardsGkey));
                    dq.setOrderings(new Ordering[]{Ordering.desc(UnitField.HZRDI_IMDG_CLASS)});
                    dq.setDqFieldsDistinct();
                    BizResponse br = CrudDelegate.doDomainQuery(FrameworkPresentationUtils.getUserContext(), dq);
                    QueryResult queryResult = br.getQueryResult();
                    Rectangle rec = inSlotIcon.getRectangle();
                    // The base point moves up and left by min(count, 2) pixels: one result moves
                    // it 1px, and two or more move it 2px. With two results the first icon sits at
                    // rec.x and the second at rec.x + 3, because idx adds 1 and the rebuild adds
                    // 2.
                    int x = rec.x + 2 - Math.min(queryResult.getTotalResultCount(), 2);
                    int y = (rec.y + (rec.height - height - 2)) - Math.min(queryResult.getTotalResultCount(), 2);
                    List<IZCanvasElement> images = new ArrayList();
                    // Only the last two query rows are drawn, offset by their position among the
                    // drawn rows. With 3 results rows 1 and 2 are drawn, and with 5 results rows
                    // 3 and 4 are.
                    for (int row = Math.max(0, queryResult.getTotalResultCount() - 2); row < queryResult.getTotalResultCount(); row++) {
                        ImdgClass imdgClass = (ImdgClass) queryResult.getValue(row, UnitField.HZRDI_IMDG_CLASS);
                        String hazardIcon = IconHelper.getHazardIcon(imdgClass);
                        if (hazardIcon != null && !hazardIcon.isEmpty()) {
                            int idx = row - Math.max(0, queryResult.getTotalResultCount() - 2);
                            int inX = x + idx;
                            int inY = y + idx;
                            ZImage image = new ZImage(unitId + "_hazardImg_" + row, hazardIcon, inX, inY, width, height);
                            // The second drawn row is rebuilt 2 pixels further down and right, so
                            // the second icon stays visible over the first instead of overlapping
                            // by only one pixel.
                            if (idx == 2 - 1) {
                                image = new ZImage(unitId + "_hazardImg_" + row, hazardIcon, inX + 2, inY + 2, width, height);
                            }
                            images.add(image);
                        }
                    }
                    // The group is created only when at least one class resolved to an icon, and
                    // it replaces any badge set earlier.
                    if (!images.isEmpty()) {
                        IZCanvasElement hazElement = new ZMultiElement(unitId + "_hazardImg_", images);
                        setSpecialAttributeElement(hazElement);
                    }
                }
                // Every hazardous non-scan unit gets the framed indicator box, whether or not an
                // icon was produced.
                addMultiSpecialItemsIndicatorIcon(inSlotIcon);
            }
        }
    }

    // Adds a height icon when the primary equipment type has a nominal height and IconHelper
    // returns a path, choosing the white variant flag from the foreground colour.
    @Override
    public void addHeightIcon(@NotNull SlotIcon inSlotIcon) {
        EquipNominalHeightEnum heightEnum = (EquipNominalHeightEnum) inSlotIcon.getPosVAO().getFieldValue(UnitField.UFV_PRIMARY_EQTYPE_HEIGHT);
        if (heightEnum != null) {
            String heightIcon = IconHelper.getHeightIcon(heightEnum, Color.white.equals(getForegroundColor(inSlotIcon)));
            if (heightIcon != null && !heightIcon.isEmpty()) {
                ZImage heightImage = null;
                Rectangle rec = inSlotIcon.getRectangle();
                if (inSlotIcon instanceof ScanSlotIcon) {
                    // Scan icons use a 6x6 image (18 / 3) flush with the right edge, its top 5px
                    // above the bottom edge.
                    int width = 18 / 3;
                    int height = 18 / 3;
                    int x = (rec.x + rec.width) - width;
                    int y = (rec.y + rec.height) - 5;
                    String unitId = inSlotIcon.getPosVAO().getFieldAsString(UnitField.UNIT_ID);
                    heightImage = new ZImage(unitId + "_heightImg", heightIcon, x, y, width, height);
                } else {
                    int width = 18;
                    int height = 18;
                    int x = (rec.x + rec.width) - width;
                    // Other icons use an 18x18 image flush with the right edge at a fixed y of
                    // rec.y + 25 (48 minus 23), independent of the rectangle height.
                    int y = (rec.y + 48) - (height + 5);
                    String unitId = inSlotIcon.getPosVAO().getFieldAsString(UnitField.UFV_UNIT_ID);
                    heightImage = new ZImage(unitId + "_heightImg", heightIcon, x, y, width, height);
                }
                addElement(heightImage);
            }
        }
    }

    // Adds a length digit only for non-work-instruction 40-foot units: "4", or "5" when the
    // nominal length is 45. The digit goes 8px in from the right edge on the bottom line and is
    // appended directly rather than held as a badge.
    @Override
    public void addLength(@NotNull SlotIcon inSlotIcon) {
        if (inSlotIcon.getPositionable().isWorkInstruction()) {
            return;
        }

        if (EquipBasicLengthEnum.BASIC40.equals(inSlotIcon.getPosVAO().getFieldValue(UnitField.EQ_BASIC_LENGTH))) {
            Rectangle rec = inSlotIcon.getRectangle();
            int x = rec.x + rec.width - 8;
            int y = rec.y + rec.height - 2;
            String length = "4";
            if (EquipNominalLengthEnum.NOM45.equals(inSlotIcon.getPosVAO().getFieldValue(UnitField.EQ_NOMINAL_LENGTH))) {
                length = "5";
            }
            String unitId = inSlotIcon.getPosVAO().getFieldAsString(UnitField.UNIT_ID);
            ZLabel lengthLabel = new ZLabel(unitId + "_length", x, y, length, ZSTYLE_BLACK_BLACK, "10px Tahoma");
            Color textColor = getForegroundColor(inSlotIcon);
            lengthLabel.getStyle().setFillStyle(textColor.getRed(), textColor.getGreen(), textColor.getBlue());
            lengthLabel.getStyle().setShouldStroke(false);
            addElement(lengthLabel);
        }
    }

    @Override
    public void addBundleStatus(@NotNull SlotIcon inSlotIcon) {
    }

    // A unit with MTY freight kind gets an "e" letter badge on the bottom-left line; any other
    // kind, or none, adds nothing.
    public void addMtyStatus(@NotNull SlotIcon inSlotIcon) {
        boolean isEmpty = (inSlotIcon.getPosVAO().getFieldValue(UnitField.UNIT_FREIGHT_KIND)) == null ? false :
                FreightKindEnum.MTY.equals(inSlotIcon.getPosVAO().getFieldValue(UnitField.UNIT_FREIGHT_KIND));
        if (isEmpty) {
            Rectangle rec = inSlotIcon.getRectangle();
            int x = rec.x + 2;
            int y = rec.y + rec.height - 2;
            String unitId = inSlotIcon.getPosVAO().getFieldAsString(UnitField.UNIT_ID);
            ZLabel label = new ZLabel(unitId + "_empty", x, y, "e", ZSTYLE_BLACK_BLACK, "10px Tahoma");
            Color textColor = getForegroundColor(inSlotIcon);
            label.getStyle().setFillStyle(textColor.getRed(), textColor.getGreen(), textColor.getBlue());
            label.getStyle().setShouldStroke(false);
            setSpecialAttributeElement(label);
        }
    }

    // Runs only when the slot holds more than one occupant.
    @Override
    public void addMultiOccupancyIndicator(@NotNull SlotIcon inSlotIcon) {
        if (inSlotIcon.getOccupantCount() > 1) {
            Rectangle rec = inSlotIcon.getRectangle();
            if (inSlotIcon instanceof ScanSlotIcon) {
                // Scan icons get an unfilled, unselectable outline inset 2px on every side, drawn
                // on a copy so the slot rectangle itself is unchanged; a 20x30 slot gives a 16x26
                // outline.
                Rectangle rect = new Rectangle(rec);
                rect.setRect(rect.x + 2, rect.y + 2, rect.width - 4, rect.height - 4);
                String unitId = inSlotIcon.getPosVAO().getFieldAsString(UnitField.UNIT_ID);
                ZStyle shapeStyle = new ZStyle("black", "black");
                shapeStyle.setShouldFill(false);
                ZShape multipleShape = new ZShape(unitId + "_mult", rect, shapeStyle);
                multipleShape.setSelectable(false);
                addElement(multipleShape);
            } else {
                // Other icons get a yellow labeled box in the lower-right half, 18px tall and 20px
                // above the bottom; a 60px-wide slot gives x = rec.x + 30 and width 28.
                int x = rec.x + (rec.width / 2);
                int y = (rec.y + rec.height) - 20;
                int width = (rec.width / 2) - 2;
                int height = 18;
                Rectangle rect = new Rectangle(x, y, width, height);
                String unitId = inSlotIcon.getPosVAO().getFieldAsString(UnitField.UFV_UNIT_ID);
                // Three occupants show "+3+", and any count above 9 shows "+++" so the text stays
                // three characters wide.
                String text = "+" + inSlotIcon.getOccupantCount() + "+";
                if (inSlotIcon.getOccupantCount() > 9) {
                    text = "+++";
                }
                ZLabel countLabel = new ZLabel(unitId + "_mult", text, ZSTYLE_BLACK_BLACK, "10px Tahoma");
                ZLabeledShape multipleShape = new ZLabeledShape(unitId + "_mult", rect, ZSTYLE_YELLOW_BLACK, countLabel, 0);
                multipleShape.setSelectable(false);
                addElement(multipleShape);
            }
        }
    }

    // Draws an unfilled outlined box with an empty label in the lower-left half, mirroring the
    // multi-occupancy box, so it frames the badge drawn at that corner. The hazard, out-of-gauge,
    // reefer and special-stow branches for non-scan icons call it.
    private void addMultiSpecialItemsIndicatorIcon(@NotNull SlotIcon inSlotIcon) {
        Rectangle rec = inSlotIcon.getRectangle();
        int x = rec.x + 2;
        int y = (rec.y + rec.height) - 20;
        int width = (rec.width / 2) - 2;
        int height = 18;
        Rectangle rect = new Rectangle(x, y, width, height);
        String unitId = inSlotIcon.getPosVAO().getFieldAsString(UnitField.UFV_UNIT_ID);
        ZLabel label = new ZLabel(unitId + "_multiSpl", "", ZSTYLE_BLACK_BLACK, "10px Tahoma");
        ZStyle style = new ZStyle("white", "black");
        style.setShouldFill(Boolean.FALSE);
        ZLabeledShape enclosedLabel = new ZLabeledShape(unitId + "_multiSpl", rect, style, label, 0);
        enclosedLabel.setSelectable(false);
        addElement(enclosedLabel);
    }

    // Shows the position slot of the next work instruction at 26px below the top when the slot
    // icon has a next-instruction holder; otherwise nothing is added.
    public void addNextWiToSlot(@NotNull SlotIcon inSlotIcon) {
        if (inSlotIcon.getNextWiValueHolder() != null) {
            String posSlot = (String) inSlotIcon.getNextWiValueHolder().getFieldValue(YardCompoundField.WI_POS_SLOT);
            String unitId = inSlotIcon.getPosVAO().getFieldAsString(UnitField.UFV_UNIT_ID);
            Rectangle rec = inSlotIcon.getRectangle();
            ZLabel posSlotLabel = new ZLabel(unitId + "_nwi", rec.x + 2, rec.y + 26, posSlot, ZSTYLE_BLACK_BLACK, "10px Tahoma");
            Color textColor = getForegroundColor(inSlotIcon);
            posSlotLabel.getStyle().setFillStyle(textColor.getRed(), textColor.getGreen(), textColor.getBlue());
            posSlotLabel.getStyle().setShouldStroke(false);
            addElement(posSlotLabel);
        }
    }

    // Scan icons show an "o" letter badge; other icons pick an over-dimension image from which of
    // the five extents are present and positive.
    @Override
    public void addOogIcon(@NotNull SlotIcon inSlotIcon) {
        Rectangle rec = inSlotIcon.getRectangle();
        if (inSlotIcon instanceof ScanSlotIcon) {
            boolean isOog = (inSlotIcon.getPosVAO().getFieldValue(InventoryField.UNIT_IS_OOG)) == null ? false :
                    (Boolean) inSlotIcon.getPosVAO().getFieldValue(InventoryField.UNIT_IS_OOG);
            if (isOog) {
                int x = rec.x + 2;
                int y = rec.y + rec.height - 2;
                String unitId = inSlotIcon.getPosVAO().getFieldAsString(UnitField.UNIT_ID);
                ZLabel label = new ZLabel(unitId + "_oog", x, y, "o", ZSTYLE_BLACK_BLACK, "10px Tahoma");
                Color textColor = getForegroundColor(inSlotIcon);
                label.getStyle().setFillStyle(textColor.getRed(), textColor.getGreen(), textColor.getBlue());
                label.getStyle().setShouldStroke(false);
                setSpecialAttributeElement(label);
            }
        } else {
            boolean isOog = (inSlotIcon.getPosVAO().getFieldValue(UnitField.UNIT_IS_OOG)) == null ? false :
                    (Boolean) inSlotIcon.getPosVAO().getFieldValue(UnitField.UNIT_IS_OOG);
            if (isOog) {
                String unitId = inSlotIcon.getPosVAO().getFieldAsString(UnitField.UFV_UNIT_ID);
                Long top = (Long) inSlotIcon.getPosVAO().getFieldValue(UnitField.UNIT_OOG_TOP_CM);
                Long front = (Long) inSlotIcon.getPosVAO().getFieldValue(UnitField.UNIT_OOG_FRONT_CM);
                Long back = (Long) inSlotIcon.getPosVAO().getFieldValue(UnitField.UNIT_OOG_BACK_CM);
                Long left = (Long) inSlotIcon.getPosVAO().getFieldValue(UnitField.UNIT_OOG_LEFT_CM);
                Long right = (Long) inSlotIcon.getPosVAO().getFieldValue(UnitField.UNIT_OOG_RIGHT_CM);
                // Each direction counts only when its value is non-null and above zero; for
                // example top 30, front null, back 0 marks the top alone.
                String oogIcon = IconHelper.getOverDimensionIcon(top != null && top > 0, front != null && front > 0, back != null && back > 0, left != null && left > 0, right != null && right > 0, Color.white.equals(getForegroundColor(inSlotIcon)));
                if (oogIcon != null && !oogIcon.isEmpty()) {
                    int width = 20;
                    int height = 20;
                    int x = rec.x + 2;
                    int y = rec.y + (rec.height - height - 2);
                    ZImage image = new ZImage(unitId + "_oogImg", oogIcon, x, y, width, height);
                    setSpecialAttributeElement(image);
                }
                // The indicator box is drawn for every out-of-gauge unit, even when no image path
                // comes back.
                addMultiSpecialItemsIndicatorIcon(inSlotIcon);
            }
        }
    }

    // Draws a filled right triangle in the top-right corner for unit facility visits that are
    // planned. Its legs are a quarter of the slot width: width 60 gives corner points (right,
    // top), (right, top + 15) and (right - 15, top).
    @Override
    public void addPlanTriangle(@NotNull SlotIcon inSlotIcon) {
        if (inSlotIcon.getPositionable().isUfv() && inSlotIcon.isUfvPlanned()) {
            Rectangle rec = inSlotIcon.getRectangle();
            int triangleHeight = rec.width / 4;
            Polygon triangle = new Polygon(
                    new int[]{rec.x + rec.width, rec.x + rec.width, rec.x + rec.width - triangleHeight},
                    new int[]{rec.y, rec.y + triangleHeight, rec.y},
                    3);
            ZStyle slotStyle = new ZStyle("black", "black");
            Color textColor = getForegroundColor(inSlotIcon);
            slotStyle.setFillStyle(textColor.getRed(), textColor.getGreen(), textColor.getBlue());
            ZShape shadedCorner = new ZShape("planTriangle", triangle, slotStyle);
            shadedCorner.setSelectable(false);
            addElement(shadedCorner);
        }
    }

    // Runs only for work instructions. Scan icons get a 2x2 square 5px from the right edge and 4px
    // down, with the fixed id "abc". Other icons get a 10x10 dot image 4px from the right edge and
    // 2px down, chosen from the move stage.
    public void addPlanIndicatorIcon(@NotNull SlotIcon inSlotIcon) {
        if (!inSlotIcon.getPositionable().isWorkInstruction()) {
            return;
        }
        if (inSlotIcon instanceof ScanSlotIcon) {
            Rectangle rec = inSlotIcon.getRectangle();
            Rectangle square = new Rectangle(rec.x + (rec.width) - 5, rec.y + 4, 2, 2);
            ZStyle slotStyle = new ZStyle("black", "black");
            Color textColor = getForegroundColor(inSlotIcon);
            slotStyle.setFillStyle(textColor.getRed(), textColor.getGreen(), textColor.getBlue());
            ZShape shadedCorner = new ZShape("abc", square, slotStyle);
            addElement(shadedCorner);
        } else {
            WiMoveStageEnum moveStage = (WiMoveStageEnum) inSlotIcon.getPosVAO().getFieldValue(MovesField.WI_MOVE_STAGE);
            // A missing move stage ends the method before IconHelper is asked for a dot.
            if (moveStage == null) {
                return;
            }
            // The dispatch, locked and confirmed flags are passed as Booleans straight from the
            // value object and may be null.
            String dotColor = IconHelper.getPlanIndicatorIcon(moveStage,
                    (Boolean) inSlotIcon.getPosVAO().getFieldValue(MovesField.WI_EC_STATE_DISPATCH),
                    (Boolean) inSlotIcon.getPosVAO().getFieldValue(MovesField.WI_IS_LOCKED),
                    (Boolean) inSlotIcon.getPosVAO().getFieldValue(MovesField.WI_IS_CONFIRMED));
            if (dotColor != null && !dotColor.isEmpty()) {
                int width = 10;
                int height = 10;
                Rectangle rec = inSlotIcon.getRectangle();
                int x = (rec.x + rec.width) - width - 4;
                int y = rec.y + 2;
                String unitId = inSlotIcon.getPosVAO().getFieldAsString(UnitField.UFV_UNIT_ID);
                ZImage moveDotImage = new ZImage(unitId + "_moveDotImg", dotColor, x, y, width, height);
                addElement(moveDotImage);
            }
        }
    }

    // Draws the discharge port id at 10px below the top, on the same row as the prefix label; a
    // null or empty value adds nothing.
    @Override
    public void addPod(@NotNull SlotIcon inSlotIcon) {
        String pod = inSlotIcon.getPosVAO().getFieldAsString(UnitField.UFV_POD_ID);
        if (pod != null && !pod.isEmpty()) {
            String unitId = inSlotIcon.getPosVAO().getFieldAsString(UnitField.UFV_UNIT_ID);
            Rectangle rec = inSlotIcon.getRectangle();
            ZLabel podLabel = new ZLabel(unitId + "_pod", rec.x + 2, rec.y + 10, pod, ZSTYLE_BLACK_BLACK, "10px Tahoma");
            Color textColor = getForegroundColor(inSlotIcon);
            podLabel.getStyle().setFillStyle(textColor.getRed(), textColor.getGreen(), textColor.getBlue());
            podLabel.getStyle().setShouldStroke(false);
            addElement(podLabel);
        }
    }

    // Shows the previous work instruction's slot at 26px below the top, on the same row
    // addNextWiToSlot uses, with element id suffix "_pwi".
    @Override
    public void addPreviousWiFromSlot(@NotNull SlotIcon inSlotIcon) {
        if (inSlotIcon.getPrevWiPosSlot() != null) {
            String unitId = inSlotIcon.getPosVAO().getFieldAsString(UnitField.UFV_UNIT_ID);
            Rectangle rec = inSlotIcon.getRectangle();
            ZLabel posSlotLabel = new ZLabel(unitId + "_pwi", rec.x + 2, rec.y + 26, inSlotIcon.getPrevWiPosSlot(), ZSTYLE_BLACK_BLACK, "10px Tahoma");
            Color textColor = getForegroundColor(inSlotIcon);
            posSlotLabel.getStyle().setFillStyle(textColor.getRed(), textColor.getGreen(), textColor.getBlue());
            posSlotLabel.getStyle().setShouldStroke(false);
            addElement(posSlotLabel);
        }
    }

    // Scan icons show an "r" letter badge for units that need power. Other icons pass the reefer
    // type, the equipment flags and the required temperature to IconHelper and hold the resulting
    // 20x20 image as the badge.
    @Override
    public void addReeferIcon(@NotNull SlotIcon inSlotIcon) {
        Rectangle rec = inSlotIcon.getRectangle();
        if (inSlotIcon instanceof ScanSlotIcon) {
            boolean reqPow = (inSlotIcon.getPosVAO().getFieldValue(InventoryField.UNIT_REQUIRES_POWER)) == null ? false :
                    (Boolean) inSlotIcon.getPosVAO().getFieldValue(InventoryField.UNIT_REQUIRES_POWER);
            if (reqPow) {
                int x = rec.x + 2;
                int y = rec.y + rec.height - 2;
                String unitId = inSlotIcon.getPosVAO().getFieldAsString(UnitField.UNIT_ID);
                ZLabel label = new ZLabel(unitId + "_reefer", x, y, "r", ZSTYLE_BLACK_BLACK, "10px Tahoma");
                Color textColor = getForegroundColor(inSlotIcon);
                label.getStyle().setFillStyle(textColor.getRed(), textColor.getGreen(), textColor.getBlue());
                label.getStyle().setShouldStroke(false);
                setSpecialAttributeElement(label);
            }
        } else {
            boolean reqPow = inSlotIcon.getBoolValueFromVao(UnitField.UNIT_REQUIRES_POWER);
            if (reqPow) {
                Double tempC = (Double) inSlotIcon.getPosVAO().getFieldValue(UnitField.UFV_TEMP_REQUIRED_C);
                String unitId = inSlotIcon.getPosVAO().getFieldAsString(UnitField.UFV_UNIT_ID);
                EquipRfrTypeEnum rfrType = (EquipRfrTypeEnum) inSlotIcon.getPosVAO().getFieldValue(UnitField.EQ_RFR_TYPE);
                Boolean isSuperfreeze = inSlotIcon.getBoolValueFromVao(UnitField.EQ_EQTYPE_IS_SUPER_FREEZE_REEFER);
                Boolean isTempControlled = inSlotIcon.getBoolValueFromVao(UnitField.EQ_EQTYPE_IS_TEMPERATURE_CONTROLLED);
                Boolean isStarvent = inSlotIcon.getBoolValueFromVao(UnitField.UNIT_PRIMARY_EQ_IS_STARVENT);
                Boolean isHazardous = inSlotIcon.getBoolValueFromVao(UnitField.UFV_IS_HAZARDOUS);
                String reeferTypeIcon = IconHelper.getReeferIcon(rfrType, isSuperfreeze, isTempControlled, isStarvent, isHazardous, tempC);
                if (reeferTypeIcon != null && !reeferTypeIcon.isEmpty()) {
                    int width = 20;
                    int height = 20;
                    int x = rec.x + 2;
                    int y = rec.y + (rec.height - height - 2);
                    ZImage image = new ZImage(unitId + "_reeferImg", reeferTypeIcon, x, y, width, height);
                    setSpecialAttributeElement(image);
                }
                // Every non-scan unit that needs power gets the indicator box, whether or not an
                // image was produced.
                addMultiSpecialItemsIndicatorIcon(inSlotIcon);
            }
        }
    }

    // Work instructions use their own sequence. Other slots take the sequence from the next work
    // instruction and return early when the holder or its value is null.
    public void addSequence(@NotNull SlotIcon inSlotIcon) {
        String sequence = null;
        if (inSlotIcon.getPositionable().isWorkInstruction()) {
            sequence = inSlotIcon.getPosVAO().getFieldAsString(MovesField.WI_SEQUENCE);
        } else {
            if (inSlotIcon.getNextWiValueHolder() == null) {
                return;
            }
            Object seqVal = inSlotIcon.getNextWiValueHolder().getFieldValue(MovesField.WI_SEQUENCE);
            if (seqVal == null) {
                return;
            }
            sequence = seqVal.toString();
        }
        // Sequences longer than three characters show as "##"; "1234" becomes "##", while "123" is
        // kept.
        if (sequence.length() > 3) {
            sequence = "##";
        }
        String unitId = inSlotIcon.getPosVAO().getFieldAsString(UnitField.UFV_UNIT_ID);
        ZLabel sequenceLabel = new ZLabel(unitId + "_seqLbl", 0, 0, sequence, ZSTYLE_BLACK_BLACK, "bold 10px Tahoma");
        Rectangle rec = inSlotIcon.getRectangle();
        // The 24x14 oval sits 27px in from the right edge (3px margin) and 2px below the top,
        // drawn white with the bold label inside it.
        int x = rec.x + rec.width - 27;
        int y = rec.y + 2;
        Ellipse2D oval = new Ellipse2D.Float(x, y, 24, 14);
        ZLabeledShape sequenceShape = new ZLabeledShape(unitId + "_seq", oval, ZSTYLE_WHITE_BLACK, sequenceLabel, 0);
        sequenceShape.setSelectable(false);
        addElement(sequenceShape);
    }

    // Appends only the last badge set; it should run after every method that calls
    // setSpecialAttributeElement, or badges set later are never drawn.
    public void addSepcialAttributeElementIfExists(@NotNull SlotIcon inSlotIcon) {
        if (_specialAttributeElement != null) {
            addElement(_specialAttributeElement);
        }
    }

    // Overwrites the held badge, so the last caller wins: if the reefer image is set and then the
    // hazard group, only the hazard group gets appended.
    private void setSpecialAttributeElement(@NotNull IZCanvasElement inCanvasElement) {
        if (_specialAttributeElement != null) {
            _multipleSpecials = true;
        }
        _specialAttributeElement = inCanvasElement;
    }

    // Reads up to three special stow ids. Scan icons show an "s" letter badge when any id is
    // present; other icons draw the first present id, truncated to three characters, as the badge.
    public void addSpecialStowIcon(@NotNull SlotIcon inSlotIcon) {
        String[] splStows = new String[3];
        splStows[0] = (String) inSlotIcon.getPosVAO().getFieldValue(UnitField.UNIT_SPECIAL_STOW_ID);
        splStows[1] = (String) inSlotIcon.getPosVAO().getFieldValue(UnitField.UNIT_SPECIAL_STOW_ID2);
        splStows[2] = (String) inSlotIcon.getPosVAO().getFieldValue(UnitField.UNIT_SPECIAL_STOW_ID3);

        if (inSlotIcon instanceof ScanSlotIcon) {
            if (splStows[0] != null || splStows[1] != null || splStows[2] != null) {
                Rectangle rec = inSlotIcon.getRectangle();
                int x = rec.x + 2;
                int y = rec.y + rec.height - 2;
                String unitId = inSlotIcon.getPosVAO().getFieldAsString(UnitField.UNIT_ID);
                ZLabel label = new ZLabel(unitId + "_special", x, y, "s", ZSTYLE_BLACK_BLACK, "10px Tahoma");
                Color textColor = getForegroundColor(inSlotIcon);
                label.getStyle().setFillStyle(textColor.getRed(), textColor.getGreen(), textColor.getBlue());
                label.getStyle().setShouldStroke(false);
                setSpecialAttributeElement(label);
            }
        } else {
            boolean multipleStows = false;
            boolean anySplStow = false;
            // The pair loop sets multipleStows as soon as any two ids are both non-null, then
            // stops. [null, "ABCD", "XY"] gives anySplStow and multipleStows both true.
            for (int ii = 0; ii < splStows.length && !multipleStows; ii++) {
                if (!anySplStow) {
                    anySplStow = splStows[ii] != null;
                }
                for (int jj = ii + 1; jj < splStows.length && !multipleStows; jj++) {
                    if (splStows[ii] != null && splStows[jj] != null) {
                        multipleStows = true;
                    }
                }
            }
            if (anySplStow) {
                for (String splStow : splStows) {
                    if (splStow == null) {
                        continue;
                    }
                    IZCanvasElement canvasElements = null;
                    // Keeps the first three characters, so "ABCD" becomes "ABC" and shorter ids
                    // stay as they are.
                    splStow = splStow.substring(0, Math.min(3, splStow.length()));
                    int width = 24;
                    int height = 24;
                    Rectangle rec = inSlotIcon.getRectangle();
                    int x = rec.x + 2;
                    int y = rec.y + (rec.height - height - 2);
                    String unitId = inSlotIcon.getPosVAO().getFieldAsString(UnitField.UFV_UNIT_ID);
                    ZLabel stowLabel = new ZLabel(unitId + "_spl", splStow, ZSTYLE_BLACK_BLACK, "10px Tahoma");
                    // When more than one id exists, the label sits in an unfilled 24x24 outlined
                    // box; a single id is a plain label placed 15px down inside that area.
                    if (multipleStows) {
                        Shape rect = new Rectangle(x, y, width, height);
                        ZStyle style = new ZStyle("white", "black");
                        style.setShouldFill(Boolean.FALSE);
                        ZLabeledShape enclosedLabel = new ZLabeledShape(unitId + "_stows", rect, style, stowLabel, 0);
                        enclosedLabel.setSelectable(false);
                        canvasElements = enclosedLabel;
                    } else {
                        stowLabel.setX(x);
                        stowLabel.setY(y + 15);
                        canvasElements = stowLabel;
                    }
                    setSpecialAttributeElement(canvasElements);
                    // The break draws only the first non-null id, whatever the other two hold.
                    break;
                }

                // Reached whenever any special stow id exists, so the indicator box is always
                // drawn with the badge.
                addMultiSpecialItemsIndicatorIcon(inSlotIcon);
            }
        }
    }

    // Passes the rail, road, vessel and stopped flags, any of which may be null, to IconHelper,
    // and appends a 14x14 stop image at x = right edge - 16 and y = rec.y + 15 when a path comes
    // back.
    public void addStopIcon(@NotNull SlotIcon inSlotIcon) {
        Boolean isStoppedRail = (Boolean) inSlotIcon.getPosVAO().getFieldValue(UnitField.UFV_UNIT_STOP_RAIL);
        Boolean isStoppedRoad = (Boolean) inSlotIcon.getPosVAO().getFieldValue(UnitField.UFV_UNIT_STOP_ROAD);
        Boolean isStoppedVessel = (Boolean) inSlotIcon.getPosVAO().getFieldValue(UnitField.UFV_UNIT_STOP_VESSEL);
        Boolean isSparcsStopped = (Boolean) inSlotIcon.getPosVAO().getFieldValue(UnitField.UFV_IS_SPARCS_STOPPED);
        String stopIcon = IconHelper.getStopIcon(isStoppedRoad, isStoppedVessel, isStoppedRail, isSparcsStopped);
        if (stopIcon != null && !stopIcon.isEmpty()) {
            int width = 14;
            int height = 14;
            Rectangle rec = inSlotIcon.getRectangle();
            int x = (rec.x + rec.width) - width - 2;
            int y = rec.y + height + 1;
            String unitId = inSlotIcon.getPosVAO().getFieldAsString(UnitField.UFV_UNIT_ID);
            ZImage image = new ZImage(unitId + "_stopImg", stopIcon, x, y, width, height);
            addElement(image);
        }
    }

    @Override
    public void addYardPosition(SlotIcon inSlotIcon) {

    }

    // Every add method ends here and writes into _unitElement, so one of the create methods must
    // have built the group first.
    private void addElement(@NotNull IZCanvasElement inElement) {
        _unitElement.addElement(inElement);
    }

    // Returns the group built by the create methods, or null when neither has built one yet.
    public Object getUnitElement() {
        return _unitElement;
    }

    // Ignored until a group exists.
    public void setUnitElementAttribute(@NotNull String inName, Object inValue) {
        if (_unitElement != null) {
            _unitElement.setAttribute(inName, inValue);
        }
    }

    // Affects only the base shape, not the labels and images added to the group.
    public void setShapeSelected(boolean inIsSelected) {
        if (_unitShape != null) {
            _unitShape.setSelected(inIsSelected);
        }
    }

    // Static styles passed to the labels and labeled shapes above; being static, each exists once
    // for all renderer instances.
    public static final ZStyle ZSTYLE_BLACK_BLACK = new ZStyle("black", "black");
    public static final ZStyle ZSTYLE_WHITE_BLACK = new ZStyle("white", "black");
    public static final ZStyle ZSTYLE_YELLOW_BLACK = new ZStyle("yellow", "black");
}
