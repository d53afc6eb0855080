/* Stand-in for the platform's com.talbero.inventory.business.atoms.WiSuspendStateEnum, which is not in this tree. */
package com.talbero.inventory.business.atoms;

public class WiSuspendStateEnum {
}
