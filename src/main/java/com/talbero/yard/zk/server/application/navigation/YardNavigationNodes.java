/*
 * Declares the yard navigation identifiers as shared constants, each built once at class load by
 * passing a string key, equal to its field name, to NavigationId.getInstance.
 */
package com.talbero.yard.zk.server.application.navigation;

import com.talbero.framework.ulc.server.application.navigation.NavigationId;

/**
 * Navigation item names for Yard.
 */
public abstract class YardNavigationNodes {
  /**
   * The private constructor on this abstract class stops it from being instantiated or extended
   * elsewhere, so it serves only as a holder of constants.
   */
  private YardNavigationNodes() {
  }
  //:::::::::::::::::Main Root Navigation Links.
  public static final NavigationId TOP1_CONFIGURATION = NavigationId.getInstance("TOP1_CONFIGURATION");
  public static final NavigationId YE_APP = NavigationId.getInstance("YE_APP");

  //:::::::::::::::::Middle Navigation Links
  public static final NavigationId MID_MODELS = NavigationId.getInstance("MID_MODELS");
  public static final NavigationId MID_YARD = NavigationId.getInstance("MID_YARD");

  //:::::::::::::::::Sub parent Navigation Links
  //- MID_MODELS
  public static final NavigationId YardModels = NavigationId.getInstance("YardModels");
  public static final NavigationId BerthModels = NavigationId.getInstance("BerthModels");
  public static final NavigationId BinNameTables = NavigationId.getInstance("BinNameTables");

  //- MID_YARD
  public static final NavigationId YardBlocks = NavigationId.getInstance("YardBlocks");
  public static final NavigationId YardBlocksYardEditor = NavigationId.getInstance("YardBlocksYardEditor");
  public static final NavigationId YardPlan = NavigationId.getInstance("YardPlan");
  public static final NavigationId SwapHistory = NavigationId.getInstance("SwapHistory");
  public static final NavigationId ExpertDeckingStrategies = NavigationId.getInstance("ExpertDeckingStrategies");
  /**
   * Only the string passed to getInstance picks the identifier, so renaming this field alone
   * leaves the key unchanged.
   */
  public static final NavigationId DECKING_SERVICE_DISTANCE = NavigationId.getInstance("DECKING_SERVICE_DISTANCE");
}
