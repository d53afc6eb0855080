/*
 * Tests bean cacheBasedWorkFinder, which answers work queries from the live data caches. The test
 * writes a container in a small transtainer block, turns live caching on through the mixin, then
 * in one session installs PowCachingConfiguration as the site's library extension and stores a
 * point of work, a shift it owns, a work queue tied to both and a work instruction with move
 * number 7.0 on that queue. A current work queue lookup made before the rebuild gives null and an
 * error; after rebuildLiveDataCache, a move-number query finds exactly that work instruction and
 * the point of work's current queue resolves to the stored queue.
 */
package com.talbero.yard.portal.moves;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.xps.model.PointOfWork;
import com.talbero.argo.business.xps.model.WorkShift;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.extension.business.Extension;
import com.talbero.framework.business.atoms.ExtensionLanguageEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.server.YardPlatform;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.yard.testharness.LiveDataCacheMixin;
import com.talbero.yard.testharness.YardFixture;
import com.talbero.yard.testharness.YardModel;
import com.talbero.yard.testharness.YardModelFactory;
import com.talbero.yard.testharness.inventory.InventoryFixture;
import com.talbero.yard.testharness.inventory.InventoryModel;
import com.talbero.yard.testharness.inventory.UfvBuilder;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/** Bean cacheBasedWorkFinder answers work queries from the yard's caches. */
public class CacheBasedWorkFinderTest extends BaseN4Test implements LiveDataCacheMixin {

    /**
     * Started once for the class, before any fixture or session is used.
     */
    @BeforeClass
    public static void startPlatform() {
        YardPlatform.start();
    }

    /**
     * The fixtures the base test prepares for the harness that writeModels and session() rely on.
     */
    @Override
    protected Collection<TestFixture> getFixtures() {
        return Arrays.asList(YardFixture.INSTANCE, InventoryFixture.INSTANCE);
    }

    /**
     * Work instructions are found in the live positionable cache and a point of work's current queue in the point of
     * work cache; before that cache is built, the lookup answers an error.
     */
    @Test
    public void workComesFromTheCaches() {
        YardModel yard = YardModelFactory.smallTranstainerBlock().useUniqueBinCodeForThisTest();
        InventoryModel inv = new InventoryModel(yard);
        // The unit whose yard visit the work instruction is made for.
        UfvBuilder unit = inv.createContainer().withLength20().withCurrentPosition(yard.coordinate("A", 2, 1, 1));
        harness().writeModels(inv);
        // Turned on before the session so the later rebuild runs with caching enabled.
        setLiveDataCacheEnabled(true);
        session().openAndRun(() -> {
            // The Groovy source only names the test's PowCachingConfiguration; it has to be
            // installed before the rebuild so that work queues, shifts and points of work are
            // cached.
            Extension.createOrUpdate("YardLivePositionableCacheConfiguration", ExtensionLanguageEnum.GROOVY, "LIBRARY",
                    "package com.talbero.yard.portal.moves\nclass PowCachingConfiguration".getBytes(StandardCharsets.UTF_8), null);
            Yard thisYard = ContextHelper.getThreadYard();
            // The point of work the shift and queue hang from; its gkey is what
            // findCurrentWorkQueue is asked for.
            PointOfWork pow = new PointOfWork();
            pow.setPointofworkName("QC1");
            pow.setPointofworkYard(thisYard);
            pow.setPointofworkCheId(11L);
            HibernateApi.getInstance().save(pow);
            WorkShift shift = new WorkShift();
            shift.setWorkshiftYard(thisYard);
            shift.setWorkshiftOwnerPow(pow);
            HibernateApi.getInstance().save(shift);
            // Blue, order 1.0, first shift and point of work are all set, each being among the
            // work queue fields PowCachingConfiguration keeps.
            WorkQueue wq = WorkQueue.findOrCreateWorkQueue(thisYard.getYrdGkey(), "QC1-1");
            wq.setWqIsBlue(true);
            wq.setWqOrder(1.0);
            wq.updateWqFirstRelatedShift(shift);
            wq.updateWqPow(pow);
            UnitFacilityVisit ufv = HibernateApi.getInstance().load(UnitFacilityVisit.class, unit.getUfvGkey());
            // Move number 7.0 is the value the domain query filters on.
            WorkInstruction wi = WorkInstruction.findOrCreateWorkInstruction(ufv.getUyvForYard(thisYard), 7.0, wq, 1);
            ICacheBasedWorkFinder finder = (ICacheBasedWorkFinder) PortalApplicationContext.getBean("cacheBasedWorkFinder");
            MessageCollector mc = MessageCollectorFactory.createMessageCollector();
            // Asked before any rebuild, so the point of work cache is not there yet and the finder
            // reports an error in the collector.
            Assert.assertNull(finder.findCurrentWorkQueue(ContextHelper.getThreadUserContext(), mc, pow.getPointofworkGkey()));
            Assert.assertTrue(mc.hasError());

            rebuildLiveDataCache();
            // A fresh collector, so the error recorded above does not fail the later check.
            mc = MessageCollectorFactory.createMessageCollector();
            // The domain query on move number 7.0 is answered from the live positionable cache.
            List<ValueHolder> found = finder.findValuesByDomainQuery(ContextHelper.getThreadUserContext(), mc,
                    QueryUtils.createDomainQuery("WorkInstruction").addDqPredicate(PredicateFactory.eq(MovesField.WI_MOVE_NUMBER, 7.0)));
            Assert.assertEquals(1, found.size());
            Assert.assertEquals(wi.getWiGkey(), found.get(0).getEntityPrimaryKey());
            ValueHolder current = finder.findCurrentWorkQueue(ContextHelper.getThreadUserContext(), mc, pow.getPointofworkGkey());
            // The collector shared by both calls is printed on failure, showing any error from the
            // query or the lookup.
            Assert.assertFalse(mc.toString(), mc.hasError());
            Assert.assertEquals(wq.getWqGkey(), current.getEntityPrimaryKey());
        });
    }
}
