/*
 * Exercises DeckingProblemData through five scenarios: penalty lookup in a three-level strategy,
 * parameter-set and penalty-id map, slot filtering by a container's decking row range, collecting
 * containers from a stack, saving serialized problem data under a diagnostics setting, and a round
 * trip through a BentoNode. The penalty test installs the map from getTestDeckingParametersMap
 * through the TestDeckingPenaltyParameters subclass, then empties or nulls it to reach each
 * failure message. Both serialization tests draw on getMockDeckingProblemDataForSerialization. The
 * saving test stores the prior setting in _additionalDeckingDiagnosticsOn and writes it back in a
 * finally block, so its transactions must run in order.
 */
package com.talbero.yard.deckingengine.model;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.xps.model.SharedParameters;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.community.bento.BentoNode;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.yard.YardConfig;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.business.decking.BlockInfo;
import com.talbero.yard.business.decking.DeckingParameterSetType;
import com.talbero.yard.business.decking.DeckingPenaltyParameters;
import com.talbero.yard.business.decking.DumpItCloseData;
import com.talbero.yard.business.decking.IDeckingPenaltyParameters;
import com.talbero.yard.business.decking.SectionInfo;
import com.talbero.yard.business.decking.StackInfo;
import com.talbero.yard.data.access.IYardDeckingDataAccessor;
import com.talbero.yard.deckingengine.serialization.DeckingSerializationUtils;
import com.talbero.yard.deckingengine.serialization.DeckingSerializedLogger;
import com.talbero.yard.deckingengine.solution.DeckingResults;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.easymock.EasyMock;
import org.junit.Assert;
import org.junit.Test;

/**
 * Built on BaseArgoTestCase, which supplies the test user context and setSetting used by the
 * persistence-backed tests below.
 */
public class DeckingProblemDataSaTestSuite extends BaseArgoTestCase {


    /**
     * The test name is passed straight to the base test case.
     */
    public DeckingProblemDataSaTestSuite(String inS) {
        super(inS);

    }

    /**
     * Each failure path returns Double.NaN and reports one line through the messages::add
     * consumer, so both the return value and the exact message text are checked. assertEquals with
     * a delta of 0 accepts NaN against NaN, because JUnit compares doubles with Double.compare
     * before applying the delta.
     */
    @Test
    public void testGetDeckingPenalty() {

        // Call data structures and objects to test
        DeckingResults results = new DeckingResults();
        DeckingProblemData data = new DeckingProblemData();
        // The subclass is needed because the plain parameters type offers no public way to set its
        // map, and later steps replace that map on the same instance.
        TestDeckingPenaltyParameters deckingPenaltyParameters = new
                TestDeckingPenaltyParameters();
        deckingPenaltyParameters.setDeckingParametersMap(getTestDeckingParametersMap());
        data.setDeckingPenaltyParameters(deckingPenaltyParameters);
        List<String> messages = new ArrayList<String>();

        // Test retrieval of penalty values from DeckingPenaltyMap
        Assert.assertEquals(40, data.getDeckingPenalty(messages::add, DEFAULT,
                DeckingParameterSetType.DEPART_VESSEL, "PMMTTH"), 0);
        Assert.assertEquals(0, data.getDeckingPenalty(messages::add, DEFAULT,
                DeckingParameterSetType.DEPART_VESSEL, "ROW40B"), 0);
        Assert.assertEquals(-40, data.getDeckingPenalty(messages::add, DEFAULT,
                DeckingParameterSetType.DEPART_VESSEL, "ROWFCT"), 0);
        Assert.assertTrue(messages.isEmpty());

        // Test error case, penalty value cannot be expressed as a double
        messages.clear();
        // "xxxx" cannot be parsed, so the lookup returns NaN and the message ends with the
        // NumberFormatException text.
        Assert.assertEquals(Double.NaN, data.getDeckingPenalty(messages::add, DEFAULT,
                DeckingParameterSetType.DEPART_VESSEL, "ROWMIM"), 0);

        Assert.assertEquals(1, messages.size());
        // The pieces are joined with no separator, so the expected text reads
        // "Strategy=DefaultDeckingParameterSetType= DEPART_VESSEL PenaltyId=ROWMIM ..." and the
        // production message has to match it character for character. The word Default is written
        // literally here rather than taken from DEFAULT.
        String theMessage = "Unable to turn the penalty into a number for Strategy" +
                "=Default" + "DeckingParameterSetType= DEPART_VESSEL" + " PenaltyId=" +
                "ROWMIM" + " : java.lang.NumberFormatException: For input string: \"xxxx\"";
        Assert.assertEquals(theMessage, messages.get(0));

        // Test error case, no penalty value exists in DeckingPenaltyMap because value is null
        messages.clear();
        // ROWOCT is present in the map but mapped to null, which gives the penalty-level null
        // message rather than a parse error.
        Assert.assertEquals(Double.NaN, data.getDeckingPenalty(messages::add, DEFAULT,
                DeckingParameterSetType.DEPART_VESSEL, "ROWOCT"), 0);
        Assert.assertEquals(1, messages.size());

        theMessage = "Cannot fetch decking penalty for strategy=Default" + "DeckingParameterSetType= "
                + "DEPART_VESSEL" + " PenaltyId=" + "ROWOCT"
                + " as the value for the penalty is null.";
        // Here the delta is NaN, so the assertion passes only when the result is itself NaN.
        Assert.assertEquals(Double.NaN, data.getDeckingPenalty(messages::add, DEFAULT,
                DeckingParameterSetType.DEPART_VESSEL, "ROWMTY"), Double.NaN);
        // Index 0 still holds the ROWOCT message, because the size was checked before the ROWMTY
        // call and anything that call logs is appended after it.
        Assert.assertEquals(theMessage, messages.get(0));

        // Test error case
        // no penalty value exists in DeckingPenaltyMap because Map for DeckingParameterSetType is empty
        messages.clear();
        // DEPART_RAIL maps to an empty map, which gives the parameter-set-level message, the one
        // that names both the strategy and the set type.
        Assert.assertEquals(Double.NaN, data.getDeckingPenalty(messages::add, DEFAULT,
                DeckingParameterSetType.DEPART_RAIL, "ROWOCT"), 0);
        Assert.assertEquals(1, messages.size());
        theMessage = "Cannot fetch decking penalty for strategy Default"
                + " and DeckingParameterSetType "
                + "DEPART_RAIL" + " as map is null or empty.";
        Assert.assertEquals(theMessage, messages.get(0));

        // Test error case
        // no penalty value exists in DeckingPenaltyMap because Map for DeckingParameterSetType is null
        messages.clear();
        // STORAGE maps to null and gives the same message as the empty DEPART_RAIL case, so null
        // and empty are handled alike at this level.
        Assert.assertEquals(Double.NaN, data.getDeckingPenalty(messages::add, DEFAULT,
                DeckingParameterSetType.STORAGE, "ROWOCT"), 0);
        Assert.assertEquals(1, messages.size());
        theMessage = "Cannot fetch decking penalty for strategy Default"
                + " and DeckingParameterSetType "
                + "STORAGE" + " as map is null or empty.";
        Assert.assertEquals(theMessage, messages.get(0));

        // Test error case
        // no penalty value exists in DeckingPenaltyMap because Map for strategy is empty
        messages.clear();
        // The "Empty" strategy key holds an empty map, so the lookup stops at the strategy level
        // and the message names only the strategy.
        Assert.assertEquals(Double.NaN, data.getDeckingPenalty(messages::add, EMPTY,
                DeckingParameterSetType.STORAGE, "ROWOCT"), 0);
        Assert.assertEquals(1, messages.size());
        theMessage = "Cannot fetch decking penalty for strategy " + EMPTY
                + " as map is null or empty.";
        Assert.assertEquals(theMessage, messages.get(0));

        // Test error case
        // no penalty value exists in DeckingPenaltyMap because Map for strategy is null
        messages.clear();
        // The "Null" strategy key is an ordinary string whose value is null, not a null key, and
        // it gives the same strategy-level message as the empty case.
        Assert.assertEquals(Double.NaN, data.getDeckingPenalty(messages::add, NULL,
                DeckingParameterSetType.STORAGE, "ROWOCT"), 0);
        Assert.assertEquals(1, messages.size());
        theMessage = "Cannot fetch decking penalty for strategy " + NULL
                + " as map is null or empty.";
        Assert.assertEquals(theMessage, messages.get(0));

        // Test error case
        // no penalty value exists in DeckingPenaltyMap because _deckingParametersMap is empty
        messages.clear();
        // The cast works only because the getter returns the TestDeckingPenaltyParameters instance
        // stored at the start of the test.
        IDeckingPenaltyParameters params = data.getDeckingPenaltyParameters();
        ((TestDeckingPenaltyParameters)params).setDeckingParametersMap(new HashMap<>());

        // With an empty outer map, DEFAULT is no longer found, so even the default strategy falls
        // into the strategy-level "null or empty" message.
        Assert.assertEquals(Double.NaN, data.getDeckingPenalty(messages::add, DEFAULT,
                DeckingParameterSetType.STORAGE, "ROWOCT"), 0);
        Assert.assertEquals(1, messages.size());
        theMessage = "Cannot fetch decking penalty for strategy Default"
                + " as map is null or empty.";
        Assert.assertEquals(theMessage, messages.get(0));


        // Test error case
        // no penalty value exists in DeckingPenaltyMap because _deckingParametersMap is null
        messages.clear();
        // A null outer map gives a separate, shorter message that names the field instead of a
        // strategy.
        params = data.getDeckingPenaltyParameters();
        ((TestDeckingPenaltyParameters)params).setDeckingParametersMap(null);
        Assert.assertEquals(Double.NaN, data.getDeckingPenalty(messages::add, DEFAULT,
                DeckingParameterSetType.STORAGE, "ROWOCT"), 0);
        Assert.assertEquals(1, messages.size());
        theMessage = "Cannot fetch decking penalty. _deckingParametersMap is null";
        Assert.assertEquals(theMessage, messages.get(0));
    }

    /**
     * Method to create Decking Parameters Map
     * @return Map<String, Map<DeckingParameterSetType, Map<String, String>>>
     */
    private static Map<String,Map<DeckingParameterSetType,Map<String, String>>> getTestDeckingParametersMap(){

        // The penalties cover numeric strings, one unparsable string, a null value and the totally
        // restricting penalty string, one for each branch of the lookup.
        Map<String,String> penalties = new HashMap<>();
        penalties.put("PMMTTH", "40");
        penalties.put("ROW40B", "0");
        penalties.put("ROWFCT", "-40");
        penalties.put("ROWMIM", "xxxx");
        penalties.put("ROWOCT", null);
        // The string is taken from DeckingProblemData itself, so the fixture follows whatever that
        // class uses to mark a totally restricting penalty.
        penalties.put("ROWMTY", DeckingProblemData.getStringForTotallyRestrictingPenalty());

        Map<DeckingParameterSetType, Map<String,String>> deckingParameterSetTypesMap = new HashMap<>();
        deckingParameterSetTypesMap.put(DeckingParameterSetType.DEPART_VESSEL, penalties);
        deckingParameterSetTypesMap.put(DeckingParameterSetType.DEPART_RAIL, new HashMap<>());
        // HashMap accepts null values, which lets the fixture tell a null inner map apart from a
        // missing key.
        deckingParameterSetTypesMap.put(DeckingParameterSetType.STORAGE, null);

        Map<String, Map<DeckingParameterSetType,Map<String, String>>> stratgies = new HashMap<>();
        stratgies.put(DEFAULT, deckingParameterSetTypesMap);
        stratgies.put(EMPTY, new HashMap<>());
        stratgies.put(NULL, null);

        return stratgies;
    }

    /**
     * The mock's row bounds change over four calls, and EasyMock.verify at the end requires every
     * queued answer to be used, exactly 12 for the max and 8 for the min.
     */
    @Test
    public void testGetSlotsForDeckingContainer() {

        DeckingProblemData deckingProblemData = new DeckingProblemData();
        // One mock answer is queued per slot per call, and the loop below creates three slots.
        int numStacks = 3;

        // Mock deckingContainer
        DeckingContainer mockDeckingContainer = EasyMock.createMock(DeckingContainer.class);

        // Create sequence and behavior for testing slots
        //  mockDeckingContainer row min order : [5, 3, 1]
        //  mockDeckingContainer row Max order : [1, 5, 5 and 3]
        EasyMock.expect(mockDeckingContainer.getDeckingRangeRowMax()).andReturn(1L).times(numStacks).
        andReturn(5L).times(numStacks).
        andReturn(5L).times(numStacks).
        andReturn(3L).times(numStacks);
        // With slots at rows 2, 3 and 4, the expected counts fit if each row is first compared
        // with the max and compared with the min only when it passes. Call one (max 1) drops all
        // rows without reading the min. Call two (max 5, min 5) keeps none. Call three (max 5, min
        // 3) keeps rows 3 and 4. In call four, max 3 drops row 4, leaving two min reads, hence
        // numStacks - 1.
        EasyMock.expect(mockDeckingContainer.getDeckingRangeRowMin()).andReturn(5L).times(numStacks).
        andReturn(3L).times(numStacks).
        andReturn(1L).times(numStacks - 1);
        EasyMock.replay(mockDeckingContainer);

        // The slot list is assigned directly to the field, so getSlotsForDeckingContainer filters
        // this list and needs no yard data access.
        deckingProblemData._deckingSlots = new ArrayList<IDeckingSlot>();
        // Only the row index is set on each StackInfo, because the row is what the range check
        // compares.
        for (long i = 2L; i <= 4L; i++) {
            StackInfo stackInfo = new StackInfo();
            stackInfo.setRowIndex(i);
            DeckingSlot deckingSlot = new DeckingSlot(
                    stackInfo,
                    1L);
            deckingProblemData._deckingSlots.add(deckingSlot);
        }

        List<IDeckingSlot> deckingSlots = deckingProblemData.getSlotsForDeckingContainer(mockDeckingContainer);
        assertTrue("Expected no slots, found: " + deckingSlots.size(), deckingSlots.isEmpty());

        deckingSlots = deckingProblemData.getSlotsForDeckingContainer(mockDeckingContainer);
        assertTrue("Expected no slots, found: " + deckingSlots.size(), deckingSlots.isEmpty());

        deckingSlots = deckingProblemData.getSlotsForDeckingContainer(mockDeckingContainer);
        assertTrue("Expected 2 slots, found: " + deckingSlots.size(), deckingSlots.size() == 2);

        deckingSlots = deckingProblemData.getSlotsForDeckingContainer(mockDeckingContainer);
        assertTrue("Expected 2 slots, found: " + deckingSlots.size(), deckingSlots.size() == 2);

        // A null container returns an empty list without using any queued answer, so the counts
        // checked by verify are unchanged.
        deckingSlots = deckingProblemData.getSlotsForDeckingContainer(null);
        assertTrue("Expected no slots, found: " + deckingSlots.size(), deckingSlots.isEmpty());

        EasyMock.verify(mockDeckingContainer);
    }

    /**
     * Three positionables with distinct unit keys 1, 2 and 3 and null value objects are added to
     * one stack, and a slot is built over it.
     */
    @Test
    public void testGetContainersInStack(){
        DeckingProblemData deckingProblemData = new DeckingProblemData();

        // Create test stack and slot
        IPositionable positionable1 = EasyMock.createMock(IPositionable.class);
        // andStubReturn answers any number of calls, so the test does not depend on how often the
        // method reads these keys.
        EasyMock.expect(positionable1.getUfvGkey()).andStubReturn(1L);
        EasyMock.expect(positionable1.getValueObject()).andStubReturn(null);
        EasyMock.replay(positionable1);

        IPositionable positionable2 = EasyMock.createMock(IPositionable.class);
        EasyMock.expect(positionable2.getUfvGkey()).andStubReturn(2L);
        EasyMock.expect(positionable2.getValueObject()).andStubReturn(null);
        EasyMock.replay(positionable2);

        IPositionable positionable3 = EasyMock.createMock(IPositionable.class);
        EasyMock.expect(positionable3.getUfvGkey()).andStubReturn(3L);
        EasyMock.expect(positionable3.getValueObject()).andStubReturn(null);
        EasyMock.replay(positionable3);

        StackInfo stackInfo = new StackInfo();
        stackInfo.addPositionable(positionable1);
        stackInfo.addPositionable(positionable2);
        stackInfo.addPositionable(positionable3);

        DeckingSlot deckingSlot = new DeckingSlot(
                stackInfo,
                1L);

        // Check return of no containers for null slot
        List<IDeckingContainer> cntrList = deckingProblemData.getContainersInStack(null);
        assertTrue(cntrList.isEmpty());

        // Check to return actual containers in stack
        cntrList = deckingProblemData.getContainersInStack(deckingSlot);
        // Each positionable in the slot's stack yields one container, three here.
        assertTrue(cntrList.size() == 3);
    }

    // checks the option set, log allowed, and logged data
    public void testSavingDeckingProblemDataXML() {
        // DEBUG level lets the logger emit whatever the save path writes at debug level during the
        // test.
        LOGGER.setLevel(Level.DEBUG);

        try {
            PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
            MessageCollector msg  = pt.invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    // The flag is read before the setting is changed, so the finally block can
                    // restore what was in effect before the test.
                    _additionalDeckingDiagnosticsOn = DeckingSerializedLogger.isDeckingXmlSavingAllowed();
                    setSetting(YardConfig.ADDITIONAL_DECKING_DIAGNOSTICS, false);
                }
            });

            // An empty MessageCollector means the transaction reported no errors.
            assertFalse( "testSavingDeckingProblemDataXML(): setting", msg.containsMessage());

            // Check that when additional diagnostics are off a DP log is NOT saved
            pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
            msg  = pt.invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    try {
                        DeckingProblemData dpData = new DeckingProblemData();
                        // With diagnostics off the save returns false. The diagnostics are
                        // switched on only after this check, within the same transaction.
                        boolean newLogsSaved = DeckingSerializedLogger.saveSerializedDeckingProblemData(dpData);
                        assertFalse(newLogsSaved);
                        // enable logging of new entries
                        setSetting(YardConfig.ADDITIONAL_DECKING_DIAGNOSTICS, true);
                    } catch (IOException inE) {
                        // An IOException is only logged here, so a failure to save shows up
                        // through the assertion rather than as an exception.
                        LOGGER.error(inE.getMessage());
                    }
                }
            });
            assertFalse( "testSavingDeckingProblemDataXML(): setting", msg.containsMessage());

            // Check that when additional diagnostics are on a DP log IS saved
            msg  = pt.invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    try {
                        // The mock data is used because the save has to serialize a populated
                        // problem, which the empty one above never reached.
                        DeckingProblemData dpData = getMockDeckingProblemDataForSerialization();
                        boolean newLogsSaved = DeckingSerializedLogger.saveSerializedDeckingProblemData(dpData);
                        assertTrue(newLogsSaved);
                    } catch (IOException inE) {
                        LOGGER.error(inE.getMessage());
                    }
                }
            });
            assertFalse("testSavingDeckingProblemDataXML(): test logging 1", msg.containsMessage());

        } finally {
            // restore the old setting
            PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
            MessageCollector msg  = pt.invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    // Runs even when an assertion above fails, so later tests see the original
                    // diagnostics setting.
                    setSetting(YardConfig.ADDITIONAL_DECKING_DIAGNOSTICS, _additionalDeckingDiagnosticsOn);
                }
            });
            assertFalse( "testSavingDeckingProblemDataXML(): finally", msg.containsMessage());
        }
    }


    /**
     * Serializes the mock problem to a BentoNode and reads it back. The block key 1000 that is
     * checked comes from the mock's getDeckingContainerBlockKeyForSerialization and
     * getSectionAndBlockKeys stubs, not from BlockInfo's gkey of 1.
     */
    public void testDeserializeProblemData(){
        DeckingProblemData dpData = getMockDeckingProblemDataForSerialization();

        try {
            BentoNode bento = DeckingSerializationUtils.deckingProblemDataToBentoNode(dpData);
            DeckingProblemData deserializedProblemData = DeckingSerializationUtils.deckingProblemDataFromBentoNode(bento);

            IDeckingContainer dCntr = deserializedProblemData.getContainerForDecking();
            assertEquals(1, deserializedProblemData.getSlotsForDecking().size());
            assertEquals(1000L, dCntr.getBlockGkey().longValue());
            assertEquals(1000L, deserializedProblemData.getSlotsForDecking().get(0).getBlockGkey());
        } catch (Exception inE) {
            LOGGER.error(inE.getMessage());
            // Any exception during the round trip fails the test after its message is logged.
            fail();
        }
    }

    /**
     * Builds a DeckingProblemData mock that answers every getter stubbed below. Because it is a
     * strict createMock, any call to an unstubbed method throws, so this list must cover each
     * getter serialization calls. The container is a nice mock, so its unstubbed getters return
     * zero, false or null.
     */
    private static DeckingProblemData getMockDeckingProblemDataForSerialization(){
        ValueObject mockVao = EasyMock.createMock(ValueObject.class);
        // The unit id read from the value object matches the container's stubbed unit id,
        // "UNITID".
        EasyMock.expect((mockVao.getFieldString(UnitField.EQS_EQ_ID_FULL))).andStubReturn("UNITID");
        EasyMock.replay(mockVao);

        IPositionable mockPosble = EasyMock.createMock(IPositionable.class);
        EasyMock.expect(mockPosble.getKey()).andStubReturn(1L);
        EasyMock.expect(mockPosble.getUfvGkey()).andStubReturn(100L);
        EasyMock.expect(mockPosble.getPosBinName()).andStubReturn("binName");
        EasyMock.expect(mockPosble.getValueObject()).andStubReturn(mockVao);
        EasyMock.replay(mockPosble);

        DeckingContainer mockCntr = EasyMock.createNiceMock(DeckingContainer.class);
        EasyMock.expect(mockCntr.getUnitId()).andStubReturn("UNITID");
        EasyMock.expect(mockCntr.getUfvGkey()).andStubReturn(1L);
        EasyMock.expect(mockCntr.getNomLength()).andStubReturn(EquipNominalLengthEnum.NOM20);
        EasyMock.expect(mockCntr.getBasicLen()).andStubReturn(EquipBasicLengthEnum.BASIC20);
        EasyMock.expect(mockCntr.getOutboundMode()).andStubReturn(LocTypeEnum.UNKNOWN);
        EasyMock.expect(mockCntr.getObCarrierVisitKey()).andStubReturn(1L);
        EasyMock.expect(mockCntr.getMoveTime()).andStubReturn(new Date());
        EasyMock.expect(mockCntr.getObCarrierETD()).andStubReturn(new Date());
        EasyMock.expect(mockCntr.getCurStackKey()).andStubReturn(1L);
        EasyMock.expect(mockCntr.getCurStackName()).andStubReturn("stack name");
        EasyMock.expect(mockCntr.getDeckingRangeRowMin()).andStubReturn(1L);
        EasyMock.expect(mockCntr.getDeckingRangeRowMax()).andStubReturn(1L);
        EasyMock.expect(mockCntr.getPreferredRowIndex()).andStubReturn(1L);
        EasyMock.replay(mockCntr);


        // The block spans rows 1 to 10, and the container's decking range of 1 to 1 lies inside
        // it.
        BlockInfo mockBlockInfo = EasyMock.createMock(BlockInfo.class);
        EasyMock.expect(mockBlockInfo.getBlockName()).andStubReturn("BLOCK");
        EasyMock.expect(mockBlockInfo.getBlockType()).andStubReturn(YardBlockTypeEnum.ASC);
        EasyMock.expect(mockBlockInfo.isHasSideTZ()).andStubReturn(false);
        EasyMock.expect(mockBlockInfo.isLowRowsAtWS()).andStubReturn(false);
        EasyMock.expect(mockBlockInfo.getBlockMinRow()).andStubReturn(1L);
        EasyMock.expect(mockBlockInfo.getBlockMaxRow()).andStubReturn(10L);
        EasyMock.expect(mockBlockInfo.getBlockGkey()).andStubReturn(1L);
        EasyMock.replay(mockBlockInfo);

        // The stack's top tier 1 is below its maximum stowable tier 2.
        StackInfo stackInfo = new StackInfo();
        stackInfo.setMaxStowableTier(2L);
        stackInfo.setTopTier(1L);

        SectionInfo sectionInfo = new SectionInfo();
        sectionInfo.setExtendData(new SectionInfo.ExtendData(true,true,true,
                true,true,true,true,true,true));
        // The section and stack are linked both ways, the stack pointing at its section and the
        // section listing the stack.
        stackInfo.setSectionInfo(sectionInfo);
        stackInfo.setExtendData(new SectionInfo.ExtendData(true,true,true,
                true,true,true,true,true,true));
        sectionInfo.addStack(stackInfo);

        // The current slot reports stack key 10 and shares stackInfo with the candidate slot.
        DeckingSlot mockCurSlot = EasyMock.createMock(DeckingSlot.class);
        EasyMock.expect(mockCurSlot.getStackGkey()).andStubReturn(10L);
        EasyMock.expect(mockCurSlot.getStackInfo()).andStubReturn(stackInfo);
        EasyMock.replay(mockCurSlot);

        // A real DeckingSlot rather than a mock, so serialization reads it through its actual
        // getters.
        DeckingSlot deckingSlot = new DeckingSlot(
                stackInfo,
                3L);

        // A single candidate slot, which is why the round trip expects exactly one slot back.
        List<IDeckingSlot> slotsForDecking =  Collections.singletonList(deckingSlot);

        DeckingProblemData mockDpData = EasyMock.createMock(DeckingProblemData.class);
        EasyMock.expect(mockDpData.getContainerForDecking()).andStubReturn(mockCntr);
        EasyMock.expect(mockDpData.getSlotsForDecking()).andStubReturn(slotsForDecking);
        EasyMock.expect(mockDpData.getDeckingContainerCurrentSlot()).andStubReturn(mockCurSlot);
        EasyMock.expect(mockDpData.getDumpItCloseData()).andStubReturn(new DumpItCloseData());
        EasyMock.expect(mockDpData.getBlockInfo()).andStubReturn(mockBlockInfo);
        EasyMock.expect(mockDpData.getAllocationGroupList()).andStubReturn(Collections.emptyList());
        EasyMock.expect(mockDpData.getPositionablesFetchWiMoveTimes()).andStubReturn(Collections.emptyMap());
        EasyMock.expect(mockDpData.getSerializedPenaltyParameters(EasyMock.anyObject(ObjectMapper.class))).andStubReturn("");
        EasyMock.expect(mockDpData.isSkipReeferValidation()).andStubReturn(false);
        EasyMock.expect(mockDpData.isUseExtendedLogging()).andStubReturn(false);
        EasyMock.expect(mockDpData.getDeckingIsRehandle()).andStubReturn(false);
        EasyMock.expect(mockDpData.getCheMaxOverHeightLimitCM()).andStubReturn(0.0);
        EasyMock.expect(mockDpData.isDeckingInAscBlock()).andStubReturn(false);
        EasyMock.expect(mockDpData.isDeckingContainerSlotOutOfDeckingRange()).andStubReturn(false);
        EasyMock.expect(mockDpData.getRowRehandleRange()).andStubReturn(15L);
        EasyMock.expect(mockDpData.getExcludedStacks()).andStubReturn(Collections.emptyList());
        EasyMock.expect(mockDpData.getAvoidStacks()).andStubReturn(Collections.emptyList());
        EasyMock.expect(mockDpData.getEcParmPHIDEPhours()).andStubReturn(null);
        EasyMock.expect(mockDpData.getEcParmDEKMIX()).andStubReturn(null);
        EasyMock.expect(mockDpData.getDeckingIsProximity()).andStubReturn(false);
        EasyMock.expect(mockDpData.getDeckingIsTwin()).andStubReturn(false);
        // The anyObject matchers let these stubs answer for any stack key and data accessor,
        // including a null accessor in the test.
        EasyMock.expect(mockDpData.getSectionAndBlockKeys(EasyMock.anyObject(Long.class), EasyMock.anyObject(IYardDeckingDataAccessor.class))).andStubReturn(Tuple.create(100L, 1000L));
        EasyMock.expect(mockDpData.getDeckingContainerBlockKeyForSerialization(EasyMock.anyObject(IYardDeckingDataAccessor.class))).andStubReturn(1000L);

        EasyMock.replay(mockDpData);

        return mockDpData;
    }

    /**
     * Inner subclass that exposes the inherited _deckingParametersMap, so the penalty test can
     * install the fixture and then replace it with an empty map or null on the same instance.
     */
    private class TestDeckingPenaltyParameters extends DeckingPenaltyParameters {
        public Map<String, Map<DeckingParameterSetType, Map<String, String>>> getDeckingParametersMap() {
            return _deckingParametersMap;
        }

        public void setDeckingParametersMap(Map<String, Map<DeckingParameterSetType, Map<String, String>>> inDeckingParametersMap) {
            _deckingParametersMap = inDeckingParametersMap;
        }
    }

    /**
     * Strategy key that testGetDeckingPenalty looks up, taken from the shared default strategy
     * name so it matches the default strategy of the code under test.
     */
    private final static String DEFAULT = SharedParameters.getDefaultStrategyName();
    /**
     * Strategy key whose value in the fixture is an empty map.
     */
    private final static String EMPTY = "Empty";
    /**
     * Strategy key whose value in the fixture is null. It is the string "Null", not a null
     * reference.
     */
    private final static String NULL = "Null";
    private final static Logger LOGGER = Logger.getLogger(DeckingProblemDataSaTestSuite.class);
    /**
     * Set in the first transaction of the saving test and read back in its finally block to
     * restore the diagnostics setting.
     */
    private boolean _additionalDeckingDiagnosticsOn;
}
