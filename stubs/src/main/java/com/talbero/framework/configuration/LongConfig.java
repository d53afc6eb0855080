/* Stand-in for the platform's com.talbero.framework.configuration.LongConfig, which is not in this tree. */
package com.talbero.framework.configuration;

/** A whole-number setting with a default and a range. */
public class LongConfig extends Config<Long> {

    public LongConfig(String inModule, String inGroup, String inId, String inSequence, Long inDefault, Long inMin, Long inMax,
                      int inScopeLevel, int inAllowedScopes, Object inValidator, String inSinceVersion,
                      Object inArg12, Object inArg13, Object inArg14) {
        super(inModule, inId, inDefault);
    }
}
