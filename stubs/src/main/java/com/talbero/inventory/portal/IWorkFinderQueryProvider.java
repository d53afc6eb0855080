/* Stand-in for the platform's com.talbero.inventory.portal.IWorkFinderQueryProvider, which is not in this tree. */
package com.talbero.inventory.portal;

public interface IWorkFinderQueryProvider {
}
