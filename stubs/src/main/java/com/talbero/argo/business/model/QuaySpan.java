/* Stand-in for the platform's com.talbero.argo.business.model.QuaySpan, which is not in this tree. */
package com.talbero.argo.business.model;

/** A stretch of quay between two one-dimensional offsets (cm); the ends are kept in order. */
public class QuaySpan {
    private double _minOffset;
    private double _maxOffset;

    public QuaySpan(double inOffset1, double inOffset2) {
        _minOffset = Math.min(inOffset1, inOffset2);
        _maxOffset = Math.max(inOffset1, inOffset2);
    }

    public double getMinOffset() {
        return _minOffset;
    }

    public void setMinOffset(double inMinOffset) {
        _minOffset = inMinOffset;
    }

    public double getMaxOffset() {
        return _maxOffset;
    }

    public void setMaxOffset(double inMaxOffset) {
        _maxOffset = inMaxOffset;
    }
}
