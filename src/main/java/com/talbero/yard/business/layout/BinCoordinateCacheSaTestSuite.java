/*
 * Tests the shared bin coordinate cache fetched by the name "binCoordinateCache" from the Roastery
 * bean registry. Most tests write a yard model through the harness and then look up a coordinate
 * provider for a stack block, a bin group or a rail track plan inside a session. Two helpers run
 * each lookup and pass the provider through the invariant checks of
 * BasicBinCoordinateProviderSaTestSuite. The tests check that a provider is reused until the bin
 * model's change timestamp moves forward, and that invalidate() empties the cache. They also check
 * that lookups open no inner transactions, that repeat lookups issue no SQL, and that a bin with
 * no XY point gets a zero coordinate.
 */
package com.talbero.yard.business.layout;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinGroup;
import com.talbero.yard.YardField;
import com.talbero.yard.business.YardTestUtils;
import com.talbero.yard.business.atoms.TZBlockAssociationEnum;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.TrackPlan;
import com.talbero.yard.business.model.TransferZoneAssociation;
import com.talbero.yard.testharness.YardFixture;
import com.talbero.yard.testharness.YardModel;
import com.talbero.yard.testharness.YardModelFactory;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;

import org.apache.log4j.Level;
import org.easymock.EasyMock;
import org.junit.Assert;
import org.junit.Test;

/**
 * Tests share one cache instance across sessions, so a test that depends on a fresh build calls
 * invalidate() first or moves the bin model's change timestamp.
 */
public class BinCoordinateCacheSaTestSuite extends BaseN4Test {

  /**
   * The yard fixture is the only fixture set up for every test in this suite.
   */
  @Override
  protected Collection<TestFixture> getFixtures() {
    return Collections.singleton(YardFixture.INSTANCE);
  }

  @Test
  public void testSingleton() {
    // Fetching the bean twice by name and comparing identity shows the registry hands out one
    // shared cache, which the reuse and invalidation tests below rely on.
    Assert.assertSame(Roastery.getBean("binCoordinateCache"), Roastery.getBean("binCoordinateCache"));
  }

  @Test
  public void testInvalidateCache() {
    final YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    harness().writeModel(yardModel);

    final BinCoordinateCache cache = (BinCoordinateCache) Roastery.getBean("binCoordinateCache");
    // No lookup is made in this test before this check, so any entry comes from writing the model
    // or from earlier use of the shared instance; the package-visible map is read directly.
    Assert.assertTrue("expecting at least one element", cache._cache.size() > 0);
    // invalidate() is expected to drop every entry, not only stale ones, so the size must fall to
    // exactly zero.
    cache.invalidate();
    Assert.assertEquals("cache should be empty", 0, cache._cache.size());
  }

  @Test
  public void testGetCoordinatesForBlock() {
    final String blockName = "A2";

    YardModel yardModel = YardModelFactory.twoTranstainerBlocks();
    harness().writeModel(yardModel);

    // A lookup by block name returns a provider for the whole group that holds the block, here
    // named after the stowage block A2.
    final IBinCoordinateProvider provider = getCoordinateProviderForBlockName("A2");

    final IBlockGroup blockGroup = provider.getBlockGroup();
    Assert.assertEquals("A2", blockGroup.getGroupName());


    // The group holds stowage block A2 and its linked transfer zone T2.
    Assert.assertEquals(2, provider.getAllBlocks().size());

    IBlock blockA2 = provider.findBlockByName("A2");
    IBlock blockT2 = provider.findBlockByName("T2");

    Assert.assertNotNull(blockA2);
    Assert.assertNotNull(blockT2);

    // Transfer points are expected only on the transfer zone, with 10 on T2 and none on the
    // stowage block.
    Assert.assertTrue(blockA2.getTransferPoints().isEmpty());
    Assert.assertEquals(10, blockT2.getTransferPoints().size());

    Assert.assertTrue(blockA2.isStowageBlock());
    Assert.assertTrue(blockT2.isTransferZone());

    Assert.assertTrue(blockGroup.isConnected(blockA2, blockT2));
    // The tolerance of 1.0 means any x from 10362 to 10364 passes, so small rounding in the stored
    // points is allowed.
    Assert.assertEquals("x-coordinate is not populated", 10363.0d, blockA2.getXCoord(), 1.0d);
    Assert.assertEquals("y-coordinate is not populated", 487.0d, blockA2.getYCoord(), 1.0d);

    // The coordinate stored under the block's own bin gkey is the block object itself, so a gkey
    // lookup can return a block as well as a slot.
    Assert.assertTrue(provider.getCoordinate(blockA2.getBinGkey()).get() instanceof BasicBlock);

    // The cast reaches the provider's internal gkey map, which here holds 72 bins across the two
    // blocks.
    final int coordCount = ((BinCoordinateProvider) provider)._gkeyToCoordinate.size();
    Assert.assertEquals("unexpected number of bins", 72, coordCount);
  }

  @Test
  public void testGetCoordinatesForBlockReturnsSameObject() {
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    harness().writeModel(yardModel);
    // Each call opens its own session, so the identity check shows the provider outlives the
    // session that built it while the bin model is unchanged.
    Assert.assertSame("getCoordinateProviderForBlock() must return the same object",
                      getCoordinateProviderForBlockName("A"),
                      getCoordinateProviderForBlockName("A"));
  }

  @Test
  public void testGetCoordinatesForBlockInvalidatesAfterBinModelChanged() {
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    harness().writeModel(yardModel);
    final IBinCoordinateProvider p1 = getCoordinateProviderForBlockName("A");

    session().openAndRun(() -> {
      final AbstractBin binModel = ContextHelper.getThreadYard().getYrdBinModel();
      // read the current change timestamp, then move it into the future
      binModel.getAbnChanged();
      final FieldChanges fc = new FieldChanges();
      // One second ahead of now makes the new value later than any timestamp set while writing the
      // model just before, so the cache must treat its entry as out of date.
      fc.setFieldChange(BinField.ABN_CHANGED, new Date(System.currentTimeMillis() + 1000));
      binModel.applyFieldChanges(fc);
    });

    // The lookup after the timestamp change must build a new provider rather than return the
    // cached one.
    final IBinCoordinateProvider p2 = getCoordinateProviderForBlockName("A");
    Assert.assertNotSame("cache should create a new entry", p1, p2);
  }

  @Test
  public void testGetCoordinatesForBlockNoInnerTransactions() {
    final YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    harness().writeModel(yardModel);
    final IBinCoordinateCache coordinateCache = (IBinCoordinateCache) Roastery.getBean("binCoordinateCache");

    // Inner transactions are disabled for this user, so a lookup that tried to open one would
    // fail, and throwIfError() turns that failure into a test failure.
    PersistenceTemplate.withInnerTransactionsDisabled(harness().getUserForYard()).invokeRunnable(() -> {
      final StackBlock stackBlock = getEntity(StackBlock.class, yardModel.getBlockGkey("A"));
      coordinateCache.getCoordinatesForBlock(stackBlock);
    }).throwIfError();
  }

  @Test
  public void testGetCoordinatesForBlockNoExtraQueries() {
    final YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    harness().writeModel(yardModel);
    final IBinCoordinateCache coordinateCache = (IBinCoordinateCache) Roastery.getBean("binCoordinateCache");

    session().openAndRun(() -> {
      final StackBlock stackBlock = getEntity(StackBlock.class, yardModel.getBlockGkey("A"));
      // The first lookup fills the cache so that the second one below can be measured on its own.
      coordinateCache.getCoordinatesForBlock(stackBlock);
      _loggers.setLevel("org.hibernate.SQL", Level.DEBUG);
      // With SQL logging at DEBUG, expecting no messages means the second lookup for the same
      // block must run no database query.
      _loggers.expect("org.hibernate.SQL").withNoMessages();
      coordinateCache.getCoordinatesForBlock(stackBlock);
      // The level goes back to WARN so later tests are not flooded with SQL output.
      _loggers.setLevel("org.hibernate.SQL", Level.WARN);
    });
  }

  @Test
  public void testGetCoordinatesForBinGroup() {
    final String binGroupName = "A";

    YardModel yardModel = YardModelFactory.twoTranstainerBlocks();
    harness().writeModel(yardModel);

    // A lookup by bin group covers every block in the group, not only one stowage block and its
    // partner.
    final IBinCoordinateProvider provider = getCoordinateProviderForBinGroupName("A");

    // The group holds A1, A2, T1 and T2.
    Assert.assertEquals("unexpected number of blocks", 4, provider.getAllBlocks().size());

    IBlock a1 = provider.findBlockByName("A1");
    IBlock a2 = provider.findBlockByName("A2");

    IBlock t1 = provider.findBlockByName("T1");
    IBlock t2 = provider.findBlockByName("T2");

    Assert.assertTrue(a1.isStowageBlock());
    Assert.assertTrue(a2.isStowageBlock());

    Assert.assertTrue(t1.isTransferZone());
    Assert.assertTrue(t2.isTransferZone());

    final IBlockGroup group = provider.getBlockGroup();
    Assert.assertEquals("A", group.getGroupName());

    // Each stowage block is linked to exactly one transfer zone: A1 to T1 and A2 to T2.
    Assert.assertTrue(group.getTransferZones(a1).contains(t1));
    Assert.assertEquals(1, group.getTransferZones(a1).size());

    Assert.assertTrue(group.getTransferZones(a2).contains(t2));
    Assert.assertEquals(1, group.getTransferZones(a2).size());

    Assert.assertEquals(2, group.getStowageBlocks().size());
    // getStowageBlocks() must hold no transfer zones.
    group.getStowageBlocks().forEach(s -> Assert.assertTrue(s.isStowageBlock()));

    final int coordCount = ((BinCoordinateProvider) provider)._gkeyToCoordinate.size();
    // 144 is twice the 72 bins seen for the A2 and T2 pair, since this group holds two such pairs.
    Assert.assertEquals("unexpected number of bins", 144, coordCount);
  }

  @Test
  public void testGetCoordinatesForBinGroupReturnsSameObject() {
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    harness().writeModel(yardModel);
    // Group "D" comes from the small transtainer model and, as with blocks, must be reused across
    // sessions.
    Assert.assertSame("getCoordinateProviderForBinGroup() must return the same object",
                      getCoordinateProviderForBinGroupName("D"),
                      getCoordinateProviderForBinGroupName("D"));
  }

  @Test
  public void testGetCoordinatesForBinGroupInvalidatesAfterBinModelChanged() {
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    harness().writeModel(yardModel);
    final IBinCoordinateProvider p1 = getCoordinateProviderForBinGroupName("D");

    session().openAndRun(() -> {
      final AbstractBin binModel = ContextHelper.getThreadYard().getYrdBinModel();
      // read the current change timestamp, then move it into the future
      binModel.getAbnChanged();
      final FieldChanges fc = new FieldChanges();
      fc.setFieldChange(BinField.ABN_CHANGED, new Date(System.currentTimeMillis() + 1000));
      binModel.applyFieldChanges(fc);
    });

    final IBinCoordinateProvider p2 = getCoordinateProviderForBinGroupName("D");
    // A moved change timestamp invalidates bin-group entries just as it does block entries.
    Assert.assertNotSame("cache should create a new entry", p1, p2);
  }

  @Test
  public void testCreateCoordinateNullBin() {
    final Long gkey = 1239L;

    // The range mock records no expectations, so verify() at the end fails if createCoordinate()
    // calls any method on it.
    final IBlockRange range = EasyMock.createMock(IBlockRange.class);
    final AbstractBin bin = EasyMock.createMock(AbstractBin.class);
    // A null XY point is allowed once, so the coordinate must be built without asking for the
    // point again.
    EasyMock.expect(bin.getXYPoint()).andReturn(null).once();
    EasyMock.expect(bin.getAbnGkey()).andReturn(gkey).anyTimes();
    EasyMock.replay(bin, range);

    final IBinCoordinateCache coordinateCache = (IBinCoordinateCache) Roastery.getBean("binCoordinateCache");
    final ICoordinate coordinate = coordinateCache.createCoordinate(bin, range);

    // assertSame on the boxed gkey shows the value read from the bin is passed through unchanged,
    // while the missing point gives x and y of zero.
    Assert.assertSame(gkey, coordinate.getBinGkey());
    Assert.assertEquals(0, coordinate.getXCoord(), 0);
    Assert.assertEquals(0, coordinate.getYCoord(), 0);

    EasyMock.verify(bin, range);
  }

  @Test
  public void testTransferZoneAssociationNone() {
    final YardModel yardModel = YardModelFactory.smallTranstainerBlock().useUniqueBinCodeForThisTest();
    harness().writeModel(yardModel);
    session().openAndRun(() -> {
      final StackBlock blockA = getEntity(StackBlock.class, yardModel.block("A").getBlockGkey());
      final StackBlock blockT = getEntity(StackBlock.class, yardModel.block("T").getBlockGkey());

      // The association is created as COLHIGH and then switched to NONE, so a block link exists
      // whose location is NONE.
      final TransferZoneAssociation association =
              YardTestUtils.findOrCreateTransferZoneAssociation(blockA, blockT, TZBlockAssociationEnum.COLHIGH);
      association.setFieldValue(YardField.TZA_LOCATION, TZBlockAssociationEnum.NONE);
    });
    session().openAndRun(() -> {
      final IBinCoordinateCache coordinateCache = (IBinCoordinateCache) Roastery.getBean("binCoordinateCache");
      // Clearing the cache forces the next lookup to rebuild from the changed association, and the
      // test passes as long as that build does not throw.
      coordinateCache.invalidate();
      StackBlock blockA = getEntity(StackBlock.class, yardModel.block("A").getBlockGkey());
      coordinateCache.getCoordinatesForBlock(blockA);
    });
  }

  @Test
  public void testGetCoordinateProviderForRail() {
    setupBasicTrackPlans();

    session().openAndRun(() -> {
      final IBinCoordinateCache coordinateCache = (IBinCoordinateCache) Roastery.getBean("binCoordinateCache");
      final AbstractBin binModel = ContextHelper.getThreadYard().getYrdBinModel();
      // The track plan is found by name under the yard's bin model, and the assertion stops the
      // test early if the setup did not create it.
      final TrackPlan trackPlan = TrackPlan.findTrackPlanFromParentBinAndName(binModel, "TP1");
      Assert.assertNotNull("cannot find trackPlan", trackPlan);

      final IBinCoordinateProvider binCoordinateProvider = coordinateCache.getCoordinatesForRailTz(trackPlan);
      // Rail lookups are cached per track plan, so a second call with the same plan returns the
      // same provider.
      Assert.assertSame("expecting singleton instance", binCoordinateProvider, coordinateCache.getCoordinatesForRailTz(trackPlan));

      Assert.assertEquals("unexpected number of blocks", 2, binCoordinateProvider.getAllBlocks().size());

      IBlock blockA = binCoordinateProvider.findBlockByName("A");
      Assert.assertNotNull("cannot find block A", blockA);
      Assert.assertTrue(blockA.isTransferZone());
      // Transfer zone A, built from a range of 1 to 2 on each axis with ROWLOW association, is
      // expected to expose 4 transfer points.
      Assert.assertEquals(4, blockA.getTransferPoints().size());

      Assert.assertNotNull("cannot find block B", binCoordinateProvider.findBlockByName("B"));

      final TrackPlan trackPlan1 = TrackPlan.findTrackPlanFromParentBinAndName(binModel, "TP2");
      Assert.assertNotNull("cannot find trackPlan", trackPlan1);
      final IBinCoordinateProvider binCoordinateProvider1 = coordinateCache.getCoordinatesForRailTz(trackPlan1);
      Assert.assertEquals("unexpected number of blocks", 1, binCoordinateProvider1.getAllBlocks().size());
      Assert.assertNotNull("cannot find block C", binCoordinateProvider1.findBlockByName("C"));

      final TrackPlan trackPlan2 = TrackPlan.findTrackPlanFromParentBinAndName(binModel, "TP3");
      Assert.assertNotNull("cannot find trackPlan", trackPlan2);
      final IBinCoordinateProvider binCoordinateProvider2 = coordinateCache.getCoordinatesForRailTz(trackPlan2);
      // TP3 has no associations, so its provider exists but holds no blocks.
      Assert.assertEquals("unexpected number of blocks", 0, binCoordinateProvider2.getAllBlocks().size());
    });
  }

  /**
   * Links TP1 to transfer zones A and B, TP2 to C, and leaves TP3 with no links, which gives the
   * block counts 2, 1 and 0 checked above.
   */
  void setupBasicTrackPlans() {
    final YardModel yardModel = createCustomYardModel();
    harness().writeModel(yardModel);

    session().openAndRun(() -> {
      final AbstractBin binModel = ContextHelper.getThreadYard().getYrdBinModel();
      final TrackPlan trackPlan1 = TrackPlan.findOrCreateTrackPlan(binModel, "TP1");
      final TrackPlan trackPlan2 = TrackPlan.findOrCreateTrackPlan(binModel, "TP2");
      TrackPlan.findOrCreateTrackPlan(binModel, "TP3");
      final StackBlock blockA = getEntity(StackBlock.class, yardModel.block("A").getBlockGkey());
      final StackBlock blockB = getEntity(StackBlock.class, yardModel.block("B").getBlockGkey());
      final StackBlock blockC = getEntity(StackBlock.class, yardModel.block("C").getBlockGkey());

      YardTestUtils.findOrCreateTransferZoneAssociation(trackPlan1, blockA, TZBlockAssociationEnum.ROWLOW);
      YardTestUtils.findOrCreateTransferZoneAssociation(trackPlan1, blockB, TZBlockAssociationEnum.ROWLOW);
      YardTestUtils.findOrCreateTransferZoneAssociation(trackPlan2, blockC, TZBlockAssociationEnum.ROWLOW);
    });
  }

  YardModel createCustomYardModel() {
    // One stowage block M is linked to three transfer zones, so every zone belongs to the same
    // block group before the track plans split them up.
    final IBlock stow = new BasicBlock(new BasicBlockRange("M", 1, 2, 1, 2, 1, 2, null), YardBlockTypeEnum.TRANSTAINER);
    final IBlock tzA = new BasicBlock(new BasicBlockRange("A", 1, 2, 1, 2, 1, 2, TZBlockAssociationEnum.ROWLOW), YardBlockTypeEnum.TRANSFER_ZONE_TRANSTAINER);
    final IBlock tzB = new BasicBlock(new BasicBlockRange("B", 1, 2, 1, 2, 1, 2, TZBlockAssociationEnum.ROWLOW), YardBlockTypeEnum.TRANSFER_ZONE_TRANSTAINER);
    final IBlock tzC = new BasicBlock(new BasicBlockRange("C", 1, 2, 1, 2, 1, 2, TZBlockAssociationEnum.ROWLOW), YardBlockTypeEnum.TRANSFER_ZONE_TRANSTAINER);
    final BasicBlockGroup group = new BasicBlockGroup("RAILTZ");
    group.link(stow, tzA);
    group.link(stow, tzB);
    group.link(stow, tzC);
    // The group is turned into a yard model that the caller writes through the harness.
    return YardModelFactory.createModelForBlockGroup(group).useUniqueBinCodeForThisTest();
  }

  /**
   * Runs the lookup inside its own session and returns the provider after that session closes,
   * which the identity tests use to compare providers from separate sessions.
   */
  IBinCoordinateProvider getCoordinateProviderForBlockName(final String inBlockName) {
    return session().openAndGet(() -> {
      final StackBlock stackBlock = StackBlock.findStackBlock(inBlockName);
      final IBinCoordinateCache coordinateCache = (IBinCoordinateCache) Roastery.getBean("binCoordinateCache");
      final IBinCoordinateProvider provider = coordinateCache.getCoordinatesForBlock(stackBlock);
      // Every provider fetched by this helper must pass the shared invariant checks before a test
      // inspects it.
      return BasicBinCoordinateProviderSaTestSuite.checkInvariants(provider);
    });
  }

  /**
   * Resolves the bin group by name under the thread yard's bin model, then looks up and checks the
   * provider in the same session, as the block helper does.
   */
  IBinCoordinateProvider getCoordinateProviderForBinGroupName(final String inLaneName) {
    return session().openAndGet(() -> {
      final AbstractBin binModel = ContextHelper.getThreadYard().getYrdBinModel();
      final BinGroup binGroup = BinGroup.findBinGroupFromOwningBinAndName(binModel, inLaneName);
      final IBinCoordinateCache coordinateCache = (IBinCoordinateCache) Roastery.getBean("binCoordinateCache");
      final IBinCoordinateProvider provider = coordinateCache.getCoordinatesForBinGroup(binGroup);
      return BasicBinCoordinateProviderSaTestSuite.checkInvariants(provider);
    });
  }

}
