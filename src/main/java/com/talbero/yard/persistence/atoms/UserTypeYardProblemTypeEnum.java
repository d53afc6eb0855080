/*
 * Persistence user type for YardProblemTypeEnum; all mapping comes from EnumUserType, given only
 * this enum class.
 */
package com.talbero.yard.persistence.atoms;

import com.talbero.framework.persistence.util.EnumUserType;
import com.talbero.yard.business.atoms.YardProblemTypeEnum;

public class UserTypeYardProblemTypeEnum extends EnumUserType {

	public UserTypeYardProblemTypeEnum() {
		super(YardProblemTypeEnum.class);
	}
}
