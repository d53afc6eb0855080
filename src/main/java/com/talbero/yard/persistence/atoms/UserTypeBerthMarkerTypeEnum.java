/*
 * Persistence user type for BerthMarkerTypeEnum; all mapping comes from EnumUserType, given only
 * this enum class.
 */
package com.talbero.yard.persistence.atoms;

import com.talbero.framework.persistence.util.EnumUserType;
import com.talbero.yard.business.atoms.BerthMarkerTypeEnum;

public class UserTypeBerthMarkerTypeEnum extends EnumUserType {

	public UserTypeBerthMarkerTypeEnum() {
		super(BerthMarkerTypeEnum.class);
	}
}
