/* Stand-in for the platform's com.talbero.argo.testharness.TestFixture, which is not in this tree. */
package com.talbero.argo.testharness;

import java.util.List;
import java.util.Set;

/**
 * A test fixture: writes the test models it subscribes to (methods annotated with Guava's @Subscribe taking the
 * model) into the store. Fixtures are attached to the harness of a test after their dependencies and detached
 * after the test; the purge groups name the data removed then.
 */
public interface TestFixture {
    List<TestFixture> getDependencies();

    Set<PurgeGroup> getPurgeGroups();

    /** Attaches the fixture to the harness of the starting test. */
    void setHarness(TestHarness inHarness);

    /** Detaches the fixture at the end of the test. */
    void clearHarness();
}
