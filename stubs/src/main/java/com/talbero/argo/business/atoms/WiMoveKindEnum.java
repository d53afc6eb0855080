/* Stand-in for the platform's com.talbero.argo.business.atoms.WiMoveKindEnum, which is not in this tree. */
package com.talbero.argo.business.atoms;

public class WiMoveKindEnum {
}
