/*
 * Declares the stack validation used by decking: building stow requests for every stack and
 * container, running them, and asking whether a stack passed for one container's results.
 */
package com.talbero.yard.business.decking;

import com.talbero.yard.business.stow.StowValidationRequest;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface IDeckingSlotValidator {

  /**
   * The returned map is keyed by container ufv key, each holding the requests that passed.
   */
  Map<Serializable, List<StowValidationRequest>> executePlacementValidationForAllContainers(StackInfo[] inStackInfos, List<Serializable> inDeckingUfvKeys);

  boolean isStackSuitable(Serializable inStackGKey, @NotNull List<StowValidationRequest> inPlacementValidationResults);

  List<StowValidationRequest> createStowValidationRequestList(@NotNull StackInfo[] inStackInfos, @NotNull List<Serializable> inDeckingUfvKeys);

  boolean skipReeferValidation();

  void setSkipReeferValidation(boolean inSkipReeferValidation);
}
