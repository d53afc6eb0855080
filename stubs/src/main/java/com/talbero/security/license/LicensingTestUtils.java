/* Stand-in for the platform's com.talbero.security.license.LicensingTestUtils, which is not in this tree. */
package com.talbero.security.license;

import com.talbero.framework.portal.UserContext;
import org.apache.log4j.Logger;

/**
 * Test helpers for licences. The stand-in platform has no licence store and its licence manager licenses nothing,
 * so installing a licence is refused (logged) and reverting has nothing to undo.
 */
public class LicensingTestUtils {

    private static final Logger LOGGER = Logger.getLogger(LicensingTestUtils.class);

    private LicensingTestUtils() {
    }

    public static void forceUpdateLicense(UserContext inUserContext, String inLicenseXml) {
        LOGGER.warn("forceUpdateLicense: licences cannot be installed on this platform; no feature becomes licensed");
    }

    public static void revertSystemToDevLicense() {
        LOGGER.info("revertSystemToDevLicense: no licence was installed, nothing to revert");
    }
}
