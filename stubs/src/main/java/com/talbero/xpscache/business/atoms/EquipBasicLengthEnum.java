/* Stand-in for the platform's com.talbero.xpscache.business.atoms.EquipBasicLengthEnum, which is not in this tree. */
package com.talbero.xpscache.business.atoms;

public class EquipBasicLengthEnum {
}
