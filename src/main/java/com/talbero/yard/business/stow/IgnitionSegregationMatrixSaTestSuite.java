/*
 * Checks three lookups on a new matrix: a listed class mapped to SEPARATED_FROM, a listed class
 * mapped to NONE, and an unlisted class that falls back to SEPARATED_FROM.
 */
package com.talbero.yard.business.stow;

import com.talbero.inventory.business.imdg.ImdgClass;

import junit.framework.TestCase;

public class IgnitionSegregationMatrixSaTestSuite extends TestCase {
    private final static SegReqTypeEnum S0=SegReqTypeEnum.NONE;
    private final static SegReqTypeEnum S1=SegReqTypeEnum.AWAY_FROM;
    private final static SegReqTypeEnum S2=SegReqTypeEnum.SEPARATED_FROM;
    public void testGetSegRequirementForClass(){
       IgnitionSegregationMatrix ignitionSegregationMatrix = new IgnitionSegregationMatrix();
       assertEquals("segregation requirement should be "+S2,S2,ignitionSegregationMatrix.getSegRequirementForClass(ImdgClass.IMDG_11));
       assertEquals("no segregation required",S0,ignitionSegregationMatrix.getSegRequirementForClass(ImdgClass.IMDG_2));
       // IMDG_31 is absent from the constructor's table, so this lookup goes through the logged
       // default.
       assertEquals("IMDG_31 not defined in the general segregation matrix, so coservatively select "+S2+" as the segregation req",S2,ignitionSegregationMatrix.getSegRequirementForClass(ImdgClass.IMDG_31));
    }
}
