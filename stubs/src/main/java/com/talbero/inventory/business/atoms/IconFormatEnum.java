/* Stand-in for the platform's com.talbero.inventory.business.atoms.IconFormatEnum, which is not in this tree. */
package com.talbero.inventory.business.atoms;

public class IconFormatEnum {
}
