package com.talbero.yard.testharness.decking;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.talbero.optimization.portal.solver.IProblemSolver;
import com.talbero.yard.business.decking.ChosenSlot;
import com.talbero.yard.business.decking.IYardDeckerDataProvider;
import com.talbero.yard.business.decking.SlotChoiceCompletionEvent;
import com.talbero.yard.business.decking.StackInfo;
import com.talbero.yard.business.stow2.validator.IDeckingYardStowValidator;
import com.talbero.yard.deckingengine.model.IDeckingContainer;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.junit.Assert;
import org.springframework.security.util.FieldUtils;

/**
 *  Captures the results of a {@link DeckingRequest} and allows deck testing to query the results
 *  easily.
 */
public class DeckingResponse {


    /**
     * Return true if there is a set of results.
     */
    public boolean hasResults() {
        return _slotChoiceEvent != null;
    }

    /**
     * Framework visible to provide the decking results.
     */
    void setCompletionEvent(SlotChoiceCompletionEvent inEvent) {
        // Results may be delivered only once; a second completion event fails with
        // IllegalStateException rather than silently replacing the first.
        Preconditions.checkState(!hasResults());
        _slotChoiceEvent = Preconditions.checkNotNull(inEvent);
    }

    void setProblemSolver(IProblemSolver inProblemSolver) {
        _problemSolver = inProblemSolver;
    }

    /**
     * Return the completion event with results.
     */
    SlotChoiceCompletionEvent getCompletionEvent() {
        Assert.assertTrue("no results available", hasResults());
        Assert.assertNotNull(_slotChoiceEvent.getChosenSlotMap());
        return _slotChoiceEvent;
    }

    /**
     * Return the {@link IYardDeckerDataProvider}, optionally specifying the type.
     */
    public <T> T getDeckingDataProvider() {
        // Unchecked cast to whatever type the caller assigns to; a wrong target type surfaces as
        // ClassCastException at the call site, not here.
        return (T)_problemSolver.getDataProvider();
    }

    /**
     * Return all stack configurations available
     */
    @SuppressWarnings("unchecked")
    public Collection<StackInfo> getStackInfo() {
        Object dataProvider = getDeckingDataProvider();
        // Reads the protected "_stackInfos" field by reflection, so renaming or retyping that
        // field breaks this at run time, not at compile time.
        Object stackInfos = FieldUtils.getProtectedFieldValue("_stackInfos", dataProvider);
        // The copy is immutable and rejects null elements, so a null entry in the array throws
        // here.
        return ImmutableList.copyOf(((StackInfo[]) stackInfos));
    }

    /**
     * Return the {@link StackInfo} associated with the specified stack info gkey.
     *
     * @param inStackGkey non-null stack gkey
     * @return non-null selected {@link StackInfo}
     * @throws NoSuchElementException if not found
     */
    public StackInfo getStackInfo(Long inStackGkey) {
        Preconditions.checkNotNull(inStackGkey);
        // Linear scan over every stack; the first match wins if gkeys repeat.
        return getStackInfo().stream()
                .filter(info -> inStackGkey.equals(info.getGKey()))
                .findFirst()
                .orElseThrow(NoSuchElementException::new);
    }

    /**
     * Return the singular {@link IDeckingContainer} associated with this response.
     */
    public IDeckingContainer getDeckingContainer() {
        Collection<IDeckingContainer> set = getDeckingContainers().values();
        // Throws unless exactly one container exists; an empty map gives NoSuchElementException,
        // two or more give IllegalArgumentException.
        return Iterables.getOnlyElement(set);
    }

    /**
     * Return a map of gkey to {@link IDeckingContainer} for this particular response.
     */
    public Map<Long, IDeckingContainer> getDeckingContainers() {
        final IYardDeckerDataProvider dataProvider = getDeckingDataProvider();
        Map<Long,IDeckingContainer> map = Collections.unmodifiableMap(dataProvider.getDeckingContainerProperties());
        Assert.assertNotNull("cannot find decking containers", map);
        return map;
    }

    /**
     * return the singular {@link IDeckingContainer} matching the given gkey.
     */
    public IDeckingContainer getDeckingContainer(Long inUfvGkey) {
        IDeckingContainer retVal = getDeckingContainers().get(inUfvGkey);
        Assert.assertNotNull("cannot locate decking container for gkey: " + inUfvGkey, retVal);
        return retVal;
    }

    /**
     * Get the list of chosen slots for the specified ufv gkey.
     */
    public List<ChosenSlot> getChosenSlotsForUfv(Long inUfvGkey) {
        // The gkey must belong to the originating request, so a typo fails here instead of quietly
        // returning an empty list.
        Assert.assertTrue("unrecognized ufv gkey: " + inUfvGkey, _request.getUfvGkeys().contains(inUfvGkey));
        SlotChoiceCompletionEvent event = getCompletionEvent();
        // A requested ufv with no entry in the chosen slot map yields an empty list, which callers
        // below turn into an assertion failure.
        return event.getChosenSlotMap().getOrDefault(inUfvGkey, Collections.emptyList());
    }

    /**
     * Return the decking stow validator used for this particular request.
     *
     * @return the validator
     */
    public IDeckingYardStowValidator getStowValidator() {
        Object dataProvider = getDeckingDataProvider();
        // Same reflective access as the stack infos; depends on the data provider keeping a field
        // named "_stowValidator".
        IDeckingYardStowValidator validator = (IDeckingYardStowValidator)FieldUtils.getProtectedFieldValue("_stowValidator", dataProvider);
        return validator;
    }

    /**
     * Assert that the event is a success and return itself, to support chaining.
     *
     * @return this instance
     */
    public DeckingResponse assertSuccess() {
        SlotChoiceCompletionEvent event = getCompletionEvent();
        // The event-level flag is checked first, then every requested ufv is checked individually,
        // so a partial failure is still caught.
        Assert.assertFalse("completion event indicates fail to deck", event.isFailedToDeck());
        for(Long ufvGkey : _request.getUfvGkeys()) {
            assertSuccess(ufvGkey);
        }
        return this;
    }

    /**
     * Assert that the first slot chosen for the specified UFV indicates success.
     *
     * @param inUfvGkey ufv gkey
     * @return this instance
     */
    public DeckingResponse  assertSuccess(Long inUfvGkey) {
        List<ChosenSlot> slots = getChosenSlotsForUfv(inUfvGkey);
        Assert.assertFalse("no slots chosen for: " + inUfvGkey, slots.isEmpty());
        ChosenSlot firstSlot = slots.get(0);
        Assert.assertNotNull(firstSlot);
        // Only the first slot is inspected; later alternatives in the list are ignored.
        Assert.assertFalse("first slot indicates fail to deck: " + firstSlot, firstSlot.isFailToDeck());
        return this;
    }

    /**
     * Assert that the first slot chosen for the specified UFV indicates fail to deck.
     *
     * @param inUfvGkey ufv gkey
     * @return this instance
     */
    public DeckingResponse  assertFailToDeck(Long inUfvGkey) {
        List<ChosenSlot> slots = getChosenSlotsForUfv(inUfvGkey);
        Assert.assertFalse("no slots chosen for: " + inUfvGkey, slots.isEmpty());
        ChosenSlot firstSlot = slots.get(0);
        Assert.assertNotNull(firstSlot);
        Assert.assertTrue(firstSlot.isFailToDeck());
        return this;
    }

    /**
     * Assert that the first slot chosen indicates fail to deck and a single ufv is involved issuing {@link #assertFailToDeck(Long)}
     *
     * @return this instance
     */
    public DeckingResponse assertFailToDeck() {
        Long ufvGkey = getOnlyUfvGkey();
        return assertFailToDeck(ufvGkey);
    }

    /**
     * Return the first slot choice for the specific ufv gkey.
     */
    public ChosenSlot getChosenSlot(Long inUfvGkey) {
        List<ChosenSlot> slots = getChosenSlotsForUfv(inUfvGkey);
        Assert.assertFalse("no slots chosen for: " + inUfvGkey, slots.isEmpty());
        ChosenSlot firstSlot = slots.get(0);
        Assert.assertNotNull(firstSlot);
        return firstSlot;
    }

    /**
     * Return the first slot choice for the specific ufv gkey when there should only be one.
     */
    public ChosenSlot getChosenSlot() {
        Long ufvGkey = getOnlyUfvGkey();
        return getChosenSlot(ufvGkey);
    }

    protected Long getOnlyUfvGkey() {
        // Valid only for single-ufv requests; zero or several gkeys make this throw.
        return Iterables.getOnlyElement(_request.getUfvGkeys());
    }

    @Override
    public String toString() {
        return "DeckingResponse{" +
                "_request=" + _request +
                '}';
    }

    /**
     * Package-private so only the harness creates responses; the solver and event are set later,
     * and hasResults stays false until then.
     */
    DeckingResponse(DeckingRequest inRequest) {
        _request = inRequest;
    }

    private final DeckingRequest _request;
    private IProblemSolver _problemSolver;
    private SlotChoiceCompletionEvent _slotChoiceEvent;
}
