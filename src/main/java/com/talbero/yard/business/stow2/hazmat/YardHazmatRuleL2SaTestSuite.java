/*
 * Tests that the yard hazmat rule, used as the only active stow rule, reports the longitudinal
 * segregation violation for hazardous containers. Each test builds an in-memory yard and inventory
 * model and writes it through the harness. It then runs validation inside an opened session, which
 * the entity lookups depend on. The first test covers a single block through both direct
 * validation and intrablock decking. The second covers requests spread across two blocks, using a
 * scheduler validator wired to the bin group's coordinates.
 */
package com.talbero.yard.business.stow2.hazmat;

import com.google.common.collect.Iterables;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.framework.business.Roastery;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinGroup;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.layout.IBinCoordinateCache;
import com.talbero.yard.business.layout.IBlockGroup;
import com.talbero.yard.business.stow2.YardStowValidatorMixin;
import com.talbero.yard.business.stow2.rules.IYardStowRule;
import com.talbero.yard.business.stow2.validator.ISchedulerYardStowValidator;
import com.talbero.yard.business.stow2.validator.IYardStowRequest;
import com.talbero.yard.testharness.YardModel;
import com.talbero.yard.testharness.YardModelFactory;
import com.talbero.yard.testharness.decking.DeckingMixin;
import com.talbero.yard.testharness.decking.DeckingRequest;
import com.talbero.yard.testharness.inventory.InventoryModel;
import com.talbero.yard.testharness.inventory.UfvBuilder;

import java.util.List;
import java.util.Optional;

import org.apache.log4j.Level;
import org.junit.Assert;
import org.junit.Test;

public class YardHazmatRuleL2SaTestSuite extends BaseN4Test implements YardStowValidatorMixin, DeckingMixin {

  /**
   * Supplies the rule that the mixins restrict validation to; the second test reads it back with
   * get(), which always succeeds because this Optional is never empty.
   */
  @Override
  public Optional<IYardStowRule> useSingleRule() {
    return Optional.of(new YardHazmatRule());
  }

  @Test
  public void testDeckHazmatContainer() {
    _loggers.setLevel("com.talbero.yard", Level.DEBUG);
    _loggers.setLevel(YardHazmatRule.class, Level.DEBUG);
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    InventoryModel invModel = new InventoryModel(yardModel);
    // The class 21 container has no position and is the one being moved; the class 11 container is
    // placed in the block as the hazard it is checked against.
    invModel.createContainer().withHazards(ImdgClass.IMDG_21);
    invModel.createContainer().withHazards(ImdgClass.IMDG_11).withCurrentPosition(yardModel.coordinate("A", 1, 1, 1));
    harness().writeModel(invModel);

    // take the first container, try to move it to row 2
    session().openAndRun(() -> validateUfv(invModel.unit(0).getUfvGkey(), yardModel.coordinate("A" , 1, 2, 1))
        .assertOneViolation(YardPropertyKeys.YARD_STOW_HAZMAT_LONGITUDINALLY_FROM));

    // Take the first container, do intrablock decking
    session().openAndRun(() -> {
      DeckingRequest request = DeckingRequest.intrablock().withUfv(invModel.unit(0)).withBlock(yardModel.block("A"));
      // Decking the same unit within block A is expected to find no acceptable slot, in line with
      // the violation asserted above.
      invokeDecker(request).assertFailToDeck();
    });
  }

  @Test
  public void testValidationInTwoBlocks(){

    YardModel yardModel = YardModelFactory.twoTranstainerBlocks();
    InventoryModel invModel = new InventoryModel(yardModel);
    UfvBuilder unit0 = invModel.createContainer().withHazards(ImdgClass.IMDG_21);
    UfvBuilder unit1 = invModel.createContainer().withHazards(ImdgClass.IMDG_11);
    // The class 1 container already placed in block A1 is the neighbour that both requested
    // placements, one in each block, are checked against.
    invModel.createContainer().withHazards(ImdgClass.IMDG_1).withCurrentPosition(yardModel.coordinate("A1", 10, 2, 1));
    harness().writeModel(invModel);

    session().openAndRun(() -> {

      // The bin group must be looked up inside the session because the lookup reads the thread's
      // yard.
      BinGroup binGroup = getBinGroupEntity(yardModel);
      ISchedulerYardStowValidator validator = getValidatorFactory().createForScheduler();
      validator.useSingleRule(useSingleRule().get());
      IBinCoordinateCache coordinateCache = (IBinCoordinateCache) Roastery.getBean("binCoordinateCache");
      // The scheduler validator needs a coordinate provider, which here comes from the shared
      // binCoordinateCache bean for the model's bin group.
      validator.setCoordinateProvider(coordinateCache.getCoordinatesForBinGroup(binGroup));
      // check each unit against a stack
      validator.addRequestForUfv(unit0.getUfvGkey(), yardModel.getStackGkey("A1", 10, 1), 1L);
      validator.addRequestForUfv(unit1.getUfvGkey(), yardModel.getStackGkey("A2", 1, 1), 1L);

      // Every returned request must carry the violation; the loop does not check how many requests
      // come back.
      List<IYardStowRequest> requests = validator.runValidations().getYardStowRequests();
      for (IYardStowRequest request : requests) {
        Assert.assertTrue(request.hasError(YardPropertyKeys.YARD_STOW_HAZMAT_LONGITUDINALLY_FROM));
      }

    });

  }

  /**
   * Resolves the persisted bin group matching the model's block group; Iterables.getOnlyElement
   * throws if the model has zero block groups or more than one.
   */
  BinGroup getBinGroupEntity(YardModel inYardModel){

    IBlockGroup blockGroup = Iterables.getOnlyElement(inYardModel.getBlockGroups());
    Yard yard = ContextHelper.getThreadYard();
    AbstractBin binModel = yard.getYrdBinModel();
    return BinGroup.findBinGroupFromOwningBinAndName(binModel, blockGroup.getGroupName());
  }


}
