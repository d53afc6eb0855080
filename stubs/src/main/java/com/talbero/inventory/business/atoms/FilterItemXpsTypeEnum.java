/* Stand-in for the platform's com.talbero.inventory.business.atoms.FilterItemXpsTypeEnum, which is not in this tree. */
package com.talbero.inventory.business.atoms;

public class FilterItemXpsTypeEnum {
}
