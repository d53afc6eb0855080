/*
 * Holds no members and cannot be instantiated.
 */
package com.talbero.yard;

public class YardApiMappingConsts {

	private YardApiMappingConsts() {}

}
