/*
 * Checks the yard hazmat rule's results and running time against a whole block full of containers
 * in a persisted yard. setUp turns block W to face east and sets the bin model anchor orientation
 * to zero. It then fills every stack of W with three containers, the third of class 21, creates a
 * class 11 challenger, and queues one tier-1 request per stack for the challenger in a shared
 * batch validator. One test validates a single work instruction for the challenger twice against
 * time limits, and the other runs the shared batch. tearDown purges every container created here
 * and restores the saved orientation.
 */
package com.talbero.yard.business.stow2.hazmat;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CompassDirectionEnum;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.DatabaseHelper;
import com.talbero.framework.persistence.DatabaseType;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinContext;
import com.talbero.spatial.business.model.BinType;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.YardTestUtils;
import com.talbero.yard.business.model.BaseYardTestCase;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.stow2.validator.BatchRequestYardStowValidator;
import com.talbero.yard.business.stow2.validator.DefaultYardStowValidatorFactory;
import com.talbero.yard.business.stow2.validator.IYardStowRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import junit.framework.TestCase;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class YardHazmatRuleLargeCaseSaTestSuite  extends BaseYardTestCase {

  public YardHazmatRuleLargeCaseSaTestSuite(String inS) {
    super(inS);
  }

  /**
   * Builds a scheduler validator limited to YardHazmatRule over the composite time frame; the cast
   * throws ClassCastException if the default factory's scheduler validator is not a
   * BatchRequestYardStowValidator.
   */
  BatchRequestYardStowValidator createValidator() {
    BatchRequestYardStowValidator validator = (BatchRequestYardStowValidator)
        new DefaultYardStowValidatorFactory().createForScheduler();
    validator.setTimeFrame(TimeFrame.COMPOSITE);
    validator.useSingleRule(new YardHazmatRule());
    return validator;
  }

  /**
   * Queues a request for the work instruction's unit at the bin and tier of its planned position,
   * and returns the same validator so calls can chain.
   */
  BatchRequestYardStowValidator addWiToValidator(WorkInstruction inWi, BatchRequestYardStowValidator inValidator) {
    LocPosition pos = inWi.getWiPosition();
    inValidator.addRequestForUfv(inWi.getWiUfv().getUfvGkey(), pos.getPosBin().getAbnGkey(), pos.getPosTier());
    return inValidator;
  }

  /**
   * A new validator per call keeps out requests from earlier calls, including the per-stack ones
   * queued in setUp; runValidation returns the single request queued here.
   */
  IYardStowRequest validateWorkInstruction(WorkInstruction inWi) {
    BatchRequestYardStowValidator validator = createValidator();
    addWiToValidator(inWi,validator);
    return validator.runValidation();
  }

  @Override
  protected void setUp() throws Exception {
    super.setUp();
    LogUtils.setLogLevel("com.talbero.yard.business.stow2", Level.DEBUG);

    // Runs before the transaction so that the yard's bins exist for the lookups below.
    YardHazmatTestUtils.setupYard1111BinsIfMissing(this);
    BaseYardTestCase templateOwner = this;

// Every setup step runs in one transaction as the test user at yard 1111.
PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
    MessageCollector msg = pt.invoke(
        new CarinaPersistenceCallback() {
          @Override
          protected void doInTransaction() {
            Yard yard = ContextHelper.getThreadYard();
            assertNotNull("setUp(): yard == null", yard);
            Facility facility = yard.getYrdFacility();
            Complex complex = facility.getFcyComplex();
            String eqType = "2200";
            _validator = createValidator();

            YardTestUtils.purgeAllWorkInstructions();
            // Keeps the current anchor orientation for tearDown to restore, and sets it to 0.0 for
            // these tests.
            _saveGeodeticOrientation = YardHazmatTestUtils.getExistingAndUpdateBinModelAnchorOrientation(0.0D);

            AbstractBin yardModel = yard.getYrdBinModel();

            // Block W is resolved by its internal slot name within the container stowage context;
            // setUp fails if either the context or the block is missing.
            BinContext cntrStowage = BinContext.findBinContext("STOWAGE_CONTAINERS");
            assertNotNull("setUp(): cntrStowage == null", cntrStowage);

            // Find block W; set its direction east.
            AbstractBin yardBlockBinW = yardModel.findDescendantBinFromInternalSlotString("W", cntrStowage);
            assertNotNull("setUp(): yardBlockW == null", yardBlockBinW);
            // The bin is downcast through Hibernate to StackBlock so that its direction can be
            // set; only its ABM_STACK descendants are then collected as targets.
            StackBlock yardBlockW = (StackBlock) HibernateApi.getInstance().downcast(yardBlockBinW, StackBlock.class);
            yardBlockW.updateStkblkDirection(CompassDirectionEnum.EAST);
            Collection<AbstractBin> yardStacks = yardBlockBinW.findDescendantsOfBinType(BinType.findBinType("ABM_STACK"));

            // Create a challenger container of class imdg_11

            _challengerGkey = setUpOneTestUfv(yard, complex, "2200", YHML_AO0011,
                "TIP.1", Arrays.asList(ImdgClass.IMDG_11));

            // In each stack, slots .1 and .2 get plain containers and slot .3 a class 21
            // container, with ids built from the stack name plus the tier digit; for a stack named
            // W22Z these would be W22Z1, W22Z2 and W22Z3.
            for (AbstractBin yardStackBin : yardStacks) {
              String binName = yardStackBin.getAbnName();
              setUpOneTestUfv(yard, complex, "2200", binName + "1", binName + ".1", null);
              setUpOneTestUfv(yard, complex, "2200", binName + "2", binName + ".2", null);
              // Create a container of class 21
              setUpOneTestUfv(yard, complex, "2200", binName + "3", binName + ".3",
                  Arrays.asList(ImdgClass.IMDG_21));
              // Queues the challenger at tier 1 of this stack in the shared validator, so the
              // validator ends up holding one request per stack.
              _validator.addRequestForUfv(_challengerGkey, yardStackBin.getAbnGkey(), 1L);
            }
          }
        }
    );
    // Fails setUp if the transaction collected any message.
    assertFalse("setUp(): test params setup failed.", msg.containsMessage());
  }

  public void testSegregationForLotsOfContainers() {
    LogUtils.setLogLevel(this.getClass(), Level.DEBUG);
    LogUtils.setLogLevel(YardHazmatRule.class, Level.DEBUG);
    PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
    MessageCollector msg = pt.invoke(
        new CarinaPersistenceCallback() {
          @Override
          protected void doInTransaction() {

            // Clears work instructions so that only the challenger's instruction created below
            // exists.
            YardTestUtils.purgeAllWorkInstructions();

            UnitFacilityVisit challenger = UnitFacilityVisit.hydrate(_challengerGkey);

            // Plans the challenger into slot W22Z.3, which setUp already filled with a class 21
            // container.
            WorkInstruction challengerWi = YardHazmatTestUtils.createTestWi(challenger, "W22Z.3", getYrd1111());
            IYardStowRequest request;

            CodeTimer ctReportAllErrors = new CodeTimer(LOGGER);
            // Each validation builds a fresh validator, so it checks only this one work
            // instruction; exactly one violation, the longitudinal one, is expected.
            request = validateWorkInstruction(challengerWi);
            ctReportAllErrors.reportInterval("testSegregationForLotsOfContainers: end check that reports all errors");

            // Make sure that the elapsed time does not get too long.
            assertTrue("testSegregationForLotsOfContainers(): Check for all errors took more than 6 seconds. "
                    + ctReportAllErrors.getTotalMillis(), ctReportAllErrors.getTotalMillis() < 6000);
            assertTrue("testSegregationForLotsOfContainers(): Did not find expected violation.", request.hasError(
                YardPropertyKeys.YARD_STOW_HAZMAT_LONGITUDINALLY_FROM));
            assertEquals("unexpected number of violations", 1, request.getAllViolations().size());

            CodeTimer ctFailFirstError = new CodeTimer(LOGGER);
            // The repeated run must finish in under 4000 ms, tighter than the first run's 6000 ms
            // limit, and must still report exactly one violation.
            request = validateWorkInstruction(challengerWi);
            assertTrue("testSegregationForLotsOfContainers(): Check for first error took more than 2 seconds.",
                ctFailFirstError.getTotalMillis() < 4000);
            assertEquals("testSegregationForLotsOfContainers unexpected number of violations", 1,
                request.getAllViolations().size());
            ctFailFirstError.reportInterval("testSegregationForLotsOfContainers: end check that fails on first error");
          }
        }
    );
    assertFalse("testSegregationForLotsOfContainers(): conflict test failed. " + msg.toString(), msg.containsMessage());
  }

  public void testRunningTimeOfYardHazMatValidator() {
    LogUtils.setLogLevel(this.getClass(), Level.DEBUG);
    // Rule logging is set to ERROR so that its debug output is not produced during the timed
    // batch.
    LogUtils.setLogLevel(YardHazmatRule.class, Level.ERROR);
    PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
    MessageCollector msg = pt.invoke(
        new CarinaPersistenceCallback() {
          @Override
          protected void doInTransaction() {

            YardTestUtils.purgeAllWorkInstructions();

            UnitFacilityVisit challenger = UnitFacilityVisit.hydrate(_challengerGkey);

            YardHazmatTestUtils.createTestWi(challenger, "W22Z.3", getYrd1111());

            CodeTimer ctHazMat = new CodeTimer(LOGGER);
            DatabaseHelper dbHelper = (DatabaseHelper) Roastery.getBean("dbHelper");
            // The limit is 25 seconds on Oracle and 15 on any other database; the check compares
            // milliseconds, so 15 becomes 15000.
            int allowedSeconds = DatabaseType.ORACLE.equals(dbHelper.databaseType())  ? 25 : 15;

            // Runs the shared batch from setUp, which holds one challenger request per stack of
            // block W; only its elapsed time is checked, not its results.
            _validator.runValidations();
            ctHazMat.reportInterval("testRunningTimeOfYardHazMatValidator: end check that fails on first error");

            // Make sure that the elapsed time does not get too long.
            assertTrue("testRunningTimeOfYardHazMatValidator(): Check for running time took more than "
                + allowedSeconds + " seconds.", ctHazMat.getTotalMillis() < 1000 * allowedSeconds );

          }
        }
    );
    assertFalse("testRunningTimeOfYardHazMatValidator(): conflict test failed. " + msg.toString(), msg.containsMessage());
  }

  @Override
  protected void tearDown() throws Exception {
// Cleanup runs in its own transaction, and super.tearDown is called only after that transaction.
PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
    MessageCollector msg = pt.invoke(
        new CarinaPersistenceCallback() {
          @Override
          protected void doInTransaction() {
            // Purges by container id every unit that setUp created, the challenger included, then
            // puts back the anchor orientation saved in setUp.
            _idsForCreatedContainers.forEach(cntrId -> YardHazmatRuleLargeCaseSaTestSuite.this.purgeUnitsByEqId(cntrId));
            YardHazmatTestUtils.getExistingAndUpdateBinModelAnchorOrientation(_saveGeodeticOrientation);
          }
        }
    );
    assertFalse("setUp(): test params setup failed.", msg.containsMessage());
    super.tearDown();
  }

  /**
   * Creates one container at the given slot through the shared helper and, when hazard classes are
   * given, attaches a new hazards entity with one item per class; a null list leaves the unit
   * without hazards. The id is recorded for tearDown whether or not hazards were added.
   */
  private long setUpOneTestUfv(Yard inYard, Complex inComplex, String inEqType, String inCntrId, String inInitialPosSlot,
                               @Nullable List<ImdgClass> inHazClasses) {

    Long ufvGkey = YardHazmatTestUtils.setupOneUfv(this, inYard, inComplex, inEqType, inCntrId, inInitialPosSlot);
    UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
    if (inHazClasses != null) {
      Hazards hazards = Hazards.createHazardsEntity();
      for (ImdgClass hazClass : inHazClasses) {
        hazards.addHazardItem(hazClass, "");
      }
      Unit unit = ufv.getUfvUnit();
      unit.attachHazards(hazards);
    }
    _idsForCreatedContainers.add(inCntrId);
    return ufvGkey;
  }

  protected static final Logger LOGGER = Logger.getLogger(YardHazmatRuleLargeCaseSaTestSuite.class);

  private static final String YHML_AO0011 = "YHML_AO0011";

  /**
   * Set in setUp, then rehydrated by each test inside its own transaction.
   */
  private Long _challengerGkey;
  private final List<String> _idsForCreatedContainers = new ArrayList<>();
  /**
   * Built in setUp with one challenger request per stack; only the running-time test runs it.
   */
  private BatchRequestYardStowValidator _validator;
  /**
   * Anchor orientation read in setUp and restored in tearDown.
   */
  private Double _saveGeodeticOrientation = null;
}
