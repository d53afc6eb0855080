/* Stand-in for the platform's com.talbero.argo.business.xps.model.EcEvent, which is not in this tree. */
package com.talbero.argo.business.xps.model;

public class EcEvent {
}
