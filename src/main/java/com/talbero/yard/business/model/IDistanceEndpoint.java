package com.talbero.yard.business.model;

/**
 * Interface used to inform distance calculation
 * classes on methods available for Start and End endpoints
 * for distance calculations
 */
public interface IDistanceEndpoint{
  <T> T getEndpoint();
}
