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
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.server.YardPlatform;
import com.talbero.yard.YardConfig;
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

/** C1, C9: the yard's caches and yard store, built from the store by the yardCacheProvider bean. */
public class YardCacheJobsTest extends BaseN4Test {

    @BeforeClass
    public static void startPlatform() {
        YardPlatform.start();
    }

    @Override
    protected Collection<TestFixture> getFixtures() {
        return Arrays.asList(YardFixture.INSTANCE, InventoryFixture.INSTANCE);
    }

    private static IYardCacheProvider provider() {
        return (IYardCacheProvider) PortalApplicationContext.getBean(IYardCacheProvider.BEAN_ID);
    }

    private static void setting(Config inConfig, Boolean inOn) {
        ConfigProvider configProvider = (ConfigProvider) Roastery.getBean("configProvider");
        if (inOn == null) {
            configProvider.clearConfigSetting(ContextHelper.getThreadUserContext(), inConfig);
        } else {
            configProvider.persistConfigSetting(ContextHelper.getThreadUserContext(), inConfig, inOn, 1, null);
        }
    }

    @After
    public void settingsOff() {
        session().openAndRun(() -> {
            setting(FrameworkConfig.ENABLE_LIVE_DATA_CACHING, null);
            setting(FrameworkConfig.USE_LDC_FOR_BUSINESS_COMPONENTS, null);
            setting(YardConfig.RUN_AUDIT_TASK_FOR_DYNAMIC_YARD_VIEWS, null);
            provider().clearCachesForAllYards();
        });
    }

    private UfvBuilder writeUnitInBlockA() {
        YardModel yard = YardModelFactory.smallTranstainerBlock().useUniqueBinCodeForThisTest();
        InventoryModel inv = new InventoryModel(yard);
        UfvBuilder unit = inv.createContainer().withLength20().withCurrentPosition(yard.coordinate("A", 2, 1, 1));
        harness().writeModels(inv);
        return unit;
    }

    /** C1, C9: the provider hands out the yard store, built from the yard's bin model in the store. */
    @Test
    public void yardStoreHoldsTheYardsBlocks() {
        writeUnitInBlockA();
        session().openAndRun(() -> {
            Long yardGkey = ContextHelper.getThreadYard().getYrdGkey();
            Assert.assertNotNull(provider().getYardStore(yardGkey).findYardStoreBin("A"));
            Assert.assertSame(provider().getYardStore(yardGkey), provider().getYardStore(yardGkey));
        });
    }

    /** C1 rules: caching off gives no cache; an entity the configuration does not name gives none either. */
    @Test
    public void noCacheWhenCachingIsOffOrTheEntityIsNotConfigured() {
        writeUnitInBlockA();
        session().openAndRun(() -> {
            Long yardGkey = ContextHelper.getThreadYard().getYrdGkey();
            Assert.assertFalse(provider().getLivePositionableCache(yardGkey, true).isPresent());
            setting(FrameworkConfig.ENABLE_LIVE_DATA_CACHING, true);
            Assert.assertFalse(provider().getCheCache(yardGkey, true).isPresent());
            Assert.assertFalse(provider().getEntityCache("NoSuchEntity", yardGkey, true).isPresent());
            Assert.assertFalse(provider().getLivePositionableCache(yardGkey, false).isPresent());
        });
    }

    /**
     * 40.3, 44.2: with live caching on and the site naming the allocation and vessel visit caches, intra-block decking reads through
     * them, and answers a stored vessel visit's times as it does from the database.
     */
    @Test
    public void deckingReadsTheCachesWhenAllAreBuilt() {
        writeUnitInBlockA();
        session().openAndRun(() -> {
            Long yardGkey = ContextHelper.getThreadYard().getYrdGkey();
            VisitDetails cvd = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), "VV442").getCvCvd();
            cvd.setCvdETA(new Date(1000000L));
            cvd.setCvdETD(new Date(3000000L));
            cvd.setCarrierStartWorkTime(new Date(2000000L));
            HibernateApi.getInstance().save(cvd);
            IYardDeckingDataAccessorProvider accessors = (IYardDeckingDataAccessorProvider) Roastery.getBean("yardDeckingDataAccessorProvider");
            IYardDeckingDataAccessor db = accessors.getYardDeckingDataAccessor();
            Long key = (Long) cvd.getPrimaryKey();
            List<Date> dbTimes = Arrays.asList(db.getCarrierVisitETA(key), db.getCarrierVisitETD(key), db.getCarrierVisitStartWorkTime(key));
            Assert.assertEquals(new Date(1000000L), dbTimes.get(0));
            setting(FrameworkConfig.ENABLE_LIVE_DATA_CACHING, true);
            setting(FrameworkConfig.USE_LDC_FOR_BUSINESS_COMPONENTS, true);
            Extension.createOrUpdate("YardLivePositionableCacheConfiguration", ExtensionLanguageEnum.GROOVY, "LIBRARY",
                    "package com.talbero.yard.portal.cache\nclass DeckingCachingConfiguration".getBytes(StandardCharsets.UTF_8), null);
            provider().clearCachesForAllYards();
            provider().getAllCachesForTheYard(yardGkey, true);
            IYardDeckingDataAccessor cached = accessors.getYardDeckingDataAccessor();
            Assert.assertTrue(cached instanceof YardCacheDeckingDataAccessor);
            Assert.assertEquals(dbTimes, Arrays.asList(cached.getCarrierVisitETA(key), cached.getCarrierVisitETD(key),
                    cached.getCarrierVisitStartWorkTime(key)));
        });
    }
}
