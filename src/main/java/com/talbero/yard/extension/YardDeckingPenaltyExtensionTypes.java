/*
 * Defines the extension type id DECKING_PENALTY_CODE_EXTENSION from its string key; the private
 * constructor blocks instances.
 */
package com.talbero.yard.extension;

import com.talbero.extension.type.ExtensionTypeIdFactory;
import com.talbero.extension.type.IExtensionTypeId;

public class YardDeckingPenaltyExtensionTypes {

	private YardDeckingPenaltyExtensionTypes() {}

	public static final IExtensionTypeId DECKING_PENALTY_CODE_EXTENSION = ExtensionTypeIdFactory.valueOf("DECKING_PENALTY_CODE_EXTENSION");
}
