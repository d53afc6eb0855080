/* Stand-in for the platform's com.talbero.spatial.portal.ISpatialBinProcessor, which is not in this tree. */
package com.talbero.spatial.portal;

public interface ISpatialBinProcessor {
}
