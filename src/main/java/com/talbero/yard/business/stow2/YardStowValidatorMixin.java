/*
 * Test mixin that runs yard stow validation for one unit against one target slot, and saves work
 * instructions that place a unit or a TBD unit at a yard position. The validateUfv overloads
 * narrow a coordinate down to a stack gkey and a single tier. They then build a scheduler
 * validator from getValidatorFactory, optionally limit it to one rule via useSingleRule, and wrap
 * the results in assertions. Implementers can override those two hooks to change which rules run.
 * Each work-instruction creator opens its own session, builds a position sized by the builder's
 * basic length, attaches the instruction to the yard's background queue, saves it and returns its
 * gkey.
 */
package com.talbero.yard.business.stow2;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.testharness.RequiredFixture;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.argo.testharness.UniquePkeys;
import com.talbero.framework.util.resolver.N4Resolver;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.inventory.business.units.TbdUnit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.yard.business.layout.ICoordinate;
import com.talbero.yard.business.stow2.rules.IYardStowRule;
import com.talbero.yard.business.stow2.validator.DefaultYardStowValidatorFactory;
import com.talbero.yard.business.stow2.validator.ISchedulerYardStowValidator;
import com.talbero.yard.business.stow2.validator.IYardStowValidatorFactory;
import com.talbero.yard.testharness.LiveDataCacheMixin;
import com.talbero.yard.testharness.YardFixture;
import com.talbero.yard.testharness.inventory.EquipTypeBuilder;
import com.talbero.yard.testharness.inventory.InventoryFixture;
import com.talbero.yard.testharness.inventory.TbduBuilder;
import com.talbero.yard.testharness.inventory.UfvBuilder;

import java.util.Optional;

import org.junit.Assert;

public interface YardStowValidatorMixin extends LiveDataCacheMixin, N4Resolver {

  @RequiredFixture
  static TestFixture requireYardFixture() {
    return YardFixture.INSTANCE;
  }

  @RequiredFixture
  static TestFixture requireInventoryFixture() {
    return InventoryFixture.INSTANCE;
  }

  default IYardStowAssertions validateUfv(Long inUfvGkey, ICoordinate inTarget) {
    // Defaults to validating against the current time frame.
    return validateUfv(inUfvGkey, inTarget, TimeFrame.CURRENT);
  }

  default IYardStowAssertions validateUfv(Long inUfvGkey, ICoordinate inTarget, TimeFrame inTimeFrame) {
    // The stack-and-tier overload accepts exactly one tier, so a multi-tier coordinate fails the
    // test here instead of being validated.
    Assert.assertTrue("coordinate must indicate a single tier", inTarget.isSingleTier());
    return validateUfv(inUfvGkey, inTarget.getBinGkey(), inTarget.getFirstTierIndex(), inTimeFrame);
  }

  default IYardStowAssertions validateUfv(Long inUfvGkey, Long inStackGkey, long inTier, TimeFrame inTimeFrame) {
    // getValidatorFactory rebuilds the live data cache before each validator is created, so
    // validation sees data written earlier in the test.
    ISchedulerYardStowValidator validator = getValidatorFactory().createForScheduler();
    validator.addRequestForUfv(inUfvGkey, inStackGkey, inTier);
    validator.setTimeFrame(inTimeFrame);
    // Every rule failure is collected rather than stopping at the first, so the returned
    // assertions can inspect all errors.
    validator.setFailOnFirstError(false);
    // The default empty Optional leaves the full rule set in place; a present rule restricts the
    // validator to that rule alone.
    useSingleRule().ifPresent(validator::useSingleRule);
    return new YardStowAssertions(validator.runValidations());
  }

  /**
   * Override this method to adjust the rules that are used. Full validator is used by default.
   */
  default IYardStowValidatorFactory getValidatorFactory() {
    // The cache rebuild happens here, so an override that does not call this default also skips
    // the rebuild.
    rebuildLiveDataCache();
    return new DefaultYardStowValidatorFactory();
  }

  default Optional<IYardStowRule> useSingleRule() {
    return Optional.empty();
  }

  default Long createWiForUfv(
      UfvBuilder inUfvBuilder,
      ICoordinate inCoord,
      WiMoveStageEnum inMoveStage) {
    // The bin gkey is required because the bin entity is loaded by that key inside the session.
    Assert.assertNotNull("coordinate is missing bin gkey", inCoord.getBinGkey());
    return session().openAndGet(() -> {
      Yard yard = ContextHelper.getThreadYard();
      AbstractBin bin = getEntity(AbstractBin.class, inCoord.getBinGkey());
      // A tier is only set when the coordinate names a single tier; otherwise null is passed and
      // the position carries no tier.
      Long tier = inCoord.isSingleTier() ? new Long(inCoord.getFirstTierIndex()) : null;
      LocPosition pos = LocPosition.createYardPosition(yard, bin, "",
          inUfvBuilder.findResource(EquipTypeBuilder.BASIC_LENGTH), tier);
      UnitFacilityVisit ufv = getEntity(UnitFacilityVisit.class, inUfvBuilder.getUfvGkey());
      // The instruction hangs off the unit's visit for the thread's yard, not off the facility
      // visit itself.
      UnitYardVisit uyv = ufv.getUyvForYard(yard);
      WorkQueue backgroundQueue = WorkQueue.findOrCreateWorkQueue(yard.getYrdGkey(), WorkQueue.getBackgroundWqName());
      WorkInstruction wi = WorkInstruction.createWorkInstruction();
      // A fresh harness pkey per instruction keeps several instructions created in one test from
      // colliding.
      wi.setFieldValue(MovesField.WI_PKEY, UniquePkeys.next());
      wi.setFieldValue(MovesField.WI_UYV, uyv);
      wi.updateWiMoveStage(inMoveStage);
      wi.updateWiMoveNumber(1d);
      wi.updateWiMoveKind(WiMoveKindEnum.YardMove);
      wi.updateWiPosition(pos);
      wi.updateWiWorkQueue(backgroundQueue);
      getHibernateApi().save(wi);
      // The gkey is returned out of the session so callers can reload the instruction later.
      return wi.getWiGkey();
    });
  }

  default Long createWiForTbdu(TbduBuilder inTbduBuilder,
                              ICoordinate inCoord,
                              WiMoveStageEnum inMoveStage) {
    // Same steps as createWiForUfv, except that the instruction is linked to the TBD unit instead
    // of a unit yard visit.
    Assert.assertNotNull("coordinate is missing bin gkey", inCoord.getBinGkey());
    return session().openAndGet(() -> {
      Yard yard = ContextHelper.getThreadYard();
      AbstractBin bin = getEntity(AbstractBin.class, inCoord.getBinGkey());
      Long tier = inCoord.isSingleTier() ? new Long(inCoord.getFirstTierIndex()) : null;
      LocPosition pos = LocPosition.createYardPosition(yard, bin, "",
          inTbduBuilder.findResource(EquipTypeBuilder.BASIC_LENGTH), tier);
      WorkQueue backgroundQueue = WorkQueue.findOrCreateWorkQueue(yard.getYrdGkey(), WorkQueue.getBackgroundWqName());
      TbdUnit tbd = getEntity(TbdUnit.class, inTbduBuilder.getTbduGkey());
      WorkInstruction wi = WorkInstruction.createWorkInstruction();
      wi.setFieldValue(MovesField.WI_PKEY, UniquePkeys.next());
      wi.setFieldValue(MovesField.WI_TBD_UNIT, tbd);
      wi.updateWiMoveStage(inMoveStage);
      wi.updateWiMoveNumber(1d);
      wi.updateWiMoveKind(WiMoveKindEnum.YardMove);
      wi.updateWiPosition(pos);
      wi.updateWiWorkQueue(backgroundQueue);
      getHibernateApi().save(wi);
      return wi.getWiGkey();
    });
  }
}
