/*
 * Listener base for tiered table maps that adds a block key before row, column and tier in both
 * callbacks. Put gets the old and new values, removal gets the removed value, and the store bin is
 * fixed at construction.
 */
package com.talbero.yard.cache;

import com.talbero.yard.portal.store.IStoreBin;

import org.jetbrains.annotations.NotNull;

public abstract class TieredTableMapChangeListener<B, R, C, T, P> {

    private final IStoreBin _storeBin;

    public TieredTableMapChangeListener(@NotNull IStoreBin inStoreBin) {
        _storeBin = inStoreBin;
    }

    public abstract void elementPut(B inBlockKey, R inRowKey, C inColumnKey, T inTier, P inOldValue, P inNewValue);
    public abstract void elementRemoved(B inBlockKey, R inRowKey, C inColumnKey, T inTier, P inValue);

    public IStoreBin getStoreBin() {
        return _storeBin;
    }
}
