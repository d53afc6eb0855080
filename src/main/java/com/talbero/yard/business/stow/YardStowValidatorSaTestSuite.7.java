package com.talbero.yard.business.stow;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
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
	 * 20' mixed with 45' in IMMINENT time
	 */
	public void testTwentyMixWithFortyFiveInImminentTime() {
		String yardId = "STW40";
		String positionSlot = "242003.1"; //45' in yard, delivery carry complete
		String positionSlot2 = "243003.1"; //for 45' receival

		String ctrId = "KRKW3819404";
		String ctrId2 = "KRKW3819414";
		String ctrId3 = "KRKW3819424";

		String eqType20 = "2100";
		String eqType45 = "L000";
		String tzSlot1 = "240101.1";

		YardTestScope yts = setupSimpleAscYardModel(yardId, new String[]{ctrId, ctrId2, ctrId3}, "24ASC", "48WS");
		//System user context for the yard scope
		ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
		UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());
		startHibernateWithUser(userContext);

		ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);

		Serializable ufvGkey1 = makeUfv(ctrId, eqType20, UfvTransitStateEnum.S40_YARD, tzSlot1);
		Serializable ufvGkey2 = makeUfv(ctrId2, eqType45, UfvTransitStateEnum.S40_YARD, tzSlot1);
		Serializable ufvGkey3 = makeUfv(ctrId3, eqType45, UfvTransitStateEnum.S40_YARD, positionSlot);

		createWorkInstruction(ufvGkey2, positionSlot2, WiMoveKindEnum.Receival, WiMoveStageEnum.PLANNED);
		createWorkInstruction(ufvGkey3, tzSlot1, WiMoveKindEnum.Delivery, WiMoveStageEnum.CARRY_COMPLETE);
		endHibernate();

		startHibernateWithUser(userContext);
		AbstractBin ybm = getYardModel(yts);

		AbstractBin stack1 = ybm.findDescendantBinFromInternalSlotString("241903", null);
		AbstractBin stack2 = ybm.findDescendantBinFromInternalSlotString("242103", null);
		AbstractBin stack3 = ybm.findDescendantBinFromInternalSlotString("242303", null);
		AbstractBin stack4 = ybm.findDescendantBinFromInternalSlotString("242903", null);
		AbstractBin stack5 = ybm.findDescendantBinFromInternalSlotString("243103", null);
		AbstractBin stack6 = ybm.findDescendantBinFromInternalSlotString("243303", null);

		List<StowValidationRequest> requestList = new ArrayList<StowValidationRequest>();
		StowValidationRequest request1 = createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 1l);//planned out slot in mean time
		StowValidationRequest request2 = createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 2l);

		StowValidationRequest request3 = createAndAddReqToFacts(requestList, stack2.getPrimaryKey(), 1l);
		StowValidationRequest request4 = createAndAddReqToFacts(requestList, stack3.getPrimaryKey(), 1l);//adjacent slot
		StowValidationRequest request5 = createAndAddReqToFacts(requestList, stack3.getPrimaryKey(), 2l);

		StowValidationRequest request6 = createAndAddReqToFacts(requestList, stack4.getPrimaryKey(), 1l); //adjacent slot
		StowValidationRequest request7 = createAndAddReqToFacts(requestList, stack4.getPrimaryKey(), 2l);

		StowValidationRequest request8 = createAndAddReqToFacts(requestList, stack5.getPrimaryKey(), 1l);//adjacent slot
		StowValidationRequest request9 = createAndAddReqToFacts(requestList, stack5.getPrimaryKey(), 2l);

		StowValidationRequest request10 = createAndAddReqToFacts(requestList, stack6.getPrimaryKey(), 1l);
		UnitFacilityVisit ufvInYard20Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
		YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
		_yardStowValidator.validateStowPositions(ufvInYard20Foot, requestList, TimeFrame.IMMINENT);

		assertTrue("System does NOT allow to place a 20' container in slot which was occupied by a 45' & has already been moved out.",
				request1.isPositionSuitable());
		assertTrue("System allows to place a 20' container on top of a 45' container & has already been moved out; basically 20' is floating",
				hasMessage(request2.getViolationsChain(), YardPropertyKeys.YARD_STOW_CONTAINER_FLOATS_NONE_BELOW));

		assertTrue("System does NOT allow to place a 20' container in slot which was occupied by a 45' & has already been moved out.",
				request3.isPositionSuitable());
		assertTrue("System does NOT allow to place a 20' container in slot which was occupied by a 45' & has already been moved out.",
				request4.isPositionSuitable());
		assertTrue("System allows to place a 20' container on top of a 45' container & has already been moved out; basically 20' is floating.",
				hasMessage(request5.getViolationsChain(), YardPropertyKeys.YARD_STOW_CONTAINER_FLOATS_NONE_BELOW));

		assertTrue("System does NOT allow to place a 20' container in slot which has PLANNED work instruction to bring in a 45'",
				request6.isPositionSuitable());
		assertTrue("System allows to stow 20' container below a 45' container",
				hasMessage(request7.getViolationsChain(), YardPropertyKeys.YARD_STOW_CONTAINER_FLOATS_NONE_BELOW));
		assertTrue("System does NOT allow to place a 20' container in slot which has PLANNED work instruction to bring in a 45'",
				request8.isPositionSuitable());
		assertTrue("System does allows to place a 20' container on top of a 45' container which is just PLANNED to come in but not yet there; basically the 20' container is floating",
				hasMessage(request9.getViolationsChain(), YardPropertyKeys.YARD_STOW_CONTAINER_FLOATS_NONE_BELOW));

		assertTrue("System does NOT allow to place a 20' container in slot which has PLANNED work instruction to bring in a 45'",
				request10.isPositionSuitable());

		endHibernate();
	}

	/**
	 * 40' mixed with 45' in COMPOSITE time, for grounder stack
	 */
	public void testFortyMixWithFortyFiveInCompositeTime() {
		String yardId = "STW41";
		String positionSlot = "242003.1"; //for 40' receival
		String positionSlot2 = "243003.1"; //for 45' receival

		String ctrId = "KRKW3819404";
		String ctrId2 = "KRKW3819414";
		String ctrId3 = "KRKW3819424";

		String eqType40 = "4000";
		String eqType45 = "L000";
		String tzSlot1 = "240201.1";

		YardTestScope yts = setupSimpleAscYardModel(yardId, new String[]{ctrId, ctrId2, ctrId3}, "24ASC", "48WS");
		//System user context for the yard scope
		ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
		UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());

		persistConfigSetting(YardConfig.DESIGNATE_PREFERRED_SLOTS_45, Boolean.FALSE);
		persistConfigSetting(YardConfig.ALLOW_PARTIAL_OVERHANG_45, Boolean.TRUE);

		startHibernateWithUser(userContext);

		ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);

		Serializable ufvGkey1 = makeUfv(ctrId, eqType40, UfvTransitStateEnum.S40_YARD, tzSlot1);
		Serializable ufvGkey2 = makeUfv(ctrId2, eqType40, UfvTransitStateEnum.S40_YARD, tzSlot1);
		Serializable ufvGkey3 = makeUfv(ctrId3, eqType45, UfvTransitStateEnum.S40_YARD, tzSlot1);

		createWorkInstruction(ufvGkey2, positionSlot, WiMoveKindEnum.Receival, WiMoveStageEnum.FETCH_UNDERWAY);
		createWorkInstruction(ufvGkey3, positionSlot2, WiMoveKindEnum.Receival, WiMoveStageEnum.PUT_UNDERWAY);
		endHibernate();

		startHibernateWithUser(userContext);
		AbstractBin ybm = getYardModel(yts);

		AbstractBin stack1 = ybm.findDescendantBinFromInternalSlotString("242003", null);
		AbstractBin stack2 = ybm.findDescendantBinFromInternalSlotString("242203", null);
		AbstractBin stack3 = ybm.findDescendantBinFromInternalSlotString("242403", null);
		AbstractBin stack4 = ybm.findDescendantBinFromInternalSlotString("243003", null);
		AbstractBin stack5 = ybm.findDescendantBinFromInternalSlotString("243203", null);
		AbstractBin stack6 = ybm.findDescendantBinFromInternalSlotString("243403", null);

		List<StowValidationRequest> requestList = new ArrayList<StowValidationRequest>();
		StowValidationRequest request1 = createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 1l);
		StowValidationRequest request2 = createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 2l);

		StowValidationRequest request3 = createAndAddReqToFacts(requestList, stack2.getPrimaryKey(), 1l);
		StowValidationRequest request4 = createAndAddReqToFacts(requestList, stack2.getPrimaryKey(), 2l);

		StowValidationRequest request5 = createAndAddReqToFacts(requestList, stack3.getPrimaryKey(), 1l);

		StowValidationRequest request6 = createAndAddReqToFacts(requestList, stack4.getPrimaryKey(), 1l);
		StowValidationRequest request7 = createAndAddReqToFacts(requestList, stack4.getPrimaryKey(), 2l);

		StowValidationRequest request8 = createAndAddReqToFacts(requestList, stack5.getPrimaryKey(), 1l);
		StowValidationRequest request9 = createAndAddReqToFacts(requestList, stack5.getPrimaryKey(), 2l);

		StowValidationRequest request10 = createAndAddReqToFacts(requestList, stack6.getPrimaryKey(), 1l);
		StowValidationRequest request11 = createAndAddReqToFacts(requestList, stack6.getPrimaryKey(), 2l);

		UnitFacilityVisit ufvInYard40Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
		YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
		_yardStowValidator.validateStowPositions(ufvInYard40Foot, requestList, TimeFrame.COMPOSITE);

		assertTrue("System allows to place a 40' container in slot which is planned to be occupied an another 40' in COMPOSITE time.",
				hasMessage(request1.getViolationsChain(), YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED));
		assertTrue("System does NOT allow to place a 40' container on top of an another 40' container in COMPOSITE time.",
				request2.isPositionSuitable());

		assertTrue("System allows to place a 40' container in slot which is planned to be occupied an another 40' in COMPOSITE time.",
				hasMessage(request3.getViolationsChain(), YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED));
		assertTrue("System allows to place a 40' container on top of an another 40' with its tail is hanging in adjacent slot.",
				hasMessage(request4.getViolationsChain(), YardPropertyKeys.YARD_STOW_CTR_FLOATS_IN_HANGER_STACK));

		assertTrue("System does NOT allow to stow a 40' adjacent to another 40'",
				request5.isPositionSuitable());

		assertTrue("System allows to place a 40' container in slot which is planned to be occupied an another 45' in COMPOSITE time.",
				hasMessage(request6.getViolationsChain(), YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED));
		assertTrue("System allows to stow 40' container on top of a 45' container in COMPOSITE time",
				hasMessage(request7.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));

		assertTrue("System allows to place a 40' container in slot which is planned to be occupied an another 45' in COMPOSITE time.",
				hasMessage(request8.getViolationsChain(), YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED));
		assertTrue("System allows to stow 40' container on top of a 45' container in COMPOSITE time",
				hasMessage(request9.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));

		assertTrue("System allows to place a 40' container in slot which is planned to be occupied an another 45' in COMPOSITE time.",
				hasMessage(request10.getViolationsChain(), YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED));
		assertTrue("System allows to stow 40' container on top of a 45' container in COMPOSITE time",
				hasMessage(request11.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));

		endHibernate();

		persistConfigSetting(YardConfig.DESIGNATE_PREFERRED_SLOTS_45, null);
		persistConfigSetting(YardConfig.ALLOW_PARTIAL_OVERHANG_45, null);
	}

	/**
	 * 2 40' containers offset each other
	 */
	public void testFortyCtrOffsetEachOther() {
		String yardId = "STW42";
		String positionSlot = "242003.1"; //40' in yard
		String positionSlot2 = "242403.1"; //40' in yard

		String ctrId = "KRKW3819404";
		String ctrId2 = "KRKW3819414";
		String ctrId3 = "KRKW3819424";

		String eqType40 = "4000";
		String tzSlot1 = "240201.1";

		YardTestScope yts = setupSimpleAscYardModel(yardId, new String[]{ctrId, ctrId2, ctrId3}, "24ASC", "48WS");
		//System user context for the yard scope
		ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
		UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());

		startHibernateWithUser(userContext);

		ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);

		Serializable ufvGkey1 = makeUfv(ctrId, eqType40, UfvTransitStateEnum.S40_YARD, tzSlot1);
		makeUfv(ctrId2, eqType40, UfvTransitStateEnum.S40_YARD, positionSlot);
		makeUfv(ctrId3, eqType40, UfvTransitStateEnum.S40_YARD, positionSlot2);

		endHibernate();

		startHibernateWithUser(userContext);
		AbstractBin ybm = getYardModel(yts);

		AbstractBin stack1 = ybm.findDescendantBinFromInternalSlotString("242003", null);
		AbstractBin stack2 = ybm.findDescendantBinFromInternalSlotString("242203", null);
		AbstractBin stack3 = ybm.findDescendantBinFromInternalSlotString("242403", null);
		AbstractBin stack4 = ybm.findDescendantBinFromInternalSlotString("242603", null);

		List<StowValidationRequest> requestList = new ArrayList<StowValidationRequest>();

		StowValidationRequest request1 = createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 2l);

		StowValidationRequest request2 = createAndAddReqToFacts(requestList, stack2.getPrimaryKey(), 2l);

		StowValidationRequest request3 = createAndAddReqToFacts(requestList, stack3.getPrimaryKey(), 2l);

		StowValidationRequest request4 = createAndAddReqToFacts(requestList, stack4.getPrimaryKey(), 2l);

		UnitFacilityVisit ufvInYard40Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
		YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
		_yardStowValidator.validateStowPositions(ufvInYard40Foot, requestList, TimeFrame.COMPOSITE);

		assertTrue("System does NOT allow to place a 40' container on top of an another 40'.",
				request1.isPositionSuitable());

		assertTrue("System allows to place a 40' container on top of an another 40' and they offset each other",
				hasMessage(request2.getViolationsChain(), YardPropertyKeys.YARD_STOW_CTR_OFFSET_EACH_OTHER));


		assertTrue("System does NOT allow to place a 40' container on top of an another 40'.",
				request3.isPositionSuitable());

		assertTrue("System allows to place a 40' container on top of an another 40' and they offset each other",
				hasMessage(request4.getViolationsChain(), YardPropertyKeys.YARD_STOW_CTR_OFFSET_EACH_OTHER));

		endHibernate();
	}
}
