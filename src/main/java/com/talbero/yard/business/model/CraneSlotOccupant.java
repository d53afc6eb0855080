/*
 * Holds the state of one crane slot: its operational position id, yard, slot type, comma-separated
 * linked positions, blocked flag, position bin gkey and the current occupant's ufv gkey, unit id
 * and unit reference. Both constructors start the slot unblocked. updateOccupant sets all three
 * occupant fields together, and clearOccupant nulls them. getLinkedOpsPosIdsAsList parses the
 * stored linked-positions string into ids. Audit events pass through unchanged.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.AuditEvent;
import com.talbero.framework.persistence.Auditable;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.yard.business.atoms.CraneSlotTypeEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CraneSlotOccupant extends CraneSlotOccupantHbr implements Auditable {
    private static final Logger LOGGER = Logger.getLogger(CraneSlotOccupant.class);

    /**
     * Every descriptive field starts null; only the blocked flag gets a value, false.
     */
    public CraneSlotOccupant() {
        setCsoOperationalPosId(null);
        setCsoYard(null);
        setCsoPowGkey(null);
        setCsoSlotType(null);
        setCsoLinkedPositions(null);
        setCsoBlocked(false);
    }

    public CraneSlotOccupant(String inOpsPosId, Yard inYard, Long inPowGkey, CraneSlotTypeEnum inSlotTypeEnum, String inLinkedPositions) {
        setCsoOperationalPosId(inOpsPosId);
        setCsoYard(inYard);
        setCsoPowGkey(inPowGkey);
        setCsoSlotType(inSlotTypeEnum);
        setCsoLinkedPositions(inLinkedPositions);
        setCsoBlocked(false);
    }

    public AuditEvent vetAuditEvent(AuditEvent inAuditEvent) {
        return inAuditEvent;
    }

    @Override
    public String toString() {
        return "CraneSlotOccupant[opsPosId=" + getCsoOperationalPosId() + ", unitId=" + getCsoUnitId() + ", unitRef=" + getCsoUnitReference() + ", ufvGkey=" + getCsoUfvGkey() + ", isBlocked=" + getCsoBlocked() + "]";
    }

    public void markAsBlocked() {
        setCsoBlocked(true);
    }

    public void markAsUnblocked() {
        setCsoBlocked(false);
    }

    /**
     * Only the bin's gkey is stored, not the bin object itself.
     */
    public void updatePosBin(@NotNull AbstractBin inBin) {
        setCsoPositionBin(inBin.getAbnGkey());
    }

    public void updatePosBinGkey(@NotNull Long inBinGkey) {
        setCsoPositionBin(inBinGkey);
    }

    public void updateUnitReference(String inUnitRef) {
        setCsoUnitReference(inUnitRef);
    }

    public void updateUnitId(String inUnitId) {
        setCsoUnitId(inUnitId);
    }

    public void updateUfvGkey(Long inUfvGkey) {
        setCsoUfvGkey(inUfvGkey);
    }

    public void clearOccupant() {
        updateOccupant(null, null, null);
    }

    /**
     * Each value is trimmed and a null stays null, so " U1 " is stored as "U1". The debug string
     * is built only when debug logging is on.
     */
    public void updateOccupant(@Nullable Long inUfvGkey, @Nullable String inUnitId, @Nullable String inUnitRef) {
        String trimmedUnitId = inUnitId != null ? inUnitId.trim() : null;
        String trimmedUnitRef = inUnitRef != null ? inUnitRef.trim() : null;
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("CraneInventory: Setting ufv gkey[" + inUfvGkey + "] unit id[" + trimmedUnitId + "] unit ref[" + trimmedUnitRef + "] in crane slot[" + getCsoOperationalPosId() + "]");

        }
        updateUfvGkey(inUfvGkey);
        updateUnitId(trimmedUnitId);
        updateUnitReference(trimmedUnitRef);
    }

    @NotNull
    public List<String> getLinkedOpsPosIdsAsList() {
        List<String> linkedOpsPosIdsAsList = new ArrayList<>();
        String csList = getCsoLinkedPositions();

        if (csList != null) {
            // For example, "A, B" becomes ["A", "B"] after trimming, and "" gives one empty id.
            // Arrays.asList returns a fixed-size list, so callers can set elements but get
            // UnsupportedOperationException on add or remove. A null string instead returns the
            // empty ArrayList.
            String[] linkedOpsPosIds = csList.split(",");
            linkedOpsPosIdsAsList = Arrays.asList(linkedOpsPosIds);
            linkedOpsPosIdsAsList.replaceAll(String::trim);
        }

        return linkedOpsPosIdsAsList;
    }

    /**
     * Returns false when the slot type is null.
     */
    public boolean isApronPos() {
        return CraneSlotTypeEnum.Apron.equals(getCsoSlotType());
    }
}
