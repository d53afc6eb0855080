/* Stand-in for the platform's com.talbero.security.license.feature.IFeatureId, which is not in this tree. */
package com.talbero.security.license.feature;

/**
 * The id of a licensable feature.
 */
public interface IFeatureId {

    String getFeatureId();
}
