/*
 * JUnit tests that run with only YardFixture. They cover rejection of a repeated write, sharing
 * and conflict of bin model codes, bin counts and gkeys after writes, unique bin codes, the
 * contents of a new bin model, and teardown restoring the yard's previous bin model.
 */
package com.talbero.yard.testharness;

import com.google.common.collect.Iterables;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.yard.YardField;
import com.talbero.yard.business.atoms.YardBlockPurposeEnum;
import com.talbero.yard.business.layout.IBlock;
import com.talbero.yard.business.model.YardBinModel;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Level;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExpectedException;

public class YardFixtureSaTestSuite extends BaseN4Test {

  @Rule
  public final ExpectedException _expectedException = ExpectedException.none();

  /**
   * Only YardFixture is set up, along with its declared dependency.
   */
  protected Collection<TestFixture> getFixtures() {
    return Collections.singleton(YardFixture.INSTANCE);
  }

  @Before
  public void verboseLogs() throws Exception {
    // Debug logging for BlockGroupWriter is turned on before each test.
    _loggers.setLevel(BlockGroupWriter.class, Level.DEBUG);
  }

  /**
   * Writing the same model instance twice must throw IllegalArgumentException with the given
   * message.
   */
  @Test
  public void testWriteSameModelTwiceThrows() {
    _expectedException.expect(IllegalArgumentException.class);
    _expectedException.expectMessage("model has already been written to the DB");
    final YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    harness().writeModel(yardModel);
    harness().writeModel(yardModel);
  }

  /**
   * Two fresh models from the same factory method share a bin model code. The second write finds
   * every block present and only logs the skip.
   */
  @Test
  public void testWriteTwoModelsWithSameBinCode() {
    //we are supposed to allow the same yard bin model to be used by more than one model
    harness().writeModel(YardModelFactory.smallTranstainerBlock());
    // The log expectation is registered before the second write, which produces the message from
    // isWriteRequired.
    _loggers.expect(YardFixture.class)
      .withMessage("all blocks are already present in database (none will be written)");
    harness().writeModel(YardModelFactory.smallTranstainerBlock());
  }

  @Test
  public void testComposeTwoModelsIntoSameBin() {
    final YardModel modelA = YardModelFactory.smallTranstainerBlock();
    final YardModel modelB = YardModelFactory.oneTranstainerBlock();
    // An explicit shared code makes both models write into one bin model. Together they yield 100
    // descendant bins.
    final String binModelCode = "TWOMODELS";
    modelA.setBinModelCode(binModelCode);
    modelB.setBinModelCode(binModelCode);

    harness().writeModels(modelA, modelB);

    final int binCount = session().openAndGet(() -> {
      final YardBinModel yardBinModel = YardBinModel.getContextYardBinModel();
      return yardBinModel.findAllDescendantBinGkeys(null).size();
    });

    Assert.assertEquals("unexpected number of bins", 100, binCount);

    //verify block gkeys too
    for (IBlock block : Iterables.concat(modelA, modelB)) {
      Assert.assertNotNull(block.getBlockGkey());
    }
  }

  @Test
  public void testBlocksHaveGkeysAfterWrite() {
    final YardModel model = YardModelFactory.smallTranstainerBlock();
    harness().writeModel(model);
    for (IBlock block : model) {
      Assert.assertNotNull(block.getBlockGkey());
    }
  }

  /**
   * The two factory models carry different default codes, so the tracker assertion fails on the
   * second write.
   */
  @Test
  public void testWriteTwoModelsWithDifferentBinCodes() {
    _expectedException.expectMessage("setup does not allow different bin model codes in the same yard");
    harness().writeModel(YardModelFactory.smallTranstainerBlock());
    harness().writeModel(YardModelFactory.oneTranstainerBlock());
  }

  /**
   * A new facility gives a different yard, hence a separate tracker and bin model. Each write adds
   * 28 bins, so the union of gkeys reaches 56.
   */
  @Test
  public void testSetupTwoFacilities() throws Exception {
    final String facility1 = getUniqueName(getTestName(), "facility1", 20);
    final String facility2 = getUniqueName(getTestName(), "facility2", 20);

    final Set binGkeys = new HashSet<Long>();
    harness().setFacility(facility1);
    harness().setYard("Y1");
    harness().writeModel(YardModelFactory.smallTranstainerBlock());

    // collect bin gkeys
    session().openAndRun(() -> {
      final YardBinModel model = YardBinModel.getContextYardBinModel();
      binGkeys.addAll(model.findAllDescendantBinGkeys(null));
    });
    Assert.assertEquals("unexpected number of bin gkeys", 28, binGkeys.size());

    // test fixture doesn't prevent multiple facilities
    harness().setFacility(facility2);
    harness().setYard("Y1");
    harness().writeModel(YardModelFactory.smallTranstainerBlock());

    // should have twice as many bins
    session().openAndRun(() -> {
      final YardBinModel model = YardBinModel.getContextYardBinModel();
      binGkeys.addAll(model.findAllDescendantBinGkeys(null));
    });
    Assert.assertEquals("unexpected number of bins", 56, binGkeys.size());
  }

  @Test
  public void testUniqueBinModel() {
    // Unique codes match for models of the same shape in one test (A and B) and differ for another
    // shape (C).
    final YardModel yardModelA = YardModelFactory.smallTranstainerBlock().useUniqueBinCodeForThisTest();
    final YardModel yardModelB = YardModelFactory.smallTranstainerBlock().useUniqueBinCodeForThisTest();
    final YardModel yardModelC = YardModelFactory.oneTranstainerBlock().useUniqueBinCodeForThisTest();

    Assert.assertEquals(yardModelA.getBinModelCode(), yardModelB.getBinModelCode());
    Assert.assertNotEquals(yardModelA.getBinModelCode(), yardModelC.getBinModelCode());
  }

  /**
   * After a unique code is assigned, setting a code explicitly throws IllegalStateException.
   */
  @Test
  public void testUniqueBinModelCannotChange() {
    _expectedException.expect(IllegalStateException.class);
    _expectedException.expectMessage("unique bin model code has already been set");
    final YardModel yardModelA = YardModelFactory.oneTranstainerBlock().useUniqueBinCodeForThisTest();
    yardModelA.setBinModelCode("binCode");
  }

  /**
   * Block and bin gkeys are null before the write and filled in on the model after it.
   */
  @Test
  public void testBinGkeys() {
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    Assert.assertNull(yardModel.findBlockByName("A").getBlockGkey());
    Assert.assertNull(yardModel.coordinate("A", 1, 2, 3).getBinGkey());
    harness().writeModel(yardModel);
    Assert.assertNotNull(yardModel.findBlockByName("A").getBlockGkey());
    Assert.assertNotNull(yardModel.coordinate("A", 1, 2, 3).getBinGkey());
    Assert.assertNotNull(yardModel.getStackGkey("A", 2, 1));
    Assert.assertNotNull(yardModel.getSectionGkey("A", 3));
    Assert.assertNotNull(yardModel.getBlockGkey("A"));
  }

  /**
   * Checks that a new bin model gets orientation 0.0 and exactly one FDEC NonStackBlock under it.
   */
  @Test
  public void testCreateBinModel() {
    harness().writeModel(YardModelFactory.smallTranstainerBlock());
    session().openAndRun(() -> {
      AbstractBin binModel = ContextHelper.getThreadYard().getYrdBinModel();
      Assert.assertEquals(
          "geodetic anchor orientation not set", 0.0, binModel.getAbnGeodeticAnchorOrientation().doubleValue(), 0.0);
      //make sure FDEC logical block is created
      final DomainQuery dq = QueryUtils.createDomainQuery("NonStackBlock")
          .addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, binModel.getAbnGkey()))
          .addDqPredicate(PredicateFactory.eq(YardField.AYBLK_BLOCK_PURPOSE, YardBlockPurposeEnum.FDEC));
      Assert.assertEquals("could not find FDEC block", 1, getHibernateApi().findCountByDomainQuery(dq));
    });
  }

  /**
   * The yard's bin model is cleared first, so the recorded previous model is null. After
   * destroyHarness, the tracker map must be empty and the yard must again have no bin model.
   */
  @Test
  public void testRestoreBinModel() throws Exception {
    //verify standard teardown (restore bin model to previous)
    session().openAndRun(() -> {
      final Yard yard = ContextHelper.getThreadYard();
      yard.setBinModel(null);
    });
    harness().writeModel(YardModelFactory.smallTranstainerBlock());
    session().openAndRun(() -> Assert.assertNotNull(YardBinModel.getContextYardBinModel()));
    destroyHarness();

    //check that harness got back to original state
    final YardFixture fixture = YardFixture.INSTANCE;
    Assert.assertTrue(fixture._trackerMap.isEmpty());
    session().openAndRun(() -> Assert.assertNull(YardBinModel.getContextYardBinModel()));
  }
}
