/* Stand-in for the platform's com.talbero.spatial.util.EncompassingRectangle, which is not in this tree. */
package com.talbero.spatial.util;

import com.vividsolutions.jts.algorithm.MinimumDiameter;
import com.vividsolutions.jts.geom.Geometry;

/** The smallest (possibly rotated) rectangle that encloses a geometry. */
public class EncompassingRectangle {

    private EncompassingRectangle() {
    }

    public static Geometry get(Geometry inGeometry) {
        return inGeometry == null ? null : new MinimumDiameter(inGeometry).getMinimumRectangle();
    }
}
