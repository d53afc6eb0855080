/* Stand-in for the platform's com.talbero.framework.business.model.PurgeQuery, which is not in this tree. */
package com.talbero.framework.business.model;

public class PurgeQuery {
}
