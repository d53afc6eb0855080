/* Stand-in for the platform's com.talbero.argo.testharness.toolkit.OptimizationFixture, which is not in this tree. */
package com.talbero.argo.testharness.toolkit;

import com.talbero.argo.testharness.BaseTestFixture;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.argo.testharness.framework.FrameworkFixture;

import java.util.Collections;
import java.util.List;

/** The optimization toolkit's fixture: optimization tests need the framework (scope, settings) underneath them. */
public class OptimizationFixture extends BaseTestFixture {
    public static final TestFixture INSTANCE = new OptimizationFixture();

    private OptimizationFixture() {
    }

    @Override
    public List<TestFixture> getDependencies() {
        return Collections.singletonList(FrameworkFixture.INSTANCE);
    }
}
