package com.talbero.yard.business.stow2.rules;

import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.business.xps.model.WorkAssignment;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.internationalization.BasicUserMessage;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.api.MovesCompoundField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.api.IYardInventoryFinder;
import com.talbero.yard.business.layout.IBinCoordinateProvider;
import com.talbero.yard.business.layout.ICoordinate;
import com.talbero.yard.business.stow2.model.IYardStowModel;
import com.talbero.yard.business.stow2.validator.IYardStowRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Flags a stow when an automated yard crane is already dispatched to move something whose
 * footprint overlaps the target's overhang range.
 */
public class AutomatedYardCraneDispatchRule implements IYardStowRule {
  private static final Logger LOGGER = Logger.getLogger(AutomatedYardCraneDispatchRule.class);

  /**
   * Set on every execute call from the model, so the per-request checks must run only after
   * execute has assigned it.
   */
  protected IBinCoordinateProvider _coordinateProvider;

  @Override
  public void execute(Collection<IYardStowRequest> inRequests, IYardStowModel inModel) {
    _coordinateProvider = inModel.getCoordinateProvider();

    for(IYardStowRequest request : inRequests) {
      execute(request);
    }
  }

  /**
   * A stow unit without a ufv gkey is a caller error and throws instead of adding a violation.
   */
  protected void execute(IYardStowRequest inRequest) {
    Long ufvGkey = (Long) inRequest.getStowUnit().getUfvGkey().orElseThrow((
                  () -> new IllegalArgumentException("StowUnit does not have a ufv " + inRequest.getStowUnit())
    ));
    List<Long> stackGkeys = getOverhangAndIntruderStackGkeys(inRequest);
    LOGGER.debug(" List of stack gkeys [" + stackGkeys + "]");
    List<IPositionable> positionablesList = getPositionablesForYardStacks(stackGkeys);
    LOGGER.debug(" List of positionables [" + positionablesList + "]");
    // Ignore positionable if it's same as the moving UFV
    for(IPositionable pos : positionablesList) {
      if(ufvGkey.equals(pos.getUfvGkey())) {
        continue;
      }

      if((isYardCraneDispatchedWithActiveWa(pos)) &&
         isPositionableOverlapping(pos, inRequest)) {
        LOGGER.trace("An automated yard crane dispatched and positionable's overhang range overlaps");
        inRequest.addViolation(
          BasicUserMessage.create(YardPropertyKeys.YARD_STOW_ASC_DISPATCHED_TO_MOVE_IN_THIS_OR_OVERHANGING_STACK,
                                  inRequest.getStowUnit(),
                                  inRequest.getSlotDescription()));
        // One violation per request is enough; the remaining positionables are not checked.
        break;
      }
    }
  }

  /**
   * Return list of all stack gkeys which can be overhang ranges or intruder positions.
   *
   * @param inRequest Stow request
   * @return List of StackGkeys
   */
  protected List<Long> getOverhangAndIntruderStackGkeys(IYardStowRequest inRequest) {
    // Overhang and intruder stacks are concatenated without de-duplication, so a stack in both
    // lists is searched twice.
    List<Long> stackGkeys = new ArrayList<>();
    stackGkeys.addAll(inRequest.getOverhangData().getOverhangStackGkeys());
    stackGkeys.addAll(inRequest.getOverhangData().getIntruderStackGkeys());
    return stackGkeys;
  }

  /**
   * Return list of positionables visible at given Stack GKeys
   *
   * @param inStackGkeys List of stack gkeys to search
   * @return List of positionables with needed fields
   */
  @SuppressWarnings("unchecked")
  protected List<IPositionable> getPositionablesForYardStacks(List<Long> inStackGkeys) {
    // These fields are read back later from the value object: dispatch flag and assignment for
    // WIs, nominal length for overhang, and the position bin for each positionable kind.
    MetafieldIdList posFields = new MetafieldIdList();
    posFields.add(MovesField.WI_EC_STATE_DISPATCH);
    posFields.add(MovesField.WI_CHE_WORK_ASSIGNMENT);
    posFields.add(UnitField.UNIT_PRIMARY_EQ_NOMINAL_LENGTH);
    posFields.add(UnitField.UFV_POS_BIN);
    posFields.add(MovesCompoundField.WI_POS_BIN);

    IYardInventoryFinder finder = (IYardInventoryFinder) Roastery.getBean("yardInventoryFinder");
    return finder.findVisiblePositionablesForYardStacks((List) inStackGkeys, TimeFrame.COMPOSITE, posFields);
  }

  /**
   * Return true if positionable's WI is dispatched to an automated yard crane
   *
   * @param inPositionable Positionable to be processed
   * @return true if positionable's WI is dispatched to automated yard crane; else false
   */
  protected boolean isYardCraneDispatchedWithActiveWa(IPositionable inPositionable) {
    // A WI positionable reads its dispatch state from the fetched fields, while a UFV positionable
    // loads its entity and uses its next WI.
    WorkAssignment wa;
    Boolean wiEcStateDispatched = false;

    if(inPositionable.isWorkInstruction()) {
      Long waGkey = inPositionable.getValueObject().getFieldLong(MovesField.WI_CHE_WORK_ASSIGNMENT);
      if(waGkey == null) {
        LOGGER.trace("Positionable WI has NO Che Work Assignment");
        return false;
      }
      wa = (WorkAssignment) HibernateApi.getInstance().get(WorkAssignment.class, waGkey);
      wiEcStateDispatched = (Boolean) inPositionable.getValueObject().getFieldValue(MovesField.WI_EC_STATE_DISPATCH);
    } else if(inPositionable.isUfv()) {
      Serializable ufvGkey = inPositionable.getUfvGkey();
      UnitFacilityVisit ufv = (UnitFacilityVisit) HibernateApi.getInstance().get(UnitFacilityVisit.class, ufvGkey);
      if(ufv == null) {
        LOGGER.trace("Positionable UFV has NO UFV located");
        return false;
      }
      WorkInstruction wi = ufv.getNextWorkInstruction();
      if(wi == null) {
        LOGGER.trace("Positionable UFV has NO WI located");
        return false;
      }
      wiEcStateDispatched = wi.getWiEcStateDispatch();
      wa = wi.getWiCheWorkAssignment();
    } else {
      LOGGER.trace("Positionable is not WI / UFV positionable");
      return false;
    }
    //Return false if WA  is in aborted or rejected state
    if(wa != null && wa.isWorkAssignmentAbortedOrRejected()) {
      return false;
    }
    // A null dispatch flag counts as not dispatched.
    return (Boolean.TRUE.equals(wiEcStateDispatched) && isDispatchedToAutomatedYardCrane(wa));
  }

  /**
   * Return true if positionable 3D Point's overhang range overlaps with overhang
   * range of current IStowRequest.
   *
   * @param inPositionable Positionable to be processed
   * @param inRequest      Request to be processed
   * @return  Return true if positionable 3D Point's overhang range overlaps with overhang range of current given slot
   */
  protected boolean isPositionableOverlapping(IPositionable inPositionable, IYardStowRequest inRequest) {
    // Both ranges are compared only in 2D, so tier plays no part in the overlap.
    ICoordinate requestOverhangRange = inRequest.getOverhangData().getOverhangRange();
    // The positionable's own length is used so a 40-foot move's overhang into neighbouring stacks
    // is included.
    EquipNominalLengthEnum dispatchedMoveNominalLength = (EquipNominalLengthEnum) inPositionable.getValueObject()
                                                                                                .getFieldValue(
                                                                                                  UnitField.UNIT_PRIMARY_EQ_NOMINAL_LENGTH
                                                                                                );

    Long stackGkey;
    if(inPositionable.isWorkInstruction()) {
      stackGkey = (Long) inPositionable.getValueObject().getFieldValue(MovesCompoundField.WI_POS_BIN);
    } else if(inPositionable.isUfv()) {
      stackGkey = (Long) inPositionable.getValueObject().getFieldValue(UnitField.UFV_POS_BIN);
    } else {
      LOGGER.trace("Positionable is not WI / UFV positionable");
      return false;
    }

    ICoordinate positionableOverhangRange =
      _coordinateProvider.getStackCoordinateWithOverhang(stackGkey, dispatchedMoveNominalLength);
    return requestOverhangRange.isOverlap2D(positionableOverhangRange);
  }

  /**
   * Return true if cheWorkAssignment is dispatched to automated yard crane; else false
   *
   * @param inCheWorkAssignment Che Work Assignment to be processed
   * @return true if cheWorkAssignment is dispatched to automated yard crane; else false
   */
  protected boolean isDispatchedToAutomatedYardCrane(@Nullable WorkAssignment inCheWorkAssignment) {
    // Null assignment or crane is logged as a warning and treated as not automated.
    if(inCheWorkAssignment == null) {
      LOGGER.warn("CheWorkAssignment is null, cannot continue!");
      return false;
    }
    Che che = inCheWorkAssignment.getWorkassignmentChe();
    if(che == null) {
      LOGGER.warn("CheWorkAssignment's Che is null, cannot continue!");
      return false;
    }
    return che.isAutomatedYardCrane();
  }

}
