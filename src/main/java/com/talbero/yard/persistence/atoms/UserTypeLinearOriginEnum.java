/*
 * Persistence user type for LinearOriginEnum; all mapping comes from EnumUserType, given only this
 * enum class.
 */
package com.talbero.yard.persistence.atoms;

import com.talbero.framework.persistence.util.EnumUserType;
import com.talbero.yard.business.atoms.LinearOriginEnum;

public class UserTypeLinearOriginEnum extends EnumUserType {

	public UserTypeLinearOriginEnum() {
		super(LinearOriginEnum.class);
	}
}
