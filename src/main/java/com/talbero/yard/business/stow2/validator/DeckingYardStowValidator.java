package com.talbero.yard.business.stow2.validator;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.yard.business.decking.StackInfo;
import com.talbero.yard.business.layout.IOverhangData;
import com.talbero.yard.business.stow2.model.BaseStowPosition;
import com.talbero.yard.business.stow2.model.DeckingContainerAdapter;
import com.talbero.yard.business.stow2.model.IStowPosition;
import com.talbero.yard.business.stow2.model.IStowStack;
import com.talbero.yard.business.stow2.model.IStowUnit;
import com.talbero.yard.business.stow2.model.StackInfoAdapter;
import com.talbero.yard.business.stow2.model.UfvValueStowUnit;
import com.talbero.yard.deckingengine.model.IDeckingContainer;
import com.talbero.yard.deckingengine.model.IDeckingSlot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.apache.log4j.Logger;

/**
 * The idea is to execute a number of rules and coordinate processing of the passive data model.
 *
 */
public class DeckingYardStowValidator extends AbstractYardStowValidator implements IDeckingYardStowValidator {
  private static final Logger LOGGER = Logger.getLogger(DeckingYardStowValidator.class);
  List<IYardStowRequest> _previousRequests = Collections.emptyList();

  @Override
  public void setStackInfo(Collection<StackInfo> inStacks) {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("setStackInfo size=" + inStacks.size());
    }
    List<IStowUnit> newOccupants = Lists.newLinkedList();
    for (StackInfo stackInfo : inStacks) {
      Long stackGkey = (Long) stackInfo.getGKey();
      // A stack that is already registered is skipped, so its occupants are not added to other
      // stacks a second time.
      if (!_model.containsStack(stackGkey)) {   //we only care about stacks we do not already know
        IStowStack stowStack = createStack(stackInfo);
        newOccupants.addAll(stowStack.getOccupants());
        _model.registerStack(stowStack);
      }
    }
    // Occupants are registered only after every new stack in this batch is in the model. Overhang
    // lookups can then reach stacks that arrive later in the same batch.
    newOccupants.forEach(this::registerOccupant);
  }

  /**
   * There are multiple implementations of stacks so we have to rely on an overridable method
   * In our case, the stack info is sent from outside using the decker's own model
   * Note that there is conversion of positionables into stow units instead of actual ones
   * @param inStackInfo  information about contents of a stack
   * @return stow stack
   */
  protected IStowStack createStack(StackInfo inStackInfo) {
    //the type of stack depends on which model is used: db or detached
    IStowStack stack = new StackInfoAdapter(inStackInfo);
    // Positionables are turned into value-based stow units and added to the stack in stream order.
    inStackInfo.getPositionables().stream()
        .map(this::createStowUnitForPositionable)
        .forEach(stack::addOccupant);
    return stack;
  }

  /**
   * So far, the stow unit doesn't have an overhang collection (it would make sense though).
   * Given a stow unit and a stack it has to be registered with, we add it to the queue of overhanging
   * stacks
   * @param inUnit a new occupant
   */
  protected void registerOccupant(IStowUnit inUnit) {
    IStowPosition stowPosition = inUnit.getStowPosition();
    // Fills the unit's overhang stack keys before they are read below.
    setOverhangStacks(inUnit);
    for (Long otherStackGkey : stowPosition.getOverhangStacks()) {
      if (Objects.equals(otherStackGkey, stowPosition.getPrimaryStackGkey())) {
        continue;   //this one is already owned by the primary stack -- we are consistent
      }
      // Only stacks already registered get the unit. Unknown stacks are skipped without error.
      IStowStack otherStack = _model.getStack(otherStackGkey);  //not all stacks are known
      if (otherStack != null) {
        otherStack.addOccupant(inUnit);
      }
    }
  }
  /**
   * This factory method creates a stow unit corresponding to a positionable which is either a UFV or WI
   * The assumptions are strict, there are no unit stackers, etc
   * @param inPos input positionable
   * @return stow unit adapter
   */
  protected IStowUnit createStowUnitForPositionable(IPositionable inPos) {
    ValueObject posValueObject = inPos.getValueObject();
    // A UFV takes its key from the positionable and its bin and tier from UFV fields. A null tier
    // would throw on intValue.
    if (inPos.getType() == IPositionable.PositionType.UNIT_FACILITY_VISIT) {
      Long ufvGkey = (Long) inPos.getKey();
      Long stackGkey = posValueObject.getFieldLong(UnitField.UFV_POS_BIN);
      Long tier = posValueObject.getFieldLong(UnitField.UFV_POS_TIER);
      UfvValueStowUnit unit = new UfvValueStowUnit(ufvGkey, posValueObject);
      BaseStowPosition stowPosition = new BaseStowPosition(stackGkey, tier.intValue(), inPos.getPosSlot());
      unit.setStowPosition(stowPosition);
      return unit;
    } else if (inPos.getType() == IPositionable.PositionType.WORK_INSTRUCTION) {
      Long ufvGkey = (Long) inPos.getUfvGkey();
      Long stackGkey = posValueObject.getFieldLong(UnitField.WI_POS_BIN);
      Long tier = posValueObject.getFieldLong(UnitField.WI_POS_TIER);
      BaseStowPosition stowPosition = new BaseStowPosition(stackGkey, tier.intValue(), inPos.getPosSlot());
      // A work instruction without a UFV, or any other positionable type, reaches the exception
      // below.
      if (ufvGkey != null) {  //not all WI are associated with a ufv
        UfvValueStowUnit unit = new UfvValueStowUnit(ufvGkey, posValueObject);
        unit.setStowPosition(stowPosition);
        return unit;
      }
    }
    throw new IllegalArgumentException("illegal positionable for deckers: " + inPos);
  }

  /**
   * The main purpose of the yard stow model is to partition a list of slots into valid and invalid ones.
   * @param inDeckingContainer container that we want to deck
   * @param inSlots list of candidate decking slots
   * @return valid subset of slots
   */
  @Override
  public List<IDeckingSlot> findValidSlots(IDeckingContainer inDeckingContainer, List<IDeckingSlot> inSlots) {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("findValidSlots " + inDeckingContainer + " nSlots=" +inSlots.size());
    }
    // Returns early, so _previousRequests keeps the previous call's requests.
    if (inSlots.isEmpty()) {
      LOGGER.debug("findValidSlots receives an empty collection, there are no valid slots");
      return Collections.emptyList();
    }
    IStowUnit stowUnit = new DeckingContainerAdapter(inDeckingContainer);
    // Requests are kept in the same order as inSlots. The index loop below depends on that to map
    // each result back to its slot.
    _previousRequests = new ArrayList<>(inSlots.size());
    for (IDeckingSlot slot : inSlots) {
      IYardStowRequest request = createRequest(stowUnit, slot);
      _previousRequests.add(request);
    }
    //execute the rules in all requests
    executeRules(_model, _previousRequests, _rules);
    logRequests(_previousRequests);
    List<IDeckingSlot> validSlots = new ArrayList<>(inSlots.size());
    int n = inSlots.size();
    for (int i = 0; i < n; i++) {
      IYardStowRequest request = _previousRequests.get(i);
      if (request.isSuccess()) {
        validSlots.add(inSlots.get(i));
      }
    }
    return validSlots;
  }

  protected void logRequests(Collection<IYardStowRequest> inRequests) {
    if (LOGGER.isDebugEnabled()) {
      for (IYardStowRequest r : inRequests) {
        if (r.isSuccess()) {
          LOGGER.debug("success: " + r);
        }
        if (r.isFailure()) {
          // Assumes a failed request holds at least one violation.
          UserMessage firstFailure = (UserMessage) r.getAllViolations().get(0);
          LOGGER.debug("failure: " + r + " cause=" +firstFailure);
        }
      }
    }
  }

  @Override
  public List<IYardStowRequest> getPreviousRequests() {
    // A read-only view of the live list. A later findValidSlots call replaces the list, and the
    // view still points at the old one.
    return Collections.unmodifiableList(_previousRequests);
  }

  protected IYardStowRequest createRequest(IStowUnit inUnit, IDeckingSlot inSlot) {
    Long stackGkey = inSlot.getStackGkey();
    // If the slot's stack is not registered in the model, this is null and is passed on as is.
    IStowStack stack = _model.getStack(stackGkey);
    // Overhang depends on the unit's nominal length and on the partial-45 overhang flag.
    IOverhangData overhang = getCoordinateProvider().getStackOverhangData(stackGkey, inUnit.getNominalLength(), _allowPartialOverhang45);
    Collection<IStowStack> coveredStacks = getStacksSkipMissing(overhang.getOverhangStackGkeys());
    int tier = inSlot.getTier().intValue();
    return new BaseYardStowRequest(inUnit, stack, overhang, coveredStacks, tier);
  }
  /**
   * Looks up the stacks for the given keys, skipping those absent from the model
   * @param inStackGkeys long keys
   * @return an immutable list of stacks
   */
  protected Collection<IStowStack> getStacksSkipMissing(Collection<Long> inStackGkeys) {
    // Missing keys are dropped, so fewer stacks than keys can come back. The list is immutable.
    return (Collection) inStackGkeys.stream()
        .map(_model::getStack)
        .filter(Objects::nonNull)
        .collect(ImmutableList.toImmutableList());
  }
}
