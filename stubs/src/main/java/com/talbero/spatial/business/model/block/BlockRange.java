/* Stand-in for the platform's com.talbero.spatial.business.model.block.BlockRange, which is not in this tree. */
package com.talbero.spatial.business.model.block;

import java.io.Serializable;

/** A range of a block: rows, columns and tiers, first and last included. */
public class BlockRange implements Serializable {

    private AbstractBlock _brBlock;
    private int _brFirstRowIndex;
    private int _brLastRowIndex;
    private int _brFirstColumnIndex;
    private int _brLastColumnIndex;
    private int _brFirstTierIndex;
    private int _brLastTierIndex;

    protected BlockRange() {
    }

    public BlockRange(AbstractBlock inBlock, int inFirstRowIndex, int inLastRowIndex, int inFirstColumnIndex, int inLastColumnIndex,
                      int inFirstTierIndex, int inLastTierIndex) {
        _brBlock = inBlock;
        _brFirstRowIndex = inFirstRowIndex;
        _brLastRowIndex = inLastRowIndex;
        _brFirstColumnIndex = inFirstColumnIndex;
        _brLastColumnIndex = inLastColumnIndex;
        _brFirstTierIndex = inFirstTierIndex;
        _brLastTierIndex = inLastTierIndex;
    }

    public AbstractBlock getBrBlock() {
        return _brBlock;
    }

    public Integer getBrFirstRowIndex() {
        return _brFirstRowIndex;
    }

    public Integer getBrLastRowIndex() {
        return _brLastRowIndex;
    }

    public Integer getBrFirstColumnIndex() {
        return _brFirstColumnIndex;
    }

    public Integer getBrLastColumnIndex() {
        return _brLastColumnIndex;
    }

    public Integer getBrFirstTierIndex() {
        return _brFirstTierIndex;
    }

    public Integer getBrLastTierIndex() {
        return _brLastTierIndex;
    }
}
