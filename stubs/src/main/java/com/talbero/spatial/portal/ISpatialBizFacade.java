/* Stand-in for the platform's com.talbero.spatial.portal.ISpatialBizFacade, which is not in this tree. */
package com.talbero.spatial.portal;

public interface ISpatialBizFacade {
}
