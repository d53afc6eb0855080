/*
 * Checks that TankWithoutTopRailRule rejects stowing a container directly on top of a tank
 * container unless that tank reports top rails. Each test follows the same order: build a small
 * transtainer block, create the unpositioned unit to be validated and a positioned lower container
 * with a given rail type, write the models, then validate inside a session. Tank rail types NONE
 * and BOTTOM produce violations, while TOP and BOTH pass. The 40- and 45-foot cases also count
 * separate hanger-stack violations.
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

public class TankWithoutTopRailRuleSaTestSuite extends BaseN4Test implements YardStowValidatorMixin {

    @Override
    public Optional<IYardStowRule> useSingleRule() {
        // Supplies the single rule these tests exercise, so the violation totals asserted below
        // count only tank-rail violation keys.
        return Optional.of(new TankWithoutTopRailRule());
    }

    @Test
    public void testFail20() {
        YardModel yardModel = YardModelFactory.smallTranstainerBlock();
        InventoryModel invModel = new InventoryModel(yardModel);
        // The unit to be validated gets a length but no position; the validation call below
        // supplies its target.
        final UfvBuilder myUnit = invModel.createContainer().withLength20();
        // The lower tank sits at the target coordinate with its last value set to 1, so the target
        // one level up rests directly on it.
        invModel.createContainer().withLength20().withTankRails(TankRailTypeEnum.NONE).withCurrentPosition(yardModel.coordinate("A", 2, 1, 1));

        // Models are written before the session opens, so the lower container already exists when
        // validateUfv runs inside it.
        harness().writeModels(invModel);

        session().openAndRun(() -> {

            ICoordinate target = yardModel.coordinate("A", 2, 1, 2);
            IYardStowAssertions stowResults = validateUfv(myUnit.getUfvGkey(), target);
            // A 20-foot unit on a rail-less 20-foot tank yields exactly one violation and no
            // hanger-stack violation.
            stowResults.assertOneViolation(YardPropertyKeys.YARD_STOW_ON_TANK_WITH_NO_TOP_RAIL);
        });
    }

    @Test
    public void testFail40() {
        YardModel yardModel = YardModelFactory.smallTranstainerBlock();
        InventoryModel invModel = new InventoryModel(yardModel);
        final UfvBuilder myUnit = invModel.createContainer().withLength40();
        invModel.createContainer().withLength40().withTankRails(TankRailTypeEnum.NONE).withCurrentPosition(yardModel.coordinate("A", 2, 1, 1));

        harness().writeModels(invModel);

        session().openAndRun(() -> {

            ICoordinate target = yardModel.coordinate("A", 2, 1, 2);
            IYardStowAssertions stowResults = validateUfv(myUnit.getUfvGkey(), target);
            // 1 for the tank, 1 for the ground level of the hanger stack
            stowResults.assertNumOfViolationType(1, YardPropertyKeys.YARD_STOW_ON_TANK_WITH_NO_TOP_RAIL);
            stowResults.assertNumOfViolationType(1, YardPropertyKeys.YARD_STOW_ON_TANK_WITH_NO_TOP_RAIL_IN_HANGER_STACK);
            // The total of 2 equals the 1 tank violation plus the 1 hanger-stack violation
            // asserted above, so no other violation key may appear.
            stowResults.assertTotalNumberOfViolations(2);
        });
    }

    @Test
    public void testFail45() {
        // Enables partial overhang for 45-foot units so the 45-foot placement below can be
        // evaluated at all; testSuccess45 uses the same setting.
        ConfigModel configModel = new ConfigModel().withConfig(YardConfig.ALLOW_PARTIAL_OVERHANG_45, Boolean.TRUE);
        YardModel yardModel = YardModelFactory.smallTranstainerBlock();
        InventoryModel invModel = new InventoryModel(yardModel);
        final UfvBuilder myUnit = invModel.createContainer().withLength45();
        // The 45-foot cases use stack 3 instead of 2 for both the lower tank and the target.
        invModel.createContainer().withLength45().withTankRails(TankRailTypeEnum.NONE).withCurrentPosition(yardModel.coordinate("A", 3, 1, 1));

        // The config model is written together with the inventory, so the overhang setting is in
        // effect during validation.
        harness().writeModels(configModel, invModel);

        session().openAndRun(() -> {

            ICoordinate target = yardModel.coordinate("A", 3, 1, 2);
            IYardStowAssertions stowResults = validateUfv(myUnit.getUfvGkey(), target);
            // expect 2 for the rail that are on the hanger stack
            stowResults.assertNumOfViolationType(1, YardPropertyKeys.YARD_STOW_ON_TANK_WITH_NO_TOP_RAIL);
            stowResults.assertNumOfViolationType(2, YardPropertyKeys.YARD_STOW_ON_TANK_WITH_NO_TOP_RAIL_IN_HANGER_STACK);
            // 1 tank violation plus 2 hanger-stack violations gives the asserted total of 3.
            stowResults.assertTotalNumberOfViolations(3);
        });
    }

    @Test
    public void testWithTopRailsSuccess20() {
        YardModel yardModel = YardModelFactory.smallTranstainerBlock();
        InventoryModel invModel = new InventoryModel(yardModel);
        final UfvBuilder myUnit = invModel.createContainer().withLength20();
        invModel.createContainer().withLength20().withTankRails(TankRailTypeEnum.TOP).withCurrentPosition(yardModel.coordinate("A", 2, 1, 1));

        harness().writeModels(invModel);

        session().openAndRun(() -> {
            ICoordinate target = yardModel.coordinate("A", 2, 1, 2);
            IYardStowAssertions stowResults = validateUfv(myUnit.getUfvGkey(), target);
            // A tank with top rails satisfies the rule, so the same placement that fails in
            // testFail20 passes here.
            stowResults.assertSuccess();
        });
    }

    @Test
    public void testWithBothRailsSuccess20() {
        YardModel yardModel = YardModelFactory.smallTranstainerBlock();
        InventoryModel invModel = new InventoryModel(yardModel);
        final UfvBuilder myUnit = invModel.createContainer().withLength20();
        invModel.createContainer().withLength20().withTankRails(TankRailTypeEnum.BOTH).withCurrentPosition(yardModel.coordinate("A", 2, 1, 1));

        harness().writeModels(invModel);

        session().openAndRun(() -> {
            ICoordinate target = yardModel.coordinate("A", 2, 1, 2);
            IYardStowAssertions stowResults = validateUfv(myUnit.getUfvGkey(), target);
            // BOTH includes top rails and therefore passes as TOP does.
            stowResults.assertSuccess();
        });
    }

    @Test
    public void testSuccess40() {
        YardModel yardModel = YardModelFactory.smallTranstainerBlock();
        InventoryModel invModel = new InventoryModel(yardModel);
        final UfvBuilder myUnit = invModel.createContainer().withLength40();
        invModel.createContainer().withLength40().withTankRails(TankRailTypeEnum.TOP).withCurrentPosition(yardModel.coordinate("A", 2, 1, 1));

        harness().writeModels(invModel);

        session().openAndRun(() -> {
            ICoordinate target = yardModel.coordinate("A", 2, 1, 2);
            IYardStowAssertions stowResults = validateUfv(myUnit.getUfvGkey(), target);
            // With top rails the 40-foot case passes, including its hanger stack, which raised a
            // violation in testFail40.
            stowResults.assertSuccess();
        });
    }

    @Test
    public void testSuccess45() {
        ConfigModel configModel = new ConfigModel().withConfig(YardConfig.ALLOW_PARTIAL_OVERHANG_45, Boolean.TRUE);
        YardModel yardModel = YardModelFactory.smallTranstainerBlock();
        InventoryModel invModel = new InventoryModel(yardModel);
        final UfvBuilder myUnit = invModel.createContainer().withLength45();
        invModel.createContainer().withLength45().withTankRails(TankRailTypeEnum.TOP).withCurrentPosition(yardModel.coordinate("A", 3, 1, 1));

        harness().writeModels(configModel, invModel);

        session().openAndRun(() -> {
            ICoordinate target = yardModel.coordinate("A", 3, 1, 2);
            IYardStowAssertions stowResults = validateUfv(myUnit.getUfvGkey(), target);
            // With top rails and partial overhang enabled, the 45-foot placement passes with no
            // hanger-stack violations.
            stowResults.assertSuccess();
        });
    }

    @Test
    public void testWithBottomRailsFail() {
        YardModel yardModel = YardModelFactory.smallTranstainerBlock();
        InventoryModel invModel = new InventoryModel(yardModel);
        final UfvBuilder myUnit = invModel.createContainer().withLength20();
        invModel.createContainer().withLength20().withTankRails(TankRailTypeEnum.BOTTOM).withCurrentPosition(yardModel.coordinate("A", 2, 1, 1));

        harness().writeModels(invModel);

        session().openAndRun(() -> {
            ICoordinate target = yardModel.coordinate("A", 2, 1, 2);
            IYardStowAssertions stowResults = validateUfv(myUnit.getUfvGkey(), target);
            // Bottom rails alone do not satisfy the rule: this fails with the same single
            // violation as a tank without rails.
            stowResults.assertOneViolation(YardPropertyKeys.YARD_STOW_ON_TANK_WITH_NO_TOP_RAIL);
        });
    }

}
