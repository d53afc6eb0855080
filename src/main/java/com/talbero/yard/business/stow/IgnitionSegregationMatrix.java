/*
 * Holds a fixed table from IMDG class to segregation requirement, filled in the constructor, and
 * answers lookups from it. A class missing from the table is logged as an error and treated as
 * SEPARATED_FROM.
 */
package com.talbero.yard.business.stow;

import com.talbero.inventory.business.imdg.ImdgClass;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Represents a matrix which provides the general segregation requirements for different IMDG class
 */
public class IgnitionSegregationMatrix {

  /**
   * Each instance fills its own map. Every listed class maps to NONE or SEPARATED_FROM; for
   * example, IMDG_2 and IMDG_51 map to NONE, and IMDG_3 maps to SEPARATED_FROM.
   */
  public IgnitionSegregationMatrix(){
    _segMatrix.put(ImdgClass.IMDG_11,S2);
    _segMatrix.put(ImdgClass.IMDG_12,S2);
    _segMatrix.put(ImdgClass.IMDG_13,S2);
    _segMatrix.put(ImdgClass.IMDG_14,S2);
    _segMatrix.put(ImdgClass.IMDG_15,S2);
    _segMatrix.put(ImdgClass.IMDG_16,S2);
    _segMatrix.put(ImdgClass.IMDG_2,S0);
    _segMatrix.put(ImdgClass.IMDG_21,S2);
    _segMatrix.put(ImdgClass.IMDG_22,S2);
    _segMatrix.put(ImdgClass.IMDG_23,S2);
    _segMatrix.put(ImdgClass.IMDG_3,S2);
    _segMatrix.put(ImdgClass.IMDG_41,S2);
    _segMatrix.put(ImdgClass.IMDG_42,S2);
    _segMatrix.put(ImdgClass.IMDG_43,S2);
    _segMatrix.put(ImdgClass.IMDG_51,S0);
    _segMatrix.put(ImdgClass.IMDG_52,S2);
    _segMatrix.put(ImdgClass.IMDG_61,S2);
    _segMatrix.put(ImdgClass.IMDG_62,S0);
    _segMatrix.put(ImdgClass.IMDG_7,S0);
    _segMatrix.put(ImdgClass.IMDG_8,S0);
    _segMatrix.put(ImdgClass.IMDG_9,S0);
  }

  /**
   * Looks up the requirement in the map. A class that was never put, such as IMDG_31, or a null
   * argument finds no entry, so it is logged and given the default.
   */
  public SegReqTypeEnum getSegRequirementForClass(ImdgClass inClass){
    SegReqTypeEnum segRequirement = _segMatrix.get(inClass);

    if(segRequirement==null){
      LOGGER.error("segregtion requirement is not present for the IMDG class "+inClass+" in the ignition segregation matrix");
      return S2; //Defaults to separated from
    }
    return segRequirement;


  }



  /**
   * Written only in the constructor and read only by getSegRequirementForClass.
   */
  private final Map<ImdgClass,SegReqTypeEnum> _segMatrix= new HashMap<ImdgClass,SegReqTypeEnum>();
  private final static SegReqTypeEnum S0=SegReqTypeEnum.NONE;
  private final static SegReqTypeEnum S1=SegReqTypeEnum.AWAY_FROM;
  private final static SegReqTypeEnum S2=SegReqTypeEnum.SEPARATED_FROM;
  private static final Logger LOGGER = Logger.getLogger(IgnitionSegregationMatrix.class);

}
