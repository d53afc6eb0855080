/* Stand-in for the platform's com.talbero.framework.portal.rx.AbstractCarinaObserver, which is not in this tree. */
package com.talbero.framework.portal.rx;

public class AbstractCarinaObserver<T> {
}
