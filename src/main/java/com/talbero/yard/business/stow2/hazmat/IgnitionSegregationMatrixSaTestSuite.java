/*
 * Checks the ignition matrix three ways: a listed SEPARATED_FROM class, a listed NONE class, and
 * the logged SEPARATED_FROM fallback for a class with no entry.
 */
package com.talbero.yard.business.stow2.hazmat;

import com.talbero.inventory.business.imdg.ImdgClass;

import junit.framework.TestCase;

public class IgnitionSegregationMatrixSaTestSuite
        extends TestCase
{
    private final static SegReqTypeEnum S0 = SegReqTypeEnum.NONE;
    private final static SegReqTypeEnum S1 = SegReqTypeEnum.AWAY_FROM;
    private final static SegReqTypeEnum S2 = SegReqTypeEnum.SEPARATED_FROM;


    public void testGetSegRequirementForClass()
    {

        IgnitionSegregationMatrix ignitionSegregationMatrix = new IgnitionSegregationMatrix();

        assertEquals("segregation requirement should be " + S2, S2, ignitionSegregationMatrix.getSegRequirementForClass(ImdgClass.IMDG_11));
        assertEquals("no segregation required", S0, ignitionSegregationMatrix.getSegRequirementForClass(ImdgClass.IMDG_2));
        // IMDG_31 is not put by the matrix constructor, so this result comes from the fallback
        // branch rather than from the table.
        assertEquals("IMDG_31 not defined in the general segregation matrix, so coservatively select " + S2 + " as the segregation req", S2, ignitionSegregationMatrix.getSegRequirementForClass(ImdgClass.IMDG_31));

    }
}
