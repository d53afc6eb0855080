/*
 * Flags a stow whose target covers several stacks when those stacks hold different units, meaning
 * the unit would rest across containers offset from each other. validate takes the first covered
 * stack's occupant ids as the reference and compares every later stack's ids against it, using
 * getUnitIdsExcludingStowUnit for each.
 */
package com.talbero.yard.business.stow2.rules;

import com.talbero.framework.util.Predicates;
import com.talbero.framework.util.internationalization.BasicUserMessage;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.stow2.model.IStowStack;
import com.talbero.yard.business.stow2.model.IStowUnit;
import com.talbero.yard.business.stow2.model.IYardStowModel;
import com.talbero.yard.business.stow2.validator.IYardStowRequest;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.stream.Collectors;

public class SpansMultipleContainersRule extends AbstractSingleRule {
  @Override
  protected void validate(IYardStowRequest inRequest, IYardStowModel inModel) {
    // Look at all the stack coordinates
    Collection<IStowStack> coveredStacks = inRequest.getCoveredStacks();
    // With zero or one covered stack there is nothing to compare, and returning here keeps next()
    // below from running on an empty collection.
    if (coveredStacks.size() <= 1) {
      return;
    }

    IStowUnit stowUnit = inRequest.getStowUnit();

    // What is underneath the first coordinate?
    Iterator<IStowStack> coveredStacksIterator = coveredStacks.iterator();

    IStowStack coveredStack = coveredStacksIterator.next();
    Set<Object> expectedUnits = getUnitIdsExcludingStowUnit(coveredStack, stowUnit);

    while (coveredStacksIterator.hasNext()) {
      coveredStack = coveredStacksIterator.next();
      Set<Object> unitsInStack = getUnitIdsExcludingStowUnit(coveredStack, stowUnit);

      // Each mismatching stack adds its own violation: stacks {a}, {a}, {b} give one, {a}, {b},
      // {c} give two.
      if (!expectedUnits.equals(unitsInStack)) {
        // violation
        inRequest.addViolation(BasicUserMessage.create(YardPropertyKeys.YARD_STOW_CTR_OFFSET_EACH_OTHER,
                                                       inRequest.getStowUnit(),
                                                       inRequest.getSlotDescription()));
      }
    }
  }

  /**
   * Drops the unit being stowed, so its own current position does not make its stacks differ; as
   * sets, order and duplicates don't matter and two empty stacks match.
   */
  protected Set<Object> getUnitIdsExcludingStowUnit(IStowStack inStack, IStowUnit inStowUnit) {
    return inStack.getOccupants()
                  .stream()
                  .filter(Predicates.not(inStowUnit::isSameUnit))
                  .map(IStowUnit::getIdentifierKey)
                  .collect(Collectors.toSet());
  }
}
