/*
 * Checks the matrix lookup against three table cells and against one class that is missing from
 * the index map.
 */
package com.talbero.yard.business.stow2.hazmat;

import com.talbero.inventory.business.imdg.ImdgClass;

import junit.framework.TestCase;

public class GeneralSegregationMatrixSaTestSuite extends TestCase {

    public void testGetSegRequirementForClassPair() {

        GeneralSegregationMatrix segMatrix = new GeneralSegregationMatrix();

        // IMDG_11 and IMDG_13 map to row 0, column 2, which holds S3.
        assertEquals("segregation requirement should be " + S3, S3, segMatrix.getSegRequirementForClassPair(ImdgClass.IMDG_11, ImdgClass.IMDG_13));
        assertEquals("no segregation required", S0, segMatrix.getSegRequirementForClassPair(ImdgClass.IMDG_2, ImdgClass.IMDG_41));
        assertEquals("no segregation required", S0, segMatrix.getSegRequirementForClassPair(ImdgClass.IMDG_62, ImdgClass.IMDG_2));
        // IMDG_31 has no index, so the first lookup fails and S4 is returned before IMDG_1, which
        // is not mapped either, is checked.
        assertEquals("IMDG_31 not defined in the general segregation matrix, so coservatively select " + S4 + " as the segregation req",
                S4, segMatrix.getSegRequirementForClassPair(ImdgClass.IMDG_31, ImdgClass.IMDG_1));
    }

    /**
     * Same aliases as in the matrix class, declared again so the expected values name the same
     * enum constants.
     */
    private static final SegReqTypeEnum S0 = SegReqTypeEnum.NONE;
    private static final SegReqTypeEnum S1 = SegReqTypeEnum.AWAY_FROM;
    private static final SegReqTypeEnum S2 = SegReqTypeEnum.SEPARATED_FROM;
    private static final SegReqTypeEnum S3 = SegReqTypeEnum.COMPARTMENT_FROM;
    private static final SegReqTypeEnum S4 = SegReqTypeEnum.LONGITUDINALLY_FROM;


}
