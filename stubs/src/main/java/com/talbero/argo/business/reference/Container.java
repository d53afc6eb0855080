/* Stand-in for the platform's com.talbero.argo.business.reference.Container, which is not in this tree. */
package com.talbero.argo.business.reference;

public class Container {
}
