/*
 * Builds the stow validators for dispatcher, scheduler, rail transfer zone and decking. Each one
 * gets the same base rule list, and the partial-overhang-45 setting is read from the thread's user
 * context. The batch validators then drop the rules that do not apply, get a time frame, and stop
 * on the first error. The scheduler and rail validators swap their data accessor for a
 * cache-backed one when both a live positionable cache and a yard store can be found for the
 * thread's yard.
 */
package com.talbero.yard.business.stow2.validator;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.yard.YardConfig;
import com.talbero.yard.business.YardDataAccessorProviderHelper;
import com.talbero.yard.business.stow2.hazmat.YardHazmatRule;
import com.talbero.yard.business.stow2.rules.AutomatedYardCraneDispatchRule;
import com.talbero.yard.business.stow2.rules.BelowMinTierRule;
import com.talbero.yard.business.stow2.rules.BinModelTierLimitRule;
import com.talbero.yard.business.stow2.rules.ContainerLengthAllowedInStackRule;
import com.talbero.yard.business.stow2.rules.FloatingContainerRule;
import com.talbero.yard.business.stow2.rules.HighCubeRestrictedRule;
import com.talbero.yard.business.stow2.rules.IYardStowRule;
import com.talbero.yard.business.stow2.rules.MixedLengthRule;
import com.talbero.yard.business.stow2.rules.OccupiedSlotRule;
import com.talbero.yard.business.stow2.rules.OpenOutOfGaugeRule;
import com.talbero.yard.business.stow2.rules.OverhangsOutOfBoundsRule;
import com.talbero.yard.business.stow2.rules.Preferred45SlotRule;
import com.talbero.yard.business.stow2.rules.ReeferInNonReeferSlotRule;
import com.talbero.yard.business.stow2.rules.SpansMultipleContainersRule;
import com.talbero.yard.business.stow2.rules.StackStatusExactLengthRule;
import com.talbero.yard.business.stow2.rules.StackStatusImpedimentRule;
import com.talbero.yard.business.stow2.rules.StackStatusMenWorkingRule;
import com.talbero.yard.business.stow2.rules.StackStatusTempBlockedRule;
import com.talbero.yard.business.stow2.rules.StackStatusTierLimitRule;
import com.talbero.yard.business.stow2.rules.TankWithoutBottomRailRule;
import com.talbero.yard.business.stow2.rules.TankWithoutTopRailRule;
import com.talbero.yard.portal.ILivePositionableCache;
import com.talbero.yard.portal.yardbinstore.response.IYardStore;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 *
 * Constructs default validators for the different auto-stow places.
 *
 */
public class DefaultYardStowValidatorFactory implements IYardStowValidatorFactory{

    public DefaultYardStowValidatorFactory(){
    }

    @Override
    public IDispatchYardStowValidator createForDispatcher(){
        // The dispatcher validator keeps its own default accessor. Rules are added before
        // removeRule, since removing by class only affects rules already present.
        BatchRequestYardStowValidator ret = new BatchRequestYardStowValidator();
        ret.setAllowPartialOverhang45(YardConfig.ALLOW_PARTIAL_OVERHANG_45.isOn(ContextHelper.getThreadUserContext()));
        ret.addRules(getBaseRules());

        // remove rules that don't apply for dispatch to cranes
        ret.removeRule(ReeferInNonReeferSlotRule.class);

        // add rules for RTG / ASC dispatching
        ret.addRule(new AutomatedYardCraneDispatchRule());

        ret.setTimeFrame(TimeFrame.CURRENT);
        ret.setFailOnFirstError(true);
        return ret;

    }

    @Override
    public ISchedulerYardStowValidator createForScheduler(){
        // The accessor swap happens first, so the scheduler validator reads from the cache when
        // one is available.
        BatchRequestYardStowValidator ret = new BatchRequestYardStowValidator();
        replaceAccessorWithLiveDataCacheIfEnabled( ret );
        ret.setAllowPartialOverhang45(YardConfig.ALLOW_PARTIAL_OVERHANG_45.isOn(ContextHelper.getThreadUserContext()));
        ret.addRules(getBaseRules());

        // remove rules that don't apply for scheduler to cranes
        ret.removeRule(ReeferInNonReeferSlotRule.class);

        // Judged against the IMMINENT time frame, unlike the dispatcher's CURRENT.
        ret.setTimeFrame(TimeFrame.IMMINENT);
        ret.setFailOnFirstError(true);
        return ret;
    }

    @Override
    public IRailTzYardStowValidator createForRailTz(){
        // The rail transfer zone validator drops both the hazmat and the reefer rule from the base
        // list and uses the COMPOSITE time frame.
        BatchRequestYardStowValidator ret = new BatchRequestYardStowValidator();
        replaceAccessorWithLiveDataCacheIfEnabled( ret );
        ret.setAllowPartialOverhang45(YardConfig.ALLOW_PARTIAL_OVERHANG_45.isOn(ContextHelper.getThreadUserContext()));
        ret.addRules(getBaseRules());

        ret.removeRule(YardHazmatRule.class); //hazmat rule is not applied for railcars
        ret.removeRule(ReeferInNonReeferSlotRule.class);

        ret.setTimeFrame(TimeFrame.COMPOSITE);
        ret.setFailOnFirstError(true);
        return ret;
    }

    @Override
    public IDeckingYardStowValidator createForDecking(){
        // The decking validator keeps all twenty base rules and no time frame is set here. It is
        // the validator the decking tests read their stow model from.
        DeckingYardStowValidator ret = new DeckingYardStowValidator();
        ret.setAllowPartialOverhang45(YardConfig.ALLOW_PARTIAL_OVERHANG_45.isOn(ContextHelper.getThreadUserContext()));
        ret.addRules(getBaseRules());
        ret.setFailOnFirstError(true);
        return ret;
    }

    protected List<IYardStowRule> getBaseRules() {
        // Twenty rules are added, within the initial capacity of 25. The batch factories later
        // remove some of them by class, so every rule class removed above must appear here.
        List<IYardStowRule> ret = new ArrayList<IYardStowRule>(25);
        ret.add(   new OverhangsOutOfBoundsRule());
        ret.add(   new StackStatusTierLimitRule());
        ret.add(   new BinModelTierLimitRule());
        ret.add(   new BelowMinTierRule());
        ret.add(   new ContainerLengthAllowedInStackRule());
        ret.add(   new MixedLengthRule());
        ret.add(   new StackStatusTempBlockedRule());
        ret.add(   new StackStatusMenWorkingRule());
        ret.add(   new StackStatusExactLengthRule());
        ret.add(   new StackStatusImpedimentRule());
        ret.add(   new OpenOutOfGaugeRule());
        ret.add(   new Preferred45SlotRule());
        ret.add(   new FloatingContainerRule());
        ret.add(   new OccupiedSlotRule());

        ret.add(   new SpansMultipleContainersRule());
        ret.add(   new HighCubeRestrictedRule());
        ret.add(   new ReeferInNonReeferSlotRule());
        ret.add(   new TankWithoutBottomRailRule());
        ret.add(   new TankWithoutTopRailRule());

        ret.add(   new YardHazmatRule());
        return ret;
    }

    /**
     * Leaves the validator's accessor unchanged unless both the live positionable cache and the
     * yard store exist for the thread's user context and yard key. A missing cache returns
     * silently, while a missing yard store logs a warning before returning.
     */
    protected void replaceAccessorWithLiveDataCacheIfEnabled(BatchRequestYardStowValidator inValidator) {

        UserContext uc = ContextHelper.getThreadUserContext();
        Long yardKey = (Long) ContextHelper.getThreadYardKey();
        // The helper is looked up by bean name in the portal application context and cast, so the
        // bean must be of this type.
        YardDataAccessorProviderHelper helper = (YardDataAccessorProviderHelper) PortalApplicationContext.getBean("yardDataAccessorProviderHelper");

        ILivePositionableCache livePositionableCache = helper.getLivePositionableCache(uc, yardKey);
        if (livePositionableCache == null) {
            return;
        }

        IYardStore yardStore = helper.getYardStore(uc, yardKey);
        if (yardStore == null) {
            LOGGER.warn("Could not load yardStore with yard key + " + yardKey + ", using DbYardStowAccessor");
            return;
        }

        // The cache accessor is built from both sources, which is why either one being null aborts
        // the swap.
        CacheYardStowAccessor yardStowAccessor = new CacheYardStowAccessor(livePositionableCache, yardStore);
        inValidator.setAccessor( yardStowAccessor );

    }

    private static final Logger LOGGER = Logger.getLogger(DefaultYardStowValidatorFactory.class);

}
