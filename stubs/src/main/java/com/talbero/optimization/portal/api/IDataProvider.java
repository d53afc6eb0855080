/* Stand-in for the platform's com.talbero.optimization.portal.api.IDataProvider, which is not in this tree. */
package com.talbero.optimization.portal.api;

public interface IDataProvider {
}
