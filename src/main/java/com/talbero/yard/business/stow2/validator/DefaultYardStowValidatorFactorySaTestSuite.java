/*
 * Tests the default yard stow validator factory and how it is exposed as portal beans.
 * Direct-construction tests build the factory with createFactory inside a session, then cast each
 * validator to its concrete class to check its time frame, fail-on-first-error flag, accessor and
 * which rule classes it holds. Bean tests look the factory and validators up through the portal
 * context to check the proxy, singleton versus prototype scope, the user-context requirement,
 * inner transactions and extension caching. Most tests call harness() or write a model before
 * opening a session, so the harness is set up before any portal lookup.
 */
package com.talbero.yard.business.stow2.validator;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.argo.testharness.config.ConfigModel;
import com.talbero.argo.testharness.framework.FrameworkFixture;
import com.talbero.framework.FrameworkConfig;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.yard.YardConfig;
import com.talbero.yard.business.stow2.YardStowValidatorMixin;
import com.talbero.yard.business.stow2.hazmat.YardHazmatRule;
import com.talbero.yard.business.stow2.rules.AutomatedYardCraneDispatchRule;
import com.talbero.yard.business.stow2.rules.IYardStowRule;
import com.talbero.yard.business.stow2.rules.ReeferInNonReeferSlotRule;
import com.talbero.yard.testharness.LiveDataCacheMixin;
import com.talbero.yard.testharness.YardModel;
import com.talbero.yard.testharness.YardModelFactory;
import com.talbero.yard.testharness.inventory.InventoryModel;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import junit.framework.TestCase;

import org.apache.log4j.Level;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExpectedException;

/**
 * The live data cache mixin supplies setLiveDataCacheEnabled and rebuildLiveDataCache, which
 * testReplaceAccessor needs to switch the accessor between its two sessions.
 */
public class DefaultYardStowValidatorFactorySaTestSuite extends BaseN4Test implements LiveDataCacheMixin, YardStowValidatorMixin {

    /**
     * With none() no exception is expected by default. Only testFactoryMethodsWithoutUserContext
     * arms it, and it must do so before the call that throws.
     */
    @Rule
    public final ExpectedException _exceptionRule = ExpectedException.none();

    /**
     * Only the framework fixture is needed, because yard data is written per test through
     * harness().writeModel.
     */
    @Override
    protected Collection<TestFixture> getFixtures() {
        return Collections.singleton(FrameworkFixture.INSTANCE);
    }

    /**
     * Runs the modifier check on the factory, on each of the four validators it creates and on
     * each base rule. This covers every class a script might subclass.
     */
    @Test
    public void testAvoidPrivateAndStaticMethods() {
        session().openAndRun(() -> {
            DefaultYardStowValidatorFactory factory = createFactory();
            checkForIllegalMethods(factory);
            checkForIllegalMethods(factory.createForDecking());
            checkForIllegalMethods(factory.createForDispatcher());
            checkForIllegalMethods(factory.createForRailTz());
            checkForIllegalMethods(factory.createForScheduler());
            factory.getBaseRules().forEach(this::checkForIllegalMethods);
        });
    }

    /**
     * getDeclaredMethods returns only the methods written on the runtime class itself, so
     * inherited methods are checked when their own class is passed in. Synthetic methods are
     * skipped because they do not appear in source and cannot be overridden. Any static, private
     * or package-private method fails the test.
     */
    void checkForIllegalMethods(Object inObject) {
        for (Method m : inObject.getClass().getDeclaredMethods()) {
            if (!m.isSynthetic()) {
                // Protected access is used instead of package private to support groovy
                Assert.assertFalse("method should not be static (we may want to override in groovy): " + m, Modifier.isStatic(m.getModifiers()));
                Assert.assertTrue("method should be protected or public (we may want to override in groovy): " + m, Modifier.isPublic(m.getModifiers()) || Modifier.isProtected(m.getModifiers()));
            }
        }
    }

    /**
     * withRandom sets the flag to a random value, so runs over time cover both on and off. The
     * assertion reads the live value back rather than assuming either one.
     */
    @Test
    public void testAllowPartialOverhang45ProperlySet() {
        harness().writeModel(new ConfigModel()
                .withRandom(YardConfig.ALLOW_PARTIAL_OVERHANG_45)
        );
        session().openAndRun(() -> {
            DefaultYardStowValidatorFactory factory = createFactory();
            assertPartialOverhangMatches(factory.createForDispatcher());
            assertPartialOverhangMatches(factory.createForScheduler());
            assertPartialOverhangMatches(factory.createForRailTz());
            assertPartialOverhangMatches(factory.createForDecking());
        });

    }

    /**
     * Reads the flag from the thread's user context, so it must be called inside
     * session().openAndRun. It also requires every validator to extend AbstractYardStowValidator,
     * because the flag is read from that class's field.
     */
    void assertPartialOverhangMatches(IYardStowValidator inValidator) {
        boolean expected = YardConfig.ALLOW_PARTIAL_OVERHANG_45.isOn(ContextHelper.getThreadUserContext());
        Assert.assertTrue("unexpected class " + inValidator, inValidator instanceof AbstractYardStowValidator);
        Assert.assertEquals(expected, ((AbstractYardStowValidator)inValidator)._allowPartialOverhang45);
    }

    /**
     * Dispatcher validators work on the CURRENT time frame and stop at the first error. They must
     * hold exactly one hazmat rule and one crane dispatch rule, and no reefer-slot rule.
     */
    @Test
    public void testCreateForDispatcher() {
        session().openAndRun(() -> {
            DefaultYardStowValidatorFactory factory = createFactory();
            IDispatchYardStowValidator validator = factory.createForDispatcher();
            Assert.assertTrue("unexpected implementation", validator instanceof BatchRequestYardStowValidator);
            BatchRequestYardStowValidator v = (BatchRequestYardStowValidator)validator;
            Assert.assertEquals("unexpected timeFrame", TimeFrame.CURRENT, v.getTimeFrame());
            Assert.assertTrue("unexpected failOnFirstError", v._failOnFirstError);
            List<IYardStowRule> rules = v._rules;
            Assert.assertFalse(rules.isEmpty());
            Assert.assertEquals(1, rules.stream().filter(YardHazmatRule.class::isInstance).count());
            Assert.assertEquals(1, rules.stream().filter(AutomatedYardCraneDispatchRule.class::isInstance).count());
            Assert.assertEquals(0, rules.stream().filter(ReeferInNonReeferSlotRule.class::isInstance).count());
        });
    }

    /**
     * Scheduler validators use the IMMINENT time frame. They keep the hazmat rule, but the crane
     * dispatch rule and the reefer-slot rule must both be absent.
     */
    @Test
    public void testCreateForScheduler() {
        session().openAndRun(() -> {
            DefaultYardStowValidatorFactory factory = createFactory();
            ISchedulerYardStowValidator validator = factory.createForScheduler();
            Assert.assertTrue("unexpected implementation", validator instanceof BatchRequestYardStowValidator);
            BatchRequestYardStowValidator v = (BatchRequestYardStowValidator)validator;
            Assert.assertEquals("unexpected timeFrame", TimeFrame.IMMINENT, v.getTimeFrame());
            Assert.assertTrue("unexpected failOnFirstError", v._failOnFirstError);
            List<IYardStowRule> rules = v._rules;
            Assert.assertFalse(rules.isEmpty());
            Assert.assertEquals(1, rules.stream().filter(YardHazmatRule.class::isInstance).count());
            Assert.assertEquals(0, rules.stream().filter(AutomatedYardCraneDispatchRule.class::isInstance).count());
            Assert.assertEquals(0, rules.stream().filter(ReeferInNonReeferSlotRule.class::isInstance).count());
        });
    }

    /**
     * Decking gets its own implementation class, and no time frame is asserted for it. Unlike the
     * other validators it must hold exactly one reefer-slot rule, plus one hazmat rule.
     */
    @Test
    public void testCreateForDecking() {
        session().openAndRun(() -> {
            DefaultYardStowValidatorFactory factory = createFactory();
            IDeckingYardStowValidator validator = factory.createForDecking();
            Assert.assertTrue("unexpected implementation", validator instanceof DeckingYardStowValidator);
            DeckingYardStowValidator v = (DeckingYardStowValidator)validator;
            Assert.assertTrue("unexpected failOnFirstError", v._failOnFirstError);
            List<IYardStowRule> rules = v._rules;
            Assert.assertFalse(rules.isEmpty());
            Assert.assertEquals(1, rules.stream().filter(YardHazmatRule.class::isInstance).count());
            Assert.assertEquals(1, rules.stream().filter(ReeferInNonReeferSlotRule.class::isInstance).count());
        });
    }
    
    /**
     * RailTz validators use the COMPOSITE time frame. None of the three checked rule classes may
     * appear, yet the rule list must still be non-empty.
     */
    @Test
    public void testCreateForRailTzDecker() {
        session().openAndRun(() -> {
            DefaultYardStowValidatorFactory factory = createFactory();
            IRailTzYardStowValidator validator = factory.createForRailTz();
            Assert.assertTrue("unexpected implementation", validator instanceof BatchRequestYardStowValidator);
            BatchRequestYardStowValidator v = (BatchRequestYardStowValidator)validator;
            Assert.assertEquals("unexpected timeFrame", TimeFrame.COMPOSITE, v.getTimeFrame());
            Assert.assertTrue("unexpected failOnFirstError", v._failOnFirstError);
            List<IYardStowRule> rules = v._rules;
            Assert.assertFalse(rules.isEmpty());
            Assert.assertEquals(0, rules.stream().filter(YardHazmatRule.class::isInstance).count());
            Assert.assertEquals(0, rules.stream().filter(AutomatedYardCraneDispatchRule.class::isInstance).count());
            Assert.assertEquals(0, rules.stream().filter(ReeferInNonReeferSlotRule.class::isInstance).count());
        });
    }

    /**
     * The factory bean is a JDK proxy and the same instance on every lookup. Its Object methods
     * must answer without a session, while createForDispatcher runs inside one and must return a
     * distinct validator on each call.
     */
    @Test
    public void testGetFactoryAsBean() {
        harness();
        IYardStowValidatorFactory factory = (IYardStowValidatorFactory)getPortalBean(IYardStowValidatorFactory.BEAN_ID);
        Assert.assertTrue("expecting a Java proxy", factory instanceof Proxy);
        // Bean should be a singleton
        TestCase.assertSame("bean should be a singleton", factory, getPortalBean(IYardStowValidatorFactory.BEAN_ID));
        Assert.assertEquals("LibraryExtensionBean{libraryName='YardStowValidatorFactory'}", factory.toString());
        // The result is discarded. The call only shows that the proxy handles hashCode without
        // throwing.
        factory.hashCode();
        Assert.assertFalse(factory.equals(null));
        session().openAndRun(() -> {
            Assert.assertTrue("expecting BatchRequestYardStowValidator", factory.createForDispatcher() instanceof BatchRequestYardStowValidator);
            Assert.assertNotSame("factory should be creating new objects", factory.createForDispatcher(), factory.createForDispatcher());
        });
    }

    /**
     * Each validator bean ID must give a new instance on every getBean call, because validators
     * carry per-run requests and rules.
     */
    @Test
    public void testGetValidatorAsBean() {
        harness();
        Collection<String> beans = Arrays.asList(
                IDispatchYardStowValidator.BEAN_ID,
                IRailTzYardStowValidator.BEAN_ID,
                ISchedulerYardStowValidator.BEAN_ID,
                IDeckingYardStowValidator.BEAN_ID);
        session().openAndRun(() -> {
            for (String beanId : beans) {
                IYardStowValidator validator1 = (IYardStowValidator)PortalApplicationContext.getBean(beanId);
                IYardStowValidator validator2 = (IYardStowValidator)PortalApplicationContext.getBean(beanId);
                Assert.assertNotSame("validator beans must be prototype: " + beanId, validator1, validator2);
            }
        });
    }

    /**
     * Creates a dispatcher validator with inner transactions disabled for the yard user.
     * throwIfError rethrows any error captured by invokeRunnable, so the test fails if factory
     * creation needs an inner transaction.
     */
    @Test
    public void testNoInnerTransactions() {
        UserContext userContext = harness().getUserForYard();
        PersistenceTemplate.withInnerTransactionsDisabled(userContext).invokeRunnable(() -> {
            IYardStowValidatorFactory factory = (IYardStowValidatorFactory)getPortalBean(IYardStowValidatorFactory.BEAN_ID);
            factory.createForDispatcher();
        }).throwIfError();
    }

    /**
     * No session is opened, so no user context is bound to the thread. The proxy must reject the
     * call with an IllegalArgumentException whose message names the library and the method.
     */
    @Test
    public void testFactoryMethodsWithoutUserContext() {
        harness();
        _exceptionRule.expect(IllegalArgumentException.class);
        _exceptionRule.expectMessage("YardStowValidatorFactory");
        _exceptionRule.expectMessage("UserContext must be the first method argument or bound to the thread when invoking: createForDispatcher");
        IYardStowValidatorFactory factory = (IYardStowValidatorFactory)getPortalBean(IYardStowValidatorFactory.BEAN_ID);
        factory.createForDispatcher();
    }
    
    /**
     * Extension caching is turned on, and SQL is logged at DEBUG. The first session may select
     * extensions to fill the cache. The log expectation is registered only after that session, so
     * the two later sessions must reuse the cache and issue no "select extension" query.
     */
    @Test
    public void testExtensionCacheIsWorking() {
        harness().writeModel(new ConfigModel().withConfig(FrameworkConfig.ENABLE_EXTENSION_CACHING, true));
        _loggers.setLevel("org.hibernate.SQL", Level.DEBUG);
        _loggers.setLevel("com.talbero.extension.portal", Level.TRACE);

        session().openAndRun(() -> {
            IYardStowValidatorFactory factory = (IYardStowValidatorFactory)getPortalBean(IYardStowValidatorFactory.BEAN_ID);
            factory.createForDispatcher();
        });

        // Later sessions should not re-select extensions
        _loggers.expect("org.hibernate.SQL").withNoMessagesContaining("select extension");

        // Verify extension cache across sessions
        session().openAndRun(() -> {
            IYardStowValidatorFactory factory = (IYardStowValidatorFactory)getPortalBean(IYardStowValidatorFactory.BEAN_ID);
            factory.createForDispatcher();
        });

        session().openAndRun(() -> {
            IYardStowValidatorFactory factory = (IYardStowValidatorFactory)getPortalBean(IYardStowValidatorFactory.BEAN_ID);
            factory.createForDispatcher();
        });
    }

    /**
     * A small transtainer block inventory gives the live data cache something to load. The first
     * session must get the DB accessor. Enabling and then rebuilding the cache before the second
     * session switches the new scheduler validator to the cache accessor.
     */
    @Test
    public void testReplaceAccessor() {
        YardModel yardModel = YardModelFactory.smallTranstainerBlock();
        InventoryModel invModel = new InventoryModel(yardModel);
        harness().writeModel(invModel);
        session().openAndRun(() -> {
            DefaultYardStowValidatorFactory factory = createFactory();
            ISchedulerYardStowValidator validator = factory.createForScheduler();
            Assert.assertTrue("unexpected implementation", validator instanceof BatchRequestYardStowValidator);
            BatchRequestYardStowValidator v = (BatchRequestYardStowValidator)validator;
            Assert.assertTrue("Should use DB accessor", v._accessor instanceof DbYardStowAccessor);
        });
        setLiveDataCacheEnabled(true);
        rebuildLiveDataCache();
        session().openAndRun(() -> {
            DefaultYardStowValidatorFactory factory = createFactory();
            ISchedulerYardStowValidator validator = factory.createForScheduler();
            Assert.assertTrue("unexpected implementation", validator instanceof BatchRequestYardStowValidator);
            BatchRequestYardStowValidator v = (BatchRequestYardStowValidator)validator;
            Assert.assertTrue("Should use live data cache accessor", v._accessor instanceof CacheYardStowAccessor);
        });
        
    }

    /**
     * Builds the factory directly instead of through the bean proxy. The tests can then reach
     * concrete classes and their package-visible fields.
     */
    DefaultYardStowValidatorFactory createFactory() {
        return new DefaultYardStowValidatorFactory();
    }
}
