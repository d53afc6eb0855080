package com.talbero.yard.zk.server.application.controller;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.AtomizedEnum;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.zk.view.canvas.IZCanvasElement;
import com.talbero.framework.zk.view.canvas.ZLabel;
import com.talbero.framework.zk.view.canvas.ZShape;
import com.talbero.framework.zk.view.canvas.ZStyle;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.inventory.util.position.PositionableComparator;
import com.talbero.spatial.BinField;
import com.talbero.spatial.BlockField;
import com.talbero.spatial.business.atoms.BinNameTypeEnum;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.yard.YardConfig;
import com.talbero.yard.YardField;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.portal.IYardInvBizFacade;
import com.talbero.yard.zk.server.application.view.MetafieldColorHelper;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;

/**
 *
 * A Helper Class for YardBlockViewController, to layout the Yard Block/Section/Stack/Slot as ZK UI.  It provides layout and positioning logic for
 * 1) Drawing the UI elements
 * 2) Finding the sections that intersect a given rectangle
 * 3) Drawing the Blockage or Roadway elements at a block
 * 4) Drawing the Units in a block
 *
 */
public class BlockPlanViewElementLayoutMgr {
 // left side margin of the yard block
 private int _leftMargin;
 // top side margin of the yard block
 private int _topMargin;
 // a yard bizFacade Instance
 private IYardBizFacade _yardBizFacade;
 // a value holder for the _yardBlock instance
 private ValueHolder _yardBlock;
 // query result for yardSections
 private QueryResult _yardSections;
 // min row index for the block
 private Long _minRowIndex;
 // max row index for the block
 private Long _maxRowIndex;
 // max Column index for the block
 private Long _maxColumnIndex;
 // min column index for the block
 private Long _minColumnIndex;
 // _map that holds a QueryResult of yard stacks per yardsection
 private Map<Serializable, QueryResult> _sectionStackListMap;
 // Dimension for _stackDim
 private Dimension _stackDim;
 // space between stacks Along X axis
 private Long _stackXSpace;
 // offset to draw row label
 private int rowLabelOffset;
 // offset to draw column label
 private int columnLabelOffset;
 // Key for Section Gkey
 private static final String SECTION_GKEY = "SECTION_GKEY";
 // Key forSection Bin Name
 private static final String SECTION_BIN_NAME = "sectionBinName";
 // List of the section Elements
 protected List<IZCanvasElement> _sectionElementCache;
 // Cached Inventory
 private Map<String, IPositionable> _cachedInventory;



 /**
  * A Constractor
  * @param inYardBizFacade
  * @param inUserContext
  * @param inMessageCollector
  * @param inYardBlockGkey
  * @param inYardSections
  * @param inTopMargin
  * @param inLeftMargin
  */
    BlockPlanViewElementLayoutMgr(IYardBizFacade inYardBizFacade,
                                  UserContext inUserContext,
                                  MessageCollector inMessageCollector,
                                  Serializable inYardBlockGkey,
                                  QueryResult   inYardSections,
                                  int           inTopMargin,
                                  int           inLeftMargin) {
         _yardBizFacade = inYardBizFacade;
         // find the yard block
         _yardBlock = _yardBizFacade.getStackBlockFromGkey(inUserContext, inMessageCollector, inYardBlockGkey);
        if(_yardBlock == null) {
            throw BizFailure.create(YardPropertyKeys.CANNOT_FIND_YARD_BLOCK, null, inYardBlockGkey);
        }
        // initialize local variables
        _sectionStackListMap = new HashMap<Serializable, QueryResult>();
        _minRowIndex = _yardBizFacade.getStackBlockMinRowIndex(inUserContext, inMessageCollector, inYardBlockGkey);
        _maxRowIndex = _yardBizFacade.getStackBlockMaxRowIndex(inUserContext, inMessageCollector, inYardBlockGkey);
        _minColumnIndex = _yardBizFacade.getStackBlockMinColumnIndex(inUserContext, inMessageCollector, inYardBlockGkey);
        _maxColumnIndex = _yardBizFacade.getStackBlockMaxColumnIndex(inUserContext, inMessageCollector, inYardBlockGkey);
        _topMargin = inTopMargin;
        _leftMargin = inLeftMargin;
        _yardSections = inYardSections;
        // initialize Stack Dimensions
        initStackDimensions();
    }

    /**
     * Builds one shape per stack whose top unit is in the cached inventory. Precondition:
     * makeGridElements must already have run, since it fills _sectionStackListMap; a section
     * missing from that map gives a null stackList and a NullPointerException here.
     */
    List<IZCanvasElement> makeUnitElements(IYardInvBizFacade inInvBizFacade, UserContext inUserContext, MessageCollector inMessageCollector, TimeFrame inTimeFrame, MetafieldId inDisplayByField) {
        List<IZCanvasElement> elements = new ArrayList<IZCanvasElement>();
        // The inventory is fetched only on the first call and reused after that, so a different
        // inTimeFrame on later calls has no effect until rebuildCachedInventory is called.
        Map<String, IPositionable> cachedInvemtory = getCachedInventory(inInvBizFacade, inUserContext, inMessageCollector, inTimeFrame);
        // get units for the whole block
        for (int row = 0; row < _yardSections.getTotalResultCount(); row++) { // for each yard section
            ValueHolder section = _yardSections.getValueHolder(row);
            Long rowIndex = (Long)section.getFieldValue(BlockField.ASN_ROW_INDEX);
            QueryResult  stackList = _sectionStackListMap.get(section.getEntityPrimaryKey());
            for (int column = 0; column < stackList.getTotalResultCount(); column++) {// for each stack/slot
                ValueHolder stack = stackList.getValueHolder(column);
                String slotName = (String)stack.getFieldValue(BinField.ABN_NAME);
                IPositionable pos = cachedInvemtory.get(slotName);
                // If null, look again using the slot name alt
                if (pos == null) {
                    // The inventory map is keyed by the slot text before the first '.', which may
                    // match either the standard or the alternate stack name, so both are tried.
                    // When the alternate name matches, it is also the name given to the shape.
                    slotName = (String)stack.getFieldValue(BinField.ABN_NAME_ALT);
                    pos = cachedInvemtory.get(slotName);
                }
                if (pos != null) {
                    Long columnIndex = (Long)stack.getFieldValue(BlockField.AST_COL_INDEX);
                    // Add an Shape elements
                    elements.add(getUnitElementShape(slotName, columnIndex, rowIndex, pos, inDisplayByField, inUserContext));
                }
            }
        }
        return elements;
    }

    /**
     * Returns the filled rectangle for one unit at the given stack. A 40ft unit spans two stacks
     * unless the block is a chassis block. The rotate and invert flags on the block are unboxed
     * directly, so a null flag throws a NullPointerException.
     */
    ZShape getUnitElementShape(String inSlotName, Long inColumnIndex, Long inRowIndex, IPositionable inPositionable, MetafieldId inDisplayByField, UserContext inUserContext) {
        // get configs to see if rotated by 90
        boolean isRotate90 = (Boolean)_yardBlock.getFieldValue(YardField.STKBLK_ROTATE90);
        boolean isInvertX = (Boolean)_yardBlock.getFieldValue(YardField.STKBLK_INVERT_X);
        boolean isInvertY = (Boolean)_yardBlock.getFieldValue(YardField.STKBLK_INVERT_Y);
        Boolean fortyExtendsAscending = (Boolean) _yardBlock.getFieldValue(YardField.STKBLK40S_EXTEND_ASCENDING);  // nullable
        // Get the Unit FieldArrayObject
        ValueHolder unitVAO = inPositionable.getValueObject(getUfvFieldList());
        // a 40ft unit is drawn across two stacks
        boolean unitIs40ft = EquipBasicLengthEnum.BASIC40.equals(unitVAO.getFieldValue(UnitField.UFV_PRIMARY_EQ_BASIC_LENGTH));

        // Get Stack Rectangle
        Rectangle  stackRect = getSectionStackRect(inRowIndex, inColumnIndex, isInvertX, isInvertY, isRotate90, inUserContext);

        //placeholders for row and column position within the block, before flipping for user's image/preview preferences
        int r;
        // Same row mapping as the one used for stackRect, so r follows MATCH_YE_IMAGE_TO_PREVIEW.
        r = getRowIndex(inRowIndex, isInvertX, isRotate90, inUserContext);
        int c;
        if (isInvertY) {
            c = _maxColumnIndex.intValue() - inColumnIndex.intValue();
        } else {
            c = inColumnIndex.intValue() - _minColumnIndex.intValue();
        }

        // Offsets match the ones applied in getSectionStackRect, so a relocated rectangle lines up
        // with the grid. They depend on makeLabelElements having set the label offsets first.
        int offsetX = !isRotate90 ? rowLabelOffset : columnLabelOffset;
        int offsetY = !isRotate90 ? columnLabelOffset : rowLabelOffset;

        // Now we have stack Rectangle
        // Build UnitRectangle
        Rectangle unitRect = new Rectangle();
        int w = stackRect.width;
        int h = stackRect.height;
        YardBlockTypeEnum blockType = (YardBlockTypeEnum) _yardBlock.getFieldValue(YardField.AYBLK_BLOCK_TYPE);
        // Straddle, grid and transfer-zone blocks stretch a 40ft unit along the column axis by one
        // stack length with no gap. Other block types stretch it along the row axis by one stack
        // width plus the gap between rows. For example, with width 10 and a gap of 2 and no
        // rotation, h = 10*2+2 = 22.
        if (unitIs40ft && !YardBlockTypeEnum.CHASSIS.equals(blockType)) {
            if (YardBlockTypeEnum.STRADDLE.equals(blockType) || YardBlockTypeEnum.GRID.equals(blockType) || YardBlockTypeEnum.TRANSFER_ZONE_STRADDLE.equals(blockType)) {
                w = !isRotate90 ? stackRect.width * 2 : stackRect.width;
                h = !isRotate90 ? stackRect.height : stackRect.height * 2;
            } else {
                w = !isRotate90 ? stackRect.width : stackRect.width * 2 + _stackXSpace.intValue();
                h = !isRotate90 ? stackRect.height * 2 + _stackXSpace.intValue() : stackRect.height;
            }
            // Find descending end of the rectangle based on the grid orientation to be accurate for the user's perspective:
            if (fortyExtendsAscending != null) {
                // placehlder for x and y coordinates
                Double descentX;
                Double descentY;
                if (YardBlockTypeEnum.STRADDLE.equals(blockType) || YardBlockTypeEnum.GRID.equals(blockType) || YardBlockTypeEnum.TRANSFER_ZONE_STRADDLE.equals(blockType)) {
                    int hangerColumnIdx = c;
                    // The second half lies one column lower on screen when the unit extends to
                    // lower column indexes on a non-inverted axis, or to higher indexes on an
                    // inverted axis.
                    if ((!isInvertY && !fortyExtendsAscending) || (isInvertY && fortyExtendsAscending)) {
                        hangerColumnIdx = c - 1;
                    }
                    descentX = !isRotate90 ? (hangerColumnIdx * _stackDim.getHeight()) : (r * (_stackDim.getWidth() + _stackXSpace));
                    descentY = !isRotate90 ? (r * (_stackDim.getWidth() + _stackXSpace)) : (hangerColumnIdx * _stackDim.getHeight());
                } else {
                    // use row index as hanger bulge index instead
                    int hangerRowIdx = r;
                    // The second half lies one row position lower when the unit extends in the
                    // direction in which the row mapping gives lower positions.
                    boolean rowsDescend = getRowIndex(inRowIndex + 1, isInvertX, isRotate90, inUserContext) < r;
                    if (rowsDescend == fortyExtendsAscending) {
                        hangerRowIdx = r - 1;
                    }
                    descentX = !isRotate90 ? (c * _stackDim.getHeight()) : (hangerRowIdx * (_stackDim.getWidth() + _stackXSpace));
                    descentY = !isRotate90 ? (hangerRowIdx * (_stackDim.getWidth() + _stackXSpace)) : (c * _stackDim.getHeight());
                }
                stackRect.setLocation(descentX.intValue() + offsetX, descentY.intValue() + offsetY);
            }
        }
        // Only the origin comes from stackRect. The size is the possibly doubled w and h.
        unitRect.setBounds(stackRect.x, stackRect.y, w, h);

        // With no display field, a null value is passed to the color helper, and the fill comes
        // from whatever it returns for null.
        AtomizedEnum displayEnumValue = (inDisplayByField == null) ? null : (AtomizedEnum)unitVAO.getFieldValue(inDisplayByField);
        Color displayColor = MetafieldColorHelper.getBackgroundColor(displayEnumValue);
        ZStyle unitStyle = new ZStyle();
        unitStyle.setFillStyle(displayColor.getRed(), displayColor.getGreen(), displayColor.getBlue());

        ZShape unitShape = new ZShape(inSlotName + "_shp", unitRect, unitStyle);
        unitShape.setSelectable(false);
        return unitShape;
    }


    /**
     * Uses a null user context, so row placement ignores the MATCH_YE_IMAGE_TO_PREVIEW config.
     */
    ZShape getUnitElementShape(String inSlotName, Long inColumnIndex, Long inRowIndex, IPositionable inPositionable, MetafieldId inDisplayByField) {
        return getUnitElementShape( inSlotName,  inColumnIndex,  inRowIndex, inPositionable, inDisplayByField, null);
    }

    /**
     * The fields loaded for each unit. getUnitElementShape reads the basic length and the
     * display-by field from these values, so a display field missing from this list cannot be
     * colored by.
     */
    MetafieldIdList getUfvFieldList() {
        MetafieldIdList list = new MetafieldIdList();
        list.add(UnitField.UFV_PRIMARY_EQ_BASIC_LENGTH);
        list.add(UnitField.UFV_PRIMARY_EQ_NOMINAL_LENGTH);
        list.add(UnitField.UFV_UNIT_CATEGORY);
        list.add(UnitField.UFV_FREIGHT_KIND);
        list.add(UnitField.UFV_DRAY_STATUS);
        list.add(InventoryField.UNIT_DECK_RQMNT);
        list.add(InventoryField.UNIT_INBOND);
        list.add(InventoryField.UNIT_EXAM);
        list.add(InventoryField.UFV_VISIT_STATE);
        list.add(InventoryField.UFV_TRANSIT_STATE);
        list.add(InventoryField.UFV_HANDLING_REASON);
        list.add(InventoryField.UFV_RESTOW_TYPE);
        list.add(InventoryField.UFV_YARD_STOWAGE_TYPE);
        list.add(UnitField.UNIT_PRIMARY_RFR_TYPE);
        return list;
    }

    /**
     * Make labels for rows and columns
     * @param inUserContext
     * @param inMessageCollector
     * @return
     */
    List<IZCanvasElement> makeLabelElements(UserContext inUserContext, MessageCollector inMessageCollector) {
       List<IZCanvasElement> elements = new ArrayList<IZCanvasElement>();
       if (_yardSections == null || _yardSections.getTotalResultCount() == 0) return elements;
       ZStyle labelStyle = new ZStyle("black","black");
       labelStyle.setShouldStroke(false);
       int labelFontSize = 10;
       int labelFontHeight = 6;
       int maxRowLabelSize = 0;
       int maxRowLabelWidthPx = 0;
       int maxColumnLabelSize = 0;
       int maxColumnLabelLengthPx = 0;

       // Used only to size the map. For example, rows 1 to 5 and columns 1 to 20 give 5 + 20 = 25
       // entries.
       Long numRows = _maxRowIndex - _minRowIndex + 1;
       Long numCols = _maxColumnIndex - _minColumnIndex + 1;
       Map<Serializable, String> labelNameMap = new HashMap<>(numRows.intValue() + numCols.intValue());

       boolean isRotate90 = (Boolean)_yardBlock.getFieldValue(YardField.STKBLK_ROTATE90);
       boolean isInvertX = (Boolean)_yardBlock.getFieldValue(YardField.STKBLK_INVERT_X);
       boolean isInvertY = (Boolean)_yardBlock.getFieldValue(YardField.STKBLK_INVERT_Y);

       //placeholder for first section with the highest last column
       Serializable idxOfSectionWithMaxLastColumnIdx = (Serializable) _yardSections.getValue(0, BinField.ABN_GKEY);

       //placeholder for the largest last column index:
       long maxLastColumnIdx = 0;

       // go through all Row Labels
       for (int row = 0; row < _yardSections.getTotalResultCount(); row++) { // for each yard section
            ValueHolder section = _yardSections.getValueHolder(row);

            String label = _yardBizFacade.getYardSectionRowName(inUserContext, inMessageCollector, section.getEntityPrimaryKey(), BinNameTypeEnum.STANDARD);
            // Estimated text width of about 7 px per character at the 10 px font. For example,
            // "A12" gives 21 px.
            int stringSize = label.length() * (labelFontSize - 3);
            if (stringSize > maxRowLabelWidthPx) maxRowLabelWidthPx = stringSize;
            // Without rotation, row labels sit to the left, so their width sets the offset. With
            // rotation they sit on top, so only the font height counts.
            if (!isRotate90) {
              maxRowLabelSize = maxRowLabelWidthPx;
            } else {
               stringSize = labelFontHeight;
               if (stringSize > maxRowLabelSize) {
                   maxRowLabelSize = stringSize;
               }
            }

           //check if this section is the longest (along column index) so far
           Long lastColumnIdx = _yardBizFacade.getYardSectionLastColumn(inUserContext, inMessageCollector, section.getEntityPrimaryKey());
           // The strict comparison keeps the first section among those tied for the largest last
           // column.
           if( lastColumnIdx > maxLastColumnIdx ){
               maxLastColumnIdx = lastColumnIdx;
               idxOfSectionWithMaxLastColumnIdx = section.getEntityPrimaryKey();
           }
           labelNameMap.put(section.getEntityPrimaryKey(), label);
        }

        // now calculate the max column label size (column label can vary by section, while we ignore the fixed value for the entire block).
        // we're take the stacks out of the section that holds the largest column index
        QueryResult  stackList = _yardBizFacade.getYardStacksForYardSection(inUserContext, inMessageCollector, idxOfSectionWithMaxLastColumnIdx);
         for (int column = 0; column < stackList.getTotalResultCount(); column++) {
            ValueHolder stack = stackList.getValueHolder(column);
            String label = _yardBizFacade.getYardStackColumnName(inUserContext, inMessageCollector, stack.getEntityPrimaryKey(), BinNameTypeEnum.STANDARD);
            int stringSize = label.length() * (labelFontSize - 3);
            if (stringSize > maxColumnLabelLengthPx) {
                maxColumnLabelLengthPx = stringSize;
            }
            if (!isRotate90) {
                stringSize = labelFontHeight;
                if (stringSize > maxColumnLabelSize) {
                    maxColumnLabelSize = stringSize;
                }
            } else {
                maxColumnLabelSize = maxColumnLabelLengthPx;
            }
           labelNameMap.put(stack.getEntityPrimaryKey(), label);
       }
       // have max label length for rows and columns
       if (!isRotate90) {
          rowLabelOffset = _leftMargin + maxRowLabelSize;
          columnLabelOffset = _topMargin + maxColumnLabelSize;
       } else {
          rowLabelOffset = _topMargin + maxRowLabelSize;
          columnLabelOffset = _leftMargin + maxColumnLabelSize;
       }
       // create labels

       int i = 1; //draw every row, unless there's not enough space
       // Draws every second label when labels would overlap. Without rotation this happens when
       // the font height exceeds the row pitch (stack width plus gap); with rotation, when twice
       // the widest row label exceeds that pitch.
       if ( !isRotate90 && ( labelFontHeight > (_stackDim.getWidth() + _stackXSpace) )){ i = 2; }
       else if ( isRotate90 && ( (maxRowLabelWidthPx * 2) > (_stackDim.getWidth() + _stackXSpace)) ) { i = 2; }

       for (int row = 0; row < _yardSections.getTotalResultCount(); row+=i) { // for each yard section
            ValueHolder section = _yardSections.getValueHolder(row);
            Long rowIndex = (Long)section.getFieldValue(BlockField.ASN_ROW_INDEX);

            int  r = getRowIndex(rowIndex, isInvertX, isRotate90, inUserContext);
            String label = labelNameMap.get(section.getEntityPrimaryKey());

            ZLabel rowLabel;
            if (!isRotate90) {
               // Vertically centres the text baseline on the row, using half the font height.
               int point1 = (int)(r * (_stackDim.getWidth() + _stackXSpace)) + (int)_stackDim.getWidth() / 2 + labelFontHeight / 2 + columnLabelOffset;
               int point2 = _leftMargin;
               rowLabel = new ZLabel(label, point2, point1, label, labelStyle , (labelFontSize  +  "px arial"));
            } else {
               int point1 = (int)(r * (_stackDim.getWidth() + _stackXSpace)) + (int)(_stackDim.getWidth() - maxRowLabelSize)/ 2 + columnLabelOffset;
               int point2 = _topMargin;
               rowLabel = new ZLabel(label, point1, point2, label, labelStyle , (labelFontSize  +  "px arial"));
            }
            elements.add(rowLabel);
        }
       // go through all stacks and draw labels

       i = 1;
       // The column pitch is the stack length with no gap, so labels are thinned when twice the
       // widest column label, or the font height when rotated, exceeds it.
       if ( !isRotate90 && ( (maxColumnLabelLengthPx * 2) > _stackDim.getHeight() ) ){ i = 2; }
       else if ( isRotate90 && ( labelFontHeight > _stackDim.getHeight() ) ) { i = 2; }

       for (int column = 0; column < stackList.getTotalResultCount(); column+=i) {
            ValueHolder stack = stackList.getValueHolder(column);
            Long columnIdx = (Long)stack.getFieldValue(BlockField.AST_COL_INDEX);
            int c;
            if (isInvertY) {
                // Columns use the same mapping as getSectionStackRect, so labels line up with the
                // stacks.
                c = _maxColumnIndex.intValue() - columnIdx.intValue();
            } else {
                c = columnIdx.intValue() - _minColumnIndex.intValue();
            }
            String label = labelNameMap.get(stack.getEntityPrimaryKey());
            ZLabel columnLabel;
            if (!isRotate90) {
               int point1 = (int)(c * _stackDim.getHeight()) + (int)(_stackDim.getHeight() - maxColumnLabelSize) / 2 + rowLabelOffset;
               int point2 = _topMargin;
               columnLabel = new ZLabel(label, point1, point2, label, labelStyle, (labelFontSize  +  "px arial") );
            } else {
               int point1 = (int)(c * _stackDim.getHeight()) + (int)_stackDim.getHeight() / 2 + labelFontHeight / 2 + rowLabelOffset;
               int point2 = _leftMargin;
               columnLabel = new ZLabel(label, point2, point1, label, labelStyle , ( labelFontSize  +  "px arial") );
            }
            elements.add(columnLabel);
       }
        return elements;
    }

    /**
     * Make a grid Elements
     * @param inUserContext
     * @param inMessageCollector
     * @return
     */
    List<IZCanvasElement> makeGridElements(UserContext inUserContext, MessageCollector inMessageCollector) {
        List<IZCanvasElement> gridElements = new ArrayList<IZCanvasElement>();
        _sectionElementCache = new ArrayList<IZCanvasElement>();
        for (int row = 0; row < _yardSections.getTotalResultCount(); row++) { // for each yard section
            ValueHolder section = _yardSections.getValueHolder(row);
            Long rowIndex = (Long)section.getFieldValue(BlockField.ASN_ROW_INDEX);
            QueryResult  stackList = _yardBizFacade.getYardStacksForYardSection(inUserContext, inMessageCollector, section.getEntityPrimaryKey());
            _sectionStackListMap.put(section.getEntityPrimaryKey(), stackList);
            // in order to group all stack elements into one section, compute the rectangle
            Rectangle sectionRect = null;
            for (int column = 0; column < stackList.getTotalResultCount(); column++) {
                ValueHolder stack = stackList.getValueHolder(column);
                Long columnIdx = (Long)stack.getFieldValue(BlockField.AST_COL_INDEX);

                boolean isRotate90 = (Boolean)_yardBlock.getFieldValue(YardField.STKBLK_ROTATE90);
                boolean isInvertX = (Boolean)_yardBlock.getFieldValue(YardField.STKBLK_INVERT_X);
                boolean isInvertY = (Boolean)_yardBlock.getFieldValue(YardField.STKBLK_INVERT_Y);

                Rectangle stackRect = getSectionStackRect(rowIndex, columnIdx, isInvertX, isInvertY, isRotate90, inUserContext);

                ZStyle slotStyle = new ZStyle("white", "darkgray");
                ZShape slotShape = new ZShape("S" + section.getEntityPrimaryKey() + "R" + rowIndex + "C" + columnIdx, stackRect, slotStyle);
                slotShape.setAttribute(SECTION_GKEY, section.getEntityPrimaryKey());
                slotShape.setAttribute(SECTION_BIN_NAME, section.getFieldValue(BinField.ABN_NAME));
                slotShape.setSelectable(false);

                gridElements.add(slotShape);
                // The section outline is the union of its stack rectangles. A section with no
                // stacks leaves sectionRect null, and a shape with no bounds is added to the
                // cache.
                if (sectionRect == null) {
                    sectionRect = new Rectangle(stackRect);
                }  else {
                    sectionRect = sectionRect.union(stackRect);
                }
            }

            ZShape secShape = new ZShape("S" + section.getEntityPrimaryKey(), sectionRect, null);
            secShape.setAttribute(SECTION_GKEY, section.getEntityPrimaryKey());
            secShape.setAttribute(SECTION_BIN_NAME, section.getFieldValue(BinField.ABN_NAME));
            _sectionElementCache.add(secShape);
        }
        return gridElements;
    }

    /**
     * Draw the Roadway and Blockage elements at the block
     * @return
     */
    List<IZCanvasElement> makeAccessElements(UserContext inUserContext) {
        List<IZCanvasElement> elements = new ArrayList<IZCanvasElement>();
        // get configs to see if rotated by 90
        boolean isRotate90 = (Boolean)_yardBlock.getFieldValue(YardField.STKBLK_ROTATE90);
        boolean isInvertX = (Boolean)_yardBlock.getFieldValue(YardField.STKBLK_INVERT_X);
        boolean isInvertY = (Boolean)_yardBlock.getFieldValue(YardField.STKBLK_INVERT_Y);
        Path2D blockageAtFirstColumn = null;
        Path2D blockageAtLastColumn = null;
        Path2D roadway = null;
        for (int row = 0; row < _yardSections.getTotalResultCount(); row++) { // for each yard section
            ValueHolder section = _yardSections.getValueHolder(row);
            Long rowIndex = (Long)section.getFieldValue(BlockField.ASN_ROW_INDEX);
            // get roadwayColumnIndex and blockage at first and at last
            Long roadwayColumn = (Long)section.getFieldValue(YardField.YRDSCTN_ROADWAY_COLUMN);
            Boolean isBlockedAtFirstColumn = (Boolean)section.getFieldValue(YardField.YRDSCTN_IS_ACCESS_BLOCKED_AT_FIRST_COLUMN);
            Boolean isBlockedAtLastColumn = (Boolean)section.getFieldValue(YardField.YRDSCTN_IS_ACCESS_BLOCKED_AT_LAST_COLUMN);
            // get rectangle at left side for block at first
            if (isBlockedAtFirstColumn != null && isBlockedAtFirstColumn == true) {
               Rectangle  stackRect = getSectionStackRect(rowIndex, _minColumnIndex, isInvertX, isInvertY, isRotate90, inUserContext);
               // The neighbour column, one past the block edge, gives the side of the edge stack
               // where the mark is drawn.
               Rectangle  tempRect = getSectionStackRect(rowIndex, _minColumnIndex - 1, isInvertX, isInvertY, isRotate90, inUserContext);
               Rectangle featureRect = getBlockageFeature(stackRect, tempRect);
               if (blockageAtFirstColumn == null){ blockageAtFirstColumn = new Path2D.Float();}
               blockageAtFirstColumn.append(featureRect, false);
            }
            if (isBlockedAtLastColumn != null && isBlockedAtLastColumn == true) {
               Rectangle  stackRect = getSectionStackRect(rowIndex, _maxColumnIndex, isInvertX, isInvertY, isRotate90, inUserContext);
               Rectangle  tempRect = getSectionStackRect(rowIndex, _maxColumnIndex + 1, isInvertX, isInvertY, isRotate90, inUserContext);
               Rectangle featureRect = getBlockageFeature(stackRect, tempRect);
               if (blockageAtLastColumn == null){ blockageAtLastColumn = new Path2D.Float();}
               blockageAtLastColumn.append(featureRect, false);
            }
            // draw roadway if start with min column index and advance at the end
            if ( (roadwayColumn != null) && roadwayColumn.equals(_minColumnIndex)) {
               Rectangle  stackRect = getSectionStackRect(rowIndex, _minColumnIndex, isInvertX, isInvertY, isRotate90, inUserContext);
               Rectangle  tempRect = getSectionStackRect(rowIndex, _minColumnIndex - 1, isInvertX, isInvertY, isRotate90, inUserContext);
               Rectangle featureRect = getRoadwayFeature(stackRect, tempRect);
               if (roadway == null){ roadway = new Path2D.Float();}
               roadway.append(featureRect, false);
            } else  if ((roadwayColumn != null) && roadwayColumn.equals(_maxColumnIndex)) {
               Rectangle  stackRect = getSectionStackRect(rowIndex, _maxColumnIndex, isInvertX, isInvertY, isRotate90, inUserContext);
               Rectangle  tempRect = getSectionStackRect(rowIndex, _maxColumnIndex + 1, isInvertX, isInvertY, isRotate90, inUserContext);
               Rectangle featureRect = getRoadwayFeature(stackRect, tempRect);
               if (roadway == null){ roadway = new Path2D.Float();}
               roadway.append(featureRect, false);
            }
        }
        if (blockageAtFirstColumn != null) {
           ZShape accessShape = new ZShape("blocked" + _minColumnIndex, blockageAtFirstColumn, new ZStyle("white", "red"));
           elements.add(accessShape);
        }
        if (blockageAtLastColumn != null) {
           ZShape accessShape = new ZShape("blocked" + _maxColumnIndex, blockageAtLastColumn, new ZStyle("white", "red"));
           elements.add(accessShape);
        }
        if (roadway != null) {
           ZShape accessShape = new ZShape("roadway", roadway, new ZStyle("white", "black"));
           elements.add(accessShape);
        }
        return elements;
    }

    List<IZCanvasElement> makeAccessElements() {
        return makeAccessElements(null);
    }

  /**
   * Changes inR1 in place. The rectangle is moved up and left by 2 px and grows by 4 px, so it
   * reaches 2 px past every edge. Its overlap with the neighbour stack is the thin strip on the shared
   * side. With a zero gap between stacks, the strip lies next to the edge stack.
   */
  private Rectangle getBlockageFeature(Rectangle inR1, Rectangle inR2){
    inR1.setRect(inR1.x - 2, inR1.y - 2, inR1.width + 4, inR1.height + 4);
    return inR1.intersection(inR2);
  }

  private Rectangle getRoadwayFeature(Rectangle inR1, Rectangle inR2){
    Rectangle r3 = new Rectangle();
    // Equal x means the neighbour is above or below, so a 1 px horizontal line is drawn 2 px
    // beyond the shared edge. Otherwise a vertical line is drawn.
    if (inR1.x == inR2.x) { // horizontal
       // get y
       if (inR1.y < inR2.y) {
          r3.y = inR1.y + inR1.height + 2;
       } else {
          r3.y = inR1.y - 3;
       }
       r3.x = inR1.x + 2;
       r3.width = inR1.width - 2;
       r3.height = 1;
    } else { //vertical
      // get x
      if (inR1.x < inR2.x) {
         r3.x = inR1.x + inR1.width + 2;
      } else {
         r3.x = inR1.x - 3;
      }
      r3.y = inR1.y + 2;
      r3.height = inR1.height - 2;
      r3.width = 1;
    }
    return r3;
  }

  /**
   * calculate X and Y of the section stack
   *
   * @param inRowIdx
   * @param inColumnIdx
   * @param inIsInvertX
   * @param inIsInvertY
   * @param inIsRotate90
   * @return
   */
  private Rectangle getSectionStackRect(Long inRowIdx, Long inColumnIdx, boolean inIsInvertX, boolean inIsInvertY, boolean inIsRotate90, UserContext inUserContext) {
     // calculate X and Y of the stack

    int r = getRowIndex(inRowIdx, inIsInvertX, inIsRotate90, inUserContext);

    int c;
    if (inIsInvertY) {
      c = _maxColumnIndex.intValue() - inColumnIdx.intValue();
    } else {
      c = inColumnIdx.intValue() - _minColumnIndex.intValue();
    }

    Double x = !inIsRotate90 ? (c * _stackDim.getHeight()) : (r * (_stackDim.getWidth() + _stackXSpace));
    Double y = !inIsRotate90 ? (r * (_stackDim.getWidth() + _stackXSpace)) : (c * _stackDim.getHeight());

    // shift x and y for the margins and the row and column labels
     int offsetX = !inIsRotate90 ? rowLabelOffset : columnLabelOffset;
     int offsetY = !inIsRotate90 ? columnLabelOffset : rowLabelOffset;
    // Place holders for Stack height and width
    Double width = !inIsRotate90 ? _stackDim.getHeight() : _stackDim.getWidth();
    Double height = !inIsRotate90 ? _stackDim.getWidth() :  _stackDim.getHeight();
    Rectangle  stackRect = new Rectangle();
    stackRect.setBounds(x.intValue() + offsetX, y.intValue() + offsetY, width.intValue(), height.intValue());
    return stackRect;
  }

  private int getRowIndex(Long inRowIdx, boolean inIsInvertX, boolean inIsRotate90, UserContext inUserContext) {
    int r;
    // With no user context the image-to-preview setting cannot be read, so the legacy mapping is
    // used: non-inverted rows put the highest index at offset 0.
    if (inUserContext == null) {
      r = (inIsInvertX) ? (inRowIdx.intValue() - _minRowIndex.intValue()) : (_maxRowIndex.intValue() - inRowIdx.intValue());
    } else {
      if (YardConfig.MATCH_YE_IMAGE_TO_PREVIEW.isOn(inUserContext)) {
          if (inIsRotate90) {
              r = (inIsInvertX) ? (inRowIdx.intValue() - _minRowIndex.intValue()) : (_maxRowIndex.intValue() - inRowIdx.intValue());
          } else {
              // When matching the preview without rotation, the row direction is the reverse of
              // the legacy mapping.
              r = (inIsInvertX) ? (_maxRowIndex.intValue() - inRowIdx.intValue()) : (inRowIdx.intValue() - _minRowIndex.intValue());
          }
      } else {
          r =  (inIsInvertX) ? (inRowIdx.intValue() - _minRowIndex.intValue()) : (_maxRowIndex.intValue() - inRowIdx.intValue());
      }
    }
    return r;
  }

  /**
   * calculate X and Y of the section stack
   * @param inRowIdx
   * @param inColumnIdx
   * @param inIsInvertX
   * @param inIsInvertY
   * @param inIsRotate90
   * @return
   */
  private Rectangle getSectionStackRect(Long inRowIdx, Long inColumnIdx, boolean inIsInvertX, boolean inIsInvertY, boolean inIsRotate90) {
    return getSectionStackRect( inRowIdx,  inColumnIdx,  inIsInvertX,  inIsInvertY,  inIsRotate90, null);
  }


     /**
      * init Stack Dimensions from the yard block
      */
    private void initStackDimensions() {
        // Fallback defaults are a 0 px gap, a 40 px stack length and a 10 px stack width. The
        // Dimension holds length as width and stack width as height.
        _stackXSpace = (Long)_yardBlock.getFieldValue(YardField.STKBLK_PIXELS_BETWEEN);
        if (_stackXSpace == null) {
            // for stacks that don't have that value set yet
            _stackXSpace = 0L;
        }
        Long stackLength = (Long)_yardBlock.getFieldValue(YardField.STKBLK_PIXELS_STACK_LENGTH);
        if (stackLength == null) {
            stackLength = 40L;
        }
        Long stackWidth = (Long)_yardBlock.getFieldValue(YardField.STKBLK_PIXELS_STACK_WIDTH);
        if (stackWidth == null) {
            stackWidth = 10L;
        }
        _stackDim = new Dimension(stackLength.intValue(), stackWidth.intValue());
    }

    Dimension getStackDim() {
      return _stackDim;
    }

    long getStackXSpace() {
        return _stackXSpace;
    }

    int getRowLabelOffset() {
        return rowLabelOffset;
    }

    int getColumnLabelOffset() {
        return columnLabelOffset;
    }

    long getMinRowIndex() {
      return _minRowIndex;
    }

    long getMaxRowIndex() {
        return _maxRowIndex;
    }

    long getMinColumnIndex() {
        return _minColumnIndex;
    }

    long getMaxColumnIndex() {
        return _maxColumnIndex;
    }

    ValueHolder getYardBlockVH() {
       return _yardBlock;
    }


    /**
     * Returns the live map itself, so any change by the caller affects unit placement.
     */
    Map<Serializable, QueryResult> getSectionStackListMap() {
        return _sectionStackListMap;
    }

    /**
     * Reads the cache built by makeGridElements, so calling this first throws a
     * NullPointerException.
     */
    List<IZCanvasElement> getSectionElements( Rectangle2D inRectangle) {
        List<IZCanvasElement> list = new ArrayList<IZCanvasElement>();
        list.addAll(_sectionElementCache.stream().filter(element -> element.intersects(inRectangle)).collect(Collectors.toList()));
        return list;
    }

    private Map<String, IPositionable> getCachedInventory(IYardInvBizFacade inInvBizFacade, UserContext inUserContext, MessageCollector inMessageCollector, TimeFrame inTimeFrame) {
        if (_cachedInventory == null) {
            rebuildCachedInventory(inInvBizFacade, inUserContext, inMessageCollector, inTimeFrame);
        }
        return _cachedInventory;
    }


    /**
     * Loads every visible unit in the whole block in one query and replaces the cache.
     */
    void rebuildCachedInventory(IYardInvBizFacade inInvBizFacade, UserContext inUserContext, MessageCollector inMessageCollector, TimeFrame inTimeframe) {
        // placeholder for positionable list
        List<IPositionable> positionables = inInvBizFacade.findVisiblePositionablesForYardBinGkeys(inUserContext, inMessageCollector, Arrays.asList(new Serializable[]{_yardBlock.getEntityPrimaryKey()}),
                inTimeframe, getUfvFieldList());
        _cachedInventory = mapAndFilterPositionables(positionables);
    }

    /** Creates mapping to the first unit in the stack (indexed by stack name)
     * @param inPositionables
     * @return
     */
    private static Map<String, IPositionable> mapAndFilterPositionables(List<IPositionable> inPositionables) {
        // Groups units by stack name and keeps the first one under PositionableComparator. Units
        // the comparator ranks equal are merged into one. Empty or null slots form their own
        // group.
        Map<String, Set<IPositionable>> map = new HashMap<String, Set<IPositionable>>();
        for (IPositionable pos : inPositionables) {
            String posSlot = pos.getPosSlot();
            String stackName =  posSlot;
            if (StringUtils.isNotEmpty(posSlot)) {
                // The index must be greater than 0, so a slot that starts with '.' is kept whole.
                if (posSlot.indexOf('.') > 0) {      // strip the tier part of the slot name
                    stackName = posSlot.substring(0, posSlot.indexOf('.'));
                }
            }
            Set<IPositionable> innerList = map.get(stackName);
            if (innerList == null) {
                innerList = new TreeSet<IPositionable>(new PositionableComparator());
            }
            innerList.add(pos);
            map.put(stackName, innerList);
        }
        Map<String, IPositionable> filteredMap = new HashMap<String, IPositionable>();
        for (Map.Entry<String, Set<IPositionable>> entry : map.entrySet()) {
            IPositionable next = entry.getValue().iterator().next();
            filteredMap.put(entry.getKey(), next);
        }
        return filteredMap;
    }


}
