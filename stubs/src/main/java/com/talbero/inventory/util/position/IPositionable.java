/* Stand-in for the platform's com.talbero.inventory.util.position.IPositionable, which is not in this tree. */
package com.talbero.inventory.util.position;

public interface IPositionable {
}
