/*
 * A singleton test fixture that creates logical blocks when a LogicalBlockModel is posted to its
 * subscriber method. It declares YardFixture as its dependency. It writes one logical block per
 * purpose in the model, all inside a single harness session, using each purpose's key.
 */
package com.talbero.yard.testharness;

import com.google.common.collect.ImmutableList;
import com.google.common.eventbus.Subscribe;
import com.talbero.argo.testharness.BaseTestFixture;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.framework.util.resolver.N4Resolver;
import com.talbero.yard.business.YardTestUtils;
import com.talbero.yard.business.atoms.YardBlockPurposeEnum;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Fixture for LogicalBlocks, creates the logical blocks of a LogicalBlockModel.
 *
 */
public class LogicalBlockFixture extends BaseTestFixture implements N4Resolver {

  public static final LogicalBlockFixture INSTANCE = new LogicalBlockFixture();

  private final static Logger LOGGER = Logger.getLogger(LogicalBlockFixture.class);

  private LogicalBlockFixture() {
  }

  @Override
  public List<TestFixture> getDependencies() {
    // The only dependency is the yard fixture.
    return ImmutableList.of(YardFixture.INSTANCE);
  }

  @Subscribe
  public void writeLogicalBlocks(LogicalBlockModel inModel) {
    // All blocks are written within one opened session. A purpose listed twice is passed to
    // findOrCreateLogicalBlock twice with the same key.
    harness().session().openAndRun(() -> {
      for (YardBlockPurposeEnum blockPurpose : inModel.getBlocks()) {
        YardTestUtils.findOrCreateLogicalBlock(blockPurpose.getKey(), blockPurpose);
      }
    });
  }
}
