/* Stand-in for the platform's com.talbero.argo.business.atoms.CheLiftOperationalStatusEnum, which is not in this tree. */
package com.talbero.argo.business.atoms;

public class CheLiftOperationalStatusEnum {
}
