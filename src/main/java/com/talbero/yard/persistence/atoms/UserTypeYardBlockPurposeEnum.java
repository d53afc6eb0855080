/*
 * Persistence user type for YardBlockPurposeEnum; all mapping comes from EnumUserType, given only
 * this enum class.
 */
package com.talbero.yard.persistence.atoms;

import com.talbero.framework.persistence.util.EnumUserType;
import com.talbero.yard.business.atoms.YardBlockPurposeEnum;

public class UserTypeYardBlockPurposeEnum extends EnumUserType {

	public UserTypeYardBlockPurposeEnum() {
		super(YardBlockPurposeEnum.class);
	}
}
