/*
 * Tests BatchRequestYardStowValidator, which queues stow requests (a ufv or tbdu gkey, a target
 * stack gkey and a tier) and then validates them as a batch. It loads stow units, collects
 * overhang and intruder stacks, checks occupancy in a stow model, and can move a validated unit in
 * that model or search a stack for a workable tier. The unit tests call single package-level steps
 * with EasyMock mocks and then read fields such as _pendingRequests, _requiredPositionableStacks
 * and _validatedRequests. The session tests write a small transtainer block and its inventory
 * through the harness, then run the validator inside session().openAndRun. The validator keeps
 * state between calls: a run clears pending requests, but validated requests and the stow model
 * stay until updateOccupancyModel consumes a successful request, so several tests depend on the
 * run, update, run-again order.
 */
package com.talbero.yard.business.stow2.validator;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.layout.IBinCoordinateProvider;
import com.talbero.yard.business.layout.IOverhangData;
import com.talbero.yard.business.stow2.YardStowValidatorMixin;
import com.talbero.yard.business.stow2.model.IStowPosition;
import com.talbero.yard.business.stow2.model.IStowUnit;
import com.talbero.yard.business.stow2.model.IYardStowModel;
import com.talbero.yard.testharness.YardModel;
import com.talbero.yard.testharness.YardModelFactory;
import com.talbero.yard.testharness.inventory.InventoryModel;
import com.talbero.yard.testharness.inventory.TbduBuilder;
import com.talbero.yard.testharness.inventory.UfvBuilder;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.easymock.Capture;
import org.easymock.EasyMock;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExpectedException;

import static org.easymock.EasyMock.capture;
import static org.easymock.EasyMock.createMock;
import static org.easymock.EasyMock.expect;
import static org.easymock.EasyMock.expectLastCall;
import static org.easymock.EasyMock.replay;
import static org.easymock.EasyMock.verify;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@SuppressWarnings("unchecked")
public class BatchRequestYardStowValidatorSaTestSuite extends BaseN4Test implements YardStowValidatorMixin {

    /**
     * JUnit rule for the failure tests: after expect() and expectMessage() are called, the test
     * passes only if the later call throws that exception type with a message containing the given
     * text; statements after the throwing call do not run.
     */
    @Rule
    public final ExpectedException _exceptionRule = ExpectedException.none();

    @Test
    public void testConstructor() {
        // A freshly constructed validator already has a model, an accessor and a pending-request
        // list, and both positionable-stack collections start empty, so no step needs a lazy null
        // check on them.
        BatchRequestYardStowValidator validator = createValidator();
        assertNotNull(validator._model);
        assertNotNull(validator._accessor);
        assertNotNull(validator._pendingRequests);
        assertTrue(validator._requiredPositionableStacks.isEmpty());
        assertTrue(validator._fetchedPositionableStacks.isEmpty());
    }

    @Test
    public void testAddRequestForUfv() throws Exception {
        BatchRequestYardStowValidator validator = createValidator();
        // Arguments are ufv gkey, stack gkey, tier in that order; the asserts read each field back
        // from the first queued request.
        validator.addRequestForUfv(1L, 2L, 3L);
        assertEquals(1, validator._pendingRequests.size());
        BatchRequestYardStowValidator.PendingRequest request = validator._pendingRequests.get(0);
        assertEquals(1L, request._ufvGkey.longValue());
        assertEquals(2L, request._stackGkey.longValue());
        assertEquals(3L, request._tier);

        // A second call appends to the list instead of replacing the first request, so requests
        // keep the order in which they were added.
        validator.addRequestForUfv(5L, 6L, 7L);
        assertEquals(2, validator._pendingRequests.size());
    }

    @Test
    public void testInitCoordinateProviderIfPresent() {
        // No calls are recorded before replay, so verify (or EasyMock itself, on an unexpected
        // call) fails if the validator touches this provider; initCoordinateProviderIfAbsent must
        // therefore leave a provider set through setCoordinateProvider alone.
        IBinCoordinateProvider provider = createMock(IBinCoordinateProvider.class);
        replay(provider);

        BatchRequestYardStowValidator validator = createValidator();
        validator.setCoordinateProvider(provider);
        validator.addRequestForUfv(1L, 2L, 1L);
        validator.initCoordinateProviderIfAbsent();

        verify(provider);
    }

    @Test
    public void testInitCoordinateProviderIfAbsent() {
        // The yard is persisted first because, with no provider set, the validator builds one from
        // the stored layout of the requested stack, and that read needs the open session below.
        YardModel model = YardModelFactory.smallTranstainerBlock();
        harness().writeModel(model);
        Long stackGkey = model.getStackGkey("A", 1, 1);

        BatchRequestYardStowValidator validator = createValidator();
        validator.addRequestForUfv(1L, stackGkey, 1L);

        session().openAndRun(() -> {
            assertNull(validator.getCoordinateProvider());
            validator.initCoordinateProviderIfAbsent();
            assertNotNull(validator.getCoordinateProvider());
            // Block "A" is the block that holds the requested stack, so the built provider covers
            // at least the block of the pending request.
            assertNotNull(validator.getCoordinateProvider().findBlockByName("A"));
        });
    }

    @Test
    public void testCreateStowUnitsForUfvs() {
        IYardStowAccessor accessor = createMock(IYardStowAccessor.class);
        IStowUnit unit0 = EasyMock.createMock("unit0", IStowUnit.class);
        IStowUnit unit1 = EasyMock.createMock("unit1", IStowUnit.class);

        // The capture records the one gkey collection handed to accessUfvsForStow; with once(),
        // the validator must load every ufv in a single batched call.
        Capture<Collection<Long>> ufvGkeyCapture = new Capture<>();
        Map<Long, IStowUnit> map = ImmutableMap.<Long, IStowUnit>builder()
                .put(0L, unit0)
                .put(1L, unit1)
                .build();
        expect(accessor.accessUfvsForStow(capture(ufvGkeyCapture))).andReturn(map).once();
        replay(accessor, unit0, unit1);

        BatchRequestYardStowValidator validator = createValidator();
        validator.setAccessor(accessor);
        // The add methods return the validator, which allows chaining. The tbdu request with gkey
        // 1 overlaps the ufv gkey 1 that is in the map, so the test checks that the kind of
        // request, not just the gkey, decides which entries receive a unit.
        validator.addRequestForUfv(0L, 0L, 0L)
                 .addRequestForUfv(1L, 1L, 1L)
                 .addRequestForTbdu(1L, 1L ,1L)
                 .addRequestForTbdu(2L, 2L, 2L);
        validator.createStowUnitsForUfvs();

        verify(accessor, unit0, unit1);

        // Two gkeys are passed (ufvs 0 and 1), not four, so tbdu requests are filtered out before
        // the accessor call.
        assertEquals(2, ufvGkeyCapture.getValue().size());
        assertSame(unit0, validator._pendingRequests.get(0)._stowUnit);
        assertSame(unit1, validator._pendingRequests.get(1)._stowUnit);
        // Index 2 is the tbdu request with gkey 1; it stays null even though the returned map has
        // key 1, because only ufv requests are matched against the ufv map.
        assertNull(validator._pendingRequests.get(2)._stowUnit);
        assertNull(validator._pendingRequests.get(3)._stowUnit);
    }

    @Test
    public void testCreateStowUnitsForTbdus() {
        IYardStowAccessor accessor = createMock(IYardStowAccessor.class);
        IStowUnit unit0 = EasyMock.createMock("unit0", IStowUnit.class);
        IStowUnit unit1 = EasyMock.createMock("unit1", IStowUnit.class);

        // Despite its name, this capture receives the tbdu gkeys, because the test mirrors the ufv
        // test with the two request kinds swapped.
        Capture<Collection<Long>> ufvGkeyCapture = new Capture<>();
        Map<Long, IStowUnit> map = ImmutableMap.<Long, IStowUnit>builder()
                .put(0L, unit0)
                .put(1L, unit1)
                .build();
        expect(accessor.accessTbdusForStow(capture(ufvGkeyCapture))).andReturn(map).once();
        replay(accessor, unit0, unit1);

        BatchRequestYardStowValidator validator = createValidator();
        validator.setAccessor(accessor);
        validator.addRequestForTbdu(0L, 0L, 0L)
                 .addRequestForTbdu(1L, 1L, 1L)
                 .addRequestForUfv(1L, 1L ,1L)
                 .addRequestForUfv(2L, 2L, 2L);
        // The tbdu requests are queued first this time, so indexes 0 and 1 receive units and the
        // two ufv requests at 2 and 3 stay unset.
        validator.createStowUnitsForTbdus();

        verify(accessor, unit0, unit1);

        assertEquals(2, ufvGkeyCapture.getValue().size());
        assertSame(unit0, validator._pendingRequests.get(0)._stowUnit);
        assertSame(unit1, validator._pendingRequests.get(1)._stowUnit);
        assertNull(validator._pendingRequests.get(2)._stowUnit);
        assertNull(validator._pendingRequests.get(3)._stowUnit);
    }

    @Test
    public void testFindOverhangForPendingRequests() {
        Long ufvGkey = 1L;
        Long stackGkey = 123L;

        IStowUnit unit = createMock(IStowUnit.class);
        IOverhangData overhang = createMock(IOverhangData.class);
        IBinCoordinateProvider coordProvider = createMock(IBinCoordinateProvider.class);

        // The unit's nominal length and the _allowPartialOverhang45 flag (set to true below) are
        // passed through to getStackOverhangData. In the overhang test further down, the flag
        // keeps its default and false is passed.
        expect(unit.getNominalLength()).andReturn(EquipNominalLengthEnum.NOM30);
        expect(coordProvider.getStackOverhangData(stackGkey, EquipNominalLengthEnum.NOM30, true)).andReturn(overhang).once();
        expect(overhang.getOverhangStackGkeys()).andReturn(Collections.singleton(456L)).once();
        expect(overhang.getIntruderStackGkeys()).andReturn(Collections.singleton(789L)).once();
        replay(unit, overhang, coordProvider);

        BatchRequestYardStowValidator validator = createValidator();
        // Setting the flag directly makes the third getStackOverhangData argument true, which the
        // expectation above requires exactly.
        validator._allowPartialOverhang45 = true;
        validator.setCoordinateProvider(coordProvider);
        validator.addRequestForUfv(ufvGkey, stackGkey, 1L);
        // The stow unit is placed on the request by hand so that overhang lookup can run without
        // first loading units through the accessor.
        validator._pendingRequests.get(0)._stowUnit = unit;
        validator.findOverhangForPendingRequests();

        verify(unit, overhang, coordProvider);

        // Both the overhang gkey 456 and the intruder gkey 789 end up as required positionable
        // stacks. The requested stack 123 is not in the set, so only neighbours returned by the
        // overhang data are added.
        assertEquals(Sets.newHashSet(456L, 789L), validator._requiredPositionableStacks);
    }

    @Test
    public void testFindOccupantsShortCircuit() {
        // With no pending requests, findOccupantsAndStacks must return without any accessor query;
        // the replayed mock has no expectations, so any call fails.
        IYardStowAccessor accessor = createMock(IYardStowAccessor.class);

        replay(accessor);

        BatchRequestYardStowValidator validator = createValidator();
        validator.setAccessor(accessor);
        validator.findOccupantsAndStacks();

        verify(accessor);
    }

    @Test
    public void testRunSingleValidationThrowsIfTwoRequests() {
        // runValidation works on a single request only; two queued requests make it throw instead
        // of validating the first one.
        _exceptionRule.expect(IllegalStateException.class);
        _exceptionRule.expectMessage("runValidation requires exactly one request");

        BatchRequestYardStowValidator validator = createValidator();
        validator.addRequestForUfv(1L, 1L, 1L);
        validator.addRequestForUfv(2L, 2L, 2L);
        validator.runValidation();
    }

    @Test
    public void testRunValidationsThrowsIfNoRequests() {
        // runValidations on an empty queue throws rather than returning empty results.
        _exceptionRule.expect(IllegalStateException.class);
        _exceptionRule.expectMessage("validator has no pending requests");

        BatchRequestYardStowValidator validator = createValidator();
        validator.runValidations();
    }

    @Test
    public void testSetOverhangStacksForUnit() {
        // The overhang set includes the primary stack 2000 itself, and setOverhangStacks must
        // receive exactly this collection.
        Long stackGkey = 2000L;
        Collection<Long> overhangStacks = Sets.newHashSet(2000L, 3000L);

        IStowPosition position = createMock(IStowPosition.class);
        // The primary stack gkey comes from the unit's current stow position, which is read once.
        expect(position.getPrimaryStackGkey()).andReturn(stackGkey).once();
        position.setOverhangStacks(overhangStacks);
        // setOverhangStacks returns void, so the expectation is recorded by calling it during
        // record mode and then calling expectLastCall.
        expectLastCall();

        IStowUnit unit = createMock(IStowUnit.class);
        expect(unit.getNominalLength()).andReturn(EquipNominalLengthEnum.NOM20);
        expect(unit.getStowPosition()).andReturn(position);

        IOverhangData overhang = createMock(IOverhangData.class);
        // Only getOverhangStackGkeys is recorded; unlike findOverhangForPendingRequests, this path
        // must not read the intruder stacks, or the mock rejects the call.
        expect(overhang.getOverhangStackGkeys()).andReturn(overhangStacks);

        IBinCoordinateProvider provider = createMock(IBinCoordinateProvider.class);
        // Here the flag keeps its default, so false is passed together with the NOM20 length.
        expect(provider.getStackOverhangData(stackGkey, EquipNominalLengthEnum.NOM20, false)).andReturn(overhang);

        replay(position, unit, overhang, provider);

        BatchRequestYardStowValidator validator = createValidator();
        validator.setCoordinateProvider(provider);
        validator.setOverhangStacks(unit);

        verify(position, unit, overhang, provider);
    }

    @Test
    public void testClearPendingRequestsAfterValidation() {
        YardModel yardModel = YardModelFactory.smallTranstainerBlock();
        InventoryModel invModel = new InventoryModel(yardModel);
        invModel.createContainer();
        harness().writeModel(invModel);

        session().openAndRun(() -> {
            BatchRequestYardStowValidator validator = createValidator();
            Long ufvGkey = invModel.unit(0).getUfvGkey();
            Long stackGkey = yardModel.getStackGkey("A", 1, 1);
            validator.addRequestForUfv(ufvGkey, stackGkey, 1L);
            // One container going to tier 1 of an empty stack succeeds, and the run then empties
            // the pending queue so the next batch starts clean.
            assertTrue(validator.runValidation().isSuccess());
            assertTrue(validator._pendingRequests.isEmpty());
        });
    }

    @Test
    public void testMultipleRequests() {
        YardModel yardModel = YardModelFactory.smallTranstainerBlock();
        InventoryModel invModel = new InventoryModel(yardModel);
        UfvBuilder unit0 = invModel.createContainer();
        // unit1 is a 40-foot container, so its request checks a two-slot footprint rather than the
        // single slot used for unit0.
        UfvBuilder unit1 = invModel.createContainer().withLength40();
        harness().writeModel(invModel);

        session().openAndRun(() -> {
            BatchRequestYardStowValidator validator = createValidator();
            validator.addRequestForUfv(unit0.getUfvGkey(), yardModel.getStackGkey("A", 1, 1), 1L);
            // The same unit0 is validated into two different stacks in one batch, and both
            // succeed. A validation alone does not place the unit in the stow model, so requests
            // in a batch do not block one another.
            validator.addRequestForUfv(unit0.getUfvGkey(), yardModel.getStackGkey("A", 1, 2), 1L);
            validator.addRequestForUfv(unit1.getUfvGkey(), yardModel.getStackGkey("A", 3, 1), 2L);

            IYardStowResults results = validator.runValidations();
            // Results come back one per queued request, three here, and the queue is emptied
            // afterwards.
            assertEquals(3, results.getYardStowRequests().size());
            assertTrue(validator._pendingRequests.isEmpty());
            assertTrue(results.getYardStowRequests().stream().allMatch(IYardStowRequest::isSuccess));

            // unit1 can be validated into A,1,1 tier 1 even though unit0 was validated there in
            // the previous batch, because no updateOccupancyModel call has committed that earlier
            // result.
            validator.addRequestForUfv(unit1.getUfvGkey(), yardModel.getStackGkey("A", 1, 1), 1L);
            validator.addRequestForUfv(unit1.getUfvGkey(), yardModel.getStackGkey("A", 4, 1), 1L);

            results = validator.runValidations();
            assertEquals(2, results.getYardStowRequests().size());
            assertTrue(results.getYardStowRequests().stream().allMatch(IYardStowRequest::isSuccess));
        });
    }

    @Test
    public void testFindValidPositionInSameStackWithSuccess() {
        IYardStowRequest request = createMock(IYardStowRequest.class);
        // When the request already succeeded, only isSuccess is consulted and the same request
        // object is returned, so no search takes place.
        expect(request.isSuccess()).andReturn(true);
        replay(request);

        BatchRequestYardStowValidator validator = createValidator();
        IYardStowRequest other = validator.findValidPositionInSameStack(request);
        assertSame(request, other);

        verify(request);
    }

    @Test
    public void testFindValidPositionInSameStackReturnsEarlyWithSameTier() {
        YardModel yardModel = YardModelFactory.smallTranstainerBlock();
        // Temp-blocking the stack makes every tier of A,1,1 fail, so no tier change can help.
        yardModel.withTempBlocked(yardModel.stack("A", 1, 1));
        InventoryModel invModel = new InventoryModel(yardModel);
        UfvBuilder stowUnit = invModel.createContainer();
        harness().writeModel(invModel);

        session().openAndRun(() -> {
            Long stackGkey = yardModel.getStackGkey("A", 1, 1);

            // Session tests obtain the validator from the validator factory's scheduler method and
            // cast it, so they can call the package-level helpers on it.
            BatchRequestYardStowValidator validator = (BatchRequestYardStowValidator) getValidatorFactory().createForScheduler();
            validator.addRequestForUfv(stowUnit.getUfvGkey(), stackGkey, 1L);
            IYardStowRequest failedRequest = validator.runValidation();
            assertTrue(failedRequest.isFailure());

            // finding a different position should not move us off of designer _tier 1 (which is temp blocked)
            IYardStowRequest correctedRequest = validator.findValidPositionInSameStack(failedRequest);
            assertTrue("expecting failure", correctedRequest.isFailure());
            assertSame("validator should not create a new request", failedRequest, correctedRequest);
        });
    }

    @Test
    public void testFindValidPositionInSameStackFloatingNoOccupants() {
        // An empty stack with the request at tier 2 fails because nothing is underneath, and the
        // search is expected to lower it to tier 1.
        YardModel yardModel = YardModelFactory.smallTranstainerBlock();
        InventoryModel invModel = new InventoryModel(yardModel);
        UfvBuilder stowUnit = invModel.createContainer();
        harness().writeModel(invModel);

        session().openAndRun(() -> {
            Long stackGkey = yardModel.getStackGkey("A", 1, 1);

            BatchRequestYardStowValidator validator = (BatchRequestYardStowValidator)getValidatorFactory().createForScheduler();
            validator.addRequestForUfv(stowUnit.getUfvGkey(), stackGkey, 2L);
            IYardStowRequest failedRequest = validator.runValidation();
            assertTrue(failedRequest.isFailure());

            IYardStowRequest correctedRequest = validator.findValidPositionInSameStack(failedRequest);
            assertTrue("expecting success", correctedRequest.isSuccess());
            assertEquals("position corrected to an incorrect tier", 1L, correctedRequest.getTier());
        });
    }

    @Test
    public void testFindValidPositionInSameStackIgnoresSameContainer() {
        YardModel yardModel = YardModelFactory.smallTranstainerBlock();
        InventoryModel invModel = new InventoryModel(yardModel);
        UfvBuilder stowUnit = invModel.createContainer();
        harness().writeModel(invModel);

        // the ufv already has a WI requesting it to be moved
        // to the same stack at _tier 3.
        createWiForUfv(stowUnit, yardModel.coordinate("A", 1, 1, 3), WiMoveStageEnum.CARRY_UNDERWAY);

        session().openAndRun(() -> {
            Long stackGkey = yardModel.getStackGkey("A", 1, 1);

            BatchRequestYardStowValidator validator = (BatchRequestYardStowValidator)getValidatorFactory().createForScheduler();
            // The IMMINENT time frame is set before validating so that the underway work
            // instruction is taken into account, which makes the tier 3 request fail.
            validator.setTimeFrame(TimeFrame.IMMINENT);
            validator.addRequestForUfv(stowUnit.getUfvGkey(), stackGkey, 3L);
            IYardStowRequest failedRequest = validator.runValidation();
            assertTrue(failedRequest.isFailure());

            IYardStowRequest correctedRequest = validator.findValidPositionInSameStack(failedRequest);
            assertTrue("expecting success", correctedRequest.isSuccess());
            // The corrected tier is 1, not 4, so the unit's own planned position at tier 3 is not
            // treated as an occupant when the search picks a tier.
            assertEquals("position corrected to an incorrect tier", 1L, correctedRequest.getTier());
        });
    }

    @Test
    public void testFindValidPositionInSameStackFloatingOneOccupant() {
        YardModel yardModel = YardModelFactory.smallTranstainerBlock();
        InventoryModel invModel = new InventoryModel(yardModel);
        UfvBuilder stowUnit = invModel.createContainer();
        // One container sits at tier 1 of the target stack, so a tier 3 request floats and the
        // search should settle on tier 2, directly on top.
        invModel.createContainer().withCurrentPosition(yardModel.coordinate("A", 1, 1, 1));
        harness().writeModel(invModel);

        session().openAndRun(() -> {
            Long stackGkey = yardModel.getStackGkey("A", 1, 1);

            BatchRequestYardStowValidator validator = (BatchRequestYardStowValidator)getValidatorFactory().createForScheduler();
            validator.addRequestForUfv(stowUnit.getUfvGkey(), stackGkey, 3L);
            IYardStowRequest failedRequest = validator.runValidation();
            assertTrue(failedRequest.isFailure());

            IYardStowRequest correctedRequest = validator.findValidPositionInSameStack(failedRequest);
            assertTrue("expecting success", correctedRequest.isSuccess());
            assertEquals("position corrected to an incorrect tier", 2L, correctedRequest.getTier());
        });
    }

    @Test
    public void testFindValidPositionInSameStackRevisesUpward() {
        YardModel yardModel = YardModelFactory.smallTranstainerBlock();
        InventoryModel invModel = new InventoryModel(yardModel);
        UfvBuilder stowUnit = invModel.createContainer();
        // Occupants at tiers 1 and 2 make the tier 1 request collide, so the search moves upward
        // to tier 3, the first free tier above them.
        invModel.createContainer().withCurrentPosition(yardModel.coordinate("A", 1, 1, 1));
        invModel.createContainer().withCurrentPosition(yardModel.coordinate("A", 1, 1, 2));
        harness().writeModel(invModel);

        session().openAndRun(() -> {
            Long stackGkey = yardModel.getStackGkey("A", 1, 1);

            BatchRequestYardStowValidator validator = (BatchRequestYardStowValidator) getValidatorFactory().createForScheduler();
            validator.addRequestForUfv(stowUnit.getUfvGkey(), stackGkey, 1L);
            IYardStowRequest failedRequest = validator.runValidation();
            assertTrue(failedRequest.isFailure());

            IYardStowRequest correctedRequest = validator.findValidPositionInSameStack(failedRequest);
            assertTrue("expecting success", correctedRequest.isSuccess());
            assertEquals("position corrected to an incorrect tier", 3L, correctedRequest.getTier());
        });
    }

    @Test
    public void testFindValidPositionInSameStackChecksHangerStacks() {
        YardModel yardModel = YardModelFactory.smallTranstainerBlock();
        InventoryModel invModel = new InventoryModel(yardModel);
        UfvBuilder stowUnit = invModel.createContainer();
        // A 40-foot container at A,2,1 also covers A,1,1 (testUpdateOccupancyModel40 shows a
        // 40-footer at stack 2 occupying stacks 1 and 2), so the search treats tier 1 of A,1,1 as
        // taken.
        invModel.createContainer().withLength40().withCurrentPosition(yardModel.coordinate("A", 2, 1, 1));
        harness().writeModel(invModel);

        session().openAndRun(() -> {
            Long stackGkey = yardModel.getStackGkey("A", 1, 1);

            BatchRequestYardStowValidator validator = (BatchRequestYardStowValidator) getValidatorFactory().createForScheduler();
            validator.addRequestForUfv(stowUnit.getUfvGkey(), stackGkey, 1L);
            IYardStowRequest failedRequest = validator.runValidation();
            assertTrue(failedRequest.isFailure());

            IYardStowRequest correctedRequest = validator.findValidPositionInSameStack(failedRequest);
            assertTrue("expecting failure", correctedRequest.isFailure());
            // Even at tier 2, on top of the 40-footer, the request is still a failure; the test
            // expects the corrected tier to be 2 rather than a success.
            assertEquals("position corrected to an incorrect tier", 2L, correctedRequest.getTier());
        });
    }

    @Test
    public void testUpdateOccupancyModel() {
        YardModel yardModel = YardModelFactory.smallTranstainerBlock();
        InventoryModel invModel = new InventoryModel(yardModel);
        UfvBuilder stowUnit1 = invModel.createContainer();
        UfvBuilder stowUnit2 = invModel.createContainer();
        harness().writeModel(invModel);

        session().openAndRun(() -> {
            Long stackGkey = yardModel.getStackGkey("A", 1, 1);

            BatchRequestYardStowValidator validator = (BatchRequestYardStowValidator) getValidatorFactory().createForScheduler();
            IYardStowRequest r1 = validator.addRequestForUfv(stowUnit1.getUfvGkey(), stackGkey, 1L).runValidation();
            assertTrue(r1.isSuccess());
            // A successful run records the request in _validatedRequests, which
            // updateOccupancyModel later checks against.
            assertTrue(validator._validatedRequests.contains(r1));

            // Validating a second unit into the same slot also succeeds, because r1 was only
            // validated and never committed to the model.
            IYardStowRequest r2 = validator.addRequestForUfv(stowUnit2.getUfvGkey(), stackGkey, 1L).runValidation();
            assertTrue(r2.isSuccess());
            assertTrue(validator._validatedRequests.contains(r2));

            // Committing r2 puts its unit into the stack's occupants and clears every validated
            // request, r1 included, so r1 can no longer be committed after this.
            validator.updateOccupancyModel(r2);
            assertEquals(stackGkey, r2.getStowUnit().getStowPosition().getPrimaryStackGkey());
            assertTrue(validator.getYardStowModel().getStack(stackGkey).getOccupants().contains(r2.getStowUnit()));
            assertTrue(validator._validatedRequests.isEmpty());

            IYardStowRequest r3 = validator.addRequestForUfv(stowUnit1.getUfvGkey(), stackGkey, 1L).runValidation();
            // With r2 committed, a new request for that slot now fails with
            // YARD_STOW_SLOT_OCCUPIED.
            assertTrue(r3.hasError(YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED));
        });
    }

    @Test
    public void testUpdateOccupancyModelMovesTheUnit() {
        YardModel yardModel = YardModelFactory.smallTranstainerBlock();
        InventoryModel invModel = new InventoryModel(yardModel);
        UfvBuilder stowUnit1 = invModel.createContainer().withCurrentPosition(yardModel.coordinate("A", 1, 1, 1));
        UfvBuilder stowUnit2 = invModel.createContainer();
        harness().writeModel(invModel);

        session().openAndRun(() -> {
            Long stackA = yardModel.getStackGkey("A", 1, 1);
            Long stackB = yardModel.getStackGkey("A", 3, 1);

            BatchRequestYardStowValidator validator = (BatchRequestYardStowValidator) getValidatorFactory().createForScheduler();
            validator.addRequestForUfv(stowUnit2.getUfvGkey(), stackA, 1L);
            // stowUnit2 is requested into the slot that stowUnit1 still holds, and stowUnit1 is
            // requested into the empty stack A,3,1.
            validator.addRequestForUfv(stowUnit1.getUfvGkey(), stackB, 1L);

            List<IYardStowRequest> requests = validator.runValidations().getYardStowRequests();
            // The first request fails because stowUnit1 is still at A,1,1; the second succeeds.
            assertTrue(requests.get(0).isFailure());
            assertTrue(requests.get(1).isSuccess());

            assertEquals(1, validator.getYardStowModel().getStack(stackA).getOccupants().size());
            assertEquals(0, validator.getYardStowModel().getStack(stackB).getOccupants().size());
            // Committing the move removes stowUnit1 from its old stack and adds it to the new one:
            // stackA goes from 1 occupant to 0 and stackB from 0 to 1.
            validator.updateOccupancyModel(requests.get(1));
            assertEquals(0, validator.getYardStowModel().getStack(stackA).getOccupants().size());
            assertEquals(1, validator.getYardStowModel().getStack(stackB).getOccupants().size());

            // With A,1,1 freed by the committed move, the request that failed earlier now
            // succeeds.
            assertTrue(validator.addRequestForUfv(stowUnit2.getUfvGkey(), stackA, 1L).runValidation().isSuccess());
        });
    }

    @Test
    public void testUpdateOccupancyModelBeforePositionableQuery() {
        YardModel yardModel = YardModelFactory.smallTranstainerBlock();
        InventoryModel invModel = new InventoryModel(yardModel);
        UfvBuilder stowUnit1 = invModel.createContainer().withCurrentPosition(yardModel.coordinate("A", 1, 1, 1));
        UfvBuilder stowUnit2 = invModel.createContainer();
        harness().writeModel(invModel);

        session().openAndRun(() -> {
            Long stackA = yardModel.getStackGkey("A", 1, 1);
            Long stackB = yardModel.getStackGkey("A", 3, 1);

            BatchRequestYardStowValidator validator = (BatchRequestYardStowValidator) getValidatorFactory().createForScheduler();
            // Only stackB and its related stacks are fetched for this run, so the stow model holds
            // no entry for stackA even though the unit started there, as the next assertion
            // checks.
            IYardStowRequest request = validator.addRequestForUfv(stowUnit1.getUfvGkey(), stackB, 1L).runValidation();
            validator.updateOccupancyModel(request);
            assertFalse(validator.getYardStowModel().containsStack(stackA));

            // this triggers a _fetchedPositionableStacks query for stack "A".
            // if the query overwrites the fetched stack when the stack already exists
            // it will silently discard the changes made in the previous call.
            IYardStowRequest request2 = validator.addRequestForUfv(stowUnit2.getUfvGkey(), stackA, 1L).runValidation();
            // After the second run, stackA is loaded and still empty, so the later fetch keeps the
            // earlier removal instead of reloading the stored occupant.
            assertTrue(validator.getYardStowModel().containsStack(stackA));
            assertTrue(validator.getYardStowModel().getStack(stackA).getOccupants().isEmpty());
            assertTrue(request2.isSuccess());
        });
    }

    @Test
    public void testUpdateOccupancyModel40() {
        YardModel yardModel = YardModelFactory.smallTranstainerBlock();
        InventoryModel invModel = new InventoryModel(yardModel);
        // A 40-foot unit at A,2,1 occupies stacks 1 and 2; the unit moved below goes to stack 4,
        // which per the assertions covers stacks 3 and 4.
        UfvBuilder stowUnit1 = invModel.createContainer().withLength40().withCurrentPosition(yardModel.coordinate("A", 2, 1, 1));
        UfvBuilder stowUnit2 = invModel.createContainer().withLength40();
        harness().writeModel(invModel);

        session().openAndRun(() -> {
            Long stack1 = yardModel.getStackGkey("A", 1, 1);
            Long stack2 = yardModel.getStackGkey("A", 2, 1);
            Long stack3 = yardModel.getStackGkey("A", 3, 1);
            Long stack4 = yardModel.getStackGkey("A", 4, 1);

            BatchRequestYardStowValidator validator = (BatchRequestYardStowValidator) getValidatorFactory().createForScheduler();
            // The model reference is taken before the run, and the asserts after the run and the
            // update still read through it, so the validator keeps updating this same model
            // object.
            IYardStowModel stowModel = validator.getYardStowModel();
            validator.addRequestForUfv(stowUnit2.getUfvGkey(), stack2, 1L);
            validator.addRequestForUfv(stowUnit1.getUfvGkey(), stack4, 1L);

            List<IYardStowRequest> requests = validator.runValidations().getYardStowRequests();
            // The second 40-footer's request (index 0) is validated only, so only the existing
            // 40-footer shows in stacks 1 and 2 before the update.
            assertFalse(stowModel.getStack(stack1).getOccupants().isEmpty());
            assertFalse(stowModel.getStack(stack2).getOccupants().isEmpty());
            assertTrue(stowModel.getStack(stack3).getOccupants().isEmpty());
            assertTrue(stowModel.getStack(stack4).getOccupants().isEmpty());

            // Committing request 1 (the move to stack 4) clears both old stacks 1 and 2 and fills
            // both new stacks 3 and 4, so every slot of a 40-foot footprint is moved.
            validator.updateOccupancyModel(requests.get(1));
            assertTrue(stowModel.getStack(stack1).getOccupants().isEmpty());
            assertTrue(stowModel.getStack(stack2).getOccupants().isEmpty());
            assertFalse(stowModel.getStack(stack3).getOccupants().isEmpty());
            assertFalse(stowModel.getStack(stack4).getOccupants().isEmpty());
        });
    }

    @Test
    public void testUpdateOccupancyModelThrowsForFailedRequest() {
        IYardStowRequest request = createMock(IYardStowRequest.class);
        // The fresh validator also has no validated requests, yet the argument exception is
        // thrown, so the success check runs before the empty-collection check.
        expect(request.isSuccess()).andReturn(false);
        replay(request);

        _exceptionRule.expect(IllegalArgumentException.class);
        _exceptionRule.expectMessage("requires a successful yard stow validation request");

        BatchRequestYardStowValidator validator = createValidator();
        validator.updateOccupancyModel(request);

        verify(request);
    }

    @Test
    public void testUpdateOccupancyModelThrowsForEmptyCollection() {
        IYardStowRequest request = createMock(IYardStowRequest.class);
        // A successful request against a validator that has validated nothing gives an
        // IllegalStateException: nothing has been run, so nothing can be committed.
        expect(request.isSuccess()).andReturn(true);
        replay(request);


        _exceptionRule.expect(IllegalStateException.class);
        _exceptionRule.expectMessage("may only be used after a successful validation");

        BatchRequestYardStowValidator validator = createValidator();
        validator.updateOccupancyModel(request);

        verify(request);
    }

    @Test
    public void testUpdateOccupancyModelThrowsForUnrecognizedRequest() {
        IYardStowRequest request = createMock(IYardStowRequest.class);
        IYardStowRequest otherRequest = createMock(IYardStowRequest.class);
        expect(request.isSuccess()).andReturn(true);
        replay(request, otherRequest);

        _exceptionRule.expect(IllegalArgumentException.class);
        _exceptionRule.expectMessage("unrecognized request");

        BatchRequestYardStowValidator validator = createValidator();
        // The list is not empty, but it holds a different request object, so the passed request is
        // rejected as unrecognized instead of being committed.
        validator._validatedRequests.add(otherRequest);
        validator.updateOccupancyModel(request);

        verify(request);
    }

    @Test
    public void testFindPositionForUfvInStack() {
        YardModel yardModel = YardModelFactory.smallTranstainerBlock();
        // Stack A,2,1 is temp-blocked, so the third lookup below must fail; a container sits at
        // tier 1 of A,1,1 for the second lookup.
        yardModel.withTempBlocked(yardModel.stack("A", 2, 1));
        InventoryModel invModel = new InventoryModel(yardModel);
        invModel.createContainer().withCurrentPosition(yardModel.coordinate("A", 1, 1, 1));
        UfvBuilder stowUnit2 = invModel.createContainer();
        harness().writeModel(invModel);

        session().openAndRun(() -> {
            BatchRequestYardStowValidator validator = (BatchRequestYardStowValidator) getValidatorFactory().createForScheduler();

            // findPositionForUfvInStack is called without queuing a request first and returns a
            // request with the chosen tier: tier 1 for the empty stack A,1,2.
            IYardStowRequest request = validator.findPositionForUfvInStack(stowUnit2.getUfvGkey(), yardModel.getStackGkey("A", 1, 2));
            assertTrue(request.isSuccess());
            assertEquals(1, request.getTier());

            // The same validator is reused, and the first result was never committed, so A,1,2
            // does not matter here; with one occupant at tier 1 of A,1,1, tier 2 is returned.
            IYardStowRequest request1 = validator.findPositionForUfvInStack(stowUnit2.getUfvGkey(), yardModel.getStackGkey("A", 1, 1));
            assertTrue(request1.isSuccess());
            assertEquals(2, request1.getTier());

            IYardStowRequest request2 = validator.findPositionForUfvInStack(stowUnit2.getUfvGkey(), yardModel.getStackGkey("A", 2, 1));
            assertTrue(request2.isFailure());
        });
    }

    @Test
    public void testFindPositionForTbduInStack() {
        YardModel yardModel = YardModelFactory.smallTranstainerBlock();
        yardModel.withTempBlocked(yardModel.stack("A", 2, 1));
        InventoryModel invModel = new InventoryModel(yardModel);
        invModel.createContainer().withCurrentPosition(yardModel.coordinate("A", 1, 1, 1));
        // Same setup as the ufv test, but a to-be-delivered unit is stowed through
        // findPositionForTbduInStack; the expected tiers and the blocked-stack failure are the
        // same.
        TbduBuilder tbduBuilder = invModel.createTbdu();
        harness().writeModel(invModel);

        session().openAndRun(() -> {
            BatchRequestYardStowValidator validator = (BatchRequestYardStowValidator) getValidatorFactory().createForScheduler();

            IYardStowRequest request = validator.findPositionForTbduInStack(tbduBuilder.getTbduGkey(), yardModel.getStackGkey("A", 1, 2));
            assertTrue(request.isSuccess());
            assertEquals(1, request.getTier());

            IYardStowRequest request1 = validator.findPositionForTbduInStack(tbduBuilder.getTbduGkey(), yardModel.getStackGkey("A", 1, 1));
            assertTrue(request1.isSuccess());
            assertEquals(2, request1.getTier());

            IYardStowRequest request2 = validator.findPositionForTbduInStack(tbduBuilder.getTbduGkey(), yardModel.getStackGkey("A", 2, 1));
            assertTrue(request2.isFailure());
        });
    }

    /**
     * Plain constructor with no factory setup; tests that inject an accessor or provider, or only
     * check queue rules, use this, while session tests that validate real positions take the
     * validator from the scheduler factory instead.
     */
    BatchRequestYardStowValidator createValidator() {
        return new BatchRequestYardStowValidator();
    }
}
