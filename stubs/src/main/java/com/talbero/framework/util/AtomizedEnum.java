/* Stand-in for the platform's com.talbero.framework.util.AtomizedEnum, which is not in this tree. */
package com.talbero.framework.util;

public class AtomizedEnum {
}
