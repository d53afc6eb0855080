/* Stand-in for the platform's com.talbero.argo.business.reference.Group, which is not in this tree. */
package com.talbero.argo.business.reference;

public class Group {
}
