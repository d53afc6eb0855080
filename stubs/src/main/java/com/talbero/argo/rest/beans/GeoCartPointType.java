/* Stand-in for the platform's com.talbero.argo.rest.beans.GeoCartPointType, which is not in this tree. */
package com.talbero.argo.rest.beans;

public class GeoCartPointType {
}
