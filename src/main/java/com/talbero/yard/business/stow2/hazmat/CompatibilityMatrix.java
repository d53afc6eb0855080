/*
 * Answers whether two compatibility group codes may share a yard block by looking up a fixed
 * 13-by-13 table of segregation requirements. The constructor fills a code-to-index map, and the
 * lookup method turns both codes into indices and reads the table cell at row of the first code,
 * column of the second. Any code missing from the map short-circuits to the compartment-separation
 * result, so the stricter outcome is the fallback. Instances hold no changing state after
 * construction, so one can serve any number of lookups.
 */
package com.talbero.yard.business.stow2.hazmat;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Each instance builds its own index map, but the table content is fixed, so two instances always
 * give the same answers.
 */
public class CompatibilityMatrix {

  /**
   * Builds the index from compatibility group code to its row/column in the matrix.
   */
  public CompatibilityMatrix() {
    // Index order must match the row order of the table and the column order in its header
    // comments; inserting or moving a code here without doing the same in every row would make
    // lookups read the wrong cell. Only these thirteen codes are known, so letters such as "I" or
    // "M" fall to the default.
    _compMatrixIndex.put("A", 0);
    _compMatrixIndex.put("B", 1);
    _compMatrixIndex.put("C", 2);
    _compMatrixIndex.put("D", 3);
    _compMatrixIndex.put("E", 4);
    _compMatrixIndex.put("F", 5);
    _compMatrixIndex.put("G", 6);
    _compMatrixIndex.put("H", 7);
    _compMatrixIndex.put("J", 8);
    _compMatrixIndex.put("K", 9);
    _compMatrixIndex.put("L", 10);
    _compMatrixIndex.put("N", 11);
    _compMatrixIndex.put("S", 12);
  }

  /**
   *
   * @param inGroupCode1 first compatibility group code
   * @param inGroupCode2 second compatibility group code
   * @return SEG_COMPARTMENT_FROM - if two Compatibility group codes can not be stowed in same yard block and need to be segregated.
   * @return SEG_NONE - two Compatibility group codes can be stowed in same yard block and need not be segregated.
   * @return SEG_COMPARTMENT_FROM - default behavior if two Compatibility group codes are not defined in Compatibility matrix.
   */
  public SegReqTypeEnum getSegRequirementForCompatibilityGroupPair(@NotNull String inGroupCode1, @NotNull String inGroupCode2) {

    // The lookup is case-sensitive, so "c" is not found. A null code also returns null from the
    // HashMap, so it takes the same default path rather than throwing.
    Integer groupIndex1 = _compMatrixIndex.get(inGroupCode1);
    if (groupIndex1 == null) {
      LOGGER.debug("compatibility is not defined for the group code " +  inGroupCode1+ " in the Compatibility matrix");
      return SEG_COMPARTMENT_FROM;
    }
    // The second code is checked only after the first is found, so when both are unknown only the
    // first is logged.
    Integer groupIndex2 = _compMatrixIndex.get(inGroupCode2);
    if (groupIndex2 == null) {
      LOGGER.debug("compatibility is not defined for the group code " +  inGroupCode2 + " in the Compatibility matrix");
      return SEG_COMPARTMENT_FROM;
    }

    // Both indices lie in 0 to 12 here, so the access stays inside the table. Example: "C" and "D"
    // map to 2 and 3, and row C, column D holds SEG_NONE; "A" and "B" map to 0 and 1 and give
    // SEG_COMPARTMENT_FROM.
    SegReqTypeEnum segRequirement = _compMatrix[groupIndex1][groupIndex2];
    return segRequirement;
  }

  /**
   * Filled only by the constructor and only read afterwards.
   */
  private final Map<String, Integer> _compMatrixIndex = new HashMap<>();

  /**
   * Rows follow the first code and columns the second, both in the index order. Every diagonal
   * cell is SEG_NONE, so a code paired with itself never needs segregation.
   */
  private final SegReqTypeEnum _compMatrix[][] = {

      /* |A|B|C|D|E|F|G|H|J|K|L|N|S| */  {SEG_NONE,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM},  /*   A    */
      /* |A|B|C|D|E|F|G|H|J|K|L|N|S| */  {SEG_COMPARTMENT_FROM,SEG_NONE,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_NONE},    /*   B    */
      /* |A|B|C|D|E|F|G|H|J|K|L|N|S| */  {SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_NONE,SEG_NONE,SEG_NONE,SEG_COMPARTMENT_FROM,SEG_NONE,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_NONE,SEG_NONE},  /*   C    */
      /* |A|B|C|D|E|F|G|H|J|K|L|N|S| */  {SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_NONE,SEG_NONE,SEG_NONE,SEG_COMPARTMENT_FROM,SEG_NONE,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_NONE,SEG_NONE},  /*   D    */
      /* |A|B|C|D|E|F|G|H|J|K|L|N|S| */  {SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_NONE,SEG_NONE,SEG_NONE,SEG_COMPARTMENT_FROM,SEG_NONE,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_NONE,SEG_NONE},  /*   E    */
      /* |A|B|C|D|E|F|G|H|J|K|L|N|S| */  {SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_NONE,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_NONE},  /*   F    */
      /* |A|B|C|D|E|F|G|H|J|K|L|N|S| */  {SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_NONE,SEG_NONE,SEG_NONE,SEG_COMPARTMENT_FROM,SEG_NONE,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_NONE},  /*   G    */
      /* |A|B|C|D|E|F|G|H|J|K|L|N|S| */  {SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_NONE,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_NONE},  /*   H    */
      /* |A|B|C|D|E|F|G|H|J|K|L|N|S| */  {SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_NONE,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_NONE},  /*   J    */
      /* |A|B|C|D|E|F|G|H|J|K|L|N|S| */  {SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_NONE,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_NONE},  /*   K    */
      /* |A|B|C|D|E|F|G|H|J|K|L|N|S| */  {SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_NONE,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM},  /*   L    */
      /* |A|B|C|D|E|F|G|H|J|K|L|N|S| */  {SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_NONE,SEG_NONE,SEG_NONE,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_COMPARTMENT_FROM,SEG_NONE,SEG_NONE},  /*   N    */
      /* |A|B|C|D|E|F|G|H|J|K|L|N|S| */  {SEG_COMPARTMENT_FROM,SEG_NONE,SEG_NONE,SEG_NONE,SEG_NONE,SEG_NONE,SEG_NONE,SEG_NONE,SEG_NONE,SEG_NONE,SEG_COMPARTMENT_FROM,SEG_NONE,SEG_NONE},  /*   S    */
  };

  /**
   * These static constants are referenced by the instance table above; they are set when the class
   * is initialised, before any instance field is built, so their later position in the source does
   * not leave table cells null.
   */
  private static final SegReqTypeEnum SEG_NONE = SegReqTypeEnum.NONE;
  private static final SegReqTypeEnum SEG_COMPARTMENT_FROM = SegReqTypeEnum.COMPARTMENT_FROM;

  /**
   * Used only for the debug messages written when a code has no index.
   */
  private static final Logger LOGGER = Logger.getLogger(CompatibilityMatrix.class);

}
