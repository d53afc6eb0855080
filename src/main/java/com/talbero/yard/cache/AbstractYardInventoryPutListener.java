/*
 * Base for inventory put listeners: it keeps the store bin and time frame given at construction
 * and returns them from the two getters. Because F is bound to Set<M>, the single time frame has
 * the same type as the elements of the time-frame sets.
 */
package com.talbero.yard.cache;

import com.talbero.yard.portal.store.IStoreBin;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractYardInventoryPutListener<B, R, C, T, M, F extends Set<M>, G, P>
        implements IYardInventoryPutListener<B, R, C, T, M, F, G, P> {

    protected final IStoreBin _storeBin;
    protected final M _timeFrame;

    public AbstractYardInventoryPutListener(@NotNull final IStoreBin inStoreBin, final M inTimeFrame) {
        _storeBin = inStoreBin;
        _timeFrame = inTimeFrame;
    }

    @Override
    public IStoreBin getStoreBin() {
        return _storeBin;
    }

    @Override
    public M getTimeFrame() {
        return _timeFrame;
    }
}
