/*
 * Persistence user type for ReeferMonitorSortKeyEnum; all mapping comes from EnumUserType, given
 * only this enum class.
 */
package com.talbero.yard.persistence.atoms;

import com.talbero.framework.persistence.util.EnumUserType;
import com.talbero.yard.business.atoms.ReeferMonitorSortKeyEnum;

public class UserTypeReeferMonitorSortKeyEnum extends EnumUserType {

	public UserTypeReeferMonitorSortKeyEnum() {
		super(ReeferMonitorSortKeyEnum.class);
	}
}
