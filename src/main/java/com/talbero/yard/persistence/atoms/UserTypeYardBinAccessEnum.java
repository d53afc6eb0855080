/*
 * Persistence user type for YardBinAccessEnum; all mapping comes from EnumUserType, given only
 * this enum class.
 */
package com.talbero.yard.persistence.atoms;

import com.talbero.framework.persistence.util.EnumUserType;
import com.talbero.yard.business.atoms.YardBinAccessEnum;

public class UserTypeYardBinAccessEnum extends EnumUserType {

	public UserTypeYardBinAccessEnum() {
		super(YardBinAccessEnum.class);
	}
}
