/* Stand-in for the platform's com.talbero.argo.business.reference.Equipment, which is not in this tree. */
package com.talbero.argo.business.reference;

import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.atoms.TankRailTypeEnum;
import com.talbero.framework.business.atoms.LengthUnitEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;

import java.io.Serializable;

/** A piece of equipment (container, chassis ...) by its id, of an equipment type. */
public class Equipment extends HibernatingEntity {
    private static final MetafieldId EQ_ID_FULL = MetafieldIdFactory.valueOf("eqIdFull");
    private Long _eqGkey;
    private String _eqIdFull;
    private EquipType _eqEquipType;
    private EquipClassEnum _eqClass;
    private Boolean _eqIsOpen;
    private DataSourceEnum _eqDataSource;
    private String _eqGrade;

    public static Equipment findEquipment(String inId) {
        return (Equipment) HibernateApi.getInstance().getUniqueEntityByDomainQuery(
                QueryUtils.createDomainQuery("Equipment").addDqPredicate(PredicateFactory.eq(EQ_ID_FULL, inId)));
    }

    /** Sets the id, type and class of a new piece of equipment. */
    protected void init(String inId, EquipType inType, EquipClassEnum inClass, DataSourceEnum inDataSource) {
        _eqIdFull = inId;
        _eqEquipType = inType;
        _eqClass = inClass;
        _eqDataSource = inDataSource;
    }

    /** Changes the equipment to the type with code inEqTypeId (made from its ISO code when missing). */
    public void upgradeEqType(String inEqTypeId, DataSourceEnum inDataSource) throws BizViolation {
        _eqEquipType = EquipType.findOrCreateEquipType(inEqTypeId);
        _eqDataSource = inDataSource;
    }

    public void updateEqIsOpen(boolean inIsOpen) {
        _eqIsOpen = inIsOpen;
    }

    @Override
    public Serializable getPrimaryKey() {
        return _eqGkey;
    }

    public Long getEqGkey() {
        return _eqGkey;
    }

    protected void setEqGkey(Long inGkey) {
        _eqGkey = inGkey;
    }

    public String getEqIdFull() {
        return _eqIdFull;
    }

    /** The owner prefix of the id (its leading letters, "MSCU" of "MSCU1234567"). */
    public String getEqIdPrefix() {
        return _eqIdFull == null ? null : _eqIdFull.replaceAll("^([A-Za-z]*).*$", "$1");
    }

    /** The number part of the id (what follows the prefix). */
    public String getEqIdNbrOnly() {
        return _eqIdFull == null ? null : _eqIdFull.substring(getEqIdPrefix().length());
    }

    /** The equipment id (its full id). */
    public String getEqId() {
        return _eqIdFull;
    }

    /** The ISO size/type code of the equipment: the code of its type. */
    public String getEqIsoCode() {
        return _eqEquipType == null ? null : _eqEquipType.getEqtypId();
    }

    /** The length of the equipment in mm, from its type. */
    public Long getEqLengthMm() {
        return _eqEquipType == null ? null : _eqEquipType.getEqtypLengthMm();
    }

    public Boolean getEqIsControlledAtmosphereReefer() {
        return _eqEquipType != null && _eqEquipType.getEqtypIsControlledAtmosphereReefer();
    }

    public Boolean getEqIsSuperFreezeReefer() {
        return _eqEquipType != null && _eqEquipType.getEqtypIsSuperFreezeReefer();
    }

    /** Whether the equipment has a Starvent ventilation; never recorded here, so false. */
    public Boolean getEqIsStarvent() {
        return Boolean.FALSE;
    }

    /** The rails of a tank; only containers have them. */
    public TankRailTypeEnum getEqTankRails() {
        return null;
    }

    public EquipType getEqEquipType() {
        return _eqEquipType;
    }

    public EquipClassEnum getEqClass() {
        return _eqClass;
    }

    public EquipIsoGroupEnum getEqIsoGroup() {
        return _eqEquipType == null ? null : _eqEquipType.getEqtypIsoGroup();
    }

    /** The height of the equipment in mm, from its type's nominal height. */
    public Long getEqHeightMm() {
        if (_eqEquipType == null || _eqEquipType.getEqtypNominalHeight() == null) {
            return null;
        }
        return Math.round(_eqEquipType.getEqtypNominalHeight().getValueInUnits(LengthUnitEnum.MILLIMETERS));
    }

    /** Whether the equipment is open (set explicitly, else as its type is). */
    public Boolean getEqIsOpen() {
        return _eqIsOpen != null ? _eqIsOpen : Boolean.valueOf(_eqEquipType != null && _eqEquipType.isOpen());
    }

    /** The grade of the equipment (its condition class), null when not graded. */
    public String getEqGrade() {
        return _eqGrade;
    }

    public void setEqGrade(String inGrade) {
        _eqGrade = inGrade;
    }

    public DataSourceEnum getEqDataSource() {
        return _eqDataSource;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + _eqIdFull + "]";
    }
}
