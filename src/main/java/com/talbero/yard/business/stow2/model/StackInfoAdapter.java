/*
 * Presents a decking StackInfo as a stow stack: the gkey goes to the AbstractStowStack
 * constructor, while status, length acceptance, section lengths, tier range and bin name are read
 * from the wrapped StackInfo on each call.
 */
package com.talbero.yard.business.stow2.model;

import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.SectionLengthsAllowedEnum;
import com.talbero.yard.business.decking.StackInfo;

/**
 * A facade wrapper for {@link StackInfo}
 *
 *
 */
public class StackInfoAdapter extends AbstractStowStack {

  @SuppressWarnings("NonSerializableFieldInSerializableClass")
  private final StackInfo _stackInfo;

  public StackInfoAdapter(StackInfo inStackInfo) {
    // getGKey's result is cast to Long, so a gkey of any other type fails at construction with
    // ClassCastException.
    super((Long) inStackInfo.getGKey());
    _stackInfo = inStackInfo;
  }

  @Override
  public String getStackStatus() {
    return _stackInfo.getStackStatusString();
  }

  @Override
  public boolean isLengthAllowedForStack(EquipNominalLengthEnum inLength) {
    return _stackInfo.isLengthAllowedForStack(inLength);
  }

  @Override
  public SectionLengthsAllowedEnum getSectionLengthAllowed() {
    return _stackInfo.getSectionInfo().getLengthsAllowed();
  }

  @Override
  public int getMinTier() {
    return _stackInfo.getAbnZIndexMin();
  }

  @Override
  public int getMaxTier() {
    return _stackInfo.getAbnZIndexMax();
  }

  @Override
  public String getBinName() {
    return _stackInfo.getName();
  }

  @Override
  public String toString() {
    return "StowStack[" + _stackInfo.getName() + ']';
  }
}
