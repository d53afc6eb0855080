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
     * Checks that placing a 45' container on top of another 45' is flagged with the
     * YARD_STOW_CTR_OFFSET_EACH_OTHER message when the two containers do not line up.
     * Runs with DESIGNATE_PREFERRED_SLOTS_45 turned off and ALLOW_PARTIAL_OVERHANG_45 turned on.
     */
    public void testFortyFiveCtrOffsetEachOther() {
        // Test scenario
        String yardId = "STW43";
        String positionSlot = "242003.1";
        String positionSlot2 = "242603.1";

        String ctrId = "KRKW3819404";
        String ctrId2 = "KRKW3819414";
        String ctrId3 = "KRKW3819424";
        String eqType45 = "L000";
        String tzSlot1 = "240201.1";

        // Create the yard model
        YardTestScope yts = setupSimpleAscYardModel(yardId,
                new String[]{ctrId, ctrId2, ctrId3}, "24ASC", "48WS");

        ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
        UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD,
                yts.getYrdGkey(), Roastery.getBeanFactory());
        
        persistConfigSetting(YardConfig.DESIGNATE_PREFERRED_SLOTS_45, Boolean.FALSE);
        persistConfigSetting(YardConfig.ALLOW_PARTIAL_OVERHANG_45, Boolean.TRUE);
        startHibernateWithUser(userContext);
        ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);

        // One 45' container in the transfer zone and two 45' containers in the yard
        Serializable ufvGkey1 = makeUfv(ctrId, eqType45, UfvTransitStateEnum.S40_YARD, tzSlot1);
        makeUfv(ctrId2, eqType45, UfvTransitStateEnum.S40_YARD, positionSlot);
        makeUfv(ctrId3, eqType45, UfvTransitStateEnum.S40_YARD, positionSlot2);
        endHibernate();

        // Start a new transaction for the validation
        startHibernateWithUser(userContext);

        AbstractBin ybm = getYardModel(yts);

        AbstractBin stack1 = ybm.findDescendantBinFromInternalSlotString("242003", null);
        AbstractBin stack2 = ybm.findDescendantBinFromInternalSlotString("242203", null);
        AbstractBin stack3 = ybm.findDescendantBinFromInternalSlotString("242403", null);
        AbstractBin stack4 = ybm.findDescendantBinFromInternalSlotString("242603", null);
        AbstractBin stack5 = ybm.findDescendantBinFromInternalSlotString("242803", null);
        AbstractBin stack6 = ybm.findDescendantBinFromInternalSlotString("243003", null);        

        List<StowValidationRequest> requestList = new ArrayList<StowValidationRequest>();
        StowValidationRequest request1 = createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 2L);
        StowValidationRequest request2 = createAndAddReqToFacts(requestList, stack2.getPrimaryKey(), 2L);
        StowValidationRequest request3 = createAndAddReqToFacts(requestList, stack3.getPrimaryKey(), 2L);
        StowValidationRequest request4 = createAndAddReqToFacts(requestList, stack4.getPrimaryKey(), 2L);
        StowValidationRequest request5 = createAndAddReqToFacts(requestList, stack5.getPrimaryKey(), 2L);
        StowValidationRequest request6 = createAndAddReqToFacts(requestList, stack6.getPrimaryKey(), 2L);

        //Finally, try to stow 45' movement
        UnitFacilityVisit ufvInYard40Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);

        YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
        _yardStowValidator.validateStowPositions(ufvInYard40Foot, requestList, TimeFrame.COMPOSITE);

        assertTrue("System does NOT allow to place a 45' container on top of an another 45'.", request1.isPositionSuitable());
        assertTrue("System allows to place a 45' container on top of an another 45' and they offset each other",
                hasMessage(request2.getViolationsChain(), YardPropertyKeys.YARD_STOW_CTR_OFFSET_EACH_OTHER));
        assertTrue("System allows to place a 45' container on top of an another 45' and they offset each other",
                hasMessage(request3.getViolationsChain(), YardPropertyKeys.YARD_STOW_CTR_OFFSET_EACH_OTHER));
        assertTrue("System does NOT allow to place a 45' container on top of an another 45'.", request4.isPositionSuitable());
        assertTrue("System allows to place a 45' container on top of an another 45' and they offset each other",
                hasMessage(request5.getViolationsChain(), YardPropertyKeys.YARD_STOW_CTR_OFFSET_EACH_OTHER));
        assertTrue("System allows to place a 45' container on top of an another 45' and they offset each other",
                hasMessage(request6.getViolationsChain(), YardPropertyKeys.YARD_STOW_CTR_OFFSET_EACH_OTHER));
        endHibernate();
        persistConfigSetting(YardConfig.DESIGNATE_PREFERRED_SLOTS_45, null);		// Set back to 'not set'
        persistConfigSetting(YardConfig.ALLOW_PARTIAL_OVERHANG_45, null);			// Set back to 'not set'

    }

    /**
     * Stows a 45' container around another 45' container at 24:20:03, with slot 24:29:03 set to
     * men working and ALLOW_PARTIAL_OVERHANG_45 turned off.
     */
    public void testStow45LengthWithPartialOverhangOff() {
        // Test scenario
        String yardId = "STW44";
        String positionSlot = "242003.1";

        String menWorkingSlot = "242903";

        String ctrId = "KRKW3819404";
        String ctrId2 = "KRKW3819414";
        String eqType45 = "L000";
        String tzSlot1 = "240201.1";

        // Create the yard model
        YardTestScope yts = setupSimpleAscYardModel(yardId,
                new String[]{ctrId, ctrId2}, "24ASC", "48WS");

        ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
        UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD,
                yts.getYrdGkey(), Roastery.getBeanFactory());
        
        persistConfigSetting(YardConfig.DESIGNATE_PREFERRED_SLOTS_45, Boolean.FALSE);
        persistConfigSetting(YardConfig.ALLOW_PARTIAL_OVERHANG_45, Boolean.FALSE);
        startHibernateWithUser(userContext);
        ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);

        // One 45' container in the transfer zone and one 45' container in the yard
        Serializable ufvGkey1 = makeUfv(ctrId, eqType45, UfvTransitStateEnum.S40_YARD, tzSlot1);
        makeUfv(ctrId2, eqType45, UfvTransitStateEnum.S40_YARD, positionSlot);

        Yard yard = (Yard) _hibernateApi.load(Yard.class, yts.getYrdGkey());

        //Set stack status at the men working slot as Men working
        StackStatus stackStatus = YardTestUtils.findOrCreateStackStatus(getYardBinFromBinName(menWorkingSlot));
        stackStatus.setStackstatusStatusChars("   M  ");

        assertNotNull("Test data setup - cannot set Men working status for a stack.", stackStatus);
        endHibernate();

        // Start a new transaction for the validation
        startHibernateWithUser(userContext);

        AbstractBin ybm = getYardModel(yts);

        AbstractBin stack1 = ybm.findDescendantBinFromInternalSlotString("242003", null);
        AbstractBin stack2 = ybm.findDescendantBinFromInternalSlotString("242203", null);
        AbstractBin stack3 = ybm.findDescendantBinFromInternalSlotString("242403", null);
        AbstractBin stack4 = ybm.findDescendantBinFromInternalSlotString("242603", null);
        AbstractBin stack5 = ybm.findDescendantBinFromInternalSlotString("242803", null);
        AbstractBin stack6 = ybm.findDescendantBinFromInternalSlotString("243003", null);
        AbstractBin stack7 = ybm.findDescendantBinFromInternalSlotString("241803", null);
        AbstractBin stack8 = ybm.findDescendantBinFromInternalSlotString("241603", null);

        List<StowValidationRequest> requestList = new ArrayList<StowValidationRequest>();
        StowValidationRequest request1 = createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 1L);
        StowValidationRequest request2 = createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 2L);
        StowValidationRequest request3 = createAndAddReqToFacts(requestList, stack2.getPrimaryKey(), 1L);
        StowValidationRequest request4 = createAndAddReqToFacts(requestList, stack2.getPrimaryKey(), 2L);
        StowValidationRequest request5 = createAndAddReqToFacts(requestList, stack3.getPrimaryKey(), 1L);
        StowValidationRequest request6 = createAndAddReqToFacts(requestList, stack4.getPrimaryKey(), 1L);
        StowValidationRequest request7 = createAndAddReqToFacts(requestList, stack5.getPrimaryKey(), 1L);
        StowValidationRequest request8 = createAndAddReqToFacts(requestList, stack6.getPrimaryKey(), 1L);
        StowValidationRequest request9 = createAndAddReqToFacts(requestList, stack7.getPrimaryKey(), 1L);
        StowValidationRequest request10 = createAndAddReqToFacts(requestList, stack8.getPrimaryKey(), 1L);  

        //Finally, try to stow 45' movement
        UnitFacilityVisit ufvInYard40Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);

        YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
        _yardStowValidator.validateStowPositions(ufvInYard40Foot, requestList, TimeFrame.CURRENT);

        assertTrue("System allows to stow a 45' container in a slot whihc is already occupied by an another 45' container",
                (hasMessage(request1.getViolationsChain(), YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED)) && (hasMessage(request1.getViolationsChain(), YardPropertyKeys.YARD_STOW_HANGER_STACK_OCCUPIED)) );
        assertTrue("System does NOT allow to place a 45' container on top of an another 45'", request2.isPositionSuitable());
        assertTrue("System allows to place a 45' container in a slot which is occupied by the tail end of an another 45' container stowed in the adjacent slot",
                hasMessage(request3.getViolationsChain(), YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED));
        assertTrue("System allows to to place a 45' container on top of an another 45' container, but its tail end is floating in adjacent slot.",
                (hasMessage(request4.getViolationsChain(), YardPropertyKeys.YARD_STOW_CTR_FLOATS_IN_HANGER_STACK)) && (hasMessage(request4.getViolationsChain(), YardPropertyKeys.YARD_STOW_CTR_OFFSET_EACH_OTHER)));
        assertTrue("System does NOT allow to place a 45' container 1 row beyond another 45' container with POVRGH is turned OFF",
                request5.isPositionSuitable());
        assertTrue("System does NOT allow to place a 45' container 2 rows beyond another 45' container with POVRGH is turned OFF",
                request6.isPositionSuitable());
        assertTrue("With POVRGH is turned OFF, system allows to place a 45' container in a slot but it extends to an adjacent slot where men working",
                hasMessage(request7.getViolationsChain(), YardPropertyKeys.YARD_STOW_MEN_WORKING_AT_EXTENDS_TO_STACK));
        assertTrue("System allows to place a 45' container in a men working slot",
                hasMessage(request8.getViolationsChain(), YardPropertyKeys.YARD_STOW_MEN_WORKING));
        assertTrue("System allows to place a 45' container in a slot but the adjacent slot is already occupied by an another 45'",
                hasMessage(request9.getViolationsChain(), YardPropertyKeys.YARD_STOW_HANGER_STACK_OCCUPIED));
        assertTrue("System does NOT allow to place a 45' container 2 rows behind another 45' container with POVRGH is turned OFF",
                request10.isPositionSuitable());
        endHibernate();
        persistConfigSetting(YardConfig.DESIGNATE_PREFERRED_SLOTS_45, null);		// Set back to 'not set'
        persistConfigSetting(YardConfig.ALLOW_PARTIAL_OVERHANG_45, null);			// Set back to 'not set'

    }



    /**
     * Stows a 45' container around another 45' container at 24:20:03, with slot 24:31:03 set to
     * men working and ALLOW_PARTIAL_OVERHANG_45 turned on.
     */
    public void testStow45LengthWithPartialOverhangOn() {
        // Test scenario
        String yardId = "STW44.2";
        String positionSlot = "242003.1";

        String menWorkingSlot = "243103";

        String ctrId = "KRKW3819404";
        String ctrId2 = "KRKW3819414";
        String eqType45 = "L000";
        String tzSlot1 = "240201.1";

        // Create the yard model
        YardTestScope yts = setupSimpleAscYardModel(yardId,
                new String[]{ctrId, ctrId2}, "24ASC", "48WS");

        ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
        UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD,
                yts.getYrdGkey(), Roastery.getBeanFactory());
        
        persistConfigSetting(YardConfig.DESIGNATE_PREFERRED_SLOTS_45, Boolean.FALSE);
        persistConfigSetting(YardConfig.ALLOW_PARTIAL_OVERHANG_45, Boolean.TRUE);
        startHibernateWithUser(userContext);
        ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);

        // One 45' container in the transfer zone and one 45' container in the yard
        Serializable ufvGkey1 = makeUfv(ctrId, eqType45, UfvTransitStateEnum.S40_YARD, tzSlot1);
        makeUfv(ctrId2, eqType45, UfvTransitStateEnum.S40_YARD, positionSlot);

        Yard yard = (Yard) _hibernateApi.load(Yard.class, yts.getYrdGkey());

        //Set stack status at the men working slot as Men working
        StackStatus stackStatus = YardTestUtils.findOrCreateStackStatus(getYardBinFromBinName(menWorkingSlot));
        stackStatus.setStackstatusStatusChars("   M  ");

        assertNotNull("Test data setup - cannot set Men working status for a stack.", stackStatus);
        endHibernate();

        // Start a new transaction for the validation
        startHibernateWithUser(userContext);

        AbstractBin ybm = getYardModel(yts);

        AbstractBin stack1 = ybm.findDescendantBinFromInternalSlotString("242003", null);
        AbstractBin stack2 = ybm.findDescendantBinFromInternalSlotString("242203", null);
        AbstractBin stack3 = ybm.findDescendantBinFromInternalSlotString("242403", null);
        AbstractBin stack4 = ybm.findDescendantBinFromInternalSlotString("242603", null);
        AbstractBin stack5 = ybm.findDescendantBinFromInternalSlotString("242803", null);
        AbstractBin stack6 = ybm.findDescendantBinFromInternalSlotString("243003", null);
        AbstractBin stack7 = ybm.findDescendantBinFromInternalSlotString("243203", null);
        AbstractBin stack8 = ybm.findDescendantBinFromInternalSlotString("241803", null);
        AbstractBin stack9 = ybm.findDescendantBinFromInternalSlotString("241603", null);
        AbstractBin stack10 = ybm.findDescendantBinFromInternalSlotString("241403", null);

        List<StowValidationRequest> requestList = new ArrayList<StowValidationRequest>();
        StowValidationRequest request1 = createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 1L);
        StowValidationRequest request2 = createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 2L);
        StowValidationRequest request3 = createAndAddReqToFacts(requestList, stack2.getPrimaryKey(), 1L);
        StowValidationRequest request4 = createAndAddReqToFacts(requestList, stack2.getPrimaryKey(), 2L);
        StowValidationRequest request5 = createAndAddReqToFacts(requestList, stack3.getPrimaryKey(), 1L);
        StowValidationRequest request6 = createAndAddReqToFacts(requestList, stack4.getPrimaryKey(), 1L);
        StowValidationRequest request7 = createAndAddReqToFacts(requestList, stack5.getPrimaryKey(), 1L);
        StowValidationRequest request8 = createAndAddReqToFacts(requestList, stack6.getPrimaryKey(), 1L);
        StowValidationRequest request9 = createAndAddReqToFacts(requestList, stack7.getPrimaryKey(), 1L);
        StowValidationRequest request10 = createAndAddReqToFacts(requestList, stack8.getPrimaryKey(), 1L);
        StowValidationRequest request11 = createAndAddReqToFacts(requestList, stack9.getPrimaryKey(), 1L);
        StowValidationRequest request12 = createAndAddReqToFacts(requestList, stack10.getPrimaryKey(), 1L);

        //Finally, try to stow 45' movement
        UnitFacilityVisit ufvInYard40Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);

        YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
        _yardStowValidator.validateStowPositions(ufvInYard40Foot, requestList, TimeFrame.CURRENT);

        assertTrue("System allows to stow a 45' container in a slot whihc is already occupied by an another 45' container",
                (hasMessage(request1.getViolationsChain(), YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED)) && (hasMessage(request1.getViolationsChain(), YardPropertyKeys.YARD_STOW_HANGER_STACK_OCCUPIED)) );
        assertTrue("System does NOT allow to place a 45' container on top of an another 45'", request2.isPositionSuitable());
        assertTrue("System allows to place a 45' container in a slot which is occupied by the tail end of an another 45' container stowed in the adjacent slot",
                hasMessage(request3.getViolationsChain(), YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED));
        assertTrue("System allows to to place a 45' container on top of an another 45' container, but its tail end is floating in adjacent slot.",
                (hasMessage(request4.getViolationsChain(), YardPropertyKeys.YARD_STOW_CTR_FLOATS_IN_HANGER_STACK)) && (hasMessage(request4.getViolationsChain(), YardPropertyKeys.YARD_STOW_CTR_OFFSET_EACH_OTHER)));
        assertTrue("System allows to place a 45' container 2 rows beyond another 45' container with POVRGH is turned ON",
                (hasMessage(request5.getViolationsChain(), YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED)));
        assertTrue("System does NOT allow to place a 45' container 2 rows beyond another 45' container with POVRGH is turned ON",
                request6.isPositionSuitable());
        assertTrue("With POVRGH is turned ON, system allows to place a 45' container in a slot but it extends to an adjacent slot where men working",
                hasMessage(request7.getViolationsChain(), YardPropertyKeys.YARD_STOW_MEN_WORKING_AT_EXTENDS_TO_STACK));
        assertTrue("With POVRGH is turned ON, system allows to place a 45' container in a slot but it extends to an adjacent slot where men working",
                hasMessage(request8.getViolationsChain(), YardPropertyKeys.YARD_STOW_MEN_WORKING_AT_EXTENDS_TO_STACK));
        assertTrue("System allows to place a 45' container in a men working slot",
                hasMessage(request9.getViolationsChain(), YardPropertyKeys.YARD_STOW_MEN_WORKING));
        assertTrue("System allows to place a 45' container in a slot but the adjacent slot is already occupied by an another 45'",
                hasMessage(request10.getViolationsChain(), YardPropertyKeys.YARD_STOW_HANGER_STACK_OCCUPIED));
        assertTrue("System allows to place a 45' container in a slot but the adjacent slot is already occupied by an another 45'",
                hasMessage(request11.getViolationsChain(), YardPropertyKeys.YARD_STOW_HANGER_STACK_OCCUPIED));
        assertTrue("System does NOT allow to place a 45' container 2 rows behind another 45' container with POVRGH is turned ON",
                request12.isPositionSuitable());
        endHibernate();
        persistConfigSetting(YardConfig.DESIGNATE_PREFERRED_SLOTS_45, null);		// Set back to 'not set'
        persistConfigSetting(YardConfig.ALLOW_PARTIAL_OVERHANG_45, null);			// Set back to 'not set'

    }
}
