package com.talbero.yard.testharness;

import com.google.common.collect.ImmutableList;
import com.talbero.argo.models.N4SetupModel;
import com.talbero.yard.business.atoms.YardBlockPurposeEnum;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * N4SetupModel for creating LogicalBlocks.
 *
 */
public class LogicalBlockModel implements N4SetupModel {
  public static final String EQPC = "EQPC";
  public static final String APRN = "APRN";
  public static final String FDEC = "FDEC";
  /**
   * Purposes are kept in insertion order and may repeat; duplicates are collapsed only when the
   * fixture finds or creates each block.
   */
  private List<YardBlockPurposeEnum> _blocks = new ArrayList<>();
  private YardModel _owningYardModel;

  private LogicalBlockModel() {
  }

  /**
   * Construct with an owning YardModel.
   *
   * @param inOwningYardModel owner yard
   */
  public LogicalBlockModel(YardModel inOwningYardModel) {
    _owningYardModel = inOwningYardModel;
  }

  @Override
  public Collection<N4SetupModel> getSubModels() {
    // The owning yard model is the only sub model, so it is set up before these blocks.
    return ImmutableList.of(_owningYardModel);
  }

  /**
   * Add a LogicalBlock of the specified purpose.
   *
   * @param inPurposeEnum LogicalBlock purpose
   * @return this model
   */
  public LogicalBlockModel addBlock(@NotNull YardBlockPurposeEnum inPurposeEnum) {
    _blocks.add(inPurposeEnum);
    return this;
  }

  /**
   * Adds APRN, FDEC and EQPC; calling it after addBlock for one of these repeats that purpose in
   * the list.
   */
  public LogicalBlockModel withAll() {
    _blocks.addAll(ImmutableList.of(YardBlockPurposeEnum.APRN, YardBlockPurposeEnum.FDEC, YardBlockPurposeEnum.EQPC));
    return this;
  }

  /**
   * Get an unmodifiable list of the blocks in this model.
   *
   * @return Yard blocks
   */
  public List<YardBlockPurposeEnum> getBlocks() {
    // Read-only view of the live list, so later addBlock calls still show through it.
    return Collections.unmodifiableList(_blocks);
  }
}
