/* Stand-in for the platform's com.talbero.argo.business.atoms.WaMovePurposeEnum, which is not in this tree. */
package com.talbero.argo.business.atoms;

public class WaMovePurposeEnum {
}
