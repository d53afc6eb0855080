/*
 * Base for stow rules that judge each request alone: execute walks the requests in order and
 * passes each one, with the shared model, to the subclass's validate, which records any violation
 * on the request itself.
 */
package com.talbero.yard.business.stow2.rules;

import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.yard.business.stow2.model.IYardStowModel;
import com.talbero.yard.business.stow2.validator.IYardStowRequest;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractSingleRule implements IYardStowRule {

  /**
   * Final, so subclasses change only the per-request check and never the loop.
   */
  @Override
  public final void execute(Collection<IYardStowRequest> inRequests, IYardStowModel inModel) {
    for(IYardStowRequest request : inRequests) {
      validate(request, inModel);
    }
  }

  protected abstract void validate(IYardStowRequest inRequest, IYardStowModel inModel);

  /**
   * True only for the tank groups TD, TN and TG; a null group matches none of them and gives
   * false.
   */
  protected boolean isEquipTypeTank(@Nullable EquipIsoGroupEnum inEquipIsoGroupEnum) {
    return EquipIsoGroupEnum.TD.equals(inEquipIsoGroupEnum)
      || EquipIsoGroupEnum.TN.equals(inEquipIsoGroupEnum)
      || EquipIsoGroupEnum.TG.equals(inEquipIsoGroupEnum);
  }
}
