/* Stand-in for the platform's com.talbero.argo.testharness.BaseN4Test, which is not in this tree. */
package com.talbero.argo.testharness;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestWatcher;
import org.junit.runner.Description;

/**
 * Base of the harness-based (JUnit 4) tests. Before each test a harness is made with the test's fixtures
 * ({@link #getFixtures()} plus those the @RequiredFixture methods of its mixin interfaces answer, with their
 * dependencies); after the test it is destroyed. _loggers changes log levels for one test and checks expected
 * log messages.
 */
public abstract class BaseN4Test implements N4TestMixin {
    private static final AtomicInteger TEST_IDS = new AtomicInteger();
    private static volatile int _currentTestId = -1;
    private static volatile String _testName = "";
    private static volatile String _testSuiteName = "";

    @Rule
    public final TestWatcher _testWatcher = new TestWatcher() {
        @Override
        protected void starting(Description inDescription) {
            _currentTestId = TEST_IDS.incrementAndGet();
            _testName = inDescription.getMethodName() == null ? inDescription.getDisplayName() : inDescription.getMethodName();
            _testSuiteName = inDescription.getTestClass() == null ? inDescription.getClassName() : inDescription.getTestClass().getSimpleName();
        }
    };

    @Rule
    public final TestLoggers _loggers = new TestLoggers();

    private TestHarness _harness;

    /** The fixtures this test needs (their dependencies are added). */
    protected Collection<TestFixture> getFixtures() {
        return Collections.emptyList();
    }

    @Before
    public void setUpHarness() throws Exception {
        List<TestFixture> fixtures = new ArrayList<>(getFixtures());
        fixtures.addAll(requiredFixtures(getClass()));
        _harness = new TestHarness(TestHarness.withDependencies(fixtures));
        _harness.start();
    }

    @After
    public void tearDownHarness() throws Exception {
        destroyHarness();
    }

    /** Detaches the fixtures and purges their data now (once per test). */
    public void destroyHarness() {
        TestHarness harness = _harness;
        _harness = null;
        if (harness != null) {
            harness.destroy();
        }
    }

    @Override
    public TestHarness harness() {
        if (_harness == null) {
            throw new IllegalStateException("no test harness (outside a test, or destroyed)");
        }
        return _harness;
    }

    private static List<TestFixture> requiredFixtures(Class<?> inTestClass) {
        Set<Class<?>> interfaces = new LinkedHashSet<>();
        for (Class<?> c = inTestClass; c != null; c = c.getSuperclass()) {
            collectInterfaces(c, interfaces);
        }
        List<TestFixture> fixtures = new ArrayList<>();
        for (Class<?> itf : interfaces) {
            for (Method m : itf.getDeclaredMethods()) {
                if (m.isAnnotationPresent(RequiredFixture.class) && Modifier.isStatic(m.getModifiers()) && m.getParameterCount() == 0) {
                    try {
                        m.setAccessible(true);
                        fixtures.add((TestFixture) m.invoke(null));
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("cannot get required fixture from " + m, e);
                    }
                }
            }
        }
        return fixtures;
    }

    private static void collectInterfaces(Class<?> inClass, Set<Class<?>> inOut) {
        for (Class<?> itf : inClass.getInterfaces()) {
            if (inOut.add(itf)) {
                collectInterfaces(itf, inOut);
            }
        }
    }

    /** A number identifying the running test (different for every test of the run). */
    public static int getCurrentTestId() {
        return _currentTestId;
    }

    public static String getTestName() {
        return _testName;
    }

    public static String getTestSuiteName() {
        return _testSuiteName;
    }

    /**
     * A name at most inMaxLength long, the same for the same inBase and inSeed and (almost surely) different
     * otherwise: the leading letters/digits of inSeed followed by a hash of both.
     */
    public static String getUniqueName(String inBase, String inSeed, int inMaxLength) {
        String hash = Integer.toHexString((inBase + "/" + inSeed).hashCode()).toUpperCase();
        String prefix = (inSeed == null ? "" : inSeed.replaceAll("[^A-Za-z0-9]", "")).toUpperCase();
        int room = Math.max(0, inMaxLength - hash.length());
        String name = prefix.substring(0, Math.min(room, prefix.length())) + hash;
        return name.length() > inMaxLength ? name.substring(name.length() - inMaxLength) : name;
    }

    /**
     * Log levels and log expectations for one test: levels set are restored after the test; expect(..) checks,
     * after the test, what the logger wrote during it.
     */
    public static class TestLoggers extends ExternalResource {
        private final Map<Logger, Level> _savedLevels = new HashMap<>();
        private final List<Expectation> _expectations = new ArrayList<>();

        public void setLevel(Class<?> inClass, Level inLevel) {
            setLevel(Logger.getLogger(inClass), inLevel);
        }

        public void setLevel(String inName, Level inLevel) {
            setLevel(Logger.getLogger(inName), inLevel);
        }

        public void setLevel(Logger inLogger, Level inLevel) {
            _savedLevels.putIfAbsent(inLogger, inLogger.getLevel());
            inLogger.setLevel(inLevel);
        }

        public Expectation expect(Class<?> inClass) {
            return expect(Logger.getLogger(inClass));
        }

        public Expectation expect(String inName) {
            return expect(Logger.getLogger(inName));
        }

        private Expectation expect(Logger inLogger) {
            if (!inLogger.isDebugEnabled()) {
                setLevel(inLogger, Level.DEBUG);
            }
            Expectation expectation = new Expectation(inLogger);
            inLogger.addAppender(expectation);
            _expectations.add(expectation);
            return expectation;
        }

        @Override
        protected void after() {
            try {
                for (Expectation expectation : _expectations) {
                    expectation.verify();
                }
            } finally {
                for (Expectation expectation : _expectations) {
                    expectation._logger.removeAppender(expectation);
                }
                _expectations.clear();
                for (Map.Entry<Logger, Level> saved : _savedLevels.entrySet()) {
                    saved.getKey().setLevel(saved.getValue());
                }
                _savedLevels.clear();
            }
        }
    }

    /** What a logger must (or must not) write during the test; it records the messages of its logger. */
    public static class Expectation extends AppenderSkeleton {
        private final Logger _logger;
        private final List<String> _messages = Collections.synchronizedList(new ArrayList<>());
        private final List<String> _required = new ArrayList<>();
        private final List<String> _forbidden = new ArrayList<>();
        private boolean _noMessages;

        Expectation(Logger inLogger) {
            _logger = inLogger;
        }

        /** The logger must write inMessage (exactly) during the test. */
        public Expectation withMessage(String inMessage) {
            _required.add(inMessage);
            return this;
        }

        /** The logger must write nothing during the test. */
        public Expectation withNoMessages() {
            _noMessages = true;
            return this;
        }

        /** The logger must write no message containing inText during the test. */
        public Expectation withNoMessagesContaining(String inText) {
            _forbidden.add(inText);
            return this;
        }

        void verify() {
            List<String> messages = new ArrayList<>(_messages);
            for (String required : _required) {
                Assert.assertTrue("expected log message '" + required + "' from " + _logger.getName() + ", got " + messages,
                        messages.contains(required));
            }
            if (_noMessages) {
                Assert.assertTrue("expected no log messages from " + _logger.getName() + ", got " + messages, messages.isEmpty());
            }
            for (String forbidden : _forbidden) {
                for (String message : messages) {
                    Assert.assertFalse("unexpected log message from " + _logger.getName() + ": " + message, message.contains(forbidden));
                }
            }
        }

        @Override
        protected void append(LoggingEvent inEvent) {
            _messages.add(String.valueOf(inEvent.getMessage()));
        }

        @Override
        public void close() {
        }

        @Override
        public boolean requiresLayout() {
            return false;
        }
    }
}
