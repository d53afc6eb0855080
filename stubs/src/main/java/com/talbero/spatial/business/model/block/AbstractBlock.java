/* Stand-in for the platform's com.talbero.spatial.business.model.block.AbstractBlock, which is not in this tree. */
package com.talbero.spatial.business.model.block;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinName;
import com.talbero.spatial.business.model.BinNameTable;

import java.util.ArrayList;
import java.util.List;

/**
 * A block bin: owns sections (rows) which own stacks (columns); names its rows and tiers through naming
 * tables of the model that owns it.
 */
public abstract class AbstractBlock extends AbstractBin {

    private BinNameTable _ablConvIdRowStd;
    private BinNameTable _ablConvIdRowAlt;
    private BinNameTable _ablConvIdTier;

    public static AbstractBlock downcast(AbstractBin inBin) {
        return inBin == null ? null : HibernateApi.getInstance().downcast(inBin, AbstractBlock.class);
    }

    /** The field that holds a block's code. */
    public static MetafieldId getBlockCodeMetaFieldId() {
        return BinField.ABN_NAME;
    }

    public String getBlockName() {
        return getAbnName();
    }

    /** Points the block at the naming tables of its model with the given table indexes. */
    public void setBinNameTableRefs(int inRowStdTableIndex, int inRowAltTableIndex, int inTierTableIndex) {
        AbstractBin model = getAbnParentBin();
        setAblConvIdRowStd(BinNameTable.findBinNameTableFromTableIndex(inRowStdTableIndex, model));
        setAblConvIdRowAlt(BinNameTable.findBinNameTableFromTableIndex(inRowAltTableIndex, model));
        setAblConvIdTier(BinNameTable.findBinNameTableFromTableIndex(inTierTableIndex, model));
    }

    /** Name of a tier from the tier naming table, else the index itself. */
    public String getTierName(Long inTier) {
        if (inTier == null) {
            return null;
        }
        BinName name = getAblConvIdTier() == null ? null : getAblConvIdTier().findBinNameFromLogicalPosition(inTier);
        return name != null ? name.getBnmUserName() : String.valueOf(inTier);
    }

    @Override
    public String getTierName(long inTier) {
        return getTierName(Long.valueOf(inTier));
    }

    public List<AbstractSection> findSections() {
        List<AbstractSection> result = new ArrayList<AbstractSection>();
        for (AbstractBin bin : findOwnedBins(null)) {
            if (bin instanceof AbstractSection) {
                result.add((AbstractSection) bin);
            }
        }
        return result;
    }

    public List<AbstractStack> findStacks() {
        List<AbstractStack> result = new ArrayList<AbstractStack>();
        for (AbstractBin bin : findAllDescendants()) {
            if (bin instanceof AbstractStack) {
                result.add((AbstractStack) bin);
            }
        }
        return result;
    }

    /** Stacks whose row lies in [first row, last row] and column in [first column, last column]. */
    public List<AbstractStack> findStacksInLogicalArea(long inFirstRow, long inLastRow, long inFirstCol, long inLastCol) {
        List<AbstractStack> result = new ArrayList<AbstractStack>();
        for (AbstractStack stack : findStacks()) {
            long row = stack.getRowIndex();
            long col = stack.getAstColIndex() == null ? 0L : stack.getAstColIndex();
            if (row >= inFirstRow && row <= inLastRow && col >= inFirstCol && col <= inLastCol) {
                result.add(stack);
            }
        }
        return result;
    }

    /** Stacks at the first or the last column. */
    public List<AbstractStack> findMinAndMaxColumnYardStacks(long inMinColumn, long inMaxColumn) {
        List<AbstractStack> result = new ArrayList<AbstractStack>();
        for (AbstractStack stack : findStacks()) {
            Long col = stack.getAstColIndex();
            if (col != null && (col == inMinColumn || col == inMaxColumn)) {
                result.add(stack);
            }
        }
        return result;
    }

    public long getMinRow() {
        long min = Long.MAX_VALUE;
        for (AbstractSection section : findSections()) {
            min = Math.min(min, section.getAsnRowIndex() == null ? 0L : section.getAsnRowIndex());
        }
        return min == Long.MAX_VALUE ? 0L : min;
    }

    public long getMaxRow() {
        long max = 0L;
        for (AbstractSection section : findSections()) {
            max = Math.max(max, section.getAsnRowIndex() == null ? 0L : section.getAsnRowIndex());
        }
        return max;
    }

    public long getMinColumn() {
        long min = Long.MAX_VALUE;
        for (AbstractStack stack : findStacks()) {
            min = Math.min(min, stack.getAstColIndex() == null ? 0L : stack.getAstColIndex());
        }
        return min == Long.MAX_VALUE ? 0L : min;
    }

    public long getMaxColumn() {
        long max = 0L;
        for (AbstractStack stack : findStacks()) {
            max = Math.max(max, stack.getAstColIndex() == null ? 0L : stack.getAstColIndex());
        }
        return max;
    }

    /** Lowest first tier of the block's stacks; the block's own z-index range when no stack has one, else 0. */
    public long getMinTier() {
        return tierOfStacks(true);
    }

    /** Highest last tier of the block's stacks; the block's own z-index range when no stack has one, else 0. */
    public long getMaxTier() {
        return tierOfStacks(false);
    }

    private long tierOfStacks(boolean inMin) {
        Long result = null;
        for (AbstractStack stack : findStacks()) {
            Long tier = inMin ? stack.getAbnZIndexMin() : stack.getAbnZIndexMax();
            if (tier != null && (result == null || (inMin ? tier < result : tier > result))) {
                result = tier;
            }
        }
        if (result == null) {
            result = inMin ? getAbnZIndexMin() : getAbnZIndexMax();
        }
        return result == null ? 0L : result;
    }

    public BinNameTable getAblConvIdRowStd() {
        return _ablConvIdRowStd;
    }

    protected void setAblConvIdRowStd(BinNameTable inValue) {
        _ablConvIdRowStd = inValue;
    }

    public BinNameTable getAblConvIdRowAlt() {
        return _ablConvIdRowAlt;
    }

    protected void setAblConvIdRowAlt(BinNameTable inValue) {
        _ablConvIdRowAlt = inValue;
    }

    public BinNameTable getAblConvIdTier() {
        return _ablConvIdTier;
    }

    protected void setAblConvIdTier(BinNameTable inValue) {
        _ablConvIdTier = inValue;
    }
}
