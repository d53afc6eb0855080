/* Stand-in for the platform's com.talbero.argo.business.model.N4EntityScoper, which is not in this tree. */
package com.talbero.argo.business.model;

public class N4EntityScoper {
}
