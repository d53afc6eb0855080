/* Stand-in for the platform's com.talbero.optimization.rise.search.SearchResources, which is not in this tree. */
package com.talbero.optimization.rise.search;

import com.talbero.framework.util.typedkey.TypedKey;
import com.talbero.optimization.rise.nbhd.strategy.AbstractNbhdStrategy;
import com.talbero.optimization.rise.search.tabu.SingleThreadedFullArchiveEvaluator;

/**
 * Keys of the values a search command carries.
 */
public final class SearchResources {
    public static final TypedKey<AbstractNbhdStrategy> NBHD_STRATEGY = TypedKey.create("nbhdStrategy", AbstractNbhdStrategy.class);
    public static final TypedKey<SingleThreadedFullArchiveEvaluator> NBHD_EVALUATOR = TypedKey.create("nbhdEvaluator", SingleThreadedFullArchiveEvaluator.class);

    private SearchResources() {
    }
}
