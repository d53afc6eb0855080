/*
 * Extends the generic solve completion event with block impact results: the names of impacted
 * blocks, the worst block, a list of per-block results, and a result impact map. The map goes from
 * a ValueHolder key to lists of per-key ValueHolder maps.
 */
package com.talbero.yard.business.adjustment;

import com.talbero.framework.util.ValueHolder;
import com.talbero.optimization.portal.solver.events.ISolveCompletionEvent;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface IBlockImpactMinimizerCompletionEvent extends ISolveCompletionEvent {

  public List<String>        getImpactedBlocksNames();

  public String              getWorstBlock();

  /**
   * Block results are accumulated one at a time and read back as a list through getBlockResults.
   */
  public void                addBlockResult(BlockImpactMinimizerBlockResult inBlockResult);

  public List<BlockImpactMinimizerBlockResult> getBlockResults();


  public Map<ValueHolder, List<Map<Serializable, ValueHolder>>> getResultImpactMap();

  /**
   * The impact map is replaced as a whole rather than built up entry by entry.
   */
  public void setResultImpactMap(Map<ValueHolder, List<Map<Serializable, ValueHolder>>> inResultImpactMap);
}
