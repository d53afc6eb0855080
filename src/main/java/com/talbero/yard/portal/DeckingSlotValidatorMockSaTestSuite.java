package com.talbero.yard.portal;

import com.talbero.yard.business.decking.DeckingSlotValidator;
import com.talbero.yard.business.decking.IDeckingSlotValidator;
import com.talbero.yard.business.decking.IIntraBlockDeckerConfigurationProvider;
import com.talbero.yard.business.decking.IIntraBlockDeckerDataProvider;
import com.talbero.yard.business.decking.StackInfo;
import com.talbero.yard.business.stow.StowValidationRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

import org.easymock.EasyMock;

/**
 *  It tests the {@link DeckingSlotValidator#createStowValidationRequestList(StackInfo[], List)}.
 */
public class DeckingSlotValidatorMockSaTestSuite extends TestCase {

    public void testCreateStowValidationRequestListFiltering() throws Exception {
        // First, create the mock providers.
        IIntraBlockDeckerDataProvider mockDataProvider = (IIntraBlockDeckerDataProvider)EasyMock.createMock(IIntraBlockDeckerDataProvider.class);
        IIntraBlockDeckerConfigurationProvider mockConfigProvider = (IIntraBlockDeckerConfigurationProvider)EasyMock.createMock(IIntraBlockDeckerConfigurationProvider.class);

        // Mock excluded stacks.
        List<Serializable> excludedStacks = new ArrayList<>();
        // The returned list is the same instance mutated below, so adding or clearing entries
        // changes what the validator sees on later calls without re-recording.
        EasyMock.expect(mockDataProvider.getExcludedStacks()).andReturn(excludedStacks).atLeastOnce();

        // Stack 2 is not in range.
        EasyMock.expect(mockDataProvider.isStackInRange(2l, 2l, 2l)).andReturn(false).atLeastOnce();

        // Stack 3 is in range.
        EasyMock.expect(mockDataProvider.isStackInRange(3l, 3l, 3l)).andReturn(true).atLeastOnce();

        // We skip the reefer validation.
        EasyMock.expect(mockDataProvider.getSkipReeferValidation()).andReturn(true).atLeastOnce();

        // From here on, any provider call not recorded above fails the test, and each recorded
        // call must happen at least once by the final verify.
        EasyMock.replay(mockDataProvider, mockConfigProvider);

        // The config provider is replayed and verified but never passed in, so the validator must
        // not depend on it for these cases.
        IDeckingSlotValidator slotValidator = new DeckingSlotValidator(mockDataProvider);

        // Test with no stack information.
        StackInfo[] emptyStackInfoColl = {};
        List<Serializable> deckingUfvKeys = new ArrayList<>();
        List<StowValidationRequest> emptyRequestList = invokeCreateStowValidationRequestList(slotValidator, emptyStackInfoColl, deckingUfvKeys);
        assertTrue("the request list should be empty", emptyRequestList.isEmpty());

        // Test with one stack excluded.
        // Create the stack info on the block.
        StackInfo excludedSi = new StackInfo();
        excludedSi.setGKey(1l);
        StackInfo[] excludedItemStackInfoColl = { excludedSi };
        // Excluding by the stack gkey means this stack is dropped before any range check, so no
        // isStackInRange call is needed for gkey 1.
        excludedStacks.add(excludedSi.getGKey());
        List<StowValidationRequest> oneItemExcludedRequestList = invokeCreateStowValidationRequestList(slotValidator, excludedItemStackInfoColl, deckingUfvKeys);
        assertTrue("the request list should be empty", oneItemExcludedRequestList.isEmpty());

        // Test with one stack and nothing excluded, but with a slot that is not in the range.
        long notInRangeUfvGkey = 2;
        // Both lists are cleared so the earlier exclusion and keys do not leak into this case.
        excludedStacks.clear();
        deckingUfvKeys.clear();
        deckingUfvKeys.add(notInRangeUfvGkey);
        StackInfo notInRangeStackInfo = new StackInfo();
        notInRangeStackInfo.setGKey(notInRangeUfvGkey);
        notInRangeStackInfo.setRowIndex(2l);
        notInRangeStackInfo.setColumnIndex(2l);
        StackInfo[] notInRangeStackInfoColl = { notInRangeStackInfo };
        List<StowValidationRequest> oneItemNotInRangeRequestList = invokeCreateStowValidationRequestList(slotValidator, notInRangeStackInfoColl, deckingUfvKeys);
        assertTrue("the request list should be empty", oneItemNotInRangeRequestList.isEmpty());

        // Test with a stack whose top tier is above the max stowable tier.
        long highTierGkey = 3;
        excludedStacks.clear();
        deckingUfvKeys.clear();
        deckingUfvKeys.add(highTierGkey);
        StackInfo highTierStackInfo = new StackInfo();
        highTierStackInfo.setGKey(highTierGkey);
        highTierStackInfo.setRowIndex(3l);
        highTierStackInfo.setColumnIndex(3l);
        // Stack 3 is in range, so the empty result here comes from top tier 4 exceeding max
        // stowable tier 3, not from the range check.
        highTierStackInfo.setTopTier(4l);
        highTierStackInfo.setMaxStowableTier(3l);
        StackInfo[] highTierStackInfoColl = { highTierStackInfo };
        List<StowValidationRequest> oneItemHighTierRequestList = invokeCreateStowValidationRequestList(slotValidator, highTierStackInfoColl, deckingUfvKeys);
        assertTrue("the request list should be empty", oneItemHighTierRequestList.isEmpty());

        // Also confirms getSkipReeferValidation was reached, meaning the in-range stack passed the
        // earlier filters before tier filtering.
        EasyMock.verify(mockDataProvider, mockConfigProvider);
    }

    /**
     * Helper for {@link #testCreateStowValidationRequestListFiltering()}.
     *
     * @param inValidator           {@link IDeckingSlotValidator}.
     * @param inStackInfos          {@link StackInfo} to test.
     * @param inDeckingUfvGkeys     UFV gkeys.
     * @return                      Returns a {@link List} of {@link StowValidationRequest} based on the test.
     */
    List<StowValidationRequest> invokeCreateStowValidationRequestList(IDeckingSlotValidator inValidator, StackInfo[] inStackInfos, List<Serializable> inDeckingUfvGkeys) {
        List<StowValidationRequest> requestCollection = inValidator.createStowValidationRequestList(inStackInfos, inDeckingUfvGkeys);
        return requestCollection;
    }
}
