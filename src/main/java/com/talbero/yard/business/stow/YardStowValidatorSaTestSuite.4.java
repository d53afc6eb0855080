package com.talbero.yard.business.stow;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.xps.model.StackStatus;
import com.talbero.argo.portal.context.ArgoUserContextProvider;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.yard.YardConfig;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.YardTestUtils;
import com.talbero.yard.business.model.YardTestScope;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class YardStowValidatorSaTestSuite extends YardStowValidatorTestCase {

  /**
   * Scenario: a 45' container may be stowed on top of another 45' container in the same stack,
   * but not in the adjacent position where its second half would float in the hanger stack.
   */
  public void test45CtrFloatingInHangerStack() {
    String yardId = "STW30";
    String positionSlotTier1 = "241003.1";
    String positionSlotTier2 = "241003.2";
    String positionSlotTier3 = "241003.3";
    String adjPositionSlotTier2 = "241203.2";
    String slot1 = "240101.1";
    String ctrId = "KRKW3820004";
    String ctrId2 = "KRKW3820014";
    String eqType45 = "L000";

    YardTestScope yts = setupSimpleAscYardModel(yardId, new String[]{ctrId, ctrId2}, "24ASC", "48WS");
    ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
    UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());

    startHibernateWithUser(userContext);

    ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
    makeUfv(ctrId, eqType45, UfvTransitStateEnum.S40_YARD, positionSlotTier1);
    Serializable ufvGkey = makeUfv(ctrId2, eqType45, UfvTransitStateEnum.S40_YARD, slot1);
    endHibernate();

    YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());

    startHibernateWithUser(userContext);

    UnitFacilityVisit ufv45 = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey);
    BizViolation violation = _yardStowValidator.validateYardStow(ufv45, positionSlotTier2, TimeFrame.CURRENT);
    assertNull("System does NOT allow to stow a 45' container in 2nd tier above another 45' " +
            "container in a stack", violation);

    violation = _yardStowValidator.validateYardStow(ufv45, adjPositionSlotTier2, TimeFrame.CURRENT);
    assertTrue("System allows to stow a 45' container in 2nd tier above another 45' " +
            "container and 2nd half of the container floats in hanger stack", hasMessage(violation, YardPropertyKeys.YARD_STOW_CTR_FLOATS_IN_HANGER_STACK));

    endHibernate();
  }


  /**
   * Scenario: stacks are marked as maintenance in progress; the validator must reject positions
   * next to them and accept positions far enough away.
   */
  public void testValidateMultiplePositions() {
    String yardId = "STW31";
    String positionSlot = "240903.1";
    String positionSlot2 = "240703.1";

    String stackBinName = "240903";
    String stackBinNameAlt = "241003";
    String ctrId = "KRKW4077004";
    String ctrId2 = "KRKW4077014";
    String eqType20 = "2100";
    String eqType40 = "4000";
    String slot1 = "240101.1";
    Serializable yardStackGkey = null;
    Serializable yardModelGKey = null;

    YardTestScope yts = setupSimpleAscYardModel(yardId, new String[]{ctrId, ctrId2}, "24ASC", "48WS");
    ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
    UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());

    startHibernateWithUser(userContext);

    ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
    Serializable ufvGkey1 = makeUfv(ctrId, eqType20, UfvTransitStateEnum.S40_YARD, slot1);
    Serializable ufvGkey2 = makeUfv(ctrId2, eqType40, UfvTransitStateEnum.S40_YARD, slot1);
    endHibernate();

    startHibernateWithUser(userContext);
    UnitFacilityVisit ufvInYard20Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
    assertNotNull("Test data setup - Unit facility visit is not created", ufvInYard20Foot);

    Yard yard = (Yard) _hibernateApi.load(Yard.class, yts.getYrdGkey());
    yardModelGKey = yard.getYrdBinModel().getPrimaryKey();
    com.talbero.argo.business.xps.model.StackStatus stackBinNameStatus = YardTestUtils.findOrCreateStackStatus(getYardBinFromBinName(stackBinName));
    stackBinNameStatus.setStackstatusStatusChars("   M  "); //Set Maintenance in Progress for the Stack.
    com.talbero.argo.business.xps.model.StackStatus stackBinNameAltStatus = YardTestUtils.findOrCreateStackStatus(getYardBinFromBinName(stackBinNameAlt));
    stackBinNameAltStatus.setStackstatusStatusChars("   M  ");//Set Maintenance in Progress for the Stack.
    endHibernate();

    YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());

    startHibernateWithUser(userContext);
    ufvInYard20Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
    AbstractBin ybm = (AbstractBin) _hibernateApi.load(AbstractBin.class, yardModelGKey);

    AbstractBin stack1 = ybm.findDescendantBinFromInternalSlotString("240903", null);
    AbstractBin stack2 = ybm.findDescendantBinFromInternalSlotString("240703", null);

    StowValidationRequest request1 = new StowValidationRequest(stack1.getPrimaryKey(), 1L);
    StowValidationRequest request2 = new StowValidationRequest(stack1.getPrimaryKey(), 2L);
    StowValidationRequest request3 = new StowValidationRequest(stack2.getPrimaryKey(), 1L);
    List<StowValidationRequest> requestList = new ArrayList<>();
    requestList.add(request1);
    requestList.add(request2);
    requestList.add(request3);

    List<StowValidationRequest> resultList = _yardStowValidator.findSuitableStowPositions(ufvInYard20Foot, requestList, TimeFrame.CURRENT);
    assertTrue("System does NOT allow to stow a container in a stack adjacent to an area " +
            "where men are working.", resultList.size() == 1);

    UnitFacilityVisit ufvInYard40Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey2);
    stack1 = ybm.findDescendantBinFromInternalSlotString("241003", null);
    stack2 = ybm.findDescendantBinFromInternalSlotString("240803", null);

    request1 = new StowValidationRequest(stack1.getPrimaryKey(), 1L);
    request2 = new StowValidationRequest(stack1.getPrimaryKey(), 2L);
    request3 = new StowValidationRequest(stack2.getPrimaryKey(), 1L);
    requestList = new ArrayList<>();
    requestList.add(request1);
    requestList.add(request2);
    requestList.add(request3);

    resultList = _yardStowValidator.findSuitableStowPositions(ufvInYard40Foot, requestList, TimeFrame.CURRENT);
    assertTrue("System allows to stow a 40' container in a stack, it extends to the adjacent " +
            "stack where men are working.", resultList.isEmpty());

    AbstractBin stack3 = ybm.findDescendantBinFromInternalSlotString("240603", null);
    StowValidationRequest request4 = new StowValidationRequest(stack3.getPrimaryKey(), 1L);
    requestList.add(request4);
    resultList = _yardStowValidator.findSuitableStowPositions(ufvInYard40Foot, requestList, TimeFrame.CURRENT);
    assertTrue("System does NOT allow to stow a 40' container in a stack 2 rows behind a " +
            "stack where men are working.", resultList.size() == 1);
    endHibernate();
  }


  /**
   * Scenario: a 20' container may be stowed next to or on top of other 20' containers, but not
   * mixed in the same stack with a 40' container.
   */
  public void testTwentyMixWithForty() {
    String yardId = "STW32";// 20' Mixed/No Mixed With 40'
    String positionSlot = "240903.1";
    String positionSlot2 = "243003.2";
    String ctrId = "KRKW3819404";
    String ctrId2 = "KRKW3819414";
    String ctrId3 = "KRKW3819424";
    String eqType20 = "2100";
    String eqType40 = "4000";
    String tzSlot1 = "240101.1";

    YardTestScope yts = setupSimpleAscYardModel(yardId, new String[]{ctrId, ctrId2, ctrId3}, "24ASC", "48WS");
    ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
    UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());

    startHibernateWithUser(userContext);

    ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
    Serializable ufvGkey1 = makeUfv(ctrId, eqType20, UfvTransitStateEnum.S40_YARD, tzSlot1);
    makeUfv(ctrId2, eqType20, UfvTransitStateEnum.S40_YARD, positionSlot);
    makeUfv(ctrId3, eqType40, UfvTransitStateEnum.S40_YARD, positionSlot2);
    endHibernate();

    startHibernateWithUser(userContext);

    AbstractBin ybm = getYardModel(yts);
    AbstractBin stack1 = ybm.findDescendantBinFromInternalSlotString("240903", null);
    AbstractBin stack2 = ybm.findDescendantBinFromInternalSlotString("240703", null);
    AbstractBin stack3 = ybm.findDescendantBinFromInternalSlotString("242903", null);
    AbstractBin stack4 = ybm.findDescendantBinFromInternalSlotString("243103", null);
    AbstractBin stack5 = ybm.findDescendantBinFromInternalSlotString("243303", null);

    List<StowValidationRequest> requestList = new ArrayList<>();

    StowValidationRequest request1 = createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 1L);
    StowValidationRequest request2 = createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 2L);
    StowValidationRequest request3 = createAndAddReqToFacts(requestList, stack2.getPrimaryKey(), 1L);
    StowValidationRequest request4 = createAndAddReqToFacts(requestList, stack3.getPrimaryKey(), 1L);
    StowValidationRequest request5 = createAndAddReqToFacts(requestList, stack3.getPrimaryKey(), 2L);
    StowValidationRequest request6 = createAndAddReqToFacts(requestList, stack3.getPrimaryKey(), 3L);
    StowValidationRequest request7 = createAndAddReqToFacts(requestList, stack4.getPrimaryKey(), 1L);
    StowValidationRequest request8 = createAndAddReqToFacts(requestList, stack4.getPrimaryKey(), 2L);
    StowValidationRequest request9 = createAndAddReqToFacts(requestList, stack4.getPrimaryKey(), 3L);
    StowValidationRequest request10 = createAndAddReqToFacts(requestList, stack5.getPrimaryKey(), 1L);

    YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
    startHibernateWithUser(userContext);

    UnitFacilityVisit ufvInYard20Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
    _yardStowValidator.validateStowPositions(ufvInYard20Foot, requestList, TimeFrame.CURRENT);

    assertTrue("System allows to place a container in an already occupied slot.", hasMessage(request1.getViolationsChain(), YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED));
    assertTrue("System does NOT allow to stow a 20' container on top of another 20' container.", request2.isPositionSuitable());
    assertTrue("System does NOT allow to stow a 20' container next to a another 20' container", request3.isPositionSuitable());
    assertTrue("System allows to stow 20' container below a 40' container", hasMessage(request4.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));
    assertTrue("System allows to place a 20' container in a slot which is already occupied by a 40' container",
        hasMessage(request5.getViolationsChain(), YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED));
    assertTrue("System allows to stow 20' container on top of a 40' container", hasMessage(request6.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));
    assertTrue("System allows to stow 20' container below a 40' container", hasMessage(request7.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));
    assertTrue("System allows to place a container in an already occupied slot.", hasMessage(request8.getViolationsChain(), YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED));
    assertTrue("System allows to stow 20' container on top of a 40' container", hasMessage(request9.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));
    assertTrue("System does NOT allows to stow a 20' container next to a 40' container.", request10.isPositionSuitable());
    endHibernate();

  }

  /**
   * Scenario: a 20' container may be stowed next to or on top of other 20' containers, but not
   * mixed in the same stacks with a 45' container that overhangs partially.
   */
  public void testTwentyMixWithFortyFive() {
    String yardId = "STW33";// 20' Mixed/No Mixed With 45'
    String positionSlot = "240903.1";
    String positionSlot2 = "243003.2";
    String ctrId = "KRKW3819404";
    String ctrId2 = "KRKW3819414";
    String ctrId3 = "KRKW3819424";
    String eqType20 = "2100";
    String eqType45 = "L000";
    String tzSlot1 = "240101.1";

    YardTestScope yts = setupSimpleAscYardModel(yardId, new String[]{ctrId, ctrId2, ctrId3}, "24ASC", "48WS");
    ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
    UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());
    // The below called is persisting the Config Setting permanently(Need to set back to null after the test execution)
    // Disabling the setting Designate preferred standout slots for 45' container
    persistConfigSetting(YardConfig.DESIGNATE_PREFERRED_SLOTS_45, false);
    // Enabling the setting Allow Partial Overhang = Yes
    persistConfigSetting(YardConfig.ALLOW_PARTIAL_OVERHANG_45, true);
    startHibernateWithUser(userContext);

    ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);

    Serializable ufvGkey1 = makeUfv(ctrId, eqType20, UfvTransitStateEnum.S40_YARD, tzSlot1);
    makeUfv(ctrId2, eqType20, UfvTransitStateEnum.S40_YARD, positionSlot);
    makeUfv(ctrId3, eqType45, UfvTransitStateEnum.S40_YARD, positionSlot2);
    endHibernate();

    startHibernateWithUser(userContext);

    UnitFacilityVisit ufvInYard20Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
    assertNotNull("Test data setup - Unit facility visit is not created", ufvInYard20Foot);
    endHibernate();

    startHibernateWithUser(userContext);
    AbstractBin ybm = getYardModel(yts);

    AbstractBin stack1 = ybm.findDescendantBinFromInternalSlotString("240903", null);
    AbstractBin stack2 = ybm.findDescendantBinFromInternalSlotString("240703", null);
    AbstractBin stack3 = ybm.findDescendantBinFromInternalSlotString("242903", null);
    AbstractBin stack4 = ybm.findDescendantBinFromInternalSlotString("243103", null);
    AbstractBin stack5 = ybm.findDescendantBinFromInternalSlotString("243303", null);
    AbstractBin stack6 = ybm.findDescendantBinFromInternalSlotString("243503", null);

    List<StowValidationRequest> requestList = new ArrayList<>();
    StowValidationRequest request1 = createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 1L);
    StowValidationRequest request2 = createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 2L);
    StowValidationRequest request3 = createAndAddReqToFacts(requestList, stack2.getPrimaryKey(), 1L);
    StowValidationRequest request4 = createAndAddReqToFacts(requestList, stack3.getPrimaryKey(), 1L);
    StowValidationRequest request5 = createAndAddReqToFacts(requestList, stack3.getPrimaryKey(), 2L);
    StowValidationRequest request6 = createAndAddReqToFacts(requestList, stack3.getPrimaryKey(), 3L);
    StowValidationRequest request7 = createAndAddReqToFacts(requestList, stack4.getPrimaryKey(), 1L);
    StowValidationRequest request8 = createAndAddReqToFacts(requestList, stack4.getPrimaryKey(), 2L);
    StowValidationRequest request9 = createAndAddReqToFacts(requestList, stack4.getPrimaryKey(), 3L);
    StowValidationRequest request10 = createAndAddReqToFacts(requestList, stack5.getPrimaryKey(), 1L);
    StowValidationRequest request11 = createAndAddReqToFacts(requestList, stack5.getPrimaryKey(), 2L);
    StowValidationRequest request12 = createAndAddReqToFacts(requestList, stack5.getPrimaryKey(), 3L);
    StowValidationRequest request13 = createAndAddReqToFacts(requestList, stack6.getPrimaryKey(), 1L);
    startHibernateWithUser(userContext);
    ufvInYard20Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
    YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
    // 20' position stow validation.
    _yardStowValidator.validateStowPositions(ufvInYard20Foot, requestList, TimeFrame.CURRENT);
    assertTrue("System allows to place a container in an already occupied slot.", hasMessage(request1.getViolationsChain(), YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED));
    assertTrue("System does NOT allow to stow a 20' container on top of another 20' container", request2.isPositionSuitable());
    assertTrue("System does NOT allow to stow a 20' container next to a another 20' container", request3.isPositionSuitable());
    assertTrue("System allows to stow 20' container below a 45' container", hasMessage(request4.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));
    assertTrue("System allows to place a container in an already occupied slot.", hasMessage(request5.getViolationsChain(), YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED));
    assertTrue("System allows to stow 20' container on top of a 45' container", hasMessage(request6.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));
    assertTrue("System allows to stow 20' container below a 45' container", hasMessage(request7.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));
    assertTrue("System allows to place a container in an already occupied slot.", hasMessage(request8.getViolationsChain(), YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED));
    assertTrue("System allows to stow 20' container on top of a 45' container", hasMessage(request9.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));
    assertTrue("System allows to stow 20' container below a 45' container", hasMessage(request10.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));
    assertTrue("System allows to place a container in an already occupied slot.", hasMessage(request11.getViolationsChain(), YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED));
    assertTrue("System allows to stow 20' container on top of a 45' container", hasMessage(request12.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));
    assertTrue("System does NOT allow to stow a 20' container next to a another 45' container", request13.isPositionSuitable());
    endHibernate();
    persistConfigSetting(YardConfig.DESIGNATE_PREFERRED_SLOTS_45, null);
    persistConfigSetting(YardConfig.ALLOW_PARTIAL_OVERHANG_45, null);
  }

}
