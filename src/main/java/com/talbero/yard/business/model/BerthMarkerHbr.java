package com.talbero.yard.business.model;

import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.spatial.business.model.graph.GraphVertex;
import com.talbero.yard.business.atoms.BerthMarkerTypeEnum;
import com.vividsolutions.jts.geom.Geometry;

import java.io.Serializable;

/**
 * Persistent base for a berth marker; identity rests on the generated gkey, so two unsaved markers
 * are never equal even with the same name, type and location.
 */
public abstract class BerthMarkerHbr extends HibernatingEntity implements Serializable {
    // A globally unique id for this object.
    private java.lang.Long bhmGkey;

    // The marker name.
    private java.lang.String bhmName;

    // The type of marker.
    private BerthMarkerTypeEnum bhmType;

    // The location of the marker - specified in lat/long.
    private Geometry bhmLocation;

    // The life cycle state is used to record the current usage of this marker.
    private LifeCycleStateEnum bhmLifeCycleState;

    // The reference to the owning berth.
    private Berth bhmOwningBerth;

    // The graph ingress vertex associated with this berth marker - used when the berth is docking.
    private GraphVertex bhmIngressVertex;

    // The graph egress vertex associated with this berth marker - used when the berth is undocking.
    private GraphVertex bhmEgressVertex;


    // CLASS IMPLEMENTATION
    // -------------------------------------------------------------------------

    @Override
    public Serializable getPrimaryKey() {
        return getBhmGkey();
    }



    /**
     * Equality is by gkey only, and only once a gkey is assigned; an unsaved instance equals
     * nothing but itself, which keeps new markers distinct inside sets before they are saved.
     */
    @Override
    public boolean equals(Object inObj) {
        if (this == inObj) {
            return true;
        }
        Object thisId = this.getBhmGkey();
        if (thisId == null) {
            return false;
        }
        // The instanceof test accepts any subclass, so a subclass instance and a base instance
        // with the same gkey compare equal.
        if (!(inObj instanceof BerthMarkerHbr)) {
            return false;
        }
        BerthMarkerHbr that = (BerthMarkerHbr)inObj;
        Object thatId = that.getBhmGkey();
        return thisId.equals(thatId);
    }

    /**
     * Falls back to the identity hash while the gkey is null, matching equals; assigning the gkey
     * later changes the hash, so an unsaved marker placed in a hash set should not stay there
     * across its save.
     */
    @Override
    public int hashCode() {
        Object thisId = this.getBhmGkey();
        return (thisId == null ? System.identityHashCode(this): thisId.hashCode());
    }


    public java.lang.Long getBhmGkey() {
        return bhmGkey;
    }

    protected void setBhmGkey(java.lang.Long inBhmGkey) {
        bhmGkey = inBhmGkey;
    }


    public java.lang.String getBhmName() {
        return bhmName;
    }

    protected void setBhmName(java.lang.String inBhmName) {
        bhmName = inBhmName;
    }


    public BerthMarkerTypeEnum getBhmType() {
        return bhmType;
    }

    protected void setBhmType(BerthMarkerTypeEnum inBhmType) {
        bhmType = inBhmType;
    }


    public Geometry getBhmLocation() {
        return bhmLocation;
    }

    protected void setBhmLocation(Geometry inBhmLocation) {
        bhmLocation = inBhmLocation;
    }


    public LifeCycleStateEnum getBhmLifeCycleState() {
        return bhmLifeCycleState;
    }

    /**
     * Unlike the other setters this one is public, so callers outside the class can change the
     * life cycle state directly.
     */
    public void setBhmLifeCycleState(LifeCycleStateEnum inBhmLifeCycleState) {
        bhmLifeCycleState = inBhmLifeCycleState;
    }


    public Berth getBhmOwningBerth() {
        return bhmOwningBerth;
    }

    protected void setBhmOwningBerth(Berth inBhmOwningBerth) {
        bhmOwningBerth = inBhmOwningBerth;
    }


    public GraphVertex getBhmIngressVertex() {
        return bhmIngressVertex;
    }

    protected void setBhmIngressVertex(GraphVertex inBhmIngressVertex) {
        bhmIngressVertex = inBhmIngressVertex;
    }


    public GraphVertex getBhmEgressVertex() {
        return bhmEgressVertex;
    }

    protected void setBhmEgressVertex(GraphVertex inBhmEgressVertex) {
        bhmEgressVertex = inBhmEgressVertex;
    }
}
