/*
 * Single-method contract answering whether a stack accepts containers of a given nominal length.
 */
package com.talbero.yard.business.stow2.model;

import com.talbero.argo.business.atoms.EquipNominalLengthEnum;

@FunctionalInterface
public interface IStackLengthAllowed {
  boolean isLengthAllowedForStack(EquipNominalLengthEnum inLength);

}
