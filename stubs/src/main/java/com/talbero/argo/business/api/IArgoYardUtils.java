/* Stand-in for the platform's com.talbero.argo.business.api.IArgoYardUtils, which is not in this tree. */
package com.talbero.argo.business.api;

public interface IArgoYardUtils {
}
