/* Stand-in for the platform's com.talbero.framework.persistence.hibernate.AsyncTemplates, which is not in this tree. */
package com.talbero.framework.persistence.hibernate;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizFailure;

import java.util.concurrent.Callable;

/** Wraps work to be run on other threads so that it runs in a transaction of its own. */
public class AsyncTemplates {
    private AsyncTemplates() {
    }

    /**
     * inTask run in a transaction as inUserContext; its failure (or, with inThrowOnErrors, an error message of the
     * transaction) is thrown from call().
     */
    public static <T> Callable<T> wrapInTransaction(UserContext inUserContext, Callable<T> inTask, boolean inThrowOnErrors) {
        return () -> {
            PersistenceTemplate<T> template = new PersistenceTemplate<>(inUserContext);
            Object[] result = new Object[1];
            Exception[] failure = new Exception[1];
            template.invoke(new CarinaPersistenceCallback<T>() {
                @Override
                protected void doInTransaction() {
                    try {
                        result[0] = inTask.call();
                    } catch (Exception e) {
                        failure[0] = e;
                    }
                }
            });
            if (failure[0] != null) {
                throw failure[0];
            }
            if (inThrowOnErrors) {
                template.throwIfError();
            }
            @SuppressWarnings("unchecked")
            T value = (T) result[0];
            return value;
        };
    }
}
