/*
 * Service tests that build a prestage fixture, then check that the track-plan finders separate
 * active and obsolete groups and that deleting a group carries its prestage locations into
 * OBSOLETE. Each helper runs in its own yard session and rethrows any failure through
 * throwIfError. Call order within a test matters: the checks that run after the delete helper
 * expect the "PSG" group under plan "TPN" to be found only as obsolete.
 */
package com.talbero.yard.business.model;

import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.yard.business.YardTestUtils;

import java.util.List;

/**
 * provides Services tests for transactions handling individual prestageGroups
 */
@SuppressWarnings("unused")
public class PrestageGroupSaTestSuite extends AbstractPrestageRailObjectSaTestSuite {

    public PrestageGroupSaTestSuite(String inS) {
        super(inS);
    }

    /**
     * Active lookup first, then the group is deleted, then the same finders must show the reverse
     * result.
     */
    public void testFindPrestageGroupsForTrackPlan() {
        setUpStackBlockWithPrestageLocationTest();
        assertFindActivePrestageGroupsForTrackPlan();
        assertObsoleteActivePrestageGroup();
        assertFindObsoletePrestageGroupsForTrackPlan();
    }

    /**
     * Checks group and location states both ACTIVE, deletes the group, then expects both OBSOLETE,
     * which relies on the cascade in the group's update handling.
     */
    public void testDeletePrestageGroupWithPrestageLocations() {
        setUpStackBlockWithPrestageLocationTest();
        assertPrestageGroupWithPrestageLocationStatus(LifeCycleStateEnum.ACTIVE, LifeCycleStateEnum.ACTIVE);
        assertObsoleteActivePrestageGroup();
        assertPrestageGroupWithPrestageLocationStatus(LifeCycleStateEnum.OBSOLETE, LifeCycleStateEnum.OBSOLETE);
    }

    /**
     * Deletes the fixture group found by plan "TPN" and name "PSG", asserting it exists while
     * still active.
     */
    private void assertObsoleteActivePrestageGroup() {
        sessionForYard1111().invokeRunnable(() -> {
            YardBinModel ybm = YardTestUtils.getYardBinModel();
            assertNotNull(ybm);

            TrackPlan trackPlan = TrackPlan.findOrCreateTrackPlan(ybm, "TPN");
            assertNotNull(trackPlan);
            PrestageGroup psg = PrestageGroup.findPrestageGroupFromTrackPlanAndName(trackPlan, "PSG");
            assertNotNull(psg);
            HibernateApi.getInstance().delete(psg);
        }).throwIfError();
    }

    private void assertFindActivePrestageGroupsForTrackPlan() {
        sessionForYard1111().invokeRunnable(() -> {
            YardBinModel ybm = YardTestUtils.getYardBinModel();
            assertNotNull(ybm);

            TrackPlan trackPlan = TrackPlan.findOrCreateTrackPlan(ybm, "TPN");
            assertNotNull(trackPlan);
            // With the active filter, the group must be found; with false it must be absent, since
            // nothing is obsolete yet.
            List<PrestageGroup> psgList = PrestageGroup.findPrestageGroupsForTrackPlan(trackPlan.getAbnGkey(), true);
            assertNotNull(psgList);
            PrestageGroup psg = psgList.get(0);
            assertNotNull(psg);
            psgList = PrestageGroup.findPrestageGroupsForTrackPlan(trackPlan.getAbnGkey(), false);
            assertNotNull(psgList);
            assertTrue(psgList.isEmpty());
        }).throwIfError();
    }

    private void assertFindObsoletePrestageGroupsForTrackPlan() {
        sessionForYard1111().invokeRunnable(() -> {
            YardBinModel ybm = YardTestUtils.getYardBinModel();
            assertNotNull(ybm);

            TrackPlan trackPlan = TrackPlan.findOrCreateTrackPlan(ybm, "TPN");
            assertNotNull(trackPlan);
            // After the delete, the active filter must find nothing while the obsoleteable filter
            // returns the group.
            List<PrestageGroup> psgList = PrestageGroup.findPrestageGroupsForTrackPlan(trackPlan.getAbnGkey(), true);
            assertNotNull(psgList);
            assertTrue(psgList.isEmpty());
            psgList = PrestageGroup.findPrestageGroupsForTrackPlan(trackPlan.getAbnGkey(), false);
            assertNotNull(psgList);
            PrestageGroup psg = psgList.get(0);
            assertNotNull(psg);
        }).throwIfError();
    }
}
