/*
 * Exercises the spatial positionables finder and the hazmat rule of the scheduler yard stow
 * validator on the factory's small block. The finder test places one unit and searches the
 * polygons of two stacks. The hazmat tests place hazardous or reefer units in the block, then send
 * the validator one request each: a unit into a stack at tier 1. Each result must be either one
 * separation violation or success, checked through YardStowAssertions. The helper hazmat narrows
 * the validator bean to YardHazmatRule before adding its request.
 */
package com.talbero.yard.business.stow2.hazmat;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.server.YardPlatform;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.api.ISpatialPositionablesFinder;
import com.talbero.yard.business.model.YardStack;
import com.talbero.yard.business.stow2.YardStowAssertions;
import com.talbero.yard.business.stow2.validator.ISchedulerYardStowValidator;
import com.talbero.yard.testharness.YardFixture;
import com.talbero.yard.testharness.YardModel;
import com.talbero.yard.testharness.YardModelFactory;
import com.talbero.yard.testharness.inventory.InventoryFixture;
import com.talbero.yard.testharness.inventory.InventoryModel;
import com.talbero.yard.testharness.inventory.UfvBuilder;
import com.vividsolutions.jts.geom.Geometry;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

/**
 * Bean spatialPositionablesFinder finds the units in a polygon; the hazmat rule of the scheduler
 * validator keeps incompatible hazardous units apart.
 */
public class YardHazmatJobsTest extends BaseN4Test {

    static {
        // Runs when the class loads, so the platform is up before the fixtures and the harness are
        // used.
        YardPlatform.start();
    }

    @Override
    protected Collection<TestFixture> getFixtures() {
        return Arrays.asList(YardFixture.INSTANCE, InventoryFixture.INSTANCE);
    }

    /** A unit is found in the polygon of its stack and not in that of a stack three rows away. */
    @Test
    public void testFinderFindsUnitsInPolygon() {
        YardModel yard = YardModelFactory.smallTranstainerBlock().useUniqueBinCodeForThisTest();
        InventoryModel inv = new InventoryModel(yard);
        UfvBuilder unit = inv.createContainer().withLength20().withCurrentPosition(yard.coordinate("A", 1, 1, 1));
        harness().writeModels(inv);
        session().openAndRun(() -> {
            ISpatialPositionablesFinder finder = (ISpatialPositionablesFinder) Roastery.getBean(ISpatialPositionablesFinder.BEAN_ID);
            // The search uses the polygon of the stack at row 1, column 1, where the unit stands,
            // so that unit is the single hit.
            List<IPositionable> found = finder.findUfvsLocatedInBinsInPolygonCm(ContextHelper.getThreadYard(),
                    polygon(yard, 1), TimeFrame.CURRENT, null, null);
            Assert.assertEquals(1, found.size());
            Assert.assertEquals(unit.getUfvGkey(), found.get(0).getKey());
            // Row 4's polygon does not reach the unit at row 1, so nothing visible is found.
            Assert.assertTrue(finder.findVisiblePositionablesInPolygonCm(ContextHelper.getThreadYard(), polygon(yard, 4),
                    TimeFrame.CURRENT, null).isEmpty());
        });
    }

    /** Classes 3 and 2.1 (a division, not class 2) must be separated from class 7: refused next to it, accepted three rows away. */
    @Test
    public void testHazmatRuleSeparatesIncompatibleUnits() {
        YardModel yard = YardModelFactory.smallTranstainerBlock().useUniqueBinCodeForThisTest();
        InventoryModel inv = new InventoryModel(yard);
        inv.createContainer().withLength20().withHazards(ImdgClass.IMDG_7).withCurrentPosition(yard.coordinate("A", 1, 1, 1));
        UfvBuilder flammable = inv.createContainer().withLength20().withHazards(ImdgClass.IMDG_3);
        UfvBuilder gas = inv.createContainer().withLength20().withHazards(ImdgClass.IMDG_21);
        harness().writeModels(inv);
        session().openAndRun(() -> {
            // Class 2.1 at row 2, next to class 7 at row 1, is refused by the hazmat rule.
            hazmat(gas, yard.getStackGkey("A", 2, 1)).assertOneViolation(YardPropertyKeys.YARD_STOW_HAZMAT_SEPARATED_FROM);
            ISchedulerYardStowValidator validator = (ISchedulerYardStowValidator) Roastery.getBean(ISchedulerYardStowValidator.BEAN_ID);
            // The class 3 unit is refused at row 2, and at row 4, three rows from class 7, it
            // passes.
            new YardStowAssertions(validator.addRequestForUfv(flammable.getUfvGkey(), yard.getStackGkey("A", 2, 1), 1).runValidations())
                    .assertOneViolation(YardPropertyKeys.YARD_STOW_HAZMAT_SEPARATED_FROM);
            new YardStowAssertions(validator.addRequestForUfv(flammable.getUfvGkey(), yard.getStackGkey("A", 4, 1), 1).runValidations())
                    .assertSuccess();
        });
    }

    /**
     * Reefers are ignition sources at their machinery end (the high row end here): a reefer may not stand with that end
     * next to a flammable unit, nor a flammable unit next to that end of a reefer; two reefers are not checked.
     */
    @Test
    public void testReefersKeptFromFlammableUnits() {
        YardModel yard = YardModelFactory.smallTranstainerBlock().useUniqueBinCodeForThisTest();
        InventoryModel inv = new InventoryModel(yard);
        // A flammable unit stands at row 3, column 1 and a placed reefer at row 4, column 2, whose
        // high row end faces row 5.
        inv.createContainer().withLength20().withHazards(ImdgClass.IMDG_3).withCurrentPosition(yard.coordinate("A", 3, 1, 1));
        inv.createContainer().withLength20().withReefer().withCurrentPosition(yard.coordinate("A", 4, 2, 1));
        UfvBuilder reefer = inv.createContainer().withLength20().withReefer();
        UfvBuilder flammable = inv.createContainer().withLength20().withHazards(ImdgClass.IMDG_3);
        harness().writeModels(inv);
        session().openAndRun(() -> {
            // A reefer at row 2 puts its high end against row 3, where the flammable unit stands,
            // so it is refused.
            hazmat(reefer, yard.getStackGkey("A", 2, 1)).assertOneViolation(YardPropertyKeys.YARD_STOW_HAZMAT_SEPARATED_FROM);
            // At row 4 its high end faces row 5, and the flammable unit at row 3 lies at its other
            // end. The reefer beside it at row 4, column 2 is not checked, so it passes.
            hazmat(reefer, yard.getStackGkey("A", 4, 1)).assertSuccess();
            // A flammable unit at row 5, column 2 stands next to the high end of the reefer at row
            // 4, column 2, so it is refused.
            hazmat(flammable, yard.getStackGkey("A", 5, 2)).assertOneViolation(YardPropertyKeys.YARD_STOW_HAZMAT_SEPARATED_FROM);
            // At row 2, column 2 it is two rows from that reefer, on the side of its low end, so
            // it passes.
            hazmat(flammable, yard.getStackGkey("A", 2, 2)).assertSuccess();
        });
    }

    /**
     * Calls useSingleRule on the validator bean before each request, so YardHazmatRule alone
     * judges it; the unit is requested into tier 1 of the given stack.
     */
    private static YardStowAssertions hazmat(UfvBuilder inUnit, Long inStackGkey) {
        ISchedulerYardStowValidator validator = (ISchedulerYardStowValidator) Roastery.getBean(ISchedulerYardStowValidator.BEAN_ID);
        validator.useSingleRule(new YardHazmatRule());
        return new YardStowAssertions(validator.addRequestForUfv(inUnit.getUfvGkey(), inStackGkey, 1).runValidations());
    }

    /**
     * Returns the stored polygon of the column 1 stack at the given row of block A.
     */
    private static Geometry polygon(YardModel inYard, int inRow) {
        return YardStack.hydrate(inYard.getStackGkey("A", inRow, 1)).getAbnPolygon();
    }
}
