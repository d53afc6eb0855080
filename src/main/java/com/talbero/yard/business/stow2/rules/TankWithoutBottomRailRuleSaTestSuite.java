/*
 * Runs TankWithoutBottomRailRule against positions in a small transtainer test yard built through
 * the harness. Each case builds a unit with a length and tank-rail setting, in most cases places a
 * same-length container at tier 1 of the target stack, writes the models, and validates the move
 * inside a session. The expected results follow the rule's flow: non-tanks and tanks with BOTTOM
 * or BOTH rails pass, and a tank at tier 1 passes. A tank with NONE or TOP rails above ground gets
 * one violation per covered stack, so the count grows with unit length.
 */
package com.talbero.yard.business.stow2.rules;

import com.talbero.argo.business.atoms.TankRailTypeEnum;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.argo.testharness.config.ConfigModel;
import com.talbero.yard.YardConfig;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.layout.ICoordinate;
import com.talbero.yard.business.stow2.IYardStowAssertions;
import com.talbero.yard.business.stow2.YardStowValidatorMixin;
import com.talbero.yard.testharness.YardModel;
import com.talbero.yard.testharness.YardModelFactory;
import com.talbero.yard.testharness.inventory.InventoryModel;
import com.talbero.yard.testharness.inventory.UfvBuilder;

import java.util.Optional;

import org.junit.Test;

public class TankWithoutBottomRailRuleSaTestSuite extends BaseN4Test implements YardStowValidatorMixin {

    /**
     * Supplies the rule instance that the mixin's validateUfv runs.
     */
    @Override
    public Optional<IYardStowRule> useSingleRule() {
        return Optional.of(new TankWithoutBottomRailRule());
    }


    @Test
    public void testTankBottomRailsPass() {

        YardModel yardModel = YardModelFactory.smallTranstainerBlock();
        InventoryModel invModel = new InventoryModel(yardModel);

        // 20' tank with a bottom rail, to be stowed on top of a 20' container
        UfvBuilder myUnit = invModel.createContainer().withLength20().withTankRails(TankRailTypeEnum.BOTTOM);
        // The container below fills tier 1 of A-2-1, so the tank's target at tier 2 is above
        // ground, which is the case where rail type decides the result.
        invModel.createContainer().withLength20().withCurrentPosition(yardModel.coordinate("A", 2, 1, 1));
        harness().writeModels(invModel);

        session().openAndRun(() -> {
            // Validate stowing to upper tier
            ICoordinate target = yardModel.coordinate("A", 2, 1, 2);
            // BOTTOM rails hit the rule's early return, so there is no violation even on the upper
            // tier.
            validateUfv(myUnit.getUfvGkey(), target).assertSuccess();
        });
    }


    @Test
    public void testTankBothRailsPass() {

        YardModel yardModel = YardModelFactory.smallTranstainerBlock();
        InventoryModel invModel = new InventoryModel(yardModel);

        // 20' tank with both rails, to be stowed on top of a 20' container
        UfvBuilder myUnit = invModel.createContainer().withLength20().withTankRails(TankRailTypeEnum.BOTH);
        // BOTH also returns early in the rule, the same as BOTTOM.
        invModel.createContainer().withLength20().withCurrentPosition(yardModel.coordinate("A", 2, 1, 1));
        harness().writeModels(invModel);

        session().openAndRun(() -> {
            // Validate stowing to upper tier
            ICoordinate target = yardModel.coordinate("A", 2, 1, 2);
            validateUfv(myUnit.getUfvGkey(), target).assertSuccess();
        });
    }

    @Test
    public void testNonTankPass() {

        YardModel yardModel = YardModelFactory.smallTranstainerBlock();
        InventoryModel invModel = new InventoryModel(yardModel);

        // 2 20' standard containers
        UfvBuilder myUnit = invModel.createContainer().withLength20();
        // Neither unit is given tank rails; the rule returns at its tank check before looking at
        // rails, so tier 2 passes.
        invModel.createContainer().withLength20().withCurrentPosition(yardModel.coordinate("A", 2, 1, 1));
        harness().writeModels(invModel);

        session().openAndRun(() -> {
            // Validate stowing to upper tier
            ICoordinate target = yardModel.coordinate("A", 2, 1, 2);
            validateUfv(myUnit.getUfvGkey(), target).assertSuccess();
        });
    }

    @Test
    public void testNoBottomRailGroundedPass() {

        YardModel yardModel = YardModelFactory.smallTranstainerBlock();
        InventoryModel invModel = new InventoryModel(yardModel);

        // 20' tank on the ground
        UfvBuilder myUnit = invModel.createContainer().withLength20().withTankRails(TankRailTypeEnum.NONE);
        // There is no container below and the target is tier 1, which the rule's isGroundTier
        // check accepts, so even NONE rails pass.
        harness().writeModels(invModel);

        session().openAndRun(() -> {
            // Validate stowing to lower tier
            ICoordinate target = yardModel.coordinate("A", 2, 1, 1);
            validateUfv(myUnit.getUfvGkey(), target).assertSuccess();
        });
    }

    @Test
    public void testTankNoRailsFail() {

        YardModel yardModel = YardModelFactory.smallTranstainerBlock();
        InventoryModel invModel = new InventoryModel(yardModel);

        // 20' tank with no rails, to be stowed on top of a 20' container
        UfvBuilder myUnit = invModel.createContainer().withLength20().withTankRails(TankRailTypeEnum.NONE);
        // Same stacked setup as the passing cases but with NONE rails: the one covered stack is
        // above ground, giving exactly one violation.
        invModel.createContainer().withLength20().withCurrentPosition(yardModel.coordinate("A", 2, 1, 1));
        harness().writeModels(invModel);

        session().openAndRun(() -> {
            // Validate stowing to upper tier
            ICoordinate target = yardModel.coordinate("A", 2, 1, 2);
            validateUfv(myUnit.getUfvGkey(), target)
                    .assertOneViolation(YardPropertyKeys.YARD_STOW_TANK_CONTAINER_WITH_NO_BOTTOM_RAIL);
        });
    }


    @Test
    public void testTankTopRailsFail() {

        YardModel yardModel = YardModelFactory.smallTranstainerBlock();
        InventoryModel invModel = new InventoryModel(yardModel);

        // 20' tank with only a top rail, to be stowed on top of a 20' container
        UfvBuilder myUnit = invModel.createContainer().withLength20().withTankRails(TankRailTypeEnum.TOP);
        invModel.createContainer().withLength20().withCurrentPosition(yardModel.coordinate("A", 2, 1, 1));
        harness().writeModels(invModel);

        session().openAndRun(() -> {
            // Validate stowing to upper tier
            ICoordinate target = yardModel.coordinate("A", 2, 1, 2);
            validateUfv(myUnit.getUfvGkey(), target)
                    .assertOneViolation(YardPropertyKeys.YARD_STOW_TANK_CONTAINER_WITH_NO_BOTTOM_RAIL);
        });
    }


    @Test
    public void testTankNoRailsFail40() {

        YardModel yardModel = YardModelFactory.smallTranstainerBlock();
        InventoryModel invModel = new InventoryModel(yardModel);

        // 40' tank with no rails, to be stowed on top of a 40' container
        UfvBuilder myUnit = invModel.createContainer().withLength40().withTankRails(TankRailTypeEnum.NONE);
        // The 40' unit covers two stacks at tier 2, and the rule adds one violation for each
        // covered stack that is not at ground, giving 2.
        invModel.createContainer().withLength40().withCurrentPosition(yardModel.coordinate("A", 2, 1, 1));
        harness().writeModels(invModel);

        session().openAndRun(() -> {
            // Validate stowing to upper tier
            ICoordinate target = yardModel.coordinate("A", 2, 1, 2);
            IYardStowAssertions results = validateUfv(myUnit.getUfvGkey(), target);
            results.assertNumOfViolationType(2, YardPropertyKeys.YARD_STOW_TANK_CONTAINER_WITH_NO_BOTTOM_RAIL);
            // The total equals the typed count, so no other kind of violation appears.
            results.assertTotalNumberOfViolations(2);
        });
    }


    @Test
    public void testTankBottomRailsPass40() {

        YardModel yardModel = YardModelFactory.smallTranstainerBlock();
        InventoryModel invModel = new InventoryModel(yardModel);

        // 40' tank with a bottom rail, to be stowed on top of a 40' container
        UfvBuilder myUnit = invModel.createContainer().withLength40().withTankRails(TankRailTypeEnum.BOTTOM);
        invModel.createContainer().withLength40().withCurrentPosition(yardModel.coordinate("A", 2, 1, 1));
        harness().writeModels(invModel);

        session().openAndRun(() -> {
            // Validate stowing to upper tier
            ICoordinate target = yardModel.coordinate("A", 2, 1, 2);
            validateUfv(myUnit.getUfvGkey(), target).assertSuccess();
        });
    }


    @Test
    public void testTankNoRailsFail45() {

        // Enables partial overhang for 45' units; it is passed to writeModels with the inventory
        // so the setting is stored before validation runs.
        ConfigModel configModel = new ConfigModel()
            .withConfig(YardConfig.ALLOW_PARTIAL_OVERHANG_45, Boolean.TRUE);

        YardModel yardModel = YardModelFactory.smallTranstainerBlock();
        InventoryModel invModel = new InventoryModel(yardModel);

        // 45' tank with no rails, to be stowed on top of a 45' container
        UfvBuilder myUnit = invModel.createContainer().withLength45().withTankRails(TankRailTypeEnum.NONE);
        // The 45' cases use stack A-3-1 instead of A-2-1; there the unit covers three stacks.
        invModel.createContainer().withLength45().withCurrentPosition(yardModel.coordinate("A", 3, 1, 1));
        harness().writeModels(configModel, invModel);

        session().openAndRun(() -> {
            // Validate stowing to upper tier
            ICoordinate target = yardModel.coordinate("A", 3, 1, 2);
            IYardStowAssertions results = validateUfv(myUnit.getUfvGkey(), target);
            // Three covered stacks above ground with one violation each gives 3.
            results.assertNumOfViolationType(3, YardPropertyKeys.YARD_STOW_TANK_CONTAINER_WITH_NO_BOTTOM_RAIL);
            results.assertTotalNumberOfViolations(3);
        });
    }


    @Test
    public void testTankBottomRailsPass45() {

        ConfigModel configModel = new ConfigModel()
            .withConfig(YardConfig.ALLOW_PARTIAL_OVERHANG_45, Boolean.TRUE);

        YardModel yardModel = YardModelFactory.smallTranstainerBlock();
        InventoryModel invModel = new InventoryModel(yardModel);

        // 45' tank with a bottom rail, to be stowed on top of a 45' container
        UfvBuilder myUnit = invModel.createContainer().withLength45().withTankRails(TankRailTypeEnum.BOTTOM);
        invModel.createContainer().withLength45().withCurrentPosition(yardModel.coordinate("A", 3, 1, 1));
        harness().writeModels(configModel, invModel);

        session().openAndRun(() -> {
            // Validate stowing to upper tier
            ICoordinate target = yardModel.coordinate("A", 3, 1, 2);
            // With BOTTOM rails the rule returns early, so covering three stacks adds no
            // violation.
            validateUfv(myUnit.getUfvGkey(), target).assertSuccess();
        });
    }
}
