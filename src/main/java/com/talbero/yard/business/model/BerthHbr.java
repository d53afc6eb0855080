package com.talbero.yard.business.model;

import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.yard.business.atoms.DynamicTrafficModeEnum;

import java.io.Serializable;

/**
 * Holds the persisted berth fields. Setters are protected, so outside code changes a berth through
 * Berth itself.
 */
public abstract class BerthHbr extends AbstractBin
    implements Serializable
{
    //Sequence order of berth in yard model.
     private Integer             bth1DSequence;
     //The bow of the vessel indicator in cm from the reference.
     private Double              bthMeterMarkCm;
     //Indicates whether or not conflicts are shown for the berth.
     private Boolean             bthShowConflicts;
    //mode to determine traffic mode dynamically.
     private DynamicTrafficModeEnum             bthDynamicTrafficMode;
    //Facing direction of the berth in degrees.
     private Double              bthFacingDirectionDeg;
    //Berth paired with this berth if one exists.
     private Berth               bthPairedBerth;

// ------------------------------------------------------------------------------
//
// Constructors
//
// ------------------------------------------------------------------------------

    public BerthHbr()
    {
        super();
    }

// ------------------------------------------------------------------------------
//
// Berth1DSequence
//
// ------------------------------------------------------------------------------

    public Integer getBth1DSequence()
    {
        return bth1DSequence;
    }

    protected void setBth1DSequence(Integer bth1DSequence)
    {
        this.bth1DSequence = bth1DSequence;
    }

// ------------------------------------------------------------------------------
//
// Meter Mark (in cm)
//
// ------------------------------------------------------------------------------

    public Double getBthMeterMarkCm()
    {
        return bthMeterMarkCm;
    }

    protected void setBthMeterMarkCm(Double inMeterMarkCm)
    {
        bthMeterMarkCm = inMeterMarkCm;
    }

// ------------------------------------------------------------------------------
//
// Show Conflicts
//
// ------------------------------------------------------------------------------

    public Boolean getBthShowConflicts()
    {
        return bthShowConflicts;
    }

    protected void setBthShowConflicts(Boolean bthShowConflicts)
    {
        this.bthShowConflicts = bthShowConflicts;
    }

// ------------------------------------------------------------------------------
//
// Dynamic Traffic Mode
//
// ------------------------------------------------------------------------------

    public DynamicTrafficModeEnum getBthDynamicTrafficMode()
    {
        return bthDynamicTrafficMode;
    }

    /**
     * The Berth constructor sets this to NONE, so a new berth never starts with null here.
     */
    protected void setBthDynamicTrafficMode(DynamicTrafficModeEnum inBerthTrContext)
    {
        bthDynamicTrafficMode = inBerthTrContext;
    }

// ------------------------------------------------------------------------------
//
// Facing Direction (in deg)
//
// ------------------------------------------------------------------------------

    public Double getBthFacingDirectionDeg()
    {
        return bthFacingDirectionDeg;
    }

    /**
     * No range is enforced. Any double passed to Berth.updateFacingDirectionDeg is stored
     * unchanged.
     */
    protected void setBthFacingDirectionDeg(Double inDeg)
    {
        bthFacingDirectionDeg = inDeg;
    }

// ------------------------------------------------------------------------------

    public Berth getBthPairedBerth()
    {
        return bthPairedBerth;
    }

    protected void setBthPairedBerth(Berth inBerth)
    {
        bthPairedBerth = inBerth;
    }

}
