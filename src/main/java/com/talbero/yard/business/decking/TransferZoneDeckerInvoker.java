/*
 * Picks a transfer point for one work instruction, or a twin pair, by running the TZ decker solver
 * once per candidate transfer zone associated with the stowage bin and keeping the lowest-scored
 * result that did not fail. invoke loads the associations sorted by gkey, fixes the first WI as
 * the leading context WI, decides whether advanced urgency decking is enabled, and snapshots the
 * WI's origin and destination names before performTzDecking runs, so these steps depend on that
 * order. performTzDecking splits the preferred bins into preferred TZs and TP keys. It decks the
 * preferred TZs first and widens to every associated TZ unless hard preference is set or a
 * preferred score is low enough. Each TZ must pass the auto-CHE, yard path and dispatched ASC
 * filters before findTransferZoneSlots locks it, rechecks staleness, adjusts the requested
 * transfer type and runs the solver, while per-TZ query results are cached for the invoker's
 * lifetime.
 */
package com.talbero.yard.business.decking;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.IArgoControlManager;
import com.talbero.argo.business.api.IArgoYardUtils;
import com.talbero.argo.business.atoms.CheKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.LockTypeEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.model.ArgoLockProvider;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.business.xps.model.StackStatus;
import com.talbero.argo.business.xps.model.WorkAssignment;
import com.talbero.argo.business.xps.util.StackStatusUtils;
import com.talbero.extension.invocation.dynamiccode.IExtension;
import com.talbero.extension.invocation.dynamiccode.IExtensionClassProvider;
import com.talbero.external.framework.util.ExtensionUtils;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.extension.FrameworkExtensionTypes;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.OuterQueryMetafieldId;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.optimization.portal.queueing.QueueJob;
import com.talbero.optimization.portal.queueing.QueueServerClass;
import com.talbero.optimization.portal.queueing.QueueTimeWindow;
import com.talbero.optimization.portal.queueing.QueueingModel;
import com.talbero.optimization.portal.solver.IProblemSolver;
import com.talbero.optimization.portal.solver.IProblemSolverClient;
import com.talbero.optimization.portal.solver.events.ISolveStatusEvent;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.AbstractBinHbr;
import com.talbero.spatial.business.model.BinType;
import com.talbero.yard.YardField;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.atoms.TZBlockAssociationEnum;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.business.atoms.YardProblemTypeEnum;
import com.talbero.yard.business.model.AbstractYardBlock;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.TransferZoneAssociation;
import com.talbero.yard.business.model.YardStack;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * TP decking invoker for given list of context wis, using TransferZoneDeckerSolveContext.
 * Decks to the transfer zones associated with the stowage bin and picks the best scored slot.
 */
public class TransferZoneDeckerInvoker {
    /**
     * @param inWorkInstructions       not null.
     * @param inBlockName              not null.
     * @param inStowageBin             not null.
     * @param inQueueTimeWindow        may be null.
     * @param inFindNearBinGkey        may be null. Anchor bin key passed to the TZ decker.
     * @param inPreferrableTransferType not null.
     * @param inPreferredBins          may be null.
     * @param inAvoidStackKeyList      may be null.
     * @param inRackValidationProperties properties used for the rack suitability check.
     */
    public TransferZoneDeckerInvoker(@NotNull List<WorkInstruction> inWorkInstructions,
                                     @NotNull String inBlockName,
                                     @NotNull AbstractBin inStowageBin,
                                     @Nullable QueueTimeWindow inQueueTimeWindow,
                                     @Nullable Serializable inFindNearBinGkey,
                                     @NotNull QueueServerClass inPreferrableTransferType,
                                     List<AbstractBin> inPreferredBins,
                                     List<Serializable> inAvoidStackKeyList,
                                     Map<String, Object> inRackValidationProperties) {

        // The list is kept as given: invoke uses element 0 as the leading context WI, and the
        // dual-end twin check uses element 1 as the paired WI.
        _wiList = inWorkInstructions;
        _blockName = inBlockName;
        _stowageBin = inStowageBin;
        // The stowage block is the bin itself when it is already a StackBlock; otherwise it is the
        // ancestor at bin level 2, the level this class also uses to go from a stack or TP bin to
        // its block.
        _stowageBlock = AbstractBin.isBinInstanceOf(_stowageBin, StackBlock.class) ? _stowageBin
                : _stowageBin.findAncestorBinAtLevel(2L);//TODO: fix naive blk dwndcast
        _queueTimeWindow = inQueueTimeWindow;
        _findNearBinGkey = inFindNearBinGkey;
        _preferrableTransferType = inPreferrableTransferType;
        _preferredBins = inPreferredBins;
        _avoidStackKeyList = inAvoidStackKeyList;
        _rackValidationProperties = inRackValidationProperties;
        // UNDEFINED matches neither the INWARD, OUTWARD nor synchronous branch in
        // finalAdjustPreferrableTransferType, so by default no door-based change is made. A null
        // twin door flag behaves as "not different", because it is only ever tested with
        // Boolean.TRUE.equals.
        _doorConfigForTwins = DeckingDoorOrientationUtils.DoorConfigurationForTwins.UNDEFINED;
        _twinDoorDirectionsDifferent = null;
    }

    /**
     * @return may be null if solver was not able to find a solution
     * @throws BizViolation
     */
    @Nullable
    public SlotChoiceCompletionEvent invoke() throws BizViolation {
        // The no-argument form always locks each transfer zone before deck-solving it, which also
        // enables the stale-data check under that lock.
        return invoke(true);
    }

    /**
     * @param inUseLock
     * @return may be null if solver was not able to find a solution
     * @throws BizViolation
     */
    @Nullable
    public SlotChoiceCompletionEvent invoke(boolean inUseLock) throws BizViolation {
        // The associations are loaded first because hasMultipleAvailableTZs,
        // considerEnablingAdvancedUrgencyLogic, the dual-end twin check and the all-TZ pass all
        // read _tzAssociations.
        _tzAssociations = getTransferZoneAssociation();
        // This throws a BizViolation on an empty WI list. Every later step dereferences
        // _leadingContextWI, so it must run before them.
        populateLeadingContextWi();
        // This needs both _tzAssociations and _leadingContextWI. Its result only becomes the
        // enableAdvancedUrgencyDecking property of each solve context.
        considerEnablingAdvancedUrgencyLogic();
        // The origin and destination names are captured before any lock is taken, so that
        // isStaleDataDetectedUnderLock can compare them with a refreshed copy of the WI and notice
        // a change made while decking was waiting for the lock.
        readStaleCheckFieldsBeforeDecking();
        return performTzDecking(inUseLock);
    }

    /**
     * Like the other setters, this only has an effect if called before invoke. The twin flag is
     * passed into the context value objects built for the solver.
     */
    public void setDeckAsTwins(boolean inDeckAsTwins) {
        _deckAsTwins = inDeckAsTwins;
    }

    /**
     * Passed unchanged into every TransferZoneDeckerSolveContext.
     */
    public void setTpReservationRequired(boolean inTpReservationRequired) {
        _tpReservationRequired = inTpReservationRequired;
    }

    /**
     * The direction flag drives several decisions: the grounded-TZ twin rejection, which paired WI
     * position the dual-end check reads, the crane WI lookup, the straddle check and the context
     * value objects.
     */
    public void setTransferringIntoBlock(boolean inIsTransferringIntoBlock) {
        _isTransferringIntoBlock = inIsTransferringIntoBlock;
    }

    public void setDoorConfigForTwins(DeckingDoorOrientationUtils.DoorConfigurationForTwins inDoorConfigForTwins) {
        _doorConfigForTwins = inDoorConfigForTwins;
    }

    /**
     * When this CHE is set and is not an AGV or auto truck, finalAdjustPreferrableTransferType
     * keeps the requested transfer type unchanged. Its primary key is also passed to the solver as
     * the CheKey property.
     */
    public void setContextChe(Che inChe) {
        _contextChe = inChe;
    }

    /**
     * The urgency only reaches the solver for straddle transfer zones. findTransferZoneSlots
     * overwrites it with UNDEFINED when it meets any other kind of yard block TZ.
     */
    public void setUrgency(QueueJob.JobUrgency inUrgency) {
        _urgency = inUrgency;
    }

    /**
     * Only when this is true can a grounded TZ be rejected outright for twins with different door
     * directions into the same block.
     */
    public void setConsiderTwinDoorDirections(boolean inConsiderTwinDoorDirections) {
        _considerTwinDoorDirections = inConsiderTwinDoorDirections;
    }

    /**
     * Used by isTZAccessibleInYardPathModel. A drive time is required from this bin, or else from
     * its level-2 block, to each candidate TZ.
     */
    public void setCarryCheLastKnownBin(AbstractBin inCarryCheLastKnownBin) {
        _carryCheLastKnownBin = inCarryCheLastKnownBin;
    }

    /**
     * When true, only preferred TZs are ever decked, however poor their scores are.
     */
    public void setHardTzPreference(boolean inHardTzPreference) {
        _hardTzPreference = inHardTzPreference;
    }

    /**
     * Tri-state: null means unknown. Only an explicit TRUE triggers the different-doors logging
     * and the grounded-TZ rejection.
     */
    public void setTwinDoorDirectionsDifferent(Boolean inTwinDoorDirectionsDifferent) {
        _twinDoorDirectionsDifferent = inTwinDoorDirectionsDifferent;
    }

    public void setTwinsToOrFromDifferentBlocks(boolean inToOrFromDifferentBlocks) {
        _twinsToOrFromDifferentBlock = inToOrFromDifferentBlocks;
    }

    /**
     * The list is passed as given into each solve context and may be null.
     */
    public List<Serializable> getNonPreferredStacks() {
        return _nonPreferredStacks;
    }

    public void setNonPreferredStacks(List<Serializable> inNonPreferredStacks) {
        _nonPreferredStacks = inNonPreferredStacks;
    }

    @Nullable
    protected SlotChoiceCompletionEvent performTzDecking (boolean inUseLock) throws BizViolation {
        boolean deckingSuccessful = false;
        // The log level is forced to DEBUG while the TZs are being decked and is set back to the
        // prior level before the result is selected.
        Level priorLogLevel = LOGGER.getLevel();
        LOGGER.setLevel(Level.DEBUG);

        // One entry per decked TZ, keyed by the TZ primary key. This lets a TZ already decked in
        // the preferred pass be skipped in the all-TZ pass. When stale data is found, the map
        // instead holds only the EMPTY_TZ placeholder.
        Map<Serializable, SlotChoiceCompletionEvent> slotChoicesMap = new HashMap<Serializable, SlotChoiceCompletionEvent>();
        List<Serializable> preferredTPKeys = new ArrayList<Serializable>();
        List<StackBlock> preferredTZs = new ArrayList<StackBlock>();
        // Both lists start empty and are filled here. Preferred blocks associated with the stowage
        // block become preferred TZs, and preferred yard stacks become preferred TP keys.
        populatePreferredTPsAndTZsLists(preferredTPKeys, preferredTZs);

        //only preferredTZs can be used
        if (_hardTzPreference) {
            LOGGER.debug("HardTzPreference: only a TP from preferred TZs is allowed");
            // The preferred TZs are passed both as the list to deck and as the preferred list. If
            // the list is empty, nothing is decked, the map stays empty and the result falls back
            // to the failed placeholder.
            deckToTZsInList(slotChoicesMap, preferredTZs, inUseLock, preferredTPKeys, preferredTZs);

            for (Map.Entry<Serializable, SlotChoiceCompletionEvent> slotChoiceMapEntry : slotChoicesMap.entrySet()) {
                SlotChoiceCompletionEvent scce = slotChoiceMapEntry.getValue();
                //we need positive result
                if (!scce.isFailedToDeck() && (scce.getSlotScore() < Long.MAX_VALUE)) {
                    deckingSuccessful = true;
                    break;
                }
            }
            if (!deckingSuccessful) {
                LOGGER.debug("Decking to preferred TZs failed");
            }
        } else {
            boolean needDeckToAllTZs = true;
            // first decking to preferredTZs
            if (!preferredTZs.isEmpty()) {
                LOGGER.trace("Competitive mode: Decking to preferred TZs");
                deckToTZsInList(slotChoicesMap, preferredTZs, inUseLock, preferredTPKeys, preferredTZs);

                //now iterates the results to find score;
                long bestSlotScore = -1;
                for (Map.Entry<Serializable, SlotChoiceCompletionEvent> slotChoiceMapEntry : slotChoicesMap.entrySet()) {
                    SlotChoiceCompletionEvent slotChoice = slotChoiceMapEntry.getValue();
                    if (!slotChoice.isFailedToDeck()) {
                        if (bestSlotScore < 0 || slotChoice.getSlotScore() < bestSlotScore) {
                            bestSlotScore = slotChoice.getSlotScore();
                        }
                    }
                }
                // we do not need run solver for the rest of the TZs. Too slow move
                if (bestSlotScore >= 0 && bestSlotScore < getThresholdForPreferedTzScore() * getGeneralCasePreferredTzOverridePenalty()) {
                    needDeckToAllTZs = false;
                }
            }
            if (needDeckToAllTZs) {
                // get all tzs (self included), for which association is found
                LOGGER.trace("Decking to all available TZs"); // all TPs are allowed in TZs w/o preference
                // This list also contains the preferred TZs, but deckToTZsInList skips them
                // because their results are already in the map.
                List<StackBlock> allTZs = TransferZoneDeckerUtils.getListOfTransferZones(_tzAssociations);
                deckToTZsInList(slotChoicesMap, allTZs, inUseLock, preferredTPKeys, preferredTZs);
            }
        }

        //Now, lets find the most suitable slot
        LOGGER.setLevel(priorLogLevel);
        SlotChoiceCompletionEvent bestCompletionEvent = null;
        // Reservation updates are gathered from every event, failed ones included. The chosen
        // event then carries all of them, because each TZ decking may have changed reservations on
        // its own.
        Collection<QueueJob> updatedReservations = new ArrayList<QueueJob>(); // collect updated reservations from all TZ deckings and assign it in result set

        for (Map.Entry<Serializable, SlotChoiceCompletionEvent> slotChoiceMapEntry : slotChoicesMap.entrySet()) {
            SlotChoiceCompletionEvent slotChoice = slotChoiceMapEntry.getValue();
            // A failed event can still carry updated reservations, so this check comes before the
            // failure test.
            if (slotChoice.getUpdatedReservations() != null) {
                updatedReservations.addAll(slotChoice.getUpdatedReservations());
            }
            if (bestCompletionEvent == null) {
                if (!slotChoice.isFailedToDeck()) {
                    bestCompletionEvent = slotChoice;
                }
            } else {
                // Strict less-than means a tie keeps whichever event came first in HashMap
                // iteration, and that order is unspecified, so ties between TZs can resolve either
                // way.
                if ((!slotChoice.isFailedToDeck()) && (slotChoice.getSlotScore() <
                        bestCompletionEvent.getSlotScore())) {
                    bestCompletionEvent = slotChoice;
                }
            }
        }

        // amend updated reservations
        if (bestCompletionEvent != null && bestCompletionEvent.getUpdatedReservations() != null) {
            // The best event's own reservations are already part of the collected list, so its
            // list is cleared first to avoid holding them twice.
            bestCompletionEvent.getUpdatedReservations().clear();
            bestCompletionEvent.getUpdatedReservations().addAll(updatedReservations);
        }

        if (bestCompletionEvent == null) {
            // No TZ produced a result that did not fail. The event is built with true, the same
            // argument the grounded-TZ rejection uses to simulate failed-to-deck, so callers get
            // an event rather than null here.
            bestCompletionEvent = new SlotChoiceCompletionEvent(true);
            LOGGER.debug("Could not find TP for decking");
        } else if (bestCompletionEvent.getChosenSlotName() != null &&
                !bestCompletionEvent.getChosenSlotName().isEmpty() &&
                bestCompletionEvent.getStackKey() != null ||
                bestCompletionEvent.isFailedToDeck()) {
            // Because && binds tighter than ||, this branch runs when there is a non-empty slot
            // name together with a stack key, or when the event is marked as failed.
            LOGGER.debug("Selected TP " + bestCompletionEvent.getChosenSlotName() +
                    " (score " + bestCompletionEvent.getSlotScore() + ") as result of TZ Decking");
        } else {
            // This is reached by a result that did not fail but has no slot name or stack key,
            // which is the case the message describes.
            LOGGER.debug("No redecking required for given context WIs");
        }
        return bestCompletionEvent;
    }

    private ITZDeckerParamsProvider getTZDeckerParamsProvider() throws BizViolation {
        // The provider is looked up once per invoker and cached. A missing
        // BaseTZDeckerParamsProvider extension raises a BizViolation instead of falling back to
        // defaults.
        if (_paramsProvider == null) {
            IExtension extension = ExtensionUtils.findExtension(ContextHelper.getThreadUserContext(),
                    FrameworkExtensionTypes.BEAN_PROTOTYPE, BASE_TZ_DECKER_PARAMS_PROVIDER);
            if (extension == null) {
                throw BizViolation.create(YardPropertyKeys.NO_ACTIVE_EXTENSION, null, BASE_TZ_DECKER_PARAMS_PROVIDER);
            }
            IExtensionClassProvider extensionClassProvider = (IExtensionClassProvider) PortalApplicationContext.getBean("extensionClassProvider");
            //noinspection unchecked
            _paramsProvider = (ITZDeckerParamsProvider)extensionClassProvider.getExtensionClassInstance(extension);
        }
        return _paramsProvider;
    }

    private long getGeneralCasePreferredTzOverridePenalty() throws BizViolation {
        long defaultPenalty = 0L;

        ITZDeckerParamsProvider paramsProvider = getTZDeckerParamsProvider();
        if (paramsProvider != null) {
            // The penalty is the TZ decker parameter keyed PRTZOV for the light traffic regime and
            // the vessel-load move kind. The zero default is used only if the provider is null.
            long thePenalty = paramsProvider.getTZDeckerParameter("PRTZOV",
                    QueueingModel.TrafficRegime.LIGHT, WiMoveKindEnum.VeslLoad, true, true);
            return thePenalty;
        }
        return defaultPenalty;
    }

    protected double getThresholdForPreferedTzScore() throws BizViolation {
        final double defaultThreshold = 2.00;
        ITZDeckerParamsProvider paramsProvider = getTZDeckerParamsProvider();
        if (paramsProvider != null) {
            // The threshold is read the same way under key THPRTZ and widened from long to double.
            // The 2.0 default applies only when no provider is available.
            long thePenalty = paramsProvider.getTZDeckerParameter("THPRTZ",
                    QueueingModel.TrafficRegime.LIGHT, WiMoveKindEnum.VeslLoad, true, true);
            return thePenalty;
        }
        return defaultThreshold;
    }

    /**
     * Deck to the TZs in inTzList. TZs that do not allow auto CHE moves, are not accessible, or already have a
     * result in inSlotChoicesMap are skipped. The result of each decked TZ is put into inSlotChoicesMap, keyed by
     * the TZ primary key. Preferred TPs are only used for TZs in the preferred TZ list (or for all TZs if that
     * list is empty).
     *
     * @param inSlotChoicesMap
     * @param inTzList
     * @param inUseLock
     * @param inPreferredTpKeys
     * @param inPreferredTZs
     * @throws BizViolation
     */
    private void deckToTZsInList(Map<Serializable, SlotChoiceCompletionEvent> inSlotChoicesMap,
                                 List<StackBlock> inTzList,
                                 boolean inUseLock,
                                 List<Serializable> inPreferredTpKeys, List<StackBlock> inPreferredTZs) throws BizViolation {

        // With no map, the results would have nowhere to go, so the method logs and decks nothing.
        if (inSlotChoicesMap == null) {
            LOGGER.error("inSlotChoicesMap == null");
            return;
        }
        for (AbstractBin tzBin : inTzList) {

            // The filters run in order, from the auto-CHE check through the yard path check to the
            // dispatched ASC check. A TZ is skipped at the first failure, and no lock is taken and
            // no solver is run for it.
            if (!tzAllowsAutoCHEMove(tzBin)) {
                LOGGER.debug("TZ " + tzBin.getAbnName() + " does not allow AGV moves");
                continue;
            }
            if (!isTZAccessibleInYardPathModel(tzBin)) {
                LOGGER.debug("TZ " + tzBin.getAbnName() + " is not accessible for yard move " + _leadingContextWI);
                continue;
            }
            if (!isTzAccessibleForDispatchedAsc(tzBin)) {
                LOGGER.debug("TZ " + tzBin.getAbnName() + " is not accessible for ASC, dispatched to " + _leadingContextWI);
                continue;
            }

            // This is what lets the all-TZ pass reuse results from the preferred pass instead of
            // solving those TZs again.
            if (inSlotChoicesMap.get(tzBin.getPrimaryKey()) != null) {
                LOGGER.debug("Slot choice for TZ " + tzBin.getAbnName() + " has been already detected (probably for preferred TZ) No need to repeat decking calculations");
                continue;
            }

            if (AbstractBin.isBinInstanceOf(tzBin, StackBlock.class)) {
                // An empty preferred list makes every TZ count as preferred. For example, with
                // preferred TZs [A], TZ B gets false and its solver ignores the preferred TP keys,
                // but with no preferred TZs both A and B get true.
                boolean tzInPreferredList = inPreferredTZs.isEmpty() ? true : (inPreferredTZs.contains(tzBin));
                findTransferZoneSlots(inSlotChoicesMap, tzBin, _isTransferringIntoBlock, inUseLock, inPreferredTpKeys, tzInPreferredList);
            }
        }
    }

    /**
     * Get transfer zones associated with virtual stow bin, sorted by gkey.
     *
     * @return
     * @throws BizViolation
     */
    @NotNull
    protected List<TransferZoneAssociation> getTransferZoneAssociation() throws BizViolation {
        // A null result is an error here, while an empty list is returned as is and just leads to
        // nothing being decked.
        List<TransferZoneAssociation> associations = TransferZoneAssociation.findAllTransferZoneAssociationsReferencingBin(_stowageBin);
        if (associations == null) {
            throw BizViolation.create(YardPropertyKeys.TZWI_STOWAGE_BLOCK_WO_ASSOC, null, _blockName, _leadingContextWI.describeWi());
        }
        Comparator<TransferZoneAssociation> gkeyComparator = new Comparator<TransferZoneAssociation>() {
            @Override
            public int compare(TransferZoneAssociation inTz1, TransferZoneAssociation inTz2) {
                // ascending by gkey
                return inTz1.getTzaGkey().compareTo(inTz2.getTzaGkey());
            }
        };
        // The list is sorted in place by ascending gkey. considerEnablingAdvancedUrgencyLogic
        // relies on this order, because it inspects the first association.
        Collections.sort(associations, gkeyComparator);
        return associations;
    }


    /**
     * decking to a certain Transfer Zone. Puts result to inSlotChoicesMap with the same gkey as inTransferZoneBin
     *
     * @param inSlotChoicesMap
     * @param inTransferZoneBin
     * @param inIsTransferringIntoStowageBlock
     * @param inUseLock
     * @param inPreferrredTPKeys
     * @param inIsTzInPreferredList; prefTPs will be used only if this is true
     * @throws BizViolation
     */
    private void findTransferZoneSlots(Map<Serializable, SlotChoiceCompletionEvent> inSlotChoicesMap,
                                       AbstractBin inTransferZoneBin,
                                       boolean inIsTransferringIntoStowageBlock,
                                       boolean inUseLock,
                                       List<Serializable> inPreferrredTPKeys,
                                       boolean inIsTzInPreferredList) throws BizViolation {

        String binName = inTransferZoneBin.getAbnName();
        // The lock is per transfer zone name, so concurrent deckings to the same TZ are
        // serialized, while different TZs can be decked in parallel.
        if (inUseLock) {
            acquireLock(binName);
            // Staleness is checked only after the lock is held, so any change committed by the
            // deckings it waited for is visible to the refresh.
            if (isStaleDataDetectedUnderLock()) {
                // All earlier results are discarded so that only the placeholder can be chosen.
                // Because _staleDataDetected stays set, every later TZ in the same loop repeats
                // this and returns early.
                inSlotChoicesMap.clear();
                inSlotChoicesMap.put(EMPTY_TZ_NAME, new SlotChoiceCompletionEvent(false));
                return;
            }
        } else {
            LOGGER.debug("A Lock will *not* be acquired before picking a Transfer Point in the Transfer Zone [tz name=" + binName + "]");
        }

        LOGGER.debug("Invoking TZ Decker for " + _leadingContextWI.describeWi());
        if (Boolean.TRUE.equals(_twinDoorDirectionsDifferent)) {
            LOGGER.debug("TZ decking invoked for twins with different doors.");
        }
        LOGGER.trace("Anchor bin key: " + _findNearBinGkey);

        // modify the preferred TP spec for current TZ
        StackBlock theTz = (StackBlock) HibernateApi.getInstance().downcast(inTransferZoneBin, StackBlock.class);

        // The requested transfer type is worked out per TZ from the invoker-wide request, because
        // door orientation, grounding and dual-end position depend on the specific TZ.
        QueueServerClass preferrableTransferTypeForTz = finalAdjustPreferrableTransferType(theTz);

        // urgency is only kept for straddle transfer zones
        if (AbstractBin.isBinInstanceOf(inTransferZoneBin, AbstractYardBlock.class)) {
            AbstractYardBlock tz = AbstractYardBlock.downcast(inTransferZoneBin);
            if (tz != null && !YardBlockTypeEnum.TRANSFER_ZONE_STRADDLE.equals(tz.getAyblkBlockType())) {
                // This assignment changes the field, so once any non-straddle TZ has been
                // processed, later TZs in the same invoke also get UNDEFINED urgency.
                _urgency = QueueJob.JobUrgency.UNDEFINED;
            }
        }

        // Example: twins discharged into the same block with door directions flagged different
        // give true. If the twins go to different blocks, or are transferred out of the block, it
        // gives false.
        boolean twinDischDifferentDoorsSameBlock = Boolean.TRUE.equals(_twinDoorDirectionsDifferent) && _isTransferringIntoBlock && !_twinsToOrFromDifferentBlock;
        if (TransferZoneDeckerUtils.isGroundedTz(inTransferZoneBin)
                && twinDischDifferentDoorsSameBlock
                && _considerTwinDoorDirections) {
            LOGGER.debug("For GROUNDED TZ " + inTransferZoneBin.getAbnName() + " decking twins with different door directions to same block is not allowed. Returning FTD.");
            // The TZ gets a failed-to-deck entry without running the solver. This also stops the
            // all-TZ pass from trying it again.
            inSlotChoicesMap.put(inTransferZoneBin.getPrimaryKey(), new SlotChoiceCompletionEvent(true));
            return; // simulate result as failed-to-deck solve event
        }

        TransferZoneDeckerSolveContext transferZoneDeckerSolveContext =
                prepareSolveContext(inTransferZoneBin,
                        inIsTransferringIntoStowageBlock,
                        inPreferrredTPKeys,
                        inIsTzInPreferredList,
                        preferrableTransferTypeForTz);

        CodeTimer timer = new CodeTimer(LOGGER, Level.WARN);
        // The solver is built from configuration stored in the database for the problem type, with
        // this TZ's context, and starts immediately.
        IProblemSolverClient client = IProblemSolver.newBuilderFromDatabase(ContextHelper.getThreadUserContext(), getTzDeckingProblemType(), transferZoneDeckerSolveContext).buildClientAndStart();
        ISolveStatusEvent statusEvent = null;
        try {
            // This blocks for at most TZ_DECKER_WAIT seconds. An interrupt, a solver exception or
            // a timeout leaves statusEvent null, and the TZ then gets no map entry.
            statusEvent = (ISolveStatusEvent) client.get(TZ_DECKER_WAIT, TimeUnit.SECONDS); //pause automatically on thread until done or canceled
        } catch (InterruptedException e) {
            LOGGER.error("Interrupted while awaiting results", e);
            //Need to reset interrupt flag. Do not swallow InterruptedException.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            LOGGER.error("problem solver client solve() method may have thrown" + e.getCause(), e);
        } catch (TimeoutException e) {
            LOGGER.error("No solvers finished before timeout", e);
        }
        // Only a successful event with a SlotChoiceCompletionEvent payload is recorded. Any other
        // outcome leaves this TZ out of the map, so it takes no part in selection.
        if (isSuccesfulStatusEvent(statusEvent)) {
            long elapsedTotalMillis = timer.getTotalMillis();
            inSlotChoicesMap.put(inTransferZoneBin.getPrimaryKey(), (SlotChoiceCompletionEvent) statusEvent.getCompletionEvent());

            //store execution time of TZ decker solver in slot choice completion event
            inSlotChoicesMap.values().stream().filter(scce -> !scce.isFailedToDeck()).forEach(scce -> {
                Map<Serializable, List<ChosenSlot>> scMap = scce.getChosenSlotMap();
                List<ChosenSlot> slots = scMap.get(_leadingContextWI.getWiUfv().getPrimaryKey());
                // When the solver gave no per-container slot list for the leading WI's unit visit,
                // one ChosenSlot is built from the event's summary fields so the execution time
                // has somewhere to be stored.
                if (slots == null) {
                    ChosenSlot cSlot = new ChosenSlot(inTransferZoneBin.getPrimaryKey(), scce.getChosenSlotName(), scce.getTier(), scce.getSlotScore(), scce.getRowIndex(), false);
                    scMap.put(_leadingContextWI.getWiUfv().getPrimaryKey(), Arrays.asList(cSlot));
                    slots = scMap.get(_leadingContextWI.getWiUfv().getPrimaryKey());
                }
                slots.stream().forEach(cSlot -> cSlot.setExecutionTime(elapsedTotalMillis));
            });
        }
        timer.reportTotalInterval("Done executing TZ Decker solvers");
    }

    private boolean isSuccesfulStatusEvent(ISolveStatusEvent inStatusEvent) {
        // A null status event is treated as failure; it results from a timeout, an interrupt or a
        // solver exception.
        if (inStatusEvent == null) {
            LOGGER.error("Null statusEvent");
            return false;
        }

        if (!inStatusEvent.isSuccess()) {
            LOGGER.error("No solution returned from TZ Decker [" + inStatusEvent.getMessages().getMessages() + "]");
            return false;
        }

        if (!(inStatusEvent.getCompletionEvent() instanceof SlotChoiceCompletionEvent)) {
            LOGGER.error("Completion event is not a SlotChoiceCompletionEvent");
            return false;
        }
        return true;
    }

    /**
     * Problem type used to build the TZ decker solver.
     *
     * @return
     */
    protected String getTzDeckingProblemType() {
        // Subclasses can override this to run a different registered problem type with the same
        // flow.
        return YardProblemTypeEnum.TZ_DECKER.getId();
    }

    /**
     * Lock transfer zone bin to serialize decking to this specific TZ.
     * Exception might be thrown if fails to acquire lock
     *
     * @param inBinName
     * @throws BizViolation
     */
    protected void acquireLock(String inBinName) throws BizViolation {
        // setLock may throw when the lock cannot be acquired, and that aborts decking of the
        // remaining TZs.
        ArgoLockProvider.setLock(LockTypeEnum.TZ_DECKING, inBinName);
        LOGGER.debug("Acquired Lock for Transfer Zone [" + inBinName + "]");
    }


    protected void readStaleCheckFieldsBeforeDecking() {
        LocPosition fromPos = _leadingContextWI.getWiFromPosition();
        LocPosition toPos = _leadingContextWI.getWiToPosition();
        // Non-yard positions collapse to the same NOT_YARD marker, so a change between two
        // non-yard locations is not counted as stale.
        _staleCheckWiFromString = LocTypeEnum.YARD.equals(fromPos.getPosLocType()) ? fromPos.getPosBin().getAbnName() : "NOT_YARD";
        _staleCheckWiToString = LocTypeEnum.YARD.equals(toPos.getPosLocType()) ? toPos.getPosBin().getAbnName() : "NOT_YARD";
    }


    /**
     * Check if origin or destination of the leading context WI has been changed since decking started,
     * or if it now goes from a TZ to a vessel.
     *
     * @return
     */
    protected boolean isStaleDataDetectedUnderLock() {

        // Once stale data has been seen, the answer stays true without another database refresh
        // for every remaining TZ.
        if (_staleDataDetected) {
            return true;
        }

        // The refresh reloads the WI from the database so that changes committed by other deckings
        // while this one waited for the lock are compared, not the cached state.
        HibernateApi.getInstance().refresh(_leadingContextWI);
        LocPosition fromPos = _leadingContextWI.getWiFromPosition();
        LocPosition toPos = _leadingContextWI.getWiToPosition();
        String currentFromString = LocTypeEnum.YARD.equals(fromPos.getPosLocType()) ? fromPos.getPosBin().getAbnName() : "NOT_YARD";
        String currentToString = LocTypeEnum.YARD.equals(toPos.getPosLocType()) ? toPos.getPosBin().getAbnName() : "NOT_YARD";
        if (!_staleCheckWiFromString.equals(currentFromString) || !_staleCheckWiToString.equals(currentToString)) {
            _staleDataDetected = true;
            LOGGER.debug("stale tz decking information:  origin or destination of " + _leadingContextWI.describeWi() + " has changed");
            return true;
        }
        // A move that now runs from a transfer zone to a vessel position also counts as stale,
        // even when the names are unchanged.
        if (fromPos.isTransferZone() && toPos.isVesselPosition()) {
            _staleDataDetected = true;
            LOGGER.debug("stale tz decking information: work instruction goes from tz to vessel " + _leadingContextWI.describeWi());
            return true;
        }
        return _staleDataDetected;
    }

    private static final Logger LOGGER = Logger.getLogger(TransferZoneDeckerInvoker.class);


    /**
     * Timeout in seconds for one TZ solve.
     */
    private static final int TZ_DECKER_WAIT = 180;//TODO revise timeout

    private WorkInstruction _leadingContextWI; // first wi of the context list

    /**
     * denotes if the work instructions list should be treated as twins for TZ Decker
     */
    private boolean _deckAsTwins;

    /**
     * TZ Decker will get all the WIs, not just the leading one.
     */
    private final List<WorkInstruction> _wiList; // possible twins

    /**
     * Name of block, where the Container is stowed.
     */
    private final String _blockName;

    /**
     * A virtual bin for the stowage block
     */
    private final AbstractBin _stowageBin;

    /**
     * stowage block can be found from the stowage bin
     */
    private final AbstractBin _stowageBlock;

    /**
     * The TW for the decked container.
     */
    private final QueueTimeWindow _queueTimeWindow;

    private final Serializable _findNearBinGkey;

    private QueueServerClass _preferrableTransferType;

    private DeckingDoorOrientationUtils.DoorConfigurationForTwins _doorConfigForTwins;

    private boolean _tpReservationRequired;

    private boolean _isTransferringIntoBlock;

    private final List<AbstractBin> _preferredBins;

    private boolean _hardTzPreference;
    private final List<Serializable> _avoidStackKeyList;
    private final Map<String, Object> _rackValidationProperties;

    private String _staleCheckWiFromString;

    private String _staleCheckWiToString;

    /**
     * This is set by isStaleDataDetectedUnderLock and never cleared, so a reused invoker keeps
     * treating its data as stale.
     */
    private boolean _staleDataDetected;

    private ITZDeckerParamsProvider _paramsProvider;
    private static final String BASE_TZ_DECKER_PARAMS_PROVIDER = "BaseTZDeckerParamsProvider";

    private List<TransferZoneAssociation> _tzAssociations;

    private AbstractBin _carryCheLastKnownBin;

    private Che _contextChe;

    private QueueJob.JobUrgency _urgency = QueueJob.JobUrgency.UNDEFINED;

    /**
     * Cached per TZ primary key for the lifetime of the invoker. The first set of stack keys
     * queried for a TZ determines the cached result.
     */
    private Map<Serializable, QueryResult> _cachedMoveKindAllowedResultMap = new HashMap<>();

    /**
     * Map key for the placeholder result that replaces all results once stale data is detected.
     */
    private static final String EMPTY_TZ_NAME = "EMPTY_TZ";

    private boolean _twinsToOrFromDifferentBlock;

    private Boolean _twinDoorDirectionsDifferent;
    private boolean _shouldEnableAdvancedUrgencyLogic;

    private List<Serializable> _nonPreferredStacks;

    private boolean _considerTwinDoorDirections;

    /**
     * Stack status query results are cached per TZ gkey; they are shared by the blocked-TP and
     * async-TP checks.
     */
    private Map<Serializable, QueryResult> _stackStatusQRs = new HashMap<>();


    /**
     * For twins to or from different blocks with dual-end TZs: checks if the given TZ is at the opposite end
     * from the TZ selected or possible for the paired WI, in which case synchronous transfer is required.
     *
     * @param inTransferZoneBin
     * @return
     */
    private boolean isSynchronousTransferTypeRequiredForTwinsDualEndTZs(AbstractBin inTransferZoneBin) {

        // The check only applies to a twin pair going to or from different blocks. Single moves
        // and twins within one block never force synchronous transfer here.
        if (_wiList.size() < 2 || !_twinsToOrFromDifferentBlock) {
            return false;
        }

        // Called with no output list and no move-kind check, so it only asks whether the leading
        // WI's associations are purely row-high and row-low ends.
        if (!hasDualEndTzAssociations(_tzAssociations, _leadingContextWI, null, false)) {
            return false;
        }

        LOGGER.debug("Decking a move " + _leadingContextWI.describeWi() + " (part of twins) to/from dual ended block");

        AbstractBin pairedWiBin = null;
        // The second WI in the list is always taken as the paired twin.
        WorkInstruction pairedWi = _wiList.get(1);
        // Inbound, the pair's TZ is taken from its destination. Outbound, it is taken from its
        // origin TZ first and otherwise from its destination.
        if (_isTransferringIntoBlock && pairedWi.getWiToPosition().isTransferZone()) {
            pairedWiBin = pairedWi.getWiToPosition().getPosBin();
        } else if (!_isTransferringIntoBlock) {
            if (pairedWi.getWiFromPosition().isTransferZone()) {
                pairedWiBin = pairedWi.getWiFromPosition().getPosBin();
            } else if (pairedWi.getWiToPosition().isTransferZone()) {
                pairedWiBin = pairedWi.getWiToPosition().getPosBin();
            }
        }
        TZBlockAssociationEnum pairedWiTzaLoc = null;
        if (pairedWiBin != null) {
            // The paired bin is a TP; going up to level 2 gives the TZ block, whose association
            // location says which end it is on.
            AbstractBin pairedWiTzBin = pairedWiBin.findAncestorBinAtLevel(2L); //at yard block level
            pairedWiTzaLoc = TransferZoneAssociation.getTZAssociationEnum(pairedWiTzBin);

            LOGGER.debug("Paired " + pairedWi.describeWi() + " decked to TZ location " + pairedWiTzaLoc);
        }

        if (pairedWiTzaLoc == null) { // if the paired movement is not decked to a TZ
            // If we know that the other twin has a hard constraint to one of dual-end TZs, pick that TZ
            AbstractBin pairedStowageBin = _isTransferringIntoBlock ?
                    pairedWi.getWiToPosition().getPosBin() :
                    pairedWi.getWiFromPosition().getPosBin();
            if (pairedStowageBin != null) {
                AbstractBin pairedStowageBlock = pairedStowageBin.findAncestorBinAtLevel(2L);
                List<TransferZoneAssociation> tzaList = TransferZoneAssociation.findAllTransferZoneAssociationsReferencingBin(pairedStowageBlock);
                List<TransferZoneAssociation> possibleTzasForPairedBin = new ArrayList<>();
                // Collects the TZ associations the paired WI could use. If the pair is not free to
                // use both ends but has at least one option, its first option acts as a hard
                // constraint.
                boolean pairedWiHasBothAllowedEnsTz = hasDualEndTzAssociations(tzaList, pairedWi, possibleTzasForPairedBin, true);
                if (!pairedWiHasBothAllowedEnsTz && !possibleTzasForPairedBin.isEmpty()) {
                    pairedWiTzaLoc = possibleTzasForPairedBin.get(0).getTzaLocation();
                    LOGGER.debug("Paired " + pairedWi.describeWi() + " is not decked, but only possible TZ is " + pairedWiTzaLoc);
                }
            }
            // If no hard constraints, pick any end
            if (pairedWiTzaLoc == null) {
                LOGGER.debug("Paired " + pairedWi.describeWi() + " is not decked and may be decked to both end TZs. Comparing current TZ location to ROWLOW");
                // ROWLOW is assumed for an unconstrained pair. Decking the leading WI to a ROWHIGH
                // TZ then requires synchronous transfer, while decking it to a ROWLOW TZ does not.
                pairedWiTzaLoc = TZBlockAssociationEnum.ROWLOW;
            }
        }

        if (pairedWiTzaLoc != null) {
            List<TransferZoneAssociation> tzaList = TransferZoneAssociation.findAllTransferZoneAssociationsReferencingBin(inTransferZoneBin);
            if (!tzaList.isEmpty()) {
                // Example: the pair is at ROWHIGH and this TZ's association is ROWLOW, so the ends
                // differ and synchronous transfer is required. With the same end on both sides it
                // is not.
                if (!pairedWiTzaLoc.equals(tzaList.get(0).getTzaLocation())) { //since a TZ is in tzaList list, the block should include only one TZ

                    LOGGER.debug("When decking to end TZ, opposite to the one, selected or possible for twin, transfer type is changed to Synchronous");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks if given TZ associations include dual-end TZs (row high and row low, no side TZs), suitable for given context WI.
     * @param inAllTzas
     * @param inContextWi
     * @param inOutPossibleTzas collects the suitable associations, if not null
     * @param inNeedCheckMoveKindsAllowed
     * @return
     */
    private boolean hasDualEndTzAssociations(@NotNull List<TransferZoneAssociation> inAllTzas, @NotNull WorkInstruction inContextWi,
                                             @Nullable List<TransferZoneAssociation> inOutPossibleTzas, boolean inNeedCheckMoveKindsAllowed) {
        boolean hasRowHighTz = false;
        boolean hasRowLowTz = false;
        boolean hasSideTz = false;

        for (TransferZoneAssociation tza : inAllTzas) {
            // An association counts only if its TZ allows auto CHE moves and, when asked, the WI's
            // move kind. The excluded ones neither set the end flags nor reach the output list.
            if (tzAllowsAutoCHEMove(tza.getTzaTransferZoneBin()) &&
                    (!inNeedCheckMoveKindsAllowed ||
                            tzAllowsMoveKind(tza.getTzaTransferZoneBin(), Collections.singletonList(inContextWi.getWiMoveKind()), null))) {
                if (TZBlockAssociationEnum.ROWHIGH.equals(tza.getTzaLocation())) {
                    hasRowHighTz = true;
                }
                if (TZBlockAssociationEnum.ROWLOW.equals(tza.getTzaLocation())) {
                    hasRowLowTz = true;
                }
                // consider side TZs when using dual-end
                if (TZBlockAssociationEnum.COLHIGH.equals(tza.getTzaLocation())) {
                    hasSideTz = true;
                }
                if (TZBlockAssociationEnum.COLLOW.equals(tza.getTzaLocation())) {
                    hasSideTz = true;
                }
                // return context-available TZs
                if (inOutPossibleTzas != null) {
                    inOutPossibleTzas.add(tza);
                }
            }
        }
        // Example: ROWHIGH plus ROWLOW gives true. Adding any usable COLHIGH or COLLOW association
        // gives false, and a single end alone gives false.
        return hasRowHighTz && hasRowLowTz && !hasSideTz;
    }

    /**
     * Checks if more than one TZ is available for decking the leading context WI.
     * @return
     */
    private boolean hasMultipleAvailableTZs() {
        // Returns false when invoke has not yet set the leading WI.
        int countAvailableTZs = 0;
        if (_leadingContextWI == null) {
            return false;
        }
        for (TransferZoneAssociation tza : _tzAssociations) {
            AbstractBin tzBin = tza.getTzaTransferZoneBin();

            if (tzAllowsAutoCHEMove(tzBin) && tzAllowsMoveKind(tzBin, Collections.singletonList(_leadingContextWI.getWiMoveKind()), null)
                    && tzHasNonBlockedTPs(tzBin) && ++countAvailableTZs > 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks for auto CHE moves allowed accross tz lanes where it may be decked
     *
     * @param inTZ
     * @return
     */
    private boolean tzAllowsAutoCHEMove(AbstractBin inTZ) {
        // Blocks that are not transfer zone blocks are rejected before any association is looked
        // up.
        StackBlock theTZ = (StackBlock) HibernateApi.getInstance().downcast(inTZ, StackBlock.class);
        if (theTZ == null || !theTZ.isTransferZoneBlock()) {
            return false;
        }
        List<TransferZoneAssociation> tzAs = TransferZoneAssociation.findAllTZAssociationsForTransferZoneBin(theTZ.getAbnGkey());
        // Any association on a column side (COLHIGH or COLLOW) is enough to allow auto CHE moves.
        for (TransferZoneAssociation tza : tzAs) {
            if (!TZBlockAssociationEnum.COLHIGH.equals(tza.getTzaLocation()) && !TZBlockAssociationEnum.COLLOW.equals(tza.getTzaLocation())) {
                continue;
            }
            return true;// has at least one side lane
        }
        // A TZ with at least one asynchronous TP is also accepted.
        if (tzHasAsynchTPs(theTZ)) {
            return true;
        }
        // Otherwise the TZ must allow vessel load or discharge on its ABM_STACK descendants. Their
        // keys are passed so the move-kind query covers exactly those TPs.
        List<AbstractBin> tpStacks = theTZ.findDescendantsOfBinType(BinType.findBinType("ABM_STACK"));
        Serializable[] bins = new Serializable[tpStacks.size()];
        int i = 0;
        for (AbstractBin aTP : tpStacks) {
            bins[i++] = aTP.getPrimaryKey();
        }

        return tzAllowsMoveKind(theTZ, Arrays.asList(WiMoveKindEnum.VeslLoad, WiMoveKindEnum.VeslDisch), bins);
    }

    private boolean tzAllowsMoveKind(@NotNull AbstractBin inTZ, @NotNull List<WiMoveKindEnum> inMoveKindList, @Nullable Serializable[] inTpStacksKeys) {
        QueryResult moveKindAllowedQR = getMoveKindAllowedResultForTz(inTZ, inTpStacksKeys);
        // True as soon as any row's allowed move-kind string permits any of the requested kinds.
        // Empty query results give false.
        for (int i = 0; i < moveKindAllowedQR.getTotalResultCount(); i++) {
            String moveKindAllowed = (String) moveKindAllowedQR.getValue(i, ArgoField.MOVEKINDALLOWED_MOVE_KINDS);
            Iterator<WiMoveKindEnum> moveKindIter = inMoveKindList.iterator();
            while (moveKindIter.hasNext()) {
                WiMoveKindEnum moveKind = moveKindIter.next();
                if (StackStatusUtils.isMoveKindAllowed(moveKind, moveKindAllowed)) {
                    return true;
                }
            }
        }
        return false;
    }

    private QueryResult getMoveKindAllowedResultForTz(@NotNull AbstractBin inTZ, @Nullable Serializable[] inTpStacksKeys) {
        QueryResult moveKindAllowedQR = _cachedMoveKindAllowedResultMap.get(inTZ.getPrimaryKey());
        if (moveKindAllowedQR != null) {
            return moveKindAllowedQR;
        } else {
            // Without explicit keys, all yard stacks owned by the TZ block are used. The result is
            // cached under the TZ key whichever way the keys were chosen.
            Serializable[] tpStackKeys = inTpStacksKeys != null ? inTpStacksKeys
                    : YardStack.findAllYardStacksOwnedByBlock(inTZ.getAbnGkey());
            moveKindAllowedQR =
                    YardStack.getMoveKindAllowedCharsForBins(tpStackKeys, ContextHelper.getThreadYard().getYrdGkey());
            _cachedMoveKindAllowedResultMap.put(inTZ.getPrimaryKey(), moveKindAllowedQR);
        }
        return moveKindAllowedQR;
    }


    /**
     * A TZ without stack status rows counts as having no usable TPs.
     */
    private boolean tzHasNonBlockedTPs(@NotNull AbstractBin inTZ) {
        QueryResult qr = getStackStatusQRForTZ(inTZ);
        if (qr == null) {
            return false;
        }
        for (int i = 0; i < qr.getTotalResultCount(); i++) {
            String stackStatusString = (String) qr.getValue(i, ArgoField.STACKSTATUS_STATUS_CHARS);
            // A TP counts as usable when it has a status string that is neither temporarily
            // blocked nor marked as men working. A TP without a status string does not count.
            if (stackStatusString != null && !StackStatusUtils.isTempBlocked(stackStatusString) && !StackStatusUtils.isMenWorking(stackStatusString)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if the current Transfer Zone has any TPs using asynchronous transfer mode.
     *
     * @param inTZ Transfer Zone Bin
     * @return true if transfer zone has asynchronous TPs, false otherwise
     */
    private boolean tzHasAsynchTPs(@NotNull AbstractBin inTZ) {
        QueryResult qr = getStackStatusQRForTZ(inTZ);
        if (qr == null) {
            return false;
        }
        for (int i = 0; i < qr.getTotalResultCount(); i++) {
            String stackStatusString = (String) qr.getValue(i, ArgoField.STACKSTATUS_STATUS_CHARS);
            // A TP with no status string is not counted as asynchronous.
            if (stackStatusString != null && StackStatusUtils.isTpTransferTypeAsync(stackStatusString)) {
                return true;
            }
        }
        return false;
    }

    private QueryResult getStackStatusQRForTZ(@NotNull AbstractBin inTZ) {
        QueryResult qrSStatus = _stackStatusQRs.get(inTZ.getAbnGkey());
        // A null query result is stored too, but it reads as a cache miss, so it is queried again
        // next time.
        if (qrSStatus != null) return qrSStatus;

        List<AbstractBin> theTPs = inTZ.findDescendantsOfBinType(BinType.findBinType("ABM_STACK"));
        List<Serializable> tpKeyList = theTPs.stream().map(AbstractBinHbr::getAbnGkey).collect(Collectors.toList());
        Serializable yardKey = ContextHelper.getThreadYardKey();
        // The gkeys are copied into a Long array, so each TP gkey must be a Long or the copy
        // fails.
        qrSStatus = StackStatus.findStackStatusForBins(tpKeyList.toArray(new Long[tpKeyList.size()]), yardKey);
        _stackStatusQRs.put(inTZ.getAbnGkey(), qrSStatus);
        return qrSStatus;
    }

    /**
     * Checks if the current Transfer Zone is accessible for the leading context WI in the Yard path model.
     *
     * @param inTZBlock Transfer Zone bin
     * @return true if transfer zone is accessible within Yard path model
     * @throws BizViolation
     */
    protected boolean isTZAccessibleInYardPathModel(AbstractBin inTZBlock) throws BizViolation {
        // The check continues only for StackBlock transfer zones that have at least one
        // association. Without associations the TZ is reported as inaccessible.
        IArgoControlManager argoControlManager = (IArgoControlManager) Roastery.getBean("controlManager");
        LOGGER.debug(_leadingContextWI.describeWi() + " Checking accessibility between origin and destination");
        if (inTZBlock == null || !AbstractBin.isBinInstanceOf(inTZBlock, StackBlock.class)) {
            LOGGER.error("Destination block null or non-StackBlock - not accessible");
            return false;
        }

        IArgoYardUtils yardUtils = (IArgoYardUtils) Roastery.getBean("argoYardUtils");
        if (!yardUtils.isBlockTransferZone(inTZBlock)) {
            LOGGER.error("WI not to TZ - not accessible");
            return false;
        }
        List<TransferZoneAssociation> tzAssocList = TransferZoneAssociation.findAllTZAssociationsForTransferZoneBin(inTZBlock.getAbnGkey());
        if (tzAssocList == null || tzAssocList.isEmpty()) {
            LOGGER.error("WI to TZ without TZ associations - not accessible");
        } else {
            LocPosition fromPos = _leadingContextWI.getWiFromPosition();

            // When the move starts in a TZ, there must be a valid drive time from that origin TZ
            // block to the candidate TZ.
            if (fromPos.isTransferZone()) {
                AbstractBin fromBlock = fromPos.getPosBin().findAncestorBinAtLevel(Long.valueOf(2L));

                if (!argoControlManager.existsValidItvDriveTimeBetween(inTZBlock, fromBlock)) {
                    LOGGER.debug("Yard Path does not exist between origin " + fromBlock + " and destination " + inTZBlock + " of move - TZ not accessible");
                    return false;
                }
            }

            if (_carryCheLastKnownBin != null) {
                // The exact last known bin is tried first. If it has no path, the block containing
                // it is tried, and being in the candidate TZ itself also counts as reachable.
                if (!argoControlManager.existsValidItvDriveTimeBetween(_carryCheLastKnownBin, inTZBlock)) {
                    AbstractBin theAgvLastPosBlock = _carryCheLastKnownBin.findAncestorBinAtLevel(Long.valueOf(2L));
                    if (!theAgvLastPosBlock.equals(inTZBlock) && !argoControlManager.existsValidItvDriveTimeBetween(theAgvLastPosBlock, inTZBlock)) {
                        LOGGER.debug("Yard Path does not exist between AGV last known position and origin of move - not accessible");
                        return false;
                    }
                }
            }

            // Check Yard accessibility for yard moves that do not start in a TZ.
            if (WiMoveKindEnum.YardMove.equals(_leadingContextWI.getWiMoveKind())) {
                // Only yard moves that do not start in a TZ get this check. Each needs a route
                // from the candidate TZ to the final yard destination.
                boolean isOutboundMove = !fromPos.isTransferZone();
                if (isOutboundMove) {
                    StackBlock destBlock = findDestStackBlock();
                    if (destBlock == null) {
                        LOGGER.error("Could not find destination stowage block for decked WI: assuming Yard Path does not exist");
                        return false;
                    } else {
                        if (destBlock.isTransferZoneBlock()) { // probably Relay block?
                            // A transfer zone destination is accepted when both TZs serve a shared
                            // stowage block; an ordinary block destination is accepted when it is
                            // directly associated with the candidate TZ.
                            if (existsIndirectAssociationBetweenTZs(destBlock, inTZBlock)) {
                                return true;
                            }
                        } else if (TransferZoneAssociation.existsTransferZoneAssociationBetweenBlocks(destBlock, inTZBlock)) {
                            return true;
                        }

                        List<TransferZoneAssociation> destTzAssociations = TransferZoneAssociation.findAllTransferZoneAssociationsReferencingBin(destBlock);
                        List<StackBlock> destTZs = TransferZoneDeckerUtils.getListOfTransferZones(destTzAssociations);
                        boolean foundValidDestTz = false;
                        // Failing both association tests, the TZ is still accepted if any TZ of
                        // the destination block can be reached from it by drive time.
                        for (StackBlock destTz : destTZs) {
                            if (argoControlManager.existsValidItvDriveTimeBetween(destTz, inTZBlock)) {
                                foundValidDestTz = true;
                                break;
                            }
                        }
                        //no destination TZ has accessible path from this TZ
                        if (!foundValidDestTz) {
                            LOGGER.debug("Yard Path does not exist between origin of move and any TZ at destination - not accessible");
                            return false;
                        }
                    }
                }
            }

            LOGGER.trace("Yard Path condition satisfied for TZ + " + inTZBlock.getAbnName());
            return true;
        }
        return false;
    }

    private StackBlock findDestStackBlock() {
        List<WorkInstruction> nextWiList = _leadingContextWI.getNextWorkInstructions();
        WorkInstruction lastYardWi = _leadingContextWI;
        // The first following WI that ends in a yard position outside a TZ is the destination. If
        // there is none, the leading WI's own destination is used.
        for (Iterator<WorkInstruction> wiIterator = nextWiList.iterator(); wiIterator.hasNext(); ) {
            WorkInstruction wi = wiIterator.next();
            if (wi.getWiToPosition() != null && wi.getWiToPosition().isYardPosition() && !wi.getWiToPosition().isTransferZone()) {
                lastYardWi = wi;
                break;
            }
        }
        StackBlock destBlock = null;
        AbstractBin yardPosBin = lastYardWi.getWiToPosition().getPosBin(); // should be a stack bin
        if (yardPosBin != null) {
            // A yard stack position has its block at level 2, and only a StackBlock counts as a
            // destination.
            AbstractBin yardPosBlock = yardPosBin.findAncestorBinAtLevel(2L); // look up the corresponding block
            if (AbstractBin.isBinInstanceOf(yardPosBlock, StackBlock.class)) {
                destBlock = StackBlock.downcast(yardPosBlock);
            }
        }
        return destBlock;
    }

    /**
     * Check for presence of an association between two Transfer Zones via a shared stowage block.
     * @param inTzBin1 block 1
     * @param inTzBin2 block 2
     * @return true if both Transfer Zones shares one or more stowage blocks
     */
    private static boolean existsIndirectAssociationBetweenTZs(AbstractBin inTzBin1, AbstractBin inTzBin2) {
        // This correlated subquery matches any active association of the first TZ whose stowage
        // bin equals the stowage bin of the outer row.
        DomainQuery subDq = QueryUtils.createDomainQuery("TransferZoneAssociation")
                .addDqPredicate(PredicateFactory.eq(YardField.TZA_TRANSFER_ZONE_BIN, inTzBin1.getAbnGkey()))
                .addDqPredicate(PredicateFactory.eq(YardField.TZA_STOWAGE_BIN, OuterQueryMetafieldId.valueOf(YardField.TZA_STOWAGE_BIN)));
        subDq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        // The outer query runs over the second TZ's active associations, so the result is true
        // when at least one stowage block is shared.
        DomainQuery dq = QueryUtils.createDomainQuery("TransferZoneAssociation")
                .addDqPredicate(PredicateFactory.eq(YardField.TZA_TRANSFER_ZONE_BIN, inTzBin2.getAbnGkey()))
                .addDqPredicate(PredicateFactoryBase.subQueryExists(subDq));
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        return Roastery.getHibernateApi().existsByDomainQuery(dq);
    }


    /**
     * Verify if the ASC dispatched to the lead context Work Instruction (or to its crane WI) can reach the TZ.
     * @return
     */
    private boolean isTzAccessibleForDispatchedAsc(AbstractBin inTZBlock) {
        // The ASC of the leading WI is used first; if it has none, the ASC dispatched to the crane
        // WI of the same container is used.
        Che theAsc = getDispatchedAscForWorkInstruction(_leadingContextWI);
        if (theAsc == null) {
            // fall back to the CHE dispatched to the crane WI of the same container
            WorkInstruction craneWi = getCraneWorkInstruction();
            theAsc = getDispatchedAscForWorkInstruction(craneWi);
        }
        if (theAsc != null) {
            IArgoControlManager controlManager = (IArgoControlManager) Roastery.getBean("controlManager");
            List<Che> cheList = controlManager.getChesWithZonesInBlock(inTZBlock, theAsc.getCheKindEnum());
            // Accessible only if the CHE is among those of its kind that have work zones in the TZ
            // block.
            return cheList.contains(theAsc);
        }
        // With no dispatched non-QC CHE found, the TZ is not restricted by this check.
        return true;
    }

    /**
     * @param inWi
     * @return the CHE of the work assignment of a dispatched inWi; null if inWi is null, not dispatched,
     * has no work assignment, or the assigned CHE is a QC
     */
    private static Che getDispatchedAscForWorkInstruction(WorkInstruction inWi) {
        if (inWi == null) {
            return null;
        }
        // Only WIs whose dispatch state is explicitly TRUE are considered; null and FALSE give no
        // CHE.
        if (!Boolean.TRUE.equals(inWi.getWiEcStateDispatch())) {
            return null;
        }
        WorkAssignment wa = inWi.getWiCheWorkAssignment();
        if (wa != null) {
            Che theChe = wa.getWorkassignmentChe();
            if (theChe != null && !CheKindEnum.QC.equals(theChe.getCheKindEnum())) {
                return theChe;
            }
        }
        return null;
    }

    /**
     * For the current context wi, return the crane wi adjacent to the master instruction of the same container, if such exists. Otherwise, null is returned
     * @return
     */
    private WorkInstruction getCraneWorkInstruction() {
        WorkInstruction masterWi = TransferZoneDeckerUtils.getMasterWorkInstruction(_leadingContextWI.getWiUyv(), _isTransferringIntoBlock);
        WorkInstruction craneWi = null;
        if (masterWi != null) {
            // For outbound transfers, the crane WI is the master's previous WI, but only if it is
            // incomplete and heads into a TZ. For inbound transfers and straddle deliveries, it is
            // the master's next WI.
            if (!isStraddleItvDeliveringToBlock() && !TransferZoneDeckerUtils.isItvInboundTransfer(_leadingContextWI.getWiUyv(), _isTransferringIntoBlock)) { // outbound
                WorkInstruction prevWi = masterWi.getPreviousWorkInstruction();
                if (prevWi != null && !prevWi.isWiMoveComplete() && prevWi.getWiToPosition().isTransferZone()) {
                    craneWi = prevWi;
                }
            } else {
                craneWi = masterWi.getNextWorkInstruction();
            }
        }
        return craneWi;
    }
    /**
     * Creates context that will be used for TZ Decker.
     *
     * @return configured context
     */
    @NotNull
    private TransferZoneDeckerSolveContext prepareSolveContext(AbstractBin inTransferZoneBin,
                                                               boolean inIsTransferringIntoStowageBlock,
                                                               List<Serializable> inPreferredTPKeys,
                                                               boolean inIsTzInPreferredList,
                                                               QueueServerClass inPreferrableTransferType) {


        // Always a single-element list, which may hold null because the time window is optional.
        List<QueueTimeWindow> timeWindowsList = new ArrayList<QueueTimeWindow>();
        timeWindowsList.add(_queueTimeWindow);

        boolean tzIsGrounded = TransferZoneDeckerUtils.isGroundedTz(inTransferZoneBin);

        // All WIs are converted, not only the leading one, so the solver sees twins together.
        List<ValueObject> contextWiVoList = TransferZoneDeckerUtils.createContextValueObjectListForTzDecking(_wiList, _deckAsTwins, _isTransferringIntoBlock);
        TransferZoneDeckerSolveContext context = new TransferZoneDeckerSolveContext(contextWiVoList,
                timeWindowsList,
                inTransferZoneBin.getAbnGkey(),
                inIsTransferringIntoStowageBlock,
                TimeFrame.COMPOSITE,
                _findNearBinGkey,
                inPreferrableTransferType,
                _tpReservationRequired,
                _avoidStackKeyList,
                inPreferredTPKeys,
                inIsTzInPreferredList,
                _urgency,
                tzIsGrounded, _nonPreferredStacks);
        // The CHE key is only set when a context CHE exists, so the solver must handle its
        // absence.
        if (_contextChe !=null) {
            context.setProperty("CheKey", _contextChe.getPrimaryKey());
        }

        // This passes the value chosen once per invoke by considerEnablingAdvancedUrgencyLogic, so
        // it is identical for every TZ.
        context.setProperty("enableAdvancedUrgencyDecking", _shouldEnableAdvancedUrgencyLogic);

        return context;
    }

    private QueueServerClass finalAdjustPreferrableTransferType(StackBlock inTransferZone) {
        // Non-AGV or non-auto-truck CHEs and grounded TZs keep the invoker-wide request untouched;
        // none of the checks below apply.
        if ((_contextChe != null && !_contextChe.isAgvOrAutoTruck()) || TransferZoneDeckerUtils.isGroundedTz(inTransferZone)) {
            return _preferrableTransferType;
        }

        QueueServerClass preferrableTransferTypeForTz = _preferrableTransferType;

        // This door configuration forces a hard synchronous request before door direction or rack
        // suitability is even looked at.
        if (DeckingDoorOrientationUtils.DoorConfigurationForTwins.REQUIRES_SYNCHRONOUS_TRANSFER_TYPE.equals(_doorConfigForTwins)) {
            LOGGER.debug("Door configuration requires Synchronous transfer type; hard requirement for non-vessel moves");
            preferrableTransferTypeForTz = QueueServerClass.getSynchronousTransferTypeRequest(true);
            return preferrableTransferTypeForTz;
        }

        DoorDirectionEnum yardDoorDir = DeckingDoorOrientationUtils.getYardDoorDirectionForWi(_leadingContextWI);
        StackBlock ascBlock = null;
        if (AbstractBin.isBinInstanceOf(_stowageBlock, StackBlock.class)) {
            // The block looked up here is the stowage bin's level-2 ancestor, and it is only set
            // when _stowageBlock is a StackBlock. Otherwise the door-facing checks get null.
            ascBlock = StackBlock.downcast(_stowageBin.findAncestorBinAtLevel(2L));
        }
        // INWARD and OUTWARD lead to opposite outcomes: inward doors need synchronous transfer
        // when they do not face the TZ, and outward doors need it when they do.
        if (DeckingDoorOrientationUtils.DoorConfigurationForTwins.INWARD.equals(_doorConfigForTwins)) {
            if (DeckingDoorOrientationUtils.isDoorDirFacingTZ(inTransferZone, ascBlock, yardDoorDir)) {
                LOGGER.debug("Door directions inward. Doors facing TZ. No change in requested transfer type");
            } else {
                LOGGER.debug("Door directions inward. Doors NOT facing TZ. Direct Exchange is requested");
                preferrableTransferTypeForTz = QueueServerClass.getSynchronousTransferTypeRequest(true);
            }
        } else if (DeckingDoorOrientationUtils.DoorConfigurationForTwins.OUTWARD.equals(_doorConfigForTwins)) {
            if (DeckingDoorOrientationUtils.isDoorDirFacingTZ(inTransferZone, ascBlock, yardDoorDir)) {
                LOGGER.debug("Door directions outward. Doors facing TZ. Direct Exchange is requested");
                preferrableTransferTypeForTz = QueueServerClass.getSynchronousTransferTypeRequest(true);
            } else {
                LOGGER.debug("Door directions outward. Doors NOT facing TZ. No change in requested transfer type");
            }
        }
        // A hard synchronous request cannot be strengthened further, so the rack and dual-end
        // checks are skipped.
        if (preferrableTransferTypeForTz.isSynchronous() && preferrableTransferTypeForTz.isHardTransferTypeRequirement()){
            return preferrableTransferTypeForTz;
        }

        for (WorkInstruction wi : _wiList) {
            UnitFacilityVisit ufv = wi.getWiUfv();
            UnitManager um = (UnitManager) Roastery.getBean("unitManager");
            // A single WI whose unit is not rack suitable makes the whole twin pair need hard
            // synchronous transfer.
            if (!um.isUnitRackSuitable(ufv, _rackValidationProperties)) {
                LOGGER.warn("TZ decker invoked for a non-rack-suitable container or AGV without functioning lift mechanism; requested transfer type is changed to 'direct transfer'!");
                preferrableTransferTypeForTz = QueueServerClass.getSynchronousTransferTypeRequest(true);
                break;
            }
        }

        if (preferrableTransferTypeForTz.isSynchronous()&& preferrableTransferTypeForTz.isHardTransferTypeRequirement()){
            return preferrableTransferTypeForTz;
        }

        // This is checked last, since it only matters when no earlier rule has already forced hard
        // synchronous transfer.
        if (isSynchronousTransferTypeRequiredForTwinsDualEndTZs(inTransferZone)) {
            preferrableTransferTypeForTz = QueueServerClass.getSynchronousTransferTypeRequest(true);
        }

        return preferrableTransferTypeForTz;
    }


    private void populatePreferredTPsAndTZsLists(List<Serializable> inPreferredTps, List<StackBlock> inPreferredTZs) {
        // preferred blocks become preferred TZs, preferred yard stacks become preferred TPs
        if (_preferredBins != null) {
            for (AbstractBin bin : _preferredBins) {
                if (bin != null) {
                    LOGGER.debug("Preferred bin " + bin.getAbnName());
                    if (AbstractBin.isBinInstanceOf(bin, StackBlock.class)) {
                        //if the preferred TZ is not associated with stowage block, don't use it
                        if (TransferZoneAssociation.existsTransferZoneAssociation(_stowageBlock, bin)) {
                            inPreferredTZs.add((StackBlock) HibernateApi.getInstance().downcast(bin, StackBlock.class));
                        } else {
                            LOGGER.trace("Not adding preferred TZ " + bin.getAbnName() + " because it is not associated with stowage block " + _stowageBlock.getAbnName());
                        }
                    } else if (AbstractBin.isBinInstanceOf(bin, YardStack.class)) {
                        // Null entries are skipped, and bins that are neither StackBlocks nor
                        // YardStacks are ignored.
                        inPreferredTps.add(bin.getPrimaryKey());
                    }
                }
            }
        }
    }

    protected WorkInstruction getLeadingContextWI() {
        return _leadingContextWI;
    }

    /**
     * The first WI of the list is used as the leading context WI throughout this class.
     *
     * @throws BizViolation if the WI list is empty
     */

    protected void populateLeadingContextWi() throws BizViolation {
        // The empty-list failure is raised here, before any other step reads _leadingContextWI.
        if (_wiList.isEmpty()) {
            throw BizViolation.create(BizFailure.create("Wi list must be populated."));
        }
       _leadingContextWI = _wiList.get(0);
    }

    /**
     * @return true if the context CHE is a straddle carrier and the move transfers into the block
     */
    protected boolean isStraddleItvDeliveringToBlock() {
        // Both conditions are needed: a straddle carrier context CHE and a transfer into the
        // block. Without a context CHE this is false.
        return _contextChe != null && CheKindEnum.SC.equals(_contextChe.getCheKindEnum()) && _isTransferringIntoBlock;
    }

    /**
     * Enabled unless there is at most one available TZ that has no mixed transfer type lanes for the leading context WI's move kind.
     */
    private void considerEnablingAdvancedUrgencyLogic() {
        boolean shouldEnable = true;
        // With at most one available TZ, the decision rests on the first association by gkey
        // order. With no associations at all, the logic is disabled.
        if (!_tzAssociations.isEmpty() && !hasMultipleAvailableTZs()) {
            AbstractBin tzBin = _tzAssociations.get(0).getTzaTransferZoneBin();
            StackBlock tz = (StackBlock) StackBlock.downcast(tzBin);
            // Example: two available TZs keep the logic enabled. One available TZ with mixed
            // transfer type lanes for this move kind also keeps it enabled, while one without
            // mixed lanes disables it.
            if (!TransferZoneDeckerUtils.tzHasMixedTransferTypeLanes(tz, _leadingContextWI.getWiMoveKind())) {
                shouldEnable = false;
            }
        } else if (_tzAssociations.isEmpty()) {
            shouldEnable = false;
        }
        _shouldEnableAdvancedUrgencyLogic = shouldEnable;
    }
}
