/* Stand-in for the platform's com.talbero.inventory.util.position.Positionable, which is not in this tree. */
package com.talbero.inventory.util.position;

public class Positionable {
}
