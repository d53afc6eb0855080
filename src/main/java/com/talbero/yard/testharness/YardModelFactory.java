/*
 * Builds ready-made YardModel fixtures for tests, each laid out in centimetres so that
 * geometry-dependent code has realistic positions. Most factories follow the same path: create
 * BasicBlocks from BasicBlockRanges, write a code character at index 2 of each, and gather them
 * into a BasicBlockGroup. Inside the group, link pairs a storage block with a transfer zone, while
 * registerBlock adds a block on its own. The group is then added to a new YardModel under a bin
 * model code, and blocks are placed with setPosition, using getBlockLength and getBlockHeight plus
 * fractional stack gaps. Several factories start from another factory's model, replace its bin
 * model code and add quay-side groups, some through setupQcTz or setupQcTzAndPlatform. The
 * no-argument factories create fresh blocks and models on every call, so returned models share
 * nothing but the constants.
 */
package com.talbero.yard.testharness;

import com.google.common.base.Preconditions;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.yard.YardField;
import com.talbero.yard.business.atoms.TZBlockAssociationEnum;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.business.layout.BasicBlock;
import com.talbero.yard.business.layout.BasicBlockGroup;
import com.talbero.yard.business.layout.BasicBlockRange;
import com.talbero.yard.business.layout.IBlock;
import com.talbero.yard.business.layout.IBlockGroup;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * YardModelFactory creates sample yard models for unit testing. Constants and methods are marked as
 * {@code public} on the chance we need random access to model characteristics, like block length and height. USE
 * THEM SPARINGLY! Some important metas:<ol>
 * <li>these models are generated on-the-fly</li>
 * <li>the returned YardModels will take on the bin model code associated with the factory method used to generate
 * the model</li>
 * <li>beware generating models with overlapping blocks</li>
 * </ol>
 */
public class YardModelFactory {

  // These dims are public just in case. DON'T USE THEM!
  public static final double STACK_HEIGHT_CM = 243.84;
  /**
   * Unit length of one bay index in getBlockLength, and the unit for the gaps left between blocks;
   * STACK_HEIGHT_CM plays the same role for cell indices and for spacing on the other axis.
   */
  public static final double STACK_LENGTH_CM = 609.6;

  /**
   * Written at code-char index 2, mostly on ASC storage blocks, wheeled transfer zones and
   * quay-side blocks.
   */
  public static final char CODE_CHARS_VALUE_AUTOMATED_BLOCK = 'A';
  /**
   * Written at code-char index 2 on transtainer blocks, their transfer zones and straddle transfer
   * zones.
   */
  public static final char CODE_CHARS_VALUE_AUTO_MANNED_EXCHANGE_BLOCK = 'X';

  /**
   * Name of the block group created by setupQcTzAndPlatform.
   */
  public static final String DEFAULT_PLATFORM_NAME = "PLATFORM";
  /**
   * Used both as the platform block's name and as the name later passed to rows(), so a single
   * constant keeps the build and the lookup in step.
   */
  public static final String DEFAULT_QCPF_NAME = "QCPF";

  /**
   * Private so the class is used only through its static members.
   */
  private YardModelFactory() {}

  /**
   * Returns a YardModel instance with a given bin model, but without any yard block definitions
   */
  public static YardModel emptyYardModel(@NotNull String inBinModelCode) {
    // Only the bin model code is set; any block groups must be added by the caller, for example
    // with addBlockGroup.
    return new YardModel(inBinModelCode);
  }

  /**
   * Returns a small yard with one transtainer block, with controlling block letter 'D'
   */
  public static YardModel smallTranstainerBlock() {
    // One stack block and one single-cell transfer zone tied to its COLHIGH side; both are later
    // linked in group "D" and stacked vertically.
    final BasicBlock blockA = new BasicBlock(new BasicBlockRange("A", 1, 5, 1, 2, 1, 5, null),
        YardBlockTypeEnum.TRANSTAINER);
    final BasicBlock blockT = new BasicBlock(
        new BasicBlockRange("T", 1, 5, 1, 1, 1, 1, TZBlockAssociationEnum.COLHIGH),
        YardBlockTypeEnum.TRANSFER_ZONE_TRANSTAINER);

    blockA.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTO_MANNED_EXCHANGE_BLOCK);
    blockT.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTO_MANNED_EXCHANGE_BLOCK);

    YardModel yardModel = new YardModel("TRANSD_002");
    final BasicBlockGroup blocks = new BasicBlockGroup("D");
    // link, rather than registerBlock, records blockT as the transfer zone that belongs to blockA
    // inside the group.
    blocks.link(blockA, blockT);
    yardModel.addBlockGroup(blocks);

    // The TZ sits one full block height plus half a stack height above the origin; for a block
    // whose cell indices run 1 to 2 that is 487.68 + 121.92 = 609.6 cm.
    final double tzY = getBlockHeight(blockA) + 0.5 * STACK_HEIGHT_CM;
    blockA.setPosition(0d, 0d);
    blockT.setPosition(0d, tzY);

    return yardModel;
  }

  /**
   * Same blocks, names and layout as smallTranstainerBlock, but under bin model "TRANSE_002" with
   * the ascending extension flag switched on.
   */
  public static YardModel smallTranstainerBlockAscending() {
    final BasicBlock blockA = new BasicBlock(new BasicBlockRange("A", 1, 5, 1, 2, 1, 5, null),
        YardBlockTypeEnum.TRANSTAINER);
    final BasicBlock blockT = new BasicBlock(
        new BasicBlockRange("T", 1, 5, 1, 1, 1, 1, TZBlockAssociationEnum.COLHIGH),
        YardBlockTypeEnum.TRANSFER_ZONE_TRANSTAINER);

    blockA.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTO_MANNED_EXCHANGE_BLOCK);
    blockT.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTO_MANNED_EXCHANGE_BLOCK);

    YardModel yardModel = new YardModel("TRANSE_002");
    // The field override is set on the model before any group is added, and it is the only
    // difference from smallTranstainerBlock besides the bin model code.
    yardModel.overrideBlockField(YardField.STKBLK40S_EXTEND_ASCENDING, true);

    final BasicBlockGroup blocks = new BasicBlockGroup("D");
    blocks.link(blockA, blockT);
    yardModel.addBlockGroup(blocks);

    final double tzY = getBlockHeight(blockA) + 0.5 * STACK_HEIGHT_CM;
    blockA.setPosition(0d, 0d);
    blockT.setPosition(0d, tzY);

    return yardModel;
  }

  /**
   * Returns a medium yard with two transtainer blocks, controlling block letter 'A'
   */
  public static YardModel twoTranstainerBlocks() {
    // Two identical ten-index blocks, each linked to its own COLHIGH transfer zone in a single
    // group "A".
    final BasicBlock blockA1 = new BasicBlock(new BasicBlockRange("A1", 1, 10, 1, 4, 1, 5, null),
        YardBlockTypeEnum.TRANSTAINER);
    final BasicBlock blockA2 = new BasicBlock(new BasicBlockRange("A2", 1, 10, 1, 4, 1, 5, null),
        YardBlockTypeEnum.TRANSTAINER);

    final BasicBlock tz1 = new BasicBlock(
        new BasicBlockRange("T1", 1, 10, 1, 1, 1, 1, TZBlockAssociationEnum.COLHIGH),
        YardBlockTypeEnum.TRANSFER_ZONE_TRANSTAINER);
    final BasicBlock tz2 = new BasicBlock(
        new BasicBlockRange("T2", 1, 10, 1, 1, 1, 1, TZBlockAssociationEnum.COLHIGH),
        YardBlockTypeEnum.TRANSFER_ZONE_TRANSTAINER);

    blockA1.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTO_MANNED_EXCHANGE_BLOCK);
    blockA2.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTO_MANNED_EXCHANGE_BLOCK);
    tz1.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTO_MANNED_EXCHANGE_BLOCK);
    tz2.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTO_MANNED_EXCHANGE_BLOCK);

    YardModel yardModel = new YardModel("TRANSA_002");
    final BasicBlockGroup blocks = new BasicBlockGroup("A");
    // Each link call pairs one stack block with its own TZ, so A1 goes with T1 and A2 with T2.
    blocks.link(blockA1, tz1);
    blocks.link(blockA2, tz2);
    yardModel.addBlockGroup(blocks);

    final double tzY = getBlockHeight(blockA1) + 0.5 * STACK_HEIGHT_CM;
    // The second pair starts one block length plus a gap of two stack lengths to the right; for a
    // block with bay indices 1 to 10 that is 6096 + 1219.2 = 7315.2 cm.
    final double shiftedX = getBlockLength(blockA1) + 2 * STACK_LENGTH_CM;
    blockA1.setPosition(0d, 0d);
    tz1.setPosition(0d, tzY);
    blockA2.setPosition(shiftedX, 0d);
    // Both TZs share the same tzY, so the two block/TZ pairs form one row along x.
    tz2.setPosition(shiftedX, tzY);

    return yardModel;
  }

  /**
   * Returns a yard with three transtainer blocks, controlling block letter 'A'
   */
  public static YardModel threeTranstainerBlocks() {
    // Three stack blocks with their TZs; unlike twoTranstainerBlocks, the stack blocks get the
    // automated code character and only the TZs get the exchange character.
    final BasicBlock blockA1 = new BasicBlock(new BasicBlockRange("A1", 1, 10, 1, 4, 1, 5, null),
        YardBlockTypeEnum.TRANSTAINER);
    final BasicBlock blockA2 = new BasicBlock(new BasicBlockRange("A2", 1, 10, 1, 4, 1, 5, null),
        YardBlockTypeEnum.TRANSTAINER);
    final BasicBlock blockA3 = new BasicBlock(new BasicBlockRange("A3", 1, 10, 1, 4, 1, 5, null),
        YardBlockTypeEnum.TRANSTAINER);

    final BasicBlock tz1 = new BasicBlock(
        new BasicBlockRange("T1", 1, 10, 1, 1, 1, 1, TZBlockAssociationEnum.COLHIGH),
        YardBlockTypeEnum.TRANSFER_ZONE_TRANSTAINER);
    final BasicBlock tz2 = new BasicBlock(
        new BasicBlockRange("T2", 1, 10, 1, 1, 1, 1, TZBlockAssociationEnum.COLHIGH),
        YardBlockTypeEnum.TRANSFER_ZONE_TRANSTAINER);
    final BasicBlock tz3 = new BasicBlock(
        new BasicBlockRange("T3", 1, 10, 1, 1, 1, 1, TZBlockAssociationEnum.COLHIGH),
        YardBlockTypeEnum.TRANSFER_ZONE_TRANSTAINER);

    blockA1.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTOMATED_BLOCK);
    blockA2.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTOMATED_BLOCK);
    blockA3.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTOMATED_BLOCK);

    tz1.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTO_MANNED_EXCHANGE_BLOCK);
    tz2.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTO_MANNED_EXCHANGE_BLOCK);
    tz3.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTO_MANNED_EXCHANGE_BLOCK);

    YardModel yardModel = new YardModel("TRANSA_003");
    final BasicBlockGroup blocks = new BasicBlockGroup("A");
    blocks.link(blockA1, tz1);
    blocks.link(blockA2, tz2);
    blocks.link(blockA3, tz3);
    yardModel.addBlockGroup(blocks);

    // All three TZs reuse A1's height, which is valid because the three stack blocks are built
    // from identical ranges.
    final double tzY = getBlockHeight(blockA1) + 0.5 * STACK_HEIGHT_CM;

    double shiftedX = getBlockLength(blockA1) + 2 * STACK_LENGTH_CM;
    blockA1.setPosition(0d, 0d);
    tz1.setPosition(0d, tzY);

    blockA2.setPosition(shiftedX, 0d);
    tz2.setPosition(shiftedX, tzY);

    shiftedX = getBlockLength(blockA2) + 4 * STACK_LENGTH_CM;
    blockA3.setPosition(shiftedX, 0d);
    tz3.setPosition(shiftedX, tzY);

    return yardModel;
  }

  /**
   * Returns a yard with two rows of two transtainer blocks each directly above another
   */
  public static YardModel twoRtgLanesWithoutTzs() {
    // Four equal stack blocks with no transfer zones, split into two groups "A" and "B" and placed
    // as a two-by-two grid.
    final BasicBlock blockA1 = new BasicBlock(new BasicBlockRange("A1", 1, 5, 1, 2, 1, 5, null),
        YardBlockTypeEnum.TRANSTAINER);
    final BasicBlock blockA2 = new BasicBlock(new BasicBlockRange("A2", 1, 5, 1, 2, 1, 5, null),
        YardBlockTypeEnum.TRANSTAINER);
    final BasicBlock blockB1 = new BasicBlock(new BasicBlockRange("B1", 1, 5, 1, 2, 1, 5, null),
        YardBlockTypeEnum.TRANSTAINER);
    final BasicBlock blockB2 = new BasicBlock(new BasicBlockRange("B2", 1, 5, 1, 2, 1, 5, null),
        YardBlockTypeEnum.TRANSTAINER);

    blockA1.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTO_MANNED_EXCHANGE_BLOCK);
    blockA2.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTO_MANNED_EXCHANGE_BLOCK);
    blockB1.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTO_MANNED_EXCHANGE_BLOCK);
    blockB2.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTO_MANNED_EXCHANGE_BLOCK);

    YardModel yardModel = new YardModel("TRANSM_002");
    final BasicBlockGroup laneA = new BasicBlockGroup("A");
    // registerBlock adds a block with no TZ pairing, which is why these blocks carry no linked
    // zone.
    laneA.registerBlock(blockA1);
    laneA.registerBlock(blockA2);
    final BasicBlockGroup laneB = new BasicBlockGroup("B");
    laneB.registerBlock(blockB1);
    laneB.registerBlock(blockB2);

    yardModel.addBlockGroup(laneA);
    yardModel.addBlockGroup(laneB);

    double shiftedX = getBlockLength(blockA1) + 2 * STACK_LENGTH_CM;
    // Lane B is shifted up by one block height plus half a stack height, the same gap used between
    // a block and its TZ elsewhere, so lane B sits directly above lane A.
    double shiftedY = getBlockHeight(blockA1) + 0.5 * STACK_HEIGHT_CM;
    blockA1.setPosition(0d, 0d);
    blockA2.setPosition(shiftedX, 0d);
    blockB1.setPosition(0d, shiftedY);
    blockB2.setPosition(shiftedX, shiftedY);

    return yardModel;
  }

  /**
   * Returns a yard with two transtainer blocks, controlling block letter 'F'
   * The blocks are adjacent but do not have transfer zones associated with them
   */
  public static YardModel twoTranstainerBlocksWithoutTzs() {
    // Two side-by-side stack blocks in group "F", registered without TZs; the block names match
    // those in twoTranstainerBlocks, so the two models should not be merged.
    final BasicBlock block1 = new BasicBlock(new BasicBlockRange("A1", 1, 10, 1, 4, 1, 5, null),
        YardBlockTypeEnum.TRANSTAINER);
    final BasicBlock block2 = new BasicBlock(new BasicBlockRange("A2", 1, 10, 1, 4, 1, 5, null),
        YardBlockTypeEnum.TRANSTAINER);

    block1.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTO_MANNED_EXCHANGE_BLOCK);
    block2.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTO_MANNED_EXCHANGE_BLOCK);

    YardModel yardModel = new YardModel("TRANSF_001");
    final BasicBlockGroup blocks = new BasicBlockGroup("F");
    blocks.registerBlock(block1);
    blocks.registerBlock(block2);
    yardModel.addBlockGroup(blocks);

    // Same gap of two stack lengths as twoTranstainerBlocks, so the blocks sit at identical x
    // positions.
    final double shiftedX = getBlockLength(block1) + 2 * STACK_LENGTH_CM;
    block1.setPosition(0d, 0d);
    block2.setPosition(shiftedX, 0d);

    return yardModel;
  }

  /**
   * Returns a medium yard with two transtainer blocks, controlling block letter 'M'.
   * One block has an associated transfer zone; the other one does not.
   */
  public static YardModel twoMixedTranstainerBlocks() {
    // Only block1 gets a transfer zone; block2 is registered bare, giving one group "M" with mixed
    // members.
    final BasicBlock block1 = new BasicBlock(new BasicBlockRange("A1", 1, 10, 1, 4, 1, 5, null),
        YardBlockTypeEnum.TRANSTAINER);
    final BasicBlock tz1 = new BasicBlock(
        new BasicBlockRange("T1", 1, 10, 1, 1, 1, 1, TZBlockAssociationEnum.COLHIGH),
        YardBlockTypeEnum.TRANSFER_ZONE_TRANSTAINER);
    final BasicBlock block2 = new BasicBlock(new BasicBlockRange("A2", 1, 10, 1, 4, 1, 5, null),
        YardBlockTypeEnum.TRANSTAINER);

    block1.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTO_MANNED_EXCHANGE_BLOCK);
    block2.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTO_MANNED_EXCHANGE_BLOCK);
    tz1.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTO_MANNED_EXCHANGE_BLOCK);

    YardModel yardModel = new YardModel("TRANSM_001");
    final BasicBlockGroup blocks = new BasicBlockGroup("M");
    // The linked pair and the bare block live in the same group, which is what makes this model
    // mixed.
    blocks.link(block1, tz1);
    blocks.registerBlock(block2);
    yardModel.addBlockGroup(blocks);

    double tzY = getBlockHeight(block1) + 0.5 * STACK_HEIGHT_CM;
    final double shiftedX = getBlockLength(block1) + 2 * STACK_LENGTH_CM;
    block1.setPosition(0d, 0d);
    tz1.setPosition(0d, tzY);
    // block2 gets no TZ position because it has no TZ.
    block2.setPosition(shiftedX, 0d);

    return yardModel;
  }

  /**
   * Returns a yard with a block model consisting of 7 linear blocks where only the bays
   * differ from each other. The block group is 02.
   */
  public static YardModel cspvLaneSevenBlocks() {
    // Seven blocks whose second and third constructor arguments continue without gaps from 1 to
    // 259, while every other argument stays the same.
    final BasicBlock blockA = new BasicBlock(new BasicBlockRange("02A", 1, 50, 1, 6, 1, 5, null),
        YardBlockTypeEnum.TRANSTAINER);
    final BasicBlock blockB = new BasicBlock(new BasicBlockRange("02B", 51, 88, 1, 6, 1, 5, null),
        YardBlockTypeEnum.TRANSTAINER);
    final BasicBlock blockC = new BasicBlock(new BasicBlockRange("02C", 89, 126, 1, 6, 1, 5, null),
        YardBlockTypeEnum.TRANSTAINER);
    final BasicBlock blockD = new BasicBlock(new BasicBlockRange("02D", 127, 164, 1, 6, 1, 5, null),
        YardBlockTypeEnum.TRANSTAINER);
    final BasicBlock blockE = new BasicBlock(new BasicBlockRange("02E", 165, 202, 1, 6, 1, 5, null),
        YardBlockTypeEnum.TRANSTAINER);
    final BasicBlock blockF = new BasicBlock(new BasicBlockRange("02F", 203, 233, 1, 6, 1, 5, null),
        YardBlockTypeEnum.TRANSTAINER);
    final BasicBlock blockG = new BasicBlock(new BasicBlockRange("02G", 234, 259, 1, 6, 1, 5, null),
        YardBlockTypeEnum.TRANSTAINER);

    blockA.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTO_MANNED_EXCHANGE_BLOCK);
    blockB.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTO_MANNED_EXCHANGE_BLOCK);
    blockC.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTO_MANNED_EXCHANGE_BLOCK);
    blockD.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTO_MANNED_EXCHANGE_BLOCK);
    blockE.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTO_MANNED_EXCHANGE_BLOCK);
    blockF.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTO_MANNED_EXCHANGE_BLOCK);
    blockG.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTO_MANNED_EXCHANGE_BLOCK);

    // The fixed-size list fixes one order that is used for both registration and placement, so
    // blocks are laid out from 02A to 02G.
    @SuppressWarnings("ArraysAsListInspection") final List<BasicBlock> blocks = Arrays.asList(blockA, blockB, blockC, blockD,
        blockE, blockF, blockG);

    YardModel yardModel = new YardModel("CSPV7_0001");
    final BasicBlockGroup blockGroup = new BasicBlockGroup("02");
    // Every block is registered without a TZ, all into the single group "02".
    blocks.forEach(blockGroup::registerBlock);
    yardModel.addBlockGroup(blockGroup);

    double x = 0;
    // x accumulates, so each block starts where the previous one ended plus the gap; if a block's
    // bay indices run 1 to 50, the next block starts 30480 + 2438.4 = 32918.4 cm further along.
    for (BasicBlock b : blocks) {
      b.setPosition(x, 0);
      // Add space for four bays
      x += getBlockLength(b) + 4 * STACK_LENGTH_CM;
    }

    return yardModel;
  }

  /**
   * Returns a medium block with five tiers.
   * The block group is A.
   */
  public static YardModel kbvBlockA() {
    // The stack block's range starts at 3 and ends at 48, while its COLLOW transfer zone covers 1
    // to 50, so the zone extends past both ends of the block.
    final BasicBlock blockA = new BasicBlock(new BasicBlockRange("A", 3, 48, 1, 7, 1, 5, null),
        YardBlockTypeEnum.TRANSTAINER);
    final BasicBlock tzA = new BasicBlock(
        new BasicBlockRange("TZA", 1, 50, 1, 1, 1, 1, TZBlockAssociationEnum.COLLOW),
        YardBlockTypeEnum.TRANSFER_ZONE_TRANSTAINER);

    blockA.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTO_MANNED_EXCHANGE_BLOCK);
    tzA.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTO_MANNED_EXCHANGE_BLOCK);

    YardModel yardModel = new YardModel("KBVA_0001");

    final BasicBlockGroup blockGroup = new BasicBlockGroup("A_LANE");
    // The block is registered explicitly and then linked to its TZ in the same group "A_LANE".
    blockGroup.registerBlock(blockA);
    blockGroup.link(blockA, tzA);
    yardModel.addBlockGroup(blockGroup);

    // Negative offsets put the TZ two stack lengths left of and two stack heights below the
    // origin, at (-1219.2, -487.68).
    final double shiftedX = -2 * STACK_LENGTH_CM;
    final double shiftedY = -2 * STACK_HEIGHT_CM;

    tzA.setPosition(shiftedX, shiftedY);

    return yardModel;

  }

  /**
   * A single bare stack block "B" in group "J", with no TZ and no explicit position.
   */
  public static YardModel oneTranstainerBlockWithoutTz() {
    final BasicBlock block = new BasicBlock(new BasicBlockRange("B", 1, 5, 1, 2, 1, 5, null),
        YardBlockTypeEnum.TRANSTAINER);
    block.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTO_MANNED_EXCHANGE_BLOCK);

    YardModel yardModel = new YardModel("TRANSJ_001");
    final BasicBlockGroup blocks = new BasicBlockGroup("J");
    blocks.registerBlock(block);
    yardModel.addBlockGroup(blocks);

    return yardModel;
  }

  /**
   * Counts cell indices inclusively and multiplies by the stack height; cells 1 to 4 give 4 ×
   * 243.84 = 975.36 cm, and a single-cell block gives one stack height.
   */
  static double getBlockHeight(IBlock inBlock) {
    return (inBlock.getLastCellIndex() - inBlock.getFirstCellIndex() + 1) * STACK_HEIGHT_CM;
  }

  /**
   * Counts bay indices inclusively and multiplies by the stack length; bays 1 to 10 give 10 ×
   * 609.6 = 6096 cm.
   */
  static double getBlockLength(IBlock inBlock) {
    return (inBlock.getLastBayIndex() - inBlock.getFirstBayIndex() + 1) * STACK_LENGTH_CM;
  }

  /**
   * Returns a small yard with one transtainer block, with controlling block letter 'B'
   */
  public static YardModel oneTranstainerBlock() {
    // One storage block "BB" linked to its COLHIGH transfer zone "BT" in group "B", with the TZ
    // placed above the block.
    final BasicBlock stowageBlock = new BasicBlock(new BasicBlockRange("BB", 1, 10, 1, 4, 1, 5, null),
        YardBlockTypeEnum.TRANSTAINER);
    final BasicBlock transferZone = new BasicBlock(
        new BasicBlockRange("BT", 1, 10, 1, 1, 1, 1, TZBlockAssociationEnum.COLHIGH),
        YardBlockTypeEnum.TRANSFER_ZONE_TRANSTAINER);

    stowageBlock.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTO_MANNED_EXCHANGE_BLOCK);
    transferZone.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTO_MANNED_EXCHANGE_BLOCK);

    YardModel yardModel = new YardModel("TRANSB_002");
    final BasicBlockGroup blocks = new BasicBlockGroup("B");
    blocks.link(stowageBlock, transferZone);
    yardModel.addBlockGroup(blocks);

    // Same spacing rule as the other transtainer factories: one block height plus half a stack
    // height.
    final double tzY = getBlockHeight(stowageBlock) + 0.5 * STACK_HEIGHT_CM;
    stowageBlock.setPosition(0d, 0d);
    transferZone.setPosition(0d, tzY);

    return yardModel;
  }

  /**
   * Same shape and layout as oneTranstainerBlock, with block names "AB" and "AT", bin model
   * "TRANSH_001" and the ascending extension flag on.
   */
  public static YardModel oneTranstainerBlockAscending() {
    final BasicBlock stowageBlock = new BasicBlock(new BasicBlockRange("AB", 1, 10, 1, 4, 1, 5, null),
        YardBlockTypeEnum.TRANSTAINER);
    final BasicBlock transferZone = new BasicBlock(
        new BasicBlockRange("AT", 1, 10, 1, 1, 1, 1, TZBlockAssociationEnum.COLHIGH),
        YardBlockTypeEnum.TRANSFER_ZONE_TRANSTAINER);

    stowageBlock.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTO_MANNED_EXCHANGE_BLOCK);
    transferZone.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTO_MANNED_EXCHANGE_BLOCK);

    YardModel yardModel = new YardModel("TRANSH_001");
    // The only behavioural difference from oneTranstainerBlock is this field override; the group
    // name "B" is reused.
    yardModel.overrideBlockField(YardField.STKBLK40S_EXTEND_ASCENDING, true);
    final BasicBlockGroup blocks = new BasicBlockGroup("B");
    blocks.link(stowageBlock, transferZone);
    yardModel.addBlockGroup(blocks);

    final double tzY = getBlockHeight(stowageBlock) + 0.5 * STACK_HEIGHT_CM;
    stowageBlock.setPosition(0d, 0d);
    transferZone.setPosition(0d, tzY);

    return yardModel;
  }

  /**
   * Transtainer blocks with 50 bays, 10 rows, and 6 tiers.
   * Controlling block letter is 'C'
   */
  public static YardModel transtainerMegablock() {
    // One large storage block "MB" with a COLHIGH transfer zone "MT" that spans the same first
    // index range of 1 to 50.
    final BasicBlock block = new BasicBlock(new BasicBlockRange("MB", 1, 50, 1, 10, 1, 6, null),
        YardBlockTypeEnum.TRANSTAINER);
    final BasicBlock tz = new BasicBlock(
        new BasicBlockRange("MT", 1, 50, 1, 1, 1, 1, TZBlockAssociationEnum.COLHIGH),
        YardBlockTypeEnum.TRANSFER_ZONE_TRANSTAINER);

    block.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTO_MANNED_EXCHANGE_BLOCK);
    tz.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTO_MANNED_EXCHANGE_BLOCK);

    YardModel yardModel = new YardModel("TRANSC_001");
    final BasicBlockGroup blocks = new BasicBlockGroup("C");
    blocks.link(block, tz);
    yardModel.addBlockGroup(blocks);

    // Uses the same tzY rule, so the TZ's offset grows with the block's cell count.
    final double tzY = getBlockHeight(block) + 0.5 * STACK_HEIGHT_CM;
    block.setPosition(0d, 0d);
    tz.setPosition(0d, tzY);

    return yardModel;
  }

  /**
   * A lone straddle block with no TZ, no code-char update and no position, in group "A".
   */
  public static YardModel smallStraddleBlock() {
    final BasicBlock blockA = new BasicBlock(new BasicBlockRange("A", 1, 4, 1, 5, 1, 4, null),
        YardBlockTypeEnum.STRADDLE);
    YardModel yardModel = new YardModel("STRADA_003");
    final BasicBlockGroup blocks = new BasicBlockGroup("A");
    blocks.registerBlock(blockA);
    yardModel.addBlockGroup(blocks);

    return yardModel;
  }

  /**
   * Same block as smallStraddleBlock, but in group "D" under bin model "STRADE_001" with the
   * ascending extension flag on.
   */
  public static YardModel smallStraddleBlockAscending() {
    final BasicBlock blockA = new BasicBlock(new BasicBlockRange("A", 1, 4, 1, 5, 1, 4, null),
        YardBlockTypeEnum.STRADDLE);
    YardModel yardModel = new YardModel("STRADE_001");
    yardModel.overrideBlockField(YardField.STKBLK40S_EXTEND_ASCENDING, true);
    final BasicBlockGroup blocks = new BasicBlockGroup("D");
    blocks.registerBlock(blockA);
    yardModel.addBlockGroup(blocks);

    return yardModel;
  }

  /**
   * An ASC block with a ROWHIGH straddle transfer zone; the block gets the automated character and
   * the zone gets the exchange character.
   */
  public static YardModel smallAscBlockWithStraddleTz() {
    final BasicBlock blockA = new BasicBlock(new BasicBlockRange("A", 1, 5, 1, 2, 1, 5, null),
        YardBlockTypeEnum.ASC);
    final BasicBlock blockT = new BasicBlock(
        new BasicBlockRange("T", 1, 3, 1, 2, 1, 1, TZBlockAssociationEnum.ROWHIGH),
        YardBlockTypeEnum.TRANSFER_ZONE_STRADDLE);

    blockA.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTOMATED_BLOCK);
    blockT.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTO_MANNED_EXCHANGE_BLOCK);

    YardModel yardModel = new YardModel("ASC_004");
    final BasicBlockGroup blocks = new BasicBlockGroup("D");
    blocks.link(blockA, blockT);
    yardModel.addBlockGroup(blocks);
    // The TZ is fetched from the model by name rather than through the local variable, which
    // relies on addBlockGroup having run just before.
    yardModel.withStackStatus(yardModel.block("T"), 6, ' ');

    // Placement follows the transtainer pattern: the TZ sits above the block by its height plus
    // half a stack height.
    final double tzY = getBlockHeight(blockA) + 0.5 * STACK_HEIGHT_CM;
    blockA.setPosition(0d, 0d);
    blockT.setPosition(0d, tzY);

    return yardModel;
  }

  /**
   * Two ASC block/straddle-TZ pairs in one group named like the bin model, "ASC_005".
   */
  public static YardModel twoAscBlocksWithStraddleTz() {
    final BasicBlock blockA1 = new BasicBlock(new BasicBlockRange("A1", 1, 5, 1, 2, 1, 5, null),
        YardBlockTypeEnum.ASC);
    final BasicBlock blockT1 = new BasicBlock(
        new BasicBlockRange("T1", 1, 3, 1, 2, 1, 1, TZBlockAssociationEnum.ROWHIGH),
        YardBlockTypeEnum.TRANSFER_ZONE_STRADDLE);

    final BasicBlock blockA2 = new BasicBlock(new BasicBlockRange("A2", 1, 5, 1, 2, 1, 5, null),
        YardBlockTypeEnum.ASC);
    final BasicBlock blockT2 = new BasicBlock(
        new BasicBlockRange("T2", 1, 3, 1, 2, 1, 1, TZBlockAssociationEnum.ROWHIGH),
        YardBlockTypeEnum.TRANSFER_ZONE_STRADDLE);

    blockA1.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTOMATED_BLOCK);
    blockT1.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTO_MANNED_EXCHANGE_BLOCK);

    blockA2.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTOMATED_BLOCK);
    blockT2.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTO_MANNED_EXCHANGE_BLOCK);

    YardModel yardModel = new YardModel("ASC_005");
    final BasicBlockGroup blocks = new BasicBlockGroup("ASC_005");
    blocks.link(blockA1, blockT1);
    blocks.link(blockA2, blockT2);
    yardModel.addBlockGroup(blocks);
    // Each TZ receives the same stack status arguments, looked up by name after the group was
    // added.
    yardModel.withStackStatus(yardModel.block("T1"), 6, ' ');
    yardModel.withStackStatus(yardModel.block("T2"), 6, ' ');

    // In this layout the axes are swapped compared with the transtainer factories: the TZ offset
    // along y uses the block's length plus half a stack length.
    final double t1Y = getBlockLength(blockA1) + 0.5 * STACK_LENGTH_CM;
    blockA1.setPosition(0d, 0d);
    blockT1.setPosition(0d, t1Y);

    // The second pair is placed to the right by one block height plus half a stack height, so
    // pairs sit side by side across their narrow dimension.
    final double a2X = getBlockHeight(blockA1) + 0.5 * STACK_HEIGHT_CM;
    // Recomputed from blockA1, giving the same value as t1Y, so both TZs line up.
    final double t2Y = getBlockLength(blockA1) + 0.5 * STACK_LENGTH_CM;
    blockA2.setPosition(a2X, 0d);
    blockT2.setPosition(a2X, t2Y);

    return yardModel;
  }

  /**
   * Extends twoAscBlocksWithStraddleTz with a third identical pair in group "ASC_006".
   */
  public static YardModel threeAscBlocksWithStraddleTz() {
    final BasicBlock blockA1 = new BasicBlock(new BasicBlockRange("A1", 1, 5, 1, 2, 1, 5, null),
        YardBlockTypeEnum.ASC);
    final BasicBlock blockT1 = new BasicBlock(
        new BasicBlockRange("T1", 1, 3, 1, 2, 1, 1, TZBlockAssociationEnum.ROWHIGH),
        YardBlockTypeEnum.TRANSFER_ZONE_STRADDLE);

    final BasicBlock blockA2 = new BasicBlock(new BasicBlockRange("A2", 1, 5, 1, 2, 1, 5, null),
        YardBlockTypeEnum.ASC);
    final BasicBlock blockT2 = new BasicBlock(
        new BasicBlockRange("T2", 1, 3, 1, 2, 1, 1, TZBlockAssociationEnum.ROWHIGH),
        YardBlockTypeEnum.TRANSFER_ZONE_STRADDLE);

    final BasicBlock blockA3 = new BasicBlock(new BasicBlockRange("A3", 1, 5, 1, 2, 1, 5, null),
        YardBlockTypeEnum.ASC);
    final BasicBlock blockT3 = new BasicBlock(
        new BasicBlockRange("T3", 1, 3, 1, 2, 1, 1, TZBlockAssociationEnum.ROWHIGH),
        YardBlockTypeEnum.TRANSFER_ZONE_STRADDLE);

    blockA1.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTOMATED_BLOCK);
    blockT1.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTO_MANNED_EXCHANGE_BLOCK);

    blockA2.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTOMATED_BLOCK);
    blockT2.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTO_MANNED_EXCHANGE_BLOCK);

    blockA3.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTOMATED_BLOCK);
    blockT3.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTO_MANNED_EXCHANGE_BLOCK);

    YardModel yardModel = new YardModel("ASC_006");
    final BasicBlockGroup blocks = new BasicBlockGroup("ASC_006");
    blocks.link(blockA1, blockT1);
    blocks.link(blockA2, blockT2);
    blocks.link(blockA3, blockT3);
    yardModel.addBlockGroup(blocks);
    yardModel.withStackStatus(yardModel.block("T1"), 6, ' ');
    yardModel.withStackStatus(yardModel.block("T2"), 6, ' ');
    yardModel.withStackStatus(yardModel.block("T3"), 6, ' ');

    final double t1Y = getBlockLength(blockA1) + 0.5 * STACK_LENGTH_CM;
    blockA1.setPosition(0d, 0d);
    blockT1.setPosition(0d, t1Y);

    final double a2X = getBlockHeight(blockA1) + 0.5 * STACK_HEIGHT_CM;
    final double t2Y = getBlockLength(blockA1) + 0.5 * STACK_LENGTH_CM;

    blockA2.setPosition(a2X, 0d);
    blockT2.setPosition(a2X, t2Y);

    // Unlike the TZ offsets, the x offset accumulates: with block height h, A2 sits at h + 121.92
    // and A3 at 2h + 243.84.
    final double a3X = a2X + getBlockHeight(blockA2) + 0.5 * STACK_HEIGHT_CM;
    // Same y as t1Y and t2Y, so all three TZs line up.
    final double t3Y = getBlockLength(blockA1) + 0.5 * STACK_LENGTH_CM;

    blockA3.setPosition(a3X, 0d);
    blockT3.setPosition(a3X, t3Y);

    return yardModel;
  }

  /**
   * One ASC block "B" with straddle TZs at both ends: "H" on the ROWHIGH side and "L" on the
   * ROWLOW side, both linked to the same block.
   */
  public static YardModel ascBlockWithTwoEndStraddleTz() {
    final BasicBlock blockA = new BasicBlock(new BasicBlockRange("B", 1, 5, 1, 2, 1, 5, null),
        YardBlockTypeEnum.ASC);
    final BasicBlock blockH = new BasicBlock(
        new BasicBlockRange("H", 1, 3, 1, 2, 1, 1, TZBlockAssociationEnum.ROWHIGH),
        YardBlockTypeEnum.TRANSFER_ZONE_STRADDLE);
    final BasicBlock blockL = new BasicBlock(
        new BasicBlockRange("L", 1, 3, 1, 2, 1, 1, TZBlockAssociationEnum.ROWLOW),
        YardBlockTypeEnum.TRANSFER_ZONE_STRADDLE);

    blockA.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTOMATED_BLOCK);
    blockH.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTO_MANNED_EXCHANGE_BLOCK);
    blockL.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTO_MANNED_EXCHANGE_BLOCK);

    YardModel yardModel = new YardModel("ASC_006");
    final BasicBlockGroup blocks = new BasicBlockGroup("ASC_006");
    blocks.link(blockA, blockH);
    blocks.link(blockA, blockL);
    yardModel.addBlockGroup(blocks);
    yardModel.withStackStatus(yardModel.block("H"), 6, ' ');
    yardModel.withStackStatus(yardModel.block("L"), 6, ' ');
    // Only the low-end zone is granted vessel discharge, vessel load and yard moves; the high-end
    // zone receives no move-kind rule here.
    yardModel.withMoveKindAllowed(blockL, WiMoveKindEnum.VeslDisch, WiMoveKindEnum.VeslLoad, WiMoveKindEnum.YardMove);

    // All three blocks share one line along x: L starts at 0, the block follows after L's length
    // plus half a stack length, and H follows after the block's length plus the same gap.
    final double blockX = getBlockLength(blockL) + 0.5 * STACK_LENGTH_CM;
    final double highTzX = blockX + getBlockLength(blockA) + 0.5 * STACK_LENGTH_CM;
    blockL.setPosition(0d, 0d);
    blockA.setPosition(blockX, 0d);
    blockH.setPosition(highTzX, 0d);

    return yardModel;
  }

  /**
   * Starts from smallAscBlockWithStraddleTz, then swaps the bin model code and adds a quay-side
   * "BACKREACH" group; the original blocks and layout are kept.
   */
  public static YardModel smallAscBlockWithStraddleTzAndQcTz() {

    final YardModel yardModel = smallAscBlockWithStraddleTz();
    yardModel.setBinModelCode("CRINV03");

    // A wheeled quay transfer zone "QCBR" tied ROWLOW to a single-index transtainer block "BR";
    // neither gets a position.
    final BasicBlock qcTz = new BasicBlock(
        new BasicBlockRange("QCBR", 1, 3, 1, 3, 1, 2, TZBlockAssociationEnum.ROWLOW),
        YardBlockTypeEnum.TRANSFER_ZONE_WHEELED);
    final BasicBlock quay = new BasicBlock(new BasicBlockRange("BR", 1, 1, 1, 1, 1, 1, null),
        YardBlockTypeEnum.TRANSTAINER);

    qcTz.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTOMATED_BLOCK);
    quay.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTOMATED_BLOCK);

    BasicBlockGroup blocks = new BasicBlockGroup("BACKREACH");
    blocks.link(quay, qcTz);
    yardModel.addBlockGroup(blocks);

    // Vessel loads are allowed on the QCBR rows between 1 and 3; the block is looked up by name,
    // so this must follow addBlockGroup.
    yardModel.withMoveKindAllowed(yardModel.rows("QCBR", 1, 3), WiMoveKindEnum.VeslLoad);

    return yardModel;
  }

  /**
   * Same quay additions as smallAscBlockWithStraddleTzAndQcTz, applied on top of the two-pair
   * straddle model and under the same bin model code "CRINV03".
   */
  public static YardModel twoAscBlockWithStraddleTzAndQcTz() {

    final YardModel yardModel = twoAscBlocksWithStraddleTz();
    yardModel.setBinModelCode("CRINV03");

    final BasicBlock qcTz = new BasicBlock(
        new BasicBlockRange("QCBR", 1, 3, 1, 3, 1, 2, TZBlockAssociationEnum.ROWLOW),
        YardBlockTypeEnum.TRANSFER_ZONE_WHEELED);
    final BasicBlock quay = new BasicBlock(new BasicBlockRange("BR", 1, 1, 1, 1, 1, 1, null),
        YardBlockTypeEnum.TRANSTAINER);

    qcTz.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTOMATED_BLOCK);
    quay.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTOMATED_BLOCK);

    BasicBlockGroup blocks = new BasicBlockGroup("BACKREACH");
    blocks.link(quay, qcTz);
    yardModel.addBlockGroup(blocks);

    yardModel.withMoveKindAllowed(yardModel.rows("QCBR", 1, 3), WiMoveKindEnum.VeslLoad);

    return yardModel;
  }

  /**
   * An ASC block with a wheeled ROWHIGH transfer zone, with the automated character on both and
   * the TZ placed above the block.
   */
  public static YardModel smallAscBlock() {
    final BasicBlock blockA = new BasicBlock(new BasicBlockRange("A", 1, 5, 1, 2, 1, 5, null), YardBlockTypeEnum.ASC);
    final BasicBlock blockT = new BasicBlock(new BasicBlockRange("T", 1, 5, 1, 2, 1, 1, TZBlockAssociationEnum.ROWHIGH),
        YardBlockTypeEnum.TRANSFER_ZONE_WHEELED);

    blockA.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTOMATED_BLOCK);
    blockT.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTOMATED_BLOCK);

    YardModel yardModel = new YardModel("ASC_001");
    final BasicBlockGroup blocks = new BasicBlockGroup("D");
    blocks.link(blockA, blockT);
    yardModel.addBlockGroup(blocks);

    final double tzY = getBlockHeight(blockA) + 0.5 * STACK_HEIGHT_CM;
    blockA.setPosition(0d, 0d);
    blockT.setPosition(0d, tzY);

    return yardModel;
  }

  /**
   * Two ASC block/wheeled-TZ pairs in group "ASC_002", using the same swapped-axis layout as
   * twoAscBlocksWithStraddleTz.
   */
  public static YardModel twoAscBlocks() {
    final BasicBlock blockA1 = new BasicBlock(new BasicBlockRange("A1", 1, 5, 1, 2, 1, 5, null),
        YardBlockTypeEnum.ASC);
    final BasicBlock blockT1 = new BasicBlock(
        new BasicBlockRange("T1", 1, 5, 1, 2, 1, 1, TZBlockAssociationEnum.ROWHIGH),
        YardBlockTypeEnum.TRANSFER_ZONE_WHEELED);

    final BasicBlock blockA2 = new BasicBlock(new BasicBlockRange("A2", 1, 5, 1, 2, 1, 5, null),
        YardBlockTypeEnum.ASC);
    final BasicBlock blockT2 = new BasicBlock(
        new BasicBlockRange("T2", 1, 5, 1, 2, 1, 1, TZBlockAssociationEnum.ROWHIGH),
        YardBlockTypeEnum.TRANSFER_ZONE_WHEELED);

    blockA1.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTOMATED_BLOCK);
    blockT1.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTOMATED_BLOCK);

    blockA2.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTOMATED_BLOCK);
    blockT2.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTOMATED_BLOCK);

    YardModel yardModel = new YardModel("ASC_002");
    final BasicBlockGroup blocks = new BasicBlockGroup("ASC_002");
    blocks.link(blockA1, blockT1);
    blocks.link(blockA2, blockT2);
    yardModel.addBlockGroup(blocks);

    // The TZ is offset along y by the block's length plus half a stack length; the second pair
    // moves along x by one block height plus half a stack height.
    final double t1Y = getBlockLength(blockA1) + 0.5 * STACK_LENGTH_CM;
    blockA1.setPosition(0d, 0d);
    blockT1.setPosition(0d, t1Y);

    final double a2X = getBlockHeight(blockA1) + 0.5 * STACK_HEIGHT_CM;
    final double t2Y = getBlockLength(blockA1) + 0.5 * STACK_LENGTH_CM;
    blockA2.setPosition(a2X, 0d);
    blockT2.setPosition(a2X, t2Y);

    return yardModel;
  }

  /**
   * Wheeled-TZ counterpart of ascBlockWithTwoEndStraddleTz: TZs "H" and "L" at the two ends of
   * block "B", all with the automated character.
   */
  public static YardModel ascBlockWithTwoEndTz() {
    final BasicBlock blockA = new BasicBlock(new BasicBlockRange("B", 1, 5, 1, 2, 1, 5, null), YardBlockTypeEnum.ASC);
    final BasicBlock blockH = new BasicBlock(new BasicBlockRange("H", 1, 5, 1, 2, 1, 1, TZBlockAssociationEnum.ROWHIGH),
        YardBlockTypeEnum.TRANSFER_ZONE_WHEELED);
    final BasicBlock blockL = new BasicBlock(new BasicBlockRange("L", 1, 5, 1, 2, 1, 1, TZBlockAssociationEnum.ROWLOW),
        YardBlockTypeEnum.TRANSFER_ZONE_WHEELED);

    blockA.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTOMATED_BLOCK);
    blockH.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTOMATED_BLOCK);
    blockL.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTOMATED_BLOCK);

    YardModel yardModel = new YardModel("ASC_003");
    final BasicBlockGroup blocks = new BasicBlockGroup("ASC_003");
    blocks.link(blockA, blockH);
    blocks.link(blockA, blockL);
    yardModel.addBlockGroup(blocks);
    // As in the straddle version, only the low-end TZ is given move kinds.
    yardModel.withMoveKindAllowed(blockL, WiMoveKindEnum.VeslDisch, WiMoveKindEnum.VeslLoad, WiMoveKindEnum.YardMove);

    // L, the block and H are lined up along x with half-stack-length gaps; if L and the block each
    // have bay indices 1 to 5, the block starts at 3352.8 cm and H at 6705.6 cm.
    final double blockX = getBlockLength(blockL) + 0.5 * STACK_LENGTH_CM;
    final double highTzX = blockX + getBlockLength(blockA) + 0.5 * STACK_LENGTH_CM;
    blockL.setPosition(0d, 0d);
    blockA.setPosition(blockX, 0d);
    blockH.setPosition(highTzX, 0d);

    return yardModel;
  }

  /**
   * Two ASC blocks, each with straddle TZs at both ends; low-end zones get the automated character
   * and high-end zones get the literal 'W'.
   */
  public static YardModel twoAscBlockWithMixedTypeEndTzs() {
    final BasicBlock blockA1 = new BasicBlock(new BasicBlockRange("A1", 1, 5, 1, 2, 1, 5, null),
        YardBlockTypeEnum.ASC);
    final BasicBlock blockL1 = new BasicBlock(new BasicBlockRange("L1", 1, 5, 1, 2, 1, 1, TZBlockAssociationEnum.ROWLOW),
        YardBlockTypeEnum.TRANSFER_ZONE_STRADDLE);
    final BasicBlock blockH1 = new BasicBlock(new BasicBlockRange("H1", 1, 5, 1, 2, 1, 1, TZBlockAssociationEnum.ROWHIGH),
        YardBlockTypeEnum.TRANSFER_ZONE_STRADDLE);

    final BasicBlock blockA2 = new BasicBlock(new BasicBlockRange("A2", 1, 5, 1, 2, 1, 5, null),
        YardBlockTypeEnum.ASC);
    final BasicBlock blockL2 = new BasicBlock(new BasicBlockRange("L2", 1, 5, 1, 2, 1, 1, TZBlockAssociationEnum.ROWLOW),
        YardBlockTypeEnum.TRANSFER_ZONE_STRADDLE);
    final BasicBlock blockH2 = new BasicBlock(new BasicBlockRange("H2", 1, 5, 1, 2, 1, 1, TZBlockAssociationEnum.ROWHIGH),
        YardBlockTypeEnum.TRANSFER_ZONE_STRADDLE);

    blockA1.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTOMATED_BLOCK);
    blockL1.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTOMATED_BLOCK);
    blockH1.updateCodeCharsAtIndex(2, 'W');

    blockA2.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTOMATED_BLOCK);
    blockL2.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTOMATED_BLOCK);
    blockH2.updateCodeCharsAtIndex(2, 'W');

    YardModel yardModel = new YardModel("ASC_007");
    final BasicBlockGroup blocks = new BasicBlockGroup("ASC_007");
    blocks.link(blockA1, blockL1);
    blocks.link(blockA1, blockH1);
    blocks.link(blockA2, blockL2);
    blocks.link(blockA2, blockH2);
    yardModel.addBlockGroup(blocks);
    // Move kinds go only to the two low-end zones, matching the single-block end-TZ factories.
    yardModel.withMoveKindAllowed(blockL1, WiMoveKindEnum.VeslDisch, WiMoveKindEnum.VeslLoad, WiMoveKindEnum.YardMove);
    yardModel.withMoveKindAllowed(blockL2, WiMoveKindEnum.VeslDisch, WiMoveKindEnum.VeslLoad, WiMoveKindEnum.YardMove);

    // The first chain is laid out like ascBlockWithTwoEndTz: L1 at 0, then A1, then H1, each
    // separated by half a stack length.
    double blockA1X = getBlockLength(blockL1) + 0.5 * STACK_LENGTH_CM;
    double blockH1X = blockA1X + getBlockLength(blockA1) + 0.5 * STACK_LENGTH_CM;
    blockL1.setPosition(0d, 0d);
    blockA1.setPosition(blockA1X, 0d);
    blockH1.setPosition(blockH1X, 0d);

    double blockL2X = blockH1X + 0.5 * STACK_HEIGHT_CM;
    double blockA2X = blockL2X + getBlockLength(blockL2) + 0.5 * STACK_LENGTH_CM;
    double blockH2X = blockA2X + getBlockLength(blockA2) + 0.5 * STACK_LENGTH_CM;
    blockL2.setPosition(blockL2X, 0d);
    blockA2.setPosition(blockA2X, 0d);
    blockH2.setPosition(blockH2X, 0d);

    return yardModel;
  }

  /**
   * Starts from smallAscBlock, switches the bin model to "CRINV01" and adds the same QCBR/BR quay
   * group as the straddle variant.
   */
  public static YardModel smallAscBlockWithQcTz() {

    final YardModel yardModel = smallAscBlock();
    yardModel.setBinModelCode("CRINV01");

    final BasicBlock qcTz = new BasicBlock(
        new BasicBlockRange("QCBR", 1, 3, 1, 3, 1, 2, TZBlockAssociationEnum.ROWLOW),
        YardBlockTypeEnum.TRANSFER_ZONE_WHEELED);
    final BasicBlock quay = new BasicBlock(new BasicBlockRange("BR", 1, 1, 1, 1, 1, 1, null),
        YardBlockTypeEnum.TRANSTAINER);

    qcTz.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTOMATED_BLOCK);
    quay.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTOMATED_BLOCK);

    BasicBlockGroup blocks = new BasicBlockGroup("BACKREACH");
    blocks.link(quay, qcTz);
    yardModel.addBlockGroup(blocks);

    yardModel.withMoveKindAllowed(yardModel.rows("QCBR", 1, 3), WiMoveKindEnum.VeslLoad);

    return yardModel;
  }

  /**
   * smallAscBlock with bin model "CRINV02" plus the QC transfer zone and platform groups from
   * setupQcTzAndPlatform.
   */
  public static YardModel smallAscBlockWithQcTzAndPlatform() {
    final YardModel yardModel = smallAscBlock();
    yardModel.setBinModelCode("CRINV02");

    setupQcTzAndPlatform(yardModel);

    return yardModel;
  }

  /**
   * twoAscBlocks with the same bin model code and quay-side groups as
   * smallAscBlockWithQcTzAndPlatform.
   */
  public static YardModel twoAscBlocksWithQcTzAndPlatform() {
    final YardModel yardModel = twoAscBlocks();
    yardModel.setBinModelCode("CRINV02");

    setupQcTzAndPlatform(yardModel);

    return yardModel;
  }

  /**
   * ascBlockWithTwoEndTz with the same "CRINV02" bin model and quay-side groups.
   */
  public static YardModel doubleEndedAscBlockWithQcTzAndPlatform() {
    final YardModel yardModel = ascBlockWithTwoEndTz();
    yardModel.setBinModelCode("CRINV02");

    setupQcTzAndPlatform(yardModel);

    return yardModel;

  }

  /**
   * Mutates the given model in place: setupQcTz first adds the "BACKREACH" group, then this method
   * adds a second group holding the QCPF platform and its quay block.
   */
  public static void setupQcTzAndPlatform(@NotNull YardModel inYardModel) {
    setupQcTz(inYardModel);

    // The platform is a one-cell straddle transfer zone tied ROWLOW to quay block "BR2"; only the
    // platform gets a code-char update.
    final BasicBlock platform = new BasicBlock(
        new BasicBlockRange(DEFAULT_QCPF_NAME, 1, 2, 1, 2, 1, 1, TZBlockAssociationEnum.ROWLOW),
        YardBlockTypeEnum.TRANSFER_ZONE_STRADDLE);
    final BasicBlock quay2 = new BasicBlock(new BasicBlockRange("BR2", 1, 1, 1, 1, 1, 1, null),
        YardBlockTypeEnum.TRANSTAINER);

    platform.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTOMATED_BLOCK);

    final BasicBlockGroup platformBlockGroup = new BasicBlockGroup(DEFAULT_PLATFORM_NAME);
    platformBlockGroup.link(quay2, platform);
    inYardModel.addBlockGroup(platformBlockGroup);

    // Vessel loads are allowed on platform rows 1 to 2, matching the platform range's second index
    // pair; the lookup uses the constant name and must follow addBlockGroup.
    inYardModel.withMoveKindAllowed(inYardModel.rows(DEFAULT_QCPF_NAME, 1, 2), WiMoveKindEnum.VeslLoad);
  }

  /**
   * Adds a "BACKREACH" group to the given model, holding wheeled transfer zone "QCTZ" linked to
   * single-index quay block "BR1", and allows vessel loads on its rows 1 to 3.
   */
  public static void setupQcTz(@NotNull YardModel inYardModel) {
    final BasicBlock qcTz = new BasicBlock(
        new BasicBlockRange("QCTZ", 1, 3, 1, 3, 1, 1, TZBlockAssociationEnum.ROWLOW),
        YardBlockTypeEnum.TRANSFER_ZONE_WHEELED);
    final BasicBlock quay = new BasicBlock(new BasicBlockRange("BR1", 1, 1, 1, 1, 1, 1, null),
        YardBlockTypeEnum.TRANSTAINER);

    // Only the TZ gets the automated character; the quay block keeps whatever BasicBlock gives it
    // by default.
    qcTz.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTOMATED_BLOCK);

    BasicBlockGroup tzBlockGroup = new BasicBlockGroup("BACKREACH");
    tzBlockGroup.link(quay, qcTz);
    inYardModel.addBlockGroup(tzBlockGroup);

    inYardModel.withMoveKindAllowed(inYardModel.rows("QCTZ", 1, 3), WiMoveKindEnum.VeslLoad);
  }

  @SuppressWarnings("unused")
  public static YardModel createModelForBlockGroup(IBlockGroup inBlockGroup) {
    // Wrapping the one group in a singleton means the non-empty check in createModelForBlockGroups
    // always passes for this entry point.
    return createModelForBlockGroups(Collections.singleton(inBlockGroup));
  }

  @SuppressWarnings("WeakerAccess")
  public static YardModel createModelForBlockGroups(Collection<IBlockGroup> inGroups) {
    // Guava throws IllegalArgumentException for an empty collection; a null collection fails
    // earlier, on the isEmpty call.
    Preconditions.checkArgument(!inGroups.isEmpty());
    YardModel yardModel = new YardModel("");
    for (IBlockGroup group : inGroups) {
      // The caller's group objects are added as given, so changes made to them afterwards act on
      // the same objects the model was given.
      yardModel.addBlockGroup(group);
    }
    return yardModel;
  }

  /**
   * Build a mega ASC block consisting of 50 bays, 2 rows, and 6 tiers
   */
  public static YardModel createMegaAscBlock() {
    // A 50-index ASC block with wheeled TZs "MH" (ROWHIGH) and "ML" (ROWLOW) at its two ends, all
    // in group "ASC_MEGA".
    final BasicBlock blockA = new BasicBlock(new BasicBlockRange("MB", 1, 50, 1, 2, 1, 6, null),
        YardBlockTypeEnum.ASC);
    final BasicBlock blockH = new BasicBlock(new BasicBlockRange("MH", 1, 5, 1, 2, 1, 1, TZBlockAssociationEnum.ROWHIGH),
        YardBlockTypeEnum.TRANSFER_ZONE_WHEELED);
    final BasicBlock blockL = new BasicBlock(new BasicBlockRange("ML", 1, 5, 1, 2, 1, 1, TZBlockAssociationEnum.ROWLOW),
        YardBlockTypeEnum.TRANSFER_ZONE_WHEELED);

    blockA.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTOMATED_BLOCK);
    blockH.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTOMATED_BLOCK);
    blockL.updateCodeCharsAtIndex(2, CODE_CHARS_VALUE_AUTOMATED_BLOCK);

    final String binModelCode = "ASC_MEGA01";
    YardModel yardModel = new YardModel(binModelCode);

    final BasicBlockGroup blocks = new BasicBlockGroup("ASC_MEGA");
    blocks.link(blockA, blockH);
    blocks.link(blockA, blockL);
    yardModel.addBlockGroup(blocks);
    // As in the other end-TZ factories, only the low-end zone receives move-kind rules.
    yardModel.withMoveKindAllowed(blockL, WiMoveKindEnum.VeslDisch, WiMoveKindEnum.VeslLoad, WiMoveKindEnum.YardMove);

    // Same end-to-end layout along x as ascBlockWithTwoEndTz; with a 50-index block, H's x grows
    // by 50 × 609.6 = 30480 cm plus the gaps.
    final double blockX = getBlockLength(blockL) + 0.5 * STACK_LENGTH_CM;
    final double highTzX = blockX + getBlockLength(blockA) + 0.5 * STACK_LENGTH_CM;
    blockL.setPosition(0d, 0d);
    blockA.setPosition(blockX, 0d);
    blockH.setPosition(highTzX, 0d);

    return yardModel;
  }
}
