package com.talbero.yard.business;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Parser interface to display relevant details for TP Swap History
 * To have custom implementation for your own TP, create a class which implements {@code SwapHistoryDataParser} interface.
 */
public interface SwapHistoryDataParser {
	/**
	 * Form the details needed to display
	 * @param inSwapData the swap data to format
	 * @return the formatted swap details
	 */
	String getFormattedSwapDetails(@NotNull Map<String, Object> inSwapData);
}
