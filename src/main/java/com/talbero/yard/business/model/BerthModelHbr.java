package com.talbero.yard.business.model;

import com.talbero.argo.business.model.Complex;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.yard.business.atoms.LinearOriginEnum;

import java.io.Serializable;
import java.util.Set;

/**
 * Persistent base for a berth model; equality and hashing follow the same gkey rules as the other
 * entities here, with unsaved instances equal only to themselves.
 */
public abstract class BerthModelHbr extends HibernatingEntity implements Serializable {
    // The BRM_GKEY is the primary key for the berth model.
    private java.lang.Long brmGkey;

    // The name of the berth model.
    private java.lang.String brmName;

    // The length of this berth (in centimeters).
    private java.lang.Double brmLengthCm;

    // The value (in centimeters) that dictates the minimum physical spacing between vessels along this berth.
    private java.lang.Double brmMinGapCm;

    // The value (in seconds) that dictates the minimum keep out zone (on the time dimension) between vessels at this berth.
    private java.lang.Long brmMinTimeSecs;

    // Which side of the Terminal is the one-dimensional origin (the zero y-coordinate) on?
    private LinearOriginEnum brmLinearOrigin;

    // The complex to which this berth model belongs.
    private Complex brmComplex;

    // This collection represents all the "named" spans of linear space available for allocation.
    private Set brmUserRangeSet;

    @Override
    public Serializable getPrimaryKey() {
        return getBrmGkey();
    }


    /**
     * A null gkey makes this return false for anything but the same instance, so two unsaved
     * models built from identical values stay distinct.
     */
    @Override
    public boolean equals(Object inObj) {
        if (this == inObj) {
            return true;
        }
        Object thisId = this.getBrmGkey();
        if (thisId == null) {
            return false;
        }
        if (!(inObj instanceof BerthModelHbr)) {
            return false;
        }
        BerthModelHbr that = (BerthModelHbr)inObj;
        Object thatId = that.getBrmGkey();
        return thisId.equals(thatId);
    }

    /**
     * Uses the identity hash until a gkey exists; the hash changes once the gkey is set, so do not
     * keep an unsaved model in a hash collection across its save.
     */
    @Override
    public int hashCode() {
        Object thisId = this.getBrmGkey();
        return (thisId == null ? System.identityHashCode(this): thisId.hashCode());
    }


    public java.lang.Long getBrmGkey() {
        return brmGkey;
    }

    protected void setBrmGkey(java.lang.Long inBrmGkey) {
        brmGkey = inBrmGkey;
    }


    public java.lang.String getBrmName() {
        return brmName;
    }

    protected void setBrmName(java.lang.String inBrmName) {
        brmName = inBrmName;
    }


    public java.lang.Double getBrmLengthCm() {
        return brmLengthCm;
    }

    protected void setBrmLengthCm(java.lang.Double inBrmLengthCm) {
        brmLengthCm = inBrmLengthCm;
    }


    public java.lang.Double getBrmMinGapCm() {
        return brmMinGapCm;
    }

    protected void setBrmMinGapCm(java.lang.Double inBrmMinGapCm) {
        brmMinGapCm = inBrmMinGapCm;
    }


    public java.lang.Long getBrmMinTimeSecs() {
        return brmMinTimeSecs;
    }

    protected void setBrmMinTimeSecs(java.lang.Long inBrmMinTimeSecs) {
        brmMinTimeSecs = inBrmMinTimeSecs;
    }


    public LinearOriginEnum getBrmLinearOrigin() {
        return brmLinearOrigin;
    }

    protected void setBrmLinearOrigin(LinearOriginEnum inBrmLinearOrigin) {
        brmLinearOrigin = inBrmLinearOrigin;
    }


    public Complex getBrmComplex() {
        return brmComplex;
    }

    protected void setBrmComplex(Complex inBrmComplex) {
        brmComplex = inBrmComplex;
    }


    /**
     * Raw set of the named linear spans; elements are not type checked here, so callers cast each
     * element themselves.
     */
    public Set getBrmUserRangeSet() {
        return brmUserRangeSet;
    }

    protected void setBrmUserRangeSet(Set inBrmUserRangeSet) {
        brmUserRangeSet = inBrmUserRangeSet;
    }
}
