/*
 * Captures one stack's status at construction: its key, its status characters, the stack and block
 * names taken from an optional yard stack, and a men-working flag computed once from the status
 * characters. Every field except the flag is final, and nothing in the class changes the flag
 * after the constructor.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.business.xps.util.StackStatusUtils;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreStack;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public class StackStatusModel implements Serializable{
	protected final Long _stackGkey;
	protected final String  _stackStatusChars;
	protected final String _stackBinName;
	protected final String _stackBlockName;
	protected boolean  _isStackMenWorking;

	public StackStatusModel(IYardStoreStack inYardStack,@NotNull Long inStackGkey, @NotNull String inStackStatusChars) {
		_stackGkey = inStackGkey;
		_stackStatusChars = inStackStatusChars;
		// A null yard stack gives empty names instead of null.
		_stackBinName = inYardStack != null ? inYardStack.getBinName() : "";
		_stackBlockName = inYardStack != null ? inYardStack.getBlock().getBinName() : "";
		_isStackMenWorking = StackStatusUtils.isMenWorking(inStackStatusChars);
	}

	public Long getStackGkey() {
		return _stackGkey;
	}

	public String getStackStatusChars() {
		return _stackStatusChars;
	}

	public String getStackBinName() {
		return _stackBinName;
	}

	public String getStackBlockName() {
		return _stackBlockName;
	}

	public boolean isStackMenWorking() { return _isStackMenWorking; }

}
