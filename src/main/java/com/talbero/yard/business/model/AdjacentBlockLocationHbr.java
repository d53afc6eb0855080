package com.talbero.yard.business.model;

import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/**
 * HibernatingEntity class for <code>AdjacentBlockLocation</code>.
 *
 */

public abstract class AdjacentBlockLocationHbr extends HibernatingEntity implements Serializable {

    // Constructor

    public AdjacentBlockLocationHbr() {
        // empty
    }

    public Serializable getPrimaryKey() {
        return getAjlGkey();
    }

    /**
     * Equality is by gkey only; two distinct unsaved instances (null gkey) are never equal, even
     * with the same blocks.
     */
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }

        Object id = getAjlGkey();

        // A null gkey means the entity is not saved yet, so only the identity check above can make
        // it equal.
        if (id == null) {
            return false;
        }

        // Uses instanceof rather than a class comparison so that proxies and subclasses with the
        // same gkey compare equal.
        if (!(that instanceof AdjacentBlockLocationHbr)) {
            return false;
        }

        AdjacentBlockLocationHbr cast = (AdjacentBlockLocationHbr) that;

        return id.equals(cast.getAjlGkey());
    }

     /**
      * Matches equals: an unsaved instance uses its identity hash, so its hash changes once a gkey
      * is assigned. Do not keep unsaved instances in hashed collections across a save.
      */
     public int hashCode() {
        Object id = getAjlGkey();
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }

    private Long ajlGkey;

    private Integer ajlBlockSequence;

    private Double ajlRelativeXCm;

    private Double ajlRelativeYCm;

    private Double ajlRelativeAngleDeg;

    private LifeCycleStateEnum ajlLifeCycleState;

    private AbstractYardBlock ajlBlock;

    private AbstractYardBlock ajlAdjacentBlock;

    /**
     * Returns the ajlGkey attribute value
     *
     */
    public Long getAjlGkey() {
        return ajlGkey;
    }

    /**
     * Sets ajlGkey attribute value
     *
     */
    protected void setAjlGkey(Long ajlGkey) {
        this.ajlGkey = ajlGkey;
    }

    /**
     * Returns the ajlBlockSequence attribute value
     *
     */
    public Integer getAjlBlockSequence() {
        return this.ajlBlockSequence;
    }

    /**
     * Sets ajlBlockSequence attribute value
     *
     */
    protected void setAjlBlockSequence(Integer ajlBlockSequence) {
        this.ajlBlockSequence = ajlBlockSequence;
    }

    /**
     * Returns the ajlRelativeXCm attribute value
     *
     */
    public Double getAjlRelativeXCm() {
        return this.ajlRelativeXCm;
    }

    /**
     * Sets ajlRelativeXCm attribute value
     *
     */
    protected void setAjlRelativeXCm(Double ajlRelativeXCm) {
        this.ajlRelativeXCm = ajlRelativeXCm;
    }

    /**
     * Returns the ajlRelativeYCm attribute value
     *
     */
    public Double getAjlRelativeYCm() {
        return this.ajlRelativeYCm;
    }

    /**
     * Sets ajlRelativeYCm attribute value
     *
     */
    protected void setAjlRelativeYCm(Double ajlRelativeYCm) {
        this.ajlRelativeYCm = ajlRelativeYCm;
    }

    /**
     * Returns the ajlRelativeAngleDeg attribute value
     *
     */
    public Double getAjlRelativeAngleDeg() {
        return this.ajlRelativeAngleDeg;
    }

    /**
     * Sets ajlRelativeAngleDeg attribute value
     *
     */
    protected void setAjlRelativeAngleDeg(Double ajlRelativeAngleDeg) {
        this.ajlRelativeAngleDeg = ajlRelativeAngleDeg;
    }

    /**
     * Returns the ajlLifeCycleState attribute value
     *
     */
    public LifeCycleStateEnum getAjlLifeCycleState() {
        return this.ajlLifeCycleState;
    }

    /**
     * Sets ajlLifeCycleState attribute value
     *
     */
    public void setAjlLifeCycleState(LifeCycleStateEnum ajlLifeCycleState) {
        this.ajlLifeCycleState = ajlLifeCycleState;
    }

    /**
     * Returns the ajlBlock attribute value
     *
     */
    public AbstractYardBlock getAjlBlock() {
        return this.ajlBlock;
    }

    /**
     * Sets ajlBlock attribute value
     *
     */
    protected void setAjlBlock(AbstractYardBlock ajlBlock) {
        this.ajlBlock = ajlBlock;
    }

    /**
     * Returns the ajlAdjacentBlock attribute value
     *
     */
    public AbstractYardBlock getAjlAdjacentBlock() {
        return this.ajlAdjacentBlock;
    }

    /**
     * Sets ajlAdjacentBlock attribute value
     *
     */
    protected void setAjlAdjacentBlock(AbstractYardBlock ajlAdjacentBlock) {
        this.ajlAdjacentBlock = ajlAdjacentBlock;
    }
}
