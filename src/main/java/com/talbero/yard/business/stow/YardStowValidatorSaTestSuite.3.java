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
import com.talbero.yard.YardConfig;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.YardTestUtils;
import com.talbero.yard.business.model.YardTestScope;

import java.io.Serializable;

public class YardStowValidatorSaTestSuite extends YardStowValidatorTestCase {

    //------------------------------ Block-on-Stack ---------------------------------------------

    /**
     * Verifies that we can NOT stow 45-foot container in a stack blocked by light pole.
     * Also verifies that a 45-foot container can not overlap a stack blocked by light pole.
     */
    public void testLightPoleAt45ExtendsStack() {
        String yardId = "STW15";
        String positionSlot = "240903.1";
        String positionSlot2 = "240703.1";
        String positionSlot3 = "240503.1";
        String positionSlot4 = "241103.1";
        String stackBinName = "240903";
        String ctrId = "KRKW3821424";
        String eqType45 = "L000";
        String slot1 = "240101.1";
        YardTestScope yts = setupSimpleAscYardModel(yardId, new String[]{ctrId}, "24ASC", "48WS");
        // Get User Context.
        ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
        UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());
        //Do not designate slots and allow partial overhangs for the 45' container
        persistConfigSetting(YardConfig.DESIGNATE_PREFERRED_SLOTS_45, Boolean.FALSE);
        persistConfigSetting(YardConfig.ALLOW_PARTIAL_OVERHANG_45, Boolean.TRUE);
        startHibernateWithUser(userContext);
        // Setup a UFV (ctrId, eqSize, inventoryState, positionslot).
        ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
        Serializable ufvGkey = makeUfv(ctrId, eqType45, UfvTransitStateEnum.S40_YARD, slot1);
        endHibernate();
        startHibernateWithUser(userContext);
        // Verify that the UFV was created.
        UnitFacilityVisit ufvInYard45Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey);
        assertNotNull("Test data setup - Unit facility visit is not created", ufvInYard45Foot);
        // Get Yard
        Yard yard = (Yard) _hibernateApi.load(Yard.class, yts.getYrdGkey());
        // Search or Create Stack Status.
        StackStatus stackStatus = YardTestUtils.findOrCreateStackStatus(getYardBinFromBinName(stackBinName));
        // Set Stack Status as Light Pole.
        stackStatus.setStackstatusStatusChars("P     ");
        assertNotNull("Test data setup - cannot set Light pole status for a stack.", stackStatus);
        endHibernate();
        startHibernateWithUser(userContext);
        //Rebuild the cache so that the the cacheTO can be reloaded with updated stack statuses.
        YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
        // Verify the UFV is ready to validate.
        ufvInYard45Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey);
        // Validate move of 45' container into the stack blocked by light pole.
        BizViolation violation = _yardStowValidator.validateYardStow(ufvInYard45Foot, positionSlot, TimeFrame.CURRENT);
        assertTrue("System allows to stow a container in a stack blocked by light pole.",
                hasMessage(violation, YardPropertyKeys.YARD_STOW_LIGHT_POLE_AT_STACK));
        // Validate move to a stack from which the 45' container extends into the blocked stack.
        violation = _yardStowValidator.validateYardStow(ufvInYard45Foot, positionSlot2, TimeFrame.CURRENT);
        assertTrue("System allows to stow a 45' container in a stack, it extends to the adjacent stack" +
                " blocked by light pole",
                hasMessage(violation, YardPropertyKeys.YARD_STOW_LIGHT_POLE_AT_EXTENDS_TO_STACK));
        // Validate move to a further stack from which the 45' container still extends into the blocked stack.
        violation = _yardStowValidator.validateYardStow(ufvInYard45Foot, positionSlot3, TimeFrame.CURRENT);
        assertTrue("System allows to stow a 45' container in a stack, it extends to the adjacent stack" +
                " blocked by light pole.",
                hasMessage(violation, YardPropertyKeys.YARD_STOW_LIGHT_POLE_AT_EXTENDS_TO_STACK));
        // Validate move to the stack on the other side of the blocked stack.
        violation = _yardStowValidator.validateYardStow(ufvInYard45Foot, positionSlot4, TimeFrame.CURRENT);
        assertNull("System does NOT allow to stow a 45' container next to a stack" +
                " blocked by light pole.",
                violation);
        endHibernate();
        // Undo the changes made for allowing partial overhangs and undesignating slots for 45' container.
        persistConfigSetting(YardConfig.DESIGNATE_PREFERRED_SLOTS_45, null);
        persistConfigSetting(YardConfig.ALLOW_PARTIAL_OVERHANG_45, null);
    }

    /**
     * Verifies that we can NOT stow 20-foot or 40-foot container in a stack blocked by hydrant.
     * Also verifies that a 40-foot container can not overlap a stack blocked by hydrant.
     */
    public void testStackStatusHydrant() {
        String yardId = "STW16";

        String positionSlot = "240903.1";
        String positionSlot2 = "240703.1";
        String positionSlot3 = "241103.1";

        String stackBinName = "240903";
        String ctrId = "KRKW3820434";
        String ctrId2 = "KRKW3821444";

        String eqType20 = "2100";
        String eqType40 = "4000";

        String slot1 = "240101.1";

        YardTestScope yts = setupSimpleAscYardModel(yardId, new String[]{ctrId, ctrId2}, "24ASC", "48WS");
        // Get User Context.
        ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
        UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());

        startHibernateWithUser(userContext);

        // Setup a UFV (ctrId, eqSize, inventoryState, positionslot).
        ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
        // Set up a 20' UFV.
        Serializable ufvGkey1 = makeUfv(ctrId, eqType20, UfvTransitStateEnum.S40_YARD, slot1);
        // Setup a 40' UFV.
        Serializable ufvGkey2 = makeUfv(ctrId2, eqType40, UfvTransitStateEnum.S40_YARD, slot1);

        endHibernate();
        startHibernateWithUser(userContext);

        // Verify that the UFV was created.
        UnitFacilityVisit ufvInYard20Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
        assertNotNull("Test data setup - Unit facility visit is not created", ufvInYard20Foot);
        // Get Yard
        Yard yard = (Yard) _hibernateApi.load(Yard.class, yts.getYrdGkey());
        // Search or Create Stack Status.
        StackStatus stackStatus = YardTestUtils.findOrCreateStackStatus(getYardBinFromBinName(stackBinName));
        // Set Stack Status as Hydrant.
        stackStatus.setStackstatusStatusChars("H     ");
        assertNotNull("Test data setup - cannot set Hydrant status for a stack.", stackStatus);
        endHibernate();
        startHibernateWithUser(userContext);
        //Rebuild the cache so that the the cacheTO can be reloaded with updated stack statuses.
        YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());

        // Verify the 20' UFV is ready to validate.
        ufvInYard20Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
        // Validate move from 20' container to the stack blocked by Hydrant.
        BizViolation violation = _yardStowValidator.validateYardStow(ufvInYard20Foot, positionSlot, TimeFrame.CURRENT);
        assertTrue("System allows to stow a container in a stack blocked by hydrant.",
                hasMessage(violation, YardPropertyKeys.YARD_STOW_FIRE_HYDRANT_AT_STACK));
        // Validate move into the stack adjacent to the hydrant-blocked stack.
        violation = _yardStowValidator.validateYardStow(ufvInYard20Foot, positionSlot2, TimeFrame.CURRENT);
        assertNull("System does NOT allow to stow a 20' container adjacent to a stack" +
                " blocked by hydrant.",
                violation);

        // Verify the 40' UFV is ready to validate.
        UnitFacilityVisit ufvInYard40Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey2);
        // Validate move from 40' container into the stack adjacent to the Hydrant blocked stack.
        violation = _yardStowValidator.validateYardStow(ufvInYard40Foot, positionSlot2, TimeFrame.CURRENT);
        assertTrue("System allows to stow a 40' container in a stack, it extends to the adjacent" +
                " stack blocked by hydrant.",
                hasMessage(violation, YardPropertyKeys.YARD_STOW_FIRE_HYDRANT_AT_EXTENDS_TO_STACK));

        // Verify the 40' UFV is ready to validate.
        ufvInYard40Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey2);
        // Validate move from 40' container to a stack two rows ahead of the hydrant blocked stack.
        violation = _yardStowValidator.validateYardStow(ufvInYard40Foot, positionSlot3, TimeFrame.CURRENT);
        assertNull("System does NOT allow to stow a 40' container 2 rows ahead a stack" +
                " blocked by hydrant.",
                violation);
        endHibernate();
    }

    /**
     * Verifies that we can NOT stow 45-foot container on a stack blocked by hydrant.
     * Also verifies that a 45-foot container can not extend into a stack blocked by hydrant.
     */
    public void testHydrantAt45ExtendsStack() {
        String yardId = "STW17";
        String positionSlot = "240903.1";
        String positionSlot2 = "240703.1";
        String positionSlot3 = "240503.1";
        String positionSlot4 = "241103.1";
        String stackBinName = "240903";
        String ctrId = "KRKW3821454";
        String eqType45 = "L000";
        String slot1 = "240101.1";
        YardTestScope yts = setupSimpleAscYardModel(yardId, new String[]{ctrId}, "24ASC", "48WS");
        // Get User Context.
        ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
        UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());
        //Do not designate slots and allow partial overhangs for the 45' container
        persistConfigSetting(YardConfig.DESIGNATE_PREFERRED_SLOTS_45, Boolean.FALSE);
        persistConfigSetting(YardConfig.ALLOW_PARTIAL_OVERHANG_45, Boolean.TRUE);
        startHibernateWithUser(userContext);
        // Setup a UFV (ctrId, eqSize, inventoryState, positionslot).
        ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
        Serializable ufvGkey = makeUfv(ctrId, eqType45, UfvTransitStateEnum.S40_YARD, slot1);
        endHibernate();
        startHibernateWithUser(userContext);
        // Verify that the UFV was created.
        UnitFacilityVisit ufvInYard45Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey);
        assertNotNull("Test data setup - Unit facility visit is not created", ufvInYard45Foot);
        // Get Yard
        Yard yard = (Yard) _hibernateApi.load(Yard.class, yts.getYrdGkey());
        // Search or Create Stack Status.
        StackStatus stackStatus = YardTestUtils.findOrCreateStackStatus(getYardBinFromBinName(stackBinName));
        // Set Stack Status as hydrant.
        stackStatus.setStackstatusStatusChars("H     ");
        assertNotNull("Test data setup - cannot set hydrant status for a stack.", stackStatus);
        endHibernate();
        //Rebuild the cache so that the the cacheTO can be reloaded with updated stack statuses.
        YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
        startHibernateWithUser(userContext);
        // Verify the UFV is ready to validate.
        ufvInYard45Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey);
        // Validate move of 45' container into the stack blocked by hydrant.
        BizViolation violation = _yardStowValidator.validateYardStow(ufvInYard45Foot, positionSlot, TimeFrame.CURRENT);
        assertTrue("System allows to stow a container in a stack blocked by hydrant.",
                hasMessage(violation, YardPropertyKeys.YARD_STOW_FIRE_HYDRANT_AT_STACK));
        // Validate move to a stack from which the 45' container extends into the blocked stack.
        violation = _yardStowValidator.validateYardStow(ufvInYard45Foot, positionSlot2, TimeFrame.CURRENT);
        assertTrue("System allows to stow a 45' container in a stack, it extends to the adjacent" +
                " stack blocked by hydrant",
                hasMessage(violation, YardPropertyKeys.YARD_STOW_FIRE_HYDRANT_AT_EXTENDS_TO_STACK));
        // Validate move to a further stack from which the 45' container still extends into the blocked stack.
        violation = _yardStowValidator.validateYardStow(ufvInYard45Foot, positionSlot3, TimeFrame.CURRENT);
        assertTrue("System allows to stow a 45' container in a stack, it extends to the adjacent" +
                " stack blocked by hydrant.",
                hasMessage(violation, YardPropertyKeys.YARD_STOW_FIRE_HYDRANT_AT_EXTENDS_TO_STACK));
        // Validate move to the stack on the other side of the blocked stack.
        violation = _yardStowValidator.validateYardStow(ufvInYard45Foot, positionSlot4, TimeFrame.CURRENT);
        assertNull("System does NOT allow to stow a 45' container next to a stack" +
                " blocked by hydrant.",
                violation);
        endHibernate();
        // Undo the changes made for allowing partial overhangs and undesignating slots for 45' container.
        persistConfigSetting(YardConfig.DESIGNATE_PREFERRED_SLOTS_45, null);
        persistConfigSetting(YardConfig.ALLOW_PARTIAL_OVERHANG_45, null);
    }

    /**
     * Verifies that we can NOT stow 20-foot or 40-foot container in a stack blocked by temporary block status.
     * Also verifies that a 40-foot container can not overlap a temporarily blocked stack.
     */
    public void testStackStatusTempBlocked() {
        String yardId = "STW18";

        String positionSlot = "240903.1";
        String positionSlot2 = "240703.1";
        String positionSlot3 = "241103.1";

        String stackBinName = "240903";
        String ctrId = "KRKW3820464";
        String ctrId2 = "KRKW3821474";

        String eqType20 = "2100";
        String eqType40 = "4000";

        String slot1 = "240101.1";
        YardTestScope yts = setupSimpleAscYardModel(yardId, new String[]{ctrId, ctrId2}, "24ASC", "48WS");
        // Get User Context.
        ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
        UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());

        startHibernateWithUser(userContext);
        // Setup UFVs (ctrId, eqSize, inventoryState, positionslot).
        ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
        // Set up a 20' UFV.
        Serializable ufvGkey1 = makeUfv(ctrId, eqType20, UfvTransitStateEnum.S40_YARD, slot1);
        // Setup a 40' UFV.
        Serializable ufvGkey2 = makeUfv(ctrId2, eqType40, UfvTransitStateEnum.S40_YARD, slot1);
        endHibernate();
        startHibernateWithUser(userContext);
        // Verify that the UFV was created.
        UnitFacilityVisit ufvInYard20Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
        assertNotNull("Test data setup - Unit facility visit is not created", ufvInYard20Foot);
        // Get Yard
        Yard yard = (Yard) _hibernateApi.load(Yard.class, yts.getYrdGkey());
        // Search or Create Stack Status.
        StackStatus stackStatus = YardTestUtils.findOrCreateStackStatus(getYardBinFromBinName(stackBinName));
        // Set Stack Status as Temporarily Blocked.
        stackStatus.setStackstatusStatusChars("X     ");
        assertNotNull("Test data setup - cannot set Temp block status for a stack.", stackStatus);
        endHibernate();
        startHibernateWithUser(userContext);
        //Rebuild the cache so that the the cacheTO can be reloaded with updated stack statuses.
        YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());

        // Verify the 20' UFV is ready to validate.
        ufvInYard20Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
        // Validate move from 20' container to the temporarily blocked stack.
        BizViolation violation = _yardStowValidator.validateYardStow(ufvInYard20Foot, positionSlot, TimeFrame.CURRENT);
        assertTrue("System allows to stow a container in a stack blocked by hydrant.",
                hasMessage(violation, YardPropertyKeys.YARD_STOW_STACK_TEMP_BLOCKED));
        // Validate move into the stack adjacent to the temporarily blocked stack.
        violation = _yardStowValidator.validateYardStow(ufvInYard20Foot, positionSlot2, TimeFrame.CURRENT);
        assertNull("System does NOT allow to stow a 20' container adjacent to a stack" +
                " temporarily blocked.",
                violation);

        // Verify the 40' UFV is ready to validate.
        UnitFacilityVisit ufvInYard40Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey2);
        // Validate move from 40' container into the stack adjacent to a temporarily Blocked stack.
        violation = _yardStowValidator.validateYardStow(ufvInYard40Foot, positionSlot2, TimeFrame.CURRENT);
        assertTrue("System allows to stow a 40' container in a stack, it extends to the adjacent" +
                " stack which is temporarily blocked.",
                hasMessage(violation, YardPropertyKeys.YARD_STOW_EXTENDS_TO_STACK_TEMP_BLOCKED));

        // Verify the 40' UFV is ready to validate.
        ufvInYard40Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey2);
        // Validate move from 40' container to a stack two rows ahead of the temporarily blocked stack.
        violation = _yardStowValidator.validateYardStow(ufvInYard40Foot, positionSlot3, TimeFrame.CURRENT);
        assertNull("System does NOT allow to stow a 40' container 2 rows ahead a stack" +
                " which is temporarily blocked.",
                violation);
        endHibernate();
    }

    /**
     * Verifies that we can NOT stow 45-foot container on a temporary blocked stack.
     * Also verifies that a 45-foot container can not extend into a temporary blocked stack.
     */
    public void testTempBlockOn45ExtendsStack() {
        String yardId = "STW19";
        String positionSlot = "240903.1";
        String positionSlot2 = "240703.1";
        String positionSlot3 = "240503.1";
        String positionSlot4 = "241103.1";
        String stackBinName = "240903";
        String ctrId = "KRKW3821484";
        String eqType45 = "L000";
        String slot1 = "240101.1";
        YardTestScope yts = setupSimpleAscYardModel(yardId, new String[]{ctrId}, "24ASC", "48WS");
        // Get User Context.
        ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
        UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());
        //Do not designate slots and allow partial overhangs for the 45' container
        persistConfigSetting(YardConfig.DESIGNATE_PREFERRED_SLOTS_45, Boolean.FALSE);
        persistConfigSetting(YardConfig.ALLOW_PARTIAL_OVERHANG_45, Boolean.TRUE);
        startHibernateWithUser(userContext);
        // Setup a UFV (ctrId, eqSize, inventoryState, positionslot).
        ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
        Serializable ufvGkey = makeUfv(ctrId, eqType45, UfvTransitStateEnum.S40_YARD, slot1);
        endHibernate();
        startHibernateWithUser(userContext);
        // Verify that the UFV was created.
        UnitFacilityVisit ufvInYard45Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey);
        assertNotNull("Test data setup - Unit facility visit is not created", ufvInYard45Foot);
        // Get Yard
        Yard yard = (Yard) _hibernateApi.load(Yard.class, yts.getYrdGkey());
        // Search or Create Stack Status.
        StackStatus stackStatus = YardTestUtils.findOrCreateStackStatus(getYardBinFromBinName(stackBinName));
        // Set Stack Status as Temp Blocked.
        stackStatus.setStackstatusStatusChars("X     ");
        assertNotNull("Test data setup - cannot set Temp block status for a stack.", stackStatus);
        endHibernate();
        startHibernateWithUser(userContext);
        //Rebuild the cache so that the the cacheTO can be reloaded with updated stack statuses.
        YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
        // Verify the UFV is ready to validate.
        ufvInYard45Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey);
        // Validate move of 45' container into the temporarily blocked stack.
        BizViolation violation = _yardStowValidator.validateYardStow(ufvInYard45Foot, positionSlot, TimeFrame.CURRENT);
        assertTrue("System allows to stow a container in a stack which is temporarily blocked.",
                hasMessage(violation, YardPropertyKeys.YARD_STOW_STACK_TEMP_BLOCKED));
        // Validate move to a stack from which the 45' container extends into the blocked stack.
        violation = _yardStowValidator.validateYardStow(ufvInYard45Foot, positionSlot2, TimeFrame.CURRENT);
        assertTrue("System allows to stow a 45' container in a stack, it extends to the adjacent" +
                " stack which is temporarily blocked",
                hasMessage(violation, YardPropertyKeys.YARD_STOW_EXTENDS_TO_STACK_TEMP_BLOCKED));
        // Validate move to a further stack from which the 45' container still extends into the blocked stack.
        violation = _yardStowValidator.validateYardStow(ufvInYard45Foot, positionSlot3, TimeFrame.CURRENT);
        assertTrue("System allows to stow a 45' container in a stack, it extends to the adjacent" +
                " stack which is temporarily blocked.",
                hasMessage(violation, YardPropertyKeys.YARD_STOW_EXTENDS_TO_STACK_TEMP_BLOCKED));
        // Validate move to the stack on the other side of the blocked stack.
        violation = _yardStowValidator.validateYardStow(ufvInYard45Foot, positionSlot4, TimeFrame.CURRENT);
        assertNull("System does NOT allow to stow a 45' container next to a stack" +
                " which is temporarily blocked.",
                violation);
        endHibernate();
        // Undo the changes made for allowing partial overhangs and undesignating slots for 45' container.
        persistConfigSetting(YardConfig.DESIGNATE_PREFERRED_SLOTS_45, null);
        persistConfigSetting(YardConfig.ALLOW_PARTIAL_OVERHANG_45, null);
    }
}
