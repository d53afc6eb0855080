package com.talbero.yard.business.model;

import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.yard.business.atoms.BerthRangeTypeEnum;

import java.io.Serializable;

/**
 * Persistent base for a named berth range; start and end are in centimeters along the berth
 * model's one-dimensional axis.
 */
public abstract class BerthUserRangeHbr extends HibernatingEntity implements Serializable {
    // The globally-unique id that represents this marker range.
    private java.lang.Long ubrGkey;

    // The unique, site-assigned, alternate name of this range.
    private java.lang.String ubrName;

    // What type of range is this user range considered to be? In the berthing algorithm, we treat TERMINAL ranges as domains that a vessel cannot cross
    // without making its agent very angry; DIVISION ranges are domains that a vessel cannot cross unless it is being shifted or repositioned; USER ranges
    // are basically collections of vessels that are "shifted together".
    private BerthRangeTypeEnum ubrBerthRangeType;

    // The unique code that represents this berth user range. Most of the time this will be the same as the ubr_name field but is defensively pulled out to
    // avoid ambiguities in range maintenance UI logic, especially when considering the "rename" process.
    private java.lang.String ubrCode;

    // The sequence in which these ranges are to be used as we perform search operations for functions like circled-region verification.
    private java.lang.Integer ubr1DSequence;

    // The start point of this named range.
    private java.lang.Double ubr1DStartLocCm;

    // The end point of this named range.
    private java.lang.Double ubr1DEndLocCm;

    // The berth model that controls this berth record.
    private BerthModel ubrOwningBerthModel;

    @Override
    public Serializable getPrimaryKey() {
        return getUbrGkey();
    }


    /**
     * Equal only when both hold the same non-null gkey; any subclass counts as a match, and an
     * unsaved range equals only itself.
     */
    @Override
    public boolean equals(Object inObj) {
        if (this == inObj) {
            return true;
        }
        Object thisId = this.getUbrGkey();
        if (thisId == null) {
            return false;
        }
        if (!(inObj instanceof BerthUserRangeHbr)) {
            return false;
        }
        BerthUserRangeHbr that = (BerthUserRangeHbr)inObj;
        Object thatId = that.getUbrGkey();
        return thisId.equals(thatId);
    }

    /**
     * Uses the identity hash while the gkey is null, so the hash changes when the range is first
     * saved.
     */
    @Override
    public int hashCode() {
        Object thisId = this.getUbrGkey();
        return (thisId == null ? System.identityHashCode(this): thisId.hashCode());
    }


    public java.lang.Long getUbrGkey() {
        return ubrGkey;
    }

    protected void setUbrGkey(java.lang.Long inUbrGkey) {
        ubrGkey = inUbrGkey;
    }


    public java.lang.String getUbrName() {
        return ubrName;
    }

    protected void setUbrName(java.lang.String inUbrName) {
        ubrName = inUbrName;
    }


    public BerthRangeTypeEnum getUbrBerthRangeType() {
        return ubrBerthRangeType;
    }

    protected void setUbrBerthRangeType(BerthRangeTypeEnum inUbrBerthRangeType) {
        ubrBerthRangeType = inUbrBerthRangeType;
    }


    public java.lang.String getUbrCode() {
        return ubrCode;
    }

    protected void setUbrCode(java.lang.String inUbrCode) {
        ubrCode = inUbrCode;
    }


    public java.lang.Integer getUbr1DSequence() {
        return ubr1DSequence;
    }

    protected void setUbr1DSequence(java.lang.Integer inUbr1DSequence) {
        ubr1DSequence = inUbr1DSequence;
    }


    public java.lang.Double getUbr1DStartLocCm() {
        return ubr1DStartLocCm;
    }

    protected void setUbr1DStartLocCm(java.lang.Double inUbr1DStartLocCm) {
        ubr1DStartLocCm = inUbr1DStartLocCm;
    }


    public java.lang.Double getUbr1DEndLocCm() {
        return ubr1DEndLocCm;
    }

    protected void setUbr1DEndLocCm(java.lang.Double inUbr1DEndLocCm) {
        ubr1DEndLocCm = inUbr1DEndLocCm;
    }


    public BerthModel getUbrOwningBerthModel() {
        return ubrOwningBerthModel;
    }

    protected void setUbrOwningBerthModel(BerthModel inUbrOwningBerthModel) {
        ubrOwningBerthModel = inUbrOwningBerthModel;
    }
}
