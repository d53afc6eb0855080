/* Stand-in for the platform's com.talbero.framework.persistence.hibernate.PersistenceTemplate, which is not in this tree. */
package com.talbero.framework.persistence.hibernate;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import org.apache.log4j.Logger;

import java.util.concurrent.Callable;

/**
 * Runs a callback as a transaction for a user: binds the user context and a fresh message collector to the
 * thread (see {@link TransactionParms}), records whatever the callback throws in the collector, and answers it.
 */
public class PersistenceTemplate<T> {
    private static final Logger LOGGER = Logger.getLogger(PersistenceTemplate.class);
    private static final ThreadLocal<Boolean> INNER_TRANSACTIONS_DISABLED = new ThreadLocal<>();

    private final UserContext _userContext;
    private final boolean _disableInnerTransactions;
    private boolean _throwIfError;
    private MessageCollector _lastMessageCollector;
    private T _result;

    public PersistenceTemplate(UserContext inUserContext) {
        this(inUserContext, false);
    }

    private PersistenceTemplate(UserContext inUserContext, boolean inDisableInnerTransactions) {
        _userContext = inUserContext;
        _disableInnerTransactions = inDisableInnerTransactions;
    }

    /** A template whose callback may not open further (inner) transactions. */
    public static PersistenceTemplate withInnerTransactionsDisabled(UserContext inUserContext) {
        return new PersistenceTemplate(inUserContext, true);
    }

    public MessageCollector invoke(CarinaPersistenceCallback<T> inCallback) {
        if (TransactionParms.isBound() && Boolean.TRUE.equals(INNER_TRANSACTIONS_DISABLED.get())) {
            throw BizFailure.createProgrammingFailure("inner transactions are disabled in this transaction");
        }
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        TransactionParms previous = TransactionParms.bind(new TransactionParms(_userContext, mc));
        Boolean previousDisabled = INNER_TRANSACTIONS_DISABLED.get();
        if (_disableInnerTransactions) {
            INNER_TRANSACTIONS_DISABLED.set(Boolean.TRUE);
        }
        try {
            runIn(inCallback, mc);
        } finally {
            INNER_TRANSACTIONS_DISABLED.set(previousDisabled);
            TransactionParms.bind(previous);
        }
        return finish(inCallback, mc);
    }

    /** Runs inRunnable as the callback; answers this template (see {@link #throwIfError()}). */
    public PersistenceTemplate<T> invokeRunnable(CheckedRunnable inRunnable) {
        invoke(new CarinaPersistenceCallback<T>() {
            @Override
            protected void doInTransaction() {
                try {
                    inRunnable.run();
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    throw BizFailure.wrap(e);
                }
            }
        });
        return this;
    }

    /** The work of invokeRunnable; it may throw checked exceptions (a BizViolation, say), which fail the transaction. */
    @FunctionalInterface
    public interface CheckedRunnable {
        void run() throws Exception;
    }

    /** Runs inCallable as the callback, its answer becoming the result; answers this template, typed by that answer. */
    @SuppressWarnings("unchecked")
    public <R> PersistenceTemplate<R> invokeCallable(Callable<R> inCallable) {
        PersistenceTemplate<R> template = (PersistenceTemplate<R>) this;
        template.invoke(new CarinaPersistenceCallback<R>() {
            @Override
            protected void doInTransaction() {
                try {
                    setResult(inCallable.call());
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    throw BizFailure.wrap(e);
                }
            }
        });
        return template;
    }

    /** From now on a transaction that ends with an error throws it; also throws if the last one did. */
    public PersistenceTemplate<T> throwIfError() {
        _throwIfError = true;
        checkError();
        return this;
    }

    /** Kept for callers: the in-memory store has no rollback. */
    public void setRollbackOnSevereErrors(boolean inRollback) {
    }

    public T getResult() {
        return _result;
    }

    /** The messages of the last transaction run (an empty collector before any). */
    public MessageCollector getMessageCollector() {
        return _lastMessageCollector != null ? _lastMessageCollector : MessageCollectorFactory.createMessageCollector();
    }

    /** Whether the last transaction ended with an error. */
    public boolean hasError() {
        return _lastMessageCollector != null && _lastMessageCollector.hasError();
    }

    /** Runs the callback as a unit of work of the store, flushed at its end; one that fails is rolled back (the store as it was before it). */
    static void runIn(CarinaPersistenceCallback<?> inCallback, MessageCollector inMessageCollector) {
        HibernateApi.getInstance().beginUnitOfWork();
        boolean failed = true;
        try {
            inCallback.doInTransaction();
            HibernateApi.getInstance().flush();
            failed = false;
        } catch (RuntimeException | Error e) {
            LOGGER.warn("transaction failed: " + e, e);
            inMessageCollector.registerExceptions(e);
        } finally {
            HibernateApi.getInstance().endUnitOfWork(failed);
        }
    }

    MessageCollector finish(CarinaPersistenceCallback<T> inCallback, MessageCollector inMessageCollector) {
        _result = inCallback.getResult();
        _lastMessageCollector = inMessageCollector;
        checkError();
        return inMessageCollector;
    }

    private void checkError() {
        if (_throwIfError && _lastMessageCollector != null && _lastMessageCollector.hasError()) {
            throw BizFailure.create(_lastMessageCollector.toCompactString());
        }
    }

}
