/* Stand-in for the platform's com.talbero.framework.util.BatchKeys, which is not in this tree. */
package com.talbero.framework.util;

import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

/** Splits an array of keys into batches of at most a given size; the iterator answers each batch as an array. */
public class BatchKeys<T> {
    private final T[] _keys;
    private final int _batchSize;

    public BatchKeys(T[] inKeys, int inBatchSize) {
        if (inBatchSize <= 0) {
            throw new IllegalArgumentException("batch size must be positive: " + inBatchSize);
        }
        _keys = inKeys;
        _batchSize = inBatchSize;
    }

    public Iterator<T[]> getIterator() {
        return new Iterator<T[]>() {
            private int _next;

            @Override
            public boolean hasNext() {
                return _keys != null && _next < _keys.length;
            }

            @Override
            public T[] next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                int end = Math.min(_keys.length, _next + _batchSize);
                T[] batch = Arrays.copyOfRange(_keys, _next, end);
                _next = end;
                return batch;
            }
        };
    }
}
