/*
 * Persistence user type for BerthRangeTypeEnum; all mapping comes from EnumUserType, given only
 * this enum class.
 */
package com.talbero.yard.persistence.atoms;

import com.talbero.framework.persistence.util.EnumUserType;
import com.talbero.yard.business.atoms.BerthRangeTypeEnum;

public class UserTypeBerthRangeTypeEnum extends EnumUserType {

	public UserTypeBerthRangeTypeEnum() {
		super(BerthRangeTypeEnum.class);
	}
}
