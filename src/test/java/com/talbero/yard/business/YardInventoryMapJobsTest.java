/*
 * Both tests write the same single container into block A through the fixtures, then work inside
 * one session. The first test builds the yard's slot-inventory map, then moves the unit and a work
 * instruction around it, checking after each step which slot holds which key. The second test
 * walks the accessor helper through the settings that gate its live positionable cache, building
 * the cache through the provider partway through. Later checks in each test depend on settings
 * turned on earlier in that same test.
 */
package com.talbero.yard.business;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.framework.FrameworkConfig;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.Config;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.server.YardPlatform;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.yard.YardConfig;
import com.talbero.yard.portal.IYardInventoryMap;
import com.talbero.yard.portal.ILivePositionableCache;
import com.talbero.yard.portal.IYardInventoryMapProvider;
import com.talbero.yard.portal.cache.IYardCacheProvider;
import com.talbero.yard.testharness.YardFixture;
import com.talbero.yard.testharness.YardModel;
import com.talbero.yard.testharness.YardModelFactory;
import com.talbero.yard.testharness.inventory.InventoryFixture;
import com.talbero.yard.testharness.inventory.InventoryModel;
import com.talbero.yard.testharness.inventory.UfvBuilder;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/** The slot-inventory map of a yard fills from the store and follows committed unit visit and work instruction changes; the accessor helper. */
public class YardInventoryMapJobsTest extends BaseN4Test {

    @BeforeClass
    public static void startPlatform() {
        YardPlatform.start();
    }

    @Override
    protected Collection<TestFixture> getFixtures() {
        return Arrays.asList(YardFixture.INSTANCE, InventoryFixture.INSTANCE);
    }

    /**
     * Builds the small transtainer block with a unique bin code and a 20-foot container at A, 2,
     * 1, 1, writes them, and returns the builder so callers can read the unit's key.
     */
    private UfvBuilder writeUnitInBlockA() {
        YardModel yard = YardModelFactory.smallTranstainerBlock().useUniqueBinCodeForThisTest();
        InventoryModel inv = new InventoryModel(yard);
        UfvBuilder unit = inv.createContainer().withLength20().withCurrentPosition(yard.coordinate("A", 2, 1, 1));
        harness().writeModels(inv);
        return unit;
    }

    /**
     * Persists true for the given setting under the thread's user context, through the
     * configProvider bean.
     */
    private static void setting(Config inConfig) {
        ((ConfigProvider) Roastery.getBean("configProvider")).persistConfigSetting(ContextHelper.getThreadUserContext(), inConfig, true, 1, null);
    }

    @Test
    public void mapHoldsUnitsAndFollowsTheirMoves() {
        UfvBuilder unit = writeUnitInBlockA();
        session().openAndRun(() -> {
            setting(YardConfig.RUN_AUDIT_TASK_FOR_DYNAMIC_YARD_VIEWS);
            IYardInventoryMapProvider provider = (IYardInventoryMapProvider) PortalApplicationContext.getBean("yardInventoryMapProvider");
            Yard yrd = ContextHelper.getThreadYard();
            // The map reference is taken before initMap and is the one queried afterwards, so the
            // checks rely on initMap filling this same map.
            IYardInventoryMap map = provider.getMap(yrd.getYrdGkey());
            provider.initMap(yrd.getYrdGkey());
            UnitFacilityVisit ufv = HibernateApi.getInstance().load(UnitFacilityVisit.class, unit.getUfvGkey());
            // The slot name is read from the stored position rather than assumed, so it matches
            // whatever name the coordinate produced.
            String slot = ufv.getUfvLastKnownPosition().getPosSlot();
            Assert.assertTrue(map.isKeyInSectionSlot(slot, IPositionable.PositionType.UNIT_FACILITY_VISIT, unit.getUfvGkey()));
            ufv.correctPosition(LocPosition.createYardPosition(yrd, "A02.02.1", null, null, false), false);
            // The unit must have left its old slot, not be listed in two slots.
            Assert.assertFalse(map.isKeyInSectionSlot(slot, IPositionable.PositionType.UNIT_FACILITY_VISIT, unit.getUfvGkey()));
            Assert.assertTrue(map.isKeyInSectionSlot("A02.02.1", IPositionable.PositionType.UNIT_FACILITY_VISIT, unit.getUfvGkey()));
            // A work instruction targeting A02.03.1 is entered under its own position type and
            // key, separate from the unit's entry.
            WorkInstruction wi = WorkInstruction.createWorkInstruction(ufv.getUyvForYard(yrd), 1.0, null, 1L,
                    LocPosition.createYardPosition(yrd, "A02.03.1", null, null, false));
            Assert.assertTrue(map.isKeyInSectionSlot("A02.03.1", IPositionable.PositionType.WORK_INSTRUCTION, wi.getWiGkey()));
            // a deleted work instruction leaves its slot
            HibernateApi.getInstance().delete(wi);
            Assert.assertFalse(map.isKeyInSectionSlot("A02.03.1", IPositionable.PositionType.WORK_INSTRUCTION, wi.getWiGkey()));
            ufv.correctPosition(LocPosition.getUnknownPosition(), false);
            // This uses the overload without a slot name, because the unknown position gives no
            // slot to ask about.
            Assert.assertFalse(map.isKeyInSectionSlot(IPositionable.PositionType.UNIT_FACILITY_VISIT, unit.getUfvGkey()));
            // a position cleared to none is saved and passes the map by
            ufv.updateLastKnownPosition(null, new Date());
            Assert.assertFalse(map.isKeyInSectionSlot(IPositionable.PositionType.UNIT_FACILITY_VISIT, unit.getUfvGkey()));
        });
    }

    /** The accessor helper hands out a yard's cache only when caching is on and the cache is built; the business path also needs its own setting. */
    @Test
    public void accessorHelperHandsOutReadyCachesOnly() {
        writeUnitInBlockA();
        session().openAndRun(() -> {
            YardDataAccessorProviderHelper helper = (YardDataAccessorProviderHelper) PortalApplicationContext.getBean(YardDataAccessorProviderHelper.BEAN_ID);
            UserContext uc = helper.getThreadUserContext();
            Long yard = helper.getThreadYardKey();
            // Caching is off, so no cache is handed out.
            Assert.assertNull(helper.getLivePositionableCache(uc, yard, true));
            setting(FrameworkConfig.ENABLE_LIVE_DATA_CACHING);
            // Caching is now on, but nothing has readied the cache yet, so there is still none.
            Assert.assertNull(helper.getLivePositionableCache(uc, yard, true));
            IYardCacheProvider provider = (IYardCacheProvider) PortalApplicationContext.getBean(IYardCacheProvider.BEAN_ID);
            // Asking the provider directly, with the same true flag, readies the cache that the
            // helper then returns.
            ILivePositionableCache cache = provider.getLivePositionableCache(yard, true).get();
            Assert.assertSame(cache, helper.getLivePositionableCache(uc, yard, true));
            // The overload without the flag is the business path, which is gated by its own
            // setting.
            Assert.assertNull(helper.getLivePositionableCache(uc, yard));
            // No user context means no cache.
            Assert.assertNull(helper.getLivePositionableCache(null, yard, true));
            setting(FrameworkConfig.USE_LDC_FOR_BUSINESS_COMPONENTS);
            Assert.assertSame(cache, helper.getLivePositionableCache(uc, yard));
            // The yard store comes from the same provider.
            Assert.assertSame(provider.getYardStore(yard), helper.getYardStore(uc, yard));
        });
    }
}
