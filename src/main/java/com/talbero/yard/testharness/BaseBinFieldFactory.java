/*
 * Builds the FieldChanges that configure a yard block's bin record and its section records. The
 * two public entry points are final: each picks the defaults for the block's type through a
 * protected builder, then applies the caller's overrides on top, so an override always replaces
 * the type default for the same field. Subclasses can change the defaults per block type by
 * overriding a builder, but they cannot skip the override step. The override maps belong to the
 * instance, so every block or section built after an override is set receives it.
 */
package com.talbero.yard.testharness;

import com.talbero.argo.business.atoms.CompassDirectionEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.model.BinGroup;
import com.talbero.yard.YardField;
import com.talbero.yard.business.YardTestUtils;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.business.layout.IBlock;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Default BinFieldFactory for creating yard blocks.
 *
 */
public class BaseBinFieldFactory implements BinFieldFactory, Serializable {
  /**
   * Overrides keyed by field id. Putting the same field again replaces the earlier value, and an
   * entry stays in force for every later block built by this factory.
   */
  private final Map<MetafieldId, Object> _blockOverrides = new HashMap<>(2);
  private final Map<MetafieldId, Object> _sectionOverrides = new HashMap<>(2);

  public BaseBinFieldFactory() {
  }

  @Override
  public final FieldChanges getFieldsForBlock(IBlock inBlock) {
    // Defaults come first and overrides second. For example, a block override of BinField.ABN_NAME
    // replaces the name that the type builder copied from inBlock.
    FieldChanges changes = getFieldsForBlock0(inBlock);
    applyOverrides(changes, _blockOverrides);
    return changes;
  }

  @Override
  public final FieldChanges getFieldsForSection(IBlock inBlock) {
    FieldChanges changes = getFieldsForSection0(inBlock);
    applyOverrides(changes, _sectionOverrides);
    return changes;
  }

  @Override
  public void overrideBlockField(MetafieldId inMetafieldId, Object inObject) {
    _blockOverrides.put(inMetafieldId, inObject);
  }

  @Override
  public void overrideSectionField(MetafieldId inMetafieldId, Object inObject) {
    _sectionOverrides.put(inMetafieldId, inObject);
  }

  /**
   * Calls setFieldChange once per override entry, and an empty map leaves the changes as they
   * were. The HashMap's iteration order does not matter because each key is a distinct field.
   */
  void applyOverrides(FieldChanges inFieldChanges, Map<MetafieldId, Object> inOverrides) {
    inOverrides.forEach(inFieldChanges::setFieldChange);
  }

  /**
   * Chooses the builder by comparing the block type against each supported enum constant. Any
   * other type falls through to the exception.
   */
  protected FieldChanges getFieldsForBlock0(IBlock inBlock) {
    if (inBlock.getBlockType() == YardBlockTypeEnum.TRANSTAINER) {
      return blockTranstainer(inBlock);
    } else if (inBlock.getBlockType() == YardBlockTypeEnum.TRANSFER_ZONE_TRANSTAINER) {
      return blockTranstainerTz(inBlock);
    } else if (inBlock.getBlockType() == YardBlockTypeEnum.STRADDLE) {
      return blockStraddle(inBlock);
    } else if (inBlock.getBlockType() == YardBlockTypeEnum.TRANSFER_ZONE_WHEELED) {
      return blockWheeled(inBlock);
    } else if (inBlock.getBlockType() == YardBlockTypeEnum.TRANSFER_ZONE_STRADDLE) {
      return blockTzStraddle(inBlock);
    } else if (inBlock.getBlockType() == YardBlockTypeEnum.ASC) {
      return blockAsc(inBlock);
    }
    // Thrown for any block type that has no branch above, so adding a new block type means adding
    // a branch here and in getFieldsForSection0.
    throw new IllegalArgumentException("cannot create field changes for block: " + inBlock.getBlockType());
  }

  protected FieldChanges getFieldsForSection0(IBlock inBlock) {
    if (inBlock.getBlockType() == YardBlockTypeEnum.TRANSTAINER) {
      return sectionTranstainer(inBlock);
    } else if (inBlock.getBlockType() == YardBlockTypeEnum.TRANSFER_ZONE_TRANSTAINER) {
      return sectionTranstainerTz(inBlock);
    } else if (inBlock.getBlockType() == YardBlockTypeEnum.STRADDLE) {
      return sectionStraddle(inBlock);
    } else if (inBlock.getBlockType() == YardBlockTypeEnum.TRANSFER_ZONE_WHEELED) {
      // The wheeled and transfer-zone straddle section builders take no block, because their
      // defaults do not vary with it.
      return sectionWheeled();
    } else if (inBlock.getBlockType() == YardBlockTypeEnum.TRANSFER_ZONE_STRADDLE) {
      return sectionTzStraddle();
    } else if (inBlock.getBlockType() == YardBlockTypeEnum.ASC) {
      return sectionAsc(inBlock);
    }
    throw new IllegalArgumentException("cannot create field changes for block: " + inBlock.getBlockType());
  }

  /**
   * Starts from the default RTG block fields. It copies the tier range, so first and last tier
   * indexes of 1 and 5 set ABN_Z_INDEX_MIN to 1 and ABN_Z_INDEX_MAX to 5. It also copies the block
   * name, fixes the direction at NORTH and attaches a lane bin group.
   */
  protected FieldChanges blockTranstainer(IBlock inBlock) {
    FieldChanges myChanges = YardTestUtils.getDefaultRtgBlockFieldChanges();
    myChanges.setFieldChange(BinField.ABN_Z_INDEX_MIN, inBlock.getFirstTierIndex());
    myChanges.setFieldChange(BinField.ABN_Z_INDEX_MAX, inBlock.getLastTierIndex());
    myChanges.setFieldChange(BinField.ABN_NAME, inBlock.getBlockName());
    myChanges.setFieldChange(YardField.STKBLK_DIRECTION, CompassDirectionEnum.NORTH);
    // The lane bin group is looked up by the block's bin group name in the yard bin model, or
    // created if missing, so blocks that give the same group name get the same group.
    BinGroup lane = BinGroup.findOrCreateBinGroup(YardTestUtils.getYardBinModel(), inBlock.getBinGroupName());
    myChanges.setFieldChange(YardField.STKBLK_RTG_LANE, lane);
    return myChanges;

  }

  protected FieldChanges sectionTranstainer(IBlock inBlock) {
    return YardTestUtils.getDefaultRtgSectionFieldChanges();
  }

  /**
   * Transfer-zone transtainer blocks get only the tier range and the name. No direction or lane is
   * set here.
   */
  protected FieldChanges blockTranstainerTz(IBlock inBlock) {
    FieldChanges myChanges = YardTestUtils.getDefaultTranstainerTZBlockFieldChanges();
    myChanges.setFieldChange(BinField.ABN_Z_INDEX_MIN, inBlock.getFirstTierIndex());
    myChanges.setFieldChange(BinField.ABN_Z_INDEX_MAX, inBlock.getLastTierIndex());
    myChanges.setFieldChange(BinField.ABN_NAME, inBlock.getBlockName());
    return myChanges;
  }

  protected FieldChanges sectionTranstainerTz(IBlock inBlock) {
    return YardTestUtils.getDefaultTranstainerTZSectionFieldChanges();
  }

  /**
   * Follows the same steps as blockTranstainer, but starts from the straddle block defaults.
   */
  protected FieldChanges blockStraddle(IBlock inBlock) {
    FieldChanges myChanges = YardTestUtils.getDefaultStraddleBlockFieldChanges();
    myChanges.setFieldChange(BinField.ABN_Z_INDEX_MIN, inBlock.getFirstTierIndex());
    myChanges.setFieldChange(BinField.ABN_Z_INDEX_MAX, inBlock.getLastTierIndex());
    myChanges.setFieldChange(BinField.ABN_NAME, inBlock.getBlockName());
    myChanges.setFieldChange(YardField.STKBLK_DIRECTION, CompassDirectionEnum.NORTH);
    BinGroup lane = BinGroup.findOrCreateBinGroup(YardTestUtils.getYardBinModel(), inBlock.getBinGroupName());
    myChanges.setFieldChange(YardField.STKBLK_RTG_LANE, lane);
    return myChanges;
  }

  /**
   * Only the name and the top tier are set, so the minimum tier stays at whatever the QC
   * transfer-zone defaults hold.
   */
  protected FieldChanges blockWheeled(IBlock inBlock) {
    FieldChanges blockChanges = YardTestUtils.getDefaultQcTzBlockFieldChanges();
    blockChanges.setFieldChange(BinField.ABN_NAME, inBlock.getBlockName());
    blockChanges.setFieldChange(BinField.ABN_Z_INDEX_MAX, inBlock.getLastTierIndex());
    return blockChanges;
  }

  protected FieldChanges sectionWheeled() {
    return YardTestUtils.getDefaultWheeledTZSectionFieldChanges();
  }

  /**
   * Follows the same pattern as blockWheeled, but starts from the QC platform defaults.
   */
  protected FieldChanges blockTzStraddle(IBlock inBlock) {
    FieldChanges blockChanges = YardTestUtils.getDefaultQCPlatformBlockFieldChanges();
    blockChanges.setFieldChange(BinField.ABN_NAME, inBlock.getBlockName());
    blockChanges.setFieldChange(BinField.ABN_Z_INDEX_MAX, inBlock.getLastTierIndex());
    return blockChanges;
  }

  protected FieldChanges sectionTzStraddle() {
    return YardTestUtils.getDefaultQCPlatformSectionFieldChanges();
  }

  protected FieldChanges sectionStraddle(IBlock inBlock) {
    return YardTestUtils.getDefaultStraddleTZSectionFieldChanges();
  }

  /**
   * ASC blocks get the tier range, the name and a lane bin group like the transtainer, but no
   * direction is set.
   */
  protected FieldChanges blockAsc(IBlock inBlock) {
    FieldChanges myChanges = YardTestUtils.getDefaultAscBlockFieldChanges();
    myChanges.setFieldChange(BinField.ABN_Z_INDEX_MIN, inBlock.getFirstTierIndex());
    myChanges.setFieldChange(BinField.ABN_Z_INDEX_MAX, inBlock.getLastTierIndex());
    myChanges.setFieldChange(BinField.ABN_NAME, inBlock.getBlockName());
    BinGroup lane = BinGroup.findOrCreateBinGroup(YardTestUtils.getYardBinModel(), inBlock.getBinGroupName());
    myChanges.setFieldChange(YardField.STKBLK_RTG_LANE, lane);
    return myChanges;
  }

  protected FieldChanges sectionAsc(IBlock inBlock) {
    return YardTestUtils.getDefaultAscSectionFieldChanges();
  }
}
