/* Stand-in for the platform's com.talbero.framework.query.common.api.QueryResult, which is not in this tree. */
package com.talbero.framework.query.common.api;

public class QueryResult {
}
