/*
 * Base for listeners told of puts and removals in a tiered table, keyed by row, column and tier.
 * Each listener keeps the store bin given at construction for subclasses to use.
 */
package com.talbero.yard.cache;

import com.talbero.yard.portal.store.IStoreBin;

import org.jetbrains.annotations.NotNull;

public abstract class TieredTableChangeListener<R, C, T, P> {

    private final IStoreBin _storeBin;

    public TieredTableChangeListener(@NotNull IStoreBin inStoreBin) {
        _storeBin = inStoreBin;
    }

    public abstract void elementPut(R inRowKey, C inColumnKey, T inTier, P inOldValue, P inNewValue);
    public abstract void elementRemoved(R inRowKey, C inColumnKey, T inTier, P inValue);

    public IStoreBin getStoreBin() {
        return _storeBin;
    }
}
