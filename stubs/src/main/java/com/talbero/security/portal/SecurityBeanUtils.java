/* Stand-in for the platform's com.talbero.security.portal.SecurityBeanUtils, which is not in this tree. */
package com.talbero.security.portal;

import com.talbero.security.license.ILicenseManager;
import com.talbero.security.license.NotLicensedLicenseManager;

/**
 * Access to the security services.
 */
public class SecurityBeanUtils {

    private SecurityBeanUtils() {
    }

    /** The licence manager; it licenses no feature. */
    public static ILicenseManager getLicenseManager() {
        return NotLicensedLicenseManager.INSTANCE;
    }
}
