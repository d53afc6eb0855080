/*
 * Standalone JUnit 3 tests for BlockPlanViewElementLayoutMgr that lay out a mocked yard block of 9
 * rows by 12 columns and check the pixel positions of a few sampled canvas elements. Each test
 * builds an EasyMock IYardBizFacade with getYardBizFacadeForOneCase, varying block type and the
 * rotate90 and invertX flags. layoutCanvasElements then joins the label, grid and access elements
 * in that order, and logElementPositions prints each element's index and position at DEBUG. The
 * asserts pick elements by list index, so any change in element count or order shifts them.
 */
package com.talbero.yard.zk.server.application.controller;

import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.query.common.impl.QueryResultImpl;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.zk.view.canvas.IZCanvasElement;
import com.talbero.framework.zk.view.canvas.ZLabel;
import com.talbero.framework.zk.view.canvas.ZShape;
import com.talbero.spatial.BinField;
import com.talbero.spatial.BlockField;
import com.talbero.spatial.business.atoms.BinNameTypeEnum;
import com.talbero.yard.YardField;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.portal.IYardBizFacade;

import java.awt.geom.GeneralPath;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import static org.easymock.EasyMock.createMock;
import static org.easymock.EasyMock.expect;
import static org.easymock.EasyMock.replay;

/**
 * Yard Block Plan View Element Layout Manager Server Application test suite for Standalone testing.
 *
 */
@SuppressWarnings({"serial", "deprecation"})
public class BlockPlanViewElementLayoutSaTestSuite extends TestCase {

    private static final Logger LOGGER = Logger.getLogger(BlockPlanViewElementLayoutSaTestSuite.class);
    // Both margins go to the layout manager, which is why every sampled label has 10 as one of its
    // coordinates.
    private static final int TOP_MARGIN = 10;
    private static final int LEFT_MARGIN = 10;
    
    public BlockPlanViewElementLayoutSaTestSuite(String inS) {
        super(inS);
    }

    @Override
    public void setUp() throws Exception {
        super.setUp();
    }

    @Override
    public void tearDown() throws Exception {
        super.tearDown();
    }
    /**
     * Simple RTG block layout test case.
     *
     */
    public void testCanvasLayoutForRTGBlockSimple() {
        long blockGkey = 1;
        long minRow = 1;
        long maxRow = 9;
        long minCol = 1;
        long maxCol = 12;
        boolean rotate90 = false;
        boolean invertX = false;
        // Nine rows by twelve columns give 108 mocked stacks; TRANSTAINER gets stack length 40 and
        // width 13 in the mock.
        IYardBizFacade mockYardBizFacade = getYardBizFacadeForOneCase(blockGkey, minRow, maxRow, minCol, maxCol, rotate90, invertX, YardBlockTypeEnum.TRANSTAINER);

        List<IZCanvasElement> elementList = layoutCanvasElements(blockGkey, mockYardBizFacade);
        logElementPositions(elementList);
        // sample points
        ZLabel sampleColLabel = (ZLabel) elementList.get(10);
        // Index 10 is only meaningful because labels come first in the joined list; reordering the
        // addAll calls in layoutCanvasElements moves every sampled element.
        assertTrue(46 == sampleColLabel.getX() && 10 == sampleColLabel.getY());
        ZLabel sampleRowLabel = (ZLabel) elementList.get(6);
        assertTrue(10 == sampleRowLabel.getX() && 123 == sampleRowLabel.getY());
        ZShape topLeftSlotShape = (ZShape) elementList.get(111);
        // Centers come from getBounds(), an integer Rectangle, so they are whole or half pixels
        // and exact double comparison holds.
        assertTrue(23.5 == topLeftSlotShape.getPath().getBounds().getCenterX() && 36 == topLeftSlotShape.getPath().getBounds().getCenterY());
        ZShape bottomRightSlotShape = (ZShape) elementList.get(26);
        assertTrue(166.5 == bottomRightSlotShape.getPath().getBounds().getCenterX() && 372 == bottomRightSlotShape.getPath().getBounds().getCenterY());
    }
    /**
     * Simple RTG block layout test case with inverted X axis.
     *
     */
    public void testCanvasLayoutRTGBlockInvertX() {
        long blockGkey = 1;
        long minRow = 1;
        long maxRow = 9;
        long minCol = 1;
        long maxCol = 12;
        boolean rotate90 = false;
        boolean invertX = true;
        IYardBizFacade mockYardBizFacade = getYardBizFacadeForOneCase(blockGkey, minRow, maxRow, minCol, maxCol, rotate90, invertX, YardBlockTypeEnum.TRANSTAINER);

        List<IZCanvasElement> elementList = layoutCanvasElements(blockGkey, mockYardBizFacade);
        logElementPositions(elementList);
        // sample points
        ZLabel sampleColLabel = (ZLabel) elementList.get(10);
        assertTrue(46 == sampleColLabel.getX() && 10 == sampleColLabel.getY());
        // With invertX the asserted coordinates match the simple case, but the row label found
        // there is element 2 rather than 6.
        ZLabel sampleRowLabel = (ZLabel) elementList.get(2);
        assertTrue(10 == sampleRowLabel.getX() && 123 == sampleRowLabel.getY());
        // Here the top-left slot is element 15 and the bottom-right one is 122, the reverse of 111
        // and 26 in the simple case, so inversion changes which grid elements occupy the same
        // positions.
        ZShape topLeftSlotShape = (ZShape) elementList.get(15);
        assertTrue(23.5 == topLeftSlotShape.getPath().getBounds().getCenterX() && 36 == topLeftSlotShape.getPath().getBounds().getCenterY());
        ZShape bottomRightSlotShape = (ZShape) elementList.get(122);
        assertTrue(166.5 == bottomRightSlotShape.getPath().getBounds().getCenterX() && 372 == bottomRightSlotShape.getPath().getBounds().getCenterY());
    }
    /**
     * Simple RTG block layout test case with 90 degree rotation.
     *
     */
    public void testCanvasLayoutRTGBlockRotate90() {
        long blockGkey = 1;
        long minRow = 1;
        long maxRow = 9;
        long minCol = 1;
        long maxCol = 12;
        boolean rotate90 = true;
        boolean invertX = false;
        IYardBizFacade mockYardBizFacade = getYardBizFacadeForOneCase(blockGkey, minRow, maxRow, minCol, maxCol, rotate90, invertX, YardBlockTypeEnum.TRANSTAINER);

        List<IZCanvasElement> elementList = layoutCanvasElements(blockGkey, mockYardBizFacade);
        logElementPositions(elementList);
        // sample points
        ZLabel sampleColLabel = (ZLabel) elementList.get(10);
        // With rotate90 the axes swap: the column label now sits on the left margin (x 10) and the
        // row label on the top margin (y 10).
        assertTrue(10 == sampleColLabel.getX() && 38 == sampleColLabel.getY());
        ZLabel sampleRowLabel = (ZLabel) elementList.get(6);
        assertTrue(125 == sampleRowLabel.getX() && 10 == sampleRowLabel.getY());
        ZShape topLeftSlotShape = (ZShape) elementList.get(117);
        assertTrue(44 == topLeftSlotShape.getPath().getBounds().getCenterX() && 22.5 == topLeftSlotShape.getPath().getBounds().getCenterY());
        ZShape bottomRightSlotShape = (ZShape) elementList.get(32);
        assertTrue(380 == bottomRightSlotShape.getPath().getBounds().getCenterX() && 165.5 == bottomRightSlotShape.getPath().getBounds().getCenterY());
    }
    /**
     * Simple SC block layout test case.
     *
     */
    public void testCanvasLayoutForSCBlockSimple() {
        long blockGkey = 1;
        long minRow = 1;
        long maxRow = 9;
        long minCol = 1;
        long maxCol = 12;
        boolean rotate90 = false;
        boolean invertX = false;
        // STRADDLE makes the mock swap stack length and width to 13 and 40, which widens the
        // column spacing, e.g. the column label at x 74 instead of 46.
        IYardBizFacade mockYardBizFacade = getYardBizFacadeForOneCase(blockGkey, minRow, maxRow, minCol, maxCol, rotate90, invertX, YardBlockTypeEnum.STRADDLE);

        List<IZCanvasElement> elementList = layoutCanvasElements(blockGkey, mockYardBizFacade);
        logElementPositions(elementList);
        // sample points
        ZLabel sampleColLabel = (ZLabel) elementList.get(10);
        assertTrue(74 == sampleColLabel.getX() && 10 == sampleColLabel.getY());
        ZLabel sampleRowLabel = (ZLabel) elementList.get(6);
        assertTrue(10 == sampleRowLabel.getX() && 55 == sampleRowLabel.getY());
        ZShape topLeftSlotShape = (ZShape) elementList.get(117);
        assertTrue(37 == topLeftSlotShape.getPath().getBounds().getCenterX() && 22.5 == topLeftSlotShape.getPath().getBounds().getCenterY());
        ZShape bottomRightSlotShape = (ZShape) elementList.get(32);
        assertTrue(477 == bottomRightSlotShape.getPath().getBounds().getCenterX() && 142.5 == bottomRightSlotShape.getPath().getBounds().getCenterY());
    }
    /**
     * Simple SC block layout test case with inverted X axis.
     *
     */
    public void testCanvasLayoutSCBlockInvertX() {
        long blockGkey = 1;
        long minRow = 1;
        long maxRow = 9;
        long minCol = 1;
        long maxCol = 12;
        boolean rotate90 = false;
        boolean invertX = true;
        IYardBizFacade mockYardBizFacade = getYardBizFacadeForOneCase(blockGkey, minRow, maxRow, minCol, maxCol, rotate90, invertX, YardBlockTypeEnum.STRADDLE);

        List<IZCanvasElement> elementList = layoutCanvasElements(blockGkey, mockYardBizFacade);
        logElementPositions(elementList);
        // sample points
        ZLabel sampleColLabel = (ZLabel) elementList.get(10);
        assertTrue(74 == sampleColLabel.getX() && 10 == sampleColLabel.getY());
        ZLabel sampleRowLabel = (ZLabel) elementList.get(2);
        assertTrue(10 == sampleRowLabel.getX() && 55 == sampleRowLabel.getY());
        // As in the RTG inversion test, the positions match the SC simple case while the sampled
        // elements move to indexes 21 and 128.
        ZShape topLeftSlotShape = (ZShape) elementList.get(21);
        assertTrue(37 == topLeftSlotShape.getPath().getBounds().getCenterX() && 22.5 == topLeftSlotShape.getPath().getBounds().getCenterY());
        ZShape bottomRightSlotShape = (ZShape) elementList.get(128);
        assertTrue(477 == bottomRightSlotShape.getPath().getBounds().getCenterX() && 142.5 == bottomRightSlotShape.getPath().getBounds().getCenterY());
    }
    /**
     * Simple SC block layout test case with 90 degree rotation.
     *
     */
    public void testCanvasLayoutSCBlockRotate90() {
        long blockGkey = 1;
        long minRow = 1;
        long maxRow = 9;
        long minCol = 1;
        long maxCol = 12;
        boolean rotate90 = true;
        boolean invertX = false;
        IYardBizFacade mockYardBizFacade = getYardBizFacadeForOneCase(blockGkey, minRow, maxRow, minCol, maxCol, rotate90, invertX, YardBlockTypeEnum.STRADDLE);

        List<IZCanvasElement> elementList = layoutCanvasElements(blockGkey, mockYardBizFacade);
        logElementPositions(elementList);
        // sample points
        ZLabel sampleColLabel = (ZLabel) elementList.get(10);
        // Rotation combined with STRADDLE sizes puts the column label at y 79 and the row label at
        // x 57.
        assertTrue(10 == sampleColLabel.getX() && 79 == sampleColLabel.getY());
        ZLabel sampleRowLabel = (ZLabel) elementList.get(6);
        assertTrue(57 == sampleRowLabel.getX() && 10 == sampleRowLabel.getY());
        ZShape topLeftSlotShape = (ZShape) elementList.get(117);
        assertTrue(30.5 == topLeftSlotShape.getPath().getBounds().getCenterX() && 36 == topLeftSlotShape.getPath().getBounds().getCenterY());
        ZShape bottomRightSlotShape = (ZShape) elementList.get(32);
        assertTrue(150.5 == bottomRightSlotShape.getPath().getBounds().getCenterX() && 476 == bottomRightSlotShape.getPath().getBounds().getCenterY());
    }
    
    /**
     * Get a layout manager for the specified test case and use it to calculate
     * the positions for the entire yard block.
     */
    private List<IZCanvasElement> layoutCanvasElements(long inSimpleRtgBlockGkey, IYardBizFacade inMockYardBizFacade) {
        // This consumes the single call the mock allows for getYardSectionsForYardBlock, so the
        // layout manager has to use the passed-in result rather than fetch it again.
        QueryResult yardSections = inMockYardBizFacade.getYardSectionsForYardBlock(null, null, inSimpleRtgBlockGkey);
        // The null arguments match the nulls recorded in every mock expectation; other values
        // would make the calls unexpected.
        BlockPlanViewElementLayoutMgr layoutMgr = new BlockPlanViewElementLayoutMgr(inMockYardBizFacade, null, null, inSimpleRtgBlockGkey,
                yardSections, TOP_MARGIN, LEFT_MARGIN);
        assertNotNull("testCanvasLayout(): layoutMgr == null", layoutMgr);
        
        List<IZCanvasElement> elementList = new ArrayList<IZCanvasElement>();
        // Order of these three calls fixes the list indices the tests assert on.
        elementList.addAll(layoutMgr.makeLabelElements(null, null));
        elementList.addAll(layoutMgr.makeGridElements(null, null));
        elementList.addAll(layoutMgr.makeAccessElements());
        // done
        return elementList;
    }
    /**
     * Output the position of interesting elements using the log stream.
     */
    private void logElementPositions(List<IZCanvasElement> inElementList) {
        // Forces DEBUG on this class's logger so the dump appears whatever the log4j configuration
        // says.
        LOGGER.setLevel(Level.DEBUG);
        LOGGER.debug("testCanvasLayoutForSimpleRTGBlock(): elementList - " + inElementList);
        for(int index = 0; index < inElementList.size(); index++) {
            IZCanvasElement element = inElementList.get(index);
            // For shapes the logged value is the bounds center, the same measure the tests
            // compare.
            if(element instanceof ZShape) {
                ZShape shape = (ZShape)element;
                GeneralPath rect = shape.getPath();
                double x = rect.getBounds().getCenterX();
                double y = rect.getBounds().getCenterY();
                LOGGER.debug("testCanvasLayoutForSimpleRTGBlock(): ZShape," + index + "," + x + "," + y);
            } else if(element instanceof ZLabel) {
                ZLabel zLabel = (ZLabel) element;
                int x = zLabel.getX();
                int y = zLabel.getY();
                LOGGER.debug("testCanvasLayoutForSimpleRTGBlock(): ZLabel," + index + "," + x + "," + y);
            } else {
                // Elements that are neither shapes nor labels are logged by class, id and
                // attributes instead of coordinates.
                LOGGER.debug("testCanvasLayoutForSimpleRTGBlock(): other," + index + ","+element.getClass() + " " + element.getId() + " " +element.getAttributes());
            }
            
        }
    }
    /**
     * Return a mock IYardBizFacade that returns the attributes needed to initialize the
     * layout engine for the specified yard block.
     * <p/>This involves having "pixel" layout attributes set on the block, etc.
     */
    private IYardBizFacade getYardBizFacadeForOneCase(long inBlockGkey, long inMinRow, long inMaxRow, long inMinCol, long inMaxCol, boolean inRotate90, boolean inInvertX, YardBlockTypeEnum inBlockType) {
        // yard block plans
        IYardBizFacade mockYardBizFacade = (IYardBizFacade) createMock(IYardBizFacade.class);
        // min/max row/col index methods called by layout manager
        expect(mockYardBizFacade.getStackBlockMinRowIndex(null, null, inBlockGkey)).andReturn(inMinRow).once();
        // Each once() expectation fails with an AssertionError on a second call; since verify is
        // never called, a call that never happens does not fail the test.
        expect(mockYardBizFacade.getStackBlockMaxRowIndex(null, null, inBlockGkey)).andReturn(inMaxRow).once();
        expect(mockYardBizFacade.getStackBlockMinColumnIndex(null, null, inBlockGkey)).andReturn(inMinCol).once();
        expect(mockYardBizFacade.getStackBlockMaxColumnIndex(null, null, inBlockGkey)).andReturn(inMaxCol).once();
        //stackBlock
        ValueObject stkBlockVo = new ValueObject("StackBlock");
        // The stack block value object carries the layout flags and pixel sizes the layout manager
        // reads.
        stkBlockVo.setEntityPrimaryKey(1L);
        stkBlockVo.setFieldValue(YardField.STKBLK_ROTATE90, inRotate90);
        stkBlockVo.setFieldValue(YardField.STKBLK_INVERT_X, inInvertX);
        stkBlockVo.setFieldValue(YardField.STKBLK_INVERT_Y, false);
        stkBlockVo.setFieldValue(YardField.AYBLK_BLOCK_TYPE, inBlockType);
        // Gap of 2 pixels between stacks, the same for both block types.
        stkBlockVo.setFieldValue(YardField.STKBLK_PIXELS_BETWEEN, 2L);
        // block type affects size
        if(YardBlockTypeEnum.STRADDLE.equals(inBlockType)) {
            stkBlockVo.setFieldValue(YardField.STKBLK_PIXELS_STACK_LENGTH, 13L);
            stkBlockVo.setFieldValue(YardField.STKBLK_PIXELS_STACK_WIDTH, 40L);
        } else {
            stkBlockVo.setFieldValue(YardField.STKBLK_PIXELS_STACK_LENGTH, 40L);
            stkBlockVo.setFieldValue(YardField.STKBLK_PIXELS_STACK_WIDTH, 13L);
        }
        // The block is returned once, so the layout manager may fetch it only a single time.
        expect(mockYardBizFacade.getStackBlockFromGkey(null, null, inBlockGkey)).andReturn(stkBlockVo).once();
        //yard sections
        List<ValueObject> sectionAttributeResults = new ArrayList<ValueObject>();
        // One section per row, with its gkey equal to the row index, e.g. row 4 gets gkey 4.
        for(long theRowIndex=inMinRow;theRowIndex<=inMaxRow;theRowIndex++) {
            ValueObject vo = new ValueObject("YardSection");
            vo.setEntityPrimaryKey(theRowIndex);
            vo.setFieldValue(BinField.ABN_GKEY, theRowIndex);
            vo.setFieldValue(BlockField.ASN_ROW_INDEX, theRowIndex);
            sectionAttributeResults.add(vo);
            // getYardSectionRowName
            String rowName = Long.toString(theRowIndex);
            // The row name is the decimal row index; EasyMock matches the boxed Long argument by
            // equals.
            expect(mockYardBizFacade.getYardSectionRowName(null, null, theRowIndex, BinNameTypeEnum.STANDARD)).andReturn(rowName).once();
            // getYardSectionLastColumn
            expect(mockYardBizFacade.getYardSectionLastColumn(null, null, theRowIndex)).andReturn(inMaxCol).once();
        }
        // Also read in the stack loop below to recover each section's gkey.
        QueryResultImpl impl = new QueryResultImpl(sectionAttributeResults);
        expect(mockYardBizFacade.getYardSectionsForYardBlock(null, null, inBlockGkey)).andReturn(impl).once();
        //yard slots
        for(long theRowIndex=inMinRow;theRowIndex<=inMaxRow;theRowIndex++) {
            // Each row gets its own list of twelve stacks, one per column.
            List<ValueObject> stackAttributeResults = new ArrayList<ValueObject>();
            for(long theColIndex=inMinCol;theColIndex<=inMaxCol;theColIndex++) {
                ValueObject vo = new ValueObject("YardStack");
                // Gkey is row times 1000 plus column, e.g. row 3, column 12 gives 3012, unique
                // while columns stay below 1000.
                Serializable stackGkey = theRowIndex*1000+theColIndex;
                vo.setEntityPrimaryKey(stackGkey);
                // Bin names are B plus two-digit row and column, e.g. row 3, column 12 gives
                // B0312.
                String binName = "B"+prepadWithZeros((int)theRowIndex, 2)+prepadWithZeros((int)theColIndex, 2);
                vo.setFieldValue(BinField.ABN_NAME, binName);
                vo.setFieldValue(BinField.ABN_NAME_ALT, binName);
                vo.setFieldValue(BlockField.AST_COL_INDEX, theColIndex);
                stackAttributeResults.add(vo);
                String colName = Long.toString(theColIndex);
                // Column names are the decimal column index, each expected once per stack gkey.
                expect(mockYardBizFacade.getYardStackColumnName(null, null, stackGkey, BinNameTypeEnum.STANDARD)).andReturn(colName).once();
            }
            QueryResultImpl impl2 = new QueryResultImpl(stackAttributeResults);
            // Index row minus minRow relies on the section list built in ascending row order, e.g.
            // row 1 maps to holder 0.
            ValueHolder sectionVH = impl.getValueHolder((int)(theRowIndex-inMinRow));
            // The only expectation allowing any number of calls, so the layout manager may ask for
            // a section's stacks repeatedly.
            expect(mockYardBizFacade.getYardStacksForYardSection(null, null, (Serializable) sectionVH.getFieldValue(BinField.ABN_GKEY))).andReturn(impl2).anyTimes();
        }        
        // done
        replay(mockYardBizFacade);
        return mockYardBizFacade;
    }
    /**
     * Pre-pad the specified number to the specified length with '0' chars.
     */
    private String prepadWithZeros(int inNumber, int inLength) {
        // Numbers already at or beyond the length pass through unchanged, e.g. (7, 2) gives 07 and
        // (123, 2) gives 123.
        StringBuilder sb = new StringBuilder();
        sb.append(inNumber);
        while(sb.length() < inLength) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }
}
