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
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.YardTestUtils;
import com.talbero.yard.business.model.YardTestScope;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class YardStowValidatorSaTestSuite extends YardStowValidatorTestCase {
  protected static final Logger LOGGER = Logger.getLogger(YardStowValidatorSaTestSuite.class);

  public void testStowOnOpenTopCtr() throws BizViolation {
    String yardId = "STW48-2";
    String positionSlot = "240903.1";
    String positionSlot2 = "243003.1";
    String ctrId = "KRKW3819404";
    String ctrId2 = "KRKW3819414";
    String ctrId3 = "KRKW3819424";
    String ctrId4 = "KRKW3819434";
    String eqType20OpenTop = "21U0";
    String eqType40OpenTop = "40U0";
    String eqType20 = "2100";
    String eqType40 = "4000";
    String tzSlot1 = "240101.1"; //position of TZ 1


    YardTestScope yts = setupSimpleAscYardModel(yardId, new String[]{ctrId, ctrId2, ctrId3, ctrId4}, "24ASC", "48WS");
    ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
    UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD,
            yts.getYrdGkey(), Roastery.getBeanFactory());
    startHibernateWithUser(userContext);
    ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
    Serializable ufvGkey1 = makeUfv(ctrId, eqType20OpenTop, UfvTransitStateEnum.S40_YARD, positionSlot);
    Serializable ufvGkey2 = makeUfv(ctrId2, eqType40OpenTop, UfvTransitStateEnum.S40_YARD, positionSlot2);

    Serializable ufvGkey3 = makeUfv(ctrId3, eqType20, UfvTransitStateEnum.S40_YARD, tzSlot1);
    Serializable ufvGkey4 = makeUfv(ctrId4, eqType40, UfvTransitStateEnum.S40_YARD, tzSlot1);
    endHibernate();
    // code to reset the live positionable cache. //

    YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
    LOGGER.debug("Printing positionables in cacche : begin ");
    YardTestUtils.logPositionablesForCache((Long) yts.getYrdGkey());
    LOGGER.debug("Printing positionables in cacche : end ");

    startHibernateWithUser(userContext);
    ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
    AbstractBin ybm = getYardModel(yts);

    AbstractBin stack1 = ybm.findDescendantBinFromInternalSlotString("240903", null);
    AbstractBin stack2 = ybm.findDescendantBinFromInternalSlotString("243003", null);
    AbstractBin stack3 = ybm.findDescendantBinFromInternalSlotString("243203", null);

    List<StowValidationRequest> requestList = new ArrayList<StowValidationRequest>();
    StowValidationRequest request1 = createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 2L);
    StowValidationRequest request2 = createAndAddReqToFacts(requestList, stack2.getPrimaryKey(), 2L);
    StowValidationRequest request3 = createAndAddReqToFacts(requestList, stack3.getPrimaryKey(), 2L);

    UnitFacilityVisit ufv20Foot1 = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
    Unit ufvUnit1 = ufv20Foot1.getUfvUnit();
    ufvUnit1.updateOog(1L, 1L, 1L, 1L, 1L);
    UnitFacilityVisit ufv20Foot2 = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey2);
    Unit ufvUnit2 = ufv20Foot2.getUfvUnit();
    ufvUnit2.updateOog(1L, 1L, 1L, 1L, 1L);
    endHibernate();

    YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
    LOGGER.debug("Printing positionables in cacche : begin ");
    YardTestUtils.logPositionablesForCache((Long) yts.getYrdGkey());
    LOGGER.debug("Printing positionables in cacche : end ");
    startHibernateWithUser(userContext);

    UnitFacilityVisit ufv20Foot4 = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey3);
    _yardStowValidator.validateStowPositions(ufv20Foot4, requestList, TimeFrame.CURRENT);

    assertTrue("System allows to stow a 20' container on a 20' open-top container.",
            hasMessage(request1.getViolationsChain(), YardPropertyKeys.YARD_STOW_ON_OPEN_TOP_CTR));
    assertTrue("System allows to stow a 20' container on a 40' open-top container.",
            hasMessage(request2.getViolationsChain(), YardPropertyKeys.YARD_STOW_ON_OPEN_TOP_CTR));
    assertTrue("System allows to stow a 20' container on a 40' open-top container.",
            hasMessage(request3.getViolationsChain(), YardPropertyKeys.YARD_STOW_ON_OPEN_TOP_CTR));
    requestList = new ArrayList<StowValidationRequest>();
    request1 = createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 2L);
    request2 = createAndAddReqToFacts(requestList, stack2.getPrimaryKey(), 2L);
    request3 = createAndAddReqToFacts(requestList, stack3.getPrimaryKey(), 2L);
    UnitFacilityVisit ufv40Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey4);
    _yardStowValidator.validateStowPositions(ufv40Foot, requestList, TimeFrame.CURRENT);
    assertTrue("System allows to stow a 40' container on a 20' open-top container.",
            hasMessage(request1.getViolationsChain(), YardPropertyKeys.YARD_STOW_ON_OPEN_TOP_CTR));
    assertTrue("System allows to stow a 40' container on a 40' open-top container.",
            hasMessage(request2.getViolationsChain(), YardPropertyKeys.YARD_STOW_ON_OPEN_TOP_CTR));
    assertTrue("System allows to stow a 40' container on a 40' open-top container.",
            hasMessage(request3.getViolationsChain(), YardPropertyKeys.YARD_STOW_ON_OPEN_TOP_CTR));
    endHibernate();
  }

  public void testFailOnFirstError() {
    String yardId = "STW49";
    String positionSlot = "240903.1";
    String stackBinName = "240903";
    String ctrId = "KRKW4077004";
    String eqType20 = "2100";
    String slot1 = "240101.1"; //position of TZ 1

    Serializable yardStackGkey = null;
    Serializable yardModelGKey = null;


    YardTestScope yts = setupSimpleAscYardModel(yardId, new String[]{ctrId}, "24ASC", "48WS");
    ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
    UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD,
            yts.getYrdGkey(), Roastery.getBeanFactory());

    startHibernateWithUser(userContext);
    ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
    Serializable ufvGkey1 = makeUfv(ctrId, eqType20, UfvTransitStateEnum.S40_YARD, slot1);
    endHibernate();

    startHibernateWithUser(userContext);
    UnitFacilityVisit ufvInYard20Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
    assertNotNull("Test data setup - Unit facility visit is not created", ufvInYard20Foot);

    Yard yard = (Yard) _hibernateApi.load(Yard.class, yts.getYrdGkey());
    yardModelGKey = yard.getYrdBinModel().getPrimaryKey();

    StackStatus stackStatus = YardTestUtils.findOrCreateStackStatus(getYardBinFromBinName(stackBinName));
    stackStatus.setStackstatusStatusChars("R1 M  ");

    endHibernate();

    startHibernateWithUser(userContext);
    ufvInYard20Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
    AbstractBin ybm = (AbstractBin) _hibernateApi.load(AbstractBin.class, yardModelGKey);
    AbstractBin stack1 = ybm.findDescendantBinFromInternalSlotString(stackBinName, null);

    //1. test on a block with many stack status blockage, exit on first error is not set.
    StowValidationRequest request = new StowValidationRequest(stack1.getPrimaryKey(), 2L);
    List<StowValidationRequest> requestList = new ArrayList<StowValidationRequest>();
    requestList.add(request);
    //make sure cache exists
    YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
    _yardStowValidator.validateStowPositions(ufvInYard20Foot, requestList, TimeFrame.CURRENT);
    assertNotNull("Stow a container in a stack which has many stack status blockages, but system reports ONLY ONE violation.",
            request.getViolationsChain().getNextViolation());

    //2. test on a block with many stack status blockage, exit on first error is set.
    request = new StowValidationRequest(stack1.getPrimaryKey(), 2L);
    request.setSvrFailOnFirstError(true);
    requestList = new ArrayList<StowValidationRequest>();
    requestList.add(request);
    _yardStowValidator.validateStowPositions(ufvInYard20Foot, requestList, TimeFrame.CURRENT);
    assertNull("System reports many placement error though the flag is set to exit on first error itself.",
               request.getViolationsChain().getNextViolation());
    endHibernate();
  }

    public void testMultipleContainerAndPositions() throws BizViolation {
    String yardId = "STW50";
    String positionSlot = "240903.1";
    String positionSlot2 = "243003.1";
    String ctrId = "KRKW3819404";
    String ctrId2 = "KRKW3819414";
    String ctrId3 = "KRKW3819424";
    String ctrId4 = "KRKW3819434";
    String eqType20OpenTop = "21U0";
    String eqType40OpenTop = "40U0";
    String eqType20 = "2100";
    String eqType40 = "4000";
    String tzSlot1 = "240101.1"; //position of TZ 1
    String tzSlot2 = "240103.1";

   YardTestScope yts = setupSimpleAscYardModel(yardId, new String[]{ctrId,ctrId2,ctrId3,ctrId4}, "24ASC", "48WS");
    ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
    UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD,
            yts.getYrdGkey(), Roastery.getBeanFactory());
    startHibernateWithUser(userContext);
    ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
    Serializable ufvGkey1 = makeUfv(ctrId, eqType20OpenTop, UfvTransitStateEnum.S40_YARD, positionSlot);
    Serializable ufvGkey2 = makeUfv(ctrId2, eqType40OpenTop, UfvTransitStateEnum.S40_YARD, positionSlot2);
    Serializable ufvGkey3 = makeUfv(ctrId3, eqType20, UfvTransitStateEnum.S40_YARD, tzSlot1);
    Serializable ufvGkey4 = makeUfv(ctrId4, eqType40, UfvTransitStateEnum.S40_YARD, tzSlot2);
    endHibernate();
    startHibernateWithUser(userContext);
    ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);

    UnitFacilityVisit ufv20Foot1 = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
    Unit ufvUnit1 = ufv20Foot1.getUfvUnit();
    ufvUnit1.updateOog(1L, 1L, 1L, 1L, 1L);
    UnitFacilityVisit ufv20Foot2 = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey2);
    Unit ufvUnit2 = ufv20Foot2.getUfvUnit();
    ufvUnit2.updateOog(1L, 1L, 1L, 1L, 1L);
    endHibernate();

    startHibernateWithUser(userContext);
    AbstractBin ybm = getYardModel(yts);
    AbstractBin stack1 = ybm.findDescendantBinFromInternalSlotString("240903", null);
    AbstractBin stack2 = ybm.findDescendantBinFromInternalSlotString("243003", null);
    AbstractBin stack3 = ybm.findDescendantBinFromInternalSlotString("240101", null);
    AbstractBin stack4 = ybm.findDescendantBinFromInternalSlotString("240103", null);
    List<StowValidationRequest> requestList = new ArrayList<StowValidationRequest>();
    StowValidationRequest request1 = createAndAddReqToFacts(requestList, ufvGkey3, stack1.getPrimaryKey(), 2L);
    StowValidationRequest request2 = createAndAddReqToFacts(requestList, ufvGkey4, stack2.getPrimaryKey(), 2L);
    StowValidationRequest request3 = createAndAddReqToFacts(requestList, ufvGkey3, stack3.getAbnGkey(), 1L);
    StowValidationRequest request4 = createAndAddReqToFacts(requestList, ufvGkey4, stack4.getAbnGkey(), 1L);

    YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
    _yardStowValidator.validateContainerAndPositionSuitability(requestList, TimeFrame.CURRENT);
    assertTrue("System allows to stow a 20' container on a 20' open-top container.",
            hasMessage(request1.getViolationsChain(), YardPropertyKeys.YARD_STOW_ON_OPEN_TOP_CTR));
    assertTrue("System allows to stow a 40' container on a 40' open-top container.",
            hasMessage(request2.getViolationsChain(), YardPropertyKeys.YARD_STOW_ON_OPEN_TOP_CTR));

    assertTrue("System reports error to stow a container in slot where it already resides & the slot proves to be suitable",
                request3.isPositionSuitable());
    assertTrue("System reports error to stow a container in slot where it already resides & the slot proves to be suitable",
                request4.isPositionSuitable());
    endHibernate();
  }
  public void testPerformanceForTwentyCtrInEmptyBlock() {
    String yardId = "PRF1";
    String reeferStack1 = "240903";
    String ctrId = "KRKW9819264";
    String eqType20 = "21R0";
    String slot1 = "240101.1"; //position of T 1

    YardTestScope yts = setupSimpleAscYardModel(yardId, new String[]{ctrId}, "24ASC", "48WS");
    ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
    UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD,
            yts.getYrdGkey(), Roastery.getBeanFactory());

    startHibernateWithUser(userContext);
    ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
    Serializable ufvGkey1 = makeUfv(ctrId, eqType20, UfvTransitStateEnum.S40_YARD, slot1);
    endHibernate();

    startHibernateWithUser(userContext);

    AbstractBin ybm = getYardModel(yts);
    AbstractBin stack1 = ybm.findDescendantBinFromInternalSlotString("240903", null);

    List<StowValidationRequest> requestList = new ArrayList<StowValidationRequest>();
    createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 2L);

    UnitFacilityVisit ufvInYard40Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
    CodeTimer timer = new CodeTimer(LOGGER);
    YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());  
    _yardStowValidator.validateStowPositions(ufvInYard40Foot, requestList, TimeFrame.CURRENT);
    timer.report(Level.INFO, "STOW VALIDATION END TRIP 1 :: ", true);
    requestList = new ArrayList<StowValidationRequest>();
    createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 2L);
    _yardStowValidator.validateStowPositions(ufvInYard40Foot, requestList, TimeFrame.CURRENT);
    timer.report(Level.INFO, "STOW VALIDATION END TRIP 2 :: ", true);
    endHibernate();
  }
  public void testPerformanceForFortyFiveCtrInEmptyBlock() {
    String yardId = "PRF2";
    String ctrId = "KRKW9819264";
    String eqType45 = "L000";
    String slot1 = "240101.1"; //position of T 1

    YardTestScope yts = setupSimpleAscYardModel(yardId, new String[]{ctrId}, "24ASC", "48WS");
    ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
    UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD,
            yts.getYrdGkey(), Roastery.getBeanFactory());

    startHibernateWithUser(userContext);
    ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
    Serializable ufvGkey1 = makeUfv(ctrId, eqType45, UfvTransitStateEnum.S40_YARD, slot1);
    endHibernate();

    startHibernateWithUser(userContext);

    AbstractBin ybm = getYardModel(yts);
    AbstractBin stack1 = ybm.findDescendantBinFromInternalSlotString("240803", null);

    List<StowValidationRequest> requestList = new ArrayList<StowValidationRequest>();
    createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 2L);

    UnitFacilityVisit ufvInYard45Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
    CodeTimer timer = new CodeTimer(LOGGER);
    YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
    _yardStowValidator.validateStowPositions(ufvInYard45Foot, requestList, TimeFrame.CURRENT);
    timer.report(Level.INFO, "STOW VALIDATION END TRIP 1 :: ", true);
    
    requestList = new ArrayList<StowValidationRequest>();
    createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 2L);
    _yardStowValidator.validateStowPositions(ufvInYard45Foot, requestList, TimeFrame.CURRENT);
    timer.report(Level.INFO, "STOW VALIDATION END TRIP 2 :: ", true);
    endHibernate();
  }


}
