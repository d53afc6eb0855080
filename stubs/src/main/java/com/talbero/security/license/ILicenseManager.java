/* Stand-in for the platform's com.talbero.security.license.ILicenseManager, which is not in this tree. */
package com.talbero.security.license;

import java.io.Serializable;

/**
 * Tells which licensed features a facility may use.
 */
public interface ILicenseManager {

    /** Whether at least one of the features is licensed for the facility. */
    boolean isAnyFeatureLicensedForFacility(Serializable inFacilityGkey, String[] inFeatureIds);
}
