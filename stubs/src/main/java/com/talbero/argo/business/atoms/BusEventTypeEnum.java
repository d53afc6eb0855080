/* Stand-in for the platform's com.talbero.argo.business.atoms.BusEventTypeEnum, which is not in this tree. */
package com.talbero.argo.business.atoms;

public class BusEventTypeEnum {
}
