/*
 * Checks which stow violation keys the yard stow validator reports when a container or TBDU is
 * placed at a slot in small test yard blocks. Each test builds a yard model and an inventory
 * model, writes them through the harness, and then validates inside a session opened with
 * session().openAndRun. The validateUfv, createWiForUfv, createWiForTbdu and getValidatorFactory
 * helpers are inherited, not declared here. The Parameterized runner runs every test twice, with
 * the live data cache on and then off, so each expectation must hold in both modes.
 */
package com.talbero.yard.business.stow2;

import com.talbero.argo.business.atoms.SectionLengthsAllowedEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.argo.testharness.config.ConfigModel;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.yard.YardConfig;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.layout.ICoordinate;
import com.talbero.yard.business.stow2.validator.IRailTzYardStowValidator;
import com.talbero.yard.business.stow2.validator.ISchedulerYardStowValidator;
import com.talbero.yard.business.stow2.validator.IYardStowRequest;
import com.talbero.yard.testharness.YardModel;
import com.talbero.yard.testharness.YardModelFactory;
import com.talbero.yard.testharness.inventory.InventoryModel;
import com.talbero.yard.testharness.inventory.TbduBuilder;
import com.talbero.yard.testharness.inventory.UfvBuilder;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

/**
 * Parameterized makes JUnit build one instance per row returned by parameters() and run all tests
 * on each instance.
 */
@RunWith(Parameterized.class)
public class YardStowValidatorL2SaTestSuite extends BaseN4Test implements YardStowValidatorMixin {

  /**
   * JUnit injects index 0 of the current parameter row here, and it requires this field to be
   * public; it holds true or false for the whole run of one instance.
   */
  @Parameterized.Parameter(0)
  public Boolean _useLiveDataCache;

  /**
   * The name pattern puts the flag value into each test's display name, so a failure shows whether
   * the cache was on or off.
   */
  @Parameterized.Parameters(name = "useLiveDataCache={0}")
  public static Collection<Object[]> parameters() {
    // Two single-element rows give exactly two runs of the suite, one with true and one with
    // false.
    return Arrays.asList(
        new Object[][]{
            {true},
            {false},
        }
    );
  }

  /**
   * Runs before every test, so the cache setting is in place before any models are written or
   * sessions opened.
   */
  @Before
  public void configureLiveDataCache() {
    setLiveDataCacheEnabled(_useLiveDataCache);
  }

  /**
   * The inventory puts no unit into the yard, so a target whose last coordinate argument is 2,
   * unlike the 1 used elsewhere, has nothing under it and must be reported as floating.
   */
  @Test
  public void testFloatingContainer() {
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    InventoryModel invModel = new InventoryModel();
    UfvBuilder myUnit = invModel.createContainer()
        .withLength20();

    // Models have to be written before the session opens, because validation inside the lambda
    // reads the stored yard and inventory.
    harness().writeModels(yardModel, invModel);

    session().openAndRun(() -> {
      ICoordinate target = yardModel.coordinate("A", 1, 1, 2);

      validateUfv(myUnit.getUfvGkey(), target, TimeFrame.CURRENT)
          .assertOneViolation(YardPropertyKeys.YARD_STOW_CONTAINER_FLOATS_NONE_BELOW);
    });
  }

  /**
   * With the section limited to ONLY_40_45, the 20 is rejected for its length and the 40 and 45
   * pass at the same target.
   */
  @Test
  public void testSectionLengthOnly40() {
    YardModel yardModel = YardModelFactory.smallTranstainerBlock()
        .useUniqueBinCodeForThisTest()
        .withSectionLengthsAllowed(SectionLengthsAllowedEnum.ONLY_40_45);
    InventoryModel invModel = new InventoryModel();
    UfvBuilder my20 = invModel.createContainer().withLength20();
    UfvBuilder my40 = invModel.createContainer().withLength40();
    UfvBuilder my45 = invModel.createContainer().withLength45();
    harness().writeModels(yardModel, invModel);

    session().openAndRun(() -> {
      ICoordinate target = yardModel.coordinate("A", 2, 1, 1);

      validateUfv(my20.getUfvGkey(), target, TimeFrame.CURRENT)
          .assertOneViolation(YardPropertyKeys.YARD_STOW_CTR_LENGTH_NOT_ALLOWED);
      validateUfv(my40.getUfvGkey(), target, TimeFrame.CURRENT)
          .assertSuccess();
      validateUfv(my45.getUfvGkey(), target, TimeFrame.CURRENT)
          .assertSuccess();
    });
  }

  /**
   * Mirror of the ONLY_40_45 case: the 20 passes, while the 40 and 45 each get the
   * length-not-allowed key. Only the presence of that key is asserted here.
   */
  @Test
  public void testSectionLengthOnly20() {
    YardModel yardModel = YardModelFactory.smallTranstainerBlock()
        .useUniqueBinCodeForThisTest()
        .withSectionLengthsAllowed(SectionLengthsAllowedEnum.ONLY_20);
    InventoryModel invModel = new InventoryModel();
    UfvBuilder my20 = invModel.createContainer().withLength20();
    UfvBuilder my40 = invModel.createContainer().withLength40();
    UfvBuilder my45 = invModel.createContainer().withLength45();
    harness().writeModels(yardModel, invModel);

    session().openAndRun(() -> {
      ICoordinate target = yardModel.coordinate("A", 3, 1, 1);

      validateUfv(my20.getUfvGkey(), target, TimeFrame.CURRENT)
          .assertSuccess();
      validateUfv(my40.getUfvGkey(), target, TimeFrame.CURRENT)
          .assertViolation(YardPropertyKeys.YARD_STOW_CTR_LENGTH_NOT_ALLOWED);
      validateUfv(my45.getUfvGkey(), target, TimeFrame.CURRENT)
          .assertViolation(YardPropertyKeys.YARD_STOW_CTR_LENGTH_NOT_ALLOWED);
    });
  }

  /**
   * In the default descending block, index 1 is an edge for long units: the 20 fits there, but the
   * 40 and 45 get the no-overhangee key. At index 5 every unit passes.
   */
  @Test
  public void test40sOnEdgeOfBlockDescending() {
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    InventoryModel invModel = new InventoryModel();
    UfvBuilder my20 = invModel.createContainer().withLength20();
    UfvBuilder my40 = invModel.createContainer().withLength40();
    UfvBuilder my45 = invModel.createContainer().withLength45();
    harness().writeModels(yardModel, invModel);

    session().openAndRun(() -> {
      ICoordinate target = yardModel.coordinate("A", 1, 1, 1);

      validateUfv(my20.getUfvGkey(), target, TimeFrame.CURRENT)
          .assertSuccess();
      validateUfv(my40.getUfvGkey(), target, TimeFrame.CURRENT)
          .assertOneViolation(YardPropertyKeys.YARD_STOW_CTR_LENGTH_NOT_ALLOWED_NO_OVERHANGEE);
      validateUfv(my45.getUfvGkey(), target, TimeFrame.CURRENT)
          .assertOneViolation(YardPropertyKeys.YARD_STOW_CTR_LENGTH_NOT_ALLOWED_NO_OVERHANGEE);

      // The loop covers all three units created above, so each length must pass at index 5.
      target = yardModel.coordinate("A", 5, 1, 1);

      for (UfvBuilder u : invModel.getUnits()) {
        validateUfv(u.getUfvGkey(), target, TimeFrame.CURRENT)
            .assertSuccess();
      }
    });
  }

  /**
   * Even with ALLOW_PARTIAL_OVERHANG_45 set, the expected results in this descending block are:
   * index 1 allows only the 20, index 2 allows the 20 and the 40 but not the 45, and index 3 and
   * above allow all three lengths.
   */
  @Test
  public void test45sOnEdgeOfBlockDescendingAllowPartialOverhang() {
    ConfigModel configModel = new ConfigModel()
        .withConfig(YardConfig.ALLOW_PARTIAL_OVERHANG_45, true);
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    InventoryModel invModel = new InventoryModel();
    UfvBuilder my20 = invModel.createContainer().withLength20();
    UfvBuilder my40 = invModel.createContainer().withLength40();
    UfvBuilder my45 = invModel.createContainer().withLength45();
    // The config model is written along with the yard and inventory, so the setting is stored
    // before validation.
    harness().writeModels(configModel, yardModel, invModel);

    session().openAndRun(() -> {
      ICoordinate target = yardModel.coordinate("A", 1, 1, 1);

      // These calls use the validateUfv overload with no TimeFrame argument.
      validateUfv(my20.getUfvGkey(), target)
          .assertSuccess();
      validateUfv(my40.getUfvGkey(), target)
          .assertOneViolation(YardPropertyKeys.YARD_STOW_CTR_LENGTH_NOT_ALLOWED_NO_OVERHANGEE);
      validateUfv(my45.getUfvGkey(), target)
          .assertViolation(YardPropertyKeys.YARD_STOW_CTR_LENGTH_NOT_ALLOWED_NO_OVERHANGEE);

      target = yardModel.coordinate("A", 2, 1, 1);

      validateUfv(my20.getUfvGkey(), target)
          .assertSuccess();
      validateUfv(my40.getUfvGkey(), target)
          .assertSuccess();
      validateUfv(my45.getUfvGkey(), target)
          .assertViolation(YardPropertyKeys.YARD_STOW_CTR_LENGTH_NOT_ALLOWED_NO_OVERHANGEE);

      target = yardModel.coordinate("A", 3, 1, 1);

      validateUfv(my20.getUfvGkey(), target)
          .assertSuccess();
      validateUfv(my40.getUfvGkey(), target)
          .assertSuccess();
      validateUfv(my45.getUfvGkey(), target)
          .assertSuccess();

      target = yardModel.coordinate("A", 5, 1, 1);

      for (UfvBuilder u : invModel.getUnits()) {
        validateUfv(u.getUfvGkey(), target)
            .assertSuccess();
      }
    });
  }

  /**
   * Same checks on the ascending block, with the edges swapped: here index 5 rejects the 40 and
   * 45, and index 1 accepts every length.
   */
  @Test
  public void test40sOnEdgeOfBlockAscending() {

    YardModel yardModel = YardModelFactory.smallTranstainerBlockAscending();
    InventoryModel invModel = new InventoryModel();
    UfvBuilder my20 = invModel.createContainer().withLength20();
    UfvBuilder my40 = invModel.createContainer().withLength40();
    UfvBuilder my45 = invModel.createContainer().withLength45();
    harness().writeModels(yardModel, invModel);

    session().openAndRun(() -> {
      ICoordinate target = yardModel.coordinate("A", 5, 1, 1);

      validateUfv(my20.getUfvGkey(), target, TimeFrame.CURRENT)
          .assertSuccess();
      validateUfv(my40.getUfvGkey(), target, TimeFrame.CURRENT)
          .assertOneViolation(YardPropertyKeys.YARD_STOW_CTR_LENGTH_NOT_ALLOWED_NO_OVERHANGEE);
      validateUfv(my45.getUfvGkey(), target, TimeFrame.CURRENT)
          .assertOneViolation(YardPropertyKeys.YARD_STOW_CTR_LENGTH_NOT_ALLOWED_NO_OVERHANGEE);

      target = yardModel.coordinate("A", 1, 1, 1);

      for (UfvBuilder u : invModel.getUnits()) {
        validateUfv(u.getUfvGkey(), target, TimeFrame.CURRENT)
            .assertSuccess();
      }
    });

  }

  /**
   * Occupied slots are A1,1,1, A2,2,1 and A5,2,1. A 20 fails only on those slots. A 40 or 45 also
   * fails when the next lower index in the same row is occupied: for example A2,1,1 fails because
   * A1,1,1 is taken, while A4,2,1 passes because A3,2,1 is empty.
   */
  @Test
  public void testPositionOccupiedWith20Descending() {
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    // The inventory model gets the yard model here so that the withCurrentPosition coordinates can
    // place the three filler containers.
    InventoryModel invModel = new InventoryModel(yardModel);
    UfvBuilder my20 = invModel.createContainer().withLength20();
    UfvBuilder my40 = invModel.createContainer().withLength40();
    UfvBuilder my45 = invModel.createContainer().withLength45();
    invModel.createContainer().withCurrentPosition(yardModel.coordinate("A", 1, 1, 1));
    invModel.createContainer().withCurrentPosition(yardModel.coordinate("A", 2, 2, 1));
    invModel.createContainer().withCurrentPosition(yardModel.coordinate("A", 5, 2, 1));
    harness().writeModel(invModel);

    session().openAndRun(() -> {
      Long ufv = my20.getUfvGkey();

      validateUfv(ufv, yardModel.coordinate("A", 1, 1, 1))
          .assertViolation(YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED);
      validateUfv(ufv, yardModel.coordinate("A", 1, 2, 1))
          .assertSuccess();
      validateUfv(ufv, yardModel.coordinate("A", 2, 1, 1))
          .assertSuccess();
      validateUfv(ufv, yardModel.coordinate("A", 2, 2, 1))
          .assertViolation(YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED);
    });

    // Each long unit is checked in its own session; the enhanced-for variable is effectively
    // final, so the lambda can capture it.
    for (UfvBuilder b : Arrays.asList(my40, my45)) {
      session().openAndRun(() -> {
        Long ufv = b.getUfvGkey();

        // Index 1 gives a long unit two problems at once: the edge rule and the occupied slot. The
        // chained asserts expect both keys on the same result.
        validateUfv(ufv, yardModel.coordinate("A", 1, 1, 1))
            .assertViolation(YardPropertyKeys.YARD_STOW_CTR_LENGTH_NOT_ALLOWED_NO_OVERHANGEE)
            .assertViolation(YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED);
        validateUfv(ufv, yardModel.coordinate("A", 1, 2, 1))
            .assertViolation(YardPropertyKeys.YARD_STOW_CTR_LENGTH_NOT_ALLOWED_NO_OVERHANGEE);
        // A2,1,1 is free, but the 40 or 45 reaches into occupied A1,1,1, which gives the
        // hanger-stack key instead of slot-occupied.
        validateUfv(ufv, yardModel.coordinate("A", 2, 1, 1))
            .assertViolation(YardPropertyKeys.YARD_STOW_HANGER_STACK_OCCUPIED);
        validateUfv(ufv, yardModel.coordinate("A", 2, 2, 1))
            .assertViolation(YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED);
        validateUfv(ufv, yardModel.coordinate("A", 3, 1, 1))
            .assertSuccess();
        validateUfv(ufv, yardModel.coordinate("A", 3, 2, 1))
            .assertViolation(YardPropertyKeys.YARD_STOW_HANGER_STACK_OCCUPIED);
        validateUfv(ufv, yardModel.coordinate("A", 4, 1, 1))
            .assertSuccess();
        validateUfv(ufv, yardModel.coordinate("A", 4, 2, 1))
            .assertSuccess();
        validateUfv(ufv, yardModel.coordinate("A", 5, 1, 1))
            .assertSuccess();
        validateUfv(ufv, yardModel.coordinate("A", 5, 2, 1))
            .assertViolation(YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED);
      });
    }
  }

  /**
   * Three scheduler requests are validated in one batch, and the results are read back by index in
   * the order they were added. Here addRequestForUfv takes stack gkeys; the rail TZ test passes
   * bin gkeys.
   */
  @Test
  public void testBatchValidationRequest() {
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    InventoryModel invModel = new InventoryModel(yardModel);
    UfvBuilder my20 = invModel.createContainer().withLength20();
    UfvBuilder my40 = invModel.createContainer().withLength40();
    invModel.createContainer().withCurrentPosition(yardModel.coordinate("A", 1, 1, 1));
    harness().writeModel(invModel);

    session().openAndRun(() -> {
      Long stack1 = yardModel.getStackGkey("A", 1, 1);
      Long stack2 = yardModel.getStackGkey("A", 2, 1);

      ISchedulerYardStowValidator validator = getValidatorFactory().createForScheduler();
      validator.addRequestForUfv(my20.getUfvGkey(), stack1, 1L);
      validator.addRequestForUfv(my40.getUfvGkey(), stack1, 1L);
      validator.addRequestForUfv(my40.getUfvGkey(), stack2, 1L);

      List<IYardStowRequest> requests = validator.runValidations().getYardStowRequests();
      // Stack A1,1 holds the filler container, so the 20 there reports slot-occupied.
      Assert.assertTrue(requests.get(0).hasError(YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED));
      // Only the edge-rule key is asserted for the 40 at stack A1,1; other keys on that request
      // are not checked.
      Assert.assertTrue(requests.get(1).hasError(YardPropertyKeys.YARD_STOW_CTR_LENGTH_NOT_ALLOWED_NO_OVERHANGEE));
      // The 40 at stack A2,1 reaches into the occupied A1,1. The test only checks that the request
      // fails, without naming a key.
      Assert.assertTrue(requests.get(2).isFailure());
    });
  }

  /**
   * Only stack A2,2 is marked temp-blocked. A 20 is rejected only on that stack. A 40 at A3,2,1
   * gets a separate key because it reaches into blocked A2,2, while A3,1,1 and A4,1,1 stay clear.
   */
  @Test
  public void testStackStatusTempBlockedDescending() {
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    yardModel.withTempBlocked(yardModel.stack("A", 2, 2));
    InventoryModel invModel = new InventoryModel();
    UfvBuilder my20 = invModel.createContainer().withLength20();
    UfvBuilder my40 = invModel.createContainer().withLength40();
    harness().writeModels(yardModel, invModel);

    session().openAndRun(() -> {
      Long ufvGKey = my20.getUfvGkey();

      validateUfv(ufvGKey, yardModel.coordinate("A", 1, 2, 1))
          .assertSuccess();
      validateUfv(ufvGKey, yardModel.coordinate("A", 2, 1, 1))
          .assertSuccess();
      validateUfv(ufvGKey, yardModel.coordinate("A", 2, 2, 1))
          .assertViolation(YardPropertyKeys.YARD_STOW_STACK_TEMP_BLOCKED);
    });

    session().openAndRun(() -> {
      Long ufvGkey = my40.getUfvGkey();

      validateUfv(ufvGkey, yardModel.coordinate("A", 2, 2, 1))
          .assertViolation(YardPropertyKeys.YARD_STOW_STACK_TEMP_BLOCKED);
      validateUfv(ufvGkey, yardModel.coordinate("A", 3, 1, 1))
          .assertSuccess();
      validateUfv(ufvGkey, yardModel.coordinate("A", 3, 2, 1))
          .assertViolation(YardPropertyKeys.YARD_STOW_EXTENDS_TO_STACK_TEMP_BLOCKED);
      validateUfv(ufvGkey, yardModel.coordinate("A", 4, 1, 1))
          .assertSuccess();
    });
  }

  /**
   * No unit sits at A2,2,1, but a TBDU work instruction in PUT_UNDERWAY targets it. With
   * TimeFrame.COMPOSITE that pending put is expected to make the slot count as occupied.
   */
  @Test
  public void testTbduWorkInstruction() {
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    InventoryModel invModel = new InventoryModel(yardModel);
    TbduBuilder tbduBuilder = invModel.createTbdu();
    UfvBuilder ufvBuilder = invModel.createContainer();
    harness().writeModel(invModel);
    ICoordinate target = yardModel.coordinate("A", 2, 2, 1);
    createWiForTbdu(tbduBuilder, target, WiMoveStageEnum.PUT_UNDERWAY);
    session().openAndRun(() ->
        validateUfv(ufvBuilder.getUfvGkey(), target, TimeFrame.COMPOSITE)
            .assertViolation(YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED)
    );
  }

  /**
   * spot1 is taken by a container in place, spot2 by ufvB's put-underway instruction and spot3 by
   * tbduD's. The rail TZ validator in COMPOSITE time frame must report slot-occupied for every UFV
   * and TBDU request against all three.
   */
  @Test
  public void testCombinationOfUfvsAndTbdus() {
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    InventoryModel invModel = new InventoryModel(yardModel);
    invModel.createContainer().withCurrentPosition(yardModel.coordinate("A", 1, 1, 1));
    UfvBuilder ufvB = invModel.createContainer();
    UfvBuilder ufvC = invModel.createContainer();
    TbduBuilder tbduD = invModel.createTbdu();
    TbduBuilder tbduE = invModel.createTbdu();

    harness().writeModel(invModel);

    ICoordinate spot1 = yardModel.coordinate("A", 1, 1, 1);
    ICoordinate spot2 = yardModel.coordinate("A", 2, 1, 1);
    ICoordinate spot3 = yardModel.coordinate("A", 3, 1, 1);

    createWiForUfv(ufvB, spot2, WiMoveStageEnum.PUT_UNDERWAY);
    createWiForTbdu(tbduD, spot3, WiMoveStageEnum.PUT_UNDERWAY);

    session().openAndRun(() -> {
      IRailTzYardStowValidator validator = getValidatorFactory().createForRailTz();
      validator.setTimeFrame(TimeFrame.COMPOSITE);
      // Requests here pass bin gkeys from the coordinates, not stack gkeys as in the scheduler
      // test.
      validator.addRequestForUfv(ufvC.getUfvGkey(), spot1.getBinGkey(), 1L);
      validator.addRequestForUfv(ufvC.getUfvGkey(), spot2.getBinGkey(), 1L);
      validator.addRequestForUfv(ufvC.getUfvGkey(), spot3.getBinGkey(), 1L);
      validator.addRequestForTbdu(tbduE.getTbduGkey(), spot1.getBinGkey(), 1L);
      validator.addRequestForTbdu(tbduE.getTbduGkey(), spot2.getBinGkey(), 1L);
      validator.addRequestForTbdu(tbduE.getTbduGkey(), spot3.getBinGkey(), 1L);
      // This loop asserts slot-occupied on every returned request, so a request missing from the
      // list would go unchecked.
      for (IYardStowRequest r : validator.runValidations().getYardStowRequests()) {
        Assert.assertTrue(r.hasError(YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED));
      }

      // The second pass adds requests with 2L in place of 1L against the two spots held only by
      // work instructions. It expects every request returned from this run to succeed.
      validator.addRequestForUfv(ufvC.getUfvGkey(), spot2.getBinGkey(), 2L);
      validator.addRequestForTbdu(tbduE.getTbduGkey(), spot3.getBinGkey(), 2L);
      for (IYardStowRequest r : validator.runValidations().getYardStowRequests()) {
        Assert.assertTrue(r.isSuccess());
      }
    });
  }

  /**
   * The 40 sits at A3,1,1, and the target A4,1,1 would reach into that same stack. Success shows
   * the unit's own current position does not count against it.
   */
  @Test
  public void test40AgainstSelf() {
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    InventoryModel invModel = new InventoryModel(yardModel);
    UfvBuilder myUnit = invModel.createContainer()
        .withLength40()
        .withCurrentPosition(yardModel.coordinate("A", 3, 1, 1));
    harness().writeModels(invModel);

    session().openAndRun(() -> {
      ICoordinate target = yardModel.coordinate("A", 4, 1, 1);

      validateUfv(myUnit.getUfvGkey(), target)
          .assertSuccess();
    });
  }

  /**
   * The unit at the destination is marked RETIRED in both visit state and transit state before
   * validation. The active unit is then expected to validate cleanly into that slot.
   */
  @Test
  public void testRetiredUnit() {
    YardModel yardModel = YardModelFactory.ascBlockWithTwoEndTz();
    InventoryModel invModel = new InventoryModel(yardModel);
    ICoordinate currentPosition = yardModel.coordinate("B", 1, 1, 1);
    ICoordinate destinationPosition = yardModel.coordinate("B", 5, 1, 1);
    UfvBuilder retiredUnit = invModel.createContainer()
        .withCurrentPosition(destinationPosition);
    UfvBuilder activeUnit = invModel.createContainer()
        .withCurrentPosition(currentPosition);
    harness().writeModel(invModel);

    session().openAndRun(() -> {
      // This state change runs in an earlier session than the validation, so the validating
      // session starts after the update.
      UnitFacilityVisit retiredUfv = UnitFacilityVisit.hydrate(retiredUnit.getUfvGkey());
      retiredUfv.setFieldValue(InventoryField.UFV_VISIT_STATE, UnitVisitStateEnum.RETIRED);
      retiredUfv.setFieldValue(InventoryField.UFV_TRANSIT_STATE, UfvTransitStateEnum.S99_RETIRED);
    });

    session().openAndRun(() -> {
      validateUfv(activeUnit.getUfvGkey(), destinationPosition).assertSuccess();
    });
  }

  /**
   * Same pattern as the retired case, using DEPARTED and S70_DEPARTED: a departed unit left at the
   * destination must not block the active unit.
   */
  @Test
  public void testDepartedUnit() {
    YardModel yardModel = YardModelFactory.ascBlockWithTwoEndTz();
    InventoryModel invModel = new InventoryModel(yardModel);
    ICoordinate currentPosition = yardModel.coordinate("B", 1, 1, 1);
    ICoordinate destinationPosition = yardModel.coordinate("B", 5, 1, 1);
    UfvBuilder departedUnit = invModel.createContainer()
        .withCurrentPosition(destinationPosition);
    UfvBuilder activeUnit = invModel.createContainer()
        .withCurrentPosition(currentPosition);
    harness().writeModel(invModel);

    session().openAndRun(() -> {
      UnitFacilityVisit departedUfv = UnitFacilityVisit.hydrate(departedUnit.getUfvGkey());
      departedUfv.setFieldValue(InventoryField.UFV_VISIT_STATE, UnitVisitStateEnum.DEPARTED);
      departedUfv.setFieldValue(InventoryField.UFV_TRANSIT_STATE, UfvTransitStateEnum.S70_DEPARTED);
    });

    session().openAndRun(() -> {
      validateUfv(activeUnit.getUfvGkey(), destinationPosition).assertSuccess();
    });
  }

}
