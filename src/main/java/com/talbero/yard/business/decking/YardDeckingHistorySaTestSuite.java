/*
 * Checks that a decking history record written for a unit in a yard stack can be read back with
 * its slot, score and details intact. Each step runs in its own Hibernate session at yard 1111.
 * Setup purges every history record. The test then turns the DEKHIS parameter on, creates an ASC
 * block and a unit in yard state, writes one SELECTED record, and reads it back in a fresh
 * session. A finally block turns the parameter back off and purges the unit.
 */
package com.talbero.yard.business.decking;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.inventory.business.atoms.DeckingHistoryRecordPhaseEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.moves.DeckingHistory;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.yard.business.YardTestUtils;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.YardSection;
import com.talbero.yard.business.model.YardStack;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.testng.annotations.BeforeTest;

/**
 * For Unit Test Case - DeckingHistory
 *
 */
public class YardDeckingHistorySaTestSuite extends BaseArgoTestCase {


  public YardDeckingHistorySaTestSuite(@NotNull String inTestName)  {
    super(inTestName);
  }

  public static Test suite() {
    return new TestSuite(YardDeckingHistorySaTestSuite.class);
  }


  /**
   *  Common fixture for this test suite.
   */
  @Override
  @BeforeTest
  protected void setUp() throws Exception {

    // The purge runs in its own session before the base setup, so the test starts with an empty
    // history table.
    startHibernateAtYard1111();
    InventoryTestUtils.purgeAllDeckingHistoryRecords();
    endHibernate();

    super.setUp();
    Logger.getLogger(YardDeckingHistorySaTestSuite.class.getName()).setLevel(Level.DEBUG);
  }


  public void testDeckingHistoryRecord() throws Exception {
    String equipmentId1 = "TESTUFV01";

    startHibernateAtYard1111();
    // The block is created in a separate session and committed before the unit is placed on it by
    // name.
    StackBlock block = YardTestUtils.findOrCreateAscBlock("BLKDH", 5, 5);
    endHibernate();

    try {
      startHibernateAtYard1111();
                  // DEKHIS is switched to "1" only for this test; the finally block sets it back
                  // to "0".
                  InventoryTestUtils.createOrUpdateEcParameter("DEKHIS", "1");
                  InventoryTestUtils.purgeUnitsByEqId(equipmentId1);

                  CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
                  // The data source is set after the truck visit is fetched and before the vessel
                  // visit, so only the later calls run under AUTOMATION.
                  ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
                  CarrierVisit vesselVisit = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());

                  UnitFacilityVisit ufv1 = InventoryTestUtils.makeUfv(equipmentId1, UfvTransitStateEnum.S40_YARD, truckVisit, vesselVisit, block.getAbnName());

                  Yard yard = ContextHelper.getThreadYard();
                  UnitYardVisit uyv1 = ufv1.getUyvForYard(yard);
                  // Only the primary key is kept, and the entity is rehydrated from it in each
                  // later session.
                  Serializable uyvKey1 = uyv1.getPrimaryKey();

                  endHibernate();

                  startHibernateAtYard1111();
                  YardSection section = YardSection.findYardSectionFromBlockAndRowIndex(block, 1L);
                  YardStack stack = YardStack.findYardStackFromSectionAndColumnIndex(section, 1L);

                  uyv1 = UnitYardVisit.hydrate(uyvKey1);
                  // The score 2556 and the details string passed here are the values asserted
                  // after the read-back.
                  DeckingHistory.create(uyv1, new Date(), "IntraBlock Decking", "Node_1", yard, stack, 1L, 2556L, 225L, "AAAAAAAAAAAAA", DeckingHistoryRecordPhaseEnum.SELECTED);
                  endHibernate();

                  // Check Record inserted in DB
                  startHibernateAtYard1111();
                  List<DeckingHistory> historyList = DeckingHistory.findDeckingHistoryForUnit(uyvKey1);
                  // Exactly one record is expected because setup emptied the table and only one
                  // record is created.
                  assertEquals(1, historyList.size());
                  DeckingHistory dh = historyList.get(0);
                  // The expected slot is the one for the stack at row index 1, column index 1 of
                  // the block.
                  assertEquals("BL0021.1", dh.getDhToPosSlot());
                  assertTrue(dh.getDhTotalScore() == 2556L);
                  assertEquals("AAAAAAAAAAAAA", dh.getDhDetails());

                  endHibernate();

              } finally {
                  // Cleanup opens its own session so the parameter reset and unit purge still run
                  // when an assertion fails.
                  startHibernateAtYard1111();
                  InventoryTestUtils.createOrUpdateEcParameter("DEKHIS", "0");
                  InventoryTestUtils.purgeUnitsByEqId(equipmentId1);
                  endHibernate();
              }
  }


    private static final Logger LOGGER = Logger.getLogger(YardDeckingHistorySaTestSuite.class.getName());

}
