/*
 * Penalty values by type name, readable as a map and settable one at a time.
 */
package com.talbero.yard.business.decking;

import java.util.Map;

public interface ITZDeckerModifiedPenaltiesProvider {
	Map<String, Long> getModifiedPenaltyValues();

	void setModifiedPenaltyValue(String penaltyType, Long modifiedPenaltyValue);
}
