/*
 * Checks that the housekeeping manager returns, for a given stack block, the yard units that carry
 * housekeeping data, in the expected order. setUp fetches the manager bean. The test then loads a
 * yard and its bin model and purges leftover units in one session. In a new session it creates
 * sixteen units from three parallel arrays, where index i gives unit i its ID, slot and equipment
 * type. It writes housekeeping fields onto six units, flushes, finds two stack blocks from the
 * positions of units 0 and 13, and asserts that each block returns exactly two units.
 */
package com.talbero.yard.business.stow;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.portal.context.ArgoUserContextProvider;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.IHousekeepingManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.yard.business.model.BaseYardTestCase;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardTestScope;

import java.util.ArrayList;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.commons.lang.StringUtils;

public class HousekeepingInventorySaTestSuite extends BaseYardTestCase {
  public HousekeepingInventorySaTestSuite(String inS) {
    super(inS);
  }

  public static Test suite() {
    return new TestSuite(HousekeepingInventorySaTestSuite.class);
  }

  /**
   * Looks up the manager by bean name before each test method.
   */
  @Override
  protected void setUp() throws Exception {
    super.setUp();
    _housekeepingManager = (IHousekeepingManager) Roastery.getBean("housekeepingManager");
  }

  public void testHousekeepingInventory() {
    String yardId = "STW1";
    String yardFile = "testdata/mhrp_yard.nyd";
    int numStowedContainers = 16;

    String[] cntrIds = new String[numStowedContainers];
    populateContainerIDs(cntrIds);
    String ctrIdTEST = "TEST0000100";
    String[] posSlots = new String[numStowedContainers];
    populatePosSlots(numStowedContainers, posSlots);
    String[] eqiupTypes = new String[numStowedContainers];
    populateEquipTypes(numStowedContainers, eqiupTypes);
    String unitCurrentPosSlotTEST = "270101.1";

    // Loads the yard from the data file with its bin model. The returned scope supplies the yard
    // gkey used for the system user context and for reloading the Yard below.
    YardTestScope yts = initYardWithBinModel(yardId, yardFile, false, true, null);
    ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
    UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());

    // Units with the sixteen generated IDs and with TEST0000100 are purged in a session of their
    // own. That session ends before a new one is opened for creating the test units.
    startHibernateWithUser(userContext);
    purgeUnitsByEqId(ctrIdTEST);
    for (int i = 0; i < 16; i++) {
      purgeUnitsByEqId(cntrIds[i]);
    }
    endHibernate();
    startHibernateWithUser(userContext);

        ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);

        // Creation must come first, because fabricateHousekeepingData indexes the returned array
        // at 4, 10, 12, 13, 14 and 15.
        UnitFacilityVisit[] ufvs = createStowContainersForTest(numStowedContainers, cntrIds, posSlots, eqiupTypes);
        fabricateHousekeepingData(ufvs);
        // Flushes the created units and their housekeeping fields before the manager is queried in
        // this same session.
        HibernateApi.getInstance().flush();
        Yard yard = (Yard) _hibernateApi.load(Yard.class, yts.getYrdGkey());
        AbstractBin model = yard.getYrdBinModel();
        // The bin model comes back typed as AbstractBin and is downcast to YardBinModel, the type
        // that findStackBlock takes.
        YardBinModel ydm = (YardBinModel) _hibernateApi.downcast(model, YardBinModel.class);
        // The first block is the one holding unit 0 (slot 273701.1); the second is the one holding
        // unit 13 (slot 263701.1).
        LocPosition pos = ufvs[0].getUfvLastKnownPosition();
        String blockName = pos.getBlockName();
        StackBlock stackBlock1 = StackBlock.findStackBlock(ydm, blockName);
        pos = ufvs[13].getUfvLastKnownPosition();
        blockName = pos.getBlockName();
        StackBlock stackBlock2 = StackBlock.findStackBlock(ydm, blockName);

        // These casts need the manager to return ArrayList instances; any other List type throws
        // ClassCastException here.
        ArrayList<UnitFacilityVisit> hkContainers1 = (ArrayList<UnitFacilityVisit>) _housekeepingManager.getHousekeepingListForBlock(stackBlock1);
        ArrayList<UnitFacilityVisit> hkContainers2 = (ArrayList<UnitFacilityVisit>) _housekeepingManager.getHousekeepingListForBlock(stackBlock2);

        // These are Java assert statements, checked only when the JVM runs with assertions
        // enabled. Units 12 and 15 also got housekeeping data but are not expected. Unit 12
        // differs from units 4 and 10 only in a current slot that is not its own slot (270701.1
        // against 273703.2). Unit 15 differs from units 13 and 14 only in a future score of 260
        // instead of 60.
        assert (hkContainers1.size() == 2);
        assert (hkContainers2.size() == 2);
        assert (hkContainers1.get(0).equals(ufvs[4]));
        assert (hkContainers1.get(1).equals(ufvs[10]));
        assert (hkContainers2.get(0).equals(ufvs[13]));
        assert (hkContainers2.get(1).equals(ufvs[14]));

        endHibernate();
  }

  /**
   * Builds each ID as "TESTSTOW" plus the 1-based index padded to three digits, so entry 0 is
   * TESTSTOW001 and entry 15 is TESTSTOW016.
   */
  private void populateContainerIDs(String[] inCntrIDs) {
    String suffix = "TESTSTOW";
    for (int i = 1; i <= inCntrIDs.length; i++) {
      String numStr = Integer.toString(i);
      inCntrIDs[i - 1] = suffix + StringUtils.leftPad(numStr, 3, '0');
    }
  }

  /**
   * Only the first sixteen entries are set, hence the asserts on the count and the array length.
   * Entries 0 to 4 run from 273701.1 to 273701.5, entries 5 to 10 share 273902, entries 11 and 12
   * share 273703, and entries 13 to 15 are the .1 slots of 263701, 263702 and 263703.
   */
  private void populatePosSlots(int inNumCntrs, String[] inPosSlots) {
    assert (inNumCntrs >= 16);
    assert (inNumCntrs == inPosSlots.length);
    // Ideally this would be programatically generated, but for now crude...
    inPosSlots[0] = "273701.1";
    inPosSlots[1] = "273701.2";
    inPosSlots[2] = "273701.3";
    inPosSlots[3] = "273701.4";
    inPosSlots[4] = "273701.5";
    inPosSlots[5] = "273902.1";
    inPosSlots[6] = "273902.2";
    inPosSlots[7] = "273902.3";
    inPosSlots[8] = "273902.4";
    inPosSlots[9] = "273902.5";
    inPosSlots[10] = "273902.6";
    inPosSlots[11] = "273703.1";
    inPosSlots[12] = "273703.2";
    inPosSlots[13] = "263701.1";
    inPosSlots[14] = "263702.1";
    inPosSlots[15] = "263703.1";
  }

  /**
   * Entries 0 to 4 get _eqType4 and entries 5 to 15 get _eqType2, with the same asserts as
   * populatePosSlots.
   */
  private void populateEquipTypes(int inNumCntrs, String[] inEquipTypes) {
    assert (inNumCntrs >= 16);
    assert (inNumCntrs == inEquipTypes.length);
    // Again, ideally this would be programmatically generated, but for now crude...
    inEquipTypes[0] = _eqType4;
    inEquipTypes[1] = _eqType4;
    inEquipTypes[2] = _eqType4;
    inEquipTypes[3] = _eqType4;
    inEquipTypes[4] = _eqType4;
    inEquipTypes[5] = _eqType2;
    inEquipTypes[6] = _eqType2;
    inEquipTypes[7] = _eqType2;
    inEquipTypes[8] = _eqType2;
    inEquipTypes[9] = _eqType2;
    inEquipTypes[10] = _eqType2;
    inEquipTypes[11] = _eqType2;
    inEquipTypes[12] = _eqType2;
    inEquipTypes[13] = _eqType2;
    inEquipTypes[14] = _eqType2;
    inEquipTypes[15] = _eqType2;
  }

  /**
   * Unit i is built from entry i of each parallel array; a null from createContainerForTest stays
   * null in the result.
   */
  private UnitFacilityVisit[] createStowContainersForTest(int inNumCntrs, String[] inCntrIds, String[] inPosSlots, String[] inEquipTypes)
          {
    UnitFacilityVisit[] ufvs = new UnitFacilityVisit[inNumCntrs];
    for (int i = 0; i < inNumCntrs; i++) {
      ufvs[i] = createContainerForTest(inCntrIds[i], inPosSlots[i], inEquipTypes[i]);
    }
    return ufvs;
  }

  /**
   * Makes one unit in transit state S40_YARD at the given slot, using the thread complex's generic
   * truck and vessel visits. It then upgrades the unit's primary equipment to the given type with
   * the TESTING data source.
   */
  private UnitFacilityVisit createContainerForTest(String inCntrId, String inPosSlot, String inEquipType)
          {

    CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
    CarrierVisit vesselVisit = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
    try {
      UnitFacilityVisit aUfv = InventoryTestUtils.makeUfv(inCntrId, UfvTransitStateEnum.S40_YARD, truckVisit, vesselVisit, inPosSlot);
      assertNotNull(aUfv);
      aUfv.getUfvUnit().getPrimaryEq().upgradeEqType(inEquipType, DataSourceEnum.TESTING);
      return aUfv;
    } catch (BizViolation violation) {
      // creation failed, the caller gets null
    }
    return null;
  }

  /**
   * Sets current and future slot and score as strings. Units 4, 10 and 12 get future slot
   * 271701.1, and units 13 to 15 get 261701.1. Every current score is 300, and every future score
   * is 60 except unit 15's 260. These indices must stay in step with the asserts in
   * testHousekeepingInventory.
   */
  private void fabricateHousekeepingData(UnitFacilityVisit[] inUfvs) {
    inUfvs[4].setFieldValue(InventoryField.UFV_HOUSEKEEPING_CURRENT_SLOT, "273701.5");
    inUfvs[4].setFieldValue(InventoryField.UFV_HOUSEKEEPING_FUTURE_SLOT, "271701.1");
    inUfvs[4].setFieldValue(InventoryField.UFV_HOUSEKEEPING_CURRENT_SCORE, "300");
    inUfvs[4].setFieldValue(InventoryField.UFV_HOUSEKEEPING_FUTURE_SCORE, "60");

    inUfvs[10].setFieldValue(InventoryField.UFV_HOUSEKEEPING_CURRENT_SLOT, "273902.6");
    inUfvs[10].setFieldValue(InventoryField.UFV_HOUSEKEEPING_FUTURE_SLOT, "271701.1");
    inUfvs[10].setFieldValue(InventoryField.UFV_HOUSEKEEPING_CURRENT_SCORE, "300");
    inUfvs[10].setFieldValue(InventoryField.UFV_HOUSEKEEPING_FUTURE_SCORE, "60");

    inUfvs[12].setFieldValue(InventoryField.UFV_HOUSEKEEPING_CURRENT_SLOT, "270701.1");
    inUfvs[12].setFieldValue(InventoryField.UFV_HOUSEKEEPING_FUTURE_SLOT, "271701.1");
    inUfvs[12].setFieldValue(InventoryField.UFV_HOUSEKEEPING_CURRENT_SCORE, "300");
    inUfvs[12].setFieldValue(InventoryField.UFV_HOUSEKEEPING_FUTURE_SCORE, "60");

    inUfvs[13].setFieldValue(InventoryField.UFV_HOUSEKEEPING_CURRENT_SLOT, "263701.1");
    inUfvs[13].setFieldValue(InventoryField.UFV_HOUSEKEEPING_FUTURE_SLOT, "261701.1");
    inUfvs[13].setFieldValue(InventoryField.UFV_HOUSEKEEPING_CURRENT_SCORE, "300");
    inUfvs[13].setFieldValue(InventoryField.UFV_HOUSEKEEPING_FUTURE_SCORE, "60");


    inUfvs[14].setFieldValue(InventoryField.UFV_HOUSEKEEPING_CURRENT_SLOT, "263702.1");
    inUfvs[14].setFieldValue(InventoryField.UFV_HOUSEKEEPING_FUTURE_SLOT, "261701.1");
    inUfvs[14].setFieldValue(InventoryField.UFV_HOUSEKEEPING_CURRENT_SCORE, "300");
    inUfvs[14].setFieldValue(InventoryField.UFV_HOUSEKEEPING_FUTURE_SCORE, "60");

    inUfvs[15].setFieldValue(InventoryField.UFV_HOUSEKEEPING_CURRENT_SLOT, "263703.1");
    inUfvs[15].setFieldValue(InventoryField.UFV_HOUSEKEEPING_FUTURE_SLOT, "261701.1");
    inUfvs[15].setFieldValue(InventoryField.UFV_HOUSEKEEPING_CURRENT_SCORE, "300");
    inUfvs[15].setFieldValue(InventoryField.UFV_HOUSEKEEPING_FUTURE_SCORE, "260");

  }

  private final String _eqType4 = "4200";
  private final String _eqType2 = "2200";

  /**
   * Assigned in setUp and queried once per block by the test.
   */
  private IHousekeepingManager _housekeepingManager;
}
