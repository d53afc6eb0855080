/* Stand-in for the platform's com.talbero.framework.configuration.BooleanConfig, which is not in this tree. */
package com.talbero.framework.configuration;

import com.talbero.framework.portal.UserContext;

/** An on/off setting. */
public class BooleanConfig extends Config<Boolean> {

    public BooleanConfig(String inModule, String inGroup, String inId, String inSequence, boolean inDefault,
                         int inScopeLevel, int inAllowedScopes, Object inValidator, String inSinceVersion,
                         Object inArg10, Object inArg11, Object inArg12) {
        super(inModule, inId, inDefault);
    }

    public boolean isOn(UserContext inUserContext) {
        return Boolean.TRUE.equals(getValue(inUserContext));
    }
}
