package com.talbero.yard.business.stow;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.atoms.TankRailTypeEnum;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.portal.context.ArgoUserContextProvider;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.YardTestUtils;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardTestScope;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class YardStowValidatorSaTestSuite extends YardStowValidatorTestCase {

	protected static final Logger LOGGER = Logger.getLogger(YardStowValidatorSaTestSuite.class);

	public void testPerformanceForFortyFiveCtrFullBlock() throws Exception
	{
		String yardId = "PRF3";
		String cntrNbr = "KRKW9819264";

		String eqTypeL000 = "L000"; //45 ft
		String eqType2100 = "2100"; //20 ft
		String loc40 = "240101.1";
		String loc41 = "240703.1";
		String loc42 = "240703.2";
		String loc43 = "240703.3";
		String loc44 = "240903.1";
		String loc45 = "240903.2";
		String loc46 = "240903.3";
		String loc47 = "241103.1";
		String loc48 = "241103.3"; //241103.2 is left free
		String loc49 = "241303.1";
		String loc50 = "241303.2";
		String loc51 = "241303.3";
		String loc52 = "241503.1";
		String loc53 = "241503.2";
		String loc54 = "241503.3";

		String[] yardLocs = new String[]{loc41, loc42, loc43, loc44, loc45, loc46, loc47, loc48, loc49, loc50, loc51, loc52, loc53, loc54};

		YardTestScope yts =  YardTestUtils.initYardTestScope(yardId);

		ArgoUserContextProvider userContextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
		UserContext uc = userContextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());
		startHibernateWithUser(uc);

		purgeUnitsByEqId(cntrNbr);
		clearPerformanceTestContainers(yardLocs.length);
		_hibernateApi.flush();
		setupYardModel(yts, "24ASC", "48WS", YardBlockTypeEnum.ASC);
		endHibernate();

		startHibernateWithUser(uc);
		ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
		Serializable ufvGkey45FootInPrf3 = makeUfv(cntrNbr, eqTypeL000, UfvTransitStateEnum.S40_YARD, loc40);
		occupySlots(yardLocs, eqType2100);
		endHibernate();

		startHibernateWithUser(uc);
		AbstractBin ybm = getYardModel(yts);
		AbstractBin abnStow241103 = ybm.findDescendantBinFromInternalSlotString("241103", null);

		List<StowValidationRequest> reqs = new ArrayList<>();
		createAndAddReqToFacts(reqs, abnStow241103.getPrimaryKey(), 2L);

		UnitFacilityVisit ufv = (UnitFacilityVisit)_hibernateApi.load(UnitFacilityVisit.class, ufvGkey45FootInPrf3);
		CodeTimer timer = new CodeTimer(LOGGER);
		YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
		_yardStowValidator.validateStowPositions(ufv, reqs, TimeFrame.CURRENT);
		timer.report(Level.INFO, "STOW VALIDATION END TRIP 1 :: ", true);

		reqs = new ArrayList<>();
		createAndAddReqToFacts(reqs, abnStow241103.getPrimaryKey(), 2L);

		_yardStowValidator.validateStowPositions(ufv, reqs, TimeFrame.CURRENT);
		timer.report(Level.INFO, "STOW VALIDATION END TRIP 2 :: ", true);
		endHibernate();
	}

	public void testTankRailConstraints()
	{
		String yardId = "STW51";
		String loc5 = "240903.1";
		String loc6 = "241103.1";
		String loc7 = "241303.1";
		String loc8 = "241503.1";

		String cntrNbr1 = "KRKW3819404"; //tank container for applicable rail constraints
		String cntrNbr2 = "KRKW3819414"; //tank container for applicable rail constraints
		String cntrNbr3 = "KRKW3819424"; //tank container for applicable rail constraints
		String cntrNbr4 = "KRKW3819434"; //40 ft container
		String cntrNbr5 = "KRKW3819444"; //tank container with no rails
		String cntrNbr6 = "KRKW3819464"; //tank container for Unknown rail constraints
		String cntrNbr7 = "KRKW3819474"; //tank container for Unconfigured rail constraints
		String eqType = "20T0"; //20 ft tank container
		String eqType40 = "4000"; //40 ft container
		String loc1 = "240101.1";

		//prepare yard model
		YardTestScope yardTestScope = setupSimpleAscYardModel(yardId, new String[]{cntrNbr1, cntrNbr2, cntrNbr3, cntrNbr4, cntrNbr5, cntrNbr6, cntrNbr7}, "24ASC", "48WS");

		//create context
		ArgoUserContextProvider userContextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
		UserContext uc = userContextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yardTestScope.getYrdGkey(), Roastery.getBeanFactory());
		startHibernateWithUser(uc);
		ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);

		//create UFVs, their rail types are set below
		Serializable ufvGkey1 = makeUfv(cntrNbr1, eqType, UfvTransitStateEnum.S40_YARD, loc5);
		Serializable ufvGkey2 = makeUfv(cntrNbr2, eqType, UfvTransitStateEnum.S40_YARD, loc6);
		Serializable ufvGkey3 = makeUfv(cntrNbr3, eqType, UfvTransitStateEnum.S40_YARD, loc1);
		Serializable ufvGkey4 = makeUfv(cntrNbr4, eqType40, UfvTransitStateEnum.S40_YARD, loc1);
		Serializable ufvGkey5 = makeUfv(cntrNbr5, eqType, UfvTransitStateEnum.S40_YARD, loc1);
		Serializable ufvGkey6 = makeUfv(cntrNbr6, eqType, UfvTransitStateEnum.S40_YARD, loc7);
		Serializable ufvGkey7 = makeUfv(cntrNbr7, eqType, UfvTransitStateEnum.S40_YARD, loc8);

		updateTankRailType(ufvGkey1, TankRailTypeEnum.BOTH);
		updateTankRailType(ufvGkey2, TankRailTypeEnum.BOTTOM);
		updateTankRailType(ufvGkey3, TankRailTypeEnum.BOTTOM);
		updateTankRailType(ufvGkey5, TankRailTypeEnum.NONE);
		updateTankRailType(ufvGkey6, TankRailTypeEnum.UNKNOWN);
		updateTankRailType(ufvGkey7, null); //unconfigured

		endHibernate(); //commit all changes
		startHibernateWithUser(uc);

		AbstractBin ybm = getYardModel(yardTestScope);

		AbstractBin abnStow240901 = ybm.findDescendantBinFromInternalSlotString("240903", null);
		AbstractBin abnStow241101 = ybm.findDescendantBinFromInternalSlotString("241103", null);
		AbstractBin abnStow240903 = ybm.findDescendantBinFromInternalSlotString("241003", null);
		AbstractBin abnStow241901 = ybm.findDescendantBinFromInternalSlotString("241903", null);
		AbstractBin abnStow241301 = ybm.findDescendantBinFromInternalSlotString("241303", null);
		AbstractBin abnStow241501 = ybm.findDescendantBinFromInternalSlotString("241503", null);

		List<StowValidationRequest> reqs = new ArrayList<>();
		StowValidationRequest request1 = createAndAddReqToFacts(reqs, ufvGkey3, abnStow240901.getPrimaryKey(), 2L);
		StowValidationRequest request2 = createAndAddReqToFacts(reqs, ufvGkey3, abnStow241101.getPrimaryKey(), 2L);
		StowValidationRequest request3 = createAndAddReqToFacts(reqs, ufvGkey4, abnStow240903.getPrimaryKey(), 2L);
		StowValidationRequest request4 = createAndAddReqToFacts(reqs, ufvGkey5, abnStow240901.getPrimaryKey(), 2L);
		StowValidationRequest request5 = createAndAddReqToFacts(reqs, ufvGkey5, abnStow241901.getPrimaryKey(), 1L);
		StowValidationRequest request6 = createAndAddReqToFacts(reqs, ufvGkey3, abnStow241901.getPrimaryKey(), 1L);
		StowValidationRequest request7 = createAndAddReqToFacts(reqs, ufvGkey6, abnStow240901.getPrimaryKey(), 2L);
		StowValidationRequest request8 = createAndAddReqToFacts(reqs, ufvGkey3, abnStow241301.getPrimaryKey(), 2L);
		StowValidationRequest request9 = createAndAddReqToFacts(reqs, ufvGkey6, abnStow241901.getPrimaryKey(), 1L);
		StowValidationRequest request10 = createAndAddReqToFacts(reqs, ufvGkey7, abnStow240901.getPrimaryKey(), 2L);
		StowValidationRequest request11 = createAndAddReqToFacts(reqs, ufvGkey3, abnStow241501.getPrimaryKey(), 2L);
		StowValidationRequest request12 = createAndAddReqToFacts(reqs, ufvGkey7, abnStow241901.getPrimaryKey(), 1L);

		YardTestUtils.rebuildLivePositionableCacheForYard((Long) yardTestScope.getYrdGkey());

		_yardStowValidator.validateContainerAndPositionSuitability(reqs, TimeFrame.CURRENT);
		assertTrue("System does NOT allow to stow a 20' container on a tank container with top-rails", request1.isPositionSuitable());
		assertTrue("System allows to stow a 20' container on a 20' tank container with NO top-rails", hasMessage(request2.getViolationsChain(), YardPropertyKeys.YARD_STOW_ON_TANK_WITH_NO_TOP_RAIL));
		assertTrue("System allows to stow a 40' container on a 20' tank with top-rail but extends on to a tank with NO top-rail", hasMessage(request3.getViolationsChain(), YardPropertyKeys.YARD_STOW_ON_TANK_WITH_NO_TOP_RAIL_IN_HANGER_STACK));
		assertTrue("System allows to stow a 20' tank container with NO bottom-rail on top of another container", hasMessage(request4.getViolationsChain(), YardPropertyKeys.YARD_STOW_TANK_CONTAINER_WITH_NO_BOTTOM_RAIL));
		assertTrue("System does NOT allow to stow a 20' tank container with NO bottom-rail on a ground position", request5.isPositionSuitable());
		assertTrue("System does NOT allow to stow a 20' tank container with bottom-rail on a ground position", request6.isPositionSuitable());
		//RULES FOR UNKNOWN CONSTRAINTS
		assertTrue("System allows to stow a 20' tank container with UNKNOWN rail constraint on top of another container", hasMessage(request7.getViolationsChain(), YardPropertyKeys.YARD_STOW_TANK_CONTAINER_WITH_NO_BOTTOM_RAIL));
		assertTrue("System allows to stow a 20' container on a 20' tank container with UNKNOWN rail constraint", hasMessage(request8.getViolationsChain(), YardPropertyKeys.YARD_STOW_ON_TANK_WITH_NO_TOP_RAIL));
		assertTrue("System does NOT allow to stow a 20' tank container with UNKNOWN rail constraint on a ground position", request9.isPositionSuitable());
		//RULES FOR UNCONFIGURED CONSTRAINTS
		assertTrue("System allows to stow a 20' tank container with UNKNOWN rail constraint on top of another container", hasMessage(request10.getViolationsChain(), YardPropertyKeys.YARD_STOW_TANK_CONTAINER_WITH_NO_BOTTOM_RAIL));
		assertTrue("System allows to stow a 20' container on a 20' tank container with UNKNOWN rail constraint", hasMessage(request11.getViolationsChain(), YardPropertyKeys.YARD_STOW_ON_TANK_WITH_NO_TOP_RAIL));
		assertTrue("System does NOT allow to stow a 20' tank container with UNKNOWN rail constraint on a ground position", request12.isPositionSuitable());

		endHibernate();
	}

	public void testStackMinTier() {
		String yardId = "STW52";
		String loc3 = "240903.1";

		String cntrNbr1 = "KRKW3819164";
		String eqType2100 = "2100";

		YardTestScope yardTestScope = setupSimpleAscYardModel(yardId, new String[]{cntrNbr1}, "24ASC", "48WS");

		ArgoUserContextProvider userContextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
		UserContext uc = userContextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yardTestScope.getYrdGkey(), Roastery.getBeanFactory());
		startHibernateWithUser(uc);
		ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);

		Serializable ufvGkey = makeUfv(cntrNbr1, eqType2100, UfvTransitStateEnum.S40_YARD, loc3);

		Yard yard = (Yard) _hibernateApi.load(Yard.class, yardTestScope.getYrdGkey());
		YardBinModel yardModel = (YardBinModel) _hibernateApi.downcast(yard.getYrdBinModel(), YardBinModel.class);
		StackBlock sb = StackBlock.findStackBlock(yardModel, "24ASC");
		sb.setFieldValue(BinField.ABN_Z_INDEX_MIN, 2L);
		_hibernateApi.flush();
		YardTestUtils.createOrUpdateSectionsAndStacks(sb, 1, 40, 1, 8, getDefaultAscSectionFieldChanges(), true);
		endHibernate(); //end yard model creation

		startHibernateWithUser(uc);

		UnitFacilityVisit ufv20Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey);
		YardTestUtils.rebuildLivePositionableCacheForYard((Long) yardTestScope.getYrdGkey());
		final BizViolation violation = _yardStowValidator.validateYardStow(ufv20Foot, loc3, TimeFrame.CURRENT);
		assertTrue("System allows stowing a container below the minimum tier (reefer tunnel).", hasMessage(violation, YardPropertyKeys.YARD_STOW_NOT_AT_MIN_TIER));
	}

	public void testMinTierOverrideForSpecificStack()
	{
		String yardId = "STW53";
		String loc1 = "240101.1";
		String loc5 = "240703.1"; //stack that gets min tier 2

		String cntrNbrA = "KRKW4398764";
		String cntrNbrB = "KRKW4398774";
		String cntrNbrC = "KRKW4398784";

		String eqType = "2100"; //20 ft container
		String eqType40 = "4000"; //40 ft container

		YardTestScope yardTestScope = setupSimpleAscYardModel(yardId, new String[]{cntrNbrA, cntrNbrB, cntrNbrC}, "24ASC", "48WS");

		ArgoUserContextProvider userContextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
		UserContext uc = userContextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yardTestScope.getYrdGkey(), Roastery.getBeanFactory());
		startHibernateWithUser(uc);
		ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);

		Serializable ufvGkey = makeUfv(cntrNbrA, eqType, UfvTransitStateEnum.S40_YARD, loc1);
		Serializable ufvGkey2 = makeUfv(cntrNbrB, eqType40, UfvTransitStateEnum.S40_YARD, loc1);

		Yard yard = (Yard) _hibernateApi.load(Yard.class, yardTestScope.getYrdGkey());
		YardBinModel yardModel = (YardBinModel) _hibernateApi.downcast(yard.getYrdBinModel(), YardBinModel.class);
		AbstractBin ybm0 = yardModel.findDescendantBinFromInternalSlotString(loc5, null);
		ybm0.setFieldValue(BinField.ABN_Z_INDEX_MIN, 2L);
		_hibernateApi.update(ybm0);
		endHibernate(); //end yard model creation

		startHibernateWithUser(uc);

		AbstractBin ybm = getYardModel(yardTestScope);
		AbstractBin abnStow51 = ybm.findDescendantBinFromInternalSlotString("240703", null);
		AbstractBin stack2 = ybm.findDescendantBinFromInternalSlotString("240503", null);
		Serializable free20Foot = stack2.getPrimaryKey();
		AbstractBin stack3 = ybm.findDescendantBinFromInternalSlotString("240903", null);

		List<StowValidationRequest> reqs = new ArrayList<>();
		StowValidationRequest request1 = createAndAddReqToFacts(reqs, ufvGkey, abnStow51.getPrimaryKey(), 1L);
		StowValidationRequest request2 = createAndAddReqToFacts(reqs, ufvGkey2, abnStow51.getPrimaryKey(), 1L);
		StowValidationRequest request3 = createAndAddReqToFacts(reqs, ufvGkey2, free20Foot, 1L); //behind reefer pos for 40 ft
		StowValidationRequest request4 = createAndAddReqToFacts(reqs, ufvGkey, abnStow51.getPrimaryKey(), 2L);
		StowValidationRequest request5 = createAndAddReqToFacts(reqs, ufvGkey2, abnStow51.getPrimaryKey(), 2L);
		StowValidationRequest request6 = createAndAddReqToFacts(reqs, ufvGkey, free20Foot, 1L); //behind reefer pos for 20 ft
		StowValidationRequest request7 = createAndAddReqToFacts(reqs, ufvGkey, stack3.getAbnGkey(), 1L); //inline for 20 feet
		StowValidationRequest request8 = createAndAddReqToFacts(reqs, ufvGkey2, stack3.getAbnGkey(), 1L); //inline for 40 feet

		YardTestUtils.rebuildLivePositionableCacheForYard((Long) yardTestScope.getYrdGkey());

		_yardStowValidator.validateContainerAndPositionSuitability(reqs, TimeFrame.CURRENT);
		assertTrue("System allows to stow 20' container below allowed min tier", hasMessage(request1.getViolationsChain(), YardPropertyKeys.YARD_STOW_NOT_AT_MIN_TIER));
		assertTrue("System allows to stow 40' container below allowed min tier", hasMessage(request2.getViolationsChain(), YardPropertyKeys.YARD_STOW_NOT_AT_MIN_TIER));
		assertTrue("System allows to stow 40' container extending to below allowed min tier in adjacent stack", hasMessage(request3.getViolationsChain(), YardPropertyKeys.YARD_STOW_TIER_NOT_VALID_AT_ADJACENT_STACK));
		assertTrue("System does NOT allow to stow 20' container in tier-2 where min tier is 2", request4.isPositionSuitable());
		assertTrue("System does NOT allow to stow 40' container in tier-2 where min tier is 2", request5.isPositionSuitable());
		assertTrue("System does NOT allow to stow 20' container in tier-1 behind a stack where min tier is 2", request6.isPositionSuitable());
		assertTrue("System does NOT allow to stow 20' container in tier-1 next to a stack where min tier is 2", request7.isPositionSuitable());
		assertTrue("System does NOT allow to stow 40' container in tier-1 next to a stack where min tier is 2", request8.isPositionSuitable());

		endHibernate();

		//occupy tier 1 behind the min tier stack
		startHibernateWithUser(uc);
		ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
		makeUfv(cntrNbrC, eqType40, UfvTransitStateEnum.S40_YARD, "240503.1");
		endHibernate();
		startHibernateWithUser(uc);

		reqs = new ArrayList<>();
		StowValidationRequest request9 = createAndAddReqToFacts(reqs, ufvGkey2, free20Foot, 2L);
		YardTestUtils.rebuildLivePositionableCacheForYard((Long) yardTestScope.getYrdGkey());
		_yardStowValidator.validateContainerAndPositionSuitability(reqs, TimeFrame.CURRENT);
		assertTrue("System does NOT allow to stow 40' container in tier-2 behind a stack where min tier is 2", request9.isPositionSuitable());

		endHibernate();
	}

}
