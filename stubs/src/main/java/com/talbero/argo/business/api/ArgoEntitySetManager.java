/* Stand-in for the platform's implementation of com.talbero.argo.business.api.IEntitySetManager (bean "entitySetManager"). */
package com.talbero.argo.business.api;

import com.talbero.argo.business.model.Operator;

import java.io.Serializable;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * Entity sets of the operators. Reference data in this stand-in is global (one set for all scopes), so an
 * operator's entity sets exist once they have been ensured; upper-level modules need no initialization here.
 */
public class ArgoEntitySetManager implements IEntitySetManager {
    private static final Logger LOGGER = Logger.getLogger(ArgoEntitySetManager.class);
    private final Set<Serializable> _operatorsWithEntitySets = ConcurrentHashMap.newKeySet();
    private volatile boolean _upperLevelModulesInitialized;

    @Override
    public void ensureEntitySetsForOperator(Operator inOperator, boolean inCreateDefaults) {
        if (inOperator == null) {
            throw new IllegalArgumentException("ensureEntitySetsForOperator: no operator");
        }
        if (_operatorsWithEntitySets.add(inOperator.getPrimaryKey())) {
            LOGGER.info("entity sets ensured for operator " + inOperator.getOprId() + (inCreateDefaults ? " (defaults)" : ""));
        }
    }

    @Override
    public void initializeUpperLevelModules() {
        if (!_upperLevelModulesInitialized) {
            _upperLevelModulesInitialized = true;
            LOGGER.info("upper level modules initialized");
        }
    }
}
