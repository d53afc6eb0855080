/*
 * Holds the persisted track-plan settings on top of AbstractBin: a platform count, three
 * left/right and relative-spot flags, a meter-mark offset and a link to a sub-spot name table.
 * Getters are public and setters are protected, so other classes change these values only through
 * subclass methods. The fields are boxed types and stay null until set, except the three flags,
 * which the TrackPlan constructor sets to false.
 */
package com.talbero.yard.business.model;

import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinNameTable;

import java.io.Serializable;

/**
 * Class maps to the common parts of TrackPlan Bins and the DAO object for
 * the Hibernate ORM
 *
 */
public abstract class TrackPlanHbr extends AbstractBin implements Serializable {

	private Integer tppMaxPlatformsSpot;
	//Runs from L->R or R->L
	private Boolean tppSubSpotsR2L;
	private Boolean tppSpotsShowR2L;
	private Boolean tppSpotsAreRelative;
	//How far the meter marker is offset from the actual location
	private Double tppMeterMarkOffset;

	/**
	 * May point to a table owned by another bin; TrackPlan.clearFKRefsBeforeDelete clears it only
	 * when this plan is the table's owning bin.
	 */
	private BinNameTable tppSubSpotNameTable;

	public Integer getTppMaxPlatformsSpot() {
		return tppMaxPlatformsSpot;
	}

	protected void setTppMaxPlatformsSpot(Integer tppMaxPlatformsSpot) {
		this.tppMaxPlatformsSpot = tppMaxPlatformsSpot;
	}

	public Boolean getTppSubSpotsR2L() {
		return this.tppSubSpotsR2L;
	}

	protected void setTppSubSpotsR2L(Boolean tppSubSpotsR2L) {
		this.tppSubSpotsR2L = tppSubSpotsR2L;
	}

	public Boolean getTppSpotsShowR2L() {
		return this.tppSpotsShowR2L;
	}

	protected void setTppSpotsShowR2L(Boolean tppSpotsShowR2L) {
		this.tppSpotsShowR2L = tppSpotsShowR2L;
	}

	public Boolean getTppSpotsAreRelative() {
		return tppSpotsAreRelative;
	}

	protected void setTppSpotsAreRelative(Boolean tppSpotsAreRelative) {
		this.tppSpotsAreRelative = tppSpotsAreRelative;
	}

	public Double getTppMeterMarkOffset() {
		return this.tppMeterMarkOffset;
	}

	protected void setTppMeterMarkOffset(Double tppMeterMarkOffset) {
		this.tppMeterMarkOffset = tppMeterMarkOffset;
	}

	public BinNameTable getTppSubSpotNameTable() {
		return tppSubSpotNameTable;
	}

	/**
	 * Null is accepted; TrackPlan.updateTppSubSpotNameTable passes null here to drop the reference
	 * before delete.
	 */
	protected void setTppSubSpotNameTable(final BinNameTable tppSubSpotNameTable) {
		this.tppSubSpotNameTable = tppSubSpotNameTable;
	}
}
