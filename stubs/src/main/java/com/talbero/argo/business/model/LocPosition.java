/* Stand-in for the platform's com.talbero.argo.business.model.LocPosition, which is not in this tree. */
package com.talbero.argo.business.model;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.business.api.IArgoYardUtils;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.xps.model.StackStatus;
import com.talbero.argo.business.xps.util.StackStatusUtils;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.spatial.business.atoms.BinNameTypeEnum;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.Position;
import com.talbero.spatial.business.model.block.AbstractBlock;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.vividsolutions.jts.geom.Point;

import java.io.Serializable;

/**
 * Where something is: the kind of location (yard, vessel, ...), which one (id and key), the slot in it
 * ("A01.02.3": bin name, then the tier after the last dot), the yard bin of that slot and an anchor point.
 */
public class LocPosition extends Position implements Serializable {
    private LocTypeEnum _posLocType;
    private String _posLocId;
    private Serializable _posLocGkey;
    private String _posSlot;
    private String _posOrientation;
    private String _posOperationalPosId;
    private String _posSlotOnCarriage;
    private String _posName;

    public static LocPosition getUnknownPosition() {
        LocPosition pos = new LocPosition();
        pos._posLocType = LocTypeEnum.UNKNOWN;
        return pos;
    }

    /** A position at a yard slot; with inResolveBin the slot's bin is looked up in the yard model. */
    public static LocPosition createYardPosition(Yard inYard, String inSlot, String inOrientation, EquipBasicLengthEnum inLength,
                                                 boolean inResolveBin) throws BizViolation {
        LocPosition pos = yardPosition(inYard, inSlot, inOrientation);
        if (inResolveBin && inSlot != null && inYard.getYrdBinModel() != null) {
            pos.setPosBin(inYard.getYrdBinModel().findDescendantBinFromInternalSlotString(inSlot, null));
        }
        return pos;
    }

    /** A position at tier inTier of the yard bin inBin. */
    public static LocPosition createYardPosition(Yard inYard, AbstractBin inBin, String inOrientation, EquipBasicLengthEnum inLength,
                                                 Long inTier) {
        String slot = inBin.getBinNameWithTier(getBinNameTypeEnumFromEquipBasicLengthEnum(inLength), inTier == null ? null : inBin.getTierName(inTier));
        LocPosition pos = yardPosition(inYard, slot, inOrientation);
        pos.setPosBin(inBin);
        pos.setPosTier(inTier);
        return pos;
    }

    /** A position at inLocType location inLocId of inFacility (yard slots get their bin). */
    public static LocPosition resolvePosition(Facility inFacility, LocTypeEnum inLocType, String inLocId, String inSlot, String inOrientation,
                                              EquipBasicLengthEnum inLength) {
        if (LocTypeEnum.YARD.equals(inLocType)) {
            Yard yard = Yard.findYard(inLocId, inFacility);
            if (yard != null) {
                try {
                    return createYardPosition(yard, inSlot, inOrientation, inLength, true);
                } catch (BizViolation bv) {
                    // a slot the yard model does not know: the position keeps the slot, without a bin
                    return yardPosition(yard, inSlot, inOrientation);
                }
            }
        }
        LocPosition pos = new LocPosition();
        pos._posLocType = inLocType;
        pos._posLocId = inLocId;
        pos.setPosSlot(inSlot);
        pos._posOrientation = inOrientation;
        pos._posName = inLocType.getKey() + "-" + inLocId + "-" + inSlot;
        return pos;
    }

    public static LocPosition createVesselPosition(CarrierVisit inCv, String inSlot, String inOrientation) {
        LocPosition pos = new LocPosition();
        pos._posLocType = LocTypeEnum.VESSEL;
        pos._posLocId = inCv.getCvId();
        pos._posLocGkey = inCv.getCvGkey();
        pos.setPosSlot(inSlot);
        pos._posOrientation = inOrientation;
        pos._posName = "V-" + inCv.getCvId() + "-" + inSlot;
        return pos;
    }

    private static LocPosition yardPosition(Yard inYard, String inSlot, String inOrientation) {
        LocPosition pos = new LocPosition();
        pos._posLocType = LocTypeEnum.YARD;
        pos._posLocId = inYard.getYrdId();
        pos._posLocGkey = inYard.getYrdGkey();
        pos.setPosSlot(inSlot);
        pos._posOrientation = inOrientation;
        pos._posName = "Y-" + inYard.getYrdId() + "-" + (inSlot == null ? "" : inSlot);
        return pos;
    }

    /** The bin part of a slot name: everything before the last dot ("A01.02.3" gives "A01.02"). */
    public static String getBinNameFromSlotName(String inSlotName) {
        if (inSlotName == null) {
            return null;
        }
        int lastDot = inSlotName.lastIndexOf('.');
        return lastDot > 0 ? inSlotName.substring(0, lastDot) : inSlotName;
    }

    /** The tier part of a slot name: after the last dot, or null when there is none; a missing slot name is a violation. */
    public static String getTierNameFromSlotName(String inSlotName) throws BizViolation {
        if (inSlotName == null) {
            throw BizViolation.create(ArgoPropertyKeys.INVALID_YARD_BIN, null, null, null);
        }
        return tierPart(inSlotName);
    }

    private static String tierPart(String inSlotName) {
        if (inSlotName == null) {
            return null;
        }
        int lastDot = inSlotName.lastIndexOf('.');
        return lastDot > 0 ? inSlotName.substring(lastDot + 1) : null;
    }

    /** 40-foot slots are named by the alternate bin names, all others by the standard ones. */
    public static BinNameTypeEnum getBinNameTypeEnumFromEquipBasicLengthEnum(EquipBasicLengthEnum inLength) {
        return EquipBasicLengthEnum.BASIC40.equals(inLength) ? BinNameTypeEnum.ALTERNATE : BinNameTypeEnum.STANDARD;
    }

    public static boolean isApronBlock(AbstractBlock inBlock) {
        return inBlock != null && getYardUtils().isBlockApron(inBlock);
    }

    public static boolean isHeapBlock(AbstractBlock inBlock) {
        return inBlock != null && getYardUtils().isBlockHeap(inBlock);
    }

    private static IArgoYardUtils getYardUtils() {
        return (IArgoYardUtils) Roastery.getBean(IArgoYardUtils.BEAN_ID);
    }

    public boolean isYardPosition() {
        return LocTypeEnum.YARD.equals(_posLocType);
    }

    public boolean isVesselPosition() {
        return LocTypeEnum.VESSEL.equals(_posLocType);
    }

    public boolean isRailPosition() {
        return LocTypeEnum.TRAIN.equals(_posLocType) || LocTypeEnum.RAILCAR.equals(_posLocType);
    }

    /** A yard position whose bin lies in a transfer zone block. */
    public boolean isTransferZone() {
        return isYardPosition() && getPosBin() != null && getYardUtils().isBlockTransferZone(getPosBin());
    }

    /** A yard position at a transfer point whose stack status marks it as asynchronous. */
    public boolean isAsynchronousTp() {
        if (!isYardPosition() || getPosBin() == null) {
            return false;
        }
        StackStatus status = StackStatus.findStackStatus(getPosBin());
        return status != null && StackStatusUtils.isTpTransferTypeAsync(status.getStackstatusStatusChars());
    }

    /** A yard position in an apron block (next to the quay cranes). */
    public boolean isApron() {
        if (!isYardPosition() || getPosBin() == null) {
            return false;
        }
        AbstractBin block = getPosBin().findAncestorBinAtLevel(2L);
        return block instanceof AbstractBlock && isApronBlock((AbstractBlock) block);
    }

    /** A transfer-zone yard position whose block has transfer-zone associations. */
    public boolean isTransferZoneWithAssociations() {
        return isTransferZone() && getYardUtils().hasTransferZoneAssociation(getPosBin());
    }

    /** A yard position inside the protected (automated) stacking area: on a bin, not in a transfer zone, apron or heap. */
    public boolean isProtectedYardPosition() {
        return isYardPosition() && getPosBin() != null && !isTransferZone() && !getYardUtils().isBlockEQPC(getPosBin());
    }

    /**
     * Renames the position after its bin: the slot (and name) become the bin's name for the length's bin name type
     * (40-foot slots use the alternate names), plus the tier.
     */
    public void synchronizePosNameWithBin(EquipBasicLengthEnum inLength) {
        if (!isYardPosition() || getPosBin() == null) {
            return;
        }
        BinNameTypeEnum nameType = getBinNameTypeEnumFromEquipBasicLengthEnum(inLength);
        String binName = BinNameTypeEnum.ALTERNATE.equals(nameType) && getPosBin().getAbnNameAlt() != null
                ? getPosBin().getAbnNameAlt() : getPosBin().getAbnName();
        String tier = tierPart(_posSlot);
        setPosSlot(tier == null ? binName : binName + "." + tier);
        _posName = "Y-" + _posLocId + "-" + _posSlot;
    }

    /** The block part of the slot (before the first dot). */
    public String getBlockName() {
        if (_posSlot == null) {
            return null;
        }
        int dot = _posSlot.indexOf('.');
        return dot < 0 ? _posSlot : _posSlot.substring(0, dot);
    }

    public LocTypeEnum getPosLocType() {
        return _posLocType;
    }

    public String getPosLocId() {
        return _posLocId;
    }

    public Serializable getPosLocGkey() {
        return _posLocGkey;
    }

    public String getPosSlot() {
        return _posSlot;
    }

    /** Sets the slot and the tier it names (when the part after the last dot is a number). */
    public void setPosSlot(String inPosSlot) {
        _posSlot = inPosSlot;
        String tier = tierPart(inPosSlot);
        if (tier != null && tier.matches("\\d+")) {
            setPosTier(Long.valueOf(tier));
        }
    }

    public String getPosOrientation() {
        return _posOrientation;
    }

    public String getPosOperationalPosId() {
        return _posOperationalPosId;
    }

    public void setPosOperationalPosId(String inPosOperationalPosId) {
        _posOperationalPosId = inPosOperationalPosId;
    }

    public String getPosSlotOnCarriage() {
        return _posSlotOnCarriage;
    }

    @Override
    public void setPosBin(AbstractBin inPosBin) {
        super.setPosBin(inPosBin);
    }

    public String getPosName() {
        return _posName;
    }

    public void setPosName(String inPosName) {
        _posName = inPosName;
    }

    @Override
    public String toString() {
        return _posName != null ? _posName : String.valueOf(_posLocType) + "-" + _posLocId + "-" + _posSlot;
    }

    /** Same location and same slot. */
    public boolean isSamePosition(LocPosition inOther) {
        return inOther != null && java.util.Objects.equals(_posLocType, inOther._posLocType)
                && java.util.Objects.equals(_posLocGkey, inOther._posLocGkey) && java.util.Objects.equals(_posSlot, inOther._posSlot);
    }
}
