/*
 * Wraps a BerthMarker as a distance endpoint and returns it unchanged through getEndpoint.
 */
package com.talbero.yard.business.model;

public class MarkerEndpoint implements IDistanceEndpoint {

  private final BerthMarker _marker;

  public MarkerEndpoint(BerthMarker inMarker) {
    _marker = inMarker;
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> T getEndpoint() {
    // Unchecked cast: a caller that asks for a type other than BerthMarker gets a
    // ClassCastException where the result is used.
    return (T) _marker;
  }
}
