/*
 * Unit tests for TbduEntityStowUnit, the IStowUnit built over a TbdUnit. Most tests wrap an
 * EasyMock TbdUnit (and sometimes an EquipType), replay it, read stow properties and then verify
 * it. Each such test therefore fixes both the value returned and exactly which getters the wrapper
 * calls. The last test instead writes a yard and inventory model through the harness and loads a
 * real TbdUnit.
 */
package com.talbero.yard.business.stow2.model;

import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.EquipRfrTypeEnum;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.units.TbdUnit;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.yard.testharness.YardFixture;
import com.talbero.yard.testharness.YardModel;
import com.talbero.yard.testharness.YardModelFactory;
import com.talbero.yard.testharness.inventory.InventoryFixture;
import com.talbero.yard.testharness.inventory.InventoryModel;
import com.talbero.yard.testharness.inventory.TbduBuilder;

import java.util.Arrays;
import java.util.Collection;
import java.util.Optional;

import org.junit.Test;

import static org.easymock.EasyMock.createMock;
import static org.easymock.EasyMock.expect;
import static org.easymock.EasyMock.replay;
import static org.easymock.EasyMock.verify;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TbduEntityStowUnitSaTestSuite extends BaseN4Test {


    /**
     * Supplies the inventory and yard fixtures for the harness; the toString test builds an
     * inventory model on top of a yard model and needs both.
     */
    @Override
    protected Collection<TestFixture> getFixtures() {
        return Arrays.asList(
                InventoryFixture.INSTANCE,
                YardFixture.INSTANCE
        );
    }

    @Test
    public void testGetDoorDirection() {

        final TbdUnit mockTbdu = createMock(TbdUnit.class);
        // anyTimes allows zero or more gkey reads, so the test does not depend on how often the
        // wrapper reads the gkey. Any other call on the mock would fail, so the ANY door direction
        // cannot come from a TbdUnit field.
        expect(mockTbdu.getTbduGkey()).andReturn(1L).anyTimes();
        replay(mockTbdu);

        IStowUnit stowUnit = new TbduEntityStowUnit(mockTbdu);
        assertEquals(DoorDirectionEnum.ANY, stowUnit.getDoorDirection());

        verify(mockTbdu);
    }

    @Test
    public void testIsRequirePower() {
        final TbdUnit mockTbdu = createMock(TbdUnit.class);
        expect(mockTbdu.getTbduGkey()).andReturn(1L).anyTimes();
        // Chained andReturn values are handed out one per call in order, so the three
        // isRequirePower calls below see null, FALSE and TRUE. verify fails if fewer than three
        // calls reach getTbduRequiresPower.
        expect(mockTbdu.getTbduRequiresPower())
                .andReturn(null)
                .andReturn(Boolean.FALSE)
                .andReturn(Boolean.TRUE)

        ;
        replay(mockTbdu);

        IStowUnit stowUnit = new TbduEntityStowUnit(mockTbdu);

        // A null flag reads as false, the same as an explicit FALSE.
        assertFalse(stowUnit.isRequirePower());
        assertFalse(stowUnit.isRequirePower());
        assertTrue(stowUnit.isRequirePower());

        verify(mockTbdu);
    }

    @Test
    public void testGetTankRailType() {
        final TbdUnit mockTbdu = createMock(TbdUnit.class);
        expect(mockTbdu.getTbduGkey()).andReturn(1L).anyTimes();
        // Only the gkey is expected, so getTankRailType must return null without reading anything
        // else from the TbdUnit.
        replay(mockTbdu);

        IStowUnit stowUnit = new TbduEntityStowUnit(mockTbdu);

        assertNull(stowUnit.getTankRailType());

        verify(mockTbdu);
    }

    @Test
    public void testOutOfGauge() {
        final TbdUnit mockTbdu = createMock(TbdUnit.class);
        expect(mockTbdu.getTbduGkey()).andReturn(1L).anyTimes();
        // Same sequencing as the power test: null and FALSE both read as not out of gauge, and
        // TRUE reads as out of gauge.
        expect(mockTbdu.getTbduIsOog())
                .andReturn(null)
                .andReturn(Boolean.FALSE)
                .andReturn(Boolean.TRUE)

        ;
        replay(mockTbdu);

        IStowUnit stowUnit = new TbduEntityStowUnit(mockTbdu);

        assertFalse(stowUnit.isUnitOOG());
        assertFalse(stowUnit.isUnitOOG());
        assertTrue(stowUnit.isUnitOOG());

        verify(mockTbdu);
    }

    @Test
    public void testEquipTypeProperties() {
        EquipNominalHeightEnum expectedNomHeight = EquipNominalHeightEnum.NOM80;
        EquipNominalLengthEnum expectedNomLength = EquipNominalLengthEnum.NOM40;
        // BASIC20 differs from the NOM40 nominal length, so a pass shows the basic length comes
        // from getEqtypBasicLength and is not derived from the nominal length.
        EquipBasicLengthEnum expectedBasicLength = EquipBasicLengthEnum.BASIC20;
        EquipRfrTypeEnum expectedReefer = EquipRfrTypeEnum.INTEG_AIR;
        EquipIsoGroupEnum expectedIsoGroup = EquipIsoGroupEnum.GP;

        // Each EquipType getter is expected exactly once, so each stow property below must make
        // one call to its matching getter. A repeated call fails at once, and a missing call fails
        // at verify.
        EquipType mockEquipType = createMock(EquipType.class);
        expect(mockEquipType.getEqtypNominalHeight()).andReturn(expectedNomHeight);
        expect(mockEquipType.getEqtypRfrType()).andReturn(expectedReefer);
        expect(mockEquipType.getEqtypIsoGroup()).andReturn(expectedIsoGroup);
        expect(mockEquipType.getEqtypNominalLength()).andReturn(expectedNomLength);
        expect(mockEquipType.getEqtypBasicLength()).andReturn(expectedBasicLength);
        expect(mockEquipType.isOpen()).andReturn(true);


        final TbdUnit mockTbdu = createMock(TbdUnit.class);
        expect(mockTbdu.getTbduGkey()).andReturn(1L).anyTimes();
        // The equip type may be fetched any number of times, for example once per property read.
        expect(mockTbdu.getTbduEquipType()).andReturn(mockEquipType).anyTimes();
        replay(mockEquipType, mockTbdu);

        IStowUnit stowUnit = new TbduEntityStowUnit(mockTbdu);

        assertEquals(expectedNomHeight, stowUnit.getNominalHeight());
        assertEquals(expectedNomLength, stowUnit.getNominalLength());
        assertEquals(expectedBasicLength, stowUnit.getBasicLength());
        assertEquals(expectedReefer, stowUnit.getReeferType());
        assertEquals(expectedIsoGroup, stowUnit.getEquipIsoGroup());
        // Here isUnitOpen is backed by EquipType.isOpen.
        assertTrue(stowUnit.isUnitOpen());

        verify(mockEquipType, mockTbdu);
    }

    @Test
    public void testGetTbduGkey() {
        Long gkey = 22222L;

        final TbdUnit mockTbdu = createMock(TbdUnit.class);
        expect(mockTbdu.getTbduGkey()).andReturn(gkey).anyTimes();
        replay(mockTbdu);

        IStowUnit stowUnit = new TbduEntityStowUnit(mockTbdu);
        // The TBD gkey comes back wrapped in an Optional, while the UFV gkey of this wrapper stays
        // empty.
        Optional<Long> optional = stowUnit.getTbduGkey();
        assertTrue(optional.isPresent());
        assertEquals(gkey, optional.get());

        assertFalse("stow unit should not have a ufv gkey", stowUnit.getUfvGkey().isPresent());

        verify(mockTbdu);
    }


    /**
     * Passing null must fail at construction with NullPointerException.
     */
    @Test(expected = NullPointerException.class)
    public void testConstructorThrowsNullPointerException() {
        new TbduEntityStowUnit(null);
    }

    @Test
    public void testToStringOutsideTransaction() {
        YardModel yardModel = YardModelFactory.smallTranstainerBlock();
        InventoryModel invModel = new InventoryModel(yardModel);
        TbduBuilder tbduBuilder = invModel.createTbdu();
        // Persists the model so loadEntity can find the TBD unit by the gkey the builder holds.
        harness().writeModel(invModel);

        // The stow unit is built inside the openAndGet callback, but toString is only called after
        // the callback returns. toString must therefore work away from the session that loaded the
        // entity.
        IStowUnit stowUnit = session().openAndGet(
                () -> {
                    TbdUnit tbdUnit = loadEntity(
                            TbdUnit.class,
                            tbduBuilder.getTbduGkey()
                    );
                    return new TbduEntityStowUnit(tbdUnit);
                }
        );

        assertNotNull(stowUnit.toString());
    }
}
