/*
 * Declares the container attributes the decking engine reads when it chooses a slot. These cover
 * size and height, weight, reefer, hazard and special-equipment flags, outbound mode and carrier
 * timing, current and planned stack, allocation groups and the allowed row range. Every member
 * except updatePreferredRowIndex is a read accessor, and that method is the only way this
 * interface offers to change the value read by getPreferredRowIndex.
 */
package com.talbero.yard.deckingengine.model;

import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.EquipRfrTypeEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.TankRailTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.yard.business.decking.DeckingParameterSetType;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unused")
public interface IDeckingContainer {

    EquipBasicLengthEnum getBasicLen();

    EquipNominalLengthEnum getNomLength();

    EquipNominalHeightEnum getNomHeight();

    EquipIsoGroupEnum getEquipIsoGroup();

    LocTypeEnum getOutboundMode();

    double getHeightCm();

    double getWeight();

    Long getUfvGkey();

    Long getPlannedStackKey();

    boolean isReefer();

    EquipRfrTypeEnum getReeferType();

    boolean isHazard();

    Long getDeckingRangeRowMax();

    Long getDeckingRangeRowMin();

    String getStackingFactor();

    String getUnitId();

    Long getObCarrierVisitKey();

    boolean isEmpty();

    Date getMoveTime();

    Date getObCarrierETD();

    boolean isMoveTimeBasedOnVesselTime();

    String getNextPlanPosName();

    String getSectionFactor();

    /**
     * Typed as Serializable, unlike getPlannedStackKey, which returns Long.
     */
    Serializable getCurStackKey();

    /**
     * May be null, so callers must check it before using the tier.
     */
    @Nullable
    Long getCurStackTier();

    String getCurStackName();

    Long getPreferredRowIndex();

    void updatePreferredRowIndex(Long preferredRow);

    boolean isOog();

    boolean isOpenTop();

    TankRailTypeEnum getTankRails();

    /**
     * A container can list several allocation groups rather than just one.
     */
    List<Long> getAllocationGroupKeys();

    DoorDirectionEnum getDoorDirection();

    UnitCategoryEnum getCategory();

    DeckingParameterSetType getDeckingParameterSetType();

    Long getBlockGkey();
}
