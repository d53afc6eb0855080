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

	public void testStackStatusRoadway() {
		String yardId = "STW10";
		String containerOn20Position1 = "240903.1";
		String containerOn20Position2 = "240703.1";
		String containerOn20Position3 = "241103.1";
		String stackToSetStatus = "240903";
		String twentyFootId1 = "KRKW3820434";
		String fortyFootId2 = "KRKW3820444";
		String container20FType = "2100";
		String container40FType = "4000";
		String CONTAINER_SLOT = "240101.1";
		YardTestScope yts = this.setupSimpleAscYardModel(yardId, new String[]{twentyFootId1, fortyFootId2}, "24ASC", "48WS");
		ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
		UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());
		startHibernateWithUser(userContext);
		ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
		Serializable twentyFootContainer1Id = makeUfv(twentyFootId1, container20FType, UfvTransitStateEnum.S40_YARD, CONTAINER_SLOT);
		Serializable fortyFootContainer1Id = makeUfv(fortyFootId2, container40FType, UfvTransitStateEnum.S40_YARD, CONTAINER_SLOT);
		endHibernate();
		startHibernateWithUser(userContext);
		UnitFacilityVisit ufvInYard20Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, twentyFootContainer1Id);
		assertNotNull("Test data setup - Unit facility visit is not created", ufvInYard20Foot);
		Yard yard = (Yard) _hibernateApi.load(Yard.class, yts.getYrdGkey());
		StackStatus stackStatus = YardTestUtils.findOrCreateStackStatus(getYardBinFromBinName(stackToSetStatus));
		stackStatus.setStackstatusStatusChars("R     ");
		assertNotNull("Test data setup - cannot set Roadway status for a stack.", stackStatus);
		endHibernate();
		startHibernateWithUser(userContext);
		//force live positionable cache rebuild
		YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
		ufvInYard20Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, twentyFootContainer1Id);
		BizViolation violation = _yardStowValidator.validateYardStow(ufvInYard20Foot, containerOn20Position1, TimeFrame.CURRENT);
		assertTrue("System allows to stow a container in a stack blocked by a roadway.", hasMessage(violation, YardPropertyKeys.YARD_STOW_BLOCKED_BY_ROADWAY));

		violation = _yardStowValidator.validateYardStow(ufvInYard20Foot, containerOn20Position2, TimeFrame.CURRENT);
		assertNull("System does NOT allow to stow a 20' container adjacent to a stack blocked by a roadway.", violation);

		UnitFacilityVisit ufvInYard40Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, fortyFootContainer1Id);
		violation = _yardStowValidator.validateYardStow(ufvInYard40Foot, containerOn20Position2, TimeFrame.CURRENT);
		assertTrue("System allows to stow a 40' container in a stack, it extends to the adjacent stack blocked by a roadway.", hasMessage(violation, YardPropertyKeys.YARD_STOW_ROADWAY_AT_EXTENDS_TO_STACK));

		ufvInYard40Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, fortyFootContainer1Id);
		violation = _yardStowValidator.validateYardStow(ufvInYard40Foot, containerOn20Position3, TimeFrame.CURRENT);
		assertNull("System does NOT allow to stow a 40' container 2 rows ahead a stack blocked by a roadway.", violation);
		endHibernate();

	}

	public void testRoadwayAt45ExtendsStack() {
		String yardId = "STW11";
		String blockedContPosition = "240903.1";
		String yardTierPosStackBin = "240903";
		String twentyFiveFootId = "KRKW3820454";
		String container45FType = "L000";
		String CONTAINER_SLOT = "240101.1";
		YardTestScope yts = this.setupSimpleAscYardModel(yardId, new String[]{twentyFiveFootId}, "24ASC", "48WS");
		ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
		UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());

		//--------- SET CONFIG SETTINGS ----------//
		// Designate preferred slots should be set to FALSE.
		persistConfigSetting(YardConfig.DESIGNATE_PREFERRED_SLOTS_45, Boolean.FALSE);
		// Allow overhanging 45s should be set to TRUE.
		persistConfigSetting(YardConfig.ALLOW_PARTIAL_OVERHANG_45, Boolean.TRUE);
		//--------------- END OF CONFIG SETTING ---------//

		startHibernateWithUser(userContext);
		ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
		Serializable container1Id = makeUfv(twentyFiveFootId, container45FType, UfvTransitStateEnum.S40_YARD, CONTAINER_SLOT);
		endHibernate();
		startHibernateWithUser(userContext);
		UnitFacilityVisit ufvInYard45Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, container1Id);
		assertNotNull("Test data setup - Unit facility visit is not created", ufvInYard45Foot);
		Yard yard = (Yard) _hibernateApi.load(Yard.class, yts.getYrdGkey());
		StackStatus stackStatus = YardTestUtils.findOrCreateStackStatus(getYardBinFromBinName(yardTierPosStackBin));
		stackStatus.setStackstatusStatusChars("R     ");
		assertNotNull("Test data setup - cannot set Men working status for a stack.", stackStatus);
		endHibernate();
		startHibernateWithUser(userContext);
		//force live positionable cache rebuild
		YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
		ufvInYard45Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, container1Id);
		BizViolation violation = _yardStowValidator.validateYardStow(ufvInYard45Foot, blockedContPosition, TimeFrame.CURRENT);
		assertTrue("System allows to stow a container in a stack blocked by a roadway.", hasMessage(violation, YardPropertyKeys.YARD_STOW_BLOCKED_BY_ROADWAY));
		violation = _yardStowValidator.validateYardStow(ufvInYard45Foot, "240703.1", TimeFrame.CURRENT);
		assertTrue("System allows to stow a 45' container in a stack, it extends to the adjacent stack blocked by a roadway.",
				hasMessage(violation, YardPropertyKeys.YARD_STOW_ROADWAY_AT_EXTENDS_TO_STACK));
		violation = _yardStowValidator.validateYardStow(ufvInYard45Foot, "240503.1", TimeFrame.CURRENT);
		assertTrue("System allows to stow a 45' container in a stack, it extends to the adjacent stack blocked by a roadway.",
				hasMessage(violation, YardPropertyKeys.YARD_STOW_ROADWAY_AT_EXTENDS_TO_STACK));
		violation = _yardStowValidator.validateYardStow(ufvInYard45Foot, "241103.1", TimeFrame.CURRENT);
		assertNull("System does NOT allow to stow a 45' container next to a stack blocked by a roadway.", violation);
		endHibernate();

		//--------- RESET CONFIG SETTING TO DEFAULT ----------//
		persistConfigSetting(YardConfig.DESIGNATE_PREFERRED_SLOTS_45, null);
		persistConfigSetting(YardConfig.ALLOW_PARTIAL_OVERHANG_45, null);
		//--------------- END OF CONFIG SETTING ---------//
	}

	public void testStackStatusAisle() {
		String yardId = "STW12";
		String containerOn20Position1 = "240903.1";
		String containerOn20Position2 = "240703.1";
		String containerOn20Position3 = "241103.1";
		String stackToSetStatus = "240903";
		String twentyFootId1 = "KRKW3820464";
		String fortyFootId2 = "KRKW3820474";
		String container20FType = "2100";
		String container40FType = "4000";
		String CONTAINER_SLOT = "240101.1";
		YardTestScope yts = this.setupSimpleAscYardModel(yardId, new String[]{twentyFootId1, fortyFootId2}, "24ASC", "48WS");
		ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
		UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());
		startHibernateWithUser(userContext);
		ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
		Serializable twentyFootContainer1Id = makeUfv(twentyFootId1, container20FType, UfvTransitStateEnum.S40_YARD, CONTAINER_SLOT);
		Serializable fortyFootContainer1Id = makeUfv(fortyFootId2, container40FType, UfvTransitStateEnum.S40_YARD, CONTAINER_SLOT);
		endHibernate();
		startHibernateWithUser(userContext);
		UnitFacilityVisit ufvInYard20Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, twentyFootContainer1Id);
		assertNotNull("Test data setup - Unit facility visit is not created", ufvInYard20Foot);
		Yard yard = (Yard) _hibernateApi.load(Yard.class, yts.getYrdGkey());
		StackStatus stackStatus = YardTestUtils.findOrCreateStackStatus(getYardBinFromBinName(stackToSetStatus));
		stackStatus.setStackstatusStatusChars("A     ");
		assertNotNull("Test data setup - cannot set Aisle status for a stack.", stackStatus);
		endHibernate();
		startHibernateWithUser(userContext);
		//force live positionable cache rebuild
		YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
		ufvInYard20Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, twentyFootContainer1Id);
		BizViolation violation = _yardStowValidator.validateYardStow(ufvInYard20Foot, containerOn20Position1, TimeFrame.CURRENT);
		assertTrue("System allows to stow a container in a stack designated to be an Aisle.", hasMessage(violation, YardPropertyKeys.YARD_STOW_STACK_IS_AISLE));
		violation = _yardStowValidator.validateYardStow(ufvInYard20Foot, containerOn20Position2, TimeFrame.CURRENT);
		assertNull("System does NOT allow to stow a 20' container adjacent to a stack designated to be an Aisle.", violation);
		UnitFacilityVisit ufvInYard40Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, fortyFootContainer1Id);
		violation = _yardStowValidator.validateYardStow(ufvInYard40Foot, containerOn20Position2, TimeFrame.CURRENT);
		assertTrue("System allows to stow a 40' container in a stack, it extends to the adjacent stack designated to be an Aisle.", 
				hasMessage(violation, YardPropertyKeys.YARD_STOW_EXTENDS_TO_STACK_AISLE));
		ufvInYard40Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, fortyFootContainer1Id);
		violation = _yardStowValidator.validateYardStow(ufvInYard40Foot, containerOn20Position3, TimeFrame.CURRENT);
		assertNull("System does NOT allow to stow a 40' container 2 rows ahead a stack designated to be an Aisle.", violation);
		endHibernate();
	}

	public void test45ExtendsStackIsAisle() {
		String yardId = "STW13";
		String blockedContPosition = "240903.1";
		String yardTierPosStackBin = "240903";
		String twentyFiveFootId = "KRKW3820484";
		String container45FType = "L000";
		String CONTAINER_SLOT = "240101.1";
		YardTestScope yts = this.setupSimpleAscYardModel(yardId, new String[]{twentyFiveFootId}, "24ASC", "48WS");
		ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
		UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());

		//--------- SET CONFIG SETTINGS ----------//
		// Designate preferred slots should be set to FALSE.
		persistConfigSetting(YardConfig.DESIGNATE_PREFERRED_SLOTS_45, Boolean.FALSE);
		// Allow overhanging 45s should be set to TRUE.
		persistConfigSetting(YardConfig.ALLOW_PARTIAL_OVERHANG_45, Boolean.TRUE);
		//--------------- END OF CONFIG SETTING ---------//

		startHibernateWithUser(userContext);
		ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
		Serializable container1Id = makeUfv(twentyFiveFootId, container45FType, UfvTransitStateEnum.S40_YARD, CONTAINER_SLOT);
		endHibernate();
		startHibernateWithUser(userContext);
		UnitFacilityVisit ufvInYard45Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, container1Id);
		assertNotNull("Test data setup - Unit facility visit is not created", ufvInYard45Foot);
		Yard yard = (Yard) _hibernateApi.load(Yard.class, yts.getYrdGkey());
		StackStatus stackStatus = YardTestUtils.findOrCreateStackStatus(getYardBinFromBinName(yardTierPosStackBin));
		stackStatus.setStackstatusStatusChars("A     ");
		assertNotNull("Test data setup - cannot set Aisle status for a stack.", stackStatus);
		endHibernate();
		startHibernateWithUser(userContext);
		//force live positionable cache rebuild
		YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
		ufvInYard45Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, container1Id);
		BizViolation violation = _yardStowValidator.validateYardStow(ufvInYard45Foot, blockedContPosition, TimeFrame.CURRENT);
		assertTrue("System allows to stow a container in a stack designated to be an Aisle.", hasMessage(violation, YardPropertyKeys.YARD_STOW_STACK_IS_AISLE));
		violation = _yardStowValidator.validateYardStow(ufvInYard45Foot, "240703.1", TimeFrame.CURRENT);
		assertTrue("System allows to stow a 45' container in a stack, it extends to the adjacent stack designated to be an Aisle.",
				hasMessage(violation, YardPropertyKeys.YARD_STOW_EXTENDS_TO_STACK_AISLE));
		violation = _yardStowValidator.validateYardStow(ufvInYard45Foot, "240503.1", TimeFrame.CURRENT);
		assertTrue("System allows to stow a 45' container in a stack, it extends to the adjacent stack designated to be an Aisle.",
				hasMessage(violation, YardPropertyKeys.YARD_STOW_EXTENDS_TO_STACK_AISLE));
		violation = _yardStowValidator.validateYardStow(ufvInYard45Foot, "241103.1", TimeFrame.CURRENT);
		assertNull("System does NOT allow to stow a 45' container next to a stack designated to be an Aisle.", violation);
		endHibernate();

		//--------- RESET CONFIG SETTING TO DEFAULT ----------//
		persistConfigSetting(YardConfig.DESIGNATE_PREFERRED_SLOTS_45, null);
		persistConfigSetting(YardConfig.ALLOW_PARTIAL_OVERHANG_45, null);
		//--------------- END OF CONFIG SETTING ---------//
	}

	public void testStackStatusLightPole() {
		String yardId = "STW14";
		String containerOn20Position1 = "240903.1";
		String containerOn20Position2 = "240703.1";
		String containerOn20Position3 = "241103.1";
		String stackToSetStatus = "240903";
		String twentyFootId1 = "KRKW3820494";
		String fortyFootId2 = "KRKW3821414";
		String container20FType = "2100";
		String container40FType = "4000";
		String CONTAINER_SLOT = "240101.1";
		YardTestScope yts = this.setupSimpleAscYardModel(yardId, new String[]{twentyFootId1, fortyFootId2}, "24ASC", "48WS");
		ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
		UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());
		startHibernateWithUser(userContext);
		ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
		Serializable twentyFootContainer1Id = makeUfv(twentyFootId1, container20FType, UfvTransitStateEnum.S40_YARD, CONTAINER_SLOT);
		Serializable fortyFootContainer1Id = makeUfv(fortyFootId2, container40FType, UfvTransitStateEnum.S40_YARD, CONTAINER_SLOT);
		endHibernate();
		startHibernateWithUser(userContext);
		UnitFacilityVisit ufvInYard20Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, twentyFootContainer1Id);
		assertNotNull("Test data setup - Unit facility visit is not created", ufvInYard20Foot);
		Yard yard = (Yard) _hibernateApi.load(Yard.class, yts.getYrdGkey());
		StackStatus stackStatus = YardTestUtils.findOrCreateStackStatus(getYardBinFromBinName(stackToSetStatus));
		stackStatus.setStackstatusStatusChars("P     ");
		assertNotNull("Test data setup - cannot set Light pole status for a stack.", stackStatus);
		endHibernate();
		startHibernateWithUser(userContext);
		//force live positionable cache rebuild
		YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
		ufvInYard20Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, twentyFootContainer1Id);
		BizViolation violation = _yardStowValidator.validateYardStow(ufvInYard20Foot, containerOn20Position1, TimeFrame.CURRENT);
		assertTrue("System allows to stow a container in a stack blocked by light pole.", hasMessage(violation, YardPropertyKeys.YARD_STOW_LIGHT_POLE_AT_STACK));
		violation = _yardStowValidator.validateYardStow(ufvInYard20Foot, containerOn20Position2, TimeFrame.CURRENT);
		assertNull("System does NOT allow to stow a 20' container adjacent to a stack blocked by light pole.", violation);
		UnitFacilityVisit ufvInYard40Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, fortyFootContainer1Id);
		violation = _yardStowValidator.validateYardStow(ufvInYard40Foot, containerOn20Position2, TimeFrame.CURRENT);
		assertTrue("System allows to stow a 40' container in a stack, it extends to the adjacent stack blocked by light pole.", 
				hasMessage(violation, YardPropertyKeys.YARD_STOW_LIGHT_POLE_AT_EXTENDS_TO_STACK));
		ufvInYard40Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, fortyFootContainer1Id);
		violation = _yardStowValidator.validateYardStow(ufvInYard40Foot, containerOn20Position3, TimeFrame.CURRENT);
		assertNull("System does NOT allow to stow a 40' container 2 rows ahead a stack blocked by light pole.", violation);
		endHibernate();
	}


}
