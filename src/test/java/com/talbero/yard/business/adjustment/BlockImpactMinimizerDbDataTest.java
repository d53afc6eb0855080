/*
 * Writes one 20-foot container through the fixtures and has the stow-validator mixin plan a work
 * instruction for it to A, 2, 1, 1. In a session it then sets the WI's move kind and time offset,
 * and reads the block's planned WIs through the impact-minimizer data accessor. The single row
 * returned must carry the compound field for the unit's equipment grade.
 */
package com.talbero.yard.business.adjustment;

import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.server.YardPlatform;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.business.api.MovesCompoundField;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.yard.business.IBlockImpactMinimizerDataAccessorProvider;
import com.talbero.yard.business.model.AbstractYardBlock;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.stow2.YardStowValidatorMixin;
import com.talbero.yard.testharness.YardFixture;
import com.talbero.yard.testharness.YardModel;
import com.talbero.yard.testharness.YardModelFactory;
import com.talbero.yard.testharness.inventory.InventoryFixture;
import com.talbero.yard.testharness.inventory.InventoryModel;
import com.talbero.yard.testharness.inventory.UfvBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The WIs planned into a block, read from the database with the unit's equipment grade among their values. */
public class BlockImpactMinimizerDbDataTest extends BaseN4Test implements YardStowValidatorMixin {

    @BeforeClass
    public static void startPlatform() {
        YardPlatform.start();
    }

    @Override
    protected Collection<TestFixture> getFixtures() {
        return Arrays.asList(YardFixture.INSTANCE, InventoryFixture.INSTANCE);
    }

    @Test
    public void testWiPlannedToBlockWithEquipmentGrade() {
        YardModel yard = YardModelFactory.smallTranstainerBlock().useUniqueBinCodeForThisTest();
        InventoryModel inv = new InventoryModel(yard);
        UfvBuilder unit = inv.createContainer().withLength20();
        harness().writeModels(inv);
        // createWiForUfv comes from the mixin and returns the WI key, which is used below to
        // hydrate the WI inside the session.
        Long wiGkey = createWiForUfv(unit, yard.coordinate("A", 2, 1, 1), WiMoveStageEnum.PLANNED);
        session().openAndRun(() -> {
            WorkInstruction wi = WorkInstruction.hydrate(wiGkey);
            wi.updateWiMoveKind(WiMoveKindEnum.VeslDisch);
            // The offset 600 lies between the 0 and 3600 passed to the query.
            wi.updateWiPushrateTimeOffset(600);
            // Block A is the one the small transtainer model created; the one-element list asks
            // about that block alone.
            List<ValueHolder> wis = ((IBlockImpactMinimizerDataAccessorProvider) Roastery.getBean(IBlockImpactMinimizerDataAccessorProvider.BEAN_ID))
                    .getBlockImpactMinimizerDataAccessor()
                    .getWiValuesPlannedToYardBlocks(Collections.<AbstractYardBlock>singletonList(StackBlock.findStackBlock("A")), 0, 3600);
            // Exactly the one planned WI is returned.
            assertEquals(1, wis.size());
            // Only the field's presence is checked, not its value.
            assertTrue(wis.get(0).isFieldPresent(MovesCompoundField.WI_UYV_UFV_UNIT_EQ_GRADE));
        });
    }
}
