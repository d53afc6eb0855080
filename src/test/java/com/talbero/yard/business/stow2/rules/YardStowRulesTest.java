/*
 * Checks that the rail-TZ validator bean refuses stows for stack status, tier, bin model and tank
 * rail reasons, and that it accepts the neighbouring good cases. Each test builds a small yard
 * block and a few containers. It writes them through the harness and then runs every check inside
 * one open session. The shared check helper sends one unit at one stack and tier through the
 * validator and expects either success or exactly one violation with a given key.
 */
package com.talbero.yard.business.stow2.rules;

import com.talbero.argo.business.atoms.TankRailTypeEnum;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.server.YardPlatform;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.stow2.YardStowAssertions;
import com.talbero.yard.business.stow2.validator.IRailTzYardStowValidator;
import com.talbero.yard.testharness.YardFixture;
import com.talbero.yard.testharness.YardModel;
import com.talbero.yard.testharness.YardModelFactory;
import com.talbero.yard.testharness.inventory.InventoryFixture;
import com.talbero.yard.testharness.inventory.InventoryModel;
import com.talbero.yard.testharness.inventory.UfvBuilder;

import java.util.Arrays;
import java.util.Collection;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The stow rules of the batch validators on the stack statuses, tiers and tanks of the yard.
 */
public class YardStowRulesTest extends BaseN4Test {

    /**
     * The platform must be up once before the fixtures and beans that the tests use can be
     * reached.
     */
    @BeforeClass
    public static void startPlatform() {
        YardPlatform.start();
    }

    /**
     * Both fixtures are needed because the tests write a yard model and an inventory model that
     * points at it.
     */
    @Override
    protected Collection<TestFixture> getFixtures() {
        return Arrays.asList(YardFixture.INSTANCE, InventoryFixture.INSTANCE);
    }

    /**
     * Checks one request on stack A, row inRow, column 1 (the column is always 1) at tier inTier.
     * A null inExpected means the request must pass; any other key means exactly one violation
     * with that key, so a second violation also fails the test.
     */
    private static void check(UfvBuilder inUnit, YardModel inYard, int inRow, int inTier, PropertyKey inExpected) {
        // The validator is fetched again on every call, and each run uses up the requests added
        // before it, so no earlier check's request leaks into this one.
        IRailTzYardStowValidator validator = (IRailTzYardStowValidator) Roastery.getBean(IRailTzYardStowValidator.BEAN_ID);
        validator.addRequestForUfv(inUnit.getUfvGkey(), inYard.getStackGkey("A", inRow, 1), inTier);
        YardStowAssertions results = new YardStowAssertions(validator.runValidations());
        if (inExpected == null) {
            results.assertSuccess();
        } else {
            results.assertOneViolation(inExpected);
        }
    }

    /** Stack statuses refuse a stack for 20s, and for a 40 also when they stand on the stack it extends into. */
    @Test
    public void testStackStatusesRefuseStacks() {
        // The section length of 40 lets the 40-foot unit below span two rows, and the unique bin
        // code keeps this test's yard apart from other tests.
        YardModel yard = YardModelFactory.smallTranstainerBlock().useUniqueBinCodeForThisTest().withSectionLength40();
        // Rows 1, 2 and 4 get a status and rows 3 and 5 stay free, so the 20 succeeds only on row
        // 3.
        yard.withMenWorking(yard.stack("A", 1, 1)).withTempBlocked(yard.stack("A", 2, 1)).withMenWorking(yard.stack("A", 4, 1));
        InventoryModel inv = new InventoryModel(yard);
        UfvBuilder twenty = inv.createContainer().withLength20();
        UfvBuilder forty = inv.createContainer().withLength40();
        harness().writeModels(inv);
        session().openAndRun(() -> {
            check(twenty, yard, 1, 1, YardPropertyKeys.YARD_STOW_MEN_WORKING);
            check(twenty, yard, 2, 1, YardPropertyKeys.YARD_STOW_STACK_TEMP_BLOCKED);
            check(twenty, yard, 3, 1, null);
            // 40s extend to the next lower row
            check(forty, yard, 3, 1, YardPropertyKeys.YARD_STOW_EXTENDS_TO_STACK_TEMP_BLOCKED);
            // A 40 on row 5 reaches into row 4, where men are working; row 5 is free, so the
            // refusal comes only from the extension.
            check(forty, yard, 5, 1, YardPropertyKeys.YARD_STOW_MEN_WORKING_AT_EXTENDS_TO_STACK);
        });
    }

    /** Tiers: no floating units, none above the bin model, no tank without bottom rails off the ground, nothing on a tank without top rails. */
    @Test
    public void testTierAndTankRules() {
        YardModel yard = YardModelFactory.smallTranstainerBlock().useUniqueBinCodeForThisTest();
        InventoryModel inv = new InventoryModel(yard);
        // Row 1 holds a tank with bottom rails only, and row 2 holds a plain box, both at tier 1;
        // row 3 stays empty.
        inv.createContainer().withLength20().withTankRails(TankRailTypeEnum.BOTTOM).withCurrentPosition(yard.coordinate("A", 1, 1, 1));
        inv.createContainer().withLength20().withCurrentPosition(yard.coordinate("A", 2, 1, 1));
        UfvBuilder box = inv.createContainer().withLength20();
        UfvBuilder tank = inv.createContainer().withLength20().withTankRails(TankRailTypeEnum.TOP);
        harness().writeModels(inv);
        session().openAndRun(() -> {
            // Row 3 is empty, so tier 2 has nothing below it.
            check(box, yard, 3, 2, YardPropertyKeys.YARD_STOW_CONTAINER_FLOATS_NONE_BELOW);
            // Tier 6 also has nothing below it, yet exactly one violation, the bin model tier
            // limit, is expected.
            check(box, yard, 3, 6, YardPropertyKeys.YARD_STOW_EXCEEDS_BIN_MODEL_TIER_LIMIT);
            // The box would sit on the row 1 tank, which has no top rails.
            check(box, yard, 1, 2, YardPropertyKeys.YARD_STOW_ON_TANK_WITH_NO_TOP_RAIL);
            check(box, yard, 2, 2, null);
            // A tank with top rails only may not stand off the ground, here on the row 2 box; on
            // the ground at row 3, tier 1, it passes.
            check(tank, yard, 2, 2, YardPropertyKeys.YARD_STOW_TANK_CONTAINER_WITH_NO_BOTTOM_RAIL);
            check(tank, yard, 3, 1, null);
        });
    }

    /** The aisle refusal names the unit as the container and the stack as the place. */
    @Test
    public void testAisleMessageNamesUnitThenStack() {
        YardModel yard = YardModelFactory.smallTranstainerBlock().useUniqueBinCodeForThisTest().withSectionLength40();
        // The status set here on row 2 is what makes the validator report that stack as an aisle.
        yard.withStackStatus(yard.stack("A", 2, 1), 0, 'A');
        InventoryModel inv = new InventoryModel(yard);
        UfvBuilder box = inv.createContainer().withLength20();
        UfvBuilder box40 = inv.createContainer().withLength40();
        harness().writeModels(inv);
        session().openAndRun(() -> {
            IRailTzYardStowValidator validator = (IRailTzYardStowValidator) Roastery.getBean(IRailTzYardStowValidator.BEAN_ID);
            validator.addRequestForUfv(box.getUfvGkey(), yard.getStackGkey("A", 2, 1), 1);
            YardStowAssertions results = new YardStowAssertions(validator.runValidations());
            results.assertOneViolation(YardPropertyKeys.YARD_STOW_STACK_IS_AISLE);
            // The first violation's text must name the unit as StowUnit[...] and the stack as
            // StowStack[...] in that order.
            String text = results.getOnlyRequest().getAllViolations().get(0).toString();
            Assert.assertTrue(text, text.matches(".*for container StowUnit\\[.*\\] at StowStack\\[.*\\], it is designated to be an aisle\\."));
            // The same validator is reused; the earlier run used up its request, so only this 40
            // on row 3 is checked, and it extends into the row 2 aisle.
            validator.addRequestForUfv(box40.getUfvGkey(), yard.getStackGkey("A", 3, 1), 1);
            // The whole violation list is turned to text, so the pattern ends with .* to allow for
            // the list's closing bracket.
            text = String.valueOf(new YardStowAssertions(validator.runValidations()).getOnlyRequest().getAllViolations());
            Assert.assertTrue(text, text.matches(".*for container StowUnit\\[.*\\] at StowStack\\[.*\\], it extends to adjacent stack that is designated to be an aisle\\..*"));
        });
    }
}
