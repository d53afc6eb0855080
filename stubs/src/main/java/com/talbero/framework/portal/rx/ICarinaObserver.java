/* Stand-in for the platform's com.talbero.framework.portal.rx.ICarinaObserver, which is not in this tree. */
package com.talbero.framework.portal.rx;

public interface ICarinaObserver<T> {
}
