/* Stand-in for the platform's com.talbero.argo.business.xps.model.Che, which is not in this tree. */
package com.talbero.argo.business.xps.model;

public class Che {
}
