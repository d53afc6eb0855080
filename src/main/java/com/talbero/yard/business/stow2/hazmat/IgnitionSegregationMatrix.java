/*
 * Holds one fixed segregation requirement per IMDG class for separation from an ignition source.
 * The constructor fills the table once per instance, and getSegRequirementForClass reads from it.
 * A class with no entry gets SEPARATED_FROM, and the miss is logged as an error, so callers never
 * receive null.
 */
package com.talbero.yard.business.stow2.hazmat;

import com.talbero.inventory.business.imdg.ImdgClass;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Hard coded ignition segregation requirements per IMDG class.
 */
public class IgnitionSegregationMatrix
{

    /**
     * The table is per instance, so every new matrix rebuilds its 21 entries. HashMap.get returns
     * null for a class without an entry, and the lookup below relies on that to detect a miss.
     */
    private final Map<ImdgClass, SegReqTypeEnum> _segMatrix = new HashMap<ImdgClass, SegReqTypeEnum>();
    /**
     * This table uses only NONE (S0) and SEPARATED_FROM (S2).
     */
    private final static SegReqTypeEnum S0 = SegReqTypeEnum.NONE;
    private final static SegReqTypeEnum S2 = SegReqTypeEnum.SEPARATED_FROM;
    private final static Logger LOGGER = Logger.getLogger(IgnitionSegregationMatrix.class);

    public IgnitionSegregationMatrix()
    {
        // IMDG_2, IMDG_51, IMDG_62, IMDG_7, IMDG_8 and IMDG_9 map to NONE; every other listed
        // class maps to SEPARATED_FROM.
        _segMatrix.put(ImdgClass.IMDG_11, S2);
        _segMatrix.put(ImdgClass.IMDG_12, S2);
        _segMatrix.put(ImdgClass.IMDG_13, S2);
        _segMatrix.put(ImdgClass.IMDG_14, S2);
        _segMatrix.put(ImdgClass.IMDG_15, S2);
        _segMatrix.put(ImdgClass.IMDG_16, S2);
        _segMatrix.put(ImdgClass.IMDG_2, S0);
        _segMatrix.put(ImdgClass.IMDG_21, S2);
        _segMatrix.put(ImdgClass.IMDG_22, S2);
        _segMatrix.put(ImdgClass.IMDG_23, S2);
        _segMatrix.put(ImdgClass.IMDG_3, S2);
        _segMatrix.put(ImdgClass.IMDG_41, S2);
        _segMatrix.put(ImdgClass.IMDG_42, S2);
        _segMatrix.put(ImdgClass.IMDG_43, S2);
        _segMatrix.put(ImdgClass.IMDG_51, S0);
        _segMatrix.put(ImdgClass.IMDG_52, S2);
        _segMatrix.put(ImdgClass.IMDG_61, S2);
        _segMatrix.put(ImdgClass.IMDG_62, S0);
        _segMatrix.put(ImdgClass.IMDG_7, S0);
        _segMatrix.put(ImdgClass.IMDG_8, S0);
        _segMatrix.put(ImdgClass.IMDG_9, S0);
    }

    /**
     * Return the segregation requirement from the ignition segregation matrix for the given IMDG class.
     * Classes not present in the matrix get SEPARATED_FROM.
     */
    public SegReqTypeEnum getSegRequirementForClass(ImdgClass inClass)
    {
        SegReqTypeEnum segRequirement = _segMatrix.get(inClass);
        // A null input also lands here, since HashMap.get(null) returns null when no null key was
        // stored.
        if (segRequirement == null)
        {
            LOGGER.error("segregtion requirement is not present for the IMDG class " + inClass + " in the ignition segregation matrix");
            segRequirement = S2; // return the conservative segregation even when the IMDG class is not defined
        }
        return segRequirement;
    }
}
