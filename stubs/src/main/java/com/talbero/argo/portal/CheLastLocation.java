/* Stand-in for the platform's com.talbero.argo.portal.CheLastLocation, which is not in this tree. */
package com.talbero.argo.portal;

public class CheLastLocation {
}
