/*
 * Persistence user type for YardBlockTypeEnum; all mapping comes from EnumUserType, given only
 * this enum class.
 */
package com.talbero.yard.persistence.atoms;

import com.talbero.framework.persistence.util.EnumUserType;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;

public class UserTypeYardBlockTypeEnum extends EnumUserType {

	public UserTypeYardBlockTypeEnum() {
		super(YardBlockTypeEnum.class);
	}
}
