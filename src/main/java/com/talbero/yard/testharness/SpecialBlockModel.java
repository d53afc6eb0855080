/*
 * Setup model that records which special blocks a test wants and ties them to the YardModel they
 * belong to. Tests build it fluently with withXray and withBatteryMaintenance. SpecialBlockFixture
 * reads the flags through the package-visible protected getters.
 */
package com.talbero.yard.testharness;

import com.google.common.collect.ImmutableList;
import com.talbero.argo.models.N4SetupModel;
import com.talbero.yard.business.atoms.YardBlockPurposeEnum;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SpecialBlockModel implements N4SetupModel {

  private boolean _xrayRequested;
  private boolean _batteryRequested;
  private List<YardBlockPurposeEnum> _blocks = new ArrayList<>();

  private YardModel _owningYardModel;

  /**
   * No-arg constructor kept private, so callers must supply an owning yard model.
   */
  private SpecialBlockModel() {
  }

  public SpecialBlockModel(YardModel inOwningYardModel) {
    _owningYardModel = inOwningYardModel;
  }

  public YardModel getOwningYardModel() {
    return _owningYardModel;
  }

  @Override
  public Collection<N4SetupModel> getSubModels() {
    // Reports the owning yard model as the only sub-model.
    return ImmutableList.of(_owningYardModel);
  }

  /**
   * Returns this so calls can be chained.
   */
  public SpecialBlockModel withXray() {
    _xrayRequested = true;
    return this;
  }

  public SpecialBlockModel withBatteryMaintenance() {
    _batteryRequested = true;
    return this;
  }

  protected boolean isXrayRequested() {
    return _xrayRequested;
  }

  protected boolean isBatteryRequested() {
    return _batteryRequested;
  }
}
