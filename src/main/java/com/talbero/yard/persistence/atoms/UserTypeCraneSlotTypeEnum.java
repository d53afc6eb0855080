/*
 * Persistence user type for CraneSlotTypeEnum; all mapping comes from EnumUserType, given only
 * this enum class.
 */
package com.talbero.yard.persistence.atoms;

import com.talbero.framework.persistence.util.EnumUserType;
import com.talbero.yard.business.atoms.CraneSlotTypeEnum;

public class UserTypeCraneSlotTypeEnum extends EnumUserType {

	public UserTypeCraneSlotTypeEnum() {
		super(CraneSlotTypeEnum.class);
	}
}
