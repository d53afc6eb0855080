package com.talbero.yard.business.model;

import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.spatial.business.model.AbstractBin;

import java.io.Serializable;

/**
 * Yard map reference points linked to respective YardModel. The 2 reference points
 * will have respective X/Y coordinates and corresponding long/lat points that store
 * the GPS location.
 */
public abstract class YardMapReferencePointHbr extends HibernatingEntity implements Serializable {
	/**
	 * Returns the <code>Serializable</code> primary key value for this. Generally these are a hopefully clean wrapping
	 * of the raw Long primary key value associated with every Bin
	 *
	 * @return the <code>Serializable</code> primary key value for this.
	 */
	@Override
	public Serializable getPrimaryKey() {
		// The primary key is the gkey, which stays null until the entity is persisted.
		return getYmrpGkey();
	}

	@Override
	public boolean equals(Object inOther) {
		// An unsaved entity (null gkey) equals only itself; saved entities are equal when their
		// gkeys match.
		if (this == inOther) {
			return true;
		}
		Object id = this.getYmrpGkey();
		if (id == null) {
			return false;
		}
		// The instanceof test accepts any subclass, so it compares across the whole class family.
		if (!(inOther instanceof YardMapReferencePointHbr)) {
			return false;
		}
		YardMapReferencePointHbr that = (YardMapReferencePointHbr) inOther;
		return id.equals(that.getYmrpGkey());
	}

	@Override
	public int hashCode() {
		Object id = this.getYmrpGkey();
		// Before a gkey is assigned the identity hash is used, so the hash changes once the entity
		// is saved; avoid keeping unsaved entities in hash collections across a save.
		return id == null ? System.identityHashCode(this) : id.hashCode();
	}

	private Long ymrpGkey;
	private Double ymrpMapXCoord;
	private Double ymrpMapYCoord;
	private Double ymrpSpatialXCoord;
	private Double ymrpSpatialYCoord;
	private LifeCycleStateEnum ymrpLifeCycleState;
	private AbstractBin ymrpBinModel;

	public Long getYmrpGkey() {
		return ymrpGkey;
	}

	protected void setYmrpGkey(Long ymrpGkey) {
		this.ymrpGkey = ymrpGkey;
	}

	public Double getYmrpMapXCoord() {
		return ymrpMapXCoord;
	}

	protected void setYmrpMapXCoord(Double ymrpMapXCoord) {
		this.ymrpMapXCoord = ymrpMapXCoord;
	}

	public Double getYmrpMapYCoord() {
		return ymrpMapYCoord;
	}

	protected void setYmrpMapYCoord(Double ymrpMapYCoord) {
		this.ymrpMapYCoord = ymrpMapYCoord;
	}

	public Double getYmrpSpatialXCoord() {
		return ymrpSpatialXCoord;
	}

	protected void setYmrpSpatialXCoord(Double ymrpSpatialXCoord) {
		this.ymrpSpatialXCoord = ymrpSpatialXCoord;
	}

	public Double getYmrpSpatialYCoord() {
		return ymrpSpatialYCoord;
	}

	protected void setYmrpSpatialYCoord(Double ymrpSpatialYCoord) {
		this.ymrpSpatialYCoord = ymrpSpatialYCoord;
	}

	public LifeCycleStateEnum getYmrpLifeCycleState() {
		return ymrpLifeCycleState;
	}

	public void setYmrpLifeCycleState(LifeCycleStateEnum ymrpLifeCycleState) {
		this.ymrpLifeCycleState = ymrpLifeCycleState;
	}

	public AbstractBin getYmrpBinModel() {
		return ymrpBinModel;
	}

	protected void setYmrpBinModel(AbstractBin ymrpBinModel) {
		this.ymrpBinModel = ymrpBinModel;
	}

}
