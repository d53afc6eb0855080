/*
 * Has the same put and removal callbacks as the store-bin listener, but each instance carries a
 * Model set at construction and returned by getModel.
 */
package com.talbero.yard.cache;

import org.jetbrains.annotations.NotNull;

public abstract class TieredTableChangeListenerModel<R, C, T, P> {

    private final Model _model;

    public TieredTableChangeListenerModel(@NotNull Model inModel) {
        _model = inModel;
    }

    public abstract void elementPut(R inRowKey, C inColumnKey, T inTier, P inOldValue, P inNewValue);
    public abstract void elementRemoved(R inRowKey, C inColumnKey, T inTier, P inValue);

    public Model getModel() {
        return _model;
    }
}
