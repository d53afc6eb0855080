package com.talbero.yard.business.stow;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.atoms.SectionLengthsAllowedEnum;
import com.talbero.argo.portal.context.ArgoUserContextProvider;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.yard.YardConfig;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.YardTestUtils;
import com.talbero.yard.business.model.YardTestScope;

import java.io.Serializable;
import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests for the yard stow validator. The tests set up yard models and containers, then check
 * that stow validation rejects or accepts placements based on container length, floating
 * containers and overhang sections.
 */
public class YardStowValidatorSaTestSuite extends YardStowValidatorTestCase {

  private static final String STOW_BLOCK_CODE = "24ASC";
  private static final String TZ_BLOCK_CODE = "48WS";

  public YardStowValidatorSaTestSuite(String inS) {
    super(inS);
  }

    public static Test suite() {
    return new TestSuite(YardStowValidatorSaTestSuite.class);
  }

  @Override
  protected void setUp() throws Exception {
    super.setUp();
  }

  public void testFloatingContainerNoneBelow() {
    final String yardId = "STW1";
    //Set position
    final String positionSlot = "243701.2";
    final String ctrId = "KRKW3819224";
    final String eqType = "2100";  //2100  20'  4000  40' L000  45'
    final String unitCurrentPosSlot = "240101.1";


    //PRE
    //Yard has STowing plan, has 20' & 40'stow capacity


    final YardTestScope yts =
        setupSimpleAscYardModel(yardId, new String[] {ctrId}, STOW_BLOCK_CODE, TZ_BLOCK_CODE);


    ArgoUserContextProvider contextProvider =
        (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");

    UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD,
                                                                           yts.getYrdGkey(),
                                                                           Roastery.getBeanFactory());


    //ACTION
    startHibernateWithUser(userContext);
    ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
    Serializable ufvGkey = makeUfv(ctrId, eqType, UfvTransitStateEnum.S40_YARD, unitCurrentPosSlot);
    endHibernate();
    YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
    
    startHibernateWithUser(userContext);
    
    UnitFacilityVisit ufvInYard = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey);

    assertNotNull("Test data setup - Unit facility visit is not created", ufvInYard);

    MessageCollectorFactory.createMessageCollector();
    BizViolation violation = _yardStowValidator.validateYardStow(ufvInYard, positionSlot, TimeFrame.CURRENT);
    assertTrue("System allows to stow a container in second tier with no container in first tier.",
               hasMessage(violation, YardPropertyKeys.YARD_STOW_CONTAINER_FLOATS_NONE_BELOW));


    endHibernate();

  }

  /*
  * <TestCase>
  * <Category>Stowage validations - Container length</Category>
  * <Description> Check if the system is not stowing u container with the length which is not allowed in that section only where length is not allowed.</Description>
  * <PRE> Unit u1 with length 20' has been user selected. Section has been configured with length allowed 40' Only</PRE>
  * <ACTION> Validate va [Stow u1 to section with invalid length] </ACTION>
  * <POST> Va should return error and should not allow to stow</POST>
  * </TestCase>
  */
  public void testContainerLength20NotAllowed() throws Exception {
    final String yardId = "STW2";
    //Set position
    final String positionSlotAny = "240903.1";
    final String positionSlot20Only = "242503.1";
    final String positionSlot40Only = "243403.1";
    final String ctrId = "KRKW3819234";
    final String eqType = "2100";  //2100  20'  4000  40' L000  45'
    final String unitCurrentPosSlot = "240101.1";


    //PRE
    //Yard has STowing plan, has 20' & 40'stow capacity


    final YardTestScope yts =
        setupSimpleAscYardModel(yardId, new String[] {ctrId}, STOW_BLOCK_CODE, TZ_BLOCK_CODE);


    ArgoUserContextProvider contextProvider =
        (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");

    UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD,
                                                                           yts.getYrdGkey(),
                                                                           Roastery.getBeanFactory());


    //ACTION
    startHibernateWithUser(userContext);
    ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
    Serializable ufvGkey = makeUfv(ctrId, eqType, UfvTransitStateEnum.S40_YARD, unitCurrentPosSlot);
    updateLengthAllowed(getYardModel(yts), positionSlotAny, SectionLengthsAllowedEnum.ANY);
    updateLengthAllowed(getYardModel(yts), positionSlot20Only, SectionLengthsAllowedEnum.ONLY_20);
    updateLengthAllowed(getYardModel(yts), positionSlot40Only, SectionLengthsAllowedEnum.ONLY_40_45);
    endHibernate();
    YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());

    startHibernateWithUser(userContext);
    UnitFacilityVisit ufvInYard = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey);

    assertNotNull("Test data setup - Unit facility visit is not created", ufvInYard);


    BizViolation violation = _yardStowValidator.validateYardStow(ufvInYard, positionSlotAny, TimeFrame.CURRENT);
    assertNull("System does not stow a 20' container in a section " +
        "which is configured to allow ANY length.", violation);


    violation = _yardStowValidator.validateYardStow(ufvInYard, positionSlot20Only, TimeFrame.CURRENT);
    assertNull("System does not stow a 20' container in a section " +
        "which is configured to allow 20' length.", violation);


    violation = _yardStowValidator.validateYardStow(ufvInYard, positionSlot40Only, TimeFrame.CURRENT);
    assertTrue("System allows to stow a 20' container in a row which is configured to allow 20' only.",
               hasMessage(violation, YardPropertyKeys.YARD_STOW_CTR_LENGTH_NOT_ALLOWED));


    endHibernate();

  }



  /*
  * <TestCase>
  * <Category>Stowage validations - Container length</Category>
  * <Description> Check if the system is not stowing u container with the length which is not allowed in that section only where length is not allowed.</Description>
  * <PRE> Unit u1 with length 40' has been user selected. Section has been configured with length allowed 20' Only</PRE>
  * <ACTION> Validate va [Stow u1 to section with invalid length] </ACTION>
  * <POST> Va should return error and should not allow to stow</POST>
  * </TestCase>
  */
  public void testContainerLength40NotAllowed() throws Exception {
    final String yardId = "STW3";
    //Set position
    final String positionSlotAny = "240903.1";
    final String positionSlot20Only = "242503.1";
    final String positionSlot40Only = "243403.1";
    final String ctrId = "KRKW3819244";
    final String eqType = "4000";  //2100  20'  4000  40' L000  45'
    final String unitCurrentPosSlot = "240101.1";


    //PRE
    //Yard has STowing plan, has 20' & 40'stow capacity


    final YardTestScope yts =
        setupSimpleAscYardModel(yardId, new String[] {ctrId}, STOW_BLOCK_CODE, TZ_BLOCK_CODE);


    ArgoUserContextProvider contextProvider =
        (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");

    UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD,
                                                                           yts.getYrdGkey(),
                                                                           Roastery.getBeanFactory());


    //ACTION
    startHibernateWithUser(userContext);
    ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
    Serializable ufvGkey = makeUfv(ctrId, eqType, UfvTransitStateEnum.S40_YARD, unitCurrentPosSlot);
    updateLengthAllowed(getYardModel(yts), positionSlotAny, SectionLengthsAllowedEnum.ANY);
    updateLengthAllowed(getYardModel(yts), positionSlot20Only, SectionLengthsAllowedEnum.ONLY_20);
    updateLengthAllowed(getYardModel(yts), positionSlot40Only, SectionLengthsAllowedEnum.ONLY_40_45);
    endHibernate();
    YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());

    startHibernateWithUser(userContext);
    UnitFacilityVisit ufvInYard = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey);

    assertNotNull("Test data setup - Unit facility visit is not created", ufvInYard);


    BizViolation violation = _yardStowValidator.validateYardStow(ufvInYard, positionSlotAny, TimeFrame.CURRENT);
    assertNull("System does not stow a 40' container in a section " +
        "which is configured to allow ANY length.", violation);


    violation = _yardStowValidator.validateYardStow(ufvInYard, positionSlot40Only, TimeFrame.CURRENT);
    assertNull("System does not stow a 40' container in a section " +
        "which is configured to allow 40' length.", violation);


    violation = _yardStowValidator.validateYardStow(ufvInYard, positionSlot20Only, TimeFrame.CURRENT);
    assertTrue("System allows to stow a 40' container in a row which is configured to allow 20' only.",
               hasMessage(violation, YardPropertyKeys.YARD_STOW_CTR_LENGTH_NOT_ALLOWED));


    endHibernate();

  }

  /*
  * <TestCase>
  * <Category>Stowage validations - Container length</Category>
  * <Description> Check if the system is not stowing u container with the length which is not allowed in that section only
  * where length is not allowed.</Description>
  * <PRE> Unit u1 with length 45' has been user selected. Section has been configured with length allowed 20' Only</PRE>
  * <ACTION> Validate va [Stow u1 to section with invalid length] </ACTION>
  * <POST> Va should return error and should not allow to stow</POST>
  * </TestCase>
  */
  public void testContainerLength45NotAllowed() throws Exception {
    final String yardId = "STW4";
    //Set position
    final String positionSlotAny = "240903.1";
    final String positionSlot20Only = "242503.1";
    final String positionSlot40Only = "243403.1";
    final String ctrId = "KRKW3819254";
    final String eqType = "L000";  //2100  20'  4000  40' L000  45'
    final String unitCurrentPosSlot = "240101.1";


    //PRE
    //Yard has STowing plan, has 20' & 40'stow capacity


    final YardTestScope yts =
        setupSimpleAscYardModel(yardId, new String[] {ctrId}, STOW_BLOCK_CODE, TZ_BLOCK_CODE);


    ArgoUserContextProvider contextProvider =
        (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");

    UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD,
                                                                           yts.getYrdGkey(),
                                                                           Roastery.getBeanFactory());


    //ACTION
    startHibernateWithUser(userContext);
    ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
    Serializable ufvGkey = makeUfv(ctrId, eqType, UfvTransitStateEnum.S40_YARD, unitCurrentPosSlot);
    updateLengthAllowed(getYardModel(yts), positionSlotAny, SectionLengthsAllowedEnum.ANY);
    updateLengthAllowed(getYardModel(yts), positionSlot20Only, SectionLengthsAllowedEnum.ONLY_20);
    updateLengthAllowed(getYardModel(yts), positionSlot40Only, SectionLengthsAllowedEnum.ONLY_40_45);
    endHibernate();
    YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());

    startHibernateWithUser(userContext);
    UnitFacilityVisit ufvInYard = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey);
    assertNotNull("Test data setup - Unit facility visit is not created", ufvInYard);

    //Positions with length any and right length >>>>
    BizViolation violation = _yardStowValidator.validateYardStow(ufvInYard, positionSlotAny, TimeFrame.CURRENT);
    assertNull("System does not stow a 45' container in a section " +
        "which is configured to allow ANY length.", violation);


    violation = _yardStowValidator.validateYardStow(ufvInYard, positionSlot40Only, TimeFrame.CURRENT);
    assertNull("System does not stow a 45' container in a section " +
        "which is configured to allow 40' & 45' length.", violation);


    violation = _yardStowValidator.validateYardStow(ufvInYard, positionSlot20Only, TimeFrame.CURRENT);
    assertTrue("System allows to stow a 45' container in a row which is configured to allow 20' only.",
               hasMessage(violation, YardPropertyKeys.YARD_STOW_CTR_LENGTH_NOT_ALLOWED));


    endHibernate();

  }

  /*
  * <TestCase>
  * <Category>Stowage validations - Container length</Category>
  * <Description> Check if the system is not stowing u container with the length which is not allowed in that section only
  * where length is not allowed.</Description>
  * <PRE> Unit u1 with length 40' has been user selected. First Section(A) and a Second Section(B) have been configured
  * with length allowed ANY, and Section(B) has section length 20'</PRE>
  * <ACTION> Validate va [Stow u1 to section(A)] </ACTION>
  * <ACTION> Validate va [Stow u1 to section(B)] </ACTION>
  * <POST> Va should allows to stow section(A), should not allow to stow section(B)</POST>
  * </TestCase>
  */
  public void testContainerLength40StowAtEdgeSection() throws Exception {
    final String yardId = "STW3.2";
    //Set position
    final String positionSlotFirstAny = "240103.1";
    final String positionSlotLastAny = "243903.1";
    final String ctrId = "KRKW3819244";
    final String eqType = "4000";  //2100  20'  4000  40' L000  45'
    final String unitCurrentPosSlot = "240101.1";


    //PRE
    //Yard has STowing plan, has 20' & 40'stow capacity


    final YardTestScope yts =
        setupSimpleAscYardModel(yardId, new String[] {ctrId}, STOW_BLOCK_CODE, TZ_BLOCK_CODE);


    ArgoUserContextProvider contextProvider =
        (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");

    UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD,
                                                                           yts.getYrdGkey(),
                                                                           Roastery.getBeanFactory());


    //ACTION
    startHibernateWithUser(userContext);
    ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
    Serializable ufvGkey = makeUfv(ctrId, eqType, UfvTransitStateEnum.S40_YARD, unitCurrentPosSlot);
    updateLengthAllowed(getYardModel(yts), positionSlotFirstAny, SectionLengthsAllowedEnum.ANY);
    updateLengthAllowed(getYardModel(yts), positionSlotLastAny, SectionLengthsAllowedEnum.ANY);
    updateSectionLength(getYardModel(yts), positionSlotLastAny, SectionLengthsAllowedEnum.ONLY_20);
    endHibernate();
    YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());

    startHibernateWithUser(userContext);
    UnitFacilityVisit ufvInYard = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey);
    assertNotNull("Test data setup - Unit facility visit is not created", ufvInYard);

    BizViolation violation = _yardStowValidator.validateYardStow(ufvInYard, positionSlotFirstAny, TimeFrame.CURRENT);
    assertNull("System does not stow a 40' container in a section " +
        "which has overhangee section.", violation);

    violation = _yardStowValidator.validateYardStow(ufvInYard, positionSlotLastAny, TimeFrame.CURRENT);
    assertTrue("System allows to stow a 40' container in a row which has no overhangee section.",
               hasMessage(violation, YardPropertyKeys.YARD_STOW_CTR_LENGTH_NOT_ALLOWED_NO_OVERHANGEE));

    endHibernate();

    startHibernateWithUser(userContext);
    updateSectionLength(getYardModel(yts), positionSlotLastAny, SectionLengthsAllowedEnum.ONLY_40_45);
    endHibernate();

    YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
    startHibernateWithUser(userContext);

    ufvInYard = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey);
    assertNotNull("Test data setup - Unit facility visit is not created", ufvInYard);

    violation = _yardStowValidator.validateYardStow(ufvInYard, positionSlotLastAny, TimeFrame.CURRENT);
    assertNull("System does not stow a 40' container in a section " +
        "which can hold 40' container.", violation);


    endHibernate();
  }

  public void testContainerLength45StowAtEdgeSection() throws Exception {
    final String yardId = "STW4.2";
    //Set position
    final String positionSlotFirstAny = "240103.1";
    final String positionSlotNextAny = "243703.1";
    final String positionSlotLastAny = "243903.1";
    final String ctrId = "KRKW3819254";
    final String eqType = "L000";  //2100  20'  4000  40' L000  45'
    final String unitCurrentPosSlot = "240101.1";


    //PRE
    //Yard has STowing plan, has 20' & 40'stow capacity


    final YardTestScope yts =
        setupSimpleAscYardModel(yardId, new String[] {ctrId}, STOW_BLOCK_CODE, TZ_BLOCK_CODE);


    ArgoUserContextProvider contextProvider =
        (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");

    UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD,
                                                                           yts.getYrdGkey(),
                                                                           Roastery.getBeanFactory());

    //Allow partial overhang for 45' containers; reset at the end of the test
    persistConfigSetting(YardConfig.ALLOW_PARTIAL_OVERHANG_45, Boolean.TRUE);

    //ACTION
    startHibernateWithUser(userContext);
    ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
    Serializable ufvGkey = makeUfv(ctrId, eqType, UfvTransitStateEnum.S40_YARD, unitCurrentPosSlot);
    updateLengthAllowed(getYardModel(yts), positionSlotFirstAny, SectionLengthsAllowedEnum.ANY);
    updateLengthAllowed(getYardModel(yts), positionSlotNextAny, SectionLengthsAllowedEnum.ANY);
    updateSectionLength(getYardModel(yts), positionSlotNextAny, SectionLengthsAllowedEnum.ONLY_20);
    updateLengthAllowed(getYardModel(yts), positionSlotLastAny, SectionLengthsAllowedEnum.ANY);
    updateSectionLength(getYardModel(yts), positionSlotLastAny, SectionLengthsAllowedEnum.ONLY_20);
    endHibernate();
    startHibernateWithUser(userContext);
    YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());

    UnitFacilityVisit ufvInYard = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey);
    assertNotNull("Test data setup - Unit facility visit is not created", ufvInYard);

    BizViolation violation = _yardStowValidator.validateYardStow(ufvInYard, positionSlotFirstAny, TimeFrame.CURRENT);
    assertNull("System does not stow a 45' container in a section " +
        "which has overhangee section.", violation);

    violation = _yardStowValidator.validateYardStow(ufvInYard, positionSlotNextAny, TimeFrame.CURRENT);
    assertTrue("System allows to stow a 45' container in a row which has no overhangee section.",
               hasMessage(violation, YardPropertyKeys.YARD_STOW_CTR_LENGTH_NOT_ALLOWED_NO_OVERHANGEE));

    violation = _yardStowValidator.validateYardStow(ufvInYard, positionSlotLastAny, TimeFrame.CURRENT);
    assertTrue("System allows to stow a 45' container in a row which has no overhangee section.",
               hasMessage(violation, YardPropertyKeys.YARD_STOW_CTR_LENGTH_NOT_ALLOWED_NO_OVERHANGEE));

    endHibernate();

    startHibernateWithUser(userContext);
    updateSectionLength(getYardModel(yts), positionSlotNextAny, SectionLengthsAllowedEnum.ONLY_40_45);
    updateSectionLength(getYardModel(yts), positionSlotLastAny, SectionLengthsAllowedEnum.ONLY_40_45);
    endHibernate();

    YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
    startHibernateWithUser(userContext);

    ufvInYard = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey);
    assertNotNull("Test data setup - Unit facility visit is not created", ufvInYard);

    violation = _yardStowValidator.validateYardStow(ufvInYard, positionSlotNextAny, TimeFrame.CURRENT);
    assertNull("System does not stow a 40' container in a section " +
        "which can hold 40' container.", violation);

    violation = _yardStowValidator.validateYardStow(ufvInYard, positionSlotLastAny, TimeFrame.CURRENT);
    assertNull("System does not stow a 40' container in a section " +
        "which can hold 40' container.", violation);

    endHibernate();

    persistConfigSetting(YardConfig.ALLOW_PARTIAL_OVERHANG_45, null);
  }


}
