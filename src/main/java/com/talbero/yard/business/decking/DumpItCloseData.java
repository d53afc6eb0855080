/*
 * Holds four values that only a constructor sets; the no-arg constructor gives false flags and a
 * zero count. In IBaseBlockDecker's slot comparator, equal scores are broken by row index only
 * when isDICRequired is true and isFromWS or isFromLS is true, and isFromWS is checked first.
 */
package com.talbero.yard.business.decking;

public class DumpItCloseData {
    private boolean _dicRequired;
    private boolean _dicFromWS;
    private boolean _dicFromLS;
    private long _dicCheJobCount;

    public DumpItCloseData() {
        _dicRequired = false;
        _dicFromWS = false;
        _dicFromLS = false;
        _dicCheJobCount = 0;
    }

    public DumpItCloseData(boolean inDICRequired, boolean inFromWS, boolean inFromLS,
                           long inCheJobCount) {
        _dicRequired = inDICRequired;
        _dicFromWS = inFromWS;
        _dicFromLS = inFromLS;
        _dicCheJobCount = inCheJobCount;
    }

    public boolean isDICRequired() {
        return _dicRequired;
    }

    public boolean isFromWS() {
        return _dicFromWS;
    }

    public boolean isFromLS() {
        return _dicFromLS;
    }

    public long getCheJobCount() {
        return _dicCheJobCount;
    }
}
