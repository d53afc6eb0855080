/* Stand-in for the platform's com.talbero.spatial.business.model.block.BinModelHelper, which is not in this tree. */
package com.talbero.spatial.business.model.block;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.model.AbstractBin;

/** Helpers on block models: the block of a bin, its tier range, orderings of sections and stacks. */
public class BinModelHelper {

    public static class RowIndexComparator extends AbstractSection.RowIndexComparator {
    }

    public static class ColIndexComparator extends AbstractStack.ColIndexComparator {
    }

    private BinModelHelper() {
    }

    /** The field that holds a model's code. */
    public static MetafieldId getModelCodeMetaFieldId() {
        return BinField.ABN_NAME;
    }

    /** The bin itself when it is a block, else its nearest block ancestor; null when there is none. */
    public static AbstractBlock getBlockFromModelBin(AbstractBin inBin) {
        for (AbstractBin bin = inBin; bin != null; bin = bin.getAbnParentBin()) {
            if (bin instanceof AbstractBlock) {
                return (AbstractBlock) bin;
            }
        }
        return null;
    }

    public static long getMaxTier(AbstractBin inBin) {
        AbstractBlock block = getBlockFromModelBin(inBin);
        return block == null ? 0L : block.getMaxTier();
    }

    public static long getMinTier(AbstractBin inBin) {
        AbstractBlock block = getBlockFromModelBin(inBin);
        return block == null ? 0L : block.getMinTier();
    }
}
