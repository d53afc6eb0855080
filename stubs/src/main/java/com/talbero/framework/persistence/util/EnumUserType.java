/* Stand-in for the platform's com.talbero.framework.persistence.util.EnumUserType, which is not in this tree. */
package com.talbero.framework.persistence.util;

public class EnumUserType {
}
