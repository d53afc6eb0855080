package com.talbero.yard.business.stow;

import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.atoms.SectionLengthsAllowedEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.xps.model.StackStatus;
import com.talbero.argo.portal.context.ArgoUserContextProvider;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.yard.YardConfig;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.YardTestUtils;
import com.talbero.yard.business.model.YardTestScope;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class YardStowValidatorStraddlesSaTestSuite extends YardStowValidatorTestCase {
  public YardStowValidatorStraddlesSaTestSuite(String inS) {
    super(inS);
  }

  public static Test suite() {
    return new TestSuite(YardStowValidatorStraddlesSaTestSuite.class);
  }

  /**
   * Both 45' settings are reset before every test, so a test that sets them cannot change the
   * results of the tests after it.
   */
  @Override
  protected void setUp() throws Exception {
    super.setUp();
    // Debug logging is switched on so the start and finish lines logged below, and the cache dumps
    // from logPositionablesForCache, are written.
    LOGGER.setLevel(Level.DEBUG);
    persistConfigSetting(YardConfig.DESIGNATE_PREFERRED_SLOTS_45, null);
    persistConfigSetting(YardConfig.ALLOW_PARTIAL_OVERHANG_45, null);
    LOGGER.debug("");
    LOGGER.debug("starting " + getName());
  }

  @Override
  protected void tearDown() throws Exception {
    LOGGER.debug("finished " + getName());
    super.tearDown();
  }

  /**
   * A 40' container may be stowed in an edge section only if that section has an overhangee section
   * or the section itself can hold 40' containers.
   */
  public void testContainerLength40StowAtEdgeSection() throws Exception {
    // Every test builds its own yard under a separate yard id, so the yard models of different
    // tests do not collide.
    String yardId = "SCW3";
    String positionSlotFirstAny = "2002001.1";
    String positionSlotLastAny = "2002039.1";

    // Creating test data
    String ctrId = "KRKW3819244";

    String eqType = "4000";
    String unitCurrentPosSlot = "2001001.1";

    // Dynamically creating Yard model
    YardTestScope yts = setupSimpleStraddleYardModel(yardId, new String[]{ctrId}, STOW_BLOCK_CODE);

    // Create a system context to set the correct yard
    ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
    UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());
    startHibernateWithUser(userContext);

    // arrange data
    Serializable ufvGkey = makeUfv(ctrId, eqType, UfvTransitStateEnum.S40_YARD, unitCurrentPosSlot);

    // Updating length allowed on both edge sections to ANY
    updateLengthAllowed(getYardModel(yts), positionSlotFirstAny, SectionLengthsAllowedEnum.ANY);
    updateLengthAllowed(getYardModel(yts), positionSlotLastAny, SectionLengthsAllowedEnum.ANY);

    // Restricting the section length of the last section to ONLY_20
    updateSectionLength(getYardModel(yts), positionSlotLastAny, SectionLengthsAllowedEnum.ONLY_20);
    endHibernate();

    // Initialize the cache
    YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
    // Placement is validated in a new session, with the rebuilt cache.
    startHibernateWithUser(userContext);

    // Loading the Unit facility visit entity
    UnitFacilityVisit ufvInYard = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey);
    assertNotNull("Test data setup - Unit facility visit is not created", ufvInYard);

    // attempt to stow 40 container in section which has and has no overhang section.
    assertPlacementAllowed("System should allow to stow a 40' container in a section which has overhangee section.",
                           ufvInYard, positionSlotFirstAny, TimeFrame.CURRENT);
    // The last section is limited to ONLY_20 and has no overhangee section, so the 40' container
    // is rejected for that reason.
    assertPlacementDisallowed("System should disallow to stow a 40' container in a row which has no overhangee section.",
                              ufvInYard, positionSlotLastAny, TimeFrame.CURRENT, YardPropertyKeys.YARD_STOW_CTR_LENGTH_NOT_ALLOWED_NO_OVERHANGEE);
    endHibernate();

    // Update the length allowed from ONLY_20 to ONLY_40_45
    startHibernateWithUser(userContext);
    // Only the section length changes here. The ANY length-allowed setting from above stays in
    // place.
    updateSectionLength(getYardModel(yts), positionSlotLastAny, SectionLengthsAllowedEnum.ONLY_40_45);
    endHibernate();

    // Initialize the cache
    YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
    startHibernateWithUser(userContext);

    // reload UfvInYard
    ufvInYard = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey);
    assertNotNull("Test data setup - Unit facility visit is not created", ufvInYard);

    // Retest the placement of 40 ctr. into the section which can hold 40 ctr.
    assertPlacementAllowed("System should allow to stow a 40' container in a section which can hold 40' container.",
                           ufvInYard, positionSlotLastAny, TimeFrame.CURRENT);
    endHibernate();
  }

  /**
   * This test is to test when a stack has men working and allows mixture of 20 and 40 containers validate disallows to keep the ctr&rsquo;s in that stack.
   */
  public void testStackStatusMenWorking() {
    String yardId = "SCW5";
    String positionSlot = "2002009.1"; // Men working status set on stack.
    String positionSlot2 = "2002008.1"; // 40' at 08 extends to stack 09, which has men working status.
    String stackBinName = "2002009";

    // Creating Test data.
    String ctrId = "KRKW9819264";
    String ctrId2 = "KRKW9819274";
    String eqType20 = "2100";
    String eqType40 = "4000";
    String slot1 = "2001001.1";

    // Creating the Yard model.
    YardTestScope yts = setupSimpleStraddleYardModel(yardId, new String[]{ctrId, ctrId2}, STOW_BLOCK_CODE);

    // Create a system context to set the correct yard
    ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
    UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());
    startHibernateWithUser(userContext);

    Serializable ufvGkey1 = makeUfv(ctrId, eqType20, UfvTransitStateEnum.S40_YARD, slot1);
    Serializable ufvGkey2 = makeUfv(ctrId2, eqType40, UfvTransitStateEnum.S40_YARD, slot1);
    endHibernate();

    startHibernateWithUser(userContext);
    UnitFacilityVisit ufvInYard20Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
    assertNotNull("Test data setup - Unit facility visit is not created", ufvInYard20Foot);

    Yard yard = (Yard) _hibernateApi.load(Yard.class, yts.getYrdGkey());
    StackStatus stackStatus = YardTestUtils.findOrCreateStackStatus(getYardBinFromBinName(stackBinName));
    // Status characters are set on the stack bin only. The 40' check further down rests on the
    // neighbouring stack reaching into this stack.
    stackStatus.setStackstatusStatusChars("   M  ");
    assertNotNull("Test data setup - cannot set Men working status for a stack.", stackStatus);
    endHibernate();

    // The cache is rebuilt after the stack status has been committed, so the validator sees the
    // men working status.
    YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
    startHibernateWithUser(userContext);

    ufvInYard20Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
    // The 20' container is tested in the stack itself.
    assertPlacementDisallowed("System should disallow to stow a container in a stack where men are working.", ufvInYard20Foot, positionSlot, TimeFrame.CURRENT, YardPropertyKeys.YARD_STOW_MEN_WORKING);

    UnitFacilityVisit ufvInYard40Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey2);
    // The 40' container is tested one position before the blocked stack. It is refused through the
    // stack it extends to, not through its own stack.
    assertPlacementDisallowed("System should disallow to stow a 40' container in a stack, it extends to the adjacent stack where men are working.",
                              ufvInYard40Foot, positionSlot2, TimeFrame.CURRENT, YardPropertyKeys.YARD_STOW_MEN_WORKING_AT_EXTENDS_TO_STACK);
    endHibernate();
  }

  /**
   * This test is to test when a stack is temporarily blocked and allows mixture of 20 and 40 containers validate disallows to keep the ctr&rsquo;s in that stack.
   */
  public void testStackStatusTempBlocked() {
    String yardId = "SCW18";
    String positionSlot = "2001009.1"; // Temporarily blocked status set on stack.
    String positionSlot2 = "2001007.1"; // 40' extends to stack '09'.
    String positionSlot3 = "2001011.1"; // 40' position 2 rows ahead of the temporarily blocked stack 09.
    String stackBinName = "2001009";

    // Creating Test data.
    String ctrId = "KRKW3820464";
    String ctrId2 = "KRKW3821474";
    String eqType20 = "2100";
    String eqType40 = "4000";
    String slot1 = "2001001.1";

    // Creating the Yard model.
    YardTestScope yts = setupSimpleStraddleYardModel(yardId, new String[]{ctrId, ctrId2}, STOW_BLOCK_CODE);

    // Create a system context to set the correct yard
    ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
    UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());
    startHibernateWithUser(userContext);

    Serializable ufvGkey1 = makeUfv(ctrId, eqType20, UfvTransitStateEnum.S40_YARD, slot1);
    Serializable ufvGkey2 = makeUfv(ctrId2, eqType40, UfvTransitStateEnum.S40_YARD, slot1);
    endHibernate();

    startHibernateWithUser(userContext);
    UnitFacilityVisit ufvInYard20Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
    assertNotNull("Test data setup - Unit facility visit is not created", ufvInYard20Foot);

    Yard yard = (Yard) _hibernateApi.load(Yard.class, yts.getYrdGkey());
    StackStatus stackStatus = YardTestUtils.findOrCreateStackStatus(getYardBinFromBinName(stackBinName));
    // Status characters are set on this stack only. The stack before it stays open, which lets the
    // 20' container be placed there.
    stackStatus.setStackstatusStatusChars("X     ");
    assertNotNull("Test data setup - cannot set Temp block status for a stack.", stackStatus);
    endHibernate();

    YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
    startHibernateWithUser(userContext);

    ufvInYard20Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
    assertPlacementDisallowed("System should disallow to stow a container in a stack blocked by hydrant.", ufvInYard20Foot, positionSlot, TimeFrame.CURRENT, YardPropertyKeys.YARD_STOW_STACK_TEMP_BLOCKED);

    // A 20' container occupies only its own stack, so the blocked neighbour does not affect it.
    assertPlacementAllowed("System should allow to stow a 20' container adjacent to a stack temporarily blocked.", ufvInYard20Foot, positionSlot2, TimeFrame.CURRENT);

    UnitFacilityVisit ufvInYard40Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey2);
    // The same slot that was allowed for the 20' container above is refused for the 40' container,
    // because the 40' extends into the blocked stack.
    assertPlacementDisallowed("System should disallow to stow a 40' container in a stack, it extends to the adjacent stack which is temporarily blocked.",
                              ufvInYard40Foot, positionSlot2, TimeFrame.CURRENT, YardPropertyKeys.YARD_STOW_EXTENDS_TO_STACK_TEMP_BLOCKED);

    ufvInYard40Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey2);
    // Two positions further on, the 40' container no longer reaches the blocked stack.
    assertPlacementAllowed("System should allow to stow a 40' container 2 rows ahead a stack which is temporarily blocked.", ufvInYard40Foot, positionSlot3, TimeFrame.CURRENT);
    endHibernate();
  }

  /**
   * A 40' container is stowed at 2002010.1. A second 40' container may be stowed directly on top of it,
   * but not on tier 2 of the adjacent position, where its second half would float in the hanger stack.
   */
  public void testCtrFloatingInHangerStack() {
    String yardId = "SCW29";
    String positionSlotTier1 = "2002010.1"; // current position of the first 40' container.
    String positionSlotTier2 = "2002010.2"; // stow position tested for the second 40' container.
    String positionSlotTier3 = "2002010.3";
    String adjPositionSlotTier2 = "2002012.2";
    String slot1 = "2001001.1";

    // Creating Test data.
    String ctrId = "KRKW3820004";
    String ctrId2 = "KRKW3820014";

    String eqType40 = "4000";

    // Creating the Yard model.
    YardTestScope yts = setupSimpleStraddleYardModel(yardId, new String[]{ctrId, ctrId2}, STOW_BLOCK_CODE);

    // Create a system context to set the correct yard
    ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
    UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());
    startHibernateWithUser(userContext);

    // The first 40' container is created directly at its yard position. The second one waits at
    // slot1 and is only validated.
    makeUfv(ctrId, eqType40, UfvTransitStateEnum.S40_YARD, positionSlotTier1);
    Serializable ufvGkey2 = makeUfv(ctrId2, eqType40, UfvTransitStateEnum.S40_YARD, slot1);
    endHibernate();

    // Initialize the cache
    YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
    startHibernateWithUser(userContext);

    // Loading the second 40 foot container to be stowed
    UnitFacilityVisit ufv40 = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey2);
    // Directly on top, both halves rest on the container below.
    assertPlacementAllowed("System should allow to stow a 40' container in 2nd tier above another 40' container in a stack", ufv40, positionSlotTier2, TimeFrame.CURRENT);

    // Shifted by one position on tier 2, one half has nothing under it in the hanger stack.
    assertPlacementDisallowed("System should disallow to stow a 40' container in 2nd tier above another 40' container and 2nd half of the container floats in hanger stack",
                              ufv40, adjPositionSlotTier2, TimeFrame.CURRENT, YardPropertyKeys.YARD_STOW_CTR_FLOATS_IN_HANGER_STACK);
    endHibernate();
  }

  /**
   * A 45' container is stowed at 2002010.1. A second 45' container may be stowed directly on top of it,
   * but not on tier 2 of the adjacent position, where its second half would float in the hanger stack.
   */
  public void test45CtrFloatingInHangerStack() {
    String yardId = "SCW30";
    String positionSlotTier1 = "2002010.1"; // current position of the first 45' container.
    String positionSlotTier2 = "2002010.2"; // stow position tested for the second 45' container.
    String positionSlotTier3 = "2002010.3";
    String adjPositionSlotTier2 = "2002012.2";
    String slot1 = "2001001.1";

    // Creating Test data.
    String ctrId = "KRKW3820004";
    String ctrId2 = "KRKW3820014";
    
    String eqType45 = "L000";

    // Creating the Yard model.
    YardTestScope yts = setupSimpleStraddleYardModel(yardId, new String[]{ctrId, ctrId2}, STOW_BLOCK_CODE);

    // Create a system context to set the correct yard
    ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
    UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());
    startHibernateWithUser(userContext);

    // This repeats the 40' floating test with 45' equipment. The slots are the same, so both
    // lengths are checked against the same geometry.
    makeUfv(ctrId, eqType45, UfvTransitStateEnum.S40_YARD, positionSlotTier1);
    Serializable ufvGkey2 = makeUfv(ctrId2, eqType45, UfvTransitStateEnum.S40_YARD, slot1);
    endHibernate();

    // Initialize the cache
    YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
    startHibernateWithUser(userContext);

    // Loading the second 45 foot container to be stowed
    UnitFacilityVisit ufv45 = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey2);
    assertPlacementAllowed("System should allow to stow a 45' container in 2nd tier above another 45' container in a stack", ufv45, positionSlotTier2, TimeFrame.CURRENT);

    assertPlacementDisallowed("System should disallow to stow a 45' container in 2nd tier above another 45' container and 2nd half of the container floats in hanger stack",
                              ufv45, adjPositionSlotTier2, TimeFrame.CURRENT, YardPropertyKeys.YARD_STOW_CTR_FLOATS_IN_HANGER_STACK);
    endHibernate();
  }

  /**
   * <p> Test case description: </p>
   * <ul>
   *   <li> A 40' container is stowed at 2001018.2 and a 20' container is to be stowed.</li>
   *   <li> Stow requests are made below, at and above the 40' container in both stacks it covers, and next to it.</li>
   *   <li> Assert expected results.</li>
   * </ul>
   */
  public void testTwentyMixWithForty() {
    //Setting up data
    String yardId = "SCW32";
    String positionSlot40 = "2001018.2";

    String ctrId = "KRKW3819404";
    String ctrId2 = "KRKW3819414";
    String ctrId3 = "KRKW3819424";

    String eqType20 = "2100";
    String eqType40 = "4000";
    String currentYardSlotReq20 = "2001001.1";

    YardTestScope yts = setupSimpleStraddleYardModel(yardId, new String[]{ctrId, ctrId2, ctrId3}, STOW_BLOCK_CODE);

    // Create a system context to set the correct yard
    ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
    UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());
    startHibernateWithUser(userContext);

    Serializable ufvGkeyReq20 = makeUfv(ctrId, eqType20, UfvTransitStateEnum.S40_YARD, currentYardSlotReq20);
    // The 20' container to be validated waits at a separate slot. Only the 40' container occupies
    // the stacks under test.
    makeUfv(ctrId3, eqType40, UfvTransitStateEnum.S40_YARD, positionSlot40);
    endHibernate();

    startHibernateWithUser(userContext);

    // Get the stacks to be tested.
    AbstractBin ybm = getYardModel(yts);
    // Stacks 17 and 19 are the two stacks covered by the 40' container at 2001018, and 21 is the
    // stack next to it.
    AbstractBin stack3 = ybm.findDescendantBinFromInternalSlotString("2001017", null);
    AbstractBin stack4 = ybm.findDescendantBinFromInternalSlotString("2001019", null);
    AbstractBin stack5 = ybm.findDescendantBinFromInternalSlotString("2001021", null);

    // Stow requests around the 40' container.
    List<StowValidationRequest> requestList = new ArrayList<StowValidationRequest>();
    // Tiers 1 to 3 of each covered stack give the cases below, at and above the 40' container. The
    // 40' container itself is on tier 2.
    StowValidationRequest request4 = createAndAddReqToFacts(requestList, stack3.getPrimaryKey(), 1L);
    StowValidationRequest request5 = createAndAddReqToFacts(requestList, stack3.getPrimaryKey(), 2L);
    StowValidationRequest request6 = createAndAddReqToFacts(requestList, stack3.getPrimaryKey(), 3L);
    StowValidationRequest request7 = createAndAddReqToFacts(requestList, stack4.getPrimaryKey(), 1L);
    StowValidationRequest request8 = createAndAddReqToFacts(requestList, stack4.getPrimaryKey(), 2L);
    StowValidationRequest request9 = createAndAddReqToFacts(requestList, stack4.getPrimaryKey(), 3L);
    StowValidationRequest request10 = createAndAddReqToFacts(requestList, stack5.getPrimaryKey(), 1L);

    // Initialize the cache
    YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
    startHibernateWithUser(userContext);

    UnitFacilityVisit ufvInYard20Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkeyReq20);
    // All requests are validated in a single call. Each request then holds its own result.
    _yardStowValidator.validateStowPositions(ufvInYard20Foot, requestList, TimeFrame.CURRENT);

    assertPlacementDisallowed("System should disallow to stow 20' container below a 40' container", request4, YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH);
    // Tier 2 is the 40' container's own tier, so the slot is reported as occupied rather than as a
    // mixed length.
    assertPlacementDisallowed("System should disallow to place a 20' container in a slot which is already occupied by a 40' container", request5, YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED);
    assertPlacementDisallowed("System should disallow to stow 20' container on top of a 40' container", request6, YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH);
    assertPlacementDisallowed("System should disallow to stow 20' container below a 40' container", request7, YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH);
    assertPlacementDisallowed("System should disallow to place a container in an already occupied slot.", request8, YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED);
    assertPlacementDisallowed("System should disallow to stow 20' container on top of a 40' container", request9, YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH);
    assertPlacementAllowed("System should allows to stow a 20' container next to a 40' container.", request10);

    endHibernate();
  }

  /**
   * <p> Test case description: </p>
   * <ul>
   *   <li> A 20' container is stowed at 2002009.1 and a 45' container at 2002030.2; another 20' container is to be stowed.</li>
   *   <li> Preferred 45' slots are not designated and partial overhang of 45' containers is allowed.</li>
   *   <li> Stow requests are made around the 20' and the 45' container.</li>
   *   <li> Assert expected results.</li>
   * </ul>
   */
  public void testTwentyMixWithFortyFive() {
    //Setting up data
    String yardId = "SCW33";
    String positionSlot = "2002009.1";
    String positionSlot2 = "2002030.2";

    String ctrId = "KRKW3819404";
    String ctrId2 = "KRKW3819414";
    String ctrId3 = "KRKW3819424";

    String eqType20 = "2100";
    String eqType45 = "L000";
    String tzSlot1 = "2001001.1";

    // Creating Yard Model.
    YardTestScope yts = setupSimpleStraddleYardModel(yardId, new String[]{ctrId, ctrId2, ctrId3}, STOW_BLOCK_CODE);

    // Create a system context to set the correct yard
    ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
    UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());

    // no designated preferred 45' slots, partial overhang of 45' containers allowed.
    persistConfigSetting(YardConfig.DESIGNATE_PREFERRED_SLOTS_45, Boolean.FALSE);
    persistConfigSetting(YardConfig.ALLOW_PARTIAL_OVERHANG_45, Boolean.TRUE);

    startHibernateWithUser(userContext);

    Serializable ufvGkey1 = makeUfv(ctrId, eqType20, UfvTransitStateEnum.S40_YARD, tzSlot1);
    makeUfv(ctrId2, eqType20, UfvTransitStateEnum.S40_YARD, positionSlot);
    makeUfv(ctrId3, eqType45, UfvTransitStateEnum.S40_YARD, positionSlot2);
    endHibernate();

    startHibernateWithUser(userContext);
    UnitFacilityVisit ufvInYard20Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
    assertNotNull("Test data setup - Unit facility visit is not created", ufvInYard20Foot);
    endHibernate();

    // Get the stacks to be tested.
    startHibernateWithUser(userContext);
    AbstractBin ybm = getYardModel(yts);
    // Stacks 9 and 7 hold or neighbour the 20' container. Stacks 29, 31 and 33 lie around the 45'
    // container at 2002030, and 35 is further along.
    AbstractBin stack1 = ybm.findDescendantBinFromInternalSlotString("2002009", null);
    AbstractBin stack2 = ybm.findDescendantBinFromInternalSlotString("2002007", null);
    AbstractBin stack3 = ybm.findDescendantBinFromInternalSlotString("2002029", null);
    AbstractBin stack4 = ybm.findDescendantBinFromInternalSlotString("2002031", null);
    AbstractBin stack5 = ybm.findDescendantBinFromInternalSlotString("2002033", null);
    AbstractBin stack6 = ybm.findDescendantBinFromInternalSlotString("2002035", null);

    // Stow requests around the 20' and the 45' container.
    List<StowValidationRequest> requestList = new ArrayList<StowValidationRequest>();
    StowValidationRequest request1 = createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 1L);
    StowValidationRequest request2 = createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 2L);
    StowValidationRequest request3 = createAndAddReqToFacts(requestList, stack2.getPrimaryKey(), 1L);
    StowValidationRequest request4 = createAndAddReqToFacts(requestList, stack3.getPrimaryKey(), 1L);
    StowValidationRequest request5 = createAndAddReqToFacts(requestList, stack3.getPrimaryKey(), 2L);
    StowValidationRequest request6 = createAndAddReqToFacts(requestList, stack3.getPrimaryKey(), 3L);
    StowValidationRequest request7 = createAndAddReqToFacts(requestList, stack4.getPrimaryKey(), 1L);
    StowValidationRequest request8 = createAndAddReqToFacts(requestList, stack4.getPrimaryKey(), 2L);
    StowValidationRequest request9 = createAndAddReqToFacts(requestList, stack4.getPrimaryKey(), 3L);
    StowValidationRequest request10 = createAndAddReqToFacts(requestList, stack5.getPrimaryKey(), 1L);
    StowValidationRequest request11 = createAndAddReqToFacts(requestList, stack5.getPrimaryKey(), 2L);
    // The tier 3 request on stack 33 is validated with the rest, but its result is not asserted.
    createAndAddReqToFacts(requestList, stack5.getPrimaryKey(), 3L);
    StowValidationRequest request13 = createAndAddReqToFacts(requestList, stack6.getPrimaryKey(), 1L);

    // Initialize the cache
    YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
    startHibernateWithUser(userContext);

    ufvInYard20Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
    _yardStowValidator.validateStowPositions(ufvInYard20Foot, requestList, TimeFrame.CURRENT);

    assertPlacementDisallowed("System should disallow to place a container in an already occupied slot.", request1, YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED);
    assertPlacementAllowed("System should allow to stow a 20' container on top of another 20' container", request2);
    assertPlacementAllowed("System should allow to stow a 20' container next to a another 20' container", request3);
    assertPlacementDisallowed("System should disallow to stow 20' container below a 45' container", request4, YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH);
    assertPlacementDisallowed("System should disallow to place a container in an already occupied slot.", request5, YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED);
    assertPlacementDisallowed("System should disallow to stow 20' container on top of a 45' container", request6, YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH);
    assertPlacementDisallowed("System should disallow to stow 20' container below a 45' container", request7, YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH);
    assertPlacementDisallowed("System should disallow to place a container in an already occupied slot.", request8, YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED);
    assertPlacementDisallowed("System should disallow to stow 20' container on top of a 45' container", request9, YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH);
    // On the ground a 20' container may sit lengthwise next to the 45' container.
    assertPlacementAllowed("System should allow 20' container on ground longitudinally adjacent to 45' container.", request10);
    // On tier 2 next to the 45' container, the 20' container has nothing below it.
    assertPlacementDisallowed("System should disallow 20' container on tier 2 longitudinally adjacent to 45' container.", request11, YardPropertyKeys.YARD_STOW_CONTAINER_FLOATS_NONE_BELOW);
    assertPlacementAllowed("System should allow to stow a 20' container next to a another 45' container", request13);

    endHibernate();
  }


  /**
   * <p> Test case description: </p>
   * <ul>
   *   <li> A 20' container is stowed at 2002011.2 and a 40' container at 2002030.1; another 40' container is to be stowed.</li>
   *   <li> Stow requests are made in the stacks a 40' container would share with the 20' container, next to it and on top of the 40' container.</li>
   *   <li> Assert expected results.</li>
   * </ul>
   */
  public void testFortyMixWithTwenty() {
    //Setting up data
    String yardId = "SCW34";
    String positionSlot = "2002011.2";
    String positionSlot2 = "2002030.1";

    String ctrId = "KRKW3819404";
    String ctrId2 = "KRKW3819414";
    String ctrId3 = "KRKW3819424";

    String eqType20 = "2100";
    String eqType40 = "4000";
    String tzSlot1 = "2001001.1";

    // Creating Yard Model.
    YardTestScope yts = setupSimpleStraddleYardModel(yardId, new String[]{ctrId, ctrId2, ctrId3}, STOW_BLOCK_CODE);

    // Create a system context to set the correct yard
    ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
    UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());

    startHibernateWithUser(userContext);
    // The 40' container being validated waits at slot1. The 20' container at 2002011 tier 2 and
    // the 40' container at 2002030 are what the requests are checked against.
    Serializable ufvGkey1 = makeUfv(ctrId, eqType40, UfvTransitStateEnum.S40_YARD, tzSlot1);
    makeUfv(ctrId2, eqType20, UfvTransitStateEnum.S40_YARD, positionSlot);
    makeUfv(ctrId3, eqType40, UfvTransitStateEnum.S40_YARD, positionSlot2);
    endHibernate();

    startHibernateWithUser(userContext);
    UnitFacilityVisit ufvInYard40Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
    assertNotNull("Test data setup - Unit facility visit is not created", ufvInYard40Foot);
    endHibernate();

    startHibernateWithUser(userContext);
    // Get the stacks to be tested.
    AbstractBin ybm = getYardModel(yts);
    // Stacks 10 and 12 are the stacks a 40' container would share with the 20' container at
    // 2002011.
    AbstractBin stack1 = ybm.findDescendantBinFromInternalSlotString("2002010", null);
    AbstractBin stack2 = ybm.findDescendantBinFromInternalSlotString("2002012", null);
    AbstractBin stack3 = ybm.findDescendantBinFromInternalSlotString("2002008", null);
    AbstractBin stack4 = ybm.findDescendantBinFromInternalSlotString("2002014", null);
    AbstractBin stack5 = ybm.findDescendantBinFromInternalSlotString("2002030", null);

    // Stow requests around the 20' container and on top of the 40' container.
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

    // Initialize the cache
    YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
    startHibernateWithUser(userContext);

    ufvInYard40Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
    _yardStowValidator.validateStowPositions(ufvInYard40Foot, requestList, TimeFrame.CURRENT);

    assertPlacementDisallowed("System should disallow to stow 40' container below a 20' container", request1, YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH);
    // A 40' container at stack 10 tier 2 reaches into the occupied stack 11, so it is refused for
    // the hanger stack, not for its own slot.
    assertPlacementDisallowed("System should disallow to place a 40' container with its 'extends to' stack is already occupied slot.", request2, YardPropertyKeys.YARD_STOW_HANGER_STACK_OCCUPIED);
    assertPlacementDisallowed("System should disallow to stow 40' container on top of a 20' container", request3, YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH);
    assertPlacementDisallowed("System should disallow to stow 40' container below a 20' container", request4, YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH);
    assertPlacementDisallowed("System should disallow to place a 40' container in a slot which is already occupied by a 20' container.", request5, YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED);
    assertPlacementDisallowed("System should disallow to stow 40' container on top of a 20' container", request6, YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH);
    // Stacks 8 and 14 reach no stack holding the 20' container.
    assertPlacementAllowed("System should allow to stow a 40' container 2 columns behind a slot occupied by a 20' container", request7);
    assertPlacementAllowed("System should allow to stow a 40' container next to a 20' container", request8);
    // Tier 2 on stack 30 lies exactly on top of the 40' container there.
    assertPlacementAllowed("System should allow to stow a 40' container on top of another 40' container.", request9);

    endHibernate();
  }

  /**
   * <p> Test case description: </p>
   * <ul>
   *   <li> A 40' container is stowed at 2002030.1 and a 45' container at 2002020.1; a 20' container is to be stowed.</li>
   *   <li> Preferred 45' slots are not designated and partial overhang of 45' containers is allowed.</li>
   *   <li> Stowing the 20' container on tier 2 over the tail end of the 40' or 45' container would make it float; the validation shall fail.</li>
   *   <li> Assert expected results.</li>
   * </ul>
   */
  public void testNoFloatingContainerOverHangerStack() {
    //Setting up data
    String yardId = "SCW38";
    String positionSlot2 = "2002030.1";
    String positionSlot3 = "2002020.1";

    String ctrId = "KRKW3819224";
    String ctrId2 = "KRKW3819234";
    String ctrId3 = "KRKW3819244";

    String eqType20 = "2100";
    String eqType40 = "4000";
    String eqType45 = "L000";
    String tzSlot1 = "2001001.1";

    // Creating Yard Model.
    YardTestScope yts = setupSimpleStraddleYardModel(yardId, new String[]{ctrId, ctrId2, ctrId3}, STOW_BLOCK_CODE);

    // Create a system context to set the correct yard
    ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
    UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());

    // no designated preferred 45' slots, partial overhang of 45' containers allowed.
    persistConfigSetting(YardConfig.DESIGNATE_PREFERRED_SLOTS_45, Boolean.FALSE);
    persistConfigSetting(YardConfig.ALLOW_PARTIAL_OVERHANG_45, Boolean.TRUE);

    startHibernateWithUser(userContext);
    Serializable ufvGkey1 = makeUfv(ctrId, eqType20, UfvTransitStateEnum.S40_YARD, tzSlot1);
    makeUfv(ctrId2, eqType40, UfvTransitStateEnum.S40_YARD, positionSlot2);
    makeUfv(ctrId3, eqType45, UfvTransitStateEnum.S40_YARD, positionSlot3);
    endHibernate();

    // Initialize the cache
    YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
    startHibernateWithUser(userContext);

    // The bin model is loaded through the yard here rather than through getYardModel.
    Yard yard = (Yard) _hibernateApi.load(Yard.class, yts.getYrdGkey());
    // Initialize the model
    AbstractBin ybm = (AbstractBin) _hibernateApi.load(AbstractBin.class, yard.getYrdBinModel().getPrimaryKey());

    // Get the bins to be tested.
    AbstractBin stack1 = ybm.findDescendantBinFromInternalSlotString("2002031", null);
    AbstractBin stack2 = ybm.findDescendantBinFromInternalSlotString("2002021", null);
    AbstractBin stack3 = ybm.findDescendantBinFromInternalSlotString("2002023", null);

    // Stow requests on tier 2
    List<StowValidationRequest> requestList = new ArrayList<StowValidationRequest>();

    StowValidationRequest request1 = createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 2L);
    StowValidationRequest request2 = createAndAddReqToFacts(requestList, stack2.getPrimaryKey(), 2L);
    StowValidationRequest request3 = createAndAddReqToFacts(requestList, stack3.getPrimaryKey(), 2L);
    endHibernate();

    startHibernateWithUser(userContext);
    UnitFacilityVisit ufvInYard20Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
    _yardStowValidator.validateStowPositions(ufvInYard20Foot, requestList, TimeFrame.CURRENT);

    // The result must name the floating violation even when other violations are also reported,
    // which is why the WDiffViolation variant is used.
    assertPlacementDisallowedWDiffViolation("System reports floating container error while placing a 20' container on tail end of a 40' container in hanger stack.", request1, YardPropertyKeys.YARD_STOW_CONTAINER_FLOATS_NONE_BELOW);
    assertPlacementDisallowedWDiffViolation("System reports floating container error while placing a 20' container on tail end of a 45' container in hanger stack.", request2, YardPropertyKeys.YARD_STOW_CONTAINER_FLOATS_NONE_BELOW);
    // Here the floating violation is expected as the reported violation.
    assertPlacementDisallowed("System should disallow 20' container on tier 2 longitudinally adjacent to 45' container.", request3, YardPropertyKeys.YARD_STOW_CONTAINER_FLOATS_NONE_BELOW);
    endHibernate();
  }
  /**
   * <p> Test case description: </p>
   * <ul>
   *   <li> A 20' container stowed at 2002009.1 is being moved to another slot and a 40' container is being received at 2002030.1.</li>
   *   <li> Another 20' container is validated in composite time frame against these planned positions.</li>
   *   <li> Assert expected results.</li>
   * </ul>
   */
  public void testTwentyMixWithFortyInCompositeTime() {
    //Setting up data
    String yardId = "SCW39";
    String positionSlot = "2002009.1"; // Occupied by a 20' container which is being moved away
    String positionSlot2 = "2002030.1";

    String ctrId = "KRKW3819404";
    String ctrId2 = "KRKW3819414";
    String ctrId3 = "KRKW3819424";

    String eqType20 = "2100";
    String eqType40 = "4000";
    String tzSlot1 = "2001001.1";

    // Creating Yard Model.
    YardTestScope yts = setupSimpleStraddleYardModel(yardId, new String[]{ctrId, ctrId2, ctrId3}, STOW_BLOCK_CODE);

    // Create a system context to set the correct yard
    ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
    UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());

    startHibernateWithUser(userContext);

    Serializable ufvGkey1 = makeUfv(ctrId, eqType20, UfvTransitStateEnum.S40_YARD, tzSlot1);
    Serializable ufvGkey2 = makeUfv(ctrId2, eqType20, UfvTransitStateEnum.S40_YARD, positionSlot);
    // The 40' container starts at slot1 and is only planned to arrive at 2002030 through the
    // receival work instruction below.
    Serializable ufvGkey3 = makeUfv(ctrId3, eqType40, UfvTransitStateEnum.S40_YARD, tzSlot1);
    // Assigning the Work Moves of UFV2 & UFV3.
    createWorkInstruction(ufvGkey2, tzSlot1, WiMoveKindEnum.YardMove, WiMoveStageEnum.CARRY_UNDERWAY);
    createWorkInstruction(ufvGkey3, positionSlot2, WiMoveKindEnum.Receival, WiMoveStageEnum.CARRY_UNDERWAY);
    endHibernate();

    startHibernateWithUser(userContext);
    UnitFacilityVisit ufvInYard20Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
    assertNotNull("Test data setup - Unit facility visit is not created", ufvInYard20Foot);
    endHibernate();

    YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
    startHibernateWithUser(userContext);

    // Get the stacks to be tested.
    AbstractBin ybm = getYardModel(yts);
    AbstractBin stack1 = ybm.findDescendantBinFromInternalSlotString("2002024", null);
    AbstractBin stack2 = ybm.findDescendantBinFromInternalSlotString("2002009", null);
    AbstractBin stack3 = ybm.findDescendantBinFromInternalSlotString("2002029", null);
    AbstractBin stack4 = ybm.findDescendantBinFromInternalSlotString("2002031", null);
    AbstractBin stack5 = ybm.findDescendantBinFromInternalSlotString("2002033", null);

    // Stow requests for the 20' container.
    List<StowValidationRequest> requestList = new ArrayList<StowValidationRequest>();
    StowValidationRequest request1 = createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 1L);

    StowValidationRequest request2 = createAndAddReqToFacts(requestList, stack2.getPrimaryKey(), 1L);

    StowValidationRequest request3 = createAndAddReqToFacts(requestList, stack3.getPrimaryKey(), 1L);
    StowValidationRequest request4 = createAndAddReqToFacts(requestList, stack3.getPrimaryKey(), 2L);
    StowValidationRequest request5 = createAndAddReqToFacts(requestList, stack4.getPrimaryKey(), 1L);
    StowValidationRequest request6 = createAndAddReqToFacts(requestList, stack4.getPrimaryKey(), 2L);
    StowValidationRequest request7 = createAndAddReqToFacts(requestList, stack5.getPrimaryKey(), 1L);

    ufvInYard20Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
    // With COMPOSITE, planned moves count, so the receival of the 40' container occupies 2002029
    // and 2002031 as if it were already there.
    _yardStowValidator.validateStowPositions(ufvInYard20Foot, requestList, TimeFrame.COMPOSITE);

    assertTrue("System does NOT allow to stow a 20' container in an eligible empty slot", request1.isPositionSuitable());

    // The slot is occupied now, but its container is already being carried away.
    assertTrue("System does NOT allow to stow a 20' container to slot which is already occupied by another 20' container " +
               "but its being moved to different slot", request2.isPositionSuitable());

    assertPlacementDisallowed("System should disallow to stow 20' container which is occupied by a 40' container", request3, YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED);
    assertPlacementDisallowed("System should disallow to stow 20' container on top of a 40' container", request4, YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH);
    assertPlacementDisallowed("System should disallow to stow 20' container which is occupied by a 40' container", request5, YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED);
    assertPlacementDisallowed("System should disallow to stow 20' container on top of a 40' container", request6, YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH);
    assertPlacementAllowed("System should allow to stow a 20' container next to a 40' container", request7);

    endHibernate();
  }

  /**
   * <p> Test case description: </p>
   * <ul>
   *   <li> Two 40' containers are stowed at 2002020.1 and 2002024.1; a third 40' container is to be stowed.</li>
   *   <li> Stowing it on tier 2 exactly on top of one of them is allowed; stowing it offset from the containers below is not.</li>
   *   <li> Assert expected results.</li>
   * </ul>
   */
  public void testFortyCtrOffsetEachOther() {
    //Setting up data
    String yardId = "SCW42";
    String positionSlot = "2002020.1";
    String positionSlot2 = "2002024.1";

    String ctrId = "KRKW3819404";
    String ctrId2 = "KRKW3819414";
    String ctrId3 = "KRKW3819424";

    String eqType40 = "4000";
    String tzSlot1 = "2001002.1";

    // Creating Yard Model.
    YardTestScope yts = setupSimpleStraddleYardModel(yardId, new String[]{ctrId, ctrId2, ctrId3}, STOW_BLOCK_CODE);

    // Create a system context to set the correct yard
    ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
    UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());

    startHibernateWithUser(userContext);
    Serializable ufvGkey1 = makeUfv(ctrId, eqType40, UfvTransitStateEnum.S40_YARD, tzSlot1);
    makeUfv(ctrId2, eqType40, UfvTransitStateEnum.S40_YARD, positionSlot);
    makeUfv(ctrId3, eqType40, UfvTransitStateEnum.S40_YARD, positionSlot2);
    endHibernate();

    YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
    startHibernateWithUser(userContext);

    // Get the stacks to be tested.
    AbstractBin ybm = getYardModel(yts);
    AbstractBin stack1 = ybm.findDescendantBinFromInternalSlotString("2002020", null);
    // Stacks 22 and 26 straddle the halves of two different 40' containers, or half of one,
    // instead of matching either container.
    AbstractBin stack2 = ybm.findDescendantBinFromInternalSlotString("2002022", null);
    AbstractBin stack3 = ybm.findDescendantBinFromInternalSlotString("2002024", null);
    AbstractBin stack4 = ybm.findDescendantBinFromInternalSlotString("2002026", null);

    // Stow requests on tier 2 above the two 40' containers.
    List<StowValidationRequest> requestList = new ArrayList<StowValidationRequest>();

    StowValidationRequest request1 = createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 2L);

    StowValidationRequest request2 = createAndAddReqToFacts(requestList, stack2.getPrimaryKey(), 2L);

    StowValidationRequest request3 = createAndAddReqToFacts(requestList, stack3.getPrimaryKey(), 2L);

    StowValidationRequest request4 = createAndAddReqToFacts(requestList, stack4.getPrimaryKey(), 2L);

    UnitFacilityVisit ufvInYard40Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
    // COMPOSITE is used here, and no work instructions exist, so the result rests on the current
    // positions alone.
    _yardStowValidator.validateStowPositions(ufvInYard40Foot, requestList, TimeFrame.COMPOSITE);

    assertPlacementAllowed("System should allow to place a 40' container on top of an another 40'.", request1);
    // A 40' container placed across stack 22 would rest half on each of the two 40' containers
    // below, so they are offset.
    assertPlacementDisallowed("System should disallow to place a 40' container on top of an another 40' and they offset each other", request2, YardPropertyKeys.YARD_STOW_CTR_OFFSET_EACH_OTHER);

    assertPlacementAllowed("System should allow to place a 40' container on top of an another 40'.", request3);
    assertPlacementDisallowed("System should disallow to place a 40' container on top of an another 40' and they offset each other", request4, YardPropertyKeys.YARD_STOW_CTR_OFFSET_EACH_OTHER);

    endHibernate();
  }

  /**
   * Stowing a 20' or 40' container on top of 20' and 40' open-top containers which have OOG set is disallowed.
   */
  public void testStowOnOpenTopCtr() throws BizViolation {
    // The yard and container ids carry a suffix so that they differ from those in
    // testStowOnOpenTopCtrWithNoOog.
    String yardId = "SCW48-1";
    String positionSlot = "2002009.1";
    String positionSlot2 = "2002030.1";

    // Creating Test data.
    String ctrId = "KRKW3819404-1";
    String ctrId2 = "KRKW3819414-1";
    String ctrId3 = "KRKW3819424-1";
    String ctrId4 = "KRKW3819434-1";

    String eqType20OpenTop = "21U0";
    String eqType40OpenTop = "40U0";
    String eqType20 = "2100";
    String eqType40 = "4000";
    String tzSlot1 = "2001001.1";

    // Creating the Yard model.
    YardTestScope yts = setupSimpleStraddleYardModel(yardId, new String[]{ctrId, ctrId2, ctrId3, ctrId4}, STOW_BLOCK_CODE);

    // Create a system context to set the correct yard
    ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
    UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());

    startHibernateWithUser(userContext);
    Serializable ufvGkey1 = makeUfv(ctrId, eqType20OpenTop, UfvTransitStateEnum.S40_YARD, positionSlot);
    Serializable ufvGkey2 = makeUfv(ctrId2, eqType40OpenTop, UfvTransitStateEnum.S40_YARD, positionSlot2);
    Serializable ufvGkey3 = makeUfv(ctrId3, eqType20, UfvTransitStateEnum.S40_YARD, tzSlot1);
    Serializable ufvGkey4 = makeUfv(ctrId4, eqType40, UfvTransitStateEnum.S40_YARD, tzSlot1);
    endHibernate();

    // Initialize the cache
    YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
    YardTestUtils.logPositionablesForCache((Long) yts.getYrdGkey());

    startHibernateWithUser(userContext);
    // Get the bins to be tested.
    AbstractBin ybm = getYardModel(yts);
    AbstractBin stack1 = ybm.findDescendantBinFromInternalSlotString("2002009", null);
    AbstractBin stack2 = ybm.findDescendantBinFromInternalSlotString("2002030", null);
    // Stack 32 is the other half of the 40' open-top container at 2002030.
    AbstractBin stack3 = ybm.findDescendantBinFromInternalSlotString("2002032", null);

    List<StowValidationRequest> requestList = new ArrayList<StowValidationRequest>();
    // invoke the method to get a validation for a 20' container on the open-top containers.
    StowValidationRequest request1 = createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 2L);
    StowValidationRequest request2 = createAndAddReqToFacts(requestList, stack2.getPrimaryKey(), 2L);
    StowValidationRequest request3 = createAndAddReqToFacts(requestList, stack3.getPrimaryKey(), 2L);

    // Set OOG on both open-top containers
    UnitFacilityVisit ufv20Foot1 = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
    Unit ufvUnit1 = ufv20Foot1.getUfvUnit();
    // OOG is set on both open-top containers, since the refusal below depends on the open-top
    // container having OOG.
    ufvUnit1.updateOog(1L, 1L, 1L, 1L, 1L);
    UnitFacilityVisit ufv20Foot2 = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey2);
    Unit ufvUnit2 = ufv20Foot2.getUfvUnit();
    ufvUnit2.updateOog(1L, 1L, 1L, 1L, 1L);

    endHibernate();

    // The cache is rebuilt after the OOG change is committed. Without this the validator would see
    // the open-top containers without OOG.
    YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
    YardTestUtils.logPositionablesForCache((Long) yts.getYrdGkey());

    startHibernateWithUser(userContext);
    UnitFacilityVisit ufv20Foot4 = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey3);
    _yardStowValidator.validateStowPositions(ufv20Foot4, requestList, TimeFrame.CURRENT);

    assertPlacementDisallowed("System should disallow to stow a 20' container on a 20' open-top container.", request1, YardPropertyKeys.YARD_STOW_ON_OPEN_TOP_CTR);

    assertPlacementDisallowed("System should disallow to stow a 20' container on a 40' open-top container.", request2, YardPropertyKeys.YARD_STOW_ON_OPEN_TOP_CTR);

    assertPlacementDisallowed("System should disallow to stow a 20' container on a 40' open-top container.", request3, YardPropertyKeys.YARD_STOW_ON_OPEN_TOP_CTR);

    // invoke the method to get a validation for a 40' container on the open-top containers.
    requestList = new ArrayList<StowValidationRequest>();
    request1 = createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 2L);
    request2 = createAndAddReqToFacts(requestList, stack2.getPrimaryKey(), 2L);
    request3 = createAndAddReqToFacts(requestList, stack3.getPrimaryKey(), 2L);

    UnitFacilityVisit ufv40Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey4);
    _yardStowValidator.validateStowPositions(ufv40Foot, requestList, TimeFrame.CURRENT);

    assertPlacementDisallowed("System should disallow to stow a 40' container on a 20' open-top container.", request1, YardPropertyKeys.YARD_STOW_ON_OPEN_TOP_CTR);

    assertPlacementDisallowed("System should disallow to stow a 40' container on a 40' open-top container.", request2, YardPropertyKeys.YARD_STOW_ON_OPEN_TOP_CTR);

    assertPlacementDisallowed("System should disallow to stow a 40' container on a 40' open-top container.", request3, YardPropertyKeys.YARD_STOW_ON_OPEN_TOP_CTR);

    endHibernate();
  }

  /**
   * When the open-top containers have no OOG set, stowing a 20' container on a 20' open-top container
   * and a 40' container on a 40' open-top container is allowed.
   */
  public void testStowOnOpenTopCtrWithNoOog() throws BizViolation {
    String yardId = "SCW48";
    String positionSlot = "2002009.1";
    String positionSlot2 = "2002030.1";

    // Creating Test data.
    String ctrId = "KRKW3819404";
    String ctrId2 = "KRKW3819414";
    String ctrId3 = "KRKW3819424";
    String ctrId4 = "KRKW3819434";

    String eqType20OpenTop = "21U0";
    String eqType40OpenTop = "40U0";
    String eqType20 = "2100";
    String eqType40 = "4000";
    String tzSlot1 = "2001001.1";

    // Creating the Yard model.
    YardTestScope yts = setupSimpleStraddleYardModel(yardId, new String[]{ctrId, ctrId2, ctrId3, ctrId4}, STOW_BLOCK_CODE);

    // Create a system context to set the correct yard
    ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
    UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());

    // This rebuild runs before any containers exist. The rebuild after the commit below is the one
    // the validation uses.
    YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
    startHibernateWithUser(userContext);
    makeUfv(ctrId, eqType20OpenTop, UfvTransitStateEnum.S40_YARD, positionSlot);
    makeUfv(ctrId2, eqType40OpenTop, UfvTransitStateEnum.S40_YARD, positionSlot2);
    Serializable ufvGkey3 = makeUfv(ctrId3, eqType20, UfvTransitStateEnum.S40_YARD, tzSlot1);
    Serializable ufvGkey4 = makeUfv(ctrId4, eqType40, UfvTransitStateEnum.S40_YARD, tzSlot1);
    endHibernate();

    YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
    startHibernateWithUser(userContext);

    // Get the bins to be tested.
    AbstractBin ybm = getYardModel(yts);
    AbstractBin stack1 = ybm.findDescendantBinFromInternalSlotString("2002009", null);
    AbstractBin stack2 = ybm.findDescendantBinFromInternalSlotString("2002030", null);
    // The stack 32 lookup result is not used. Only stacks 9 and 30 are validated here.
    ybm.findDescendantBinFromInternalSlotString("2002032", null);

    List<StowValidationRequest> requestList = new ArrayList<StowValidationRequest>();
    // invoke the method to get a validation for a 20' container on a 20' open-top container.
    StowValidationRequest request1 = createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 2L);
    UnitFacilityVisit ufv20Foot4 = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey3);
    _yardStowValidator.validateStowPositions(ufv20Foot4, requestList, TimeFrame.CURRENT);

    // Without OOG, an open-top container does not block stowing on top of it.
    assertPlacementAllowed("System should allow to stow a 20' container on a 20' open-top container.", request1);

    // invoke the method to get a validation for a 40' container on a 40' open-top container.
    requestList = new ArrayList<StowValidationRequest>();
    request1 = createAndAddReqToFacts(requestList, stack2.getPrimaryKey(), 2L);
    UnitFacilityVisit ufv40Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey4);
    // The 40' container is validated alone so that its result is independent of the 20' request.
    _yardStowValidator.validateStowPositions(ufv40Foot, requestList, TimeFrame.CURRENT);

    assertPlacementAllowed("System should allow to stow a 40' container on a 40' open-top container", request1);

    endHibernate();
  }

  protected static final Logger LOGGER = Logger.getLogger(YardStowValidatorStraddlesSaTestSuite.class);
  private static final String STOW_BLOCK_CODE = "24SC";
}
