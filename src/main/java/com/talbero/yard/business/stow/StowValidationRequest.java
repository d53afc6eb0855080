package com.talbero.yard.business.stow;

import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.rules.AbstractStatelessRuleValidator;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.decking.ChosenSlot;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Container to pack the request parameters and status of stow validation.
 *
 */
public class StowValidationRequest {

    /**
     * Constructor for position & tier stow validation request
     *
     * @param inPosSlotWithTier position with tier
     */
    public StowValidationRequest(String inPosSlotWithTier) {
        // The bin gkey and tier stay null in this form, and no unit is attached. Unit getters
        // return null or false until a unit is set.
        this._svrPosSlotWithTier = inPosSlotWithTier;
        // Every constructor creates its own appender, so violations are never shared between
        // requests.
        _violationAppender = new AbstractStatelessRuleValidator.BizViolationAppender();
    }

    /**
     * Constructor for bin & tier stow validation requests.
     *
     * @param inBinGkey bin gkey
     * @param inTier    tier
     */
    public StowValidationRequest(Serializable inBinGkey, Long inTier) {
        this._svrBinGkey = inBinGkey;
        _svrTier = inTier;
        _violationAppender = new AbstractStatelessRuleValidator.BizViolationAppender();
    }

    /**
     * This is the same as the bin and tier constructor, but the reefer and hazmat checks can be
     * marked to skip at creation.
     */
    public StowValidationRequest(Serializable inBinGkey, Long inTier, boolean inSkipReeferValidation, boolean inSkipHazMatValidation) {
        this._svrBinGkey = inBinGkey;
        _svrTier = inTier;
        _svrSkipReeferValidation = inSkipReeferValidation;
        _svrSkipHazMatValidation = inSkipHazMatValidation;
        _violationAppender = new AbstractStatelessRuleValidator.BizViolationAppender();
    }

    /**
     * Constructor for bin/tier and container specific stow validation requests.
     *
     * @param inUfvGKey ufv gkey
     * @param inBinGKey bin gkey
     * @param inTier    tier
     */
    public StowValidationRequest(final Serializable inUfvGKey, final Serializable inBinGKey, final Long inTier) {
        // This constructor leaves the position-slot string and both skip flags unset. The unit is
        // built from the ufv gkey, so the unit-based getters work only for requests created this
        // way or after setSvrUnit/setUfvGKey.
        super();
        _svrBinGkey = inBinGKey;
        _svrTier = inTier;
        _svrUnit = new StowUnit(inUfvGKey);
        _violationAppender = new AbstractStatelessRuleValidator.BizViolationAppender();
    }

    /**
     * Appends a <code>BizViolation</code> object to the violation chain.
     *
     * @param inViolation violation object
     */
    public void appendMessage(BizViolation inViolation) {
        // The violation is added to this request's own chain, and it changes hasError and every
        // check that walks the chain.
        _violationAppender.append(inViolation);
    }

    /**
     * Gets the suitablePosition property.
     *
     * @return value of the suitablePosition property
     */
    public boolean isPositionSuitable() {
        // A position counts as suitable exactly when no violation has been appended. The result is
        // derived on each call, so appending later can turn it from true to false.
        return ! hasError();

    }

    /**
     * Gets the <code>BizViolation</code> chain collected so far.
     *
     * @return first bizViolation of the chain, or null if none
     */
    public BizViolation getViolationsChain() {
        return _violationAppender.getViolation();
    }

    /**
     * Indicates whether or not any violation has been recorded.
     *
     * @return true if the violation chain is not empty
     */
    public boolean hasError() {
        // A null head of the chain means nothing has been appended yet.
        return getViolationsChain() != null;
    }

    /**
     * Marks each key of the message status map that occurs in the violation chain.
     *
     * @param inMessageStatusMap map of message statuses
     * @return responseStatusMap
     */
    public Map<PropertyKey, Boolean> checkErrors(Map<PropertyKey, Boolean> inMessageStatusMap) {
        // The caller's map is updated in place and also returned. Only keys the caller already put
        // in the map are set to TRUE, so a violation whose key is absent never adds an entry. Keys
        // are never reset to FALSE, so entries that were TRUE before the call stay TRUE. For
        // example, with {A=false, B=false} and a chain A, C, A, the result is {A=true, B=false}.
        BizViolation violation = getViolationsChain();
        while (violation != null) {
            if (inMessageStatusMap.containsKey(violation.getMessageKey())) {
                inMessageStatusMap.put(violation.getMessageKey(), Boolean.TRUE);
            }
            violation = violation.getNextViolation();
        }

        return inMessageStatusMap;
    }

    /**
     * Indicates whether or not position has only{@link YardPropertyKeys#YARD_STOW_CONTAINER_FLOATS_NONE_BELOW} or
     * {@link YardPropertyKeys#YARD_STOW_CTR_FLOATS_IN_HANGER_STACK} error in validation
     *
     * @return true if position is only has {@link YardPropertyKeys#YARD_STOW_CONTAINER_FLOATS_NONE_BELOW} or
     * {@link YardPropertyKeys#YARD_STOW_CTR_FLOATS_IN_HANGER_STACK} in error chain
     */
    public boolean hasOnlyFloatingError() {
        BizViolation violation = getViolationsChain();
        boolean hasFloatingVioltion = false;
        boolean hasNonFloatingViolation = false;
        // The whole chain is walked, so one non-floating violation anywhere makes the result
        // false. For example, a chain of FLOATS_NONE_BELOW then SLOT_OCCUPIED gives false.
        while (violation != null) {
            if (YardPropertyKeys.YARD_STOW_CONTAINER_FLOATS_NONE_BELOW.equals(violation.getMessageKey())
                    || YardPropertyKeys.YARD_STOW_CTR_FLOATS_IN_HANGER_STACK.equals(violation.getMessageKey())) {
                hasFloatingVioltion = true;
            } else {
                hasNonFloatingViolation = true;
            }
            violation = violation.getNextViolation();
        }
        // An empty chain gives false, because at least one floating violation must be present.
        return hasFloatingVioltion && ! hasNonFloatingViolation;
    }

    /**
     * Indicates whether or not the only errors are occupied slot or occupied hanger stack errors
     *
     * @return true if position only has {@link YardPropertyKeys#YARD_STOW_SLOT_OCCUPIED} or
     * {@link YardPropertyKeys#YARD_STOW_HANGER_STACK_OCCUPIED} in error chain
     */
    public boolean hasOnlyOccupiedSlotError() {
        // The chain is read from its first violation.
        BizViolation violation = getViolationsChain();
        boolean hasSlotOccupiedError = false;
        boolean hasOtherErrors = false;
        while (violation != null) {
            if (YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED.equals(violation.getMessageKey()) || YardPropertyKeys.YARD_STOW_HANGER_STACK_OCCUPIED.equals(violation.getMessageKey())) {
                hasSlotOccupiedError = true;
            } else {
                return hasOtherErrors;
            }
            violation = violation.getNextViolation();
        }
        // This return is reached only when every violation in the chain is one of the two occupied
        // keys. An empty chain gives false.
        return hasSlotOccupiedError;
    }

    /**
     * Remembers adjacent pos id based on relative positions.
     *
     * @param inSpId             pos slot id
     * @param inRelativeLongIndex relative long index against source
     * @param inRelativeTierIndex relative tier index against source
     */
    public void setAdjacentPosId(final String inSpId,
                                 final int inRelativeLongIndex,
                                 final int inRelativeTierIndex) {
        // Only relative long offsets -2..2 and tier offsets -1..1 are stored, so there are 15
        // cells. Any other pair is silently ignored. A later call for the same pair overwrites the
        // earlier id.
        if (0 == inRelativeLongIndex) {
            if (0 == inRelativeTierIndex) {
                setSvrLong0Tier0(inSpId);
            } else if (1 == inRelativeTierIndex) {
                setSvrLong0Tier1Above(inSpId);
            } else if (-1 == inRelativeTierIndex) {
                setSvrLong0Tier1Below(inSpId);
            }
        } else if (1 == inRelativeLongIndex) {
            if (0 == inRelativeTierIndex) {
                setSvrLong1AheadTier0(inSpId);
            } else if (1 == inRelativeTierIndex) {
                setSvrLong1AheadTier1Above(inSpId);
            } else if (-1 == inRelativeTierIndex) {
                setSvrLong1AheadTier1Below(inSpId);
            }
        } else if (2 == inRelativeLongIndex) {
            if (0 == inRelativeTierIndex) {
                setSvrLong2AheadTier0(inSpId);
            } else if (1 == inRelativeTierIndex) {
                setSvrLong2AheadTier1Above(inSpId);
            } else if (-1 == inRelativeTierIndex) {
                setSvrLong2AheadTier1Below(inSpId);
            }
        } else if (-1 == inRelativeLongIndex) {
            if (0 == inRelativeTierIndex) {
                setSvrLong1BehindTier0(inSpId);
            } else if (1 == inRelativeTierIndex) {
                setSvrLong1BehindTier1Above(inSpId);
            } else if (-1 == inRelativeTierIndex) {
                setSvrLong1BehindTier1Below(inSpId);
            }
        } else if (-2 == inRelativeLongIndex) {
            if (0 == inRelativeTierIndex) {
                setSvrLong2BehindTier0(inSpId);
            } else if (1 == inRelativeTierIndex) {
                setSvrLong2BehindTier1Above(inSpId);
            } else if (-1 == inRelativeTierIndex) {
                setSvrLong2BehindTier1Below(inSpId);
            }
        }
    }

    // ========================================================================
    // Public Getter & Setter methods
    // ========================================================================

    /**
     * Get reefer plugPosId
     *
     * @return reefer plug pos Id
     */
    public String getReeferPlugPosId() {
        // Null until it is set.
        return _reeferPlugPosId;
    }

    /**
     * Set reefer plugPosId
     *
     * @param inReeferPlugPosId reefer plug pos Id
     */
    public void setReeferPlugPosId(String inReeferPlugPosId) {
        this._reeferPlugPosId = inReeferPlugPosId;
    }

    /*
    * Get Unit equipment Id
    * */
    public String getUnitEquipId() {
        // Each unit accessor returns null, or false for the boolean ones, when no unit is
        // attached, rather than throwing.
        return _svrUnit != null ? _svrUnit.getSuEquipId() : null;
    }

    /**
     * Get the nominal Length of Unit
     */
    public EquipNominalLengthEnum getUnitNominalLength() {
        return _svrUnit != null? _svrUnit.getUnitNominalLength() : null;
    }

    /**
     * Get the basic length type for the unit
     */
    public EquipBasicLengthEnum getUnitBasicEqLength() {
        return _svrUnit != null? _svrUnit.getUnitBasicEqLength() : null;
    }

    /**
     * Checks whether the unit is high cube or not
     */
    public boolean isUnitHighCube() {
        return _svrUnit != null && _svrUnit.isHighCube();
    }

    /**
     * Check unit is a integral reefer or not
     */
    public boolean isUnitIntegralReefer() {
        return _svrUnit != null && _svrUnit.isIntegralReefer();
    }

    /**
     * Check unit is forty length unit or not
     */
    public boolean isUnitEqFortyLength() {
        return _svrUnit != null && _svrUnit.isFortyLengthCtr();
    }

    /**
     * Check unit is forty five length unit or not
     */
    public boolean isUnitEqFortyFiveLength() {
        return _svrUnit != null && _svrUnit.isFortyFiveLengthCtr();
    }

    /**
     * Gets the svrPosSlotWithTier property.
     *
     * @return value of the svrPosSlotWithTier property
     */
    public String getSvrPosSlotWithTier() {
        // Null for the bin-based constructors unless it is set afterwards.
        return _svrPosSlotWithTier;
    }

    /**
     * Sets the svrPosSlotWithTier property.
     */
    public void setSvrPosSlotWithTier(String inSvrPosSlotWithTier) {
        this._svrPosSlotWithTier = inSvrPosSlotWithTier;
    }

    /**
     * Gets the svrTier property.
     *
     * @return value of the svrTier property
     */
    public Long getSvrTier() {
        // Null for the position-string constructor unless it is set afterwards.
        return _svrTier;
    }

    /**
     * Sets the svrTier property.
     */
    public void setSvrTier(Long inSvrTier) {
        this._svrTier = inSvrTier;
    }

    /**
     * Gets the svrUnit property.
     *
     * @return value of the svrUnit property
     */
    public StowUnit getSvrUnit() {
        return _svrUnit;
    }

    /**
     * Sets the svrUnit property.
     *
     * @param inSvrUnit unit
     */
    public void setSvrUnit(StowUnit inSvrUnit) {
        _svrUnit = inSvrUnit;
    }

    /**
     * Gets the svrFirstTier property.
     *
     * @return value of the svrFirstTier property
     */
    public boolean isSvrFirstTier() {
        // Defaults to false until it is set.
        return _svrFirstTier;
    }

    /**
     * Sets the svrFirstTier property.
     *
     * @param inSvrFirstTier first tier
     */
    public void setSvrFirstTier(boolean inSvrFirstTier) {
        this._svrFirstTier = inSvrFirstTier;
    }

    /**
     * Gets the svrLong0Tier0Slot property.
     *
     * @return value of the svrLong0Tier0Slot property
     */
    public String getSvrLong0Tier0() {
        return _svrLong0Tier0;
    }

    /**
     * Sets the svrLong0Tier0 property.
     */
    public void setSvrLong0Tier0(String inSvrLong0Tier0) {
        this._svrLong0Tier0 = inSvrLong0Tier0;
    }

    /**
     * Gets the svrLong0Tier1AboveSlot property.
     *
     * @return value of the svrLong0Tier1AboveSlot property
     */
    public String getSvrLong0Tier1Above() {
        return _svrLong0Tier1Above;
    }

    /**
     * Sets the svrLong0Tier1Above property.
     */
    public void setSvrLong0Tier1Above(String inSvrLong0Tier1Above) {
        this._svrLong0Tier1Above = inSvrLong0Tier1Above;
    }

    /**
     * Gets the svrLong0Tier1BelowSlot property.
     *
     * @return value of the svrLong0Tier1BelowSlot property
     */
    public String getSvrLong0Tier1Below() {
        return _svrLong0Tier1Below;
    }

    /**
     * Sets the svrLong0Tier1Below property.
     */
    public void setSvrLong0Tier1Below(String inSvrLong0Tier1Below) {
        this._svrLong0Tier1Below = inSvrLong0Tier1Below;
    }

    /**
     * Gets the svrLong1AheadTier0Slot property.
     *
     * @return value of the svrLong1AheadTier0Slot property
     */
    public String getSvrLong1AheadTier0() {
        return _svrLong1AheadTier0;
    }

    /**
     * Sets the svrLong1AheadTier0 property.
     */
    public void setSvrLong1AheadTier0(String inSvrLong1AheadTier0) {
        this._svrLong1AheadTier0 = inSvrLong1AheadTier0;
    }

    /**
     * Gets the svrLong1AheadTier1AboveSlot property.
     *
     * @return value of the svrLong1AheadTier1AboveSlot property
     */
    public String getSvrLong1AheadTier1Above() {
        return _svrLong1AheadTier1Above;
    }

    /**
     * Sets the svrLong1AheadTier1Above property.
     */
    public void setSvrLong1AheadTier1Above(String inSvrLong1AheadTier1Above) {
        this._svrLong1AheadTier1Above = inSvrLong1AheadTier1Above;
    }

    /**
     * Gets the svrLong1AheadTier1BelowSlot property.
     *
     * @return value of the svrLong1AheadTier1BelowSlot property
     */
    public String getSvrLong1AheadTier1Below() {
        return _svrLong1AheadTier1Below;
    }

    /**
     * Sets the svrLong1AheadTier1Below property.
     */
    public void setSvrLong1AheadTier1Below(String inSvrLong1AheadTier1Below) {
        this._svrLong1AheadTier1Below = inSvrLong1AheadTier1Below;
    }

    /**
     * Gets the svrLong2AheadTier0Slot property.
     *
     * @return value of the svrLong2AheadTier0Slot property
     */
    public String getSvrLong2AheadTier0() {
        return _svrLong2AheadTier0;
    }

    /**
     * Sets the svrLong2AheadTier0 property.
     */
    public void setSvrLong2AheadTier0(String inSvrLong2AheadTier0) {
        this._svrLong2AheadTier0 = inSvrLong2AheadTier0;
    }

    /**
     * Gets the svrLong2AheadTier1AboveSlot property.
     *
     * @return value of the svrLong2AheadTier1AboveSlot property
     */
    public String getSvrLong2AheadTier1Above() {
        return _svrLong2AheadTier1Above;
    }

    /**
     * Sets the svrLong2AheadTier1Above property.
     */
    public void setSvrLong2AheadTier1Above(String inSvrLong2AheadTier1Above) {
        this._svrLong2AheadTier1Above = inSvrLong2AheadTier1Above;
    }

    /**
     * Gets the svrLong2AheadTier1BelowSlot property.
     *
     * @return value of the svrLong2AheadTier1BelowSlot property
     */
    public String getSvrLong2AheadTier1Below() {
        return _svrLong2AheadTier1Below;
    }

    /**
     * Sets the svrLong2AheadTier1Below property.
     */
    public void setSvrLong2AheadTier1Below(String inSvrLong2AheadTier1Below) {
        this._svrLong2AheadTier1Below = inSvrLong2AheadTier1Below;
    }


    /**
     * Gets the svrLong1BehindTier0Slot property.
     *
     * @return value of the svrLong1BehindTier0Slot property
     */
    public String getSvrLong1BehindTier0() {
        return _svrLong1BehindTier0;
    }

    /**
     * Sets the svrLong1BehindTier0 property.
     */
    public void setSvrLong1BehindTier0(String inSvrLong1BehindTier0) {
        this._svrLong1BehindTier0 = inSvrLong1BehindTier0;
    }

    /**
     * Gets the svrLong1BehindTier1AboveSlot property.
     *
     * @return value of the svrLong1BehindTier1AboveSlot property
     */
    public String getSvrLong1BehindTier1Above() {
        return _svrLong1BehindTier1Above;
    }

    /**
     * Sets the svrLong1BehindTier1Above property.
     */
    public void setSvrLong1BehindTier1Above(String inSvrLong1BehindTier1Above) {
        this._svrLong1BehindTier1Above = inSvrLong1BehindTier1Above;
    }

    /**
     * Gets the svrLong1BehindTier1BelowSlot property.
     *
     * @return value of the svrLong1BehindTier1BelowSlot property
     */
    public String getSvrLong1BehindTier1Below() {
        return _svrLong1BehindTier1Below;
    }

    /**
     * Sets the svrLong1BehindTier1BelowSlot property.
     */
    public void setSvrLong1BehindTier1Below(String inSvrLong1BehindTier1Below) {
        this._svrLong1BehindTier1Below = inSvrLong1BehindTier1Below;
    }

    /**
     * Gets the svrLong2BehindTier0Slot property.
     *
     * @return value of the svrLong2BehindTier0Slot property
     */
    public String getSvrLong2BehindTier0() {
        return _svrLong2BehindTier0;
    }

    /**
     * Sets the svrLong2BehindTier0 property.
     */
    public void setSvrLong2BehindTier0(String inSvrLong2BehindTier0) {
        this._svrLong2BehindTier0 = inSvrLong2BehindTier0;
    }

    /**
     * Gets the svrLong2BehindTier1AboveSlot property.
     *
     * @return value of the svrLong2BehindTier1AboveSlot property
     */
    public String getSvrLong2BehindTier1Above() {
        return _svrLong2BehindTier1Above;
    }

    /**
     * Sets the svrLong2BehindTier1Above property.
     */
    public void setSvrLong2BehindTier1Above(String inSvrLong2BehindTier1Above) {
        this._svrLong2BehindTier1Above = inSvrLong2BehindTier1Above;
    }

    /**
     * Gets the svrLong2BehindTier1BelowSlot property.
     *
     * @return value of the svrLong2BehindTier1BelowSlot property
     */
    public String getSvrLong2BehindTier1Below() {
        return _svrLong2BehindTier1Below;
    }

    /**
     * Sets the svrLong2BehindTier1Below property.
     */
    public void setSvrLong2BehindTier1Below(String inSvrLong2BehindTier1Below) {
        this._svrLong2BehindTier1Below = inSvrLong2BehindTier1Below;
    }

    /**
     * Gets the svrBinGkey property.
     *
     * @return value of the svrBinGkey property
     */
    public Serializable getSvrBinGkey() {
        // Null for the position-string constructor unless it is set afterwards.
        return _svrBinGkey;
    }

    /**
     * Sets the svrBinGkey property.
     */
    public void setSvrBinGkey(Serializable inSvrBinGkey) {
        this._svrBinGkey = inSvrBinGkey;
    }

    /**
     * Defaults to false until it is set.
     */
    public boolean isSvrRespectPartial45OverhangInNonStradBlock() {
        return _svrRespectPartial45OverhangInNonStradBlock;
    }

    public void setSvrRespectPartial45OverhangInNonStradBlock(final boolean inSvrRespectPartial45OverhangInNonStradBlock) {
        _svrRespectPartial45OverhangInNonStradBlock = inSvrRespectPartial45OverhangInNonStradBlock;
    }

    /**
     * Defaults to false until it is set.
     */
    public boolean isSvr45sPreferredInSlot() {
        return _svr45sPreferredInSlot;
    }

    public void setSvr45sPreferredInSlot(final boolean inSvr45sPreferredInSlot) {
        _svr45sPreferredInSlot = inSvr45sPreferredInSlot;
    }

    public boolean isSvrSkipReeferValidation() {
        return _svrSkipReeferValidation;
    }

    public void setSvrSkipReeferValidation(boolean inSvrSkipReeferValidation) {
        this._svrSkipReeferValidation = inSvrSkipReeferValidation;
    }

    public boolean isSvrSkipHazMatValidation() {
        return _svrSkipHazMatValidation;
    }

    public void setSvrSkipHazMatValidation(boolean inSvrSkipHazMatValidation) {
        this._svrSkipHazMatValidation = inSvrSkipHazMatValidation;
    }

    /**
     * Defaults to false. This class only stores the flag and does not stop appending by itself.
     */
    public boolean isSvrFailOnFirstError() {
        return _svrFailOnFirstError;
    }

    public void setSvrFailOnFirstError(boolean inSvrFailOnFirstError) {
        this._svrFailOnFirstError = inSvrFailOnFirstError;
    }

    /**
     * The live appender is exposed, so anything appended through it also affects hasError and
     * isPositionSuitable.
     */
    public AbstractStatelessRuleValidator.BizViolationAppender getViolationAppender() {
        return _violationAppender;
    }

    public Serializable getUfvGKey() {
        // Null is returned when no unit is attached, even if a gkey was passed to a constructor
        // that ignores it.
        return _svrUnit != null ? _svrUnit.getSuUfvGKey() : null;
    }

    public void setUfvGKey(Serializable inUfvGKey) {
        // A fresh unit replaces any unit already attached, so properties of the previous unit are
        // lost.
        setSvrUnit(new StowUnit(inUfvGKey));
    }

    @NotNull
    public Map<Long, ChosenSlot> getSvrPendingChosenSlots() {
        // Callers get a read-only view over the live map, not a copy. A later call to
        // setSvrPendingChosenSlots changes what an earlier returned view shows, and any write
        // through the view throws UnsupportedOperationException.
        return Collections.unmodifiableMap(_svrPendingChosenSlots);
    }

    public void setSvrPendingChosenSlots(Map<Long, ChosenSlot> inSvrPendingChosenSlots) {
        // The incoming map's entries are copied into the field's own map, replacing the previous
        // contents. Later changes to the caller's map are therefore not seen here. A null argument
        // throws from putAll after the old entries are already cleared.
        if (_svrPendingChosenSlots.size() > 0) {
            _svrPendingChosenSlots.clear();
        }
        _svrPendingChosenSlots.putAll(inSvrPendingChosenSlots);
    }

    public void logStowViolation(String inLogStr) {
        // The logger is looked up on each call. The text is written at debug level only, so it is
        // dropped unless debug is enabled for this class.
        Logger logger = Logger.getLogger(StowValidationRequest.class);
        logger.debug(inLogStr);
    }

    @Override
    public String toString() {
        // The appender is null-checked even though every constructor sets it, so toString stays
        // usable on any instance. The entry labelled _violationAppender shows only the message of
        // the first violation in the chain, not the whole chain.
        BizViolation violation = _violationAppender != null ? _violationAppender.getViolation() : null;
        String violationMsg = violation != null ? violation.getMessage() : "null";
        return "StowValidationRequest[" +
                "_svrPosSlotWithTier=" + getObjLogStr(_svrPosSlotWithTier) +
                ", _svrBinGkey=" + getObjLogStr(_svrBinGkey) +
                ", _svrTier=" + _svrTier +
                ", _svrFailOnFirstError=" + _svrFailOnFirstError +
                ", _svrSkipReeferValidation=" + _svrSkipReeferValidation +
                ", _svrSkipHazMatValidation=" + _svrSkipHazMatValidation +
                ", _svrRespectPartial45OverhangInNonStradBlock=" + _svrRespectPartial45OverhangInNonStradBlock +
                ", _svr45sPreferredInSlot=" + _svr45sPreferredInSlot +
                ", _svrFirstTier=" + _svrFirstTier +
                ", _svrUnit=" + getObjLogStr(_svrUnit) +
                ", _violationAppender=" + getObjLogStr(violationMsg) +
                ", _svrLong0Tier0=" + getObjLogStr(_svrLong0Tier0) +
                ", _svrLong0Tier1Above=" + getObjLogStr(_svrLong0Tier1Above) +
                ", _svrLong0Tier1Below=" + getObjLogStr(_svrLong0Tier1Below) +
                ", _svrLong1AheadTier0=" + getObjLogStr(_svrLong1AheadTier0) +
                ", _svrLong1AheadTier1Above=" + getObjLogStr(_svrLong1AheadTier1Above) +
                ", _svrLong1AheadTier1Below=" + getObjLogStr(_svrLong1AheadTier1Below) +
                ", _svrLong2AheadTier0=" + getObjLogStr(_svrLong2AheadTier0) +
                ", _svrLong2AheadTier1Above=" + getObjLogStr(_svrLong2AheadTier1Above) +
                ", _svrLong2AheadTier1Below=" + getObjLogStr(_svrLong2AheadTier1Below) +
                ", _svrLong1BehindTier0=" + getObjLogStr(_svrLong1BehindTier0) +
                ", _svrLong1BehindTier1Above=" + getObjLogStr(_svrLong1BehindTier1Above) +
                ", _svrLong1BehindTier1Below=" + getObjLogStr(_svrLong1BehindTier1Below) +
                ", _svrLong2BehindTier0=" + getObjLogStr(_svrLong2BehindTier0) +
                ", _svrLong2BehindTier1Above=" + getObjLogStr(_svrLong2BehindTier1Above) +
                ", _svrLong2BehindTier1Below=" + getObjLogStr(_svrLong2BehindTier1Below) +
                ']';
    }

    private String getObjLogStr(Object inObject) {
        // A null argument is printed as the text "null" instead of throwing.
        return inObject != null ? inObject.toString() : "null";
    }

    //--pos/tier parameters
    private String _svrPosSlotWithTier;
    //--bin/tier parameters
    private Serializable _svrBinGkey;
    private Long _svrTier;
    //--property parameters
    private boolean _svrFailOnFirstError;
    private boolean _svrSkipReeferValidation;
    private boolean _svrSkipHazMatValidation;
    private boolean _svrRespectPartial45OverhangInNonStradBlock;
    private boolean _svr45sPreferredInSlot;
    //--pos parameters
    private boolean _svrFirstTier;
    //--container parameters
    private StowUnit _svrUnit;
    //--pos parameters for easy reference of adjacent non-bound slots
    private String _svrLong0Tier0;
    private String _svrLong0Tier1Above;
    private String _svrLong0Tier1Below;
    private String _svrLong1AheadTier0;
    private String _svrLong1AheadTier1Above;
    private String _svrLong1AheadTier1Below;
    private String _svrLong2AheadTier0;
    private String _svrLong2AheadTier1Above;
    private String _svrLong2AheadTier1Below;
    private String _svrLong1BehindTier0;
    private String _svrLong1BehindTier1Above;
    private String _svrLong1BehindTier1Below;
    private String _svrLong2BehindTier0;
    private String _svrLong2BehindTier1Above;
    private String _svrLong2BehindTier1Below;
    //--plugPosId for the reefer-plug-consumer unit who is being plugged into this TiV
    private String _reeferPlugPosId;
    //--accumulation instance
    private AbstractStatelessRuleValidator.BizViolationAppender _violationAppender;

    /**
     * The map is created once and never replaced. The setter only clears and refills it, which
     * keeps earlier read-only views tied to the current contents.
     */
    private Map<Long, ChosenSlot> _svrPendingChosenSlots = new HashMap<Long, ChosenSlot>();
}
