/* Stand-in for the platform's com.talbero.security.portal.SecurityBeanUtils, which is not in this tree. */
package com.talbero.security.portal;

public class SecurityBeanUtils {
}
