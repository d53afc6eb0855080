package com.talbero.yard.zk.server.application.view;

import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.business.atoms.EquipRfrTypeEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.inventory.business.imdg.ImdgClass;

/**
 * Static-only helper mapping unit and plan attributes to image paths; methods return an empty
 * string when no icon applies, so callers must treat "" as no icon.
 */
public final class IconHelper {

  private IconHelper() {
  }

  /**
   * Returns path to overhang icon.
   *
   * @return path to overhang icon
   */
  public static String getOverhangIcon() {
    return "images/icons/planning/overhang.png";
  }

  /**
   * Returns image path for filtered background;
   *
   * @return image path for filtered background;
   */
  public static String getFilteredBackgroundImage() {
    return "images/icons/planning/filteredBg.png";
  }

  /**
   * Returns path to plan status indicator.
   *
   * @param inMoveStage ModveStage
   * @param isDispatched dispatched
   * @param isConfirmed confirmed
   * @param isLocked locked
   * @return path to plan status indicator
   */
  public static String getPlanIndicatorIcon(WiMoveStageEnum inMoveStage, Boolean isDispatched,
      Boolean isConfirmed, Boolean isLocked) {
    // Green is the fallback when the move stage is none of the listed ones and no flag is set.
    String indicator = "images/icons/planning/greenDot.png";

    // Move stage is checked first, so an in-progress move shows orange even when dispatched,
    // confirmed or locked.
    if (WiMoveStageEnum.FETCH_UNDERWAY.equals(inMoveStage)
        || WiMoveStageEnum.CARRY_READY.equals(inMoveStage)
        || WiMoveStageEnum.CARRY_UNDERWAY.equals(inMoveStage)
        || WiMoveStageEnum.PUT_UNDERWAY.equals(inMoveStage)
        || WiMoveStageEnum.PUT_COMPLETE.equals(inMoveStage)) {
      indicator = "images/icons/planning/orangeDot.png";

    } else if (isDispatched) {
      indicator = "images/icons/planning/yellowDot.png";

    } else if (isConfirmed && isLocked) {
      indicator = "images/icons/planning/blackDot.png";

    } else if (isLocked) {
      indicator = "images/icons/planning/redDot.png";

    } else if (isConfirmed) {
      indicator = "images/icons/planning/blueDot.png";
    }

    return indicator;
  }

  /**
   * Returns icon path for move category.
   *
   * @param inCategoryEnum cat
   * @param inNeedWhite is white needed
   * @return category icon file path
   */
  public static String getCategoryIcon(UnitCategoryEnum inCategoryEnum, boolean inNeedWhite) {
    String color = "bk";
    if (inNeedWhite) {
      color = "white";
    }
    //check category - empty string have no icon
    if (UnitCategoryEnum.IMPORT.equals(inCategoryEnum)) {
      return String.format("images/icons/categories/import_16_%s.png", color);
    } else if (UnitCategoryEnum.EXPORT.equals(inCategoryEnum)) {
      return String.format("images/icons/categories/export_16_%s.png", color);
    } else if (UnitCategoryEnum.DOMESTIC.equals(inCategoryEnum)) {
      return String.format("images/icons/categories/domestic_16_%s.png", color);
    } else if (UnitCategoryEnum.STORAGE.equals(inCategoryEnum)) {
      return String.format("images/icons/categories/storage_16_%s.png", color);
    } else if (UnitCategoryEnum.THROUGH.equals(inCategoryEnum)) {
      return String.format("images/icons/categories/through_16_%s.png", color);
    } else if (UnitCategoryEnum.TRANSSHIP.equals(inCategoryEnum)) {
      return String.format("images/icons/categories/transship_16_%s.png", color);
    }

    return "";
  }

  /**
   * Returns icon path for unit reefer field. Gradient color from red above 25 degrees, ending in purple below -25 degrees;
   * white when no temperature is given.
   *
   * @param inReeferType reefer type
   * @param isSuperFreeze super freeze
   * @param isControlledAtmosphere controlled atmosphere
   * @param isStarvent star vent
   * @param isHazardous hazardous reefer
   * @param inTempC temperature as coded in red for heat and blue for cool
   * @return unit reefer icon file path
   */
  public static String getReeferIcon(EquipRfrTypeEnum inReeferType, Boolean isSuperFreeze, Boolean isControlledAtmosphere, Boolean isStarvent, Boolean isHazardous, Double inTempC) {
    String color = "white";

    // Null temperature keeps white; otherwise the nested checks narrow the band, e.g. 12.0 passes
    // 25, 20 and 15 but not 10, giving greenyellow.
    if (inTempC != null) {
      color = "red";
      if (inTempC <= 25.0) {
        color = "orange";
        if (inTempC <= 20.0) {
          color = "yellow";
          if (inTempC <= 15.0) {
            color = "greenyellow"; //yellow green
            if (inTempC <= 10.0) {
              color = "green";
              if (inTempC <= 5.0) {
                color = "brightgreen";
                // Exactly 0.0 gives springgreen, because the next test is strict; any value below
                // zero moves on to cyan.
                if (inTempC <= 0.0) {
                  color = "springgreen";
                  if (inTempC < 0.0) {
                    color = "cyan";
                    // Below zero the bounds are strict, so -5.0 stays cyan and -25.0 stays blue;
                    // only values below -25 reach royalpurple.
                    if (inTempC < -5.0) {
                      color = "malibu";
                      if (inTempC < -10.0) {
                        color = "dodgerblue";
                        if (inTempC < -15.0) {
                          color = "blueribbon";
                          if (inTempC < -20.0) {
                            color = "blue";
                            if (inTempC < -25.0) {
                              color = "royalpurple";
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }

    //check reefer - empty string have no icon
    if (isHazardous) {
      return String.format("images/icons/reefer/reefer_hazard_32_%s_bk.png", color);
    } else if (isSuperFreeze) {
      return String.format("images/icons/reefer/reefer_super_freeze_32_%s_bk.png", color);
    } else if (isControlledAtmosphere) {
      return String.format("images/icons/reefer/reefer_control_atm_32_%s_bk.png", color);
    } else if (isStarvent) {
      return String.format("images/icons/reefer/reefer_starvent_32_%s_bk.png", color);
      //check reefer type icon
    } else if (EquipRfrTypeEnum.INTEG_UNK.equals(inReeferType)) {
      return String.format("images/icons/reefer/reefer_integral_32_%s_bk.png", color);
    } else if (EquipRfrTypeEnum.PORTHOLE.equals(inReeferType)) {
      return String.format("images/icons/reefer/reefer_porthole_32_%s_bk.png", color);
    } else if (EquipRfrTypeEnum.FANTAINER.equals(inReeferType)) {
      return String.format("images/icons/reefer/reefer_fan_container_32_%s_bk.png", color);
    } else if (EquipRfrTypeEnum.INTEG_H20.equals(inReeferType) || EquipRfrTypeEnum.INTEG_H20_SINGLE.equals(inReeferType)) {
      return String.format("images/icons/reefer/reefer_watercool_32_%s_bk.png", color);

    } else if (EquipRfrTypeEnum.INTEG_AIR.equals(inReeferType) || EquipRfrTypeEnum.INTEG_AIR_SINGLE.equals(inReeferType)) {

      return String.format("images/icons/reefer/reefer_aircool_32_%s_bk.png", color);
    }

    return "";
  }

  /**
   * Returns icon path for provided Imdg class.
   *
   * @param inClass Imdg class
   * @return hazard class path
   */
  public static String getHazardIcon(ImdgClass inClass) {
    String result = "";
    String iconName = null;

    // Identity comparison is used, so only the exact ImdgClass constants match; null or any other
    // class leaves iconName null and the result empty.
    if (inClass == ImdgClass.IMDG_1) {
      iconName = "1";
    } else if (inClass == ImdgClass.IMDG_11) {
      iconName = "1-1";
    } else if (inClass == ImdgClass.IMDG_12) {
      iconName = "1-2";
    } else if (inClass == ImdgClass.IMDG_13) {
      iconName = "1-3";
    } else if (inClass == ImdgClass.IMDG_14) {
      iconName = "1-4";
    } else if (inClass == ImdgClass.IMDG_15) {
      iconName = "1-5";
    } else if (inClass == ImdgClass.IMDG_16) {
      iconName = "1-6";
    } else if (inClass == ImdgClass.IMDG_2) {
      iconName = "2";
    } else if (inClass == ImdgClass.IMDG_21) {
      iconName = "2-1";
    } else if (inClass == ImdgClass.IMDG_22) {
      iconName = "2-2";
    } else if (inClass == ImdgClass.IMDG_23) {
      iconName = "2-3";
    } else if (inClass == ImdgClass.IMDG_3) {
      iconName = "3";
    } else if (inClass == ImdgClass.IMDG_31) {
      iconName = "3-1";
    } else if (inClass == ImdgClass.IMDG_32) {
      iconName = "3-2";
    } else if (inClass == ImdgClass.IMDG_33) {
      iconName = "3-3";
    } else if (inClass == ImdgClass.IMDG_41) {
      iconName = "4-1";
    } else if (inClass == ImdgClass.IMDG_42) {
      iconName = "4-2";
    } else if (inClass == ImdgClass.IMDG_43) {
      iconName = "4-3";
    } else if (inClass == ImdgClass.IMDG_51) {
      iconName = "5-1";
    } else if (inClass == ImdgClass.IMDG_52) {
      iconName = "5-2";
    } else if (inClass == ImdgClass.IMDG_61) {
      iconName = "6-1";
    } else if (inClass == ImdgClass.IMDG_62) {
      iconName = "6-2";
    } else if (inClass == ImdgClass.IMDG_7) {
      iconName = "7";
    } else if (inClass == ImdgClass.IMDG_8) {
      iconName = "8";
    } else if (inClass == ImdgClass.IMDG_9) {
      iconName = "9";
    }

    // Example: IMDG_21 gives "images/placard/2-1-24x24.png".
    if (iconName != null) {
      StringBuffer basePath = new StringBuffer();
      basePath.append("images");
      basePath.append("/placard");
      basePath.append("/").append(iconName);
      basePath.append("-24x24");
      basePath.append(".png");

      result = basePath.toString();
    }

    return result;
  }

  /**
   * Returns file path for unit stop status.
   *
   * @param inStoppedRoad true if unit is stopped road
   * @param inStoppedVessel true if unit is stopped vessel
   * @param inStoppedRail  true if unit is stopped rail
   * @param inSparcsStopped true if sparcs stopped
   * @return hold file path
   */
  public static String getStopIcon(Boolean inStoppedRoad, Boolean inStoppedVessel, Boolean inStoppedRail, Boolean inSparcsStopped) {
    // Null stop flags are treated as false, unlike the unboxing in the other methods.
    if (inSparcsStopped != null && inSparcsStopped) {
      return "images/icons/stop/red_stop_32.png";
    }

    // A stop from road, vessel or rail gives yellow, but only when the sparcs stop above did not
    // already give red.
    if ((inStoppedRoad != null && inStoppedRoad) || (inStoppedVessel != null && inStoppedVessel) || (inStoppedRail != null && inStoppedRail)) {
      return "images/icons/stop/yellow_stop_32.png";
    }

    return "";
  }

  /**
   * Returns file path for unit nominal height.
   *
   * @param inNominalHeight nominal height
   * @param inNeedWhite is white needed
   * @return nominal height file path
   */
  public static String getHeightIcon(EquipNominalHeightEnum inNominalHeight, boolean inNeedWhite) {
    String color = "bk";
    if (inNeedWhite) {
      color = "white";
    }
    // Only the two nominal heights listed get an icon; any other height, or null, gives an empty
    // string.
    if (EquipNominalHeightEnum.NOM80.equals(inNominalHeight)) {
      return String.format("images/icons/height/low_cube_32_%s.png", color);
    } else if (EquipNominalHeightEnum.NOM96.equals(inNominalHeight)) {
      return String.format("images/icons/height/high_cube_32_%s.png", color);
    }

    return "";
  }

  /**
   * Returns file path for unit freight kind.
   *
   * @param inFreightKindEnum freightkind
   * @param inNeedWhite is white needed
   * @return freightkind icon file path
   */
  public static String getFreightKindIcon(FreightKindEnum inFreightKindEnum, boolean inNeedWhite) {
    String color = "bk";
    if (inNeedWhite) {
      color = "white";
    }
    // Only empty freight kind gets an icon; every other kind, or null, gives an empty string.
    if (FreightKindEnum.MTY.equals(inFreightKindEnum)) {
      return String.format("images/icons/status/empty_32_%s.png", color);
    }

    return "";
  }

  /**
   * OverDimension matrix
   *
   * @param inIsOHigh is over high
   * @param inIsOFront is over front
   * @param inIsOBack is over back
   * @param inIsOLeft is over left
   * @param inIsORight is over right
   * @param inNeedWhite is white needed
   * @return overdimension icon file path
   */
  public static String getOverDimensionIcon(Boolean inIsOHigh, Boolean inIsOFront, Boolean inIsOBack, Boolean inIsOLeft, Boolean inIsORight, Boolean inNeedWhite) {
    // Each flag picks index 0 or 1, e.g. high and front in white gives matrix[1][1][0][0][0][1].
    // Null flags throw NullPointerException in b2i, and combinations never assigned below return
    // null, not "".
    return _overdimensionIconMatrix[b2i(inIsOHigh)][b2i(inIsOFront)][b2i(inIsOBack)][b2i(inIsOLeft)][b2i(inIsORight)][b2i(inNeedWhite)];
  }

  /**
   * Gather an approximate list of icon names used in presenting overdimension.
   *
   * @return overdimension icon names
   */
  private static String[][][][][][] getOverDimensionIconMatrix() {
    // Index order is high, front, back, left, right, white; it must match the argument order in
    // getOverDimensionIcon.
    String[][][][][][] matrix = new String[2][2][2][2][2][2];

    //:+++++++ BLACK +++++++
    //{is high, is front, is back, is left, is right, need white}
    //:::::::: NORMAL
    //          high, front, back, left, rt, white
    matrix[0][0][0][0][0][0] = "images/icons/overdimensions/od_no_measure_32_bk.png";
    matrix[1][0][0][0][0][0] = "images/icons/overdimensions/od_high_32_bk.png";
    matrix[1][0][1][0][0][0] = "images/icons/overdimensions/od_high_back_32_bk.png";
    matrix[1][1][0][0][0][0] = "images/icons/overdimensions/od_high_front_32_bk.png";
    matrix[1][1][1][0][0][0] = "images/icons/overdimensions/od_high_front_back_32_bk.png";
    matrix[1][0][0][0][1][0] = "images/icons/overdimensions/od_high_right_32_bk.png";
    matrix[1][0][0][1][0][0] = "images/icons/overdimensions/od_high_left_32_bk.png";
    matrix[1][0][0][1][1][0] = "images/icons/overdimensions/od_high_rt_lf_32_bk.png";
    matrix[1][1][1][1][1][0] = "images/icons/overdimensions/od_high_front_back_rt_lf_32_bk.png";
    //::: low
    matrix[0][0][1][0][0][0] = "images/icons/overdimensions/od_back_32_bk.png";
    matrix[0][1][1][0][0][0] = "images/icons/overdimensions/od_back_front_32_bk.png";
    matrix[0][0][1][0][1][0] = "images/icons/overdimensions/od_back_right_32_bk.png";
    matrix[0][0][1][1][0][0] = "images/icons/overdimensions/od_back_left_32_bk.png";
    matrix[0][0][1][1][1][0] = "images/icons/overdimensions/od_back_rt_lf_32_bk.png";
    matrix[1][0][1][1][1][0] = "images/icons/overdimensions/od_back_ht_rt_lf_32_bk.png";

    matrix[0][1][0][0][0][0] = "images/icons/overdimensions/od_front_32_bk.png";
    matrix[0][1][0][0][1][0] = "images/icons/overdimensions/od_front_right_32_bk.png";
    matrix[0][1][0][1][0][0] = "images/icons/overdimensions/od_front_left_32_bk.png";
    // This reassigns the high-front cell set earlier in this method, so the later path is the one
    // returned.
    matrix[1][1][0][0][0][0] = "images/icons/overdimensions/od_front_high_32_bk.png";
    matrix[1][1][0][1][1][0] = "images/icons/overdimensions/od_front_ht_lf_rt_32_bk.png";
    matrix[0][1][0][1][1][0] = "images/icons/overdimensions/od_front_rt_lf_32_bk.png";
    matrix[0][1][1][1][1][0] = "images/icons/overdimensions/od_front_back_rt_lf_32_bk.png";

    //:::: single left <-->
    matrix[0][0][0][1][0][0] = "images/icons/overdimensions/od_left_32_bk.png";
    matrix[0][1][1][1][0][0] = "images/icons/overdimensions/od_left_front_back_32_bk.png";

    //:::: right
    matrix[0][0][0][0][1][0] = "images/icons/overdimensions/od_right_32_bk.png";
    matrix[0][1][1][0][1][0] = "images/icons/overdimensions/od_right_front_back_32_bk.png";

    //:::: left/right
    matrix[0][0][0][1][1][0] = "images/icons/overdimensions/od_right_left_32_bk.png";
    //:::::::: END NORMAL


    //:+++++++ WHITE +++++++
    //{is high, is front, is back, is left, is right, need white}
    //:::::::: NORMAL
    matrix[0][0][0][0][0][1] = "images/icons/overdimensions/od_no_measure_32_white.png";
    matrix[1][0][0][0][0][1] = "images/icons/overdimensions/od_high_32_white.png";
    matrix[1][0][1][0][0][1] = "images/icons/overdimensions/od_high_back_32_white.png";
    matrix[1][1][0][0][0][1] = "images/icons/overdimensions/od_high_front_32_white.png";
    matrix[1][1][1][0][0][1] = "images/icons/overdimensions/od_high_front_back_32_white.png";
    matrix[1][0][0][0][1][1] = "images/icons/overdimensions/od_high_right_32_white.png";
    matrix[1][0][0][1][0][1] = "images/icons/overdimensions/od_high_left_32_white.png";
    matrix[1][0][0][1][1][1] = "images/icons/overdimensions/od_high_rt_lf_32_white.png";
    matrix[1][1][1][1][1][1] = "images/icons/overdimensions/od_high_front_back_rt_lf_32_white.png";
    //::: low
    matrix[0][0][1][0][0][1] = "images/icons/overdimensions/od_back_32_white.png";
    matrix[0][1][1][0][0][1] = "images/icons/overdimensions/od_back_front_32_white.png";
    matrix[0][0][1][0][1][1] = "images/icons/overdimensions/od_back_right_32_white.png";
    matrix[0][0][1][1][0][1] = "images/icons/overdimensions/od_back_left_32_white.png";
    matrix[0][0][1][1][1][1] = "images/icons/overdimensions/od_back_rt_lf_32_white.png";
    matrix[1][0][1][1][1][1] = "images/icons/overdimensions/od_back_ht_rt_lf_32_white.png";

    matrix[0][1][0][0][0][1] = "images/icons/overdimensions/od_front_32_white.png";
    matrix[0][1][0][0][1][1] = "images/icons/overdimensions/od_front_right_32_white.png";
    matrix[0][1][0][1][0][1] = "images/icons/overdimensions/od_front_left_32_white.png";
    matrix[1][1][0][0][0][1] = "images/icons/overdimensions/od_front_high_32_white.png";
    matrix[1][1][0][1][1][1] = "images/icons/overdimensions/od_front_ht_lf_rt_32_white.png";
    matrix[0][1][0][1][1][1] = "images/icons/overdimensions/od_front_rt_lf_32_white.png";
    matrix[0][1][1][1][1][1] = "images/icons/overdimensions/od_front_back_rt_lf_32_white.png";

    //:::: single left <-->
    matrix[0][0][0][1][0][1] = "images/icons/overdimensions/od_left_32_white.png";
    matrix[0][1][1][1][0][1] = "images/icons/overdimensions/od_left_front_back_32_white.png";

    //:::: right
    matrix[0][0][0][0][1][1] = "images/icons/overdimensions/od_right_32_white.png";
    matrix[0][1][1][0][1][1] = "images/icons/overdimensions/od_right_front_back_32_white.png";

    //:::: left/right
    matrix[0][0][0][1][1][1] = "images/icons/overdimensions/od_right_left_32_white.png";
    //:::::::: END NORMAL

    return matrix;
  }

  /**
   * Unboxes the argument; true maps to 1 and false to 0.
   */
  private static int b2i(Boolean b) {
    return (b) ? 1 : 0;
  }

  /**
   * Built once at class load; the field is declared after the methods, but static initialization
   * still completes before any static method can run.
   */
  private static final String[][][][][][] _overdimensionIconMatrix = getOverDimensionIconMatrix();
}
