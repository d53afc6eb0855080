/*
 * Wraps a persisted YardStack entity as a stow stack. The stack gkey comes from the entity's abn
 * gkey and the status is a required string. Tier limits, bin name, length checks and section
 * length rules are read from the entity or its yard section on each call.
 */
package com.talbero.yard.business.stow2.model;

import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.SectionLengthsAllowedEnum;
import com.talbero.yard.business.model.YardStack;

import static com.google.common.base.Preconditions.checkNotNull;

public class DbStowStack extends AbstractStowStack {

	private final YardStack _yardStack;
	private final String _stackStatus;
	private final String _binName;

	public DbStowStack(YardStack inYardStack, String inStackStatus) {
		// A null entity fails here, before any field is set.
		super(inYardStack.getAbnGkey());
		_yardStack = inYardStack;
		// The name is captured once so toString does not read it from the entity again; getBinName
		// still reads it fresh.
		_binName = _yardStack.getAbnName();
		_stackStatus = checkNotNull(inStackStatus);
	}

	@Override
	public String getStackStatus() {
		return _stackStatus;
	}

	@Override
	public boolean isLengthAllowedForStack(EquipNominalLengthEnum inLength) {
		return _yardStack.isLengthAllowedForStack(inLength);
	}

	@Override
	public SectionLengthsAllowedEnum getSectionLengthAllowed() {
		return _yardStack.getYardSection().getAcnsnLengthsAllowed();
	}

	@Override
	public int getMinTier() {
		return _yardStack.getAbnZIndexMin().intValue();
	}

	@Override
	public int getMaxTier() {
		return _yardStack.getAbnZIndexMax().intValue();
	}

	@Override
	public String getBinName() {
		return _yardStack.getAbnName();
	}

	@Override
	public String toString() {
		return "StowStack[" + _yardStack.getAbnGkey() + ':' + _binName + ']';
	}
}
