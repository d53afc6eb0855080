package com.talbero.yard.business.model;

import com.talbero.argo.business.model.AbstractCntrSection;
import com.talbero.spatial.business.model.BinNameTable;

import java.io.Serializable;

/**
 * For real behavior classes, see {@code YardSection}.
 */

public abstract class YardSectionHbr extends AbstractCntrSection implements Serializable {

    /**
     * Constructed sections start this at 0.
     */
    private Long yrdsctnRoadwayColumn;

    /**
     * Constructed sections start both access-blocked flags as false.
     */
    private Boolean yrdsctnIsAccessBlockedAtFirstColumn;

    private Boolean yrdsctnIsAccessBlockedAtLastColumn;

    /**
     * Length in centimetres; a new section starts at the 20 foot value, and the update methods set
     * either the 20 foot or the 40 foot value.
     */
    private Double yrdsctnSectionLengthCm;

    /**
     * Each of the eight extend-opposes flags, one per container length, starts as false in a
     * constructed section, but an instance of another subclass may leave them null.
     */
    private Boolean yrdsctnExtendOpposesBlock20s;

    private Boolean yrdsctnExtendOpposesBlock40s;

    private Boolean yrdsctnExtendOpposesBlock45s;

    private Boolean yrdsctnExtendOpposesBlock24s;

    private Boolean yrdsctnExtendOpposesBlock48s;

    private Boolean yrdsctnExtendOpposesBlock53s;

	private Boolean yrdsctnExtendOpposesBlock30s;

	private Boolean yrdsctnExtendOpposesBlock35s;

	/**
	 * A second column name table for 40 foot use; it is searched only after the standard table
	 * misses, and it follows that table when left unset.
	 */
	private BinNameTable yrdsctnConvIdCol40;

    /**
     * Gets the value of the yrdsctnRoadwayColumn property.
     *
     * @return the yrdsctnRoadwayColumn property.
     */
    public Long getYrdsctnRoadwayColumn() {
        return this.yrdsctnRoadwayColumn;
    }

    /**
     * Sets the value of the yrdsctnRoadwayColumn property.
     *
     * @param yrdsctnRoadwayColumn the the new yrdsctnRoadwayColumn property.
     */
    protected void setYrdsctnRoadwayColumn(Long yrdsctnRoadwayColumn) {
        // Setters are protected, so outside code changes these fields through the subclass or the
        // field change API.
        this.yrdsctnRoadwayColumn = yrdsctnRoadwayColumn;
    }

    /**
     * Gets the value of the yrdsctnIsAccessBlockedAtFirstColumn property.
     *
     * @return the yrdsctnIsAccessBlockedAtFirstColumn property.
     */
    public Boolean getYrdsctnIsAccessBlockedAtFirstColumn() {
        return this.yrdsctnIsAccessBlockedAtFirstColumn;
    }

    /**
     * Sets the value of the yrdsctnIsAccessBlockedAtFirstColumn property.
     *
     * @param yrdsctnIsAccessBlockedAtFirstColumn the the new yrdsctnIsAccessBlockedAtFirstColumn property.
     */
    protected void setYrdsctnIsAccessBlockedAtFirstColumn(Boolean yrdsctnIsAccessBlockedAtFirstColumn) {
        this.yrdsctnIsAccessBlockedAtFirstColumn = yrdsctnIsAccessBlockedAtFirstColumn;
    }

    /**
     * Gets the value of the yrdsctnIsAccessBlockedAtLastColumn property.
     *
     * @return the yrdsctnIsAccessBlockedAtLastColumn property.
     */
    public Boolean getYrdsctnIsAccessBlockedAtLastColumn() {
        return this.yrdsctnIsAccessBlockedAtLastColumn;
    }

    /**
     * Sets the value of the yrdsctnIsAccessBlockedAtLastColumn property.
     *
     * @param yrdsctnIsAccessBlockedAtLastColumn the the new yrdsctnIsAccessBlockedAtLastColumn property.
     */
    protected void setYrdsctnIsAccessBlockedAtLastColumn(Boolean yrdsctnIsAccessBlockedAtLastColumn) {
        this.yrdsctnIsAccessBlockedAtLastColumn = yrdsctnIsAccessBlockedAtLastColumn;
    }

    /**
     * Gets the value of the yrdsctnSectionLengthCm property.
     *
     * @return the yrdsctnSectionLengthCm property.
     */
    public Double getYrdsctnSectionLengthCm() {
        return this.yrdsctnSectionLengthCm;
    }

    /**
     * Sets the value of the yrdsctnSectionLengthCm property.
     *
     * @param yrdsctnSectionLengthCm the the new yrdsctnSectionLengthCm property.
     */
    protected void setYrdsctnSectionLengthCm(Double yrdsctnSectionLengthCm) {
        this.yrdsctnSectionLengthCm = yrdsctnSectionLengthCm;
    }

    /**
     * Gets the value of the yrdsctnExtendOpposesBlock20s property.
     *
     * @return the yrdsctnExtendOpposesBlock20s property.
     */
    public Boolean getYrdsctnExtendOpposesBlock20s() {
        return this.yrdsctnExtendOpposesBlock20s;
    }

    /**
     * Sets the value of the yrdsctnExtendOpposesBlock20s property.
     *
     * @param yrdsctnExtendOpposesBlock20s the the new yrdsctnExtendOpposesBlock20s property.
     */
    protected void setYrdsctnExtendOpposesBlock20s(Boolean yrdsctnExtendOpposesBlock20s) {
        this.yrdsctnExtendOpposesBlock20s = yrdsctnExtendOpposesBlock20s;
    }

    /**
     * Gets the value of the yrdsctnExtendOpposesBlock40s property.
     *
     * @return the yrdsctnExtendOpposesBlock40s property.
     */
    public Boolean getYrdsctnExtendOpposesBlock40s() {
        return this.yrdsctnExtendOpposesBlock40s;
    }

    /**
     * Sets the value of the yrdsctnExtendOpposesBlock40s property.
     *
     * @param yrdsctnExtendOpposesBlock40s the the new yrdsctnExtendOpposesBlock40s property.
     */
    protected void setYrdsctnExtendOpposesBlock40s(Boolean yrdsctnExtendOpposesBlock40s) {
        this.yrdsctnExtendOpposesBlock40s = yrdsctnExtendOpposesBlock40s;
    }

    /**
     * Gets the value of the yrdsctnExtendOpposesBlock45s property.
     *
     * @return the yrdsctnExtendOpposesBlock45s property.
     */
    public Boolean getYrdsctnExtendOpposesBlock45s() {
        return this.yrdsctnExtendOpposesBlock45s;
    }

    /**
     * Sets the value of the yrdsctnExtendOpposesBlock45s property.
     *
     * @param yrdsctnExtendOpposesBlock45s the the new yrdsctnExtendOpposesBlock45s property.
     */
    protected void setYrdsctnExtendOpposesBlock45s(Boolean yrdsctnExtendOpposesBlock45s) {
        this.yrdsctnExtendOpposesBlock45s = yrdsctnExtendOpposesBlock45s;
    }

    /**
     * Gets the value of the yrdsctnExtendOpposesBlock24s property.
     *
     * @return the yrdsctnExtendOpposesBlock24s property.
     */
    public Boolean getYrdsctnExtendOpposesBlock24s() {
        return this.yrdsctnExtendOpposesBlock24s;
    }

    /**
     * Sets the value of the yrdsctnExtendOpposesBlock24s property.
     *
     * @param yrdsctnExtendOpposesBlock24s the the new yrdsctnExtendOpposesBlock24s property.
     */
    protected void setYrdsctnExtendOpposesBlock24s(Boolean yrdsctnExtendOpposesBlock24s) {
        this.yrdsctnExtendOpposesBlock24s = yrdsctnExtendOpposesBlock24s;
    }

    /**
     * Gets the value of the yrdsctnExtendOpposesBlock48s property.
     *
     * @return the yrdsctnExtendOpposesBlock48s property.
     */
    public Boolean getYrdsctnExtendOpposesBlock48s() {
        return this.yrdsctnExtendOpposesBlock48s;
    }

    /**
     * Sets the value of the yrdsctnExtendOpposesBlock48s property.
     *
     * @param yrdsctnExtendOpposesBlock48s the the new yrdsctnExtendOpposesBlock48s property.
     */
    protected void setYrdsctnExtendOpposesBlock48s(Boolean yrdsctnExtendOpposesBlock48s) {
        this.yrdsctnExtendOpposesBlock48s = yrdsctnExtendOpposesBlock48s;
    }

    /**
     * Gets the value of the yrdsctnExtendOpposesBlock53s property.
     *
     * @return the yrdsctnExtendOpposesBlock53s property.
     */
    public Boolean getYrdsctnExtendOpposesBlock53s() {
        return this.yrdsctnExtendOpposesBlock53s;
    }

    /**
     * Sets the value of the yrdsctnExtendOpposesBlock53s property.
     *
     * @param yrdsctnExtendOpposesBlock53s the the new yrdsctnExtendOpposesBlock53s property.
     */
    protected void setYrdsctnExtendOpposesBlock53s(Boolean yrdsctnExtendOpposesBlock53s) {
        this.yrdsctnExtendOpposesBlock53s = yrdsctnExtendOpposesBlock53s;
    }

	/**
	 * Getter for property: yrdsctnExtendOpposesBlock30s.
	 *
	 * @return Value of property: yrdsctnExtendOpposesBlock30s.
	 */
	public Boolean getYrdsctnExtendOpposesBlock30s() {
		return yrdsctnExtendOpposesBlock30s;
	}

	/**
	 * Setter for property: yrdsctnExtendOpposesBlock30s.
	 */
	protected void setYrdsctnExtendOpposesBlock30s(Boolean yrdsctnExtendOpposesBlock30s) {
		this.yrdsctnExtendOpposesBlock30s = yrdsctnExtendOpposesBlock30s;
	}

	/**
	 * Getter for property: yrdsctnExtendOpposesBlock35s.
	 *
	 * @return Value of property: yrdsctnExtendOpposesBlock35s.
	 */
	public Boolean getYrdsctnExtendOpposesBlock35s() {
		return yrdsctnExtendOpposesBlock35s;
	}

	/**
	 * Setter for property: yrdsctnExtendOpposesBlock35s.
	 */
	protected void setYrdsctnExtendOpposesBlock35s(Boolean yrdsctnExtendOpposesBlock35s) {
		this.yrdsctnExtendOpposesBlock35s = yrdsctnExtendOpposesBlock35s;
	}

	/**
	 * Getter for property: convIdCol40.
	 *
	 * @return Value of property: convIdCol40.
	 */
	public BinNameTable getYrdsctnConvIdCol40() {
		return yrdsctnConvIdCol40;
	}

	/**
	 * Setter for property: convIdCol40.
	 */
	protected void setYrdsctnConvIdCol40(BinNameTable yrdsctnConvIdCol40) {
		this.yrdsctnConvIdCol40 = yrdsctnConvIdCol40;
	}
}
