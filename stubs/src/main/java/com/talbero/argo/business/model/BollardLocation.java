/* Stand-in for the platform's com.talbero.argo.business.model.BollardLocation, which is not in this tree. */
package com.talbero.argo.business.model;

import java.io.Serializable;

/** A place on the quay given as a bollard of a yard model and an offset (cm) from it. */
public class BollardLocation implements Serializable {
    private final Serializable _yardModelGkey;
    private final String _name;
    private final double _offsetCm;

    public BollardLocation(Serializable inYardModelGkey, String inName, double inOffsetCm) {
        _yardModelGkey = inYardModelGkey;
        _name = inName;
        _offsetCm = inOffsetCm;
    }

    public Serializable getYardModelGkey() {
        return _yardModelGkey;
    }

    public String getName() {
        return _name;
    }

    public double getOffsetCm() {
        return _offsetCm;
    }
}
