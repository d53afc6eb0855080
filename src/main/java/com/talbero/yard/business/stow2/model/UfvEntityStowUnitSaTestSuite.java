/*
 * Tests for UfvEntityStowUnit. The constructor must reject a null visit, and toString must work on
 * a stow unit that is built inside a session callback but printed after that callback returns.
 */
package com.talbero.yard.business.stow2.model;

import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.yard.testharness.YardFixture;
import com.talbero.yard.testharness.YardModel;
import com.talbero.yard.testharness.YardModelFactory;
import com.talbero.yard.testharness.inventory.InventoryFixture;
import com.talbero.yard.testharness.inventory.InventoryModel;
import com.talbero.yard.testharness.inventory.UfvBuilder;

import java.util.Arrays;
import java.util.Collection;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;

public class UfvEntityStowUnitSaTestSuite extends BaseN4Test {

    @Override
    protected Collection<TestFixture> getFixtures() {
        return Arrays.asList(
                InventoryFixture.INSTANCE,
                YardFixture.INSTANCE
        );
    }

    @Test(expected = NullPointerException.class)
    public void testConstructorThrowsNullPointerException() {
        new UfvEntityStowUnit(null);
    }

    @Test
    public void testToStringOutsideTransaction() {
        YardModel yardModel = YardModelFactory.smallTranstainerBlock();
        InventoryModel invModel = new InventoryModel(yardModel);
        // The container is given a current yard position in the small block before the model is
        // written, so the loaded visit has a real position.
        UfvBuilder ufvBuilder = invModel.createContainer()
                .withCurrentPosition(invModel.coordinate("A", 1, 1, 1));
        harness().writeModel(invModel);

        // The visit is loaded by the gkey the builder recorded. toString is called only after the
        // callback has returned.
        IStowUnit stowUnit = session().openAndGet(
                () -> {
                    UnitFacilityVisit ufv = loadEntity(
                            UnitFacilityVisit.class,
                            ufvBuilder.getUfvGkey()
                    );
                    return new UfvEntityStowUnit(ufv);
                }
        );

        assertNotNull(stowUnit.toString());
    }
}
