/*
 * Checks the yard module's start-up hooks and registered helpers, each through its visible result.
 * These cover the lifecycle service queuing inventory map jobs, graph preloading, the scoping
 * rules, the swap history purge query and its job, the bin coordinate synthesizer, and the
 * declared resolvers, enums, privileges and field ids. Before each test the platform starts and a
 * freshly named bin model is set on the thread yard, and most tests build their own blocks in that
 * model. The two Quartz tests add a global job listener to the shared scheduler and wait on it,
 * since jobs run on scheduler threads apart from the test.
 */
package com.talbero.yard.business;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.ArgoConfig;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.snx.IPropertyResolver;
import com.talbero.framework.util.BizViolation;
import com.talbero.security.authorization.PrivilegeFactory;
import com.talbero.yard.YardField;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.business.atoms.YardProblemTypeEnum;
import com.talbero.yard.security.YardPrivs;
import com.vividsolutions.jts.geom.Geometry;
import com.talbero.argo.business.atoms.XpsImportStateEnum;
import com.talbero.argo.business.model.N4EntityScoper;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.business.atoms.ServerModeEnum;
import com.talbero.framework.business.model.PurgeQuery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.context.server.DefaultServerConfig;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.purge.PurgeLifecycleService;
import com.talbero.framework.quartz.QuartzHelper;
import com.talbero.framework.server.YardPlatform;
import com.talbero.framework.util.ValueObject;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.api.IGraphPathMatrixManager;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.business.api.IYardManager;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.SwapHistory;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardSection;
import com.talbero.yard.business.model.YardStack;
import com.talbero.yard.portal.service.GraphPathMatrixLifecycleService;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.GeometryFactory;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.quartz.listeners.JobListenerSupport;
import org.springframework.beans.factory.support.StaticListableBeanFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The start-up hooks and registered helpers of the yard module, each checked through its result.
 */
public class YardHooksJobsTest {

    /**
     * The application context returned by the platform start, used to fetch the lifecycle services
     * by bean name.
     */
    private ClassPathXmlApplicationContext _context;
    private Yard _yard;
    private YardBinModel _model;

    @Before
    public void setUp() {
        _context = YardPlatform.start();
        _yard = ContextHelper.getThreadYard();
        _model = YardBinModel.findOrCreateYardBinModel("HK" + System.nanoTime(), _yard);
        _yard.setYrdBinModel(_model);
    }

    @Test
    public void testLifecycleFiresInventoryJobPerActiveYard() throws Exception {
        // Taking the nanosecond value modulo 100000 keeps the code to at most six characters, for
        // example "R12345". Marking the yard obsolete excludes it from the lifecycle pass.
        Yard retired = Yard.findOrCreateYard("R" + System.nanoTime() % 100000, "retired", _yard.getYrdFacility());
        retired.setYrdLifeCycleState(LifeCycleStateEnum.OBSOLETE);
        // A concurrent set is used because the listener adds to it from Quartz worker threads
        // while the test thread reads it.
        Set<String> ran = ConcurrentHashMap.newKeySet();
        QuartzHelper.getScheduler().addGlobalJobListener(new JobListenerSupport() {
            public String getName() {
                return "yardInventoryMapInitListener";
            }

            public void jobWasExecuted(JobExecutionContext inContext, JobExecutionException inException) {
                // Each executed job is recorded by name, with " failed" appended when it ended in
                // an exception, so one assertion can demand a success.
                ran.add(inContext.getJobDetail().getName() + (inException == null ? "" : " failed"));
            }
        });
        ((YardLifecycleService) _context.getBean("yardLifecycleService")).initialize(new DefaultServerConfig(ServerModeEnum.STANDALONE_FACELESS));
        // Job names begin with "yardInventoryMapInit.", then the yard key, then a dot. The
        // trailing dot keeps yard 12 from matching yard 123.
        String prefix = "yardInventoryMapInit." + _yard.getYrdGkey() + ".";
        // Polls up to 100 times at 100 ms, about ten seconds at most, and stops as soon as a job
        // for this yard has run.
        for (int i = 0; i < 100 && ran.stream().noneMatch(n -> n.startsWith(prefix)); i++) {
            Thread.sleep(100);
        }
        Assert.assertTrue(ran.toString(), ran.stream().anyMatch(n -> n.startsWith(prefix) && !n.endsWith("failed")));
        // The obsolete yard must have no job at all, whether it succeeded or failed.
        Assert.assertTrue(ran.toString(), ran.stream().noneMatch(n -> n.startsWith("yardInventoryMapInit." + retired.getYrdGkey() + ".")));
    }

    @Test
    public void testGraphPathMatrixNotPreloadedWithoutLicence() {
        // The import state is set to ready, so it is not what keeps the graph out of the cache
        // after initialize runs.
        _yard.setYrdXpsImportState(XpsImportStateEnum.READY);
        GraphPathMatrixLifecycleService service = (GraphPathMatrixLifecycleService) _context.getBean("graphPathMatrixLifecycleService");
        service.initialize(new DefaultServerConfig(ServerModeEnum.STANDALONE_FACELESS));
        IGraphPathMatrixManager manager = (IGraphPathMatrixManager) Roastery.getBean("graphPathMatrixManager");
        Assert.assertFalse(manager.graphInCache(_model, "PRIMARY"));
    }

    @Test
    public void testScopingPathsLeadFromEachLevelToTheFacility() {
        Map<Class<?>, MetafieldId> facilityPaths = new HashMap<>();
        StaticListableBeanFactory factory = new StaticListableBeanFactory();
        // A stub scoper records only the facility path each class registers, so the paths can be
        // followed on real entities below.
        factory.addBean("entityScoper", new N4EntityScoper() {
            public void registerCriteria(Class<?> inClass, MetafieldId inFcy, MetafieldId inCpx, MetafieldId inOpr) {
                facilityPaths.put(inClass, inFcy);
            }
        });
        // Running the rules against the stub factory fills facilityPaths. The lookups below fail
        // with a null path if a class was never registered.
        new YardScopingRules().postInitialize(factory);

        IYardManager manager = (IYardManager) Roastery.getBean("yardManager");
        StackBlock block = manager.createStackBlock(_model, YardBizFacadeTest.blockChanges("SC1"), null, null);
        YardSection section = YardSection.findOrCreateYardSection(block, 1, false);
        YardStack stack = YardStack.updateOrCreateYardStack(section, 1L);
        Object facility = _yard.getYrdFacility();
        // Each level, from model through block and section to stack, must reach the same facility
        // by its own path.
        Assert.assertEquals(facility, _model.getFieldValue(facilityPaths.get(YardBinModel.class)));
        Assert.assertEquals(facility, block.getFieldValue(facilityPaths.get(StackBlock.class)));
        Assert.assertEquals(facility, section.getFieldValue(facilityPaths.get(YardSection.class)));
        Assert.assertEquals(facility, stack.getFieldValue(facilityPaths.get(YardStack.class)));
        // Swap history is only checked for registration, because no entity of it exists here to
        // follow the path on.
        Assert.assertTrue(facilityPaths.containsKey(SwapHistory.class));
    }

    @Test
    public void testPurgeQueryFindsOnlyOldSwapHistory() {
        long now = System.currentTimeMillis();
        SwapHistory old = SwapHistory.create(SwapHistory.SwapType.BIM, _yard, "OLD1", "IMPRT", "T1", "IMPRT", null, null, null, null, null, null,
                Collections.<String, Object>emptyMap());
        // 31L days in milliseconds is 31 × 24 × 3600 × 1000 = 2,678,400,000. That exceeds int
        // range, so the long literal keeps the product from overflowing. It places OLD1 past the
        // cut-off while NEW1 keeps the current time.
        old.updateSHTimeStamp(new Date(now - 31L * 24 * 3600 * 1000));
        SwapHistory recent = SwapHistory.create(SwapHistory.SwapType.BIM, _yard, "NEW1", "IMPRT", "T1", "IMPRT", null, null, null, null, null, null,
                Collections.<String, Object>emptyMap());

        Map<String, PurgeQuery> queries = new YardPurgeManager().getPurgeQueries(ContextHelper.getThreadUserContext(), now);
        // Exactly one query is offered, under the swap history key.
        Assert.assertEquals(Collections.singleton(YardPurgeManager.YARD_PURGE_SWAP_HISTORY), queries.keySet());
        PurgeQuery query = queries.get(YardPurgeManager.YARD_PURGE_SWAP_HISTORY);
        Assert.assertEquals(Collections.singletonList(ArgoConfig.PURGE_SWAP_HISTORY), query.getConfigSettings());
        // The query is run directly as a domain query, so the cut-off is checked without running a
        // purge.
        List<?> found = HibernateApi.getInstance().findEntitiesByDomainQuery(query.getDomainQuery());
        Assert.assertTrue(found.contains(old));
        Assert.assertFalse(found.contains(recent));
    }

    @Test
    public void testPurgeJobScheduledAtStartPurgesOldSwapHistory() throws Exception {
        SwapHistory old = SwapHistory.create(SwapHistory.SwapType.BIM, _yard, "OLD2", "IMPRT", "T2", "IMPRT", null, null, null, null, null, null,
                Collections.<String, Object>emptyMap());
        old.updateSHTimeStamp(new Date(System.currentTimeMillis() - 31L * 24 * 3600 * 1000));
        SwapHistory recent = SwapHistory.create(SwapHistory.SwapType.BIM, _yard, "NEW2", "IMPRT", "T2", "IMPRT", null, null, null, null, null, null,
                Collections.<String, Object>emptyMap());
        CountDownLatch ran = new CountDownLatch(1);
        // The listener only counts down for the purge job, so other jobs on the shared scheduler
        // cannot release the latch.
        QuartzHelper.getScheduler().addGlobalJobListener(new JobListenerSupport() {
            public String getName() {
                return "purgeListener";
            }

            public void jobWasExecuted(JobExecutionContext inContext, JobExecutionException inException) {
                if (PurgeLifecycleService.PURGE_JOB.equals(inContext.getJobDetail().getName())) {
                    ran.countDown();
                }
            }
        });
        // The purge job is triggered by hand instead of waiting for its schedule. The latch then
        // waits up to ten seconds for it to finish.
        QuartzHelper.getScheduler().triggerJob(PurgeLifecycleService.PURGE_JOB, Scheduler.DEFAULT_GROUP);
        Assert.assertTrue(ran.await(10, TimeUnit.SECONDS));
        Assert.assertNull(HibernateApi.getInstance().get(SwapHistory.class, old.getPrimaryKey()));
        // The recent record must come back as the very same instance, not just an equal copy.
        Assert.assertSame(recent, HibernateApi.getInstance().get(SwapHistory.class, recent.getPrimaryKey()));
    }

    @Test
    public void testSynthesizedCoordinatesOfABinVertex() {
        IYardManager manager = (IYardManager) Roastery.getBean("yardManager");
        StackBlock block = manager.createStackBlock(_model, YardBizFacadeTest.blockChanges("SY1"), null, null);
        // JTS builds the rectangle's ring starting (0,0), (0,2000), (1000,2000). The expected
        // (1000, 2000) for sequence 3 is that third corner.
        block.updateBinPolygon(new GeometryFactory().toGeometry(new Envelope(0, 1000, 0, 2000)));
        ValueObject vertex = new ValueObject("BinCoordinateDetail");
        vertex.setFieldValue(BinField.BCD_OWNER_BIN, block);
        vertex.setFieldValue(BinField.BCD_SEQUENCE, 3);
        // The owner bin is the dependent field the synthesizer reads the polygon from.
        MetafieldIdList dependent = new MetafieldIdList(BinField.BCD_OWNER_BIN);
        YardSynthesizer synthesizer = new YardSynthesizer();

        Assert.assertEquals(1000.0, synthesizer.synthesizeFieldValue(YardBizMetafield.BCD_X_COORD, dependent, vertex));
        Assert.assertEquals(2000.0, synthesizer.synthesizeFieldValue(YardBizMetafield.BCD_Y_COORD, dependent, vertex));
        // no dependent field: the origin, not an error; a field it does not know: null
        Assert.assertEquals(0.0, synthesizer.synthesizeFieldValue(YardBizMetafield.BCD_X_COORD, new MetafieldIdList(), vertex));
        Assert.assertNull(synthesizer.synthesizeFieldValue(BinField.ABN_NAME, dependent, vertex));
    }

    @Test
    public void testDeclaredResolversProblemTypesPrivilegesAndFields() throws Exception {
        // The resolvers the provider bean registered at start turn import text into yard types and refuse the rest
        IPropertyResolver types = ArgoUtils.getPropertyResolver(YardBlockTypeEnum.class);
        // Block type text resolves to the shared enum constant itself, not a copy of it.
        Assert.assertSame(YardBlockTypeEnum.GRID, types.resolve("type", "GRID"));
        // The geometry resolver reads WKT, so "POINT (1 2)" gives y = 2.0.
        Assert.assertEquals(2.0, ((Geometry) ArgoUtils.getPropertyResolver(Geometry.class).resolve("polygon", "POINT (1 2)")).getCoordinate().y, 0.0);
        try {
            types.resolve("type", "NOPE");
            Assert.fail("unknown block type resolved");
        } catch (BizViolation expected) {
            // The rejected text is carried as the second parameter of the violation.
            Assert.assertEquals("NOPE", expected.getParms()[1]);
        }
        // Problem types and privileges are shared instances found by their keys
        Assert.assertEquals(5, YardProblemTypeEnum.getEnumList().size());
        Assert.assertSame(YardProblemTypeEnum.REHANDLE_DECKER, YardProblemTypeEnum.getEnum("REHANDLE_DECKER"));
        Assert.assertSame(YardPrivs.YARD_MODEL_EDIT, PrivilegeFactory.valueOf("YARD_MODEL_EDIT"));
        // A field id is its constant name in camel case, and names the getter an entity answers it with
        for (Class<?> c : new Class<?>[]{YardField.class, YardBizMetafield.class}) {
            for (java.lang.reflect.Field f : c.getFields()) {
                // For example, AYBLK_BLOCK_TYPE becomes ayblkBlockType. Every public constant of
                // both classes must have that string as its field id.
                String camel = com.google.common.base.CaseFormat.UPPER_UNDERSCORE.to(com.google.common.base.CaseFormat.LOWER_CAMEL, f.getName());
                Assert.assertEquals(camel, ((MetafieldId) f.get(null)).getFieldId());
            }
        }
        StackBlock block = ((IYardManager) Roastery.getBean("yardManager")).createStackBlock(_model, YardBizFacadeTest.blockChanges("VF5"), null, null);
        // The block made by blockChanges reads as GRID through the metafield, so the field id
        // leads to the block type getter.
        Assert.assertSame(YardBlockTypeEnum.GRID, block.getFieldValue(YardBizMetafield.AYBLK_BLOCK_TYPE));
    }
}
