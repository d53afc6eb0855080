/*
 * Turns the units selected in the session's positionable selection model into planned yard-move
 * work instructions, pairing each unit with a selected slot in order. execute reads both selection
 * models, rejects the request when there are more units than slots, and runs the per-unit work in
 * one persistence transaction, collecting the new WI gkeys. Inside it, the NGPC yard work queue is
 * found or created first, then each unit's existing work instructions are deleted and a new one is
 * planned through planUnitYardMove, which ties the queue to the YARD point of work and a DEFAULT
 * shift. The public static find-or-create helpers look up by the thread's current yard, so a yard
 * must be set on the thread before they are called.
 */
package com.talbero.ngpc.presentation.command;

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

public class CreateWorkInstructionsCommand extends AbstractBaseCommand {

	private static final Logger LOGGER = Logger.getLogger(CreateWorkInstructionsCommand.class);

	@Override
	public Object execute(@Nullable Map<String, Object> inArguments) {
		final PositionableSelectionModel positionableSelectionModel =
				(PositionableSelectionModel) ((IRichUiRequestContext)getRequestContext()).getSessionLocalBean("positionableSelectionModel");
		final Collection<Long> selectedUfvs = positionableSelectionModel.getUfvSelection();
		final Collection<Long> selectedWis = positionableSelectionModel.getWiSelection();
		SlotSelectionModel slotSelectionModel = (SlotSelectionModel) ((IRichUiRequestContext)getRequestContext()).getSessionLocalBean("slotSelectionModel");
		final String[] selectedSlots = slotSelectionModel.getAsArray();

		LOGGER.warn("CreateWorkInstructionsCommand");
		LOGGER.warn("   UFVs: " + selectedUfvs);
		LOGGER.warn("  slots: " + Arrays.toString(selectedSlots));
		LOGGER.warn("    WIs: " + selectedWis);
		// Each unit consumes one slot, so there must be at least as many slots as units; extra
		// slots are ignored, e.g. 3 units and 5 slots use only the first 3 slots in selection
		// order.
		if (selectedUfvs.size() > selectedSlots.length) {
			BizFailure bizFailure = BizFailure.create("The number of Units is greater than the number of slots");
			MessageDialog.showMessageDialog(bizFailure, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR,
					FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
		} else {
			final UserContext userContext = FrameworkPresentationUtils.getUserContext();

			final List<Long> wiList = new ArrayList<Long>();
			final String yardPowName = "YARD";
			final String ngpcWqName = "NGPC";
			// Fixed to TRUE, so each unit goes through createOrReplaceYardMoveToSlot and has its
			// existing work instructions deleted before a new one is planned.
			Boolean replaceMoves = Boolean.TRUE;
			// The MessageCollector returned for this transaction is checked for errors before the
			// collected WI gkeys are reported as a success.
			MessageCollector msgCollector = new PersistenceTemplate(userContext).invoke(new CarinaPersistenceCallback() {
				@Override
				protected void doInTransaction() {
					// The queue is found or created once and shared by every work instruction made
					// for this selection.
					WorkQueue wq = findOrCreateWorkQueue(ngpcWqName, WqTypeEnum.YARD);

					int i = 0;
					for (Long selectedUfv : selectedUfvs) {
						Long ufvGkey = selectedUfv.longValue();
						UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
						// The slot index advances with the unit iteration, so the pairing follows
						// the iteration order of the selected-unit collection; the earlier size
						// check keeps i inside the slot array.
						String slot = selectedSlots[i++];
						// The yard visit is taken for the thread's current yard, the same yard the
						// work queue and point of work helpers use.
						UnitYardVisit uyv = ufv.getUyvForYard(ContextHelper.getThreadYard());
						WorkInstruction workInstruction;

						if (replaceMoves) {
							workInstruction = createOrReplaceYardMoveToSlot(uyv, slot, wq, yardPowName);
						} else {
							workInstruction = createOrUpdateYardMoveToSlot(uyv, slot, wq);
						}
						// A null result means no instruction was made for this unit; it is logged
						// here and later shows up as a mismatch between created WIs and selected
						// units.
						if (workInstruction != null) {
							wiList.add(workInstruction.getWiGkey());
						} else {
							LOGGER.error(String.format("Tried to replace null WI for %s", ufv));
						}
					}
				}
			});
			// Errors take precedence over the count check, so only one dialog is shown.
			if (msgCollector.hasError()) {
					MessageDialog.showMessageDialog(msgCollector, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR,
							FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
			} else if (wiList.size() != selectedUfvs.size()) {
				// Reached when some units yielded no instruction without a collector error, e.g. 4
				// units selected but only 3 gkeys collected.
				BizFailure bizFailure = BizFailure.create("The work instructions could not be created for all Units. Work Instructions created[" + wiList.size() + "], Selected Units[" + selectedUfvs.size() + "].");
				MessageDialog.showMessageDialog(bizFailure, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR,
						FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
			} else {
				// The slot selection is cleared only on full success; the unit selection is left
				// as it was.
				LogUtils.forceLogAtInfo(LOGGER, "  " + wiList.size() + " Work Instruction(s) for Unit(s) have been successfully created");
            	
				// Set the selected slots to empty so they don't show up as a valid selection.
				slotSelectionModel.clear();
			}
		}
		return null;
	}

	/**
	 * Builds the target position in the same location as the unit's last known position, using the
	 * slot name and the unit's basic length, then creates or updates the unit's instruction to it.
	 * Any exception is registered on the thread's message collector instead of thrown, and null is
	 * returned, which the caller counts as a missing instruction.
	 */
	private WorkInstruction createOrUpdateYardMoveToSlot(UnitYardVisit inUyv, String inSlot, WorkQueue inWq) {
		WorkInstructionViewHelper moveHelper = new WorkInstructionViewHelper(FrameworkPresentationUtils.getUserContext());
		final LocPosition planPosition = LocPosition.resolvePosition(ContextHelper.getThreadFacility(), LocTypeEnum.YARD,
				inUyv.getUyvUfv().getUfvLastKnownPosition().getPosLocId(), inSlot, null, inUyv.getUyvUfv().getBasicLength());
		WorkInstruction wi = null;
		try {
			wi = moveHelper.createOrUpdateWiToPosition(inUyv, inWq, planPosition);
		} catch (Exception e) {
			MessageCollector mc = ContextHelper.getThreadMessageCollector();
			mc.registerExceptions(e);
		}
		return wi;
	}

	/**
	 * Deletes every work instruction found for the yard visit by a query on its gkey, then plans
	 * the new one, so the new instruction replaces what the unit had. The point of work is
	 * resolved before the deletions.
	 */
	private WorkInstruction createOrReplaceYardMoveToSlot(UnitYardVisit inUyv, String inSlot, WorkQueue inWq, String inYardPowName) {
		PointOfWork pow = findOrCreatePointOfWork(inYardPowName, null);

		DomainQuery query = QueryUtils.createDomainQuery("WorkInstruction")
		                              .addDqPredicate(PredicateFactory.eq(MovesCompoundField.WI_UYV, inUyv.getUyvGkey()));

        List<WorkInstruction> workInstructions = HibernateApi.getInstance().findEntitiesByDomainQuery(query);
		for (WorkInstruction wi : workInstructions) {
			ArgoUtils.carefulDelete(wi);
		}

		return planUnitYardMove(inUyv, inSlot, inWq, pow);
	}

    /**
     * Prepares the queue and then creates the instruction: it finds or creates the DEFAULT shift
     * on the given point of work, resetting its start to now and its duration to 8 hours (8 ×
     * 3,600,000 = 28,800,000 ms), links the queue to that shift and point of work, activates and
     * saves the queue, and creates a PLANNED YardMove instruction to the destination slot. A null
     * queue or point of work fails the JUnit assertions.
     */
    @NotNull
    public static WorkInstruction planUnitYardMove(UnitYardVisit inUyv, String inDest, @NotNull WorkQueue inWorkQueue,
                                                   @NotNull PointOfWork inPointOfWork) {
		LOGGER.info("planUnitYardMove(" + inUyv.getUyvUfv().getPrimaryEqId() + ", " + inDest + ")");
		Assert.assertNotNull(inWorkQueue);
		Assert.assertNotNull(inPointOfWork);
		WorkShift shift = findOrCreateWorkShift("DEFAULT", inPointOfWork, ArgoUtils.timeNow(), TimeUnit.HOURS.toMillis(8));
		inWorkQueue.updateWqFirstRelatedShift(shift);
		inWorkQueue.setActive(Boolean.TRUE);
		PointOfWork wqPow = inPointOfWork;
		inWorkQueue.updateWqPow(wqPow);
		HibernateApi.getInstance().saveOrUpdate(inWorkQueue);
		WorkInstruction wi = createWorkInstruction(inUyv, inWorkQueue, WiMoveKindEnum.YardMove, WiMoveStageEnum.PLANNED, inDest);
		Assert.assertNotNull(wi);
		return wi;
	}

	/**
	 * Overload that leaves the queue active.
	 */
	@NotNull
	public static WorkQueue findOrCreateWorkQueue(String inWqName, WqTypeEnum inWqTypeEnum) {
		return findOrCreateWorkQueue(inWqName, inWqTypeEnum, true);
	}

	/**
	 * Finds or creates the queue by name in the thread's current yard, then sets its type and
	 * active flag on every call, so an existing queue of another type is switched to the given
	 * one.
	 */
	@NotNull
	public static WorkQueue findOrCreateWorkQueue(String inWqName, WqTypeEnum inWqTypeEnum, boolean inIsActive) {
		XpsDbManagerId.registerEntity(WorkQueue.class, 1);
		WorkQueue wq = null;
		wq = WorkQueue.findOrCreateWorkQueue(ContextHelper.getThreadYardKey(), inWqName);
		wq.updateWqType(inWqTypeEnum);
		wq.setActive(inIsActive);
		return wq;
	}

	/**
	 * Looks up the point of work by name in the thread's yard and creates one if none matches;
	 * with several matches the first returned is used. The owner pool is changed only when a pool
	 * is given, and the point of work is updated whether it was found or newly saved.
	 */
	public static PointOfWork findOrCreatePointOfWork(String inPowName, ChePool inPool) {
		Yard yard = ContextHelper.getThreadYard();
		assert (yard != null);
		Long yrdGkey = yard.getYrdGkey();
		DomainQuery dq = QueryUtils.createDomainQuery("PointOfWork").addDqPredicate(PredicateFactory.eq(ArgoField.POINTOFWORK_NAME, inPowName)).addDqPredicate(PredicateFactory.eq(ArgoField.POINTOFWORK_YARD, yrdGkey));
		List powList = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);

		PointOfWork pow = null;
		if(powList == null || powList.isEmpty()) {
			pow = createPointOfWork(inPowName, yard);
		} else {
			pow = (PointOfWork)powList.get(0);
		}

		if(inPool != null) {
			pow.updatePointofworkOwnerPool(inPool);
		}

		HibernateApi.getInstance().update(pow);
		return pow;
	}

	/**
	 * The yard stored on the new point of work comes from the thread, while its pkey is generated
	 * from the yard passed in; the caller passes the thread yard, so both agree.
	 */
	private static PointOfWork createPointOfWork(String inPowName, Yard inYard) {
		PointOfWork pow = new PointOfWork();
		pow.setPointofworkYard(ContextHelper.getThreadYard());
		pow.setPointofworkName(inPowName);
		pow.setPointofworkPkey(getPointOfWorkPkey(inYard.getYrdGkey()));
		HibernateApi.getInstance().save(pow);
		return pow;
	}

	/**
	 * The pkey is generated per yard for the PointOfWork entity's pkey field.
	 */
	private static Long getPointOfWorkPkey(Long inYrdGkey) {
		return XpsPkeyGenerator.generate(10, "PointOfWork", ArgoField.POINTOFWORK_PKEY, ArgoField.POINTOFWORK_YARD, inYrdGkey);
	}

	/**
	 * Finds the shift by owner point of work, name and thread yard, creating it when absent, then
	 * overwrites its start time and duration on every call; a null start time becomes the current
	 * time. The duration is in milliseconds, as planUnitYardMove passes it.
	 */
	public static WorkShift findOrCreateWorkShift(String inName, PointOfWork inPow, Date inStartTime, long inDuration) {
		Yard yard = ContextHelper.getThreadYard();
		assert (yard != null);
		Long yrdGkey = yard.getYrdGkey();
		DomainQuery dq = QueryUtils.createDomainQuery("WorkShift").addDqPredicate(PredicateFactory.eq(ArgoField.WORKSHIFT_OWNER_POW, inPow.getPointofworkGkey())).addDqPredicate(PredicateFactory.eq(ArgoField.WORKSHIFT_SHIFT_NAME, inName)).addDqPredicate(PredicateFactory.eq(ArgoField.WORKSHIFT_YARD, yrdGkey));
		List shiftList = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);

		WorkShift shift = null;
		if(shiftList == null || shiftList.isEmpty()) {
			shift = createWorkShift(inName, inPow, yard);
		} else {
			shift = (WorkShift)shiftList.get(0);
		}

		shift.setWorkshiftStartTime(inStartTime != null ? inStartTime : new Date());
		shift.setWorkshiftDuration(inDuration);
		HibernateApi.getInstance().update(shift);
		return shift;
	}

	/**
	 * Saves a new shift owned by the given point of work with a pkey generated per yard; start
	 * time and duration are set by the caller afterwards.
	 */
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

	/**
	 * Resolves the slot name to a yard position in the visit's yard using the unit's basic length;
	 * a BizViolation from that lookup is rethrown wrapped in an unchecked BizFailure.
	 */
	public static WorkInstruction createWorkInstruction(UnitYardVisit inUyv, WorkQueue inWq, WiMoveKindEnum inMoveKind, WiMoveStageEnum inMoveStage, @Nullable String inSlotName) {
		try {
			final LocPosition position = LocPosition.createYardPosition(inUyv.getUyvYard(), inSlotName, null, inUyv.getUyvUfv().getBasicLength(), true);
			return createWorkInstruction(inUyv, inWq, inMoveKind, inMoveStage, position);
		} catch (BizViolation inViolation) {
			throw BizFailure.wrap(inViolation);
		}
	}

	/**
	 * Delegates with a move number of 1.0.
	 */
	public static WorkInstruction createWorkInstruction(UnitYardVisit inUyv, WorkQueue inWq, WiMoveKindEnum inMoveKind, WiMoveStageEnum inMoveStage, @Nullable LocPosition inPosition) {
		return createWorkInstruction(inUyv, inWq, inMoveKind, inMoveStage, inPosition, Double.valueOf(1.0D));
	}

	/**
	 * A null position falls back to the unit's last known position. The sequence number is the
	 * queue's next value for a new instruction, move kind and stage are set as fields, and the
	 * save is flushed at once so the row is written before the loop goes on to the next unit.
	 */
	public static WorkInstruction createWorkInstruction(UnitYardVisit inUyv, WorkQueue inWq, WiMoveKindEnum inMoveKind, WiMoveStageEnum inMoveStage, @Nullable LocPosition inPosition, Double inMoveNumber) {
		XpsDbManagerId.registerEntity(WorkInstruction.class, 32);
		LocPosition pos = inPosition == null ?inUyv.getUyvUfv().getUfvLastKnownPosition() : inPosition;
		WorkInstruction wi = WorkInstruction.createWorkInstruction(inUyv, inMoveNumber, inWq, inWq.getNextSequenceNbrForNewWi(), pos);
		wi.setFieldValue(MovesField.WI_MOVE_KIND, inMoveKind);
		wi.setFieldValue(MovesField.WI_MOVE_STAGE, inMoveStage);
		HibernateApi.getInstance().save(wi);
		HibernateApi.getInstance().flush();
		return wi;
	}

}
