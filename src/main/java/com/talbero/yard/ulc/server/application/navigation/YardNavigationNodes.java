/*
 * Holds NavigationId constants for yard screens, each got from NavigationId.getInstance with a key
 * string equal to its field name, so other code can name a navigation node by field instead of
 * repeating the string.
 */
package com.talbero.yard.ulc.server.application.navigation;

import com.talbero.framework.ulc.server.application.navigation.NavigationId;

public abstract class YardNavigationNodes {

	/**
	 * With the class abstract and its only constructor private, it cannot be instantiated and
	 * serves only as a holder for its static fields.
	 */
	private YardNavigationNodes() {}
	public static final NavigationId YardModels = NavigationId.getInstance("YardModels");
	public static final NavigationId BerthModels = NavigationId.getInstance("BerthModels");
	public static final NavigationId BinNameTables = NavigationId.getInstance("BinNameTables");
	public static final NavigationId YardBlocks = NavigationId.getInstance("YardBlocks");

    public static final NavigationId SwapHistory = NavigationId.getInstance("SwapHistory");
    public static final NavigationId ExpertDeckingStrategies = NavigationId.getInstance("ExpertDeckingStrategies");
	public static final NavigationId DECKING_SERVICE_DISTANCE = NavigationId.getInstance("DECKING_SERVICE_DISTANCE");
}
