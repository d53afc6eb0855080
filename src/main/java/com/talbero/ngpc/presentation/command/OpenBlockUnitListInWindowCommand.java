package com.talbero.ngpc.presentation.command;

import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.spatial.BinField;
import com.talbero.yard.portal.yardbinstore.response.IYardStore;
import com.talbero.yard.portal.yardbinstore.response.YardStoreBlock;
import com.talbero.yard.presentation.YardPresentationUtils;

/**
 * Opens the list of units whose position slot starts with the selected block's bin name; the block
 * gkey is the first source element.
 */
public class OpenBlockUnitListInWindowCommand extends OpenUnitListInWindowCommand {

	public OpenBlockUnitListInWindowCommand() {
		super("YARD_BLOCK_UNIT_LIST_PANEL");
	}

	/**
	 * The LIKE pattern anchors the name at the start of the slot, so block "A1" no longer matches
	 * positions in "XA1", but still matches those in "A10".
	 */
	@Override
	protected PredicateIntf getPredicate() {
		// For new command set sources as block Gkeys.
		YardStoreBlock yardStoreBlock;
		yardStoreBlock = getStoreBin();

		String blockBinName;
		// Without a store entry the bin name is read from the block entity. The title is set here
		// because getStoreBin only sets it on a hit.
		if (yardStoreBlock == null) {
			// Just in case yard store is not updated, we still want to query using bin name, for that get bin Id
			//   from source.
			Long blockGkey = (Long)getSource().get(0);
			blockBinName = (String) FrameworkPresentationUtils.getEntityFieldValue("AbstractYardBlock", blockGkey, BinField.ABN_NAME);
			_title = "Units in Block[" + blockBinName + "]";
		} else {
			blockBinName = yardStoreBlock.getBinName();
		}

		return PredicateFactory.like(UnitField.UFV_POS_SLOT, blockBinName + "%");
	}

	@Override
	protected YardStoreBlock getStoreBin() {
		Long blockGkey = (Long)getSource().get(0);

		IYardStore yardStore = YardPresentationUtils.getYardStore();
		if (yardStore != null)	{
			YardStoreBlock yardStoreBlock = (YardStoreBlock) yardStore.getBlocks().get(blockGkey);
			if (yardStoreBlock != null) {
				_title = "Units in Block[" + yardStoreBlock.getBinName() + "]";
			}
			return yardStoreBlock;
		}
		return null;
	}

	@Override
	protected TimeFrame getTimeFrame() {
		TimeFrame timeFrame = super.getTimeFrame();
		if (timeFrame != null) {
			return timeFrame;
		}
		return TimeFrame.CURRENT;
	}
}
