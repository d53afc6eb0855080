/*
 * Holds the inputs of one yard decking solve as named properties in the inherited property store.
 * The constructor writes every value under a string key, and each getter reads its own key back
 * and casts it to the expected type. The rehandle flag and the preferred row index are the only
 * values not kept in the store.
 */
package com.talbero.yard.business.decking;

import com.talbero.inventory.business.TimeFrame;
import com.talbero.optimization.portal.BaseSolveContext;

public class YardDeckerSolveContext extends BaseSolveContext implements IYardDeckerSolveContext {

//**************************** Public

  /**
   * Constructor.
   * @param inUfvGkey
   * @param inTimeFrame
   * @param inCheChasing
   * @param inIsTwinDecking
   * @param inUseExtendedLogging
   */
  public YardDeckerSolveContext(
          Long inUfvGkey,
          TimeFrame inTimeFrame,
          boolean inCheChasing,
          boolean inIsTwinDecking, boolean inUseExtendedLogging) {

    // Each key here must match the key its getter reads exactly; a misspelt key gives back null
    // instead of the value.
    setProperty("deckingContainerKey", inUfvGkey);
    setProperty("timeFrame", inTimeFrame);
    setProperty("cheChasing", inCheChasing);
    setProperty("twinDecking", inIsTwinDecking);
    setProperty("useExtendedLogging", inUseExtendedLogging);
  }

  // Implementation
  @Override
  public Long getDeckingContainerKey() {
    return (Long)getProperty("deckingContainerKey");
  }

  @Override
  public TimeFrame getTimeFrame() {
    return (TimeFrame)getProperty("timeFrame");
  }


  @Override
  public boolean getIsCheChasing() {
    // The constructor stores an autoboxed primitive under this key, so the cast yields a Boolean
    // that is then unboxed into the primitive return.
    Boolean cheChasing = (Boolean)getProperty("cheChasing");

    return cheChasing;
  }


  @Override
  public boolean getIsTwinDecking() {
    Boolean twinDecking = (Boolean)getProperty("twinDecking");

    return twinDecking;
  }
  @Override
  public Boolean getUseExtendedLogging() {
    // Unlike the other two flags, this value is returned boxed, so callers get a Boolean object
    // and not a primitive.
    return (Boolean)getProperty("useExtendedLogging");
}

  // Rehandle and preferred row index are not stored; fixed defaults are returned.
  @Override
  public boolean getIsRehandle() {
    return false;
  }
  @Override
  public int getPreferredRowIndex() {
      return -1;
  }

}
