/* Stand-in for the platform's com.talbero.argo.business.atoms.LogicalEntityEnum, which is not in this tree. */
package com.talbero.argo.business.atoms;

public class LogicalEntityEnum {
}
