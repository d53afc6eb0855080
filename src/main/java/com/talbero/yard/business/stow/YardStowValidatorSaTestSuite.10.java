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
import com.talbero.yard.YardConfig;
import com.talbero.yard.YardField;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.YardTestUtils;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.YardTestScope;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class YardStowValidatorSaTestSuite extends YardStowValidatorTestCase {

    public void testFortyFiveRfrCtrWithRfrStackStatus() {
        String yardId = "STW47";
        String reeferStack1 = "241203";
        String ctrId = "KRKW9819284";
        String ctrId2 = "KRKW9819294";
        String eqType45 = "L0R0";
        String slot1 = "240101.1";
        YardTestScope yts = setupSimpleAscYardModel(yardId, new String[]{ctrId, ctrId2}, "24ASC", "48WS");
        ArgoUserContextProvider contextProvider =
                (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
        UserContext userContext = contextProvider.getSystemUserContextForScope(
                ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());
        persistConfigSetting(YardConfig.DESIGNATE_PREFERRED_SLOTS_45, Boolean.FALSE);

        // These are real 45' containers, hence the configuration
        persistConfigSetting(YardConfig.ALLOW_PARTIAL_OVERHANG_45, Boolean.TRUE);

        startHibernateWithUser(userContext);

        // Make the containers in slot1 and give the reefer stack its status
        ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
        Serializable ufvGkey1 = makeUfv(ctrId, eqType45, UfvTransitStateEnum.S40_YARD, slot1, DoorDirectionEnum.AFT, true);
        Serializable ufvGkey2 = makeUfv(ctrId2, eqType45, UfvTransitStateEnum.S40_YARD, slot1, DoorDirectionEnum.FWD, true);
        StackStatus reeferStack1Status = YardTestUtils.findOrCreateStackStatus(getYardBinFromBinName(reeferStack1));
        reeferStack1Status.setStackstatusStatusChars("  2   ");
        endHibernate();
        startHibernateWithUser(userContext);

        AbstractBin ybm = getYardModel(yts);
        AbstractBin stack1 = ybm.findDescendantBinFromInternalSlotString("240803", null);
        AbstractBin stack3 = ybm.findDescendantBinFromInternalSlotString("241203", null);

        List<StowValidationRequest> requestList = new ArrayList<StowValidationRequest>();
        StowValidationRequest request1 = createAndAddReqToFacts(requestList, ufvGkey1, stack1.getPrimaryKey(), 1L);
        StowValidationRequest request2 = createAndAddReqToFacts(requestList, ufvGkey1, stack1.getPrimaryKey(), 2L);
        StowValidationRequest request3 = createAndAddReqToFacts(requestList, ufvGkey1, stack1.getPrimaryKey(), 3L);
        StowValidationRequest request4 = createAndAddReqToFacts(requestList, ufvGkey2, stack1.getPrimaryKey(), 1L);
        StowValidationRequest request5 = createAndAddReqToFacts(requestList, ufvGkey2, stack1.getPrimaryKey(), 2L);
        StowValidationRequest request6 = createAndAddReqToFacts(requestList, ufvGkey2, stack1.getPrimaryKey(), 3L);
        StowValidationRequest request7 = createAndAddReqToFacts(requestList, ufvGkey2, stack3.getPrimaryKey(), 1L);
        StowValidationRequest request8 = createAndAddReqToFacts(requestList, ufvGkey2, stack3.getPrimaryKey(), 2L);
        StowValidationRequest request9 = createAndAddReqToFacts(requestList, ufvGkey2, stack3.getPrimaryKey(), 3L);

        // Rebuild the live positionable cache
        YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());

        _yardStowValidator.validateContainerAndPositionSuitability(requestList, TimeFrame.CURRENT);
        assertTrue("System does NOT allow to place a 40' reefer container in a reefer slot", request1.isPositionSuitable());
        assertTrue("System does NOT allow to place a 40' reefer container in a reefer slot", !hasMessage(request2.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));
        assertTrue("System allows to place 40' reefer container in 3rd tier which is only 2-tier high reefer.", hasMessage(request3.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));
        assertTrue("System allows to place 40' reefer container in 3rd tier which is only 2-tier high reefer.", hasMessage(request4.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));
        assertTrue("System allows to place 40' reefer container in 3rd tier which is only 2-tier high reefer.", hasMessage(request5.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));
        assertTrue("System allows to place 40' reefer container in 3rd tier which is only 2-tier high reefer.", hasMessage(request6.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));
        assertTrue("System does NOT allow to place a 40' reefer container in a reefer slot", request7.isPositionSuitable());
        assertTrue("System does NOT allow to place a 40' reefer container in a reefer slot", !hasMessage(request8.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));
        assertTrue("System allows to place 40' reefer container in 3rd tier which is only 2-tier high reefer.", hasMessage(request9.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));
        endHibernate();
        persistConfigSetting(YardConfig.DESIGNATE_PREFERRED_SLOTS_45, null);
        persistConfigSetting(YardConfig.ALLOW_PARTIAL_OVERHANG_45, null);
    }

    /*
     * Checks the reefer stack status validation of 45' reefer containers when the 40' slots of the block
     * extend descending and partial overhang is allowed.
     */
    public void test45RfrWithRfrStatus40ExtendsDesc() {
        String yardId = "STW56";
        String stack1 = "241003";
        String slot1 = "240101.1";
        String reeferStack = "241403";
        String reeferStack1 = "241803";
        String ctrId = "KRKW9819264";
        String ctrId2 = "KRKW9819274";
        String eqType45 = "L0R0";
        YardTestScope yts = setupSimpleAscYardModel(yardId, new String[]{ctrId, ctrId2}, "24ASC", "48WS");
        ArgoUserContextProvider contextProvider =
                (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
        UserContext userContext = contextProvider.getSystemUserContextForScope(
                ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());

        // These are real 45' containers, hence the configuration
        persistConfigSetting(YardConfig.ALLOW_PARTIAL_OVERHANG_45, Boolean.TRUE);

        startHibernateWithUser(userContext);

        // to test descending
        StackBlock stowBlock = StackBlock.findStackBlock("24ASC");
        stowBlock.setFieldValue(YardField.STKBLK40S_EXTEND_ASCENDING, false);

        // Make the containers in 40' slot1 and give 241403 a reefer status
        ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
        Serializable ufvGkey1 = makeUfv(ctrId, eqType45, UfvTransitStateEnum.S40_YARD, slot1, DoorDirectionEnum.AFT, true);
        Serializable ufvGkey2 = makeUfv(ctrId2, eqType45, UfvTransitStateEnum.S40_YARD, slot1, DoorDirectionEnum.FWD, true);
        StackStatus reeferStack2Status = YardTestUtils.findOrCreateStackStatus(getYardBinFromBinName(reeferStack));
        reeferStack2Status.setStackstatusStatusChars("  2   ");
        endHibernate();
        startHibernateWithUser(userContext);

        AbstractBin ybm = getYardModel(yts);

        ybm.findDescendantBinFromInternalSlotString(stack1, null);
        ybm.findDescendantBinFromInternalSlotString("241203", null);
        AbstractBin stack3 = ybm.findDescendantBinFromInternalSlotString(reeferStack, null);
        AbstractBin stack4 = ybm.findDescendantBinFromInternalSlotString(reeferStack1, null);

        List<StowValidationRequest> requestList = new ArrayList<StowValidationRequest>();
        StowValidationRequest request1 = createAndAddReqToFacts(requestList, ufvGkey1, stack3.getPrimaryKey(), 1L);
        StowValidationRequest request2 = createAndAddReqToFacts(requestList, ufvGkey1, stack3.getPrimaryKey(), 2L);
        StowValidationRequest request3 = createAndAddReqToFacts(requestList, ufvGkey1, stack3.getPrimaryKey(), 3L);
        StowValidationRequest request4 = createAndAddReqToFacts(requestList, ufvGkey1, stack4.getPrimaryKey(), 1L);
        StowValidationRequest request5 = createAndAddReqToFacts(requestList, ufvGkey1, stack4.getPrimaryKey(), 2L);
        StowValidationRequest request6 = createAndAddReqToFacts(requestList, ufvGkey1, stack4.getPrimaryKey(), 3L);

        StowValidationRequest request7 = createAndAddReqToFacts(requestList, ufvGkey2, stack3.getPrimaryKey(), 1L);
        StowValidationRequest request8 = createAndAddReqToFacts(requestList, ufvGkey2, stack3.getPrimaryKey(), 2L);
        StowValidationRequest request9 = createAndAddReqToFacts(requestList, ufvGkey2, stack3.getPrimaryKey(), 3L);
        StowValidationRequest request10 = createAndAddReqToFacts(requestList, ufvGkey2, stack4.getPrimaryKey(), 1L);
        StowValidationRequest request11 = createAndAddReqToFacts(requestList, ufvGkey2, stack4.getPrimaryKey(), 2L);
        StowValidationRequest request12 = createAndAddReqToFacts(requestList, ufvGkey2, stack4.getPrimaryKey(), 3L);

        // Rebuild the live positionable cache
        YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());

        _yardStowValidator.validateContainerAndPositionSuitability(requestList, TimeFrame.CURRENT);
        assertTrue("System does NOT allow to place a 40' reefer container in a reefer slot", request1.isPositionSuitable());
        assertTrue("System does NOT allow to place a 40' reefer container in a reefer slot", !hasMessage(request2.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));
        assertTrue("System allows to place 40' reefer container in 3rd tier which is only 2-tier high reefer.", hasMessage(request3.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));
        assertTrue("System does NOT allow to place a 40' reefer container in a reefer slot", hasMessage(request4.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));
        assertTrue("System does NOT allow to place a 40' reefer container in a reefer slot", hasMessage(request5.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));
        assertTrue("System does NOT allow to place a 40' reefer container in a reefer slot", hasMessage(request6.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));
        assertTrue("System does NOT allow to place a 40' reefer container in a reefer slot", hasMessage(request7.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));
        assertTrue("System does NOT allow to place a 40' reefer container in a reefer slot", hasMessage(request8.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));
        assertTrue("System does NOT allow to place a 40' reefer container in a reefer slot", hasMessage(request9.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));
        assertTrue("System does NOT allow to place a 40' reefer container in a reefer slot", request10.isPositionSuitable());
        assertTrue("System does NOT allow to place a 40' reefer container in a reefer slot", !hasMessage(request11.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));
        assertTrue("System allows to place 40' reefer container in 3rd tier which is only 2-tier high reefer.", hasMessage(request12.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));

        endHibernate();
        persistConfigSetting(YardConfig.ALLOW_PARTIAL_OVERHANG_45, null);

    }

    public void testFortyFiveCtrWithPreferredStackStatus() {
        String yardId = "STW47.2";
        String ctrId = "KRKW9819264";

        String eqType45 = "L000";
        String slot1 = "240101.1";
        YardTestScope yts = setupSimpleAscYardModel(yardId, new String[]{ctrId}, "24ASC", "48WS");
        ArgoUserContextProvider contextProvider =
                (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
        UserContext userContext = contextProvider.getSystemUserContextForScope(
                ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());
        // For this test scenario we need DESIGNATE_PREFERRED_SLOTS_45 ON.
        persistConfigSetting(YardConfig.DESIGNATE_PREFERRED_SLOTS_45, Boolean.TRUE);

        // These are real 45' containers, hence the configuration
        persistConfigSetting(YardConfig.ALLOW_PARTIAL_OVERHANG_45, Boolean.TRUE);

        startHibernateWithUser(userContext);

        // Make the container in slot1
        ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
        Serializable ufvGkey1 = makeUfv(ctrId, eqType45, UfvTransitStateEnum.S40_YARD, slot1);


        endHibernate();
        startHibernateWithUser(userContext);

        UnitFacilityVisit ufv45 = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
        assertNotNull("Test data setup - Unit facility visit is not created", ufv45);

        AbstractBin ybm = getYardModel(yts);

        AbstractBin stack1 = ybm.findDescendantBinFromInternalSlotString("240403", null);
        AbstractBin stack2 = ybm.findDescendantBinFromInternalSlotString("240603", null);
        AbstractBin stack3 = ybm.findDescendantBinFromInternalSlotString("240803", null);
        AbstractBin stack4 = ybm.findDescendantBinFromInternalSlotString("241003", null);
        AbstractBin stack5 = ybm.findDescendantBinFromInternalSlotString("241203", null);

        StackStatus preferredStatus = YardTestUtils.findOrCreateStackStatus(stack1);
        preferredStatus.setStackstatusStatusChars("       6"); //24 yards preference
        preferredStatus = YardTestUtils.findOrCreateStackStatus(stack2);
        preferredStatus.setStackstatusStatusChars("       6"); //24 yards preference
        preferredStatus = YardTestUtils.findOrCreateStackStatus(stack3);
        preferredStatus.setStackstatusStatusChars("       6"); //24 yards preference
        StackStatus onlyStatus = YardTestUtils.findOrCreateStackStatus(stack4);
        onlyStatus.setStackstatusStatusChars("5     "); //24 yards only
        StackStatus noStatus = YardTestUtils.findOrCreateStackStatus(stack5);
        noStatus.setStackstatusStatusChars("      "); //24 yards no status
        endHibernate();
        startHibernateWithUser(userContext);



        List<StowValidationRequest> requestList = new ArrayList<StowValidationRequest>();
        StowValidationRequest request1 =
                createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 1L);
        StowValidationRequest request2 =
                createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 2L);
        StowValidationRequest request3 =
                createAndAddReqToFacts(requestList, stack2.getPrimaryKey(), 1L);
        StowValidationRequest request4 =
                createAndAddReqToFacts(requestList, stack2.getPrimaryKey(), 2L);

        StowValidationRequest request5 =
                createAndAddReqToFacts(requestList, stack3.getPrimaryKey(), 1L);
        StowValidationRequest request6 =
                createAndAddReqToFacts(requestList, stack3.getPrimaryKey(), 2L);

        StowValidationRequest request7 =
                createAndAddReqToFacts(requestList, stack4.getPrimaryKey(), 1L);
        StowValidationRequest request8 =
                createAndAddReqToFacts(requestList, stack4.getPrimaryKey(), 2L);

        StowValidationRequest request9 =
                createAndAddReqToFacts(requestList, stack5.getPrimaryKey(), 1L);
        StowValidationRequest request10 =
                createAndAddReqToFacts(requestList, stack5.getPrimaryKey(), 2L);

        UnitFacilityVisit ufvInYard45Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);

        // Rebuild the live positionable cache
        YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());

        _yardStowValidator.validateStowPositions(ufvInYard45Foot, requestList, TimeFrame.CURRENT);
        //Preferred slots
        assertTrue("System does NOT allow to place a 45' container in a preferred slot", request1.isPositionSuitable());
        assertTrue("System does NOT allow to place a 45' container in a preferred slot", !hasMessage(request2.getViolationsChain(), YardPropertyKeys.YARD_STOW_45_IN_NON_45_PREFERRED_STACK) && !hasMessage(request2.getViolationsChain(), YardPropertyKeys.YARD_STOW_45_EXTENDS_TO_NON_45_PREFERRED_STACK));
        assertFalse("System does NOT allow to place a 45' container in a preferred slot", request3.isPositionSuitable());
        assertTrue("System does NOT allow to place a 45' container in a preferred slot", hasMessage(request4.getViolationsChain(), YardPropertyKeys.YARD_STOW_45_EXTENDS_TO_NON_45_PREFERRED_STACK));
        assertFalse("System does NOT allow to place a 45' container in a preferred slot", request5.isPositionSuitable());
        assertTrue("System does NOT allow to place a 45' container in a preferred slot", hasMessage(request6.getViolationsChain(), YardPropertyKeys.YARD_STOW_45_EXTENDS_TO_NON_45_PREFERRED_STACK));
        //Only status
        assertTrue("System allows 45' container in a non-preferred slot", hasMessage(request7.getViolationsChain(), YardPropertyKeys.YARD_STOW_45_IN_NON_45_PREFERRED_STACK));
        assertTrue("System allows 45' container in a non-preferred slot", hasMessage(request8.getViolationsChain(), YardPropertyKeys.YARD_STOW_45_IN_NON_45_PREFERRED_STACK));
        //No status
        assertTrue("System allows 45' container in a non-preferred slot", hasMessage(request9.getViolationsChain(), YardPropertyKeys.YARD_STOW_45_IN_NON_45_PREFERRED_STACK));
        assertTrue("System allows 45' container in a non-preferred slot", hasMessage(request10.getViolationsChain(), YardPropertyKeys.YARD_STOW_45_IN_NON_45_PREFERRED_STACK));

        endHibernate();

        persistConfigSetting(YardConfig.DESIGNATE_PREFERRED_SLOTS_45, null);
        persistConfigSetting(YardConfig.ALLOW_PARTIAL_OVERHANG_45, null);

    }


}
