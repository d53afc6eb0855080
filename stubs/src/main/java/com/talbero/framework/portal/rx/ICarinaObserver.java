/* Stand-in for the platform's com.talbero.framework.portal.rx.ICarinaObserver, which is not in this tree. */
package com.talbero.framework.portal.rx;

import rx.Observer;

/** An observer of cache and table changes. */
public interface ICarinaObserver<T> extends Observer<T> {
}
