/* Stand-in for the platform's com.talbero.spatial.business.model.BinPolygon, which is not in this tree. */
package com.talbero.spatial.business.model;

import com.vividsolutions.jts.geom.Geometry;

import java.io.Serializable;

/** Gkey, name and polygon of a bin, kept apart from the bin (e.g. in a spatial index). */
public class BinPolygon implements Serializable {

    private final Serializable _abnGkey;
    private final String _abnName;
    private final Geometry _abnPolygon;

    public BinPolygon(Serializable inAbnGkey, String inAbnName, Geometry inAbnPolygon) {
        _abnGkey = inAbnGkey;
        _abnName = inAbnName;
        _abnPolygon = inAbnPolygon;
    }

    public Serializable getAbnGkey() {
        return _abnGkey;
    }

    public String getAbnName() {
        return _abnName;
    }

    public Geometry getAbnPolygon() {
        return _abnPolygon;
    }
}
