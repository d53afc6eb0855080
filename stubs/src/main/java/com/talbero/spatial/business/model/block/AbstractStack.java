/* Stand-in for the platform's com.talbero.spatial.business.model.block.AbstractStack, which is not in this tree. */
package com.talbero.spatial.business.model.block;

import com.talbero.spatial.business.atoms.BinNameTypeEnum;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinName;
import com.talbero.spatial.business.model.BinNameTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/** A stack (column) of a section; slots of the stack are named by the stack name and a tier name. */
public abstract class AbstractStack extends AbstractBin {

    private Long _astColIndex;

    /** Orders stacks by column index. */
    public static class ColIndexComparator implements Comparator<AbstractBin>, Serializable {
        @Override
        public int compare(AbstractBin inLhs, AbstractBin inRhs) {
            return Long.compare(colOf(inLhs), colOf(inRhs));
        }

        private static long colOf(AbstractBin inBin) {
            return inBin instanceof AbstractStack && ((AbstractStack) inBin).getAstColIndex() != null
                    ? ((AbstractStack) inBin).getAstColIndex() : 0L;
        }
    }

    /** Default name of a stack: the section's name followed by the column name. */
    @Override
    public String computeInternalBinName(BinNameTypeEnum inBinNameType) {
        String sectionName = getAbnParentBin() == null ? "" : getAbnParentBin().getAbnName();
        return (sectionName == null ? "" : sectionName) + getColumnName(inBinNameType);
    }

    /** Column name from the section's column table (shifted by its offset), else the column index. */
    public String getColumnName(BinNameTypeEnum inBinNameType) {
        AbstractSection section = getSection();
        long col = getAstColIndex() == null ? 0L : getAstColIndex();
        BinNameTable table = section == null ? null : section.getAsnConvIdCol();
        long position = col + (section == null || section.getAsnColTableOffset() == null ? 0L : section.getAsnColTableOffset());
        BinName name = table == null ? null : table.findBinNameFromLogicalPosition(position);
        return name != null ? name.getBnmUserName() : String.valueOf(col);
    }

    public String getTierName(Long inTier) {
        AbstractSection section = getSection();
        return section != null ? section.getTierName(inTier) : (inTier == null ? null : String.valueOf(inTier));
    }

    /** The tier index named by a slot string of this stack (stack name, optional dot, tier name); 0 without a tier. */
    public long getTierIndexFromInternalSlotString(String inSlot) {
        if (inSlot == null) {
            return 0L;
        }
        String rest = inSlot;
        if (getAbnName() != null && inSlot.startsWith(getAbnName())) {
            rest = inSlot.substring(getAbnName().length());
        } else if (getAbnNameAlt() != null && inSlot.startsWith(getAbnNameAlt())) {
            rest = inSlot.substring(getAbnNameAlt().length());
        } else if (inSlot.lastIndexOf('.') >= 0) {
            rest = inSlot.substring(inSlot.lastIndexOf('.'));
        }
        if (rest.startsWith(".")) {
            rest = rest.substring(1);
        }
        if (rest.isEmpty()) {
            return 0L;
        }
        AbstractBlock block = BinModelHelper.getBlockFromModelBin(this);
        BinNameTable tiers = block == null ? null : block.getAblConvIdTier();
        if (tiers != null) {
            BinName name = tiers.findBinNameFromUserName(rest);
            if (name != null && name.getBnmLogicalPosition() != null) {
                return name.getBnmLogicalPosition();
            }
        }
        try {
            return Long.parseLong(rest);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** Tier index to tier name, for the tiers of the owning block. */
    public HashMap<Long, String> getTierNameMap() {
        HashMap<Long, String> result = new HashMap<Long, String>();
        AbstractBlock block = BinModelHelper.getBlockFromModelBin(this);
        long min = block == null ? 1L : Math.max(1L, block.getMinTier());
        long max = block == null ? 0L : block.getMaxTier();
        for (long tier = min; tier <= max; tier++) {
            result.put(tier, getTierName(Long.valueOf(tier)));
        }
        return result;
    }

    /** Stacks of the same section in the columns on either side. */
    public List<AbstractStack> findAdjacentStacks() {
        List<AbstractStack> result = new ArrayList<AbstractStack>();
        AbstractSection section = getSection();
        if (section == null || getAstColIndex() == null) {
            return result;
        }
        addIfFound(result, section.findStackFromColIndex(getAstColIndex() - 1));
        addIfFound(result, section.findStackFromColIndex(getAstColIndex() + 1));
        return result;
    }

    /** Stacks (same column) of the section this stack's section is paired into: a long box here overhangs them. */
    public List<AbstractStack> findStacksOverhungByThisStack() {
        AbstractSection section = getSection();
        return stacksInPairedSection(section == null ? null : section.getAsnRowPairedInto());
    }

    /** Stacks (same column) of the section paired into this stack's section: a long box there overhangs this one. */
    public List<AbstractStack> findStacksOverhangingThisStack() {
        AbstractSection section = getSection();
        return stacksInPairedSection(section == null ? null : section.getAsnRowPairedFrom());
    }

    private List<AbstractStack> stacksInPairedSection(Long inRowIndex) {
        List<AbstractStack> result = new ArrayList<AbstractStack>();
        AbstractSection section = getSection();
        AbstractSection paired = section == null ? null : section.findSiblingSectionAtRow(inRowIndex);
        if (paired != null && paired != section && getAstColIndex() != null) {
            addIfFound(result, paired.findStackFromColIndex(getAstColIndex()));
        }
        return result;
    }

    private static void addIfFound(List<AbstractStack> inOutStacks, AbstractStack inStack) {
        if (inStack != null) {
            inOutStacks.add(inStack);
        }
    }

    /** Row index of the owning section. */
    public long getRowIndex() {
        AbstractSection section = getSection();
        return section == null || section.getAsnRowIndex() == null ? 0L : section.getAsnRowIndex();
    }

    private AbstractSection getSection() {
        return getAbnParentBin() instanceof AbstractSection ? (AbstractSection) getAbnParentBin() : null;
    }

    public Long getAstColIndex() {
        return _astColIndex;
    }

    protected void setAstColIndex(Long inValue) {
        _astColIndex = inValue;
    }
}
