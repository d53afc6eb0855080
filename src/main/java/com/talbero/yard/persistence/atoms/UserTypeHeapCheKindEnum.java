/*
 * Persistence user type for HeapCheKindEnum; all mapping comes from EnumUserType, given only this
 * enum class.
 */
package com.talbero.yard.persistence.atoms;

import com.talbero.framework.persistence.util.EnumUserType;
import com.talbero.yard.business.atoms.HeapCheKindEnum;

public class UserTypeHeapCheKindEnum extends EnumUserType {

	public UserTypeHeapCheKindEnum() {
		super(HeapCheKindEnum.class);
	}
}
