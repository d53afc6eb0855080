/* Stand-in for the platform's com.talbero.framework.portal.QueryUtils, which is not in this tree. */
package com.talbero.framework.portal;

public class QueryUtils {
}
