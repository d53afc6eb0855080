/*
 * Tests the yard cache provider bean against data written by the yard and inventory fixtures: each
 * test writes a small transtainer block with one 20' container and then checks the provider or the
 * decking data accessor inside sessions the harness opens. Live caching settings are persisted by
 * the tests themselves and cleared after each one, together with every yard's caches, so each test
 * starts with caching off and nothing built. buildDeckingCaches turns caching on, installs
 * DeckingCachingConfiguration as the site's library extension, rebuilds the yard's caches and
 * hands back the accessor then in use. Vessel visits are stored with fixed offsets from their ETA,
 * so the expected times are plain sums.
 */
package com.talbero.yard.portal.cache;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.framework.FrameworkConfig;
import com.talbero.extension.business.Extension;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.ExtensionLanguageEnum;
import com.talbero.framework.configuration.Config;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.server.YardPlatform;
import com.talbero.framework.portal.Tuple;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.yard.YardConfig;
import com.talbero.yard.business.stow2.YardStowValidatorMixin;
import com.talbero.yard.portal.ILivePositionableCache;
import com.talbero.yard.business.IYardDeckingDataAccessorProvider;
import com.talbero.yard.data.access.IYardDeckingDataAccessor;
import com.talbero.yard.data.access.YardCacheDeckingDataAccessor;
import com.talbero.yard.testharness.YardFixture;
import com.talbero.yard.testharness.YardModel;
import com.talbero.yard.testharness.YardModelFactory;
import com.talbero.yard.testharness.inventory.InventoryFixture;
import com.talbero.yard.testharness.inventory.InventoryModel;
import com.talbero.yard.testharness.inventory.UfvBuilder;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/** The yard's caches and yard store, built from the store by the yardCacheProvider bean. */
public class YardCacheJobsTest extends BaseN4Test implements YardStowValidatorMixin {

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
     * Looked up on every call rather than kept in a field, so each call sees the bean the context
     * currently holds.
     */
    private static IYardCacheProvider provider() {
        return (IYardCacheProvider) PortalApplicationContext.getBean(IYardCacheProvider.BEAN_ID);
    }

    /**
     * A null inOn clears the persisted setting so its default applies again; true or false is
     * persisted for the thread's user context.
     */
    private static void setting(Config inConfig, Boolean inOn) {
        ConfigProvider configProvider = (ConfigProvider) Roastery.getBean("configProvider");
        if (inOn == null) {
            configProvider.clearConfigSetting(ContextHelper.getThreadUserContext(), inConfig);
        } else {
            configProvider.persistConfigSetting(ContextHelper.getThreadUserContext(), inConfig, inOn, 1, null);
        }
    }

    /**
     * Runs after every test in its own session: clears each setting a test can turn on and drops
     * all yards' caches, which noCacheWhenCachingIsOffOrTheEntityIsNotConfigured needs, since it
     * expects caching off at its start.
     */
    @After
    public void settingsOff() {
        session().openAndRun(() -> {
            setting(FrameworkConfig.ENABLE_LIVE_DATA_CACHING, null);
            setting(FrameworkConfig.USE_LDC_FOR_BUSINESS_COMPONENTS, null);
            setting(YardConfig.RUN_AUDIT_TASK_FOR_DYNAMIC_YARD_VIEWS, null);
            provider().clearCachesForAllYards();
        });
    }

    /**
     * useUniqueBinCodeForThisTest keeps the block's bin code apart from other tests'; the builder
     * is returned so a caller can read the unit's gkeys after the write.
     */
    private UfvBuilder writeUnitInBlockA() {
        YardModel yard = YardModelFactory.smallTranstainerBlock().useUniqueBinCodeForThisTest();
        InventoryModel inv = new InventoryModel(yard);
        UfvBuilder unit = inv.createContainer().withLength20().withCurrentPosition(yard.coordinate("A", 2, 1, 1));
        harness().writeModels(inv);
        return unit;
    }

    /** The provider hands out the yard store, built from the yard's bin model in the store. */
    @Test
    public void yardStoreHoldsTheYardsBlocks() {
        writeUnitInBlockA();
        session().openAndRun(() -> {
            Long yardGkey = ContextHelper.getThreadYard().getYrdGkey();
            // The same instance on the second call shows the store is built once per yard and then
            // handed out again.
            Assert.assertNotNull(provider().getYardStore(yardGkey).findYardStoreBin("A"));
            Assert.assertSame(provider().getYardStore(yardGkey), provider().getYardStore(yardGkey));
        });
    }

    /** Caching off gives no cache; an entity the configuration does not name gives none either. */
    @Test
    public void noCacheWhenCachingIsOffOrTheEntityIsNotConfigured() {
        writeUnitInBlockA();
        session().openAndRun(() -> {
            Long yardGkey = ContextHelper.getThreadYard().getYrdGkey();
            // With the setting still off, no live positionable cache is answered even when a build
            // is asked for.
            Assert.assertFalse(provider().getLivePositionableCache(yardGkey, true).isPresent());
            setting(FrameworkConfig.ENABLE_LIVE_DATA_CACHING, true);
            // Caching is now on, yet the test expects no CHE cache for this yard.
            Assert.assertFalse(provider().getCheCache(yardGkey, true).isPresent());
            Assert.assertFalse(provider().getEntityCache("NoSuchEntity", yardGkey, true).isPresent());
            // Nothing has been built in this test yet, so asking with false still gives no cache;
            // the later test reads with false only after buildDeckingCaches has run.
            Assert.assertFalse(provider().getLivePositionableCache(yardGkey, false).isPresent());
        });
    }

    /** Live caching on, the site naming the allocation and vessel visit caches, the yard's caches built: the decking accessor then in use. */
    private IYardDeckingDataAccessor buildDeckingCaches(Long inYardGkey) {
        // Both settings must be on before the build below, or the provider builds nothing.
        setting(FrameworkConfig.ENABLE_LIVE_DATA_CACHING, true);
        setting(FrameworkConfig.USE_LDC_FOR_BUSINESS_COMPONENTS, true);
        // The library's Groovy source is only a package and class declaration naming the test's
        // DeckingCachingConfiguration, registered under YardLivePositionableCacheConfiguration.
        Extension.createOrUpdate("YardLivePositionableCacheConfiguration", ExtensionLanguageEnum.GROOVY, "LIBRARY",
                "package com.talbero.yard.portal.cache\nclass DeckingCachingConfiguration".getBytes(StandardCharsets.UTF_8), null);
        // Clearing first drops any caches built under the earlier configuration, so the build
        // below uses the new one.
        provider().clearCachesForAllYards();
        // True asks the provider to build every cache of the yard now.
        provider().getAllCachesForTheYard(inYardGkey, true);
        // Asked only after the build; the assertion checks that the provider then switched to the
        // cache-backed accessor.
        IYardDeckingDataAccessor cached = accessors().getYardDeckingDataAccessor();
        Assert.assertTrue(cached instanceof YardCacheDeckingDataAccessor);
        return cached;
    }

    /**
     * Looked up per call, so the accessor it gives reflects the caching state at that moment.
     */
    private static IYardDeckingDataAccessorProvider accessors() {
        return (IYardDeckingDataAccessorProvider) Roastery.getBean("yardDeckingDataAccessorProvider");
    }

    /** A vessel visit stored with its ETA, start of work a thousand seconds later and ETD two thousand seconds later. */
    private static VisitDetails storeVesselVisit(String inId, long inEta) {
        VisitDetails cvd = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), inId).getCvCvd();
        // Dates are milliseconds: an inEta of 1000000 gives ETA 1000000, start of work 2000000 and
        // ETD 3000000.
        cvd.setCvdETA(new Date(inEta));
        cvd.setCvdETD(new Date(inEta + 2000000L));
        cvd.setCarrierStartWorkTime(new Date(inEta + 1000000L));
        HibernateApi.getInstance().save(cvd);
        return cvd;
    }

    /**
     * The order is ETA, ETD, start of work, unlike the order storeVesselVisit sets them; an ETA of
     * 4000000 thus reads as 4000000, 6000000, 5000000.
     */
    private static List<Date> times(IYardDeckingDataAccessor inAccessor, Long inCvdGkey) {
        return Arrays.asList(inAccessor.getCarrierVisitETA(inCvdGkey), inAccessor.getCarrierVisitETD(inCvdGkey),
                inAccessor.getCarrierVisitStartWorkTime(inCvdGkey));
    }

    /**
     * With live caching on and the site naming the allocation and vessel visit caches, intra-block decking reads through
     * them, and answers a stored vessel visit's times as it does from the database.
     */
    @Test
    public void deckingReadsTheCachesWhenAllAreBuilt() {
        writeUnitInBlockA();
        session().openAndRun(() -> {
            Long key = (Long) storeVesselVisit("VV442", 1000000L).getPrimaryKey();
            // Read before any cache is built, so these are the database's answers used as the
            // reference.
            List<Date> dbTimes = times(accessors().getYardDeckingDataAccessor(), key);
            Assert.assertEquals(new Date(1000000L), dbTimes.get(0));
            // The visit is stored in the same session before the build, so the cache-backed
            // accessor must answer the same three dates.
            Assert.assertEquals(dbTimes, times(buildDeckingCaches(ContextHelper.getThreadYard().getYrdGkey()), key));
        });
    }

    /** A vessel visit stored after the caches are built enters the vessel visit cache. */
    @Test
    public void vesselVisitStoredAfterTheBuildIsCached() {
        writeUnitInBlockA();
        // The accessor is kept past the session that built the caches and reused in later ones.
        IYardDeckingDataAccessor cached = session().openAndGet(() -> buildDeckingCaches(ContextHelper.getThreadYard().getYrdGkey()));
        // Stored in a separate session after the build, so only an update of the built cache can
        // make it visible.
        Long key = session().openAndGet(() -> (Long) storeVesselVisit("VV471", 4000000L).getPrimaryKey());
        // ETA 4000000 plus 2000000 for ETD and 1000000 for start of work, in the order times
        // returns them.
        session().openAndRun(() -> Assert.assertEquals(Arrays.asList(new Date(4000000L), new Date(6000000L), new Date(5000000L)),
                times(cached, key)));
    }

    /**
     * A unit's outbound visit changed by its setter alone, in a later unit of work, reaches the live cache for the unit and for
     * its work instruction, and decking reads the new visit's times.
     */
    @Test
    public void outboundVisitChangedWithoutSaveReachesTheCache() {
        YardModel yard = YardModelFactory.smallTranstainerBlock().useUniqueBinCodeForThisTest();
        InventoryModel inv = new InventoryModel(yard);
        UfvBuilder stored = inv.createContainer().withLength20().withCurrentPosition(yard.coordinate("A", 2, 1, 1));
        // A second container, later given a planned work instruction, so both the unit entry and
        // the work instruction entry of the cache are checked.
        UfvBuilder planned = inv.createContainer().withLength20().withCurrentPosition(yard.coordinate("A", 3, 1, 1));
        harness().writeModels(inv);
        // Made through the mixin before any cache exists, so the build includes this work
        // instruction.
        Long wiGkey = createWiForUfv(planned, yard.coordinate("A", 4, 1, 1), WiMoveStageEnum.PLANNED);
        Long yardGkey = session().openAndGet(() -> ContextHelper.getThreadYard().getYrdGkey());
        // Both units point at the first visit before the build; the second visit, ETA 8000000, is
        // stored now so only its key has to change later.
        Long nextCvdGkey = session().openAndGet(() -> {
            CarrierVisit first = storeVesselVisit("VV472A", 1000000L).getCvdCv();
            for (UfvBuilder unit : Arrays.asList(stored, planned)) {
                UnitFacilityVisit ufv = getEntity(UnitFacilityVisit.class, unit.getUfvGkey());
                ufv.setUfvIntendedObCv(first);
                HibernateApi.getInstance().save(ufv);
            }
            return (Long) storeVesselVisit("VV472B", 8000000L).getPrimaryKey();
        });
        // Built after both units and both visits are stored, so the cache starts with the first
        // visit on both units.
        IYardDeckingDataAccessor cached = session().openAndGet(() -> buildDeckingCaches(yardGkey));
        // The units are changed by their setter only, with no save, inside a PersistenceTemplate
        // unit of work; throwIfError rethrows any failure so the test does not go on with
        // unchanged data.
        session().openAndRun(() -> new PersistenceTemplate(ContextHelper.getThreadUserContext()).invokeRunnable(() -> {
            CarrierVisit next = getEntity(VisitDetails.class, nextCvdGkey).getCvdCv();
            getEntity(UnitFacilityVisit.class, stored.getUfvGkey()).setUfvIntendedObCv(next);
            getEntity(UnitFacilityVisit.class, planned.getUfvGkey()).setUfvIntendedObCv(next);
        }).throwIfError());
        session().openAndRun(() -> {
            // get() without a check: the cache must exist, having been built earlier in the test.
            ILivePositionableCache cache = provider().getLivePositionableCache(yardGkey, false).get();
            for (UfvBuilder unit : Arrays.asList(stored, planned)) {
                // Read from the unit's cached positionable, then used to fetch the visit's ETA
                // through the same accessor, so a stale key would give the first visit's 1000000.
                Long cvdGkey = (Long) cached.getUfvPositionable(unit.getUfvGkey()).getValueObject().getFieldValue(UnitField.UFV_INTENDED_OB_CVD);
                Assert.assertEquals(nextCvdGkey, cvdGkey);
                Assert.assertEquals(new Date(8000000L), cached.getCarrierVisitETA(cvdGkey));
            }
            // The work instruction entry is keyed by its position type and gkey, and carries the
            // unit's intended outbound visit in its own field.
            Assert.assertEquals(nextCvdGkey, cache.get(Tuple.create(IPositionable.PositionType.WORK_INSTRUCTION, wiGkey)).get().getValueObject()
                    .getFieldValue(BaseLivePositionableCacheConfiguration.WI_UYV_UFV_INTENDED_OB_CVD));
        });
    }
}
