/*
 * Answers how far apart two dangerous-goods classes must be stowed by reading a fixed 21-by-21
 * table of segregation levels. The constructor maps 21 ImdgClass constants to table indices.
 * getSegRequirementForClassPair turns both classes into indices and reads the cell at the first
 * class's row and the second class's column. A class missing from the map yields S4
 * (LONGITUDINALLY_FROM) instead of an error.
 */
package com.talbero.yard.business.stow2.hazmat;

import com.talbero.inventory.business.imdg.ImdgClass;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Data structure and utility to return segregation requirement for the given ImdgClass pairs
 */
public class GeneralSegregationMatrix {

    /**
     * Map positions must match the row order of _segMatrix and the column order within each row:
     * the labels 1.1 through 9 there are indices 0 through 20 here. Adding or reordering a class
     * means changing both together. The field initializers have already run when this body
     * executes, so the map exists here.
     */
    public GeneralSegregationMatrix() {
        _segMatrixIndex.put(ImdgClass.IMDG_11, 0);
        _segMatrixIndex.put(ImdgClass.IMDG_12, 1);
        _segMatrixIndex.put(ImdgClass.IMDG_13, 2);
        _segMatrixIndex.put(ImdgClass.IMDG_14, 3);
        _segMatrixIndex.put(ImdgClass.IMDG_15, 4);
        _segMatrixIndex.put(ImdgClass.IMDG_16, 5);
        _segMatrixIndex.put(ImdgClass.IMDG_2, 6);
        _segMatrixIndex.put(ImdgClass.IMDG_21, 7);
        _segMatrixIndex.put(ImdgClass.IMDG_22, 8);
        _segMatrixIndex.put(ImdgClass.IMDG_23, 9);
        _segMatrixIndex.put(ImdgClass.IMDG_3, 10);
        _segMatrixIndex.put(ImdgClass.IMDG_41, 11);
        _segMatrixIndex.put(ImdgClass.IMDG_42, 12);
        _segMatrixIndex.put(ImdgClass.IMDG_43, 13);
        _segMatrixIndex.put(ImdgClass.IMDG_51, 14);
        _segMatrixIndex.put(ImdgClass.IMDG_52, 15);
        _segMatrixIndex.put(ImdgClass.IMDG_61, 16);
        _segMatrixIndex.put(ImdgClass.IMDG_62, 17);
        _segMatrixIndex.put(ImdgClass.IMDG_7, 18);
        _segMatrixIndex.put(ImdgClass.IMDG_8, 19);
        _segMatrixIndex.put(ImdgClass.IMDG_9, 20);
    }

    /**
     * Example: IMDG_21 maps to 7 and IMDG_3 maps to 10, and row 7, column 10 holds S2, so
     * SEPARATED_FROM is returned.
     */
    public SegReqTypeEnum getSegRequirementForClassPair(ImdgClass inClass1, ImdgClass inClass2) {
        Integer classIndex1 = _segMatrixIndex.get(inClass1);
        // A null class also ends up here, because HashMap.get(null) finds no key; the second class
        // is then never looked up.
        if (classIndex1 == null) {
            LOGGER.debug("Segregeation requirement is not defined for the ImdgClass " + inClass1 + " conservatively choosing max segregation");
            return S4;
        }
        Integer classIndex2 = _segMatrixIndex.get(inClass2);
        if (classIndex2 == null) {
            LOGGER.debug("segregeation requirement is not defined for the ImdgClass " + inClass2 + " in the general segregation matrix");
            return S4;
        }
        // Indices come only from the map, so they stay within 0..20 and always fall inside the
        // table.
        SegReqTypeEnum segRequirement = _segMatrix[classIndex1][classIndex2];

        return segRequirement;
    }

    private final Map<ImdgClass, Integer> _segMatrixIndex = new HashMap<ImdgClass, Integer>();
    /**
     * Each row lists 21 entries in constructor index order. The rows and columns for classes 2 and
     * 9 are all S0, so pairing either of them with any class needs no segregation.
     */
    private final SegReqTypeEnum[][] _segMatrix = {
            /* 1.1 */{S3, S3, S3, S3, S3, S3, S0, S4, S2, S2, S4, S4, S4, S4, S4, S4, S2, S4, S2, S4, S0},
            /* 1.2 */{S3, S3, S3, S3, S3, S3, S0, S4, S2, S2, S4, S4, S4, S4, S4, S4, S2, S4, S2, S4, S0},
            /* 1.3 */{S3, S3, S3, S3, S3, S3, S0, S4, S2, S2, S4, S3, S3, S4, S4, S4, S2, S4, S2, S2, S0},
            /* 1.4 */{S3, S3, S3, S3, S3, S3, S0, S2, S1, S1, S2, S2, S2, S2, S2, S2, S0, S4, S2, S2, S0},
            /* 1.5 */{S3, S3, S3, S3, S3, S3, S0, S4, S2, S2, S4, S4, S4, S4, S4, S4, S2, S4, S2, S4, S0},
            /* 1.6 */{S3, S3, S3, S3, S3, S3, S0, S4, S2, S2, S4, S3, S3, S4, S4, S4, S2, S4, S2, S2, S0},
            /* 2 */{S0, S0, S0, S0, S0, S0, S0, S0, S0, S0, S0, S0, S0, S0, S0, S0, S0, S0, S0, S0, S0},
            /* 2.1 */{S4, S4, S4, S2, S4, S4, S0, S0, S0, S0, S2, S1, S2, S2, S2, S2, S0, S4, S2, S1, S0},
            /* 2.2 */{S2, S2, S2, S1, S2, S2, S0, S0, S0, S0, S1, S0, S1, S0, S0, S1, S0, S2, S1, S0, S0},
            /* 2.3 */{S2, S2, S2, S1, S2, S2, S0, S0, S0, S0, S2, S0, S2, S0, S0, S2, S0, S2, S1, S0, S0},
            /* 3 */{S4, S4, S4, S2, S4, S4, S0, S2, S1, S2, S0, S0, S2, S2, S2, S2, S0, S3, S2, S0, S0},
            /* 4.1 */{S4, S4, S3, S2, S4, S3, S0, S1, S0, S0, S0, S0, S1, S0, S1, S2, S0, S3, S2, S1, S0},
            /* 4.2 */{S4, S4, S3, S2, S4, S3, S0, S2, S1, S2, S2, S1, S0, S1, S2, S2, S1, S3, S2, S1, S0},
            /* 4.3 */{S4, S4, S4, S2, S4, S4, S0, S2, S0, S0, S2, S0, S1, S0, S2, S2, S0, S2, S2, S1, S0},
            /* 5.1 */{S4, S4, S4, S2, S4, S4, S0, S2, S0, S0, S2, S1, S2, S2, S0, S2, S1, S3, S1, S2, S0},
            /* 5.2 */{S4, S4, S4, S2, S4, S4, S0, S2, S1, S2, S2, S2, S2, S2, S2, S0, S1, S3, S2, S2, S0},
            /* 6.1 */{S2, S2, S2, S0, S2, S2, S0, S0, S0, S0, S0, S0, S1, S0, S1, S1, S0, S1, S0, S0, S0},
            /* 6.2 */{S4, S4, S4, S4, S4, S4, S0, S4, S2, S2, S3, S3, S3, S2, S3, S3, S1, S0, S3, S3, S0},
            /* 7 */{S2, S2, S2, S2, S2, S2, S0, S2, S1, S1, S2, S2, S2, S2, S1, S2, S0, S3, S0, S2, S0},
            /* 8 */{S4, S4, S2, S2, S4, S2, S0, S1, S0, S0, S0, S1, S1, S1, S2, S2, S0, S3, S2, S0, S0},
            /* 9 */{S0, S0, S0, S0, S0, S0, S0, S0, S0, S0, S0, S0, S0, S0, S0, S0, S0, S0, S0, S0, S0}
    };

    /**
     * Short aliases keep the table readable; being static, they are set when the class loads,
     * before the instance initializer reads them to build _segMatrix.
     */
    private static final SegReqTypeEnum S0 = SegReqTypeEnum.NONE;
    private static final SegReqTypeEnum S1 = SegReqTypeEnum.AWAY_FROM;
    private static final SegReqTypeEnum S2 = SegReqTypeEnum.SEPARATED_FROM;
    private static final SegReqTypeEnum S3 = SegReqTypeEnum.COMPARTMENT_FROM;
    private static final SegReqTypeEnum S4 = SegReqTypeEnum.LONGITUDINALLY_FROM;

    private static final Logger LOGGER = Logger.getLogger(GeneralSegregationMatrix.class);
}
