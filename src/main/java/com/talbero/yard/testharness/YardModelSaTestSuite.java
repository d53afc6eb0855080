/*
 * Checks that yard models built by YardModelFactory come back from persistence with the expected
 * block, section, stack and bin-tree values. Each test builds a YardModel, sometimes adjusts it
 * with its with... calls, writes it through harness().writeModel, and only then reads entities
 * inside session().openAndRun. Those reads use gkeys the same model object reports for a block,
 * section or stack, so writing and reading must use the same instance. The fixture set holds only
 * YardFixture, and assertBinCentroid is the shared check for stack coordinates.
 */
package com.talbero.yard.testharness;

import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CompassDirectionEnum;
import com.talbero.argo.business.atoms.SectionLengthsAllowedEnum;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinGroup;
import com.talbero.yard.business.atoms.YardBlockPurposeEnum;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.business.layout.IBlock;
import com.talbero.yard.business.layout.IBlockGroup;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardSection;
import com.talbero.yard.business.model.YardStack;
import com.vividsolutions.jts.geom.Point;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Assert;
import org.junit.Test;

public class YardModelSaTestSuite extends BaseN4Test {

  /**
   * The base test reads this to know which fixtures to set up, and here that is one fixture:
   * YardFixture.INSTANCE.
   */
  protected Collection<TestFixture> getFixtures() {
    return Collections.singleton(YardFixture.INSTANCE);
  }

  @Test
  public void testSmallTranstainerBlockDefaults() {
    // This model is written unmodified, so the assertions below record the factory's default
    // values.
    YardModel guide = YardModelFactory.smallTranstainerBlock();
    harness().writeModel(guide);

    session().openAndRun(() -> {
      // Block A is the main stowage block of this model, and T is checked afterwards against its
      // own defaults.
      StackBlock entity = getEntity(StackBlock.class, guide.getBlockGkey("A"));

      Assert.assertFalse("incorrect value for extendAscending", entity.getStkblk40sExtendAscending());
      Assert.assertEquals("incorrect direction", CompassDirectionEnum.NORTH, entity.getStkblkDirection());
      Assert.assertEquals("incorrect block purpose", YardBlockPurposeEnum.BLCK, entity.getAyblkBlockPurpose());
      Assert.assertEquals("incorrect yard block type", YardBlockTypeEnum.TRANSTAINER, entity.getAyblkBlockType());
      Assert.assertEquals("incorrect label scheme", "B2R3C1", entity.getAyblkLabelSchemeHost());

      // The lane is asserted non-null before its name is read, so a missing lane fails here rather
      // than as a NullPointerException.
      BinGroup rtgLane = entity.getStkblkRtgLane();
      Assert.assertNotNull(rtgLane);

      Assert.assertEquals("incorrect group name", "D", rtgLane.getBgpName());

      entity = getEntity(StackBlock.class, guide.getBlockGkey("T"));

      Assert.assertFalse("incorrect value for extendAscending", entity.getStkblk40sExtendAscending());
      // The transfer-zone block T differs from A in three ways: direction UNKNOWN instead of
      // NORTH, a transfer-zone block type, and a different label scheme string.
      Assert.assertEquals("incorrect direction", CompassDirectionEnum.UNKNOWN, entity.getStkblkDirection());
      Assert.assertEquals("incorrect block purpose", YardBlockPurposeEnum.BLCK, entity.getAyblkBlockPurpose());
      Assert.assertEquals("incorrect yard block type", YardBlockTypeEnum.TRANSFER_ZONE_TRANSTAINER, entity.getAyblkBlockType());
      Assert.assertEquals("incorrect label scheme", "B2R3C2", entity.getAyblkLabelSchemeHost());

      // Section position 2 of block A stands in for the block's sections in the default checks.
      YardSection section = getEntity(YardSection.class, guide.getSectionGkey("A", 2));

      Assert.assertEquals("incorrect lengths allowed", SectionLengthsAllowedEnum.ANY, section.getAcnsnLengthsAllowed());
      // With extendAscending false, position 2 pairs into 1 and from 3. testBlockExtendAscending
      // expects the reverse, 3 and 1, once the flag is true.
      Assert.assertEquals("incorrect paired into", Long.valueOf(1), section.getAsnRowPairedInto());
      Assert.assertEquals("incorrect paired from", Long.valueOf(3), section.getAsnRowPairedFrom());
      // The delta of 0 makes this an exact match on 610 cm. testSectionLength instead expects
      // SECTION_LENGTH_40_FEET_IN_CM after withSectionLength40.
      Assert.assertEquals("incorrect section length", 610, section.getYrdsctnSectionLengthCm(), 0);
      // All eight extend-opposes flags, one per container length, must default to false.
      Assert.assertFalse(section.getYrdsctnExtendOpposesBlock20s());
      Assert.assertFalse(section.getYrdsctnExtendOpposesBlock40s());
      Assert.assertFalse(section.getYrdsctnExtendOpposesBlock45s());
      Assert.assertFalse(section.getYrdsctnExtendOpposesBlock24s());
      Assert.assertFalse(section.getYrdsctnExtendOpposesBlock48s());
      Assert.assertFalse(section.getYrdsctnExtendOpposesBlock53s());
      Assert.assertFalse(section.getYrdsctnExtendOpposesBlock30s());
      Assert.assertFalse(section.getYrdsctnExtendOpposesBlock35s());
    });
  }


  @Test
  public void testBlockExtendAscending() {
    // Each test that changes the default model also calls useUniqueBinCodeForThisTest before
    // writing, unlike the tests that check defaults.
    YardModel yardModel = YardModelFactory.smallTranstainerBlock().useUniqueBinCodeForThisTest().withBlock40sExtendAscending(true);
    harness().writeModel(yardModel);

    session().openAndRun(() -> {
      StackBlock block = getEntity(StackBlock.class, yardModel.getBlockGkey("A"));
      Assert.assertTrue("incorrect value for extendAscending", block.getStkblk40sExtendAscending());

      YardSection section = getEntity(YardSection.class, yardModel.getSectionGkey("A", 2));

      Assert.assertEquals("incorrect lengths allowed", SectionLengthsAllowedEnum.ANY, section.getAcnsnLengthsAllowed());
      // Setting 40s-extend-ascending swaps the pairing of section 2: into becomes 3 and from
      // becomes 1, the mirror of the defaults.
      Assert.assertEquals("incorrect paired into", Long.valueOf(3), section.getAsnRowPairedInto());
      Assert.assertEquals("incorrect paired from", Long.valueOf(1), section.getAsnRowPairedFrom());
    });
  }

  @Test
  public void testBlockCompassDirection() {
    // Only the block's direction is asserted, so this test does not cover how the direction change
    // affects sections or stacks.
    YardModel yardModel = YardModelFactory.smallTranstainerBlock().useUniqueBinCodeForThisTest().withBlockDirection(CompassDirectionEnum.EAST);
    harness().writeModel(yardModel);

    session().openAndRun(() -> {
      StackBlock block = getEntity(StackBlock.class, yardModel.getBlockGkey("A"));
      Assert.assertEquals(CompassDirectionEnum.EAST, block.getStkblkDirection());
    });
  }

  @Test
  public void testSectionLengthsAllowed() {
    YardModel yardModel = YardModelFactory.smallTranstainerBlock()
            .useUniqueBinCodeForThisTest()
            .withSectionLengthsAllowed(SectionLengthsAllowedEnum.ONLY_20);
    harness().writeModel(yardModel);

    session().openAndRun(() -> {
      // The fixed range 1..5 checks five section positions of block A, and every one must carry
      // ONLY_20.
      for (int sctnPsn = 1; sctnPsn <= 5; sctnPsn++) {
        YardSection section = getEntity(YardSection.class, yardModel.getSectionGkey("A", sctnPsn));
        Assert.assertEquals(SectionLengthsAllowedEnum.ONLY_20, section.getAcnsnLengthsAllowed());
      }
    });
  }

  @Test
  public void testSectionLength() {
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    // The values these calls return are ignored, so this test depends on them changing yardModel
    // itself before it is written.
    yardModel.useUniqueBinCodeForThisTest();
    yardModel.withSectionLength40();

    harness().writeModel(yardModel);

    session().openAndRun(() -> {
      // The loop bounds come from the model's own layout for block A, and both the first and last
      // bay indexes are included.
      IBlock blockA = yardModel.block("A");
      for (int sectionIndex = blockA.getFirstBayIndex(); sectionIndex <= blockA.getLastBayIndex();
           sectionIndex++) {
        YardSection yardSection = getEntity(YardSection.class,
                yardModel.getSectionGkey("A", sectionIndex));
        Assert.assertEquals(YardBinModel.SECTION_LENGTH_40_FEET_IN_CM, yardSection.getYrdsctnSectionLengthCm());
      }
    });
  }


  @Test
  public void testSmallStraddleBlockDefaults() {
    // The same defaults are checked as for the transtainer block, except the block type is
    // STRADDLE, the label scheme differs and the lane group is named "A". No transfer-zone block
    // is read.
    YardModel guide = YardModelFactory.smallStraddleBlock();
    harness().writeModel(guide);

    session().openAndRun(() -> {
      StackBlock entity = getEntity(StackBlock.class, guide.getBlockGkey("A"));

      Assert.assertFalse("incorrect value for extendAscending", entity.getStkblk40sExtendAscending());
      Assert.assertEquals("incorrect direction", CompassDirectionEnum.NORTH, entity.getStkblkDirection());
      Assert.assertEquals("incorrect block purpose", YardBlockPurposeEnum.BLCK, entity.getAyblkBlockPurpose());
      Assert.assertEquals("incorrect yard block type", YardBlockTypeEnum.STRADDLE, entity.getAyblkBlockType());
      Assert.assertEquals("incorrect label scheme", "B1R3C3", entity.getAyblkLabelSchemeHost());

      BinGroup rtgLane = entity.getStkblkRtgLane();
      Assert.assertNotNull(rtgLane);

      Assert.assertEquals("incorrect group name", "A", rtgLane.getBgpName());

      YardSection section = getEntity(YardSection.class, guide.getSectionGkey("A", 2));

      Assert.assertEquals("incorrect lengths allowed", SectionLengthsAllowedEnum.ANY, section.getAcnsnLengthsAllowed());
      Assert.assertEquals("incorrect paired into", Long.valueOf(1), section.getAsnRowPairedInto());
      Assert.assertEquals("incorrect paired from", Long.valueOf(3), section.getAsnRowPairedFrom());
      Assert.assertEquals("incorrect section length", 610, section.getYrdsctnSectionLengthCm(), 0);
      Assert.assertFalse(section.getYrdsctnExtendOpposesBlock20s());
      Assert.assertFalse(section.getYrdsctnExtendOpposesBlock40s());
      Assert.assertFalse(section.getYrdsctnExtendOpposesBlock45s());
      Assert.assertFalse(section.getYrdsctnExtendOpposesBlock24s());
      Assert.assertFalse(section.getYrdsctnExtendOpposesBlock48s());
      Assert.assertFalse(section.getYrdsctnExtendOpposesBlock53s());
      Assert.assertFalse(section.getYrdsctnExtendOpposesBlock30s());
      Assert.assertFalse(section.getYrdsctnExtendOpposesBlock35s());
    });
  }

  @Test
  public void testBinPositionsForTwoTranstainerBlocks() {
    YardModel model = YardModelFactory.twoTranstainerBlocks();
    harness().writeModel(model);

    session().openAndRun(() -> {
      // Each lookup takes the stack at indexes (1, 1) of the named block. Blocks A1 and A2 are
      // expected at y 121.92, and their transfer zones T1 and T2 at y 1219.
      YardStack blockStack = getEntity(YardStack.class, model.getStackGkey("A1", 1, 1));
      assertBinCentroid(blockStack, 304.8, 121.92);

      YardStack transferStack = getEntity(YardStack.class, model.getStackGkey("T1", 1, 1));
      assertBinCentroid(transferStack, 304.8, 1219);

      blockStack = getEntity(YardStack.class, model.getStackGkey("A2", 1, 1));
      // The second pair sits at x 7620.0 against 304.8 for the first, so the blocks are separated
      // along x while each transfer zone shares its block's x.
      assertBinCentroid(blockStack, 7620.0, 121.92);

      transferStack = getEntity(YardStack.class, model.getStackGkey("T2", 1, 1));
      assertBinCentroid(transferStack, 7620.0, 1219);
    });
  }

  @Test
  public void testTwoTranstainerBlocksWithoutTzs() {
    YardModel model = YardModelFactory.twoTranstainerBlocksWithoutTzs();
    harness().writeModel(model);

    session().openAndRun(() -> {
      // The root bin model of the thread's current yard is the parent both blocks should hang
      // from.
      Yard entity = ContextHelper.getThreadYard();
      AbstractBin bin = entity.getYrdBinModel();

      Assert.assertTrue(bin.getAbnName().startsWith("TRANSF"));

      StackBlock sb1 = getEntity(StackBlock.class, model.getBlockGkey("A1"));
      // Equality with the root bin means each block is a direct child of the yard bin model.
      Assert.assertEquals(bin, sb1.getAbnParentBin());

      StackBlock sb2 = getEntity(StackBlock.class, model.getBlockGkey("A2"));
      Assert.assertEquals(bin, sb2.getAbnParentBin());

      // 103 is the expected count of every bin below the root, and findCountByDomainQuery returns
      // it as a long.
      DomainQuery dq = bin.getAllDescendantBinsDq(null, false);
      Assert.assertEquals("unexpected number of bin descendants", 103L, getHibernateApi().findCountByDomainQuery(dq));

      // getOnlyElement throws unless the model has exactly one block group, and that group must
      // hold both stowage blocks.
      IBlockGroup blockGroup = (IBlockGroup) Iterables.getOnlyElement(model.getBlockGroups());
      Assert.assertEquals(2L, blockGroup.getStowageBlocks().size());
    });
  }

  @Test
  public void testSingleTranstainerBlockWithoutTzs() {
    YardModel model = YardModelFactory.oneTranstainerBlockWithoutTz();
    harness().writeModel(model);

    session().openAndRun(() -> {
      Yard entity = ContextHelper.getThreadYard();
      AbstractBin bin = entity.getYrdBinModel();

      // With a single block the root name prefix is "TRANSJ", and the one block group is named
      // "J".
      Assert.assertTrue(bin.getAbnName().startsWith("TRANSJ"));

      StackBlock sb1 = getEntity(StackBlock.class, model.getBlockGkey("B"));
      Assert.assertEquals(bin, sb1.getAbnParentBin());

      IBlockGroup blockGroup = (IBlockGroup) Iterables.getOnlyElement(model.getBlockGroups());
      Assert.assertEquals("J", blockGroup.getGroupName());
      Assert.assertEquals(1L, blockGroup.getStowageBlocks().size());
    });
  }

  @Test
  public void testTwoRtgLanesWithoutTzs() {
    YardModel model = YardModelFactory.twoRtgLanesWithoutTzs();
    harness().writeModel(model);

    session().openAndRun(() -> {
      // The bin model is downcast to YardBinModel because the static finders below take that type.
      YardBinModel ybm = downcast(ContextHelper.getThreadYard().getYrdBinModel(), YardBinModel.class);
      List<BinGroup> binGroups = BinGroup.findBinGroupsForOwningBin(ybm, true);
      // Two bin groups are expected, one per RTG lane in this model.
      Assert.assertEquals(2L, binGroups.size());

      List<StackBlock> blocks = StackBlock.findStackBlocksInYardModel(ybm);
      // Collecting names into a set makes the comparison ignore order. Repeated names collapse, so
      // this check does not catch duplicate blocks.
      Set<String> names = blocks.stream().map(StackBlock::getAbnName).collect(Collectors.toSet());
      Assert.assertEquals(Sets.newHashSet("A1", "A2", "B1", "B2"), names);
    });
  }

  /**
   * Fails with a message if the bin has no XY point, before getX is reached. Each axis allows 1.0
   * of slack, so an expected 1219 accepts any y from 1218.0 to 1220.0.
   */
  void assertBinCentroid(AbstractBin bin, double inXCoord, double inYCoord) {
    Point centroid = bin.getXYPoint();
    Assert.assertNotNull("centroid is null", centroid);
    Assert.assertEquals("unexpected x-coord", inXCoord, centroid.getX(), 1.0);
    Assert.assertEquals("unexpected y-coord", inYCoord, centroid.getY(), 1.0);
  }

}
