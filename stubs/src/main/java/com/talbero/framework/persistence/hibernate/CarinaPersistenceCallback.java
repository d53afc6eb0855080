/* Stand-in for the platform's com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback, which is not in this tree. */
package com.talbero.framework.persistence.hibernate;

/** Work run by a {@link PersistenceTemplate} inside a transaction; it may leave a result. */
public abstract class CarinaPersistenceCallback<T> {
    private T _result;

    protected abstract void doInTransaction();

    protected void setResult(T inResult) {
        _result = inResult;
    }

    public T getResult() {
        return _result;
    }
}
