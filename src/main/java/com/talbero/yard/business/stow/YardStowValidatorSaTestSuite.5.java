package com.talbero.yard.business.stow;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.ScopeEnum;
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
 * Tests that set up yards with mixed container lengths (20', 40', 45') and check that the stow
 * validator flags or accepts each candidate position as expected.
 */
public class YardStowValidatorSaTestSuite extends YardStowValidatorTestCase {

	public void testFortyMixWithTwenty() {
		final String yardId = "STW34";
		final String positionSlot = "241103.2";
		final String positionSlot2 = "243003.1";
		final String ctrId = "KRKW3819404"; // forty foot
		final String ctrId2 = "KRKW3819414"; // twenty foot
		final String ctrId3 = "KRKW3819424"; // forty foot
		final String eqType20 = "2100"; // twenty foot
		final String eqType40 = "4000"; // forty foot
		final String tzSlot1 = "240101.1";

		YardTestScope yts = setupSimpleAscYardModel(yardId,
				new String[]{ctrId, ctrId2, ctrId3}, "24ASC", "48WS");

		ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
		UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());

		startHibernateWithUser(userContext);

		// Setup a 40 foot container to idle in yard first
		ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
		Serializable ufvGkey1 = makeUfv(ctrId, eqType40, UfvTransitStateEnum.S40_YARD, tzSlot1);
		makeUfv(ctrId2, eqType20, UfvTransitStateEnum.S40_YARD, positionSlot);
		makeUfv(ctrId3, eqType40, UfvTransitStateEnum.S40_YARD, positionSlot2);
		endHibernate();
		startHibernateWithUser(userContext);

		// Check the 40 foot unit facility visit has been created
		UnitFacilityVisit ufvInYard40Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
		assertNotNull("Test data setup - Unit facility visit is not created", ufvInYard40Foot);

		endHibernate();

		startHibernateWithUser(userContext);

		// Create stow requests for a 4000 container around, below and on top of the placed containers
		AbstractBin ybm = getYardModel(yts);
		AbstractBin stack1 = ybm.findDescendantBinFromInternalSlotString("241003", null);
		AbstractBin stack2 = ybm.findDescendantBinFromInternalSlotString("241203", null);
		AbstractBin stack3 = ybm.findDescendantBinFromInternalSlotString("240803", null);
		AbstractBin stack4 = ybm.findDescendantBinFromInternalSlotString("241403", null);
		AbstractBin stack5 = ybm.findDescendantBinFromInternalSlotString("243003", null);

		List<StowValidationRequest> requestList = new ArrayList<StowValidationRequest>();
		StowValidationRequest request1 = createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 1L);
		StowValidationRequest request2 = createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 2L);
		StowValidationRequest request3 = createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 3L);
		StowValidationRequest request4 = createAndAddReqToFacts(requestList, stack2.getPrimaryKey(), 1L);
		StowValidationRequest request5 = createAndAddReqToFacts(requestList, stack2.getPrimaryKey(), 2L);
		StowValidationRequest request6 = createAndAddReqToFacts(requestList, stack2.getPrimaryKey(), 3L);
		StowValidationRequest request7 = createAndAddReqToFacts(requestList, stack3.getPrimaryKey(), 1L);
		StowValidationRequest request8 = createAndAddReqToFacts(requestList, stack4.getPrimaryKey(), 1L);
		StowValidationRequest request9 = createAndAddReqToFacts(requestList, stack5.getPrimaryKey(), 2L);


		startHibernateWithUser(userContext);

		ufvInYard40Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
		// initialize live positionable cache before calling validate stow positions.
		YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
		_yardStowValidator.validateStowPositions(ufvInYard40Foot, requestList, TimeFrame.CURRENT);

		assertTrue("System allows to stow 40' container below a 20' container", hasMessage(request1.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));
		assertTrue("System allows to place a 40' container with its 'extends to' stack is already occupied slot.", hasMessage(request2.getViolationsChain(), YardPropertyKeys.YARD_STOW_HANGER_STACK_OCCUPIED));

		assertTrue("System allows to stow 40' container on top of a 20' container", hasMessage(request3.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));

		assertTrue("System allows to stow 40' container below a 20' container", hasMessage(request4.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));

		// ASC: Slot Occupied
		assertTrue("System allows to place a 40' container in a slot which is already occupied by a 20' container.", hasMessage(request5.getViolationsChain(), YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED));

		assertTrue("System allows to stow 40' container on top of a 20' container", hasMessage(request6.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));

		assertTrue("System does NOT allow to stow a 40' container 2 rows behind a slot occupied by a 20' container", request7.isPositionSuitable());
		// ASC: Put next to each other
		assertTrue("System does NOT allow to stow a 40' container next to a 20' container", request8.isPositionSuitable());

		// ASC: Put on top of another 40 foot container
		assertTrue("System does NOT allow to stow a 40' container on top of another 40' container.", request9.isPositionSuitable());

		endHibernate();
	}

	public void testFortyMixWithFortyFive() {
		final String yardId = "STW35";
		final String positionSlot = "243003.2";
		final String ctrId = "KRKW3819404"; // forty foot
		final String ctrId2 = "KRKW3819414"; // forty five foot
		final String eqType45 = "L000"; // forty five foot
		final String eqType40 = "4000"; // forty foot
		final String tzSlot1 = "240101.1";

		YardTestScope yts = setupSimpleAscYardModel(yardId,
				new String[]{ctrId, ctrId2}, "24ASC", "48WS");

		ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
		UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());

		// Turn on partial overhang for 45 foot containers
		persistConfigSetting(YardConfig.DESIGNATE_PREFERRED_SLOTS_45, Boolean.FALSE);
		persistConfigSetting(YardConfig.ALLOW_PARTIAL_OVERHANG_45, Boolean.TRUE);

		startHibernateWithUser(userContext);

		// Setup a 40 foot container to idle in yard first
		ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
		Serializable ufvGkey1 = makeUfv(ctrId, eqType40, UfvTransitStateEnum.S40_YARD, tzSlot1);
		makeUfv(ctrId2, eqType45, UfvTransitStateEnum.S40_YARD, positionSlot);
		endHibernate();
		startHibernateWithUser(userContext);

		// Check the 40 foot unit facility visit has been created
		UnitFacilityVisit ufvInYard40Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
		assertNotNull("Test data setup - Unit facility visit is not created", ufvInYard40Foot);

		endHibernate();

		startHibernateWithUser(userContext);

		// Create stow requests for a 4000 container adjacent to, below and on top of the 45 foot container
		AbstractBin ybm = getYardModel(yts);
		AbstractBin stack1 = ybm.findDescendantBinFromInternalSlotString("243003", null);
		AbstractBin stack2 = ybm.findDescendantBinFromInternalSlotString("243203", null);
		AbstractBin stack3 = ybm.findDescendantBinFromInternalSlotString("243403", null);
		AbstractBin stack4 = ybm.findDescendantBinFromInternalSlotString("242803", null);
		AbstractBin stack5 = ybm.findDescendantBinFromInternalSlotString("242603", null);
		AbstractBin stack6 = ybm.findDescendantBinFromInternalSlotString("243603", null);

		List<StowValidationRequest> requestList = new ArrayList<StowValidationRequest>();
		StowValidationRequest request1 = createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 1L);
		StowValidationRequest request2 = createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 2L);
		StowValidationRequest request3 = createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 3L);
		StowValidationRequest request4 = createAndAddReqToFacts(requestList, stack2.getPrimaryKey(), 1L);
		StowValidationRequest request5 = createAndAddReqToFacts(requestList, stack2.getPrimaryKey(), 2L);
		StowValidationRequest request6 = createAndAddReqToFacts(requestList, stack2.getPrimaryKey(), 3L);
		StowValidationRequest request7 = createAndAddReqToFacts(requestList, stack3.getPrimaryKey(), 1L);
		StowValidationRequest request8 = createAndAddReqToFacts(requestList, stack3.getPrimaryKey(), 2L);
		StowValidationRequest request9 = createAndAddReqToFacts(requestList, stack3.getPrimaryKey(), 3L);
		StowValidationRequest request10 = createAndAddReqToFacts(requestList, stack4.getPrimaryKey(), 1L);
		StowValidationRequest request11 = createAndAddReqToFacts(requestList, stack4.getPrimaryKey(), 2L);
		StowValidationRequest request12 = createAndAddReqToFacts(requestList, stack4.getPrimaryKey(), 3L);
		StowValidationRequest request13 = createAndAddReqToFacts(requestList, stack5.getPrimaryKey(), 1L);
		StowValidationRequest request14 = createAndAddReqToFacts(requestList, stack6.getPrimaryKey(), 1L);

		startHibernateWithUser(userContext);

		ufvInYard40Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
		// initialize live positionable cache before calling validate stow positions.
		YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
		_yardStowValidator.validateStowPositions(ufvInYard40Foot, requestList, TimeFrame.CURRENT);

		assertTrue("System allows to stow 40' container below a 45' container", hasMessage(request1.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));
		assertTrue("System allows to place a container in an already occupied slot.", hasMessage(request2.getViolationsChain(), YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED));

		assertTrue("System allows to stow 40' container on top of a 45' container", hasMessage(request3.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));

		assertTrue("System allows to stow 40' container below a 45' container", hasMessage(request4.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));
		assertTrue("System allows to place a container in an already occupied slot.", hasMessage(request5.getViolationsChain(), YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED));

		assertTrue("System allows to stow 40' container on top of a 45' container", hasMessage(request6.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));

		assertTrue("System allows to stow 40' container below a 45' container", hasMessage(request7.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));

		assertTrue("System allows to place a container in an already occupied slot.", hasMessage(request8.getViolationsChain(), YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED));

		assertTrue("System allows to stow 40' container on top of a 45' container", hasMessage(request9.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));

		assertTrue("System allows to stow 40' container below a 45' container", hasMessage(request10.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));

		assertTrue("System allows to stow 40' container with its 'extends to' slot is already occupied a 45' container", hasMessage(request11.getViolationsChain(), YardPropertyKeys.YARD_STOW_HANGER_STACK_OCCUPIED));

		assertTrue("System allows to stow 40' container on top of a 45' container", hasMessage(request12.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));

		assertTrue("System does NOT allow to stow a 40' container 2 rows behind a 45' container", request13.isPositionSuitable());
		assertTrue("System does NOT allow to stow a 40' container next to a 45' container", request14.isPositionSuitable());

		endHibernate();
		persistConfigSetting(YardConfig.DESIGNATE_PREFERRED_SLOTS_45, null);
		persistConfigSetting(YardConfig.ALLOW_PARTIAL_OVERHANG_45, null);
	}

	public void testFortyFiveMixWithTwenty() {
		final String yardId = "STW36";
		final String positionSlot = "241103.2";
		final String positionSlot2 = "243003.1";
		final String ctrId = "KRKW3819404"; // forty five foot
		final String ctrId2 = "KRKW3819414"; // twenty foot
		final String ctrId3 = "KRKW3819424"; // forty five foot
		final String eqType20 = "2100"; // twenty foot
		final String eqType45 = "L000"; // forty five foot
		final String tzSlot1 = "240101.1";

		YardTestScope yts = setupSimpleAscYardModel(yardId,
				new String[]{ctrId, ctrId2, ctrId3}, "24ASC", "48WS");

		ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
		UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());

		// Turn on partial overhang for 45 foot containers
		persistConfigSetting(YardConfig.DESIGNATE_PREFERRED_SLOTS_45, Boolean.FALSE);
		persistConfigSetting(YardConfig.ALLOW_PARTIAL_OVERHANG_45, Boolean.TRUE);

		startHibernateWithUser(userContext);

		// Setup a 45 foot container to idle in yard first
		ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
		Serializable ufvGkey1 = makeUfv(ctrId, eqType45, UfvTransitStateEnum.S40_YARD, tzSlot1);
		makeUfv(ctrId2, eqType20, UfvTransitStateEnum.S40_YARD, positionSlot);
		makeUfv(ctrId3, eqType45, UfvTransitStateEnum.S40_YARD, positionSlot2);
		endHibernate();
		startHibernateWithUser(userContext);

		// Check the 45 foot unit facility visit has been created
		UnitFacilityVisit ufvInYard45Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
		assertNotNull("Test data setup - Unit facility visit is not created", ufvInYard45Foot);

		endHibernate();

		startHibernateWithUser(userContext);

		// Create stow requests for a 45 foot container around, below and on top of the placed containers
		AbstractBin ybm = getYardModel(yts);
		AbstractBin stack1 = ybm.findDescendantBinFromInternalSlotString("240603", null);
		AbstractBin stack2 = ybm.findDescendantBinFromInternalSlotString("240803", null);
		AbstractBin stack3 = ybm.findDescendantBinFromInternalSlotString("241003", null);
		AbstractBin stack4 = ybm.findDescendantBinFromInternalSlotString("241203", null);
		AbstractBin stack5 = ybm.findDescendantBinFromInternalSlotString("241403", null);
		AbstractBin stack6 = ybm.findDescendantBinFromInternalSlotString("243003", null);

		List<StowValidationRequest> requestList = new ArrayList<StowValidationRequest>();
		StowValidationRequest request1 = createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 1L);
		StowValidationRequest request2 = createAndAddReqToFacts(requestList, stack2.getPrimaryKey(), 1L);
		StowValidationRequest request3 = createAndAddReqToFacts(requestList, stack2.getPrimaryKey(), 2L);
		StowValidationRequest request4 = createAndAddReqToFacts(requestList, stack2.getPrimaryKey(), 3L);
		StowValidationRequest request5 = createAndAddReqToFacts(requestList, stack3.getPrimaryKey(), 1L);
		StowValidationRequest request6 = createAndAddReqToFacts(requestList, stack3.getPrimaryKey(), 2L);
		StowValidationRequest request7 = createAndAddReqToFacts(requestList, stack3.getPrimaryKey(), 3L);
		StowValidationRequest request8 = createAndAddReqToFacts(requestList, stack4.getPrimaryKey(), 1L);
		StowValidationRequest request9 = createAndAddReqToFacts(requestList, stack4.getPrimaryKey(), 2L);
		StowValidationRequest request10 = createAndAddReqToFacts(requestList, stack4.getPrimaryKey(), 3L);
		StowValidationRequest request11 = createAndAddReqToFacts(requestList, stack5.getPrimaryKey(), 1L);
		StowValidationRequest request12 = createAndAddReqToFacts(requestList, stack6.getPrimaryKey(), 2L);

		startHibernateWithUser(userContext);

		ufvInYard45Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
		// initialize live positionable cache before calling validate stow positions.
		YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
		_yardStowValidator.validateStowPositions(ufvInYard45Foot, requestList, TimeFrame.CURRENT);

		assertTrue("System does NOT allow to stow a 45' container 3 rows behind a 20' container", request1.isPositionSuitable());

		assertTrue("System allows to stow 45' container below a 20' container", hasMessage(request2.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));
		assertTrue("System allows to stow a 45' container with its 'extends to' stack is already occupied by a 20' container", hasMessage(request3.getViolationsChain(), YardPropertyKeys.YARD_STOW_HANGER_STACK_OCCUPIED));
		assertTrue("System allows to stow 45' container on top of a 20' container", hasMessage(request4.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));

		assertTrue("System allows to stow 45' container below a 20' container", hasMessage(request5.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));
		assertTrue("System allows to stow a 45' container with its 'extends to' stack is already occupied by a 20' container", hasMessage(request6.getViolationsChain(), YardPropertyKeys.YARD_STOW_HANGER_STACK_OCCUPIED));
		assertTrue("System allows to stow 45' container on top of a 20' container", hasMessage(request7.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));

		assertTrue("System allows to stow 45' container below a 20' container", hasMessage(request8.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));
		assertTrue("System allows to place a container in an already occupied slot.", hasMessage(request9.getViolationsChain(), YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED));
		assertTrue("System allows to stow 45' container on top of a 20' container", hasMessage(request10.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));

		assertTrue("System does NOT allow to stow a 45' container next to a 20' container", request11.isPositionSuitable());

		assertTrue("System does NOT allow to stow a 45' container on top of another 45' container", request12.isPositionSuitable());

		endHibernate();
		persistConfigSetting(YardConfig.DESIGNATE_PREFERRED_SLOTS_45, null);
		persistConfigSetting(YardConfig.ALLOW_PARTIAL_OVERHANG_45, null);
	}
}
