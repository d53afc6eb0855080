/* Stand-in for the platform's com.talbero.framework.portal.rx.AbstractCarinaObserver, which is not in this tree. */
package com.talbero.framework.portal.rx;

import org.apache.log4j.Logger;
import rx.Subscriber;

/**
 * A subscriber whose handlers may fail without ending the subscription: a failure in safeOnNext or safeOnCompleted
 * is logged. onError logs the error; subclasses add their own handling.
 */
public abstract class AbstractCarinaObserver<T> extends Subscriber<T> implements ICarinaObserver<T> {
    private static final Logger LOGGER = Logger.getLogger(AbstractCarinaObserver.class);
    private final String _name;

    protected AbstractCarinaObserver() {
        this(null);
    }

    protected AbstractCarinaObserver(String inName) {
        _name = inName;
    }

    public abstract void safeOnNext(T inValue);

    public void safeOnCompleted() {
    }

    @Override
    public final void onNext(T inValue) {
        try {
            safeOnNext(inValue);
        } catch (Exception e) {
            LOGGER.error("Observer " + getName() + " failed on " + inValue, e);
        }
    }

    @Override
    public final void onCompleted() {
        try {
            safeOnCompleted();
        } catch (Exception e) {
            LOGGER.error("Observer " + getName() + " failed on completion", e);
        }
    }

    @Override
    public void onError(Throwable inThrowable) {
        LOGGER.error("Observer " + getName() + " received an error", inThrowable);
    }

    public String getName() {
        return _name != null ? _name : getClass().getName();
    }
}
