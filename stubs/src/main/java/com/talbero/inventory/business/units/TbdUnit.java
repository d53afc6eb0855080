/* Stand-in for the platform's com.talbero.inventory.business.units.TbdUnit, which is not in this tree. */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.util.ValueObject;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.RestowTypeEnum;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.SpecialStow;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;

/**
 * A to-be-determined unit: a place holder of a given equipment type for a unit not yet known (e.g. an empty to be
 * picked for an outbound carrier).
 */
public class TbdUnit extends HibernatingEntity {

    private Long _tbduGkey;
    private Facility _tbduFacility;
    private CarrierVisit _tbduObCv;
    private EquipType _tbduEquipType;
    private LineOperator _tbduLineOperator;
    private UnitCategoryEnum _tbduCategory;
    private Boolean _tbduIsOog;
    private Long _tbduOogBackCm;
    private Long _tbduOogFrontCm;
    private Long _tbduOogLeftCm;
    private Long _tbduOogRightCm;
    private Long _tbduOogTopCm;
    private Boolean _tbduRequiresPower;
    private Boolean _tbduIsHazardous;
    private String _tbduStowFactor;
    private LocPosition _tbduYardPosition;
    // further fields of the entity, kept as given
    private String _tbduBkgNbr;
    private String _tbduBlNbr;
    private String _tbduCarrierIncompatibleReason;
    private EqDamageSeverityEnum _tbduDamageSeverity;
    private String _tbduDrayStatus;
    private FreightKindEnum _tbduFreightKind;
    private Double _tbduGoodsAndCtrWtKg;
    private CarrierVisit _tbduIbCv;
    private String _tbduImdgTypes;
    private Boolean _tbduIsPendingDelete;
    private String _tbduObsoleteRailConeStatus;
    private RoutingPoint _tbduPOD1;
    private RoutingPoint _tbduPOD2;
    private String _tbduPickInstruction;
    private RoutingPoint _tbduPod1;
    private String _tbduPod1Id;
    private RoutingPoint _tbduPod2;
    private String _tbduPod2Id;
    private RestowTypeEnum _tbduRestowType;
    private String _tbduSerialRanges;
    private SpecialStow _tbduSpecialStow;
    private String _tbduSpecialStowId;
    private Double _tbduTemp1C;
    private Long _tbduTruckTransactionGkey;
    private UnitVisitStateEnum _tbduVisitState;

    public TbdUnit() {
    }

    /** Creates and saves an empty TBD unit of the equipment type for the outbound carrier. */
    public static TbdUnit createTbdEmpty(Facility inFacility, CarrierVisit inObCv, EquipType inEquipType, LineOperator inLineOperator,
                                         UnitCategoryEnum inCategory) {
        TbdUnit tbdu = new TbdUnit();
        tbdu._tbduFacility = inFacility;
        tbdu._tbduObCv = inObCv;
        tbdu._tbduEquipType = inEquipType;
        tbdu._tbduLineOperator = inLineOperator;
        tbdu._tbduCategory = inCategory;
        HibernateApi.getInstance().save(tbdu);
        return tbdu;
    }

    public static TbdUnit hydrate(Serializable inPrimaryKey) {
        return inPrimaryKey == null ? null : HibernateApi.getInstance().load(TbdUnit.class, inPrimaryKey);
    }

    @Override
    public Serializable getPrimaryKey() {
        return _tbduGkey;
    }

    public Long getTbduGkey() {
        return _tbduGkey;
    }

    protected void setTbduGkey(Long inTbduGkey) {
        _tbduGkey = inTbduGkey;
    }

    public Facility getTbduFacility() {
        return _tbduFacility;
    }

    public CarrierVisit getTbduObCv() {
        return _tbduObCv;
    }

    public EquipType getTbduEquipType() {
        return _tbduEquipType;
    }

    public void setTbduEquipType(EquipType inValue) {
        _tbduEquipType = inValue;
    }

    public LineOperator getTbduLineOperator() {
        return _tbduLineOperator;
    }

    public UnitCategoryEnum getTbduCategory() {
        return _tbduCategory;
    }

    public void setTbduCategory(UnitCategoryEnum inValue) {
        _tbduCategory = inValue;
    }

    /** The equipment class of the TBD unit's equipment type. */
    public EquipClassEnum getTbduClass() {
        return _tbduEquipType == null ? null : _tbduEquipType.getEqtypClass();
    }

    public EquipBasicLengthEnum getBasicLength() {
        return _tbduEquipType == null ? null : _tbduEquipType.getEqtypBasicLength();
    }

    public Boolean getTbduIsOog() {
        return _tbduIsOog;
    }

    public void setTbduIsOog(Boolean inValue) {
        _tbduIsOog = inValue;
    }

    public Long getTbduOogBackCm() {
        return _tbduOogBackCm;
    }

    public void setTbduOogBackCm(Long inValue) {
        _tbduOogBackCm = inValue;
    }

    public Long getTbduOogFrontCm() {
        return _tbduOogFrontCm;
    }

    public void setTbduOogFrontCm(Long inValue) {
        _tbduOogFrontCm = inValue;
    }

    public Long getTbduOogLeftCm() {
        return _tbduOogLeftCm;
    }

    public void setTbduOogLeftCm(Long inValue) {
        _tbduOogLeftCm = inValue;
    }

    public Long getTbduOogRightCm() {
        return _tbduOogRightCm;
    }

    public void setTbduOogRightCm(Long inValue) {
        _tbduOogRightCm = inValue;
    }

    public Long getTbduOogTopCm() {
        return _tbduOogTopCm;
    }

    public void setTbduOogTopCm(Long inValue) {
        _tbduOogTopCm = inValue;
    }

    public Boolean getTbduRequiresPower() {
        return _tbduRequiresPower;
    }

    public void setTbduRequiresPower(Boolean inValue) {
        _tbduRequiresPower = inValue;
    }

    public Boolean getTbduIsHazardous() {
        return _tbduIsHazardous;
    }

    public void setTbduIsHazardous(Boolean inValue) {
        _tbduIsHazardous = inValue;
    }

    public String getTbduStowFactor() {
        return _tbduStowFactor;
    }

    public void setTbduStowFactor(String inValue) {
        _tbduStowFactor = inValue;
    }

    public ValueObject getValueObject(MetafieldIdList inFields) {
        return UnitFacilityVisit.valueObjectOf(this, inFields);
    }

    /** Where the TBD unit is planned in the yard. */
    public LocPosition getTbduYardPosition() {
        return _tbduYardPosition;
    }

    public void setTbduYardPosition(LocPosition inValue) {
        _tbduYardPosition = inValue;
    }

    public String getTbduBkgNbr() {
        return _tbduBkgNbr;
    }

    public void setTbduBkgNbr(String inValue) {
        _tbduBkgNbr = inValue;
    }

    public String getTbduBlNbr() {
        return _tbduBlNbr;
    }

    public void setTbduBlNbr(String inValue) {
        _tbduBlNbr = inValue;
    }

    public String getTbduCarrierIncompatibleReason() {
        return _tbduCarrierIncompatibleReason;
    }

    public void setTbduCarrierIncompatibleReason(String inValue) {
        _tbduCarrierIncompatibleReason = inValue;
    }

    public EqDamageSeverityEnum getTbduDamageSeverity() {
        return _tbduDamageSeverity;
    }

    public void setTbduDamageSeverity(EqDamageSeverityEnum inValue) {
        _tbduDamageSeverity = inValue;
    }

    public String getTbduDrayStatus() {
        return _tbduDrayStatus;
    }

    public void setTbduDrayStatus(String inValue) {
        _tbduDrayStatus = inValue;
    }

    public FreightKindEnum getTbduFreightKind() {
        return _tbduFreightKind;
    }

    public void setTbduFreightKind(FreightKindEnum inValue) {
        _tbduFreightKind = inValue;
    }

    public Double getTbduGoodsAndCtrWtKg() {
        return _tbduGoodsAndCtrWtKg;
    }

    public void setTbduGoodsAndCtrWtKg(Double inValue) {
        _tbduGoodsAndCtrWtKg = inValue;
    }

    public CarrierVisit getTbduIbCv() {
        return _tbduIbCv;
    }

    public void setTbduIbCv(CarrierVisit inValue) {
        _tbduIbCv = inValue;
    }

    public String getTbduImdgTypes() {
        return _tbduImdgTypes;
    }

    public void setTbduImdgTypes(String inValue) {
        _tbduImdgTypes = inValue;
    }

    public Boolean getTbduIsPendingDelete() {
        return _tbduIsPendingDelete;
    }

    public void setTbduIsPendingDelete(Boolean inValue) {
        _tbduIsPendingDelete = inValue;
    }

    public String getTbduObsoleteRailConeStatus() {
        return _tbduObsoleteRailConeStatus;
    }

    public void setTbduObsoleteRailConeStatus(String inValue) {
        _tbduObsoleteRailConeStatus = inValue;
    }

    public RoutingPoint getTbduPOD1() {
        return _tbduPOD1;
    }

    public void setTbduPOD1(RoutingPoint inValue) {
        _tbduPOD1 = inValue;
    }

    public RoutingPoint getTbduPOD2() {
        return _tbduPOD2;
    }

    public void setTbduPOD2(RoutingPoint inValue) {
        _tbduPOD2 = inValue;
    }

    public String getTbduPickInstruction() {
        return _tbduPickInstruction;
    }

    public void setTbduPickInstruction(String inValue) {
        _tbduPickInstruction = inValue;
    }

    public RoutingPoint getTbduPod1() {
        return _tbduPod1;
    }

    public void setTbduPod1(RoutingPoint inValue) {
        _tbduPod1 = inValue;
    }

    public String getTbduPod1Id() {
        return _tbduPod1Id;
    }

    public void setTbduPod1Id(String inValue) {
        _tbduPod1Id = inValue;
    }

    public RoutingPoint getTbduPod2() {
        return _tbduPod2;
    }

    public void setTbduPod2(RoutingPoint inValue) {
        _tbduPod2 = inValue;
    }

    public String getTbduPod2Id() {
        return _tbduPod2Id;
    }

    public void setTbduPod2Id(String inValue) {
        _tbduPod2Id = inValue;
    }

    public RestowTypeEnum getTbduRestowType() {
        return _tbduRestowType;
    }

    public void setTbduRestowType(RestowTypeEnum inValue) {
        _tbduRestowType = inValue;
    }

    public String getTbduSerialRanges() {
        return _tbduSerialRanges;
    }

    public void setTbduSerialRanges(String inValue) {
        _tbduSerialRanges = inValue;
    }

    public SpecialStow getTbduSpecialStow() {
        return _tbduSpecialStow;
    }

    public void setTbduSpecialStow(SpecialStow inValue) {
        _tbduSpecialStow = inValue;
    }

    public String getTbduSpecialStowId() {
        return _tbduSpecialStowId;
    }

    public void setTbduSpecialStowId(String inValue) {
        _tbduSpecialStowId = inValue;
    }

    public Double getTbduTemp1C() {
        return _tbduTemp1C;
    }

    public void setTbduTemp1C(Double inValue) {
        _tbduTemp1C = inValue;
    }

    public Long getTbduTruckTransactionGkey() {
        return _tbduTruckTransactionGkey;
    }

    public void setTbduTruckTransactionGkey(Long inValue) {
        _tbduTruckTransactionGkey = inValue;
    }

    public UnitVisitStateEnum getTbduVisitState() {
        return _tbduVisitState;
    }

    public void setTbduVisitState(UnitVisitStateEnum inValue) {
        _tbduVisitState = inValue;
    }
}
