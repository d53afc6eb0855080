/* Stand-in for the platform's com.talbero.security.license.feature.FeatureIdFactory, which is not in this tree. */
package com.talbero.security.license.feature;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Gives the feature id of a feature name (one shared instance per name).
 */
public class FeatureIdFactory {

    private static final Map<String, IFeatureId> FEATURES = new ConcurrentHashMap<>();

    private FeatureIdFactory() {
    }

    public static IFeatureId valueOf(String inFeatureId) {
        return FEATURES.computeIfAbsent(inFeatureId, inId -> () -> inId);
    }
}
