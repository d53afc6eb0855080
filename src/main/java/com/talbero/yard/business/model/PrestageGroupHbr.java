package com.talbero.yard.business.model;

import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/**
 * Declaration of individual attributes on a PrestageGroup entity.
 */

public abstract class PrestageGroupHbr
    extends HibernatingEntity
    implements Serializable
{

    /**
     * Primary key; stays null until the entity is saved, and equals and hashCode depend on that.
     */
    private Long psgGkey;
    /**
     * Holds the name of this Pre-Stage Group
     */
    private String psgName;
    /**
     * Set to ACTIVE by the PrestageGroup constructor; OBSOLETE marks a group as logically deleted.
     */
    private LifeCycleStateEnum psgLifeCycleState;
    /**
     * TrackPlan to which this PSG belongs.
     */

    private TrackPlan psgTrackPlan;


    public PrestageGroupHbr() {
    }


    @Override
    public Serializable getPrimaryKey() {
        return getPsgGkey();
    }


    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        Object id = getPsgGkey();
        // An unsaved entity is equal only to itself, because two objects with null keys are never
        // treated as the same row.
        if (id == null) {
            return false;
        }
        if (! (other instanceof PrestageGroupHbr)) {
            return false;
        }
        PrestageGroupHbr that = (PrestageGroupHbr) other;
        return id.equals(that.getPsgGkey());
    }


    @Override
    public int hashCode() {
        Object id = getPsgGkey();
        // Before a key is assigned, falls back to identity hashing, so the hash changes once the
        // entity is saved; an unsaved instance placed in a hash set will not be found there after
        // saving.
        return (id == null) ? System.identityHashCode(this) : id.hashCode();
    }

    /**
     * Parameter for primary key: Holds the key of this Pre-Stage Group
     */

    public Long getPsgGkey() {
        return psgGkey;
    }

    protected void setPsgGkey(Long psgGkey) {
        this.psgGkey = psgGkey;
    }

    /**
     * Holds the name of this Pre-Stage Group
     */

    public String getPsgName() {
        return psgName;
    }

    protected void setPsgName(String psgName) {
        this.psgName = psgName;
    }

    /**
     * Holds the life cycle state of this PSG
     */

    public LifeCycleStateEnum getPsgLifeCycleState() {
        return psgLifeCycleState;
    }

    public void setPsgLifeCycleState(LifeCycleStateEnum psgLifeCycleState) {
        this.psgLifeCycleState = psgLifeCycleState;
    }

    /**
     * TrackPlan to which this PSG belongs.
     */

    public TrackPlan getPsgTrackPlan() {
        return psgTrackPlan;
    }

    protected void setPsgTrackPlan(TrackPlan psgTrackPlan) {
        this.psgTrackPlan = psgTrackPlan;
    }
}
