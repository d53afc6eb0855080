/*
 * Integration tests for the yard stow validator. Each test builds a small yard with a stack block
 * and a second block, creates unit facility visits of 20', 40' or 45' equipment types, and then
 * changes stack statuses, section lengths, block fields, work instructions or yard config settings
 * before asking the validator whether chosen slots are acceptable. Every test follows the same
 * order: get a system user context scoped to the test yard, create data inside one
 * startHibernateWithUser/endHibernate bracket, rebuild the yard's live positionable cache, reload
 * what it needs by gkey in a fresh bracket, and only then validate. Single slots go through
 * validateYardStow, which returns a BizViolation that is either expected to be null or to carry a
 * given YardPropertyKeys message. Batches are lists of StowValidationRequest passed to
 * validateStowPositions, validateContainerAndPositionSuitability or findSuitableStowPositions,
 * after which each request's own violation chain and suitability flag are read.
 */
package com.talbero.yard.business.stow;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.atoms.SectionLengthsAllowedEnum;
import com.talbero.argo.business.atoms.TankRailTypeEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.xps.model.StackStatus;
import com.talbero.argo.portal.context.ArgoUserContextProvider;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.yard.YardConfig;
import com.talbero.yard.YardField;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.YardTestUtils;
import com.talbero.yard.business.api.IYardManager;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.business.decking.ChosenSlot;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardStack;
import com.talbero.yard.business.model.YardTestScope;
import com.talbero.yard.portal.ILivePositionableCache;
import com.talbero.yard.portal.cache.IYardCacheProvider;
import com.talbero.yard.portal.yardbinstore.request.YardBinStoreRequest;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestSuite;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Tests for the yard stow validator. The tests set up yard models and containers, then check
 * that stow validation rejects or accepts placements based on container length, floating
 * containers and overhang sections.
 *
 * Tests that set up yards with mixed container lengths (20', 40', 45') and check that the stow
 * validator flags or accepts each candidate position as expected.
 *
 * Stow validation tests that set up yard models with mixed 20, 40 and 45 foot units, run the
 * stow validator over candidate positions, and assert which placements are allowed or flagged
 * with particular violations.
 *
 * Yard stow validation test cases
 */
public class YardStowValidatorSaTestSuite extends YardStowValidatorTestCase {

  /**
   * Stow block code passed to setupSimpleAscYardModel by the first tests; later tests pass the
   * literal "24ASC" instead, and the tests that change block fields look the block up through
   * StackBlock.findStackBlock("24ASC"). Changing this constant alone therefore does not move every
   * test to a different block; the literals must change with it.
   */
  private static final String STOW_BLOCK_CODE = "24ASC";
  /**
   * Second block code passed to setupSimpleAscYardModel, always right after the stow block code.
   * Like the stow code it also appears as the literal "48WS" in most tests, and
   * testPerformanceForFortyFiveCtrFullBlock passes it to setupYardModel, so both spellings must be
   * kept in step.
   */
  private static final String TZ_BLOCK_CODE = "48WS";

  /**
   * JUnit 3 style constructor: the test method name is handed to the base case, which lets
   * TestSuite build one instance of this class for each public test method it finds.
   */
  public YardStowValidatorSaTestSuite(String inS) {
    super(inS);
  }

    /**
     * Builds the suite by reflection over the public void test methods of this class, so a new
     * test method is picked up without being listed here. The run order is whatever order
     * reflection reports, so no test may depend on data or config left by another one.
     */
    public static Test suite() {
    return new TestSuite(YardStowValidatorSaTestSuite.class);
  }

  /**
   * Only delegates to the base case. The fields _yardStowValidator and _hibernateApi that every
   * test uses are not assigned anywhere in this class, so they come from the base type; any extra
   * preparation added here should follow the super call so those fields already exist.
   */
  @Override
  protected void setUp() throws Exception {
    super.setUp();
  }

  /**
   * Checks the floating-container rule with one 20' unit. The target "243701.2" is tier 2 of a
   * stack in which no unit was created at tier 1, so the validator must report
   * YARD_STOW_CONTAINER_FLOATS_NONE_BELOW. The unit itself starts at "240101.1", outside the
   * target stack, so it cannot count as its own support.
   */
  public void testFloatingContainerNoneBelow() {
    // Each test uses its own yard id, which is the first argument to setupSimpleAscYardModel; the
    // yard created for it is then reached through the returned YardTestScope, never through this
    // string again.
    final String yardId = "STW1";
    //Set position
    final String positionSlot = "243701.2";
    // The unit ids passed to setupSimpleAscYardModel below must include every id that makeUfv
    // creates later in the test; here the array holds just this one.
    final String ctrId = "KRKW3819224";
    final String eqType = "2100";  //2100  20'  4000  40' L000  45'
    // Start slot of the unit; it only gives the unit a yard position before validation and is
    // never itself validated in this test.
    final String unitCurrentPosSlot = "240101.1";


    //PRE
    //Yard has STowing plan, has 20' & 40'stow capacity


    final YardTestScope yts =
        setupSimpleAscYardModel(yardId, new String[] {ctrId}, STOW_BLOCK_CODE, TZ_BLOCK_CODE);


    // The provider bean yields a system user context scoped to this yard; every later
    // startHibernateWithUser call in the test reuses the same context, so all brackets run with
    // the yard scope of yts.
    ArgoUserContextProvider contextProvider =
        (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");

    // The yard gkey from the test scope selects the scope; the bean factory argument is the same
    // one used by every test in this file.
    UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD,
                                                                           yts.getYrdGkey(),
                                                                           Roastery.getBeanFactory());


    //ACTION
    startHibernateWithUser(userContext);
    // The thread data source is switched before makeUfv in every test that creates units, and the
    // tests never switch it back.
    ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
    // Creates the unit in S40_YARD transit state at its start slot and returns the facility visit
    // gkey. That gkey is the only handle carried over into the next bracket, where the visit is
    // loaded again.
    Serializable ufvGkey = makeUfv(ctrId, eqType, UfvTransitStateEnum.S40_YARD, unitCurrentPosSlot);
    // Closing the bracket here, before the cache rebuild, means the rebuild runs with the unit
    // already stored rather than only pending in the setup bracket.
    endHibernate();
    // The cache is rebuilt between the setup bracket and the validation bracket; the same call
    // appears in every validating test, always after the data it depends on has been created and
    // the bracket holding it has ended.
    YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
    
    // A new bracket for the validation, opened with the same yard-scoped user context as the setup
    // bracket.
    startHibernateWithUser(userContext);
    
    // The visit is loaded by the gkey from makeUfv instead of reusing any object from the closed
    // setup bracket.
    UnitFacilityVisit ufvInYard = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey);

    // Guards only the data setup; the real check of this test is the floating-container assertion
    // further down.
    assertNotNull("Test data setup - Unit facility visit is not created", ufvInYard);

    // A fresh message collector is created on the thread before validating. This is the only test
    // in the file that does so; the other validateYardStow calls run without it.
    MessageCollectorFactory.createMessageCollector();
    // TimeFrame.CURRENT asks about the yard as it stands now. Other tests pass COMPOSITE, IMMINENT
    // or FUTURE, and the composite and imminent tests show that work instructions change what
    // counts as occupied in those frames.
    BizViolation violation = _yardStowValidator.validateYardStow(ufvInYard, positionSlot, TimeFrame.CURRENT);
    // As in every assertion of this file, the message describes the failure case, which is why it
    // reads "allows": it is printed only when the expected violation is missing.
    assertTrue("System allows to stow a container in second tier with no container in first tier.",
               hasMessage(violation, YardPropertyKeys.YARD_STOW_CONTAINER_FLOATS_NONE_BELOW));


    // No cleanup of the unit or yard follows; the test ends with the validation bracket closed.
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
    // Marks three sections with different allowed lengths, ANY, ONLY_20 and ONLY_40_45, and
    // validates one 20' unit against tier 1 of a slot in each. ANY and ONLY_20 must accept it with
    // no violation at all, and ONLY_40_45 must reject it with YARD_STOW_CTR_LENGTH_NOT_ALLOWED.
    // All three targets are tier 1, so the unit always lands on the ground and only the length
    // rule is expected to decide.
    final String yardId = "STW2";
    //Set position
    final String positionSlotAny = "240903.1";
    // Target in the section that will allow only 20' units.
    final String positionSlot20Only = "242503.1";
    // Target in the section that will allow only 40' and 45' units, the only one of the three
    // expected to fail for a 20'.
    final String positionSlot40Only = "243403.1";
    final String ctrId = "KRKW3819234";
    final String eqType = "2100";  //2100  20'  4000  40' L000  45'
    final String unitCurrentPosSlot = "240101.1";


    //PRE
    //Yard has STowing plan, has 20' & 40'stow capacity


    final YardTestScope yts =
        setupSimpleAscYardModel(yardId, new String[] {ctrId}, STOW_BLOCK_CODE, TZ_BLOCK_CODE);


    // Same yard-scoped system context as in the floating test; every bracket below reuses it.
    ArgoUserContextProvider contextProvider =
        (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");

    UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD,
                                                                           yts.getYrdGkey(),
                                                                           Roastery.getBeanFactory());


    //ACTION
    startHibernateWithUser(userContext);
    ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
    Serializable ufvGkey = makeUfv(ctrId, eqType, UfvTransitStateEnum.S40_YARD, unitCurrentPosSlot);
    // The allowed length is set for the section holding the given slot, as the test case header
    // describes. The yard model is fetched again for each call rather than kept in a variable, and
    // all three updates share the bracket in which the unit is created, so they are stored
    // together when it ends.
    updateLengthAllowed(getYardModel(yts), positionSlotAny, SectionLengthsAllowedEnum.ANY);
    updateLengthAllowed(getYardModel(yts), positionSlot20Only, SectionLengthsAllowedEnum.ONLY_20);
    updateLengthAllowed(getYardModel(yts), positionSlot40Only, SectionLengthsAllowedEnum.ONLY_40_45);
    // All three section updates and the unit are stored when this bracket closes, before the cache
    // rebuild.
    endHibernate();
    YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());

    startHibernateWithUser(userContext);
    // Reloaded by gkey in the validation bracket.
    UnitFacilityVisit ufvInYard = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey);

    assertNotNull("Test data setup - Unit facility visit is not created", ufvInYard);


    // A 20' unit in an ANY section must produce no violation whatsoever; assertNull fails if any
    // rule fires, not only the length rule.
    BizViolation violation = _yardStowValidator.validateYardStow(ufvInYard, positionSlotAny, TimeFrame.CURRENT);
    assertNull("System does not stow a 20' container in a section " +
        "which is configured to allow ANY length.", violation);


    // The ONLY_20 section must also accept the 20' unit with a null result.
    violation = _yardStowValidator.validateYardStow(ufvInYard, positionSlot20Only, TimeFrame.CURRENT);
    assertNull("System does not stow a 20' container in a section " +
        "which is configured to allow 20' length.", violation);


    // Only this call is expected to fail, with the length key; its message names the failure case,
    // so it reads as if the system allowed the stow.
    violation = _yardStowValidator.validateYardStow(ufvInYard, positionSlot40Only, TimeFrame.CURRENT);
    assertTrue("System allows to stow a 20' container in a row which is configured to allow 20' only.",
               hasMessage(violation, YardPropertyKeys.YARD_STOW_CTR_LENGTH_NOT_ALLOWED));


    // The bracket is closed after the three checks; no section settings are set back.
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
    // Same three sections as the 20' test, now with a 40' unit: ANY and ONLY_40_45 must accept it
    // with a null violation, and ONLY_20 must reject it with YARD_STOW_CTR_LENGTH_NOT_ALLOWED. The
    // 40-only slot is validated before the 20-only slot here, the reverse of the 20' test.
    final String yardId = "STW3";
    //Set position
    final String positionSlotAny = "240903.1";
    final String positionSlot20Only = "242503.1";
    final String positionSlot40Only = "243403.1";
    final String ctrId = "KRKW3819244";
    // The equipment type alone decides the unit's length in these tests; the trailing comment
    // lists the three types used and their lengths.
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
    // The three section updates match those of the 20' test and use the same three slot strings,
    // so the same sections are marked in this test's own yard.
    updateLengthAllowed(getYardModel(yts), positionSlotAny, SectionLengthsAllowedEnum.ANY);
    updateLengthAllowed(getYardModel(yts), positionSlot20Only, SectionLengthsAllowedEnum.ONLY_20);
    updateLengthAllowed(getYardModel(yts), positionSlot40Only, SectionLengthsAllowedEnum.ONLY_40_45);
    endHibernate();
    YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());

    startHibernateWithUser(userContext);
    UnitFacilityVisit ufvInYard = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey);

    assertNotNull("Test data setup - Unit facility visit is not created", ufvInYard);


    // Expected null: ANY accepts a 40' just as it accepts a 20'.
    BizViolation violation = _yardStowValidator.validateYardStow(ufvInYard, positionSlotAny, TimeFrame.CURRENT);
    assertNull("System does not stow a 40' container in a section " +
        "which is configured to allow ANY length.", violation);


    // The ONLY_40_45 section is where a 40' belongs, so any violation here fails the test.
    violation = _yardStowValidator.validateYardStow(ufvInYard, positionSlot40Only, TimeFrame.CURRENT);
    assertNull("System does not stow a 40' container in a section " +
        "which is configured to allow 40' length.", violation);


    // The mismatch case: a 40' into an ONLY_20 section must carry the length key.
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
    // A 45' unit is checked against the same three sections: ANY and ONLY_40_45 must accept it and
    // ONLY_20 must reject it with YARD_STOW_CTR_LENGTH_NOT_ALLOWED, so for section length a 45' is
    // grouped with the 40'. Neither 45' config setting is changed in this test, so the result must
    // hold with both left unset.
    final String yardId = "STW4";
    //Set position
    final String positionSlotAny = "240903.1";
    final String positionSlot20Only = "242503.1";
    final String positionSlot40Only = "243403.1";
    final String ctrId = "KRKW3819254";
    // "L000" is the 45' type according to the trailing comment; the later 45' tests use the same
    // code.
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
    // The ONLY_40_45 value is the one that must accept this 45' unit in the second check below.
    updateLengthAllowed(getYardModel(yts), positionSlot40Only, SectionLengthsAllowedEnum.ONLY_40_45);
    endHibernate();
    YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());

    startHibernateWithUser(userContext);
    UnitFacilityVisit ufvInYard = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey);
    // Only guards data setup, as in the sibling tests.
    assertNotNull("Test data setup - Unit facility visit is not created", ufvInYard);

    //Positions with length any and right length >>>>
    BizViolation violation = _yardStowValidator.validateYardStow(ufvInYard, positionSlotAny, TimeFrame.CURRENT);
    // A null result is required in the ANY section for the 45' unit, with no 45' settings changed.
    assertNull("System does not stow a 45' container in a section " +
        "which is configured to allow ANY length.", violation);


    // Accepting the 45' here is what groups 45' with 40' for the ONLY_40_45 value.
    violation = _yardStowValidator.validateYardStow(ufvInYard, positionSlot40Only, TimeFrame.CURRENT);
    assertNull("System does not stow a 45' container in a section " +
        "which is configured to allow 40' & 45' length.", violation);


    // The 20-only section must reject the 45' with the plain length key.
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
    // Checks the overhang rule at the first and last sections. Both allow ANY length, but the last
    // section's own length is set to ONLY_20, so a 40' there must get
    // YARD_STOW_CTR_LENGTH_NOT_ALLOWED_NO_OVERHANGEE, while the first section accepts it. The test
    // then sets the last section's length to ONLY_40_45, rebuilds the cache, reloads the visit and
    // expects the same slot to pass with no violation.
    final String yardId = "STW3.2";
    //Set position
    final String positionSlotFirstAny = "240103.1";
    // Target at the last section; only its section length changes between the two phases.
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
    // Both sections accept ANY length, so the failure expected in the first phase cannot come from
    // the allowed-length rule.
    updateLengthAllowed(getYardModel(yts), positionSlotFirstAny, SectionLengthsAllowedEnum.ANY);
    updateLengthAllowed(getYardModel(yts), positionSlotLastAny, SectionLengthsAllowedEnum.ANY);
    // Two different settings are in play: updateLengthAllowed sets which unit lengths a section
    // accepts, while updateSectionLength sets the section's own length using the same enum. Here
    // the last section accepts any length but is itself only 20' long.
    updateSectionLength(getYardModel(yts), positionSlotLastAny, SectionLengthsAllowedEnum.ONLY_20);
    endHibernate();
    YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());

    startHibernateWithUser(userContext);
    UnitFacilityVisit ufvInYard = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey);
    assertNotNull("Test data setup - Unit facility visit is not created", ufvInYard);

    // Expected null: at the first section the 40' has a neighbouring section to extend into, per
    // the message.
    BizViolation violation = _yardStowValidator.validateYardStow(ufvInYard, positionSlotFirstAny, TimeFrame.CURRENT);
    assertNull("System does not stow a 40' container in a section " +
        "which has overhangee section.", violation);

    // Expected to carry the no-overhangee key: the last section is only 20' long and the message
    // says there is no overhangee section for it.
    violation = _yardStowValidator.validateYardStow(ufvInYard, positionSlotLastAny, TimeFrame.CURRENT);
    assertTrue("System allows to stow a 40' container in a row which has no overhangee section.",
               hasMessage(violation, YardPropertyKeys.YARD_STOW_CTR_LENGTH_NOT_ALLOWED_NO_OVERHANGEE));

    // The first phase ends here; the section change below needs its own bracket and another cache
    // rebuild before it is validated.
    endHibernate();

    startHibernateWithUser(userContext);
    // Only the section length of the last section changes, from ONLY_20 to ONLY_40_45; its allowed
    // length stays ANY from the first phase.
    updateSectionLength(getYardModel(yts), positionSlotLastAny, SectionLengthsAllowedEnum.ONLY_40_45);
    endHibernate();

    // Rebuilt after the section change is stored and before the next validation bracket, the same
    // order as in the first phase.
    YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
    startHibernateWithUser(userContext);

    // The visit is loaded again in the new bracket instead of reusing ufvInYard from the bracket
    // that has been closed.
    ufvInYard = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey);
    assertNotNull("Test data setup - Unit facility visit is not created", ufvInYard);

    // With the last section now long enough for a 40', the same slot that failed above must
    // produce no violation at all.
    violation = _yardStowValidator.validateYardStow(ufvInYard, positionSlotLastAny, TimeFrame.CURRENT);
    assertNull("System does not stow a 40' container in a section " +
        "which can hold 40' container.", violation);


    endHibernate();
  }

  /**
   * The 45' edge-section test, with two trailing sections, "243703" and "243903", both set to a
   * 20' section length at first. ALLOW_PARTIAL_OVERHANG_45 is switched on before any data is
   * created and set back to null at the end. Both trailing slots must report
   * YARD_STOW_CTR_LENGTH_NOT_ALLOWED_NO_OVERHANGEE while the first section passes; after both
   * trailing sections are set to ONLY_40_45, both must pass.
   */
  public void testContainerLength45StowAtEdgeSection() throws Exception {
    final String yardId = "STW4.2";
    //Set position
    final String positionSlotFirstAny = "240103.1";
    // The second-to-last section; for a 45' it is shortened alongside the last one so that neither
    // trailing section offers room.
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
    // One 45' unit, created after the overhang setting has been stored so that the whole test runs
    // with it.
    Serializable ufvGkey = makeUfv(ctrId, eqType, UfvTransitStateEnum.S40_YARD, unitCurrentPosSlot);
    updateLengthAllowed(getYardModel(yts), positionSlotFirstAny, SectionLengthsAllowedEnum.ANY);
    updateLengthAllowed(getYardModel(yts), positionSlotNextAny, SectionLengthsAllowedEnum.ANY);
    // Each trailing section accepts ANY length but is given a 20' section length, so only the
    // overhang check can reject the 45' there.
    updateSectionLength(getYardModel(yts), positionSlotNextAny, SectionLengthsAllowedEnum.ONLY_20);
    updateLengthAllowed(getYardModel(yts), positionSlotLastAny, SectionLengthsAllowedEnum.ANY);
    updateSectionLength(getYardModel(yts), positionSlotLastAny, SectionLengthsAllowedEnum.ONLY_20);
    endHibernate();
    // In this test the validation bracket is opened before the cache rebuild rather than after it;
    // the rebuild still follows the commit of the section changes made above.
    startHibernateWithUser(userContext);
    YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());

    UnitFacilityVisit ufvInYard = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey);
    assertNotNull("Test data setup - Unit facility visit is not created", ufvInYard);

    // Expected null at the first section, the same outcome as for the 40' edge test.
    BizViolation violation = _yardStowValidator.validateYardStow(ufvInYard, positionSlotFirstAny, TimeFrame.CURRENT);
    assertNull("System does not stow a 45' container in a section " +
        "which has overhangee section.", violation);

    // Both trailing sections must give the no-overhangee key for the 45' while they are only 20'
    // long.
    violation = _yardStowValidator.validateYardStow(ufvInYard, positionSlotNextAny, TimeFrame.CURRENT);
    assertTrue("System allows to stow a 45' container in a row which has no overhangee section.",
               hasMessage(violation, YardPropertyKeys.YARD_STOW_CTR_LENGTH_NOT_ALLOWED_NO_OVERHANGEE));

    violation = _yardStowValidator.validateYardStow(ufvInYard, positionSlotLastAny, TimeFrame.CURRENT);
    assertTrue("System allows to stow a 45' container in a row which has no overhangee section.",
               hasMessage(violation, YardPropertyKeys.YARD_STOW_CTR_LENGTH_NOT_ALLOWED_NO_OVERHANGEE));

    endHibernate();

    startHibernateWithUser(userContext);
    // Both trailing sections are lengthened in one bracket; their allowed length stays ANY.
    updateSectionLength(getYardModel(yts), positionSlotNextAny, SectionLengthsAllowedEnum.ONLY_40_45);
    updateSectionLength(getYardModel(yts), positionSlotLastAny, SectionLengthsAllowedEnum.ONLY_40_45);
    endHibernate();

    // Rebuilt after the section updates are stored and before the next validation bracket.
    YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
    startHibernateWithUser(userContext);

    // Reloaded in the fresh bracket, as in the 40' edge test.
    ufvInYard = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey);
    assertNotNull("Test data setup - Unit facility visit is not created", ufvInYard);

    // Expected null now that the section is 40'/45' long; the message text mentions 40' although
    // the unit under test is the 45'.
    violation = _yardStowValidator.validateYardStow(ufvInYard, positionSlotNextAny, TimeFrame.CURRENT);
    assertNull("System does not stow a 40' container in a section " +
        "which can hold 40' container.", violation);

    // The last section must also pass once lengthened, so both trailing sections move from
    // rejected to accepted.
    violation = _yardStowValidator.validateYardStow(ufvInYard, positionSlotLastAny, TimeFrame.CURRENT);
    assertNull("System does not stow a 40' container in a section " +
        "which can hold 40' container.", violation);

    endHibernate();

    // Setting the value back to null leaves the overhang setting unset for later tests, which may
    // run in any order.
    persistConfigSetting(YardConfig.ALLOW_PARTIAL_OVERHANG_45, null);
  }



	/**
	 * Gives stack "240903" the status the test's setup messages call roadway and checks four
	 * placements: a 20' in that stack is rejected with YARD_STOW_BLOCKED_BY_ROADWAY, a 20' in
	 * "240703" is accepted, a 40' based at "240703" is rejected with
	 * YARD_STOW_ROADWAY_AT_EXTENDS_TO_STACK because, per its message, it reaches into the blocked
	 * stack, and a 40' based at "241103" is accepted.
	 */
	public void testStackStatusRoadway() {
		String yardId = "STW10";
		String containerOn20Position1 = "240903.1";
		String containerOn20Position2 = "240703.1";
		String containerOn20Position3 = "241103.1";
		// Stack bin name without a tier suffix; statuses are looked up and set per stack, while
		// positions to validate carry a tier after the dot.
		String stackToSetStatus = "240903";
		String twentyFootId1 = "KRKW3820434";
		String fortyFootId2 = "KRKW3820444";
		String container20FType = "2100";
		String container40FType = "4000";
		String CONTAINER_SLOT = "240101.1";
		// One 20' and one 40' unit id are registered for this yard; both are created later in the
		// same setup bracket.
		YardTestScope yts = this.setupSimpleAscYardModel(yardId, new String[]{twentyFootId1, fortyFootId2}, "24ASC", "48WS");
		ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
		UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());
		startHibernateWithUser(userContext);
		ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
		// Both units start in the same slot "240101.1"; that slot is never validated, it only
		// gives each unit a yard position.
		Serializable twentyFootContainer1Id = makeUfv(twentyFootId1, container20FType, UfvTransitStateEnum.S40_YARD, CONTAINER_SLOT);
		Serializable fortyFootContainer1Id = makeUfv(fortyFootId2, container40FType, UfvTransitStateEnum.S40_YARD, CONTAINER_SLOT);
		endHibernate();
		startHibernateWithUser(userContext);
		UnitFacilityVisit ufvInYard20Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, twentyFootContainer1Id);
		assertNotNull("Test data setup - Unit facility visit is not created", ufvInYard20Foot);
		Yard yard = (Yard) _hibernateApi.load(Yard.class, yts.getYrdGkey());
		// The status row is found or created for the stack bin, and the change made on it belongs
		// to this bracket; the validator sees it only after the bracket ends and the cache is
		// rebuilt.
		StackStatus stackStatus = YardTestUtils.findOrCreateStackStatus(getYardBinFromBinName(stackToSetStatus));
		// The status is a fixed-width character string. This test fills only its first position,
		// with the character its setup messages call roadway; other tests use other positions and
		// characters, and testFailOnFirstError combines several in one string.
		stackStatus.setStackstatusStatusChars("R     ");
		assertNotNull("Test data setup - cannot set Roadway status for a stack.", stackStatus);
		// Ends the bracket that changed the status; the rebuild that follows must come after this
		// point for the status to be seen.
		endHibernate();
		startHibernateWithUser(userContext);
		//force live positionable cache rebuild
		YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
		// The 20' visit is loaded again inside the validation bracket.
		ufvInYard20Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, twentyFootContainer1Id);
		// Tier 1 of the blocked stack itself, with the 20' unit.
		BizViolation violation = _yardStowValidator.validateYardStow(ufvInYard20Foot, containerOn20Position1, TimeFrame.CURRENT);
		assertTrue("System allows to stow a container in a stack blocked by a roadway.", hasMessage(violation, YardPropertyKeys.YARD_STOW_BLOCKED_BY_ROADWAY));

		// The neighbouring stack must give a null result for a 20': the status affects only the
		// stack it is set on while the unit stays within one stack.
		violation = _yardStowValidator.validateYardStow(ufvInYard20Foot, containerOn20Position2, TimeFrame.CURRENT);
		assertNull("System does NOT allow to stow a 20' container adjacent to a stack blocked by a roadway.", violation);

		// The 40' is validated at the same neighbouring slot that just passed for the 20'; its
		// length reaches into "240903", so the roadway status now applies.
		UnitFacilityVisit ufvInYard40Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, fortyFootContainer1Id);
		violation = _yardStowValidator.validateYardStow(ufvInYard40Foot, containerOn20Position2, TimeFrame.CURRENT);
		assertTrue("System allows to stow a 40' container in a stack, it extends to the adjacent stack blocked by a roadway.", hasMessage(violation, YardPropertyKeys.YARD_STOW_ROADWAY_AT_EXTENDS_TO_STACK));

		// Loaded once more before the last check, even though the same bracket is still open.
		ufvInYard40Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, fortyFootContainer1Id);
		// Expected null: a 40' based at "241103" does not reach "240903", the message calls it two
		// rows ahead, so the roadway status gives no violation.
		violation = _yardStowValidator.validateYardStow(ufvInYard40Foot, containerOn20Position3, TimeFrame.CURRENT);
		assertNull("System does NOT allow to stow a 40' container 2 rows ahead a stack blocked by a roadway.", violation);
		endHibernate();

	}

	/**
	 * The 45' counterpart of the roadway test. With preferred 45' slots off and partial overhang
	 * on, the blocked stack itself gets YARD_STOW_BLOCKED_BY_ROADWAY; a 45' based at "240703" and
	 * one at "240503" must both get YARD_STOW_ROADWAY_AT_EXTENDS_TO_STACK, so its reach spans two
	 * stacks behind the blocked one; a 45' at "241103" must pass.
	 */
	public void testRoadwayAt45ExtendsStack() {
		String yardId = "STW11";
		String blockedContPosition = "240903.1";
		String yardTierPosStackBin = "240903";
		String twentyFiveFootId = "KRKW3820454";
		String container45FType = "L000";
		String CONTAINER_SLOT = "240101.1";
		// Only the 45' unit is registered; there is no 20' or 40' comparison in this test.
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
		// Switched after the config settings have been persisted and the bracket opened, as in the
		// other tests that create units.
		ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
		// The 45' starts at "240101.1", outside the stacks that are validated.
		Serializable container1Id = makeUfv(twentyFiveFootId, container45FType, UfvTransitStateEnum.S40_YARD, CONTAINER_SLOT);
		endHibernate();
		startHibernateWithUser(userContext);
		UnitFacilityVisit ufvInYard45Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, container1Id);
		assertNotNull("Test data setup - Unit facility visit is not created", ufvInYard45Foot);
		Yard yard = (Yard) _hibernateApi.load(Yard.class, yts.getYrdGkey());
		// Same roadway status as in testStackStatusRoadway, set on the same stack name.
		StackStatus stackStatus = YardTestUtils.findOrCreateStackStatus(getYardBinFromBinName(yardTierPosStackBin));
		stackStatus.setStackstatusStatusChars("R     ");
		assertNotNull("Test data setup - cannot set Men working status for a stack.", stackStatus);
		endHibernate();
		startHibernateWithUser(userContext);
		//force live positionable cache rebuild
		YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
		// The visit is loaded again after the cache rebuild, inside the validation bracket.
		ufvInYard45Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, container1Id);
		BizViolation violation = _yardStowValidator.validateYardStow(ufvInYard45Foot, blockedContPosition, TimeFrame.CURRENT);
		assertTrue("System allows to stow a container in a stack blocked by a roadway.", hasMessage(violation, YardPropertyKeys.YARD_STOW_BLOCKED_BY_ROADWAY));
		// Two stacks are checked on the low side of the blocked stack: "240703" and "240503"; both
		// must report that the 45' extends into it.
		violation = _yardStowValidator.validateYardStow(ufvInYard45Foot, "240703.1", TimeFrame.CURRENT);
		assertTrue("System allows to stow a 45' container in a stack, it extends to the adjacent stack blocked by a roadway.",
				hasMessage(violation, YardPropertyKeys.YARD_STOW_ROADWAY_AT_EXTENDS_TO_STACK));
		violation = _yardStowValidator.validateYardStow(ufvInYard45Foot, "240503.1", TimeFrame.CURRENT);
		assertTrue("System allows to stow a 45' container in a stack, it extends to the adjacent stack blocked by a roadway.",
				hasMessage(violation, YardPropertyKeys.YARD_STOW_ROADWAY_AT_EXTENDS_TO_STACK));
		// On the high side, "241103" must give a null result, so the extension is only tested
		// toward lower stack numbers here.
		violation = _yardStowValidator.validateYardStow(ufvInYard45Foot, "241103.1", TimeFrame.CURRENT);
		assertNull("System does NOT allow to stow a 45' container next to a stack blocked by a roadway.", violation);
		endHibernate();

		//--------- RESET CONFIG SETTING TO DEFAULT ----------//
		persistConfigSetting(YardConfig.DESIGNATE_PREFERRED_SLOTS_45, null);
		persistConfigSetting(YardConfig.ALLOW_PARTIAL_OVERHANG_45, null);
		//--------------- END OF CONFIG SETTING ---------//
	}

	/**
	 * Same layout as the roadway test with the status its setup message calls aisle: a 20' in
	 * stack "240903" gets YARD_STOW_STACK_IS_AISLE, a 20' in "240703" passes, a 40' based at
	 * "240703" gets YARD_STOW_EXTENDS_TO_STACK_AISLE, and a 40' at "241103" passes.
	 */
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
		// One 20' and one 40' unit id, as in the roadway test, with their own ids so the two tests
		// do not share units.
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
		// Only the first position of the status string differs from the roadway test; the rest
		// stays blank.
		stackStatus.setStackstatusStatusChars("A     ");
		assertNotNull("Test data setup - cannot set Aisle status for a stack.", stackStatus);
		endHibernate();
		startHibernateWithUser(userContext);
		//force live positionable cache rebuild
		YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
		ufvInYard20Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, twentyFootContainer1Id);
		// The blocked stack itself, for the 20' unit.
		BizViolation violation = _yardStowValidator.validateYardStow(ufvInYard20Foot, containerOn20Position1, TimeFrame.CURRENT);
		assertTrue("System allows to stow a container in a stack designated to be an Aisle.", hasMessage(violation, YardPropertyKeys.YARD_STOW_STACK_IS_AISLE));
		violation = _yardStowValidator.validateYardStow(ufvInYard20Foot, containerOn20Position2, TimeFrame.CURRENT);
		// Expected null for the neighbouring stack with a 20', as with the roadway status.
		assertNull("System does NOT allow to stow a 20' container adjacent to a stack designated to be an Aisle.", violation);
		UnitFacilityVisit ufvInYard40Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, fortyFootContainer1Id);
		// The 40' at the neighbouring stack reaches the aisle stack, which gives a separate
		// extends-to key rather than the stack key.
		violation = _yardStowValidator.validateYardStow(ufvInYard40Foot, containerOn20Position2, TimeFrame.CURRENT);
		assertTrue("System allows to stow a 40' container in a stack, it extends to the adjacent stack designated to be an Aisle.", 
				hasMessage(violation, YardPropertyKeys.YARD_STOW_EXTENDS_TO_STACK_AISLE));
		ufvInYard40Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, fortyFootContainer1Id);
		// Expected null: two stacks away the 40' does not reach the aisle stack.
		violation = _yardStowValidator.validateYardStow(ufvInYard40Foot, containerOn20Position3, TimeFrame.CURRENT);
		assertNull("System does NOT allow to stow a 40' container 2 rows ahead a stack designated to be an Aisle.", violation);
		endHibernate();
	}

	/**
	 * The 45' version of the aisle test, with preferred 45' slots off and partial overhang on: the
	 * aisle stack itself gets YARD_STOW_STACK_IS_AISLE, 45' placements based at "240703" and
	 * "240503" get YARD_STOW_EXTENDS_TO_STACK_AISLE, and "241103" must pass.
	 */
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
		// Set before makeUfv, after the two 45' settings have been stored.
		ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
		Serializable container1Id = makeUfv(twentyFiveFootId, container45FType, UfvTransitStateEnum.S40_YARD, CONTAINER_SLOT);
		endHibernate();
		startHibernateWithUser(userContext);
		UnitFacilityVisit ufvInYard45Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, container1Id);
		assertNotNull("Test data setup - Unit facility visit is not created", ufvInYard45Foot);
		Yard yard = (Yard) _hibernateApi.load(Yard.class, yts.getYrdGkey());
		StackStatus stackStatus = YardTestUtils.findOrCreateStackStatus(getYardBinFromBinName(yardTierPosStackBin));
		// Same aisle status string as testStackStatusAisle.
		stackStatus.setStackstatusStatusChars("A     ");
		assertNotNull("Test data setup - cannot set Aisle status for a stack.", stackStatus);
		endHibernate();
		startHibernateWithUser(userContext);
		//force live positionable cache rebuild
		YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
		// Reloaded after the rebuild in the validation bracket.
		ufvInYard45Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, container1Id);
		BizViolation violation = _yardStowValidator.validateYardStow(ufvInYard45Foot, blockedContPosition, TimeFrame.CURRENT);
		assertTrue("System allows to stow a container in a stack designated to be an Aisle.", hasMessage(violation, YardPropertyKeys.YARD_STOW_STACK_IS_AISLE));
		// First stack behind the aisle stack; the 45' reaches into it.
		violation = _yardStowValidator.validateYardStow(ufvInYard45Foot, "240703.1", TimeFrame.CURRENT);
		assertTrue("System allows to stow a 45' container in a stack, it extends to the adjacent stack designated to be an Aisle.",
				hasMessage(violation, YardPropertyKeys.YARD_STOW_EXTENDS_TO_STACK_AISLE));
		// Second stack behind; the 45' still reaches the aisle stack from here, unlike what the
		// 40' case checks.
		violation = _yardStowValidator.validateYardStow(ufvInYard45Foot, "240503.1", TimeFrame.CURRENT);
		assertTrue("System allows to stow a 45' container in a stack, it extends to the adjacent stack designated to be an Aisle.",
				hasMessage(violation, YardPropertyKeys.YARD_STOW_EXTENDS_TO_STACK_AISLE));
		// The stack beyond the aisle on the high side must give a null result.
		violation = _yardStowValidator.validateYardStow(ufvInYard45Foot, "241103.1", TimeFrame.CURRENT);
		assertNull("System does NOT allow to stow a 45' container next to a stack designated to be an Aisle.", violation);
		endHibernate();

		//--------- RESET CONFIG SETTING TO DEFAULT ----------//
		persistConfigSetting(YardConfig.DESIGNATE_PREFERRED_SLOTS_45, null);
		persistConfigSetting(YardConfig.ALLOW_PARTIAL_OVERHANG_45, null);
		//--------------- END OF CONFIG SETTING ---------//
	}

	/**
	 * Same layout with the status its setup message calls light pole: a 20' in stack "240903" gets
	 * YARD_STOW_LIGHT_POLE_AT_STACK, a 20' in "240703" passes, a 40' based at "240703" gets
	 * YARD_STOW_LIGHT_POLE_AT_EXTENDS_TO_STACK, and a 40' at "241103" passes.
	 */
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
		// Only the first position of the status string is filled, with the character used for
		// light pole in this file.
		stackStatus.setStackstatusStatusChars("P     ");
		assertNotNull("Test data setup - cannot set Light pole status for a stack.", stackStatus);
		endHibernate();
		startHibernateWithUser(userContext);
		//force live positionable cache rebuild
		YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
		ufvInYard20Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, twentyFootContainer1Id);
		// The blocked stack itself, with the 20'.
		BizViolation violation = _yardStowValidator.validateYardStow(ufvInYard20Foot, containerOn20Position1, TimeFrame.CURRENT);
		assertTrue("System allows to stow a container in a stack blocked by light pole.", hasMessage(violation, YardPropertyKeys.YARD_STOW_LIGHT_POLE_AT_STACK));
		violation = _yardStowValidator.validateYardStow(ufvInYard20Foot, containerOn20Position2, TimeFrame.CURRENT);
		// Expected null for the 20' one stack away.
		assertNull("System does NOT allow to stow a 20' container adjacent to a stack blocked by light pole.", violation);
		UnitFacilityVisit ufvInYard40Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, fortyFootContainer1Id);
		// The 40' at the neighbouring stack reaches the light pole stack and must get the
		// extends-to key.
		violation = _yardStowValidator.validateYardStow(ufvInYard40Foot, containerOn20Position2, TimeFrame.CURRENT);
		assertTrue("System allows to stow a 40' container in a stack, it extends to the adjacent stack blocked by light pole.", 
				hasMessage(violation, YardPropertyKeys.YARD_STOW_LIGHT_POLE_AT_EXTENDS_TO_STACK));
		ufvInYard40Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, fortyFootContainer1Id);
		// Expected null two stacks away.
		violation = _yardStowValidator.validateYardStow(ufvInYard40Foot, containerOn20Position3, TimeFrame.CURRENT);
		assertNull("System does NOT allow to stow a 40' container 2 rows ahead a stack blocked by light pole.", violation);
		endHibernate();
	}

    //------------------------------ Block-on-Stack ---------------------------------------------

    /**
     * Verifies that we can NOT stow 45-foot container in a stack blocked by light pole.
     * Also verifies that a 45-foot container can not overlap a stack blocked by light pole.
     */
    public void testLightPoleAt45ExtendsStack() {
        // Uses the same four stacks as the roadway and aisle 45' tests: the blocked stack, two
        // stacks behind it that a 45' reaches, and one stack beyond it that must pass.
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
        // Both settings are stored before the setup bracket opens, so the unit and the validation
        // both run with partial overhang on.
        persistConfigSetting(YardConfig.ALLOW_PARTIAL_OVERHANG_45, Boolean.TRUE);
        startHibernateWithUser(userContext);
        // Setup a UFV (ctrId, eqSize, inventoryState, positionslot).
        ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
        // The 45' starts outside the validated stacks.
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
        // Setup-only guard on the status object.
        assertNotNull("Test data setup - cannot set Light pole status for a stack.", stackStatus);
        // Ends the bracket that set the status; the rebuild further down runs inside the next
        // bracket.
        endHibernate();
        startHibernateWithUser(userContext);
        //Rebuild the cache so that the the cacheTO can be reloaded with updated stack statuses.
        YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
        // Verify the UFV is ready to validate.
        ufvInYard45Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey);
        // Validate move of 45' container into the stack blocked by light pole.
        BizViolation violation = _yardStowValidator.validateYardStow(ufvInYard45Foot, positionSlot, TimeFrame.CURRENT);
        // The blocked stack gets the stack key, not the extends-to key.
        assertTrue("System allows to stow a container in a stack blocked by light pole.",
                hasMessage(violation, YardPropertyKeys.YARD_STOW_LIGHT_POLE_AT_STACK));
        // Validate move to a stack from which the 45' container extends into the blocked stack.
        violation = _yardStowValidator.validateYardStow(ufvInYard45Foot, positionSlot2, TimeFrame.CURRENT);
        // First stack behind the blocked one.
        assertTrue("System allows to stow a 45' container in a stack, it extends to the adjacent stack" +
                " blocked by light pole",
                hasMessage(violation, YardPropertyKeys.YARD_STOW_LIGHT_POLE_AT_EXTENDS_TO_STACK));
        // Validate move to a further stack from which the 45' container still extends into the blocked stack.
        violation = _yardStowValidator.validateYardStow(ufvInYard45Foot, positionSlot3, TimeFrame.CURRENT);
        // Second stack behind the blocked one, which the 45' still reaches.
        assertTrue("System allows to stow a 45' container in a stack, it extends to the adjacent stack" +
                " blocked by light pole.",
                hasMessage(violation, YardPropertyKeys.YARD_STOW_LIGHT_POLE_AT_EXTENDS_TO_STACK));
        // Validate move to the stack on the other side of the blocked stack.
        violation = _yardStowValidator.validateYardStow(ufvInYard45Foot, positionSlot4, TimeFrame.CURRENT);
        // Beyond the blocked stack on the high side the 45' does not reach it, so no violation is
        // allowed.
        assertNull("System does NOT allow to stow a 45' container next to a stack" +
                " blocked by light pole.",
                violation);
        endHibernate();
        // Undo the changes made for allowing partial overhangs and undesignating slots for 45' container.
        persistConfigSetting(YardConfig.DESIGNATE_PREFERRED_SLOTS_45, null);
        // Both settings are back to unset once this line runs.
        persistConfigSetting(YardConfig.ALLOW_PARTIAL_OVERHANG_45, null);
    }

    /**
     * Verifies that we can NOT stow 20-foot or 40-foot container in a stack blocked by hydrant.
     * Also verifies that a 40-foot container can not overlap a stack blocked by hydrant.
     */
    public void testStackStatusHydrant() {
        // Uses the status its setup message calls hydrant on stack "240903". A 20' there gets
        // YARD_STOW_FIRE_HYDRANT_AT_STACK, a 20' at "240703" must pass, a 40' at "240703" gets
        // YARD_STOW_FIRE_HYDRANT_AT_EXTENDS_TO_STACK and a 40' at "241103" must pass.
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

        // Two unit ids, the first shared with testStackStatusRoadway; each test creates its own
        // unit for that id in its own yard.
        YardTestScope yts = setupSimpleAscYardModel(yardId, new String[]{ctrId, ctrId2}, "24ASC", "48WS");
        // Get User Context.
        ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
        UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());

        // Setup bracket for both units.
        startHibernateWithUser(userContext);

        // Setup a UFV (ctrId, eqSize, inventoryState, positionslot).
        ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
        // Set up a 20' UFV.
        Serializable ufvGkey1 = makeUfv(ctrId, eqType20, UfvTransitStateEnum.S40_YARD, slot1);
        // Setup a 40' UFV.
        Serializable ufvGkey2 = makeUfv(ctrId2, eqType40, UfvTransitStateEnum.S40_YARD, slot1);

        // Both units are stored before the status is set in the following bracket.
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
        // Setup-only guard on the status object after the hydrant status has been applied.
        assertNotNull("Test data setup - cannot set Hydrant status for a stack.", stackStatus);
        // The status change is stored when this bracket ends; the rebuild in the next bracket
        // depends on it.
        endHibernate();
        startHibernateWithUser(userContext);
        //Rebuild the cache so that the the cacheTO can be reloaded with updated stack statuses.
        YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());

        // Verify the 20' UFV is ready to validate.
        ufvInYard20Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
        // Validate move from 20' container to the stack blocked by Hydrant.
        BizViolation violation = _yardStowValidator.validateYardStow(ufvInYard20Foot, positionSlot, TimeFrame.CURRENT);
        // Stack key for the 20' in the hydrant stack.
        assertTrue("System allows to stow a container in a stack blocked by hydrant.",
                hasMessage(violation, YardPropertyKeys.YARD_STOW_FIRE_HYDRANT_AT_STACK));
        // Validate move into the stack adjacent to the hydrant-blocked stack.
        violation = _yardStowValidator.validateYardStow(ufvInYard20Foot, positionSlot2, TimeFrame.CURRENT);
        // The neighbouring stack must give a null result for the 20'.
        assertNull("System does NOT allow to stow a 20' container adjacent to a stack" +
                " blocked by hydrant.",
                violation);

        // Verify the 40' UFV is ready to validate.
        UnitFacilityVisit ufvInYard40Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey2);
        // Validate move from 40' container into the stack adjacent to the Hydrant blocked stack.
        violation = _yardStowValidator.validateYardStow(ufvInYard40Foot, positionSlot2, TimeFrame.CURRENT);
        // The 40' in the neighbouring stack reaches the hydrant stack.
        assertTrue("System allows to stow a 40' container in a stack, it extends to the adjacent" +
                " stack blocked by hydrant.",
                hasMessage(violation, YardPropertyKeys.YARD_STOW_FIRE_HYDRANT_AT_EXTENDS_TO_STACK));

        // Verify the 40' UFV is ready to validate.
        ufvInYard40Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey2);
        // Validate move from 40' container to a stack two rows ahead of the hydrant blocked stack.
        violation = _yardStowValidator.validateYardStow(ufvInYard40Foot, positionSlot3, TimeFrame.CURRENT);
        // Two stacks away the 40' must pass with no violation.
        assertNull("System does NOT allow to stow a 40' container 2 rows ahead a stack" +
                " blocked by hydrant.",
                violation);
        // No statuses are cleared afterwards; the next test sets its own yard up.
        endHibernate();
    }

    /**
     * Verifies that we can NOT stow 45-foot container on a stack blocked by hydrant.
     * Also verifies that a 45-foot container can not extend into a stack blocked by hydrant.
     */
    public void testHydrantAt45ExtendsStack() {
        // Same 45' layout as the light pole 45' test with the hydrant status; in this test the
        // cache rebuild runs between the status bracket and the validation bracket rather than
        // inside the validation bracket.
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
        // The 45' starts outside the validated stacks.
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
        // Setup-only guard on the status object.
        assertNotNull("Test data setup - cannot set hydrant status for a stack.", stackStatus);
        // The rebuild below runs with no bracket open, right after the status has been stored.
        endHibernate();
        //Rebuild the cache so that the the cacheTO can be reloaded with updated stack statuses.
        YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
        // The validation bracket starts after the rebuild here.
        startHibernateWithUser(userContext);
        // Verify the UFV is ready to validate.
        ufvInYard45Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey);
        // Validate move of 45' container into the stack blocked by hydrant.
        BizViolation violation = _yardStowValidator.validateYardStow(ufvInYard45Foot, positionSlot, TimeFrame.CURRENT);
        // Stack key for the hydrant stack itself.
        assertTrue("System allows to stow a container in a stack blocked by hydrant.",
                hasMessage(violation, YardPropertyKeys.YARD_STOW_FIRE_HYDRANT_AT_STACK));
        // Validate move to a stack from which the 45' container extends into the blocked stack.
        violation = _yardStowValidator.validateYardStow(ufvInYard45Foot, positionSlot2, TimeFrame.CURRENT);
        // First stack behind the hydrant stack.
        assertTrue("System allows to stow a 45' container in a stack, it extends to the adjacent" +
                " stack blocked by hydrant",
                hasMessage(violation, YardPropertyKeys.YARD_STOW_FIRE_HYDRANT_AT_EXTENDS_TO_STACK));
        // Validate move to a further stack from which the 45' container still extends into the blocked stack.
        violation = _yardStowValidator.validateYardStow(ufvInYard45Foot, positionSlot3, TimeFrame.CURRENT);
        // Second stack behind, still reached by the 45'.
        assertTrue("System allows to stow a 45' container in a stack, it extends to the adjacent" +
                " stack blocked by hydrant.",
                hasMessage(violation, YardPropertyKeys.YARD_STOW_FIRE_HYDRANT_AT_EXTENDS_TO_STACK));
        // Validate move to the stack on the other side of the blocked stack.
        violation = _yardStowValidator.validateYardStow(ufvInYard45Foot, positionSlot4, TimeFrame.CURRENT);
        // Beyond the hydrant stack the 45' must pass.
        assertNull("System does NOT allow to stow a 45' container next to a stack" +
                " blocked by hydrant.",
                violation);
        endHibernate();
        // Undo the changes made for allowing partial overhangs and undesignating slots for 45' container.
        persistConfigSetting(YardConfig.DESIGNATE_PREFERRED_SLOTS_45, null);
        // Both settings are back to unset once this line runs.
        persistConfigSetting(YardConfig.ALLOW_PARTIAL_OVERHANG_45, null);
    }

    /**
     * Verifies that we can NOT stow 20-foot or 40-foot container in a stack blocked by temporary block status.
     * Also verifies that a 40-foot container can not overlap a temporarily blocked stack.
     */
    public void testStackStatusTempBlocked() {
        // Uses the status its messages call temporarily blocked. A 20' in stack "240903" gets
        // YARD_STOW_STACK_TEMP_BLOCKED, a 20' in "240703" must pass, a 40' based at "240703" gets
        // YARD_STOW_EXTENDS_TO_STACK_TEMP_BLOCKED and a 40' at "241103" must pass.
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
        // One 20' and one 40' unit id registered for this yard.
        YardTestScope yts = setupSimpleAscYardModel(yardId, new String[]{ctrId, ctrId2}, "24ASC", "48WS");
        // Get User Context.
        ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
        UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());

        // Setup bracket for both units.
        startHibernateWithUser(userContext);
        // Setup UFVs (ctrId, eqSize, inventoryState, positionslot).
        ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
        // Set up a 20' UFV.
        Serializable ufvGkey1 = makeUfv(ctrId, eqType20, UfvTransitStateEnum.S40_YARD, slot1);
        // Setup a 40' UFV.
        Serializable ufvGkey2 = makeUfv(ctrId2, eqType40, UfvTransitStateEnum.S40_YARD, slot1);
        // Both units are stored before the status bracket.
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
        // Setup-only guard on the status object.
        assertNotNull("Test data setup - cannot set Temp block status for a stack.", stackStatus);
        // Ends the bracket that set the status.
        endHibernate();
        startHibernateWithUser(userContext);
        //Rebuild the cache so that the the cacheTO can be reloaded with updated stack statuses.
        YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());

        // Verify the 20' UFV is ready to validate.
        ufvInYard20Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
        // Validate move from 20' container to the temporarily blocked stack.
        BizViolation violation = _yardStowValidator.validateYardStow(ufvInYard20Foot, positionSlot, TimeFrame.CURRENT);
        // The key checked is the temp-blocked stack key; the message text mentions hydrant but
        // only the key decides the outcome.
        assertTrue("System allows to stow a container in a stack blocked by hydrant.",
                hasMessage(violation, YardPropertyKeys.YARD_STOW_STACK_TEMP_BLOCKED));
        // Validate move into the stack adjacent to the temporarily blocked stack.
        violation = _yardStowValidator.validateYardStow(ufvInYard20Foot, positionSlot2, TimeFrame.CURRENT);
        // Null result required for the 20' one stack away.
        assertNull("System does NOT allow to stow a 20' container adjacent to a stack" +
                " temporarily blocked.",
                violation);

        // Verify the 40' UFV is ready to validate.
        UnitFacilityVisit ufvInYard40Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey2);
        // Validate move from 40' container into the stack adjacent to a temporarily Blocked stack.
        violation = _yardStowValidator.validateYardStow(ufvInYard40Foot, positionSlot2, TimeFrame.CURRENT);
        // The 40' one stack away reaches the blocked stack and gets the extends-to key.
        assertTrue("System allows to stow a 40' container in a stack, it extends to the adjacent" +
                " stack which is temporarily blocked.",
                hasMessage(violation, YardPropertyKeys.YARD_STOW_EXTENDS_TO_STACK_TEMP_BLOCKED));

        // Verify the 40' UFV is ready to validate.
        ufvInYard40Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey2);
        // Validate move from 40' container to a stack two rows ahead of the temporarily blocked stack.
        violation = _yardStowValidator.validateYardStow(ufvInYard40Foot, positionSlot3, TimeFrame.CURRENT);
        // Expected null two stacks away.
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
        // The 45' temporary-block case, with the same stacks as the other 45' status tests: the
        // blocked stack gets the stack key, "240703" and "240503" get the extends-to key, and
        // "241103" must pass.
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
        // Partial overhang is on for the whole test and is set back to null after the last
        // assertion.
        persistConfigSetting(YardConfig.ALLOW_PARTIAL_OVERHANG_45, Boolean.TRUE);
        startHibernateWithUser(userContext);
        // Setup a UFV (ctrId, eqSize, inventoryState, positionslot).
        ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
        // The 45' starts outside the validated stacks.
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
        // Setup-only guard on the status object.
        assertNotNull("Test data setup - cannot set Temp block status for a stack.", stackStatus);
        endHibernate();
        startHibernateWithUser(userContext);
        //Rebuild the cache so that the the cacheTO can be reloaded with updated stack statuses.
        YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
        // Verify the UFV is ready to validate.
        ufvInYard45Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey);
        // Validate move of 45' container into the temporarily blocked stack.
        BizViolation violation = _yardStowValidator.validateYardStow(ufvInYard45Foot, positionSlot, TimeFrame.CURRENT);
        // Stack key for the temp-blocked stack itself.
        assertTrue("System allows to stow a container in a stack which is temporarily blocked.",
                hasMessage(violation, YardPropertyKeys.YARD_STOW_STACK_TEMP_BLOCKED));
        // Validate move to a stack from which the 45' container extends into the blocked stack.
        violation = _yardStowValidator.validateYardStow(ufvInYard45Foot, positionSlot2, TimeFrame.CURRENT);
        // First stack behind the blocked stack.
        assertTrue("System allows to stow a 45' container in a stack, it extends to the adjacent" +
                " stack which is temporarily blocked",
                hasMessage(violation, YardPropertyKeys.YARD_STOW_EXTENDS_TO_STACK_TEMP_BLOCKED));
        // Validate move to a further stack from which the 45' container still extends into the blocked stack.
        violation = _yardStowValidator.validateYardStow(ufvInYard45Foot, positionSlot3, TimeFrame.CURRENT);
        // Second stack behind, still reached by the 45'.
        assertTrue("System allows to stow a 45' container in a stack, it extends to the adjacent" +
                " stack which is temporarily blocked.",
                hasMessage(violation, YardPropertyKeys.YARD_STOW_EXTENDS_TO_STACK_TEMP_BLOCKED));
        // Validate move to the stack on the other side of the blocked stack.
        violation = _yardStowValidator.validateYardStow(ufvInYard45Foot, positionSlot4, TimeFrame.CURRENT);
        // Expected null beyond the blocked stack.
        assertNull("System does NOT allow to stow a 45' container next to a stack" +
                " which is temporarily blocked.",
                violation);
        endHibernate();
        // Undo the changes made for allowing partial overhangs and undesignating slots for 45' container.
        persistConfigSetting(YardConfig.DESIGNATE_PREFERRED_SLOTS_45, null);
        persistConfigSetting(YardConfig.ALLOW_PARTIAL_OVERHANG_45, null);
    }

  /**
   * Scenario: a 45' container may be stowed on top of another 45' container in the same stack,
   * but not in the adjacent position where its second half would float in the hanger stack.
   */
  public void test45CtrFloatingInHangerStack() {
    // A 45' placed straight at tier 1 of "241003" is the base; a second 45' is validated at tier 2
    // of the same stack, which must pass with no violation, and at tier 2 of "241203", which must
    // carry YARD_STOW_CTR_FLOATS_IN_HANGER_STACK. No 45' config settings are changed in this test.
    String yardId = "STW30";
    String positionSlotTier1 = "241003.1";
    String positionSlotTier2 = "241003.2";
    String positionSlotTier3 = "241003.3";
    String adjPositionSlotTier2 = "241203.2";
    String slot1 = "240101.1";
    String ctrId = "KRKW3820004";
    String ctrId2 = "KRKW3820014";
    String eqType45 = "L000";

    // Two 45' ids: the first becomes the base unit in the yard, the second is the unit under
    // validation.
    YardTestScope yts = setupSimpleAscYardModel(yardId, new String[]{ctrId, ctrId2}, "24ASC", "48WS");
    ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
    UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());

    startHibernateWithUser(userContext);

    ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
    // The base unit's gkey is not kept: only its yard position matters for the validation.
    makeUfv(ctrId, eqType45, UfvTransitStateEnum.S40_YARD, positionSlotTier1);
    // The unit under validation starts outside the stacks being checked.
    Serializable ufvGkey = makeUfv(ctrId2, eqType45, UfvTransitStateEnum.S40_YARD, slot1);
    endHibernate();

    // Rebuilt between brackets, after both units are stored.
    YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());

    startHibernateWithUser(userContext);

    UnitFacilityVisit ufv45 = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey);
    // Directly on top of the base 45' at the same stack, expected to pass with a null result.
    BizViolation violation = _yardStowValidator.validateYardStow(ufv45, positionSlotTier2, TimeFrame.CURRENT);
    assertNull("System does NOT allow to stow a 45' container in 2nd tier above another 45' " +
            "container in a stack", violation);

    // Shifted by one stack at the same tier, part of the upper unit lies over a stack the base
    // unit does not cover, giving the hanger-stack floating key.
    violation = _yardStowValidator.validateYardStow(ufv45, adjPositionSlotTier2, TimeFrame.CURRENT);
    assertTrue("System allows to stow a 45' container in 2nd tier above another 45' " +
            "container and 2nd half of the container floats in hanger stack", hasMessage(violation, YardPropertyKeys.YARD_STOW_CTR_FLOATS_IN_HANGER_STACK));

    endHibernate();
  }


  /**
   * Scenario: stacks are marked as maintenance in progress; the validator must reject positions
   * next to them and accept positions far enough away.
   */
  public void testValidateMultiplePositions() {
    // Uses findSuitableStowPositions, which returns only the requests it finds suitable. Stacks
    // "240903" and "241003" both get a maintenance status. For the 20' unit, three requests must
    // leave exactly one, and for the 40' unit, three requests near the maintenance stacks must
    // leave none. Adding a request for "240603" tier 1 must then leave exactly one.
    String yardId = "STW31";
    String positionSlot = "240903.1";
    String positionSlot2 = "240703.1";

    String stackBinName = "240903";
    String stackBinNameAlt = "241003";
    String ctrId = "KRKW4077004";
    String ctrId2 = "KRKW4077014";
    String eqType20 = "2100";
    String eqType40 = "4000";
    String slot1 = "240101.1";
    // This variable and the next start as null; only yardModelGKey is filled in later.
    Serializable yardStackGkey = null;
    Serializable yardModelGKey = null;

    YardTestScope yts = setupSimpleAscYardModel(yardId, new String[]{ctrId, ctrId2}, "24ASC", "48WS");
    ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
    UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());

    startHibernateWithUser(userContext);

    ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
    Serializable ufvGkey1 = makeUfv(ctrId, eqType20, UfvTransitStateEnum.S40_YARD, slot1);
    Serializable ufvGkey2 = makeUfv(ctrId2, eqType40, UfvTransitStateEnum.S40_YARD, slot1);
    endHibernate();

    startHibernateWithUser(userContext);
    UnitFacilityVisit ufvInYard20Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
    assertNotNull("Test data setup - Unit facility visit is not created", ufvInYard20Foot);

    // The yard is loaded to reach its bin model and keep that model's key for the next bracket.
    Yard yard = (Yard) _hibernateApi.load(Yard.class, yts.getYrdGkey());
    // The key is kept so the bin model can be loaded again as an AbstractBin in the validation
    // bracket.
    yardModelGKey = yard.getYrdBinModel().getPrimaryKey();
    com.talbero.argo.business.xps.model.StackStatus stackBinNameStatus = YardTestUtils.findOrCreateStackStatus(getYardBinFromBinName(stackBinName));
    stackBinNameStatus.setStackstatusStatusChars("   M  "); //Set Maintenance in Progress for the Stack.
    // The second maintenance stack sits next to the first, so the 40' checks below have two
    // blocked stacks to reach into.
    com.talbero.argo.business.xps.model.StackStatus stackBinNameAltStatus = YardTestUtils.findOrCreateStackStatus(getYardBinFromBinName(stackBinNameAlt));
    stackBinNameAltStatus.setStackstatusStatusChars("   M  ");//Set Maintenance in Progress for the Stack.
    endHibernate();

    // Rebuilt after both statuses are stored and before the validation bracket.
    YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());

    startHibernateWithUser(userContext);
    ufvInYard20Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
    // The yard model is loaded as an AbstractBin by the key saved in the earlier bracket.
    AbstractBin ybm = (AbstractBin) _hibernateApi.load(AbstractBin.class, yardModelGKey);

    // Stacks are found by their stack name without a tier; the requests pair the stack's primary
    // key with a tier number.
    AbstractBin stack1 = ybm.findDescendantBinFromInternalSlotString("240903", null);
    AbstractBin stack2 = ybm.findDescendantBinFromInternalSlotString("240703", null);

    // Two tiers of the maintenance stack and tier 1 of its neighbour; for the 20' only the
    // neighbour is expected to survive, so the result size must be 1.
    StowValidationRequest request1 = new StowValidationRequest(stack1.getPrimaryKey(), 1L);
    StowValidationRequest request2 = new StowValidationRequest(stack1.getPrimaryKey(), 2L);
    StowValidationRequest request3 = new StowValidationRequest(stack2.getPrimaryKey(), 1L);
    // The list order follows the order the requests are added.
    List<StowValidationRequest> requestList = new ArrayList<>();
    requestList.add(request1);
    requestList.add(request2);
    requestList.add(request3);

    // The returned list holds only the suitable requests; the original list stays as built.
    List<StowValidationRequest> resultList = _yardStowValidator.findSuitableStowPositions(ufvInYard20Foot, requestList, TimeFrame.CURRENT);
    // Exactly one of the three 20' requests must survive, the one at the stack next to the
    // maintenance stack.
    assertTrue("System does NOT allow to stow a container in a stack adjacent to an area " +
            "where men are working.", resultList.size() == 1);

    // The 40' visit is loaded in the same bracket as the 20' one.
    UnitFacilityVisit ufvInYard40Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey2);
    // "241003" is itself under maintenance; the 40' requests use it and "240803", which the
    // message says reaches a maintenance stack.
    stack1 = ybm.findDescendantBinFromInternalSlotString("241003", null);
    stack2 = ybm.findDescendantBinFromInternalSlotString("240803", null);

    request1 = new StowValidationRequest(stack1.getPrimaryKey(), 1L);
    request2 = new StowValidationRequest(stack1.getPrimaryKey(), 2L);
    request3 = new StowValidationRequest(stack2.getPrimaryKey(), 1L);
    // A new list replaces the 20' list; the old request objects are not reused.
    requestList = new ArrayList<>();
    requestList.add(request1);
    requestList.add(request2);
    requestList.add(request3);

    // All three 40' requests must be rejected, leaving an empty result.
    resultList = _yardStowValidator.findSuitableStowPositions(ufvInYard40Foot, requestList, TimeFrame.CURRENT);
    assertTrue("System allows to stow a 40' container in a stack, it extends to the adjacent " +
            "stack where men are working.", resultList.isEmpty());

    // "240603" is the stack the message calls two rows behind a maintenance stack.
    AbstractBin stack3 = ybm.findDescendantBinFromInternalSlotString("240603", null);
    StowValidationRequest request4 = new StowValidationRequest(stack3.getPrimaryKey(), 1L);
    // requestList still holds the three rejected 40' requests, so the next call sees four requests
    // and exactly one must be returned.
    requestList.add(request4);
    resultList = _yardStowValidator.findSuitableStowPositions(ufvInYard40Foot, requestList, TimeFrame.CURRENT);
    assertTrue("System does NOT allow to stow a 40' container in a stack 2 rows behind a " +
            "stack where men are working.", resultList.size() == 1);
    endHibernate();
  }


  /**
   * Scenario: a 20' container may be stowed next to or on top of other 20' containers, but not
   * mixed in the same stack with a 40' container.
   */
  public void testTwentyMixWithForty() {
    // A 20' unit is checked against a yard holding a 20' at "240903" tier 1 and a 40' recorded at
    // "243003" tier 2. The assertions require the 40' to cover stacks "242903" and "243103" at
    // tier 2: tier 1 under it gives YARD_STOW_PROHIBIT_MIXED_LENGTH, tier 2 gives
    // YARD_STOW_SLOT_OCCUPIED, tier 3 gives the mixed-length key again, and stack "243303" is
    // suitable.
    String yardId = "STW32";// 20' Mixed/No Mixed With 40'
    String positionSlot = "240903.1";
    String positionSlot2 = "243003.2";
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
    // The 20' under validation starts at the first transfer slot.
    Serializable ufvGkey1 = makeUfv(ctrId, eqType20, UfvTransitStateEnum.S40_YARD, tzSlot1);
    // A 20' already in the yard at the first target stack; its gkey is not needed.
    makeUfv(ctrId2, eqType20, UfvTransitStateEnum.S40_YARD, positionSlot);
    // The 40' is created straight at tier 2; the assertions below show which stacks it covers.
    makeUfv(ctrId3, eqType40, UfvTransitStateEnum.S40_YARD, positionSlot2);
    endHibernate();

    startHibernateWithUser(userContext);

    // The yard model is obtained through the base helper inside the validation bracket.
    AbstractBin ybm = getYardModel(yts);
    // Stacks are found by stack name; the requests combine each stack's key with a tier.
    AbstractBin stack1 = ybm.findDescendantBinFromInternalSlotString("240903", null);
    AbstractBin stack2 = ybm.findDescendantBinFromInternalSlotString("240703", null);
    // "242903" and "243103", found below, are the two stacks the assertions treat as covered by
    // the 40'.
    AbstractBin stack3 = ybm.findDescendantBinFromInternalSlotString("242903", null);
    AbstractBin stack4 = ybm.findDescendantBinFromInternalSlotString("243103", null);
    AbstractBin stack5 = ybm.findDescendantBinFromInternalSlotString("243303", null);

    // The requests are added in the order they are created; each requestN keeps a handle to
    // inspect after the batch call.
    List<StowValidationRequest> requestList = new ArrayList<>();

    // The helper creates a request for the stack key and tier, adds it to requestList and returns
    // it, so each request can be checked after the batch call fills in its results.
    StowValidationRequest request1 = createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 1L);
    StowValidationRequest request2 = createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 2L);
    StowValidationRequest request3 = createAndAddReqToFacts(requestList, stack2.getPrimaryKey(), 1L);
    StowValidationRequest request4 = createAndAddReqToFacts(requestList, stack3.getPrimaryKey(), 1L);
    // Tier 1 under the 40' at the first covered stack.
    StowValidationRequest request5 = createAndAddReqToFacts(requestList, stack3.getPrimaryKey(), 2L);
    // Tier 3 above the 40' at the first covered stack.
    StowValidationRequest request6 = createAndAddReqToFacts(requestList, stack3.getPrimaryKey(), 3L);
    StowValidationRequest request7 = createAndAddReqToFacts(requestList, stack4.getPrimaryKey(), 1L);
    StowValidationRequest request8 = createAndAddReqToFacts(requestList, stack4.getPrimaryKey(), 2L);
    StowValidationRequest request9 = createAndAddReqToFacts(requestList, stack4.getPrimaryKey(), 3L);
    StowValidationRequest request10 = createAndAddReqToFacts(requestList, stack5.getPrimaryKey(), 1L);

    // Rebuilt after the requests are built and before the visit is loaded for validation.
    YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
    startHibernateWithUser(userContext);

    UnitFacilityVisit ufvInYard20Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
    // The call returns nothing that the test uses; the results are written onto each request and
    // read through getViolationsChain and isPositionSuitable.
    _yardStowValidator.validateStowPositions(ufvInYard20Foot, requestList, TimeFrame.CURRENT);

    // Tier 1 of "240903" already holds the 20' created there, so it must be reported occupied.
    assertTrue("System allows to place a container in an already occupied slot.", hasMessage(request1.getViolationsChain(), YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED));
    assertTrue("System does NOT allow to stow a 20' container on top of another 20' container.", request2.isPositionSuitable());
    assertTrue("System does NOT allow to stow a 20' container next to a another 20' container", request3.isPositionSuitable());
    // Mixed length below the 40': a 20' cannot go under it even though the slot is free.
    assertTrue("System allows to stow 20' container below a 40' container", hasMessage(request4.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));
    assertTrue("System allows to place a 20' container in a slot which is already occupied by a 40' container",
        hasMessage(request5.getViolationsChain(), YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED));
    assertTrue("System allows to stow 20' container on top of a 40' container", hasMessage(request6.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));
    assertTrue("System allows to stow 20' container below a 40' container", hasMessage(request7.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));
    assertTrue("System allows to place a container in an already occupied slot.", hasMessage(request8.getViolationsChain(), YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED));
    assertTrue("System allows to stow 20' container on top of a 40' container", hasMessage(request9.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));
    // "243303" lies outside the 40''s reach, so a 20' there is suitable.
    assertTrue("System does NOT allows to stow a 20' container next to a 40' container.", request10.isPositionSuitable());
    endHibernate();

  }

  /**
   * Scenario: a 20' container may be stowed next to or on top of other 20' containers, but not
   * mixed in the same stacks with a 45' container that overhangs partially.
   */
  public void testTwentyMixWithFortyFive() {
    // Same layout as the 20'/40' mix test, but the unit at "243003" tier 2 is a 45' and partial
    // overhang is on. The assertions require the 45' to cover three stacks, "242903", "243103" and
    // "243303", each giving the mixed-length key at tiers 1 and 3 and the occupied key at tier 2,
    // while "243503" is suitable, so its reach is one stack wider than the 40''s in the previous
    // test.
    String yardId = "STW33";// 20' Mixed/No Mixed With 45'
    String positionSlot = "240903.1";
    String positionSlot2 = "243003.2";
    String ctrId = "KRKW3819404";
    String ctrId2 = "KRKW3819414";
    String ctrId3 = "KRKW3819424";
    String eqType20 = "2100";
    String eqType45 = "L000";
    String tzSlot1 = "240101.1";

    YardTestScope yts = setupSimpleAscYardModel(yardId, new String[]{ctrId, ctrId2, ctrId3}, "24ASC", "48WS");
    ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
    UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());
    // The below called is persisting the Config Setting permanently(Need to set back to null after the test execution)
    // Disabling the setting Designate preferred standout slots for 45' container
    persistConfigSetting(YardConfig.DESIGNATE_PREFERRED_SLOTS_45, false);
    // Enabling the setting Allow Partial Overhang = Yes
    persistConfigSetting(YardConfig.ALLOW_PARTIAL_OVERHANG_45, true);
    // Both settings are stored before this bracket opens, so the 45' is created with partial
    // overhang on.
    startHibernateWithUser(userContext);

    ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);

    // The 20' under validation at the transfer slot.
    Serializable ufvGkey1 = makeUfv(ctrId, eqType20, UfvTransitStateEnum.S40_YARD, tzSlot1);
    makeUfv(ctrId2, eqType20, UfvTransitStateEnum.S40_YARD, positionSlot);
    // The 45' is created directly at tier 2.
    makeUfv(ctrId3, eqType45, UfvTransitStateEnum.S40_YARD, positionSlot2);
    endHibernate();

    startHibernateWithUser(userContext);

    UnitFacilityVisit ufvInYard20Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
    assertNotNull("Test data setup - Unit facility visit is not created", ufvInYard20Foot);
    // The setup check gets its own short bracket before the request bracket opens.
    endHibernate();

    startHibernateWithUser(userContext);
    // Model obtained in the request bracket.
    AbstractBin ybm = getYardModel(yts);

    AbstractBin stack1 = ybm.findDescendantBinFromInternalSlotString("240903", null);
    AbstractBin stack2 = ybm.findDescendantBinFromInternalSlotString("240703", null);
    // The first of the three stacks that the 45' covers according to the assertions.
    AbstractBin stack3 = ybm.findDescendantBinFromInternalSlotString("242903", null);
    AbstractBin stack4 = ybm.findDescendantBinFromInternalSlotString("243103", null);
    AbstractBin stack5 = ybm.findDescendantBinFromInternalSlotString("243303", null);
    // The only stack past the 45''s reach that is checked; its request must be suitable.
    AbstractBin stack6 = ybm.findDescendantBinFromInternalSlotString("243503", null);

    List<StowValidationRequest> requestList = new ArrayList<>();
    // The helper adds each request to requestList in creation order.
    StowValidationRequest request1 = createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 1L);
    StowValidationRequest request2 = createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 2L);
    StowValidationRequest request3 = createAndAddReqToFacts(requestList, stack2.getPrimaryKey(), 1L);
    StowValidationRequest request4 = createAndAddReqToFacts(requestList, stack3.getPrimaryKey(), 1L);
    StowValidationRequest request5 = createAndAddReqToFacts(requestList, stack3.getPrimaryKey(), 2L);
    StowValidationRequest request6 = createAndAddReqToFacts(requestList, stack3.getPrimaryKey(), 3L);
    StowValidationRequest request7 = createAndAddReqToFacts(requestList, stack4.getPrimaryKey(), 1L);
    StowValidationRequest request8 = createAndAddReqToFacts(requestList, stack4.getPrimaryKey(), 2L);
    StowValidationRequest request9 = createAndAddReqToFacts(requestList, stack4.getPrimaryKey(), 3L);
    // Stack "243303" is the extra stack compared to the 40' test; its requests follow the same
    // tier pattern.
    StowValidationRequest request10 = createAndAddReqToFacts(requestList, stack5.getPrimaryKey(), 1L);
    StowValidationRequest request11 = createAndAddReqToFacts(requestList, stack5.getPrimaryKey(), 2L);
    StowValidationRequest request12 = createAndAddReqToFacts(requestList, stack5.getPrimaryKey(), 3L);
    // Tier 1 at the stack next to the 45''s reach.
    StowValidationRequest request13 = createAndAddReqToFacts(requestList, stack6.getPrimaryKey(), 1L);
    // A new bracket is opened before the visit is reloaded and the cache rebuilt.
    startHibernateWithUser(userContext);
    ufvInYard20Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
    // Rebuilt after the visit is reloaded; the batch call follows right after.
    YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
    // 20' position stow validation.
    _yardStowValidator.validateStowPositions(ufvInYard20Foot, requestList, TimeFrame.CURRENT);
    // Tier 1 of "240903" holds the earlier 20', so it is occupied.
    assertTrue("System allows to place a container in an already occupied slot.", hasMessage(request1.getViolationsChain(), YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED));
    assertTrue("System does NOT allow to stow a 20' container on top of another 20' container", request2.isPositionSuitable());
    assertTrue("System does NOT allow to stow a 20' container next to a another 20' container", request3.isPositionSuitable());
    // Mixed length below the 45': a 20' cannot sit under it.
    assertTrue("System allows to stow 20' container below a 45' container", hasMessage(request4.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));
    assertTrue("System allows to place a container in an already occupied slot.", hasMessage(request5.getViolationsChain(), YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED));
    assertTrue("System allows to stow 20' container on top of a 45' container", hasMessage(request6.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));
    assertTrue("System allows to stow 20' container below a 45' container", hasMessage(request7.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));
    assertTrue("System allows to place a container in an already occupied slot.", hasMessage(request8.getViolationsChain(), YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED));
    assertTrue("System allows to stow 20' container on top of a 45' container", hasMessage(request9.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));
    // The third covered stack gives the same mixed-length key below the 45'.
    assertTrue("System allows to stow 20' container below a 45' container", hasMessage(request10.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));
    assertTrue("System allows to place a container in an already occupied slot.", hasMessage(request11.getViolationsChain(), YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED));
    assertTrue("System allows to stow 20' container on top of a 45' container", hasMessage(request12.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));
    // Expected suitable outside the 45''s three-stack reach.
    assertTrue("System does NOT allow to stow a 20' container next to a another 45' container", request13.isPositionSuitable());
    endHibernate();
    // Preferred 45' slots go back to unset; the overhang setting follows on the next line.
    persistConfigSetting(YardConfig.DESIGNATE_PREFERRED_SLOTS_45, null);
    persistConfigSetting(YardConfig.ALLOW_PARTIAL_OVERHANG_45, null);
  }

	/**
	 * A 40' unit is checked against a 20' at "241103" tier 2 and a 40' at "243003" tier 1. At
	 * "241003" the 40' gets the mixed-length key at tiers 1 and 3 and
	 * YARD_STOW_HANGER_STACK_OCCUPIED at tier 2, because the 20' sits in the stack it extends to.
	 * At "241203" it gets mixed length at tiers 1 and 3 and slot occupied at tier 2. "240803" and
	 * "241403" at tier 1 and "243003" at tier 2 are suitable.
	 */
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
		// The 40' under validation starts at the transfer slot.
		Serializable ufvGkey1 = makeUfv(ctrId, eqType40, UfvTransitStateEnum.S40_YARD, tzSlot1);
		// The 20' is created at tier 2 directly; both neighbouring 40' positions are checked
		// against it.
		makeUfv(ctrId2, eqType20, UfvTransitStateEnum.S40_YARD, positionSlot);
		// A 40' at tier 1 of "243003", so the last request can test stacking one 40' on another.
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
		// "241003" and "241203" are the two 40' positions whose footprint includes the 20''s
		// stack.
		AbstractBin stack1 = ybm.findDescendantBinFromInternalSlotString("241003", null);
		AbstractBin stack2 = ybm.findDescendantBinFromInternalSlotString("241203", null);
		AbstractBin stack3 = ybm.findDescendantBinFromInternalSlotString("240803", null);
		AbstractBin stack4 = ybm.findDescendantBinFromInternalSlotString("241403", null);
		AbstractBin stack5 = ybm.findDescendantBinFromInternalSlotString("243003", null);

		// Requests for tiers 1 to 3 of both neighbouring positions, then single requests further
		// away.
		List<StowValidationRequest> requestList = new ArrayList<StowValidationRequest>();
		StowValidationRequest request1 = createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 1L);
		// Tier 2 at "241003" is where the 20' lies in the stack the 40' extends to.
		StowValidationRequest request2 = createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 2L);
		StowValidationRequest request3 = createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 3L);
		StowValidationRequest request4 = createAndAddReqToFacts(requestList, stack2.getPrimaryKey(), 1L);
		StowValidationRequest request5 = createAndAddReqToFacts(requestList, stack2.getPrimaryKey(), 2L);
		StowValidationRequest request6 = createAndAddReqToFacts(requestList, stack2.getPrimaryKey(), 3L);
		StowValidationRequest request7 = createAndAddReqToFacts(requestList, stack3.getPrimaryKey(), 1L);
		StowValidationRequest request8 = createAndAddReqToFacts(requestList, stack4.getPrimaryKey(), 1L);
		// Tier 2 above the existing 40'.
		StowValidationRequest request9 = createAndAddReqToFacts(requestList, stack5.getPrimaryKey(), 2L);


		startHibernateWithUser(userContext);

		// The 40' visit is loaded again after the setup brackets.
		ufvInYard40Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
		// initialize live positionable cache before calling validate stow positions.
		YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
		// Results are read from the request objects afterwards.
		_yardStowValidator.validateStowPositions(ufvInYard40Foot, requestList, TimeFrame.CURRENT);

		// Tier 1 under the 20': mixed length.
		assertTrue("System allows to stow 40' container below a 20' container", hasMessage(request1.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));
		// Tier 2 at "241003" hits the 20' in the stack it extends to, giving the hanger-stack key
		// rather than slot occupied.
		assertTrue("System allows to place a 40' container with its 'extends to' stack is already occupied slot.", hasMessage(request2.getViolationsChain(), YardPropertyKeys.YARD_STOW_HANGER_STACK_OCCUPIED));

		assertTrue("System allows to stow 40' container on top of a 20' container", hasMessage(request3.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));

		assertTrue("System allows to stow 40' container below a 20' container", hasMessage(request4.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));

		// ASC: Slot Occupied
		assertTrue("System allows to place a 40' container in a slot which is already occupied by a 20' container.", hasMessage(request5.getViolationsChain(), YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED));

		assertTrue("System allows to stow 40' container on top of a 20' container", hasMessage(request6.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));

		// "240803" is outside both the 20' and the other 40', so it must pass.
		assertTrue("System does NOT allow to stow a 40' container 2 rows behind a slot occupied by a 20' container", request7.isPositionSuitable());
		// ASC: Put next to each other
		assertTrue("System does NOT allow to stow a 40' container next to a 20' container", request8.isPositionSuitable());

		// ASC: Put on top of another 40 foot container
		assertTrue("System does NOT allow to stow a 40' container on top of another 40' container.", request9.isPositionSuitable());

		endHibernate();
	}

	/**
	 * A 40' unit is checked against a 45' at "243003" tier 2, with partial overhang on. At
	 * "243003", "243203" and "243403" the 40' gets the mixed-length key at tiers 1 and 3 and slot
	 * occupied at tier 2; at "242803" tier 2 it gets YARD_STOW_HANGER_STACK_OCCUPIED because it
	 * extends into the 45''s footprint. "242603" and "243603" at tier 1 are suitable.
	 */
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
		// Partial overhang is on for the 45' in the yard; preferred 45' slots are off.
		persistConfigSetting(YardConfig.ALLOW_PARTIAL_OVERHANG_45, Boolean.TRUE);

		startHibernateWithUser(userContext);

		// Setup a 40 foot container to idle in yard first
		ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
		// The 40' under validation starts at the transfer slot.
		Serializable ufvGkey1 = makeUfv(ctrId, eqType40, UfvTransitStateEnum.S40_YARD, tzSlot1);
		// The 45' created at tier 2 of "243003".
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
		// The three 40' positions whose own slot overlaps the 45' are "243003", "243203" and
		// "243403".
		AbstractBin stack1 = ybm.findDescendantBinFromInternalSlotString("243003", null);
		AbstractBin stack2 = ybm.findDescendantBinFromInternalSlotString("243203", null);
		AbstractBin stack3 = ybm.findDescendantBinFromInternalSlotString("243403", null);
		AbstractBin stack4 = ybm.findDescendantBinFromInternalSlotString("242803", null);
		// "242603" is the position the message calls two rows behind the 45'.
		AbstractBin stack5 = ybm.findDescendantBinFromInternalSlotString("242603", null);
		// "243603" is checked as the position next to the 45' on the high side.
		AbstractBin stack6 = ybm.findDescendantBinFromInternalSlotString("243603", null);

		List<StowValidationRequest> requestList = new ArrayList<StowValidationRequest>();
		// Three tiers for each overlapping position, then tier 1 for the two outside positions.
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
		// Only tier 1 for the two positions outside the 45''s reach.
		StowValidationRequest request13 = createAndAddReqToFacts(requestList, stack5.getPrimaryKey(), 1L);
		StowValidationRequest request14 = createAndAddReqToFacts(requestList, stack6.getPrimaryKey(), 1L);

		startHibernateWithUser(userContext);

		ufvInYard40Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
		// initialize live positionable cache before calling validate stow positions.
		YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
		// Results are read from the request objects.
		_yardStowValidator.validateStowPositions(ufvInYard40Foot, requestList, TimeFrame.CURRENT);

		// Mixed length under the 45'.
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

		// At "242803" the 40' only extends into the 45''s footprint, so tier 2 gets the
		// hanger-stack key rather than slot occupied.
		assertTrue("System allows to stow 40' container with its 'extends to' slot is already occupied a 45' container", hasMessage(request11.getViolationsChain(), YardPropertyKeys.YARD_STOW_HANGER_STACK_OCCUPIED));

		assertTrue("System allows to stow 40' container on top of a 45' container", hasMessage(request12.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));

		// Expected suitable two rows away.
		assertTrue("System does NOT allow to stow a 40' container 2 rows behind a 45' container", request13.isPositionSuitable());
		assertTrue("System does NOT allow to stow a 40' container next to a 45' container", request14.isPositionSuitable());

		endHibernate();
		persistConfigSetting(YardConfig.DESIGNATE_PREFERRED_SLOTS_45, null);
		persistConfigSetting(YardConfig.ALLOW_PARTIAL_OVERHANG_45, null);
	}

	/**
	 * A 45' unit is checked against a 20' at "241103" tier 2 and a 45' at "243003" tier 1, with
	 * partial overhang on. The 45' positions "240803" and "241003" get mixed length at tiers 1 and
	 * 3 and the hanger-stack key at tier 2; "241203" gets mixed length at tiers 1 and 3 and slot
	 * occupied at tier 2. "240603" tier 1, "241403" tier 1 and tier 2 on top of the other 45' are
	 * suitable.
	 */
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
		// The 45' under validation starts at the transfer slot.
		Serializable ufvGkey1 = makeUfv(ctrId, eqType45, UfvTransitStateEnum.S40_YARD, tzSlot1);
		// The 20' at tier 2 of "241103", whose stack three 45' positions include.
		makeUfv(ctrId2, eqType20, UfvTransitStateEnum.S40_YARD, positionSlot);
		// Another 45' at tier 1 of "243003" for the stacking check.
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
		// "240603" is the position the message calls three rows behind the 20'.
		AbstractBin stack1 = ybm.findDescendantBinFromInternalSlotString("240603", null);
		AbstractBin stack2 = ybm.findDescendantBinFromInternalSlotString("240803", null);
		AbstractBin stack3 = ybm.findDescendantBinFromInternalSlotString("241003", null);
		AbstractBin stack4 = ybm.findDescendantBinFromInternalSlotString("241203", null);
		AbstractBin stack5 = ybm.findDescendantBinFromInternalSlotString("241403", null);
		// The stack of the other 45', used only for the tier 2 request.
		AbstractBin stack6 = ybm.findDescendantBinFromInternalSlotString("243003", null);

		List<StowValidationRequest> requestList = new ArrayList<StowValidationRequest>();
		// Tier 1 at the far position, expected suitable.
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
		// Tier 2 above the other 45'.
		StowValidationRequest request12 = createAndAddReqToFacts(requestList, stack6.getPrimaryKey(), 2L);

		startHibernateWithUser(userContext);

		ufvInYard45Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
		// initialize live positionable cache before calling validate stow positions.
		YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
		// Results are read from the request objects afterwards.
		_yardStowValidator.validateStowPositions(ufvInYard45Foot, requestList, TimeFrame.CURRENT);

		// Three rows behind, the 45' no longer reaches the 20''s stack.
		assertTrue("System does NOT allow to stow a 45' container 3 rows behind a 20' container", request1.isPositionSuitable());

		assertTrue("System allows to stow 45' container below a 20' container", hasMessage(request2.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));
		// At "240803" the 20' lies in a stack the 45' extends to, giving the hanger-stack key.
		assertTrue("System allows to stow a 45' container with its 'extends to' stack is already occupied by a 20' container", hasMessage(request3.getViolationsChain(), YardPropertyKeys.YARD_STOW_HANGER_STACK_OCCUPIED));
		assertTrue("System allows to stow 45' container on top of a 20' container", hasMessage(request4.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));

		assertTrue("System allows to stow 45' container below a 20' container", hasMessage(request5.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));
		assertTrue("System allows to stow a 45' container with its 'extends to' stack is already occupied by a 20' container", hasMessage(request6.getViolationsChain(), YardPropertyKeys.YARD_STOW_HANGER_STACK_OCCUPIED));
		assertTrue("System allows to stow 45' container on top of a 20' container", hasMessage(request7.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));

		assertTrue("System allows to stow 45' container below a 20' container", hasMessage(request8.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));
		// At "241203" the 20''s stack is within the 45''s own slot, so it is occupied rather than
		// a hanger conflict.
		assertTrue("System allows to place a container in an already occupied slot.", hasMessage(request9.getViolationsChain(), YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED));
		assertTrue("System allows to stow 45' container on top of a 20' container", hasMessage(request10.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));

		// "241403" does not reach back to the 20', per the message.
		assertTrue("System does NOT allow to stow a 45' container next to a 20' container", request11.isPositionSuitable());

		// Stacking a 45' on another 45' at the same position must pass.
		assertTrue("System does NOT allow to stow a 45' container on top of another 45' container", request12.isPositionSuitable());

		endHibernate();
		persistConfigSetting(YardConfig.DESIGNATE_PREFERRED_SLOTS_45, null);
		persistConfigSetting(YardConfig.ALLOW_PARTIAL_OVERHANG_45, null);
	}


    //******************************************************************************************
    //      45FT STOW RELATED TEST CASES
    //******************************************************************************************

    public void testFortyFiveMixWithForty() {

        // DATA SETUP VARIBALES
        String yardId = "STW37";        // Yard Name
        // A 45' unit is checked against a 40' at "243003" tier 2. "242603" and "242803" get mixed
        // length at tiers 1 and 3 and the hanger-stack key at tier 2; "243003" and "243203" get
        // mixed length at tiers 1 and 3 and slot occupied at tier 2; "242403" and "243403" at tier
        // 1 are suitable.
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

        // The 45' under validation at the transfer slot.
        Serializable ufvGkey1 = makeUfv(ctrId, eqType45, UfvTransitStateEnum.S40_YARD, tzSlot1);
        // The 40' created directly at tier 2 of "243003".
        makeUfv(ctrId2, eqType40, UfvTransitStateEnum.S40_YARD, positionSlot);

        endHibernate();

        startHibernateWithUser(userContext);

        UnitFacilityVisit ufvInYard45Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);

        assertNotNull("Test data setup - Unit facility visit is not created", ufvInYard45Foot);

        endHibernate();

        startHibernateWithUser(userContext);
        AbstractBin ybm = getYardModel(yts);

        // "242403" and "243403", the first and last stacks found here, bracket the 40' and are
        // expected to pass.
        AbstractBin stack1 = ybm.findDescendantBinFromInternalSlotString("242403", null);
        AbstractBin stack2 = ybm.findDescendantBinFromInternalSlotString("242603", null);
        AbstractBin stack3 = ybm.findDescendantBinFromInternalSlotString("242803", null);
        AbstractBin stack4 = ybm.findDescendantBinFromInternalSlotString("243003", null);
        AbstractBin stack5 = ybm.findDescendantBinFromInternalSlotString("243203", null);
        // The last stack, on the high side of the 40'.
        AbstractBin stack6 = ybm.findDescendantBinFromInternalSlotString("243403", null);

        List<StowValidationRequest> requestList = new ArrayList<StowValidationRequest>();

        // Tier 1 only at the far stack behind the 40'.
        StowValidationRequest request1 = createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 1L);
        StowValidationRequest request2 = createAndAddReqToFacts(requestList, stack2.getPrimaryKey(), 1L);
        StowValidationRequest request3 = createAndAddReqToFacts(requestList, stack2.getPrimaryKey(), 2L);
        StowValidationRequest request4 = createAndAddReqToFacts(requestList, stack2.getPrimaryKey(), 3L);
        StowValidationRequest request5 = createAndAddReqToFacts(requestList, stack3.getPrimaryKey(), 1L);
        StowValidationRequest request6 = createAndAddReqToFacts(requestList, stack3.getPrimaryKey(), 2L);
        StowValidationRequest request7 = createAndAddReqToFacts(requestList, stack3.getPrimaryKey(), 3L);
        //For an occupied stack with a 40
        StowValidationRequest request8 = createAndAddReqToFacts(requestList, stack4.getPrimaryKey(), 1L);
        // Tier 2 at the 40''s own stack, expected occupied.
        StowValidationRequest request9 = createAndAddReqToFacts(requestList, stack4.getPrimaryKey(), 2L);
        StowValidationRequest request10 = createAndAddReqToFacts(requestList, stack4.getPrimaryKey(), 3L);

        StowValidationRequest request11 = createAndAddReqToFacts(requestList, stack5.getPrimaryKey(), 1L);
        StowValidationRequest request12 = createAndAddReqToFacts(requestList, stack5.getPrimaryKey(), 2L);
        StowValidationRequest request13 = createAndAddReqToFacts(requestList, stack5.getPrimaryKey(), 3L);
        // Tier 1 only at the far stack ahead of the 40'.
        StowValidationRequest request14 = createAndAddReqToFacts(requestList, stack6.getPrimaryKey(), 1L);



        startHibernateWithUser(userContext);

        ufvInYard45Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
        // Rebuilt in the validation bracket after the visit is loaded.
        YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());

        // Results are read from the request objects.
        _yardStowValidator.validateStowPositions(ufvInYard45Foot, requestList, TimeFrame.CURRENT);

        // Three rows behind the 40' the 45' is clear of it.
        assertTrue("System does NOT allow to stow a 45' container 3 rows behind a 40' container", request1.isPositionSuitable());

        assertTrue("System allows to stow 45' container below a 40' container", hasMessage(request2.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));
        // At "242603" the 40' lies in the stack the 45' extends to.
        assertTrue("System allows to stow a 45' container with its 'extends to' stack is already occupied by a 40' container", hasMessage(request3.getViolationsChain(), YardPropertyKeys.YARD_STOW_HANGER_STACK_OCCUPIED));
        assertTrue("System allows to stow 45' container on top of a 40' container", hasMessage(request4.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));

        assertTrue("System allows to stow 45' container below a 40' container", hasMessage(request5.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));
        assertTrue("System allows to stow a 45' container with its 'extends to' stack is already occupied by a 40' container", hasMessage(request6.getViolationsChain(), YardPropertyKeys.YARD_STOW_HANGER_STACK_OCCUPIED));
        assertTrue("System allows to stow 45' container on top of a 40' container", hasMessage(request7.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));

        assertTrue("System allows to stow 45' container below a 40' container", hasMessage(request8.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));
        // At the 40''s own stack, tier 2 is occupied by it.
        assertTrue("System allows to place a container in an already occupied slot.", hasMessage(request9.getViolationsChain(), YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED));
        assertTrue("System allows to stow 45' container on top of a 40' container", hasMessage(request10.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));

        assertTrue("System allows to stow 45' container below a 40' container", hasMessage(request11.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));
        assertTrue("System allows to place a container in an already occupied slot.", hasMessage(request12.getViolationsChain(), YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED));
        assertTrue("System allows to stow 45' container on top of a 40' container", hasMessage(request13.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));

        // At "243403" the 45' does not overlap the 40'.
        assertTrue("System does NOT allow to stow a 45' container next to a 40' container", request14.isPositionSuitable());

        endHibernate();

        persistConfigSetting(YardConfig.DESIGNATE_PREFERRED_SLOTS_45, null);
        persistConfigSetting(YardConfig.ALLOW_PARTIAL_OVERHANG_45, null);
    }

    /**
     * Checks that a 20' placed over the tail end of a longer unit does not get
     * YARD_STOW_CONTAINER_FLOATS_NONE_BELOW. A 40' at "243003" tier 1 and a 45' at "242003" tier 1
     * are in the yard; the 20' is validated at tier 2 of "243103", "242103" and "242303". The
     * checks look only for the absence of the floating key, so these requests may still carry
     * other violations, such as mixed length.
     */
    public void testNoFloatingContainerOverHangerStack() {

        // DATA SETUP VARIBALES
        String yardId = "STW38";        // Yard Name
        // The 40' sits at tier 1 of this stack.
        String positionSlot2 = "243003.1";
        // The 45' sits at tier 1 of this stack.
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
        // The 40' is created at tier 1 so that its tail lies on the ground.
        makeUfv(ctrId2, eqType40, UfvTransitStateEnum.S40_YARD, positionSlot2);
        // The 45' at tier 1, with partial overhang on.
        makeUfv(ctrId3, eqType45, UfvTransitStateEnum.S40_YARD, positionSlot3);

        endHibernate();

        startHibernateWithUser(userContext);
        // The yard model is reached through the loaded yard rather than through getYardModel.
        Yard yard = (Yard) _hibernateApi.load(Yard.class, yts.getYrdGkey());
        // Loaded by the model's key as an AbstractBin so stacks can be found on it.
        AbstractBin ybm = (AbstractBin) _hibernateApi.load(AbstractBin.class, yard.getYrdBinModel().getPrimaryKey());

        // Stack next to the 40''s own stack, where its tail is.
        AbstractBin stack1 = ybm.findDescendantBinFromInternalSlotString("243103", null);
        AbstractBin stack2 = ybm.findDescendantBinFromInternalSlotString("242103", null);
        AbstractBin stack3 = ybm.findDescendantBinFromInternalSlotString("242303", null);

        List<StowValidationRequest> requestList = new ArrayList<StowValidationRequest>();

        // All three requests use tier 2, directly above a tail end.
        StowValidationRequest request1 = createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 2L);
        StowValidationRequest request2 = createAndAddReqToFacts(requestList, stack2.getPrimaryKey(), 2L);
        StowValidationRequest request3 = createAndAddReqToFacts(requestList, stack3.getPrimaryKey(), 2L);


        // The requests hold only keys and tiers, so they stay usable after this bracket closes.
        endHibernate();
        startHibernateWithUser(userContext);

        // The 20' visit is loaded in the new bracket.
        UnitFacilityVisit ufvInYard20Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
        // Rebuilt just before the batch call, inside the open bracket.
        YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
        // Results go onto the three requests.
        _yardStowValidator.validateStowPositions(ufvInYard20Foot, requestList, TimeFrame.CURRENT);

        // Only the floating key is checked, so the 20' over the 40''s tail may still be unsuitable
        // for other reasons.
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

        // COMPOSITE time frame with two moves under way: the 20' at "240903" tier 1 has a yard
        // move back to the transfer slot, and a 40' at the transfer slot has a receival to
        // "243003" tier 1, both in CARRY_UNDERWAY. The expected outcomes are set out in the block
        // comment before the assertions.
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

        // The 20' under validation starts at the transfer slot.
        Serializable ufvGkey1 = makeUfv(ctrId, eqType20, UfvTransitStateEnum.S40_YARD, tzSlot1);
        // This 20' is placed in the yard and then given an outgoing move in the same bracket.
        Serializable ufvGkey2 = makeUfv(ctrId2, eqType20, UfvTransitStateEnum.S40_YARD, positionSlot);
        // The 40' starts at the transfer slot and is given the incoming move below.
        Serializable ufvGkey3 = makeUfv(ctrId3, eqType40, UfvTransitStateEnum.S40_YARD, tzSlot1);
        // createWorkInstruction ties a unit gkey to a destination slot, a move kind and a stage.
        createWorkInstruction(ufvGkey2, tzSlot1, WiMoveKindEnum.YardMove, WiMoveStageEnum.CARRY_UNDERWAY);
        // The receival moves the 40' to tier 1 of "243003" in the same stage as the 20''s yard
        // move.
        createWorkInstruction(ufvGkey3, positionSlot2, WiMoveKindEnum.Receival, WiMoveStageEnum.CARRY_UNDERWAY);

        // The units and both work instructions are stored together.
        endHibernate();

        startHibernateWithUser(userContext);
        UnitFacilityVisit ufvInYard20Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
        assertNotNull("Test data setup - Unit facility visit is not created", ufvInYard20Foot);
        endHibernate();
        startHibernateWithUser(userContext);

        // The yard model is taken in the request bracket.
        AbstractBin ybm = getYardModel(yts);

        // "242403" is the stack the block comment lists as empty.
        AbstractBin stack1 = ybm.findDescendantBinFromInternalSlotString("242403", null);
        AbstractBin stack2 = ybm.findDescendantBinFromInternalSlotString("240903", null);
        AbstractBin stack3 = ybm.findDescendantBinFromInternalSlotString("242903", null);
        AbstractBin stack4 = ybm.findDescendantBinFromInternalSlotString("243103", null);
        AbstractBin stack5 = ybm.findDescendantBinFromInternalSlotString("243303", null);

        List<StowValidationRequest> requestList = new ArrayList<StowValidationRequest>();
        // Tier 1 only for the empty stacks and the moving 20''s stack; tiers 1 and 2 for the two
        // stacks around the incoming 40'.
        StowValidationRequest request1 = createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 1L);
        StowValidationRequest request2 = createAndAddReqToFacts(requestList, stack2.getPrimaryKey(), 1L);
        StowValidationRequest request3 = createAndAddReqToFacts(requestList, stack3.getPrimaryKey(), 1L);
        StowValidationRequest request4 = createAndAddReqToFacts(requestList, stack3.getPrimaryKey(), 2L);
        StowValidationRequest request5 = createAndAddReqToFacts(requestList, stack4.getPrimaryKey(), 1L);
        StowValidationRequest request6 = createAndAddReqToFacts(requestList, stack4.getPrimaryKey(), 2L);
        StowValidationRequest request7 = createAndAddReqToFacts(requestList, stack5.getPrimaryKey(), 1L);

        // Loaded in the same bracket the requests were built in.
        ufvInYard20Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
        YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
        // COMPOSITE is the only input that differs from the CURRENT tests.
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
        // Expected suitable because the 20' here is being moved out in the composite view.
        assertTrue("System does NOT allow to stow a 20' container to slot which is already occupied by another 20' container but its being moved to different slot", request2.isPositionSuitable());

        assertTrue("System allows to stow 20' container which is occupied by a 40' container", hasMessage(request3.getViolationsChain(), YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED));
        assertTrue("System allows to stow 20' container on top of a 40' container", hasMessage(request4.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));

        assertTrue("System allows to stow 20' container which is occupied by a 40' container", hasMessage(request5.getViolationsChain(), YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED));
        assertTrue("System allows to stow 20' container on top of a 40' container", hasMessage(request6.getViolationsChain(), YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH));

        assertTrue("System does NOT allow to stow a 20' container next to a 40' container", request7.isPositionSuitable());

        endHibernate();
    }

	/**
	 * 20' mixed with 45' in IMMINENT time
	 */
	public void testTwentyMixWithFortyFiveInImminentTime() {
		// IMMINENT time frame with two 45' moves: one 45' at the transfer slot has a PLANNED
		// receival to "243003" tier 1, and a 45' at "242003" tier 1 has a CARRY_COMPLETE delivery
		// to the transfer slot. The assertions show both moves as already done in the imminent
		// view: every tier 1 request around "242003" and "243003" is suitable, and every tier 2
		// request there gets YARD_STOW_CONTAINER_FLOATS_NONE_BELOW because nothing is counted
		// below it.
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

		// The 20' under validation at the transfer slot.
		Serializable ufvGkey1 = makeUfv(ctrId, eqType20, UfvTransitStateEnum.S40_YARD, tzSlot1);
		// This 45' has not yet moved into the yard; its planned receival is the only thing linking
		// it to "243003".
		Serializable ufvGkey2 = makeUfv(ctrId2, eqType45, UfvTransitStateEnum.S40_YARD, tzSlot1);
		// This 45' is in the yard and its delivery carry is complete.
		Serializable ufvGkey3 = makeUfv(ctrId3, eqType45, UfvTransitStateEnum.S40_YARD, positionSlot);

		// Planned receival of the first 45'.
		createWorkInstruction(ufvGkey2, positionSlot2, WiMoveKindEnum.Receival, WiMoveStageEnum.PLANNED);
		// Completed delivery carry of the second 45' out to the transfer slot.
		createWorkInstruction(ufvGkey3, tzSlot1, WiMoveKindEnum.Delivery, WiMoveStageEnum.CARRY_COMPLETE);
		// Units and work instructions are stored together.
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
		// The visit is loaded in the same bracket as the requests.
		UnitFacilityVisit ufvInYard20Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
		YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
		// IMMINENT is the frame under test.
		_yardStowValidator.validateStowPositions(ufvInYard20Foot, requestList, TimeFrame.IMMINENT);

		// The former 45' slot must accept a 20' on the ground.
		assertTrue("System does NOT allow to place a 20' container in slot which was occupied by a 45' & has already been moved out.",
				request1.isPositionSuitable());
		// Tier 2 above the departed 45' has nothing below it.
		assertTrue("System allows to place a 20' container on top of a 45' container & has already been moved out; basically 20' is floating",
				hasMessage(request2.getViolationsChain(), YardPropertyKeys.YARD_STOW_CONTAINER_FLOATS_NONE_BELOW));

		assertTrue("System does NOT allow to place a 20' container in slot which was occupied by a 45' & has already been moved out.",
				request3.isPositionSuitable());
		assertTrue("System does NOT allow to place a 20' container in slot which was occupied by a 45' & has already been moved out.",
				request4.isPositionSuitable());
		assertTrue("System allows to place a 20' container on top of a 45' container & has already been moved out; basically 20' is floating.",
				hasMessage(request5.getViolationsChain(), YardPropertyKeys.YARD_STOW_CONTAINER_FLOATS_NONE_BELOW));

		// Tier 1 next to the planned 45' destination is suitable; the planned unit is not counted
		// as present there.
		assertTrue("System does NOT allow to place a 20' container in slot which has PLANNED work instruction to bring in a 45'",
				request6.isPositionSuitable());
		// Tier 2 here has nothing below it, so the floating key is the one expected.
		assertTrue("System allows to stow 20' container below a 45' container",
				hasMessage(request7.getViolationsChain(), YardPropertyKeys.YARD_STOW_CONTAINER_FLOATS_NONE_BELOW));
		assertTrue("System does NOT allow to place a 20' container in slot which has PLANNED work instruction to bring in a 45'",
				request8.isPositionSuitable());
		// Tier 2 above the planned destination floats, so the planned 45' does not count as
		// support.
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
		// COMPOSITE time frame for a 40' unit with two incoming receivals: a 40' to "242003" tier
		// 1 in FETCH_UNDERWAY and a 45' to "243003" tier 1 in PUT_UNDERWAY, with partial overhang
		// on. Both incoming units count as present: "242003" and "242203" tier 1 are occupied;
		// tier 2 of "242003" is suitable; tier 2 of "242203" floats in the hanger stack; "242403"
		// tier 1 is suitable; and the three stacks of the 45' give slot occupied at tier 1 and
		// mixed length at tier 2.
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

		// The 40' under validation starts at the second transfer slot used in this test.
		Serializable ufvGkey1 = makeUfv(ctrId, eqType40, UfvTransitStateEnum.S40_YARD, tzSlot1);
		Serializable ufvGkey2 = makeUfv(ctrId2, eqType40, UfvTransitStateEnum.S40_YARD, tzSlot1);
		Serializable ufvGkey3 = makeUfv(ctrId3, eqType45, UfvTransitStateEnum.S40_YARD, tzSlot1);

		// Incoming 40' in fetch stage.
		createWorkInstruction(ufvGkey2, positionSlot, WiMoveKindEnum.Receival, WiMoveStageEnum.FETCH_UNDERWAY);
		// Incoming 45' in put stage.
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
		// Tiers 1 and 2 at the incoming 40''s stack.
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

		// The 40' visit is loaded in the same bracket as the requests.
		UnitFacilityVisit ufvInYard40Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
		YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
		// COMPOSITE is the frame that counts both incoming moves.
		_yardStowValidator.validateStowPositions(ufvInYard40Foot, requestList, TimeFrame.COMPOSITE);

		// The incoming 40''s own slot is occupied in the composite view.
		assertTrue("System allows to place a 40' container in slot which is planned to be occupied an another 40' in COMPOSITE time.",
				hasMessage(request1.getViolationsChain(), YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED));
		assertTrue("System does NOT allow to place a 40' container on top of an another 40' container in COMPOSITE time.",
				request2.isPositionSuitable());

		assertTrue("System allows to place a 40' container in slot which is planned to be occupied an another 40' in COMPOSITE time.",
				hasMessage(request3.getViolationsChain(), YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED));
		// Shifted by one stack above the incoming 40', the tail lies over an empty stack and
		// floats.
		assertTrue("System allows to place a 40' container on top of an another 40' with its tail is hanging in adjacent slot.",
				hasMessage(request4.getViolationsChain(), YardPropertyKeys.YARD_STOW_CTR_FLOATS_IN_HANGER_STACK));

		// "242403" tier 1 is clear of both incoming units.
		assertTrue("System does NOT allow to stow a 40' adjacent to another 40'",
				request5.isPositionSuitable());

		// The incoming 45' occupies tier 1 of all three of its stacks.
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
		// Two 40' units sit at tier 1 of "242003" and "242403". A third 40' at tier 2 exactly
		// above either one must pass, while at tier 2 of "242203" or "242603", where it would
		// straddle them, it must get YARD_STOW_CTR_OFFSET_EACH_OTHER. The frame is COMPOSITE,
		// though no work instructions exist here.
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

		// The 40' under validation at the transfer slot.
		Serializable ufvGkey1 = makeUfv(ctrId, eqType40, UfvTransitStateEnum.S40_YARD, tzSlot1);
		makeUfv(ctrId2, eqType40, UfvTransitStateEnum.S40_YARD, positionSlot);
		// The second 40' in the yard, two stacks above the first.
		makeUfv(ctrId3, eqType40, UfvTransitStateEnum.S40_YARD, positionSlot2);

		endHibernate();

		startHibernateWithUser(userContext);
		AbstractBin ybm = getYardModel(yts);

		AbstractBin stack1 = ybm.findDescendantBinFromInternalSlotString("242003", null);
		AbstractBin stack2 = ybm.findDescendantBinFromInternalSlotString("242203", null);
		AbstractBin stack3 = ybm.findDescendantBinFromInternalSlotString("242403", null);
		AbstractBin stack4 = ybm.findDescendantBinFromInternalSlotString("242603", null);

		List<StowValidationRequest> requestList = new ArrayList<StowValidationRequest>();

		// Each request is at tier 2 of one stack.
		StowValidationRequest request1 = createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 2l);

		StowValidationRequest request2 = createAndAddReqToFacts(requestList, stack2.getPrimaryKey(), 2l);

		StowValidationRequest request3 = createAndAddReqToFacts(requestList, stack3.getPrimaryKey(), 2l);

		StowValidationRequest request4 = createAndAddReqToFacts(requestList, stack4.getPrimaryKey(), 2l);

		UnitFacilityVisit ufvInYard40Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
		YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
		// COMPOSITE frame; with no moves pending the yard holds only the two 40' units.
		_yardStowValidator.validateStowPositions(ufvInYard40Foot, requestList, TimeFrame.COMPOSITE);

		// Directly above the first 40'.
		assertTrue("System does NOT allow to place a 40' container on top of an another 40'.",
				request1.isPositionSuitable());

		// Tier 2 between the two 40' units straddles them, per the message.
		assertTrue("System allows to place a 40' container on top of an another 40' and they offset each other",
				hasMessage(request2.getViolationsChain(), YardPropertyKeys.YARD_STOW_CTR_OFFSET_EACH_OTHER));


		assertTrue("System does NOT allow to place a 40' container on top of an another 40'.",
				request3.isPositionSuitable());

		assertTrue("System allows to place a 40' container on top of an another 40' and they offset each other",
				hasMessage(request4.getViolationsChain(), YardPropertyKeys.YARD_STOW_CTR_OFFSET_EACH_OTHER));

		endHibernate();
	}

    /**
     * Checks that placing a 45' container on top of another 45' is flagged with the
     * YARD_STOW_CTR_OFFSET_EACH_OTHER message when the two containers do not line up.
     * Runs with DESIGNATE_PREFERRED_SLOTS_45 turned off and ALLOW_PARTIAL_OVERHANG_45 turned on.
     */
    public void testFortyFiveCtrOffsetEachOther() {
        // Test scenario
        String yardId = "STW43";
        // Two 45' units at tier 1 of "242003" and "242603". A third 45' at tier 2 directly above
        // either one must pass, and at tier 2 of "242203", "242403", "242803" or "243003" it must
        // get the offset key, so every non-aligned tier 2 position in that range overlaps a 45'
        // below out of line.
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
        // First 45' in the yard.
        makeUfv(ctrId2, eqType45, UfvTransitStateEnum.S40_YARD, positionSlot);
        // Second 45' in the yard, three stacks above the first.
        makeUfv(ctrId3, eqType45, UfvTransitStateEnum.S40_YARD, positionSlot2);
        endHibernate();

        // Start a new transaction for the validation
        startHibernateWithUser(userContext);

        AbstractBin ybm = getYardModel(yts);

        // Six consecutive stacks at tier 2, two aligned and four offset.
        AbstractBin stack1 = ybm.findDescendantBinFromInternalSlotString("242003", null);
        AbstractBin stack2 = ybm.findDescendantBinFromInternalSlotString("242203", null);
        AbstractBin stack3 = ybm.findDescendantBinFromInternalSlotString("242403", null);
        AbstractBin stack4 = ybm.findDescendantBinFromInternalSlotString("242603", null);
        AbstractBin stack5 = ybm.findDescendantBinFromInternalSlotString("242803", null);
        AbstractBin stack6 = ybm.findDescendantBinFromInternalSlotString("243003", null);        

        List<StowValidationRequest> requestList = new ArrayList<StowValidationRequest>();
        // All requests are at tier 2.
        StowValidationRequest request1 = createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 2L);
        StowValidationRequest request2 = createAndAddReqToFacts(requestList, stack2.getPrimaryKey(), 2L);
        StowValidationRequest request3 = createAndAddReqToFacts(requestList, stack3.getPrimaryKey(), 2L);
        StowValidationRequest request4 = createAndAddReqToFacts(requestList, stack4.getPrimaryKey(), 2L);
        StowValidationRequest request5 = createAndAddReqToFacts(requestList, stack5.getPrimaryKey(), 2L);
        StowValidationRequest request6 = createAndAddReqToFacts(requestList, stack6.getPrimaryKey(), 2L);

        //Finally, try to stow 45' movement
        UnitFacilityVisit ufvInYard40Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);

        YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
        // COMPOSITE frame, with no work instructions.
        _yardStowValidator.validateStowPositions(ufvInYard40Foot, requestList, TimeFrame.COMPOSITE);

        // Aligned with the first 45'.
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
        // A 45' unit is checked around another 45' at "242003" tier 1 with partial overhang off
        // and stack "242903" marked men working. Compare with the partial-overhang-on test below:
        // there "242403" tier 1 becomes occupied and "241603" tier 1 gets the hanger key, while
        // here both are suitable, so turning overhang on widens the reach of a 45' by one stack on
        // each side.
        String positionSlot = "242003.1";

        // Stack name without a tier, because the status is set per stack.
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
        // The 45' in the yard that the other positions are checked against.
        makeUfv(ctrId2, eqType45, UfvTransitStateEnum.S40_YARD, positionSlot);

        // The yard is loaded in the setup bracket.
        Yard yard = (Yard) _hibernateApi.load(Yard.class, yts.getYrdGkey());

        //Set stack status at the men working slot as Men working
        StackStatus stackStatus = YardTestUtils.findOrCreateStackStatus(getYardBinFromBinName(menWorkingSlot));
        // The maintenance-style status string from testValidateMultiplePositions; the messages in
        // this test call it men working.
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
        // "241803" and "241603" are checked on the low side of the 45' in the yard.
        AbstractBin stack7 = ybm.findDescendantBinFromInternalSlotString("241803", null);
        AbstractBin stack8 = ybm.findDescendantBinFromInternalSlotString("241603", null);

        List<StowValidationRequest> requestList = new ArrayList<StowValidationRequest>();
        // Tiers 1 and 2 at the existing 45''s stack and its next stack, then tier 1 for the rest.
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
        // CURRENT frame.
        _yardStowValidator.validateStowPositions(ufvInYard40Foot, requestList, TimeFrame.CURRENT);

        // Tier 1 of the existing 45''s own stack gets both the occupied and hanger-stack keys.
        assertTrue("System allows to stow a 45' container in a slot whihc is already occupied by an another 45' container",
                (hasMessage(request1.getViolationsChain(), YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED)) && (hasMessage(request1.getViolationsChain(), YardPropertyKeys.YARD_STOW_HANGER_STACK_OCCUPIED)) );
        assertTrue("System does NOT allow to place a 45' container on top of an another 45'", request2.isPositionSuitable());
        assertTrue("System allows to place a 45' container in a slot which is occupied by the tail end of an another 45' container stowed in the adjacent slot",
                hasMessage(request3.getViolationsChain(), YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED));
        // One stack over at tier 2, the unit both floats in the hanger stack and is offset from
        // the 45' below.
        assertTrue("System allows to to place a 45' container on top of an another 45' container, but its tail end is floating in adjacent slot.",
                (hasMessage(request4.getViolationsChain(), YardPropertyKeys.YARD_STOW_CTR_FLOATS_IN_HANGER_STACK)) && (hasMessage(request4.getViolationsChain(), YardPropertyKeys.YARD_STOW_CTR_OFFSET_EACH_OTHER)));
        // With overhang off, "242403" tier 1 is clear of the existing 45'.
        assertTrue("System does NOT allow to place a 45' container 1 row beyond another 45' container with POVRGH is turned OFF",
                request5.isPositionSuitable());
        assertTrue("System does NOT allow to place a 45' container 2 rows beyond another 45' container with POVRGH is turned OFF",
                request6.isPositionSuitable());
        // At "242803" the 45' extends into the men working stack.
        assertTrue("With POVRGH is turned OFF, system allows to place a 45' container in a slot but it extends to an adjacent slot where men working",
                hasMessage(request7.getViolationsChain(), YardPropertyKeys.YARD_STOW_MEN_WORKING_AT_EXTENDS_TO_STACK));
        // At "243003" the men working key itself is reported.
        assertTrue("System allows to place a 45' container in a men working slot",
                hasMessage(request8.getViolationsChain(), YardPropertyKeys.YARD_STOW_MEN_WORKING));
        // "241803" extends into the existing 45''s stack.
        assertTrue("System allows to place a 45' container in a slot but the adjacent slot is already occupied by an another 45'",
                hasMessage(request9.getViolationsChain(), YardPropertyKeys.YARD_STOW_HANGER_STACK_OCCUPIED));
        // With overhang off, "241603" does not reach the existing 45'.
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
        // The same checks as the overhang-off test with partial overhang on and men working at
        // "243103". With overhang on, "242403" tier 1 is occupied, "242803" and "243003" both
        // extend into men working, "243203" is men working itself, "241803" and "241603" both hit
        // the existing 45' as hanger stack, and "241403" is suitable.
        String positionSlot = "242003.1";

        // Men working is moved to "243103", one stack higher than in the overhang-off test.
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
        // Same status string as in the overhang-off test.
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
        // "243203" is the stack expected to get the men working key itself.
        AbstractBin stack7 = ybm.findDescendantBinFromInternalSlotString("243203", null);
        AbstractBin stack8 = ybm.findDescendantBinFromInternalSlotString("241803", null);
        AbstractBin stack9 = ybm.findDescendantBinFromInternalSlotString("241603", null);
        // "241403" is the farthest low-side stack, expected suitable.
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
        // CURRENT frame.
        _yardStowValidator.validateStowPositions(ufvInYard40Foot, requestList, TimeFrame.CURRENT);

        // Same expectation as with overhang off for the existing 45''s own stack.
        assertTrue("System allows to stow a 45' container in a slot whihc is already occupied by an another 45' container",
                (hasMessage(request1.getViolationsChain(), YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED)) && (hasMessage(request1.getViolationsChain(), YardPropertyKeys.YARD_STOW_HANGER_STACK_OCCUPIED)) );
        assertTrue("System does NOT allow to place a 45' container on top of an another 45'", request2.isPositionSuitable());
        assertTrue("System allows to place a 45' container in a slot which is occupied by the tail end of an another 45' container stowed in the adjacent slot",
                hasMessage(request3.getViolationsChain(), YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED));
        assertTrue("System allows to to place a 45' container on top of an another 45' container, but its tail end is floating in adjacent slot.",
                (hasMessage(request4.getViolationsChain(), YardPropertyKeys.YARD_STOW_CTR_FLOATS_IN_HANGER_STACK)) && (hasMessage(request4.getViolationsChain(), YardPropertyKeys.YARD_STOW_CTR_OFFSET_EACH_OTHER)));
        // With overhang on, "242403" tier 1 is now occupied by the existing 45'.
        assertTrue("System allows to place a 45' container 2 rows beyond another 45' container with POVRGH is turned ON",
                (hasMessage(request5.getViolationsChain(), YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED)));
        // "242603" is still clear of the existing 45' with overhang on.
        assertTrue("System does NOT allow to place a 45' container 2 rows beyond another 45' container with POVRGH is turned ON",
                request6.isPositionSuitable());
        assertTrue("With POVRGH is turned ON, system allows to place a 45' container in a slot but it extends to an adjacent slot where men working",
                hasMessage(request7.getViolationsChain(), YardPropertyKeys.YARD_STOW_MEN_WORKING_AT_EXTENDS_TO_STACK));
        // "243003" reaches the men working stack with overhang on.
        assertTrue("With POVRGH is turned ON, system allows to place a 45' container in a slot but it extends to an adjacent slot where men working",
                hasMessage(request8.getViolationsChain(), YardPropertyKeys.YARD_STOW_MEN_WORKING_AT_EXTENDS_TO_STACK));
        // Men working key for "243203".
        assertTrue("System allows to place a 45' container in a men working slot",
                hasMessage(request9.getViolationsChain(), YardPropertyKeys.YARD_STOW_MEN_WORKING));
        assertTrue("System allows to place a 45' container in a slot but the adjacent slot is already occupied by an another 45'",
                hasMessage(request10.getViolationsChain(), YardPropertyKeys.YARD_STOW_HANGER_STACK_OCCUPIED));
        // "241603" now extends into the existing 45''s stack.
        assertTrue("System allows to place a 45' container in a slot but the adjacent slot is already occupied by an another 45'",
                hasMessage(request11.getViolationsChain(), YardPropertyKeys.YARD_STOW_HANGER_STACK_OCCUPIED));
        // "241403" stays clear with overhang on.
        assertTrue("System does NOT allow to place a 45' container 2 rows behind another 45' container with POVRGH is turned ON",
                request12.isPositionSuitable());
        endHibernate();
        persistConfigSetting(YardConfig.DESIGNATE_PREFERRED_SLOTS_45, null);		// Set back to 'not set'
        persistConfigSetting(YardConfig.ALLOW_PARTIAL_OVERHANG_45, null);			// Set back to 'not set'

    }

  /**
   * Verifies the YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT message key for a 20' reefer ( power required ) container.
   * Stack 240903 gets a 2-tier reefer stack status. Tiers 1 and 2 of that stack are expected to be accepted, while
   * tier 3 and the tiers of stack 241103 are expected to be reported as non-reefer slots.
   * Validation is executed for the unit facility visit with the CURRENT time frame.
   */
  public void testReeferStackStatus() {
    // Unlike the plain 20' tests, the unit needs power and only one stack receives a status before
    // validation.
    final String yardId = "STW45";
    final String reeferStack1 = "240903";
    final String ctrId = "KRKW9819264";
    // Reefer equipment type, as the javadoc above the method describes.
    final String eqType20 = "21R0";
    final String slot1 = "240101.1";

    YardTestScope yts = setupSimpleAscYardModel(yardId, new String[]{ctrId}, "24ASC", "48WS");

    ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
    UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());

    startHibernateWithUser(userContext);
    ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
    // The reefer starts at the transfer slot.
    final Serializable ufvGkey1 = makeUfv(ctrId, eqType20, UfvTransitStateEnum.S40_YARD, slot1);
    endHibernate();

    startHibernateWithUser(userContext);
    UnitFacilityVisit ufvInYard20Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
    assertNotNull("Test data setup - Unit facility visit is not created", ufvInYard20Foot);
    // The power requirement is set on the unit in the same bracket as the status, so both are
    // stored together.
    ufvInYard20Foot.getUfvUnit().updateRequiresPower(true);

    // The status row for the reefer stack.
    StackStatus reeferStack1Status = YardTestUtils.findOrCreateStackStatus(getYardBinFromBinName(reeferStack1));
    // Status string with a single digit in the third position; the javadoc reads it as a 2-tier
    // reefer stack.
    reeferStack1Status.setStackstatusStatusChars("  2   ");
    endHibernate();

    //Start new transaction
    startHibernateWithUser(userContext);
    // Requests are built in a new bracket.
    AbstractBin ybm = getYardModel(yts);
    AbstractBin stack1 = ybm.findDescendantBinFromInternalSlotString("240903", null);
    AbstractBin stack2 = ybm.findDescendantBinFromInternalSlotString("241103", null);

    final List<StowValidationRequest> requestList = new ArrayList<>();
    // Tiers 1 to 3 at the reefer stack, then tiers 1 and 2 at "241103".
    StowValidationRequest request1 = createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 1L);
    StowValidationRequest request2 = createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 2L);
    StowValidationRequest request3 = createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 3L);
    StowValidationRequest request4 = createAndAddReqToFacts(requestList, stack2.getPrimaryKey(), 1L);
    StowValidationRequest request5 = createAndAddReqToFacts(requestList, stack2.getPrimaryKey(), 2L);

    ufvInYard20Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
    YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
    // CURRENT frame.
    _yardStowValidator.validateStowPositions(ufvInYard20Foot, requestList, TimeFrame.CURRENT);

    // Tier 1 is suitable.
    assertTrue("System does NOT allow to place a 20' reefer container in a reefer slot", request1.isPositionSuitable());
    // Tier 2 is only checked for the absence of the reefer key; with nothing at tier 1 it may
    // still be rejected by another rule.
    assertTrue("System does NOT allow to place a 20' reefer container in a reefer slot", !hasMessage(request2.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));
    assertTrue("System allows to place a 20' reefer container in a non-reefer slot", hasMessage(request3.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));
    assertTrue("System allows to place a 20' reefer container in a non-reefer slot", hasMessage(request4.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));
    assertTrue("System allows to place a 20' reefer container in a non-reefer slot", hasMessage(request5.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));

    endHibernate();
  }

  /**
   * Verifies the YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT message key for two 40' reefer ( power required ) containers,
   * one with an aft and one with a forward door direction. Stack 241103 gets a 2-tier reefer stack status, and the
   * 40' positions are requested at stacks 241003 and 241203.
   * Validation is executed with the CURRENT time frame.
   */
  public void testFortyRfrCtrWithRfrStackStatus() {
    // Two 40' reefers with opposite door directions are validated in one batch through
    // validateContainerAndPositionSuitability, with each request naming its own unit. The reefer
    // stack "241103" lies between the two 40' positions. The aft-door unit is accepted at "241003"
    // tiers 1 and 2 and rejected at tier 3 and at "241203", while the forward-door unit is
    // rejected at "241003" and accepted at "241203", so the door side decides which 40' position
    // can use the reefer stack.
    final String yardId = "STW46";
    final String reeferStack = "241103";
    final String ctrId = "KRKW9819264";
    final String ctrId2 = "KRKW9819274";
    // 40' reefer type.
    final String eqType40 = "40R0";
    final String slot1 = "240101.1";

    YardTestScope yts = setupSimpleAscYardModel(yardId, new String[]{ctrId, ctrId2}, "24ASC", "48WS");

    ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
    UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());

    startHibernateWithUser(userContext);
    ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
    // The two trailing arguments give the unit its door direction and a flag; both reefers pass
    // true.
    final Serializable ufvGkey1 = makeUfv(ctrId, eqType40, UfvTransitStateEnum.S40_YARD, slot1, DoorDirectionEnum.AFT, true);
    // Same slot and flag, opposite door direction.
    final Serializable ufvGkey2 = makeUfv(ctrId2, eqType40, UfvTransitStateEnum.S40_YARD, slot1, DoorDirectionEnum.FWD, true);

    // The status is set in the same bracket as the units.
    StackStatus reeferStack2Status = YardTestUtils.findOrCreateStackStatus(getYardBinFromBinName(reeferStack));
    reeferStack2Status.setStackstatusStatusChars("  2   ");
    endHibernate();

    //Start new transaction
    startHibernateWithUser(userContext);
    AbstractBin ybm = getYardModel(yts);
    AbstractBin stack1 = ybm.findDescendantBinFromInternalSlotString("241003", null);
    AbstractBin stack2 = ybm.findDescendantBinFromInternalSlotString("241203", null);

    final List<StowValidationRequest> requestList = new ArrayList<>();
    // This helper overload also names the unit whose visit the request is for.
    StowValidationRequest request1 = createAndAddReqToFacts(requestList, ufvGkey1, stack1.getPrimaryKey(), 1L);
    StowValidationRequest request2 = createAndAddReqToFacts(requestList, ufvGkey1, stack1.getPrimaryKey(), 2L);
    StowValidationRequest request3 = createAndAddReqToFacts(requestList, ufvGkey1, stack1.getPrimaryKey(), 3L);
    StowValidationRequest request4 = createAndAddReqToFacts(requestList, ufvGkey1, stack2.getPrimaryKey(), 1L);
    // The forward-door unit at the same position and tiers as the aft-door requests.
    StowValidationRequest request5 = createAndAddReqToFacts(requestList, ufvGkey2, stack1.getPrimaryKey(), 1L);
    StowValidationRequest request6 = createAndAddReqToFacts(requestList, ufvGkey2, stack1.getPrimaryKey(), 2L);
    StowValidationRequest request7 = createAndAddReqToFacts(requestList, ufvGkey2, stack1.getPrimaryKey(), 3L);
    StowValidationRequest request8 = createAndAddReqToFacts(requestList, ufvGkey2, stack2.getPrimaryKey(), 1L);

    YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
    // No visit argument: each request carries its own unit gkey, so the two units are validated in
    // one call.
    _yardStowValidator.validateContainerAndPositionSuitability(requestList, TimeFrame.CURRENT);

    // Aft-door at "241003" tier 1 is suitable.
    assertTrue("System does NOT allow to place a 40' reefer container in a reefer slot", request1.isPositionSuitable());
    assertTrue("System does NOT allow to place a 40' reefer container in a reefer slot", !hasMessage(request2.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));
    assertTrue("System allows to place 40' reefer container in 3rd tier which is only 2-tier high reefer.", hasMessage(request3.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));
    assertTrue("System allows to place 40' reefer container in a non-reefer slot", hasMessage(request4.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));
    assertTrue("System allows to place 40' reefer container in a non-reefer slot", hasMessage(request5.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));
    assertTrue("System allows to place 40' reefer container in a non-reefer slot", hasMessage(request6.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));
    assertTrue("System allows to place 40' reefer container in a non-reefer slot", hasMessage(request7.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));
    // Forward-door at "241203" tier 1 is suitable.
    assertTrue("System does NOT allow to place a 40' reefer container in a reefer slot", request8.isPositionSuitable());
    endHibernate();
  }

  /**
   * Verifies the YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT message key for two 40' reefer ( power required ) containers,
   * one with an aft and one with a forward door direction, when 40' positions of block 24ASC do not extend ascending.
   * Stack 241103 gets a 2-tier reefer stack status, and the 40' positions are requested at stacks 241003, 241203
   * and 241403.
   * Validation is executed with the CURRENT time frame.
   */
  public void test40RfrWithRfrStatus40ExtendsDesc() {
    // The same two reefers with the block field STKBLK40S_EXTEND_ASCENDING set to false. The
    // accepted positions move up by one 40' position: aft-door is now accepted at "241203" and
    // rejected at "241003", while forward-door is accepted at "241403" and rejected at both
    // "241003" and "241203". Tiers 1 and 2 are accepted at the accepted positions and tier 3 is
    // rejected there.
    final String yardId = "STW55";
    final String reeferStack = "241103";
    final String ctrId = "KRKW9819264";
    final String ctrId2 = "KRKW9819274";
    final String eqType40 = "40R0";
    final String slot1 = "240101.1";

    YardTestScope yts = setupSimpleAscYardModel(yardId, new String[]{ctrId, ctrId2}, "24ASC", "48WS");

    ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
    UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());

    startHibernateWithUser(userContext);
    // The block is found by its code, in the bracket where the units are created.
    StackBlock stowBlock = StackBlock.findStackBlock("24ASC");
    // The direction change is stored with the units when this bracket ends; the block field is not
    // set back at the end of the test.
    stowBlock.setFieldValue(YardField.STKBLK40S_EXTEND_ASCENDING, false);
    ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
    // Both reefers start at the transfer slot with the same flag as in the ascending test.
    final Serializable ufvGkey1 = makeUfv(ctrId, eqType40, UfvTransitStateEnum.S40_YARD, slot1, DoorDirectionEnum.AFT, true);
    final Serializable ufvGkey2 = makeUfv(ctrId2, eqType40, UfvTransitStateEnum.S40_YARD, slot1, DoorDirectionEnum.FWD, true);

    StackStatus reeferStack2Status = YardTestUtils.findOrCreateStackStatus(getYardBinFromBinName(reeferStack));
    reeferStack2Status.setStackstatusStatusChars("  2   ");
    endHibernate();

    //Start new transaction
    startHibernateWithUser(userContext);
    AbstractBin ybm = getYardModel(yts);
    AbstractBin stack1 = ybm.findDescendantBinFromInternalSlotString("241003", null);
    AbstractBin stack2 = ybm.findDescendantBinFromInternalSlotString("241203", null);
    AbstractBin stack3 = ybm.findDescendantBinFromInternalSlotString("241403", null);

    final List<StowValidationRequest> requestList = new ArrayList<>();
    // Aft-door at "241003", now expected to be rejected.
    StowValidationRequest request1 = createAndAddReqToFacts(requestList, ufvGkey1, stack1.getPrimaryKey(), 1L);

    //Tiers 1 to 3 of stack2 for the aft door container.
    StowValidationRequest request2 = createAndAddReqToFacts(requestList, ufvGkey1, stack2.getPrimaryKey(), 1L);
    StowValidationRequest request3 = createAndAddReqToFacts(requestList, ufvGkey1, stack2.getPrimaryKey(), 2L);
    StowValidationRequest request4 = createAndAddReqToFacts(requestList, ufvGkey1, stack2.getPrimaryKey(), 3L);

    // Forward-door at "241003", also rejected.
    StowValidationRequest request5 = createAndAddReqToFacts(requestList, ufvGkey2, stack1.getPrimaryKey(), 1L);

    //Tiers 1 to 3 of stack2 for the forward door container.
    StowValidationRequest request6 = createAndAddReqToFacts(requestList, ufvGkey2, stack2.getPrimaryKey(), 1L);
    StowValidationRequest request7 = createAndAddReqToFacts(requestList, ufvGkey2, stack2.getPrimaryKey(), 2L);
    StowValidationRequest request8 = createAndAddReqToFacts(requestList, ufvGkey2, stack2.getPrimaryKey(), 3L);

    //Tiers 1 to 3 of stack3 for the forward door container.
    StowValidationRequest request9 = createAndAddReqToFacts(requestList, ufvGkey2, stack3.getPrimaryKey(), 1L);
    StowValidationRequest request10 = createAndAddReqToFacts(requestList, ufvGkey2, stack3.getPrimaryKey(), 2L);
    StowValidationRequest request11 = createAndAddReqToFacts(requestList, ufvGkey2, stack3.getPrimaryKey(), 3L);

    YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
    // Both units in one call.
    _yardStowValidator.validateContainerAndPositionSuitability(requestList, TimeFrame.CURRENT);

    // With 40' positions extending descending, "241003" no longer reaches the reefer stack for the
    // aft-door unit.
    assertTrue("System allows to place 40' reefer container in a non-reefer slot", hasMessage(request1.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));

    // Aft-door at "241203" is now suitable.
    assertTrue("System does NOT allow to place a 40' reefer container in a reefer slot", request2.isPositionSuitable());
    assertTrue("System does NOT allow to place a 40' reefer container in a reefer slot", !hasMessage(request3.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));
    assertTrue("System allows to place 40' reefer container in 3rd tier which is only 2-tier high reefer.", hasMessage(request4.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));

    assertTrue("System allows to place 40' reefer container in a non-reefer slot", hasMessage(request5.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));

    assertTrue("System allows to place 40' reefer container in a non-reefer slot", hasMessage(request6.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));
    assertTrue("System allows to place 40' reefer container in a non-reefer slot", hasMessage(request7.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));
    assertTrue("System allows to place 40' reefer container in a non-reefer slot", hasMessage(request8.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));

    // Forward-door at "241403" is now suitable.
    assertTrue("System does NOT allow to place a 40' reefer container in a reefer slot", request9.isPositionSuitable());
    assertTrue("System does NOT allow to place a 40' reefer container in a reefer slot", !hasMessage(request10.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));
    assertTrue("System allows to place 40' reefer container in 3rd tier which is only 2-tier high reefer.", hasMessage(request11.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));
    endHibernate();
  }

    /**
     * Two 45' reefers with opposite door directions, partial overhang on and preferred 45' slots
     * off, against reefer stack "241203". The aft-door unit is accepted at "240803" tiers 1 and 2
     * and rejected at tier 3; the forward-door unit is rejected at all three tiers of "240803" but
     * accepted at the reefer stack itself, tiers 1 and 2.
     */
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
        // Preferred 45' slots are off for the whole test, so the preference rule does not add its
        // own violations.
        persistConfigSetting(YardConfig.DESIGNATE_PREFERRED_SLOTS_45, Boolean.FALSE);

        // These are real 45' containers, hence the configuration
        persistConfigSetting(YardConfig.ALLOW_PARTIAL_OVERHANG_45, Boolean.TRUE);

        startHibernateWithUser(userContext);

        // Make the containers in slot1 and give the reefer stack its status
        ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
        // Aft-door 45' reefer at the transfer slot.
        Serializable ufvGkey1 = makeUfv(ctrId, eqType45, UfvTransitStateEnum.S40_YARD, slot1, DoorDirectionEnum.AFT, true);
        Serializable ufvGkey2 = makeUfv(ctrId2, eqType45, UfvTransitStateEnum.S40_YARD, slot1, DoorDirectionEnum.FWD, true);
        // The reefer status is set in the same bracket as the units.
        StackStatus reeferStack1Status = YardTestUtils.findOrCreateStackStatus(getYardBinFromBinName(reeferStack1));
        reeferStack1Status.setStackstatusStatusChars("  2   ");
        endHibernate();
        startHibernateWithUser(userContext);

        AbstractBin ybm = getYardModel(yts);
        // "240803" is the 45' position expected to use the reefer stack for the aft-door unit.
        AbstractBin stack1 = ybm.findDescendantBinFromInternalSlotString("240803", null);
        AbstractBin stack3 = ybm.findDescendantBinFromInternalSlotString("241203", null);

        List<StowValidationRequest> requestList = new ArrayList<StowValidationRequest>();
        // Three tiers for the aft-door unit at "240803".
        StowValidationRequest request1 = createAndAddReqToFacts(requestList, ufvGkey1, stack1.getPrimaryKey(), 1L);
        StowValidationRequest request2 = createAndAddReqToFacts(requestList, ufvGkey1, stack1.getPrimaryKey(), 2L);
        StowValidationRequest request3 = createAndAddReqToFacts(requestList, ufvGkey1, stack1.getPrimaryKey(), 3L);
        // The forward-door unit at the same three tiers.
        StowValidationRequest request4 = createAndAddReqToFacts(requestList, ufvGkey2, stack1.getPrimaryKey(), 1L);
        StowValidationRequest request5 = createAndAddReqToFacts(requestList, ufvGkey2, stack1.getPrimaryKey(), 2L);
        StowValidationRequest request6 = createAndAddReqToFacts(requestList, ufvGkey2, stack1.getPrimaryKey(), 3L);
        // Forward-door at the reefer stack itself.
        StowValidationRequest request7 = createAndAddReqToFacts(requestList, ufvGkey2, stack3.getPrimaryKey(), 1L);
        StowValidationRequest request8 = createAndAddReqToFacts(requestList, ufvGkey2, stack3.getPrimaryKey(), 2L);
        StowValidationRequest request9 = createAndAddReqToFacts(requestList, ufvGkey2, stack3.getPrimaryKey(), 3L);

        // Rebuild the live positionable cache
        YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());

        // CURRENT frame, both units in one call.
        _yardStowValidator.validateContainerAndPositionSuitability(requestList, TimeFrame.CURRENT);
        // Aft-door at "240803" tier 1 is suitable; the message text mentions 40' although the unit
        // is the 45'.
        assertTrue("System does NOT allow to place a 40' reefer container in a reefer slot", request1.isPositionSuitable());
        assertTrue("System does NOT allow to place a 40' reefer container in a reefer slot", !hasMessage(request2.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));
        assertTrue("System allows to place 40' reefer container in 3rd tier which is only 2-tier high reefer.", hasMessage(request3.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));
        assertTrue("System allows to place 40' reefer container in 3rd tier which is only 2-tier high reefer.", hasMessage(request4.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));
        assertTrue("System allows to place 40' reefer container in 3rd tier which is only 2-tier high reefer.", hasMessage(request5.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));
        assertTrue("System allows to place 40' reefer container in 3rd tier which is only 2-tier high reefer.", hasMessage(request6.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));
        // Forward-door at the reefer stack, tier 1, is suitable.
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
        // The 45' reefer case with 40' positions extending descending and partial overhang on;
        // preferred 45' slots are left unset here. Only "241403" gets the reefer status. The
        // aft-door unit is accepted at "241403" tiers 1 and 2 and rejected at "241803"; the
        // forward-door unit is rejected at "241403" and accepted at "241803" tiers 1 and 2, even
        // though "241803" has no status.
        String yardId = "STW56";
        String stack1 = "241003";
        String slot1 = "240101.1";
        // The only stack that receives the reefer status.
        String reeferStack = "241403";
        // No status is set on this stack; the forward-door unit's acceptance there comes from its
        // reach to "241403".
        String reeferStack1 = "241803";
        String ctrId = "KRKW9819264";
        String ctrId2 = "KRKW9819274";
        String eqType45 = "L0R0";
        // Both reefer ids registered for this yard.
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
        // Set in the setup bracket before the units are created; not set back at the end of the
        // test.
        stowBlock.setFieldValue(YardField.STKBLK40S_EXTEND_ASCENDING, false);

        // Make the containers in 40' slot1 and give 241403 a reefer status
        ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
        // Aft-door 45' reefer at the transfer slot.
        Serializable ufvGkey1 = makeUfv(ctrId, eqType45, UfvTransitStateEnum.S40_YARD, slot1, DoorDirectionEnum.AFT, true);
        Serializable ufvGkey2 = makeUfv(ctrId2, eqType45, UfvTransitStateEnum.S40_YARD, slot1, DoorDirectionEnum.FWD, true);
        // Only "241403" gets the reefer status.
        StackStatus reeferStack2Status = YardTestUtils.findOrCreateStackStatus(getYardBinFromBinName(reeferStack));
        reeferStack2Status.setStackstatusStatusChars("  2   ");
        endHibernate();
        startHibernateWithUser(userContext);

        AbstractBin ybm = getYardModel(yts);

        // These two lookups are not stored; only the two stacks found below are used in requests.
        ybm.findDescendantBinFromInternalSlotString(stack1, null);
        ybm.findDescendantBinFromInternalSlotString("241203", null);
        // The reefer stack, used for both units.
        AbstractBin stack3 = ybm.findDescendantBinFromInternalSlotString(reeferStack, null);
        AbstractBin stack4 = ybm.findDescendantBinFromInternalSlotString(reeferStack1, null);

        List<StowValidationRequest> requestList = new ArrayList<StowValidationRequest>();
        // Three tiers of the reefer stack for the aft-door unit.
        StowValidationRequest request1 = createAndAddReqToFacts(requestList, ufvGkey1, stack3.getPrimaryKey(), 1L);
        StowValidationRequest request2 = createAndAddReqToFacts(requestList, ufvGkey1, stack3.getPrimaryKey(), 2L);
        StowValidationRequest request3 = createAndAddReqToFacts(requestList, ufvGkey1, stack3.getPrimaryKey(), 3L);
        StowValidationRequest request4 = createAndAddReqToFacts(requestList, ufvGkey1, stack4.getPrimaryKey(), 1L);
        StowValidationRequest request5 = createAndAddReqToFacts(requestList, ufvGkey1, stack4.getPrimaryKey(), 2L);
        StowValidationRequest request6 = createAndAddReqToFacts(requestList, ufvGkey1, stack4.getPrimaryKey(), 3L);

        // Forward-door unit at the reefer stack.
        StowValidationRequest request7 = createAndAddReqToFacts(requestList, ufvGkey2, stack3.getPrimaryKey(), 1L);
        StowValidationRequest request8 = createAndAddReqToFacts(requestList, ufvGkey2, stack3.getPrimaryKey(), 2L);
        StowValidationRequest request9 = createAndAddReqToFacts(requestList, ufvGkey2, stack3.getPrimaryKey(), 3L);
        StowValidationRequest request10 = createAndAddReqToFacts(requestList, ufvGkey2, stack4.getPrimaryKey(), 1L);
        StowValidationRequest request11 = createAndAddReqToFacts(requestList, ufvGkey2, stack4.getPrimaryKey(), 2L);
        StowValidationRequest request12 = createAndAddReqToFacts(requestList, ufvGkey2, stack4.getPrimaryKey(), 3L);

        // Rebuild the live positionable cache
        YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());

        // Both units in one call.
        _yardStowValidator.validateContainerAndPositionSuitability(requestList, TimeFrame.CURRENT);
        // Aft-door at the reefer stack tier 1 is suitable.
        assertTrue("System does NOT allow to place a 40' reefer container in a reefer slot", request1.isPositionSuitable());
        assertTrue("System does NOT allow to place a 40' reefer container in a reefer slot", !hasMessage(request2.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));
        assertTrue("System allows to place 40' reefer container in 3rd tier which is only 2-tier high reefer.", hasMessage(request3.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));
        // Aft-door at "241803" gets the reefer key at tier 1; the message text does not match that
        // expectation but only the key is checked.
        assertTrue("System does NOT allow to place a 40' reefer container in a reefer slot", hasMessage(request4.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));
        assertTrue("System does NOT allow to place a 40' reefer container in a reefer slot", hasMessage(request5.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));
        assertTrue("System does NOT allow to place a 40' reefer container in a reefer slot", hasMessage(request6.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));
        assertTrue("System does NOT allow to place a 40' reefer container in a reefer slot", hasMessage(request7.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));
        assertTrue("System does NOT allow to place a 40' reefer container in a reefer slot", hasMessage(request8.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));
        assertTrue("System does NOT allow to place a 40' reefer container in a reefer slot", hasMessage(request9.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));
        // Forward-door at "241803" tier 1 is suitable, reached from "241403".
        assertTrue("System does NOT allow to place a 40' reefer container in a reefer slot", request10.isPositionSuitable());
        assertTrue("System does NOT allow to place a 40' reefer container in a reefer slot", !hasMessage(request11.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));
        assertTrue("System allows to place 40' reefer container in 3rd tier which is only 2-tier high reefer.", hasMessage(request12.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT));

        endHibernate();
        persistConfigSetting(YardConfig.ALLOW_PARTIAL_OVERHANG_45, null);

    }

    /**
     * With DESIGNATE_PREFERRED_SLOTS_45 on, only stacks with the preference status accept a 45'.
     * Stacks "240403", "240603" and "240803" get the preference status, "241003" the status its
     * comment calls only, and "241203" a blank status. A 45' at "240403" passes, at "240603" and
     * "240803" it extends into a non-preferred stack, and at "241003" and "241203" it is itself in
     * a non-preferred stack.
     */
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

        // The unit is created in its own bracket.
        startHibernateWithUser(userContext);

        // Make the container in slot1
        ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
        // One 45' at the transfer slot.
        Serializable ufvGkey1 = makeUfv(ctrId, eqType45, UfvTransitStateEnum.S40_YARD, slot1);


        endHibernate();
        startHibernateWithUser(userContext);

        // The visit is loaded in the bracket that also sets the statuses.
        UnitFacilityVisit ufv45 = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
        assertNotNull("Test data setup - Unit facility visit is not created", ufv45);

        AbstractBin ybm = getYardModel(yts);

        // Stacks are found in this bracket and their keys reused for requests in the next.
        AbstractBin stack1 = ybm.findDescendantBinFromInternalSlotString("240403", null);
        AbstractBin stack2 = ybm.findDescendantBinFromInternalSlotString("240603", null);
        AbstractBin stack3 = ybm.findDescendantBinFromInternalSlotString("240803", null);
        AbstractBin stack4 = ybm.findDescendantBinFromInternalSlotString("241003", null);
        AbstractBin stack5 = ybm.findDescendantBinFromInternalSlotString("241203", null);

        // The preference status string is longer than the other status strings in the file; its
        // comment gives the meaning.
        StackStatus preferredStatus = YardTestUtils.findOrCreateStackStatus(stack1);
        preferredStatus.setStackstatusStatusChars("       6"); //24 yards preference
        preferredStatus = YardTestUtils.findOrCreateStackStatus(stack2);
        preferredStatus.setStackstatusStatusChars("       6"); //24 yards preference
        preferredStatus = YardTestUtils.findOrCreateStackStatus(stack3);
        preferredStatus.setStackstatusStatusChars("       6"); //24 yards preference
        // "Only" status on "241003", which does not count as preferred per the assertions below.
        StackStatus onlyStatus = YardTestUtils.findOrCreateStackStatus(stack4);
        onlyStatus.setStackstatusStatusChars("5     "); //24 yards only
        // An all-blank status is still written for "241203", so the stack has a status row with no
        // flags.
        StackStatus noStatus = YardTestUtils.findOrCreateStackStatus(stack5);
        noStatus.setStackstatusStatusChars("      "); //24 yards no status
        // Statuses are stored before the request bracket.
        endHibernate();
        startHibernateWithUser(userContext);



        // Tiers 1 and 2 for each of the five stacks.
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

        // The visit is loaded again in the request bracket.
        UnitFacilityVisit ufvInYard45Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);

        // Rebuild the live positionable cache
        YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());

        // CURRENT frame.
        _yardStowValidator.validateStowPositions(ufvInYard45Foot, requestList, TimeFrame.CURRENT);
        //Preferred slots
        assertTrue("System does NOT allow to place a 45' container in a preferred slot", request1.isPositionSuitable());
        // Neither the in-stack nor the extends-to preference key may appear at tier 2 of "240403".
        assertTrue("System does NOT allow to place a 45' container in a preferred slot", !hasMessage(request2.getViolationsChain(), YardPropertyKeys.YARD_STOW_45_IN_NON_45_PREFERRED_STACK) && !hasMessage(request2.getViolationsChain(), YardPropertyKeys.YARD_STOW_45_EXTENDS_TO_NON_45_PREFERRED_STACK));
        // "240603" tier 1 must be unsuitable even though the stack itself is preferred.
        assertFalse("System does NOT allow to place a 45' container in a preferred slot", request3.isPositionSuitable());
        assertTrue("System does NOT allow to place a 45' container in a preferred slot", hasMessage(request4.getViolationsChain(), YardPropertyKeys.YARD_STOW_45_EXTENDS_TO_NON_45_PREFERRED_STACK));
        // Same for "240803" tier 1.
        assertFalse("System does NOT allow to place a 45' container in a preferred slot", request5.isPositionSuitable());
        assertTrue("System does NOT allow to place a 45' container in a preferred slot", hasMessage(request6.getViolationsChain(), YardPropertyKeys.YARD_STOW_45_EXTENDS_TO_NON_45_PREFERRED_STACK));
        //Only status
        assertTrue("System allows 45' container in a non-preferred slot", hasMessage(request7.getViolationsChain(), YardPropertyKeys.YARD_STOW_45_IN_NON_45_PREFERRED_STACK));
        // Tier 2 of the "only" stack gets the in-stack key as well.
        assertTrue("System allows 45' container in a non-preferred slot", hasMessage(request8.getViolationsChain(), YardPropertyKeys.YARD_STOW_45_IN_NON_45_PREFERRED_STACK));
        //No status
        assertTrue("System allows 45' container in a non-preferred slot", hasMessage(request9.getViolationsChain(), YardPropertyKeys.YARD_STOW_45_IN_NON_45_PREFERRED_STACK));
        // Tier 2 of the blank-status stack gets the same key.
        assertTrue("System allows 45' container in a non-preferred slot", hasMessage(request10.getViolationsChain(), YardPropertyKeys.YARD_STOW_45_IN_NON_45_PREFERRED_STACK));

        endHibernate();

        persistConfigSetting(YardConfig.DESIGNATE_PREFERRED_SLOTS_45, null);
        persistConfigSetting(YardConfig.ALLOW_PARTIAL_OVERHANG_45, null);

    }

  /**
   * Shared by the timing tests, which pass it to CodeTimer, and by testStowOnOpenTopCtr for its
   * debug dumps of the cache.
   */
  protected static final Logger LOGGER = Logger.getLogger(YardStowValidatorSaTestSuite.class);

  /**
   * A 20' and a 40' open-top unit sit at tier 1 of "240903" and "243003". Tier 2 of "240903",
   * "243003" and "243203" is validated for a plain 20' and a plain 40', and every request must
   * carry YARD_STOW_ON_OPEN_TOP_CTR. Before validation the open-top units are given updateOog
   * values; testStowOnOpenTopCtrWithNoOog uses the same layout without them and expects no
   * violation at all.
   */
  public void testStowOnOpenTopCtr() throws BizViolation {
    String yardId = "STW48-2";
    String positionSlot = "240903.1";
    String positionSlot2 = "243003.1";
    String ctrId = "KRKW3819404";
    String ctrId2 = "KRKW3819414";
    String ctrId3 = "KRKW3819424";
    String ctrId4 = "KRKW3819434";
    // Open-top 20' type, going by the variable name.
    String eqType20OpenTop = "21U0";
    String eqType40OpenTop = "40U0";
    String eqType20 = "2100";
    String eqType40 = "4000";
    String tzSlot1 = "240101.1"; //position of TZ 1


    YardTestScope yts = setupSimpleAscYardModel(yardId, new String[]{ctrId, ctrId2, ctrId3, ctrId4}, "24ASC", "48WS");
    ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
    UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD,
            yts.getYrdGkey(), Roastery.getBeanFactory());
    startHibernateWithUser(userContext);
    ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
    // Open-top 20' at tier 1 of "240903".
    Serializable ufvGkey1 = makeUfv(ctrId, eqType20OpenTop, UfvTransitStateEnum.S40_YARD, positionSlot);
    // Open-top 40' at tier 1 of "243003"; tier 2 of "243203" is checked against it as well.
    Serializable ufvGkey2 = makeUfv(ctrId2, eqType40OpenTop, UfvTransitStateEnum.S40_YARD, positionSlot2);

    // Plain 20' and 40' units to validate, both at the transfer slot.
    Serializable ufvGkey3 = makeUfv(ctrId3, eqType20, UfvTransitStateEnum.S40_YARD, tzSlot1);
    Serializable ufvGkey4 = makeUfv(ctrId4, eqType40, UfvTransitStateEnum.S40_YARD, tzSlot1);
    endHibernate();
    // code to reset the live positionable cache. //

    YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
    // Debug output of the cache contents, between begin and end markers.
    LOGGER.debug("Printing positionables in cacche : begin ");
    YardTestUtils.logPositionablesForCache((Long) yts.getYrdGkey());
    LOGGER.debug("Printing positionables in cacche : end ");

    // Request bracket, with the data source switched again.
    startHibernateWithUser(userContext);
    ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
    AbstractBin ybm = getYardModel(yts);

    AbstractBin stack1 = ybm.findDescendantBinFromInternalSlotString("240903", null);
    AbstractBin stack2 = ybm.findDescendantBinFromInternalSlotString("243003", null);
    AbstractBin stack3 = ybm.findDescendantBinFromInternalSlotString("243203", null);

    List<StowValidationRequest> requestList = new ArrayList<StowValidationRequest>();
    // All three requests are at tier 2, directly on the open-top units.
    StowValidationRequest request1 = createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 2L);
    StowValidationRequest request2 = createAndAddReqToFacts(requestList, stack2.getPrimaryKey(), 2L);
    StowValidationRequest request3 = createAndAddReqToFacts(requestList, stack3.getPrimaryKey(), 2L);

    UnitFacilityVisit ufv20Foot1 = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
    Unit ufvUnit1 = ufv20Foot1.getUfvUnit();
    // The out-of-gauge values are set on the open-top units before the commit; the contrast with
    // testStowOnOpenTopCtrWithNoOog shows the outcome depends on them.
    ufvUnit1.updateOog(1L, 1L, 1L, 1L, 1L);
    UnitFacilityVisit ufv20Foot2 = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey2);
    Unit ufvUnit2 = ufv20Foot2.getUfvUnit();
    // Same values for the 40' open-top.
    ufvUnit2.updateOog(1L, 1L, 1L, 1L, 1L);
    // The out-of-gauge change is stored here, before the second cache rebuild.
    endHibernate();

    // Rebuilt again so the cache reflects the out-of-gauge update.
    YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
    LOGGER.debug("Printing positionables in cacche : begin ");
    YardTestUtils.logPositionablesForCache((Long) yts.getYrdGkey());
    LOGGER.debug("Printing positionables in cacche : end ");
    startHibernateWithUser(userContext);

    // The plain 20' is loaded in the validation bracket.
    UnitFacilityVisit ufv20Foot4 = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey3);
    // The requests built in the earlier bracket are still valid here; they hold only keys and
    // tiers.
    _yardStowValidator.validateStowPositions(ufv20Foot4, requestList, TimeFrame.CURRENT);

    // The 20' on the 20' open-top.
    assertTrue("System allows to stow a 20' container on a 20' open-top container.",
            hasMessage(request1.getViolationsChain(), YardPropertyKeys.YARD_STOW_ON_OPEN_TOP_CTR));
    assertTrue("System allows to stow a 20' container on a 40' open-top container.",
            hasMessage(request2.getViolationsChain(), YardPropertyKeys.YARD_STOW_ON_OPEN_TOP_CTR));
    assertTrue("System allows to stow a 20' container on a 40' open-top container.",
            hasMessage(request3.getViolationsChain(), YardPropertyKeys.YARD_STOW_ON_OPEN_TOP_CTR));
    // A fresh list and fresh requests for the 40', so results from the 20' run are not read again.
    requestList = new ArrayList<StowValidationRequest>();
    request1 = createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 2L);
    request2 = createAndAddReqToFacts(requestList, stack2.getPrimaryKey(), 2L);
    request3 = createAndAddReqToFacts(requestList, stack3.getPrimaryKey(), 2L);
    // The plain 40', validated in the same bracket.
    UnitFacilityVisit ufv40Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey4);
    // Same three positions for the 40'.
    _yardStowValidator.validateStowPositions(ufv40Foot, requestList, TimeFrame.CURRENT);
    assertTrue("System allows to stow a 40' container on a 20' open-top container.",
            hasMessage(request1.getViolationsChain(), YardPropertyKeys.YARD_STOW_ON_OPEN_TOP_CTR));
    assertTrue("System allows to stow a 40' container on a 40' open-top container.",
            hasMessage(request2.getViolationsChain(), YardPropertyKeys.YARD_STOW_ON_OPEN_TOP_CTR));
    assertTrue("System allows to stow a 40' container on a 40' open-top container.",
            hasMessage(request3.getViolationsChain(), YardPropertyKeys.YARD_STOW_ON_OPEN_TOP_CTR));
    endHibernate();
  }

  /**
   * Shows the effect of setSvrFailOnFirstError. Stack "240903" gets a status string combining
   * several flags, and tier 2 of it is requested for a 20' with nothing at tier 1. Without the
   * flag the violation chain must hold at least two violations; with the flag set it must hold one
   * and nothing after it.
   */
  public void testFailOnFirstError() {
    String yardId = "STW49";
    String positionSlot = "240903.1";
    String stackBinName = "240903";
    String ctrId = "KRKW4077004";
    String eqType20 = "2100";
    String slot1 = "240101.1"; //position of TZ 1

    // Both key variables start as null; only yardModelGKey is filled in, and it is used in the
    // next bracket.
    Serializable yardStackGkey = null;
    Serializable yardModelGKey = null;


    YardTestScope yts = setupSimpleAscYardModel(yardId, new String[]{ctrId}, "24ASC", "48WS");
    ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
    UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD,
            yts.getYrdGkey(), Roastery.getBeanFactory());

    startHibernateWithUser(userContext);
    ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
    Serializable ufvGkey1 = makeUfv(ctrId, eqType20, UfvTransitStateEnum.S40_YARD, slot1);
    endHibernate();

    startHibernateWithUser(userContext);
    UnitFacilityVisit ufvInYard20Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
    assertNotNull("Test data setup - Unit facility visit is not created", ufvInYard20Foot);

    Yard yard = (Yard) _hibernateApi.load(Yard.class, yts.getYrdGkey());
    // Kept so the model can be loaded again as an AbstractBin in the validation bracket.
    yardModelGKey = yard.getYrdBinModel().getPrimaryKey();

    StackStatus stackStatus = YardTestUtils.findOrCreateStackStatus(getYardBinFromBinName(stackBinName));
    // Several flags in one status string, so more than one stack rule can fire for the same
    // request.
    stackStatus.setStackstatusStatusChars("R1 M  ");

    endHibernate();

    startHibernateWithUser(userContext);
    ufvInYard20Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
    // The model is loaded by the saved key.
    AbstractBin ybm = (AbstractBin) _hibernateApi.load(AbstractBin.class, yardModelGKey);
    // The stack name here matches the one the status was set on.
    AbstractBin stack1 = ybm.findDescendantBinFromInternalSlotString(stackBinName, null);

    //1. test on a block with many stack status blockage, exit on first error is not set.
    StowValidationRequest request = new StowValidationRequest(stack1.getPrimaryKey(), 2L);
    // A single request in the list.
    List<StowValidationRequest> requestList = new ArrayList<StowValidationRequest>();
    requestList.add(request);
    //make sure cache exists
    YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
    // Results go onto the single request.
    _yardStowValidator.validateStowPositions(ufvInYard20Foot, requestList, TimeFrame.CURRENT);
    // The chain's second element must exist, so at least two violations are reported when the flag
    // is off.
    assertNotNull("Stow a container in a stack which has many stack status blockages, but system reports ONLY ONE violation.",
            request.getViolationsChain().getNextViolation());

    //2. test on a block with many stack status blockage, exit on first error is set.
    request = new StowValidationRequest(stack1.getPrimaryKey(), 2L);
    // A new request is needed because the first one already holds its violations.
    request.setSvrFailOnFirstError(true);
    requestList = new ArrayList<StowValidationRequest>();
    requestList.add(request);
    // Same unit, same position, flag set.
    _yardStowValidator.validateStowPositions(ufvInYard20Foot, requestList, TimeFrame.CURRENT);
    // Exactly one violation: the first exists and nothing follows it.
    assertNull("System reports many placement error though the flag is set to exit on first error itself.",
               request.getViolationsChain().getNextViolation());
    endHibernate();
  }

    /**
     * Two units at once through validateContainerAndPositionSuitability: a plain 20' and a plain
     * 40' are checked on tier 2 of open-top units, and each is also checked at tier 1 of the stack
     * it already occupies. Being on the open-top units must give YARD_STOW_ON_OPEN_TOP_CTR, while
     * each unit's own current position must be suitable.
     */
    public void testMultipleContainerAndPositions() throws BizViolation {
    String yardId = "STW50";
    String positionSlot = "240903.1";
    String positionSlot2 = "243003.1";
    String ctrId = "KRKW3819404";
    String ctrId2 = "KRKW3819414";
    String ctrId3 = "KRKW3819424";
    String ctrId4 = "KRKW3819434";
    String eqType20OpenTop = "21U0";
    String eqType40OpenTop = "40U0";
    String eqType20 = "2100";
    String eqType40 = "4000";
    String tzSlot1 = "240101.1"; //position of TZ 1
    // Second transfer slot, used for the 40' so the two plain units start in different stacks.
    String tzSlot2 = "240103.1";

   YardTestScope yts = setupSimpleAscYardModel(yardId, new String[]{ctrId,ctrId2,ctrId3,ctrId4}, "24ASC", "48WS");
    ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
    UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD,
            yts.getYrdGkey(), Roastery.getBeanFactory());
    startHibernateWithUser(userContext);
    ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
    Serializable ufvGkey1 = makeUfv(ctrId, eqType20OpenTop, UfvTransitStateEnum.S40_YARD, positionSlot);
    Serializable ufvGkey2 = makeUfv(ctrId2, eqType40OpenTop, UfvTransitStateEnum.S40_YARD, positionSlot2);
    Serializable ufvGkey3 = makeUfv(ctrId3, eqType20, UfvTransitStateEnum.S40_YARD, tzSlot1);
    // The 40' starts at "240103.1" and the 20' at "240101.1".
    Serializable ufvGkey4 = makeUfv(ctrId4, eqType40, UfvTransitStateEnum.S40_YARD, tzSlot2);
    endHibernate();
    startHibernateWithUser(userContext);
    // Second bracket to apply the out-of-gauge values.
    ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);

    UnitFacilityVisit ufv20Foot1 = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
    Unit ufvUnit1 = ufv20Foot1.getUfvUnit();
    // Same out-of-gauge values as in testStowOnOpenTopCtr.
    ufvUnit1.updateOog(1L, 1L, 1L, 1L, 1L);
    UnitFacilityVisit ufv20Foot2 = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey2);
    Unit ufvUnit2 = ufv20Foot2.getUfvUnit();
    ufvUnit2.updateOog(1L, 1L, 1L, 1L, 1L);
    endHibernate();

    startHibernateWithUser(userContext);
    AbstractBin ybm = getYardModel(yts);
    AbstractBin stack1 = ybm.findDescendantBinFromInternalSlotString("240903", null);
    AbstractBin stack2 = ybm.findDescendantBinFromInternalSlotString("243003", null);
    // Stack of the 20''s own start position.
    AbstractBin stack3 = ybm.findDescendantBinFromInternalSlotString("240101", null);
    AbstractBin stack4 = ybm.findDescendantBinFromInternalSlotString("240103", null);
    List<StowValidationRequest> requestList = new ArrayList<StowValidationRequest>();
    // The request names the unit it belongs to, so one list can hold requests for both units.
    StowValidationRequest request1 = createAndAddReqToFacts(requestList, ufvGkey3, stack1.getPrimaryKey(), 2L);
    StowValidationRequest request2 = createAndAddReqToFacts(requestList, ufvGkey4, stack2.getPrimaryKey(), 2L);
    // Uses getAbnGkey for the stack key where the other requests use getPrimaryKey; both are
    // passed as the bin key.
    StowValidationRequest request3 = createAndAddReqToFacts(requestList, ufvGkey3, stack3.getAbnGkey(), 1L);
    StowValidationRequest request4 = createAndAddReqToFacts(requestList, ufvGkey4, stack4.getAbnGkey(), 1L);

    YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
    // No visit argument: each request carries its own unit gkey.
    _yardStowValidator.validateContainerAndPositionSuitability(requestList, TimeFrame.CURRENT);
    assertTrue("System allows to stow a 20' container on a 20' open-top container.",
            hasMessage(request1.getViolationsChain(), YardPropertyKeys.YARD_STOW_ON_OPEN_TOP_CTR));
    assertTrue("System allows to stow a 40' container on a 40' open-top container.",
            hasMessage(request2.getViolationsChain(), YardPropertyKeys.YARD_STOW_ON_OPEN_TOP_CTR));

    // Each unit's own current slot must be suitable for it.
    assertTrue("System reports error to stow a container in slot where it already resides & the slot proves to be suitable",
                request3.isPositionSuitable());
    assertTrue("System reports error to stow a container in slot where it already resides & the slot proves to be suitable",
                request4.isPositionSuitable());
    endHibernate();
  }

  /**
   * Times two validation trips for a 20' reefer at tier 2 of an empty stack. There are no
   * assertions: the test only logs each trip's elapsed time, and it fails only if setup or
   * validation throws.
   */
  public void testPerformanceForTwentyCtrInEmptyBlock() {
    String yardId = "PRF1";
    String reeferStack1 = "240903";
    String ctrId = "KRKW9819264";
    String eqType20 = "21R0";
    String slot1 = "240101.1"; //position of T 1

    YardTestScope yts = setupSimpleAscYardModel(yardId, new String[]{ctrId}, "24ASC", "48WS");
    ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
    UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD,
            yts.getYrdGkey(), Roastery.getBeanFactory());

    startHibernateWithUser(userContext);
    ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
    Serializable ufvGkey1 = makeUfv(ctrId, eqType20, UfvTransitStateEnum.S40_YARD, slot1);
    endHibernate();

    startHibernateWithUser(userContext);

    AbstractBin ybm = getYardModel(yts);
    AbstractBin stack1 = ybm.findDescendantBinFromInternalSlotString("240903", null);

    List<StowValidationRequest> requestList = new ArrayList<StowValidationRequest>();
    createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 2L);

    UnitFacilityVisit ufvInYard40Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
    // The timer is created just before the first trip.
    CodeTimer timer = new CodeTimer(LOGGER);
    // The cache rebuild falls inside the first timed trip.
    YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());  
    // First trip.
    _yardStowValidator.validateStowPositions(ufvInYard40Foot, requestList, TimeFrame.CURRENT);
    // Logs the first trip at INFO with its label.
    timer.report(Level.INFO, "STOW VALIDATION END TRIP 1 :: ", true);
    // The second trip uses a new list and request, without another cache rebuild.
    requestList = new ArrayList<StowValidationRequest>();
    createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 2L);
    // Second trip, timed from the first report.
    _yardStowValidator.validateStowPositions(ufvInYard40Foot, requestList, TimeFrame.CURRENT);
    timer.report(Level.INFO, "STOW VALIDATION END TRIP 2 :: ", true);
    endHibernate();
  }

  /**
   * Same two-trip timing for a 45' at tier 2 of "240803" in an empty block; no assertions, and no
   * 45' config settings are changed.
   */
  public void testPerformanceForFortyFiveCtrInEmptyBlock() {
    String yardId = "PRF2";
    String ctrId = "KRKW9819264";
    String eqType45 = "L000";
    String slot1 = "240101.1"; //position of T 1

    YardTestScope yts = setupSimpleAscYardModel(yardId, new String[]{ctrId}, "24ASC", "48WS");
    ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
    UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD,
            yts.getYrdGkey(), Roastery.getBeanFactory());

    startHibernateWithUser(userContext);
    ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
    Serializable ufvGkey1 = makeUfv(ctrId, eqType45, UfvTransitStateEnum.S40_YARD, slot1);
    endHibernate();

    startHibernateWithUser(userContext);

    AbstractBin ybm = getYardModel(yts);
    AbstractBin stack1 = ybm.findDescendantBinFromInternalSlotString("240803", null);

    List<StowValidationRequest> requestList = new ArrayList<StowValidationRequest>();
    createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 2L);

    UnitFacilityVisit ufvInYard45Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey1);
    CodeTimer timer = new CodeTimer(LOGGER);
    YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
    _yardStowValidator.validateStowPositions(ufvInYard45Foot, requestList, TimeFrame.CURRENT);
    timer.report(Level.INFO, "STOW VALIDATION END TRIP 1 :: ", true);
    
    requestList = new ArrayList<StowValidationRequest>();
    createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 2L);
    _yardStowValidator.validateStowPositions(ufvInYard45Foot, requestList, TimeFrame.CURRENT);
    timer.report(Level.INFO, "STOW VALIDATION END TRIP 2 :: ", true);
    endHibernate();
  }

	/**
	 * Times validation of a 45' at tier 2 of "241103" in a block where fourteen 20' units fill the
	 * surrounding stacks, leaving only "241103.2" free. Unlike most tests it builds the yard step
	 * by step: initialising the scope, purging the unit id, clearing earlier performance
	 * containers and then setting up the model.
	 */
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
		// Tier 2 is skipped here; that is the slot the 45' request targets.
		String loc48 = "241103.3"; //241103.2 is left free
		String loc49 = "241303.1";
		String loc50 = "241303.2";
		String loc51 = "241303.3";
		String loc52 = "241503.1";
		String loc53 = "241503.2";
		String loc54 = "241503.3";

		// Fourteen 20' positions, every tier of stacks "240703" to "241503" except "241103.2".
		String[] yardLocs = new String[]{loc41, loc42, loc43, loc44, loc45, loc46, loc47, loc48, loc49, loc50, loc51, loc52, loc53, loc54};

		// The scope is created without the simple ASC setup, which is done below through
		// setupYardModel.
		YardTestScope yts =  YardTestUtils.initYardTestScope(yardId);

		ArgoUserContextProvider userContextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
		UserContext uc = userContextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());
		startHibernateWithUser(uc);

		// Removes any unit with this id left by an earlier run.
		purgeUnitsByEqId(cntrNbr);
		// Clears as many performance containers as there are locations to fill.
		clearPerformanceTestContainers(yardLocs.length);
		// Pushes the purge and clearing to the database before the yard model is set up in the
		// same bracket.
		_hibernateApi.flush();
		// The block type is passed explicitly here.
		setupYardModel(yts, "24ASC", "48WS", YardBlockTypeEnum.ASC);
		endHibernate();

		startHibernateWithUser(uc);
		ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
		// The 45' at the transfer slot.
		Serializable ufvGkey45FootInPrf3 = makeUfv(cntrNbr, eqTypeL000, UfvTransitStateEnum.S40_YARD, loc40);
		// Fills every listed position with a 20'.
		occupySlots(yardLocs, eqType2100);
		endHibernate();

		startHibernateWithUser(uc);
		AbstractBin ybm = getYardModel(yts);
		// Stack of the one free slot.
		AbstractBin abnStow241103 = ybm.findDescendantBinFromInternalSlotString("241103", null);

		List<StowValidationRequest> reqs = new ArrayList<>();
		// Tier 2 of "241103", the free slot.
		createAndAddReqToFacts(reqs, abnStow241103.getPrimaryKey(), 2L);

		UnitFacilityVisit ufv = (UnitFacilityVisit)_hibernateApi.load(UnitFacilityVisit.class, ufvGkey45FootInPrf3);
		CodeTimer timer = new CodeTimer(LOGGER);
		// Rebuild inside the first timed trip.
		YardTestUtils.rebuildLivePositionableCacheForYard((Long) yts.getYrdGkey());
		_yardStowValidator.validateStowPositions(ufv, reqs, TimeFrame.CURRENT);
		timer.report(Level.INFO, "STOW VALIDATION END TRIP 1 :: ", true);

		// A second request is needed for the second trip.
		reqs = new ArrayList<>();
		createAndAddReqToFacts(reqs, abnStow241103.getPrimaryKey(), 2L);

		// Second trip, without a rebuild.
		_yardStowValidator.validateStowPositions(ufv, reqs, TimeFrame.CURRENT);
		timer.report(Level.INFO, "STOW VALIDATION END TRIP 2 :: ", true);
		endHibernate();
	}

	/**
	 * Tank rail rules for 20' tank units. Placed in the yard: a BOTH tank at "240903", a BOTTOM
	 * tank at "241103", an UNKNOWN tank at "241303" and an unconfigured tank at "241503", all at
	 * tier 1. Expected: a BOTTOM tank may sit on the BOTH tank but not on a BOTTOM, UNKNOWN or
	 * unconfigured tank; NONE, UNKNOWN and unconfigured tanks may not sit on another unit but may
	 * go on the ground; a 40' at "241003" is rejected because its hanger stack holds the BOTTOM
	 * tank.
	 */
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
		// 20' tank type, as its comment says.
		String eqType = "20T0"; //20 ft tank container
		String eqType40 = "4000"; //40 ft container
		String loc1 = "240101.1";

		//prepare yard model
		YardTestScope yardTestScope = setupSimpleAscYardModel(yardId, new String[]{cntrNbr1, cntrNbr2, cntrNbr3, cntrNbr4, cntrNbr5, cntrNbr6, cntrNbr7}, "24ASC", "48WS");

		//create context
		ArgoUserContextProvider userContextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
		// System context for this yard.
		UserContext uc = userContextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yardTestScope.getYrdGkey(), Roastery.getBeanFactory());
		startHibernateWithUser(uc);
		ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);

		//create UFVs, their rail types are set below
		Serializable ufvGkey1 = makeUfv(cntrNbr1, eqType, UfvTransitStateEnum.S40_YARD, loc5);
		// The BOTTOM tank in the yard.
		Serializable ufvGkey2 = makeUfv(cntrNbr2, eqType, UfvTransitStateEnum.S40_YARD, loc6);
		Serializable ufvGkey3 = makeUfv(cntrNbr3, eqType, UfvTransitStateEnum.S40_YARD, loc1);
		Serializable ufvGkey4 = makeUfv(cntrNbr4, eqType40, UfvTransitStateEnum.S40_YARD, loc1);
		Serializable ufvGkey5 = makeUfv(cntrNbr5, eqType, UfvTransitStateEnum.S40_YARD, loc1);
		Serializable ufvGkey6 = makeUfv(cntrNbr6, eqType, UfvTransitStateEnum.S40_YARD, loc7);
		Serializable ufvGkey7 = makeUfv(cntrNbr7, eqType, UfvTransitStateEnum.S40_YARD, loc8);

		// Rail types are set in the same bracket the units are created in.
		updateTankRailType(ufvGkey1, TankRailTypeEnum.BOTH);
		updateTankRailType(ufvGkey2, TankRailTypeEnum.BOTTOM);
		updateTankRailType(ufvGkey3, TankRailTypeEnum.BOTTOM);
		updateTankRailType(ufvGkey5, TankRailTypeEnum.NONE);
		updateTankRailType(ufvGkey6, TankRailTypeEnum.UNKNOWN);
		// Null leaves the rail type unconfigured; the assertions show it treated like NONE or
		// UNKNOWN.
		updateTankRailType(ufvGkey7, null); //unconfigured

		// Units and rail types are stored together.
		endHibernate(); //commit all changes
		startHibernateWithUser(uc);

		AbstractBin ybm = getYardModel(yardTestScope);

		// The variable names do not follow the slot strings; the strings decide which stack is
		// used.
		AbstractBin abnStow240901 = ybm.findDescendantBinFromInternalSlotString("240903", null);
		AbstractBin abnStow241101 = ybm.findDescendantBinFromInternalSlotString("241103", null);
		// "241003", the 40' position reaching both tanks at "240903" and "241103".
		AbstractBin abnStow240903 = ybm.findDescendantBinFromInternalSlotString("241003", null);
		AbstractBin abnStow241901 = ybm.findDescendantBinFromInternalSlotString("241903", null);
		AbstractBin abnStow241301 = ybm.findDescendantBinFromInternalSlotString("241303", null);
		AbstractBin abnStow241501 = ybm.findDescendantBinFromInternalSlotString("241503", null);

		List<StowValidationRequest> reqs = new ArrayList<>();
		// BOTTOM tank on the BOTH tank at tier 2.
		StowValidationRequest request1 = createAndAddReqToFacts(reqs, ufvGkey3, abnStow240901.getPrimaryKey(), 2L);
		StowValidationRequest request2 = createAndAddReqToFacts(reqs, ufvGkey3, abnStow241101.getPrimaryKey(), 2L);
		// The 40' over "241003" at tier 2.
		StowValidationRequest request3 = createAndAddReqToFacts(reqs, ufvGkey4, abnStow240903.getPrimaryKey(), 2L);
		// NONE tank on the BOTH tank at tier 2.
		StowValidationRequest request4 = createAndAddReqToFacts(reqs, ufvGkey5, abnStow240901.getPrimaryKey(), 2L);
		// NONE tank on the ground.
		StowValidationRequest request5 = createAndAddReqToFacts(reqs, ufvGkey5, abnStow241901.getPrimaryKey(), 1L);
		StowValidationRequest request6 = createAndAddReqToFacts(reqs, ufvGkey3, abnStow241901.getPrimaryKey(), 1L);
		// UNKNOWN tank on top of another unit.
		StowValidationRequest request7 = createAndAddReqToFacts(reqs, ufvGkey6, abnStow240901.getPrimaryKey(), 2L);
		StowValidationRequest request8 = createAndAddReqToFacts(reqs, ufvGkey3, abnStow241301.getPrimaryKey(), 2L);
		StowValidationRequest request9 = createAndAddReqToFacts(reqs, ufvGkey6, abnStow241901.getPrimaryKey(), 1L);
		// Unconfigured tank on top of another unit.
		StowValidationRequest request10 = createAndAddReqToFacts(reqs, ufvGkey7, abnStow240901.getPrimaryKey(), 2L);
		StowValidationRequest request11 = createAndAddReqToFacts(reqs, ufvGkey3, abnStow241501.getPrimaryKey(), 2L);
		StowValidationRequest request12 = createAndAddReqToFacts(reqs, ufvGkey7, abnStow241901.getPrimaryKey(), 1L);

		// Rebuilt before the batch call.
		YardTestUtils.rebuildLivePositionableCacheForYard((Long) yardTestScope.getYrdGkey());

		// Each request names its own unit.
		_yardStowValidator.validateContainerAndPositionSuitability(reqs, TimeFrame.CURRENT);
		// A tank with top rails below: suitable.
		assertTrue("System does NOT allow to stow a 20' container on a tank container with top-rails", request1.isPositionSuitable());
		assertTrue("System allows to stow a 20' container on a 20' tank container with NO top-rails", hasMessage(request2.getViolationsChain(), YardPropertyKeys.YARD_STOW_ON_TANK_WITH_NO_TOP_RAIL));
		// At "241003" the 40' lies over the BOTH tank and reaches the BOTTOM tank in its hanger
		// stack, giving the hanger-stack variant of the key.
		assertTrue("System allows to stow a 40' container on a 20' tank with top-rail but extends on to a tank with NO top-rail", hasMessage(request3.getViolationsChain(), YardPropertyKeys.YARD_STOW_ON_TANK_WITH_NO_TOP_RAIL_IN_HANGER_STACK));
		assertTrue("System allows to stow a 20' tank container with NO bottom-rail on top of another container", hasMessage(request4.getViolationsChain(), YardPropertyKeys.YARD_STOW_TANK_CONTAINER_WITH_NO_BOTTOM_RAIL));
		assertTrue("System does NOT allow to stow a 20' tank container with NO bottom-rail on a ground position", request5.isPositionSuitable());
		assertTrue("System does NOT allow to stow a 20' tank container with bottom-rail on a ground position", request6.isPositionSuitable());
		//RULES FOR UNKNOWN CONSTRAINTS
		assertTrue("System allows to stow a 20' tank container with UNKNOWN rail constraint on top of another container", hasMessage(request7.getViolationsChain(), YardPropertyKeys.YARD_STOW_TANK_CONTAINER_WITH_NO_BOTTOM_RAIL));
		// BOTTOM tank on the UNKNOWN tank gets the no-top-rail key.
		assertTrue("System allows to stow a 20' container on a 20' tank container with UNKNOWN rail constraint", hasMessage(request8.getViolationsChain(), YardPropertyKeys.YARD_STOW_ON_TANK_WITH_NO_TOP_RAIL));
		assertTrue("System does NOT allow to stow a 20' tank container with UNKNOWN rail constraint on a ground position", request9.isPositionSuitable());
		//RULES FOR UNCONFIGURED CONSTRAINTS
		assertTrue("System allows to stow a 20' tank container with UNKNOWN rail constraint on top of another container", hasMessage(request10.getViolationsChain(), YardPropertyKeys.YARD_STOW_TANK_CONTAINER_WITH_NO_BOTTOM_RAIL));
		// BOTTOM tank on the unconfigured tank gets the no-top-rail key.
		assertTrue("System allows to stow a 20' container on a 20' tank container with UNKNOWN rail constraint", hasMessage(request11.getViolationsChain(), YardPropertyKeys.YARD_STOW_ON_TANK_WITH_NO_TOP_RAIL));
		assertTrue("System does NOT allow to stow a 20' tank container with UNKNOWN rail constraint on a ground position", request12.isPositionSuitable());

		endHibernate();
	}

	/**
	 * Sets ABN_Z_INDEX_MIN to 2 on the whole stack block and validates a 20' at its own tier 1
	 * slot, which must give YARD_STOW_NOT_AT_MIN_TIER. The unit is created before the minimum is
	 * set, so being already there does not exempt it.
	 */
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

		// The unit starts at the slot that will be validated.
		Serializable ufvGkey = makeUfv(cntrNbr1, eqType2100, UfvTransitStateEnum.S40_YARD, loc3);

		Yard yard = (Yard) _hibernateApi.load(Yard.class, yardTestScope.getYrdGkey());
		// The bin model is downcast to YardBinModel so the block can be found on it.
		YardBinModel yardModel = (YardBinModel) _hibernateApi.downcast(yard.getYrdBinModel(), YardBinModel.class);
		// The block is found on this yard's model by code.
		StackBlock sb = StackBlock.findStackBlock(yardModel, "24ASC");
		sb.setFieldValue(BinField.ABN_Z_INDEX_MIN, 2L);
		// Pushes the block change to the database before the sections and stacks are recreated or
		// updated in the same bracket.
		_hibernateApi.flush();
		// The numeric arguments are passed as given; the final flag is true.
		YardTestUtils.createOrUpdateSectionsAndStacks(sb, 1, 40, 1, 8, getDefaultAscSectionFieldChanges(), true);
		endHibernate(); //end yard model creation

		startHibernateWithUser(uc);

		UnitFacilityVisit ufv20Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey);
		// Rebuilt in the validation bracket.
		YardTestUtils.rebuildLivePositionableCacheForYard((Long) yardTestScope.getYrdGkey());
		// Validates the unit at its own slot.
		final BizViolation violation = _yardStowValidator.validateYardStow(ufv20Foot, loc3, TimeFrame.CURRENT);
		// No endHibernate follows in this test.
		assertTrue("System allows stowing a container below the minimum tier (reefer tunnel).", hasMessage(violation, YardPropertyKeys.YARD_STOW_NOT_AT_MIN_TIER));
	}

	/**
	 * Sets a minimum tier of 2 on stack "240703" only. Expected: a 20' or 40' at tier 1 of that
	 * stack gets YARD_STOW_NOT_AT_MIN_TIER; a 40' at "240503" tier 1 gets
	 * YARD_STOW_TIER_NOT_VALID_AT_ADJACENT_STACK because it reaches "240703"; tier 2 there, a 20'
	 * at "240503", and both lengths at "240903" pass. After a 40' is put at "240503.1", a 40' at
	 * tier 2 of "240503" must pass.
	 */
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
		// Found through the slot string with tier, as the comment on loc5 indicates.
		AbstractBin ybm0 = yardModel.findDescendantBinFromInternalSlotString(loc5, null);
		// The minimum tier is set on this bin only.
		ybm0.setFieldValue(BinField.ABN_Z_INDEX_MIN, 2L);
		// Passed to update explicitly before the bracket ends.
		_hibernateApi.update(ybm0);
		endHibernate(); //end yard model creation

		startHibernateWithUser(uc);

		AbstractBin ybm = getYardModel(yardTestScope);
		AbstractBin abnStow51 = ybm.findDescendantBinFromInternalSlotString("240703", null);
		AbstractBin stack2 = ybm.findDescendantBinFromInternalSlotString("240503", null);
		// Key of "240503" kept for the 20' and 40' requests behind the min tier stack.
		Serializable free20Foot = stack2.getPrimaryKey();
		AbstractBin stack3 = ybm.findDescendantBinFromInternalSlotString("240903", null);

		List<StowValidationRequest> reqs = new ArrayList<>();
		// 20' at tier 1 of the min tier stack.
		StowValidationRequest request1 = createAndAddReqToFacts(reqs, ufvGkey, abnStow51.getPrimaryKey(), 1L);
		StowValidationRequest request2 = createAndAddReqToFacts(reqs, ufvGkey2, abnStow51.getPrimaryKey(), 1L);
		// 40' at "240503" tier 1, which reaches the min tier stack.
		StowValidationRequest request3 = createAndAddReqToFacts(reqs, ufvGkey2, free20Foot, 1L); //behind reefer pos for 40 ft
		StowValidationRequest request4 = createAndAddReqToFacts(reqs, ufvGkey, abnStow51.getPrimaryKey(), 2L);
		StowValidationRequest request5 = createAndAddReqToFacts(reqs, ufvGkey2, abnStow51.getPrimaryKey(), 2L);
		StowValidationRequest request6 = createAndAddReqToFacts(reqs, ufvGkey, free20Foot, 1L); //behind reefer pos for 20 ft
		// "240903" is found with getAbnGkey, used as the bin key like getPrimaryKey elsewhere.
		StowValidationRequest request7 = createAndAddReqToFacts(reqs, ufvGkey, stack3.getAbnGkey(), 1L); //inline for 20 feet
		StowValidationRequest request8 = createAndAddReqToFacts(reqs, ufvGkey2, stack3.getAbnGkey(), 1L); //inline for 40 feet

		YardTestUtils.rebuildLivePositionableCacheForYard((Long) yardTestScope.getYrdGkey());

		// Each request names its own unit.
		_yardStowValidator.validateContainerAndPositionSuitability(reqs, TimeFrame.CURRENT);
		// Tier 1 is below the minimum of 2.
		assertTrue("System allows to stow 20' container below allowed min tier", hasMessage(request1.getViolationsChain(), YardPropertyKeys.YARD_STOW_NOT_AT_MIN_TIER));
		assertTrue("System allows to stow 40' container below allowed min tier", hasMessage(request2.getViolationsChain(), YardPropertyKeys.YARD_STOW_NOT_AT_MIN_TIER));
		// The 40' at "240503" is checked against the minimum of its neighbour stack.
		assertTrue("System allows to stow 40' container extending to below allowed min tier in adjacent stack", hasMessage(request3.getViolationsChain(), YardPropertyKeys.YARD_STOW_TIER_NOT_VALID_AT_ADJACENT_STACK));
		assertTrue("System does NOT allow to stow 20' container in tier-2 where min tier is 2", request4.isPositionSuitable());
		assertTrue("System does NOT allow to stow 40' container in tier-2 where min tier is 2", request5.isPositionSuitable());
		// A 20' at "240503" stays within its own stack, so the minimum does not apply.
		assertTrue("System does NOT allow to stow 20' container in tier-1 behind a stack where min tier is 2", request6.isPositionSuitable());
		assertTrue("System does NOT allow to stow 20' container in tier-1 next to a stack where min tier is 2", request7.isPositionSuitable());
		assertTrue("System does NOT allow to stow 40' container in tier-1 next to a stack where min tier is 2", request8.isPositionSuitable());

		endHibernate();

		//occupy tier 1 behind the min tier stack
		startHibernateWithUser(uc);
		ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
		// A 40' placed at tier 1 behind the min tier stack so a tier 2 request has support.
		makeUfv(cntrNbrC, eqType40, UfvTransitStateEnum.S40_YARD, "240503.1");
		endHibernate();
		startHibernateWithUser(uc);

		reqs = new ArrayList<>();
		// A 40' at tier 2 of "240503"; it reaches into tier 2 of the min tier stack.
		StowValidationRequest request9 = createAndAddReqToFacts(reqs, ufvGkey2, free20Foot, 2L);
		YardTestUtils.rebuildLivePositionableCacheForYard((Long) yardTestScope.getYrdGkey());
		_yardStowValidator.validateContainerAndPositionSuitability(reqs, TimeFrame.CURRENT);
		// Tier 2 is at the minimum, so the reach into "240703" is accepted.
		assertTrue("System does NOT allow to stow 40' container in tier-2 behind a stack where min tier is 2", request9.isPositionSuitable());

		endHibernate();
	}

    /**
     * Tests IYardManager.getStackInAdjacentRow from stack "240703": offsets 1, 2, -1 and -2 must
     * return "240903", "241103", "240503" and "240303". It then sets a default row spacing on the
     * block, recomputes its geometries, and expects the same four answers.
     */
    public void testResolveAdjacentStackApi() {

        String yardId = "STW54";

        // build simple model with one asc
        YardTestScope yts = setupSimpleAscYardModel(yardId, new String[]{"1"}, "24ASC", "48WS");

        ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
        UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());
        startHibernateWithUser(userContext);

        // The yard manager is taken from the bean factory rather than injected.
        IYardManager yrdManager = (IYardManager) Roastery.getBean("yardManager");

        AbstractBin ybm = getYardModel(yts);

        // try stack in row from an aft stack
        AbstractBin refBin = ybm.findDescendantBinFromInternalSlotString("240703", null);
        // The stack bin is downcast to YardStack before the call; the result is compared with the
        // bin's gkey.
        Serializable adjacentBinByApi = yrdManager.getStackInAdjacentRow(YardStack.downcast(refBin), 1);
        AbstractBin expectedBin = ybm.findDescendantBinFromInternalSlotString("240903", null);
        // Expected one row ahead.
        Assert.assertEquals("API could not find adjacent stack in 1 row ahead", expectedBin.getAbnGkey(), adjacentBinByApi);

        adjacentBinByApi = yrdManager.getStackInAdjacentRow(YardStack.downcast(refBin), 2);
        expectedBin = ybm.findDescendantBinFromInternalSlotString("241103", null);
        Assert.assertEquals("API could not find adjacent stack in 2 row ahead", expectedBin.getAbnGkey(), adjacentBinByApi);

        // A negative offset looks behind the reference stack.
        adjacentBinByApi = yrdManager.getStackInAdjacentRow(YardStack.downcast(refBin), -1);
        expectedBin = ybm.findDescendantBinFromInternalSlotString("240503", null);
        Assert.assertEquals("API could not find adjacent stack in 1 row behind", expectedBin.getAbnGkey(), adjacentBinByApi);

        adjacentBinByApi = yrdManager.getStackInAdjacentRow(YardStack.downcast(refBin), -2);
        expectedBin = ybm.findDescendantBinFromInternalSlotString("240303", null);
        Assert.assertEquals("API could not find adjacent stack in 2 row behind", expectedBin.getAbnGkey(), adjacentBinByApi);

        // set the row spacing for ASC
        StackBlock ascBlock = StackBlock.findStackBlock("24ASC");
        // Row spacing in centimetres on the block, going by the field name.
        ascBlock.setFieldValue(YardField.STKBLK_DEFAULT_ROW_SPACING_CM, 100.0d);
        // Recomputes the block's default geometries after the spacing change.
        yrdManager.setDefaultGeometriesForStackBlock(ascBlock);
        // Stores the spacing and geometry changes before the second round.
        endHibernate();
        // The second round runs in a bracket opened by a different helper, not the yard-scoped
        // user context of yts.
        startHibernateAtYard1111();

        // try stack in row from an aft stack
        adjacentBinByApi = yrdManager.getStackInAdjacentRow(YardStack.downcast(refBin), 1);
        // Same expected stacks as before the spacing change.
        expectedBin = ybm.findDescendantBinFromInternalSlotString("240903", null);
        Assert.assertEquals("API could not find adjacent stack in 1 row ahead", expectedBin.getAbnGkey(), adjacentBinByApi);

        adjacentBinByApi = yrdManager.getStackInAdjacentRow(YardStack.downcast(refBin), 2);
        expectedBin = ybm.findDescendantBinFromInternalSlotString("241103", null);
        Assert.assertEquals("API could not find adjacent stack in 2 row ahead", expectedBin.getAbnGkey(), adjacentBinByApi);

        adjacentBinByApi = yrdManager.getStackInAdjacentRow(YardStack.downcast(refBin), -1);
        expectedBin = ybm.findDescendantBinFromInternalSlotString("240503", null);
        Assert.assertEquals("API could not find adjacent stack in 1 row behind", expectedBin.getAbnGkey(), adjacentBinByApi);

        adjacentBinByApi = yrdManager.getStackInAdjacentRow(YardStack.downcast(refBin), -2);
        expectedBin = ybm.findDescendantBinFromInternalSlotString("240303", null);
        Assert.assertEquals("API could not find adjacent stack in 2 row behind", expectedBin.getAbnGkey(), adjacentBinByApi);

        endHibernate();

    }

    /**
     * Checks that a 40' reefer with unknown door orientation gets the orientation-unknown message,
     * while a 40' reefer with a known orientation is suitable for the same slot.
     */
    public void testReeferCtrOrientationUnknown() {

        // Ties into testFortyRfrCtrWithRfrStackStatus: the same reefer stack, position and tier,
        // where the aft-door unit was accepted there too.
        String yardId = "STW57";
        String reeferStack = "241103";
        String ctrId = "KRKW9819264";
        String ctrId2 = "KRKW9819274";
        String eqType40 = "40R0";
        String slot1 = "240101.1";

        // build simple model with one asc
        YardTestScope yts = setupSimpleAscYardModel(yardId, new String[]{ctrId, ctrId2}, "24ASC", "48WS");
        ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
        UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());
        startHibernateWithUser(userContext);
        ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);

        // The door direction is UNKNOWN for this unit.
        Serializable ufvGkey1 = makeUfv(ctrId, eqType40, UfvTransitStateEnum.S40_YARD, slot1, DoorDirectionEnum.UNKNOWN, true);
        Serializable ufvGkey2 = makeUfv(ctrId2, eqType40, UfvTransitStateEnum.S40_YARD, slot1, DoorDirectionEnum.AFT, true);

        // Same reefer stack and status as in the 40' reefer test.
        StackStatus reeferStack2Status = YardTestUtils.findOrCreateStackStatus(getYardBinFromBinName(reeferStack));
        reeferStack2Status.setStackstatusStatusChars("  2   ");
        endHibernate();

        startHibernateWithUser(userContext);

        AbstractBin ybm = getYardModel(yts);


        // create our place position for an asc
        AbstractBin stack1 = ybm.findDescendantBinFromInternalSlotString("241003", null);
        List<StowValidationRequest> requestList = new ArrayList<StowValidationRequest>();
        // Both requests target tier 1 of "241003".
        StowValidationRequest request1 = createAndAddReqToFacts(requestList, ufvGkey1, stack1.getPrimaryKey(), 1L);
        StowValidationRequest request2 = createAndAddReqToFacts(requestList, ufvGkey2, stack1.getPrimaryKey(), 1L);
        // Rebuilt before the batch call.
        YardTestUtils.rebuildLivePositionableCacheForYard((Long)yts.getYrdGkey());
        // test!
        _yardStowValidator.validateContainerAndPositionSuitability(requestList, TimeFrame.CURRENT);
        // The unknown-orientation key, not the non-reefer-slot key, is required here.
        assertTrue("System allows to place a 40' reefer container with unknown orientation",
                hasMessage(request1.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_ORIENTATION_UNKNOWN));
        // The aft-door unit must pass at the same slot.
        assertTrue("System does NOT allow to place a 40' reefer container in a reefer slot",
                request2.isPositionSuitable());

        endHibernate();


    }

    /**
     * Same open-top layout as testStowOnOpenTopCtr without any out-of-gauge update. A plain 20' on
     * the 20' open-top and a plain 40' on the 40' open-top must both end with no violation chain
     * at all.
     */
    public void testStowOnOpenTopCtrWithNoOog() throws BizViolation {
        String yardId = "STW48.2";
        String positionSlot = "240903.1";
        String positionSlot2 = "243003.1";
        String ctrId = "KRKW3819404";
        String ctrId2 = "KRKW3819414";
        String ctrId3 = "KRKW3819424";
        String ctrId4 = "KRKW3819434";
        String eqType20OpenTop = "21U0";
        String eqType40OpenTop = "40U0";
        String eqType20 = "2100";
        String eqType40 = "4000";
        String tzSlot1 = "240101.1";
        // Filled in later in the single validation bracket.
        UnitFacilityVisit ufv20Foot4 = null;
        UnitFacilityVisit ufv40Foot = null;

        // build simple model with one asc
        YardTestScope yts = setupSimpleAscYardModel(yardId, new String[]{ctrId, ctrId2, ctrId3, ctrId4}, "24ASC", "48WS");

        ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
        UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());
        startHibernateWithUser(userContext);
        ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);

        // open-top containers in the target slots, plain containers to stow on them
        makeUfv(ctrId, eqType20OpenTop, UfvTransitStateEnum.S40_YARD, positionSlot);
        // Open-top 40' at tier 1 of "243003".
        makeUfv(ctrId2, eqType40OpenTop, UfvTransitStateEnum.S40_YARD, positionSlot2);
        // Plain 20' to validate at the transfer slot.
        Serializable ufvGkey3 = makeUfv(ctrId3, eqType20, UfvTransitStateEnum.S40_YARD, tzSlot1);
        Serializable ufvGkey4 = makeUfv(ctrId4, eqType40, UfvTransitStateEnum.S40_YARD, tzSlot1);
        endHibernate();

        startHibernateWithUser(userContext);
        ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);

        AbstractBin ybm = getYardModel(yts);


        // create our place position for an asc
        AbstractBin stack1 = ybm.findDescendantBinFromInternalSlotString("240903", null);
        AbstractBin stack2 = ybm.findDescendantBinFromInternalSlotString("243003", null);
        // This lookup is not stored; only two stacks are used.
        ybm.findDescendantBinFromInternalSlotString("243203", null);
        List<StowValidationRequest> requestList = new ArrayList<StowValidationRequest>();
        // Tier 2 directly on the open-top 20'.
        StowValidationRequest request1 = createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 2L);

        ufv20Foot4 = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey3);
        YardTestUtils.rebuildLivePositionableCacheForYard((Long)yts.getYrdGkey());
        // test!
        _yardStowValidator.validateStowPositions(ufv20Foot4, requestList, TimeFrame.CURRENT);
        // A null chain means no violation of any kind.
        assertNull("System allows to stow a 20' container on a 20' open-top container.", request1.getViolationsChain());

        // stow a 40' on a 40'
        requestList = new ArrayList<StowValidationRequest>();
        // New list and request for the 40'.
        request1 = createAndAddReqToFacts(requestList, stack2.getPrimaryKey(), 2L);
        ufv40Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey4);
        _yardStowValidator.validateStowPositions(ufv40Foot, requestList, TimeFrame.CURRENT);
        // Null chain for the 40' on the 40' open-top.
        assertNull("System allows to stow a 40' container on a 40' open-top container.", request1.getViolationsChain());



        endHibernate();

    }

    /**
     * Checks that stack positions are validated against pending positionables held as pending chosen slots
     * in the stow validation request, for both current and future time frames.
     * @throws Exception
     */
    public void testConflictWithPendingPositionable() throws Exception {
        // Uses yard id "STW2", the same id as testContainerLength20NotAllowed. The 20' is first
        // validated with no pending chosen slots and must pass; the same request then receives a
        // map holding a chosen slot at that stack and tier 1 for another unit, and must report
        // YARD_STOW_SLOT_OCCUPIED in both CURRENT and FUTURE frames.
        String yardId = "STW2";
        String positionSlotAny = "240903.1";
        String ctrIdValidation = "KRKW7819253";
        String ctrIdPending = "KRKW7819246";
        String eqType = "2100";
        String unitCurrentPosSlot = "240101.1";
        // The pending unit is created at tier 1 of "243003", away from the target stack.
        String unitPendingPosSlot = "243003.1";
        YardTestScope yts = setupSimpleAscYardModel(yardId, new String[]{ctrIdValidation}, "24ASC", "48WS");
        ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
        UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());
        startHibernateWithUser(userContext);
        ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);

        // create units for pending moves in different positions
        Serializable ufvGkeyForValidation = makeUfv(ctrIdValidation, eqType, UfvTransitStateEnum.S40_YARD, unitCurrentPosSlot);
        // Only ctrIdValidation is listed in the setup call; the pending unit is still created
        // here.
        Serializable ufvGkeyForPending = makeUfv(ctrIdPending, eqType, UfvTransitStateEnum.S40_YARD, unitPendingPosSlot);
        // make positionSlot accept any length
        updateLengthAllowed(getYardModel(yts), positionSlotAny, SectionLengthsAllowedEnum.ANY);

        endHibernate();
        startHibernateWithUser(userContext);

        //load data
        UnitFacilityVisit ufvInYard = (UnitFacilityVisit) _hibernateApi.get(UnitFacilityVisit.class, ufvGkeyForValidation);
        assertNotNull("Test data setup - Unit facility visit for validation was not created", ufvInYard);
        // The pending unit's visit must exist too.
        ufvInYard = (UnitFacilityVisit) _hibernateApi.get(UnitFacilityVisit.class, ufvGkeyForPending);
        assertNotNull("Test data setup - Unit facility visit for pending move was not created", ufvInYard);
        // get yard bin
        Yard yard = ContextHelper.getThreadYard();
        assertNotNull("Test data setup - yard is null", yard);
        AbstractBin yardBinModel = yard.getYrdBinModel();
        assertNotNull("Test data setup - yardBinModel is null", yardBinModel);
        // Found with the slot string including tier, which this test treats as the stack bin.
        AbstractBin stackBin = yardBinModel.findDescendantBinFromInternalSlotString(positionSlotAny, null);
        assertNotNull("Test data setup - stackBin is null", stackBin);

        // set up validation request for next move
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkeyForValidation);
        // The two extra flags are passed as true here.
        StowValidationRequest svr = new StowValidationRequest(stackBin.getAbnGkey(), 1L, true, true);
        // The request names its unit, so validateStowPositions gets it both through the request
        // and the visit argument.
        svr.setUfvGKey(ufvGkeyForValidation);
        // Fixed-size list from Arrays.asList; the request is reused across the three calls below.
        List<StowValidationRequest> svrList = Arrays.asList(svr);

        // Rebuilt before the first validation.
        YardTestUtils.rebuildLivePositionableCacheForYard((Long)yts.getYrdGkey());

        // no pending chosen slots here so nothing should happen
        _yardStowValidator.validateStowPositions(ufv, svrList, TimeFrame.CURRENT);
        // Without pending slots the target is free.
        assertTrue("System does not allow a 20' container in an unoccupied slot.",
               svr.isPositionSuitable());

        //verify that with pending chosen slot set, validation will not be suitable
        Map<Long, ChosenSlot> pendingChosenSlots = new HashMap<Long, ChosenSlot>();
        // Downcast so the chosen slot can be built from a YardStack.
        YardStack yardStack = (YardStack) HibernateApi.getInstance().downcast(stackBin, YardStack.class);
        // Tier 1 of the target stack; the other numeric argument and the slot string are passed as
        // given.
        ChosenSlot pendingChosenSlot = new ChosenSlot(yardStack, 1L, -1L, unitCurrentPosSlot);
        // The map key is the pending unit's gkey; the Serializable returned by makeUfv must be a
        // Long here, or the cast throws ClassCastException.
        pendingChosenSlots.put((Long) ufvGkeyForPending, pendingChosenSlot);
        // The pending slots are attached to the request, so the same request now carries the
        // conflict.
        svr.setSvrPendingChosenSlots(pendingChosenSlots);

        // Same request and list, now with the pending slot.
        _yardStowValidator.validateStowPositions(ufv, svrList, TimeFrame.CURRENT);
        assertTrue("System does allow a 20' container in a slot occupied by pending positionable.",
               hasMessage(svr.getViolationsChain(), YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED));

        // Rebuilt again before the FUTURE check.
        YardTestUtils.rebuildLivePositionableCacheForYard((Long)yts.getYrdGkey());
        //verify same with future time frame
        _yardStowValidator.validateStowPositions(ufv, svrList, TimeFrame.FUTURE);
                // The same request is reused, so this assertion reads the chain left after the
                // FUTURE call.
                assertTrue("System does allow a 20' container in a slot occupied by pending positionable.",
                       hasMessage(svr.getViolationsChain(), YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED));

        endHibernate();
    }

    /**
     * Calls the private static method addPendingPositionablesForOneStVldReqToYardBinStoreReq of
     * YardStowValidatorImpl through reflection. One request with a chosen slot at tier 3 is added
     * to a YardBinStoreRequest, and afterwards the first pending positionable for that bin must
     * carry UFV_POS_TIER equal to 3.
     */
    public void testAddPendingPositionablesForOneStVldReqToYardBinStoreReq() {
        // The same key is used in the chosen slot and for reading the pending positionables
        // afterwards.
        final Long binGkey = 0L;
        final Long tierIndex = 3L;
        // Created outside the transaction so it can be inspected after the callback returns.
        final YardBinStoreRequest ybsr = new YardBinStoreRequest(0L);

        // The template runs the callback as a transaction with the test user context.
        PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
        // The returned collector is checked for messages after the callback.
        MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                Yard yard = ContextHelper.getThreadYard();
                Assert.assertNotNull("yard == null", yard);

                //create one unit; DON'T create another; only create a chosen slot entry for the unit for pending requests in a stack validation request
                Serializable ufvGkeyForPending = makeUfv("KRKW7519253", "2100", UfvTransitStateEnum.S40_YARD, "243003.1");
                // Flushes the new unit before the request and cache work that follows.
                HibernateApi.getInstance().flush();

                //set up chosen slot in stack validation request
                StowValidationRequest svr = new StowValidationRequest(ufvGkeyForPending, binGkey, tierIndex);
                Map<Long, ChosenSlot> chosenSlots = new HashMap<Long, ChosenSlot>();
                // Chosen slot for bin and tier index; the slot string and trailing arguments are
                // passed as given.
                chosenSlots.put((Long) ufvGkeyForPending, new ChosenSlot(binGkey, "xyz", tierIndex.longValue(), -1L, -1L, false));
                svr.setSvrPendingChosenSlots(chosenSlots);

                //get cache handle
                Long yardGkey = yard.getYrdGkey();
                // Rebuilt inside the transaction.
                YardTestUtils.rebuildLivePositionableCacheForYard(yardGkey);
                IYardCacheProvider yardCacheProvider = (IYardCacheProvider) PortalApplicationContext.getBean("yardCacheProvider");
                // Gets the yard's live positionable cache handle passed to the private method.
                ILivePositionableCache livePositionableCache = (ILivePositionableCache) yardCacheProvider.getLivePositionableCache(yardGkey, false).get();

                //add pending moves from placement requests to yard bin store request, verify contents of yard bin store request
                try {
                    // getDeclaredMethod needs the exact parameter types; renaming the method or
                    // changing its parameters breaks this test only at run time.
                    Method method = YardStowValidatorImpl.class.getDeclaredMethod("addPendingPositionablesForOneStVldReqToYardBinStoreReq", new Class[]{StowValidationRequest.class, YardBinStoreRequest.class, ILivePositionableCache.class});
                    // Required to call a private method reflectively.
                    method.setAccessible(true);
                    // Null target: only valid because the method is static; otherwise invoke
                    // throws NullPointerException.
                    method.invoke(null, svr, ybsr, livePositionableCache);
                } catch (Exception inE) {
                    Assert.fail("testAddPendingPositionablesForOneStVldReqToYardBinStoreReq(): method invocation failed. " + inE.getMessage());
                }
            }
        });
        // Fails if the transaction produced any message.
        Assert.assertFalse("testAddPendingPositionablesForOneStVldReqToYardBinStoreReq(): test execution failed.", msg.containsMessage());

        // Pending positionables grouped by bin key.
        Map<Long, List<IPositionable>> posMap = ybsr.getPendingPositionables();
        List<IPositionable> positionables = posMap.get(binGkey);
        // Only the first positionable is checked.
        ValueObject vo = positionables.get(0).getValueObject();
        assertNotNull("testAddPendingPositionablesForOneStVldReqToYardBinStoreReq(): vo was found to be null.", vo);
        // The Long tier index must equal the stored field value, 3L.
        assertEquals("testAddPendingPositionablesForOneStVldReqToYardBinStoreReq(): tier value not as expected", tierIndex, vo.getFieldValue(UnitField.UFV_POS_TIER));
    }

    /**
     * Delegates to the base tearDown; nothing is cleaned up here.
     */
    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }
}
