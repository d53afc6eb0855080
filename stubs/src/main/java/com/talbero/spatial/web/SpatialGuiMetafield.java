/* Stand-in for the platform's com.talbero.spatial.web.SpatialGuiMetafield, which is not in this tree. */
package com.talbero.spatial.web;

public class SpatialGuiMetafield {
}
