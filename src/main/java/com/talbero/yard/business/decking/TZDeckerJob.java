package com.talbero.yard.business.decking;

import com.talbero.argo.business.atoms.TankRailTypeEnum;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.framework.business.Roastery;
import com.talbero.optimization.portal.queueing.QueueJob;
import com.talbero.optimization.portal.queueing.QueueServerClass;
import com.talbero.optimization.portal.queueing.QueueTimeWindow;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * Queue job for the transfer zone decker, carrying the driving unit's shape and work instruction
 * data that slot scoring reads. Open-top and tank rail flags are derived once at construction from
 * the equipment type and never change afterwards; only the paired-job upper tier flag stays
 * mutable.
 */
public class TZDeckerJob extends QueueJob {
    /**
     * basic constructor.
     *
     * @param inTimeWindow        start and end of the temporal interval that the job is restricted to
     * @param inDuration          temporal length of the job, if known a priori. If not then it will be assumed
     *                            that the job with take the length of the single window slot during a solve
     *                            that it is used at assignment time.
     * @param inServerClassKey    the key of the server class to which this job aspires to be assigned.
     * @param inTier              the minimum of servers to which this job may aspire. As with servers, most jobs will
     *                            be tier 0 for whatever the evaluation logic might decide this means
     * @param inJobKey            the traceable key for this job, which might be the GKey of its WorkInstruction.
     * @param inDirection         Whether this job is deliverable, receivable, both, or neither
     * @param inServerClass       the server class (for now aka equipment class) assigned to the job.
     * @param inIsBasicLength40   whether the driving unit is basic length forty. This is special for allowing jobs
     *                            group together, due to the differences in reach.
     * @param inStackingFactor    the stacking factor of this job.
     * @param inUrgency           Whether this Job is of normal urgency or urgent.
     * @param inEquipTypeKey      The driving nominal unit's eqTypeKey, or 0 if empty.
     * @param inTankRailTypeEnum  If the eqType is a tank, this is the rail type restriction.
     * @param inWiWqKey           The work queue key of the WorkInstruction used for this TZ-Job.
     * @param inWiPowKey          The point of work key of the WorkInstruction used for this TZ-Job.
     * @param inWiSequence        The WorkInstruction's Sequence used for this TZ-Job.
     * @param inWqOrderInPow      The WorkQueue's order in the POW.
     * @param inRequiresPower     Whether this unit requires power.
     * @param inItvKey            The ItvRequest key tied to this WorkInstruction.
     */
    public TZDeckerJob(QueueTimeWindow inTimeWindow, @Nullable Long inDuration, Serializable inServerClassKey,
                       long inTier, Serializable inJobKey, JobDirection inDirection,
                       QueueServerClass inServerClass, boolean inIsBasicLength40,
                       String inStackingFactor, JobUrgency inUrgency, Long inEquipTypeKey,
                       TankRailTypeEnum inTankRailTypeEnum, Serializable inWiWqKey, Serializable inWiPowKey,
                       Long inWiSequence, Double inWqOrderInPow, boolean inRequiresPower, Serializable inItvKey) {
        super(inTimeWindow, inDuration, inServerClassKey, inTier, inJobKey, inDirection, inServerClass, inUrgency);

        _isBasicLengh40 = inIsBasicLength40;
        _equipTypeKey = inEquipTypeKey;
        _stackingFactor = inStackingFactor;
        _openTop = false;
        _tankHasNoTopRails = false;
        _tankHasNoBottomRails = false;

        _wiWqKey = inWiWqKey;
        _wiPowKey = inWiPowKey;
        _wiSequence = inWiSequence;

        // Must run after _equipTypeKey is assigned, because the lookup reads that field; calling
        // it earlier would always see null and leave every flag false.
        populateTankRailFlags(inTankRailTypeEnum);
        // Starts permissive; a pairing step may later clear it through
        // setPairedJobAllowsUpperTier.
        _pairedJobAllowsUpperTier = true;
        _wqOrderInPow = inWqOrderInPow;
        _unitRequiresPower = inRequiresPower;
        _itvKey = inItvKey;
    }

    /**
     * Simplified version without work instruction data.
     *
     * @param inTimeWindow       start and end of the temporal interval that the job is restricted to
     * @param inDuration         temporal length of the job, if known a priori. If not then it will be assumed
     *                           that the job with take the length of the single window slot during a solve
     *                           that it is used at assignment time.
     * @param inServerClassKey   the key of the server class to which this job aspires to be assigned.
     * @param inTier             the minimum of servers to which this job may aspire. As with servers, most jobs will
     *                           be tier 0 for whatever the evaluation logic might decide this means
     * @param inJobKey           the traceable key for this job, which might be the GKey of its WorkInstruction.
     * @param inDirection        Whether this job is deliverable, receivable, both, or neither
     * @param inServerClass      the server class (for now aka equipment class) assigned to the job.
     * @param inIsBasicLength40   whether the driving unit is basic length forty. This is special for allowing jobs
     *                            group together, due to the differences in reach.
     * @param inStackingFactor    the stacking factor of this job.
     */
    public TZDeckerJob(QueueTimeWindow inTimeWindow, @Nullable Long inDuration, Serializable inServerClassKey,
                       long inTier, Serializable inJobKey, JobDirection inDirection,
                       QueueServerClass inServerClass, boolean inIsBasicLength40,
                       String inStackingFactor) {
        // Without work instruction data the urgency is UNDEFINED, the equipment key is 0 and every
        // work instruction key stays null.
        super(inTimeWindow, inDuration, inServerClassKey, inTier, inJobKey, inDirection, inServerClass, JobUrgency.UNDEFINED);

        _isBasicLengh40 = inIsBasicLength40;
        _equipTypeKey = 0L;
        _stackingFactor = inStackingFactor;
        _openTop = false;
        _tankHasNoTopRails = false;
        _tankHasNoBottomRails = false;

        _wiWqKey = null;
        _wiPowKey = null;
        _wiSequence = null;
        _wqOrderInPow = null;

        // With an equipment key of 0 the lookup is skipped, so open-top and both tank flags stay
        // false whatever rail type is passed.
        populateTankRailFlags(TankRailTypeEnum.NONE);

        _pairedJobAllowsUpperTier = true;
        _unitRequiresPower = false;
        // The ITV key here is the boxed integer 0, not a Long and not null, so callers comparing
        // keys must allow for that type.
        _itvKey = 0;
    }

    /**
     * Sets open-top and tank rail flags from the equipment type; a null or 0 key, or a type that
     * fails to load, leaves all three false.
     */
    private void populateTankRailFlags(TankRailTypeEnum inTankRailTypeEnum) {
        if (_equipTypeKey != null && _equipTypeKey != 0L) {
            EquipType equipType = (EquipType) Roastery.getHibernateApi().load(EquipType.class, _equipTypeKey);
            if (equipType != null) {
                _openTop = equipType.isOpen();
                // A tank lacks top rails unless its rail type is BOTH or TOP; a null rail type
                // counts as having rails. For example, BOTTOM gives no top rails but does have
                // bottom rails.
                _tankHasNoTopRails = equipType.isTank()
                        && inTankRailTypeEnum != null
                        && !TankRailTypeEnum.BOTH.equals(inTankRailTypeEnum)
                        && !TankRailTypeEnum.TOP.equals(inTankRailTypeEnum);
                // Mirror of the top rail rule: a tank lacks bottom rails unless its rail type is
                // BOTH or BOTTOM, so NONE sets both flags true.
                _tankHasNoBottomRails = equipType.isTank()
                        && inTankRailTypeEnum != null
                        && !TankRailTypeEnum.BOTH.equals(inTankRailTypeEnum)
                        && !TankRailTypeEnum.BOTTOM.equals(inTankRailTypeEnum);
            }
        }
    }

    public boolean isBasicLengh40() {
        return _isBasicLengh40;
    }

    public boolean isOpenTop() {
        return _openTop;
    }

    public boolean isTankWithNoTopRails() {
        return _tankHasNoTopRails;
    }

    public boolean isTankWithNoBottomRails() {
        return _tankHasNoBottomRails;
    }

    public String getStackingFactor() {
        return _stackingFactor;
    }


    /**
     * Unboxes the stored key, so a null passed into the full constructor throws here.
     */
    public long getEquipTypeKey() {
        return _equipTypeKey;
    }

    public boolean doesPairedJobAllowUpperTier() {
        return _pairedJobAllowsUpperTier;
    }

    public Serializable getWiWqKey() {
        return _wiWqKey;
    }

    public Serializable getWiPowKey() {
        return _wiPowKey;
    }

    public Long getWiSequence() {
        return _wiSequence;
    }

    public Double getWqOrderInPow() {
        return _wqOrderInPow;
    }

    public boolean requiresPower() {
        return _unitRequiresPower;
    }

    /**
     * @return The Gkey of the ItvRequest, if any.
     */
    public Serializable getItvKey() {
        return _itvKey;
    }

    public void setPairedJobAllowsUpperTier(boolean inPairedJobAllowsUpperTier) {
        _pairedJobAllowsUpperTier = inPairedJobAllowsUpperTier;
    }

    private final Long _equipTypeKey;
    private final String _stackingFactor;
    private final boolean _isBasicLengh40;
    private boolean _openTop;
    private boolean _tankHasNoTopRails;
    private boolean _tankHasNoBottomRails;
    private boolean _pairedJobAllowsUpperTier;
    private final Serializable _wiWqKey;
    private final Serializable _wiPowKey;
    private final Long _wiSequence;
    private final Double _wqOrderInPow;
    private final boolean _unitRequiresPower;
    private final Serializable _itvKey;
}
