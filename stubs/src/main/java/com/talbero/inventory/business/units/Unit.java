/* Stand-in for the platform's com.talbero.inventory.business.units.Unit, which is not in this tree. */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.SpecialStow;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.rules.EventType;

import java.io.Serializable;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;

/**
 * A unit (container with its goods) handled by the terminal; its visits to a facility are UnitFacilityVisits.
 */
public class Unit extends HibernatingEntity {

    private Long _unitGkey;
    private String _unitId;
    private UnitCategoryEnum _unitCategory;
    private FreightKindEnum _unitFreightKind;
    private UnitEquipment _unitPrimaryUe;
    private Goods _unitGoods;
    private Routing _unitRouting;
    private Boolean _unitRequiresPower;
    private Boolean _unitWantPowered;
    private Boolean _unitIsPowered;
    private Boolean _unitIsOog = Boolean.FALSE;
    private Long _unitOogBackCm;
    private Long _unitOogFrontCm;
    private Long _unitOogLeftCm;
    private Long _unitOogRightCm;
    private Long _unitOogTopCm;
    private Double _unitGoodsAndCtrWtKg;
    private EqDamageSeverityEnum _unitDamageSeverity;
    private LineOperator _unitLineOperator;
    private SpecialStow _unitSpecialStow;
    private UnitFacilityVisit _unitActiveUfv;
    private Boolean _unitStopRoad = Boolean.FALSE;
    private Boolean _unitStopRail = Boolean.FALSE;
    private Boolean _unitStopVessel = Boolean.FALSE;
    private Boolean _unitStoppedVessel = Boolean.FALSE;
    private Boolean _unitIsBundle = Boolean.FALSE;
    private String _unitGroupId;
    private String _unitDepartureOrderNbr;
    private String _unitDrayStatus;
    private String _unitDeckRqmnt;
    private String _unitInbond;
    private String _unitExam;
    // further fields of the entity, kept as given
    private String _unitDeclaredIbCarrierMode;
    private String _unitDeclaredIbMode;
    private String _unitDeclaredObCarrierMode;
    private String _unitDeclaredObMode;
    private String _unitDest;
    private Boolean _unitHasActiveAlarm;
    private String _unitLineOperatorId;
    private String _unitOrigin;
    private String _unitSealNbr1;
    private String _unitSealNbr2;
    private String _unitSealNbr3;
    private String _unitSealNbr4;
    private SpecialStow _unitSpecialStow2;
    private SpecialStow _unitSpecialStow3;
    private String _unitSpecialStowId;
    private String _unitSpecialStowId2;
    private String _unitSpecialStowId3;
    private Double _unitTempRequiredC;

    public Unit() {
    }

    @Override
    public Serializable getPrimaryKey() {
        return _unitGkey;
    }

    public Long getUnitGkey() {
        return _unitGkey;
    }

    protected void setUnitGkey(Long inUnitGkey) {
        _unitGkey = inUnitGkey;
    }

    public String getUnitId() {
        return _unitId;
    }

    public void setUnitId(String inUnitId) {
        _unitId = inUnitId;
    }

    public UnitCategoryEnum getUnitCategory() {
        return _unitCategory;
    }

    public void setUnitCategory(UnitCategoryEnum inUnitCategory) {
        _unitCategory = inUnitCategory;
    }

    public FreightKindEnum getUnitFreightKind() {
        return _unitFreightKind;
    }

    public void setUnitFreightKind(FreightKindEnum inUnitFreightKind) {
        _unitFreightKind = inUnitFreightKind;
    }

    public UnitEquipment getUnitPrimaryUe() {
        return _unitPrimaryUe;
    }

    public void setUnitPrimaryUe(UnitEquipment inUnitPrimaryUe) {
        _unitPrimaryUe = inUnitPrimaryUe;
    }

    /** The primary equipment (container) of the unit. */
    public Equipment getPrimaryEq() {
        return _unitPrimaryUe == null ? null : _unitPrimaryUe.getUeEquipment();
    }

    public Equipment getUnitEquipment() {
        return getPrimaryEq();
    }

    public Goods getUnitGoods() {
        return _unitGoods;
    }

    public void setUnitGoods(Goods inUnitGoods) {
        _unitGoods = inUnitGoods;
    }

    public Goods getGoods() {
        return _unitGoods;
    }

    /** Hazards of the goods; null when the goods carry none. */
    public Hazards getUnitHazards() {
        return _unitGoods == null ? null : _unitGoods.getGdsHazards();
    }

    /** Puts the hazards on the unit's goods (creating the goods record if needed); null removes them. */
    public void attachHazards(Hazards inHazards) {
        if (_unitGoods == null) {
            _unitGoods = new Goods();
        }
        _unitGoods.setGdsHazards(inHazards);
    }

    public Boolean getUnitIsHazard() {
        Hazards hazards = getUnitHazards();
        return hazards != null && !hazards.getHzrdItems().isEmpty();
    }

    public Boolean getUnitIsHazardous() {
        return getUnitIsHazard();
    }

    public Routing getUnitRouting() {
        return _unitRouting;
    }

    public void setUnitRouting(Routing inUnitRouting) {
        _unitRouting = inUnitRouting;
    }

    /** Whether the unit needs power; unless set, as its primary equipment says (an integral reefer does). */
    public Boolean getUnitRequiresPower() {
        if (_unitRequiresPower == null) {
            Equipment eq = getPrimaryEq();
            return eq != null && eq.getEqEquipType() != null && eq.getEqEquipType().isIntegralReefer();
        }
        return _unitRequiresPower;
    }

    public void setUnitRequiresPower(Boolean inUnitRequiresPower) {
        _unitRequiresPower = inUnitRequiresPower;
    }

    public void updateRequiresPower(Boolean inRequiresPower) {
        _unitRequiresPower = inRequiresPower;
    }

    public Boolean getUnitWantPowered() {
        return _unitWantPowered;
    }

    public void setUnitWantPowered(Boolean inUnitWantPowered) {
        _unitWantPowered = inUnitWantPowered;
    }

    public Boolean getUnitIsPowered() {
        return _unitIsPowered;
    }

    public void setUnitIsPowered(Boolean inUnitIsPowered) {
        _unitIsPowered = inUnitIsPowered;
    }

    /** Records whether the reefer is plugged in and whether it wants power. */
    public void updateOnPowerStatus(Boolean inIsPowered, Boolean inWantPowered, boolean inRecordEvent) {
        _unitIsPowered = inIsPowered;
        _unitWantPowered = inWantPowered;
    }

    /** A unit is a reefer when it needs power. */
    public boolean isReefer() {
        return Boolean.TRUE.equals(getUnitRequiresPower());
    }

    public boolean isReeferPlugged() {
        return Boolean.TRUE.equals(_unitIsPowered);
    }

    public Boolean getUnitIsReefer() {
        return isReefer();
    }

    public Boolean getUnitIsOog() {
        return _unitIsOog;
    }

    public void setUnitIsOog(Boolean inUnitIsOog) {
        _unitIsOog = inUnitIsOog;
    }

    public boolean isOutOfGuage() {
        return Boolean.TRUE.equals(_unitIsOog);
    }

    /** Sets the out-of-gauge extents (cm); the unit is out of gauge when any of them is positive. */
    public void updateOog(long inBackCm, long inFrontCm, long inLeftCm, long inRightCm, long inTopCm) {
        _unitOogBackCm = inBackCm;
        _unitOogFrontCm = inFrontCm;
        _unitOogLeftCm = inLeftCm;
        _unitOogRightCm = inRightCm;
        _unitOogTopCm = inTopCm;
        _unitIsOog = inBackCm > 0 || inFrontCm > 0 || inLeftCm > 0 || inRightCm > 0 || inTopCm > 0;
    }

    public Long getUnitOogBackCm() {
        return _unitOogBackCm;
    }

    public Long getUnitOogFrontCm() {
        return _unitOogFrontCm;
    }

    public Long getUnitOogLeftCm() {
        return _unitOogLeftCm;
    }

    public Long getUnitOogRightCm() {
        return _unitOogRightCm;
    }

    public Long getUnitOogTopCm() {
        return _unitOogTopCm;
    }

    public Double getUnitGoodsAndCtrWtKg() {
        return _unitGoodsAndCtrWtKg;
    }

    public void setUnitGoodsAndCtrWtKg(Double inUnitGoodsAndCtrWtKg) {
        _unitGoodsAndCtrWtKg = inUnitGoodsAndCtrWtKg;
    }

    public void updateGoodsAndCtrWtKg(Double inWeightKg) {
        _unitGoodsAndCtrWtKg = inWeightKg;
    }

    public EqDamageSeverityEnum getUnitDamageSeverity() {
        return _unitDamageSeverity;
    }

    public void setUnitDamageSeverity(EqDamageSeverityEnum inUnitDamageSeverity) {
        _unitDamageSeverity = inUnitDamageSeverity;
    }

    public LineOperator getUnitLineOperator() {
        return _unitLineOperator;
    }

    public void setUnitLineOperator(LineOperator inUnitLineOperator) {
        _unitLineOperator = inUnitLineOperator;
    }

    public void updateLineOperator(LineOperator inLineOperator) {
        _unitLineOperator = inLineOperator;
    }

    public SpecialStow getUnitSpecialStow() {
        return _unitSpecialStow;
    }

    public void setUnitSpecialStow(SpecialStow inUnitSpecialStow) {
        _unitSpecialStow = inUnitSpecialStow;
    }

    public void updateSpecialStow(SpecialStow inSpecialStow) {
        _unitSpecialStow = inSpecialStow;
    }

    /** The visit state of the unit's current visit. */
    public UnitVisitStateEnum getUnitVisitState() {
        return _unitActiveUfv == null ? null : _unitActiveUfv.getUfvVisitState();
    }

    /** The visit of this unit that is currently active, if any. */
    public UnitFacilityVisit getUnitActiveUfvNowActive() {
        return _unitActiveUfv != null && _unitActiveUfv.isActive() ? _unitActiveUfv : null;
    }

    public void setUnitActiveUfv(UnitFacilityVisit inUfv) {
        _unitActiveUfv = inUfv;
    }

    /** Records (and saves) a service event of the kind against this unit. */
    public Event recordUnitEvent(EventEnum inEventEnum, FieldChanges inFieldChanges, String inNote) {
        Event event = new Event(EventType.resolveIEventType(inEventEnum), this, null, inFieldChanges, inNote);
        HibernateApi.getInstance().save(event);
        return event;
    }

    /** Whether the unit is stopped for road moves. */
    public Boolean getUnitStopRoad() {
        return _unitStopRoad;
    }

    public void setUnitStopRoad(Boolean inValue) {
        _unitStopRoad = inValue;
    }

    public Boolean getUnitStopRail() {
        return _unitStopRail;
    }

    public void setUnitStopRail(Boolean inValue) {
        _unitStopRail = inValue;
    }

    public Boolean getUnitStopVessel() {
        return _unitStopVessel;
    }

    public void setUnitStopVessel(Boolean inValue) {
        _unitStopVessel = inValue;
    }

    public Boolean getUnitStoppedVessel() {
        return _unitStoppedVessel;
    }

    public void setUnitStoppedVessel(Boolean inValue) {
        _unitStoppedVessel = inValue;
    }

    public Boolean getUnitIsBundle() {
        return _unitIsBundle;
    }

    public void setUnitIsBundle(Boolean inValue) {
        _unitIsBundle = inValue;
    }

    /** The id of the group the unit is routed with. */
    public String getUnitGroupId() {
        return _unitGroupId;
    }

    public void setUnitGroupId(String inValue) {
        _unitGroupId = inValue;
    }

    /** The number of the order (booking) the unit leaves on. */
    public String getUnitDepartureOrderNbr() {
        return _unitDepartureOrderNbr;
    }

    public void setUnitDepartureOrderNbr(String inValue) {
        _unitDepartureOrderNbr = inValue;
    }

    /** Codes of the unit's dray, deck requirement, in-bond and exam status. */
    public String getUnitDrayStatus() {
        return _unitDrayStatus;
    }

    public void setUnitDrayStatus(String inValue) {
        _unitDrayStatus = inValue;
    }

    public String getUnitDeckRqmnt() {
        return _unitDeckRqmnt;
    }

    public void setUnitDeckRqmnt(String inValue) {
        _unitDeckRqmnt = inValue;
    }

    public String getUnitInbond() {
        return _unitInbond;
    }

    public void setUnitInbond(String inValue) {
        _unitInbond = inValue;
    }

    public String getUnitExam() {
        return _unitExam;
    }

    public void setUnitExam(String inValue) {
        _unitExam = inValue;
    }

    @Override
    public String toString() {
        return "Unit[" + _unitId + "]";
    }

    public String getUnitDeclaredIbCarrierMode() {
        return _unitDeclaredIbCarrierMode;
    }

    public void setUnitDeclaredIbCarrierMode(String inValue) {
        _unitDeclaredIbCarrierMode = inValue;
    }

    public String getUnitDeclaredIbMode() {
        return _unitDeclaredIbMode;
    }

    public void setUnitDeclaredIbMode(String inValue) {
        _unitDeclaredIbMode = inValue;
    }

    public String getUnitDeclaredObCarrierMode() {
        return _unitDeclaredObCarrierMode;
    }

    public void setUnitDeclaredObCarrierMode(String inValue) {
        _unitDeclaredObCarrierMode = inValue;
    }

    public String getUnitDeclaredObMode() {
        return _unitDeclaredObMode;
    }

    public void setUnitDeclaredObMode(String inValue) {
        _unitDeclaredObMode = inValue;
    }

    public String getUnitDest() {
        return _unitDest;
    }

    public void setUnitDest(String inValue) {
        _unitDest = inValue;
    }

    public Boolean getUnitHasActiveAlarm() {
        return _unitHasActiveAlarm;
    }

    public void setUnitHasActiveAlarm(Boolean inValue) {
        _unitHasActiveAlarm = inValue;
    }

    public String getUnitLineOperatorId() {
        return _unitLineOperatorId;
    }

    public void setUnitLineOperatorId(String inValue) {
        _unitLineOperatorId = inValue;
    }

    public String getUnitOrigin() {
        return _unitOrigin;
    }

    public void setUnitOrigin(String inValue) {
        _unitOrigin = inValue;
    }

    public String getUnitSealNbr1() {
        return _unitSealNbr1;
    }

    public void setUnitSealNbr1(String inValue) {
        _unitSealNbr1 = inValue;
    }

    public String getUnitSealNbr2() {
        return _unitSealNbr2;
    }

    public void setUnitSealNbr2(String inValue) {
        _unitSealNbr2 = inValue;
    }

    public String getUnitSealNbr3() {
        return _unitSealNbr3;
    }

    public void setUnitSealNbr3(String inValue) {
        _unitSealNbr3 = inValue;
    }

    public String getUnitSealNbr4() {
        return _unitSealNbr4;
    }

    public void setUnitSealNbr4(String inValue) {
        _unitSealNbr4 = inValue;
    }

    public SpecialStow getUnitSpecialStow2() {
        return _unitSpecialStow2;
    }

    public void setUnitSpecialStow2(SpecialStow inValue) {
        _unitSpecialStow2 = inValue;
    }

    public SpecialStow getUnitSpecialStow3() {
        return _unitSpecialStow3;
    }

    public void setUnitSpecialStow3(SpecialStow inValue) {
        _unitSpecialStow3 = inValue;
    }

    public String getUnitSpecialStowId() {
        return _unitSpecialStowId;
    }

    public void setUnitSpecialStowId(String inValue) {
        _unitSpecialStowId = inValue;
    }

    public String getUnitSpecialStowId2() {
        return _unitSpecialStowId2;
    }

    public void setUnitSpecialStowId2(String inValue) {
        _unitSpecialStowId2 = inValue;
    }

    public String getUnitSpecialStowId3() {
        return _unitSpecialStowId3;
    }

    public void setUnitSpecialStowId3(String inValue) {
        _unitSpecialStowId3 = inValue;
    }

    public Double getUnitTempRequiredC() {
        return _unitTempRequiredC;
    }

    public void setUnitTempRequiredC(Double inValue) {
        _unitTempRequiredC = inValue;
    }
}
