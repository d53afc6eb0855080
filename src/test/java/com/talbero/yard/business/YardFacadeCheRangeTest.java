/*
 * Assigns a CHE range through the facade, first to a single transtainer block and then to every
 * block sharing that block's RTG lane, counting the CHE zones after each step. The blocks, lane
 * and machines are built straight through the yard manager and entity finders in a freshly named
 * bin model set on the thread yard. Both facade calls go through the assign helper, which returns
 * its message collector so each step can be judged by errors or by a named message. The last steps
 * send an unknown block, an unknown CHE and a CHE of the wrong kind, and check that none of them
 * adds a zone.
 */
package com.talbero.yard.business;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CheKindEnum;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.business.xps.model.CheZone;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.server.YardPlatform;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.spatial.business.model.BinGroup;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.YardField;
import com.talbero.yard.business.api.IYardManager;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.portal.IYardBizFacade;
import org.junit.Assert;
import org.junit.Test;

/**
 * A CHE range assigned to one block, then to all blocks of the block's RTG lane, and the checks before it.
 */
public class YardFacadeCheRangeTest {

    /**
     * Builds a new collector per call so that messages from one assignment never leak into the
     * next check. The operator and complex ids come from the thread context, the same as the
     * facility and yard ids.
     */
    private MessageCollector assign(IYardBizFacade inFacade, boolean inLane, String inBlock, String inChe) {
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        String opr = ContextHelper.getThreadOperator().getId(), cpx = ContextHelper.getThreadComplex().getId();
        // True selects the lane-wide assignment, which starts from the named block's RTG lane.
        // False assigns the range to the named block alone.
        if (inLane) {
            inFacade.assignCheRangeToLaneContainingBlock(ContextHelper.getThreadUserContext(), mc, opr, cpx, ContextHelper.getThreadFacilityId(),
                    ContextHelper.getThreadYardId(), inBlock, inChe);
        } else {
            inFacade.assignCheRange(ContextHelper.getThreadUserContext(), mc, opr, cpx, ContextHelper.getThreadFacilityId(),
                    ContextHelper.getThreadYardId(), inBlock, inChe);
        }
        return mc;
    }

    @Test
    public void testAssignCheRange() {
        YardPlatform.start();
        IYardBizFacade facade = (IYardBizFacade) Roastery.getBean("yardBizFacade");
        IYardManager manager = (IYardManager) Roastery.getBean("yardManager");
        Yard yard = ContextHelper.getThreadYard();
        // The nanosecond suffix makes the model name new on every run, so zones and blocks from
        // earlier runs cannot change the counts below.
        YardBinModel model = YardBinModel.findOrCreateYardBinModel("YC" + System.nanoTime(), yard);
        yard.setYrdBinModel(model);
        FieldChanges fc = YardBizFacadeTest.blockChanges("A1");
        fc.setFieldChange(YardField.AYBLK_BLOCK_TYPE, YardBlockTypeEnum.TRANSTAINER);
        StackBlock a1 = manager.createStackBlock(model, fc, 0.0, 0.0);
        fc = YardBizFacadeTest.blockChanges("A2");
        fc.setFieldChange(YardField.AYBLK_BLOCK_TYPE, YardBlockTypeEnum.TRANSTAINER);
        // The blocks sit at x 0, 5000 and 9000. B1 keeps the type from blockChanges and is never
        // placed in the lane, so only A1 and A2 are covered by the lane assignment.
        StackBlock a2 = manager.createStackBlock(model, fc, 5000.0, 0.0);
        manager.createStackBlock(model, YardBizFacadeTest.blockChanges("B1"), 9000.0, 0.0);
        Che rtg = Che.findOrCreateChe("RTG1", yard, false);
        rtg.setCheKindEnum(CheKindEnum.RTG);

        Assert.assertFalse(assign(facade, false, "A1", "RTG1").hasError());
        // One assignment to A1 gives the RTG exactly one zone.
        Assert.assertEquals(1, CheZone.queryAllCheZonesForChe(rtg).size());

        BinGroup lane = BinGroup.findOrCreateBinGroup(model, "LANE1");
        a1.updateStkblkRtgLane(lane);
        a2.updateStkblkRtgLane(lane);
        Assert.assertFalse(assign(facade, true, "A1", "RTG1").hasError());
        // The count goes from 1 to 2, not 3. The lane covers A1 and A2, and A1's existing zone is
        // not added a second time.
        Assert.assertEquals(2, CheZone.queryAllCheZonesForChe(rtg).size());

        // the checks: unknown block, unknown CHE, a CHE kind that takes no range
        Assert.assertTrue(assign(facade, false, "NOPE", "RTG1").containsMessage(YardPropertyKeys.NO_BLOCK_FOUND));
        // For an unknown CHE the check only asks for some error, with no particular message key.
        Assert.assertTrue(assign(facade, false, "B1", "NOPE").hasError());
        Che truck = Che.findOrCreateChe("TT1", yard, false);
        truck.setCheKindEnum(CheKindEnum.ITV);
        Assert.assertTrue(assign(facade, false, "B1", "TT1").containsMessage(YardPropertyKeys.CANNOT_ASSIGN_CHE_RANGE_FOR_CHE_KIND));
        // The count is still 2, so none of the three refused calls created a zone.
        Assert.assertEquals(2, CheZone.queryAllCheZonesForChe(rtg).size());
    }
}
