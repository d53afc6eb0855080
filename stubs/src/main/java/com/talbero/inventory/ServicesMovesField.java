/* Stand-in for the platform's com.talbero.inventory.ServicesMovesField, which is not in this tree. */
package com.talbero.inventory;

public class ServicesMovesField {
}
