/* Stand-in for the platform's com.talbero.argo.portal.IArgoYardBizFacade, which is not in this tree. */
package com.talbero.argo.portal;

/** The slot checks the yard module provides to argo. */
public interface IArgoYardBizFacade {
}
