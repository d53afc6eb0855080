/*
 * Tests for the CHE test fixture. CheModel builds cranes and vehicles (ASC, AGV, ASH, automated
 * truck), their zones and their pools in memory. harness().writeModel persists them, and each test
 * then loads the rows by the gkeys the builders hold, inside session().openAndRun, to check stored
 * defaults and zone ranges. The remaining tests check how the builder enforces its rules, using
 * the ExpectedException rule, so the expectation must be set before the call that throws. Writing
 * happens once per model, and a builder whose gkey is set refuses further changes.
 */
package com.talbero.yard.testharness.che;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.atoms.CheJobStepStateEnum;
import com.talbero.argo.business.atoms.CheKindEnum;
import com.talbero.argo.business.atoms.CheLiftOperationalStatusEnum;
import com.talbero.argo.business.atoms.CheOperatingModeEnum;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.business.xps.model.ChePool;
import com.talbero.argo.business.xps.model.CheZone;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.yard.business.layout.IBlockRange;
import com.talbero.yard.testharness.YardModel;
import com.talbero.yard.testharness.YardModelFactory;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExpectedException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

public class CheFixtureSaTestSuite extends BaseN4Test {

    /**
     * Starts as none(), so a test passes normally unless it calls expect or expectMessage. After
     * either call, the test passes only if a matching exception is thrown later in the method.
     * JUnit requires a rule field to be public.
     */
    @Rule
    public ExpectedException _exception = ExpectedException.none();

    /**
     * Overrides the base test's fixture list with just the shared CheFixture instance, as an
     * immutable one-element collection.
     */
    protected Collection<TestFixture> getFixtures() {
        return Collections.singleton(CheFixture.INSTANCE);
    }

    @Test
    public void testCreateAsc() {
        CheModel model = new CheModel();
        CheBuilder cheBuilder = model.createAsc();

        // The builder has no gkey until the model is written, so gkey lookups are only valid after
        // this call.
        harness().writeModel(model);

        assertNotNull(cheBuilder.getCheGkey());

        // Loads the entity by the gkey the write assigned, so the assertions check the persisted
        // values, not the builder's own state.
        session().openAndRun(() -> {
            Che che = getEntity(Che.class, cheBuilder.getCheGkey());
            assertTrue(che.getCheShortName().startsWith("ASC"));
            assertEquals(CheKindEnum.ASC, che.getCheKindEnum());
            assertEquals(Boolean.FALSE, che.getCheSuspendAutoDispatch());
            assertTrue(che.isAutomatedChe());
            assertEquals(CheJobStepStateEnum.IDLE, che.getCheJobStepStateEnum());
        });
    }

    @Test
    public void testCreateTwoAscs() {
        CheModel model = new CheModel();
        model.createAsc();

        // Only the second ASC overrides suspend-auto-dispatch. che(i) indexes in creation order,
        // so che(1) is this one and che(0) keeps the default FALSE.
        model.createAsc().withProperty(CheBuilder.CHE_SUSPEND_AUTO_DISPATCH, true);

        harness().writeModel(model);

        session().openAndRun(() -> {
            Che che0 = getEntity(Che.class, model.che(0).getCheGkey());
            Che che1 = getEntity(Che.class, model.che(1).getCheGkey());
            assertNotSame(che0, che1);
            assertEquals(Boolean.FALSE, che0.getCheSuspendAutoDispatch());
            assertEquals(Boolean.TRUE, che1.getCheSuspendAutoDispatch());
        });

    }

    @Test
    public void testCreateAgv() {
        CheModel model = new CheModel();
        model.createAgv();

        harness().writeModel(model);

        session().openAndRun(() -> {
            Che che = getEntity(Che.class, model.che(0).getCheGkey());
            assertTrue(che.getCheShortName().startsWith("AGV"));
            assertEquals(CheKindEnum.AGV, che.getCheKindEnum());
            assertEquals(Boolean.FALSE, che.getCheSuspendAutoDispatch());
            assertTrue(che.isAutomatedChe());
            assertEquals(CheJobStepStateEnum.IDLE, che.getCheJobStepStateEnum());
            // AGV and ASH both default to TRUCK mode but differ in lift status: NONE here, FULL
            // for the ASH below.
            assertEquals(CheOperatingModeEnum.TRUCK, che.getCheOperatingModeEnum());
            assertEquals(CheLiftOperationalStatusEnum.NONE,che.getCheLiftOperationalStatus());
        });
    }

    @Test
    public void testCreateAsh() {
        CheModel model = new CheModel();

        model.createAsh();

        harness().writeModel(model);

        session().openAndRun(() -> {
            Che che = getEntity(Che.class, model.che(0).getCheGkey());
            assertTrue(che.getCheShortName().startsWith("ASH"));
            assertEquals(CheKindEnum.ASH, che.getCheKindEnum());
            assertEquals(Boolean.FALSE, che.getCheSuspendAutoDispatch());
            assertTrue(che.isAutomatedChe());
            assertEquals(CheJobStepStateEnum.IDLE, che.getCheJobStepStateEnum());
            assertEquals(CheOperatingModeEnum.TRUCK, che.getCheOperatingModeEnum());
            assertEquals(CheLiftOperationalStatusEnum.FULL, che.getCheLiftOperationalStatus());
        });
    }

    @Test
    public void testCreateAutoTruck() {
        CheModel model = new CheModel();

        model.createAutoTruck();

        harness().writeModel(model);

        session().openAndRun(() -> {
            Che che = getEntity(Che.class, model.che(0).getCheGkey());
            assertTrue(che.getCheShortName().startsWith("ITV"));
            assertEquals(CheKindEnum.ITV, che.getCheKindEnum());
            assertEquals(Boolean.FALSE, che.getCheSuspendAutoDispatch());
            assertTrue(che.isAutomatedChe());
            // An automated truck is stored with kind ITV and must answer true to all three
            // automation checks.
            assertTrue(che.isAutomatedItv());
            assertTrue(che.isAutoTruck());
            assertEquals(CheJobStepStateEnum.IDLE, che.getCheJobStepStateEnum());
            assertEquals(CheOperatingModeEnum.TRUCK, che.getCheOperatingModeEnum());
            assertEquals(CheLiftOperationalStatusEnum.NONE,che.getCheLiftOperationalStatus());
        });
    }

    @Test
    public void testCreateCheZoneCoveringEveryBlock() {
        YardModel yardModel = YardModelFactory.smallTranstainerBlock();
        CheModel model = new CheModel(yardModel);
        // coveringEveryBlock adds one zone per block of the yard, and this yard yields two: A and
        // T.
        CheBuilder cheBuilder = model.createAsc().coveringEveryBlock();

        harness().writeModel(model);

        session().openAndRun(() -> {
            // Ordering by selected block puts A before T; without it, the get(0) and get(1)
            // lookups would depend on database order.
            DomainQuery dq = QueryUtils.createDomainQuery("CheZone")
                    .addDqOrdering(Ordering.asc(ArgoField.CHEZONE_SEL_BLOCK));

            List<CheZone> cheZones = getHibernateApi().findEntitiesByDomainQuery(dq);

            assertEquals("unexpected number of che zones", 2L, cheZones.size());

            CheZone zoneA = cheZones.get(0);
            assertEquals("A", zoneA.getChezoneSelBlock());
            assertEquals(Long.valueOf(1L), zoneA.getChezoneOrdFirstRow());
            assertEquals(Long.valueOf(5L), zoneA.getChezoneOrdLastRow());
            assertEquals(Long.valueOf(1L), zoneA.getChezoneOrdFirstColumn());
            // Block A spans rows 1 to 5 and columns 1 to 2, while T below has only column 1, so
            // each zone takes its own block's extent.
            assertEquals(Long.valueOf(2L), zoneA.getChezoneOrdLastColumn());

            CheZone zoneT = cheZones.get(1);
            assertEquals("T", zoneT.getChezoneSelBlock());
            assertEquals(Long.valueOf(1L), zoneT.getChezoneOrdFirstRow());
            assertEquals(Long.valueOf(5L), zoneT.getChezoneOrdLastRow());
            assertEquals(Long.valueOf(1L), zoneT.getChezoneOrdFirstColumn());
            assertEquals(Long.valueOf(1L), zoneT.getChezoneOrdLastColumn());

            Che che = getEntity(Che.class, cheBuilder.getCheGkey());
            // Each zone records the crane's id, not its gkey, which links both zones back to the
            // one ASC.
            assertEquals(che.getCheId(), zoneA.getChezoneCheId());
            assertEquals(che.getCheId(), zoneT.getChezoneCheId());
        });
    }

    @Test
    public void testCreateCheZoneCoveringRange() {
        YardModel yardModel = YardModelFactory.smallTranstainerBlock();
        CheModel model = new CheModel(yardModel);
        // The stack at row 4, column 2 becomes a one-cell zone (rows 4 to 4, columns 2 to 2). Rows
        // 2 to 3 cover every column, 1 to 2.
        model
                .createAsc()
                .coveringRange(yardModel.stack("A", 4, 2))
                .coveringRange(yardModel.rows("A", 2, 3));

        harness().writeModel(model);

        session().openAndRun(() -> {
            // Ordering by first row puts the rows zone (first row 2) ahead of the stack zone
            // (first row 4), the reverse of the order the ranges were added.
            DomainQuery dq = QueryUtils.createDomainQuery("CheZone")
                    .addDqOrdering(Ordering.asc(ArgoField.CHEZONE_ORD_FIRST_ROW));

            List<CheZone> cheZones = getHibernateApi().findEntitiesByDomainQuery(dq);

            assertEquals("unexpected number of che zones", 2L, cheZones.size());

            CheZone zone0 = cheZones.get(0);
            assertEquals("A", zone0.getChezoneSelBlock());
            assertEquals(Long.valueOf(2L), zone0.getChezoneOrdFirstRow());
            assertEquals(Long.valueOf(3L), zone0.getChezoneOrdLastRow());
            assertEquals(Long.valueOf(1L), zone0.getChezoneOrdFirstColumn());
            assertEquals(Long.valueOf(2L), zone0.getChezoneOrdLastColumn());

            CheZone zone1 = cheZones.get(1);
            assertEquals("A", zone1.getChezoneSelBlock());
            assertEquals(Long.valueOf(4L), zone1.getChezoneOrdFirstRow());
            assertEquals(Long.valueOf(4L), zone1.getChezoneOrdLastRow());
            assertEquals(Long.valueOf(2L), zone1.getChezoneOrdFirstColumn());
            assertEquals(Long.valueOf(2L), zone1.getChezoneOrdLastColumn());

        });
    }

    @Test
    public void testCreateCheZoneCoveringBlock() {
        YardModel yardModel = YardModelFactory.smallTranstainerBlock();
        CheModel model = new CheModel(yardModel);
        model.createAsc().coveringBlock("A");

        harness().writeModel(model);

        session().openAndRun(() -> {
            // No ordering is needed because exactly one zone is expected.
            DomainQuery dq = QueryUtils.createDomainQuery("CheZone");

            List<CheZone> cheZones = getHibernateApi().findEntitiesByDomainQuery(dq);

            assertEquals("unexpected number of che zones", 1L, cheZones.size());

            CheZone zoneA = cheZones.get(0);
            assertEquals("A", zoneA.getChezoneSelBlock());
            assertEquals(Long.valueOf(1L), zoneA.getChezoneOrdFirstRow());
            assertEquals(Long.valueOf(5L), zoneA.getChezoneOrdLastRow());
            assertEquals(Long.valueOf(1L), zoneA.getChezoneOrdFirstColumn());
            assertEquals(Long.valueOf(2L), zoneA.getChezoneOrdLastColumn());
        });
    }

    @Test
    public void testClearRanges() {
        YardModel yardModel = YardModelFactory.twoTranstainerBlocks();
        CheModel model = new CheModel(yardModel);

        // Nothing is written here; the test only checks the builder's in-memory range list.
        // Covering one block adds exactly one range.
        CheBuilder cheBuilder = model.createAsc().coveringBlock("A1");

        assertEquals(1L, cheBuilder.getRanges().size());

        // clearCheRanges empties the list entirely, leaving size 0.
        cheBuilder.clearCheRanges();

        assertEquals(0L, cheBuilder.getRanges().size());
    }

    @Test
    public void testCreateChePool() {
        CheModel cheModel = new CheModel();
        ChePoolBuilder chePoolBuilder = cheModel.createPool("CHEPOOL");
        harness().writeModel(cheModel);
        // Like a CHE builder, the pool builder gets its gkey only from the write.
        assertNotNull(chePoolBuilder.getPoolGkey());
        session().openAndRun(() -> {
            ChePool pool = getEntity(ChePool.class, chePoolBuilder.getPoolGkey());
            assertEquals("CHEPOOL", pool.getPoolName());
        });
    }

    @Test
    public void testCreateChePoolWithChes() {
        CheModel cheModel = new CheModel();
        cheModel.createAsc();
        cheModel.createAsc();
        // add returns the pool builder, so CHEs can be chained, and che(0) and che(1) are the two
        // ASCs just created.
        cheModel.createPool("ASCPOOL").add(cheModel.che(0)).add(cheModel.che(1));
        harness().writeModel(cheModel);
        session().openAndRun(() -> {
            // lastPool is the most recently created pool, here the only one.
            int cheCount = countChesForPool(cheModel.lastPool().getPoolGkey());
            assertEquals("unexpected number of ches in pool", 2L, cheCount);
        });
    }

    @Test
    public void testCreateChePoolOnCheBuilder() {
        String poolName = "POOL";
        CheModel cheModel = new CheModel();
        // withPool(name) makes a pool the first time a name is seen and reuses it after that, so
        // two calls with one name leave one pool.
        cheModel.createAsc().withPool(poolName);
        cheModel.createAsc().withPool(poolName);
        // Reads the model's pool collection directly, before writing, to show that the second
        // withPool did not add a pool.
        assertEquals(1L, cheModel._pools.size());
        harness().writeModel(cheModel);
        session().openAndRun(() -> {
            int cheCount = countChesForPool(cheModel.lastPool().getPoolGkey());
            assertEquals("unexpected number of ches in pool", 2L, cheCount);
        });
    }


    @Test
    public void testCreateChePoolDuplicateName() {
        CheModel cheModel = new CheModel();
        // The first pool with this name succeeds; only the repeat below must throw.
        cheModel.createPool("ASCPOOL");

        _exception.expect(IllegalArgumentException.class);
        _exception.expectMessage("ChePool names must be unique");

        cheModel.createPool("ASCPOOL");
    }

    @Test
    public void testInvalidChePool() {
        CheModel otherModel = new CheModel();
        // A pool builder from a different model is rejected, even though it is a valid pool there.
        ChePoolBuilder invalidPool = otherModel.createPool("INVALID");

        CheModel model = new CheModel();

        _exception.expect(IllegalArgumentException.class);
        _exception.expectMessage("unrecognized pool");

        model.createAsc().withPool(invalidPool);
    }

    /**
     * Counts the Che rows whose pool field equals the given pool gkey.
     */
    private int countChesForPool(Long inPoolGkey) {
        DomainQuery dq = QueryUtils.createDomainQuery("Che");
        dq.addDqPredicate(PredicateFactory.eq(ArgoField.CHE_POOL, inPoolGkey));
        return getHibernateApi().findCountByDomainQuery(dq);
    }

    @Test
    public void testCreateCheZoneCoveringBlockAssertsYardCrane() {
        // Only the message is checked, not the exception type. The three tests in this group show
        // that an AGV rejects a block, a range and every block alike.
        _exception.expectMessage("che range is not allowed");

        CheModel model = new CheModel(YardModelFactory.smallTranstainerBlock());
        // Fails when the zone is requested, before anything is written.
        model.createAgv().coveringBlock("A");
    }

    @Test
    public void testCreateCheZoneCoveringRangeAssertsYardCrane() {
        _exception.expectMessage("che range is not allowed");

        CheModel model = new CheModel(YardModelFactory.smallTranstainerBlock());
        model.createAgv().coveringRange(model.yard().rows("A", 1, 2));
    }

    @Test
    public void testCreateCheZoneCoveringAllAssertsYardCrane() {
        _exception.expectMessage("che range is not allowed");

        CheModel model = new CheModel(YardModelFactory.smallTranstainerBlock());
        model.createAgv().coveringEveryBlock();
    }

    @Test
    public void testCreateCheZoneWithoutYard() {
        // The no-argument constructor gives a model with no yard, so any zone request fails even
        // for an ASC.
        _exception.expectMessage("no yard is available on this model");

        CheModel model = new CheModel();
        model.createAsc().coveringEveryBlock();
    }

    @Test
    public void testCreateCheZoneCoveringRangeChecksValidRange() {
        _exception.expect(IllegalArgumentException.class);
        _exception.expectMessage("this range is not in the yard");

        // The range comes from another yard's block BB, so the model's own yard does not contain
        // it.
        YardModel otherYard = YardModelFactory.oneTranstainerBlock();
        IBlockRange invalidRange = otherYard.rows("BB", 2, 5);

        CheModel model = new CheModel(YardModelFactory.smallTranstainerBlock());
        model.createAsc().coveringRange(invalidRange);
    }

    @Test
    public void testIncludeSameModelTwice() {
        YardModel yardModel = YardModelFactory.oneTranstainerBlock();
        CheModel cheModel = new CheModel(yardModel);

        //including yardModel twice will not cause an exception
        harness().writeModels(yardModel, cheModel);
    }

    @Test
    public void testWriteTwiceThrowsException() {
        CheModel cheModel = new CheModel();
        cheModel.createAsc();

        // The first write succeeds; a model can be written only once.
        harness().writeModel(cheModel);

        _exception.expect(IllegalArgumentException.class);
        _exception.expectMessage("model has already been written");

        // The same model instance is written a second time, which must raise
        // IllegalArgumentException.
        harness().writeModel(cheModel);
    }

    @Test
    public void testWriteModelsSeparately() {
        YardModel yardModel = YardModelFactory.oneTranstainerBlock();
        CheModel cheModel = new CheModel(yardModel);

        //including yardModel twice will not cause an exception
        harness().writeModels(yardModel);
        // Writes the yard model first and the CHE model, which refers to that yard, in a second
        // call, with no exception expected.
        harness().writeModels(cheModel);
    }

    @Test
    public void testModifyCheBuilderAfterWrite() {
        CheModel model = new CheModel();
        CheBuilder che = model.createAsc();

        //giving the builder a gkey marks the che as already written
        che.withProperty(CheBuilder.CHE_GKEY, (Long) 1L);

        _exception.expect(IllegalStateException.class);
        _exception.expectMessage("Che has already been written to DB, no further modifications allowed");

        // Once the gkey is set, any further withProperty call throws IllegalStateException. A
        // job-step change is used here.
        che.withProperty(CheBuilder.CHE_JOB_STEP_STATE, CheJobStepStateEnum.ATROWTOCOLLECTCNTR);
    }
}
