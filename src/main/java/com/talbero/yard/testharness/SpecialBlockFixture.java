/*
 * Test fixture that handles a posted SpecialBlockModel by making sure an X-ray block exists in the
 * yard and then updating its block code. YardFixture is listed as its dependency. The work runs
 * inside one harness session, and the model's flags decide which special blocks are handled.
 */
package com.talbero.yard.testharness;

import com.google.common.collect.ImmutableList;
import com.google.common.eventbus.Subscribe;
import com.talbero.argo.testharness.BaseTestFixture;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.framework.util.resolver.N4Resolver;
import com.talbero.yard.business.YardTestUtils;
import com.talbero.yard.business.model.AbstractYardBlock;

import java.util.List;

import org.apache.log4j.Logger;

public class SpecialBlockFixture extends BaseTestFixture implements N4Resolver {

  /**
   * Shared single instance; the constructor is private.
   */
  public static final SpecialBlockFixture INSTANCE = new SpecialBlockFixture();

  public static final String XRAY_BLOCK_NAME = "XRY";

  private static final Logger LOGGER = Logger.getLogger(SpecialBlockFixture.class);

  private SpecialBlockFixture() {
  }

  @Override
  public List<TestFixture> getDependencies() {
    return ImmutableList.of(YardFixture.INSTANCE);
  }

  /**
   * Guava EventBus handler, called with each SpecialBlockModel posted to a bus this fixture is
   * registered on.
   */
  @Subscribe
  public void writeSpecialBlocks(SpecialBlockModel inModel) {
    harness().session().openAndRun(() -> {

      if (inModel.isBatteryRequested()) {

      }

      if (inModel.isXrayRequested()) {
        String xrayBlockName = XRAY_BLOCK_NAME;
        AbstractYardBlock xrayBlock = AbstractYardBlock.findAbstractYardBlock(YardTestUtils.getYardBinModel(), XRAY_BLOCK_NAME);
        // A missing block is created once and then looked up again. If it still cannot be found,
        // the error is logged and the lambda returns without changing the block code.
        if (xrayBlock == null) {
          YardTestUtils.initXrayBlock();
          xrayBlock = AbstractYardBlock.findAbstractYardBlock(YardTestUtils.getYardBinModel(), XRAY_BLOCK_NAME);

          if (xrayBlock == null) {
            LOGGER.error("XRay block cannot be initialized");
            return;
          }
        }
        xrayBlock.updateBlockCodeChar(2, 'A');
      }
    });
  }
}
