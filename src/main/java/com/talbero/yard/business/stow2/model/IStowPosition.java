/*
 * Where a stow unit sits: its primary stack's gkey, its tier, and a replaceable collection of
 * overhang stack gkeys.
 */
package com.talbero.yard.business.stow2.model;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public interface IStowPosition {

  @NotNull
  Long getPrimaryStackGkey();

  int getTier();

  Collection<Long> getOverhangStacks();

  void setOverhangStacks(Collection<Long> inOverhangStacks);
}
