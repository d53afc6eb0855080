/* Stand-in for the platform's com.talbero.framework.portal.query.Disjunction, which is not in this tree. */
package com.talbero.framework.portal.query;

/** Satisfied when any of its predicates is. */
public class Disjunction extends Junction {
    public Disjunction() {
        super(false);
    }
}
