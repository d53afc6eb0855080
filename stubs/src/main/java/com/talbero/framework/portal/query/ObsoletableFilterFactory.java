/* Stand-in for the platform's com.talbero.framework.portal.query.ObsoletableFilterFactory, which is not in this tree. */
package com.talbero.framework.portal.query;

import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Filters on the life-cycle state of obsoleteable entities (field "lifeCycleState", i.e. getLifeCycleState()).
 * Rows without a life-cycle state pass every filter.
 */
public class ObsoletableFilterFactory {
    private static final MetafieldId LIFE_CYCLE_STATE = MetafieldIdFactory.valueOf("lifeCycleState");

    private ObsoletableFilterFactory() {
    }

    public static PredicateIntf createShowActiveFilter() {
        return row -> {
            Object state = row.apply(LIFE_CYCLE_STATE);
            return state == null || state == LifeCycleStateEnum.ACTIVE;
        };
    }

    public static PredicateIntf createShowObsoleteableFilter() {
        return row -> {
            Object state = row.apply(LIFE_CYCLE_STATE);
            return state == null || state == LifeCycleStateEnum.OBSOLETE;
        };
    }

    public static PredicateIntf createShowAllFilter() {
        return row -> true;
    }
}
