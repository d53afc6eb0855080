/*
 * Gathers per-block results of a block impact minimization run in the order they are added,
 * exposing them as a list and as the matching list of block names. The first result added is
 * reported as the worst block. A result impact map can be attached by a setter and read back
 * unchanged.
 */
package com.talbero.yard.business.adjustment;

import com.talbero.framework.util.ValueHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BlockImpactMinimizerCompletionEvent implements IBlockImpactMinimizerCompletionEvent {
  public BlockImpactMinimizerCompletionEvent() {
  }

  /**
   * return List of blocks that form the solution
   *
   * @return List of block names
   */
  @Override
  public List<String> getImpactedBlocksNames() {
    List<String> highImpactBlockNames = new ArrayList<>();
    // The names come out in the order the results were added.
    for (BlockImpactMinimizerBlockResult aResult : _results) {
      highImpactBlockNames.add( aResult.getImpactedBlockName() );
    }

    return highImpactBlockNames;
  }

  @Override
  public String getWorstBlock() {
    // The first result added is treated as the worst, so callers must add blocks worst first; with
    // no result added, get(0) throws IndexOutOfBoundsException.
    return _results.get( 0 ).getImpactedBlockName();
  }

  @Override
  public void addBlockResult( BlockImpactMinimizerBlockResult inNewBlockResult ) {
    _results.add( inNewBlockResult );
  }

  /**
   * @return The results of the block Impact minimization, this includes the interim results
   */
  @Override
  public List<BlockImpactMinimizerBlockResult> getBlockResults() {
    // The live list is returned, so changes made by callers show up in this event.
    return _results;
  }

  @Override
  public Map<ValueHolder, List<Map<Serializable, ValueHolder>>> getResultImpactMap() {
    return _resultImpactMap;
  }

  @Override
  public void setResultImpactMap(Map<ValueHolder, List<Map<Serializable, ValueHolder>>> inFinalMap) {
    _resultImpactMap = inFinalMap;
  }

  private List<BlockImpactMinimizerBlockResult> _results = new ArrayList<>();

  /**
   * Stays null until setResultImpactMap is called.
   */
  private Map<ValueHolder, List<Map<Serializable, ValueHolder>>> _resultImpactMap = null;
  
  private static final long serialVersionUID = 3084452012866479507L;
}
