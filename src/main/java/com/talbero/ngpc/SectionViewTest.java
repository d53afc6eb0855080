/*
 * Checks that building an alphabetic section view twice from the same letter and number gives
 * equal slots and positionables, compared through their Gson JSON output, and logs one serialized
 * view. The view builder, printChar, the logger and the Gson instance are inherited from YardTest.
 */
package com.talbero.ngpc;

import com.talbero.framework.util.LogUtils;
import com.talbero.ngpc.presentation.view.YardSectionViewModel;

import org.junit.Assert;
import org.junit.Test;

public class SectionViewTest extends YardTest {

    /**
     * Covers the first, second and last letters, each paired with its position in the alphabet.
     */
    @Test
    public void testAlphaSectionView()
    {
        LogUtils.forceLogAtInfo(LOGGER, "Testing 'A':\n");
        printChar('A');
        YardSectionViewModel ysvA = createAlphaSectionView('A', 1);
        assertSectionsEqual(ysvA, createAlphaSectionView('A', 1));

        LogUtils.forceLogAtInfo(LOGGER, "Testing 'B':\n");
        printChar('B');
        YardSectionViewModel ysvB = createAlphaSectionView('B', 2);
        assertSectionsEqual(ysvB, createAlphaSectionView('B', 2));

        LogUtils.forceLogAtInfo(LOGGER, "Testing 'Z':\n");
        printChar('Z');
        YardSectionViewModel ysvZ = createAlphaSectionView('Z', 26);
        assertSectionsEqual(ysvZ, createAlphaSectionView('Z', 26));
    }

    /**
     * Only logs the JSON for manual inspection and asserts nothing.
     */
    @Test
    public void testPrintSerializedJSONForOneSectionView()
    {
        YardSectionViewModel ysv = createAlphaSectionView('Z', 1974);
        LogUtils.forceLogAtInfo(LOGGER, _gson.toJson(ysv));
    }

    /**
     * Comparing JSON strings rather than objects makes equality depend on the serialized field
     * values, not on any equals method.
     */
    private void assertSectionsEqual(YardSectionViewModel inYsvA, YardSectionViewModel inYsvB) {
        Assert.assertEquals(_gson.toJson(inYsvA.getSlots()), _gson.toJson(inYsvB.getSlots()));
        Assert.assertEquals(_gson.toJson(inYsvA.getPositionables()), _gson.toJson(inYsvB.getPositionables()));
    }
}
