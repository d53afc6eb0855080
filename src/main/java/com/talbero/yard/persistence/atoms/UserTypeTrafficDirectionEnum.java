/*
 * Persistence user type for TrafficDirectionEnum; all mapping comes from EnumUserType, given only
 * this enum class.
 */
package com.talbero.yard.persistence.atoms;

import com.talbero.framework.persistence.util.EnumUserType;
import com.talbero.yard.business.atoms.TrafficDirectionEnum;

public class UserTypeTrafficDirectionEnum extends EnumUserType {

	public UserTypeTrafficDirectionEnum() {
		super(TrafficDirectionEnum.class);
	}
}
