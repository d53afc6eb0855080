/*
 * Holds the persisted columns of an XY origin shift and bases its identity on the gkey. When the
 * gkey is set, equals and hashCode use it. Before then they fall back to object identity, so an
 * unsaved instance equals only itself. Every setter except the lifecycle state is protected, so
 * outside code changes the other fields only through subclasses.
 */
package com.talbero.yard.business.model;

import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.spatial.business.model.AbstractBin;

import java.io.Serializable;

public abstract class YardOriginTransformHbr extends HibernatingEntity implements Serializable {

	/**
	 * The primary key is the gkey, which preDelete in YardOriginTransform uses to find referencing
	 * crane tracks.
	 */
	@Override
	public Serializable getPrimaryKey() {
		return getXyshiftGkey();
    }
	/**
	 * Subclass instances compare equal when their gkeys match, because of the instanceof check.
	 */
	public boolean equals(Object other) {
		if (this == other)
			return true;		

		Object id = getXyshiftGkey();
			
		// Without a gkey, only the same object counts as equal; that case was already handled
		// above.
		if (id == null)
			return false;

		if (!(other instanceof YardOriginTransformHbr))
			return false;
		
		YardOriginTransformHbr that = (YardOriginTransformHbr) other;
		return id.equals(that.getXyshiftGkey());		
	}

	/**
	 * The hash changes once a gkey is assigned. An instance hashed while unsaved therefore hashes
	 * differently after it gets a key.
	 */
	public int hashCode() {
		Object id = getXyshiftGkey();
		return id == null ? System.identityHashCode(this) : id.hashCode();	
	}

    private Long xyshiftGkey;
    private String xyshiftId;
    private String xyshiftDescription;
    /**
     * X and Y together set the translation in getXYShiftAffineTransformation. If either is null,
     * no transforms are produced.
     */
    private Double xyshiftXCoord;
    private Double xyshiftYCoord;
    private Double xyshiftSpatialXCoord;
    private Double xyshiftSpatialYCoord;

    // Rotation angle between origin axes and grid rows/columns
    private Double xyshiftRotationAngleDeg;

    private LifeCycleStateEnum xyshiftLifeCycleState;


    /**
     * Typed as AbstractBin, although the finders query it by a YardBinModel's gkey.
     */
    private AbstractBin xyshiftBinModel;

    public Long getXyshiftGkey() {
        return xyshiftGkey;
    }

    protected void setXyshiftGkey(Long xyshiftGkey) {
        this.xyshiftGkey = xyshiftGkey;
    }

    public String getXyshiftId() {
        return xyshiftId;
    }

    protected void setXyshiftId(String xyshiftId) {
        this.xyshiftId = xyshiftId;
    }

    public String getXyshiftDescription() {
        return xyshiftDescription;
    }

    protected void setXyshiftDescription(String xyshiftDescription) {
        this.xyshiftDescription = xyshiftDescription;
    }

    public Double getXyshiftXCoord() {
        return xyshiftXCoord;
    }

    protected void setXyshiftXCoord(Double xyshiftXCoord) {
        this.xyshiftXCoord = xyshiftXCoord;
    }

    public Double getXyshiftYCoord() {
        return xyshiftYCoord;
    }

    protected void setXyshiftYCoord(Double xyshiftYCoord) {
        this.xyshiftYCoord = xyshiftYCoord;
    }

    public Double getXyshiftSpatialXCoord() {
        return xyshiftSpatialXCoord;
    }

    protected void setXyshiftSpatialXCoord(Double xyshiftSpatialXCoord) {
        this.xyshiftSpatialXCoord = xyshiftSpatialXCoord;
    }

    public Double getXyshiftSpatialYCoord() {
        return xyshiftSpatialYCoord;
    }

    protected void setXyshiftSpatialYCoord(Double xyshiftSpatialYCoord) {
        this.xyshiftSpatialYCoord = xyshiftSpatialYCoord;
    }

    public Double getXyshiftRotationAngleDeg() {
        return xyshiftRotationAngleDeg;
    }

    protected void setXyshiftRotationAngleDeg(Double xyshiftRotationAngleDeg) {
        this.xyshiftRotationAngleDeg = xyshiftRotationAngleDeg;
    }

    public LifeCycleStateEnum getXyshiftLifeCycleState() {
        return xyshiftLifeCycleState;
    }

    public void setXyshiftLifeCycleState(LifeCycleStateEnum xyshiftLifeCycleState) {
        this.xyshiftLifeCycleState = xyshiftLifeCycleState;
    }

    public AbstractBin getXyshiftBinModel() {
        return xyshiftBinModel;
    }

    protected void setXyshiftBinModel(AbstractBin xyshiftBinModel) {
        this.xyshiftBinModel = xyshiftBinModel;
    }
}
