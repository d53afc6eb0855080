/*
 * Tests that the yard inventory finder stops returning a container once it is retired. A container
 * is placed in stack B/1/1 of an ASC block model, which the harness writes before any query runs.
 * Three separate sessions follow: a query that must find one positionable and hands back the stack
 * key, an update that marks the unit retired, and a second query on the same stack that must
 * return nothing.
 */
package com.talbero.yard.business.harness;

import com.google.common.collect.ImmutableList;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.yard.business.api.IYardInventoryFinder;
import com.talbero.yard.testharness.YardFixture;
import com.talbero.yard.testharness.YardModel;
import com.talbero.yard.testharness.YardModelFactory;
import com.talbero.yard.testharness.inventory.InventoryFixture;
import com.talbero.yard.testharness.inventory.InventoryModel;
import com.talbero.yard.testharness.inventory.UfvBuilder;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class YardInventoryFinderSaTestSuite extends BaseN4Test {

  @Override
  protected Collection<TestFixture> getFixtures() {
    // Both fixtures are needed, one for the yard model and one for the inventory model built on
    // it.
    return ImmutableList.of(YardFixture.INSTANCE,
                            InventoryFixture.INSTANCE);
  }

  @Test
  public void testGetYardVisiblePositionableShouldNotReturnRetiredUnits() {
    YardModel yardModel = YardModelFactory.ascBlockWithTwoEndTz();
    InventoryModel inventoryModel = new InventoryModel(yardModel);

    UfvBuilder ufvBuilder = inventoryModel
        .createContainer()
        .withCurrentPosition(yardModel.coordinate("B", 1, 1, 1));

    harness().writeModel(inventoryModel);

    // The stack key is returned out of the first session so the last session can query the same
    // stack.
    final Serializable stackGkey = (Serializable) session().openAndGet(() -> {
      final Serializable stackGkey1 = yardModel.getStackGkey("B", 1, 1);
      final List<IPositionable> positionableList = getYardInventoryFinder().findVisiblePositionablesForYardStacks(
          Collections.singletonList(stackGkey1), TimeFrame.COMPOSITE, METAFIELDS);

      Assert.assertEquals(1, positionableList.size());

      return stackGkey1;
    });

    //Mark retired
    session().openAndRun(() -> {
      UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvBuilder.getUfvGkey());
      // Both the transit state and the visit state are set to retired, and the change is made in
      // its own session before the query that checks it.
      ufv.setFieldValue(InventoryField.UFV_TRANSIT_STATE, UfvTransitStateEnum.S99_RETIRED);
      ufv.setFieldValue(InventoryField.UFV_VISIT_STATE, UnitVisitStateEnum.RETIRED);
    });

    // After marking Retired it should not be a yard visible positional
    session().openAndRun(() -> {
      final List<IPositionable> positionableList = getYardInventoryFinder().findVisiblePositionablesForYardStacks(
          Collections.singletonList(stackGkey), TimeFrame.COMPOSITE, METAFIELDS);
      // An empty list shows the retired unit is no longer counted as visible in the stack.
      Assert.assertTrue(positionableList.isEmpty());
    });
  }

  private IYardInventoryFinder getYardInventoryFinder() {
    // The finder is fetched by bean name and cast to the interface under test.
    return (IYardInventoryFinder) Roastery.getBean("yardInventoryFinder");
  }

  /**
   * Only the unit ID field is requested, since the assertions check just the number of
   * positionables.
   */
  private static final MetafieldIdList METAFIELDS = new MetafieldIdList(new MetafieldId[]{UnitField.UNIT_ID});
}
