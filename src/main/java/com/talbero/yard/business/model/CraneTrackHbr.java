package com.talbero.yard.business.model;

import com.talbero.spatial.business.model.AbstractBin;

import java.io.Serializable;

@SuppressWarnings("unused")
public abstract class CraneTrackHbr extends AbstractBin implements Serializable {

  /**
   * Getter for property 'yctOrigin'.
   *
   * @return Value for property 'yctOrigin'.
   */
  public YardOriginTransform getYctOrigin() {
    return this.yctOrigin;
  }

  /**
   * Setter for property 'yctOrigin'.
   *
   * @param inYctOrigin Value to set for property 'yctOrigin'.
   */
  protected void setYctOrigin(YardOriginTransform inYctOrigin) {
    this.yctOrigin = inYctOrigin;
  }


  /**
   * The origin transform marks the start point of the movement along this track.
   */
  private YardOriginTransform yctOrigin;
}
