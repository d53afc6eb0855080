/*
 * Base contract for every validator kind. Callers set fail-on-first-error and the bin coordinate
 * provider, and shape the rule list by removing rules by class, adding one or many, adding one
 * first, or replacing the list with a single rule.
 */
package com.talbero.yard.business.stow2.validator;

import com.talbero.yard.business.layout.IBinCoordinateProvider;
import com.talbero.yard.business.stow2.model.IYardStowModel;
import com.talbero.yard.business.stow2.rules.IYardStowRule;

import java.util.Collection;

public interface IYardStowValidator {

    void setFailOnFirstError(boolean inFailOnFirstError);

    void setCoordinateProvider(IBinCoordinateProvider inBinCoordinateProvider);

    void removeRule(Class<? extends IYardStowRule> inClass);

    void addRule(IYardStowRule inYardStowRule);

    void addRuleFirst(IYardStowRule inYardStowRule);

    void addRules(Collection<IYardStowRule> inYardStowRules);

    void useSingleRule(IYardStowRule inYardStowRule);

    IYardStowModel getYardStowModel();
}
