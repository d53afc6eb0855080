/* Stand-in for the platform's com.talbero.argo.testharness.BaseTestFixture, which is not in this tree. */
package com.talbero.argo.testharness;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the fixtures: keeps the harness of the running test (harness() fails outside a test) and tells whether
 * this attachment is the fixture's first one in the run (one-time setup of data kept for all tests).
 */
public abstract class BaseTestFixture implements TestFixture, N4TestMixin {
    private static final Set<Class<?>> SET_UP = ConcurrentHashMap.newKeySet();
    private TestHarness _harness;
    private boolean _oneTimeSetup;

    @Override
    public List<TestFixture> getDependencies() {
        return Collections.emptyList();
    }

    @Override
    public Set<PurgeGroup> getPurgeGroups() {
        return Collections.emptySet();
    }

    @Override
    public final void setHarness(TestHarness inHarness) {
        _harness = inHarness;
        _oneTimeSetup = SET_UP.add(getClass());
        setHarnessProtected(inHarness);
    }

    @Override
    public final void clearHarness() {
        try {
            clearHarnessProtected();
        } finally {
            _harness = null;
            _oneTimeSetup = false;
        }
    }

    /** Called when the fixture is attached to a test's harness. */
    protected void setHarnessProtected(TestHarness inHarness) {
    }

    /** Called when the fixture is detached at the end of a test. */
    protected void clearHarnessProtected() {
    }

    /** True while the fixture is being attached for the first time in this run. */
    protected boolean isOneTimeSetup() {
        return _oneTimeSetup;
    }

    @Override
    public TestHarness harness() {
        if (_harness == null) {
            throw new IllegalStateException(getClass().getSimpleName() + " is not attached to a test harness");
        }
        return _harness;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
