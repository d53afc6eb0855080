/* Stand-in for the platform's com.talbero.framework.portal.query.JoinType, which is not in this tree. */
package com.talbero.framework.portal.query;

/** How a join treats rows with no joined element. */
public enum JoinType {
    INNER_JOIN, INNER_JOIN_FETCH, LEFT_OUTER_JOIN
}
