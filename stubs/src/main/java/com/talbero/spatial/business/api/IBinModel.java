/* Stand-in for the platform's com.talbero.spatial.business.api.IBinModel, which is not in this tree. */
package com.talbero.spatial.business.api;

public interface IBinModel {
}
