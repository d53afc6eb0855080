/* Stand-in for the platform's com.talbero.inventory.business.atoms.TimeFrameEnum, which is not in this tree. */
package com.talbero.inventory.business.atoms;

public class TimeFrameEnum {
}
