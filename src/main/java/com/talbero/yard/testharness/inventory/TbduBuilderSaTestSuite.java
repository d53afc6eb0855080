/*
 * Tests TbduBuilder end to end: each test fills an InventoryModel with TBD unit builders, writes
 * it through the harness, then reads the stored TbdUnit back by the gkey held in its builder.
 * Reads run inside session().openAndRun, after the write. Builders are built without a yard model,
 * which works because TBD units here never ask for a yard position.
 */
package com.talbero.yard.testharness.inventory;

import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.inventory.business.units.TbdUnit;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.util.Collection;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExpectedException;

import static com.talbero.argo.business.atoms.EquipIsoGroupEnum.RE;
import static com.talbero.argo.business.atoms.EquipRfrTypeEnum.INTEG_AIR;
import static java.lang.Boolean.TRUE;
import static java.util.Collections.singleton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * TBDU builder testing.
 */
public class TbduBuilderSaTestSuite extends BaseN4Test {

    /**
     * Must be public and start as none, so it stays silent for tests that set no expectation.
     */
    @Rule
    public final ExpectedException _exceptionRule = ExpectedException.none();

    @Override
    protected Collection<TestFixture> getFixtures() {
        return singleton(InventoryFixture.INSTANCE);
    }

    /** TBD unit build lifecycle, with defaults.
     */
    @Test
    public void testTbduDefaults() throws Exception {
        // No-argument constructor, so the model has no yard sub-model and calling yard() on it
        // would throw IllegalStateException.
        InventoryModel invModel = new InventoryModel();
        TbduBuilder builder = invModel.createTbdu();

        // The test relies on this write putting the TBDU gkey into the builder; getTbduGkey below
        // reads it back.
        harness().writeModel(invModel);

        session().openAndRun(() -> {
            // The lambda captures the builder, so the gkey is read at run time, after the write
            // has stored it.
            TbdUnit tbd = getEntity(TbdUnit.class, builder.getTbduGkey());
            //Validating TBD basic length
            tbd.getTbduEquipType();

            // Default createTbdu sets nominal length NOM20, which the stored unit reports as basic
            // length BASIC20.
            assertEquals(EquipBasicLengthEnum.BASIC20, tbd.getBasicLength());
            assertEquals(UnitCategoryEnum.STORAGE, tbd.getTbduCategory());
            assertEquals(EquipClassEnum.CONTAINER, tbd.getTbduClass());
            // TRUE.equals passes for both false and null, so an unset flag and an explicit false
            // are both accepted.
            assertFalse(TRUE.equals(tbd.getTbduIsOog()));
            assertFalse(TRUE.equals(tbd.getTbduIsHazardous()));
            assertFalse(TRUE.equals(tbd.getTbduRequiresPower()));
        });
    }

    /** TBDU with ISO code specified
     */
    @Test
    public void testTbduWithIsoCode() throws Exception {
        InventoryModel invModel = new InventoryModel();
        // The code must be in EquipTypeFixture.EQUIP_CODES; otherwise createTbduWithIsoCode throws
        // IllegalArgumentException before anything is written.
        TbduBuilder builder = invModel.createTbduWithIsoCode("42T0");

        harness().writeModel(invModel);

        session().openAndRun(() -> {
            TbdUnit tbd = getEntity(TbdUnit.class, builder.getTbduGkey());
            EquipType eqType = tbd.getTbduEquipType();

            assertTrue(eqType.isTank());
            assertEquals("42T0", eqType.getEqtypId());
        });
    }

    /** TBDUs with specific types
     */
    @Test
    public void testEquipTypes() throws Exception {
        InventoryModel invModel = new InventoryModel();

        // Each createTbdu call appends to the model's list, so these three builders are later
        // fetched as tbdu(0), tbdu(1) and tbdu(2) in this order.
        invModel.createTbdu().withLength40();
        invModel.createTbdu().withLength20().withReeferType(INTEG_AIR, RE);
        invModel.createTbdu().withOpenTop();

        harness().writeModel(invModel);

        session().openAndRun(() -> {
            //Validating TBD basic length
            EquipType e0 = ((TbdUnit) getEntity(TbdUnit.class, invModel.tbdu(0).getTbduGkey())).getTbduEquipType();
            assertEquals(EquipBasicLengthEnum.BASIC40, e0.getEqtypBasicLength());
            assertEquals(EquipNominalLengthEnum.NOM40, e0.getEqtypNominalLength());
            assertEquals(EquipIsoGroupEnum.GP, e0.getEqtypIsoGroup());

            //Validating TBD reefer group
            EquipType e1 = ((TbdUnit) getEntity(TbdUnit.class, invModel.tbdu(1).getTbduGkey())).getTbduEquipType();
            assertEquals(EquipNominalLengthEnum.NOM20, e1.getEqtypNominalLength());
            assertTrue(e1.isIntegralReefer());

            //Validating openTop attribute
            EquipType e2 = ((TbdUnit) getEntity(TbdUnit.class, invModel.tbdu(2).getTbduGkey())).getTbduEquipType();
            assertTrue(e2.isOpen());
        });
    }

    @Test
    public void testEquipTypesInconsistent() throws Exception {
        // Expectations are registered before the write, because the rule only matches an exception
        // thrown after it is set up.
        _exceptionRule.expectMessage("cannot find equipment type");
        _exceptionRule.expect(AssertionError.class);

        InventoryModel invModel = new InventoryModel();
        // The code passes the EQUIP_CODES check, or an IllegalArgumentException would fail the
        // test. The added reefer type and group should leave no matching equipment type, so the
        // write is expected to fail with an AssertionError.
        invModel.createTbduWithIsoCode("2200").withReeferType(INTEG_AIR, RE);

        harness().writeModel(invModel);
    }
}
