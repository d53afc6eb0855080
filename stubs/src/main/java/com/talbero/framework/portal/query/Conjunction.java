/* Stand-in for the platform's com.talbero.framework.portal.query.Conjunction, which is not in this tree. */
package com.talbero.framework.portal.query;

/** Satisfied when all its predicates are. */
public class Conjunction extends Junction {
    public Conjunction() {
        super(true);
    }
}
