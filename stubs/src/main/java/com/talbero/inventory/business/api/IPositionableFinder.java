/* Stand-in for the platform's com.talbero.inventory.business.api.IPositionableFinder, which is not in this tree. */
package com.talbero.inventory.business.api;

public interface IPositionableFinder {
}
