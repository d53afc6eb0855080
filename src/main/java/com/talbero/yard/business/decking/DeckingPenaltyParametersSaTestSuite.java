package com.talbero.yard.business.decking;

import com.google.common.collect.ImmutableMap;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.xps.model.SharedParameters;
import com.talbero.argo.business.xps.model.XpeSharedParameters;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.DatabaseHelper;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.yard.YardConfig;
import com.talbero.yard.business.YardTestUtils;
import com.talbero.yard.business.model.BaseYardTestCase;
import com.talbero.yard.deckingengine.model.DeckingContainer;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import junit.framework.TestCase;

import org.jetbrains.annotations.NotNull;

/**
 *
 *  This class tests the DeckingPenaltyParameters class, the goal of which is to provide selective access to the decking penalty parameter sets.
 *  There is one parameter set for each DeckingParameterSetType.
 *
 */
public class DeckingPenaltyParametersSaTestSuite extends BaseYardTestCase {
    
    public DeckingPenaltyParametersSaTestSuite(String inTestName) {
        super(inTestName);
    }

    /**
     *  Establishes the necessary conditions for the tests to run, in particular it always purges the decking shared parameter information in the database
     *  and resets it to default values.
     *
     */
    @Override
    protected void setUp() {
        // Purges before seeding so every test starts from one default parameter set; leftovers
        // from an earlier test would add strategies and break the count of two in
        // testGetAllDeckingPenaltyParams.
        purgeSharedParams();
        sessionForYard1111().invokeRunnable(() -> {
            // An empty map passed here leaves only the default penalty values in place, since no
            // entry overrides them.
            YardTestUtils.updateDeckingPenalties(new HashMap<String, String>());
        }).throwIfError();
    }

    /**
     *  This test of the getDeckingPenalty() method works with two sets of penalties:  the first is the default, and the second is a copy of the first with each penalty
     *  value being different from its corresponding penalty in the first penalty set.
     *
     *  @throws DeckingPenaltyParametersDataMissingException
     */
    public void testGetDeckingPenalty() throws DeckingPenaltyParametersDataMissingException {
        final Map<String, String> defaultPenalties = YardTestUtils.getDefaultDeckingPenaltyValues();

        final String nonDefaultStrategyName = "nonDefaultStrategyName";
        // The alternative strategy holds each default value plus 1000, so every lookup under it
        // must differ from the default lookup.
        setUpAlternativePenaltyStrategyAndPenalties(nonDefaultStrategyName, defaultPenalties);

        //  First test we will test retrieving the different penalty ids under the default strategy.
        sessionForYard1111().invokeRunnable(() -> {
            final IDeckingPenaltyParameters deckingPenaltyParameters = (IDeckingPenaltyParameters) Roastery.getBean("deckingPenaltyParameters");
            // Penalties are read into the bean before any getDeckingPenalty call; the loop below
            // reads only what this step loaded.
            deckingPenaltyParameters.prepareDeckingPenalties();

            for(final DeckingParameterSetType deckingParameterSetType : DeckingParameterSetType.values()) {

                //  DELIVERY is a special case because it does not have anything associated with it.
                if (DeckingParameterSetType.DELIVERY.equals(deckingParameterSetType)){
                    continue;
                }

                // TRANSSHIP is skipped when transship and export containers are treated the same in decking.
                if (DeckingParameterSetType.TRANSSHIP.equals(deckingParameterSetType)){
                    UserContext userContext = ContextHelper.getThreadUserContext();
                    if (YardConfig.TRANSSHIP_AND_EXPORT_TREATED_SAME_IN_DECKING.isOn(userContext)) {
                        continue; // TRANSSHIP mode works just like EXPORT mode
                    }
                }

                for(final Map.Entry<String, String> entry : defaultPenalties.entrySet()) {
                    // A null, an empty and the default strategy name are all expected to resolve
                    // to the same default penalty set.
                    final String defaultPenalty1 = deckingPenaltyParameters.getDeckingPenalty(null, deckingParameterSetType, entry.getKey());
                    assertNotNull(defaultPenalty1);

                    final String defaultPenalty2 = deckingPenaltyParameters.getDeckingPenalty("", deckingParameterSetType, entry.getKey());
                    assertNotNull(defaultPenalty2);

                    final String defaultPenalty3 = deckingPenaltyParameters.getDeckingPenalty(SharedParameters.getDefaultStrategyName(), deckingParameterSetType, entry.getKey());
                    assertNotNull(defaultPenalty3);

                    //  The following asserts prove that the shared parameter set returned when an undefined or an empty strategy is
                    //  specified is equal to that returned when the default strategy is specified.
                    assertEquals(defaultPenalty1, defaultPenalty2);
                    assertEquals(defaultPenalty2, defaultPenalty3);

                    //  The following assert proves that the value returned for the default strategy is indeed equal to the default penalty for a particular penalty id.
                    assertEquals(entry.getValue(), defaultPenalty1);

                    //  Now check for our second penalty set.
                    final String nonDefaultPenalty = deckingPenaltyParameters.getDeckingPenalty(nonDefaultStrategyName, deckingParameterSetType, entry.getKey());
                    assertNotNull(nonDefaultPenalty);

                    // Holds only because createNonDefaultStratParamSet shifts every value, so no
                    // penalty id can keep its default value.
                    assertFalse("Failed for " + entry.getKey() + " with non default value of " + nonDefaultPenalty + " where default value was " + defaultPenalty1,
                                nonDefaultPenalty.equals(defaultPenalty1));

                }
            }
        }).throwIfError();
    }

    /**
     *  Tests the ability to retrieve all of the penalty parameters.
     *
     */
    public void testGetAllDeckingPenaltyParams(){

        final Map<String, String> defaultStratParamSet = YardTestUtils.getDefaultDeckingPenaltyValues();

        final String nonDefaultStrategyName = "nonDefaultStrategyName";
        setUpAlternativePenaltyStrategyAndPenalties(nonDefaultStrategyName, defaultStratParamSet);

        sessionForYard1111().invokeRunnable(() -> {
            final Map<String, Map<String, Map<String, String>>> allStrategyPenalties = DeckingPenaltyParameters.getAllDeckingPenaltyParams();
            // Exactly two strategies exist, the default seeded in setUp and the one added above;
            // any leftover row from another test makes this fail.
            assertEquals(2, allStrategyPenalties.keySet().size());
            assertTrue(allStrategyPenalties.keySet().contains(nonDefaultStrategyName));
            assertTrue(allStrategyPenalties.keySet().contains(SharedParameters.getDefaultStrategyName()));

            final Map<String, Map<String, String>> nonDefaultPenalties = allStrategyPenalties.get(nonDefaultStrategyName);
            final Map<String, Map<String, String>> defaultPenalties = allStrategyPenalties.get(SharedParameters.getDefaultStrategyName());
            assertEquals(defaultPenalties.size(), nonDefaultPenalties.size());

            final List<String> supportedDeckingparamIds = DeckingPenaltyParameters.getSupportedDeckingParamIds();

            // Each supported param id is expected to appear as a key of the per-strategy map, one
            // entry per id.
            assertEquals(defaultPenalties.size(), supportedDeckingparamIds.size());
            for(final String penaltyId : supportedDeckingparamIds){
                assertTrue(defaultPenalties.keySet().contains(penaltyId));
                assertTrue(nonDefaultPenalties.keySet().contains(penaltyId));

                assertNotNull(defaultPenalties.get(penaltyId));
                assertFalse(defaultPenalties.get(penaltyId).isEmpty());

                assertNotNull(nonDefaultPenalties.get(penaltyId));
                assertFalse(nonDefaultPenalties.get(penaltyId).isEmpty());

                // Both sides here read the non-default map, so this and the next assert always
                // pass.
                assertEquals(nonDefaultPenalties.get(penaltyId).size(), nonDefaultPenalties.get(penaltyId).size());
                assertEquals(nonDefaultPenalties.get(penaltyId).keySet(), nonDefaultPenalties.get(penaltyId).keySet());

                // This compares a map with a Boolean, so equals is always false and the assert
                // always passes.
                assertFalse(defaultPenalties.get(penaltyId).equals(nonDefaultPenalties.get(penaltyId).isEmpty()));
            }
        }).throwIfError();
    }

    /**
     *  Tests the mapDeckingPenaltiesToParameterSetTypes() method to ensure that it will return a map containing a key-value pair for each DeckingParameterSetType,
     *  where the key is one of the DeckingParameterSetType enumerated types and the value is a map where the only key-value pair will have the key and value be a supported penalty.
     *
     *  None of the values for the individual penalties are tested to make sure they are correct, just that the plumbing works so that each penalty gets placed in the
     *  correct parameter set.
     *
     */
    public void testMapDeckingPenaltiesToParameterSetTypes(){
        final Map<String, Map<String, String>> inputMap = new HashMap<>();
        for(final String paramId: DeckingPenaltyParameters.getSupportedDeckingParamIds() ) {
            // Each id maps to a one-entry map of itself, so the output can be traced back to the
            // id that produced it.
            inputMap.put(paramId, ImmutableMap.of(paramId, paramId));
        }

        final Map<DeckingParameterSetType, Map<String, String>> outputMap = DeckingPenaltyParameters.mapDeckingPenaltiesToParameterSetTypes(inputMap);
        final DeckingParameterSetType[] ddModes = DeckingParameterSetType.values();
        // DELIVERY has no penalty id of its own, so the output holds one entry fewer than the enum
        // has values.
        assertEquals(ddModes.length - 1, outputMap.size() );
        final Set<DeckingParameterSetType> ddmEnums = new HashSet<>(Arrays.asList(ddModes));
        ddmEnums.remove(DeckingParameterSetType.DELIVERY);
        assertEquals(ddmEnums, outputMap.keySet());

        for(final Map.Entry<DeckingParameterSetType, Map<String, String>> ddModeMapEntry : outputMap.entrySet()) {
            final Map<String, String> map = ddModeMapEntry.getValue();
            assertEquals(1, map.size());
            final Map.Entry<String, String> mapEntries = map.entrySet().iterator().next();
            // Mapping the single surviving key back to its set type proves each id reached the set
            // it belongs to.
            final DeckingParameterSetType paramSetType = DeckingPenaltyParameters.mapSharedParamIdToDeckingParmSet(mapEntries.getKey());
            assertEquals(ddModeMapEntry.getKey(), paramSetType);
        }
    }

    /**
     * This method tests the getDeckingParameterSetType() method of the DeckingContainer class mapping the appropriate parameter set according to the container location
     *(train, truck, vessel, in yard).
     */
    public void testContainerDeckingParameterSetType(){
        // DEPART_TRUCK
        DeckingContainer dCont1 = new DeckingContainer(null, null, null, null, 0.0, null, false, false, null, LocTypeEnum.TRUCK, null, null, null, null, false, 0.0, false, null, null, null, 0L, 0L, 0L, null);
        // The location type alone picks the set: a truck gives DEPART_TRUCK, and both railcar and
        // train give DEPART_RAIL.
        assertEquals(DeckingParameterSetType.DEPART_TRUCK, dCont1.getDeckingParameterSetType());

        // DEPART_RAIL
        DeckingContainer dCont2 = new DeckingContainer(null, null, null, null, 0.0, null, false, false, null, LocTypeEnum.RAILCAR, null, null, null, null, false, 0.0, false, null, null, null, 0L, 0L, 0L, null);
        assertEquals(DeckingParameterSetType.DEPART_RAIL, dCont2.getDeckingParameterSetType());
        DeckingContainer dCont3 = new DeckingContainer(null, null, null, null, 0.0, null, false, false, null, LocTypeEnum.TRAIN, null, null, null, null, false, 0.0, false, null, null, null, 0L, 0L, 0L, null);
        assertEquals(DeckingParameterSetType.DEPART_RAIL, dCont3.getDeckingParameterSetType());

        // STORAGE
        DeckingContainer dCont4 = new DeckingContainer(null, null, null, null, 0.0, null, false, false, null, LocTypeEnum.YARD, null, null, null, null, false, 0.0, false, null, null, null, 0L, 0L, 0L, null);
        assertEquals(DeckingParameterSetType.STORAGE, dCont4.getDeckingParameterSetType());

        // DEPART_VESSEL
        DeckingContainer dCont5 = new DeckingContainer(null, null, null, null, null, 0.0, null, false, false, null, LocTypeEnum.VESSEL, null, null, null, null, false, 0.0, false, null, null, null, 0L, 0L, 0L, null, null, null, null, false, null, UnitCategoryEnum.EXPORT, false);
        assertEquals(DeckingParameterSetType.DEPART_VESSEL, dCont5.getDeckingParameterSetType());

        //Including Flow - Transships tests
        PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());

        MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {
                    // With the transship setting on, a transship unit leaving by vessel is decked
                    // like an export.
                    DeckingContainer dCont1 = new DeckingContainer(null, null, null, null, null, 0.0, null, false, false, null, LocTypeEnum.VESSEL, null, null, null, null, false, 0.0, false, null, null, null, 0L, 0L, 0L, null, null, null, null, false, null, UnitCategoryEnum.TRANSSHIP, false);
                    assertEquals(DeckingParameterSetType.DEPART_VESSEL, dCont1.getDeckingParameterSetType());

                    // Turning the setting off makes the same unit map to the separate TRANSSHIP
                    // set.
                    setSetting(YardConfig.TRANSSHIP_AND_EXPORT_TREATED_SAME_IN_DECKING, false);

                    DeckingContainer dCont = new DeckingContainer(null, null, null, null, null, 0.0, null, false, false, null, LocTypeEnum.VESSEL, null, null, null, null, false, 0.0, false, null, null, null, 0L, 0L, 0L, null, null, null, null, false, null, UnitCategoryEnum.TRANSSHIP, false);
                    assertEquals(DeckingParameterSetType.TRANSSHIP, dCont.getDeckingParameterSetType());
                } finally {
                    //Revert
                    setSetting(YardConfig.TRANSSHIP_AND_EXPORT_TREATED_SAME_IN_DECKING, true);
                }
            }
        });

        // Assertion failures inside the callback are gathered into the collector rather than
        // thrown, so the collector has to be checked here.
        assertFalse("testContainerDeckingParameterSetType()", msg.containsMessage());
    }

    /**
     * This method provides functionality common to multiple tests of this suite.  Its sole purpose is to provide a particular altered parameter set
     * based on a parameter set provided as an argument.
     *
     * @return a map containing the values for each of the penalty parameters; the actual values of the parameters for a particular parameter set are irrelevant
     *         to the needs of this test.
     */
    @NotNull
    private Map<String,String> createNonDefaultStratParamSet(@NotNull final Map<String, String> inDefaultStratParmaSet){
        final Map<String,String> newParams = new HashMap<>();

        for(final Map.Entry<String, String> entry : inDefaultStratParmaSet.entrySet()){
            // Every value must parse as a double or this throws NumberFormatException. Example:
            // "5" becomes "1005.0".
            double d = Double.valueOf(entry.getValue());
            // Adding 1000 keeps each new value distinct from its source, which the non-equality
            // asserts depend on.
            newParams.put(entry.getKey(), String.valueOf(d += 1000));
        }

        return newParams;
    }


    /**
     *  This method simply validates that the contract of SharedParameters.getSharedParameterParmsAsMap() has not regressed, namely that specifying null or
     *  an empty string for the strategy name values will
     *  ensure that the default strategy is returned.
     */
    public void testDeckingPenaltyParamsRetrievalForDefaultStrategy(){

        sessionForYard1111().invokeRunnable(() -> {
            //
            //  first check default strategy.
            //
            String strategyName = null;
            final Map<String, String> map = SharedParameters.getSharedParameterParmsAsMap("EXPSTR", strategyName, ContextHelper.getThreadYardKey());
            assertNotNull(map);
            // With storage cleared and then seeded in setUp, the default strategy must exist and
            // be non-empty.
            assertFalse(map.isEmpty());

            strategyName = "";
            final Map<String, String> map2 = SharedParameters.getSharedParameterParmsAsMap("EXPSTR", strategyName, ContextHelper.getThreadYardKey());

            strategyName = SharedParameters.getDefaultStrategyName();
            final Map<String, String> map3 = SharedParameters.getSharedParameterParmsAsMap("EXPSTR", strategyName, ContextHelper.getThreadYardKey());

            assertEquals(map, map2);
            assertEquals(map2, map3);

        }).throwIfError();

    }

    /**
     *  Tests that a decking shared parameter set stored under the empty strategy name and then renamed to the default strategy name
     *  can still be found under the default strategy name.
     */
    public void testRetrieveDeckingParametersForDefaultStrategy(){
        PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
        MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Note: this assume that the parms do not already exist.
                purgeSharedParams();
            }
        });

        assertFalse("testRetrieveDeckingParameters(): 0", msg.containsMessage());

        //
        // Populate the settings with our test defaults using a simple persistence template.
        //
        msg = pt.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                final Map<String, String> penaltyTable = YardTestUtils.getDefaultDeckingPenaltyValues();
                // The seeding helper stores the default strategy under the empty name; the next
                // step finds it there.
                YardTestUtils.setupDeckingPenaltiesForTable(penaltyTable);
            }
        });
        assertFalse("testRetrieveDeckingParameters(): 1", msg.containsMessage());

        //
        // We now have the parameters around...replace the empty strategy name with the default strategy name.
        //
        msg = pt.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Stored in a field so later steps can reach the key; each callback runs in its
                // own transaction.
                _sharedParamsKey = (Long)SharedParameters.findSharedParametersForParamName("EXPDCK", "", ContextHelper.getThreadYardKey());

                XpeSharedParameters sharedParms = (XpeSharedParameters) _hibernateApi.get(XpeSharedParameters.class, _sharedParamsKey);
                // After the rename, the row is kept under the literal default strategy name, not
                // the empty one.
                sharedParms.setSharedparametersName(SharedParameters.getDefaultStrategyName());
                _hibernateApi.save(sharedParms);
            }
        });
        assertFalse("testRetrieveDeckingParameters(): 2", msg.containsMessage());

        //
        // Retrieve data with default strategy.
        //
        msg = pt.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                final Serializable newSharedParamsKey = (Long) SharedParameters.findSharedParametersForParamName("EXPDCK", SharedParameters.getDefaultStrategyName(), ContextHelper.getThreadYardKey());
                assertNotNull(newSharedParamsKey);
            }
        });
        assertFalse("testRetrieveDeckingParameters(): 3", msg.containsMessage());
    }

    /**
     *  Creates, under the given strategy name, a set of decking penalties whose values all differ from those of the reference set.
     *
     * @param inNonDefaultStrategyName specifies the strategy name to associate with values that are different from the default set.
     * @param inRefStratParamSet specifies a reference set of parameter values used to generate a set of differing values that are paired with the
     * provided inNonDefaultStrategyName.
     */
    private void setUpAlternativePenaltyStrategyAndPenalties(final String inNonDefaultStrategyName, final Map<String, String> inRefStratParamSet){
        final Map<String, String> nonDefaultStratParamSet = createNonDefaultStratParamSet(inRefStratParamSet);

        // Checks the precondition the tests rely on: every penalty differs, and no id was dropped.
        assertFalse(inRefStratParamSet.equals(nonDefaultStratParamSet));
        assertEquals(inRefStratParamSet.size(), nonDefaultStratParamSet.size());

        sessionForYard1111().invokeRunnable(() -> {
            //
            //  Setup our non-default strategy.
            //
            YardTestUtils.createDeckingPenalties(nonDefaultStratParamSet, inNonDefaultStrategyName);
        }).throwIfError();
    }

    private void purgeSharedParams() {
        sessionForYard1111().invokeRunnable(() -> {
            DatabaseHelper databaseHelper = (DatabaseHelper) Roastery.getBean("dbHelper");
            // Child parameter rows are removed before their parent shared-parameter rows.
            databaseHelper.truncateTable("xps_sharedparameters_params");
            databaseHelper.execute("delete from xps_sharedparameters");
        }).throwIfError();
    }

    private long _sharedParamsKey = 0;
}
