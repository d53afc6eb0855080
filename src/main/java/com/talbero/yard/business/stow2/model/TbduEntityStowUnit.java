package com.talbero.yard.business.stow2.model;

import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.EquipRfrTypeEnum;
import com.talbero.argo.business.atoms.TankRailTypeEnum;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.units.TbdUnit;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import org.jetbrains.annotations.Nullable;

import static java.lang.Boolean.TRUE;

/**
 * TbduEntityStowUnit
 * <p>
 * An adapter for a {@link TbdUnit} entity.  The method contracts
 * here correspond to those which describe the container.  Those utilities
 * dealing with TBD entities will need to supply reasonable predefined/default values
 * for those that apply to example Reefer Unit type.
 *
 */
public class TbduEntityStowUnit extends AbstractStowUnit {

  @SuppressWarnings("NonSerializableFieldInSerializableClass")
  private final TbdUnit _tbdUnit;

  /**
   * Main constructor with an input instance of entity
   *
   * @param inTbdUnit TBD Unit entity instance.
   */
  public TbduEntityStowUnit(TbdUnit inTbdUnit) {
    super();
    _tbdUnit = inTbdUnit;
    // The TBD gkey is set but no ufv gkey is, so withUfvGkey predicates never match this unit.
    setTbduGkey(inTbdUnit.getTbduGkey());
  }


  @Override
  public DoorDirectionEnum getDoorDirection() {
    return DoorDirectionEnum.ANY;
  }

  @Override
  public boolean isRequirePower() {
    // A null flag counts as false, and so does the OOG flag below.
    return TRUE.equals(_tbdUnit.getTbduRequiresPower());
  }

  @Override
  @Nullable
  public TankRailTypeEnum getTankRailType() {
    return null;
  }

  @Override
  @Nullable
  public EquipIsoGroupEnum getEquipIsoGroup() {
    // These getters require getTbduEquipType to be non-null, otherwise they throw
    // NullPointerException.
    return _tbdUnit.getTbduEquipType().getEqtypIsoGroup();
  }

  @Override
  public boolean isUnitOOG() {
    return TRUE.equals(_tbdUnit.getTbduIsOog());
  }

  @Override
  public boolean isUnitOpen() {
    return _tbdUnit.getTbduEquipType().isOpen();
  }

  @Override
  public EquipBasicLengthEnum getBasicLength() {
    return _tbdUnit.getTbduEquipType().getEqtypBasicLength();
  }

  @Override
  public EquipNominalLengthEnum getNominalLength() {
    return _tbdUnit.getTbduEquipType().getEqtypNominalLength();
  }

  @Override
  public EquipNominalHeightEnum getNominalHeight() {
    return _tbdUnit.getTbduEquipType().getEqtypNominalHeight();
  }

  @Override
  public EquipRfrTypeEnum getReeferType() {
    return _tbdUnit.getTbduEquipType().getEqtypRfrType();
  }

  @Override
  @Nullable
  public String getUfvStackingFactor() {
    // This returns the TBD stow factor in place of a ufv stacking factor, and it may be null.
    return _tbdUnit.getTbduStowFactor();
  }

}
