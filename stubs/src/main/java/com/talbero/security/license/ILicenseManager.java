/* Stand-in for the platform's com.talbero.security.license.ILicenseManager, which is not in this tree. */
package com.talbero.security.license;

public interface ILicenseManager {
}
