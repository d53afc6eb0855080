package com.talbero.yard.business.stow;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.portal.context.ArgoUserContextProvider;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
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

/**
 * Stow validation tests that set up yard models with mixed 20, 40 and 45 foot units, run the
 * stow validator over candidate positions, and assert which placements are allowed or flagged
 * with particular violations.
 */
public class YardStowValidatorSaTestSuite extends YardStowValidatorTestCase {


    //******************************************************************************************
    //      45FT STOW RELATED TEST CASES
    //******************************************************************************************

    public void testFortyFiveMixWithForty() {

        // DATA SETUP VARIBALES
        String yardId = "STW37";        // Yard Name
        String positionSlot = "243003.2";
        String ctrId = "KRKW3819404";
        String ctrId2 = "KRKW3819414";
        String eqType45 = "L000";
        String eqType40 = "4000";
        String tzSlot1 = "240101.1";

        YardTestScope yts = setupSimpleAscYardModel(yardId, new String[]{ctrId, ctrId2}, "24ASC", "48WS");

        ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
        UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());

        persistConfigSetting(YardConfig.DESIGNATE_PREFERRED_SLOTS_45, Boolean.FALSE);
        persistConfigSetting(YardConfig.ALLOW_PARTIAL_OVERHANG_45, Boolean.TRUE);

        startHibernateWithUser(userContext);
        ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);

        Serializable ufvGkey1 = makeUfv(ctrId, eqType45, UfvTransitStateEnum.S40_YARD, tzSlot1);
        makeUfv(ctrId2, eqType40, UfvTransitStateEnum.S40_YARD, positionSlot);

        endHibernate();

        startHibernateWithUser(userContext);

        UnitFacilityVisit ufvInYard45Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);

        assertNotNull("Test data setup - Unit facility visit is not created", ufvInYard45Foot);

        endHibernate();

        startHibernateWithUser(userContext);
        AbstractBin ybm = getYardModel(yts);

        AbstractBin stack1 = ybm.findDescendantBinFromInternalSlotString("242403", null);
        AbstractBin stack2 = ybm.findDescendantBinFromInternalSlotString("242603", null);
        AbstractBin stack3 = ybm.findDescendantBinFromInternalSlotString("242803", null);
        AbstractBin stack4 = ybm.findDescendantBinFromInternalSlotString("243003", null);
        AbstractBin stack5 = ybm.findDescendantBinFromInternalSlotString("243203", null);
        AbstractBin stack6 = ybm.findDescendantBinFromInternalSlotString("243403", null);

        List<StowValidationRequest> requestList = new ArrayList<StowValidationRequest>();

        StowValidationRequest request1 = createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 1L);
        StowValidationRequest request2 = createAndAddReqToFacts(requestList, stack2.getPrimaryKey(), 1L);
        StowValidationRequest request3 = createAndAddReqToFacts(requestList, stack2.getPrimaryKey(), 2L);
        StowValidationRequest request4 = createAndAddReqToFacts(requestList, stack2.getPrimaryKey(), 3L);
        StowValidationRequest request5 = createAndAddReqToFacts(requestList, stack3.getPrimaryKey(), 1L);
        StowValidationRequest request6 = createAndAddReqToFacts(requestList, stack3.getPrimaryKey(), 2L);
        StowValidationRequest request7 = createAndAddReqToFacts(requestList, stack3.getPrimaryKey(), 3L);
        //For an occupied stack with a 40
        StowValidationRequest request8 = createAndAddReqToFacts(requestList, stack4.getPrimaryKey(), 1L);
        StowValidationRequest request9 = createAndAddReqToFacts(requestList, stack4.getPrimaryKey(), 2L);
        StowValidationRequest request10 = createAndAddReqToFacts(requestList, stack4.getPrimaryKey(), 3L);

        StowValidationRequest request11 = createAndAddReqToFacts(requestList, stack5.getPrimaryKey(), 1L);
        StowValidationRequest request12 = createAndAddReqToFacts(requestList, stack5.getPrimaryKey(), 2L);
        StowValidationRequest request13 = createAndAddReqToFacts(requestList, stack5.getPrimaryKey(), 3L);
        StowValidationRequest request14 = createAndAddReqToFacts(requestList, stack6.getPrimaryKey(), 1L);



        startHibernateWithUser(userContext);

        ufvInYard45Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
        YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());

        _yardStowValidator.validateStowPositions(ufvInYard45Foot, requestList, TimeFrame.CURRENT);

        assertTrue("System does NOT allow to stow a 45' container 3 rows behind a 40' container", request1.isPositionSuitable());

        assertTrue("System allows to stow 45' container below a 40' container", hasMessage(request2.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));
        assertTrue("System allows to stow a 45' container with its 'extends to' stack is already occupied by a 40' container", hasMessage(request3.getViolationsChain(), YardPropertyKeys.YARD_STOW_HANGER_STACK_OCCUPIED));
        assertTrue("System allows to stow 45' container on top of a 40' container", hasMessage(request4.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));

        assertTrue("System allows to stow 45' container below a 40' container", hasMessage(request5.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));
        assertTrue("System allows to stow a 45' container with its 'extends to' stack is already occupied by a 40' container", hasMessage(request6.getViolationsChain(), YardPropertyKeys.YARD_STOW_HANGER_STACK_OCCUPIED));
        assertTrue("System allows to stow 45' container on top of a 40' container", hasMessage(request7.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));

        assertTrue("System allows to stow 45' container below a 40' container", hasMessage(request8.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));
        assertTrue("System allows to place a container in an already occupied slot.", hasMessage(request9.getViolationsChain(), YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED));
        assertTrue("System allows to stow 45' container on top of a 40' container", hasMessage(request10.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));

        assertTrue("System allows to stow 45' container below a 40' container", hasMessage(request11.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));
        assertTrue("System allows to place a container in an already occupied slot.", hasMessage(request12.getViolationsChain(), YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED));
        assertTrue("System allows to stow 45' container on top of a 40' container", hasMessage(request13.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));

        assertTrue("System does NOT allow to stow a 45' container next to a 40' container", request14.isPositionSuitable());

        endHibernate();

        persistConfigSetting(YardConfig.DESIGNATE_PREFERRED_SLOTS_45, null);
        persistConfigSetting(YardConfig.ALLOW_PARTIAL_OVERHANG_45, null);
    }

    public void testNoFloatingContainerOverHangerStack() {

        // DATA SETUP VARIBALES
        String yardId = "STW38";        // Yard Name
        String positionSlot2 = "243003.1";
        String positionSlot3 = "242003.1";
        String ctrId = "KRKW3819224";
        String ctrId2 = "KRKW3819234";
        String ctrId3 = "KRKW3819244";
        String eqType20 = "2100";
        String eqType40 = "4000";
        String eqType45 = "L000";
        String tzSlot1 = "240101.1";

        YardTestScope yts = setupSimpleAscYardModel(yardId, new String[]{ctrId, ctrId2, ctrId3}, "24ASC", "48WS");

        ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
        UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());

        persistConfigSetting(YardConfig.DESIGNATE_PREFERRED_SLOTS_45, Boolean.FALSE);
        persistConfigSetting(YardConfig.ALLOW_PARTIAL_OVERHANG_45, Boolean.TRUE);

        startHibernateWithUser(userContext);
        ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);

        Serializable ufvGkey1 = makeUfv(ctrId, eqType20, UfvTransitStateEnum.S40_YARD, tzSlot1);
        makeUfv(ctrId2, eqType40, UfvTransitStateEnum.S40_YARD, positionSlot2);
        makeUfv(ctrId3, eqType45, UfvTransitStateEnum.S40_YARD, positionSlot3);

        endHibernate();

        startHibernateWithUser(userContext);
        Yard yard = (Yard) _hibernateApi.load(Yard.class, yts.getYrdGkey());
        AbstractBin ybm = (AbstractBin) _hibernateApi.load(AbstractBin.class, yard.getYrdBinModel().getPrimaryKey());

        AbstractBin stack1 = ybm.findDescendantBinFromInternalSlotString("243103", null);
        AbstractBin stack2 = ybm.findDescendantBinFromInternalSlotString("242103", null);
        AbstractBin stack3 = ybm.findDescendantBinFromInternalSlotString("242303", null);

        List<StowValidationRequest> requestList = new ArrayList<StowValidationRequest>();

        StowValidationRequest request1 = createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 2L);
        StowValidationRequest request2 = createAndAddReqToFacts(requestList, stack2.getPrimaryKey(), 2L);
        StowValidationRequest request3 = createAndAddReqToFacts(requestList, stack3.getPrimaryKey(), 2L);


        endHibernate();
        startHibernateWithUser(userContext);

        UnitFacilityVisit ufvInYard20Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
        YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
        _yardStowValidator.validateStowPositions(ufvInYard20Foot, requestList, TimeFrame.CURRENT);

        assertTrue("System reports floating container error while placing a 20' container on tail end of a 40' container in hanger stack.", !hasMessage(request1.getViolationsChain(), YardPropertyKeys.YARD_STOW_CONTAINER_FLOATS_NONE_BELOW));
        assertTrue("System reports floating container error while placing a 20' container on tail end of a 45' container in hanger stack.", !hasMessage(request2.getViolationsChain(), YardPropertyKeys.YARD_STOW_CONTAINER_FLOATS_NONE_BELOW));
        assertTrue("System reports floating container error while placing a 20' container on tail end of a 45' container in hanger stack.", !hasMessage(request3.getViolationsChain(), YardPropertyKeys.YARD_STOW_CONTAINER_FLOATS_NONE_BELOW));

        endHibernate();

        persistConfigSetting(YardConfig.DESIGNATE_PREFERRED_SLOTS_45, null);
        persistConfigSetting(YardConfig.ALLOW_PARTIAL_OVERHANG_45, null);
    }


   //******************************************************************************************
    //      COMPOSITE TIME RELATED TEST CASES
    //******************************************************************************************
    public void testTwentyMixWithFortyInCompositeTime() {

        String yardId = "STW39";        // Yard Name
        String positionSlot = "240903.1";
        String positionSlot2 = "243003.1";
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
        Serializable ufvGkey2 = makeUfv(ctrId2, eqType20, UfvTransitStateEnum.S40_YARD, positionSlot);
        Serializable ufvGkey3 = makeUfv(ctrId3, eqType40, UfvTransitStateEnum.S40_YARD, tzSlot1);
        createWorkInstruction(ufvGkey2, tzSlot1, WiMoveKindEnum.YardMove, WiMoveStageEnum.CARRY_UNDERWAY);
        createWorkInstruction(ufvGkey3, positionSlot2, WiMoveKindEnum.Receival, WiMoveStageEnum.CARRY_UNDERWAY);

        endHibernate();

        startHibernateWithUser(userContext);
        UnitFacilityVisit ufvInYard20Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
        assertNotNull("Test data setup - Unit facility visit is not created", ufvInYard20Foot);
        endHibernate();
        startHibernateWithUser(userContext);

        AbstractBin ybm = getYardModel(yts);

        AbstractBin stack1 = ybm.findDescendantBinFromInternalSlotString("242403", null);
        AbstractBin stack2 = ybm.findDescendantBinFromInternalSlotString("240903", null);
        AbstractBin stack3 = ybm.findDescendantBinFromInternalSlotString("242903", null);
        AbstractBin stack4 = ybm.findDescendantBinFromInternalSlotString("243103", null);
        AbstractBin stack5 = ybm.findDescendantBinFromInternalSlotString("243303", null);

        List<StowValidationRequest> requestList = new ArrayList<StowValidationRequest>();
        StowValidationRequest request1 = createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 1L);
        StowValidationRequest request2 = createAndAddReqToFacts(requestList, stack2.getPrimaryKey(), 1L);
        StowValidationRequest request3 = createAndAddReqToFacts(requestList, stack3.getPrimaryKey(), 1L);
        StowValidationRequest request4 = createAndAddReqToFacts(requestList, stack3.getPrimaryKey(), 2L);
        StowValidationRequest request5 = createAndAddReqToFacts(requestList, stack4.getPrimaryKey(), 1L);
        StowValidationRequest request6 = createAndAddReqToFacts(requestList, stack4.getPrimaryKey(), 2L);
        StowValidationRequest request7 = createAndAddReqToFacts(requestList, stack5.getPrimaryKey(), 1L);

        ufvInYard20Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
        YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
        _yardStowValidator.validateStowPositions(ufvInYard20Foot, requestList, TimeFrame.COMPOSITE);

        /* EXPECTED RESULT
         (Stack-Tier) -> (Expected Result)
         (242403-1) -> YES  --> Expected Empty Stack
         (240903-1) -> YES  --> Stack having Moving Container of size 20
         (242903-1) -> NO   --> Stack containing a 40ft container
         (242903-2) -> NO   --> Stack containing a 40ft container
         (243103-1) -> NO   --> Stack containing a Moving container of size 40ft from a different stack
         (243103-2) -> NO   --> Stack containing a 40ft container
         (243303-1) -> YES  --> Expected Empty Stack
         */


        assertTrue("System does NOT allow to stow a 20' container in an eligible empty slot", request1.isPositionSuitable());
        assertTrue("System does NOT allow to stow a 20' container to slot which is already occupied by another 20' container but its being moved to different slot", request2.isPositionSuitable());

        assertTrue("System allows to stow 20' container which is occupied by a 40' container", hasMessage(request3.getViolationsChain(), YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED));
        assertTrue("System allows to stow 20' container on top of a 40' container", hasMessage(request4.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));

        assertTrue("System allows to stow 20' container which is occupied by a 40' container", hasMessage(request5.getViolationsChain(), YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED));
        assertTrue("System allows to stow 20' container on top of a 40' container", hasMessage(request6.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));

        assertTrue("System does NOT allow to stow a 20' container next to a 40' container", request7.isPositionSuitable());

        endHibernate();
    }

}
