/*
 * Configuration lookups for yard decking: penalties by name as a long, settings-file booleans with
 * a caller default, config strings by key, a row rehandle range and several policy flags.
 */
package com.talbero.yard.business.decking;

import com.talbero.argo.business.atoms.LocTypeEnum;

import java.util.Map;

public interface IYardDeckerConfigurationProvider {

	@Deprecated
	public Map<String, String> prepareDeckingParamMap(LocTypeEnum inLocType, String inParamSetName);

	public long getPenalty(String penalty);

	boolean getSparcsConfigurationValueFromSettingsFile(String inSettingPropertyName, boolean inDefault);

	String getDeckingConfigValue(String inSettingsKey);

	long getRowRehandleRange();

	boolean isRehandleHazardsOutOfAllocationAllowed();
	
	boolean isAllocationGroupDetectedByN4();

	boolean isDefaultStrategySetEnforced();	
}
