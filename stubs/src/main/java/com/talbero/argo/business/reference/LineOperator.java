/* Stand-in for the platform's com.talbero.argo.business.reference.LineOperator, which is not in this tree. */
package com.talbero.argo.business.reference;

/** A shipping line: the business unit owning or operating the units. */
public class LineOperator extends ScopedBizUnit {
    public static final String ROLE = "LINEOP";

    public static LineOperator findOrCreateLineOperator(String inId) {
        return findOrCreate(LineOperator.class, inId, ROLE);
    }
}
