package com.talbero.yard.business.stow2.validator;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.yard.business.layout.IBinCoordinateProvider;
import com.talbero.yard.business.layout.IOverhangData;
import com.talbero.yard.business.stow2.model.IStowPosition;
import com.talbero.yard.business.stow2.model.IStowUnit;
import com.talbero.yard.business.stow2.model.IYardStowModel;
import com.talbero.yard.business.stow2.rules.IYardStowRule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * AbstractYardStowValidator is a skeletal implementation of IYardStowValidator. It defines default
 * methods for modifying the list of IYardStowRule's, etc.
 * <p>
 * The {@link AbstractYardStowValidator#executeRules(IYardStowModel, List, List)} method executes
 * the given rule list on the given IYardStowRequest list and model.
 *
 * @see IYardStowValidator
 * @see IYardStowRequest
 * @see IYardStowModel
 */
public abstract class AbstractYardStowValidator implements IYardStowValidator {

    protected final BaseYardStowModel _model;
    protected boolean _failOnFirstError;

    protected final List<IYardStowRule> _rules;
    protected boolean _allowPartialOverhang45;

    public AbstractYardStowValidator() {
        // The model is created once and shared by every call; setters below write into it.
        _model = new BaseYardStowModel();
        // Fail fast by default
        _failOnFirstError = true;
        _rules = new ArrayList<>();
    }

    @Override
    public final void removeRule(Class<? extends IYardStowRule> inClass) {
        // Removes every rule that is an instance of the class, including subclasses, not just the
        // first match.
        _rules.removeIf(inClass::isInstance);
    }

    @Override
    public final void addRule(IYardStowRule inRule) {
        _rules.add(inRule);
    }

    @Override
    public final void addRules(Collection<IYardStowRule> inRules) {
        _rules.addAll(inRules);
    }

    @Override
    public final void useSingleRule(IYardStowRule inRule) {
        // Clears all earlier rules, so rules added before this call no longer run.
        _rules.clear();
        _rules.add(inRule);
    }

    @Override
    public final void addRuleFirst(IYardStowRule inRule) {
        // Rules run in list order, so this rule is evaluated before all others.
        _rules.add(0, inRule);
    }

    @Override
    public final IYardStowModel getYardStowModel() {
        return _model;
    }

    @Override
    public final void setCoordinateProvider(IBinCoordinateProvider inProvider) {
        _model.setCoordinateProvider(inProvider);
    }

    protected IBinCoordinateProvider getCoordinateProvider() {
        return _model.getCoordinateProvider();
    }

    public final void setTimeFrame(TimeFrame inTimeFrame) {
        _model.setTimeFrame(inTimeFrame);
    }

    public final TimeFrame getTimeFrame() {
        return _model.getTimeFrame();
    }

    public final void setAllowPartialOverhang45(boolean inAllow) {
        _allowPartialOverhang45 = inAllow;
    }

    @Override
    public final void setFailOnFirstError(boolean inEnabled) {
        _failOnFirstError = inEnabled;
    }

    /**
     * calculate and set the overhang stacks for the provided unit.
     *
     * @param inUnit unit whose stow position receives the overhang stacks
     */
    protected void setOverhangStacks(IStowUnit inUnit) {
        IStowPosition position = inUnit.getStowPosition();
        Long stackGkey = position.getPrimaryStackGkey();
        // The overhang stacks depend on nominal length and the 45-foot flag, so set the flag
        // before calling this.
        IOverhangData overhang = getCoordinateProvider().getStackOverhangData(stackGkey, inUnit.getNominalLength(), _allowPartialOverhang45);
        position.setOverhangStacks(overhang.getOverhangStackGkeys());
    }

    /**
     * Executes the IYardStowRule's in the given rule list for the given requests and model.
     *
     * @param inModel    target yard stow model
     * @param inRequests target requests
     * @param inRules    target rules
     * @return an IYardStowResults based on the state of the given requests after the rules are executed on them.
     */
    protected IYardStowResults executeRules(IYardStowModel inModel, List<IYardStowRequest> inRequests, List<IYardStowRule> inRules) {
        // An empty request list is rejected with IllegalArgumentException.
        Preconditions.checkArgument(!inRequests.isEmpty(), "no requests are present");
        boolean failFast = _failOnFirstError;
        ImmutableList<IYardStowRequest> allRequests = ImmutableList.copyOf(inRequests);
        // Fail-fast needs a mutable copy to remove failed requests from; otherwise the immutable
        // list is passed to every rule.
        List<IYardStowRequest> filteredRequests = failFast ? Lists.newLinkedList(allRequests) : allRequests;
        for (IYardStowRule rule : inRules) {
            rule.execute(filteredRequests, inModel);
            if (!failFast) {
                continue;
            }
            // Failed requests are dropped after each rule, so later rules see only requests that
            // are still passing.
            filteredRequests.removeIf(IYardStowRequest::isFailure);
            // Once every request has failed, the remaining rules are skipped.
            if (filteredRequests.isEmpty()) {
                break;
            }
        }
        // Results always report all original requests, including ones filtered out early.
        return new BaseYardStowResults(allRequests, inModel);
    }

}
