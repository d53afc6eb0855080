/*
 * Gives one fixed extend direction for every length: 1 when the block extends ascending, -1
 * otherwise.
 */
package com.talbero.yard.business.layout;

import com.talbero.argo.business.atoms.EquipNominalLengthEnum;

class YardSectionExtendFinder implements IExtendFinder {

	final boolean _blockExtendsAscending;

	YardSectionExtendFinder(Boolean inBlockExtendsAscending) {
		// A null flag counts as false, so the direction becomes -1.
		_blockExtendsAscending = Boolean.TRUE.equals(inBlockExtendsAscending);
	}


	@Override
	public int getExtendDirection(EquipNominalLengthEnum inLengthEnum) {
		return _blockExtendsAscending ? 1 : -1;
	}

}
