/*
 * Stowable unit contract exposing its stow position, identity gkeys and the container attributes
 * that stowage rules inspect; two static factories build predicates for filtering occupant
 * collections.
 */
package com.talbero.yard.business.stow2.model;

import com.google.common.base.Preconditions;
import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.EquipRfrTypeEnum;
import com.talbero.argo.business.atoms.TankRailTypeEnum;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.util.Optional;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

public interface IStowUnit {

  /**
   * The predicate dereferences the unit's stow position, so it suits only units whose position has
   * been set.
   */
  static Predicate<IStowUnit> atTier(int inTier) {
    return unit -> (unit.getStowPosition().getTier() == inTier);
  }

  static Predicate<IStowUnit> withUfvGkey(Long inUfvGkey) {
    // The null check runs once when the predicate is built, not each time it is tested.
    Preconditions.checkNotNull(inUfvGkey);
    // A unit without a ufv gkey yields an empty Optional and therefore never matches.
    return unit -> unit.getUfvGkey().filter(inUfvGkey::equals).isPresent();
  }

  IStowPosition getStowPosition();

  void setStowPosition(IStowPosition inStowPosition);

  boolean isSameUnit(IStowUnit inUnit);

  Object getIdentifierKey();

  Optional<Long> getUfvGkey();

  Optional<Long> getTbduGkey();

  DoorDirectionEnum getDoorDirection();

  boolean isRequirePower();

  @Nullable
  TankRailTypeEnum getTankRailType();

  @Nullable
  EquipIsoGroupEnum getEquipIsoGroup();

  boolean isUnitOOG();

  boolean isUnitOpen();

  EquipBasicLengthEnum getBasicLength();

  EquipNominalLengthEnum getNominalLength();

  EquipNominalHeightEnum getNominalHeight();

  EquipRfrTypeEnum getReeferType();

  String getUfvStackingFactor();
}
