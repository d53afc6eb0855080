/* Stand-in for the platform's com.talbero.argo.business.util.CompassDirectionUtils, which is not in this tree. */
package com.talbero.argo.business.util;

public class CompassDirectionUtils {
}
