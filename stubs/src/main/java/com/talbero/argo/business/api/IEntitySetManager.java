/* Stand-in for the platform's com.talbero.argo.business.api.IEntitySetManager, which is not in this tree. */
package com.talbero.argo.business.api;

import com.talbero.argo.business.model.Operator;

/** Entity sets: the reference data sets an operator's scopes share (bean "entitySetManager"). */
public interface IEntitySetManager {
    /** Makes sure the operator has its entity sets (with inCreateDefaults, the default ones are made). */
    void ensureEntitySetsForOperator(Operator inOperator, boolean inCreateDefaults);

    /** Initializes the modules above argo once the entity sets exist. */
    void initializeUpperLevelModules();
}
