/* Stand-in for the platform's com.talbero.inventory.MovesField, which is not in this tree. */
package com.talbero.inventory;

public class MovesField {
}
