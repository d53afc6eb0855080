/*
 * Backs a stow stack with an IYardStoreStack from the yard bin store cache. Bin name and tier
 * limits are read from that stack on each call, and section length rules come from its section.
 * Length checks go through an adapter built once in the constructor from the same cache stack.
 */
package com.talbero.yard.business.stow2.model;

import com.talbero.argo.OverridesField;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.SectionLengthsAllowedEnum;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreStack;

import org.jetbrains.annotations.NotNull;

import static com.google.common.base.Preconditions.checkNotNull;

public class CacheStowStack extends AbstractStowStack {

	final IYardStoreStack    _yardStoreStack;
	final String             _stackStatus;
	final IStackLengthAllowed _lengthAllowed;

	public CacheStowStack(@NotNull Long inStackGkey, @NotNull IYardStoreStack inStack, String inStackStatus) {
		super(inStackGkey);
		_yardStoreStack = checkNotNull(inStack);
		_lengthAllowed = new StackLengthAllowedAdapter(_yardStoreStack);
		// The status is stored as given and may be null; only the gkey and the cache stack are
		// null-checked.
		_stackStatus = inStackStatus;
	}

	@Override
	public String getStackStatus() {
		return _stackStatus;
	}

	@Override
	public SectionLengthsAllowedEnum getSectionLengthAllowed() {
		// The raw field value is cast, and a null value passes through the cast and is returned as
		// null.
		return (SectionLengthsAllowedEnum)_yardStoreStack.getSection().getFieldValue(OverridesField.ACNSN_LENGTHS_ALLOWED);
	}

	@Override
	public int getMinTier() {
		// The tier bound is held as a Long and narrowed to int here.
		return _yardStoreStack.getAbnZIndexMin().intValue();
	}

	@Override
	public int getMaxTier() {
		return _yardStoreStack.getAbnZIndexMax().intValue();
	}

	@Override
	public String getBinName() {
		return _yardStoreStack.getBinName();
	}

	@Override
	public boolean isLengthAllowedForStack(EquipNominalLengthEnum inLength) {
		return _lengthAllowed.isLengthAllowedForStack(inLength);
	}

	@Override
	public String toString() {
		return "StowStack[" + _yardStoreStack.getBinGKey() + ':' + _yardStoreStack.getBinName() + ']';
	}
}
