/*
 * Model-carrying counterpart of the tiered table map listener, with the same block, row, column
 * and tier callbacks. The Model is fixed at construction and exposed through getModel.
 */
package com.talbero.yard.cache;

import org.jetbrains.annotations.NotNull;

public abstract class TieredTableMapChangeListenerModel<B, R, C, T, P> {

    private final Model _model;

    public TieredTableMapChangeListenerModel(@NotNull Model inModel) {
        _model = inModel;
    }

    public abstract void elementPut(B inBlockKey, R inRowKey, C inColumnKey, T inTier, P inOldValue, P inNewValue);
    public abstract void elementRemoved(B inBlockKey, R inRowKey, C inColumnKey, T inTier, P inValue);

    public Model getModel() {
        return _model;
    }
}
