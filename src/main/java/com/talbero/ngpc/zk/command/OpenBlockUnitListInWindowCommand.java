package com.talbero.ngpc.zk.command;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.spatial.BinField;
import com.talbero.yard.YardField;
import com.talbero.yard.portal.yardbinstore.response.IYardStore;
import com.talbero.yard.portal.yardbinstore.response.YardStoreBlock;
import com.talbero.yard.presentation.YardPresentationUtils;

import org.apache.log4j.Logger;

/**
 * Opens a unit list for one block, filtered by units whose position slot starts with the block name.
 */
public class OpenBlockUnitListInWindowCommand extends OpenUnitListInWindowCommand {

  public OpenBlockUnitListInWindowCommand() {
    super("YARD_BLOCK_UNIT_LIST_PANEL");
  }

  @Override
  protected PredicateIntf getPredicate() {
    YardStoreBlock yardStoreBlock = getStoreBin();
    String blockBinName;
    // Without a yard store entry, the block name is read from the database and the title is set
    // here instead.
    if( yardStoreBlock == null ){
      Long blockGkey = (Long) getSource().get(0);
      // get the block name from DB
      new MetafieldIdList(new MetafieldId[]{YardField.AYBLK_BLOCK_TYPE, BinField.ABN_NAME});
      blockBinName = (String) FrameworkPresentationUtils.getEntityFieldValue( "AbstractYardBlock", blockGkey, BinField.ABN_NAME);
      _title = "Units in Block[" + blockBinName + "]";
    } else {
      blockBinName = yardStoreBlock.getBinName();
    }
    // The match is a prefix of the slot, so only a block name that begins another block's name also
    // selects that block's units.
    return PredicateFactory.like(UnitField.UFV_POS_SLOT, blockBinName + "%");
  }

  /**
   * Uses only the first source key; sets the title as a side effect when the block is found.
   */
  @Override
  protected YardStoreBlock getStoreBin() {
    Long blockGkey = (Long) getSource().get(0);
    IYardStore yardStore = YardPresentationUtils.getYardStore();
    if (yardStore != null) {
      YardStoreBlock yardStoreBlock = (YardStoreBlock) yardStore.getBlocks().get(blockGkey);
      if (yardStoreBlock != null){
        _title =  "Units in Block[" + yardStoreBlock.getBinName() + "]";
      }
      return yardStoreBlock;
    }
    return null;
  }

  @Override
  protected TimeFrame getTimeFrame() {
    // Falls back to the current time frame when none is set.
    TimeFrame timeFrame = super.getTimeFrame();
    if( timeFrame != null ) {
      return timeFrame;
    }
    return TimeFrame.CURRENT;
  }

  private static final Logger LOGGER = Logger.getLogger(OpenBlockUnitListInWindowCommand.class);
}
