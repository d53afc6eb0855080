/* Stand-in for the platform's com.talbero.inventory.business.api.IShellOrder, which is not in this tree. */
package com.talbero.inventory.business.api;

public interface IShellOrder {
}
