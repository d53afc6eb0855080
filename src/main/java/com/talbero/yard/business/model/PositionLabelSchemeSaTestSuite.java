/*
 * Round-trip tests on the single scheme "B2-R1 C1/T1". The first formats block, row, column and
 * tier names into "A2-2 3/4". The second cuts that label back into the same four names. The third
 * checks the type, width and delimiter of each of the four format elements.
 */
package com.talbero.yard.business.model;

import com.talbero.framework.test.BaseTestCase;

import java.util.logging.Logger;

import junit.framework.Test;
import junit.framework.TestSuite;

public class PositionLabelSchemeSaTestSuite extends BaseTestCase {

    public PositionLabelSchemeSaTestSuite(String inS) {
        super(inS);
    }

    public static Test suite() {
        return new TestSuite(PositionLabelSchemeSaTestSuite.class);
    }

    @Override
    public void setUp() throws Exception {
        super.setUp();
    }

    @Override
    public void tearDown() throws Exception {
        super.tearDown();
    }

    public void testSlotNameFormatting() {
        final String testFormat = "B2-R1 C1/T1";
        PositionLabelScheme pls = new PositionLabelScheme(testFormat);
        // The subyard is null, and the scheme has no S, so it is never read. "A2" fills both block
        // characters.
        String formattedName = pls.getFormattedYardPosition(null,"A2", "2", "3","4");
        assertTrue("A2-2 3/4".equals(formattedName));
    }

    public void testSlotNameDecomposition() {
        final String testFormat = "B2-R1 C1/T1";
        // Layout by index: block at 0-1, '-' at 2, row at 3, space at 4, column at 5, '/' at 6,
        // tier at 7.
        final String internalSlotName = "A2-2 3/4";
        PositionLabelScheme pls = new PositionLabelScheme(testFormat);
        String blockName = pls.getBlockStringFromSlotString(internalSlotName);
        String rowName = pls.getRowStringFromSlotString(internalSlotName);
        String colName = pls.getColumnStringFromSlotString(internalSlotName);
        String tierName = pls.getTierStringFromSlotString(internalSlotName);

        assertTrue("A2".equals(blockName));
        assertTrue("2".equals(rowName));
        assertTrue("3".equals(colName));
        assertTrue("4".equals(tierName));
    }

    public void testFormatDecomposition() {
        final String testFormat = "B2-R1 C1/T1";
        PositionLabelScheme pls = new PositionLabelScheme(testFormat);
        // Indices count only axis letters: 0 is B, 1 is R, 2 is C and 3 is T.
        PositionLabelElement pleTier = pls.getFormatElement(3);
        PositionLabelElement pleCol = pls.getFormatElement(2);
        PositionLabelElement pleRow = pls.getFormatElement(1);
        PositionLabelElement pleBlock = pls.getFormatElement(0);

        assertTrue(pleTier.getLabelElemType() == PositionLabelScheme.LABEL_FORMAT_TYPE_TIER);
        assertTrue(pleTier.getNChars() == 1);
        // T is the last character in the scheme, so no delimiter follows it and the result is
        // empty.
        assertTrue(pleTier.getDelimiter().isEmpty());

        assertTrue(pleCol.getLabelElemType() == PositionLabelScheme.LABEL_FORMAT_TYPE_COLUMN);
        assertTrue(pleCol.getNChars() == 1);
        assertTrue(pleCol.getDelimiter().equals("/"));

        assertTrue(pleRow.getLabelElemType() == PositionLabelScheme.LABEL_FORMAT_TYPE_ROW);
        assertTrue(pleRow.getNChars() == 1);
        assertTrue(pleRow.getDelimiter().equals(" "));

        assertTrue(pleBlock.getLabelElemType() == PositionLabelScheme.LABEL_FORMAT_TYPE_BLOCK);
        assertTrue(pleBlock.getNChars() == 2);
        assertTrue(pleBlock.getDelimiter().equals("-"));
    }


    protected final Logger logger = Logger.getLogger(this.getClass().getName());

}
