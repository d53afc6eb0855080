/*
 * Persistence user type for DynamicTrafficModeEnum; all mapping comes from EnumUserType, given
 * only this enum class.
 */
package com.talbero.yard.persistence.atoms;

import com.talbero.framework.persistence.util.EnumUserType;
import com.talbero.yard.business.atoms.DynamicTrafficModeEnum;

public class UserTypeDynamicTrafficModeEnum extends EnumUserType {

	public UserTypeDynamicTrafficModeEnum() {
		super(DynamicTrafficModeEnum.class);
	}
}
