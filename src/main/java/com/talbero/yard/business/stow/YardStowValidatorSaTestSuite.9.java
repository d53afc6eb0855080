package com.talbero.yard.business.stow;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.xps.model.StackStatus;
import com.talbero.argo.portal.context.ArgoUserContextProvider;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.yard.YardField;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.YardTestUtils;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.YardTestScope;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Yard stow validation test cases
 *
 */
public class YardStowValidatorSaTestSuite extends YardStowValidatorTestCase {
  /**
   * Verifies the YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT message key for a 20' reefer ( power required ) container.
   * Stack 240903 gets a 2-tier reefer stack status. Tiers 1 and 2 of that stack are expected to be accepted, while
   * tier 3 and the tiers of stack 241103 are expected to be reported as non-reefer slots.
   * Validation is executed for the unit facility visit with the CURRENT time frame.
   */
  public void testReeferStackStatus() {
    final String yardId = "STW45";
    final String reeferStack1 = "240903";
    final String ctrId = "KRKW9819264";
    final String eqType20 = "21R0";
    final String slot1 = "240101.1";

    YardTestScope yts = setupSimpleAscYardModel(yardId, new String[]{ctrId}, "24ASC", "48WS");

    ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
    UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());

    startHibernateWithUser(userContext);
    ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
    final Serializable ufvGkey1 = makeUfv(ctrId, eqType20, UfvTransitStateEnum.S40_YARD, slot1);
    endHibernate();

    startHibernateWithUser(userContext);
    UnitFacilityVisit ufvInYard20Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
    assertNotNull("Test data setup - Unit facility visit is not created", ufvInYard20Foot);
    ufvInYard20Foot.getUfvUnit().updateRequiresPower(true);

    StackStatus reeferStack1Status = YardTestUtils.findOrCreateStackStatus(getYardBinFromBinName(reeferStack1));
    reeferStack1Status.setStackstatusStatusChars("  2   ");
    endHibernate();

    //Start new transaction
    startHibernateWithUser(userContext);
    AbstractBin ybm = getYardModel(yts);
    AbstractBin stack1 = ybm.findDescendantBinFromInternalSlotString("240903", null);
    AbstractBin stack2 = ybm.findDescendantBinFromInternalSlotString("241103", null);

    final List<StowValidationRequest> requestList = new ArrayList<>();
    StowValidationRequest request1 = createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 1L);
    StowValidationRequest request2 = createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 2L);
    StowValidationRequest request3 = createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 3L);
    StowValidationRequest request4 = createAndAddReqToFacts(requestList, stack2.getPrimaryKey(), 1L);
    StowValidationRequest request5 = createAndAddReqToFacts(requestList, stack2.getPrimaryKey(), 2L);

    ufvInYard20Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
    YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
    _yardStowValidator.validateStowPositions(ufvInYard20Foot, requestList, TimeFrame.CURRENT);

    assertTrue("System does NOT allow to place a 20' reefer container in a reefer slot", request1.isPositionSuitable());
    assertTrue("System does NOT allow to place a 20' reefer container in a reefer slot", !hasMessage(request2.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));
    assertTrue("System allows to place a 20' reefer container in a non-reefer slot", hasMessage(request3.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));
    assertTrue("System allows to place a 20' reefer container in a non-reefer slot", hasMessage(request4.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));
    assertTrue("System allows to place a 20' reefer container in a non-reefer slot", hasMessage(request5.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));

    endHibernate();
  }

  /**
   * Verifies the YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT message key for two 40' reefer ( power required ) containers,
   * one with an aft and one with a forward door direction. Stack 241103 gets a 2-tier reefer stack status, and the
   * 40' positions are requested at stacks 241003 and 241203.
   * Validation is executed with the CURRENT time frame.
   */
  public void testFortyRfrCtrWithRfrStackStatus() {
    final String yardId = "STW46";
    final String reeferStack = "241103";
    final String ctrId = "KRKW9819264";
    final String ctrId2 = "KRKW9819274";
    final String eqType40 = "40R0";
    final String slot1 = "240101.1";

    YardTestScope yts = setupSimpleAscYardModel(yardId, new String[]{ctrId, ctrId2}, "24ASC", "48WS");

    ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
    UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());

    startHibernateWithUser(userContext);
    ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
    final Serializable ufvGkey1 = makeUfv(ctrId, eqType40, UfvTransitStateEnum.S40_YARD, slot1, DoorDirectionEnum.AFT, true);
    final Serializable ufvGkey2 = makeUfv(ctrId2, eqType40, UfvTransitStateEnum.S40_YARD, slot1, DoorDirectionEnum.FWD, true);

    StackStatus reeferStack2Status = YardTestUtils.findOrCreateStackStatus(getYardBinFromBinName(reeferStack));
    reeferStack2Status.setStackstatusStatusChars("  2   ");
    endHibernate();

    //Start new transaction
    startHibernateWithUser(userContext);
    AbstractBin ybm = getYardModel(yts);
    AbstractBin stack1 = ybm.findDescendantBinFromInternalSlotString("241003", null);
    AbstractBin stack2 = ybm.findDescendantBinFromInternalSlotString("241203", null);

    final List<StowValidationRequest> requestList = new ArrayList<>();
    StowValidationRequest request1 = createAndAddReqToFacts(requestList, ufvGkey1, stack1.getPrimaryKey(), 1L);
    StowValidationRequest request2 = createAndAddReqToFacts(requestList, ufvGkey1, stack1.getPrimaryKey(), 2L);
    StowValidationRequest request3 = createAndAddReqToFacts(requestList, ufvGkey1, stack1.getPrimaryKey(), 3L);
    StowValidationRequest request4 = createAndAddReqToFacts(requestList, ufvGkey1, stack2.getPrimaryKey(), 1L);
    StowValidationRequest request5 = createAndAddReqToFacts(requestList, ufvGkey2, stack1.getPrimaryKey(), 1L);
    StowValidationRequest request6 = createAndAddReqToFacts(requestList, ufvGkey2, stack1.getPrimaryKey(), 2L);
    StowValidationRequest request7 = createAndAddReqToFacts(requestList, ufvGkey2, stack1.getPrimaryKey(), 3L);
    StowValidationRequest request8 = createAndAddReqToFacts(requestList, ufvGkey2, stack2.getPrimaryKey(), 1L);

    YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
    _yardStowValidator.validateContainerAndPositionSuitability(requestList, TimeFrame.CURRENT);

    assertTrue("System does NOT allow to place a 40' reefer container in a reefer slot", request1.isPositionSuitable());
    assertTrue("System does NOT allow to place a 40' reefer container in a reefer slot", !hasMessage(request2.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));
    assertTrue("System allows to place 40' reefer container in 3rd tier which is only 2-tier high reefer.", hasMessage(request3.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));
    assertTrue("System allows to place 40' reefer container in a non-reefer slot", hasMessage(request4.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));
    assertTrue("System allows to place 40' reefer container in a non-reefer slot", hasMessage(request5.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));
    assertTrue("System allows to place 40' reefer container in a non-reefer slot", hasMessage(request6.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));
    assertTrue("System allows to place 40' reefer container in a non-reefer slot", hasMessage(request7.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));
    assertTrue("System does NOT allow to place a 40' reefer container in a reefer slot", request8.isPositionSuitable());
    endHibernate();
  }

  /**
   * Verifies the YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT message key for two 40' reefer ( power required ) containers,
   * one with an aft and one with a forward door direction, when 40' positions of block 24ASC do not extend ascending.
   * Stack 241103 gets a 2-tier reefer stack status, and the 40' positions are requested at stacks 241003, 241203
   * and 241403.
   * Validation is executed with the CURRENT time frame.
   */
  public void test40RfrWithRfrStatus40ExtendsDesc() {
    final String yardId = "STW55";
    final String reeferStack = "241103";
    final String ctrId = "KRKW9819264";
    final String ctrId2 = "KRKW9819274";
    final String eqType40 = "40R0";
    final String slot1 = "240101.1";

    YardTestScope yts = setupSimpleAscYardModel(yardId, new String[]{ctrId, ctrId2}, "24ASC", "48WS");

    ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
    UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());

    startHibernateWithUser(userContext);
    StackBlock stowBlock = StackBlock.findStackBlock("24ASC");
    stowBlock.setFieldValue(YardField.STKBLK40S_EXTEND_ASCENDING, false);
    ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
    final Serializable ufvGkey1 = makeUfv(ctrId, eqType40, UfvTransitStateEnum.S40_YARD, slot1, DoorDirectionEnum.AFT, true);
    final Serializable ufvGkey2 = makeUfv(ctrId2, eqType40, UfvTransitStateEnum.S40_YARD, slot1, DoorDirectionEnum.FWD, true);

    StackStatus reeferStack2Status = YardTestUtils.findOrCreateStackStatus(getYardBinFromBinName(reeferStack));
    reeferStack2Status.setStackstatusStatusChars("  2   ");
    endHibernate();

    //Start new transaction
    startHibernateWithUser(userContext);
    AbstractBin ybm = getYardModel(yts);
    AbstractBin stack1 = ybm.findDescendantBinFromInternalSlotString("241003", null);
    AbstractBin stack2 = ybm.findDescendantBinFromInternalSlotString("241203", null);
    AbstractBin stack3 = ybm.findDescendantBinFromInternalSlotString("241403", null);

    final List<StowValidationRequest> requestList = new ArrayList<>();
    StowValidationRequest request1 = createAndAddReqToFacts(requestList, ufvGkey1, stack1.getPrimaryKey(), 1L);

    //Tiers 1 to 3 of stack2 for the aft door container.
    StowValidationRequest request2 = createAndAddReqToFacts(requestList, ufvGkey1, stack2.getPrimaryKey(), 1L);
    StowValidationRequest request3 = createAndAddReqToFacts(requestList, ufvGkey1, stack2.getPrimaryKey(), 2L);
    StowValidationRequest request4 = createAndAddReqToFacts(requestList, ufvGkey1, stack2.getPrimaryKey(), 3L);

    StowValidationRequest request5 = createAndAddReqToFacts(requestList, ufvGkey2, stack1.getPrimaryKey(), 1L);

    //Tiers 1 to 3 of stack2 for the forward door container.
    StowValidationRequest request6 = createAndAddReqToFacts(requestList, ufvGkey2, stack2.getPrimaryKey(), 1L);
    StowValidationRequest request7 = createAndAddReqToFacts(requestList, ufvGkey2, stack2.getPrimaryKey(), 2L);
    StowValidationRequest request8 = createAndAddReqToFacts(requestList, ufvGkey2, stack2.getPrimaryKey(), 3L);

    //Tiers 1 to 3 of stack3 for the forward door container.
    StowValidationRequest request9 = createAndAddReqToFacts(requestList, ufvGkey2, stack3.getPrimaryKey(), 1L);
    StowValidationRequest request10 = createAndAddReqToFacts(requestList, ufvGkey2, stack3.getPrimaryKey(), 2L);
    StowValidationRequest request11 = createAndAddReqToFacts(requestList, ufvGkey2, stack3.getPrimaryKey(), 3L);

    YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
    _yardStowValidator.validateContainerAndPositionSuitability(requestList, TimeFrame.CURRENT);

    assertTrue("System allows to place 40' reefer container in a non-reefer slot", hasMessage(request1.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));

    assertTrue("System does NOT allow to place a 40' reefer container in a reefer slot", request2.isPositionSuitable());
    assertTrue("System does NOT allow to place a 40' reefer container in a reefer slot", !hasMessage(request3.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));
    assertTrue("System allows to place 40' reefer container in 3rd tier which is only 2-tier high reefer.", hasMessage(request4.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));

    assertTrue("System allows to place 40' reefer container in a non-reefer slot", hasMessage(request5.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));

    assertTrue("System allows to place 40' reefer container in a non-reefer slot", hasMessage(request6.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));
    assertTrue("System allows to place 40' reefer container in a non-reefer slot", hasMessage(request7.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));
    assertTrue("System allows to place 40' reefer container in a non-reefer slot", hasMessage(request8.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));

    assertTrue("System does NOT allow to place a 40' reefer container in a reefer slot", request9.isPositionSuitable());
    assertTrue("System does NOT allow to place a 40' reefer container in a reefer slot", !hasMessage(request10.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));
    assertTrue("System allows to place 40' reefer container in 3rd tier which is only 2-tier high reefer.", hasMessage(request11.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));
    endHibernate();
  }
}
