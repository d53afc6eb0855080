package com.talbero.yard.business.stow2.validator;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.Predicates;
import com.talbero.framework.util.resolver.N4Resolver;
import com.talbero.inventory.business.api.AllocationsManager;
import com.talbero.inventory.business.units.AllocationRange;
import com.talbero.yard.business.IYardDeckingDataAccessorProvider;
import com.talbero.yard.business.layout.IBinCoordinateCache;
import com.talbero.yard.business.layout.IBinCoordinateProvider;
import com.talbero.yard.business.layout.IOverhangData;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.YardStack;
import com.talbero.yard.business.stow2.model.BaseStowPosition;
import com.talbero.yard.business.stow2.model.IStowPosition;
import com.talbero.yard.business.stow2.model.IStowStack;
import com.talbero.yard.business.stow2.model.IStowUnit;
import com.talbero.yard.business.stow2.model.IYardStowModel;
import com.talbero.yard.business.stow2.rules.IYardStowRule;
import com.talbero.yard.data.access.IYardDeckingDataAccessor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * A yard stow validator that performs decking validation
 * for a batch of pending requests in a single runValidations() invocation.
 *
 * Usage Sample (Java code):
 * <pre>
 * BatchRequestYardStowValidator batchValidator = new BatchRequestYardStowValidator();
 * batchValidator.addRequestForUfv(ufvGkey1, stackGkey1, tier);
 * batchValidator.addRequestForUfv(ufvGkey2, stackGkey2, tier);
 * ...
 * IYardStowResults results = batchValidator.runValidations();
 *
 * for (IYardStowRequest request : results.getYardStowRequests()) {
 *     if (request.isSuccess()) {
 *         // register the new position so that the next validation takes it into account
 *         batchValidator.updateOccupancyModel(request);
 *     }
 * }
 * </pre>
 * If no coordinate provider has been set, it is derived from the block of the first pending request's stack.
 */
public class BatchRequestYardStowValidator extends AbstractYardStowValidator
        implements ISchedulerYardStowValidator, IDispatchYardStowValidator, IRailTzYardStowValidator, N4Resolver {

    /**
     * Requests queued by addRequestForUfv/addRequestForTbdu; consumed and cleared by each
     * runValidations() call.
     */
    final List<PendingRequest> _pendingRequests = Lists.newArrayListWithCapacity(4);

    /**
     * Stacks whose occupants the pending requests need, grown by findOverhangForPendingRequests
     * and never cleared, so later batches reuse earlier fetches.
     */
    Set<Long> _requiredPositionableStacks = Sets.newHashSet();
    /**
     * Stacks whose occupants are already in the model; findOccupantsAndStacks queries only
     * required stacks not yet in this set.
     */
    Set<Long> _fetchedPositionableStacks = Sets.newHashSet();

    IYardStowAccessor _accessor = new DbYardStowAccessor();

    /**
     * Units added, then updated with new position, then processed later need to have their new position included
     * in the occupancy model. This set is used to determine which units already had their
     * new positions set, so that we don't clobber them with out-dated position data at
     * the next occupancy query.
     */
    Set<Object> _unitsWithUpdatedPosition = new HashSet<Object>();

    /**
     * Identity-based so that only the exact request objects returned by executeRules are accepted
     * by updateOccupancyModel, even if requests compare equal.
     */
    Set<IYardStowRequest> _validatedRequests = Collections.newSetFromMap(new IdentityHashMap<>());

    /**
     * Adds a decking request for a UFV with the specified stack and tier.
     *
     * @param inUfvGkey the UFV gkey.
     * @param inStackGkey the stack gkey.
     * @param inTier the tier.
     * @return this validator.
     */
    @Override
    public BatchRequestYardStowValidator addRequestForUfv(Long inUfvGkey, Long inStackGkey, long inTier) {
        // The tier is narrowed from long to int; values outside the int range wrap silently.
        _pendingRequests.add(new PendingRequest(inUfvGkey, null, inStackGkey, (int) inTier));
        return this;
    }

    /**
     * Adds a decking request for a TBDU with the specified stack and tier.
     *
     * @param inTbduGkey the TBDU gkey.
     * @param inStackGkey the stack gkey.
     * @param inTier the tier.
     * @return this validator.
     */
    @Override
    public BatchRequestYardStowValidator addRequestForTbdu(Long inTbduGkey, Long inStackGkey, long inTier) {
        _pendingRequests.add(new PendingRequest(null, inTbduGkey, inStackGkey, (int) inTier));
        return this;
    }

    //--------------------------------------------------------------------

    /**
     * Probes one other tier IN THE SAME stack: the tier above the highest other occupant of the
     * covered stacks, or the stack's minimum tier if there is none.
     * </p>
     * Note that after running this one can perform any operation indicated by {@link #updateOccupancyModel}
     * to the newly returned request, if it is successful.
     *
     * @param inFailedRequest the request to probe
     * @return The passed request OR a new request validated at the probed tier.
     */
    @Override
    public IYardStowRequest findValidPositionInSameStack(IYardStowRequest inFailedRequest) {
        if (inFailedRequest.isSuccess()) {
            LOGGER.warn("findValidPositionInSameStack is called with a successful request: " + inFailedRequest);
            return inFailedRequest;
        }
        IStowUnit stowUnit = inFailedRequest.getStowUnit();

        // Find next open tier in stack by looking at the top most occupant in the stack
        OptionalInt highestOccupiedTier = inFailedRequest.getCoveredStacks().stream()
                .map(IStowStack::getOccupants)
                .flatMap(Collection::stream)
                .filter(Predicates.not(stowUnit::isSameUnit))
                .map(IStowUnit::getStowPosition)
                .mapToInt(IStowPosition::getTier)
                .max();
        // Example: if other units in the covered stacks sit at tiers 1 and 2, the probe tier is 3;
        // with no other occupants it falls back to the stack's minimum tier.
        int targetTier = highestOccupiedTier.isPresent()
                         ? highestOccupiedTier.getAsInt() + 1
                         : inFailedRequest.getStowStack().getMinTier();
        // Unboxed in the condition below, so this must never return null.
        Boolean slotFitsAllocation = doesSlotFitAllocationIfPresent(inFailedRequest, targetTier);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("target tier " + targetTier + " for  " + inFailedRequest +
                    ", slotFitsAllocation = " + slotFitsAllocation);
        }
        // Re-probing the same tier would only repeat the failed result, so it returns the original
        // request instead.
        if (targetTier != inFailedRequest.getTier() &&
                slotFitsAllocation) {
            BaseYardStowRequest request = new BaseYardStowRequest(
                    stowUnit,
                    inFailedRequest.getStowStack(),
                    inFailedRequest.getOverhangData(),
                    inFailedRequest.getCoveredStacks(),
                    targetTier
            );
            // Goes through this class's executeRules so a successful probe is recorded and may be
            // passed to updateOccupancyModel.
            IYardStowResults results = this.executeRules(_model, Collections.singletonList(request), _rules);
            return Iterables.getOnlyElement(results.getYardStowRequests());
        } else {
            LOGGER.debug("Failed to refine " + inFailedRequest + " in the same stack");
            return inFailedRequest;
        }
    }

    /**
     * Returns true when the unit is not a UFV or the UFV has no allocation ranges; otherwise
     * defers to the decking data accessor for the given stack and tier.
     */
    protected Boolean doesSlotFitAllocationIfPresent(@NotNull IYardStowRequest inFailedRequest, int inTargetTier) {

        IStowUnit stowUnit = inFailedRequest.getStowUnit();
        if (!stowUnit.getUfvGkey().isPresent()) {
            LOGGER.debug("Request " + inFailedRequest + " has no UFV gkey");
            return true;
        }
        Long ufvGkey = stowUnit.getUfvGkey().get();

        AllocationsManager allocManager = (AllocationsManager) Roastery.getBean("allocationsManager");
        List<AllocationRange> allocRanges = allocManager.findAllAllocationRangesForUfv(ufvGkey);
        if (allocRanges.isEmpty()) {
            LOGGER.debug("No allocation range specified for " + inFailedRequest);
            return true;
        }

        IYardDeckingDataAccessorProvider dataAccessorProvider = (IYardDeckingDataAccessorProvider) PortalApplicationContext.getBean("yardDeckingDataAccessorProvider");
        IYardDeckingDataAccessor dataAccessor = dataAccessorProvider.getYardDeckingDataAccessor();
        IStowStack stack = inFailedRequest.getStowStack();
        return dataAccessor.doesSlotFitAllocations(stack.getStackGkey(), inTargetTier, ufvGkey);
    }

    //--------------------------------------------------------------------

    @Override
    public IYardStowRequest runValidation() {
        // Batch use must go through runValidations(); this single-result form fails when zero or
        // several requests are queued.
        Preconditions.checkState(_pendingRequests.size() == 1, "runValidation requires exactly one request");
        return Iterables.getOnlyElement(runValidations().getYardStowRequests());
    }

    public void setAccessor(final IYardStowAccessor inAccessor) {
        _accessor = Preconditions.checkNotNull(inAccessor);
    }

    /**
     * Performs data retrieval and executes rules.
     */
    @Override
    public IYardStowResults runValidations() {
        // The steps below depend on each other: the coordinate provider comes from the first
        // request, overhang needs stow units for nominal length, and occupant lookup needs the
        // overhang stacks.
        Preconditions.checkState(!_pendingRequests.isEmpty(), "validator has no pending requests");

        initCoordinateProviderIfAbsent();
        createStowUnitsForUfvs();
        createStowUnitsForTbdus();
        findOverhangForPendingRequests();
        findOccupantsAndStacks();

        List<IYardStowRequest> requests = createStowRequests();

        // Cleared before rules run so that a rule failure still leaves the validator ready for a
        // new batch, and the next batch never re-runs these requests.
        clearPendingRequests();

        return executeRules(_model, requests, _rules);
    }

    //--------------------------------------------------------------------

    protected void createStowUnitsForUfvs() {
        Set<Long> ufvGkeys = _pendingRequests.stream()
                .filter(PendingRequest::isUfv)
                .map(PendingRequest::getGkey)
                .collect(Collectors.toSet());

        if (!ufvGkeys.isEmpty()) {
            Map<Long, IStowUnit> units = _accessor.accessUfvsForStow(ufvGkeys);
            for (PendingRequest r : _pendingRequests) {
                if (r.isUfv()) {
                    // Null if the accessor returned no unit for this gkey;
                    // findOverhangForPendingRequests would then fail on getNominalLength().
                    r._stowUnit = units.get(r._ufvGkey);
                }
            }
        }
    }

    protected void createStowUnitsForTbdus() {
        Set<Long> tbduGkeys = _pendingRequests.stream()
                .filter(PendingRequest::isTbdu)
                .map(PendingRequest::getGkey)
                .collect(Collectors.toSet());

        if (!tbduGkeys.isEmpty()) {
            Map<Long, IStowUnit> units = _accessor.accessTbdusForStow(tbduGkeys);
            for (PendingRequest r : _pendingRequests) {
                if (r.isTbdu()) {
                    r._stowUnit = units.get(r._tbduGkey);
                }
            }
        }
    }

    protected void findOverhangForPendingRequests() {
        IBinCoordinateProvider coordinateProvider = getCoordinateProvider();
        for (PendingRequest request : _pendingRequests) {
            // Overhang and intruder stacks both need their occupants loaded, since a long unit can
            // span or be intruded on by neighbouring stacks.
            IOverhangData overhang = coordinateProvider.getStackOverhangData(
                    request._stackGkey,
                    request._stowUnit.getNominalLength(),
                    _allowPartialOverhang45);
            request._overhang = overhang;
            _requiredPositionableStacks.addAll(overhang.getOverhangStackGkeys());
            _requiredPositionableStacks.addAll(overhang.getIntruderStackGkeys());
        }
    }

    protected List<IYardStowRequest> createStowRequests() {
        List<IYardStowRequest> requests = new ArrayList<>(_pendingRequests.size());
        for (PendingRequest request : _pendingRequests) {
            // Relies on findOccupantsAndStacks having registered this stack in the model; a stack
            // only in a batch whose stacks were already fetched must have been registered earlier.
            IStowStack stack = _model.getStack(request._stackGkey);
            IStowUnit unit = request._stowUnit;
            IOverhangData overhang = request._overhang;
            Collection<IStowStack> coveredStacks = overhang.getOverhangStackGkeys().stream()
                    .map(_model::getStack)
                    .collect(ImmutableList.toImmutableList());
            requests.add(new BaseYardStowRequest(unit, stack, overhang, coveredStacks, request._tier));
        }
        return requests;
    }

    protected void initCoordinateProviderIfAbsent() {
        if (getCoordinateProvider() == null) {
            // Only the first request's block is used, so every request in a batch is assumed to
            // lie in that block.
            Long stackGkey = _pendingRequests.get(0)._stackGkey;
            YardStack stack = (YardStack) loadEntity(YardStack.class, stackGkey);
            StackBlock block = stack.getOwningBlock();
            IBinCoordinateCache coordinateCache = (IBinCoordinateCache) Roastery.getBean("binCoordinateCache");
            setCoordinateProvider(coordinateCache.getCoordinatesForBlock(block));
        }
    }

    protected void findOccupantsAndStacks() {
        // find those required stacks whose positionables have not been fetched yet
        Set<Long> posQueryStacks = Sets.newHashSet(_requiredPositionableStacks);
        posQueryStacks.removeAll(_fetchedPositionableStacks);
        if (posQueryStacks.isEmpty()) {
            LOGGER.debug("no further positionable queries are needed");
            return;
        }

        // Occupancy is read for the model's time frame only.
        Collection<IStowUnit> occupantUnits = _accessor.accessOccupants(posQueryStacks, _model.getTimeFrame());

        // Remove any units where the position has been modified and the occupancy is not up-to-date
        occupantUnits.removeIf(u -> _unitsWithUpdatedPosition.contains(u.getIdentifierKey()));

        // compute the overhang stacks of each occupant
        occupantUnits.forEach(this::setOverhangStacks);

        // find the cumulative gkeys requiring stack data
        Set<Long> needStackData = Sets.newHashSet(posQueryStacks);
        for (IStowUnit unit : occupantUnits) {
            needStackData.addAll(unit.getStowPosition().getOverhangStacks());
        }
        // Stacks already in the model are not fetched again, and registered stacks keep their
        // occupants.
        needStackData.removeIf(_model::containsStack);
        if (!needStackData.isEmpty()) {
            Collection<IStowStack> stacks = _accessor.accessStacks(needStackData);
            stacks.forEach(_model::registerStack);
        }

        // add occupants to stacks
        occupantUnits.forEach(this::registerOccupant);

        // mark those stacks that we have retrieved positionables for
        _fetchedPositionableStacks.addAll(posQueryStacks);
    }

    protected void registerOccupant(IStowUnit inUnit) {
        IStowPosition position = inUnit.getStowPosition();
        Preconditions.checkNotNull(position, "position required");
        Collection<Long> overhangStacks = position.getOverhangStacks();
        // An empty overhang list would leave the unit in no stack, invisible to later rules.
        Preconditions.checkArgument(!overhangStacks.isEmpty(), "overhang stacks must be non-empty");
        // TODO is it better to relate the stacks to the Position?
        for (Long stackGkey : overhangStacks) {
            IStowStack stack = _model.getStack(stackGkey);
            stack.addOccupant(inUnit);
        }
    }

    /**
     * Executes the rules, automatically updating which requests are ready for
     * {@link #updateOccupancyModel(IYardStowRequest)}.
     * </p>
     * {@inheritDoc}
     */
    @Override
    protected IYardStowResults executeRules(IYardStowModel inModel, List<IYardStowRequest> inRequests, List<IYardStowRule> inRules) {
        IYardStowResults results = super.executeRules(inModel, inRequests, inRules);

        // add to set of validated requests so that we can later check when updating the model
        results.getYardStowRequests().stream()
                .filter(IYardStowRequest::isSuccess)
                .forEach(_validatedRequests::add);

        return results;
    }

    /**
     * Updates the occupancy model so that additional requests to positions involving
     * the same slot-occupying stacks will automatically take into account this request.
     *
     * @param inRequest a successful yard stow request.
     */
    @Override
    public void updateOccupancyModel(IYardStowRequest inRequest) {
        Preconditions.checkArgument(inRequest.isSuccess(), "requires a successful yard stow validation request");
        // Empty means either nothing has validated yet or a previous update already consumed the
        // last set of successful results.
        if (_validatedRequests.isEmpty()) {
            throw new IllegalStateException("updateOccupancyModel() may only be used after " +
                    "a successful validation (and not twice in a row)");
        }
        if (!_validatedRequests.contains(inRequest)) {
            throw new IllegalArgumentException("unrecognized request: " + inRequest);
        } else {
            // clear out validated requests that have now been updated to prevent future
            // bulk updates to be performed on old unit/stow unit sets
            _validatedRequests.clear();
        }

        IStowUnit unit = inRequest.getStowUnit();
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("updateOccupancyModel() " + inRequest);
        }

        // remove unit from any stacks where it is currently registered as an occupant
        // TODO is this true for TBDU?
        for (IStowStack stack : _model.getStacks()) {
            // Scans every stack in the model, since a unit's old position may span several
            // overhang stacks.
            if (stack.removeOccupant(unit)) {
                LOGGER.debug(unit + " removed from " + stack);
            }
        }

        // add occupancy to overhang stacks inferred by the newly set position
        IStowPosition stowPosition = new BaseStowPosition(
                inRequest.getStowStack().getStackGkey(),
                inRequest.getTier(),
                inRequest.getSlotDescription());

        unit.setStowPosition(stowPosition);

        // record that this units position has been updated to avoid clobbering with out-dated
        // data
        _unitsWithUpdatedPosition.add(unit.getIdentifierKey());

        // register as updated occupancy
        setOverhangStacks(unit);
        // Must follow setOverhangStacks, which fills the overhang stacks that registerOccupant
        // requires to be non-empty.
        registerOccupant(unit);
    }

    //--------------------------------------------------------------------

    @Override
    @NotNull
    public IYardStowRequest findPositionForUfvInStack(Long inUfvGkey, Long inStackGkey) {
        // Starts at tier 1; on failure one alternative tier in the same stack is probed.
        this.addRequestForUfv(inUfvGkey, inStackGkey, 1);
        IYardStowRequest request = runValidation();
        return request.isSuccess() ? request : findValidPositionInSameStack(request);
    }

    @Override
    @NotNull
    public IYardStowRequest findPositionForTbduInStack(Long inTbduGkey, Long inStackGkey) {
        this.addRequestForTbdu(inTbduGkey, inStackGkey, 1);
        IYardStowRequest request = runValidation();
        return request.isSuccess() ? request : findValidPositionInSameStack(request);
    }

    protected void clearPendingRequests() {
        _pendingRequests.clear();
    }

    //--------------------------------------------------------------------

    /**
     * A request for deck can be either a UFV or TBDU.
     * Each request is associated with the stack and tier in which the position is requested.
     */
    protected static class PendingRequest {
        protected final Long _ufvGkey;
        protected final Long _tbduGkey;
        protected final Long _stackGkey;
        protected final int _tier;

        protected IStowUnit _stowUnit;
        protected IOverhangData _overhang;

        protected PendingRequest(Long inUfvGkey, Long inTbduGkey, Long inStackGkey, int inTier) {
            // Exactly one of the UFV and TBDU gkeys must be set.
            Preconditions.checkArgument(inUfvGkey == null ^ inTbduGkey == null);
            _ufvGkey = inUfvGkey;
            _tbduGkey = inTbduGkey;
            _stackGkey = inStackGkey;
            _tier = inTier;
        }

        protected boolean isUfv() {
            return _ufvGkey != null;
        }

        protected boolean isTbdu() {
            return _tbduGkey != null;
        }

        protected Long getGkey() {
            // Safe only because the constructor guarantees exactly one gkey is non-null.
            return MoreObjects.firstNonNull(_ufvGkey, _tbduGkey);
        }
    }

    private static final Logger LOGGER = Logger.getLogger(BatchRequestYardStowValidator.class);
}
