/* Stand-in for the platform's com.talbero.framework.portal.Tuple, which is not in this tree. */
package com.talbero.framework.portal;

public interface Tuple<T, U> {
}
