/*
 * Extends the solve context with a block gkey, which may be null.
 */
package com.talbero.yard.business.adjustment;

import com.talbero.optimization.portal.ISolveContext;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public interface IBlockImpactMinimizerSolveContext extends ISolveContext {

  @Nullable
  public Serializable getBlockGkey();
}
