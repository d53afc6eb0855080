/*
 * Tests PrestageLocation lookups by group and block, and the life-cycle state a location ends up
 * in once its stack block "RL1" is obsoleted. Each test calls shared setup and obsoleting helpers,
 * then runs its checks inside a session for yard 1111, looking up block "RL1", track plan "TPN"
 * and prestage group "PSG" afresh each time. Order matters: the active-state checks must run
 * before the block is obsoleted, and the obsolete-state checks after.
 */
package com.talbero.yard.business.model;

import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.yard.business.YardTestUtils;

import java.util.List;

public class PrestageLocationSaTestSuite extends AbstractPrestageRailObjectSaTestSuite {

    public PrestageLocationSaTestSuite(String inS) {
        super(inS);
    }

    /**
     * Finds the Prestage Location by Group and Block and asserts the find uses the active filter.
     */
    public void testFindPrestageLocationFromGroupAndBlock() {
        setUpStackBlockWithPrestageLocationTest();
        assertFindActivePrestageLocation();
        // Between the two checks the block is obsoleted, which flips every expectation in
        // assertFindObsoletePrestageLocation.
        assertObsoleteActiveStackBlock("RL1");
        assertFindObsoletePrestageLocation();
    }

    /**
     * Deletes a Stack Block and confirms the Prestage Location is also Obsoleted.
     */
    public void testDeleteStackBlockWithPrestageLocations() {

        setUpStackBlockWithPrestageLocationTest();

        // Both the block and its location are expected active first; the later assertion expects
        // both obsolete, so obsoleting the block must carry over to the location.
        assertStackBlockWithPrestageLocationStatus(
                "RL1", LifeCycleStateEnum.ACTIVE, LifeCycleStateEnum.ACTIVE);

        assertObsoleteActiveStackBlock("RL1");

        assertStackBlockWithPrestageLocationStatus("RL1",
                LifeCycleStateEnum.OBSOLETE,LifeCycleStateEnum.OBSOLETE);

    }

    /**
     *  Asserts an active prestage location is findable by default and with the active filter only.
     */
    private void assertFindActivePrestageLocation() {
        sessionForYard1111().invokeRunnable(() -> {
            YardBinModel ybm = YardTestUtils.getYardBinModel();
            assertNotNull(ybm);
            StackBlock railTZBlock = StackBlock.findStackBlock("RL1");
            assertNotNull(railTZBlock);
            TrackPlan trackPlan = TrackPlan.findOrCreateTrackPlan(ybm, "TPN");
            assertNotNull(trackPlan);
            PrestageGroup psg = PrestageGroup.findPrestageGroupFromTrackPlanAndName(trackPlan, "PSG");
            assertNotNull(psg);

            // The two-argument overload passes true, so it must agree with the explicit
            // active-filter call below.
            assertNotNull(PrestageLocation.findPrestageLocationFromGroupAndBlock(psg, railTZBlock));
            assertNotNull(PrestageLocation.findPrestageLocationFromGroupAndBlock(psg, railTZBlock, true));
            // With false the lookup uses the obsoleteable filter instead, so an active location is
            // not expected to come back.
            assertNull(PrestageLocation.findPrestageLocationFromGroupAndBlock(psg, railTZBlock, false));


        }).throwIfError();
    }

    /**
     * Asserts the prestage location of an obsoleted block is no longer found by group and block, and is obsolete in the group's unfiltered list.
     */
    private void assertFindObsoletePrestageLocation() {
        sessionForYard1111().invokeRunnable(() -> {
            YardBinModel ybm = YardTestUtils.getYardBinModel();
            assertNotNull(ybm);
            StackBlock railTZBlock = StackBlock.findStackBlock(ybm, "RL1", false);
            assertNotNull(railTZBlock);
            TrackPlan trackPlan = TrackPlan.findOrCreateTrackPlan(ybm, "TPN");
            assertNotNull(trackPlan);
            PrestageGroup psg = PrestageGroup.findPrestageGroupFromTrackPlanAndName(trackPlan, "PSG");
            assertNotNull(psg);

            assertNull(PrestageLocation.findPrestageLocationFromGroupAndBlock(psg, railTZBlock));
            assertNull(PrestageLocation.findPrestageLocationFromGroupAndBlock(psg, railTZBlock, true));
            assertNull(PrestageLocation.findPrestageLocationFromGroupAndBlock(psg, railTZBlock, false));

            // Passing false sets no filter at all, so obsolete rows are included here, unlike the
            // group-and-block lookups above, which are all expected to return null.
            List<PrestageLocation>pslList = PrestageLocation.findAllPrestageLocationsForGroup(psg ,false);

            assertNotNull(pslList);
            // Exactly one location is expected for the group, and it must carry the OBSOLETE
            // state.
            assertTrue(pslList.size() == 1);

            PrestageLocation psl = pslList.get(0);
            assertNotNull(psl);
            assertTrue(LifeCycleStateEnum.OBSOLETE.equals(psl.getLifeCycleState()));



        }).throwIfError();
    }



}
