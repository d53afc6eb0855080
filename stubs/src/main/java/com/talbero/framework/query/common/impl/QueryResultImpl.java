/* Stand-in for the platform's com.talbero.framework.query.common.impl.QueryResultImpl, which is not in this tree. */
package com.talbero.framework.query.common.impl;

public class QueryResultImpl {
}
