/* Stand-in for the platform's com.talbero.framework.portal.Ordering, which is not in this tree. */
package com.talbero.framework.portal;

public class Ordering {
}
