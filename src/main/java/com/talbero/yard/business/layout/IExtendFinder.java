/*
 * Reports, as an int, which way a block extends for a given nominal equipment length.
 */
package com.talbero.yard.business.layout;

import com.talbero.argo.business.atoms.EquipNominalLengthEnum;

public interface IExtendFinder {
	int getExtendDirection(EquipNominalLengthEnum inLengthEnum);
}
