/*
 * Immutable result of a block TZ-location lookup: whether the block has a side TZ and whether its
 * low row is at WS.
 */
package com.talbero.yard.data;

public class DeckingBlockTzLocation {

    public DeckingBlockTzLocation(boolean inHasSideTz, boolean inLowRowAtTz) {
        _hasSideTz = inHasSideTz;
        _lowRowAtWs = inLowRowAtTz;
    }

    public boolean doesHaveSideTz() {
        return _hasSideTz;
    }

    public boolean isLowRowAtWs() {
        return _lowRowAtWs;
    }

    private final boolean _hasSideTz;
    private final boolean _lowRowAtWs;

}
