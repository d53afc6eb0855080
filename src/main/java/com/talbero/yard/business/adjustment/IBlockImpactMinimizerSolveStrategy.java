/*
 * Narrows executeStrategy's result to a block impact minimizer completion event.
 */
package com.talbero.yard.business.adjustment;

import com.talbero.optimization.portal.api.ISolveStrategy;

public interface IBlockImpactMinimizerSolveStrategy extends ISolveStrategy {

   @Override
   public IBlockImpactMinimizerCompletionEvent executeStrategy();

}
