/* Stand-in for the platform's com.talbero.security.license.feature.FeatureIdFactory, which is not in this tree. */
package com.talbero.security.license.feature;

public class FeatureIdFactory {
}
