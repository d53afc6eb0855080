package com.talbero.yard.cache;

import com.talbero.inventory.business.TimeFrame;
import com.talbero.yard.portal.store.IStoreBin;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Listener used to process the cell puts/removes in a block index.
 */
public abstract class BlockIndexChangeListener<R, C, T, F extends Set<?>, P> {

    private final IStoreBin _storeBin;
    /**
     * The set is stored as given, not copied, so later changes made by the caller show through
     * here.
     */
    private Set<TimeFrame> _timeFrames;

    public IStoreBin getStoreBin() {
        return _storeBin;
    }


    public BlockIndexChangeListener(@NotNull final IStoreBin inStoreBin, @NotNull final Set<TimeFrame> inTimeFrames) {
        this._storeBin = inStoreBin;
        this._timeFrames = inTimeFrames;
    }

    /**
     * Returned with a wildcard type although the field holds TimeFrame values.
     */
    public Set<?> getTimeFrames() {
        return _timeFrames;
    }

    /**
     * Fires when an element is put.
     */
    public abstract void elementPut(final R inRow, final C inColumn, final T inTier,
                                    final F inTimeFrames, final P inPrimaryKey);

    /**
     * Fires when an element is removed.
     */
    public abstract void elementRemove(final R inRow, final C inColumn, final T inTier,
                                       final F inTimeFrames, final P inPrimaryKey);
}
