/*
 * Checks the block classification and position parsing of the argoYardUtils bean, and the slot
 * lookups of argoYardBizFacade, on a fresh bin model in the thread's yard. The single test starts
 * the platform and creates four stack blocks of different types through yardManager, using field
 * changes from YardBizFacadeTest. It gives the grid block sections and sets the model on the yard,
 * so that slot names resolve in it. A yard position in the grid block is then parsed back into its
 * names, and its stack name is used as the slot.
 */
package com.talbero.yard.business;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.portal.IArgoYardBizFacade;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.server.YardPlatform;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.yard.YardField;
import com.talbero.yard.business.api.IYardManager;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardSection;
import com.talbero.yard.business.model.YardStack;
import com.talbero.yard.portal.IYardBizFacade;
import org.junit.Assert;
import org.junit.Test;

/**
 * Block classification and position parsing of the argoYardUtils bean, and the slot checks of bean argoYardBizFacade through argo's interface.
 */
public class ArgoYardUtilsTest {

    /**
     * Starts from YardBizFacadeTest.blockChanges, overrides the block type, and places the block
     * at the given x with y 0; the callers give each block its own x (0, 20000, 40000, 60000).
     */
    private static StackBlock block(IYardManager inManager, YardBinModel inModel, String inName, YardBlockTypeEnum inType, double inX) {
        FieldChanges fc = YardBizFacadeTest.blockChanges(inName);
        fc.setFieldChange(YardField.AYBLK_BLOCK_TYPE, inType);
        return inManager.createStackBlock(inModel, fc, inX, 0.0);
    }

    @Test
    public void testBlockClassificationAndSlotChecks() {
        // Started inside the test because there is no class setup; the bean lookups below need the
        // running platform.
        YardPlatform.start();
        UserContext uc = ContextHelper.getThreadUserContext();
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        IYardBizFacade facade = (IYardBizFacade) Roastery.getBean("yardBizFacade");
        IYardManager manager = (IYardManager) Roastery.getBean("yardManager");
        ArgoYardUtils utils = (ArgoYardUtils) Roastery.getBean("argoYardUtils");
        Yard yard = ContextHelper.getThreadYard();
        // The nanoTime suffix gives a new model name on each run, so findOrCreate builds a new
        // model instead of returning one with earlier blocks.
        YardBinModel model = YardBinModel.findOrCreateYardBinModel("YU" + System.nanoTime(), yard);
        // The model becomes the yard's bin model, so the argo facade, which resolves slots in the
        // user's yard, finds these blocks.
        yard.setYrdBinModel(model);
        StackBlock grid = block(manager, model, "A1", YardBlockTypeEnum.GRID, 0.0);
        // Gives the grid block its sections (arguments 3 and 1); the lookup below relies on row
        // index 2 and column index 1 existing.
        YardBizFacadeTest.addSections(facade, uc, mc, grid.getAbnGkey(), 3, 1);
        StackBlock wheeled = block(manager, model, "W1", YardBlockTypeEnum.CHASSIS, 20000.0);
        StackBlock tz = block(manager, model, "TZ1", YardBlockTypeEnum.TRANSFER_ZONE_STRADDLE, 40000.0);

        Assert.assertTrue(utils.isBlockGridBlock(grid));
        Assert.assertFalse(utils.isBlockGridBlock(wheeled));
        Assert.assertTrue(utils.isBlockWheeledBlock(wheeled));
        // The transtainer block is created inline and used only for the grounded check.
        Assert.assertTrue(utils.isBlockGroundedBlock(block(manager, model, "T1", YardBlockTypeEnum.TRANSTAINER, 60000.0)));
        Assert.assertTrue(utils.isBlockTransferZoneBlock(tz));
        Assert.assertFalse(utils.isBlockTransferZoneBlock(grid));

        // a position in row 2 of the grid block (one column: without name tables the column names are "?") is taken apart into its names
        YardStack stack = YardStack.findYardStackFromSectionAndColumnIndex(YardSection.findYardSectionFromBlockGkeyAndRowIndex(grid.getAbnGkey(), 2), 1);
        LocPosition pos = LocPosition.createYardPosition(yard, stack, null, null, 1L);
        Assert.assertEquals("A1", utils.getBlockNameFromPosition(pos));
        // The stack name comes straight from the stack, while the row name expected below is the
        // parent section's standard row name.
        Assert.assertEquals(stack.getAbnName(), utils.getStackNameFromPosition(pos));
        Assert.assertEquals(((YardSection) stack.getAbnParentBin()).getAsnRowNameStandard(), utils.getRowNameFromPosition(pos));

        // The slot checks resolve the slot name in the user's yard
        IArgoYardBizFacade argoFacade = (IArgoYardBizFacade) Roastery.getBean("argoYardBizFacade");
        String slot = stack.getAbnName();
        // The slot is the stack name from above: valid, in a grid block, not wheeled, column index
        // 1, and block type "YARD".
        Assert.assertTrue(argoFacade.isValidYardBin(uc, mc, slot));
        Assert.assertTrue(argoFacade.isSlotInGridBlock(uc, mc, slot));
        Assert.assertFalse(argoFacade.isSlotInWheeledBlock(uc, mc, slot));
        Assert.assertEquals(Long.valueOf(1), argoFacade.getStackColIndex(uc, mc, slot));
        Assert.assertEquals("YARD", argoFacade.getBlockType(uc, slot));
        // An unknown slot name yields false and a zero column index rather than an error.
        Assert.assertFalse(argoFacade.isValidYardBin(uc, mc, "NO_SUCH_SLOT"));
        Assert.assertFalse(argoFacade.isSlotInGridBlock(uc, mc, "NO_SUCH_SLOT"));
        // "A1" names the block, not a stack, so the column index is 0.
        Assert.assertEquals(Long.valueOf(0), argoFacade.getStackColIndex(uc, mc, "A1"));
    }
}
