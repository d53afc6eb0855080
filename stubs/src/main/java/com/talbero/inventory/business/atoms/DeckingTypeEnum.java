/* Stand-in for the platform's com.talbero.inventory.business.atoms.DeckingTypeEnum, which is not in this tree. */
package com.talbero.inventory.business.atoms;

public class DeckingTypeEnum {
}
