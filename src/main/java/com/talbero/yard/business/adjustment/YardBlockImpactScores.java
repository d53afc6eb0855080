/*
 * Collects a yard-wide impact score and first-period rehandle count, along with a threshold, score
 * and first-period rehandle count for each block key. Blocks are kept in a map sorted in reverse
 * natural order, so getBlockNames iterates them from highest to lowest. Adding the same key again
 * replaces its earlier data.
 */
package com.talbero.yard.business.adjustment;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;

public class YardBlockImpactScores {

  /**
   * Stores the given value as the total yard impact score.
   */
  public void setTotalYardBlockImpactScore(long inImpactThreshold) {
    _totalYardBlockImpactScore = inImpactThreshold;
  }

  public void setTotalNumRehandleInFirstPeriod(long inVal) {
    _totalNumRehandleInFirstPeriod = inVal;
  }

  public long getTotalNumRehandleInFirstPeriod() {return _totalNumRehandleInFirstPeriod; }

  public long getTotalYardBlockImpactScore() {return _totalYardBlockImpactScore;}

  public void addBlockData(@NotNull final String inBlockGkey, long inImpactThreshold, long inimpactScore, long inNumRehandlesInFirstTimePeriod) {
    _blockNamesToData.put(inBlockGkey, new BlockDataPoints(inImpactThreshold, inimpactScore, inNumRehandlesInFirstTimePeriod) );
  }

  public Iterator<String> getBlockNames() {
    return _blockNamesToData.keySet().iterator();
  }

  /**
   * For a block that was never added, get returns null and this call throws NullPointerException.
   * The same holds for the other per-block getters.
   */
  public long getImpactThresholdFor(@NotNull final String inBlockName) {
    return _blockNamesToData.get(inBlockName).getImpactThreshold();
  }

  public long getImpactScoreFor(@NotNull final String inBlockName) {
    return _blockNamesToData.get(inBlockName).getImpactScore();
  }

  public long getNumRehandlesInFirstTimePeriodFor(@NotNull final String inBlockName) {return _blockNamesToData.get(inBlockName).getNumRehandlesInFirstTimePeriod(); }

 //******************************************************
  private class BlockDataPoints {
    private final long _impactThreshold;
    private final long _impactScore;
    private final long _numRehandlesInFirstTimePeriod;

    BlockDataPoints(long inImpactThreshold, long inimpactScore, long inNumRehandlesInFirstTimePeriod) {
      _impactThreshold = inImpactThreshold;
      _impactScore = inimpactScore;
      _numRehandlesInFirstTimePeriod = inNumRehandlesInFirstTimePeriod;
    }

    long getImpactScore() {
      return _impactScore;
    }

    long getImpactThreshold() {
      return _impactThreshold;
    }

    long getNumRehandlesInFirstTimePeriod() {return _numRehandlesInFirstTimePeriod;}
  }

  private long _totalYardBlockImpactScore;
  private long _totalNumRehandleInFirstPeriod;
  /**
   * The comparator o2.compareTo(o1) reverses String ordering. For example, keys B1, A2 and C3
   * iterate as C3, B1, A2; a null key throws when compared.
   */
  private Map<String, BlockDataPoints> _blockNamesToData = new TreeMap<>((o1, o2) -> o2.compareTo(o1)); // Descending alphabet order

}
