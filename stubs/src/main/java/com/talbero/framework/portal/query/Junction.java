/* Stand-in for the platform's com.talbero.framework.portal.query.Junction, which is not in this tree. */
package com.talbero.framework.portal.query;

public class Junction {
}
