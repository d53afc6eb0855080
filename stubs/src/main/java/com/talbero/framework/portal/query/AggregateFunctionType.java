/* Stand-in for the platform's com.talbero.framework.portal.query.AggregateFunctionType, which is not in this tree. */
package com.talbero.framework.portal.query;

/** Aggregate functions of a query field. */
public enum AggregateFunctionType {
    MIN, MAX, SUM, COUNT
}
