/* Stand-in for the platform's com.talbero.spatial.business.model.block.AbstractSection, which is not in this tree. */
package com.talbero.spatial.business.model.block;

import com.talbero.spatial.business.atoms.BinNameTypeEnum;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinName;
import com.talbero.spatial.business.model.BinNameTable;

import java.io.Serializable;
import java.util.Comparator;

/** A section (row) of a block; owns the stacks of the row. */
public abstract class AbstractSection extends AbstractBin {

    private Long _asnRowIndex;
    private BinNameTable _asnConvIdCol;
    private Long _asnColTableOffset;
    private Long _asnRowPairedFrom;
    private Long _asnRowPairedInto;

    /** Orders sections by row index. */
    public static class RowIndexComparator implements Comparator<AbstractBin>, Serializable {
        @Override
        public int compare(AbstractBin inLhs, AbstractBin inRhs) {
            return Long.compare(rowOf(inLhs), rowOf(inRhs));
        }

        private static long rowOf(AbstractBin inBin) {
            return inBin instanceof AbstractSection && ((AbstractSection) inBin).getAsnRowIndex() != null
                    ? ((AbstractSection) inBin).getAsnRowIndex() : 0L;
        }
    }

    /** Default name of a section: the block's name followed by the row name. */
    @Override
    public String computeInternalBinName(BinNameTypeEnum inBinNameType) {
        String blockName = getAbnParentBin() == null ? "" : getAbnParentBin().getAbnName();
        return (blockName == null ? "" : blockName) + getRowName(inBinNameType);
    }

    /** Row name from the block's standard or alternate row table, else the row index. */
    public String getRowName(BinNameTypeEnum inBinNameType) {
        AbstractBlock block = getAbnParentBin() instanceof AbstractBlock ? (AbstractBlock) getAbnParentBin() : null;
        BinNameTable table = null;
        if (block != null) {
            table = BinNameTypeEnum.ALTERNATE.equals(inBinNameType) && block.getAblConvIdRowAlt() != null
                    ? block.getAblConvIdRowAlt() : block.getAblConvIdRowStd();
        }
        long row = getAsnRowIndex() == null ? 0L : getAsnRowIndex();
        BinName name = table == null ? null : table.findBinNameFromLogicalPosition(row);
        return name != null ? name.getBnmUserName() : String.valueOf(row);
    }

    public String getAsnRowNameStandard() {
        return getRowName(BinNameTypeEnum.STANDARD);
    }

    public String getAsnRowNameAlternate() {
        return getRowName(BinNameTypeEnum.ALTERNATE);
    }

    public String getTierName(Long inTier) {
        AbstractBlock block = getAbnParentBin() instanceof AbstractBlock ? (AbstractBlock) getAbnParentBin() : null;
        return block != null ? block.getTierName(inTier) : (inTier == null ? null : String.valueOf(inTier));
    }

    /** The stack of this section at the column index, or null. */
    public AbstractStack findStackFromColIndex(long inColIndex) {
        for (AbstractBin bin : findOwnedBins(null)) {
            if (bin instanceof AbstractStack && ((AbstractStack) bin).getAstColIndex() != null
                    && ((AbstractStack) bin).getAstColIndex() == inColIndex) {
                return (AbstractStack) bin;
            }
        }
        return null;
    }

    /** The section of the same block at the row index, or null. */
    public AbstractSection findSiblingSectionAtRow(Long inRowIndex) {
        if (inRowIndex == null || getAbnParentBin() == null) {
            return null;
        }
        for (AbstractBin bin : getAbnParentBin().findOwnedBins(null)) {
            if (bin instanceof AbstractSection && inRowIndex.equals(((AbstractSection) bin).getAsnRowIndex())) {
                return (AbstractSection) bin;
            }
        }
        return null;
    }

    public Long getAsnRowIndex() {
        return _asnRowIndex;
    }

    protected void setAsnRowIndex(Long inValue) {
        _asnRowIndex = inValue;
    }

    public BinNameTable getAsnConvIdCol() {
        return _asnConvIdCol;
    }

    protected void setAsnConvIdCol(BinNameTable inValue) {
        _asnConvIdCol = inValue;
    }

    public Long getAsnColTableOffset() {
        return _asnColTableOffset;
    }

    protected void setAsnColTableOffset(Long inValue) {
        _asnColTableOffset = inValue;
    }

    public Long getAsnRowPairedFrom() {
        return _asnRowPairedFrom;
    }

    protected void setAsnRowPairedFrom(Long inValue) {
        _asnRowPairedFrom = inValue;
    }

    public Long getAsnRowPairedInto() {
        return _asnRowPairedInto;
    }

    protected void setAsnRowPairedInto(Long inValue) {
        _asnRowPairedInto = inValue;
    }
}
