/*
 * Checks that writing an inventory model persists the allocation groups and ranges built by the
 * harness builders. Each test builds a model over a small transtainer block, makes range builders
 * over rows of block A, groups them, attaches the groups to one container and writes the model.
 * Inside a session it loads the unit, groups and ranges by the gkeys the write stored on the
 * builders. It then checks that each range's owner reference is its group's pkey and that the
 * unit's UfvAllocationGroup links name exactly the expected groups.
 */
package com.talbero.yard.testharness.inventory;

import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.inventory.business.units.AllocationGroup;
import com.talbero.inventory.business.units.AllocationRange;
import com.talbero.inventory.business.units.UfvAllocationGroup;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.yard.business.layout.IBlockRange;
import com.talbero.yard.testharness.YardFixture;
import com.talbero.yard.testharness.YardModelFactory;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExpectedException;

public class AllocationGroupBuilderSaTestSuite extends BaseN4Test {

    @Rule
    public final ExpectedException _expectedException = ExpectedException.none();

    @Override
    protected Collection<TestFixture> getFixtures() {
        // The yard and inventory fixtures are both returned; the tests use a yard block and read
        // inventory entities.
        return Arrays.asList(YardFixture.INSTANCE, InventoryFixture.INSTANCE);
    }

    @Test
    public void testAllocationGroupCreated() {
        InventoryModel model = new InventoryModel(YardModelFactory.smallTranstainerBlock());
        // Rows 1 to 3 of block A form the single range; AllocationRangeBuilder rejects a range
        // that is not a stowage block.
        IBlockRange blockRange = model.yard().rows("A", 1, 3);
        AllocationRangeBuilder arb = new AllocationRangeBuilder(model, blockRange);
        AllocationGroupBuilder agb = new AllocationGroupBuilder(model).withAllocationRanges(arb);
        UfvBuilder unit = model.createContainer().withAllocationGroups(agb);

        // The builders' gkeys are asserted non-null only after this write, and the session below
        // needs those gkeys to load entities.
        harness().writeModel(model);

        // The entity lookups and the UfvAllocationGroup query run inside the lambda passed to the
        // opened session.
        session().openAndRun(() -> {
            UnitFacilityVisit ufv = getEntity(UnitFacilityVisit.class, unit.getUfvGkey());
            Assert.assertNotNull(ufv);
            Assert.assertNotNull(agb.getAgGkey());
            Assert.assertNotNull(arb.getArGkey());

            // The group is loaded by the gkey read from its builder, so a non-null result shows
            // that the stored gkey matches a persisted row.
            AllocationGroup ag = getEntity(AllocationGroup.class, agb.getAgGkey());
            Assert.assertNotNull(ag);

            AllocationRange ar = getEntity(AllocationRange.class, arb.getArGkey());
            Assert.assertNotNull(ar);
            // Ownership is checked against the group's pkey, not its gkey: the range's owner
            // reference must equal AllocationGroup.getAgPkey.
            Assert.assertEquals(ag.getAgPkey(), ar.getArOwnerRef());

            List<UfvAllocationGroup> ufvAgList = UfvAllocationGroup.findUfvAGsForUfv(ufv.getUfvGkey());
            Assert.assertNotNull(ufvAgList);
            // One attached group means exactly one UfvAllocationGroup row for the unit, and that
            // row must point at the group's gkey.
            Assert.assertEquals(1, ufvAgList.size());
            Assert.assertEquals(ag.getAgGkey(), ufvAgList.get(0).getUfvagAg().getAgGkey());
        });
    }

    @Test
    public void testAllocationGroupCreatedWithMultipleAllocationRanges() {
        InventoryModel model = new InventoryModel(YardModelFactory.smallTranstainerBlock());
        IBlockRange blockRange1 = model.yard().rows("A", 1, 3);
        AllocationRangeBuilder arb1 = new AllocationRangeBuilder(model, blockRange1);

        // Rows 2 to 4 overlap the first range in rows 2 and 3; the test expects both ranges to
        // persist with the same owner.
        IBlockRange blockRange2 = model.yard().rows("A", 2, 4);
        AllocationRangeBuilder arb2 = new AllocationRangeBuilder(model, blockRange2);
        // Two chained withAllocationRanges calls add to the same builder's set, so one group owns
        // both ranges.
        AllocationGroupBuilder agb = new AllocationGroupBuilder(model).withAllocationRanges(arb1).withAllocationRanges(arb2);
        UfvBuilder unit = model.createContainer().withAllocationGroups(agb);

        harness().writeModel(model);

        session().openAndRun(() -> {
            UnitFacilityVisit ufv = getEntity(UnitFacilityVisit.class, unit.getUfvGkey());
            Assert.assertNotNull(ufv);
            Assert.assertNotNull(agb.getAgGkey());
            Assert.assertNotNull(arb1.getArGkey());
            Assert.assertNotNull(arb2.getArGkey());

            AllocationGroup ag = getEntity(AllocationGroup.class, agb.getAgGkey());
            Assert.assertNotNull(ag);

            AllocationRange ar1 = getEntity(AllocationRange.class, arb1.getArGkey());
            Assert.assertNotNull(ar1);
            AllocationRange ar2 = getEntity(AllocationRange.class, arb2.getArGkey());
            Assert.assertNotNull(ar2);

            Assert.assertEquals(ag.getAgPkey(), ar1.getArOwnerRef());
            Assert.assertEquals(ag.getAgPkey(), ar2.getArOwnerRef());

            List<UfvAllocationGroup> ufvAgList = UfvAllocationGroup.findUfvAGsForUfv(ufv.getUfvGkey());
            Assert.assertNotNull(ufvAgList);
            // There is still one link row, since both ranges sit under one group.
            Assert.assertEquals(1, ufvAgList.size());
            Assert.assertEquals(ag.getAgGkey(), ufvAgList.get(0).getUfvagAg().getAgGkey());
        });
    }

    @Test
    public void testAllocationGroupsCreatedWithMultipleAllocationRanges() {
        InventoryModel model = new InventoryModel(YardModelFactory.smallTranstainerBlock());
        IBlockRange blockRange11 = model.yard().rows("A", 1, 3);
        AllocationRangeBuilder arb11 = new AllocationRangeBuilder(model, blockRange11);
        IBlockRange blockRange12 = model.yard().rows("A", 2, 4);
        AllocationRangeBuilder arb12 = new AllocationRangeBuilder(model, blockRange12);
        // Group 1 owns two overlapping multi-row ranges.
        AllocationGroupBuilder agb1 = new AllocationGroupBuilder(model).withAllocationRanges(arb11).withAllocationRanges(arb12);

        IBlockRange blockRange21 = model.yard().rows("A", 2, 2);
        AllocationRangeBuilder arb21 = new AllocationRangeBuilder(model, blockRange21);
        IBlockRange blockRange22 = model.yard().rows("A", 3, 3);
        AllocationRangeBuilder arb22 = new AllocationRangeBuilder(model, blockRange22);
        IBlockRange blockRange23 = model.yard().rows("A", 4, 4);
        AllocationRangeBuilder arb23 = new AllocationRangeBuilder(model, blockRange23);
        // Group 2 gets three single-row ranges, rows 2, 3 and 4, in one varargs call.
        AllocationGroupBuilder agb2 = new AllocationGroupBuilder(model).withAllocationRanges(arb21, arb22, arb23);

        // One container carries both groups, so the unit should end up with two link rows.
        UfvBuilder unit = model.createContainer().withAllocationGroups(agb1, agb2);

        harness().writeModel(model);

        session().openAndRun(() -> {
            UnitFacilityVisit ufv = getEntity(UnitFacilityVisit.class, unit.getUfvGkey());
            Assert.assertNotNull(ufv);
            Assert.assertNotNull(agb1.getAgGkey());
            Assert.assertNotNull(arb11.getArGkey());
            Assert.assertNotNull(arb12.getArGkey());

            Assert.assertNotNull(agb2.getAgGkey());
            Assert.assertNotNull(arb21.getArGkey());
            Assert.assertNotNull(arb22.getArGkey());
            Assert.assertNotNull(arb23.getArGkey());

            AllocationGroup ag1 = getEntity(AllocationGroup.class, agb1.getAgGkey());
            Assert.assertNotNull(ag1);

            AllocationRange ar11 = getEntity(AllocationRange.class, arb11.getArGkey());
            Assert.assertNotNull(ar11);
            AllocationRange ar12 = getEntity(AllocationRange.class, arb12.getArGkey());
            Assert.assertNotNull(ar12);

            // Each of group 1's ranges must reference group 1's pkey, not group 2's.
            Assert.assertEquals(ag1.getAgPkey(), ar11.getArOwnerRef());
            Assert.assertEquals(ag1.getAgPkey(), ar12.getArOwnerRef());

            AllocationGroup ag2 = getEntity(AllocationGroup.class, agb2.getAgGkey());
            Assert.assertNotNull(ag2);

            AllocationRange ar21 = getEntity(AllocationRange.class, arb21.getArGkey());
            Assert.assertNotNull(ar21);
            AllocationRange ar22 = getEntity(AllocationRange.class, arb22.getArGkey());
            Assert.assertNotNull(ar22);
            AllocationRange ar23 = getEntity(AllocationRange.class, arb23.getArGkey());
            Assert.assertNotNull(ar23);

            // Likewise, group 2's three ranges must all reference group 2's pkey.
            Assert.assertEquals(ag2.getAgPkey(), ar21.getArOwnerRef());
            Assert.assertEquals(ag2.getAgPkey(), ar22.getArOwnerRef());
            Assert.assertEquals(ag2.getAgPkey(), ar23.getArOwnerRef());

            List<UfvAllocationGroup> ufvAgList = UfvAllocationGroup.findUfvAGsForUfv(ufv.getUfvGkey());
            Assert.assertNotNull(ufvAgList);
            // The count catches extra links; the containment checks below catch wrong ones.
            Assert.assertEquals(2, ufvAgList.size());

            // Collecting the gkeys into a set makes the check independent of the order in which
            // the query returns rows.
            Set<Serializable> agGkeys = ufvAgList.stream().map(ufvAg -> ufvAg.getUfvagAg().getAgGkey()).collect(Collectors.toSet());
            Assert.assertTrue(agGkeys.contains(ag1.getAgGkey()));
            Assert.assertTrue(agGkeys.contains(ag2.getAgGkey()));
        });
    }

    @Test
    public void testWithAllocationRangesOnUnitBuilder() {
        InventoryModel model = new InventoryModel(YardModelFactory.smallTranstainerBlock());
        IBlockRange blockRange11 = model.yard().rows("A", 1, 3);
        new AllocationRangeBuilder(model, blockRange11);
        IBlockRange blockRange12 = model.yard().rows("A", 2, 4);
        new AllocationRangeBuilder(model, blockRange12);

        IBlockRange blockRange21 = model.yard().rows("A", 2, 2);
        new AllocationRangeBuilder(model, blockRange21);
        IBlockRange blockRange22 = model.yard().rows("A", 3, 3);
        new AllocationRangeBuilder(model, blockRange22);
        IBlockRange blockRange23 = model.yard().rows("A", 4, 4);
        new AllocationRangeBuilder(model, blockRange23);

        // Here the container is given block ranges directly instead of group builders, and the
        // test expects each withAllocationRanges call to yield one group, with two and three
        // ranges respectively.
        UfvBuilder unit = model.createContainer()
                .withAllocationRanges(blockRange11, blockRange12)
                .withAllocationRanges(blockRange21, blockRange22, blockRange23);

        harness().writeModel(model);

        session().openAndRun(() -> {
            UnitFacilityVisit ufv = getEntity(UnitFacilityVisit.class, unit.getUfvGkey());
            Assert.assertNotNull(ufv);

            // The group builders are taken from the unit builder, since this test never held them
            // itself.
            Set<AllocationGroupBuilder> allocationGroups = unit.getAllocationGroups();
            Assert.assertNotNull(allocationGroups);
            Assert.assertEquals(2, allocationGroups.size());

            AllocationGroupBuilder agb1 = null;
            AllocationGroupBuilder agb2 = null;
            for (AllocationGroupBuilder agb : allocationGroups) {
                // Groups are told apart by range count: the group from the first call has 2 ranges
                // and the one from the second has 3. If both had the same count, one variable
                // would stay null and the asserts below would fail.
                if (agb.getAllocationRanges().size() == 2) {
                    agb1 = agb;
                } else if (agb.getAllocationRanges().size() == 3) {
                    agb2 = agb;
                }
            }

            // Both groups must be found and must have received gkeys from the write.
            Assert.assertNotNull(agb1);
            Assert.assertNotNull(agb1.getAgGkey());
            Assert.assertNotNull(agb2);
            Assert.assertNotNull(agb2.getAgGkey());

            AllocationGroup ag1 = getEntity(AllocationGroup.class, agb1.getAgGkey());
            Assert.assertNotNull(ag1);
            AllocationGroup ag2 = getEntity(AllocationGroup.class, agb2.getAgGkey());
            Assert.assertNotNull(ag2);

            List<UfvAllocationGroup> ufvAgList = UfvAllocationGroup.findUfvAGsForUfv(ufv.getUfvGkey());
            Assert.assertNotNull(ufvAgList);
            // As in the explicit-group test, two link rows are expected for two groups.
            Assert.assertEquals(2, ufvAgList.size());

            Set<Serializable> agGkeys = ufvAgList.stream().map(ufvAg -> ufvAg.getUfvagAg().getAgGkey()).collect(Collectors.toSet());
            Assert.assertTrue(agGkeys.contains(ag1.getAgGkey()));
            Assert.assertTrue(agGkeys.contains(ag2.getAgGkey()));

            // Each range builder reachable from group 1 must have a gkey, and its persisted range
            // must point at group 1's pkey.
            for (AllocationRangeBuilder arb : agb1.getAllocationRanges()) {
                Assert.assertNotNull(arb.getArGkey());
                AllocationRange ar = getEntity(AllocationRange.class, arb.getArGkey());
                Assert.assertEquals(ar.getArOwnerRef(), ag1.getAgPkey());
            }

            // The same check runs for the three ranges of group 2.
            for (AllocationRangeBuilder arb : agb2.getAllocationRanges()) {
                Assert.assertNotNull(arb.getArGkey());
                AllocationRange ar = getEntity(AllocationRange.class, arb.getArGkey());
                Assert.assertEquals(ar.getArOwnerRef(), ag2.getAgPkey());
            }
        });
    }
}
