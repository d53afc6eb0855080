/* Stand-in for the platform's com.talbero.argo.business.model.Complex, which is not in this tree. */
package com.talbero.argo.business.model;

public class Complex {
}
