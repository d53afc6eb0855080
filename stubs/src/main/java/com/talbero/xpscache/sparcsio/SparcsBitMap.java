/* Stand-in for the platform's com.talbero.xpscache.sparcsio.SparcsBitMap, which is not in this tree. */
package com.talbero.xpscache.sparcsio;

/**
 * A set of 8 or 16 flags (bit n = flag n) as stored in a SPARCS bit set field.
 */
public class SparcsBitMap {

    private final byte _bitCount;
    private int _bits;

    public SparcsBitMap(byte inBitCount) {
        _bitCount = inBitCount;
    }

    SparcsBitMap(byte inBitCount, int inBits) {
        _bitCount = inBitCount;
        _bits = inBits;
    }

    public void assignBit(int inBit, boolean inValue) {
        if (inBit < 0 || inBit >= _bitCount) {
            throw new IndexOutOfBoundsException("Bit " + inBit + " of a " + _bitCount + " bit map");
        }
        _bits = inValue ? _bits | (1 << inBit) : _bits & ~(1 << inBit);
    }

    public boolean isBitSet(int inBit) {
        return inBit >= 0 && inBit < _bitCount && (_bits & (1 << inBit)) != 0;
    }

    int getBits() {
        return _bits;
    }

    @Override
    public boolean equals(Object inObj) {
        return inObj instanceof SparcsBitMap && ((SparcsBitMap) inObj)._bitCount == _bitCount && ((SparcsBitMap) inObj)._bits == _bits;
    }

    @Override
    public int hashCode() {
        return 31 * _bitCount + _bits;
    }
}
