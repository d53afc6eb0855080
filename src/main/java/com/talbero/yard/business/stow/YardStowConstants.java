/*
 * Holds the stow rule file paths and the signed tier and longitudinal offsets that stack rules use
 * to refer to neighbouring positions.
 */
package com.talbero.yard.business.stow;

public final class YardStowConstants {

  public static String YARD_STOW_STACK_RULES = "rules/yardStowStackRules.drl";
  public static String YARD_STOW_STACK_OCCUPANCY_RULES = "rules/yardStowStackOccupancyRules.drl";

  //STACK RULES INDICES
  //TIER ARRAY
  public static final int TIER_0 = 0;
  /**
   * Tier offsets count from the stack's own tier at 0, positive above and negative below; the
   * longitudinal ones below count ahead and behind in the same way.
   */
  public static final int TIER_1_ABOVE = 1;
  public static final int TIER_1_BELOW = -1;
  public static final int TIER_2_BELOW = -2;
  //LONG ARRAY
  public static final int LONG_0 = 0;
  public static final int LONG_1_AHEAD = 1;
  public static final int LONG_2_AHEAD = 2;
  public static final int LONG_1_BEHIND = -1;
  public static final int LONG_2_BEHIND = -2;
}
