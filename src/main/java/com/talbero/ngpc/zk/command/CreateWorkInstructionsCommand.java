/*
 * Plans yard moves that take each selected unit facility visit to a selected yard slot. execute
 * pairs the session's UFV selection with the slot selection by position. Inside one persistence
 * callback, it finds or creates the "NGPC" yard work queue, deletes each unit's existing work
 * instructions and creates a planned YardMove WI under the "YARD" point of work. Errors registered
 * in the callback's message collector, or fewer WIs than units, are shown in an error dialog. On
 * success the slot selection is cleared. The static helpers find or create the work queue, point
 * of work, "DEFAULT" shift and work instructions.
 */
package com.talbero.ngpc.zk.command;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.xps.model.ChePool;
import com.talbero.argo.business.xps.model.PointOfWork;
import com.talbero.argo.business.xps.model.WorkShift;
import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.framework.presentation.context.IRichUiRequestContext;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.MovesCompoundField;
import com.talbero.inventory.business.atoms.WqTypeEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.inventory.presentation.PositionableSelectionModel;
import com.talbero.inventory.presentation.SlotSelectionModel;
import com.talbero.inventory.presentation.WorkInstructionViewHelper;
import com.talbero.xpscache.XpsDbManagerId;
import com.talbero.xpscache.util.XpsPkeyGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import junit.framework.Assert;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 *
 *  Creates Work Instructions for the selected UFVs
 *
 */
public class CreateWorkInstructionsCommand extends AbstractBaseCommand {

  private static final Logger LOGGER = Logger.getLogger(CreateWorkInstructionsCommand.class);

  public CreateWorkInstructionsCommand() {
  }

  @Override
  public Object execute(@Nullable Map<String, Object> inArguments) {
    PositionableSelectionModel positionableSelectionModel = (PositionableSelectionModel) ((IRichUiRequestContext) getRequestContext()).getSessionLocalBean("positionableSelectionModel");
    Collection<Long> selectedUfvs = positionableSelectionModel.getUfvSelection();
    Collection<Long> selectedWis = positionableSelectionModel.getWiSelection();
    SlotSelectionModel slotSelectionModel = (SlotSelectionModel) ((IRichUiRequestContext) getRequestContext()).getSessionLocalBean("slotSelectionModel");
    // The slots are matched to units by order: the i-th unit returned by the UFV collection's
    // iterator gets selectedSlots[i].
    String[] selectedSlots = slotSelectionModel.getAsArray();
    LOGGER.warn("CreateWorkInstructionsCommand");
    LOGGER.warn( "   UFVs: " + selectedUfvs);
    LOGGER.warn( "  slots: " + Arrays.toString(selectedSlots));
    LOGGER.warn( "    WIs: " + selectedWis);

    // There must be at least as many slots as units, or the loop below would index past the array.
    // Extra slots are ignored: with 3 units and 5 slots, the units take slots 0 to 2 and slots 3
    // and 4 stay unused.
    if( selectedUfvs.size() > selectedSlots.length){
      BizFailure bizFailure = BizFailure.create("The number of Units is greater than the number of slots");
      MessageDialog.showMessageDialog(
          bizFailure, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR,
          FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
      return null;
    }

    UserContext userContext = FrameworkPresentationUtils.getUserContext();
    // The list is final so the anonymous callback can add to it; after the transaction its size is
    // compared with the number of selected units.
    final List<Long> wiList = new ArrayList<>();
    final String yardPowName = "YARD";
    final String ngpcWqName = "NGPC";
    // Because replaceMoves is true, each unit goes through createOrReplaceYardMoveToSlot, which
    // deletes the unit's existing WIs before planning a new one.
    final Boolean replaceMoves = true;

    // The callback's work runs inside the template's transaction. The returned MessageCollector
    // carries any errors registered during it, and that is checked below.
    MessageCollector msgCollector = new PersistenceTemplate(userContext).invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {

        // The queue is looked up once and shared by every WI created in this loop.
        WorkQueue wq = findOrCreateWorkQueue(ngpcWqName, WqTypeEnum.YARD);
        int i = 0;
        for (Long selectedUfv : selectedUfvs) {
          Long ufvGkey = selectedUfv.longValue();
          UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
          // The post-increment moves the pairing on to the next slot for the next unit.
          String slot = selectedSlots[i++];
          // Only the unit's visit to the thread's current yard is used.
          UnitYardVisit uyv = ufv.getUyvForYard(ContextHelper.getThreadYard());
          WorkInstruction workInstruction = null;
          if (replaceMoves) {
            workInstruction = createOrReplaceYardMoveToSlot(uyv, slot, wq, yardPowName);
          } else {
            workInstruction = createOrUpdateYardMoveToSlot(uyv, slot, wq);
          }
          wiList.add(workInstruction.getWiGkey());
        }
      }
    });

    // Registered errors take precedence: the count check only runs when the collector has no
    // error.
    if (msgCollector.hasError()) {
      MessageDialog.showMessageDialog(
          msgCollector, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR,
          FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
    } else if (wiList.size() != selectedUfvs.size()) {

      // Example: with 4 units selected and 3 WI gkeys collected, the message reads "Work
      // Instructions created[3], Selected Units[4]."
      BizFailure bizFailure = BizFailure.create("The work instructions could not be created for all Units. Work Instructions created["
          + wiList.size() + "], Selected Units[" + selectedUfvs.size() + "].");
      MessageDialog.showMessageDialog(
          bizFailure, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR,
          FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
    } else {
      LogUtils.forceLogAtInfo(LOGGER, "  " + wiList.size() + " Work Instruction(s) for Unit(s) have been successfully created");
      // The slots are cleared only on full success, so after a failure the slot selection stays as
      // it was.
      slotSelectionModel.clear();
    }
    return null;
  }

  private WorkInstruction createOrUpdateYardMoveToSlot(UnitYardVisit inUyv, String inSlot, WorkQueue inWq) {
    WorkInstructionViewHelper moveHelper = new WorkInstructionViewHelper(FrameworkPresentationUtils.getUserContext());
    // The target position takes the location id from the unit's last known position, the given
    // slot and the unit's basic length.
    LocPosition planPosition = LocPosition.resolvePosition(ContextHelper.getThreadFacility(), LocTypeEnum.YARD,
                                inUyv.getUyvUfv().getUfvLastKnownPosition().getPosLocId(),
                                inSlot, null, inUyv.getUyvUfv().getBasicLength());

    WorkInstruction wi = null;
    // Any exception is registered on the thread's message collector rather than thrown, and the
    // method then returns null.
    try {
      wi = moveHelper.createOrUpdateWiToPosition(inUyv, inWq, planPosition);
    } catch (Exception e) {
      MessageCollector mc = ContextHelper.getThreadMessageCollector();
      mc.registerExceptions(e);
    }
    return wi;
  }


  private WorkInstruction createOrReplaceYardMoveToSlot(UnitYardVisit inUyv, String inSlot,
                                                        WorkQueue inWq, String inYardPowName){
    // The point of work is looked up again for each unit; when found, it is only updated, not
    // duplicated.
    PointOfWork pow =  findOrCreatePointOfWork(inYardPowName, null);

    // The query selects every work instruction whose yard visit is inUyv. Each one is deleted, so
    // the unit is left with just the WI planned below.
    DomainQuery query = QueryUtils.createDomainQuery("WorkInstruction")
            .addDqPredicate(PredicateFactory.eq(MovesCompoundField.WI_UYV, inUyv.getUyvGkey()));
    List<WorkInstruction> workInstructions = HibernateApi.getInstance().findEntitiesByDomainQuery(query);

    for(WorkInstruction wi : workInstructions){
      ArgoUtils.carefulDelete(wi);
    }

    // CALL EXTENDED HELPER METHOD TO PLAN YARD MOVE
    return planUnitYardMove(inUyv, inSlot, inWq, pow);
  }

  // PLAN YARD MOVE
  @NotNull
  public static WorkInstruction planUnitYardMove( UnitYardVisit inUyv, String inDest,
      @NotNull WorkQueue inWorkQueue, @NotNull PointOfWork inPointOfWork)
  {
    // The work queue is tied to the given point of work and to a "DEFAULT" shift. It is marked
    // active and saved before the planned YardMove WI to inDest is created in it.
    LOGGER.info("planUnitYardMove(" + inUyv.getUyvUfv().getPrimaryEqId() + ", " + inDest + ")");

    // JUnit's Assert throws an assertion error when either argument is null, before anything is
    // saved.
    Assert.assertNotNull(inWorkQueue);
    Assert.assertNotNull(inPointOfWork);

    // The shift starts now and lasts TimeUnit.HOURS.toMillis(8) = 28,800,000 ms. An existing
    // "DEFAULT" shift gets these values again on each call.
    WorkShift shift = findOrCreateWorkShift("DEFAULT", inPointOfWork, ArgoUtils.timeNow(), TimeUnit.HOURS.toMillis(8) );
    inWorkQueue.updateWqFirstRelatedShift(shift);
    inWorkQueue.setActive(Boolean.TRUE);
    inWorkQueue.updateWqPow(inPointOfWork);
    HibernateApi.getInstance().saveOrUpdate(inWorkQueue);

    WorkInstruction wi = createWorkInstruction(inUyv, inWorkQueue, WiMoveKindEnum.YardMove, WiMoveStageEnum.PLANNED, inDest);
    Assert.assertNotNull(wi);

    return wi;
  }

  @NotNull
  public static WorkQueue findOrCreateWorkQueue(String inWqName, WqTypeEnum inWqTypeEnum) {
    // Delegates to the three-argument overload with the queue set to active.
    return findOrCreateWorkQueue(inWqName, inWqTypeEnum, true);
  }

  @NotNull
  public static WorkQueue findOrCreateWorkQueue(String inWqName, WqTypeEnum inWqTypeEnum, boolean inIsActive) {
    XpsDbManagerId.registerEntity(WorkQueue.class, 1);
    WorkQueue wq = null;
    // invoke OOB helper method
    wq = WorkQueue.findOrCreateWorkQueue(ContextHelper.getThreadYardKey(), inWqName);
    wq.updateWqType(inWqTypeEnum);
    wq.setActive(inIsActive);
    return wq;
  }


  /**
   * The point of work is matched by name and by the thread yard's gkey, and a new one is created
   * when nothing matches. The owner pool changes only when inPool is non-null, and update is
   * called in both the found and the created case.
   */
  public static PointOfWork findOrCreatePointOfWork(String inPowName, ChePool inPool) {
    Yard yard = ContextHelper.getThreadYard();
    // This check runs only when the JVM has assertions enabled.
    assert (yard != null);
    Long yrdGkey = yard.getYrdGkey();
    DomainQuery dq = QueryUtils.createDomainQuery("PointOfWork")
            .addDqPredicate(PredicateFactory.eq(ArgoField.POINTOFWORK_NAME, inPowName))
            .addDqPredicate(PredicateFactory.eq(ArgoField.POINTOFWORK_YARD, yrdGkey));
    List powList = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    PointOfWork pow;
    if (powList == null || powList.isEmpty()) {
      pow = createPointOfWork(inPowName, yard);
    } else {
      // When several points of work match, the first in the result list is used.
      pow = (PointOfWork) powList.get(0);
    }
    if (inPool != null) {
      pow.updatePointofworkOwnerPool(inPool);
    }
    HibernateApi.getInstance().update(pow);
    return pow;
  }

  private static PointOfWork createPointOfWork(String inPowName, Yard inYard) {
    PointOfWork pow = new PointOfWork();
    // The yard comes from the thread, while the pkey uses inYard's gkey. The only caller passes
    // the thread yard, so the two are the same yard.
    pow.setPointofworkYard(ContextHelper.getThreadYard());
    pow.setPointofworkName(inPowName);
    pow.setPointofworkPkey(getPointOfWorkPkey(inYard.getYrdGkey()));
    HibernateApi.getInstance().save(pow);
    return pow;
  }
  private static Long getPointOfWorkPkey(Long inYrdGkey) {

    // The pkey is generated within the scope of the yard gkey, using the POINTOFWORK_PKEY and
    // POINTOFWORK_YARD fields.
    return XpsPkeyGenerator.generate(10, "PointOfWork", ArgoField.POINTOFWORK_PKEY, ArgoField.POINTOFWORK_YARD, inYrdGkey);
  }


  /**
   * The shift is matched by owning point of work, name and yard. Its start time and duration are
   * reset on every call, whether it is found or newly created.
   */
  public static WorkShift findOrCreateWorkShift(String inName, PointOfWork inPow,  Date inStartTime, long inDuration ) {
    Yard yard = ContextHelper.getThreadYard();
    assert (yard != null);
    Long yrdGkey = yard.getYrdGkey();
    DomainQuery dq = QueryUtils.createDomainQuery("WorkShift")
            .addDqPredicate(PredicateFactory.eq(ArgoField.WORKSHIFT_OWNER_POW, inPow.getPointofworkGkey()))
            .addDqPredicate(PredicateFactory.eq(ArgoField.WORKSHIFT_SHIFT_NAME, inName))
            .addDqPredicate(PredicateFactory.eq(ArgoField.WORKSHIFT_YARD, yrdGkey));
    List shiftList = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    WorkShift shift;
    if (shiftList == null || shiftList.isEmpty()) {
      shift = createWorkShift(inName, inPow, yard);
    } else {
      shift = (WorkShift) shiftList.get(0);
    }
    // A null start time falls back to the current time.
    shift.setWorkshiftStartTime(inStartTime != null ? inStartTime : new Date());
    shift.setWorkshiftDuration(inDuration);
    HibernateApi.getInstance().update(shift);
    return shift;
  }

  private static WorkShift createWorkShift(String inName, PointOfWork inPow, Yard inYard) {
    WorkShift shift = new WorkShift();
    shift.setWorkshiftShiftName(inName);
    shift.setWorkshiftYard(inYard);
    shift.updateWorkshiftOwnerPow(inPow);
    shift.setWorkshiftPkey(getWorkShiftPkey(inYard.getYrdGkey()));
    HibernateApi.getInstance().save(shift);
    return shift;
  }

  private static Long getWorkShiftPkey(Long inYardKey) {

    return XpsPkeyGenerator.generate(25, "WorkShift", ArgoField.WORKSHIFT_PKEY, ArgoField.WORKSHIFT_YARD, inYardKey);
  }


  public static WorkInstruction createWorkInstruction(UnitYardVisit inUyv, WorkQueue inWq, WiMoveKindEnum inMoveKind, WiMoveStageEnum inMoveStage, @Nullable String inSlotName) {
    try {
      // The slot name is resolved to a yard position in the visit's yard, sized by the unit's
      // basic length. Since this method declares no checked exception, the BizViolation is
      // rethrown as a wrapped BizFailure.
      LocPosition position = LocPosition.createYardPosition(inUyv.getUyvYard(), inSlotName, null, inUyv.getUyvUfv().getBasicLength(), true);
      return createWorkInstruction(inUyv, inWq, inMoveKind, inMoveStage, position);
    } catch (BizViolation inViolation) {
      throw BizFailure.wrap(inViolation);
    }
  }

  public static WorkInstruction createWorkInstruction(UnitYardVisit inUyv, WorkQueue inWq, WiMoveKindEnum inMoveKind, WiMoveStageEnum inMoveStage, @Nullable LocPosition inPosition) {
    // When no move number is given, it defaults to 1.0.
    Double moveNumber = 1.0D;
    return createWorkInstruction(inUyv, inWq, inMoveKind, inMoveStage, inPosition, moveNumber);
  }

  public static WorkInstruction createWorkInstruction(UnitYardVisit inUyv, WorkQueue inWq, WiMoveKindEnum inMoveKind, WiMoveStageEnum inMoveStage, @Nullable LocPosition inPosition, Double inMoveNumber) {
    XpsDbManagerId.registerEntity(WorkInstruction.class, 32);
    // With a null position, the WI targets the unit's last known position.
    LocPosition pos = inPosition == null ? inUyv.getUyvUfv().getUfvLastKnownPosition() : inPosition;
    // Each new WI takes the queue's next sequence number, so WIs created in one run follow each
    // other in the queue.
    WorkInstruction wi = WorkInstruction.createWorkInstruction(inUyv, inMoveNumber, inWq, inWq.getNextSequenceNbrForNewWi(), pos);
    wi.setFieldValue(MovesField.WI_MOVE_KIND, inMoveKind);
    wi.setFieldValue(MovesField.WI_MOVE_STAGE, inMoveStage);
    HibernateApi.getInstance().save(wi);
    // Flushing writes the saved WI to the database inside the current transaction before the WI is
    // returned to the caller.
    HibernateApi.getInstance().flush();
    return wi;
  }

}
