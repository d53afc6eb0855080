/* Stand-in for the platform's com.talbero.spatial.business.api.IBinModel, which is not in this tree. */
package com.talbero.spatial.business.api;

/** The root bin of a spatial model (e.g. a yard model). */
public interface IBinModel {
}
