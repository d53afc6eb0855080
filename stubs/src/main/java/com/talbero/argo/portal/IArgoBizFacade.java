/* Stand-in for the platform's com.talbero.argo.portal.IArgoBizFacade, which is not in this tree. */
package com.talbero.argo.portal;

public interface IArgoBizFacade {
}
