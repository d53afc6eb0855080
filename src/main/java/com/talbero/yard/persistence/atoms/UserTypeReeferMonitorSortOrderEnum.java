/*
 * Persistence user type for ReeferMonitorSortOrderEnum; all mapping comes from EnumUserType, given
 * only this enum class.
 */
package com.talbero.yard.persistence.atoms;

import com.talbero.framework.persistence.util.EnumUserType;
import com.talbero.yard.business.atoms.ReeferMonitorSortOrderEnum;

public class UserTypeReeferMonitorSortOrderEnum extends EnumUserType {

	public UserTypeReeferMonitorSortOrderEnum() {
		super(ReeferMonitorSortOrderEnum.class);
	}
}
