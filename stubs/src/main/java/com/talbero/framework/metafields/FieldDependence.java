/* Stand-in for the platform's com.talbero.framework.metafields.FieldDependence, which is not in this tree. */
package com.talbero.framework.metafields;

public class FieldDependence {
}
