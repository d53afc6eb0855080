/* Stand-in for the platform's com.talbero.inventory.business.moves.movetime.IWiMoveTimePredicateProvider, which is not in this tree. */
package com.talbero.inventory.business.moves.movetime;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.query.PredicateIntf;

/**
 * Query parts selecting and ordering work instructions by move time (bean "wiMoveTimePredicateProvider").
 */
public interface IWiMoveTimePredicateProvider {

    /** Work instructions to be moved between the two offsets (seconds from now). */
    PredicateIntf getWiMoveTimeInRangePredicate(long inStartOffsetFromNowSecs, long inEndOffsetFromNowSecs);

    /** The field ordering work instructions by move time. */
    MetafieldId getWiMoveTimeFieldForOrdering();
}
