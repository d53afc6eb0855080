/* Stand-in for the platform's com.talbero.framework.business.atoms.PredicateVerbEnum, which is not in this tree. */
package com.talbero.framework.business.atoms;

public class PredicateVerbEnum {
}
