/*
 * Builds a fresh bin model holding one block of two single-stack sections. It puts two units at
 * tiers 1 and 2 in the first stack and one unit at tier 1 in the second, then queries the
 * yardInventoryFinder and the facades against that layout. Each asserted count follows from those
 * three units, plus one more unit with no tier added at the end. The platform starts inside the
 * test and no fixtures are used, so everything is created through the live beans and hydrated
 * entities.
 */
package com.talbero.yard.business;

import com.talbero.argo.ContextHelper;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.server.YardPlatform;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.yard.business.api.IYardInventoryFinder;
import com.talbero.yard.business.api.IYardManager;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardSection;
import com.talbero.yard.business.model.YardStack;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.inventory.business.api.UnitField;
import com.vividsolutions.jts.geom.Point;
import org.junit.Assert;
import org.junit.Test;

import java.io.Serializable;
import java.util.Collections;

/**
 * Units in a stack found through the yardInventoryFinder bean: keys by bin, units above a tier, the top occupied tier.
 */
public class YardInventoryFinderTest {

    @Test
    public void testUnitsInStack() throws Exception {
        YardPlatform.start();
        IYardBizFacade facade = (IYardBizFacade) Roastery.getBean("yardBizFacade");
        IYardInventoryFinder finder = (IYardInventoryFinder) Roastery.getBean("yardInventoryFinder");
        Yard yard = ContextHelper.getThreadYard();
        // The nanoTime suffix gives a name that findOrCreate has not seen on earlier runs, so a
        // new empty model is made and set as the yard's.
        YardBinModel model = YardBinModel.findOrCreateYardBinModel("YI" + System.nanoTime(), yard);
        yard.setYrdBinModel(model);
        StackBlock block = ((IYardManager) Roastery.getBean("yardManager")).createStackBlock(model, YardBizFacadeTest.blockChanges("A1"), 0.0, 0.0);
        // Two sections with one stack each, in the same sections-then-stacks form that the store
        // builder test checks with 2 and 3.
        YardBizFacadeTest.addSections(facade, ContextHelper.getThreadUserContext(), MessageCollectorFactory.createMessageCollector(), block.getAbnGkey(), 2, 1);
        YardStack stack = YardStack.findYardStackFromSectionAndColumnIndex(YardSection.findYardSectionFromBlockGkeyAndRowIndex(block.getAbnGkey(), 1), 1);
        YardStack other = YardStack.findYardStackFromSectionAndColumnIndex(YardSection.findYardSectionFromBlockGkeyAndRowIndex(block.getAbnGkey(), 2), 1);
        // An empty stack reports top tier 0.
        Assert.assertEquals(0L, finder.getTopOccupiedTierInStack(stack.getAbnGkey(), TimeFrame.CURRENT));

        CarrierVisit truck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
        for (long tier = 1; tier <= 2; tier++) {
            // Unit ids get a short nanoTime suffix so repeated runs create new units; each unit is
            // put in the yard at the loop's tier.
            InventoryTestUtils.makeUfv("TEST" + tier + System.nanoTime() % 100000, UfvTransitStateEnum.S40_YARD, truck, truck, null)
                    .correctPosition(LocPosition.createYardPosition(yard, stack, null, null, tier), false);
        }
        InventoryTestUtils.makeUfv("OTHR" + System.nanoTime() % 100000, UfvTransitStateEnum.S40_YARD, truck, truck, null)
                .correctPosition(LocPosition.createYardPosition(yard, other, null, null, 1L), false);

        // Counts only the two units of this stack, not the one in the other stack.
        Assert.assertEquals(2, finder.findUfvKeysListForYardBin(stack).size());
        // Asking above tier 1 leaves only the tier-2 unit.
        Assert.assertEquals(1, finder.findUfvsGkeyListForYardStackAboveTier(stack, 1).length);
        Assert.assertEquals(2L, finder.getTopOccupiedTierInStack(stack.getAbnGkey(), TimeFrame.CURRENT));
        Assert.assertEquals(2, finder.findUfvsListForYardStackOrderedByTier(stack).size());
        // Units within a circle in yard x/y, found through the bins the (widened) circle covers
        Point centre = stack.getAbnPolygon().getCentroid();
        // The check is at least two rather than exactly two, because the 100-unit circle around
        // the centroid can also reach the neighbouring stack's unit.
        Assert.assertTrue(facade.getYardUfvsWithinXYCircle(ContextHelper.getThreadUserContext(), MessageCollectorFactory.createMessageCollector(), yard.getYrdGkey(),
                new MetafieldIdList(UnitField.UFV_POS_TIER), centre.getX(), centre.getY(), 100.0).size() >= 2);
        // A centre far outside the block covers no bin.
        Assert.assertEquals(0, facade.getYardUfvsWithinXYCircle(ContextHelper.getThreadUserContext(), MessageCollectorFactory.createMessageCollector(), yard.getYrdGkey(),
                new MetafieldIdList(UnitField.UFV_POS_TIER), 900000.0, 900000.0, 100.0).size());
        // Asked by block key, the call counts all three units across both stacks.
        Assert.assertEquals(3, ((com.talbero.yard.portal.IYardInvBizFacade) Roastery.getBean("yardInvBizFacade")).findVisiblePositionablesForYardBinGkeys(
                ContextHelper.getThreadUserContext(), MessageCollectorFactory.createMessageCollector(), Collections.<Serializable>singletonList(block.getAbnGkey()), TimeFrame.CURRENT, null).size());
        // a unit in the stack without a tier leaves the top occupied tier as it was
        InventoryTestUtils.makeUfv("NOTR" + System.nanoTime() % 100000, UfvTransitStateEnum.S40_YARD, truck, truck, null)
                .correctPosition(LocPosition.createYardPosition(yard, stack, null, null, null), false);
        Assert.assertEquals(2L, finder.getTopOccupiedTierInStack(stack.getAbnGkey(), TimeFrame.CURRENT));
        // The visit-based variant also gives 2.
        Assert.assertEquals(2L, finder.getTopOccupiedTierInStackForUnitFacilityVisit(stack.getAbnGkey(), TimeFrame.CURRENT));
    }
}
