/*
 * Holds a stack block's stored settings on top of AbstractYardBlock: layout flags for inverting,
 * rotating and compressing, sizes in pixels, grid placement, vehicle geometry, default row and
 * column sizes in centimetres, and a lane kept both as a name and as a BinGroup. Every field has a
 * public getter and a protected setter, so any code can read the values but only subclasses and
 * classes in this package can change them. No method validates, converts or derives anything, so
 * each getter returns what its setter last stored, or null if that setter never ran.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.business.atoms.CompassDirectionEnum;
import com.talbero.spatial.business.model.BinGroup;
import com.vividsolutions.jts.geom.Geometry;

import java.io.Serializable;

/**
 * Declared abstract, so it is only ever used through a subclass. The boxed field types let null
 * mean never set, so a getter's result must be checked before unboxing: with the flag unset, if
 * (getStkblkInvertX()) throws NullPointerException.
 */
public abstract class StackBlockHbr extends AbstractYardBlock implements Serializable  {
	private Boolean								stkblkInvertX;
	private Boolean								stkblkInvertY;
	private Boolean								stkblkRotate90;
	/**
	 * The angle is kept as given, with no normalising. Nothing here links it to
	 * stkblkGeometryRotationPoint, so either one can be set without the other.
	 */
	private Double								stkblkGeometryRotation;
	private Geometry							stkblkGeometryRotationPoint;
	private Boolean								stkblkInvertScanX;
	private Boolean								stkblkInvertScanY;
	private Boolean								stkblkCompressScan;
	/**
	 * The pixel sizes have no range checks, so zero or negative values are stored as they are.
	 */
	private Long								stkblkPixelsStackLength;
	private Long								stkblkPixelsStackWidth;
	private Long								stkblkPixelsBetween;
	private CompassDirectionEnum				stkblkDirection;
	private Double								stkblkGridRotation;
	private Boolean								stkblkGridExtendsEast;
	private Boolean								stkblkGridExtendsNorth;
	private Geometry							stkblkGridAnchor;
	private Geometry							stkblkVehicleProximityBounds;
	private Geometry							stkblkVehicleTravelAxis;
	/**
	 * The centimetre values are plain Doubles with no unit conversion, so a caller using another
	 * unit must convert before calling the setter.
	 */
	private Double								stkblkMaxHeightCm;
	private Boolean								stkblkSortLogical;
	private Boolean								stkblk40sExtendAscending;
	private Double								stkblkDefaultRowSpacingCm;
	private Double								stkblkDefaultColSpacingCm;
	private Double								stkblkDefaultRowWidthCm;
	private Double								stkblkDefaultColWidthCm;
    /**
     * The lane name and the lane BinGroup are separate fields with separate setters. Setting one
     * leaves the other unchanged, so keeping them in step is up to the caller.
     */
    private String                              stkblkRtgLaneName;
    private BinGroup                            stkblkRtgLane;


	public Boolean getStkblkInvertX() {
		return stkblkInvertX;
	}

	/**
	 * This setter is protected rather than public, as is every setter below, so the value can
	 * change only from a subclass or this package.
	 */
	protected void setStkblkInvertX(Boolean stkblkInvertX) {
		this.stkblkInvertX = stkblkInvertX;
	}

	public Boolean getStkblkInvertY() {
		return stkblkInvertY;
	}

	protected void setStkblkInvertY(Boolean stkblkInvertY) {
		this.stkblkInvertY = stkblkInvertY;
	}

	public Boolean getStkblkRotate90() {
		return stkblkRotate90;
	}

	protected void setStkblkRotate90(Boolean stkblkRotate90) {
		this.stkblkRotate90 = stkblkRotate90;
	}

	public Double getStkblkGeometryRotation() {
		return stkblkGeometryRotation;
	}

	protected void setStkblkGeometryRotation(Double stkblkGeometryRotation) {
		this.stkblkGeometryRotation = stkblkGeometryRotation;
	}

	/**
	 * Each Geometry getter returns the stored reference, not a copy. Changing the returned JTS
	 * Geometry in place therefore changes this block's value without going through the setter.
	 */
	public Geometry getStkblkGeometryRotationPoint() {
		return stkblkGeometryRotationPoint;
	}

	protected void setStkblkGeometryRotationPoint(Geometry stkblkGeometryRotationPoint) {
		this.stkblkGeometryRotationPoint = stkblkGeometryRotationPoint;
	}

	public Boolean getStkblkInvertScanX() {
		return stkblkInvertScanX;
	}

	protected void setStkblkInvertScanX(Boolean stkblkInvertScanX) {
		this.stkblkInvertScanX = stkblkInvertScanX;
	}

	public Boolean getStkblkInvertScanY() {
		return stkblkInvertScanY;
	}

	protected void setStkblkInvertScanY(Boolean stkblkInvertScanY) {
		this.stkblkInvertScanY = stkblkInvertScanY;
	}

	public Boolean getStkblkCompressScan() {
		return stkblkCompressScan;
	}

	protected void setStkblkCompressScan(Boolean stkblkCompressScan) {
		this.stkblkCompressScan = stkblkCompressScan;
	}

	public Long getStkblkPixelsStackLength() {
		return stkblkPixelsStackLength;
	}

	protected void setStkblkPixelsStackLength(Long stkblkPixelsStackLength) {
		this.stkblkPixelsStackLength = stkblkPixelsStackLength;
	}

	public Long getStkblkPixelsStackWidth() {
		return stkblkPixelsStackWidth;
	}

	protected void setStkblkPixelsStackWidth(Long stkblkPixelsStackWidth) {
		this.stkblkPixelsStackWidth = stkblkPixelsStackWidth;
	}

	public Long getStkblkPixelsBetween() {
		return stkblkPixelsBetween;
	}

	protected void setStkblkPixelsBetween(Long stkblkPixelsBetween) {
		this.stkblkPixelsBetween = stkblkPixelsBetween;
	}

	public CompassDirectionEnum getStkblkDirection() {
		return stkblkDirection;
	}

	protected void setStkblkDirection(CompassDirectionEnum stkblkDirection) {
		this.stkblkDirection = stkblkDirection;
	}

	public Double getStkblkGridRotation() {
		return stkblkGridRotation;
	}

	protected void setStkblkGridRotation(Double stkblkGridRotation) {
		this.stkblkGridRotation = stkblkGridRotation;
	}

	public Boolean getStkblkGridExtendsEast() {
		return stkblkGridExtendsEast;
	}

	protected void setStkblkGridExtendsEast(Boolean stkblkGridExtendsEast) {
		this.stkblkGridExtendsEast = stkblkGridExtendsEast;
	}

	public Boolean getStkblkGridExtendsNorth() {
		return stkblkGridExtendsNorth;
	}

	protected void setStkblkGridExtendsNorth(Boolean stkblkGridExtendsNorth) {
		this.stkblkGridExtendsNorth = stkblkGridExtendsNorth;
	}

	public Geometry getStkblkGridAnchor() {
		return stkblkGridAnchor;
	}

	protected void setStkblkGridAnchor(Geometry stkblkGridAnchor) {
		this.stkblkGridAnchor = stkblkGridAnchor;
	}

	public Geometry getStkblkVehicleProximityBounds() {
		return stkblkVehicleProximityBounds;
	}

	protected void setStkblkVehicleProximityBounds(Geometry stkblkVehicleProximityBounds) {
		this.stkblkVehicleProximityBounds = stkblkVehicleProximityBounds;
	}

	public Geometry getStkblkVehicleTravelAxis() {
		return stkblkVehicleTravelAxis;
	}

	protected void setStkblkVehicleTravelAxis(Geometry stkblkVehicleTravelAxis) {
		this.stkblkVehicleTravelAxis = stkblkVehicleTravelAxis;
	}

	public Double getStkblkMaxHeightCm() {
		return stkblkMaxHeightCm;
	}

	protected void setStkblkMaxHeightCm(Double stkblkMaxHeightCm) {
		this.stkblkMaxHeightCm = stkblkMaxHeightCm;
	}

	public Boolean getStkblkSortLogical() {
		return stkblkSortLogical;
	}

	protected void setStkblkSortLogical(Boolean stkblkSortLogical) {
		this.stkblkSortLogical = stkblkSortLogical;
	}

	public Boolean getStkblk40sExtendAscending() {
		return stkblk40sExtendAscending;
	}

	protected void setStkblk40sExtendAscending(Boolean stkblk40sExtendAscending) {
		this.stkblk40sExtendAscending = stkblk40sExtendAscending;
	}

	public Double getStkblkDefaultRowSpacingCm() {
		return stkblkDefaultRowSpacingCm;
	}

	protected void setStkblkDefaultRowSpacingCm(Double stkblkDefaultRowSpacingCm) {
		this.stkblkDefaultRowSpacingCm = stkblkDefaultRowSpacingCm;
	}

	public Double getStkblkDefaultColSpacingCm() {
		return stkblkDefaultColSpacingCm;
	}

	protected void setStkblkDefaultColSpacingCm(Double stkblkDefaultColSpacingCm) {
		this.stkblkDefaultColSpacingCm = stkblkDefaultColSpacingCm;
	}

	public Double getStkblkDefaultRowWidthCm() {
		return stkblkDefaultRowWidthCm;
	}

	protected void setStkblkDefaultRowWidthCm(Double stkblkDefaultRowWidthCm) {
		this.stkblkDefaultRowWidthCm = stkblkDefaultRowWidthCm;
	}

	public Double getStkblkDefaultColWidthCm() {
		return stkblkDefaultColWidthCm;
	}

	protected void setStkblkDefaultColWidthCm(Double stkblkDefaultColWidthCm) {
		this.stkblkDefaultColWidthCm = stkblkDefaultColWidthCm;
	}

	public String getStkblkRtgLaneName() {
		return stkblkRtgLaneName;
	}

	/**
	 * The parameter is only stored. No BinGroup is looked up by this name, and stkblkRtgLane is
	 * not touched.
	 */
	protected void setStkblkRtgLaneName(String inStackBlockRtgLaneName) {
		this.stkblkRtgLaneName = inStackBlockRtgLaneName;
	}

	public BinGroup getStkblkRtgLane() {
		return stkblkRtgLane;
	}

	/**
	 * Replacing or clearing the BinGroup here leaves stkblkRtgLaneName holding whatever name it
	 * had before.
	 */
	protected void setStkblkRtgLane(BinGroup inStackBlockRtgLane) {
		this.stkblkRtgLane = inStackBlockRtgLane;
	}

}
