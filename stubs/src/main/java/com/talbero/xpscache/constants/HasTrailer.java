/* Stand-in for the platform's com.talbero.xpscache.constants.HasTrailer, which is not in this tree. */
package com.talbero.xpscache.constants;

/**
 * Whether a CHE pulls a trailer, with the value XPS stores for it.
 */
public enum HasTrailer {
    HAS_A_TRAILER(1);

    private final int _serialValue;

    HasTrailer(int inSerialValue) {
        _serialValue = inSerialValue;
    }

    public int toSerialValue() {
        return _serialValue;
    }
}
