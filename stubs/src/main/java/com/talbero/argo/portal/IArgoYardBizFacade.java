/* Stand-in for the platform's com.talbero.argo.portal.IArgoYardBizFacade, which is not in this tree. */
package com.talbero.argo.portal;

public interface IArgoYardBizFacade {
}
