/* Stand-in for the platform's com.talbero.framework.portal.query.DataQuery, which is not in this tree. */
package com.talbero.framework.portal.query;

/** A query a data source answers. */
public interface DataQuery {
}
