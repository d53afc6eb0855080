/* Stand-in for the platform's com.talbero.argo.business.reference.EquipType, which is not in this tree. */
package com.talbero.argo.business.reference;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.EquipRfrTypeEnum;
import com.talbero.framework.business.atoms.LengthUnitEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * An equipment type by its ISO 6346 size/type code (e.g. "22G1"): the first character gives the length, the second
 * the height, the third the type group (G general, R reefer, U open top, T tank, ...). Its archetype is the type it
 * stands for in planning; a type is its own archetype unless another is set.
 */
public class EquipType extends HibernatingEntity {
    /** The codes of the types created as reference data for tests. */
    public static final List<String> TEST_REFERENCE_CODES = Collections.unmodifiableList(Arrays.asList(
            "20G0", "22G1", "22R1", "22U1", "22T0", "20T0", "20T4", "20U0", "25G1", "42G1", "42R1", "42U1", "42T0", "45G1", "45R1",
            "L5G1", "L5R1", "4500"));
    private static final double MM_PER_FOOT = 304.8;

    private Long _eqtypGkey;
    private String _eqtypId;
    private EquipClassEnum _eqtypClass = EquipClassEnum.CONTAINER;
    private EquipNominalLengthEnum _eqtypNominalLength;
    private EquipNominalHeightEnum _eqtypNominalHeight;
    private EquipIsoGroupEnum _eqtypIsoGroup;
    private EquipRfrTypeEnum _eqtypRfrType = EquipRfrTypeEnum.NON_RFR;
    private EquipType _eqtypArchetype;
    private Long _eqtypLengthMm;
    private Boolean _eqtypIsControlledAtmosphereReefer = Boolean.FALSE;
    private Boolean _eqtypIsSuperFreezeReefer = Boolean.FALSE;

    public EquipType() {
    }

    public static EquipType findEquipType(String inId) {
        return (EquipType) HibernateApi.getInstance().getUniqueEntityByDomainQuery(
                QueryUtils.createDomainQuery("EquipType").addDqPredicate(PredicateFactory.eq(ArgoRefField.EQTYP_ID, inId)));
    }

    /** The type with code inId, made from its ISO code when missing. */
    public static EquipType findOrCreateEquipType(String inId) {
        EquipType type = findEquipType(inId);
        if (type == null) {
            type = new EquipType();
            type._eqtypId = inId;
            type.decodeIsoCode(inId);
            HibernateApi.getInstance().save(type);
        }
        return type;
    }

    /** Makes the equipment types tests use ({@link #TEST_REFERENCE_CODES}). */
    public static void createReferenceDataForTests() {
        for (String code : TEST_REFERENCE_CODES) {
            findOrCreateEquipType(code);
        }
    }

    private void decodeIsoCode(String inCode) {
        String code = inCode == null ? "" : inCode.toUpperCase();
        char len = code.length() > 0 ? code.charAt(0) : '2';
        char height = code.length() > 1 ? code.charAt(1) : '2';
        char group = code.length() > 2 ? code.charAt(2) : 'G';
        char detail = code.length() > 3 ? code.charAt(3) : '0';
        switch (len) {
            case '1': _eqtypNominalLength = EquipNominalLengthEnum.NOM10; break;
            case '3': _eqtypNominalLength = EquipNominalLengthEnum.NOM30; break;
            case '4': _eqtypNominalLength = EquipNominalLengthEnum.NOM40; break;
            case 'L': _eqtypNominalLength = EquipNominalLengthEnum.NOM45; break;
            case 'M': _eqtypNominalLength = EquipNominalLengthEnum.NOM48; break;
            case 'P': _eqtypNominalLength = EquipNominalLengthEnum.NOM53; break;
            default: _eqtypNominalLength = EquipNominalLengthEnum.NOM20; break;
        }
        switch (height) {
            case '0': _eqtypNominalHeight = EquipNominalHeightEnum.NOM80; break;
            case '4': _eqtypNominalHeight = EquipNominalHeightEnum.NOM90; break;
            case '5': _eqtypNominalHeight = EquipNominalHeightEnum.NOM96; break;
            case '6': _eqtypNominalHeight = EquipNominalHeightEnum.NOM102; break;
            default: _eqtypNominalHeight = EquipNominalHeightEnum.NOM86; break;
        }
        switch (group) {
            case 'R':
                _eqtypIsoGroup = EquipIsoGroupEnum.RE;
                _eqtypRfrType = EquipRfrTypeEnum.INTEG_AIR;
                break;
            case 'U':
                _eqtypIsoGroup = EquipIsoGroupEnum.UT;
                break;
            case 'T':
                _eqtypIsoGroup = detail <= '2' ? EquipIsoGroupEnum.TN : detail <= '6' ? EquipIsoGroupEnum.TD : EquipIsoGroupEnum.TG;
                break;
            default:
                _eqtypIsoGroup = EquipIsoGroupEnum.GP;
                break;
        }
    }

    @Override
    public Serializable getPrimaryKey() {
        return _eqtypGkey;
    }

    public Long getEqtypGkey() {
        return _eqtypGkey;
    }

    protected void setEqtypGkey(Long inGkey) {
        _eqtypGkey = inGkey;
    }

    public String getEqtypId() {
        return _eqtypId;
    }

    public EquipClassEnum getEqtypClass() {
        return _eqtypClass;
    }

    public EquipNominalLengthEnum getEqtypNominalLength() {
        return _eqtypNominalLength;
    }

    public EquipNominalHeightEnum getEqtypNominalHeight() {
        return _eqtypNominalHeight;
    }

    /** The height of the type, as its nominal height. */
    public EquipNominalHeightEnum getEqtypHeight() {
        return _eqtypNominalHeight;
    }

    public EquipIsoGroupEnum getEqtypIsoGroup() {
        return _eqtypIsoGroup;
    }

    public EquipRfrTypeEnum getEqtypRfrType() {
        return _eqtypRfrType;
    }

    /** 20 for lengths up to 24 feet, else 40; the explicit length in mm (if set) decides. */
    public EquipBasicLengthEnum getEqtypBasicLength() {
        double feet;
        if (_eqtypLengthMm != null) {
            feet = _eqtypLengthMm / MM_PER_FOOT;
        } else {
            Double mm = _eqtypNominalLength == null ? null : _eqtypNominalLength.getValueInUnits(LengthUnitEnum.MILLIMETERS);
            feet = mm == null ? 20 : mm / MM_PER_FOOT;
        }
        return feet <= 24.5 ? EquipBasicLengthEnum.BASIC20 : EquipBasicLengthEnum.BASIC40;
    }

    /** The length in mm: the explicit one, else the nominal length's. */
    public Long getEqtypLengthMm() {
        if (_eqtypLengthMm != null || _eqtypNominalLength == null) {
            return _eqtypLengthMm;
        }
        Double mm = _eqtypNominalLength.getValueInUnits(LengthUnitEnum.MILLIMETERS);
        return mm == null ? null : Math.round(mm);
    }

    /** Controlled-atmosphere and super-freeze reefer types are set up as such; a type decoded from its ISO code is neither. */
    public Boolean getEqtypIsControlledAtmosphereReefer() {
        return _eqtypIsControlledAtmosphereReefer;
    }

    public Boolean getEqtypIsSuperFreezeReefer() {
        return _eqtypIsSuperFreezeReefer;
    }

    public Boolean getEqtypIsOpen() {
        return isOpen();
    }

    public String getEqtypArchetypeId() {
        return getEqtypArchetype().getEqtypId();
    }

    public EquipType getEqtypArchetype() {
        return _eqtypArchetype != null ? _eqtypArchetype : this;
    }

    public void setEqtypArchetype(EquipType inArchetype) {
        _eqtypArchetype = inArchetype;
    }

    /** Sets the actual length; the nominal length follows when it matches a standard one. */
    public void setLengthMm(int inLengthMm) {
        _eqtypLengthMm = (long) inLengthMm;
        long feet = Math.round(inLengthMm / MM_PER_FOOT);
        EquipNominalLengthEnum nominal = EquipNominalLengthEnum.getEnum("NOM" + feet);
        if (nominal != null) {
            _eqtypNominalLength = nominal;
        }
    }

    public boolean isTank() {
        return EquipIsoGroupEnum.TN.equals(_eqtypIsoGroup) || EquipIsoGroupEnum.TD.equals(_eqtypIsoGroup)
                || EquipIsoGroupEnum.TG.equals(_eqtypIsoGroup);
    }

    public boolean isOpen() {
        return EquipIsoGroupEnum.UT.equals(_eqtypIsoGroup);
    }

    public boolean isIntegralReefer() {
        return _eqtypRfrType != null && _eqtypRfrType.getKey().startsWith("INTEG");
    }

    @Override
    public String toString() {
        return "EquipType[" + _eqtypId + "]";
    }
}
