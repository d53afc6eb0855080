/* Stand-in for the platform's com.talbero.spatial.business.model.Position, which is not in this tree. */
package com.talbero.spatial.business.model;

import com.vividsolutions.jts.geom.Point;

import java.io.Serializable;

/** A position in the spatial model: a bin, a tier within it and an anchor point. */
public class Position implements Serializable {

    private AbstractBin _posBin;
    private Long _posTier;
    private Point _posAnchor;

    public AbstractBin getPosBin() {
        return _posBin;
    }

    protected void setPosBin(AbstractBin inPosBin) {
        _posBin = inPosBin;
    }

    public Long getPosTier() {
        return _posTier;
    }

    protected void setPosTier(Long inPosTier) {
        _posTier = inPosTier;
    }

    public Point getPosAnchor() {
        return _posAnchor;
    }

    public void setPosAnchor(Point inPosAnchor) {
        _posAnchor = inPosAnchor;
    }
}
