/*
 * Persistence user type for TZBlockAssociationEnum; all mapping comes from EnumUserType, given
 * only this enum class.
 */
package com.talbero.yard.persistence.atoms;

import com.talbero.framework.persistence.util.EnumUserType;
import com.talbero.yard.business.atoms.TZBlockAssociationEnum;

public class UserTypeTZBlockAssociationEnum extends EnumUserType {

	public UserTypeTZBlockAssociationEnum() {
		super(TZBlockAssociationEnum.class);
	}
}
