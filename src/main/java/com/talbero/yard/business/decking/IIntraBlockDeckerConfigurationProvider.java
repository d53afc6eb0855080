/*
 * Declares the configuration lookups decking reads: parameter maps by location type and key,
 * penalties, boolean settings with defaults, and plain values.
 */
package com.talbero.yard.business.decking;

import com.talbero.argo.business.atoms.LocTypeEnum;

import java.util.Map;

public interface IIntraBlockDeckerConfigurationProvider {

  Map<String, String> prepareDeckingParamMap(LocTypeEnum inLocType, String inDeckingParamKey);

  long getPenalty(String inPenaltyKey);

  boolean getSparcsConfigurationValueFromSettingsFile(String inSettingKey, boolean inDefaultValue);

  String getDeckingConfigValue(String inConfigKey);
}
