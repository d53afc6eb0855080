/* Stand-in for the platform's licence manager (ILicenseManager implementation), which is not in this tree. */
package com.talbero.security.license;

import java.io.Serializable;

/**
 * The licence manager of this stand-in platform: no licence is installed, so no feature is licensed for any
 * facility, whatever is asked.
 */
public final class NotLicensedLicenseManager implements ILicenseManager {

    public static final NotLicensedLicenseManager INSTANCE = new NotLicensedLicenseManager();

    private NotLicensedLicenseManager() {
    }

    @Override
    public boolean isAnyFeatureLicensedForFacility(Serializable inFacilityGkey, String[] inFeatureIds) {
        return false;
    }
}
