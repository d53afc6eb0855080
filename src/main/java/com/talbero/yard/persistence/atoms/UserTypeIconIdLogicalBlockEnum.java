/*
 * Persistence user type for IconIdLogicalBlockEnum; all mapping comes from EnumUserType, given
 * only this enum class.
 */
package com.talbero.yard.persistence.atoms;

import com.talbero.framework.persistence.util.EnumUserType;
import com.talbero.yard.business.atoms.IconIdLogicalBlockEnum;

public class UserTypeIconIdLogicalBlockEnum extends EnumUserType {

	public UserTypeIconIdLogicalBlockEnum() {
		super(IconIdLogicalBlockEnum.class);
	}
}
